/*
 * Shows a paged ranking list of fund records, with the current user's own name, avatar, rank,
 * amount and grade in a row above it. onActivityCreated looks up the views, binds the adapter to
 * the shared mData4Show list and starts loading page 1. Pull-to-refresh reloads from page 1, and
 * load-more asks for the page after the last one loaded. Each load runs FundStarListGetAsyncTask,
 * which calls FundApi off the UI thread. On success it commits the page number, replaces or
 * appends rows, turns load-more on or off, and redraws the list, the empty placeholder and the
 * user's rank row.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FundStarRankFragment extends Fragment implements XListView.IXListViewListener {
	
	//列表
	private TextView mEmptyContentTv;
	private RelativeLayout mEmptyContentRL;
	private XListView mDataXLv;
	private FundStarRankListAdapter mAdapter;
	
	private LinearLayout mMineLL;
	private RoundedImageView mMineHeaderIv;
	private TextView mMineNameTv;
	private TextView mMineRankNumTv;
	private TextView mMineAmountTv;
	private ImageView grade1Iv,grade2Iv,grade3Iv,grade4Iv,grade5Iv;
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The adapter holds this same list instance. Rows are changed only in onPostExecute on the UI
	 * thread and then shown through notifyDataSetChanged.
	 */
	private List<FundRecordData> mData4Show = new ArrayList<FundRecordData>();
	/**
	 * Last page that loaded successfully. pageTmpNum is the page the running task asks for, and it
	 * becomes pageNum only on success. For example, with pageNum 2, load-more sets pageTmpNum to
	 * 3; if that fails, pageNum stays 2 and the next load-more asks for 3 again.
	 */
	int pageNum = 1;
	int pageTmpNum = 1;
	
	/**
	 * Only one waiting dialog is tracked at a time; showDialog closes the previous one before
	 * creating another.
	 */
	private WaitingDialog waitingDlg = null;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fund_star_rank, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_list_sort");
		
		// findViews must run before setViews, because setViews and refreshMineView use the fields
		// it fills. Both run here, after onCreateView has inflated the layout, so the ids can be
		// found.
		findViews();
		setViews();
		
		pageTmpNum = 1;
		// Refresh type "0" clears the list before the rows of page 1 are added.
		new FundStarListGetAsyncTask().execute("0");
	}
	
	private void findViews(){
		mEmptyContentRL = (RelativeLayout)getActivity().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView)getActivity().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView)getActivity().findViewById(R.id.fund_star_rank_mlv);
		
		mMineLL = (LinearLayout)getActivity().findViewById(R.id.fragment_mine_item_ll);
		mMineHeaderIv = (RoundedImageView)getActivity().findViewById(R.id.fragment_mine_item_header_iv);
		mMineNameTv = (TextView)getActivity().findViewById(R.id.fragment_mine_item_name_tv);
		mMineRankNumTv = (TextView)getActivity().findViewById(R.id.fragment_mine_item_num_tv);
		mMineAmountTv = (TextView)getActivity().findViewById(R.id.fragment_mine_item_amount_tv);
		
		grade1Iv = (ImageView)getActivity().findViewById(R.id.star_item_grade_1_iv);
		grade2Iv = (ImageView)getActivity().findViewById(R.id.star_item_grade_2_iv);
		grade3Iv = (ImageView)getActivity().findViewById(R.id.star_item_grade_3_iv);
		grade4Iv = (ImageView)getActivity().findViewById(R.id.star_item_grade_4_iv);
		grade5Iv = (ImageView)getActivity().findViewById(R.id.star_item_grade_5_iv);
		
	}
	
	
	private void setViews(){
		// Load-more stays off until a response reports a next page.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		
		mAdapter = new FundStarRankListAdapter(getActivity(), mData4Show);
		mDataXLv.setAdapter(mAdapter);
		
		mDataXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,	long id) {
				// the list's header view shifts item positions by one
				int position = index - 1;
				// Taps on the header (index 0 gives -1) or at or beyond the last data row are
				// ignored, so get() never goes out of range.
				if (position < 0 || position >= mData4Show.size()) {
					return;
				}
				FundRecordData data = mData4Show.get(position);
			}
		});
		
		refreshMineView();
	}
	
	private void refreshMineView(){
		// The stored nickname is shown first and is replaced by the cached user's nick when the
		// account has an entry in the shared user map.
		mMineNameTv.setText(PreferenceUtils.getInstance().getNickName()+"");
		
		UserData pUser = BaseApplication.getNickPhotoObjHM().get(
				PreferenceUtils.getInstance().getAccount());
		if(pUser != null){
			mMineNameTv.setText(pUser.getNick()+"");
		}
		
		String photoStr = "";
		if(pUser != null){
			photoStr = pUser.getAvatar();
		}
		// Avatar lookup order is the in-memory bitmap cache, then an asynchronous load through
		// ImageLoader. With no avatar URL, the default image is used.
		if (photoStr != null&&!photoStr.equals("")) {
			Bitmap bitmap = BaseApplication.photoHm.get(photoStr);
			if (bitmap != null) {
				mMineHeaderIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(photoStr, mMineHeaderIv,
						DisplayImageOptionConfig.optionInfo(),
						new AnimateFirstDisplayListener());
			}
		} else {
			mMineHeaderIv.setImageResource(R.drawable.default_avatar);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Called after every task result, success or failure, so neither pull indicator is left
	 * spinning.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	
	 @Override
	public void onRefresh() {
		 // A refresh always restarts at page 1 with type "0", so the old rows are dropped when the
		 // result arrives.
		 pageTmpNum = 1;
		 new FundStarListGetAsyncTask().execute("0");
	}
	 @Override
	public void onLoadMore() {
		 // Type "2" matches neither clearing case in onPostExecute, so the new page's rows are
		 // appended after the existing ones.
		 pageTmpNum = pageNum + 1;
		 new FundStarListGetAsyncTask().execute("2");
	}

	 private void refreshListView(){
		 if(mAdapter != null){
			 mAdapter.notifyDataSetChanged();
		 }
		 
		 // The empty placeholder is shown exactly when the shared list has no rows after an
		 // update.
		 if(mData4Show.size() == 0){
			 mEmptyContentRL.setVisibility(View.VISIBLE);
			 mEmptyContentTv.setText("暂无数据信息");
		 }else{
			 mEmptyContentRL.setVisibility(View.GONE);
		 }
	 }
	 
	 private void refreshMineRankUI(FundRecordData record){
		 // A null record hides the whole row for the user's own rank.
		 if(record == null){
			 mMineLL.setVisibility(View.GONE);
		 }else{
			 mMineLL.setVisibility(View.VISIBLE);
			 
			 mMineRankNumTv.setText(record.getRankNum()+"");
			 mMineAmountTv.setText(record.getAmount()+"");
			 
			 // All five icons are made visible first, so any grade outside 0–5 leaves all five
			 // showing. For example, grade 3 then hides icons 4 and 5.
			 grade1Iv.setVisibility(View.VISIBLE);
			grade2Iv.setVisibility(View.VISIBLE);
			grade3Iv.setVisibility(View.VISIBLE);
			grade4Iv.setVisibility(View.VISIBLE);
			grade5Iv.setVisibility(View.VISIBLE);
		 
			switch (record.getGrade()) {
			case 0:
				grade1Iv.setVisibility(View.GONE);
				grade2Iv.setVisibility(View.GONE);
				grade3Iv.setVisibility(View.GONE);
				grade4Iv.setVisibility(View.GONE);
				grade5Iv.setVisibility(View.GONE);
				break;
			case 1:
				grade1Iv.setVisibility(View.VISIBLE);
				grade2Iv.setVisibility(View.GONE);
				grade3Iv.setVisibility(View.GONE);
				grade4Iv.setVisibility(View.GONE);
				grade5Iv.setVisibility(View.GONE);
				break;
			case 2:
				grade1Iv.setVisibility(View.VISIBLE);
				grade2Iv.setVisibility(View.VISIBLE);
				grade3Iv.setVisibility(View.GONE);
				grade4Iv.setVisibility(View.GONE);
				grade5Iv.setVisibility(View.GONE);
				break;
			case 3:
				grade1Iv.setVisibility(View.VISIBLE);
				grade2Iv.setVisibility(View.VISIBLE);
				grade3Iv.setVisibility(View.VISIBLE);
				grade4Iv.setVisibility(View.GONE);
				grade5Iv.setVisibility(View.GONE);
				break;
			case 4:
				grade1Iv.setVisibility(View.VISIBLE);
				grade2Iv.setVisibility(View.VISIBLE);
				grade3Iv.setVisibility(View.VISIBLE);
				grade4Iv.setVisibility(View.VISIBLE);
				grade5Iv.setVisibility(View.GONE);
				break;
			case 5:
				grade1Iv.setVisibility(View.VISIBLE);
				grade2Iv.setVisibility(View.VISIBLE);
				grade3Iv.setVisibility(View.VISIBLE);
				grade4Iv.setVisibility(View.VISIBLE);
				grade5Iv.setVisibility(View.VISIBLE);
				break;
			}
		 }
	 }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the list shared with the adapter and resets the committed page, so a later load
		// starts from page 1.
		mData4Show.clear();
		pageNum = 1;
		
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	//showDialog
	public void showDialog(String title) {
		// Closing the old dialog first keeps two waiting dialogs from stacking when loads overlap.
		if (waitingDlg != null)
			waitingDlg.closeDlg();
		waitingDlg = new WaitingDialog(getActivity(), title);
		waitingDlg.showDlg();
	}

	public void dismissDialog() {
		if (waitingDlg != null)
			waitingDlg.closeDlg();
	}


	public String resourceString(int resId) {
		return BaseApplication.getInstance().getResources().getString(resId);
	}
	
	/**
	 * params[0] is the refresh type as a string, parsed to an int. Types 0 and 1 replace the list,
	 * and any other value appends to it.
	 */
	private class FundStarListGetAsyncTask extends AsyncTask<String, String, String> {
		FundApi restApi = new FundApi();
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes background writes
		 * visible to onPostExecute.
		 */
		int refreshType = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}
		
		@Override
		protected String doInBackground(String... params) {
			refreshType = Integer.valueOf(params[0]);
			// The first argument is always 0. The page is read from pageTmpNum when the task runs,
			// not when it was created.
			return restApi.fundStarListGet(0, pageTmpNum);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			
			// Success is recognised only by this exact string. Any other result is shown to the
			// user as a toast.
			if (result.equals("Request Success")) {
				// The requested page is committed only here, so a failed request leaves pageNum
				// unchanged.
				pageNum = pageTmpNum;
				
				List<FundRecordData> dataList = restApi.getFundRecordList();
				
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				}
				for (int i = 0; i < dataList.size(); i++) {
					mData4Show.add(dataList.get(i));
				}
				
				// Load-more is enabled only while the API reports another page, so the last page
				// turns it off.
				if(restApi.hasNextPage()){
					mDataXLv.setPullLoadEnable(true);
				}else{
					mDataXLv.setPullLoadEnable(false);
				}
				
				refreshListView();
				
				//排名情况
				refreshMineRankUI(restApi.getFundRecordData());
				
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	
	
}
