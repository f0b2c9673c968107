/*
 * Shows the user's bean balance and a paged history list with pull-to-refresh and load-more.
 * onCreate binds the views and starts a "refresh" load. getLoveBeanHistoryTask fetches one page
 * after the cursor lastId and appends it to mBeanDataList, clearing the list first on refresh. It
 * then moves lastId to the last item's id and enables load-more only while the API reports more
 * pages. refreshView then shows either the list or an empty message; the balance comes from the
 * logged-in user info, not from the history call.
 */
package com.mi.mobile.patient.act.more;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.presenter.api.LoveBeanAPi;
import com.mi.mobile.patient.presenter.data.LoveBeanData;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

public class LoveBeanActivity extends BaseActivity {
	//top view
	private Button mTopLeft;
	private TextView mTopTitle;
	private TextView mTopRightTv;
			
	private TextView mBeanBalance;   //可用豆币

	private XListView mBeanListview;

	private LoveBeanAdapter mAdapter;
	/**
	 * Shared with mAdapter by reference, so adding to or clearing this list changes what is shown
	 * after notifyDataSetChanged.
	 */
	private List<LoveBeanData> mBeanDataList = new ArrayList<LoveBeanData>();

	private LoveBeanActivity mInstance;

	private RelativeLayout mEmptyRl;  //empty view
	private TextView mEmptyTv;
	/**
	 * Paging cursor: null requests the first page, and after each load it holds getLastId of the
	 * last item received.
	 */
	private String lastId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love_bean);
		mInstance = this;
		getView();
		setView();
		// The "refresh" argument makes the task clear the list before it adds the page.
		new getLoveBeanHistoryTask().execute("refresh");
	}

	private void getView() {
		mTopLeft =  (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitle = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		mBeanBalance = (TextView) findViewById(R.id.love_bean_balance);
		mBeanListview = (XListView) findViewById(R.id.love_bean_mlv);
		mEmptyRl = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyTv = (TextView) findViewById(R.id.common_empty_tv);
	}
	
	private void setView() {
		mBeanBalance.setText("……");
		// The list and the empty view both start hidden; refreshView shows one of them after the
		// first load.
		mBeanListview.setVisibility(View.GONE);
		mBeanListview.setXListViewListener(myXListViewListener);
		mBeanListview.setPullLoadEnable(true);
		mBeanListview.setPullRefreshEnable(true);
		mEmptyRl.setVisibility(View.GONE);
		
		mTopTitle.setText(getResources().getString(R.string.account_lovebean));
		mTopLeft.setOnClickListener(myOnClick);
		
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText("抢豆攻略");
		mTopRightTv.setOnClickListener(myOnClick);
		
		mAdapter = new LoveBeanAdapter(mInstance, mBeanDataList);
		mBeanListview.setAdapter(mAdapter);
	}
	
	OnClickListener myOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				mInstance.finish();
				break;
			case R.id.common_navbar_right_tv: //抢豆攻略
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_setting_bean");
				Intent intent = new Intent(LoveBeanActivity.this, WebViewActivity.class);
				intent.putExtra("web_url", ConstData.DOU_INTRO_URL);
				intent.putExtra("web_name", LoveBeanActivity.this.resourceString(R.string.about_item_1_1));
				intent.putExtra("show_more", false);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	
	XListView.IXListViewListener myXListViewListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// The list is cleared and lastId reset before the task runs, so the request starts
			// again from the first page.
			mBeanDataList.clear();
			mAdapter.notifyDataSetChanged();
			lastId = null;
			new getLoveBeanHistoryTask().execute("refresh");
		}
		
		@Override
		public void onLoadMore() {
			// Load-more keeps lastId, so the next page continues after the last item already
			// shown.
			new getLoveBeanHistoryTask().execute("load");
		}
	};
	
	/**
	 * Ends whichever refresh or load-more is running and stamps the refresh time; it runs at the
	 * start of every task completion.
	 */
	private void onLoad() {
		mBeanListview.stopRefresh();
		mBeanListview.stopLoadMore();
		mBeanListview.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	private void refreshView(){
		int lovebeanNum = 0;
		try {
			// If loginUserInfo or getLoveBean throws, the balance shows 0.
			lovebeanNum = BaseApplication.loginUserInfo.getLoveBean();
		} catch (Exception e) {
		}
		mBeanBalance.setText(String.valueOf(lovebeanNum));
		
		// Example: after a refresh that returns no items, the list is hidden and 暂无记录 is shown
		// instead.
		if (mBeanDataList != null && (! mBeanDataList.isEmpty())){
			mEmptyRl.setVisibility(View.GONE);
			mBeanListview.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}else{   //显示空白内容
			mBeanListview.setVisibility(View.GONE);
			mEmptyTv.setText("暂无记录");
			mEmptyRl.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 获取糖豆记录
	 */
	private class getLoveBeanHistoryTask extends AsyncTask<String , String, String>{
		private LoveBeanAPi loveBeanAPi;
		private String type;  //刷新还是加载更多
		
	    protected void onPreExecute() {
	    	showDialog(getResources().getString(R.string.tips_loading));
	    	loveBeanAPi = new LoveBeanAPi();
	    	super.onPreExecute();
	    }
	    
		@Override
		protected String doInBackground(String... params) {
			// type is stored on the background thread and read in onPostExecute, which AsyncTask
			// runs only after doInBackground finishes.
			type = params[0];
			return loveBeanAPi.getLoveBeanHistoryData(lastId);
		}
	    
	    protected void onPostExecute(String result) {
			onLoad();
			List<LoveBeanData> tempList = loveBeanAPi.getLoveBeanHistory();
			
			if ("refresh".equals(type)) {
				mBeanDataList.clear();
			}
			
			if (tempList != null && (! tempList.isEmpty())) {
				for (LoveBeanData loveBeanData : tempList) {
					mBeanDataList.add(loveBeanData);
					// Example: a page of three items leaves lastId at the third item's getLastId,
					// while an empty page leaves lastId unchanged.
					lastId = loveBeanData.getLastId();
				}
			}
			
			// Load-more is turned off when the API reports no further page, and stays off until a
			// later load reports more pages.
			if (loveBeanAPi.getLoveBeanHistoryHasNext()) {
				mBeanListview.setPullLoadEnable(true);
			} else {
				mBeanListview.setPullLoadEnable(false);
			}
			
			refreshView();
			dismissDialog();
	    	super.onPostExecute(result);
	    }
	}
}
