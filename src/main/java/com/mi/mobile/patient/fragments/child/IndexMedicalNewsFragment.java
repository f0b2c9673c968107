/*
 * Shows a paged news list in an XListView whose row 0 is a placeholder for the banner, with a
 * SwipeRefreshLayout above it for pull-to-refresh. On the first onActivityCreated it builds the
 * banner list and placeholder, then starts InfoListGetAsyncTask for the first page. When the view
 * is recreated after data has arrived, the data is kept and only redrawn. Each response either
 * rebuilds the list (types 0 and 1) or appends a page (type 2), and refreshListView then turns
 * load-more on or off from hasNext. A receiver for "BROADCAST_INDEX_BANNER_REFRESH" rebuilds the
 * banner, and filterData sets the tag and disease ids that every later request sends.
 */
package com.mi.mobile.patient.fragments.child;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.fragments.TabMainIndexFragment;
import com.mi.mobile.patient.fragments.adapter.IndexMedicalNewsAdapter;
import com.mi.mobile.patient.presenter.api.InfomationApi;
import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.service.GetIndexBannersAsyncTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IndexMedicalNewsFragment extends Fragment implements XListView.IXListViewListener {
	
	private IndexMedicalNewsAdapter mAdapter;
	private InputMethodManager mInputMethodManager;

	private XListView mDataXLv;	
	private SwipeRefreshLayout mRefreshLayout;			
		
	/**
	 * Both lists are handed to the adapter in setViews, and from then on the code only clears and
	 * refills these list objects and never reassigns them.
	 */
	private List<BannerImage> mBannerList = new ArrayList<BannerImage>();
	/**
	 * Once initData or a reload has run, index 0 is the banner placeholder and articles start at
	 * index 1.
	 */
	private List<InfomationData> mData4Show = new ArrayList<InfomationData>();
	
	private String mTagId = "";
	private String mDiseaseId = "";
		
	/**
	 * hasNext comes from the last successful response. isLoading stops onLoadMore from starting a
	 * second page request while one is running. isLoaded becomes true after the first response,
	 * whether it succeeded or failed.
	 */
	private boolean hasNext = false;
	private boolean isLoading = false;	
	private boolean isLoaded = false;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.fragment_index_medicalnews, container, false);
	}
	
	@SuppressLint("ClickableViewAccessibility") @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);			
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 				
		
		// The null check keeps the receiver from being registered twice when onActivityCreated
		// runs again for a recreated view, since one instance lives until onDestroy.
		if(mBannerRefreshRecevier == null){
			IntentFilter iFilters = new IntentFilter("BROADCAST_INDEX_BANNER_REFRESH");
			mBannerRefreshRecevier = new BannerRefreshRecevier();
			getActivity().registerReceiver(mBannerRefreshRecevier, iFilters);		
		}		
		
		findViews();								
		setViews();		
		
		if(!isLoaded){						
			initData();
			
			// The loading dialog is shown only when tab position 2 is current, but onPostExecute
			// dismisses it in every case.
			if(TabMainIndexFragment.currentPos == 2)
				showDialog(resourceString(R.string.tips_loading));
			
			// An empty last id with type "0" asks for the first page and replaces the list.
			new InfoListGetAsyncTask().execute("", "0");
		}else{
			refreshListView();
		}
	}
	
	private void initData() {
		mBannerList.clear();		
		mData4Show.clear();
		
		initBannerData();
		
		// the first list entry is a placeholder row for the banner
		InfomationData data = new InfomationData();
		mData4Show.add(0, data);	
	}

	private void findViews() {		
		mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.medicalnews_refresh);
		mDataXLv = (XListView) getView().findViewById(R.id.medicalnews_list);
	}

	private void setViews() {		
		mRefreshLayout.setColorSchemeResources(R.color.top_bar_normal_bg);
		mRefreshLayout.setOnRefreshListener(refreshListner);		
		
		// XListView's own pull-refresh stays off because the SwipeRefreshLayout does refreshing,
		// and load-more is switched on later only by refreshListView.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(false);
		mDataXLv.setXListViewListener(this);						
		
		mAdapter = new IndexMedicalNewsAdapter(getActivity(), mData4Show, mBannerList);		
		mDataXLv.setAdapter(mAdapter);		
		// The adapter calls back with a flag that turns the swipe refresh layout on or off.
		mAdapter.setOnBannerTouchListner(new IndexMedicalNewsAdapter.OnBannerTouchListner() {			
			@Override
			public void onSwipeRefreshEnabled(Boolean bEnabled) {
				mRefreshLayout.setEnabled(bEnabled);
			}
		});	
		
		mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {	
				//点击位置需要减1，向后调整一位
				int pos = arg2 - 1;
				// The pos > 0 check skips the banner placeholder. For example, arg2 = 2 gives pos
				// 1, the first article, while arg2 = 1 gives pos 0 and does nothing.
				if(pos > 0){
					InfomationData data = mData4Show.get(pos);
					if(data != null && !StringUtil.isEmpty(data.getWebUrl())){
						Intent intent = new Intent(getActivity(), WebDetailActivity.class);						
						intent.putExtra("remote_id", data.getRemoteId());
						intent.putExtra("web_url", data.getWebUrl());
						intent.putExtra("title", data.getTitle());
						intent.putExtra("is_collcted", data.isCollect());
						intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
						intent.putExtra("web_item_type", 11);
										
						if(!StringUtil.isEmpty(data.getTmpPhoto())){
							intent.putExtra("share_photo", data.getTmpPhoto());
						}
						
						if(!StringUtil.isEmpty(data.getContent())){
							intent.putExtra("web_content", data.getContent());
						}						
						
						getActivity().startActivity(intent);
						
						// The view count is bumped only in memory after the detail screen opens,
						// and onResume redraws the list so the new count shows on return.
						int viewCount = mData4Show.get(pos).getViewNum();
						viewCount ++;
						mData4Show.get(pos).setViewNum(viewCount);	
					}else{		
						Toast.makeText(getActivity(), "文章已不存在", Toast.LENGTH_SHORT).show();
					}										
				}
			}
		});
	}
	
	void hideSoftKeyboard() {
		try {
			if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getActivity().getCurrentFocus() != null)
					mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
	};
	
	/**
	 * Ends XListView's refresh and load-more states and stamps the current time as the refresh
	 * time.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();		
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	/**
	 * Refreshing goes through refreshListner on the SwipeRefreshLayout instead.
	 */
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		if(!isLoading){
			isLoading = true;
			// The last row's getLastId is the paging cursor, and type "2" appends the next page.
			new InfoListGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getLastId(), "2");
		}
	}

	@Override
	public void onPause() {	
		super.onPause();
		MobclickAgent.onPageEnd("FundScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("FundScreen");
	}
	
	public  void refreshData(){
		// The first page is requested again if no response has arrived yet or only the placeholder
		// row remains (size <= 1).
		if(!isLoaded || mData4Show.size() <= 1){
			new InfoListGetAsyncTask().execute("", "0");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
        // Any exception from unregistering is ignored so onDestroy always completes.
        try{
        	if(mBannerRefreshRecevier != null)
        		getActivity().unregisterReceiver(mBannerRefreshRecevier);
        }catch(Exception ex){
        	
        }
	}
	
	SwipeRefreshLayout.OnRefreshListener refreshListner = new SwipeRefreshLayout.OnRefreshListener(){
		@Override
		public void onRefresh() {   				
			// The banners and the first page of the list are requested at the same time by two
			// independent tasks.
			new GetIndexBannersAsyncTask().execute();
			new InfoListGetAsyncTask().execute("", "0");
		}
	};
	
	private void refreshListView(){		
		if(hasNext){
			mDataXLv.setPullLoadEnable(true);
		}else{
			mDataXLv.setPullLoadEnable(false);
		}
		
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
				
		// Stops the swipe spinner, whether refreshListView was called by a load or by a banner
		// update.
		mRefreshLayout.setRefreshing(false);
	}
	
	private void initBannerData(){
		mBannerList.clear();	
		
		// Uses the application-wide banner list when it has entries. Otherwise it adds one
		// BannerImage holding only a title, so the banner row always has one item.
		if(BaseApplication.indexBannerImages != null && BaseApplication.indexBannerImages.size() > 0){
			mBannerList.addAll(BaseApplication.indexBannerImages);
		}else{			
			BannerImage bi = new BannerImage();
			bi.setTitle("资讯广场");
			mBannerList.add(bi);						
		}						
	}
	
	private void refreshBannerView(){
		initBannerData();
		refreshListView();
	}
	
	/**
	 * params[0] is the last-id cursor ("" for the first page) and params[1] is the refresh type as
	 * text. A new instance is made for each request because an AsyncTask runs only once.
	 */
	private class InfoListGetAsyncTask extends AsyncTask<String, String, String> {
		
		InfomationApi restApi = new InfomationApi();
		// 0 and 1 reload the list from the start, 2 appends the next page
		int refreshType = 0;
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}
		
		@Override
		protected String doInBackground(String... params) {										
			String last_id = params[0];
			refreshType = Integer.valueOf(params[1]);											
			// Runs off the UI thread and reads mTagId and mDiseaseId as they are when the request
			// starts.
			return restApi.pushInfoListGet(last_id, mTagId, mDiseaseId);
		}
		
		@Override
		protected void onPostExecute(String result) {				
			// The loading flags, list indicators and dialog are reset before the result is
			// checked, so a failed request also leaves the UI idle.
			isLoading = false;
			onLoad();
			mRefreshLayout.setRefreshing(false);
			
			dismissDialog();
			isLoaded = true;
			
			// Any result other than "Request Success" is shown as a toast and leaves the list
			// unchanged.
			if(result.equals("Request Success")) {	
				List<InfomationData> list = restApi.getInfoList();
				
				switch(refreshType){
					case 1:				
					case 0:						
						// A reload rebuilds the placeholder and the banner list, so index 0 stays
						// the banner row.
						mData4Show.clear();							
						
						InfomationData data = new InfomationData();
						mData4Show.add(0, data);
						
						initBannerData();	
						
						break;
					case 2:
					default:
						break;
				}
	
				// New items go after what is already there. For example, a reload returning 10
				// items gives size 11, and a next page of 10 gives 21.
				for (int i = 0; i < list.size(); i++){
					mData4Show.add(list.get(i));
				}				
				
				hasNext = restApi.hasNextPage();												
				refreshListView();											
			}else{					
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}
	}
	
	public void scrollTop() {
		try {
			// Jumps to the first row if any rows exist, and ignores any exception.
			if (mData4Show.size() > 0) {
				mDataXLv.setSelection(0);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The filters are kept in fields, so load-more requests made later use them too.
	 */
	public void filterData(String diseaseId, String tagId){
		mTagId = tagId;
		mDiseaseId = diseaseId;				
		
		showDialog(resourceString(R.string.tips_loading));
		
		new InfoListGetAsyncTask().execute("", "0");		
	}
	
	private BannerRefreshRecevier mBannerRefreshRecevier = null;
	public class BannerRefreshRecevier extends BroadcastReceiver {		
        @Override  
        public void onReceive(Context context, Intent intent) {	        		 
    		Log.i("-----------------", "Index BannerRefreshRecevier=");
    		// Rebuilds the banner list from the application's current images and redraws the list.
    		refreshBannerView();   
        }  
    }
	
	/**
	 * The loading dialog is held by the application object and tied to this fragment's activity.
	 */
	public void showDialog(String msg){		
		BaseApplication.getInstance().showDialog(getActivity(), msg);
	}
	
	public void dismissDialog(){		
		BaseApplication.getInstance().dismissDialog();
	}

	public String resourceString(int id){		
		return BaseApplication.getInstance().getResources().getString(id);
	}
}
