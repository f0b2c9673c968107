/*
 * Shows the circles the logged-in patient has joined in a grid that ends with two extra cells: one
 * adds a circle and one turns on delete mode. mData4Show is first filled from the cached login
 * user data, then replaced by the server list from DiseasesGetAsyncTask. refreshListView redraws
 * the grid and writes a sorted copy back to BaseApplication.loginUserInfo. Adding goes through
 * SickCircleActivity and onActivityResult; deleting goes through ExitDieaseTask, which reloads the
 * server list on success. One ProgressDialog field is shared by the load and the delete tasks.
 */
package com.mi.mobile.patient.act.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.SickCircleActivity;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.json.CircleComparator;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我加入的疾病圈子
 */
public class MineDieaseActivity extends BaseActivity {

	private Button mTopBackBtn;
	private TextView mTopTitleTv, mTopRightTv, mEmptyContentTv;
	private RelativeLayout mEmptyContentRL;
	/**
	 * Created and shown in onCreate, reused by ExitDieaseTask with a different message, and
	 * dismissed after each list reload.
	 */
	private ProgressDialog progressDialog = null;

	// 圈子列表
	private ScrollView mDieaseSV;
	private ExpandGridView mDieaseEgv;
	/**
	 * GridAdapter wraps this exact list and also reads its size directly, so once an adapter
	 * exists entries are changed in place by clear and add rather than by replacing the list.
	 */
	private List<CircleData> mData4Show = new ArrayList<CircleData>();
	private GridAdapter adapter;

	/**
	 * When true, each circle cell shows a delete badge; the delete cell sets it, and an added
	 * circle or a successful delete resets it.
	 */
	public boolean isInDeleteMode = false;
	private boolean isChanged = false;

	/**
	 * Request code used when the add cell opens SickCircleActivity; onActivityResult matches on
	 * it.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_diease_detail);
		findViews();
		setViews();

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(resourceString(R.string.tips_loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new DiseasesGetAsyncTask().execute();
	}

	private void findViews() {
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);

		mDieaseSV = (ScrollView) findViewById(R.id.diease_view_sv);
		mDieaseEgv = (ExpandGridView) findViewById(R.id.diease_view_egv);
	}

	private void setViews() {
		mTopTitleTv.setText(resourceString(R.string.person_tab_5));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.GONE);

		// Cached circles are copied one by one, so clearing the stored list later in
		// refreshListView does not empty mData4Show. With no cached circles no adapter is set
		// here; refreshListView creates it once data arrives.
		if (BaseApplication.loginUserInfo != null) {
			if (BaseApplication.loginUserInfo.getCircleData() != null
					&& BaseApplication.loginUserInfo.getCircleData().size() > 0) {
				for (CircleData cirData : BaseApplication.loginUserInfo.getCircleData()) {
					mData4Show.add(cirData);
				}
			}

			if (mData4Show != null && !mData4Show.isEmpty()) {
				adapter = new GridAdapter(this, R.layout.act_diease_grid, mData4Show);
				mDieaseEgv.setAdapter(adapter);
			} else {
				mData4Show = new ArrayList<CircleData>();
			}
		}
	}

	/**
	 * 刷新圈子列表
	 */
	private void refreshListView() {
		if (mData4Show != null && !mData4Show.isEmpty()) {
			mEmptyContentRL.setVisibility(View.GONE);
			mDieaseSV.setVisibility(View.VISIBLE);

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new GridAdapter(this, R.layout.act_diease_grid, mData4Show);
				mDieaseEgv.setAdapter(adapter);
			}

			// 重新保存登陆用户的圈子信息
			List<CircleData> circleList = new ArrayList<CircleData>();
			circleList.addAll(mData4Show);
			Collections.sort(circleList, new CircleComparator());

			if (BaseApplication.loginUserInfo != null && BaseApplication.loginUserInfo.getCircleData() != null) {
				BaseApplication.loginUserInfo.getCircleData().clear();
			}

			if (BaseApplication.loginUserInfo != null)
				BaseApplication.loginUserInfo.setCircleData(circleList);
		} else {
			// With no circles only the empty-state text is shown, and the circles saved in
			// loginUserInfo are left as they were.
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:
				// The new circle is built from the result extras and appended locally without
				// asking the server; refreshListView then redraws the grid and saves the list.
				mData4Show.add(new CircleData(data.getStringExtra("disease_id"), data.getStringExtra("disease_name"),
						data.getStringExtra("disease_photo")));
				isInDeleteMode = false;
				refreshListView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取已加入的圈子数据
	 */
	private class DiseasesGetAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			return fcommonApi.patientJoinedCiclesGet();
		}

