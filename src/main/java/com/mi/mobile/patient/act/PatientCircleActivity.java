/*
 * Lists the circles under the circle whose id and name arrive in the launching intent, and lets
 * the user join some of them. CirclesGetAsyncTask fetches pages from FcommonApi and either
 * replaces or extends mData4Show, which the adapter reads directly. The adapter shares mSelectedHm
 * with the activity, and on submit the chosen circles' chat-group ids go into groupIds. joinCircle
 * then joins each group on a worker thread and, if all joins succeed, posts groupIds to the server
 * through JoinCircleAsyncTask before moving to TabMainActivity. Skip posts an empty groupIds list
 * straight away.
 */
package com.mi.mobile.patient.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing IXListViewListener lets the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore.
 */
public class PatientCircleActivity extends BaseActivity implements XListView.IXListViewListener {

	private Context mContext;

	private TextView mTopTitleTv;
	private Button mTopBackBtn;

	private XListView mSicksortXLv;
	private PatientCircleAdapter mAdapter;

	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;

	/*
	 * 数据包
	 */
	private List<CircleData> mData4Show = new ArrayList<CircleData>();

	/*
	 * 界面传值
	 */
	private String mSCircleId;
	private String mSCircleName;

	// toggle选中的用于加圈
	private Map<String, CircleData> mSelectedHm = new HashMap<String, CircleData>();

