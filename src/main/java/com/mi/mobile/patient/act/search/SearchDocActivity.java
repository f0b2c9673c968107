/*
 * Searches documents by keyword and shows the results in a pull-to-refresh list that can load
 * further pages. The search button and pull-down refresh both go through searchEvent, which starts
 * a SearchGetAsyncTask for the first page. Pull-up load-more starts a task that continues from the
 * remote id of the last shown item. Each task queries DocumentApi off the main thread, then
 * replaces or extends mData4Show, enables load-more according to hasNextPage and redraws the list.
 * Tapping a result opens WebDetailActivity with the item's url, title, id and the document web
 * type.
 */
package com.mi.mobile.patient.act.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.api.DocumentApi;
import com.mi.mobile.patient.data.DocumentData;
import com.mi.mobile.patient.fragments.adapter.TabMainDocumentAdapter;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchDocActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Button mTopBackBtn, mSearchBtn;
	private XListView mSearchXLv;
	private EditText mInputEt;
	private TabMainDocumentAdapter mAdapter;
	/**
	 * Backing list handed to mAdapter in setViews; tasks change it in place and refreshListView
	 * then notifies the adapter, so the field must keep pointing at this same list.
	 */
	private List<DocumentData> mData4Show = new ArrayList<DocumentData>();
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_search_doc);
		findViews();
		setViews();
	}
	
	private void findViews(){
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		
		mInputEt = (EditText) findViewById(R.id.search_input_et);
		
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		
		mSearchXLv = (XListView) findViewById(R.id.search_doc_mlv);
	}
	
	private void setViews(){
		mTopBackBtn.setOnClickListener(onClick);
		mSearchBtn.setOnClickListener(onClick);
		
		mSearchXLv.setOnItemClickListener(onItemClick);
		// Load-more starts off because there is nothing to page through before a first search;
		// onPostExecute turns it on only when the API reports another page.
		mSearchXLv.setPullLoadEnable(false);
		mSearchXLv.setPullRefreshEnable(true);
		mSearchXLv.setXListViewListener(this);
		
		mAdapter = new TabMainDocumentAdapter(this, mData4Show);
		mSearchXLv.setAdapter(mAdapter);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.common_navbar_back_btn:
				finish();
				break;
			// search
			case R.id.search_btn:
				searchEvent();
				break;
			default:
				break;
			}
		}
	};
	
	
	private void searchEvent(){
		closeInputMethod(mSearchBtn);
		String keyword = mInputEt.getText().toString();
		// Empty input gives a toast and sends no request; whitespace is not trimmed, so a keyword
		// of only spaces is still sent.
		if(keyword !=null && !keyword.equals("")){
			// Arguments are last id, refresh type and keyword; the empty id asks for the first
			// page and type "0" makes onPostExecute clear old results before adding new ones.
			new SearchGetAsyncTask().execute("", "0", keyword);
		}else{
			Toast.makeText(this.getApplicationContext(), resourceString(R.string.input_is_null), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs after every task, on success and failure alike, so the list's refresh and load-more
	 * indicators always stop.
	 */
	private void onLoad() {
		mSearchXLv.stopRefresh();
		mSearchXLv.stopLoadMore();
		mSearchXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		searchEvent();
	}

	@Override
	public void onLoadMore() {
		String keyword = mInputEt.getText().toString();
		if(keyword ==null || keyword.equals("")){
			Toast.makeText(this.getApplicationContext(), resourceString(R.string.input_is_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// Type "2" hits the default branch in onPostExecute, so the next page is appended after
		// the current results rather than replacing them.
		new SearchGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(),"2", keyword);
	}
	
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			//mSearchXLv 添加了headerView 所以pos需要减一
			DocumentData data = mData4Show.get(pos - 1);
			// Items with no web url show a default-detail toast instead of opening the detail
			// screen.
			if (data != null && !StringUtil.isEmpty(data.getWebUrl())) {
				Intent intent = new Intent(SearchDocActivity.this, WebDetailActivity.class);
				intent.putExtra("web_url", data.getWebUrl());
				intent.putExtra("title", String.valueOf(data.getTitle()));
				intent.putExtra("remote_id", data.getRemoteId());
				intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
				startActivity(intent);
			} else {
				Toast.makeText(SearchDocActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private class SearchGetAsyncTask extends AsyncTask<String, String, String>{
		DocumentApi infoApi = new DocumentApi();
		/**
		 * Written from params[1] in doInBackground and read in onPostExecute: 0 or 1 clears
		 * mData4Show first, any other value appends.
		 */
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			String keyword = params[2];
			// Returns only a status string; the parsed items and the next-page flag stay inside
			// infoApi, which is why onPostExecute reads them from the same instance.
			return infoApi.documentSearchGet(keyword, lastId + "", 1);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Only the exact text "Request Success" counts as success; any other result string is
			// shown as a toast and the list and load-more state are left as they were.
			if (result.equals("Request Success")) {
				List<DocumentData> list = infoApi.getInfoList();
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				default:
					break;
				}
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				if (infoApi.hasNextPage()) {
					mSearchXLv.setPullLoadEnable(true);
				} else {
					mSearchXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(SearchDocActivity.this.getApplicationContext(), result,Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Redraws from mData4Show and swaps in the empty-content panel with its tip text when the list
	 * holds no results, e.g. after a search that matched nothing.
	 */
	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		if(mData4Show.size() == 0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
	}

}
