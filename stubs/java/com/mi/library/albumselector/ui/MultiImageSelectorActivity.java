// Stand-in for the maker's UI library (com.mi.library): album screen listing the device's images (MediaStore) for picking up to max_select_count.
package com.mi.library.albumselector.ui;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	private static final int REQUEST_PREVIEW = 1;

	private int mMaxCount;
	private ArrayList<String> mSelected = new ArrayList<String>();
	private final ArrayList<String> mImages = new ArrayList<String>();
	private ImageAdapter mAdapter;
	private TextView mConfirm;
	private TextView mPreview;
	private int mCellSize;

	/** Adds the top bar (返回 / title / action) to root; returns {back, title, action}. */
	static TextView[] addTitleBar(Activity act, LinearLayout root, String title, String action) {
		int pad = dp(act, 12);
		LinearLayout bar = new LinearLayout(act);
		bar.setBackgroundColor(0xFF2B2B2B);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView[] views = new TextView[3];
		String[] texts = { "返回", title, action };
		for (int i = 0; i < 3; i++) {
			views[i] = new TextView(act);
			views[i].setText(texts[i]);
			views[i].setTextColor(Color.WHITE);
			views[i].setTextSize(i == 1 ? 18 : 16);
			views[i].setPadding(pad, pad, pad, pad);
			views[i].setGravity(Gravity.CENTER);
			bar.addView(views[i], new LinearLayout.LayoutParams(i == 1 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, i == 1 ? 1 : 0));
		}
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return views;
	}

	static int dp(Activity act, float v) {
		return (int) (v * act.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMaxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		ArrayList<String> defaults = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null) {
			mSelected.addAll(defaults);
		}
		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF181818);
		TextView[] bar = addTitleBar(this, root, "图片", "");
		mConfirm = bar[2];
		bar[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(mSelected));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mImages.get(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		mPreview = new TextView(this);
		mPreview.setTextSize(16);
		mPreview.setPadding(dp(this, 12), dp(this, 12), dp(this, 12), dp(this, 12));
		mPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelected.isEmpty()) {
					return;
				}
				Intent intent = new Intent(MultiImageSelectorActivity.this, MultiImageSelectorPreviewActivity.class);
				intent.putExtra(EXTRA_DEFAULT_SELECTED_LIST, new ArrayList<String>(mSelected));
				intent.putExtra(MultiImageSelectorPreviewActivity.EXTRA_CURRENT_IMAGE, mSelected.get(0));
				startActivityForResult(intent, REQUEST_PREVIEW);
			}
		});
		LinearLayout bottom = new LinearLayout(this);
		bottom.setBackgroundColor(0xFF2B2B2B);
		bottom.addView(mPreview);
		root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		updateButtons();
		loadImages();
	}

	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> found = new ArrayList<String>();
				Cursor c = null;
				try {
					c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA }, null, null,
							MediaStore.Images.Media.DATE_ADDED + " DESC");
					while (c != null && c.moveToNext()) {
						String path = c.getString(0);
						if (path != null && new File(path).exists()) {
							found.add(path);
						}
					}
				} catch (Exception e) {
					// no storage permission or no media provider: only the pre-selected images are shown
				} finally {
					if (c != null) {
						c.close();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mImages.clear();
						for (String path : mSelected) { // pre-selected files the media store does not list
							if (!found.contains(path)) {
								mImages.add(path);
							}
						}
						mImages.addAll(found);
						mAdapter.notifyDataSetChanged();
						if (mImages.isEmpty()) {
							Toast.makeText(MultiImageSelectorActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void toggle(String path) {
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mMaxCount) {
			Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelected.add(path);
		}
		updateButtons();
		mAdapter.notifyDataSetChanged();
	}

	private void updateButtons() {
		mConfirm.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
		mPreview.setText(mSelected.isEmpty() ? "预览" : "预览(" + mSelected.size() + ")");
		mPreview.setTextColor(mSelected.isEmpty() ? Color.GRAY : Color.WHITE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
			ArrayList<String> list = data.getStringArrayListExtra(EXTRA_RESULT);
			mSelected = list != null ? list : new ArrayList<String>();
			updateButtons();
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public String getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(MultiImageSelectorActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
				ImageView image = new ImageView(MultiImageSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView check = new TextView(MultiImageSelectorActivity.this);
				check.setGravity(Gravity.CENTER);
				check.setTextColor(Color.WHITE);
				int size = dp(MultiImageSelectorActivity.this, 24);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
				lp.setMargins(0, size / 4, size / 4, 0);
				cell.addView(check, lp);
			}
			String path = mImages.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			Picasso.with(MultiImageSelectorActivity.this).load(new File(path)).resize(mCellSize, mCellSize).centerCrop().into(image);
			TextView check = (TextView) cell.getChildAt(1);
			boolean selected = mSelected.contains(path);
			check.setText(selected ? "✓" : "");
			check.setBackgroundColor(selected ? 0xFF1AAD19 : 0x66000000);
			image.setAlpha(selected ? 0.7f : 1f);
			return cell;
		}
	}
}
