/*
 * Shows mixed search results in a pull-to-refresh XListView through IndexSearchAllAdapter.
 * searchData stores the static keyword and starts DataListGetAsyncTask, which calls
 * SearchApi.indexSearchGet with the last id, the keyword and 10. On success the task replaces or
 * appends entries in mData4Show, which the adapter shares by reference. It then turns pull-to-load
 * on or off from hasNextPage and shows or hides the empty view. Views are found through the
 * activity, so findViews has to run after onActivityCreated.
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

public class IndexSearchAllFindFragment extends Fragment implements XListView.IXListViewListener{
	private XListView mDataXLv;
	private TextView mEmptyContentTv;
	private RelativeLayout mEmptyContentRL;

	/**
	 * Handed to the adapter by reference, so every add or clear here changes what the list
	 * displays.
	 */
	private List<SearchIndexData> mData4Show = new ArrayList<SearchIndexData>();

	private IndexSearchAllAdapter mAdapter;
	
	/**
	 * Static, so the last keyword outlives this instance and is what searchData compares against.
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
		// Pull-to-load stays off until a successful page reports that a next page exists.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		mAdapter = new IndexSearchAllAdapter(getActivity(), mData4Show);
		mDataXLv.setAdapter(mAdapter);
	}
	
	/**
	 * Ends both the header and footer animations and stamps the current time as the last refresh.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// An empty last id with refresh type 0 fetches the first page and replaces everything
		// shown.
		new DataListGetAsyncTask().execute("","0");
	}

	@Override
	public void onLoadMore() {
		// Uses the remote id of the last shown item as the paging cursor, with type 2 so that
		// results are appended.
		String lastId = mData4Show.get(mData4Show.size()-1).getRemoteId();
		new DataListGetAsyncTask().execute(lastId,"2");
	}
	
	/**
	 * Example: when a search returns no items, the adapter empties and the shared empty view shows
	 * its message.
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
		 * Parsed from params[1] in the background and read on the UI thread afterwards to decide
		 * between clearing and appending.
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
		    return restApi.indexSearchGet(lastId,keyword,10);
		}
	
		@Override
		protected void onPostExecute(String result) {
		    BaseApplication.getInstance().dismissDialog();
		    onLoad();
		    // Only the exact string "Request Success" counts as success. Any other result is shown
		    // as a toast, and only while the fragment is attached.
		    if(result.equals("Request Success")){
		    	List<SearchIndexData> list = restApi.getDataIndexList();
		    	// refresh types 0 and 1 replace the list, others append
		    	switch (refreshType) {
			        case 0:
			        case 1:
			        	mData4Show.clear();
			            break;
		        }

		    	// Example: with 10 items shown, a load-more that returns 10 leaves 20 entries.
		    	for(int i = 0;i < list.size();i++){
		    		mData4Show.add(list.get(i));
		    	}
		    	if(restApi.hasNextPage()){
		    		mDataXLv.setPullLoadEnable(true);
		    	}else {
		    		mDataXLv.setPullLoadEnable(false);
		    	}
		    	
		    	refreshListView();
		    }else if(getActivity() != null){
		    	Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
		    }
		    super.onPostExecute(result);
		}
	}
	
	/**
	 * Empties the list without calling refreshListView, so the empty view is not shown here.
	 */
	public void clearData() {
		mData4Show.clear();
		if (mAdapter != null) {
		    mAdapter.notifyDataSetChanged();
		}
	}
	
	public void searchData(String inputStr){
		// Skips the request when the keyword is unchanged and results are already shown. Example:
		// searching the same keyword twice sends one request and logs one analytics event.
		if(!keyword.equals(inputStr) || mData4Show.size() <= 0){
			keyword = inputStr;
			new DataListGetAsyncTask().execute("","0");
			
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_info_all");
		}
		
	}
}
