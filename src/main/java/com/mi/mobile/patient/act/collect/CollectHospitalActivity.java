/*
 * Shows the user's saved hospitals in a swipeable, pull-to-refresh list that is filled page by
 * page from CollectApi on a background task. onCreate, onRefresh, onLoadMore and the broadcast
 * receiver each set pageTmpNum and then start a fetch. Only a successful fetch copies pageTmpNum
 * into pageNum, so a failed request leaves the last confirmed page in place. Swiping a row offers
 * a delete that goes through OptionAsyncTask and removes the row locally on success. The
 * useReceiver flag decides whether the next "BROADCAST_COLLECT_DELETE" broadcast reloads the list.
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
import com.mi.mobile.patient.fragments.adapter.HospitalAdapter;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.HospitalData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectHospitalActivity extends BaseActivity implements XListView.IXListViewListener{
	private TextView mTopTitleTv;
    private Button mTopBackBtn;
    
    private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;
    
    private SwipeMenuListView mInfoXLv;
    private List<HospitalData> mData4Show = new ArrayList<HospitalData>();
    private HospitalAdapter mAdapter;
    /**
     * pageNum is the last page that loaded successfully and pageTmpNum is the page being
     * requested; with pageNum 2, a load-more asks for 3, and if that fails pageNum stays 2, so the
     * next load-more asks for 3 again.
     */
    int pageNum = 1;
    int pageTmpNum = 1;

	private CollectRefreshRecevier mCollectRefreshRecevier = null;
	/**
	 * Cleared just before a swipe delete so that the next collect-delete broadcast does not reload
	 * the list; the receiver sets it back to true after any broadcast.
	 */
	private Boolean useReceiver = true;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_collect_common);
		UmengUtil.addSimpleEvent(BaseApplication.getInstance() , "my_collection_hospital");
		// The receiver is registered once here and unregistered in onDestroy, so the two calls
		// must stay paired.
		if (mCollectRefreshRecevier == null) {
			IntentFilter filter = new IntentFilter("BROADCAST_COLLECT_DELETE");
			mCollectRefreshRecevier = new CollectRefreshRecevier();
			registerReceiver(mCollectRefreshRecevier, filter);
		}
		findViews();
		
		setViews();
		
		// The first load always asks for page 1 with refresh type "0", which replaces whatever the
		// list holds.
		pageTmpNum = 1;
		new CollectListGetAsyncTask().execute("0");
	}
	private void findViews(){
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mInfoXLv = (SwipeMenuListView) findViewById(R.id.collect_mlv);
	}
	
	private void setViews(){
		mTopTitleTv.setText(resourceString(R.string.collect_item_6));
		mTopBackBtn.setOnClickListener(onClick);
		mInfoXLv.setOnItemClickListener(onItemClick);
		// Load-more stays off until a response reports another page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		mAdapter = new HospitalAdapter(this , mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		
		//初始化滑动菜单
		initSwipeMenu();
	}
	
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
	
	// 滑动菜单的初始化
	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
				// set item width
				deleteItem.setWidth(DensityUtil.dp2px(CollectHospitalActivity.this, 80));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mInfoXLv.setMenuCreator(creator);

		// step 2. listener item click event
		mInfoXLv
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:    //删除(收藏)
							// Skips the reload that the next collect-delete broadcast would
							// otherwise start, since the row is removed locally instead.
							useReceiver = false;
							OptionAsyncTask collectAsyncTask = new OptionAsyncTask(CollectHospitalActivity.this, true);
							collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
								
								@Override
								public void requestSuccess(String result) {
									// The row is removed only after the server call succeeds; on
									// error the list is left unchanged.
									mData4Show.remove(position);
									refreshListView();
								}
								
								@Override
								public void requestError(String result) {
								}
							});
							// Passes the entry's remote id, "2" and the value 5, which is the same
							// type value the receiver checks before reloading.
							collectAsyncTask.execute(mData4Show.get(position).getRemoteId(),"2",String.valueOf(5)); 
							break;
						default:
							break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});
	}
	
	/**
	 * Runs after every response, success or failure, so both pull indicators stop and the refresh
	 * time is stamped either way.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	@Override
	public void onRefresh() {
		pageTmpNum = 1;
		new CollectListGetAsyncTask().execute("0");
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one that loaded, e.g. pageNum 3 gives pageTmpNum 4;
		// type "2" appends the results.
		pageTmpNum = pageNum + 1;
		new CollectListGetAsyncTask().execute("2");
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent , View view , int pos ,long id) {
			// The click position is shifted down by one before indexing mData4Show, so position 1
			// maps to the first entry.
			HospitalData data = mData4Show.get(pos-1);
			// Entries with no web URL cannot be opened and show a toast instead.
			if(data != null && !StringUtil.isEmpty(data.getWebUrl())){
				Intent intent = new Intent(CollectHospitalActivity.this , WebDetailActivity.class);
				intent.putExtra("remote_id", data.getRemoteId());
				intent.putExtra("web_url", data.getWebUrl());
				intent.putExtra("title", data.getName());
				intent.putExtra("web_type", String.valueOf(ConstData.HOSPITAL_TYPE));
				intent.putExtra("is_collcted", true);
				startActivity(intent);
			}else{
				Toast.makeText(CollectHospitalActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Each execution builds its own CollectApi, and the parsed list and next-page flag are read
	 * from that same instance after the request.
	 */
	private class CollectListGetAsyncTask extends AsyncTask<String, String, String> {
		CollectApi restApi = new CollectApi();
		int refreshType = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// Types 0 and 1 clear the list before adding results; 2, or any other value, appends.
			refreshType = Integer.valueOf(params[0]);
			// pageTmpNum is read when the background work runs, not when execute is called.
			return restApi.collectHospitalListGet(String.valueOf(pageTmpNum));
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Any other result string is shown as a toast, and both the list and pageNum stay
			// unchanged.
			if (result.equals("Request Success")) {
				// The requested page becomes the confirmed page only here.
				pageNum = pageTmpNum;
				List<HospitalData> list = restApi.getHospitalList();
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					break;
				}
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				// The server's next-page flag alone switches load-more on or off.
				if (restApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			}else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 显示数据
	 */
	private void refreshListView() {
		// Shows the empty placeholder when no entries remain, including after the last row is
		// deleted.
		if(mData4Show.size() == 0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		pageNum = 1;
		// Matches the single registration made in onCreate.
		unregisterReceiver(mCollectRefreshRecevier);
		
	}
	
	public class CollectRefreshRecevier extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads page 1 only when the broadcast type is 5; a missing extra defaults to 5. If
			// useReceiver is false, nothing reloads.
			if(useReceiver && intent.getAction().equals("BROADCAST_COLLECT_DELETE")){
				int type = intent.getIntExtra("type", 5);
				if(type == 5){
					pageTmpNum = 1;
		        	new CollectListGetAsyncTask().execute("0");
				}
			}
			// Resets after every broadcast, so a cleared flag suppresses exactly one.
			useReceiver = true;
		}
	}
	
}
