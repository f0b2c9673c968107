/*
 * Shows the user's collected experts in a paged, pull-to-refresh swipe list, where swiping a row
 * reveals a red delete action that removes it from the collection. A CollectListGetAsyncTask
 * fetches the page in pageTmpNum. Only a successful response copies it into pageNum, so load-more
 * always asks for the page after the last one received. A first load or refresh replaces
 * mData4Show while load-more appends, and refreshListView then updates the empty view and the
 * adapter that wraps that list. A receiver registered in onCreate and unregistered in onDestroy
 * reloads page 1 on a delete broadcast unless a swipe delete here has cleared useReceiver.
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
import com.mi.mobile.patient.fragments.adapter.ExpertAdapter;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.ExpertData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * description: 我的专家收藏
 * 
 */

public class CollectExpertActivity extends BaseActivity implements XListView.IXListViewListener{
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	private SwipeMenuListView mInfoXLv;
	/**
	 * Backing list shared with the adapter; each change is followed by refreshListView.
	 */
	private List<ExpertData> mData4Show = new ArrayList<ExpertData>();
	private ExpertAdapter mAdapter;
	
    /**
     * Last page loaded successfully; only onPostExecute advances it.
     */
    int pageNum = 1;
    /**
     * Page the next request will ask for.
     */
    int pageTmpNum = 1;
    private CollectRefreshRecevier mCollectRefreshRecevier = null;
	/**
	 * Cleared before a swipe delete so the receiver skips the next broadcast; onReceive restores
	 * it to true after any broadcast.
	 */
	private Boolean useReceiver = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_collect_common);
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_collection_doctor");
        // Registered here and unregistered in onDestroy, tying the receiver to this activity's
        // lifetime.
        if(mCollectRefreshRecevier == null){
            IntentFilter lFilter = new IntentFilter("BROADCAST_COLLECT_DELETE");
            mCollectRefreshRecevier = new CollectRefreshRecevier();  
            registerReceiver(mCollectRefreshRecevier, lFilter);     
        }
        findViews();
        setViews();
        
        pageTmpNum = 1;
        // The first fetch uses type "0", so its page replaces the list.
        new CollectListGetAsyncTask().execute("0");
	}
    
	 /**
     * 获取控件对象
     */
    private void findViews(){
    	mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
    	mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
    	mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
    	mInfoXLv = (SwipeMenuListView) findViewById(R.id.collect_mlv);
    }
    
    private void setViews(){
    	mTopTitleTv.setText(resourceString(R.string.collect_item_5));
    	mTopBackBtn.setOnClickListener(onClick);
    	mInfoXLv.setOnItemClickListener(onItemClick);
    	// Load-more stays off until a response reports a next page.
    	mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		
		mAdapter = new ExpertAdapter(this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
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
				openItem.setWidth(DensityUtil.dp2px(CollectExpertActivity.this, (float) 80));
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
							// On success the row is removed locally, so the next delete broadcast
							// is skipped instead of reloading page 1.
							useReceiver = false;
							OptionAsyncTask collectAsyncTask = new OptionAsyncTask(CollectExpertActivity.this,true);
							collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
								
								@Override
								public void requestSuccess(String response) {
									mData4Show.remove(position);
									refreshListView();
								}
								
								@Override
								public void requestError(String response) {}
								
							});
							// The third argument, 4, is the same type value the receiver below
							// reacts to.
							collectAsyncTask.execute(mData4Show.get(position).getRemoteId(),"2",String.valueOf(4));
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
    	// Stops whichever indicator was running and stamps the header with the current time.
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
		// Derived from the last successful page, not incremented, so a failed request is retried:
		// with pageNum 2, load-more asks for 3, and if that fails pageNum stays 2 and the next
		// attempt asks for 3 again.
		pageTmpNum = pageNum + 1;
        new CollectListGetAsyncTask().execute("2");
	}

	public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The clicked position is one ahead of the data index, so position 1 reads
			// mData4Show.get(0).
			ExpertData info = mData4Show.get(arg2 - 1);
			// Rows with no web URL get the default-detail toast instead of the web screen.
			if(info != null && !StringUtil.isEmpty(info.getWebUrl())){
				Intent intent = new Intent(CollectExpertActivity.this,WebDetailActivity.class);
				intent.putExtra("remote_id",info.getRemoteId());
				intent.putExtra("web_url",info.getWebUrl());
				intent.putExtra("title", info.getNickName());
				// The web type is passed as a string, and is_collcted tells the web screen that
				// this expert is already collected.
				intent.putExtra("web_type", String.valueOf(ConstData.DOCTOR_TYPE));
				intent.putExtra("is_collcted", true);
				startActivity(intent);
			}else{
				Toast.makeText(CollectExpertActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 响应事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button is the only view given this listener.
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			}
		}
	};
	

    private void refreshListView(){
    	// An empty list shows the empty-content view with its tip text; any rows hide it.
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
    protected void onDestroy() {
    	super.onDestroy();
    	mData4Show.clear();
    	// Resets the paging state together with the list.
    	pageNum = 1;
    	 // Pairs with the registerReceiver call in onCreate.
    	 unregisterReceiver(mCollectRefreshRecevier);  
    }

	
    private class CollectListGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Each task owns its CollectApi, so getExpertList and hasNextPage read only this task's
         * response.
         */
        CollectApi restApi = new CollectApi();
        int refreshType = 0; //0 第一次刷新 1刷新 2 加载更多

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(resourceString(R.string.tips_loading));
        }
        
        @Override
        protected String doInBackground(String... params) {
        	// "0" first load, "1" refresh, "2" load more.
        	refreshType = Integer.valueOf(params[0]);
            String result = restApi.collectExpertListGet(pageTmpNum+"");
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            //停止加载刷新
            onLoad();
            if(result.equals("Request Success")) {
            	// Recording the page only on success keeps onLoadMore from skipping a page after a
            	// failure.
            	pageNum = pageTmpNum;
            	List<ExpertData> list = restApi.getExpertList();
				// Types 0 and 1 clear the list; type 2 keeps the rows so the new page is appended.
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
				// Enables pull-to-load only while the response reports a next page.
				if(restApi.hasNextPage()){
					mInfoXLv.setPullLoadEnable(true);
				}else{
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
    		} else {
    			// Any result other than "Request Success" is shown as a toast, and the list and
    			// paging are left unchanged.
    			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
    		}
            super.onPostExecute(result);
        }
    }
    
    /**
	 * 接受刷新广播，主要刷新当前页面消息
	 */
	public class CollectRefreshRecevier extends BroadcastReceiver{
		@Override  
		 public void onReceive(Context context, Intent intent) {         //重写onReceive方法   
			if(useReceiver){
				if(intent.getAction().equals("BROADCAST_COLLECT_DELETE")){
					// A broadcast without a type extra defaults to 4 and so also triggers a
					// reload.
					int type = intent.getIntExtra("type", 4);
					if(type == 4){
						pageTmpNum = 1;
				    	new CollectListGetAsyncTask().execute("0");
					}
				}
			}
			useReceiver = true;
		 }  
	}
}
