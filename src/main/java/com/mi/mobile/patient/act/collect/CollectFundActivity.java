/*
 * Shows the user's collected fund items in a swipe list with pull-to-refresh and load-more,
 * fetched page by page through CollectApi in CollectListGetAsyncTask. Each task fetches off the UI
 * thread; on success it either replaces or extends mData4Show, advances pageNum and turns
 * load-more on or off from hasNextPage. A swipe delete sends the removal through OptionAsyncTask
 * and drops the row only once that succeeds. It also clears useReceiver, so the receiver
 * registered in onCreate skips one "BROADCAST_COLLECT_DELETE" broadcast; later ones with type 8
 * reload from page one. Tapping a row opens FundDetailActivity.
 */
package com.mi.mobile.patient.act.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.swipelist.SwipeMenu;
import com.mi.library.swipelist.SwipeMenuCreator;
import com.mi.library.swipelist.SwipeMenuItem;
import com.mi.library.swipelist.SwipeMenuListView;
import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.fund.FundDetailActivity;
import com.mi.mobile.patient.fragments.adapter.CollectFundAdapter;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:收藏款项列表页面
 */
public class CollectFundActivity extends BaseActivity {

	private TextView mTopTitleTv;// 标题
	private Button mTopBackBtn;// 返回按钮
	private TextView mTopRightTv;// 右上角按钮
	
	private RelativeLayout mEmptyContentRL;// 空数据布局
	private TextView mEmptyContentTv;// 空数据提示

	// 列表显示的数据
	private List<FundData> mData4Show = new ArrayList<FundData>();

	// 我的收藏"列表XList
	private SwipeMenuListView mInfoXLv;
	private CollectFundAdapter mAdapter;
	/**
	 * Number of the last page loaded successfully, 0 meaning none; a type 0 or 2 task requests
	 * pageNum + 1 and increments it only when the response succeeds.
	 */
	int pageNum = 0;
	/**
	 * Set to this in onCreate so the anonymous listeners and the swipe menu can use the activity
	 * as a Context.
	 */
	private CollectFundActivity mInstance;

	// 广播接收器
	private CollectRefreshRecevier mCollectRefreshRecevier = null;
	
	/**
	 * @description:广播接收器(只用于接收取消后的刷新)
	 */
	public class CollectRefreshRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// useReceiver is read here and then set back to true below whatever arrives, so
			// clearing it skips exactly one delivered broadcast.
			if( useReceiver && intent.getAction().equals("BROADCAST_COLLECT_DELETE") ) {
				
				int type = intent.getIntExtra("type", 8);// 通过传过来的intent中的type来刷新
				// An intent without the extra also defaults to 8 and reloads; any other type
				// leaves the list as it is.
				if(type == 8) {
					// Resetting to 0 first makes the type 0 task request page 1 and, on success,
					// replace the list and set pageNum to 1.
					pageNum = 0;
					new CollectListGetAsyncTask().execute("0"); // 都是从第一页开始
				}
			}
			
