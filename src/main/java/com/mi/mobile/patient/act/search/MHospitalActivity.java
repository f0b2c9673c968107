/*
 * Shows a searchable, paged list of hospitals for one city and, optionally, one district of it.
 * onCreate picks the city name, wires the views and reusable popup, then runs the first
 * ExpertGetAsyncTask. Every list load goes through that task with three string parameters (last
 * remote id, mode, keyword); its onPostExecute replaces or extends mData4Show, the list
 * HospitalAdapter shows. Tapping the city bar runs DistrictsGetAsyncTask, which refills
 * mDistrictList and only then builds and shows the district popup. Picking a district, or a new
 * city from CitiesChooseActivity, updates mSelectDistrictId or mSelectCity, which the next
 * background request reads.
 */
package com.mi.mobile.patient.act.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.common.CitiesChooseActivity;
import com.mi.mobile.patient.fragments.adapter.HospitalAdapter;
import com.mi.mobile.patient.presenter.api.CityApi;
import com.mi.mobile.patient.presenter.api.ExpertApi;
import com.mi.mobile.patient.presenter.data.CityData;
import com.mi.mobile.patient.presenter.data.DistrictData;
import com.mi.mobile.patient.presenter.data.HospitalData;
import com.mi.mobile.patient.service.GetCityListTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.util.ArrayList;
import java.util.List;

