/*
 * Shows four on/off switches and links to password change, app info and logout. Switch states are
 * read once from the application's config data into int flags, where 1 means on, and the flags
 * decide each switch image. Tapping a switch, unless the user is in tourist mode, starts
 * ConfigPutAsyncTask. That task sends the opposite of the current flag to the server. Only on a
 * "Request Success" reply does it flip the local flag and redraw that one switch through
 * refreshUI; a failed request leaves flag and image unchanged and shows the server's message.
 */
package com.mi.mobile.patient.act.more;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.presenter.api.ConfigApi;

public class SettingActivity extends BaseActivity {
	
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	
	private ImageView mMsgCloseIv, mInfoCloseIv, mRecordCloseIv,
			          mBottleSettingIv;
	private RelativeLayout mPwdModifyRl, mAboutAppRl;
	private LinearLayout mExitLL;
	
	/**
	 * Each flag holds 1 for on; any other value, including the default 0, counts as off in both
	 * the drawing code and the toggle code.
	 */
	private int msgOpen = 0, infoOpen = 0, recordOpen = 0, bottleOpen = 0;
	/**
	 * These codes serve three roles: the string parameter of ConfigPutAsyncTask, the type sent to
	 * settingConfigInfoPut, and the refreshUI selector, so their values must stay distinct.
	 */
	private final int TYPE_INFO = 0, TYPE_MSG = 1, TYPE_RECORD = 2, TYPE_BOTTLE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_setting);
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_setting");
		
		// initData must run before setViews, because setViews reads the flags to choose the first
		// images; findViews must run before setViews or the listener calls would hit null fields.
		initData();
		findViews();
		setViews();
	}
	
	private void initData(){
		msgOpen = BaseApplication.getConfigData().getMsgOpen();
		infoOpen = BaseApplication.getConfigData().getInfoOpen();
		recordOpen = BaseApplication.getConfigData().getRecordOpen();
		bottleOpen = BaseApplication.getConfigData().getBottleOpen();
	}
	
	private void findViews(){
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mBottleSettingIv = (ImageView) findViewById(R.id.bottle_setting_iv);
		mMsgCloseIv = (ImageView) findViewById(R.id.setting_1_iv);
		mInfoCloseIv = (ImageView) findViewById(R.id.setting_2_iv);
		mRecordCloseIv = (ImageView) findViewById(R.id.setting_3_iv);
		mPwdModifyRl = (RelativeLayout) findViewById(R.id.setting_4_rl);
		mAboutAppRl = (RelativeLayout) findViewById(R.id.setting_5_rl);
		mExitLL = (LinearLayout) findViewById(R.id.setting_exit_ll);
	}
	
	private void setViews(){
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.setting_title));
		mMsgCloseIv.setOnClickListener(onClick);
		mInfoCloseIv.setOnClickListener(onClick);
		mRecordCloseIv.setOnClickListener(onClick);
		mPwdModifyRl.setOnClickListener(onClick);
		mAboutAppRl.setOnClickListener(onClick);
		mExitLL.setOnClickListener(onClick);
		mBottleSettingIv.setOnClickListener(onClick);
		
		// The message switch shows switch_open for 1 and switch_closed otherwise; the other three
		// switches below show switch_no for 1 and switch_yes otherwise.
		if(msgOpen == 1){
			mMsgCloseIv.setImageResource(R.drawable.switch_open);
		}else{
			mMsgCloseIv.setImageResource(R.drawable.switch_closed);
		}
		
		if(infoOpen == 1){
			mInfoCloseIv.setImageResource(R.drawable.switch_no);
		}else{
			mInfoCloseIv.setImageResource(R.drawable.switch_yes);
		}
		
		if(recordOpen == 1){
			mRecordCloseIv.setImageResource(R.drawable.switch_no);
		}else{
			mRecordCloseIv.setImageResource(R.drawable.switch_yes);
		}
		
		if(bottleOpen == 1){
			mBottleSettingIv.setImageResource(R.drawable.switch_no);
		}else{
			mBottleSettingIv.setImageResource(R.drawable.switch_yes);
		}
	}
	
	/**
	 * Redraws one switch after a successful toggle with the same image choices as setViews; a type
	 * that matches no case changes nothing.
	 */
	private void refreshUI(int type){
		switch(type){
		case TYPE_MSG:
			if(msgOpen == 1){
				mMsgCloseIv.setImageResource(R.drawable.switch_open);
			}else{
				mMsgCloseIv.setImageResource(R.drawable.switch_closed);
			}
			break;
		case TYPE_INFO:
			if(infoOpen == 1){
				mInfoCloseIv.setImageResource(R.drawable.switch_no);
			}else{
				mInfoCloseIv.setImageResource(R.drawable.switch_yes);
			}
			break;
		case TYPE_RECORD:
			if(recordOpen == 1){
				mRecordCloseIv.setImageResource(R.drawable.switch_no);
			}else{
				mRecordCloseIv.setImageResource(R.drawable.switch_yes);
			}
			break;
		case TYPE_BOTTLE:
			if(bottleOpen == 1){
				mBottleSettingIv.setImageResource(R.drawable.switch_no);
			}else{
				mBottleSettingIv.setImageResource(R.drawable.switch_yes);
			}
			break;
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Every clickable view shares this listener, and the view id tells them apart.
			switch(v.getId()){
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.setting_exit_ll:
				// isShowingDialog is reset before the main tab screen is asked to show the logout
				// dialog; any exception, such as one from a null TabMainActivity.mInstance, is
				// swallowed, so the tap then does nothing.
				try{
					BaseApplication.isShowingDialog = false;
					TabMainActivity.mInstance.showLogoutDialog(SettingActivity.this, "退出", "您确定退出病友帮吗?", false);
				}catch(Exception e){}
				break;
			case R.id.bottle_setting_iv:
				// The four switches and the password row do nothing while isTouristLogonMode
				// returns true; the about-app row below has no such check.
				if(!BaseApplication.getInstance().isTouristLogonMode(SettingActivity.this, "")){
					new ConfigPutAsyncTask().execute(String.valueOf(TYPE_BOTTLE));
				}
				break;
			case R.id.setting_1_iv:
				if(!BaseApplication.getInstance().isTouristLogonMode(SettingActivity.this, "")){
					new ConfigPutAsyncTask().execute(String.valueOf(TYPE_MSG));
				}
				break;
			case R.id.setting_2_iv:
				if(!BaseApplication.getInstance().isTouristLogonMode(SettingActivity.this, "")){
					new ConfigPutAsyncTask().execute(String.valueOf(TYPE_INFO));
				}
				break;
			case R.id.setting_3_iv:
				if(!BaseApplication.getInstance().isTouristLogonMode(SettingActivity.this, "")){
					new ConfigPutAsyncTask().execute(String.valueOf(TYPE_RECORD));
				}
				break;
			case R.id.setting_4_rl:
				if(!BaseApplication.getInstance().isTouristLogonMode(SettingActivity.this, "")){
					Intent intent0 = new Intent(SettingActivity.this, PasswordModifyActivity.class);
					startActivity(intent0);
				}
				break;
			case R.id.setting_5_rl:
				Intent intent1 = new Intent(SettingActivity.this, AboutAppActivity.class);
				startActivity(intent1);
				break;
			}
		}};
	
	/**
	 * Each tap creates a new task, and its type field carries the switch code from doInBackground
	 * to onPostExecute.
	 */
	private class ConfigPutAsyncTask extends AsyncTask<String,String,String> {
		ConfigApi restApi = new ConfigApi();
		int type = 0;
		
		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		}
	
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// The code arrives as a string and is parsed back. The value sent is the opposite of
			// the current flag: with msgOpen at 1 the request carries 0, and with 0 or any other
			// value it carries 1.
			type = Integer.valueOf(params[0]);
			switch(type){
			case TYPE_MSG:
				if(msgOpen == 1){
					result = restApi.settingConfigInfoPut(type, 0);
				}else{
					result = restApi.settingConfigInfoPut(type, 1);
				}
				break;
			case TYPE_INFO:
				if(infoOpen == 1){
					result = restApi.settingConfigInfoPut(type, 0);
				}else{
					result = restApi.settingConfigInfoPut(type, 1);
				}
				break;
			case TYPE_RECORD:
				if(recordOpen == 1){
					result = restApi.settingConfigInfoPut(type, 0);
				}else{
					result = restApi.settingConfigInfoPut(type, 1);
				}
				break;
			case TYPE_BOTTLE:
				if(bottleOpen == 1){
					result = restApi.settingConfigInfoPut(type, 0);
				}else{
					result = restApi.settingConfigInfoPut(type, 1);
				}
				break;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Only the exact string "Request Success" counts as success. The flag then flips to
			// match what was sent (1 becomes 0, anything else becomes 1), and refreshUI redraws
			// that switch.
			if(result.equals("Request Success")){
				switch(type){
				case TYPE_MSG:
					if(msgOpen == 1){
						msgOpen = 0;
					}else{
						msgOpen = 1;
					}
					refreshUI(TYPE_MSG);
					break;
				case TYPE_INFO:
					if(infoOpen == 1){
						infoOpen = 0;
					}else{
						infoOpen = 1;
					}
					refreshUI(TYPE_INFO);
					break;
				case TYPE_RECORD:
					if(recordOpen == 1){
						recordOpen = 0;
					}else{
						recordOpen = 1;
					}
					refreshUI(TYPE_RECORD);
					break;
				// The bottle case is the only one that also sends the
				// BROADCAST_TAB_NEWINFO_REFRESH broadcast after its switch is redrawn.
				case TYPE_BOTTLE:
					if(bottleOpen == 1){
						bottleOpen = 0;
					}else{
						bottleOpen = 1;
					}
					refreshUI(TYPE_BOTTLE);
					//拉取病友圈等待处理信息数
					sendBroadcast(new Intent("BROADCAST_TAB_NEWINFO_REFRESH"));
					break;
				}
			}else{
				// On failure the result text itself is shown, and the flag and image keep their
				// state from before the tap.
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}
	}
}
