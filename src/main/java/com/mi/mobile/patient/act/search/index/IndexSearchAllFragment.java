/*
 * Shows mixed search results in a pull-to-refresh XListView through IndexSearchAllAdapter.
 * searchData stores the static keyword, which the adapter's "more" links also read, and starts
 * DataListGetAsyncTask. That task calls SearchApi.indexSearchGet with the last id, the keyword and
 * 0. On success it replaces or appends entries in mData4Show, which the adapter shares by
 * reference, then sets pull-to-load from hasNextPage and toggles the empty view. findViews looks
 * views up on the activity, so it runs from onActivityCreated.
 */
package com.mi.mobile.patient.act.search.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.SearchApi;
import com.mi.mobile.patient.presenter.data.SearchIndexData;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexSearchAllFragment extends Fragment implements XListView.IXListViewListener{
	private XListView mDataXLv;
	private TextView mEmptyContentTv;
	private RelativeLayout mEmptyContentRL;

	/**
	 * Shared by reference with the adapter, so changes here appear after notifyDataSetChanged.
	 */
	private List<SearchIndexData> mData4Show = new ArrayList<SearchIndexData>();

	private IndexSearchAllAdapter mAdapter;
	
	/**
	 * Static and public, so IndexSearchAllAdapter reads it when a "more" link is tapped.
	 */
	public static String keyword = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fragment_search_index_content, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    findViews();
	    setViews();
	}
	
	private void findViews(){
		mEmptyContentRL = (RelativeLayout)getActivity().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView)getActivity().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView)getActivity().findViewById(R.id.data_mlv);
	}
	
	private void setViews(){
		// Pull-to-load stays off until a page reports that more results exist.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		mAdapter = new IndexSearchAllAdapter(getActivity(), mData4Show);
		mDataXLv.setAdapter(mAdapter);
	}
	
	/**
	 * Stops the refresh and load-more indicators and records the current time as the refresh time.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// An empty last id with type 0 reloads the first page and replaces the current results.
		new DataListGetAsyncTask().execute("","0");
	}

	@Override
	public void onLoadMore() {
		// The remote id of the last shown entry is the cursor for the next page, and type 2
		// appends the results.
		String lastId = mData4Show.get(mData4Show.size()-1).getRemoteId();
		new DataListGetAsyncTask().execute(lastId,"2");
	}
	
	/**
	 * Notifies the adapter, then shows the empty view only when no entries remain.
	 */
	private void refreshListView(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		if(mData4Show.size() == 0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("暂无数据信息");
		}else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class DataListGetAsyncTask extends AsyncTask<String, String, String>{
		SearchApi restApi = new SearchApi();
		/**
		 * Set in the background from params[1] and read in onPostExecute to choose between
		 * clearing and appending.
		 */
		int refreshType = 0;
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    BaseApplication.getInstance().showDialog(getActivity(), BaseApplication.getInstance().resourceString(R.string.tips_loading));
		}
	
		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
		    return restApi.indexSearchGet(lastId,keyword,0);
		}
	
		@Override
		protected void onPostExecute(String result) {
		    BaseApplication.getInstance().dismissDialog();
		    onLoad();
		    // Any result other than "Request Success" is treated as an error message and shown as
		    // a toast, but only while attached to an activity.
		    if(result.equals("Request Success")){
		    	List<SearchIndexData> list = restApi.getDataIndexList();
		    	// refresh types 0 and 1 replace the list, others append
		    	switch (refreshType) {
			        case 0:
			        case 1:
			        	mData4Show.clear();
			            break;
		        }

		    	// Example: after a type 0 refresh that returns 8 entries, exactly those 8 are
		    	// shown.
		    	for(int i = 0;i < list.size();i++){
		    		mData4Show.add(list.get(i));
		    	}
		    	if(restApi.hasNextPage()){
		    		mDataXLv.setPullLoadEnable(true);
		    	}else {
		    		mDataXLv.setPullLoadEnable(false);
		    	}
		    	
		    	refreshListView();
		    }else{
		    	if(getActivity() != null){
		    		Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
		    	}
		    }
		    super.onPostExecute(result);
		}
	}
	
	/**
	 * Clears the entries and notifies the adapter but leaves the empty view as it was.
	 */
	public void clearData() {
		mData4Show.clear();
		if (mAdapter != null) {
		    mAdapter.notifyDataSetChanged();
		}
	}
	
	public void searchData(String inputStr){
		// Searches again only for a new keyword or when nothing is shown. Each request sent also
		// records the "search_info_all" analytics event.
		if(!keyword.equals(inputStr) || mData4Show.size() <= 0){
			keyword = inputStr;
			new DataListGetAsyncTask().execute("","0");
			
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_info_all");
		}
		
	}
}
