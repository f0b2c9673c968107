/*
 * Shows one love-bean record of type "13". The date and amount come straight from the launching
 * intent and are drawn at once. The project name and beneficiary are fetched for remote_id by
 * LoveBeanFundDetailTask under a loading dialog. onCreate reads the extras and binds the views
 * before starting the task, because setViews and onPostExecute use those fields.
 */
package com.mi.mobile.patient.act.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.utils.MSDateUtil;

import org.json.JSONObject;

public class LoveBeanFundDetailActivity extends BaseActivity {

	/**
	 * Lets the click listener and the task use this activity as a Context and finish it.
	 */
	private LoveBeanFundDetailActivity mInstance;

	private Button mTopBackBtn;
	private TextView mTopTitle;

	private String remoteId;
	private String time;
	private String num;
	
	private RelativeLayout mRecordLayout;
	private TextView mRecordTime;
	private TextView mRecordFundName;
	private TextView mRecordFundUser;
	private TextView mRecordFundLoveBeanNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_love_bean_fund);
		mInstance = this;

		remoteId = getIntent().getStringExtra("remote_id");
		time = getIntent().getStringExtra("time");
		num = getIntent().getStringExtra("num");
		
		getViews();
		setViews();

		new LoveBeanFundDetailTask().execute();
	}

	private void getViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitle = (TextView) findViewById(R.id.common_navbar_title_tv);

		mRecordLayout = (RelativeLayout) findViewById(R.id.record_layout);
		mRecordTime = (TextView) findViewById(R.id.record_time);
		mRecordFundName = (TextView) findViewById(R.id.record_fund_name);
		mRecordFundUser = (TextView) findViewById(R.id.record_fund_user);
		mRecordFundLoveBeanNum = (TextView) findViewById(R.id.record_fund_lovebean_num);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(myOnClickListener);
		mTopTitle.setText(resourceString(R.string.help_detail_title));
		// A null or non-numeric "time" is shown as it is, as the list row does.
		try {
			mRecordTime.setText(MSDateUtil.getTimestampStrin(MSDateUtil.timeStamp2Date(Long.parseLong(time))));
		} catch (NumberFormatException e) {
			mRecordTime.setText(time);
		}
		// No op type is checked here: the amount always gets a minus sign, e.g. "30" shows as
		// "-30".
		mRecordFundLoveBeanNum.setText("-" + num);
		// Stays hidden until the fetch fills the name and beneficiary; after a failed fetch it
		// remains hidden and a toast is shown instead.
		mRecordLayout.setVisibility(View.GONE);
	}
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				mInstance.finish();
				break;

			default:
				break;
			}
		}
	};
	
    /**
     * onPreExecute creates the FundApi and shows the dialog on the main thread, doInBackground
     * runs the request off it, and onPostExecute reads the parsed detail back from that same
     * FundApi instance.
     */
    class LoveBeanFundDetailTask extends AsyncTask<String, String, String>{
        private FundApi fundApi;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fundApi = new FundApi();
            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            return fundApi.fundLoveBeanDetailGet(remoteId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the exact string "Request Success" counts as success; any other result, or a
            // missing or empty "info" object, leads to the same failure toast.
            if (result.equals("Request Success")) {
            	JSONObject info = fundApi.getLoveBeanDetail().optJSONObject("info");
                if (info != null && info.length() > 0) {
                	mRecordFundName.setText("项目："+info.optString("title"));
                	mRecordFundUser.setText("受益人："+info.optString("applyName"));
                	mRecordLayout.setVisibility(View.VISIBLE);
                } else {
    				Toast.makeText(mInstance, "获取详情失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
				Toast.makeText(mInstance, "获取详情失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
            // Every branch reaches this, so the dialog closes whether or not the fetch worked.
            dismissDialog();
        }
    }
}
