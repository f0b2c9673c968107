/*
 * Shows a searchable, pull-to-refresh list of documents filtered by a chosen disease circle, and
 * opens a tapped item in a web detail screen. Every list fetch goes through DocumentGetAsyncTask,
 * which passes the last item's id, a refresh type and the search text along with mSelectDisId. It
 * then replaces or appends to mData4Show, and refreshListView updates the adapter and the empty
 * view. Tapping the chooser fetches circles with DiseaseGetAsyncTask, rebuilds mDiseaseHm and
 * mDiseaseList, and shows a popup grid of radio buttons; picking one sets mSelectDisId and runs a
 * fresh search. The window is dimmed while the popup is up and restored by the dismiss listener
 * set in initPopWindow.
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
import com.mi.mobile.patient.fragments.adapter.DocumentAdapter;
import com.mi.mobile.patient.presenter.api.DocumentApi;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MDocActivity extends BaseActivity implements XListView.IXListViewListener {

	private LinearLayoutExt mTopBarLL;
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private TextView mTopRightTv;
	private XListView mInfoXLv;
	
	private EditText mInputEt;
	private ImageView mSearchIv;
	
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	
	private DocumentAdapter mAdapter;
	private List<DocumentData> mData4Show = new ArrayList<DocumentData>();
	
	private LinearLayout mChooseLL;
	private TextView mSelectTv;
	private PopupWindow mPopuWindow;
	/**
	 * Maps a circle id to its display name, and the "-1" key is the all-circles choice. It is
	 * static, so every instance of this activity shares it, and onDestroy clears it.
	 */
	public static Map<String, String> mDiseaseHm = new HashMap<String, String>();
	/**
	 * Circle ids in display order with "-1" first; this order sets the order of buttons in the
	 * popup grid.
	 */
	private List<String> mDiseaseList = new ArrayList<String>();
	/**
	 * Circle id sent with each document request; it starts at "-1", the entry seeded in onCreate.
	 */
	private String mSelectDisId="-1";
	//双击标题栏回到顶部并刷新列表
	private LinearLayoutExt.TouchListener onTouch=new LinearLayoutExt.TouchListener() {
		
		@Override
		public void onDoubleClickListner() {
			// The list is scrolled to the top only when rows exist; the search runs either way.
			if (mData4Show.size()>0) {
				mInfoXLv.setSelection(0);
			}
			searchEvent();
		}
	};
	//点击事件
	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn: {
				finish();
				break;
			}
			case R.id.city_ll: {
				closeInputMethod(v);
				// Circles are fetched again on every tap, and the popup opens only after that
				// request succeeds.
				new DiseaseGetAsyncTask().execute(new String[]{});
				break;
			}
			case R.id.search_icon_iv: {
				closeInputMethod(v);
				searchEvent();
				break;
			}
			}
		}
	};
	
	// 列表点击
	public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The click position is one ahead of the data index, so position 1 reads mData4Show
			// index 0.
			DocumentData data=mData4Show.get(arg2-1);
			if (data != null && !StringUtil.isEmpty(data.getWebUrl())) {
				UmengUtil.addSimpleEvent(
						BaseApplication.getInstance(),
						"find_document_item");
				Intent intent=new Intent(MDocActivity.this, WebDetailActivity.class);
				intent.putExtra("remote_id", data.getRemoteId());
				intent.putExtra("web_url", data.getWebUrl());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("is_private", data.isPrivate());
				// Appending "" passes a null content as the string "null" rather than as null.
				intent.putExtra("web_content", data.getContent()+"");
				intent.putExtra("web_type", ConstData.DOC_TYPE+"");
				startActivity(intent);
			} else {
				Toast.makeText(MDocActivity.this, resourceString(R.string.default_detail), Toast.LENGTH_SHORT).show();
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_mdoc);
		// Seeds the all-circles entry so the chooser label and popup have an item before any
		// circles are fetched.
		mDiseaseHm.put("-1", "全部");
		mDiseaseList.add("-1");
		findViews();
		setViews();
		initPopWindow();
		// Initial load: empty last id, type 0 (clear, then fill) and empty search text.
		new DocumentGetAsyncTask().execute(new String[]{"","0",""});
	}
	
	private void initPopWindow(){
		// Created once here; initPopupWindow replaces its content each time it builds the grid.
		mPopuWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Undoes the 0.4 alpha set by showDistrictChooseWindow when the popup closes.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * 关联控件
	 */
	private void findViews() {
		mTopBarLL = (LinearLayoutExt) findViewById(R.id.common_navbar_ext_ll);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		mInfoXLv = (XListView) findViewById(R.id.document_mlv);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		
		mChooseLL = (LinearLayout) findViewById(R.id.city_ll);
		mSelectTv = (TextView) findViewById(R.id.city_tv);
		
		mInputEt=(EditText)findViewById(R.id.search_input_et);
		mSearchIv=(ImageView)findViewById(R.id.search_icon_iv);
	}

	/**
	 * 初始化界面
	 */
	private void setViews() {
		mTopBarLL.setTouchListener(onTouch);
		mTopTitleTv.setText(resourceString(R.string.search_item_3));
		mTopBackBtn.setOnClickListener(onClick);
		// The right button gets the shared click listener but stays hidden, and onClick has no
		// case for its id.
		mTopRightTv.setVisibility(View.GONE);
		mTopRightTv.setBackgroundResource(R.drawable.icon_topbar_search);
		mTopRightTv.setOnClickListener(onClick);
		// Load-more starts disabled; DocumentGetAsyncTask enables it when the API reports a next
		// page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		mInfoXLv.setOnItemClickListener(onItemClick);
		
		mAdapter = new DocumentAdapter(this, mData4Show);
		mInfoXLv.setAdapter(mAdapter);
		
		mChooseLL.setOnClickListener(onClick);
		mSearchIv.setOnClickListener(onClick);
		
		refreshSelectTv();
		
	}
	
	private void refreshSelectTv() {
		// Shows the name for the current id, or an empty label if mDiseaseHm lacks that id.
		mSelectTv.setText(getStringBySelectId(mSelectDisId));
	}
	//下拉停止
	private void onLoad() {
		// Ends both the refresh and load-more animations and stamps the refresh time; both tasks
		// call this after any result.
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	//下拉刷新
	@Override
	public void onRefresh() {
		searchEvent();
	}
	//上拉获取更多信息
	@Override
	public void onLoadMore() {
		try {
			String searchStr=mInputEt.getText().toString();
			if (searchStr == null||searchStr.equals("")) {
				searchStr="";
			}
			// Pages from the id of the last shown item with type 2, so results are appended. With
			// an empty list, get(-1) throws and the catch ends the call without a request.
			new DocumentGetAsyncTask().execute(new String[]{mData4Show.get(mData4Show.size()-1).getRemoteId(), "2", searchStr});
		} catch (Exception e) {
			 
		}
	}
	//刷新控制
	private void refreshListView() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		// The empty-state layout shows only when no rows remain after the update.
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
	
	private class DiseaseGetAsyncTask extends AsyncTask<String, String, String> {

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
			// Both calls run here though this task shows no dialog itself.
			dismissDialog();
			onLoad();
			// Only the literal "Request Success" counts as success; any other string is shown as a
			// toast.
			if (result.equals("Request Success")) {
				// Both collections are cleared and reseeded with "-1" so the popup always starts
				// with the all-circles entry, followed by circles in API order. Null entries are
				// skipped. A duplicate id would overwrite its name in the map but appear twice in
				// the list.
				mDiseaseHm.clear();
				mDiseaseList.clear();
				mDiseaseHm.put("-1", "全部");
				mDiseaseList.add("-1");
				List<CircleData> circles=fcommonApi.getCircles();
				if (circles != null&&circles.size()>0) {
					for (int i = 0; i < circles.size(); i++) {
						CircleData data=circles.get(i);
						if (data!=null) {
							mDiseaseHm.put(data.getRemoteId(), data.getCircleName());
							mDiseaseList.add(data.getRemoteId());
						}
					}
				}
				showDistrictChooseWindow();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	private class DocumentGetAsyncTask extends AsyncTask<String, String, String> {

		DocumentApi documentApi = new DocumentApi();
		/**
		 * Set from params[1] in doInBackground and read in onPostExecute to choose between
		 * replacing and appending.
		 */
		int refreshType = 0; // 0：初始化获取，1：下拉刷新，2：上拉获取更多
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTopBarLL.setLoading(true);
			showDialog(resourceString(R.string.tips_loading));
		}
		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.parseInt(params[1]);
			
			// mSelectDisId is read here on the worker thread, so its value at run time is what
			// gets sent.
			return documentApi.documentListGet(lastId+"", params[2], 1, mSelectDisId, "");
		}
		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			mTopBarLL.setLoading(false);
			if (result.equals("Request Success")) {
				// (1)初始化或下拉刷新，需要清空原数据再添加
				switch (this.refreshType) {
				case 0:
				case 1: {
					mData4Show.clear();
					break;
				}
				case 2:
					break;
				default:
					break;
				}
				List<DocumentData> list = documentApi.getInfoList();
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				// (2)判断是不是最后一页，是的话，就不再可以上拉获取更多，否则可以
				if (documentApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	// 弹出疾病圈子选择窗口
	private void showDistrictChooseWindow(){
		try {
			// The grid is rebuilt from mDiseaseList each time, so it shows the circles from the
			// latest fetch.
			initPopupWindow();
			ColorDrawable cd = new ColorDrawable(0x0000);
			mPopuWindow.setBackgroundDrawable(cd);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Dims the whole activity window to 40% while the popup is showing.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			mPopuWindow.showAsDropDown(mChooseLL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initPopupWindow() {
		LinearLayout root = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.popup_district, null);
		LinearLayout llCitiesChoose = (LinearLayout) root
				.findViewById(R.id.ll_change_cities);
		llCitiesChoose.setVisibility(View.GONE);
		final LinearLayout view = (LinearLayout) root
				.findViewById(R.id.ll_district);

		LinearLayout llTem = null;
		for (int i = 0; i < mDiseaseList.size(); i++) {
			// 每行四个选项
			if (i % 4 == 0) {
				llTem = new LinearLayout(this);
				LinearLayout.LayoutParams family = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llTem.setLayoutParams(family);
				llTem.setOrientation(LinearLayout.HORIZONTAL);
				view.addView(llTem);
			}
			final String item = mDiseaseList.get(i);
			View v = LayoutInflater.from(this).inflate(
					R.layout.popup_district_item_radio, null);
			((RadioButton) v.findViewById(R.id.rb_district)).setText(getStringBySelectId(item));
			((RadioButton) v.findViewById(R.id.rb_district)).setTag(item);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			if (item .equals(mSelectDisId)) {
				((RadioButton) v.findViewById(R.id.rb_district))
						.setChecked(true);
			}
			((RadioButton) v.findViewById(R.id.rb_district))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RadioButton rb = (RadioButton) v;
							// Unchecks every radio in the grid by walking row, then item, then its
							// first child and that child's first child. This must match the
							// nesting in popup_district_item_radio, or the casts fail; rb is then
							// checked again.
							if (rb.isChecked()) {
								for (int i = 0; i < view.getChildCount(); i++) {
									LinearLayout l = (LinearLayout) view
											.getChildAt(i);
									for (int j = 0; j < l.getChildCount(); j++) {
										RadioButton b = (RadioButton) ((LinearLayout) ((LinearLayout) l
												.getChildAt(j)).getChildAt(0))
												.getChildAt(0);
										b.setChecked(false);
									}
								}
							}
							rb.setChecked(true);
							mSelectDisId = (String) rb.getTag();
							mSelectTv.setText(getStringBySelectId(mSelectDisId));
							// Choosing a circle starts a fresh type-0 search with the current
							// text, then closes the popup.
							searchEvent();
							mPopuWindow.dismiss();
						}
					});
			llTem.addView(v, lp);
		}
		// 用不可见的占位项补满最后一行
		for (int i = mDiseaseList.size() % 4; i < 4 && i != 0; i++) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.popup_district_item_radio, null);
			((RadioButton) v.findViewById(R.id.rb_district))
					.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			llTem.addView(v, lp);
		}
		// Replaces the popup content with the newly built grid before it is shown.
		mPopuWindow.setContentView(root);
		mPopuWindow.update();
	}
	
	
	private void searchEvent(){
		String searchStr=mInputEt.getText().toString();
		if (searchStr == null||searchStr.equals("")) {
			searchStr="";
		}
		// Type 0 with an empty last id replaces the list with the first page for the current text
		// and circle.
		new DocumentGetAsyncTask().execute(new String[]{"", "0", searchStr});
	}
	
	private String getStringBySelectId(String selectId) {
		String diseaseName = "";
		// Unknown ids yield "" rather than null, so callers can set it as label text directly.
		if (mDiseaseHm.containsKey(selectId)) {
			diseaseName = mDiseaseHm.get(selectId);
		}
		return diseaseName;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This also clears the static map, so any other live instance loses its circle names.
		mData4Show.clear();
		mDiseaseHm.clear();
		mDiseaseList.clear();
	}
}
