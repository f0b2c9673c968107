/*
 * Shows one list of search results for the current keyword. searchData, or a pull-to-refresh,
 * starts a DataListGetAsyncTask that requests results with search code 1. Its onPostExecute
 * replaces or extends mData4Show, then refreshListView updates the adapter and the empty panel.
 * Load-more sends the last item's remote id as the cursor for the next page. Tapping a row opens
 * WebDetailActivity with that item's fields.
 */
package com.mi.mobile.patient.act.search.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.presenter.api.SearchApi;
import com.mi.mobile.patient.presenter.data.SearchIndexData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexSearchNewsFragment extends Fragment implements XListView.IXListViewListener {
	
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mDataXLv;
	
	private IndexSearchCommonAdapter mAdapter;
	/**
	 * Given to the adapter in setViews; the code changes this list in place and then calls
	 * notifyDataSetChanged instead of handing over a new list.
	 */
	private List<SearchIndexData> mData4Show = new ArrayList<>();
	/**
	 * Read by the background task when it builds the request, and compared in searchData so the
	 * same term is not sent twice.
	 */
	private String keyword = "";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vRoot = inflater.inflate(R.layout.fragment_search_index_content, container, false);
		return vRoot;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// findViews must run first because setViews configures the list view it finds.
		findViews();
		setViews();
	}

	private void findViews() {
		// The lookup goes through the host activity's view tree, not the view returned by
		// onCreateView, which is why it waits until onActivityCreated.
		mEmptyContentRL = (RelativeLayout) getActivity().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getActivity().findViewById(R.id.common_empty_tv);
		
		mDataXLv = (XListView)getActivity().findViewById(R.id.data_mlv);
	}

	private void setViews() {
		mDataXLv.setPullLoadEnable(false);		//上拉下拉
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);	//监听
		
		// The same 1 is passed to indexSearchGet, so change both together.
		mAdapter = new IndexSearchCommonAdapter(getActivity(), mData4Show,1);
		mDataXLv.setAdapter(mAdapter);			//适配器
		mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list header takes position 0
				int index = position - 1;
				SearchIndexData data = mData4Show.get(index);
				if(data == null || StringUtil.isEmpty(data.getWebUrl())) {
					Toast.makeText(getActivity(), "该链接不存在或已失效", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(), WebDetailActivity.class);
					// These are the extras WebDetailActivity receives; getContent() + "" turns a
					// null content into the text "null".
					intent.putExtra("remote_id", (data.getDocId()));
					intent.putExtra("web_url", data.getWebUrl());
					intent.putExtra("title", data.getTitle());
					intent.putExtra("web_content", data.getContent() + "");
					intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));

					getActivity().startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Ends whichever pull gesture is showing and stamps the current time; it runs on every task
	 * result, success or not.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	@Override
	public void onRefresh() {
		// An empty last id with type "0" fetches the first page, and on success replaces the list.
		new DataListGetAsyncTask().execute("", "0");
	}

	@Override
	public void onLoadMore() {
		// The last shown item's remote id is the paging cursor; type "2" makes onPostExecute
		// append rather than clear.
		SearchIndexData data = mData4Show.get(mData4Show.size()-1);
		String lastId = data.getRemoteId();
		new DataListGetAsyncTask().execute(lastId, "2");
	}
	
	private void refreshListView() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if(mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("暂无数据信息");
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {					
		super.onDestroy();
		mData4Show.clear();
		System.gc();			//垃圾回收
	}
	
	/**
	 * A new instance is made for each request because an AsyncTask can execute only once.
	 */
	private class DataListGetAsyncTask extends AsyncTask<String, String, String> {
		SearchApi restApi;
		/**
		 * The values 0 and 1 clear the list on success; any other value, such as the "2" from
		 * onLoadMore, keeps it.
		 */
		int refreshType;
		public DataListGetAsyncTask(){
			restApi = new SearchApi();
			refreshType = 0;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BaseApplication.getInstance().showDialog(getActivity(),
					BaseApplication.getInstance().resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			return restApi.indexSearchGet(lastId, keyword, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			BaseApplication.getInstance().dismissDialog();
			onLoad();
			// Only this exact status text counts as success; any other result is shown as a toast
			// if the fragment is still attached.
			if(result.equals("Request Success")) {
				List<SearchIndexData> list = restApi.getDataIndexList() ;
				switch(refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				}
				// New items go after any kept ones: 20 shown plus a page of 20 gives 40 rows.
				for(int i=0; i<list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				
				// Load-more is offered only while the API reports a further page.
				if(restApi.hasNextPage()) {
					mDataXLv.setPullLoadEnable(true);
				} else {
					mDataXLv.setPullLoadEnable(false);
				}
				
				refreshListView();
			} else {
				if(getActivity() != null) {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Empties the results and turns off load-more; any exception, such as when the views are not
	 * yet found, is swallowed.
	 */
	public void clearData(){
		try{
			mData4Show.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mDataXLv.setPullLoadEnable(false);
		}catch(Exception e){}
		
	}
	
	
	public void searchData(String inputStr) {
		// A request is sent when the term changed or nothing is shown, so searching the same term
		// twice while rows are shown sends one request.
		if(!keyword.equals(inputStr) || mData4Show.size() <= 0 ) {
			keyword = inputStr ;
			new DataListGetAsyncTask().execute("", "0");
			
			// Logged only when a request is actually sent, not on every call.
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_info_yixun");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
