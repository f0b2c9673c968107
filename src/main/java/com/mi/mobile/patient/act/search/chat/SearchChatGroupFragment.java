/*
 * Shows chat-group search results in a pull-to-refresh list and opens a group card when a row is
 * tapped. searchData stores the keyword and starts a DataListGetAsyncTask, which calls
 * SearchApi.chatSearchGet in the background. Back on the main thread, the task either replaces or
 * extends mData4Show, and refreshListView then updates the adapter and the empty view. Pull-down
 * reruns the search from the start, and pull-up passes the last item's remote id.
 */
package com.mi.mobile.patient.act.search.chat;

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
import com.mi.mobile.patient.act.chat.GroupCardActivity;
import com.mi.mobile.patient.presenter.api.SearchApi;
import com.mi.mobile.patient.presenter.data.SearchChatData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchChatGroupFragment extends Fragment implements XListView.IXListViewListener {

	// 搜索到的数据
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mDataXLv;
	private SearchChatCommonAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter and is only cleared or appended in place,
	 * never reassigned, so notifyDataSetChanged is enough to show changes.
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

	/**
	 * Looks the views up through the host activity rather than the inflated fragment view, so
	 * these ids must be reachable from the activity once it is created.
	 */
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
				// Clicked positions are one ahead of the data index: position 1 reads
				// mData4Show.get(0).
				int itemPosition = position - 1;
				SearchChatData itemData = mData4Show.get(itemPosition);
				if (itemData != null) {
					// 打开群名片
					Intent intent = new Intent(getActivity(), GroupCardActivity.class);
					intent.putExtra("emGroupId", itemData.getItemId()+"");
					startActivity(intent);
				}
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
		// Reads the last loaded item, so it needs a non-empty list; pull-up loading is only turned
		// on in onPostExecute after a successful fetch.
		String lastId = mData4Show.get(mData4Show.size() - 1).getRemoteId();
		new DataListGetAsyncTask().execute(lastId, "2");
	}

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

	/**
	 * Empties the results without touching keyword, so a later searchData with the same text
	 * fetches again; any exception, such as mDataXLv still being null before onActivityCreated, is
	 * swallowed.
	 */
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
		// A repeat of the same keyword is ignored only while results are shown; if the earlier
		// search found nothing, the same keyword is searched again.
		if (keyword.equals(inputStr) && mData4Show.size() > 0) {
			return;
		} else {
			keyword = inputStr;
			new DataListGetAsyncTask().execute("", "0");
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_chat_group");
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
			// "0" marks a fresh search and "2" a next-page load; onPostExecute clears the list for
			// 0 or 1 and appends for any other value.
			refreshType = Integer.valueOf(params[1]);
			return restApi.chatSearchGet(last_id, keyword, 2);
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops the refresh and load-more indicators first, so they end on both success and
			// failure.
			onLoad();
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
				// On failure the returned text is shown as a toast if an activity is still
				// attached; the list and load-more state stay as they were.
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Closes any dialog still held before creating and showing a new one; dismissDialog closes but
	 * keeps the reference.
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
	
	public String resourceString(int opid){
		return BaseApplication.getInstance().getResources().getString(opid);
	} 
}
