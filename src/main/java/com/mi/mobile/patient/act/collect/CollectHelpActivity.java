/*
 * Lists the user's collected help requests in a swipe list with pull-to-refresh and load-more,
 * fetched page by page through CollectApi in CollectListGetAsyncTask. Callers first set pageTmpNum
 * to the page they want. The task requests it off the UI thread and, only on success, copies it
 * into pageNum and either replaces or extends mData4Show, with load-more following hasNextPage. A
 * swipe delete removes the collection through OptionAsyncTask and drops the row once that
 * succeeds. It also clears useReceiver, so the receiver skips one "BROADCAST_COLLECT_DELETE"
 * broadcast; later ones with type 7 reload page one. Rows with status 0 only show a toast, others
 * open HelpInfoDetailActivity, and the shared MediaPlayer is stopped on pause and destroy.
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
import com.mi.mobile.patient.act.help.HelpCreateActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.fragments.adapter.CollectHelpInfoAdapter;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:收藏求助列表页面
 */
public class CollectHelpActivity extends BaseActivity {

	private TextView mTopTitleTv;// 标题
	private Button mTopBackBtn;// 返回按钮
	private TextView mTopRightTv;// 右上角按钮

	private RelativeLayout mEmptyContentRL;// 空数据布局
	private TextView mEmptyContentTv;// 空数据提示

	// 列表显示的数据
	private List<HelpInfoData> mData4Show = new ArrayList<HelpInfoData>();// 最终显示

	// 我的收藏"列表XList
	private SwipeMenuListView mInfoXLv;
	private CollectHelpInfoAdapter mAdapter;
	/**
	 * Last page loaded successfully; it starts at 1 and only onPostExecute changes it, by copying
	 * pageTmpNum after a successful response.
	 */
	int pageNum = 1;
	/**
	 * Page the next task will request, set before execute; load-more with pageNum 2 sets it to 3,
	 * and if that request fails pageNum stays 2, so the next pull asks for page 3 again.
	 */
	int pageTmpNum = 1;

	// 广播接收器
	private CollectRefreshRecevier mCollectRefreshRecevier = null;
	
	/**
	 * @description:广播接收器(只用于接收取消后的刷新)
	 */
	public class CollectRefreshRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// useReceiver is read here and set back to true below whatever arrives, so clearing it
			// skips exactly one delivered broadcast.
			if( useReceiver && intent.getAction().equals("BROADCAST_COLLECT_DELETE") ) {
				
				int type = intent.getIntExtra("type", 7);// 通过传过来的intent中的type来刷新
				// Type 7, or an intent without the extra (default 7), reloads; any other type
				// leaves the list as it is.
				if(type == 7) {
					pageTmpNum = 1;
					// Type 0 clears the list on success, so this reload replaces every row with
					// page 1.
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

		// 友盟统计
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_collection_help");

		// 监听通知
		if (mCollectRefreshRecevier == null) {
			IntentFilter filter = new IntentFilter("BROADCAST_COLLECT_DELETE");
			mCollectRefreshRecevier = new CollectRefreshRecevier();
			// The field starts null, so this block always registers, and onDestroy unregisters
			// without checking.
			registerReceiver(mCollectRefreshRecevier, filter);
		}

		findViews();
		setViews();
		// Makes the first request ask for page 1.
		pageTmpNum = 1;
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

		mTopTitleTv.setText("求助信息");
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.INVISIBLE);
		
		// Load-more stays off until a successful response reports hasNextPage.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		
		mInfoXLv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageTmpNum = 1;
				new CollectListGetAsyncTask().execute("0");
			}
			
