/*
 * Shows the user's collected success cases in a pull-to-refresh list, with a swipe menu that
 * deletes one entry. onCreate registers a receiver for "BROADCAST_COLLECT_DELETE", builds the
 * views and starts a load of page 1. Every load runs CollectListRGetAsyncTask: its string argument
 * decides whether the result replaces or extends mData4Show, and pageTmpNum names the page to
 * fetch. mData4Show is the same list object the adapter displays, so refreshListView only has to
 * notify it. The useReceiver flag lets a swipe deletion skip one broadcast-triggered reload.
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
import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectSuccessfulCaseActivity extends BaseActivity
{
	// 导航栏
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	private SwipeMenuListView mInfoXLv;
	private CollectSuccessfulCaseAdapter mAdapter;
	private List<CaseData> mData4Show = new ArrayList<CaseData>();
	/**
	 * pageNum is the last page loaded successfully; pageTmpNum is the page being requested and is
	 * copied into pageNum only on success. For example, with pageNum 2, load-more asks for 3, and
	 * if that fails pageNum stays 2 so the next load-more asks for 3 again.
	 */
	int pageNum = 1;
	int pageTmpNum = 1;
	
	// 广播相关
	private CollectRefreshRecevier mCollectRefreshRecevier = null;	
	/**
	 * Cleared just before a swipe deletion so the next broadcast does not reload the list; the
	 * receiver sets it back to true on every broadcast it gets.
	 */
	private Boolean useReceiver = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_collect_common);

		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_collection_successcase");
		
		// The receiver is registered once here and unregistered in onDestroy, so the two must stay
		// paired.
		if (mCollectRefreshRecevier == null)
		{
			// 注册收藏删除广播
			IntentFilter filter = new IntentFilter("BROADCAST_COLLECT_DELETE");
			mCollectRefreshRecevier = new CollectRefreshRecevier();
			registerReceiver(mCollectRefreshRecevier, filter);
		}
		
		findViews();
		setViews();

		pageTmpNum = 1;
		// Argument "0" makes onPostExecute clear the list before adding page 1.
		new CollectListRGetAsyncTask().execute("0");
	}

	private void findViews()
	{
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mInfoXLv = (SwipeMenuListView) findViewById(R.id.collect_mlv);
	}

	private void setViews()
	{
		mTopTitleTv.setText(resourceString(R.string.collect_item_10));
		mTopBackBtn.setOnClickListener(onClick);
		mInfoXLv.setOnItemClickListener(onItemClick);
		// Load-more stays off until a response reports another page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				pageTmpNum = 1;
				new CollectListRGetAsyncTask().execute("0");
			}

			@Override
			public void onLoadMore()
			{
				// Appending mode "2" keeps the rows already shown and adds the next page after
				// them.
				pageTmpNum = pageNum + 1;
				new CollectListRGetAsyncTask().execute("2");
			}
		});
		mAdapter = new CollectSuccessfulCaseAdapter(CollectSuccessfulCaseActivity.this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		
		initSwipeMenu();
	}
	
	private void initSwipeMenu()
	{
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
				deleteItem.setWidth(DensityUtil.dp2px(CollectSuccessfulCaseActivity.this, 80));
				deleteItem
						.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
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
					// A deletion is expected to be followed by a broadcast, which this flag makes
					// the receiver ignore.
					useReceiver = false;
					final OptionAsyncTask collectAsyncTask = new OptionAsyncTask(CollectSuccessfulCaseActivity.this,true);
					collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
						@Override
						public void requestSuccess(String result) {

							// The row is removed locally only after the server call succeeds; on
							// error nothing changes.
							mData4Show.remove(position);
							refreshListView();
						}
						@Override
						public void requestError(String error) {

						}
					});
					// The last argument 9 is the same type value the receiver treats as success
					// cases.
					collectAsyncTask.execute(mData4Show.get(position).getRemoteId(), "2", String.valueOf(9));
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Ends both the refresh and the load-more indicators, because one task class serves both
	 * gestures and each result must stop whichever is running.
	 */
	private void onLoad()
	{
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	/**
	 * 刷新数据
	 */
	private void refreshListView()
	{
		// An empty list shows the empty-content panel instead of rows.
		if (mData4Show.size() == 0)
		{
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		}
		else
		{
			mEmptyContentRL.setVisibility(View.GONE);
		}

		mAdapter.refreshAdapter(mData4Show);
	}

	// 点击事件控制
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.common_navbar_back_btn:
					finish();
					break;
				default:
					break;
			}
		}
	};

	// 点击事件控制
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position counts the list's refresh header row, so one is subtracted to index
			// mData4Show.
			CaseData data = mData4Show.get(position - 1);
			// A missing entry or empty remote id shows a toast instead of opening the detail
			// screen.
			if (data == null || StringUtil.isEmpty(data.getRemoteId()))
			{
				Toast.makeText(CollectSuccessfulCaseActivity.this, "文章已不存在", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent intent = new Intent(CollectSuccessfulCaseActivity.this, SuccessfulCaseDetailActivity.class);
				intent.putExtra("case_id", data.getRemoteId());
				intent.putExtra("user_id", data.getUserId());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the shared list and resets the page counter as the screen is destroyed.
		mData4Show.clear();
		pageNum = 1;

		unregisterReceiver(mCollectRefreshRecevier);
	}

	/**
	 * 
	 * @describe 收藏列表数据获取异步类
	 * 
	 */
	private class CollectListRGetAsyncTask extends AsyncTask<String, String, String>
	{
		/**
		 * Each task instance has its own CollectApi; the case list and hasNextPage are read from
		 * that same instance after the request.
		 */
		CollectApi restApi = new CollectApi();
		int refreshType = 0;

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();

			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params)
		{

			// 参数1为数据获取方式
			refreshType = Integer.valueOf(params[0]);
			// The page number is sent as a string.
			return restApi.collectCaseListGet(pageTmpNum + "");
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result)
		{

			dismissDialog();
			onLoad();

			// Only the exact string "Request Success" counts as success; any other result text is
			// shown to the user as a toast.
			if (result.equals("Request Success"))
			{
				pageNum = pageTmpNum;
				List<CaseData> list = restApi.getSuccessCaseList();

				// Types 0 and 1 replace the current rows; any other type, such as "2" from
				// load-more, appends.
				switch (refreshType)
				{
					case 0:
					case 1:
						mData4Show.clear();
						break;

					default:
						break;
				}

				for (int i = 0; i < list.size(); i++)
				{
					mData4Show.add(list.get(i));
				}

				// The server's next-page flag decides whether load-more stays available.
				if (restApi.hasNextPage())
				{
					mInfoXLv.setPullLoadEnable(true);
				}
				else
				{
					mInfoXLv.setPullLoadEnable(false);
				}

				refreshListView();
			}
			else
			{
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}
	
	public class CollectRefreshRecevier extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 收藏信息更新
			if(useReceiver && intent.getAction().equals("BROADCAST_COLLECT_DELETE"))
			{
				// A broadcast without a "type" extra defaults to 9 and so also reloads this list.
				int type = intent.getIntExtra("type", 9);
				if (type == 9)
				{
					// 成功病例
					pageTmpNum = 1;
					new CollectListRGetAsyncTask().execute("0");
				}
			}
			// Reset after every broadcast, including ignored ones, so only one broadcast is
			// skipped per deletion.
			useReceiver = true;
		}
	}
}
