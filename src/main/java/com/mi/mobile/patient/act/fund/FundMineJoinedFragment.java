/*
 * Lists the projects the user has donated to, paging through the API with a pull-to-refresh list.
 * pageNum holds the last page loaded successfully and pageTmpNum holds the page being requested. A
 * refresh asks for page 1 and replaces the list. Load-more asks for pageNum+1 and appends.
 * FundListGetAsyncTask performs each request with a waiting dialog and commits pageTmpNum into
 * pageNum only on success. Rows are drawn by FundMineJoinedAdapter over the shared mData4Show
 * list, and refreshListView toggles the empty placeholder.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class FundMineJoinedFragment extends Fragment implements XListView.IXListViewListener{
	
	// 控件UI相关------------------
	private XListView mDataXLv;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	// 数据相关--------------------
	private List<FundRecordData> mData4Show = new ArrayList<FundRecordData>();
	private FundMineJoinedAdapter mAdapter;
	
	// 分页刷新
	int pageNum = 1; 
	/**
	 * pageTmpNum must be set before a task starts, because doInBackground reads the field rather
	 * than a parameter.
	 */
	int pageTmpNum = 1;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fund_mine_joined, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setViews();
		
		// The first load asks for page 1 in mode "0", so any earlier content is cleared.
		pageTmpNum = 1;
		new FundListGetAsyncTask().execute("0");
	}

	private void findViews(){
		mEmptyContentRL = (RelativeLayout)getView().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView)getView().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView)getView().findViewById(R.id.fund_joined_mlv);
	}
	
	private void setViews(){
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);		
		
		mAdapter = new FundMineJoinedAdapter(getActivity(), mData4Show);
		mDataXLv.setAdapter(mAdapter);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// A refresh also uses mode "0". Clearing happens in onPostExecute only after success, so a
		// failed refresh keeps the old rows.
		pageTmpNum = 1;
		new FundListGetAsyncTask().execute("0");
	}

	@Override
	public void onLoadMore() {		
		// The next page is derived from the last successful one. For example, with pageNum 2 this
		// requests 3. If that fails, pageNum stays 2 and the next load-more asks for 3 again.
		pageTmpNum = pageNum+1;
		new FundListGetAsyncTask().execute("2");
	}	
	
	private void refreshListView(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		if(mData4Show.size() == 0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("暂无数据信息");
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		// Resets paging so that a recreated view starts from page 1.
		pageNum = 1;
		pageTmpNum = 1;
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	
	// 耗时操作相关
	private class FundListGetAsyncTask extends AsyncTask<String, String, String>
	{
		FundApi restApi = new FundApi();
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// list刷新加载更多标志 0 初始化，1 刷新，2 加载更多
			refreshType = Integer.valueOf(params[0]);
			// The page number comes from the field pageTmpNum, read on the background thread.
			String result = restApi.fundMineRecordListGet(String.valueOf(pageTmpNum));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			if(result.equals("Request Success")){
				// The requested page becomes the committed one only after success, so later
				// load-more requests continue from it.
				pageNum = pageTmpNum;
				List<FundRecordData> temp_fundList = restApi.getFundRecordList();
				// As in the created list, mode 0 falls through to clear, and mode 2 appends after
				// the current items.
				switch (refreshType) {
				case 0:

				case 1:
					mData4Show.clear();
					break;
				default:
					break;
				}
				for(int i=0;i<temp_fundList.size();i++){
					mData4Show.add(temp_fundList.get(i));
				}
				
				// Load-more stays disabled until a response reports a next page, so the first
				// swipe up can only follow a successful load.
				if(restApi.hasNextPage()){
					mDataXLv.setPullLoadEnable(true);
				}else{
					mDataXLv.setPullLoadEnable(false);
				}
				
				refreshListView();
			}else{
				refreshListView();
			}
			super.onPostExecute(result);
		}
	}
	//////////////////////////////////////////////// dialog start//////////////////////////////////////////////////////
	private WaitingDialog waitingDlg = null;

	public void showDialog(String msg) {
		if(waitingDlg != null){
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), msg);
		waitingDlg.showDlg();
	}	
	
	public void dismissDialog(){
		if(waitingDlg != null){
			waitingDlg.closeDlg();
		}
	}
	
	public String resourceString(int id) {
		return BaseApplication.getInstance().getResources().getString(id);
	}	
	/////////////////////////////////////////////// dialog end/////////////////////////////////////////////////////////
	
}
