/*
 * Shows a paged list of story documents in an XListView that uses its own pull-to-refresh and
 * load-more, with an empty-state panel drawn over it. On the first onActivityCreated it requests
 * the first page, and after data has arrived it only redraws. Each response replaces the list
 * (types 0 and 1) or appends a page (type 2), and refreshListView then toggles load-more, redraws
 * and shows or hides the empty panel. The reset link in that panel clears the tag selection in
 * TabMainIndexFragment and reloads with no filters.
 */
package com.mi.mobile.patient.fragments.child;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.mi.mobile.patient.fragments.TabMainIndexFragment;
import com.mi.mobile.patient.fragments.adapter.IndexStoryAdapter;
import com.mi.mobile.patient.presenter.api.DocumentApi;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IndexStoryFragment extends Fragment implements XListView.IXListViewListener {
	
	private IndexStoryAdapter mAdapter;
	private InputMethodManager mInputMethodManager;

	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private TextView mEmptyResetTv;
	private XListView mDataXLv;			
		
	/**
	 * There is no placeholder row here, so list index 0 is the first document.
	 */
	private List<DocumentData> mData4Show = new ArrayList<DocumentData>();
	
	private String mTagId = "";
	private String mDiseaseId = "";
		
	/**
	 * hasNext comes from the last successful response, isLoading guards against overlapping page
	 * requests, and isLoaded becomes true after the first response of any outcome.
	 */
	private boolean hasNext = false;
	private boolean isLoading = false;	
	private boolean isLoaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.fragment_index_story, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);		

		findViews();
		setViews();
		
		if(!isLoaded){
			// The dialog is shown only when tab position 1 is current, but every response
			// dismisses it.
			if(TabMainIndexFragment.currentPos == 1)
				showDialog(resourceString(R.string.tips_loading));
			
			new InfoListGetAsyncTask().execute("", "0");
		}else{
			refreshListView();
		}							
	}
	
	private void findViews() {		
		mEmptyContentRL = (RelativeLayout) getView().findViewById(R.id.common_empty_rl);	
		mEmptyContentTv = (TextView) getView().findViewById(R.id.common_empty_tv);	
		mEmptyResetTv = (TextView) getView().findViewById(R.id.common_empty_reset_tv);	
		
		mDataXLv = (XListView) getView().findViewById(R.id.story_list);
	}

	private void setViews() {				
		mDataXLv.setPullLoadEnable(false);
		// Pull-to-refresh is on from the start, and load-more is enabled later only when hasNext
		// is true.
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);	
		
		mAdapter = new IndexStoryAdapter(getActivity(), mData4Show);
		mDataXLv.setAdapter(mAdapter);		
		
		mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {				
				//点击位置需要减1，向后调整一位
				int pos = arg2 - 1;
				
				// With the one-position offset, arg2 = 1 maps to index 0, the first document.
				DocumentData data = mData4Show.get(pos);
				if(data != null && !StringUtil.isEmpty(data.getWebUrl())){
					// Records a "story_item" analytics event before opening the detail screen.
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "story_item");
					
					Intent intent = new Intent(getActivity(), WebDetailActivity.class);						
					intent.putExtra("remote_id", data.getRemoteId());
					intent.putExtra("web_url", data.getWebUrl());
					intent.putExtra("title", data.getTitle());
					intent.putExtra("is_collcted", data.isCollect());
					intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
					
					FileData fileData = data.getFileData();
					// The share photo is added only when the file data and its mid URL are present
					// and non-empty.
					if(fileData != null && fileData.getMidUrl() != null && !fileData.getMidUrl().equals("")){
						intent.putExtra("share_photo", fileData.getMidUrl());
					}
					
					if(!StringUtil.isEmpty(data.getContent())){
						intent.putExtra("web_content", data.getContent());
					}						
					
					intent.putExtra("web_item_type", 10);
										
					getActivity().startActivity(intent);
					
					// The view count is bumped only in memory, and onResume redraws the list so
					// the new count shows.
					int viewCount = mData4Show.get(pos).getViewNum();
					viewCount ++;
					mData4Show.get(pos).setViewNum(viewCount);	
				}else{		
					Toast.makeText(getActivity(), "文章已不存在", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
		mEmptyResetTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Clears the tag selection in the parent tab fragment first, so it matches the
				// empty filters used for the reload.
				TabMainIndexFragment.mInstance.resetTagSelect();
				filterData("", "");
			}
		});
	}
	
	void hideSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();		
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	@Override
	public void onRefresh() {		
		// Pull-to-refresh always reloads the first page and replaces the list.
		new InfoListGetAsyncTask().execute("", "0");
	}
	
	@Override
	public void onLoadMore() {
		if(!isLoading){			
			isLoading = true;
			// The last document's remote id is the paging cursor, and type "2" appends.
			new InfoListGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2");
		}
	}

	@Override
	public void onPause() {	
		super.onPause();
		MobclickAgent.onPageEnd("FundScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("FundScreen");
	}
	
	public  void refreshData(){
		// The first page is requested again only if no response has arrived yet or the list is
		// empty.
		if(!isLoaded || mData4Show.size() == 0)
			new InfoListGetAsyncTask().execute("", "0");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	private void refreshListView(){		
		if(hasNext){
			mDataXLv.setPullLoadEnable(true);
		}else{
			mDataXLv.setPullLoadEnable(false);
		}
		
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		
		// With no tag or disease filter, the empty panel shows a no-data message and hides the
		// reset link. With a filter set, it shows a no-match message and offers the reset.
		if(mData4Show.size() == 0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			
			if(StringUtil.isEmpty(mTagId) && StringUtil.isEmpty(mDiseaseId)){
				mEmptyContentTv.setText("暂无数据信息");
				mEmptyResetTv.setVisibility(View.GONE);
			}else{
				mEmptyContentTv.setText("未查询到相关数据信息");
				mEmptyResetTv.setVisibility(View.VISIBLE);
			}			
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}		
	}
	
	public void scrollTop(){
		try {
			if(mData4Show.size() > 0){				
				mDataXLv.setSelection(0);				
			}
		} catch (Exception e) {
		}
	}
	
	private class InfoListGetAsyncTask extends AsyncTask<String, String, String> {
		
		DocumentApi restApi = new DocumentApi();
		// 0 and 1 reload the list from the start, 2 appends the next page
		int refreshType = 0;				
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Records a "story_list" analytics event on the UI thread before every request.
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "story_list");
		}
		
		@Override
		protected String doInBackground(String... params) {										
			String last_id = params[0];
			refreshType = Integer.valueOf(params[1]);											
			// Runs off the UI thread and sends the cursor along with the disease and tag filters
			// as they are when the request starts.
			return restApi.documentListGet(last_id, "", 4, mDiseaseId, mTagId);
		}
		
		@Override
		protected void onPostExecute(String result) {				
			// The UI is reset before the result is checked, so failures also stop the indicators
			// and dismiss the dialog.
			isLoading = false;
			onLoad();	
			
			dismissDialog();
			isLoaded = true;
			
			if(result.equals("Request Success")) {
				List<DocumentData> list = restApi.getInfoList();
				switch(refreshType){
					case 1:				
					case 0:						
						// A reload only clears the list because there is no placeholder row to
						// rebuild.
						mData4Show.clear();							
						break;
					case 2:
					default:
						break;
				}
	
				for (int i = 0; i < list.size(); i++){
					mData4Show.add(list.get(i));					
				}
				hasNext = restApi.hasNextPage();
				
				refreshListView();			
			}else{					
				// On failure the message is shown as a toast, and the list and the empty panel
				// stay as they were.
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}
	}
	
	public void filterData(String diseaseId, String tagId){
		// The filters are stored so later load-more and refresh requests keep using them until
		// they are changed.
		mTagId = tagId;
		mDiseaseId = diseaseId;
		
		showDialog(resourceString(R.string.tips_loading));
		
		new InfoListGetAsyncTask().execute("", "0");		
	}
	
	public void showDialog(String msg){		
		BaseApplication.getInstance().showDialog(getActivity(), msg);
	}
	
	public void dismissDialog(){		
		BaseApplication.getInstance().dismissDialog();
	}

	public String resourceString(int id){		
		return BaseApplication.getInstance().getResources().getString(id);
	}
}
