/*
 * Lists the projects the user created, using a pull-to-refresh list backed by an adapter over
 * mData4Show. onActivityCreated finds the views, sets up the list and starts the first load. Each
 * load runs FundListGetAsyncTask, which shows a waiting dialog and calls the API off the main
 * thread. Back on the main thread it stops the pull indicators and merges the results into
 * mData4Show. It then toggles load-more according to hasNextPage and redraws. A broadcast
 * receiver, registered on the host activity and removed in onDestroy, lets other screens ask for a
 * redraw.
 */
package com.mi.mobile.patient.act.fund;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class FundMineCreatedFragment extends Fragment implements XListView.IXListViewListener{
	
	// 控件UI相关------------------
	private XListView mDataXLv;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	// 数据相关--------------------
	private List<FundData> mData4Show = new ArrayList<FundData>();
	/**
	 * The adapter is built over mData4Show itself, so appending to or clearing that list followed
	 * by notifyDataSetChanged is enough to update the rows.
	 */
	private FundMineListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fund_mine_create, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 广播相关
		IntentFilter myIntentFilter = new IntentFilter();
		// Only this action is subscribed, and onReceive checks it again before redrawing.
		myIntentFilter.addAction("BROADCAST_CROWD_REFRESH");
		getActivity().registerReceiver(newCrowdMsgReceiver, myIntentFilter);
    	
		findViews();
		setViews();
		// 初始化列表数据
		new FundListGetAsyncTask().execute("","0");
	}

	private void findViews(){
		mEmptyContentRL = (RelativeLayout)getView().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView)getView().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView)getView().findViewById(R.id.fund_created_mlv);
	}
	
	private void setViews(){
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		
		// The adapter is given this fragment's list directly. The trailing 1 is passed through to
		// FundMineListAdapter unchanged.
		mAdapter = new FundMineListAdapter(getActivity(), mData4Show,1);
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
	
	/**
	 * Called after each load, whether it succeeded or failed, so the refresh and load-more
	 * indicators never stay spinning. It also stamps the refresh time.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		new FundListGetAsyncTask().execute("","0");
	}

	@Override
	public void onLoadMore() {
		// Passes the last shown item's remote id and mode "2", which appends results. Pull-load is
		// only enabled after a successful response that reports a next page.
		new FundListGetAsyncTask().execute(mData4Show.get(mData4Show.size()-1).getRemoteId(),"2");
	}	
	
	/**
	 * The empty placeholder follows the list size after every load, shown at 0 items and hidden
	 * otherwise.
	 */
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
		System.gc();
		// The receiver was registered on the activity, so it is removed from there. Any exception,
		// such as a receiver that was never registered, is printed and swallowed.
		try {
			getActivity().unregisterReceiver(newCrowdMsgReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	BroadcastReceiver newCrowdMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A matching broadcast only redraws from the items already held and starts no new
			// request.
			if(action.equals("BROADCAST_CROWD_REFRESH"))
			{
				refreshListView();
			}			
		}
	};
	
	// 耗时操作相关
	private class FundListGetAsyncTask extends AsyncTask<String, String, String>
	{
		/**
		 * A new FundApi is created for each task, so getFundList and hasNextPage in onPostExecute
		 * read the response of this task's own request.
		 */
		FundApi restApi = new FundApi();
		/**
		 * Written on the background thread and read in onPostExecute, which runs after
		 * doInBackground returns.
		 */
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String pagenum = params[0];
			// list刷新加载更多标志 0 初始化，1 刷新，2 加载更多
			refreshType = Integer.valueOf(params[1]);
			// The request arguments are constants here. The task parameters only decide how the
			// response is merged into the list.
			String result = restApi.fundListGet(1, "", "", 0);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			if(result.equals("Request Success")){
				List<FundData> temp_fundList = restApi.getFundList();
				// Mode 0 falls through into mode 1, so both the initial load and a refresh clear
				// the list before adding the results. Mode 2 keeps the existing items and appends.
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
				
				// Load-more is enabled only when the response reports another page, so onLoadMore
				// cannot fire before a successful load.
				if(restApi.hasNextPage()){
					mDataXLv.setPullLoadEnable(true);
				}else{
					mDataXLv.setPullLoadEnable(false);
				}
				
				refreshListView();
			}else{
				// On failure the list keeps what it had, but the empty placeholder is still
				// re-evaluated.
				refreshListView();
			}
			super.onPostExecute(result);
		}
	}
	
	//////////////////////////////////////////////// dialog start//////////////////////////////////////////////////////
	private WaitingDialog waitingDlg = null;

	/**
	 * Each call closes the previous dialog and creates a new one.
	 */
	public void showDialog(String msg) {
		if(waitingDlg != null){
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), msg);
		waitingDlg.showDlg();
	}	
	
	/**
	 * Closes the dialog but keeps the reference. showDialog closes it again before creating the
	 * next one.
	 */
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
