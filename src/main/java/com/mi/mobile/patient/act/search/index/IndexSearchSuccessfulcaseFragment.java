/*
 * Shows search results for cases in a grid and opens a tapped case in its detail activity, with no
 * pull-to-refresh or paging. It reuses the list layout of the other search tabs, hiding the
 * XListView and showing the GridView. searchData stores the keyword and runs a task that asks
 * SearchApi for one result set, with an empty cursor and 2 as the third argument. On the main
 * thread the task replaces mData4Show, which the grid adapter displays, and toggles the empty
 * panel.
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;
import com.mi.mobile.patient.fragments.adapter.IndexSuccessfulCaseAdapter;
import com.mi.mobile.patient.presenter.api.SearchApi;
import com.mi.mobile.patient.presenter.data.CaseData;

import java.util.ArrayList;
import java.util.List;

public class IndexSearchSuccessfulcaseFragment extends Fragment {
    private GridView mDataGV;
    private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;
    /**
     * Held only so the shared layout's list can be hidden in favour of the grid.
     */
    private XListView mDataXLv;
    
    private IndexSuccessfulCaseAdapter mGridAdapter;

    /**
     * Same list object the grid adapter reads; it is refilled in place on each successful search.
     */
    private List<CaseData> mData4Show = new ArrayList<CaseData>();
    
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
    
    private void findViews(){
        // Found through the activity's view hierarchy, so this must run after the fragment view is
        // attached, as it does in onActivityCreated.
        mEmptyContentRL = (RelativeLayout)getActivity().findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView)getActivity().findViewById(R.id.common_empty_tv);
        mDataGV = (GridView)getActivity().findViewById(R.id.case_gridview);
        mDataXLv = (XListView)getActivity().findViewById(R.id.data_mlv);
    }
    
    private void setViews(){
    	mDataXLv.setVisibility(View.GONE);
    	mDataGV.setVisibility(View.VISIBLE);
		mGridAdapter = new IndexSuccessfulCaseAdapter(getActivity(), mData4Show);
		mDataGV.setAdapter(mGridAdapter);
		mDataGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A GridView has no header row, so the position indexes the data directly.
				CaseData data = mData4Show.get(position);
				if (data != null) {
					Intent intent = new Intent(getActivity(), SuccessfulCaseDetailActivity.class);
					// The detail screen receives the case's remote id and its user id.
					intent.putExtra("case_id", data.getRemoteId());
					intent.putExtra("user_id", data.getUserId());
					startActivity(intent);
				}
			}
		});
    }
    
    /**
     * Notifies the grid adapter and shows the empty panel only when there are no cases.
     */
    private void refreshListView() {
    	if (mGridAdapter != null) {
    		mGridAdapter.notifyDataSetChanged();
    	}

    	if (mData4Show.size() == 0) {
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
        System.gc();
    }
    
    /**
     * Only empties the grid; there is no load-more state to reset here.
     */
    public void clearData() {
		mData4Show.clear();
		if (mGridAdapter != null) {
    		mGridAdapter.notifyDataSetChanged();
    	}
    }
    
    public void searchData(String inputStr) {
    	// Fetches on a new keyword, or on the same keyword when nothing is shown; e.g. repeating a
    	// search that found 6 cases does nothing.
    	if (!keyword.equals(inputStr) || mData4Show.size() <= 0) {
    		keyword = inputStr;
    		// No arguments are needed; the task always asks for the first and only result set.
    		new DataListGetAsyncTask().execute();
    		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_info_sucase");
    	}
    }
    
    private class DataListGetAsyncTask extends AsyncTask<String, String, String> {
    	/**
    	 * Each task uses its own SearchApi and reads the parsed cases from it after the request
    	 * returns.
    	 */
    	SearchApi restApi = new SearchApi();
        
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BaseApplication.getInstance().showDialog(getActivity(), BaseApplication.getInstance().resourceString(R.string.tips_loading));
		}

        @Override
        protected String doInBackground(String... params) {
			// Empty cursor, so every search fetches from the start rather than continuing.
			String result = restApi.indexSearchGet("", keyword, 2);
			return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	BaseApplication.getInstance().dismissDialog();
			if (result.equals("Request Success")) {
				// Every success replaces the previous results; nothing is appended.
				mData4Show.clear();
				List<CaseData> list = restApi.getDataCaseList();
				mData4Show.addAll(list);
				refreshListView();
			} else {
				// Uses the application context, so the error toast does not depend on the fragment
				// still being attached.
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
            super.onPostExecute(result);
        }
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
