/*
 * Shows chat-room search results with the same pull-to-refresh layout and adapter setup as the
 * group search screen, but asks SearchApi for type 3 and logs a different analytics event.
 * searchData remembers the keyword and starts a DataListGetAsyncTask, whose onPostExecute clears
 * or extends mData4Show before refreshListView toggles the empty view. Pull-down restarts from an
 * empty last id, and pull-up passes the last item's remote id.
 */
package com.mi.mobile.patient.act.search.chat;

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
import com.mi.mobile.patient.presenter.api.SearchApi;
import com.mi.mobile.patient.presenter.data.SearchChatData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchChatRoomFragment extends Fragment implements XListView.IXListViewListener {

	// 搜索到的数据
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mDataXLv;
	private SearchChatCommonAdapter mAdapter;
	/**
	 * Adapter and list share this one instance; changes happen in place and are announced with
	 * notifyDataSetChanged.
	 */
	private List<SearchChatData> mData4Show = new ArrayList<SearchChatData>();
	
	private String keyword  = "";
	private WaitingDialog waitingDlg = null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_chat_content,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		setViews();
	}

	private void findViews() {
		// 固定的
		mEmptyContentRL = (RelativeLayout) getActivity().findViewById(
				R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getActivity().findViewById(
				R.id.common_empty_tv);
		mDataXLv = (XListView) getActivity().findViewById(R.id.data_mlv);
	}

	private void setViews() {
		// 设置上拉加载和下拉刷新
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		
		mAdapter = new SearchChatCommonAdapter(getActivity(), mData4Show, 1);
		mDataXLv.setAdapter(mAdapter);
		mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int itemPosition = position - 1;
				SearchChatData itemData = mData4Show.get(itemPosition);
			}
		});
	}

	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	public void onRefresh() {
		new DataListGetAsyncTask().execute("", "0");
	}

	public void onLoadMore() {
		// Relies on at least one loaded item, since pull-up loading is enabled only after a
		// successful fetch reports another page.
		String lastId = mData4Show.get(mData4Show.size() - 1).getRemoteId();
		new DataListGetAsyncTask().execute(lastId, "2");
	}

	/**
	 * Notifies the adapter, then shows the empty layout with its text when the list has no items
	 * and hides it otherwise.
	 */
	private void refreshListView() {
		// 刷新适配器
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		// 是否显示空白页
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("暂无数据信息");
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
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
			mDataXLv.setPullLoadEnable(false);
		} catch (Exception e) {
		}
	}

	/**
	 * 搜索数据
	 * 
	 * @param inputStr
	 *            根据指定关键字搜索
	 */
	public void searchData(String inputStr) {
		// The same keyword with results already shown returns early; an empty list lets the same
		// keyword be searched again, for example after clearData.
		if (keyword.equals(inputStr) && mData4Show.size() > 0) {
			return;
		} else {
			keyword = inputStr;
			new DataListGetAsyncTask().execute("", "0");
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_chat_chatroom");
		}
	}
	
	
	private class DataListGetAsyncTask extends AsyncTask<String, String, String> {

		SearchApi restApi = new SearchApi();
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String last_id = params[0];
			// Parsed on the worker thread and read later in onPostExecute: 0 and 1 replace the
			// list, 2 appends the next page.
			refreshType = Integer.valueOf(params[1]);
			// The keyword field is read here when the task runs, so a searchData call made while
			// this task waits changes what it sends.
			return restApi.chatSearchGet(last_id, keyword,3);
		}

		@Override
		protected void onPostExecute(String result) {
			// Called before checking the result so the pull indicators stop and the refresh time
			// updates whichever way the request ends.
			onLoad();
			// Success is recognised only by this exact result string; any other text is treated as
			// an error message.
			if (result.equals("Request Success")) {
				List<?> dataList = restApi.getChatDataList();
				// 下拉刷新则清空列表
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				}
				for (int i = 0; i < dataList.size(); i++) {
					mData4Show.add((SearchChatData) dataList.get(i));
				}
				// 是否显示加载更多
				if (restApi.hasNextPage()) {
					mDataXLv.setPullLoadEnable(true);
				} else {
					mDataXLv.setPullLoadEnable(false);
				}
				
				refreshListView();
			} else if (getActivity() != null) {
				// The error text goes to a toast only while an activity is attached; existing
				// results stay in place.
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Replaces any dialog still held; dismissDialog closes it but leaves the field set, so the
	 * next call here closes it once more.
	 */
	public void showDialog(String msg){
		if(waitingDlg!=null){
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), msg);
		waitingDlg.showDlg();
	}
	
	public void dismissDialog() {
		if(waitingDlg!=null){
			waitingDlg.closeDlg();
		}
	}
	
	/**
	 * Reads strings through the application's resources, so it does not depend on this fragment
	 * being attached.
	 */
	public String resourceString(int opid){
		return BaseApplication.getInstance().getResources().getString(opid);
	} 
}
