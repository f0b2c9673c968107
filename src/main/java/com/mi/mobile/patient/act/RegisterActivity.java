/*
 * Drives phone-number registration: it validates the account, SMS code and password, requests a
 * code from the server, registers, and then logs straight in. A content observer fills the code
 * field from incoming SMS through smsHandler, and a one-second countdown on mHandler blocks repeat
 * code requests for 60 seconds. After a successful registration, the credentials are saved to
 * preferences and LogonAsyncTask runs. That task signs in to the server, then to the EaseMob chat
 * service, seeds the local contact list, and finally replaces the whole activity stack with the
 * circle screen. All tasks show the waiting dialog in onPreExecute and dismiss it at the end of
 * each outcome.
 */
package com.mi.mobile.patient.act;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.AppManager;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.SmsObserver;
import com.mi.mobile.patient.utils.DeviceUtil;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.NickCreateUtil;
import com.mi.mobile.patient.utils.PasswordMD5;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mProtocalTv;

	private EditText mAccountEt;
	private EditText mAuthCodeEt;
	private EditText mPasswordEt;
	private Button mAuthCodeBtn;
	private Button mProtocolBtn;
	private ImageView mShowPwdBtn;
	private Button mRegisterBtn;

	/**
	 * Code returned by the last successful code request; the typed code is checked against this
	 * value, and the same value is sent with the registration request.
	 */
	private String mAuthCode = "";
	/**
	 * Set only after a code request succeeds; it switches the button text from the first-request
	 * label to the re-request label.
	 */
	private boolean isAsked = false;
	private boolean isAgreeProtocol = true;
	/**
	 * Starts true, so the password is visible when the screen opens; refreshPwdView applies it.
	 */
	private boolean isShowPwd = true;
	
	SmsObserver smsObserver;
	/**
	 * Receives messages from SmsObserver and copies msg.obj into the code field; a null obj throws
	 * inside the try and is only printed.
	 */
	public Handler smsHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg!=null){
				try {
					String msgObj = msg.obj.toString();
					if (!StringUtil.isEmpty(msgObj)) {
						mAuthCodeEt.setText(msgObj + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_register);

		
		//短信监听
		smsObserver = new SmsObserver(this, smsHandler);
		//注册短信内容监听
		getContentResolver().registerContentObserver(SmsObserver.SMS_INBOX, true,smsObserver);

		// The views must be looked up before setViews attaches listeners and draws the initial
		// toggle states.
		findViews();
		setViews();
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mProtocalTv = (TextView) findViewById(R.id.register_cb2_tv);
		mAccountEt = (EditText) findViewById(R.id.register_account_et);
		mAuthCodeEt = (EditText) findViewById(R.id.register_authcode_et);
		mPasswordEt = (EditText) findViewById(R.id.register_pwd_et);
		mAuthCodeBtn = (Button) findViewById(R.id.register_authcode_btn);
		mProtocolBtn = (Button) findViewById(R.id.register_cb_btn);
		mShowPwdBtn = (ImageView) findViewById(R.id.register_pwd_show_btn);
		mRegisterBtn = (Button) findViewById(R.id.register_submit_btn);

	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.register_title));

		mAuthCodeBtn.setOnClickListener(onClick);
		mProtocalTv.setOnClickListener(onClick);
		mProtocolBtn.setOnClickListener(onClick);
		mShowPwdBtn.setOnClickListener(onClick);
		mRegisterBtn.setOnClickListener(onClick);

		refreshProtocolView();
		refreshPwdView();
	}

	/**
	 * Both the transformation and the icon follow isShowPwd, so toggling the flag and then calling
	 * this keeps them in step.
	 */
	private void refreshPwdView() {
		if (isShowPwd) {
			mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mShowPwdBtn.setImageResource(R.drawable.register_icon_show);
		} else {
			mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mShowPwdBtn.setImageResource(R.drawable.register_icon_hidden);
		}
	}

	private void refreshProtocolView() {
		if (isAgreeProtocol) {
			mProtocolBtn.setBackgroundResource(R.drawable.cb_blue_selected);
		} else {
			mProtocolBtn.setBackgroundResource(R.drawable.cb_blue_unselected);
		}
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.register_authcode_btn:
				String account = mAccountEt.getText().toString();

				if (checkAccountFormat()) {
					// The flag is false while the countdown runs, so taps during those 60 seconds
					// are ignored even if clickability is restored.
					if (isAuthCodeBtnEnable) {
						UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_authorCode");
						getNickRandom();
						new AuthCodeGetAsyncTask().execute(account);
					}
				}
				break;
			case R.id.register_pwd_show_btn:
				isShowPwd = !isShowPwd;
				refreshPwdView();

				break;
			case R.id.register_cb2_tv:
				Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
				startActivity(intent);
				break;
			case R.id.register_cb_btn:
				isAgreeProtocol = !isAgreeProtocol;
				refreshProtocolView();

				break;
			case R.id.register_submit_btn:
				// The && order means only the first failing check shows its toast; the protocol
				// box is checked only after all three fields pass.
				if (checkAccountFormat() && checkAuthCodeEqual() && checkPasswordFormat()) {
					if (isAgreeProtocol) {

						UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_register");
						new RegisterAsyncTask().execute(mAccountEt.getText().toString(), mPasswordEt.getText()
								.toString(), getNickRandom());
					} else {
						Toast.makeText(getApplicationContext(), "用户注册必须同意用户协议", 0).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Seconds left before another code request is allowed; it is reset to 60 on each successful
	 * request.
	 */
	private int count = 60;
	private boolean isAuthCodeBtnEnable = true;

	private boolean checkAccountFormat() {
		boolean ret = false;
		String account = mAccountEt.getText().toString();
		if (account != null && !account.equals("")) {
			// Accepts exactly 11 digits with a leading 1, e.g. 13800000000 passes, while
			// 23800000000 or a 10-digit entry shows the illegal-account toast.
			Pattern p = Pattern.compile("^1[0-9][0-9]\\d{8}$");
			Matcher m = p.matcher(account);
			if (m.matches()) {
				ret = true;
			} else {
				Toast.makeText(getApplicationContext(), resourceString(R.string.register_account_illegal), 0).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), resourceString(R.string.register_account_empty), 0).show();
		}
		return ret;
	}

	private boolean checkAuthCodeEqual() {
		boolean ret = false;
		String authcode = mAuthCodeEt.getText().toString();
		if (authcode != null && !authcode.equals("")) {
			// Equality with the issued code is tested before the six-digit format, so a wrongly
			// shaped entry reports a wrong code rather than an illegal format.
			if (!authcode.equals(mAuthCode)) {
				Toast.makeText(getApplicationContext(), resourceString(R.string.register_authcode_wrong), 0).show();
			} else {
				Pattern p = Pattern.compile("^\\d{6}$");
				Matcher m = p.matcher(authcode);
				if (m.matches()) {
					ret = true;
				} else {
					Toast.makeText(getApplicationContext(), resourceString(R.string.register_authcode_illegal), 0)
							.show();
				}
			}

		} else {
			Toast.makeText(getApplicationContext(), resourceString(R.string.register_authcode_empty), 0).show();
		}
		return ret;
	}

	private boolean checkPasswordFormat() {
		boolean ret = false;
		String password = mPasswordEt.getText().toString();
		if (password != null && !password.equals("")) {
			// Accepts 6 to 12 characters of digits, underscore or ASCII letters: abc_123 passes,
			// while abc12 (too short) and abc-123 (hyphen) fail.
			Pattern p = Pattern.compile("^[\\d_a-zA-Z]{6,12}$");
			Matcher m = p.matcher(password);
			if (m.matches()) {
				ret = true;
			} else {
				Toast.makeText(getApplicationContext(), resourceString(R.string.register_password_illegal), 0).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), resourceString(R.string.register_password_empty), 0).show();
		}
		return ret;
	}

	private Handler mHandler = new Handler();
	/**
	 * Each tick decrements first and then redraws, so the first tick, 300 ms after start, shows
	 * 59; reposting stops once count reaches 0.
	 */
	private Runnable TimeCountingTask = new Runnable() {
		public void run() {
			count--;
			refreshGetAuthCodeBtn();
			// 倒计时结束后不再继续
			if (count > 0) {
				mHandler.postDelayed(TimeCountingTask, 1000);
			}
		}
	};

	private void startCountingTask() {
		try {
			// Posting and removing are wrapped so a failure only prints the stack trace.
			mHandler.postDelayed(TimeCountingTask, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeCountingTask() {
		try {
			mHandler.removeCallbacks(TimeCountingTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While a code has been requested and time remains, it disables the button both through the
	 * flag and through clickability and shows the seconds left, e.g. (42). At 0 it re-enables the
	 * button and removes any pending tick.
	 */
	private void refreshGetAuthCodeBtn() {
		if (isAsked) {
			if (count > 0) {
				isAuthCodeBtnEnable = false;
				mAuthCodeBtn.setText(resourceString(R.string.register_authcode_reget) + "(" + count + ")");
				mAuthCodeBtn.setClickable(false);
			} else {
				isAuthCodeBtnEnable = true;
				mAuthCodeBtn.setText(resourceString(R.string.register_authcode_reget));
				mAuthCodeBtn.setClickable(true);
				removeCountingTask();
			}
		} else {
			isAuthCodeBtnEnable = true;
			mAuthCodeBtn.setText(resourceString(R.string.register_authcode_get));
			mAuthCodeBtn.setClickable(true);
		}
	}

	private class AuthCodeGetAsyncTask extends AsyncTask<String, String, String> {

		public AuthCodeGetAsyncTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.waiting_dlg_loading_text));
		}

		/**
		 * Each task owns its UserApi, so getAuthCode in onPostExecute reads from the same instance
		 * that made the request.
		 */
		private UserApi userApi = new UserApi();

		@Override
		protected String doInBackground(String... params) {
			String account = params[0];
			String ret = userApi.authCodePost(account, 1);
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Success is recognised only by this exact string; any other result is shown to the
			// user as the error text.
			if (result.equals("Request Success")) {
				// 认证码请求成功
				mAuthCodeEt.setText("");
				count = 60;
				isAsked = true;
				startCountingTask();

				// The code field is cleared and the countdown restarted before the issued code is
				// stored for checkAuthCodeEqual.
				mAuthCode = userApi.getAuthCode();
				Toast.makeText(getApplicationContext(), "验证码已发送，请查收", 0).show();
			} else {
				// 认证码请求失败
				Toast.makeText(getApplicationContext(), result, 0).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 随机生成昵称
	 */
	private String getNickRandom() {
		return (new NickCreateUtil()).generateNickName(1, -1, null);
	}

	private class RegisterAsyncTask extends AsyncTask<String, String, String> {

		public RegisterAsyncTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.waiting_dlg_loading_text));
		}

		private UserApi userApi = new UserApi();

		@Override
		protected String doInBackground(String... params) {
			String account = params[0];
			String password = params[1];
			String nick = params[2];
			// mAuthCode is read from the activity field on the background thread and is not passed
			// in params.
			String ret = userApi.registerPost(account, password, mAuthCode, nick, "", 1, "");
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				// 注册请求成功
				Toast.makeText(getApplicationContext(), resourceString(R.string.register_success), 0).show();
				// Logging in reuses the account and password fields as they stand after
				// validation.
				loginEvent();
			} else {
				// 注册请求失败
				Toast.makeText(getApplicationContext(), result, 0).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 登录
	 */
	private void loginEvent() {
		String account = mAccountEt.getText().toString();
		String password = mPasswordEt.getText().toString();
		// The user id is cleared and the new account, password and logon type are saved before
		// LogonAsyncTask starts; that task later reads the password back from preferences.
		PreferenceUtils.getInstance().saveUserId("");
		PreferenceUtils.getInstance().saveAccount(account);
		PreferenceUtils.getInstance().savePassword(password);
		PreferenceUtils.getInstance().saveLogonType(1);

		new LogonAsyncTask().execute();
	}

	private class LogonAsyncTask extends AsyncTask<String, String, String> {

		public LogonAsyncTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.logon_loading));
		}

		private UserApi userApi = new UserApi();

		@Override
		protected String doInBackground(String... params) {
			return userApi.LogonGet();
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the dialog stays open until the chat login callback dismisses it; on
			// failure it is dismissed here.
			if (result.equals("Request Success")) {
				// 登录请求成功
				String pwd = PreferenceUtils.getInstance().getPwd();
				String md5Pwd = PasswordMD5.md5s(pwd);
				// The chat service login uses the stored chat user name and an MD5 of the stored
				// password, not the plain password.
				EMChatManager.getInstance().login(PreferenceUtils.getInstance().getHXUserName(), md5Pwd, new EMCallBack() {
					@Override
					public void onSuccess() {
						try {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// Groups and conversations are loaded before contacts are seeded; any
							// exception here logs the user out and aborts before the nick update.
							processContactsAndGroups();
						} catch (Exception e) {
							dismissDialog();
							e.printStackTrace();
							// Toasts and logout are posted through runOnUiThread so they run on
							// the main thread whatever thread the callback uses.
							runOnUiThread(new Runnable() {
							    public void run() {
							        BaseApplication.getInstance().logout(null);
							        Toast.makeText(getApplicationContext(), R.string.login_failure_failed, 0).show();
							    }
							});
							return;
						}
						
						//更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
								BaseApplication.currentUserNick.trim());
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}
						// 进入主页面
						dismissDialog();
						// A failed nick update is only logged and does not stop the move to the
						// main screen.
						logonSuccess();
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						dismissDialog();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, 0).show();
							}
						});
					}
				});
			} else {
				// 登录请求失败
				dismissDialog();
				Toast.makeText(getApplicationContext(), result, 0).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Clears every tracked activity, including the main tab and logon screens when their instances
	 * exist, and then opens the circle screen with is_add_circle set, so back does not return to
	 * registration. Errors while finishing the tab screen are ignored.
	 */
	private void logonSuccess() {
		AppManager.getInstance().killAllActivity();
		try {
			if (TabMainActivity.mInstance != null) {
				TabMainActivity.mInstance.finish();
			}
		} catch (Exception ex) {
		}
		// 进入主页面
		Intent intent = new Intent(this, SickCircleActivity.class);
		intent.putExtra("is_add_circle", true);
		startActivity(intent);
		if (LogonActivity.mInstance != null) {
			LogonActivity.mInstance.finish();
		}
		finish();
	}
	

	/**
	 * 注册成功后，加载好友及群组
	 * 
	 * @throws EaseMobException
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// Builds a username-keyed map in which every contact starts with only its name set.
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		Map<String, UserData> userlist = new HashMap<String, UserData>();
		for (String username : usernames) {
			UserData user = new UserData();
			user.setUsername(username);
			userlist.put(username, user);
		}
		// 添加user"申请与通知"
		UserData newFriends = new UserData();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		// The three fixed entries use reserved usernames as keys, so a real contact with the same
		// name would be replaced by the later put.
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		UserData groupUser = new UserData();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		userlist.put("item_groups", groupUser);

		// 添加"查找好友"
		UserData searchUser = new UserData();
		String strSearch = getResources().getString(R.string.add_friend);
		searchUser.setUsername("item_search_friends");
		searchUser.setNick(strSearch);
		userlist.put("item_search_friends", searchUser);

		// 存入内存
		BaseApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<UserData> users = new ArrayList<>(userlist.values());
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
		EMContactManager.getInstance().saveBlackList(blackList);

		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pending countdown ticks are removed so the runnable does not touch the button after the
		// activity is destroyed.
		removeCountingTask();
		
		//注销短信内容监听
		getContentResolver().unregisterContentObserver(smsObserver);

		// Nulling the handler follows unregistering the observer, so no later SMS can reach it.
		smsHandler=null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//获取手机号
		final String phoneNum = DeviceUtil.getPhoneNumber();
		LogUtil.log("i", "------------->>phoneNum=", phoneNum+"12");
		if(!StringUtil.isEmpty(phoneNum)){
			mAccountEt.setText(phoneNum);
		}
	}
}
