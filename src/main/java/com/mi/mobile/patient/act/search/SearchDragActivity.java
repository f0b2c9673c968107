/*
 * Searches drag entries by keyword and lists them with pull-down refresh and pull-up paging.
 * searchEvent, reached from the search button and from refresh, starts a SearchGetAsyncTask for
 * the first page. Load-more starts one from the remote id of the last shown item. The task calls
 * TreatApi.dragSearchGet in the background, then clears or extends mData4Show, sets load-more from
 * hasNextPage and redraws. Tapping an entry opens WebDetailActivity with its url, id, title and
 * the drug web type.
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
import com.mi.mobile.patient.api.TreatApi;
import com.mi.mobile.patient.data.DragData;
import com.mi.mobile.patient.fragments.adapter.DragAdapter;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchDragActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Button mTopBackBtn, mSearchBtn;
	private XListView mSearchXLv;
	private EditText mInputEt;
	
	private DragAdapter mAdapter;
	/**
	 * Same list instance the DragAdapter reads; results are added and cleared here in place and
	 * shown through notifyDataSetChanged in refreshListView.
	 */
	private List<DragData> mData4Show = new ArrayList<DragData>();

	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_search_drag);
		findViews();
		setViews();
	}
	
	private void findViews(){
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		
		mInputEt = (EditText) findViewById(R.id.search_input_et);
		
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		
		mSearchXLv = (XListView) findViewById(R.id.search_drag_mlv);
	}
	
	private void setViews(){
		mTopBackBtn.setOnClickListener(onClick);
		mSearchBtn.setOnClickListener(onClick);
		
		mSearchXLv.setOnItemClickListener(onItemClick);
		// Paging stays off until a successful response says there is a next page.
		mSearchXLv.setPullLoadEnable(false);
		mSearchXLv.setPullRefreshEnable(true);
		mSearchXLv.setXListViewListener(this);
		
		mAdapter = new DragAdapter(this, mData4Show);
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
		// A blank keyword produces a toast and no request; leading or trailing spaces are kept as
		// typed.
		if(keyword !=null && !keyword.equals("")){
			// Empty last id requests the first page; type "0" tells onPostExecute to clear the
			// list so new results replace old ones.
			new SearchGetAsyncTask().execute("", "0", keyword);
		}else{
			Toast.makeText(this.getApplicationContext(), resourceString(R.string.input_is_null), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Called at the end of every task so the pull indicators stop whether the request succeeded or
	 * not, and the header shows the current time.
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
		// Continues from the remote id of the last shown entry; type "2" skips the clearing step
		// in onPostExecute so this page is appended.
		new SearchGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(),"2", keyword);
	}
	
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			//mSearchXLv 添加了headerView 所以pos需要减一
			DragData data = mData4Show.get(pos - 1);
			// Entries without a web url only show a default-detail toast.
			if (data != null && !StringUtil.isEmpty(data.getWebUrl())) {
				Intent intent = new Intent(SearchDragActivity.this, WebDetailActivity.class);
				intent.putExtra("web_url", data.getWebUrl());
				intent.putExtra("remote_id", data.getRemoteId());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("web_type", String.valueOf(ConstData.DRUG_TYPE));
				startActivity(intent);
			} else {
				Toast.makeText(SearchDragActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private class SearchGetAsyncTask extends AsyncTask<String, String, String>{
		TreatApi infoApi = new TreatApi();
		/**
		 * Carries the mode from doInBackground to onPostExecute: 0 or 1 replaces the list, other
		 * values append.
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
			// The keyword comes first here and the last id second; the returned string is a
			// status, and the entries plus the next-page flag are read back from infoApi
			// afterwards.
			return infoApi.dragSearchGet(keyword, lastId + "");
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Success is decided by exact string match; any other result is shown to the user as
			// is and the current list stays untouched.
			if (result.equals("Request Success")) {
				List<DragData> list = infoApi.getDragList();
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
				// hasNextPage decides whether the user may pull up for more; when it is false the
				// list ends at the current results.
				if (infoApi.hasNextPage()) {
					mSearchXLv.setPullLoadEnable(true);
				} else {
					mSearchXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(SearchDragActivity.this.getApplicationContext(), result,Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Notifies the adapter and shows the empty panel with its tip whenever mData4Show ends up with
	 * zero entries.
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
