// Stand-in for the maker's UI library (com.mi.library): pages through the selected images, lets the user delete some, returns the rest.
package com.mi.library.albumselector.ui;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class MultiImageSelectorPreviewActivity extends Activity {

	public static final String EXTRA_CURRENT_IMAGE = "current_image";

	private ArrayList<String> mList = new ArrayList<String>();
	private ViewPager mPager;
	private PagerAdapter mAdapter;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ArrayList<String> list = getIntent().getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST);
		if (list != null) {
			mList.addAll(list);
		}
		int current = Math.max(0, mList.indexOf(getIntent().getStringExtra(EXTRA_CURRENT_IMAGE)));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		TextView[] bar = MultiImageSelectorActivity.addTitleBar(this, root, "", "删除");
		mTitle = bar[1];
		bar[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		bar[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});

		final int w = getResources().getDisplayMetrics().widthPixels, h = getResources().getDisplayMetrics().heightPixels;
		mPager = new ViewPager(this);
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(MultiImageSelectorPreviewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Picasso.with(MultiImageSelectorPreviewActivity.this).load(new File(mList.get(position)))
						.resize(w, h).centerInside().onlyScaleDown().into(image);
				container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE; // rebuild pages after a deletion
			}
		};
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(current);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		root.addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView done = new TextView(this);
		done.setText("完成");
		done.setTextColor(Color.WHITE);
		done.setTextSize(16);
		int pad = MultiImageSelectorActivity.dp(this, 12);
		done.setPadding(pad, pad, pad, pad);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		LinearLayout bottom = new LinearLayout(this);
		bottom.setBackgroundColor(0xFF2B2B2B);
		bottom.setGravity(android.view.Gravity.RIGHT);
		bottom.addView(done);
		root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		updateTitle();
	}

	private void updateTitle() {
		mTitle.setText(mList.isEmpty() ? "" : (mPager.getCurrentItem() + 1) + "/" + mList.size());
	}

	private void deleteCurrent() {
		if (mList.isEmpty()) {
			return;
		}
		int index = mPager.getCurrentItem();
		mList.remove(index);
		if (mList.isEmpty()) {
			finishWithResult();
			return;
		}
		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(Math.min(index, mList.size() - 1), false);
		updateTitle();
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<String>(mList));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}
}
