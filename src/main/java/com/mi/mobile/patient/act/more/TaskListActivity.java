/*
 * Shows the task list in a pull-to-refresh XListView and opens a task's web page when its row is
 * tapped. Every load goes through DataListGetAsyncTask. It fetches one page from TaskApi and
 * either replaces or extends mData4Show, which is the same list object TaskListAdapter draws from,
 * then notifies the adapter and toggles the empty view. The first page is requested with an empty
 * last id and type "0"; further pages pass the last item's remote id with type "2". The isLoading
 * flag is set while a task runs and keeps onResume from starting an overlapping load.
 */
package com.mi.mobile.patient.act.more;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.TaskApi;
import com.mi.mobile.patient.presenter.data.TaskData;
import com.mi.mobile.patient.service.GetNewInfoTask;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐豆任务
 */
public class TaskListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Button mTopBackBtn;
	private TextView mTopTitleTv, mTopRightTv;
	
	private XListView mDataXLv;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	/**
	 * The adapter holds this same list by reference, so changes made here appear once
	 * notifyDataSetChanged is called.
	 */
	private List<TaskData> mData4Show = new ArrayList<TaskData>();
	private TaskListAdapter mAdapter;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_task);
		
		findViews();
		setViews();
		//使用统计
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_task");
		new DataListGetAsyncTask().execute("", "0");
	}
	
	private void findViews(){
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		mDataXLv = (XListView) findViewById(R.id.data_mlv);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
	}
	
	private void setViews(){
		mTopTitleTv.setText("任务中心");
		mTopBackBtn.setOnClickListener(onClick);
		
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText("抢豆攻略");
		mTopRightTv.setOnClickListener(onClick);
		
		// Load-more starts disabled and is switched on only when a reply reports a next page.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		mDataXLv.setOnItemClickListener(onItemClick);
		
		mAdapter = new TaskListAdapter(this, mData4Show, mEmptyContentRL);
		mDataXLv.setAdapter(mAdapter);
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
		// The data index is the click position minus one, so position 1 reads mData4Show at index
		// 0.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			//处理任务中心针对item的点击事件
			TaskData data = mData4Show.get(pos-1);
			if(data != null){
				Intent intent = new Intent(TaskListActivity.this, WebViewActivity.class);
				// The page URL is the task URL plus userId and taskId query parameters: a base u,
				// user 7 and task 3 give u?userId=7&taskId=3. String.valueOf turns a null URL or
				// title into the text "null".
				intent.putExtra("web_url", new StringBuilder(String.valueOf(data.getWebUrl())).append("?userId=").append(PreferenceUtils.getInstance().getUserObjId()).append("&taskId=").append(data.getRemoteId()).toString());
				intent.putExtra("web_name", new StringBuilder(String.valueOf(data.getTitle())).toString());
				intent.putExtra("show_more", false);
				startActivity(intent);
			}
		}};
	
	private View.OnClickListener onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.common_navbar_right_tv:
				//点击抢豆攻略
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_setting_bean");
				Intent intent = new Intent(TaskListActivity.this, WebViewActivity.class);
				intent.putExtra("web_url", ConstData.DOU_INTRO_URL);
				intent.putExtra("web_name", resourceString(R.string.about_item_1_1));
				intent.putExtra("show_more", false);
				startActivity(intent);
				break;
			}
		}};
	
	/**
	 * Called after every reply, success or not, so the pull animations always stop; it ends both
	 * refresh and load-more because one task serves both.
	 */
	private void onLoad(){
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	//下拉刷新
	@Override
	public void onRefresh() {
		new DataListGetAsyncTask().execute("", "0");
	}
	
	//加载更多
	@Override
	public void onLoadMore() {
		// Later pages are keyed by the remote id of the last item shown. On an empty list get(-1)
		// throws, the exception is swallowed and no request starts.
		try{
			new DataListGetAsyncTask().execute(mData4Show.get(mData4Show.size()-1).getRemoteId(), "2");
		}catch(Exception e){}
	}
	
	/**
	 * Shows the empty-content panel with the tips text when the list has no items, and hides it
	 * otherwise.
	 */
	private void refreshListView(){
		if(mAdapter != null){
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
	protected void onResume() {
		super.onResume();
		// execute runs onPreExecute at once, so the load started in onCreate has already set
		// isLoading and the first onResume does not start a second one; later resumes reload the
		// first page.
		if(!isLoading){
			new DataListGetAsyncTask().execute("", "0");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		
		new GetNewInfoTask().execute(1);
	}
	
	private class DataListGetAsyncTask extends AsyncTask<String,String,String> {
		TaskApi restApi = new TaskApi();
		/**
		 * Types 0 and 1 replace the list and type 2 appends to it; the value is set in
		 * doInBackground and read in onPostExecute.
		 */
		int refreshType = 0;
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    isLoading = true;
		    showDialog(resourceString(R.string.tips_loading));
		}
	
		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			return restApi.taskListGet(lastId, false);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			isLoading = false;
			// Only the exact string "Request Success" counts as success; any other result is shown
			// as a toast and the list stays as it was.
			if(result.equals("Request Success")){
				List<TaskData>list = restApi.getDataList();
				
				switch(refreshType){
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					//add更多数据
					break;
				}
				
				// New items go after the clear for types 0 and 1, or after the existing items for
				// type 2, so a second page of 10 following 10 rows gives 20 rows.
				for(int i = 0; i < list.size(); i++){
					mData4Show.add(list.get(i));
				}
				
				if(restApi.hasNextPage()){
					mDataXLv.setPullLoadEnable(true);
				}else{
					mDataXLv.setPullLoadEnable(false);
				}
				refreshListView();
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}
	}
}
