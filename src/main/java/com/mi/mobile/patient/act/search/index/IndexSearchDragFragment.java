/*
 * Runs keyword searches with filter value 6 and shows the hits in a pull-to-refresh list; a tap
 * opens the hit in WebDetailActivity with the drug type. A new search or a pull-down runs
 * DataListGetAsyncTask with an empty last id and type "0", replacing mData4Show. A pull-up sends
 * the last item's remote id with type "2", appending to it. The adapter reads mData4Show directly,
 * so the task only has to fill that list and call refreshListView. Views are wired in
 * onActivityCreated because they are found through the activity.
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

public class IndexSearchDragFragment extends Fragment implements XListView.IXListViewListener {

	private List<SearchIndexData> mData4Show = new ArrayList<SearchIndexData>();
	private IndexSearchCommonAdapter mAdapter;
	private XListView mDataXLv;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	/**
	 * The search term in use. Tasks read it in the background when they run, and searchData uses
	 * it to ignore repeats.
	 */
	private String keyword = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_index_content, container, false);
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
		
		// These ids are resolved against the whole activity hierarchy rather than this fragment's
		// view alone.
		mDataXLv = (XListView) getActivity().findViewById(R.id.data_mlv);
	}

	private void setViews() {
		// Pulling up to load more is enabled only after a success that reports a next page.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		
		mAdapter = new IndexSearchCommonAdapter(getActivity(), mData4Show, 6);
		mDataXLv.setAdapter(mAdapter);
		mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// the list header takes position 0
				int realPos = pos - 1;
				SearchIndexData sData = mData4Show.get(realPos);
				// Without a web URL the user gets an invalid-link toast. The doc id, not the
				// paging remote id, goes out as remote_id.
				if (sData != null && !StringUtil.isEmpty(sData.getWebUrl())) {
					Intent intent = new Intent(getActivity(), WebDetailActivity.class);
					intent.putExtra("remote_id", sData.getDocId());
					intent.putExtra("web_url", sData.getWebUrl());
					intent.putExtra("title", sData.getTitle());
					intent.putExtra("web_content", new StringBuilder().append(sData.getContent()).toString());
					intent.putExtra("web_type", String.valueOf(ConstData.DRUG_TYPE));
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "该链接不存在或已失效", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void onLoad() {
		// Stops both refresh and load-more indicators regardless of which gesture triggered the
		// request.
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		new DataListGetAsyncTask().execute("", "0");
	}

	@Override
	public void onLoadMore() {
		// Uses the remote id of the final row as the paging cursor, which requires at least one
		// row.
		String lastId = mData4Show.get(mData4Show.size() - 1).getRemoteId();
		new DataListGetAsyncTask().execute(lastId, "2");
	}

	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("暂无数据信息");
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	private class DataListGetAsyncTask extends AsyncTask<String, String, String> {

		SearchApi restApi = new SearchApi();
		/**
		 * Types 0 and 1 clear before adding and every other value appends. The value is written on
		 * the background thread and read in onPostExecute, which runs after doInBackground
		 * finishes.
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
			return restApi.indexSearchGet(lastId, keyword, 6);
		}

		@Override
		protected void onPostExecute(String result) {
			BaseApplication.getInstance().dismissDialog();

			onLoad();
			// Success is the exact string "Request Success". Any other string becomes a toast, but
			// only if the fragment still has an activity.
			if (result.equals("Request Success")) {
				List<SearchIndexData> indexSearchList = restApi.getDataIndexList();
				// Example: 15 rows are shown and 10 new hits arrive; a refresh leaves 10 rows and
				// a load-more leaves 25.
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				default:
					break;
				}

				for (int i = 0; i < indexSearchList.size(); i++) {
					mData4Show.add(indexSearchList.get(i));
				}

				if (restApi.hasNextPage()) {
					mDataXLv.setPullLoadEnable(true);
				} else {
					mDataXLv.setPullLoadEnable(false);
				}

				refreshListView();
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		System.gc();
	}

	public void clearData() {
		// Exceptions are ignored, for example a null mDataXLv before the views are wired; the list
		// is cleared before that point.
		try {
			mData4Show.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mDataXLv.setPullLoadEnable(false);
		} catch (Exception e) { }
	}
	
	public void searchData(String inputStr) {
		// The request is skipped only when the keyword matches and rows are already present, so an
		// earlier empty result for that keyword is fetched again.
		if (keyword.equals(inputStr) && mData4Show.size() > 0) {
			return; 
		}
		keyword = inputStr;
		new DataListGetAsyncTask().execute("", "0");
		
		// Logged once per search that actually starts a request.
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_info_drug");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
