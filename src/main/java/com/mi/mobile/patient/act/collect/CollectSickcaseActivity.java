/*
 * Shows the user's collected sick-case entries in a swipeable, pull-to-refresh list, loading them
 * page by page through CollectApi on an AsyncTask. onCreate, onRefresh, onLoadMore and the delete
 * broadcast each set pageTmpNum and then start a CollectListGetAsyncTask. Only a successful
 * response copies pageTmpNum into pageNum and either replaces or appends to mData4Show, which the
 * adapter reads. Swiping a row offers a delete action that runs OptionAsyncTask and drops the row
 * locally on success. useReceiver is shared between that action and the receiver so that the next
 * broadcast after a local delete does not reload the list.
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
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.fragments.adapter.SickCaseAdapter;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectSickcaseActivity extends BaseActivity implements XListView.IXListViewListener{

	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private SwipeMenuListView mInfoXLv;

	private SickCaseAdapter mAdapter;
	/**
	 * Backing list handed to SickCaseAdapter in setViews; it is changed in place, so each change
	 * is followed by refreshListView or notifyDataSetChanged.
	 */
	private List<InfomationData> mData4Show = new ArrayList<InfomationData>();
	/**
	 * Last page that loaded successfully; onLoadMore asks for the page after it.
	 */
	int pageNum = 1;// 当前请求页
	/**
	 * Page to request next; doInBackground reads it, and onPostExecute copies it into pageNum only
	 * on success. Example: with pageNum 3, load-more sets this to 4; if that request fails pageNum
	 * stays 3, so the next load-more asks for 4 again.
	 */
	int pageTmpNum = 1;
	
	//广播功能
	private CollectRefreshRecevier mCollectRefreshRecevier = null;
	/**
	 * Cleared just before a local delete so that the next broadcast received is skipped; onReceive
	 * sets it back to true after every broadcast, whatever it contained.
	 */
	private Boolean useReceiver = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_collect_common);
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_collection_disease");
		//广播注册功能
		if (mCollectRefreshRecevier == null) {
			IntentFilter filter = new IntentFilter(
					"BROADCAST_COLLECT_DELETE");
			mCollectRefreshRecevier = new CollectRefreshRecevier();
			registerReceiver(mCollectRefreshRecevier, filter);
		}

		findViews();
		setViews();

		// 获取信息 重置请求
		pageTmpNum = 1;
		// Refresh type 0 clears the list before adding results, a full reload from page 1.
		new CollectListGetAsyncTask().execute(String.valueOf(0));
	}
	private void findViews() {
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);

		mInfoXLv = (SwipeMenuListView) findViewById(R.id.collect_mlv);
	}

	private void setViews() {
		mTopTitleTv.setText(resourceString(R.string.collect_item_2));
		mTopBackBtn.setOnClickListener(onClick);
		mInfoXLv.setOnItemClickListener(onItemClick);
		// Load-more stays off until a response reports a next page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		mAdapter = new SickCaseAdapter(this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		initSwipeMenu();
	}

	// 监听滑动
	private void initSwipeMenu() {
		// Each row gets a single red, 80dp-wide delete item, so index 0 in the click listener is
		// that item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
				openItem.setWidth(DensityUtil.dp2px(CollectSickcaseActivity.this, 80));
				openItem.setTitle("删除");
				openItem.setTitleSize(16);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		mInfoXLv.setMenuCreator(creator);
		mInfoXLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// 取消收藏，成功后从列表中移除
					//广播优化，关闭自己页面的广播接收
					useReceiver = false;
					// useReceiver was just cleared so the next collect-delete broadcast this
					// activity receives is ignored; the row is instead removed locally once the
					// request succeeds.
					OptionAsyncTask collectAsyncTask = new OptionAsyncTask(CollectSickcaseActivity.this, true);
					collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
						
						@Override
						public void requestSuccess(String info) {
							
							// position comes straight from the swipe menu and is used as the
							// mData4Show index without any shift.
							mData4Show.remove(position);
							refreshListView();
							
						}
						
						@Override
						public void requestError(String arg0) {
							
						}
					});
					// Sends the item's remote id followed by 2 and 1; the last value matches the
					// type this activity's receiver reacts to.
					collectAsyncTask.execute(mData4Show.get(position).getRemoteId(), String.valueOf(2), String.valueOf(1));
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	/**
	 * stop refresh animation
	 */
	private void onLoad() {
		// Ends both pull animations and stamps the header time; runs for every finished load,
		// success or failure.
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// 获取信息 重置分页
		pageTmpNum = 1;
		// Page 1 with type 0, so a successful response replaces the whole list.
		new CollectListGetAsyncTask().execute(String.valueOf(0));
	}

	@Override
	public void onLoadMore() {
		// 获取信息 重置请求
		pageTmpNum = pageNum + 1;
		// Type 2 keeps the existing rows and appends the next page.
		new CollectListGetAsyncTask().execute(String.valueOf(2));
	}

	// 显示Listview
	private void refreshListView() {
		// An empty list shows the placeholder text instead of rows; this runs after loads and
		// after a local delete.
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
	}

	/*
	 * ListView item点击，打开详情页面
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {

			// The click position is one ahead of mData4Show: position 1 reads index 0.
			InfomationData tdata = mData4Show.get(arg2 - 1);
			// Rows without a web URL cannot be opened, so only a toast is shown.
			if (tdata == null || StringUtil.isEmpty(tdata.getWebUrl())) {
				Toast.makeText(CollectSickcaseActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(CollectSickcaseActivity.this,
					WebDetailActivity.class);
			intent.putExtra("remote_id", tdata.getRemoteId());
			intent.putExtra("web_url", tdata.getWebUrl());
			intent.putExtra("title", tdata.getTitle());
			intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
			// Tells the detail screen that this item is already collected.
			intent.putExtra("is_collcted", true);
			startActivity(intent);
			
		}
	};
	
	/*
	 * 返回按钮点击
	 */		
	private View.OnClickListener onClick = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.common_navbar_back_btn:
					CollectSickcaseActivity.this.finish();
					break;
				}
			}
		};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets list and page state, then releases the receiver that onCreate registered.
		mData4Show.clear();
		pageNum = 1;
		//广播注销
		unregisterReceiver(mCollectRefreshRecevier);
	}
	
	/**
	 *  * 收藏病例列表获取  */
	private class CollectListGetAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * A new CollectApi per task holds the parsed page until onPostExecute reads it.
		 */
		CollectApi restApi = new CollectApi();
		int refreshType = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the refresh type: 0 or 1 replace the list, 2 appends.
			refreshType = Integer.valueOf(params[0]);
			
			return restApi.collectSickcaseListGet(pageTmpNum + "");
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Any other string is treated as an error message and shown as a toast, leaving the
			// list and pageNum unchanged.
			if (result.equals("Request Success")) {
				pageNum = pageTmpNum;
				List<InfomationData> appList = restApi.getSickcaseList();
				switch(refreshType){
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					break;
				}
				
				for (int i = 0; i < appList.size(); i++) {
					mData4Show.add(appList.get(i));
				}

				// Load-more is enabled only while the response reports another page.
				if (restApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	//收藏删除广播接收，刷新列表
		public class CollectRefreshRecevier extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads page 1 only for type 1, which is also the default when the extra is
				// missing, and only when no local delete has just cleared useReceiver.
				if(useReceiver && intent.getAction().equals("BROADCAST_COLLECT_DELETE")) {
					int type = intent.getIntExtra("type", 1);
					if(type == 1) {
						pageTmpNum = 1;
						new CollectListGetAsyncTask().execute(String.valueOf(0));
					}
					
				}
				useReceiver = true;
			}
		}

}
