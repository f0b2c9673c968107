/*
 * Searches sick-case entries by keyword and shows them in a pull-to-refresh list that loads
 * further pages on demand. The search button and pull-down refresh call searchEvent, which starts
 * a SearchGetAsyncTask for the first page. Pull-up load-more passes the remote id of the last
 * shown entry instead. The task calls SickcaseApi.sickcaseListModeGet in the background, then
 * clears or extends mData4Show, sets load-more from hasNextPage and redraws. Tapping an entry
 * opens WebDetailActivity with its id, url, title, collected flag and the document web type.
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
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.api.SickcaseApi;
import com.mi.mobile.patient.data.InfomationData;
import com.mi.mobile.patient.fragments.adapter.SickCaseAdapter;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchSickcaseActivity extends BaseActivity implements
		XListView.IXListViewListener{

	/** top views **/
	private Button mTopBackBtn, mSearchBtn;
	private XListView mInfoXLv;
	private EditText mInputEt;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private SickCaseAdapter mAdapter;
	/**
	 * Shared with SickCaseAdapter; the task changes this list in place and refreshListView tells
	 * the adapter to redraw, so it must not be replaced by another instance.
	 */
	private List<InfomationData> mData4Show = new ArrayList<InfomationData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_search_sickcase);

		findViews();
		setViews();
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mInputEt = (EditText) findViewById(R.id.search_input_et);
		
		mInfoXLv = (XListView) findViewById(R.id.search_sickcase_mlv);
		
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mSearchBtn.setOnClickListener(onClick);
		
		// Load-more is disabled until a successful page reports that more results exist.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		mInfoXLv.setOnItemClickListener(onItemClick);
		mAdapter = new SickCaseAdapter(this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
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
		// Empty input gives a toast and skips the request; text is not trimmed before sending.
		if(keyword !=null && !keyword.equals("")){
			// The empty last id asks for the first page and type "0" makes onPostExecute discard
			// earlier results.
			new SearchGetAsyncTask().execute("", "0", keyword);
		}else{
			Toast.makeText(this.getApplicationContext(), resourceString(R.string.input_is_null), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs after each request completes, so both pull indicators stop and the refresh time is
	 * updated even when the request failed.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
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
		// Pages from the last shown entry's remote id; type "2" makes onPostExecute append rather
		// than clear.
		new SearchGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(),"2", keyword);
	}
	
	
	
	
	
	public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			//mInfoXLv 添加了headerView 所以pos需要减一
			InfomationData data = mData4Show.get(arg2 - 1);
			// An entry without a web url only shows a default-detail toast.
			if (data != null && !StringUtil.isEmpty(data.getWebUrl())) {
				Intent intent = new Intent(SearchSickcaseActivity.this, WebDetailActivity.class);
				intent.putExtra("remote_id", data.getRemoteId());
				intent.putExtra("web_url", data.getWebUrl());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
				// Passes the entry's collected state along with the other extras so the detail
				// screen receives it.
				intent.putExtra("is_collcted", data.isCollect());
				startActivity(intent);
			} else {
				Toast.makeText(SearchSickcaseActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	private class SearchGetAsyncTask extends AsyncTask<String, String, String>{
		SickcaseApi restApi = new SickcaseApi();
		/**
		 * Set in doInBackground from params[1]; 0 or 1 clears mData4Show before adding, 2 appends.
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
			// Here the last id comes first and the keyword second; only a status string is
			// returned, and the entries and paging flag are then read from restApi.
			return restApi.sickcaseListModeGet(lastId + "", params[2]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Only "Request Success" counts as success; other strings are shown in a toast made
			// with the application context, and the list is left as it was.
			if(result.equals("Request Success")){
				List<InfomationData> circles = restApi.getInfoList();
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				default:
					break;
				}
				for (int i = 0; i < circles.size(); i++) {
					mData4Show.add(circles.get(i));
				}
				// When no next page is reported, pull-up is switched off so the list ends at the
				// current results.
				if (restApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Notifies the adapter and shows the empty-content panel with its tip whenever no entries are
	 * left to show.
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
