/*
 * Shows the user's collected dynamic posts in a paged, pull-to-refresh swipe list, where swiping a
 * row reveals a red delete action that removes it from the collection. A CollectListGetAsyncTask
 * fetches one page per run using pageTmpNum. A first load or refresh replaces mData4Show, while a
 * load-more appends to it; refreshListView then toggles the empty view and notifies the adapter
 * that wraps that same list. A receiver registered in onCreate and unregistered in onDestroy
 * reloads page 1 on a delete broadcast, unless useReceiver was cleared by a swipe delete made
 * here. Tapping a row opens its detail screen when online and the post still exists.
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
import com.mi.mobile.patient.act.dynamic.DynamicDetailActivity;
import com.mi.mobile.patient.act.dynamic.DynamicPublishActivity;
import com.mi.mobile.patient.fragments.adapter.CollectDynamicAdapter;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * description: 我的动态收藏
 * 
 */

public class CollectDynamicActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private TextView mTopRightTv;

	private SwipeMenuListView mInfoXLv;
	/**
	 * Backing list handed to the adapter in setViews; every change to it is followed by
	 * refreshListView so the adapter and the empty view stay in step.
	 */
	private List<DynamicData> mData4Show = new ArrayList<DynamicData>();
	private CollectDynamicAdapter mAdapter;
	
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
    int pageNum = 1;
    /**
     * Page number sent by the next list request: reset to 1 for a first load or refresh, and
     * raised by one for load-more.
     */
    int pageTmpNum = 1;
    private CollectRefreshRecevier mCollectRefreshRecevier = null;
	/**
	 * Cleared just before a swipe delete so the receiver skips the next delete broadcast it gets;
	 * onReceive sets it back to true after any broadcast, whether it acted on it or not.
	 */
	private Boolean useReceiver = true;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collect_common);
        
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_collection_dynamic");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        if(mCollectRefreshRecevier == null){
            IntentFilter lFilter = new IntentFilter("BROADCAST_COLLECT_DELETE");
            mCollectRefreshRecevier = new CollectRefreshRecevier();  
            registerReceiver(mCollectRefreshRecevier, lFilter);     
        }
        findViews();
        setViews();
        
        pageTmpNum = 1;
        // The first fetch uses type "0", so its page replaces whatever the list holds.
        new CollectListGetAsyncTask().execute("0");
	}
	
	 /**
     * 获取控件对象
     */
    private void findViews(){ 
    	mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
    	mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
    	mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
    	
    	mInfoXLv = (SwipeMenuListView) findViewById(R.id.collect_mlv);
        mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
    }
    
    private void setViews(){
    	mTopTitleTv.setText(getResources().getString(R.string.collect_item_7));
    	mTopBackBtn.setOnClickListener(onClick);
    	mTopRightTv.setVisibility(View.INVISIBLE);
    	
		// Load-more stays off until a response reports that a next page exists.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		mAdapter = new CollectDynamicAdapter(this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		mInfoXLv.setOnItemClickListener(onItemClick);
		initSwipeMenu();
    }
    
    private void initSwipeMenu(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color
						.parseColor("#ff0000")));
				// set item width
				openItem.setWidth(DensityUtil.dp2px(CollectDynamicActivity.this, (float) 80));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(16);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		mInfoXLv.setMenuCreator(creator);
		// listener item click event
		mInfoXLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {

						switch (index) {
						// 取消收藏
						case 0:
							// On success this screen removes the row itself rather than reloading
							// page 1, so the next delete broadcast is skipped.
							useReceiver = false;
							OptionAsyncTask collectAsyncTask = new OptionAsyncTask(CollectDynamicActivity.this,true);
							collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
								
								@Override
								public void requestSuccess(String response) {
									// position was captured as final when the menu was clicked, so
									// the row removed is the one that was swiped.
									mData4Show.remove(position);
									refreshListView();
								}
								
								@Override
								public void requestError(String response) {}
								
							});
							// The third argument, 6, is the same type value the receiver below
							// reacts to.
							collectAsyncTask.execute(mData4Show.get(position).getRemoteId(),"2",String.valueOf(6));
							
							break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});
    }
    
	/**
	 * 停止刷新和加载
	 */
    private void onLoad() {
    	// Stops both indicators whichever one was running, then stamps the current time on the
    	// header.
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
		// Advanced before the request; onPostExecute moves it back if a load-more fails, e.g. a
		// failed request for page 3 leaves pageTmpNum at 2 again.
		pageTmpNum ++;
        new CollectListGetAsyncTask().execute("2");
	}


	public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
				long arg3) {
			// The clicked position is one ahead of the data index, so position 1 reads
			// mData4Show.get(0).
			DynamicData info = mData4Show.get(arg2 - 1);
			if(!ListenNetState.haveInternet()){
				Toast.makeText(CollectDynamicActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			}else{
				// A status of 0 gets the "deleted" toast instead of the detail screen.
				if(info.getStatus() == 0){
					Toast.makeText(CollectDynamicActivity.this, "该动态已被删除", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(CollectDynamicActivity.this,DynamicDetailActivity.class);
					intent.putExtra("remote_id", info.getRemoteId());
					startActivity(intent);
				}
			}
			
		}
	};
    
	
	/**
	 * 响应事件
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.common_navbar_right_tv:
				// Opens the publish screen with request code 100 unless isTouristLogonMode returns
				// true.
				if(!BaseApplication.getInstance().isTouristLogonMode(CollectDynamicActivity.this, "")){
					Intent intent = new Intent(CollectDynamicActivity.this, DynamicPublishActivity.class);
					startActivityForResult(intent, 100);
				}
				break;
			}
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}


	private void refreshListView(){
    	// An empty list shows the empty-content view with its tip text; any rows hide it again.
    	if(mData4Show.size() == 0){
    		mEmptyContentRL.setVisibility(View.VISIBLE);
    		mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
    	}else{
    		mEmptyContentRL.setVisibility(View.GONE);
    	}
    	if(mAdapter != null)
    		mAdapter.notifyDataSetChanged();
    }
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mData4Show.clear();
    	// Pairs with the registerReceiver call in onCreate.
    	unregisterReceiver(mCollectRefreshRecevier);  
    }
	
    private class CollectListGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Each task owns its CollectApi, so getDynamicList and hasNextPage in onPostExecute read
         * this task's own response.
         */
        CollectApi restApi = new CollectApi();
        int refreshType = 0; //0 第一次刷新 1刷新 2加载更多

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(resourceString(R.string.tips_loading));
        }
        
        @Override
        protected String doInBackground(String... params) {
           	// The type arrives as a string: "0" first load, "1" refresh, "2" load more.
           	refreshType = Integer.valueOf(params[0]);
            String result = restApi.collectDynamicListGet(pageTmpNum+"");
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            //停止加载刷新
            onLoad();
            // Only the exact string "Request Success" counts as success; any other result is shown
            // to the user as a toast.
            if(result.equals("Request Success")) {
            	List<DynamicData> list = restApi.getDynamicList();
				// Types 0 and 1 clear the list; type 2 keeps the existing rows so the new page is
				// appended after them.
				switch(refreshType){
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					
					break;
				}
				for(int i = 0; i < list.size() ; i ++){
					mData4Show.add(list.get(i));
				}
				if(restApi.hasNextPage()){
					mInfoXLv.setPullLoadEnable(true);
				}else{
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
    		} else {
    			// Only a failed load-more rolls the page back, since a refresh always restarts at
    			// 1.
    			if(refreshType == 2){
    				pageTmpNum--;
    			}
    			Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
    		}
            super.onPostExecute(result);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    	try{
	    	// Stops the shared media player when leaving; any exception is only printed, so
	    	// onPause still reaches the analytics call.
	    	if(BaseApplication.getMediaPlayer().isPlaying()){
	    		BaseApplication.getMediaPlayer().stop();
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        // Matches the onPageStart call in onResume.
        MobclickAgent.onPageEnd("DynamicScreen");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DynamicScreen");
    }
    
    /**
	 * 接受刷新广播，主要刷新当前页面消息
	 */
	public class CollectRefreshRecevier extends BroadcastReceiver{
		@Override  
		 public void onReceive(Context context, Intent intent) {         //重写onReceive方法   
			if(useReceiver){
				if(intent.getAction().equals("BROADCAST_COLLECT_DELETE")){
					// A broadcast without a type extra defaults to 6 and so also triggers a
					// reload.
					int type = intent.getIntExtra("type", 6);
					if(type == 6){
						pageTmpNum = 1;
				    	new CollectListGetAsyncTask().execute("0");
					}
				}
			}
			useReceiver = true;
		 }  
	}
}
