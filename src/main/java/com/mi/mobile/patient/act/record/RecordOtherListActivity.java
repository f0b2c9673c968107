/*
 * Shows another user's record folders in a pull-to-refresh list, fetched through RecordApi for the
 * user id carried by the launching intent. Every load (first open, pull-down refresh, load-more,
 * search, return from record creation, reload broadcast) runs through RecordListGetAsyncTask. That
 * task calls the API off the main thread and, on success, either replaces or appends to the shared
 * static mData4Show before updating the adapter and the empty-state view. A receiver registered in
 * onCreate and unregistered in onDestroy removes a deleted record by remote id or triggers a full
 * reload.
 */
package com.mi.mobile.patient.act.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.RecordApi;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人病历夹列表界面
 * 
 */
public class RecordOtherListActivity  extends BaseActivity implements XListView.IXListViewListener {
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private TextView mTopRightTv;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private EditText mSearchEt;
	private XListView mInfoXLv;
	private RecordListAdapter mAdapter;
	
	/**
	 * Public and static, so the list outlives this instance and onDestroy must clear it; the
	 * adapter wraps this same list object, so it is changed in place and never reassigned.
	 */
	public static List<RecordData> mData4Show = new ArrayList<RecordData>();
	/**
	 * Index into mData4Show of the last tapped row, set just before the detail screen is opened.
	 */
	public static int mPosition = 0;

	private RecordRefreshRecevier mRecordRefreshRecevier = null;
	private ImageView mSearchIv;
	private String mSearchStr = "";
	private String mUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_record_list);

		// Passed unchanged to every recordListGet call; null if the extra is missing.
		mUserId = this.getIntent().getStringExtra("userId");

		// Registered once per instance here and unregistered in onDestroy.
		if (mRecordRefreshRecevier == null) {
			IntentFilter filter = new IntentFilter(
					"BROADCAST_RECORD_DELETE");
			filter.addAction("BROADCAST_RECORD_RELOAD");
			mRecordRefreshRecevier = new RecordRefreshRecevier();
			this.registerReceiver(mRecordRefreshRecevier, filter);
		}

		findViews();
		setViews();
		
		// An empty cursor with type "0" fetches the first page and replaces the whole list.
		new RecordListGetAsyncTask().execute("", "0");
	}

	private void findViews() {
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		
		mInfoXLv = (XListView) findViewById(R.id.record_mlv);
		mSearchEt = (EditText) findViewById(R.id.record_search_et);
		mSearchIv = (ImageView) findViewById(R.id.record_search_iv);
	}

	private void setViews() {
		mTopTitleTv.setText("病历夹");
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.INVISIBLE);
		mSearchIv.setOnClickListener(onClick);

		// Load-more starts off and is switched on only when a successful response reports a next
		// page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		
		mAdapter = new RecordListAdapter (this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		
		mInfoXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position is one higher than the data index, so tapping position 1 reads
				// mData4Show index 0.
				mPosition = arg2 - 1;
				RecordData data = mData4Show.get(mPosition);
				if (data != null) {
					Intent intent = new Intent(RecordOtherListActivity.this, RecordOtherDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Runs after every response, success or failure, to end whichever pull gesture started the
	 * load and stamp the current time.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		new RecordListGetAsyncTask().execute("", "0");
	}

	@Override
	public void onLoadMore() {
		// With nothing loaded there is no last id to page from, so it falls back to a full
		// first-page load.
		if (mData4Show.isEmpty()) {
			new RecordListGetAsyncTask().execute("", "0");
			return;
		}
		// The last item's remote id is the paging cursor; type "2" makes onPostExecute append
		// instead of clearing.
		String lastId = mData4Show.get(mData4Show.size() - 1).getRemoteId();
		new RecordListGetAsyncTask().execute(lastId, "2");
	}
	
	/**
	 * Params are lastId and refresh type; the result is the API reply string, and the parsed list
	 * is read back from restApi only after success.
	 */
	private class RecordListGetAsyncTask extends AsyncTask<String, String, String>{
		RecordApi restApi = new RecordApi();
		
		/**
		 * Set in doInBackground and read in onPostExecute: 0 or 1 clears the list first, any other
		 * value appends.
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
			// Reads mSearchStr at run time, so the current search term also applies to refreshes
			// and load-more.
			return restApi.recordListGet("" + lastId, mSearchStr, mUserId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Only this exact reply counts as success; any other string is shown as a toast and
			// the list stays as it was.
			if (result.equals("Request Success")) {
				List<RecordData> list = restApi.getInfoList();
				switch (refreshType) {
				case 0:
				case 1: mData4Show.clear(); break;
				default: break;
				}
				for (int i = 0; i < list.size(); i++) mData4Show.add(list.get(i));
				if (restApi.hasNextPage()) mInfoXLv.setPullLoadEnable(true);
				else mInfoXLv.setPullLoadEnable(false);
				refreshListView();
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The empty-state panel appears whenever the list ends up with no items, for example after a
	 * search with no matches.
	 */
	private void refreshListView() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();

		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("暂无病历信息");
		} else
			mEmptyContentRL.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code used when opening RecordCreateActivity; the result code is not
		// checked, so any return reloads the first page.
		switch (requestCode) {
		case 100 :
			new RecordListGetAsyncTask().execute("", "0");
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static list keeps old records from showing when this screen is opened
		// again.
		mData4Show.clear();
		this.unregisterReceiver(mRecordRefreshRecevier);
		System.gc();
	}

	public class RecordRefreshRecevier extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes only the first entry whose remote id matches; a null or empty id changes
			// nothing.
			if (intent.getAction().equals("BROADCAST_RECORD_DELETE")) {//删除病历夹broadcast回调
				String delRemoteId = intent.getStringExtra("record_id");
				if (delRemoteId != null && !delRemoteId.equals("")) {
					for (int i = 0; i < mData4Show.size(); i++) {
						if (delRemoteId.equals(mData4Show.get(i).getRemoteId())) {
							mData4Show.remove(i);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals("BROADCAST_RECORD_RELOAD")){//刷新病历夹broadcast回调
				new RecordListGetAsyncTask().execute("", "0");
			}
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.common_navbar_back_btn://返回
				finish();
				break;
			case R.id.record_search_iv: //搜索
				// The typed text becomes the search term and the list reloads from the first page;
				// an empty box searches with "".
				String input = mSearchEt.getText().toString();
				if (input == null || input.equals("")) mSearchStr = "";
				mSearchStr = input;
				new RecordListGetAsyncTask().execute("", "0");
				break;
			case R.id.common_navbar_right_tv: //新建病历夹
				intent = new Intent(RecordOtherListActivity.this, RecordCreateActivity.class);
				startActivityForResult(intent, 100);
				break;
			}
		}
	};
}
