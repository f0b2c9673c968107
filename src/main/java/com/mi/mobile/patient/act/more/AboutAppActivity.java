/*
 * Shows the about screen: the current version name, a badge that appears when a newer version
 * exists, and rows that open the feature description, the bean introduction page, feedback and a
 * manual update check. onCreate binds the views, wires one shared click listener, then starts
 * CheckAppAsyncTask so the badge is set once the network call returns. Clicking the feature row
 * runs AppInfoGetAsyncTask, whose result showAppInfo displays in a single-button dialog. Both
 * tasks treat only the exact string "Request Success" as success, and then read further data from
 * the same AppApi instance that made the call.
 */
package com.mi.mobile.patient.act.more;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.AppApi;
import com.mi.mobile.patient.service.checkapp.CheckUpdate;
import com.mi.mobile.patient.utils.DeviceUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;

public class AboutAppActivity extends BaseActivity {

	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mVersionTv;
	private TextView mCheckNewTv;
	/**
	 * Hidden before each task runs and shown only when the upgrade check succeeds and reports a
	 * new version.
	 */
	private ImageView mVersionNewIv;

	private RelativeLayout mIntroRl, mDouIntroRl,mFeedbackRl, mCheckNewRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_about_app);
		findViews();
		// setViews must run after findViews, because it calls methods on the fields that findViews
		// assigns.
		setViews();
		//检测应用是否有新版本
		new CheckAppAsyncTask().execute();
	}
	
	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mVersionTv = (TextView) findViewById(R.id.about_version_tv);
		mCheckNewTv = (TextView) findViewById(R.id.about_item_right_3_tv);
		mVersionNewIv = (ImageView) findViewById(R.id.new_iv);

		mIntroRl = (RelativeLayout) findViewById(R.id.about_item_1_rl);
		mDouIntroRl = (RelativeLayout) findViewById(R.id.about_item_1_1_rl);
		mFeedbackRl = (RelativeLayout) findViewById(R.id.about_item_2_rl);
		mCheckNewRl = (RelativeLayout) findViewById(R.id.about_item_3_rl);

	}

	private void setViews(){
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.setting_item_5));
		
		mIntroRl.setOnClickListener(onClick);
		mDouIntroRl.setOnClickListener(onClick);
		mFeedbackRl.setOnClickListener(onClick);
		mCheckNewRl.setOnClickListener(onClick);
		
		mVersionTv.setText("当前版本 " + DeviceUtil.getVersionName());
		// The right-hand label of the update row shows the bare version name; appending "" turns
		// whatever getVersionName returns into a string.
		mCheckNewTv.setText(DeviceUtil.getVersionName() + "");
		
	}
	
	/**
	 * One listener serves every clickable view and dispatches on the view id; any id not listed
	 * falls to default and does nothing.
	 */
	private OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				AboutAppActivity.this.finish();
				break;
			
			case R.id.about_item_1_rl:  //功能介绍
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_setting_function");
				new AppInfoGetAsyncTask().execute();
				break;
				
			case R.id.about_item_1_1_rl: //糖豆介绍  user_setting_bean
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_setting_bean");
				Intent intent = new Intent(AboutAppActivity.this, WebViewActivity.class);
				intent.putExtra("web_url", ConstData.DOU_INTRO_URL);
				intent.putExtra("web_name", AboutAppActivity.this.resourceString(R.string.about_item_1_1));
				intent.putExtra("show_more", false);
				startActivity(intent);
				break;
				
			case R.id.about_item_2_rl:  //意见反馈
				// The feedback screen opens only when isTouristLogonMode returns false; otherwise
				// this click does nothing more here.
				if(! BaseApplication.getInstance().isTouristLogonMode(AboutAppActivity.this, "")) {
					Intent intent2 = new Intent(AboutAppActivity.this, FeedbackActivity.class);
					startActivity(intent2);
				} 
				break;
				
			case R.id.about_item_3_rl: //检测更新
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_appUpdate");
				// Saves false for the cancelled-upgrade-dialog preference before a manual check
				// starts.
				PreferenceUtils.getInstance().saveCancledUpgradeDlg(false);
				// While BaseApplication.isShowingDialog is true, the click only shows a toast and
				// returns before a second CheckUpdate can start.
				if (BaseApplication.isShowingDialog) {  //正在下载
					Toast.makeText(AboutAppActivity.this, "正在下载更新", Toast.LENGTH_SHORT).show();
					return;
				}	
				CheckUpdate versionCheck = new CheckUpdate(AboutAppActivity.this, true);
				versionCheck.execute();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a dialog titled 功能介绍 with left-aligned text and one 关闭 button that dismisses it;
	 * touching outside the dialog does not close it.
	 */
	private void showAppInfo(String msg) {
		try {
			final CommonDialog warningDialog = new CommonDialog(this, "功能介绍", msg);
			warningDialog.setSureBtnText("关闭");
			warningDialog.setContentGravityLeft();
			warningDialog.setSureClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					warningDialog.dismiss();
				}
			});
			warningDialog.setSingleButton();
			warningDialog.setCanceledOnTouchOutside(false);
			warningDialog.show();
		} catch (Exception e) {
			// If building or showing the dialog throws, the exception is swallowed and the shared
			// isShowingDialog flag is reset to false.
			BaseApplication.isShowingDialog = false;
		}
	}
	
	/**
	 * Runs once per onCreate. checkUpgradeGet runs off the main thread, and the badge appears only
	 * when the call returns "Request Success" and the same restApi then reports hasNewVersion; any
	 * other result leaves the badge hidden and shows no message.
	 */
	private class CheckAppAsyncTask extends AsyncTask<String, String, String>{
		AppApi restApi = new AppApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mVersionNewIv.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.checkUpgradeGet();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")){
				if(restApi.hasNewVersion())
					mVersionNewIv.setVisibility(View.VISIBLE);
			} 
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Fetches the feature description. On "Request Success", a non-null, non-empty
	 * getAppUpgradeInfo is shown in the dialog and an empty one shows nothing; any other result
	 * string is shown directly as a toast.
	 */
	private class AppInfoGetAsyncTask extends AsyncTask<String, String, String>{
		AppApi restApi = new AppApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mVersionNewIv.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.newAppInfoGet();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")){
				String info = restApi.getAppUpgradeInfo();
				
				if (info != null && !info.equals("")) {
					showAppInfo(info);
				}
			}else{
				Toast.makeText(AboutAppActivity.this, result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