		@Override
		protected void onPostExecute(String result) {
			// On any other result the cached list stays in place; the refresh and the dialog
			// dismissal run either way.
			if (result.equals("Request Success")) {
				mData4Show.clear();
				List<CircleData> data4Show = fcommonApi.getCircles();
				mData4Show.addAll(data4Show);
			}

			refreshListView();

			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	public class ExitDieaseTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(MineDieaseActivity.this);
			progressDialog.setMessage(resourceString(R.string.deleting));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			FcommonApi commonApi = new FcommonApi();
			// params[0] is the circle's remote id and params[1] its name, as passed by the badge
			// click.
			return commonApi.circleDelete(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				// The reload started here dismisses the dialog that is still showing; on failure
				// it is dismissed directly below.
				new DiseasesGetAsyncTask().execute();
				isInDeleteMode = false;
				Toast.makeText(MineDieaseActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(MineDieaseActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView badgeDeleteView;
	}

	private class GridAdapter extends ArrayAdapter<CircleData> {

		private int res;

		public GridAdapter(Context context, int textViewResourceId, List<CircleData> objects) {
			super(context, textViewResourceId, objects);
			res = textViewResourceId;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh item view instead of reusing convertView, hence the lint
			// suppression, so no visibility or listener set for another position carries over.
			ViewHolder holder = new ViewHolder();
			View itemView = LayoutInflater.from(getContext()).inflate(res, null);
			holder.imageView = (ImageView) itemView.findViewById(R.id.sickcircle_item_photo_iv);
			holder.textView = (TextView) itemView.findViewById(R.id.sickcircle_item_name_iv);
			holder.badgeDeleteView = (ImageView) itemView.findViewById(R.id.badge_delete);
			itemView.setTag(holder);
			itemView.setVisibility(View.VISIBLE);

			// getCount is the list size plus two: with 3 circles, positions 0 to 2 are circles, 3
			// is the add cell and 4 is the delete cell. The delete cell is hidden when exactly one
			// circle is left.
			if (position == getCount() - 1) {
				if (mData4Show.size() != 1) {
					// 删除按钮
					holder.textView.setText("删除");
					holder.textView.setTextColor(Color.parseColor("#2dbe60"));
					holder.imageView.setImageResource(R.drawable.group_mem_del_btn);
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isInDeleteMode = true;
							notifyDataSetChanged();
						}
					});
				} else {
					itemView.setVisibility(View.GONE);
				}
			} else if (position == getCount() - 2) {
				// 添加按钮
				holder.textView.setText("新增");
				holder.textView.setTextColor(Color.parseColor("#2dbe60"));
				holder.imageView.setImageResource(R.drawable.group_mem_add_btn);// 加号图标
				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(MineDieaseActivity.this, SickCircleActivity.class)
								.putExtra("is_add_circle", true), REQUEST_CODE_ADD_USER);
					}
				});
			} else {
				// 正常圈子项显示
				final CircleData circleData = getItem(position);
				holder.textView.setText(circleData.getCircleName());
				if (!StringUtil.isEmpty(circleData.getCirclePhoto())) {
					// BaseApplication.photoHm is checked first by photo URL, and only on a miss is
					// the image loaded asynchronously through imageLoader; an empty photo falls
					// back to the launcher icon.
					Bitmap bitmap = BaseApplication.photoHm.get(circleData.getCirclePhoto());
					if (bitmap != null) {
						holder.imageView.setImageBitmap(bitmap);
					} else {
						imageLoader.displayImage(circleData.getCirclePhoto(), holder.imageView,
								DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
					}
				} else {
					holder.imageView.setImageResource(R.drawable.ic_launcher);
				}

				// Badges appear only when more than one circle is joined, the same rule that hides
				// the delete cell.
				if (isInDeleteMode) {
					if (mData4Show.size() != 1) {
						holder.badgeDeleteView.setVisibility(View.VISIBLE);
						holder.badgeDeleteView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 删除圈子
								new ExitDieaseTask().execute(circleData.getRemoteId(), circleData.getCircleName());
							}
						});
					}
				} else {
					holder.badgeDeleteView.setVisibility(View.GONE);
				}
			}
			return itemView;
		}

		@Override
		public int getCount() {
			return mData4Show.size() + 2; // +1新增按钮 +1删除按钮
		}
	}
}
