/*
 * Shows a read-only preview of a fund project whose number comes in the "projectNo" intent extra.
 * onCreate sets up the title bar, then starts a background request through FundApi. When the
 * request succeeds, the same FundApi instance hands back a FundProjectData, and setViewInfo fills
 * the text fields and two attachment grids from it. A failed request only shows the returned
 * message as a toast.
 */
package com.mi.mobile.patient.act.fund;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.FundProjectData;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FundPreviewDetailActivity extends BaseActivity {
	private ImageView mTopRightIv; // 右侧功能键
	private Button mTopBackBtn;// 返回按钮
	private TextView mTopTitle; // 标题
	private TextView mPreviewName;
	private TextView mPreviewMobile;
	private TextView mPreviewCity;
	private TextView mPreviewAddress; // 详细地址
	private TextView mPreviewTitle; // 项目标题
	private TextView mPreviewReason; // 申请原因
	private ExpandGridView mPreviewInfoGridView; // 相关证明图片
	private TextView mPreviewSickDesc; // 病情描述
	private ExpandGridView mPreviewSickDescGridView; // 病历和诊断图片

	private FundProjectData mFundProjectData;
	/**
	 * Holds this activity so the inner task and listener can use it as a Context.
	 */
	private FundPreviewDetailActivity mInstance;

	private String mProjectNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fund_preview_detail);
		mInstance = this;

		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_list_item");

		getViews();
		setViews();
		// mProjectNo must be set before the task starts, because doInBackground reads it.
		mProjectNo = getIntent().getStringExtra("projectNo");
		new getFundPreviewTask().execute();
	}

	private void getViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitle = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightIv = (ImageView) findViewById(R.id.common_nvbar_right_iv_share);

		mPreviewName = (TextView) findViewById(R.id.fund_preview_name);
		mPreviewMobile = (TextView) findViewById(R.id.fund_preview_mobile);
		mPreviewCity = (TextView) findViewById(R.id.fund_preview_city);
		mPreviewAddress = (TextView) findViewById(R.id.fund_preview_address);
		mPreviewTitle = (TextView) findViewById(R.id.fund_preview_title);
		mPreviewReason = (TextView) findViewById(R.id.fund_preview_reason);
		mPreviewInfoGridView = (ExpandGridView) findViewById(R.id.fund_preview_info_gridview);
		mPreviewSickDesc = (TextView) findViewById(R.id.fund_preview_sick_desc);
		mPreviewSickDescGridView = (ExpandGridView) findViewById(R.id.fund_preview_sick_desc_gridview);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(myOnClickListener);
		mTopTitle.setText(resourceString(R.string.fund_detail_title));
		mTopRightIv.setVisibility(View.GONE);
	}

	List<String> fileDataList = new ArrayList<String>();

	/**
	 * Does nothing while no project data is loaded. Empty reason or description text hides its
	 * view, and a null or empty file list hides its grid.
	 */
	public void setViewInfo() {
		if (mFundProjectData != null) {
			mPreviewName.setText(mFundProjectData.getName());
			mPreviewMobile.setText(mFundProjectData.getMobile());
			mPreviewCity.setText(mFundProjectData.getArea());
			mPreviewAddress.setText(mFundProjectData.getAddress());
			mPreviewTitle.setText(mFundProjectData.getTitle());
			if (!StringUtil.isEmpty(mFundProjectData.getReason())) {
				mPreviewReason.setText(mFundProjectData.getReason());
			} else {
				mPreviewReason.setVisibility(View.GONE);
			}
			if (!StringUtil.isEmpty(mFundProjectData.getDescription())) {
				mPreviewSickDesc.setText(mFundProjectData.getDescription());
			} else {
				mPreviewSickDesc.setVisibility(View.GONE);
			}
			if (mFundProjectData.getReasonFiles() != null && !mFundProjectData.getReasonFiles().isEmpty()) {
				mPreviewInfoGridView.setVisibility(View.VISIBLE);
				AttachGridAdapter fileGridAdapterInfo = new AttachGridAdapter(mInstance, mFundProjectData.getReasonFiles());
				mPreviewInfoGridView.setAdapter(fileGridAdapterInfo);
			} else {
				mPreviewInfoGridView.setVisibility(View.GONE);
			}
			if (mFundProjectData.getRecordFiles() != null && !mFundProjectData.getRecordFiles().isEmpty()) {
				mPreviewSickDescGridView.setVisibility(View.VISIBLE);
				AttachGridAdapter fileGridAdapterSick = new AttachGridAdapter(mInstance, mFundProjectData.getRecordFiles());
				mPreviewSickDescGridView.setAdapter(fileGridAdapterSick);
			} else {
				mPreviewSickDescGridView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the project preview and keeps a loading dialog up while the request runs.
	 */
	class getFundPreviewTask extends AsyncTask<String, String, String> {
		private FundApi fundApi;

		@Override
		protected void onPreExecute() {
			// The FundApi is created here and kept, because onPostExecute reads the parsed project
			// from this same instance.
			fundApi = new FundApi();
			showDialog(getResources().getString(R.string.tips_loading));
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = fundApi.fundPreviewGet(mProjectNo);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the exact string "Request Success" counts as success. Any other result is shown
			// to the user as-is.
			if (result.equals("Request Success")) {
				mFundProjectData = fundApi.getFundProjectData();
				setViewInfo();
			} else {
				Toast.makeText(mInstance, result, Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed after either branch.
			dismissDialog();
		}
	}

	/**
	 * Only the back button is handled; it closes the activity.
	 */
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

}