			@Override
			public void onLoadMore() {

				// Only the requested page moves here; pageNum follows in onPostExecute, and only
				// if the request succeeds.
				pageTmpNum = pageNum + 1;
				new CollectListGetAsyncTask().execute("2");
			}
		});
		
		// The adapter is built on mData4Show, which is changed in place; refreshListView then
		// calls notifyDataSetChanged.
		mAdapter = new CollectHelpInfoAdapter(this, mData4Show);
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
				deleteItem.setWidth(DensityUtil.dp2px(CollectHelpActivity.this, 80.0F));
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
					OptionAsyncTask collectAsyncTask = new OptionAsyncTask(CollectHelpActivity.this, true);

					collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {

						@Override
						public void requestSuccess(String s) {

							// The captured swipe position indexes mData4Show directly; the row
							// goes only after the server call succeeds.
							mData4Show.remove(position);
							refreshListView();
						}

						@Override
						public void requestError(String s) {

						}
					});

					// Passes the row's remote id, "2" and type 7; 7 is the type the receiver above
					// reloads on.
					collectAsyncTask.execute(mData4Show.get(position).getRemoteId(), "2", String.valueOf(7));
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
			case R.id.common_navbar_right_tv: // 跳转添加求助信息
				// 游客模式处理
				if(BaseApplication.getInstance().isTouristLogonMode(CollectHelpActivity.this, "")){
					return ;
				}
				
				Intent intent = new Intent(CollectHelpActivity.this, HelpCreateActivity.class);
				// Request code 100 makes onActivityResult reload the list when the form closes.
				startActivityForResult(intent, 100);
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
			HelpInfoData info = mData4Show.get(position - 1);
			// 状态为0表示已删除
			if (info.getStatus() == 0) {
				Toast.makeText( CollectHelpActivity.this, "该求助已被删除", Toast.LENGTH_SHORT ).show();
			} else {
				Intent intent = new Intent(CollectHelpActivity.this, HelpInfoDetailActivity.class);
				// The detail screen gets the remote id and the row's current collected flag.
				intent.putExtra("remote_id", info.getRemoteId());
				intent.putExtra("isCollected", info.isCollected());
				CollectHelpActivity.this.startActivity(intent);
			}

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
		
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
	}// end refreshListView

	/**
	 * 
	 * @description:获得我的收藏出去请求列表异步任务
	 * 
	 */
	private class CollectListGetAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * A fresh CollectApi per task holds that request's parsed list and next-page flag, read
		 * back in onPostExecute.
		 */
		CollectApi restApi = new CollectApi();
		/**
		 * Load mode from params[0]: 0 and 1 replace the list, 2 appends; it only picks the list
		 * handling, not the page.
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
			// The page comes from pageTmpNum, read here on the worker thread; after onLoadMore
			// with pageNum 2 this requests "3".
			return restApi.collectHelpListGet(String.valueOf(pageTmpNum));
		}// end doInBackground

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(String result) {

			dismissDialog();
			onLoad();

			// Only the literal "Request Success" counts as success; any other string is shown as a
			// toast and pageNum keeps its last good value.
			if (result.equals("Request Success")) {

				// 请求成功后记录当前已加载的页码
				pageNum = pageTmpNum;

				List<HelpInfoData> list = restApi.getHelpInfoList();

				switch (refreshType) {

				case 0: // initial or 继续加载 刷新方式
					mData4Show.clear();
					break;

				case 1: // 下拉刷新 刷新方式
					mData4Show.clear();
					break;

				case 2: // 继续加载 刷新方式
					break;
				}
				
				// For types 0 and 1 the new page fills the cleared list; for type 2 it goes after
				// the pages already shown.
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
	
	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();

		// Stops the app-wide MediaPlayer if it is playing; any exception is printed and ignored so
		// the pause goes on.
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Drops the rows and resets the loaded page to its starting value of 1.
		mData4Show.clear();
		pageNum = 1;

		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(mCollectRefreshRecevier);
		
		// Same player stop as in onPause, with exceptions printed and ignored.
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}// end onDestroy

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 100, the help form, triggers a reload; resultCode and data are not
		// checked.
		switch (requestCode) {

		case 100: // 求助信息

			// Type 0 clears the list and requests whatever page pageTmpNum currently holds.
			new CollectListGetAsyncTask().execute(new String[]{"0"});
			break;

		default:
			break;
		}
	}
}// CollectHelpActivity
