/*
 * Searches treatment-plan entries by keyword and shows them in a pull-to-refresh list with paging.
 * searchData, onRefresh and onLoadMore all start DataListGetAsyncTask with a last id and a refresh
 * flag. onPostExecute replaces or appends entries in mData4Show, which is the list the adapter
 * displays, and then updates paging and the empty view. The views are found in onActivityCreated,
 * and a task's onPostExecute uses them.
 */
package com.mi.mobile.patient.act.search.index;

import android.app.Activity;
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

/**
 * 综合搜索-治疗方案搜索
 */
public class IndexSearchTreatFragment extends Fragment implements XListView.IXListViewListener{
	private Activity mAct;

	//view
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mDataXLv;

	//数据
	private List<SearchIndexData> mData4Show = new ArrayList<SearchIndexData>();
	private IndexSearchCommonAdapter mAdapter;

    /**
     * Read by doInBackground on the worker thread. Because it starts as "", a first searchData("")
     * still fetches, since the list is empty.
     */
    private String keyword = "";	//搜索关键字

    //内容主体
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_index_content, container, false);
		return view;
	}
	
	//视图加载完成
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAct = getActivity();
		findViews();
		setViews();
	}

	//查找视图
	private void findViews() {
		// The views are looked up in the activity's hierarchy, not in the view inflated here, so
		// these ids must resolve to this fragment's widgets within the activity.
		mEmptyContentRL = (RelativeLayout) getActivity().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getActivity().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView) getActivity().findViewById(R.id.data_mlv);
	}

	//设置视图
	private void setViews() {
		//数据列表
		mDataXLv.setPullLoadEnable(false);	//默认不可上拉加载
		mDataXLv.setPullRefreshEnable(true);	//设置可以下拉刷新
		mDataXLv.setXListViewListener(this);	//设置自身对象为上拉加载的监听者
		// The adapter shares mData4Show, so list changes appear only after notifyDataSetChanged;
		// the 5 matches the search type sent in the request.
		mAdapter = new IndexSearchCommonAdapter(getActivity(), mData4Show, 5);
		mDataXLv.setAdapter(mAdapter);

		//列表项点击
		mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				//跳转并传递数据-WebView
				//点击对象索引: XListView从1开始
				int index = position - 1;

				//详情页
				SearchIndexData data = mData4Show.get(index);
				// The header takes position 0, so tapping the first result (position 1) reads
				// mData4Show index 0. An entry without a web URL shows a toast instead of opening
				// the page.
				if (data!=null && !StringUtil.isEmpty(data.getWebUrl())) {
					Intent webIntent = new Intent(getActivity(), WebDetailActivity.class);				//跳转页面
					webIntent.putExtra("remote_id", data.getDocId());									//跳转参数
					webIntent.putExtra("web_url", data.getWebUrl());
					webIntent.putExtra("title", data.getTitle());
					// Concatenating with "" turns a null content into the text "null" rather than
					// putting a null extra.
					webIntent.putExtra("web_content", data.getContent() + "");
					webIntent.putExtra("web_type", String.valueOf(ConstData.THERAPY_TYPE));
					getActivity().startActivity(webIntent);												//开始跳转
				} else {
					Toast.makeText(getActivity(), "该链接不存在或已失效", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//列表（加载）获取到数据后，重置列表样式
	private void onLoad() {
		mDataXLv.stopRefresh();								//停止刷新
		mDataXLv.stopLoadMore();							//停止加载
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());	//设置刷新时间
	}

	// XListView item下拉刷新
	@Override
	public void onRefresh() {
		//起始资讯标记
		String lastId = "";	//刷新
		// Flag 0 with an empty last id asks for the first page and makes onPostExecute clear the
		// list before adding results.
		int refreshFlag = 0;

		new DataListGetAsyncTask().execute(lastId, String.valueOf(refreshFlag));
	}

	// XListView item上拉加载
	@Override
	public void onLoadMore() {
		//每新加载一页资讯，将获取到的最后一条资讯标记为lastId进行请求
		String lastId = "";
		// This needs a non-empty list; pull-load is turned on only in onPostExecute after results
		// have been added.
		lastId = mData4Show.get(mData4Show.size() - 1).getRemoteId();
		// Flag 2 matches no case in the switch, so the new page is appended after the current
		// rows.
		int refreshFlag = 2;	//上拉加载更多标记
		new DataListGetAsyncTask().execute(lastId, String.valueOf(refreshFlag));
	}
	
	//刷新数据
	private void refreshListView() {
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

        // When a search returns nothing, the empty-state layout replaces the list with a message.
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

        //回收显示数据
        mData4Show.clear();
        System.gc();
    }

    //清空显示数据
    public void clearData() {
        try {
        	mData4Show.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            // Turning off pull-load keeps onLoadMore from running on the now empty list.
            mDataXLv.setPullLoadEnable(false);
        } catch (Exception e) {
            //未加载视图情况下，置空时可能异常
        }
    }

    //搜索数据
    public void searchData(String inputStr) {
    	//第一次，或者搜索关键字变化，则刷新数据
    	if (!this.keyword.equals(inputStr) || mData4Show.size()<=0) {
    		// For example, searching "a" and then "a" again does nothing, unless the first search
    		// left the list empty.
    		this.keyword = inputStr;
    		//触发刷新
            new DataListGetAsyncTask().execute("", "0");	//第一页
            //友盟统计-搜索资讯-治疗方案
            UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_info_treatment");
    	}
    }

    //保存数据
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	//搜索-「综合搜索-治疗方案搜索」
	//异步线程-网络请求数据并加载视图
    private class DataListGetAsyncTask extends AsyncTask<String, String, String> {
    	SearchApi restApi = new SearchApi();
    	/**
    	 * Set in doInBackground and read in onPostExecute, which lets the result step choose
    	 * between replacing and appending.
    	 */
    	int refreshType = 0;	//刷新方式

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BaseApplication.getInstance().showDialog(mAct, BaseApplication.getInstance().resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String lastDataId = params[0];
			refreshType = Integer.valueOf(params[1]);

			String reqRst = restApi.indexSearchGet(lastDataId, keyword, 5);
			return reqRst;
		}
		
		@Override
		protected void onPostExecute(String result) {
			//数据请求完成
			BaseApplication.getInstance().dismissDialog();
			onLoad();
			//成功
			if (result.equals("Request Success")) {
				java.util.List<SearchIndexData> datalist = restApi.getDataIndexList();
				
				//刷新数据
		        switch (refreshType) {
		    	// Flags 0 and 1 reset the list to the first page; any other flag keeps the rows.
		    	case 0:
		    	case 1:
		    		//刷新列表第一页
		    		mData4Show.clear();
		    		break;
		    	}

				// 添加数据到显示列表
		        for (int i=0; i<datalist.size(); i++) {
		        	mData4Show.add(datalist.get(i));
		        }

                //处理有否下页内容
                if (restApi.hasNextPage()) {
                    mDataXLv.setPullLoadEnable(true);    //设置可以上拉加载
                } else {
                    mDataXLv.setPullLoadEnable(false);    //没有下页不开启
                }
		        refreshListView();
			}
			//失败
			else if (getActivity() != null) {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
