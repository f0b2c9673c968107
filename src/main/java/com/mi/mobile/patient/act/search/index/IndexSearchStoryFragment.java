/*
 * Lists keyword search results of another kind in a pull-to-refresh list, and a tap on one opens
 * its web page in the detail activity. searchData stores the keyword and runs a
 * DataListGetAsyncTask. The task queries SearchApi with 9 as the third argument on a worker
 * thread, then on the main thread clears or extends mData4Show, which the adapter renders. Refresh
 * refetches the first page. Load-more sends the last item's remote id, and it is enabled only
 * while the API reports another page. All view references are resolved in onActivityCreated, and
 * completed tasks write to them.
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

public class IndexSearchStoryFragment extends Fragment implements XListView.IXListViewListener{
    private XListView mDataXLv;
    private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;
    
    private IndexSearchCommonAdapter mAdapter;

    /**
     * The adapter holds this same list object, so results are cleared and added in place, never
     * swapped for a new list.
     */
    private List<SearchIndexData> mData4Show = new ArrayList<SearchIndexData>();
    
    /**
     * Read by doInBackground on the worker thread at request time.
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
    
    private void findViews(){
        // Views are found via the activity rather than the fragment's own view, which works once
        // the fragment view is in the activity hierarchy, as it is by onActivityCreated.
        mEmptyContentRL = (RelativeLayout)getActivity().findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView)getActivity().findViewById(R.id.common_empty_tv);
        mDataXLv = (XListView)getActivity().findViewById(R.id.data_mlv);
    }
    
    private void setViews(){
    	// Stays off until a response says there is a next page.
    	mDataXLv.setPullLoadEnable(false);
    	mDataXLv.setPullRefreshEnable(true);
    	mDataXLv.setXListViewListener(this);
    	
    	mAdapter = new IndexSearchCommonAdapter(getActivity(), mData4Show, 3);
    	mDataXLv.setAdapter(mAdapter);
    	mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> arg0, View arg1,
    				int position, long arg3) {
    			// the list header takes position 0
    			int position2 = position - 1;
    			// A header tap gives -1, and a row past the data gives an index equal to the size;
    			// both are ignored.
    			if (position2 < 0 || position2 >= mData4Show.size()) {
    				return;
    			}
    			SearchIndexData data = mData4Show.get(position2);
    			// Items without a web url are not opened; a short toast is shown instead.
    			if (data != null && !StringUtil.isEmpty(data.getWebUrl())) {
    				Intent intent = new Intent(getActivity(), WebDetailActivity.class);
    		    	intent.putExtra("remote_id", data.getDocId());
    		    	intent.putExtra("web_url", data.getWebUrl());
    		    	intent.putExtra("title", data.getTitle());
    		    	// String concatenation turns a null content into "null" instead of passing
    		    	// null.
    		    	intent.putExtra("web_content", data.getContent()+"");
    		    	intent.putExtra("web_type", ConstData.DOC_TYPE+"");
    		    	getActivity().startActivity(intent);
    			} else {
        			Toast.makeText(getActivity(), "该链接不存在或已失效", Toast.LENGTH_SHORT).show();
        		}
    		}
		});
    }
    
    /**
     * Resets the pull header or footer and records the refresh time after every request, whether
     * it succeeded or not.
     */
    private void onLoad() {
    	mDataXLv.stopRefresh();
    	mDataXLv.stopLoadMore();
    	mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
    }

	@Override
	public void onRefresh() {
		//refreshType = 0, 取最新的MAX个
		new DataListGetAsyncTask().execute("", "0");
	}

	@Override
	public void onLoadMore() {
		//取id之前的MAX个
		String lastId = mData4Show.get(mData4Show.size()-1).getRemoteId();
		// Mode "2" appends the page that follows this item's remote id.
		new DataListGetAsyncTask().execute(lastId, "2");
	}
    
    /**
     * Refreshes the adapter and switches the empty panel on only for an empty list.
     */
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        mData4Show.clear();
        System.gc();
    }
    
    public void clearData() {
    	try {
    		mData4Show.clear();
    		if (mAdapter != null) {
        		mAdapter.notifyDataSetChanged();
        	}
    		// Turns load-more off for the empty list; a call before findViews throws on the null
    		// list view and the exception is ignored.
    		mDataXLv.setPullLoadEnable(false);
		} catch (Exception e) {
		}
    }
    
    public void searchData(String inputStr) {
    	// A new keyword always fetches; the same keyword fetches again only when nothing is shown,
    	// e.g. after an empty result.
    	if (!keyword.equals(inputStr) || mData4Show.size() <= 0) {
    		keyword = inputStr;
    		new DataListGetAsyncTask().execute("", "0");
    		// Logged once per request actually sent, not per call.
    		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_info_story");
    	}
    }
    
    private class DataListGetAsyncTask extends AsyncTask<String, String, String> {
    	/**
    	 * A fresh SearchApi per task holds that request's parsed list and next-page flag, which
    	 * onPostExecute reads.
    	 */
    	SearchApi restApi = new SearchApi();
    	/**
    	 * Set on the worker thread and read on the main thread, with AsyncTask providing the
    	 * ordering between the two.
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
        	// "0" comes from refresh or search and "2" from load-more.
        	refreshType = Integer.valueOf(params[1]);
			String result = restApi.indexSearchGet(lastId, keyword, 9);
			return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	BaseApplication.getInstance().dismissDialog();
        	onLoad();
			if (result.equals("Request Success")) {
				List<SearchIndexData> list = restApi.getDataIndexList();
				// Clear for modes 0 and 1, append otherwise; e.g. 20 shown plus 10 fetched stays
				// 10 on refresh and becomes 30 on load-more.
				switch (refreshType) {
		    	case 0:
				case 1:
					mData4Show.clear();				
					break;
				default:
					break;
				}
				for(int i=0; i<list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				
				if (restApi.hasNextPage()) {
					mDataXLv.setPullLoadEnable(true);
				} else {
					mDataXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else if (getActivity() != null) {
				// Non-success results are shown as a toast only while an activity is attached.
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
            super.onPostExecute(result);
        }
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
