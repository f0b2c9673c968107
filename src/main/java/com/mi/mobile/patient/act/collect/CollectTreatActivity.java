/*
 * Shows the user's collected treatment items in a pull-to-refresh list, deletes an item on swipe
 * and opens an item's web page on tap. onCreate registers a broadcast receiver, wires the views
 * and starts TreatListGetAsyncTask. That task runs for the first load, for pull-to-refresh, for
 * load-more and for the receiver, and all of them feed the shared mData4Show list that the adapter
 * shows. Each run takes a last-id cursor and a refresh type, and the type decides whether the
 * results replace the list or are added to it. The useReceiver flag ties the swipe delete to the
 * receiver, and onDestroy unregisters the receiver that onCreate registered.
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
import com.mi.mobile.patient.fragments.adapter.CollectTreatAdapter;
import com.mi.mobile.patient.presenter.api.CollectApi;
import com.mi.mobile.patient.presenter.data.TreatData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectTreatActivity extends BaseActivity {

	private TextView mTopTitleTv, mTopRightTv,mEmptyContentTv;
	private Button mTopBackBtn;
	private RelativeLayout mEmptyContentRL;
	
	private SwipeMenuListView mHospitalXLv;

	/**
	 * Backing list for the adapter, changed in place by the tasks and the delete callback; the
	 * screen only redraws when refreshListView calls notifyDataSetChanged.
	 */
	private List<TreatData> mData4Show = new ArrayList<TreatData>();
	private CollectTreatAdapter mAdapter;
	private CollectRefreshRecevier mCollectRefreshRecevier = null;

	/**
	 * While false, the receiver ignores one delete broadcast and then sets the flag back to true;
	 * the swipe delete clears it before sending its request.
	 */
	private Boolean useReceiver = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_collect_treat);
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "my_collection_treatment");
		
		// The field starts as null, so each activity instance registers exactly once, and the
		// unregisterReceiver call in onDestroy depends on that.
		if (mCollectRefreshRecevier == null) {
			IntentFilter filter = new IntentFilter("BROADCAST_COLLECT_DELETE");
			mCollectRefreshRecevier = new CollectRefreshRecevier();
			this.registerReceiver(mCollectRefreshRecevier, filter);
		}

		findViews();
		setViews();

		// First load uses an empty cursor and type "0", which clears the list before the results
		// are added.
		new TreatListGetAsyncTask().execute(new String[] { "", "0" });

	}

	private void findViews() {

		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);

		mHospitalXLv = (SwipeMenuListView) findViewById(R.id.collect_treat_mlv);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);

	}

	private void setViews() {

		mTopTitleTv.setText(resourceString(R.string.collect_item_3));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.GONE);

		// Load-more stays off until a fetched page reports hasNextPage.
		mHospitalXLv.setPullLoadEnable(false);
		mHospitalXLv.setPullRefreshEnable(true);
		mHospitalXLv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// A pull refresh restarts from an empty cursor with type "1", which replaces the
				// list just as the first load does.
				new TreatListGetAsyncTask().execute(new String[] { "", "1" });
			}

			@Override
			public void onLoadMore() {

				// The last shown item's remote id is the paging cursor. Without one, the pull is
				// just ended.
				if (mData4Show.isEmpty()) {
					onLoad();
					return;
				}
				new TreatListGetAsyncTask().execute(new String[] {
						mData4Show.get(mData4Show.size() - 1).getRemoteId(),
						"2" });
			}

		});

		mAdapter = new CollectTreatAdapter(this, mData4Show);
		mHospitalXLv.setAdapter(mAdapter);
		mHospitalXLv.setOnItemClickListener(onItemClick);

		initSwipeMenu();
	}

	/**
	 * Ends both pull animations and stamps the refresh time; it runs on every task result and when
	 * load-more has no cursor.
	 */
	private void onLoad() {

		mHospitalXLv.stopRefresh();
		mHospitalXLv.stopLoadMore();
		mHospitalXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());

				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#ff0000")));

				// Button width is 80 dp, converted to pixels for the current screen density.
				deleteItem.setWidth(DensityUtil.dp2px(CollectTreatActivity.this, 80));

				deleteItem.setTitle("删除");
				deleteItem
						.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);

				menu.addMenuItem(deleteItem);
			}
		};

		mHospitalXLv.setMenuCreator(creator);
		mHospitalXLv
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// Only one menu item is ever added, so index 0 is always the delete
						// button.
						switch (index) {
						case 0:

							// Skips the receiver's next reload, because the row is removed locally
							// once the request succeeds.
							useReceiver = false;
							OptionAsyncTask collectAsyncTask = new OptionAsyncTask(
									CollectTreatActivity.this,
									true);
							
							collectAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
								
								@Override
								public void requestSuccess(String data) {
									
									// The row leaves the list only after the server reports
									// success; on error the list stays as it was.
									mData4Show.remove(position);
									refreshListView();
								}
								
								@Override
								public void requestError(String error) {}
								
							});
							
							// Sends the item's remote id plus two fixed "2" arguments; the id is
							// read now, while position still points at that row.
							collectAsyncTask
									.execute(new String[] {
											mData4Show.get(position)
													.getRemoteId(),
											"2",
											String.valueOf(2) });

							break;
						}
						return false;
					}
				});
	}

	/**
	 * 根据数据切换空视图并刷新列表
	 */
	private void refreshListView() {
		if(mData4Show.size()==0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
		
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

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

	public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			// List positions run one ahead of data indexes, so tapping position 1 opens
			// mData4Show.get(0).
			TreatData info = mData4Show.get(position - 1);

			// Items without a web URL show a toast instead of opening the detail page.
			if (StringUtil.isEmpty(info.getWebUrl())) {
				Toast.makeText(
						CollectTreatActivity.this,
						BaseApplication.getInstance().getResources()
								.getString(R.string.default_detail),
						Toast.LENGTH_SHORT).show();
			} else {

				Intent intent = new Intent(CollectTreatActivity.this,
						WebDetailActivity.class);

				intent.putExtra("web_url", info.getWebUrl());
				intent.putExtra("title", String.valueOf(info.getTitle()));
				intent.putExtra("web_content", info.getContent());
				intent.putExtra("remote_id", info.getRemoteId());
				intent.putExtra("web_type", String.valueOf(ConstData.THERAPY_TYPE));
				intent.putExtra("is_collcted", true);

				startActivity(intent);
			}
		}
	};

	/**
	 * 从服务器获取收藏的治疗列表
	 * 
	 */
	private class TreatListGetAsyncTask extends AsyncTask<String, String, String> {

		CollectApi restApi = new CollectApi();
		/**
		 * 0 = first load, 1 = pull refresh, 2 = load more; doInBackground stores it so that
		 * onPostExecute can choose between replacing and appending.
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

			return restApi.collectTreatListGet(lastId + "");
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();

			// The dialog and the pull animations stop whether the request succeeded or not.
			onLoad();

			// Any other result string is treated as an error message and shown in a toast, and the
			// list is left unchanged.
			if (result.equals("Request Success")) {

				List<TreatData> list = restApi.getTreatList();

				// Types 0 and 1 fall through to the clear, so the page replaces the list; type 2
				// keeps the rows and appends, e.g. 20 shown plus 20 fetched gives 40.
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

				// The latest page decides whether load-more is offered on the next pull.
				if (restApi.hasNextPage()) {
					mHospitalXLv.setPullLoadEnable(true);
				} else {
					mHospitalXLv.setPullLoadEnable(false);
				}

				refreshListView();

			} else {

				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	public class CollectRefreshRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// Runs only while useReceiver is true; a missing "type" extra defaults to 2, so such a
			// broadcast also reloads the whole list.
			if (useReceiver && intent.getAction().equals("BROADCAST_COLLECT_DELETE")) {

				int type = intent.getIntExtra("type",
						2);

				if (type == 2) {

					new TreatListGetAsyncTask().execute(new String[] { "",
							"0" });

				}
			}
			// Reset after every broadcast, so one swipe delete makes exactly one broadcast be
			// skipped.
			useReceiver = true;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		mData4Show.clear();
		// Matches the single registration in onCreate.
		unregisterReceiver(mCollectRefreshRecevier);
	}

}
