/*
 * Final screen of the three-step fund creation flow, which marks the current step in the header
 * and offers two ways out. The back button and the view-mine link both close the step-one and
 * step-two activities through their static instance fields, then finish this one, so the flow does
 * not stay on the back stack. The view-mine path also requires network access and a non-tourist
 * login before it opens FundMineActivity.
 */
package com.mi.mobile.patient.act.fund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.service.ListenNetState;

@SuppressLint("ResourceAsColor")
public class FundCreateStepThreeActivity extends BaseActivity {
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;
	private TextView mCurrentStepTv;

	private TextView mViewMineTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fund_create_3);
		findView();
		setViews();
	}

	private void findView() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		// Header step indicator; setViews paints it white on the selected background to mark this
		// step as the current one.
		mCurrentStepTv = (TextView) findViewById(R.id.fund_create_header_right_tv);
		mViewMineTv = (TextView) findViewById(R.id.fund_create_3_4_tv);
	}

	private void setViews() {
		mTopTitleTv.setText(resourceString(R.string.fund_create_1_title));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.GONE);
		mCurrentStepTv.setTextColor(Color.WHITE);
		mCurrentStepTv.setBackgroundResource(R.drawable.fund_header_selected);
		mViewMineTv.setOnClickListener(onClick);
	}

	/**
	 * Shared by the back button and the view-mine text, dispatching on the clicked view's id.
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_navbar_back_btn:
				// Closing step three also closes the earlier steps of the creation flow
				if (FundCreateStepOneActivity.mInstance != null) {
					FundCreateStepOneActivity.mInstance.finish();
				}
				if (FundCreateStepTwoActivity.mInstance != null) {
					FundCreateStepTwoActivity.mInstance.finish();
				}
				finish(); 
				break;
			case R.id.fund_create_3_4_tv:
				// Without network only a message is shown: no earlier step is closed and the user
				// stays on this screen.
				if (!ListenNetState.haveInternet()) {
					Toast.makeText(FundCreateStepThreeActivity.this,
							"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				} else {
					// Only when isTouristLogonMode returns false are the earlier steps closed and
					// the mine screen opened; otherwise nothing here changes.
					if (!BaseApplication.getInstance().isTouristLogonMode(
							FundCreateStepThreeActivity.this, "")) {
						// The null checks are needed because either earlier step may already have
						// been destroyed.
						if (FundCreateStepOneActivity.mInstance != null) {
							FundCreateStepOneActivity.mInstance.finish();
						}
						if (FundCreateStepTwoActivity.mInstance != null) {
							FundCreateStepTwoActivity.mInstance.finish();
						}
						
						Intent intent = new Intent(FundCreateStepThreeActivity.this,
								FundMineActivity.class);
						startActivity(intent);
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection once the screen is gone.
		System.gc();
	}

}
