/*
 * Shows friend results of a chat search in an XListView and opens a contact card when a row is
 * tapped. searchData fetches only when the keyword changes or nothing is listed, running
 * DataListGetAsyncTask with type "0". Pull-to-refresh reruns the task the same way, and load-more
 * passes the last item's remote id with type "2". The task's onPostExecute replaces or extends
 * mData4Show, allows load-more from hasNextPage and toggles the empty-state view.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.presenter.api.SearchApi;
import com.mi.mobile.patient.presenter.data.SearchChatData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchChatFriendFragment extends Fragment implements XListView.IXListViewListener{

	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mDataXLv;
	private SearchChatCommonAdapter mAdapter;
	private List<SearchChatData> mData4Show = new ArrayList<SearchChatData>();//发表信息的总列表
	private String keyword = "";
	private WaitingDialog waitingDlg = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_chat_content, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		findViews();
		setViews();
	}
	
	private void findViews(){
		// The views are looked up in the activity's whole view tree, so this fragment's layout
		// must be attached there by onActivityCreated.
		mEmptyContentRL = (RelativeLayout) getActivity().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getActivity().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView) getActivity().findViewById(R.id.data_mlv);
	}
	private void setViews(){
		mDataXLv.setPullLoadEnable(false);//不允许上滑加载
		mDataXLv.setPullRefreshEnable(true);//允许下拉刷新
		mDataXLv.setXListViewListener(this);
		mAdapter = new SearchChatCommonAdapter(getActivity(), mData4Show, 1);
		mDataXLv.setAdapter(mAdapter);
		mDataXLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position is shifted down by one before indexing mData4Show, so position
				// 1 reads the first entry.
				int position = arg2 - 1;
				SearchChatData data = mData4Show.get(position);
				if (data != null) {
					Intent intent = new Intent(getActivity(), ContactCardActivity.class);
					// The item id is turned into a string and passed to ContactCardActivity under
					// the extra "key".
					intent.putExtra("key", data.getItemId()+"");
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

	@Override
	public void onRefresh() {
		new DataListGetAsyncTask().execute("", "0");
	}
	@Override
	public void onLoadMore() {
		// The last item's remote id is the paging cursor. Load-more is only enabled after a
		// successful fetch reports hasNextPage.
		String lastId = mData4Show.get(mData4Show.size()-1).getRemoteId();
		new DataListGetAsyncTask().execute(lastId, "2");
	}
	/** 
	 * 刷新ListView数据
	 */
	private void refreshListView(){
		
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		if(mData4Show.size() == 0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			// An empty result shows the shared empty layout with fixed text.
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
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			String responseMsg = restApi.chatSearchGet(lastId, keyword, 1);
			return responseMsg;
		}
		@Override
		protected void onPostExecute(String result) {
			onLoad();
			// Only the exact "Request Success" result updates the list. Any other string becomes
			// the toast text, and the toast is skipped once the fragment is detached.
			if(result.equals("Request Success")){
				List<SearchChatData> list = restApi.getChatDataList();
				// Types 0 and 1 replace the list and any other type appends the new page.
				switch (refreshType) {
				case 0:
				case 1://刷新
					mData4Show.clear();		
					break;
				default:
					break;
				}
				for(int i=0; i<list.size(); i++){
					mData4Show.add(list.get(i));
				}
				if(restApi.hasNextPage()){
					mDataXLv.setPullLoadEnable(true);
				}else{
					mDataXLv.setPullLoadEnable(false);
				}
				refreshListView();
			}else if(getActivity() != null){
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Empties the list and disables load-more. The catch covers calls made before the views are
	 * found.
	 */
	public void clearData() {
		try {
			mData4Show.clear();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			mDataXLv.setPullLoadEnable(false);
		} catch (Exception e) {
		}
	}
	
	public void searchData(String inputStr){
		// A repeated keyword is ignored while results are shown. For example, searching "li" twice
		// with results fetches once, but a second "li" after an empty result fetches again.
		if(!keyword.equals(inputStr) || mData4Show.size()<=0){
			keyword = inputStr;
			new DataListGetAsyncTask().execute("", "0");
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_chat_friend");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void showDialog(String message) {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), message);
		waitingDlg.showDlg();
	}
	
	public void dismissDialog() {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
	}
	
	public String resourceString(int strId) {
		String str = BaseApplication.getInstance().getResources().getString(strId);
		return str;
	}
}
