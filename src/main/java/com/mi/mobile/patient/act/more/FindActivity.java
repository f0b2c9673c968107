/*
 * Shows the discovery menu: a search icon in the navbar and six rows, each opening its own list
 * screen. A single listener handles every click by view id. Each row click logs a Umeng event
 * named after its list and then starts the matching activity; the icon starts SearchFindActivity
 * without logging. No data is loaded here, so the screen only routes to other activities.
 */
package com.mi.mobile.patient.act.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.search.MDocActivity;
import com.mi.mobile.patient.act.search.MDragActivity;
import com.mi.mobile.patient.act.search.MExpertActivity;
import com.mi.mobile.patient.act.search.MHospitalActivity;
import com.mi.mobile.patient.act.search.MSickCaseActivity;
import com.mi.mobile.patient.act.search.MTreatActivity;
import com.mi.mobile.patient.act.search.SearchFindActivity;

public class FindActivity extends BaseActivity {

	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private ImageView mTopRightIv;

	/**
	 * The six fields map in order to the ids tabmain_search_2_1_rl through tabmain_search_2_6_rl;
	 * the numbers 03 to 08 in the field names are not those ids.
	 */
	private RelativeLayout mSearch03RL, mSearch04RL, mSearch05RL, mSearch06RL, mSearch07RL, mSearch08RL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_more_find);
		findViews();
		setViews();
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		// The right icon's id is spelled common_nvbar_right_iv, and the case in the switch must
		// use the same id for the search click to be routed.
		mTopRightIv = (ImageView) findViewById(R.id.common_nvbar_right_iv);
		mSearch03RL = (RelativeLayout) findViewById(R.id.tabmain_search_2_1_rl);
		mSearch04RL = (RelativeLayout) findViewById(R.id.tabmain_search_2_2_rl);
		mSearch05RL = (RelativeLayout) findViewById(R.id.tabmain_search_2_3_rl);
		mSearch06RL = (RelativeLayout) findViewById(R.id.tabmain_search_2_4_rl);
		mSearch07RL = (RelativeLayout) findViewById(R.id.tabmain_search_2_5_rl);
		mSearch08RL = (RelativeLayout) findViewById(R.id.tabmain_search_2_6_rl);

	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText("找一找");
		mTopRightIv.setImageResource(R.drawable.icon_topbar_search);
		mTopRightIv.setOnClickListener(onClick);
		// The shared navbar icon becomes visible here with the search drawable and the listener.
		mTopRightIv.setVisibility(View.VISIBLE);
		mSearch03RL.setOnClickListener(onClick);
		mSearch04RL.setOnClickListener(onClick);
		mSearch05RL.setOnClickListener(onClick);
		mSearch06RL.setOnClickListener(onClick);
		mSearch07RL.setOnClickListener(onClick);
		mSearch08RL.setOnClickListener(onClick);
	}

	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				FindActivity.this.finish();
				break;
			// 导航右键
			case R.id.common_nvbar_right_iv:
				Intent searchIntent = new Intent(FindActivity.this, SearchFindActivity.class);
				startActivity(searchIntent);
				break;
			// Row mapping: 2_1 to MDocActivity, 2_2 to MTreatActivity, 2_3 to MDragActivity, 2_4
			// to MExpertActivity, 2_5 to MHospitalActivity and 2_6 to MSickCaseActivity, each
			// preceded by its own event name.
			case R.id.tabmain_search_2_1_rl:
			    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_document_list");
				// intent is declared in this case and scoped to the whole switch block, so later
				// cases assign it without declaring it again.
				Intent intent = new Intent(FindActivity.this, MDocActivity.class);
				startActivity(intent);
				break;
			case R.id.tabmain_search_2_2_rl:
			    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_treatment_list");
				intent = new Intent(FindActivity.this, MTreatActivity.class);
				startActivity(intent);
				break;
			case R.id.tabmain_search_2_3_rl:
			    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_drug_list");
				intent = new Intent(FindActivity.this, MDragActivity.class);
				startActivity(intent);
				break;
			case R.id.tabmain_search_2_4_rl:
			    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_doctor_list");
				intent = new Intent(FindActivity.this, MExpertActivity.class);
				startActivity(intent);
				break;
			case R.id.tabmain_search_2_5_rl:
			    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_hospital_list");
				intent = new Intent(FindActivity.this, MHospitalActivity.class);
				startActivity(intent);
				break;
			case R.id.tabmain_search_2_6_rl:
			    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_disease_list");
				intent = new Intent(FindActivity.this, MSickCaseActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};


}