			useReceiver = true;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_collect_common);
		mInstance = this;

		// 友盟统计
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_collection_donate");

		// 监听通知
		if (mCollectRefreshRecevier == null) {
			IntentFilter filter = new IntentFilter("BROADCAST_COLLECT_DELETE");
			mCollectRefreshRecevier = new CollectRefreshRecevier();
			// onDestroy unregisters this receiver when the field is non-null, pairing with this
			// registration.
			registerReceiver(mCollectRefreshRecevier, filter);
		}

		findViews();
		setViews();
		// First load: pageNum is 0, so page 1 is requested and replaces the still empty list.
		new CollectListGetAsyncTask().execute(new String[]{"0"});

	}

	/**
	 * @description:初始化页面
	 */
	private void findViews() {

		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mInfoXLv = (SwipeMenuListView) findViewById(R.id.collect_mlv);

	}// end findViews

	private void setViews() {

		mTopTitleTv.setText( getResources().getString(R.string.collect_item_9) );
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.INVISIBLE);
		
		// Load-more stays off until a successful response reports hasNextPage.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		
		mInfoXLv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageNum = 0; // 从第一页开始
				new CollectListGetAsyncTask().execute("0");
			}
			
			@Override
			public void onLoadMore() {
				// Type 2 requests page pageNum + 1 and appends it; with pageNum 2 it fetches page
				// 3, and pageNum becomes 3 only on success.
				new CollectListGetAsyncTask().execute("2");
			}
		});
		
		// The adapter is built on mData4Show, which the load task and the swipe delete change in
		// place before calling refreshListView.
		mAdapter = new CollectFundAdapter(this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		mInfoXLv.setOnItemClickListener(onItemClick);
		initSwipeMenu();
	}// end setViews

	/**
	 * 初始化侧滑菜单
	 */
	private void initSwipeMenu() {
		// create menu items;
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
				// set item width
				deleteItem.setWidth(DensityUtil.dp2px(mInstance, 80.0F));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(16);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mInfoXLv.setMenuCreator(creator);

		mInfoXLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					useReceiver = false; // 忽略本次取消收藏触发的广播
					
					// Only requestSuccess touches the list, so a failed removal leaves the row on
					// screen.
					OptionAsyncTask collectAsyncTask = new OptionAsyncTask(mInstance, true);

					collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {

						@Override
						public void requestSuccess(String s) {
							// The captured swipe position indexes mData4Show directly; after
							// removal the empty view and adapter are refreshed.
							mData4Show.remove(position);
							refreshListView();
						}

						@Override
						public void requestError(String s) {

						}
					});

					// Passes the row's remote id, "2" and type 8; 8 is the type the receiver above
					// reloads on.
					collectAsyncTask.execute(mData4Show.get(position).getRemoteId(), "2", String.valueOf(8));
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}// end initSwipeMenu

	/**
	 * @description:点击监听器
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.common_navbar_back_btn: // 返回
				finish();
				break;

			default:
				break;

			}
		}// end onClick
	};// end onClick

	/**
	 * @description:点击项监听
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The tapped item is read at position - 1, one below the position the AdapterView
			// reports.
			FundData info = mData4Show.get(position - 1);
			Intent intent = new Intent(mInstance, FundDetailActivity.class);
			intent.putExtra("projectNo", info.getProjectNo());
			intent.putExtra("projectTitle", info.getTitle());
			mInstance.startActivity(intent);

		}// end onItemClick
	};// end onItemClick

	/**
	 * @description:加载完成数据时需要进行的操作
	 */
	private void onLoad() {
		// Called before the success check so the refresh and load-more indicators stop even when
		// the request fails.
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}// end onLoad

	/**
	 * @description:更新Adapter
	 */
	private void refreshListView() {
		
		// An empty list shows the empty-tips layout; it is hidden again as soon as any item is
		// present.
		if(mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else
			mEmptyContentRL.setVisibility(View.GONE);
		
		mAdapter.refreshAdapter(mData4Show);
		
	}// end refreshListView

	/**
	 * 
	 * @description:获得我的收藏出去款项列表异步任务
	 * 
	 */
	private class CollectListGetAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * A fresh CollectApi per task holds that request's parsed list and next-page flag, read
		 * back in onPostExecute.
		 */
		CollectApi restApi = new CollectApi();
		/**
		 * Load mode from params[0]: 0 starts over and replaces the list, 2 appends the next page;
		 * set in doInBackground and read in onPostExecute.
		 */
		int refreshType = 0;

		protected void onPreExecute() {
			super.onPreExecute();

			// Closes the current dialog before showing the loading tips.
			dismissDialog();
			showDialog(resourceString(R.string.tips_loading));

		}// end onPreExecute

		@Override
		protected String doInBackground(String... params) {
			refreshType = Integer.valueOf(params[0]);
			if (refreshType == 1) {
				return restApi.collectFundListGet(String.valueOf(1));
			}

			// pageNum is read on the worker thread here, while onPostExecute and the listeners
			// change it on the UI thread.
			return restApi.collectFundListGet(String.valueOf(pageNum + 1));
		}// end doInBackground

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(String result) {

			dismissDialog();
			onLoad();

			// Only the literal "Request Success" counts as success; any other string is shown as a
			// toast and leaves the list and pageNum unchanged.
			if (result.equals("Request Success")) {

				List<FundData> list = restApi.getFundDataList();

				switch (refreshType) {

				case 0: // initial or 继续加载 刷新方式
					// Every shown type 0 caller starts with pageNum 0, so this sets it to 1 while
					// the old rows are cleared and replaced.
					pageNum++;
					mData4Show.clear();
					break;

				case 1: // 下拉刷新 刷新方式
					pageNum = 1;
					mData4Show.clear();
					break;

				case 2: // 继续加载 刷新方式
					pageNum++;
					break;
				}
				
				// For type 0 the new page fills the cleared list; for type 2 it goes after the
				// pages already shown.
				mData4Show.addAll(list);

				// The server's next-page flag alone decides whether pulling up may load more.
				if (restApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}

				refreshListView();
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}// end onPostExecute
	}// end CollectListGetAsyncTask
	
	/**
	 * Shared with the receiver: cleared by a swipe delete and set back to true by the next
	 * broadcast received.
	 */
	private Boolean useReceiver = true; // 是否使用广播
	
	@Override
	protected void onDestroy() {

		// Releases the receiver registered in onCreate before the activity is torn down.
		if (mCollectRefreshRecevier != null) {
			unregisterReceiver(mCollectRefreshRecevier);
		}

		super.onDestroy();
	}// end onDestroy

}// CollectFundActivity
