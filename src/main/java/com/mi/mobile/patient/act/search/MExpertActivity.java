/*
 * Shows a searchable list of experts for a chosen city and district, fetched in the background one
 * page at a time. ExpertGetAsyncTask reads the shared selection fields mSelectCity and
 * mSelectDistrictId plus a keyword. Its second argument decides whether results replace the list
 * ("0" or "1") or are appended to it ("2"). Tapping the city bar runs DistrictsGetAsyncTask, which
 * loads the city's districts into mDistrictList and then opens a dimmed drop-down grid built by
 * initPopupWindow. Picking a district, returning from the city picker, searching, pulling down or
 * double-tapping the top bar each start a new expert fetch.
 */
package com.mi.mobile.patient.act.search;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.mi.mobile.patient.fragments.adapter.ExpertAdapter;
import com.mi.mobile.patient.presenter.api.CityApi;
import com.mi.mobile.patient.presenter.api.ExpertApi;
import com.mi.mobile.patient.presenter.data.CityData;
import com.mi.mobile.patient.presenter.data.DistrictData;
import com.mi.mobile.patient.presenter.data.ExpertData;
import com.mi.mobile.patient.service.GetCityListTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 找专家
 * 
 */
public class MExpertActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Request code passed to startActivityForResult from the popup and matched again in
	 * onActivityResult.
	 */
	private static final int RESULT_CITY_CHOOSE = 54;
	private LinearLayoutExt mTopBarLL;
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private TextView mTopRightTv;
	private XListView mExpertXLv;
	private ExpertAdapter mAdapter;
	/**
	 * Backing list shared with ExpertAdapter. It is cleared and appended in place, so the adapter
	 * only shows changes after notifyDataSetChanged in refreshListView.
	 */
	private List<ExpertData> mData4Show = new ArrayList<ExpertData>();
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private LinearLayout mCityChooseLL;
	private RelativeLayout mSearchRl;
	private TextView mCityTv;
	private EditText mInputEt;
	/**
	 * Filled by DistrictsGetAsyncTask. initPopupWindow then prepends the "全城" entry before
	 * building the grid.
	 */
	private List<DistrictData> mDistrictList = new ArrayList<DistrictData>();
	private PopupWindow mPopuWindow;
	/**
	 * City name used as the key into BaseApplication.mCityHm to find the city id sent with both
	 * requests.
	 */
	private String mSelectCity = "";
	/**
	 * An empty string means no district filter; the "全城" entry carries an empty id, and a city
	 * change resets this to empty.
	 */
	private String mSelectDistrictId = "";
	private ImageView mSearchIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_mexpert);

		new GetCityListTask().execute("1");

		// Falls back to a fixed default city name when the application holds none.
		mSelectCity = BaseApplication.currentCity;
		if(null == mSelectCity || mSelectCity.equals("")) {
			mSelectCity = "广州市";
		}
		findViews();
		setViews();
		
		// Created once and reused; initPopupWindow replaces its content view each time it opens.
		mPopuWindow = new PopupWindow(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		// Restores the full window opacity that showDistrictChooseWindow lowers to 0.4 while the
		// popup is open.
		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = MExpertActivity.this.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				MExpertActivity.this.getWindow().setAttributes(lp);
			}
		});

		// Initial load: no paging cursor, type "0" replaces the list, and the keyword is empty.
		new ExpertGetAsyncTask().execute("", "0", "");
	}

	private void findViews() {
		mTopBarLL = (LinearLayoutExt) this
				.findViewById(R.id.common_navbar_ext_ll);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);

		mExpertXLv = (XListView) this.findViewById(R.id.expert_mlv);
		mEmptyContentRL = (RelativeLayout) this
				.findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) this.findViewById(R.id.common_empty_tv);

		mCityChooseLL = (LinearLayout) findViewById(R.id.city_ll);
		mSearchRl = (RelativeLayout) findViewById(R.id.search_rl);
		mCityTv = (TextView) findViewById(R.id.city_tv);
		mInputEt = (EditText) findViewById(R.id.search_input_et);
		mSearchIv = (ImageView) findViewById(R.id.search_icon_iv);
	}

	private void setViews() {
		mTopBarLL.setTouchListener(onTouch);
		mTopTitleTv.setText(resourceString(R.string.search_item_6));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.GONE);
		mTopRightTv.setBackgroundResource(R.drawable.icon_topbar_search);
		mTopRightTv.setOnClickListener(onClick);

		// Pull-up loading stays off until a successful response reports a next page.
		mExpertXLv.setPullLoadEnable(false);
		mExpertXLv.setPullRefreshEnable(true);
		mExpertXLv.setXListViewListener(this);

		mAdapter = new ExpertAdapter(this, mData4Show);
		mExpertXLv.setAdapter(mAdapter);
		mExpertXLv.setOnItemClickListener(onItemClick);

		mCityChooseLL.setOnClickListener(onClick);
		mSearchIv.setOnClickListener(onClick);
		
		if(null != mSelectCity && !mSelectCity.equals("")) {
			mCityTv.setText(mSelectCity);
		}
		else {
			mCityTv.setText("广州市");
		}
	}

	private void showDistrictChooseWindow() {
		try {
			initPopupWindow();
			// A zero ARGB value gives a fully transparent background drawable.
			ColorDrawable cd = new ColorDrawable(0x000000);
			mPopuWindow.setBackgroundDrawable(cd);
			// Dims the activity behind the popup; the dismiss listener set in onCreate undoes
			// this.
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.alpha = 0.4f;
			this.getWindow().setAttributes(lp);
			mPopuWindow.showAsDropDown(mCityChooseLL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 停止刷新 */
	private void onLoad() {
		// Both indicators are stopped so that whichever gesture started the fetch ends its
		// animation.
		mExpertXLv.stopRefresh();
		mExpertXLv.stopLoadMore();
		mExpertXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		String keyword = mInputEt.getText().toString();
		if (null == keyword || keyword.equals("")) {
			keyword = "";
		}
		// Type "1" with an empty cursor reloads the first page and replaces the current list.
		new ExpertGetAsyncTask().execute("", "1", keyword);
	}

	@Override
	public void onLoadMore() {
		String keyword = mInputEt.getText().toString();
		if (null == keyword || keyword.equals("")) {
			keyword = "";
		}
		// The remote id of the last shown expert is the paging cursor, and type "2" appends the
		// next page after it.
		new ExpertGetAsyncTask().execute(
				mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2",
				keyword);
	}

	private void refreshListView() {
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}

		// Swaps in the empty-state view when no experts are shown.
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}

	}

	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			// Scrolls to the top only when rows exist, then reloads the first page.
			if (mData4Show.size() > 0) {
				mExpertXLv.setSelection(0);
			}

			String keyword = mInputEt.getText().toString();
			if (null == keyword || keyword.equals("")) {
				keyword = "";
			}
			new ExpertGetAsyncTask().execute("", "1", keyword);
		}
	};

	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				MExpertActivity.this.finish();
				break;
			case R.id.city_ll:
				// Hides the keyboard, then fetches the current city's districts afresh; the popup
				// opens only after that fetch succeeds.
				closeInputMethod(v);
				new DistrictsGetAsyncTask().execute();
				break;
			case R.id.search_icon_iv:
				String keyword = mInputEt.getText().toString();
				// An empty keyword is rejected here with a toast, while the refresh paths accept
				// an empty one.
				if(null == keyword || keyword.equals("")) {
					Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
					closeInputMethod(v);
					// Type "0" starts a new search that replaces the list and keeps the current
					// district filter.
					new ExpertGetAsyncTask().execute("", "0", keyword);
				}
			default:
				break;
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * PopipWindow初始化
	 */
	private void initPopupWindow() {
		// The layout is inflated afresh on every opening, so district rows never pile up between
		// openings.
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_district, null);
		LinearLayout ll_change_cities = (LinearLayout) root
				.findViewById(R.id.ll_change_cities);
		
		ll_change_cities.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MExpertActivity.this,
						CitiesChooseActivity.class);
				MExpertActivity.this.startActivityForResult(intent, RESULT_CITY_CHOOSE);
				mPopuWindow.dismiss();
			}
		});
		
		
		//设置当前城市
		TextView currentCityTv = (TextView) root.findViewById(R.id.txt_city);
		if(null != mSelectCity && !mSelectCity.equals("")) {
			currentCityTv.setText(mSelectCity + "");
		}
		else {
			currentCityTv.setText("广州市");
		}
		
		final LinearLayout view = (LinearLayout) root
				.findViewById(R.id.ll_district);

		// 在首位插入“全城”选项
		LinearLayout ll = null;
		// This entry relies on DistrictsGetAsyncTask clearing mDistrictList before each fill.
		// Without that, each opening would add another "全城" entry.
		DistrictData d = new DistrictData();
		d.setName("全城");
		d.setDistrictId("");
		mDistrictList.add(0, d);

		for (int i = 0; i < mDistrictList.size(); i++) {
			// Starts a new horizontal row at indexes 0, 4, 8 and so on, giving four items per row.
			if (i % 4 == 0) {
				ll = new LinearLayout(this);
				ll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.HORIZONTAL);
				view.addView(ll);
			}

			final DistrictData district = mDistrictList.get(i);
			View v = LayoutInflater.from(this).inflate(
					R.layout.popup_district_item_radio, null);
			((RadioButton) v.findViewById(R.id.rb_district)).setText(district
					.getName());
			((RadioButton) v.findViewById(R.id.rb_district))
					.setTag(district);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			// The first item ("全城") starts checked, whatever district is currently selected.
			if (i == 0) {
				((RadioButton) v.findViewById(R.id.rb_district))
						.setChecked(true);
			}
			
			((RadioButton) v.findViewById(R.id.rb_district))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RadioButton rb = (RadioButton) v;
							// Buttons sit in separate rows rather than one radio group, so
							// exclusivity is kept by hand: every button in the grid is unchecked
							// first. The cast chain expects each item's RadioButton to be the
							// first child of the first child of the item root.
							if (rb.isChecked()) {
								for (int i = 0; i < view.getChildCount(); i++) {
									LinearLayout line = (LinearLayout) view
											.getChildAt(i);
									for (int j = 0; j < line.getChildCount(); j++) {
										RadioButton button = (RadioButton) ((LinearLayout) ((LinearLayout) line
												.getChildAt(j)).getChildAt(0))
												.getChildAt(0);
										button.setChecked(false);
									}
								}
							}
							// Re-checks the clicked button after all buttons were cleared.
							rb.setChecked(true);
							
							DistrictData d = (DistrictData) rb.getTag();
							mSelectDistrictId = d.getDistrictId();
							// The bar label now shows the district name, not the city name.
							mCityTv.setText(d.getName());
							
							//点击时刷新列表
							String keyword = mInputEt.getText().toString();
							if(null == keyword || keyword.equals("")) {
								keyword = "";
							}
							new ExpertGetAsyncTask().execute("", "0", keyword);
							
							mPopuWindow.dismiss();
						}
					});
			ll.addView(v, lp);
		}

		// Pads the last row with invisible items so the weights keep every cell the same width.
		// With 7 items, 7 % 4 = 3 and one filler is added; with 8 items the loop starts at 0 and
		// breaks immediately.
		for (int i = mDistrictList.size() % 4; i < 4; i++) {
			if (i == 0) {
				break;
			}

			View v = LayoutInflater.from(this).inflate(
					R.layout.popup_district_item_radio, null);
			((RadioButton) v.findViewById(R.id.rb_district))
					.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			ll.addView(v, lp);
		}

		mPopuWindow.setContentView(root);
		mPopuWindow.update();
	}

	public AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The list position is one ahead of the mData4Show index, so position 1 maps to the
			// first expert.
			ExpertData data = mData4Show.get(position - 1);

			// Only experts with a web url open the detail page; others get a default toast.
			if (null != data && !StringUtil.isEmpty(data.getWebUrl())) {
				// 友盟统计
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
						"find_doctor_item");

				Intent intent = new Intent(MExpertActivity.this,
						WebDetailActivity.class);
				intent.putExtra("remote_id", data.getRemoteId());
				intent.putExtra("web_url", data.getWebUrl());
				intent.putExtra("title", data.getNickName());// 名字
				intent.putExtra("web_type",
						String.valueOf(ConstData.DOCTOR_TYPE));
				startActivity(intent);
			} else {
				Toast.makeText(MExpertActivity.this,
						resourceString(R.string.default_detail),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RESULT_CITY_CHOOSE:
			if(RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				bundle.getString("city_id");
				String cityName = bundle.getString("city_name");
				if(null != cityName && !cityName.equals("")) {
					mSelectCity = cityName;
					mCityTv.setText(mSelectCity);
					
					String keyword = mInputEt.getText().toString();
					if(null == keyword || keyword.equals("")) {
						keyword = "";
					}
					// The old district belongs to the previous city, so the filter is cleared
					// before reloading.
					mSelectDistrictId = "";
					new ExpertGetAsyncTask().execute("", "0", keyword);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 找专家
	 * 
	 */
	private class ExpertGetAsyncTask extends
			AsyncTask<String, String, String> {
		ExpertApi expertApi = new ExpertApi();
		/**
		 * Set in doInBackground and read in onPostExecute: 0 and 1 replace the list, and 2 appends
		 * to it.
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
			refreshType = Integer.valueOf(params[1]);
			String keyword = params[2];

			// Fixed fallback id, used when the city name is empty or missing from the shared city
			// map.
			String selectCityId = "440100";
			if(null != mSelectCity && !mSelectCity.equals("")) {
				CityData city = BaseApplication.mCityHm.get(mSelectCity);
				if(null != city) {
					selectCityId = city.getCityId();
				}
			}
			// Returns a status string. On success, the parsed list and the next-page flag stay in
			// expertApi for onPostExecute.
			return expertApi.expertListGet(lastId, selectCityId, mSelectDistrictId, keyword);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			mTopBarLL.setLoading(false);
			
			// Only this exact string counts as success; any other result is shown to the user as
			// the message.
			if (result.equals("Request Success")) {
				List<ExpertData> circles = expertApi.getExpertList();
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					break;
				default:
					break;
				}
				
				for (int i = 0; i < circles.size(); i++) {
					mData4Show.add(circles.get(i));
				}

				// Pull-up loading follows the server's next-page flag after every successful
				// fetch.
				if (expertApi.hasNextPage()) {
					mExpertXLv.setPullLoadEnable(true);
				} else {
					mExpertXLv.setPullLoadEnable(false);
				}

				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(),
						result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}		

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Empties the shared list that the adapter holds.
		mData4Show.clear();
	}

	/**
	 * 获取所在城市的所有区（县）
	 * 
	 */
	private class DistrictsGetAsyncTask extends AsyncTask<String, String, String> {
		CityApi cityApi = new CityApi();	
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// This fallback id matches the one ExpertGetAsyncTask uses.
			String selectCityId = "440100";
			if(null != mSelectCity && !mSelectCity.equals("")) {
				CityData city = BaseApplication.mCityHm.get(mSelectCity);
				if(null != city) {
					selectCityId = city.getCityId();
				}
			}
			return cityApi.districtInfoGet(selectCityId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
						
			// On success the district list is replaced and the popup is built and shown; on
			// failure only a toast appears and no popup opens.
			if (result.equals("Request Success")) {
				mDistrictList.clear();
				List<DistrictData> circles = cityApi.getDistrictList();
				for (int i = 0; i < circles.size(); i++) {
					mDistrictList.add(circles.get(i));
				}
				
				showDistrictChooseWindow();
			} else {
				Toast.makeText(BaseApplication.getInstance(),
						result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}	
}
