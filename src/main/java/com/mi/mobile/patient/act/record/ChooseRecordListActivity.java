/*
 * Lets the user pick one record from a searchable list fetched from the server, then returns it to
 * the calling screen as a result. RecordListGetAsyncTask does every load: on create, on
 * pull-to-refresh, on load-more and on search. Its onPostExecute replaces or extends mData4Show,
 * which the adapter holds by reference, and then redraws the list and the empty view. The
 * selection lives in the adapter. The top-right button reads it, builds a ForwardBean with content
 * and title extras, sets RESULT_OK and finishes. The "is_from_fund" extra only changes that
 * button's label.
 */
package com.mi.mobile.patient.act.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.presenter.api.RecordApi;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseRecordListActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView mTopTitleTv, mTopRightTv;
	private Button mTopBackBtn;
	
	private ChooseRecordListAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so rows update by changing this list and calling
	 * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<RecordData> mData4Show = new ArrayList<RecordData>();
	private XListView mInfoXLv;
	private ImageView mSearchIv;
	private EditText mSearchEt;
	
	//Empty Content View
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	//listview搜索文本
	private String mSearchStr = "";
	/**
	 * Read from the "is_from_fund" intent extra; in this class it only picks the top-right label.
	 */
	private boolean isFromFund = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_record_list);
		
		isFromFund = getIntent().getBooleanExtra("is_from_fund", false);
		
		findViews();
		setViews();
		
		// First load uses an empty max id and refresh type 0, so the list is cleared and filled
		// from the first page.
		new RecordListGetAsyncTask().execute("","0");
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
		mTopTitleTv.setText("选择病历夹");
		mTopBackBtn.setOnClickListener(onClick);
		
		mTopRightTv.setVisibility(View.VISIBLE);
		if(isFromFund){
			mTopRightTv.setText("确定");
		}else{
			mTopRightTv.setText("发送");
		}
		mTopRightTv.setOnClickListener(onClick);
		
		mSearchIv.setOnClickListener(onClick);
		
		// Load-more starts disabled; onPostExecute turns it on only when the response reports a
		// next page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		mAdapter = new ChooseRecordListAdapter(this, mData4Show); 
		mInfoXLv.setAdapter(mAdapter);
	}
	
	/**
	 * Runs after every response, successful or not, so the pull header and footer stop spinning
	 * and the refresh time is stamped.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	/**
	 * XListView监听事件
	 */
	@Override
	public void onRefresh() {
		new RecordListGetAsyncTask().execute("", "0");
	}

	@Override
	public void onLoadMore() {
		// Pages by passing the remote id of the last shown row as the max id, with type 2 so the
		// results are appended instead of replacing the list.
		new RecordListGetAsyncTask().execute(mData4Show.get(mData4Show.size()-1).getRemoteId(),"2");
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.common_navbar_right_tv:
				// A null or empty chosen id means nothing is picked, which is also the state after
				// a search resets the selection.
				if(mAdapter.getChooseId() == null || mAdapter.getChooseId().equals("")){
					Toast.makeText(getApplicationContext(), "请选择病历", Toast.LENGTH_SHORT).show();
				}else{
					RecordData info = mAdapter.getRecordData();
					ForwardBean fb = new ForwardBean();
					fb.setId(info.getRemoteId());
					fb.setTitle(info.getTitle()+"");
					if(info.getContent() == null || info.getContent().equals("")){
						fb.setContent("来自:"+info.getName());
					}else{
						fb.setContent("来自:"+info.getName());
					}
					// Only the first file's small url becomes the forward image; the full file
					// list also goes to the shared fund project holder when that holder is set.
					if(info.getFileList() != null && !info.getFileList().isEmpty()){
						fb.setImg(info.getFileList().get(0).getSmallUrl());
						if(BaseApplication.mFundPrjectDataTmp!=null){
							BaseApplication.mFundPrjectDataTmp.setRecordFiles(info.getFileList());
						}
					}
					fb.setType(ConstData.RECORD_TYPE+"");

					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("forwardBean", fb);
					// The "content" extra is always present: the record's content, or an empty
					// string when it has none.
					if(info.getContent() != null && !info.getContent().equals("")){
						bundle.putString("content", info.getContent()+"");
					}else{
						bundle.putString("content", "");				
					}
					bundle.putString("title", info.getTitle()+"");
					it.putExtras(bundle);
					ChooseRecordListActivity.this.setResult(RESULT_OK, it);
					finish();
				}
				break;
			case R.id.record_search_iv:
				String searchStr = mSearchEt.getText().toString();
				if(searchStr==null||searchStr.equals("")){
					mSearchStr = "";
				}
				// The selection is cleared before reloading because the chosen row may not appear
				// in the new results; the reload starts from the first page using the new search
				// text.
				mAdapter.resetChooseId();
				mSearchStr = searchStr;
				new RecordListGetAsyncTask().execute("", "0");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 重设数据内容显示
	 */
	private void refreshListView() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		// The empty-state view shows only when no rows remain after the adapter is notified.
		if(mData4Show.size() == 0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText("暂无病历信息");
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		System.gc();
	}
	
	/**
	 * 获取信息列表
	 */
	private class RecordListGetAsyncTask extends AsyncTask<String, String, String> {
		RecordApi restApi = new RecordApi();
		/**
		 * Set from the second execute parameter in doInBackground and read in onPostExecute to
		 * decide between replacing and appending.
		 */
		int refreshType = 0;	//刷新类型:0主动,1被动,2翻页
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the max id and params[1] is the refresh type as a decimal string; a
			// non-numeric type makes Integer.valueOf throw.
			String maxIdStr = params[0];
			refreshType = Integer.valueOf(params[1]);
			// The search text is read from the activity field when the task runs, so a search and
			// a refresh use whatever text was last stored there.
			String data = restApi.recordListGet(maxIdStr+"", mSearchStr, "");
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Only the exact string "Request Success" counts as success; any other result is shown
			// as a toast and the list is left unchanged.
			if (result.equals("Request Success")) {
				List<RecordData> dataList = restApi.getInfoList();
				// Types 0 and 1 clear the list first, while type 2 skips the switch, so with 10
				// rows shown a load-more returning 10 gives 20.
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				}
				
				for (int i = 0; i < dataList.size(); i++) {
					RecordData info = dataList.get(i);
					mData4Show.add(info);
				}
				
				if(restApi.hasNextPage()){
					mInfoXLv.setPullLoadEnable(true);
				}else{
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			}else{
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
