/*
 * Shows a pull-to-refresh list of pushed information entries, loaded page by page through InfoApi.
 * onCreate binds the views, builds the adapter over the shared mData4Show list and starts an
 * InfoGetAsyncTask. Pull-down refresh and a double tap on the top bar start the same task with
 * first-page arguments. Pull-up load-more instead passes the last shown item's remote id. Each
 * task fetches in the background, then on the UI thread clears or appends to mData4Show, switches
 * load-more on or off from hasNextPage, and calls refreshListView so the adapter and the
 * empty-state panel match the list.
 */
package com.mi.mobile.patient.act.info;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.api.InfoApi;
import com.mi.mobile.patient.data.InfomationData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.umeng.UmengUtil;
import com.mi.mobile.patient.view.xlistview.XListView;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.util.ArrayList;
import java.util.List;

public class PushInfoListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Context mContext;
	
	/**
	 * The adapter keeps this same list object, so entries added or cleared here appear after
	 * notifyDataSetChanged; the field initializer runs before onCreate, so the list exists when
	 * setViews hands it over.
	 */
	private List<InfomationData> mData4Show = new ArrayList<InfomationData>();
	private PushInfoListAdapter mAdapter;
	
	private LinearLayoutExt mTopBarLL;
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mInfoXLv;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pushinfo);
		mContext = this;
		// Records one analytics event each time the screen is created.
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "info_view");
		
		
		findViews();
		setViews();
		// The first load uses an empty last id and type 0, so the result replaces the list
		// contents.
		new InfoGetAsyncTask().execute("", "0");
		
	}

	private void findViews() {
		mTopBarLL = (LinearLayoutExt) findViewById(R.id.common_navbar_ext_ll);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mInfoXLv = (XListView) findViewById(R.id.pushinfo_mlv);
	}
	
	private void setViews() {
		mTopBarLL.setTouchListener(onTouch);
		mTopTitleTv.setText(resourceString(R.string.info_apppush_title));
		mTopBackBtn.setOnClickListener(onClick);
		
		
		// Load-more stays off until a successful response reports another page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		
		mAdapter = new PushInfoListAdapter(mContext, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
	}
	
	// double click on the top bar scrolls to the top and reloads
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			// Scrolling to the top is only attempted when rows exist; the reload runs either way.
			if(mData4Show.size() > 0){
				mInfoXLv.setSelection(0);
			}
			InfoGetAsyncTask infoGetAsyncTask = new InfoGetAsyncTask();
			infoGetAsyncTask.execute("", "0");
		}
	};
	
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

	// refresh and load more
	private void onLoad() {
		// Ends both the refresh and the load-more indicators, whichever gesture started the task,
		// and stamps the current time as the last refresh time.
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh passes type 0, which, like the first load, clears the list before
		// adding the fetched page.
		InfoGetAsyncTask infoGetAsyncTask = new InfoGetAsyncTask();
		infoGetAsyncTask.execute("", "0");

	}

	@Override
	public void onLoadMore() {
		// Uses the last shown entry's remote id as the paging cursor, with type 2 so the results
		// append. With an empty list, get(-1) throws and the catch swallows it, so no request is
		// made.
		try {
			InfoGetAsyncTask infoGetAsyncTask = new InfoGetAsyncTask();
			infoGetAsyncTask.execute(mData4Show.get(mData4Show.size() - 1)
					.getRemoteId(), "2");
		} catch (Exception e) {
			
		}
	}

	private class InfoGetAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Each task gets its own instance, because onPostExecute reads the parsed list and the
		 * paging flag from the same object that made the request.
		 */
		InfoApi infoApi = new InfoApi();
		// refreshType: 0 first get the data 1:refresh 2:load more
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks the top bar as loading and shows a dialog; onPostExecute undoes both.
			mTopBarLL.setLoading(true);
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			// Kept in a field because onPostExecute runs later on the UI thread and needs it to
			// choose between replacing and appending.
			refreshType = Integer.valueOf(params[1]); 
			// Runs the network request off the UI thread; the returned string is a status message
			// that the post step compares.
			return infoApi.pushInfoListGet(lastId);
		}

		@Override
		protected void onPostExecute(String result) {
			// The loading UI is cleared before the result check, so it ends on failure too.
			dismissDialog();
			
			onLoad();
			mTopBarLL.setLoading(false);

			// Only the exact success text updates the list; any other string is shown as-is in a
			// short toast and the list stays unchanged.
			if (result.equals("Request Success")) {
				List<InfomationData> list = infoApi.getInfoList();
				switch (refreshType) {
				// Types 0 and 1 fall through to the clear, so refreshing 8 items over 20 shown
				// leaves 8, while type 2 keeps the 20 and makes 28.
				case 0:// COME FROM ONCREATE
				case 1:// COME FROM REFRESH
					mData4Show.clear();
					break;
				case 2:// COME FROM LOADMORE
					break;

				default:
					break;
				}
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add((InfomationData) list.get(i));
				}
				// If the response says another page exists, pull-up load-more is enabled;
				// otherwise it is turned off, so onLoadMore is not triggered past the last page.
				if (infoApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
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

	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// An empty list shows the empty panel with its text; one or more items hide the panel.
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv
					.setText(resourceString(R.string.info_apppush_content_empty));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list the adapter shares once the screen is destroyed.
		mData4Show.clear();
	}

}