	private LinearLayout mBottomBtnsLL;
	private Button mSubmitBtn;
	private Button mSkipBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_patientcircle);
		mContext = this;
		mSCircleId = getIntent().getStringExtra("s_circle_id");
		mSCircleName = getIntent().getStringExtra("s_circle_name");
		findViews();
		setViews();
		// An empty lastId with type "1" asks for the first page and clears the list before the
		// result is added.
		new CirclesGetAsyncTask().execute("", "1");
	}

	private void findViews() {
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mSicksortXLv = (XListView) findViewById(R.id.patientcircle_mlv);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mBottomBtnsLL = (LinearLayout) findViewById(R.id.patientcircle_bottom_rl);
		mSubmitBtn = (Button) findViewById(R.id.patientcircle_submit_btn);
		mSkipBtn = (Button) findViewById(R.id.patientcircle_skip_btn);
	}

	private void setViews() {
		mTopTitleTv.setText(mSCircleName);
		mTopBackBtn.setOnClickListener(onClick);
		// The submit and skip buttons appear only while PreferenceUtils reports the guide flow;
		// otherwise they are hidden and get no click listener.
		if (PreferenceUtils.getInstance().isShowGuide()) {
			mBottomBtnsLL.setVisibility(View.VISIBLE);
			mSubmitBtn.setVisibility(View.VISIBLE);
			mSkipBtn.setVisibility(View.VISIBLE);
			mSubmitBtn.setOnClickListener(onClick);
			mSkipBtn.setOnClickListener(onClick);
		} else {
			mSubmitBtn.setVisibility(View.GONE);
			mSkipBtn.setVisibility(View.GONE);
			mBottomBtnsLL.setVisibility(View.GONE);
		}
		// 设置XListView
		mSicksortXLv.setPullLoadEnable(false);
		// Load-more stays off until a successful response says that another page exists.
		mSicksortXLv.setPullRefreshEnable(true);
		mSicksortXLv.setXListViewListener(this);
		// 设置加入圈
		mSelectedHm.clear();
		mAdapter = new PatientCircleAdapter(this, mSCircleId, mSCircleName,
				mData4Show, mSelectedHm);

		mSicksortXLv.setAdapter(mAdapter);
		refreshJoinBtn();
	}

	/**
	 * Both spinners are stopped whichever gesture started the load, and the refresh time is
	 * stamped.
	 */
	private void onLoad() {
		mSicksortXLv.stopRefresh();
		mSicksortXLv.stopLoadMore();
		mSicksortXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		new CirclesGetAsyncTask().execute("", "1");
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// The remote id of the last shown item is the paging cursor, and type "2" appends. This
		// only runs once a success with hasNextPage has turned load-more on.
		new CirclesGetAsyncTask().execute(mData4Show
				.get(mData4Show.size() - 1).getRemoteId(), "2");
	}

	/**
	 * With three circles selected, the label reads as the submit text followed by "(3)" in white;
	 * with none, it is gray with no count. Only the color changes, because the submit handler
	 * itself ignores an empty selection.
	 */
	public void refreshJoinBtn() {
		if (mSelectedHm.size() > 0) {
			mSubmitBtn.setTextColor(Color.WHITE);
			mSubmitBtn.setText(resourceString(R.string.patientcircle_item_btn_submit)
					+ "(" + mSelectedHm.size() + ")");
		} else {
			mSubmitBtn.setTextColor(Color.GRAY);
			mSubmitBtn.setText(resourceString(R.string.patientcircle_item_btn_submit));
		}
	}

	/**
	 * The adapter is notified first, then the empty-content panel is shown only when no circles
	 * remain.
	 */
	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.patientcircle_skip_btn:
				// Skip sends no chat-group joins and shows no waiting dialog; it just posts an
				// empty id list.
				groupIds.clear();
				new JoinCircleAsyncTask().execute();
				break;
			case R.id.patientcircle_submit_btn:
				if (mSelectedHm.size() > 0) {
					groupIds.clear();
					// Ids follow HashMap iteration order, not the order shown in the list.
					for (Map.Entry<String, CircleData> entry : mSelectedHm.entrySet()) {
						groupIds.add(entry.getValue().getHXGroupId());
					}
					joinCircle();
				}
				break;
			}
		}

	};

	/*
	 * 请求接口部分
	 */
	private class CirclesGetAsyncTask extends AsyncTask<String, String, String> {

		FcommonApi fcommonApi = new FcommonApi();
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			return fcommonApi.patientCiclesGet(mSCircleId, lastId + "");
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Only the exact text "Request Success" counts as success; any other result string is
			// shown to the user as a toast.
			if (result.equals("Request Success")) {

				List<CircleData> circles = fcommonApi.getCircles();
				// Types 0 and 1 replace the list and type 2 appends, so 20 shown circles plus a
				// type-2 page of 10 gives 30.
				switch (refreshType) {
				// 下拉刷新
				case 0:
				case 1:
					mData4Show.clear();
					break;
				// 上拉加载
				case 2:
					break;
				}

				for (int i = 0; i < circles.size(); i++) {
					mData4Show.add(circles.get(i));
				}

				if (fcommonApi.hasNextPage()) {
					mSicksortXLv.setPullLoadEnable(true);
				} else {
					mSicksortXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private class JoinCircleAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return fcommonApi.joinCirclePost(mSCircleId, mSCircleName, groupIds);
		}

		@Override
		protected void onPostExecute(String result) {
			// On the skip path waitingDlg may still be null, because only joinCircle creates it.
			if (waitingDlg != null) {
				waitingDlg.closeDlg();
			}
			if (result.equals("Request Success")) {
				Toast.makeText(
						BaseApplication.getInstance(),
						resourceString(R.string.patientcircle_item_joined_success),
						Toast.LENGTH_SHORT).show();
				skip2TabMainAct();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	WaitingDialog waitingDlg = null;

	List<String> groupIds = new ArrayList<String>();

	/**
	 * Joins run one by one off the UI thread. The first EaseMobException stops the loop, so later
	 * groups are not tried and earlier joins stay in place. The dialog then closes and the failure
	 * text is shown with the exception message. The server post starts only after every join
	 * succeeds, and runOnUiThread is used because an AsyncTask is started from the main thread.
	 */
	private void joinCircle() {
		waitingDlg = new WaitingDialog(mContext,resourceString(R.string.waiting_dlg_loading_text));
		waitingDlg.showDlg();
		new Thread(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < groupIds.size(); i++) {
						LogUtil.log("i", "=========>joinGroup  id=", groupIds.get(i) + "");
						EMGroupManager.getInstance().joinGroup(groupIds.get(i));
					}
					runOnUiThread(new Runnable() {
						public void run() {
							new JoinCircleAsyncTask().execute();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (waitingDlg != null) {
								waitingDlg.closeDlg();
							}
							String failedText = getResources().getString(R.string.falied_join_group);
							Toast.makeText(mContext, failedText + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Clearing the selection, opening TabMainActivity, then finishing both SickCircleActivity,
	 * through its static mInstance, and this activity leaves the tab screen on top.
	 */
	private void skip2TabMainAct() {
		mSelectedHm.clear();
		Intent intent = new Intent(PatientCircleActivity.this,
				TabMainActivity.class);
		startActivity(intent);
		SickCircleActivity.mInstance.finish();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground reloads the first page, replacing whatever was shown.
		onRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
	}
}
