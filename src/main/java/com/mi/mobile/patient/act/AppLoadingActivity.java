/*
 * Splash screen that starts the ListenNetState service, clears BaseApplication.mIntroList, resets
 * the upgrade-dialog flag and then picks a route. When offline it opens LogonActivity. When online
 * with logon type 5 and not logged out, it runs a tourist login through LogonAsyncTask and goes on
 * via logonSuccess. Otherwise skip2NextAct waits on a worker thread for about two seconds and then
 * opens the intro, guide, main or logon screen.
 */
package com.mi.mobile.patient.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.PatientSDKHelper;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.service.GetIndexBannersAsyncTask;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.DeviceUtil;
import com.mi.mobile.patient.utils.StringUtil;

public class AppLoadingActivity extends Activity {
	
    /**
     * Minimum splash duration in milliseconds.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000;
    
    String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_apploading);
		checkNet();
		BaseApplication.mIntroList.clear();
		PreferenceUtils.getInstance().saveCancledUpgradeDlg(false);
		
		if (ListenNetState.haveInternet()) {
			
			int logonType = PreferenceUtils.getInstance().getLogonType();
			// 5 is the logon type that loginTouristEvent stores, so this branch repeats a tourist
			// session unless the user explicitly logged out.
			if(logonType == 5 && !PreferenceUtils.getInstance().isLogout()) {
				loginTouristEvent();	
			} else {
				skip2NextAct();
			}
		} else {
			Intent intent = new Intent(AppLoadingActivity.this, LogonActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 进入下个界面
	 */
	private void skip2NextAct() {
		// 延迟2秒，再跳转主页面
		new Thread(new Runnable() {
			// Runs on a plain thread so the sleep and the chat loading do not block the UI thread.
			// startActivity and finish are called from here.
			public void run() {

				// Banner loading starts only when a user object id is stored.
				if(!StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
					new GetIndexBannersAsyncTask().execute();
				}
					
				// 判断是否已登录
				if (PatientSDKHelper.getInstance().isLogined()) {
					// 加载所有会话到内存 和 群聊
					long start = System.currentTimeMillis();
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// The loading time is subtracted so the total wait stays near 2000 ms. For
					// example, if loading takes 500 ms the thread sleeps 1500 ms, and if it takes
					// 2500 ms it does not sleep at all.
					long costTime = System.currentTimeMillis() - start;
					//等待sleeptime时长
					if (SPLASH_DISPLAY_LENGHT - costTime > 0) {
						try {
							Thread.sleep(SPLASH_DISPLAY_LENGHT - costTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Intent intent = null;
					// The intro flag is checked first. The guide flag, together with the network
					// check, is consulted only when the intro is not due. Otherwise the main tabs
					// open.
					if(PreferenceUtils.getInstance().isShowIntro()) {
						intent = new Intent(AppLoadingActivity.this, AppIntroActivity.class);
					} else {
						if(PreferenceUtils.getInstance().isShowGuide()) {
							if (ListenNetState.haveInternet()) {
								BaseApplication.currentUserNick = PreferenceUtils.getInstance().getHXPushNick();
								intent = new Intent(AppLoadingActivity.this, SickCircleActivity.class);
							} else {
								intent = new Intent(AppLoadingActivity.this, LogonActivity.class);
							}
						} else {
							intent = new Intent(AppLoadingActivity.this, TabMainActivity.class);
						}
					}
					
					startActivity(intent);
					finish();
				} else {
					try {
						// When not logged in, there is no loading to subtract, so the thread waits
						// the full 2000 ms and then opens the intro if it is due, or the logon
						// screen if not.
						Thread.sleep(SPLASH_DISPLAY_LENGHT);
					} catch (InterruptedException e) {
					}
					// 需要显示引导则进入引导界面，否则进入登陆界面
					if (PreferenceUtils.getInstance().isShowIntro()) {
						Intent intent = new Intent(AppLoadingActivity.this, AppIntroActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(AppLoadingActivity.this, LogonActivity.class);
						startActivity(intent);
					}
					finish();
				}
			}
		}).start();
	}
	
	/** 
	 * 游客事件
	 */
	private void loginTouristEvent() {
    	// The tourist account is the device IMEI with an empty password. The stored user id,
    	// nickname and object id are cleared, and all of these preferences are written before the
    	// login task starts.
    	String account = DeviceUtil.getImei();
    	String password = "";
    	
    	PreferenceUtils.getInstance().saveUserId("");
		PreferenceUtils.getInstance().saveNickname("");
		PreferenceUtils.getInstance().saveUserObjId("");
		PreferenceUtils.getInstance().saveAccount(account);
		PreferenceUtils.getInstance().savePassword(password);
		
        PreferenceUtils.getInstance().saveLogonType(5);
        new LogonAsyncTask().execute();
    }
	
	private class LogonAsyncTask extends AsyncTask<String, String, String> {
		
		UserApi userApi = new UserApi();
		/**
		 * Created against this activity when the task object is built, shown in onPreExecute and
		 * dismissed on both the success and failure paths.
		 */
		final ProgressDialog pd = new ProgressDialog(AppLoadingActivity.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Touches outside the dialog do not dismiss it.
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
			pd.setMessage(getString(R.string.Is_landing));
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return userApi.LogonGet();
		}
		
		@Override
		protected void onPostExecute(String result) {
		
			// Only the exact string "Request Success" counts as success. Any other result is shown
			// as a toast, and the activity stays on the splash screen.
			if (result.equals("Request Success")) {
				if(!StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
					new GetIndexBannersAsyncTask().execute();
				}
				pd.dismiss();
				logonSuccess();
			} else {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * A pending guide opens SickCircleActivity with is_add_circle set to true. Otherwise
	 * TabMainActivity opens. The splash activity is then finished in both cases.
	 */
	private void logonSuccess() {
		
		Intent intent;
		if (PreferenceUtils.getInstance().isShowGuide()) { // 引导疾病圈界面
			intent = new Intent(AppLoadingActivity.this, SickCircleActivity.class);
			intent.putExtra("is_add_circle", true);
		} else { //主页
			intent = new Intent(AppLoadingActivity.this, TabMainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	
	/**
	 * Starts ListenNetState as a service each time this activity is created.
	 */
	private void checkNet(){
		Intent intent = new Intent(AppLoadingActivity.this, ListenNetState.class);
		startService(intent);	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
