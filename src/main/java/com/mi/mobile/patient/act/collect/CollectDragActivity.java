/*
 * Lists the user's collected drug items with pull-to-refresh, paged load-more and swipe-to-delete,
 * and opens a tapped item in WebDetailActivity. Loading goes through CollectListRGetAsyncTask,
 * which onCreate, both list gestures and the broadcast receiver all start. It requests page
 * pageTmpNum and on success clears or extends mData4Show before calling refreshListView. A swipe
 * deletion drops the row once the server confirms it, and it clears useReceiver so that the
 * following broadcast does not reload the list. The receiver registered in onCreate is released in
 * onDestroy.
 */
package com.mi.mobile.patient.act.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.swipelist.SwipeMenu;
import com.mi.library.swipelist.SwipeMenuCreator;
import com.mi.library.swipelist.SwipeMenuItem;
import com.mi.library.swipelist.SwipeMenuListView;
import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.fragments.adapter.DragAdapter;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.DragData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectDragActivity extends BaseActivity{

	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private SwipeMenuListView mInfoXLv;
	
	private DragAdapter mAdapter;
	/**
	 * Rows shown by DragAdapter. Loads, deletions and item clicks all use it, and each change is
	 * followed by refreshListView so the adapter and the empty panel match it.
	 */
	private List<DragData> mData4Show=new ArrayList<DragData>();
	
	/**
	 * Page most recently loaded with success. Only onPostExecute updates it, so a failed load-more
	 * repeats the same page next time.
	 */
	int pageNum=1;
	/**
	 * Page requested by the next task: 1 for first load, refresh or broadcast reload, and
	 * pageNum+1 for load-more.
	 */
	int pageTmpNum=1;
	
	// broadcast
	private CollectRefreshRecevier mCollectRefreshRecevier=null;
	// skip receiver
	private Boolean useReceiver=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_collect_common);
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_collection_drug");
		// register broadcast
		if(mCollectRefreshRecevier==null){
			// Registers for this single action; onDestroy unregisters the receiver.
			IntentFilter intentFilter = new IntentFilter("BROADCAST_COLLECT_DELETE");
			mCollectRefreshRecevier = new CollectRefreshRecevier();
	        registerReceiver(mCollectRefreshRecevier,intentFilter);
		}
		
		findViews();
		setViews();
		// First load asks for page 1 with type "0", which clears the list before filling it.
		pageTmpNum=1;
		new CollectListRGetAsyncTask().execute("0");
	}

	private void findViews(){
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mEmptyContentRL=(RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv=(TextView) findViewById(R.id.common_empty_tv);
		mInfoXLv = (SwipeMenuListView) findViewById(R.id.collect_mlv);
	}
	
	private void setViews(){
		mTopTitleTv.setText(resourceString(R.string.collect_item_4));
		mTopBackBtn.setOnClickListener(onClick);
		mInfoXLv.setOnItemClickListener(onItemClick);
		// Load-more stays disabled until a response says another page exists.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		
		mInfoXLv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageTmpNum=1;
				new CollectListRGetAsyncTask().execute("0");
			}
			
			@Override
			public void onLoadMore() {
				// With pageNum 2 this asks for page 3. Type "2" skips the clearing switch, so the
				// results are added after the current rows.
				pageTmpNum=pageNum+1;
				new CollectListRGetAsyncTask().execute("2");
			}
		});
		
		mAdapter=new DragAdapter(CollectDragActivity.this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		
		initSwipeMenu();
	}
	
	private void initSwipeMenu(){
		SwipeMenuCreator swipeMenuCreator=new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
				deleteItem.setWidth(DensityUtil.dp2px(CollectDragActivity.this, 80));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};

		mInfoXLv.setMenuCreator(swipeMenuCreator);
		mInfoXLv.setOnMenuItemClickListener( new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position,SwipeMenu menu, int index) {
				switch (index) {
					case 0:
						// skip broadcast refresh
						useReceiver=false;
						//删除收藏
						OptionAsyncTask collectAsyncTask = new OptionAsyncTask(CollectDragActivity.this, true);
						// Only a successful request removes the row. On error the list is
						// unchanged, and useReceiver remains false until a broadcast arrives.
						collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
							@Override
							public void requestSuccess(String result) {
								mData4Show.remove(position);
								refreshListView();
							}
							
							@Override
							public void requestError(String error) {	
								
							}
						});
						// Sends the remote id with "2" and 3; 3 is also the type value on which
						// this screen's receiver reloads.
						collectAsyncTask.execute(mData4Show.get(position).getRemoteId(),"2",String.valueOf(3));
						break;
			    }
				return false;
			}
		});
	}
	
	/**
	 * Stops both indicators because either gesture may have launched the task, then shows the
	 * current local time as the refresh time.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());//简单起见，使用了本地刷新时间
	}

	/**
	 * Shows the empty panel when no rows remain, otherwise hides it, then passes the list to the
	 * adapter.
	 */
	private void refreshListView(){
		if(mData4Show.size()==0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
		mAdapter.refreshAdapter(mData4Show);
	}
	
	// ------------------------------------------------------------------
	// control
	// ------------------------------------------------------------------
	private View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	// ------------------------------------------------------------------
	// listener
	// ------------------------------------------------------------------
	private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos,long id) {
              // Uses pos-1, so position 0 of the list view is not a data row; tapping position 2
              // opens the second entry.
              DragData dragData= mData4Show.get(pos-1);
              Intent intent=new Intent(CollectDragActivity.this,WebDetailActivity.class);
              intent.putExtra("web_url", dragData.getWebUrl());
  			  intent.putExtra("title", dragData.getTitle());
  			  intent.putExtra("remote_id", dragData.getRemoteId());
  			  intent.putExtra("web_type", String.valueOf(ConstData.DRUG_TYPE));
  			  intent.putExtra("is_collcted", true);
  			  startActivity(intent);
		}
	};
	// ------------------------------------------------------------------
	// task
	// ------------------------------------------------------------------
	private class CollectListRGetAsyncTask extends AsyncTask<String,String, String> {

		/**
		 * A fresh CollectApi per task keeps the drug list read in onPostExecute tied to this
		 * request.
		 */
		CollectApi restApi=new CollectApi();
		/**
		 * Set from the first execute argument: 0 for first load, 1 for refresh, 2 for load-more.
		 */
		int refreshType=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			refreshType=Integer.valueOf(params[0]);
			return restApi.collectDragListGet(new StringBuilder(String.valueOf(pageTmpNum)).toString());
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			// Any other result string is shown as a toast, and the rows and pageNum stay as they
			// were.
			if (result.equals("Request Success")) {
				// The requested page becomes current only after success.
				pageNum=pageTmpNum;
				List<DragData> temp=restApi.getDragList();
				// Case 0 falls through to case 1, so both clear the list. Type 2 matches neither
				// case and appends instead.
				switch (refreshType) {
				case 0:
					// initial load
				case 1:
					// refresh
					// clear data
					mData4Show.clear();
					break;
				}
				for(int i=0;i<temp.size();i++){
					mData4Show.add(temp.get(i));
				}

				// Pull-up loading follows the API's next-page flag after every successful
				// response.
				if(restApi.hasNextPage()){
					mInfoXLv.setPullLoadEnable(true);
				}else{
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	// ------------------------------------------------------------------
	// broadcast receiver
	// ------------------------------------------------------------------
	public class CollectRefreshRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			// 接受广播更新数据
			if(useReceiver){
				if (intent.getAction().equals("BROADCAST_COLLECT_DELETE")) {
					// A broadcast without a "type" extra is treated as 3 and triggers a reload
					// here.
					int type = intent.getIntExtra("type", 3);
					if(type==3){
						pageTmpNum=1;
						new CollectListRGetAsyncTask().execute("0");
					}
				}
			}
			// Cleared only by a swipe deletion and restored by every received broadcast, so
			// exactly one broadcast is skipped after each deletion.
			useReceiver=true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		// Resets paging. The unregister call that follows pairs with the registration done in
		// onCreate.
		pageNum=1;
		// unregister broadcast
		unregisterReceiver(mCollectRefreshRecevier);
	}
}
