/*
 * Fetches disease circles from the server, lays them out as titled sections of three-cell rows,
 * and acts on a tapped circle. onCreate reads the "type" and "is_add_circle" extras, binds the
 * views, and starts a CirclesGetAsyncTask with an empty name; the search button starts another one
 * with the typed text. A successful fetch replaces mData4Show and rebuilds the rows through
 * refreshListView. A tapped cell goes to skip2PatientCircleAct, which does one of three things:
 * asks to join the circle through CircleJoinAsyncTask, returns the circle as the activity result,
 * or opens PatientCircleActivity. While the stored guide flag is set, the back button is hidden
 * and back presses are ignored.
 */
package com.mi.mobile.patient.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.CommonDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 说明：疾病圈子列表-创建
 * 
 * 
 */
public class SickCircleActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static SickCircleActivity mInstance;

	// 有序
	private Map<String, List<CircleData>> mData4Show = new LinkedHashMap<String, List<CircleData>>();
	private LinearLayout mCircleViewLL;

	private LayoutInflater mInflater;

	private EditText mInputEt;
	private Button mSearchBtn;
	private Button mTopBackBtn;

	private TextView mTopTitleTv;

	private TextView mEmptyContentTv;
	/**
	 * When equal to "addContact", the screen acts as a picker: it changes the title, shows a clear
	 * action, hides member counts, and returns the chosen circle through setResult instead of
	 * opening it.
	 */
	private String type;
	private RelativeLayout mEmptyContentRL;
	private TextView mTopRightTv;

	/** 标记当前是否在新手引导过程中 */
	private boolean isAddCircle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_sickcircle);
		mContext = this;
		mInstance = this;
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		isAddCircle = intent.getBooleanExtra("is_add_circle", false);

		// 如果本地记录为未完成新手引导,则处于新手引导过程中
		if (PreferenceUtils.getInstance().isShowGuide()){
			// The stored guide flag forces join mode even when the extra is false; the extra alone
			// can also turn it on outside the guide.
			isAddCircle = true;
		}

		findViews();

		setViews();

		//一打开的时候进行请求网络
		new CirclesGetAsyncTask().execute("");
	}

	private void findViews() {

		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);

		mSearchBtn = (Button) findViewById(R.id.sicksort_input_btn);
		mInputEt = (EditText) findViewById(R.id.sicksort_input_et);
		mCircleViewLL = (LinearLayout) findViewById(R.id.sickcircle_view_ll);

		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);

	}

	private void setViews() {
		// The right-hand action is only made visible and clickable in picker mode, so its case in
		// onClick is reached only then.
		if (type != null && "addContact".equals(type)) {
			mTopTitleTv
					.setText(resourceString(R.string.search_firend_diease_title));
			mTopRightTv.setText("清空");
			mTopRightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTopRightTv.setVisibility(View.VISIBLE);
			mTopRightTv.setOnClickListener(onClick);
		} else {
			mTopTitleTv.setText(resourceString(R.string.sicksort_search_title));
		}

		mTopBackBtn.setOnClickListener(onClick);
		mSearchBtn.setOnClickListener(onClick);

		// Hidden with INVISIBLE during the guide, which matches onBackPressed ignoring back
		// presses in that state.
		if (PreferenceUtils.getInstance().isShowGuide()){
			mTopBackBtn.setVisibility(View.INVISIBLE);
		}else {
			mTopBackBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 刷新列表
	 * */
	private void refreshListView() {
		// The rows are rebuilt before the empty check, so an empty result also clears the rows of
		// any earlier search.
		generateCircleInfoView();
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}

	}

	/** 该页面包括多行信息展示 */
	private void generateCircleInfoView() {
		mInflater = LayoutInflater.from(this);
		// Clears the old rows first; without this, each new search would append below the previous
		// results.
		mCircleViewLL.removeAllViews();

		// An empty map leaves the container empty; refreshListView then shows the empty-content
		// panel.
		if (mData4Show.size() == 0){
			return;
		}

		for (final Map.Entry<String, List<CircleData>> entryObj : mData4Show
				.entrySet()) {

			// For each section, a title row is added first, then rows of up to three circles
			// follow in list order.
			View titleItemView = mInflater.inflate(
					R.layout.act_sickcircle_item_title, null);
			TextView mTitleTv = (TextView) titleItemView
					.findViewById(R.id.sickcircle_item_title_tv);
			mTitleTv.setText(entryObj.getKey());
			mCircleViewLL.addView(titleItemView);

			// Looks the list up by key, which gives the same list as entryObj.getValue().
			List<CircleData> circleList = mData4Show.get(entryObj.getKey());
			// j marks the first circle of the current row. The branches below move j forward by
			// the extra cells they fill. For example, with 5 circles: at j=0 cells 0..2 are filled
			// and j becomes 2, then the loop makes it 3; at j=3 cells 3 and 4 are filled, j
			// becomes 4, then 5, and the loop ends after two rows.
			for (int j = 0; j < circleList.size(); j++) {
				View itemView = mInflater.inflate(R.layout.act_sickcircle_item,
						null);

				//第一列
				RelativeLayout item1Rl = (RelativeLayout) itemView
						.findViewById(R.id.sickcircle_item_1_rl);
				ImageView photo1Iv = (ImageView) itemView
						.findViewById(R.id.sickcircle_item_1_photo_iv);
				TextView name1Tv = (TextView) itemView
						.findViewById(R.id.sickcircle_item_1_name_iv);
				TextView num1Tv = (TextView) itemView
						.findViewById(R.id.sickcircle_item_1_num_iv);
				//第二列
				RelativeLayout item2Rl = (RelativeLayout) itemView
						.findViewById(R.id.sickcircle_item_2_rl);
				ImageView photo2Iv = (ImageView) itemView
						.findViewById(R.id.sickcircle_item_2_photo_iv);
				TextView name2Tv = (TextView) itemView
						.findViewById(R.id.sickcircle_item_2_name_iv);
				TextView num2Tv = (TextView) itemView
						.findViewById(R.id.sickcircle_item_2_num_iv);
				//第三列
				RelativeLayout item3Rl = (RelativeLayout) itemView
						.findViewById(R.id.sickcircle_item_3_rl);
				ImageView photo3Iv = (ImageView) itemView
						.findViewById(R.id.sickcircle_item_3_photo_iv);
				TextView name3Tv = (TextView) itemView
						.findViewById(R.id.sickcircle_item_3_name_iv);
				TextView num3Tv = (TextView) itemView
						.findViewById(R.id.sickcircle_item_3_num_iv);


				// j is always in range here, so the first cell is always filled.
				final CircleData item1Data = circleList.get(j);
				//无论数据是否存在，第一列数据总是有的
				item1Rl.setVisibility(View.VISIBLE);
				name1Tv.setText(item1Data.getCircleName() + "");
				num1Tv.setText(resourceString(R.string.item_str_1) + ":"
						+ item1Data.getCircleMemberNum()
						+ resourceString(R.string.item_str_2));
				//头像
				if (item1Data.getCirclePhoto() != null
						&& !item1Data.getCirclePhoto().equals("")) {
					// An in-memory bitmap map keyed by the photo string is checked first; only on
					// a miss is the image loader asked to fetch and display it.
					Bitmap bmap = BaseApplication.photoHm.get(item1Data
							.getCirclePhoto());
					if (bmap != null) {
						photo1Iv.setImageBitmap(bmap);
					} else {
						imageLoader.displayImage(item1Data.getCirclePhoto(),
								photo1Iv,
								DisplayImageOptionConfig.optionInfo(),
								new AnimateFirstDisplayListener());
					}
					
				}else {
					photo1Iv.setImageResource(R.drawable.default_avatar);
				}
				//有内容需要跳转
				item1Rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						skip2PatientCircleAct(item1Data);
					}
				});

				//第二列，考虑数据不足的情况。
				if (j + 1 >= circleList.size()) {
					item2Rl.setVisibility(View.INVISIBLE);
					item3Rl.setVisibility(View.INVISIBLE);
				} else {
					final CircleData item2Data = circleList.get(j + 1);
					item2Rl.setVisibility(View.VISIBLE);
					name2Tv.setText(item2Data.getCircleName() + "");
					num2Tv.setText(resourceString(R.string.item_str_1) + ":"
							+ item2Data.getCircleMemberNum()
							+ resourceString(R.string.item_str_2));
					//头像
					if (item2Data.getCirclePhoto() != null
							&& !item2Data.getCirclePhoto().equals("")) {
						Bitmap bmap = BaseApplication.photoHm.get(item2Data
								.getCirclePhoto());
						if (bmap != null) {
							photo2Iv.setImageBitmap(bmap);
						} else {
							imageLoader.displayImage(item2Data.getCirclePhoto(),
									photo2Iv,
									DisplayImageOptionConfig
											.optionInfo(),
									new AnimateFirstDisplayListener());
						}
					}else {
						photo2Iv.setImageResource(R.drawable.default_avatar);
					}
					
					//有内容需要跳转
					item2Rl.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							skip2PatientCircleAct(item2Data);
						}
					});
					
					//第三列，考虑数据不足的情况。
					if (j + 2 >= circleList.size()) {
						item3Rl.setVisibility(View.INVISIBLE);
						// Only two cells were used, so j moves to the second one and the loop
						// increment lands on the next unused circle.
						j = j + 1;
					} else {
						final CircleData item3Data = circleList.get(j + 2);
						item3Rl.setVisibility(View.VISIBLE);
						name3Tv.setText(item3Data.getCircleName() + "");
						num3Tv.setText(resourceString(R.string.item_str_1) + ":"
								+ item3Data.getCircleMemberNum()
								+ resourceString(R.string.item_str_2));
						//头像
						if (item3Data.getCirclePhoto() != null
								&& !item3Data.getCirclePhoto().equals("")) {
							Bitmap bmap = BaseApplication.photoHm.get(item3Data
									.getCirclePhoto());
							if (bmap != null) {
								photo3Iv.setImageBitmap(bmap);
							} else {
								imageLoader.displayImage(item3Data.getCirclePhoto(),
										photo3Iv,
										DisplayImageOptionConfig
												.optionInfo(),
										new AnimateFirstDisplayListener());
							}
						}else {
							photo3Iv.setImageResource(R.drawable.default_avatar);
						}
						
						//有内容需要跳转
						item3Rl.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								skip2PatientCircleAct(item3Data);
							}
						});
						
						// Three cells were used, so after the loop increment j points three past
						// the row's first circle.
						j = j + 2;
					}
				}			
				
				
				// Member counts are hidden in picker mode for all three cells, including cells
				// already made invisible.
				if (type != null && "addContact".equals(type)) {
					num1Tv.setVisibility(View.GONE);
					num2Tv.setVisibility(View.GONE);
					num3Tv.setVisibility(View.GONE);
				  } 
				
				mCircleViewLL.addView(itemView);
			}

		}


	}

	/**
	 * 显示提示信息
	 *
	 * */
	private void showAddCircleDlg(final CircleData circle) {
		// Any exception while building or showing the dialog is swallowed, so the tap then has no
		// visible effect.
		try{
			// 自定义dialog
			final CommonDialog warningDialog = new CommonDialog(
					mContext, "提示", "确定关注"+circle.getCircleName()+"?" );
			warningDialog.setTitle("提示");
			warningDialog.setSureBtnText("确定关注");
			warningDialog.setSureClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					// 加入
					new CircleJoinAsyncTask().execute(circle.getRemoteId(),circle.getCircleName(),circle.getCirclePhoto()+"");
					warningDialog.dismiss();
				}
			} );
			warningDialog.setCancelBtnText("取消");
			warningDialog.setCancelClickListener(new OnClickListener() {
				@Override
				public void onClick( View arg0 ) {
					warningDialog.dismiss();
				}
			} );
			warningDialog.show();

		}catch (Exception e){
		}
	}

	/**
	 * 共用
	 *
	 * */
	private void skip2PatientCircleAct(CircleData circle) {
		// The checks run in order: join mode wins over picker mode, and only the plain mode checks
		// the network before navigating.
		if (isAddCircle){
			showAddCircleDlg(circle);
		}else{
			if (type != null && "addContact".equals(type)) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("dieaseName", circle.getCircleName());
				resultIntent.putExtra("dieaseId", circle.getRemoteId());
				// The caller receives the circle name and id under the "dieaseName" and "dieaseId"
				// keys, spelled as written here.
				setResult(RESULT_OK, resultIntent);
				finish();
			}else{
				//无网络提示
				if (!ListenNetState.haveInternet()) {
					Toast.makeText(getApplicationContext(), resourceString(R.string.http_network_error),
							Toast.LENGTH_SHORT).show();
				}else{
					// 跳转到疾病圈页面
					Intent mIntent = new Intent(mContext,
							com.mi.mobile.patient.act.PatientCircleActivity.class);
					mIntent.putExtra("s_circle_id", circle.getRemoteId());
					mIntent.putExtra("s_circle_name", circle.getCircleName());
					this.startActivity(mIntent);
				}
			}
		}
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			// Returns the same keys as a picked circle, but with a fixed name and an empty id.
			case R.id.common_navbar_right_tv:
				Intent resultIntent = new Intent();
				resultIntent.putExtra("dieaseName", "未添加");
				resultIntent.putExtra("dieaseId", "");
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			case R.id.sicksort_input_btn:
				String name = mInputEt.getText().toString();
				// An empty box starts no request. The initial load in onCreate is the only place
				// an empty name is sent.
				if (name != null && !name.equals("")) {
					new CirclesGetAsyncTask().execute(name);
				}
				break;

			default:
				break;
			}

		}
	};



	/**
	 * 加入圈子
	 * */
	private class CircleJoinAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();
		/**
		 * These fields keep the task arguments so onPostExecute can put them into the result after
		 * doInBackground has stored them.
		 */
		String diseaseId = "";
		String diseaseName = "";
		String diseasePhoto="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... arg0) {

			// 获取到参数
			diseaseId = arg0[0];
			diseaseName = arg0[1];
			diseasePhoto = arg0[2];

			// Only the id and name go to the server; the photo is just echoed back in the result
			// bundle.
			return fcommonApi.joinCiclesGet(diseaseId, diseaseName);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();

			// Success is the exact string "Request Success"; any other returned string is treated
			// as the error text and shown in a toast.
			if (result.equals("Request Success")) {
				Toast.makeText(getApplicationContext(), "加入成功", 0).show();
				// During the guide, a successful join opens TabMainActivity with "from_circle" and
				// sets no result. Otherwise the circle is returned under the disease_id,
				// disease_name and disease_photo keys.
				if (PreferenceUtils.getInstance().isShowGuide()){
					Intent mIntent = new Intent(mContext,
							com.mi.mobile.patient.act.TabMainActivity.class);
					mIntent.putExtra("from_circle", true);
					SickCircleActivity.this.startActivity(mIntent);
				}else{

					Intent resultIntent = new Intent();

					Bundle bundle = new Bundle();
					bundle.putString("disease_id", diseaseId);
					bundle.putString("disease_name", diseaseName);
					bundle.putString("disease_photo", diseasePhoto);
					resultIntent.putExtras(bundle);

					setResult(RESULT_OK, resultIntent);
				}
				// The screen closes after any successful join, in both branches; a failure leaves
				// it open.
				SickCircleActivity.this.finish();

			} else {
				Toast.makeText(getApplicationContext(), result, 0).show();
			}
			super.onPostExecute(result);
		}
	}



	/**
	 * 获取疾病圈子列表
	 * */
	private class CirclesGetAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... arg0) {

			// 获取到参数
			String name = arg0[0];

			return fcommonApi.sickCiclesGet(name);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();

			if (result.equals("Request Success")) {
				// The current map is emptied before the field is pointed at the map from the API.
				mData4Show.clear();
				mData4Show = fcommonApi.getCircleMap();
				refreshListView();
			} else {
				Toast.makeText(getApplicationContext(), result, 0).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored during the guide, so the user has to finish it by joining a
		// circle.
		if (!PreferenceUtils.getInstance().isShowGuide()){
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The section map is emptied when the activity is destroyed.
		mData4Show.clear();
	}
}
