/*
 * Shows a searchable, pull-to-refresh list of drug entries that can be filtered by a keyword and
 * by one of the patient's joined circles. Every request goes through DragListGetAsyncTask, which
 * reads the shared mSelectDisId filter and either replaces or extends mData4Show before the
 * adapter is notified. Tapping the chooser runs DiseaseGetAsyncTask, which rebuilds the id-to-name
 * map and the ordered id list, then opens a popup grid of radio buttons. Picking a cell updates
 * the filter and starts a fresh search. Tapping a row opens its web page in WebDetailActivity.
 */
package com.mi.mobile.patient.act.search;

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
import com.mi.mobile.patient.fragments.adapter.DragAdapter;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.TreatApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.DragData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MDragActivity extends BaseActivity implements XListView.IXListViewListener {
	
	//控件
	private LinearLayoutExt mTopBarLL;
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mHospitalXLv;
	private DragAdapter mAdapter;
	private LinearLayout mChooseLL;
	private TextView mSelectTv;
	/**
	 * Created once in initPopWindow; its content view is rebuilt by initPopupWindow each time the
	 * chooser opens.
	 */
	private PopupWindow mPopuWindow;
	
	private EditText mInputEt;//输入框
	private ImageView mSearchIv;
	
	/**
	 * The same list instance is handed to DragAdapter, so changing it in place and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<DragData> mData4Show = new ArrayList<DragData>();
	
	
	/**
	 * Static, so every instance of this activity shares it; onDestroy clears it for all of them.
	 * Key "-1" is the no-filter entry.
	 */
	public static Map<String,String> mDiseaseHm = new HashMap<String,String>();
	/**
	 * Keeps the grid order, which a map does not; "-1" is always put first.
	 */
	private List<String> mDiseaseList = new ArrayList<String>();
	/**
	 * Sent as the circle filter with every list request; "-1" means no circle is selected.
	 */
	private String  mSelectDisId="-1";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_mdrag);
		// Seeded here so the chooser label has text before any circles are loaded.
		mDiseaseHm.put("-1", "全部");
		mDiseaseList.add("-1");
		findViews();
		setViews();
		initPopWindow();
		// First page: empty cursor, type "0" (replace the list) and empty keyword.
		new DragListGetAsyncTask().execute("","0","");
	}
	
	/**
	 * Sets up the popup's size and touch behaviour; onDismiss undoes the dimming applied in
	 * showDistrictChooseWindow.
	 */
	private void initPopWindow() {

		mPopuWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		
		// 每次窗口关闭后 都把背景alpha变成原始状态
		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	
	
	
	
	private void findViews(){
		mTopBarLL = (LinearLayoutExt)findViewById(R.id.common_navbar_ext_ll);
		mTopTitleTv = (TextView)findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button)findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView)findViewById(R.id.common_navbar_right_tv);
		mHospitalXLv = (XListView)findViewById(R.id.drag_mlv);
		mEmptyContentRL = (RelativeLayout)findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView)findViewById(R.id.common_empty_tv);
		mChooseLL = (LinearLayout)findViewById(R.id.city_ll);
		mSelectTv = (TextView)findViewById(R.id.city_tv);
		mInputEt =(EditText)findViewById(R.id.search_input_et);
		mSearchIv =(ImageView)findViewById(R.id.search_icon_iv);
	}
	
	private void setViews(){
		mTopBarLL.setTouchListener(onTouch);
		mTopTitleTv.setText(resourceString(R.string.search_item_5));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.GONE);
		mTopRightTv.setBackgroundResource(R.drawable.icon_topbar_search);
		mTopRightTv.setOnClickListener(onClick);
		
		// Load-more stays off until a response reports another page.
		mHospitalXLv.setPullLoadEnable(false);
		mHospitalXLv.setPullRefreshEnable(true);
		mHospitalXLv.setXListViewListener(this);
		mHospitalXLv.setOnItemClickListener(onItemClick);	
		mAdapter = new DragAdapter(this, mData4Show);
		
		mHospitalXLv.setAdapter(mAdapter);
		mChooseLL.setOnClickListener(onClick);
		mSearchIv.setOnClickListener(onClick);
		refreshSelectTv();
	}
	
	
	
	/**
	 * Shows an empty label when the selected id is missing from mDiseaseHm.
	 */
	private void refreshSelectTv(){
		mSelectTv.setText(getStringBySelectId(mSelectDisId));
	}
	
	
	/**
	 * 停止刷新
	 */
	private void onLoad() {
		mHospitalXLv.stopRefresh();
		mHospitalXLv.stopLoadMore();
		mHospitalXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	/**
	 * Reloads the first page with the current keyword and circle, and replaces the list.
	 */
	@Override
	public void onRefresh() {
		//下拉刷新需要把刷新数据置为0，表示重现刷新
		searchEvent();
	}

	/**
	 * Passes the remote id of the last shown row as the paging cursor, with type "2" so the
	 * results are appended.
	 */
	@Override
	public void onLoadMore() {
		try{	
			String inputText = mInputEt.getText().toString();	
			if(inputText==null || inputText.equals("")){
				 inputText = "";
			}
			// When the list is empty, get(-1) throws, the catch swallows it, and no request is
			// sent.
			new DragListGetAsyncTask().execute(mData4Show.get(mData4Show.size()-1).getRemoteId(),"2",inputText);
		}catch(Exception e){}
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshListView(){
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		
		//空数据判断
		if(mData4Show.size()==0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
	
	
	private void showDistrictChooseWindow(){
		
		try {
			initPopupWindow();
			ColorDrawable cd = new ColorDrawable(0x000000);   
			mPopuWindow.setBackgroundDrawable(cd);
			
			//背景变暗
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The window stays at 0.4 alpha until the popup's dismiss listener sets it back to 1.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
		
			mPopuWindow.showAsDropDown(mChooseLL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds a grid with four radio cells per row, one cell for each id in mDiseaseList, and puts
	 * it into the reused popup.
	 */
	private void initPopupWindow() {
		LinearLayout root = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popup_district, null);
		
		LinearLayout dLLChange = (LinearLayout)root.findViewById(R.id.ll_change_cities);
		dLLChange.setVisibility(View.GONE);
		
		final LinearLayout view = (LinearLayout)root.findViewById(R.id.ll_district);
		
		
		LinearLayout ll = null;
		// A new row starts at every index divisible by 4; for 6 ids, rows start at i=0 and i=4,
		// giving rows of 4 and 2.
		for (int i = 0;i<mDiseaseList.size(); i++) {
			if(i%4 == 0){
				ll = new LinearLayout(this);
				ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.HORIZONTAL);
				view.addView(ll);
			}
			String item = mDiseaseList.get(i);
			View v = LayoutInflater.from(this).inflate(R.layout.popup_district_item_radio, null);
			((RadioButton)v.findViewById(R.id.rb_district)).setText(getStringBySelectId(item));
			((RadioButton)v.findViewById(R.id.rb_district)).setTag(item);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight=1;
			
			// The cell for the current filter starts checked.
			if(item.equals(mSelectDisId)){
				((RadioButton)v.findViewById(R.id.rb_district)).setChecked(true);
			}
			((RadioButton)v.findViewById(R.id.rb_district)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RadioButton rb = (RadioButton) v;
		            // Unchecks every radio in the grid so only the tapped one stays selected.
		            if (rb.isChecked()){ 	
		            	for(int i = 0; i < view.getChildCount(); i++){
		            		LinearLayout l = (LinearLayout)view.getChildAt(i);
		            		for(int j = 0; j < l.getChildCount(); j++){
			            		// Assumes each inflated cell nests the RadioButton as the first
			            		// child of its first child.
			            		RadioButton b = (RadioButton)((LinearLayout)((LinearLayout)l.getChildAt(j)).getChildAt(0)).getChildAt(0);
			            		b.setChecked(false);
			            	}
		            	}
	            	}
	            	rb.setChecked(true);
	            	// The tag carries the circle id, which becomes the new filter.
	            	mSelectDisId = (String) rb.getTag();
	            	mSelectTv.setText(getStringBySelectId(mSelectDisId));
	            	// Reloads the list with the new filter, then closes the popup, which restores
	            	// the window alpha.
	            	searchEvent();
	            	mPopuWindow.dismiss();
				}
			});
			ll.addView(v,lp);
		}
		
		
		//补白
		for (int i = mDiseaseList.size()%4;i<4 ; i++) {
			if(i==0){
				break;
			}
			View v = LayoutInflater.from(this).inflate(R.layout.popup_district_item_radio, null);
			((RadioButton)v.findViewById(R.id.rb_district)).setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight=1;
			ll.addView(v,lp);
		}
		
		
		// Replaces the previous grid, so a repeated open does not stack rows.
		mPopuWindow.setContentView(root);
		mPopuWindow.update();
	}
	
	
	
	/**
	 * Always requests the first page (type "0"), so the current rows are replaced with matches for
	 * the typed keyword.
	 */
	private void searchEvent(){
		String inputText = mInputEt.getText().toString();
		if(inputText==null || inputText.equals("")){
			 inputText = "";
		}
		new DragListGetAsyncTask().execute("","0",inputText);
	}
	
	
	
	/**
	 * @param selectId 选择疾病的cilcle id
	 * @return 该疾病的name
	 */
	private String getStringBySelectId(String selectId){
		String diseaseName = "";
		if(mDiseaseHm.containsKey(selectId)){
			diseaseName = mDiseaseHm.get(selectId);
		}
		return diseaseName;
	}
	
	
	
	/**
	 * 监听器部分
	 */
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			//刷新并跳到第一条
			if(mData4Show.size()>0){
				mHospitalXLv.setSelection(0);
			}
			
			//刷新数据
			searchEvent();
		}
	};
	
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
			// pos also counts the header row that XListView places above the data, so the data
			// index is pos - 1.
			DragData data = mData4Show.get(pos - 1);
			// Rows with no web URL only show a toast and open nothing.
			if(data==null || StringUtil.isEmpty(data.getWebUrl())){
				Toast.makeText(MDragActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
			}else{
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_drug_item");
				Intent intent = new Intent(MDragActivity.this,WebDetailActivity.class);
				intent.putExtra("web_url", data.getWebUrl());
				intent.putExtra("remote_id", data.getRemoteId());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("web_type", String.valueOf(ConstData.DRUG_TYPE));
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			// Fetches the circles first; the popup opens only after that request succeeds.
			case R.id.city_ll:
				closeInputMethod(view);
				new DiseaseGetAsyncTask().execute();
				break;
			case R.id.search_icon_iv:
				closeInputMethod(view);
				searchEvent();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Params are the paging cursor, the refresh type as a numeric string, and the keyword; the
	 * circle id is read from the activity when the task runs.
	 */
	private class DragListGetAsyncTask extends AsyncTask<String, String, String>{
		
		TreatApi treatApi = new TreatApi();
		/**
		 * 0 or 1 replaces the list and any other value appends; set in doInBackground and read in
		 * onPostExecute.
		 */
		int refreshType = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTopBarLL.setLoading(true);
			MDragActivity.this.showDialog(MDragActivity.this.resourceString(R.string.tips_loading));
		}
		
		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			return treatApi.dragListGet(""+lastId,params[2],mSelectDisId);
		}
		
		@Override
		protected void onPostExecute(String result) {
			MDragActivity.this.dismissDialog();
			onLoad();
			mTopBarLL.setLoading(false);
			// Only this exact string counts as success; any other result string is shown to the
			// user as the error text.
			if (result.equals("Request Success")) {
				List<DragData> circles = treatApi.getDragList();
				// Type 2, from onLoadMore, falls through without clearing, so new rows follow the
				// existing ones.
				switch (refreshType) {
				case 0://下拉刷新的时候把之前数据清空
				case 1:// 获取新数据
					mData4Show.clear();
					break;
				}
				for (int i = 0; i < circles.size(); i++) {
					mData4Show.add(circles.get(i));
				}
				
				// Load-more is enabled only while the server reports another page, which stops
				// onLoadMore from passing a stale cursor.
				if(treatApi.hasNextPage()){
					mHospitalXLv.setPullLoadEnable(true);
				}else{
					mHospitalXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Loads the patient's joined circles to fill the filter chooser, then opens it.
	 */
	private class DiseaseGetAsyncTask extends AsyncTask<String, String, String>{
		
		FcommonApi fcommonApi = new FcommonApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return fcommonApi.patientJoinedCiclesGet();
		}
		
		@Override
		protected void onPostExecute(String result) {
			MDragActivity.this.dismissDialog();
			onLoad();
			if (result.equals("Request Success")) {
				// Clears the map and list and re-adds "-1", so the all entry stays first and
				// circles that have disappeared are dropped.
				mDiseaseHm.clear();
				mDiseaseList.clear();
				mDiseaseHm.put("-1", "全部");
				mDiseaseList.add("-1");
				List<CircleData>circles = fcommonApi.getCircles();
				if(circles!=null && circles.size()>0){
						for(int i=0;i< circles.size();i++){
							CircleData data = circles.get(i);
							// Null entries are skipped; a repeated remote id overwrites its name
							// in the map but still adds a second grid cell.
							if(data!=null ){
								mDiseaseHm.put(data.getRemoteId(), data.getCircleName());
								mDiseaseList.add(data.getRemoteId());
							}
						}
				}	
				// Opened only after the data is rebuilt, since initPopupWindow reads mDiseaseList.
				showDistrictChooseWindow();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Also clears the static mDiseaseHm, which empties it for any other live instance of this
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
		mDiseaseHm.clear();
		mDiseaseList.clear();
	}
	
}
