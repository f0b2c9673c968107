/*
 * Shows a paged, filterable list of fund entries below a banner header. On activity creation it
 * seeds placeholder data, wires the views, registers a broadcast receiver, then starts one banner
 * task and one list task. Each list task reads the shared pageTmpNum and mFilterType in the
 * background; on success it commits pageTmpNum into pageNum and then either rebuilds or appends to
 * mData4Show. Swipe refresh, a double tap on the top bar and confirming the filter popup all
 * reload page one, while pulling past the list end requests pageNum+1.
 */
package com.mi.mobile.patient.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.fund.FundCreateStepOneActivity;
import com.mi.mobile.patient.act.search.SearchFundActivity;
import com.mi.mobile.patient.fragments.adapter.TabMainFundListAdapter;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.widget.LinearLayoutExt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TabMainFundFragment extends Fragment implements XListView.IXListViewListener{

	TextView filterInProgressTv;
	TextView filterFinishedTv;
	
	
	// 0=全部，1=进行中，2=已结束
	private int mFilterType=0; 
	
	
	private LinearLayoutExt mTopBarLL;
	private ImageView mTopSearchIv;
	private TextView mTopCreateBtn;
	private TextView mTopFilterBtn;
	
	private SwipeRefreshLayout mRefreshLayout;
	private XListView mDataXLv;
	
	private List<BannerImage> mBannerList = new ArrayList<BannerImage>();
	/**
	 * Index 0 holds a blank FundData added by initData and by each page-one reload, so real
	 * entries start at index 1 and refreshData treats a size of 1 or less as empty.
	 */
	private List<FundData> mData4Show=new ArrayList<FundData>();
	
	private TabMainFundListAdapter mAdapter;
	
	/**
	 * pageNum is the last page that loaded successfully; pageTmpNum is the page being requested
	 * and is copied into pageNum only on success. Example: pageNum 3, load more asks for 4, the
	 * request fails, pageNum stays 3 and the next attempt asks for 4 again.
	 */
	int pageNum = 1;
	int pageTmpNum= 1;
	/**
	 * Guards only onLoadMore; any list response clears it, including a page-one reload.
	 */
	private boolean isLoading=false;
	
	
	/**
	 * Public and static, so the pair is shared by every instance; the receiver consumes and clears
	 * it.
	 */
	public static FundData mTmpFundData=null;
	public static int mTmpPos=0;
	
	private ItemRefreshRecevier mItemRefreshRecevier = null;
	private InputMethodManager mInputMethodManager;
	
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			if (mData4Show.size() > 0) {
				mDataXLv.setSelection(0);
			}
			// Refresh type "0" makes onPostExecute clear the list before adding page one.
			pageTmpNum = 1;
			new FundListGetAsyncTask().execute("", "0");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tabmain_fund, container,
				false);
		return rootView;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		pageTmpNum=1;
		initData();
		findViews();
		setViews();
		// The null check keeps the receiver from being registered twice on the same instance;
		// onDestroy unregisters it.
		if(mItemRefreshRecevier==null){
			IntentFilter mFilter = new IntentFilter(
					"BROADCAST_FUND_LIESTITEM_REFRESH");
			mItemRefreshRecevier = new ItemRefreshRecevier();
			getActivity().registerReceiver(mItemRefreshRecevier, mFilter);
		}
		// Only the list task closes this dialog, through dismissDialog; the banner task does not.
		showDialog(resourceString(R.string.tips_loading));
		new GetBannersAsyncTask().execute();
		new FundListGetAsyncTask().execute("","0");
	}

	/**
	 * 处理数据
	 */
	private void initData() {
		mBannerList.clear();
		// A single type-3 banner fills the header until the server banners arrive; the banner task
		// uses the same entry when the server returns none.
		BannerImage mBannerImage = new BannerImage();
		mBannerImage.setType(3);
		mBannerImage.setTitle("众筹");
		mBannerList.add(mBannerImage);
		FundData mFundData=new FundData();
		mData4Show.add(0,mFundData);
	}

	/**
	 * find views
	 */
	private void findViews() {
		mTopBarLL=(LinearLayoutExt)getView().findViewById(R.id.common_navbar_ext_ll);
		mTopSearchIv=(ImageView)getView().findViewById(R.id.fund_search_iv);
		mTopCreateBtn=(TextView)getView().findViewById(R.id.fund_create_btn);
		mTopFilterBtn=(TextView)getView().findViewById(R.id.fund_filter_btn);
		mRefreshLayout=(SwipeRefreshLayout)getView().findViewById(R.id.fund_refresh);
		mDataXLv=(XListView)getView().findViewById(R.id.fund_list);
	}
	
	
	/**
	 * set views
	 */
	private void setViews() {
		mTopBarLL.setTouchListener(onTouch);
		mTopSearchIv.setOnClickListener(onClick);
		mTopCreateBtn.setOnClickListener(onClick);
		mTopFilterBtn.setOnClickListener(onClick);
		mRefreshLayout.setColorSchemeResources(R.color.top_bar_normal_bg);
		mRefreshLayout.setOnRefreshListener(fundRefreshListner);
		
		// The footer stays off until a response reports a next page; XListView's own pull refresh
		// stays off because SwipeRefreshLayout handles refresh.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(false);
		mDataXLv.setXListViewListener(this);
		mAdapter=new TabMainFundListAdapter(getActivity(), mData4Show,mBannerList,true);
		mDataXLv.setAdapter(mAdapter);
		// The adapter decides when swipe refresh is allowed during banner touches; this only
		// forwards its flag.
		mAdapter.setOnBannerTouchListner(new TabMainFundListAdapter.OnBannerTouchListner() {
			@Override
			public void onSwipeRefreshEnabled(Boolean bl) {
				mRefreshLayout.setEnabled(bl);
			}
		});
	}
	
	void hideSoftKeyboard(){        
		// Acts only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and some view
		// holds focus.
		if(getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if(getActivity().getCurrentFocus()!=null)
				mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Ends XListView's header and footer animations; every list response calls it first.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		if(!isLoading){
			isLoading=true;
			// Example: pageNum 2 requests page 3; type "2" tells onPostExecute to append rather
			// than replace.
			pageTmpNum=pageNum+1;
			new FundListGetAsyncTask().execute(mData4Show.get(mData4Show.size()-1).getRemoteId(),"2");
		}
		
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		MobclickAgent.onPageEnd("FundScreen");
	}

	@Override
	public void onResume() {		
		super.onResume();
		MobclickAgent.onPageStart("FundScreen");
	}
	
	public void refreshData(){
		// Reloads page one once any list response has arrived, success or not, or while only the
		// placeholder is present.
		if(isLoaded||mData4Show.size()<=1){
			pageTmpNum = 1;
			new FundListGetAsyncTask().execute("","0");
		}
	}

	private boolean isLoaded=false;
	/**
	 * OnClickListener
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.fund_search_iv:
				// Search and create open only when isTouristLogonMode returns false.
				if (!BaseApplication.getInstance().isTouristLogonMode(getActivity(), "")) {
					Intent intent = new Intent(getActivity(), SearchFundActivity.class);
					startActivity(intent);
				}
				break;
				
			case R.id.fund_filter_btn:
				new FilterDialog(getActivity()).showAsDropDown(mTopBarLL, 0, 0);
				break;
				
			case R.id.fund_create_btn:
				// With no connection the create screen is not opened and a toast is shown instead.
				if(!ListenNetState.haveInternet()){
					Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!BaseApplication.getInstance().isTouristLogonMode(getActivity(), "")) {
					Intent intent = new Intent(getActivity(), FundCreateStepOneActivity.class);
					startActivity(intent);
				}				
				break;
			default:
				break;
			}
		}
	};
	
	SwipeRefreshLayout.OnRefreshListener fundRefreshListner= new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			pageTmpNum=1;
			// Both banners and page one reload; only the banner task stops the swipe spinner.
			new GetBannersAsyncTask().execute();
			new FundListGetAsyncTask().execute("","0");
		}
	};

	
	private class FundListGetAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Each task owns its FundApi, whose getFundList and hasNextPage are read in onPostExecute
		 * after fundListGet has run on it.
		 */
		FundApi restApi = new FundApi();
		int refreshType=0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_list_all");
		}

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			// Types 0 and 1 replace the list and 2 appends; a non-numeric value throws
			// NumberFormatException here.
			refreshType = Integer.valueOf(params[1]);
			return restApi.fundListGet(0, pageTmpNum + "", "",mFilterType);
		}

		@Override
		protected void onPostExecute(String result) {
			isLoading=false;
			onLoad();
			isLoaded=true;
			// Success is recognised only by this exact string; any other result text is shown as a
			// toast and the list is left as it was.
			if (result.equals("Request Success")) {
				pageNum=pageTmpNum;
				List<FundData> tempList = restApi.getFundList();
				switch (refreshType) {
				case 0:
				case 1:
					// Clearing removes the placeholder too, so a new blank entry is put back at
					// index 0.
					mData4Show.clear();
					FundData mFundData=new FundData();
					mData4Show.add(0,mFundData);
					break;
				case 2:
					break;
				}
				for (int i = 0; i < tempList.size(); i++) {
					mData4Show.add(tempList.get(i));
				}
				if (restApi.hasNextPage()) {
					mDataXLv.setPullLoadEnable(true);
				} else {
					mDataXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			// Runs on both branches, so the loading dialog closes even after a failed request.
			dismissDialog();
			super.onPostExecute(result);
		}
	}
	
	private class GetBannersAsyncTask extends AsyncTask<String, String, String> {
		FundApi restApi = null;
		@Override
		protected void onPreExecute() {
			restApi = new FundApi();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.fundBannerGet();
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the old banners stay, but the list is still redrawn and the spinner
			// stopped.
			if (result.equals("Request Success")) {
				LogUtil.log("i", "Banners Get", "banners get success");
				List<BannerImage> tempList = restApi.getFundBannerList();
				mBannerList.clear();
				if (tempList.size() > 0) {
					mBannerList.addAll(tempList);
				}else{
					BannerImage mBannerImage = new BannerImage();
					mBannerImage.setType(3);
					mBannerImage.setTitle("众筹");
					mBannerList.add(mBannerImage);
				}
			}
			refreshListView();
			mRefreshLayout.setRefreshing(false);
			super.onPostExecute(result);
		}
	}
	
	private void refreshListView(){
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public class FilterDialog extends PopupWindow {
		/**
		 * Example: opened with 1, the user taps the finished tag to get 2, then taps outside;
		 * onDismiss puts 1 back because mConfirmed is still false.
		 */
		private final int mOpenFilterType = mFilterType;
		private boolean mConfirmed = false;
		public FilterDialog(Context mContext) {
			View view = View.inflate(mContext, R.layout.dlg_fund_filter_tag, null);
			setAnimationStyle(R.style.custom_popupwindow_scale_style);  //设置动画效果
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					if(!mConfirmed){
						mFilterType=mOpenFilterType;
					}
					android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					// Sets the window fully opaque again whenever the popup closes.
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Together with setOutsideTouchable, a background drawable lets touches outside the
			// popup dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			// 设置弹出窗体的布局
			setContentView(view);
			update();
			
			// Stored in fragment fields so refreshFilterUI can reach them; refreshFilterUI must
			// not run before a FilterDialog has been built, since these fields start out null.
			filterInProgressTv=(TextView) view.findViewById(R.id.filter_in_progress_tv);
			filterFinishedTv=(TextView) view.findViewById(R.id.filter_finished_tv);
			refreshFilterUI();
			filterInProgressTv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping the tag that is already selected goes back to 0 (all). Closing the
					// popup without confirming restores the previous value.
					if(mFilterType==1){
						mFilterType=0;
					}else{
						mFilterType=1;
					}
					refreshFilterUI();
				}
			});
			filterFinishedTv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same toggle as the in-progress tag: a second tap on the finished tag returns
					// to 0.
					if(mFilterType==2){
						mFilterType=0;
					}else{
						mFilterType=2;
					}
					refreshFilterUI();
				}
			});
			TextView tagReset = (TextView) view.findViewById(R.id.fund_input_tag_reset);
			TextView tagSure = (TextView) view.findViewById(R.id.fund_input_tag_sure);
			tagReset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reset only sets the value; nothing reloads until Sure is tapped, and closing
					// afterwards undoes it.
					mFilterType=0;
					refreshFilterUI();
				}
			});
			tagSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Set before dismiss, so onDismiss keeps the new value instead of restoring
					// the old one.
					mConfirmed = true;
					FilterDialog.this.dismiss();
					pageTmpNum = 1;
					new FundListGetAsyncTask().execute("","0");
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_filter");
				}
			});
		}
	}
	
	private void refreshFilterUI(){
		// Both tags are first drawn as unselected and then at most one is highlighted, so value 0
		// leaves both plain.
		filterInProgressTv.setBackgroundResource(R.drawable.btn_tag_normal);
		filterInProgressTv.setTextColor(Color.parseColor("#666666"));
		filterFinishedTv.setBackgroundResource(R.drawable.btn_tag_normal);
		filterFinishedTv.setTextColor(Color.parseColor("#666666"));
		switch (mFilterType) {
		case 0: break;
		case 1:
			filterInProgressTv.setBackgroundResource(R.drawable.btn_tag_selected);
			filterInProgressTv.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case 2:
			filterFinishedTv.setBackgroundResource(R.drawable.btn_tag_selected);
			filterFinishedTv.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// Any exception during unregistering is ignored.
			getActivity().unregisterReceiver(mItemRefreshRecevier);
		}catch(Exception e){
		}
	}

	public class ItemRefreshRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Position 0 holds the placeholder and is never replaced; the swap happens only if
				// the entry at mTmpPos still has the same remote id, and an out-of-range position
				// throws, which is caught below.
				if(mTmpPos>0&&mData4Show.size()>0 && mTmpFundData!=null){
					Log.i("mTmpPos= + mTmpFundData.getRemoteId()",mTmpPos+"==="+mTmpFundData.getRemoteId());
					if(mData4Show.get(mTmpPos).getRemoteId().equals(mTmpFundData.getRemoteId())){
						mData4Show.set(mTmpPos, mTmpFundData);
						if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// The shared pair is cleared after every broadcast, whether or not it was applied.
			mTmpPos=-1;
			mTmpFundData=null;
		}
	}
	
	private WaitingDialog waitingDlg = null;
	public void showDialog(String msg){
		// The previous dialog is closed first, so at most one waiting dialog stays open.
		if(waitingDlg != null)
			waitingDlg.closeDlg();
		waitingDlg = new WaitingDialog(getActivity(), msg);
		waitingDlg.showDlg();
	}
	
	public void dismissDialog(){
		if(waitingDlg != null)
			waitingDlg.closeDlg();
	}
	
	public String resourceString(int strId){
		// Looks the string up through the application instance rather than the fragment's
		// activity.
		return BaseApplication.getInstance().getResources().getString(strId);
	}
}
