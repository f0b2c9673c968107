/*
 * Shows a pull-to-refresh list of recommended groups, fetched ten at a time through
 * GroupApi.getRecommCir, with a title-bar link to NewGroupActivity. onCreate, onRefresh and
 * onLoadMore each put the page to request in pageTmpNum and start a GetRecommCirTask. The task
 * fetches in the background, then on the UI thread either rebuilds or extends mData4Show, the same
 * list the GroupRecomAdapter draws. Each fetched group becomes a BottleData of type 3 and message
 * type 2. Once the server reports no next page, one type 5 tip row is appended and load-more is
 * switched off.
 */
package com.mi.mobile.patient.act.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.GroupApi;
import com.mi.mobile.patient.presenter.data.BottleData;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

/**推荐群组页面
 * 上下翻页
 *
 */
public class GroupRecomActivity extends BaseActivity implements XListView.IXListViewListener {
	
	///////////////////////////// Defined Field ///////////////////
	// header layout	
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private TextView mTopRightTv;
	
	// middle layout
	private XListView mInfoXLv;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;

	// Data Section
	private List<BottleData> mData4Show = new ArrayList<BottleData>();
	
	private GroupRecomAdapter mAdapter;
	
	/**
	 * Last page that loaded successfully; pageTmpNum is the page being requested and is copied
	 * here only after a successful reply, so a failed load-more retries the same page next time.
	 */
	int pageNum = 1;
	int pageTmpNum = 1;
	
	
	//////////////////////////// Function Implements Section ////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_group_recom);
		
		findViews();
		setViews();
		
		pageTmpNum = 1;
		// The first load uses refresh type 0, which clears the list before page 1 is added.
		new GetRecommCirTask().execute("0");
	}
	
	private void findViews()
	{
		// header layout
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		
		// middle layout
		mInfoXLv = (XListView) findViewById(R.id.group_recom_mlv);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
	}
	
	private void setViews()
	{
		mTopTitleTv.setText("推荐群");
		mTopBackBtn.setOnClickListener(onClick);
		
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText("新建群组");
		mTopRightTv.setOnClickListener(onClick);
		
		// Load-more stays off until a reply says there is a next page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		
		mAdapter = new GroupRecomAdapter(this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		
	}
	
	/**
	 * Stops both the pull-down and the pull-up indicator, whichever one started the task, and
	 * stamps the refresh time; it runs before the result is checked so a failed request also ends
	 * the spinner.
	 */
	private void onLoad()
	{
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	//  监听控件点击事件
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {				
			case R.id.common_navbar_back_btn:
				finish();
				break;

			case R.id.common_navbar_right_tv:
				Intent intent = new Intent(GroupRecomActivity.this, NewGroupActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		pageTmpNum = 1;
		new GetRecommCirTask().execute("0");
	}
	
	/**
	 * 上滑获取更多
	 */
	public void onLoadMore() {
		// Asks for the page after the last successful one, e.g. pageNum 3 gives pageTmpNum 4; type
		// 2 keeps the current rows and appends to them.
		pageTmpNum = pageNum + 1;
		new GetRecommCirTask().execute("2");
	}
	
	/**
	 * 获取推荐群组
	 * refreshType
	 * 0=加载数据，
	 * 1=refresh下拉刷新(覆盖当前显示)，
	 * 2=up加载更多(下一页)
	 */
	private class GetRecommCirTask extends AsyncTask<String, String, String> {

		GroupApi groupApi = new GroupApi();
		
		int refreshType = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {			
			// Kept in a field because onPostExecute needs it to decide whether to clear the list
			// first.
			refreshType = Integer.valueOf(params[0]);
			
			return groupApi.getRecommCir(pageTmpNum+"", "10");
		}

		@Override
		protected void onPostExecute(String result) {
			onLoad();
			
			// Any other returned string is treated as an error message and shown as a toast,
			// leaving the list and pageNum unchanged.
			if (result.equals("Request Success")) {
				
				pageNum = pageTmpNum;
				List<GroupData>  groupList = groupApi.getmGroupInfoList();
				
				switch(refreshType)
				{
					// Types 0 and 1 replace the list, which also drops an earlier trailing tip
					// row; type 2 falls through and appends to what is shown.
					case 0:
					case 1: // new data, then clear all
						mData4Show.clear();
						break;
				}
					
				if(groupList != null && groupList.size() > 0)
				{	
					for(GroupData groupData : groupList)
					{
						BottleData bottleData = new BottleData();									
						
						bottleData.setType(3);
						bottleData.setMessageType(2);
						bottleData.setGroupData(groupData);		
						mData4Show.add(bottleData);
					}
				}
				
				// On the last page the tip row goes after the groups, so even a reply with no
				// groups leaves one row and the empty view stays hidden.
				boolean next = groupApi.hasNextPage();
				if(!next){
					mInfoXLv.setPullLoadEnable(false);
					// trailing "create a group" tip item
					BottleData bottleData = new BottleData();
					bottleData.setType(5);
					mData4Show.add(bottleData);
				}
				else
					mInfoXLv.setPullLoadEnable(true);
				
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 刷新listview
	 */
	private void refreshListView() {
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		// The empty view appears only when there are no rows at all, which after a success means a
		// next page was reported while zero groups came back.
		if(mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);	
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} 
		else
			mEmptyContentRL.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
	}
}
