/*
 * Loads a list of cases from CaseApi into a grid, filtered by a disease tag, with pull-to-refresh,
 * an empty-state panel and taps that open a detail screen. Every load path (first attach,
 * filterData, refreshData, swipe) sets pageTmpNum to 1 and starts a new CaseListGetAsyncTask. That
 * task reads pageTmpNum and mDiseaseTag on a background thread, then replaces the contents of
 * mData4Show on the UI thread. The adapter holds the same list instance, so the list is changed in
 * place and followed by notifyDataSetChanged. A waiting dialog is shown only when
 * TabMainIndexFragment.currentPos is 0, and it is closed after each finished request.
 */
package com.mi.mobile.patient.fragments.child;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;
import com.mi.mobile.patient.fragments.TabMainIndexFragment;
import com.mi.mobile.patient.fragments.adapter.IndexSuccessfulCaseAdapter;
import com.mi.mobile.patient.presenter.api.CaseApi;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class IndexSuccessfulCaseFragment extends Fragment {

	private GridView mDataGV;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private TextView mEmptyResetTv;

	private IndexSuccessfulCaseAdapter mAdapter;
	/**
	 * The adapter is built on this exact list object, so it must be cleared and refilled, never
	 * reassigned.
	 */
	private List<CaseData> mData4Show = new ArrayList<CaseData>();
	
	/**
	 * An empty tag means no filter; onPostExecute picks the empty-state text and whether to show
	 * the reset button from this.
	 */
	private String mDiseaseTag = "";

	private SwipeRefreshLayout mRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_index_successfulcase, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up here because getView() only returns the inflated root once
		// onCreateView has returned.
		mEmptyContentRL = (RelativeLayout) getView().findViewById(
				R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getView().findViewById(
				R.id.common_empty_tv);
		mEmptyResetTv = (TextView) getView().findViewById(
				R.id.common_empty_reset_tv);

		mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.case_refresh);
		mRefreshLayout.setColorSchemeResources(R.color.top_bar_normal_bg);
		mRefreshLayout.setOnRefreshListener(refreshListner);

		mDataGV = (GridView) getView().findViewById(R.id.case_gridview);
		mAdapter = new IndexSuccessfulCaseAdapter(getActivity(), mData4Show);
		mDataGV.setAdapter(mAdapter);
		mDataGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int itemPosition, long itemId) {
				// itemPosition indexes mData4Show directly, which lines up because the adapter
				// reads the same list.
				CaseData data = mData4Show.get(itemPosition);
				if (data != null) {
					Intent intent = new Intent(getActivity(),
							SuccessfulCaseDetailActivity.class);
					intent.putExtra("case_id", data.getRemoteId());
					intent.putExtra("user_id", data.getUserId());
					getActivity().startActivity(intent);
				}
			}
		});

		mEmptyResetTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the tag selection on the parent tab, then reloads with an empty tag so
				// the unfiltered list comes back.
				TabMainIndexFragment.mInstance.resetTagSelect();
				filterData("");
			}
		});
		
		if (TabMainIndexFragment.currentPos == 0) {
			showDialog(resourceString(R.string.tips_loading));
		}

		pageTmpNum = 1;
		new CaseListGetAsyncTask().execute();

	}

	private WaitingDialog waitingDlg = null;

	/**
	 * Closes any earlier dialog before creating a new one, so waitingDlg refers to the only open
	 * dialog.
	 */
	public void showDialog(String tips) {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), tips);
		waitingDlg.showDlg();
	}

	public void dismissDialog() {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
	}

	public String resourceString(int resId) {
		return BaseApplication.getInstance().getResources().getString(resId);
	}

	public void scrollTop() {
		// Any exception is ignored, for example when called before onActivityCreated has set
		// mDataGV.
		try {
			if (mData4Show.size() > 0) {
				mDataGV.setSelection(0);
			}
		} catch (Exception e) {
		}
	}
	
	public void filterData(String tag) {
		// Stored before the task starts because doInBackground reads this field, not an argument.
		mDiseaseTag = tag;
		
		if (TabMainIndexFragment.currentPos == 0) {
			showDialog(resourceString(R.string.tips_loading));
		}

		pageTmpNum = 1;
		new CaseListGetAsyncTask().execute();
	}
	
	

	/**
	 * Becomes true after the first "Request Success" response and is never reset here.
	 */
	private boolean isLoaded = false;
	
	public void refreshData(){// 刷新数据
		
		// Reloads only if nothing has loaded successfully yet or the list is empty; after a
		// success with 5 items this call does nothing.
		if(!isLoaded || mData4Show.size()==0){
			if (TabMainIndexFragment.currentPos == 0) {
				showDialog(resourceString(R.string.tips_loading));
			}
			
			pageTmpNum = 1;
			 new CaseListGetAsyncTask().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class CaseListGetAsyncTask extends AsyncTask<String, String, String> {

		CaseApi restApi = new CaseApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
					"sucase_list");
		}

		@Override
		protected String doInBackground(String... params) {
			// The page number is sent as a string, so page 1 becomes "1". The third argument is
			// always empty.
			String result = restApi.caseListGet(pageTmpNum + "",mDiseaseTag,"");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops the swipe spinner for every outcome, errors included.
			mRefreshLayout.setRefreshing(false);
			
			// Any other result string is treated as an error message and shown as a toast, and the
			// current list stays as it was.
			if (result.equals("Request Success")) {
				isLoaded = true;
				mData4Show.clear();
				List<CaseData> tmpArraylist = restApi.getCaseList();
				mData4Show.addAll(tmpArraylist);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// With no tag the panel shows "暂无数据信息" and hides reset. With a tag it shows
				// "未查询到相关数据信息" and shows reset so the user can clear the filter.
				if (mData4Show.size() == 0) {
					mEmptyContentRL.setVisibility(View.VISIBLE);
					
					if(StringUtil.isEmpty(mDiseaseTag)){
						mEmptyContentTv.setText("暂无数据信息");
						mEmptyResetTv.setVisibility(View.GONE);
					}else{
						mEmptyContentTv.setText("未查询到相关数据信息");
						mEmptyResetTv.setVisibility(View.VISIBLE);
					}
				} else {
					mEmptyContentRL.setVisibility(View.GONE);
				}

			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}

			dismissDialog();
			super.onPostExecute(result);
		}
	}

	int pageNum = 1;
	/**
	 * The page number requested by the next task. Every load path sets it to 1.
	 */
	int pageTmpNum = 1;

	SwipeRefreshLayout.OnRefreshListener refreshListner = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			pageTmpNum=1;
			new CaseListGetAsyncTask().execute();
		}
	};

}
