/*
 * Shows chat search results for a keyword in a pull-to-refresh list, fetching them from the search
 * API off the main thread. Both searchData and a pull-down refresh start a DataListGetAsyncTask,
 * which queries with the static keyword. The task then refills mData4Show and calls
 * refreshListView to update the adapter and the empty-state panel. The views are looked up from
 * the host activity, so setup waits for onActivityCreated.
 */
package com.mi.mobile.patient.act.search.chat;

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
import com.mi.mobile.patient.presenter.data.SearchChatData;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchChatAllFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * Static, so every instance shares the last searched keyword. The background task reads it
	 * when it runs, not when it is started.
	 */
	public static String keyword="";
	private XListView mDataXLv;
	//nodata
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private SearchChatAllAdapter mAdapter;
	/**
	 * This list is handed to the adapter and mutated in place, so the adapter sees changes after
	 * notifyDataSetChanged.
	 */
	private List<SearchChatData> mData4Show = new ArrayList<SearchChatData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_chat_content, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setViews();
	}

	private void findViews() {
		mEmptyContentRL = (RelativeLayout) getActivity().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getActivity().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView) getActivity().findViewById(R.id.data_mlv);
	}

	private void setViews() {
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		mAdapter = new SearchChatAllAdapter(getActivity(), mData4Show);
		mDataXLv.setAdapter(mAdapter);
	}
	
	/**
	 * Runs on every task result, success or failure, ending both spinners and stamping the refresh
	 * time.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// An empty first argument with type 0 asks for a fresh first page that replaces the list.
		new DataListGetAsyncTask().execute("","0");//0 start,1 refresh,2 more
	}

	@Override
	public void onLoadMore() {
	}
	
	private void refreshListView(){
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if(mData4Show.size() == 0){
			//show empty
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
	
	public void clearData(){
		mData4Show.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void searchData(String keyWord){
		// Skips the request when the keyword is unchanged and results are already shown. For
		// example, searching the same word twice after a hit fetches once, while an empty list
		// always retries.
		if (!SearchChatAllFragment.keyword.equals(keyWord) || mData4Show.size() <= 0) {
			SearchChatAllFragment.keyword = keyWord;
			new DataListGetAsyncTask().execute("","0");
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_chat_all");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private class DataListGetAsyncTask extends AsyncTask<String, String, String> {
		SearchApi restApi = new SearchApi();
		int refreshType=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String last_luatieninfo = params[0];
			// Types 0 and 1 clear the list before adding results; type 2 appends.
			refreshType=Integer.valueOf(params[1]);
			return restApi.chatSearchGet(last_luatieninfo, keyword,0);
		}

		protected void onPostExecute(String result) {
			onLoad();
			// Only this exact message means success. Any other result string is toasted, and only
			// while the fragment is attached.
			if (result.equals("Request Success")) {
				List<SearchChatData> list = restApi.getChatDataList();
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					break;
				default:
					break;
				}
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				refreshListView();
			}else if (getActivity() != null) {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