public class MHospitalActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Request code passed to startActivityForResult for city choice and matched again in
	 * onActivityResult.
	 */
	private static final int RESULT_CITY_CHOOSE = 54;
	
	private LinearLayoutExt mTopBarLL;
    private TextView mTopTitleTv;
    private Button mTopBackBtn;
    private TextView mTopRightTv;

    private XListView mExpertXLv;
    private HospitalAdapter mAdapter;
    /**
     * The adapter holds this same list object; tasks change it in place and then call
     * notifyDataSetChanged, so it must not be replaced by a new list.
     */
    private List<HospitalData> mData4Show = new ArrayList<HospitalData>();
    
    private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;

    private LinearLayout mCityChooseLL;
    private ImageView mSearchIv;
    private EditText mInputEt;
    private TextView mCityTv;
    private RelativeLayout mSearchRl;
    
	private PopupWindow mPopuWindow;
	
	/**
	 * Refilled by DistrictsGetAsyncTask before each popup build; initPopupWindow then inserts the
	 * "全城" entry at index 0.
	 */
	private List<DistrictData> mDistrictList = new ArrayList<DistrictData>();
	/**
	 * City name, used as the key into BaseApplication.mCityHm to find the city id inside the
	 * background tasks.
	 */
	private String mSelectCity = "";
	
	/**
	 * Empty means no district filter; set by a district click, reset when the city changes, read
	 * by ExpertGetAsyncTask.doInBackground.
	 */
	private String mSelectDistrictId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_mhospital);
		
		// get city data
		GetCityListTask task = new GetCityListTask();
		task.execute("1");
		
		// loaded city name
		mSelectCity = BaseApplication.currentCity;
		if (mSelectCity == null || mSelectCity.equals("")) {
			mSelectCity = "广州市"; // default, avoid null exception
		}
		
		findViews();
		setViews();
		
		// One popup is created here and reused; initPopupWindow swaps in freshly built content
		// each time it is shown.
		mPopuWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		// Undoes the 0.4 dimming applied in showDistrictChooseWindow; runs on every dismissal,
		// including outside touches and item clicks.
		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		
		ExpertGetAsyncTask t = new ExpertGetAsyncTask();
		// Mode "0" with empty last id and keyword loads the first page for the current city with
		// no district filter.
		t.execute("", "0", "");
	}

	private void findViews() {
    	mTopBarLL = (LinearLayoutExt) this.findViewById(R.id.common_navbar_ext_ll);
    	mTopTitleTv = (TextView) this.findViewById(R.id.common_navbar_title_tv);
    	mTopBackBtn = (Button) this.findViewById(R.id.common_navbar_back_btn);
    	mTopRightTv = (TextView) this.findViewById(R.id.common_navbar_right_tv);
    	
    	mExpertXLv = (XListView) this.findViewById(R.id.expert_mlv);
    	
    	mEmptyContentRL = (RelativeLayout) this.findViewById(R.id.common_empty_rl);
    	mEmptyContentTv = (TextView) this.findViewById(R.id.common_empty_tv);
    	
    	// base view
    	mCityChooseLL = (LinearLayout) this.findViewById(R.id.city_ll);
    	mSearchRl = (RelativeLayout) this.findViewById(R.id.search_rl);
    	
    	mCityTv = (TextView) this.findViewById(R.id.city_tv);
    	mInputEt = (EditText) this.findViewById(R.id.search_input_et);
    	mSearchIv = (ImageView) this.findViewById(R.id.search_icon_iv);
	}

	private void setViews() {
		mTopBarLL.setTouchListener(onTouch);
		
		mTopTitleTv.setText(resourceString(R.string.search_item_7));
		mTopBackBtn.setOnClickListener(onClick);
		
		mTopRightTv.setVisibility(View.GONE);
		mTopRightTv.setBackgroundResource(R.drawable.icon_topbar_search);
		mTopRightTv.setOnClickListener(onClick);
		
		// Load-more stays off until a response reports a next page, see
		// ExpertGetAsyncTask.onPostExecute.
		mExpertXLv.setPullLoadEnable(false);
		mExpertXLv.setPullRefreshEnable(true);
		mExpertXLv.setXListViewListener(this);
		mExpertXLv.setOnItemClickListener(onItemClick);
		
		mAdapter = new HospitalAdapter(this, mData4Show);
		mExpertXLv.setAdapter(mAdapter);
		
		mCityChooseLL.setOnClickListener(onClick);
		mSearchIv.setOnClickListener(onClick);
		
		if (mSelectCity != null && !mSelectCity.equals("")) {
			mCityTv.setText(mSelectCity); // city name
		} else {
			mCityTv.setText("广州市");
		}
	}
	
	/**
	 * show district list on window
	 */
	private void showDistrictChooseWindow() {
		try {
			initPopupWindow();
			
			// make translucent background for the window
			ColorDrawable cd = new ColorDrawable(0);
			mPopuWindow.setBackgroundDrawable(cd);
			// make the window darker
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Dims the whole activity while the popup is open; the dismiss listener set in
			// onCreate restores alpha 1.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			// show window below the city chooser
			mPopuWindow.showAsDropDown(mCityChooseLL);
		} catch (Exception e) {
		}
	}	
    
    /**
     * end load
     */
    private void onLoad() {
        // Called after every task finishes, success or not, so the header and footer spinners
        // always stop.
        mExpertXLv.stopRefresh();
        mExpertXLv.stopLoadMore();
        mExpertXLv.setRefreshTime(MSDateUtil.getCurrentDate());
    }
    
    @Override
	public void onRefresh() {
		// Mode "1" restarts from the first page but keeps the typed keyword; on success the
		// current list is cleared first.
		ExpertGetAsyncTask t = new ExpertGetAsyncTask();
		
		// set search input
		String inputStr = mInputEt.getText().toString();
		if (inputStr == null || inputStr.equals("")) {
			inputStr = "";
		}
		
		t.execute("", "1", inputStr);
	}

	@Override
	public void onLoadMore() {
		ExpertGetAsyncTask t = new ExpertGetAsyncTask();
		
		// set search input
		String inputStr = mInputEt.getText().toString();
		if (inputStr == null || inputStr.equals("")) {
			inputStr = "";
		}
		
		// Paging passes the remote id of the last shown item as the cursor, and mode "2" makes the
		// result append instead of replace.
		t.execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2", inputStr);
	}

	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		// refresh empty view
		if (mData4Show.size() == 0) {
			// The empty view is shown only when no item is loaded after a successful response.
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	/**
	 * manage navigation touch event: double click refresh and scroll to top
	 */
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			// only scroll to top when there is data
			if (mData4Show.size() > 0) {
				mExpertXLv.setSelection(0);
			}
			
			// set search input
			String inputStr = mInputEt.getText().toString();
			if (inputStr == null || inputStr.equals("")) {
				inputStr = "";
			}
			
			ExpertGetAsyncTask t = new ExpertGetAsyncTask();
			// A double click on the top bar reloads like a pull refresh: mode "1", first page,
			// current keyword.
			t.execute("", "1", inputStr);
		}
	};
	
	/**
	 * popup window : init and enable
	 */
	private void initPopupWindow(){

		LinearLayout ll;
		LinearLayout root = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popup_district, null);
		// switch city
		LinearLayout llChangeCity = (LinearLayout) root.findViewById(R.id.ll_change_cities);
		llChangeCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MHospitalActivity.this,
						CitiesChooseActivity.class);
				startActivityForResult(it, RESULT_CITY_CHOOSE);
				mPopuWindow.dismiss();
			}
		});
        
        TextView currentCityTv = (TextView) root.findViewById(R.id.txt_city);
        if (mSelectCity != null && !mSelectCity.equals("")) {
        	currentCityTv.setText(mSelectCity + ""); // city name
        } else {
        	currentCityTv.setText("广州市");
        }
        
        final LinearLayout view = (LinearLayout) root.findViewById(R.id.ll_district);
        
        ll = null;
        
        // Placeholder for the whole city with an empty id, so choosing it clears the district
        // filter; added once per build because the caller cleared the list just before.
        DistrictData d = new DistrictData();
        d.setName("全城");
        d.setDistrictId("");
        mDistrictList.add(0, d);
        
        // four district buttons per row
        for(int i=0;i<mDistrictList.size();i++){
        	// Starts a new horizontal row every fourth item; for example 11 entries give rows
        	// starting at i = 0, 4 and 8, the last holding three buttons.
        	if(i % 4 ==0){
        		ll = new LinearLayout(this);
        		android.widget.LinearLayout.LayoutParams llp 
        			 = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        		ll.setLayoutParams(llp);
        		// 0 is LinearLayout.HORIZONTAL.
        		ll.setOrientation(0);
        		view.addView(ll);
        	}
        	final DistrictData de = mDistrictList.get(i);
        	View v = LayoutInflater.from(this).inflate(R.layout.popup_district_item_radio, null);
        	((RadioButton) v.findViewById(R.id.rb_district)).setText(de.getName());
        	((RadioButton) v.findViewById(R.id.rb_district)).setTag(de);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        	lp.weight = 1.0f;
        	// The first button ("全城") is checked on every build, whatever district was chosen
        	// before.
        	if (i == 0) {
        		((RadioButton) v.findViewById(R.id.rb_district)).setChecked(true);
        	}
        	((RadioButton) v.findViewById(R.id.rb_district)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RadioButton rb=((RadioButton) v);
		        	if(rb.isChecked()){
		        		// The buttons sit in separate rows and no shared RadioGroup, so single
		        		// selection is done by hand: walk every row and item (item layout > inner
		        		// layout > radio button) and uncheck each, placeholders included, before
		        		// checking the tapped one.
		        		for (int i = 0; i < view.getChildCount(); i++) {
		        			LinearLayout l = (LinearLayout) view.getChildAt(i);
		        			for (int j = 0; j < l.getChildCount(); j++) {
		        				RadioButton b=(RadioButton) ((LinearLayout)((LinearLayout) l.getChildAt(j)).getChildAt(0))
		        						.getChildAt(0);
		        				b.setChecked(false);
		        			}
		        		}
		        	}
		        	rb.setChecked(true);
		        	
		        	// user select district
		        	DistrictData d = (DistrictData) rb.getTag();
		        	mSelectDistrictId = d.getDistrictId();
		        	// The city label now shows the district name instead of the city name.
		        	mCityTv.setText(d.getName());
		        	
		        	// district refresh list view data
		        	ExpertGetAsyncTask t = new ExpertGetAsyncTask();
		    		
		    		// set search input
		        	String inputStr = mInputEt.getText().toString();
		    		if (inputStr == null || inputStr.equals("")) {
		    			inputStr = "";
		    		}
		    		
		    		// Mode "0" clears the list on success and loads the first page for the new
		    		// district.
		    		t.execute("", "0", inputStr);
		        	
		        	// hide window
					mPopuWindow.dismiss();
				}
			});
        	ll.addView(v,lp);
        }
        // fill the last row with invisible placeholders
        int m = mDistrictList.size()%4;
        for(int i = m;i < 4 && i != 0;i ++){
        	View v = LayoutInflater.from(this).inflate(R.layout.popup_district_item_radio, null);
        	((RadioButton) v.findViewById(R.id.rb_district)).setVisibility(View.INVISIBLE);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        	lp.weight = 1.0f;
        	ll.addView(v,lp);
        }
        
        mPopuWindow.setContentView(root);
        mPopuWindow.update();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		switch (requestCode) {
			case RESULT_CITY_CHOOSE:
				if (resultCode == Activity.RESULT_OK) {
					// Only "city_name" is used further; the city id is later looked up from the
					// name in BaseApplication.mCityHm.
					Bundle bundle = data.getExtras();
					String cityId = bundle.getString("city_id");
					String cityName = bundle.getString("city_name");
					
					// when have new select city info
					if (cityName != null && !cityName.equals("")) {
						mSelectCity = cityName;
						mCityTv.setText(mSelectCity);
						
						// city change then refresh list view
						ExpertGetAsyncTask t = new ExpertGetAsyncTask();
			    		
			    		// set search input
						String inputStr = mInputEt.getText().toString();
			    		if (inputStr == null || inputStr.equals("")) {
			    			inputStr = "";
			    		}
			    		
			    		// reset selected district
			    		mSelectDistrictId = "";
			    		
			    		t.execute("", "0", inputStr);
					}
				}
				break;
			default:
				break;
		}
	}

	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_navbar_back_btn: // title back
					finish();
					break;
				case R.id.city_ll: // district choose
					// hide input status
					closeInputMethod(v);
					
					// The popup is built and shown only after this fetch succeeds, in
					// DistrictsGetAsyncTask.onPostExecute.
					DistrictsGetAsyncTask task = new DistrictsGetAsyncTask();
					task.execute();
					
					break;
				case R.id.search_icon_iv: // click search icon
					String inputStr = mInputEt.getText().toString();
					// The search icon needs a non-empty keyword, while refresh, paging and
					// district changes accept an empty one.
					if (inputStr != null && !inputStr.equals("")) {
						closeInputMethod(v);

						ExpertGetAsyncTask t = new ExpertGetAsyncTask();
						t.execute("", "0", inputStr);
					} else {
						Toast.makeText(getApplicationContext(), "输入内容不能为空",
								Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					break;
			}
		}
	};
	
	public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// XListView puts its pull-refresh header at position 0, so item positions are shifted
			// by one against mData4Show.
			final HospitalData data = mData4Show.get(arg2 - 1); // must be [arg2 - 1]
			// Only entries with a web URL open the detail page; others get a toast.
			if (data != null && !StringUtil.isEmpty(data.getWebUrl())) {
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_hospital_item");
				
				Intent intent = new Intent(MHospitalActivity.this, WebDetailActivity.class);
				intent.putExtra("remote_id", data.getRemoteId());
				intent.putExtra("web_url", data.getWebUrl());
				intent.putExtra("title", data.getName());
				intent.putExtra("web_type", String.valueOf(ConstData.HOSPITAL_TYPE));
				startActivity(intent);
			} else {
				// default toast
				Toast.makeText(MHospitalActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * async task - District get
	 */
	private class DistrictsGetAsyncTask extends AsyncTask<String, String, String> {
		
		CityApi cityApi = new CityApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Same fallback city id as ExpertGetAsyncTask when the name is empty or not found in
			// mCityHm.
			String selectCityId = "440100";
			
			if (mSelectCity != null && !mSelectCity.equals("")) {
				CityData city = BaseApplication.mCityHm.get(mSelectCity);
				if (city != null) {
					selectCityId = city.getCityId();
				}
			}
			
			String result = cityApi.districtInfoGet(selectCityId);
			
			return result;
		}
		
		@Override
        protected void onPostExecute(String result) {
			dismissDialog();
			
			onLoad();
			
			// The API returns this exact string on success; any other result is shown to the user
			// as the error text.
			if (result.equals("Request Success")) {
				mDistrictList.clear();
				
				// The list is cleared first so districts from an earlier fetch or city do not pile
				// up.
				List<DistrictData> circles = cityApi.getDistrictList();
				for (int i = 0; i < circles.size(); i ++) {
					mDistrictList.add(circles.get(i));
				}
				
				// generate district list and re-org buttons
				showDistrictChooseWindow();
				
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
            super.onPostExecute(result);
        }
	}
	
	/**
	 * async task - Expert get
	 */
	private class ExpertGetAsyncTask extends AsyncTask<String, String, String> {
		
		ExpertApi expertApi = new ExpertApi();
		
		/**
		 * Written in doInBackground and read in onPostExecute, so a task instance keeps the mode
		 * it was started with.
		 */
		int refreshType = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTopBarLL.setLoading(true);
			
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			// Mode: 0 new query, 1 refresh, 2 load more; any other number neither clears nor is
			// rejected.
			refreshType = Integer.valueOf(params[1]);
			String keyword = params[2];
			
			// default 广州市 code
			String selectCityId = "440100";
			
			if (mSelectCity != null && !mSelectCity.equals("")) {
				CityData city = BaseApplication.mCityHm.get(mSelectCity);
				if (city != null) {
					selectCityId = city.getCityId();
				}
			}
			
			// The district filter is read when the background work runs, not when the task was
			// created.
			String result = expertApi.hospitalListGet(lastId, selectCityId, mSelectDistrictId, keyword);
			
			return result;
		}
		
		@Override
        protected void onPostExecute(String result) {
			dismissDialog();
			
			onLoad();

			mTopBarLL.setLoading(false);
			
			if (result.equals("Request Success")) {
				
				List<HospitalData> circles = expertApi.getHospitalList();
				
				// clear data on refresh
				switch(refreshType) {
				// Modes 0 and 1 replace the shown items; mode 2 keeps them and appends the new
				// page.
				case 0: // refresh all
				case 1: // refresh
					mData4Show.clear();
					break;
				case 2: // load more
					
					break;
				}
				
				for (int i = 0; i < circles.size(); i ++) {
					mData4Show.add(circles.get(i));
				}
				
				// can load more
				if (expertApi.hasNextPage()) {
					mExpertXLv.setPullLoadEnable(true);
				} else {
					mExpertXLv.setPullLoadEnable(false);
				}
				
				refreshListView();
				
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
            super.onPostExecute(result);
        }
	}
	
	/*
	 * Clear data that won't be used later.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the references to the loaded hospitals when the activity goes away.
		mData4Show.clear();
	}
}
