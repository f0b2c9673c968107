/*
 * Shows a paged list of fund records in an XListView, backed by mData4Show, which is shared with
 * FundStarNewListAdapter. Loads start from onActivityCreated (page 1), pull-to-refresh (page 1
 * again) and load-more (the next page). Each load runs FundStarListGetAsyncTask, which fetches off
 * the main thread and then clears or appends to mData4Show. The refresh-type string picks between
 * clearing and appending. pageTmpNum holds the page being requested, and pageNum is set from it
 * only after a successful load.
 */
package com.mi.mobile.patient.act.fund;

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
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class FundStarNewFragment extends Fragment implements XListView.IXListViewListener{
	
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mDataXLv;
	
	private FundStarNewListAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place and then
	 * notifyDataSetChanged is called, never replaced.
	 */
	private List<FundRecordData> mData4Show= new ArrayList<FundRecordData>();

	/**
	 * Last page loaded successfully. If pageNum is 2 and load-more asks for 3 but fails, pageNum
	 * stays 2 and the next load-more asks for 3 again.
	 */
	int pageNum=1;
	int pageTmpNum=1;
	
	private WaitingDialog waitingDlg = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fund_star_new, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_list_lastest");
		findViews();
		setViews();
		pageTmpNum=1;
		// Type "0" clears any rows before adding page 1.
		new FundStarListGetAsyncTask().execute("0");
	}
	
	private void findViews() {
		// These lookups search the activity's whole view tree, not this fragment's own view.
		mEmptyContentRL = (RelativeLayout) getActivity().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getActivity().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView) getActivity().findViewById(R.id.fund_star_new_mlv);
	}

	private void setViews() {
		// Load-more starts off and is switched on in onPostExecute only when the API reports
		// another page.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		mAdapter = new FundStarNewListAdapter(getActivity(), mData4Show);
		mDataXLv.setAdapter(mAdapter);
		mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id) {
				// the list's first row is the pull-to-refresh header
				index = index -1;
				FundRecordData data = mData4Show.get(index);
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops both the header and the footer animation whichever one started the load, and stamps
	 * the refresh time; it runs after every load, successful or not.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		pageTmpNum = 1;
		new FundStarListGetAsyncTask().execute("0");
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the last successful one, with type "2" so the new rows are
		// appended.
		pageTmpNum = pageNum + 1;
		new FundStarListGetAsyncTask().execute("2");
	}
	
	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// After each successful load, an empty list swaps the list for the empty-state text.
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
		pageNum=1;
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Closes any earlier dialog before opening a new one, so only the newest is referenced for
	 * dismissDialog.
	 */
	public void showDialog(String msg) {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), msg);
		waitingDlg.showDlg();
	}

	public void dismissDialog() {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
	}
	
	/**
	 * params[0] is parsed as the refresh type. Types 0 and 1 clear mData4Show before adding rows,
	 * while 2 and any other value append.
	 */
	private class FundStarListGetAsyncTask extends AsyncTask<String, String, String> {
		FundApi restApi = new FundApi();
		int refreshType = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			refreshType = Integer.valueOf(params[0]);
			// Requests page pageTmpNum; the returned string is a status message, and the records
			// are read from restApi afterwards.
			return  restApi.fundStarListGet(1,pageTmpNum);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Only this exact status counts as success; any other result is shown as a toast, and
			// both the rows and pageNum stay unchanged.
			if (result.equals("Request Success")) {
				pageNum = pageTmpNum;
				List<FundRecordData> list = restApi.getFundRecordList();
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
				for(int i = 0 ; i < list.size(); i ++){
					mData4Show.add(list.get(i));
				}
				// The footer's load-more follows the API's next-page flag after every successful
				// load.
				if(restApi.hasNextPage()){
					mDataXLv.setPullLoadEnable(true);
				}else{
					mDataXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	public String resourceString(int strId) {
		return BaseApplication.getInstance().getResources().getString(strId);
	}
}
