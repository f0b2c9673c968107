/*
 * Runs a registration dialog in which the user enters a mobile number, requests an SMS code,
 * enters that code and a password, and registers, after which the app logs in automatically. The
 * shared click handler validates the inputs with the check methods and starts
 * AuthCodeGetAsyncTask. That task stores the server's code in mAuthCode and starts a 60-step
 * countdown on mHandler. RegisterAsyncTask then submits the form, and on success loginEvent saves
 * the credentials to PreferenceUtils and starts LogonAsyncTask, which logs in to the API and then
 * the chat SDK, loads contacts and groups, and calls logonSuccess. An SmsObserver registered in
 * onCreate feeds received codes through smsHandler into the code field, and onDestroy undoes that
 * registration and stops the countdown.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.mi.mobile.patient.AppManager;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.SmsObserver;
import com.mi.mobile.patient.utils.NickCreateUtil;
import com.mi.mobile.patient.utils.PasswordMD5;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastLogonActivity extends BaseActivity {

	private LinearLayout mDialogLL;
	private Button mCancelBtn;
	private Button mSureBtn;
	private TextView mTitleTv;
	private RelativeLayout mMainRl;

	private EditText mAccountEt;
	private EditText mPasswordEt;
	// 授权码的输入框
	private EditText mCodeEt;
	// 提示信息
	private TextView mTipsTv;

	private Button mAuthCodeBtn;
	private LinearLayout mBottomLogonLL;
	private TextView mProtocalTv;
	private Button mProtocolBtn;

	/**
	 * Code returned by the server after a successful request; checkAuthCodeEqual compares the
	 * typed code to it and RegisterAsyncTask submits it. It stays empty until a request succeeds,
	 * and because an empty typed code is rejected first, registration cannot pass before then.
	 */
	private String mAuthCode = "";
	/**
	 * Set once a code request succeeds; refreshGetAuthCodeBtn uses it to choose between the
	 * initial "get" label and the "reget" label with its countdown.
	 */
	private boolean isAsked = false;
	private boolean isAgreeProtocol = true;
	/**
	 * Starts true, so the password is shown in plain text on open, since setViews calls
	 * refreshPwdView.
	 */
	private boolean isShowPwd = true;
	private ImageView mShowPwdBtn;

	SmsObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.act_fast_logon);
		// Set true while this screen exists and reset in onDestroy.
		BaseApplication.isShowTouristDlg = true;

		// The observer reports codes through smsHandler; because it is registered on the inbox URI
		// with descendants included, it must be unregistered in onDestroy or it outlives the
		// activity.
		smsObserver = new SmsObserver(this, smsHandler);

		getContentResolver().registerContentObserver(SmsObserver.SMS_INBOX, true, smsObserver);

		findViews();

		setViews();
	}

	private void findViews() {

		mDialogLL = (LinearLayout) findViewById(R.id.fast_dialog_ll);
		mCancelBtn = (Button) findViewById(R.id.fast_cancel_btn);
		mSureBtn = (Button) findViewById(R.id.fast_register_btn);
		mTitleTv = (TextView) findViewById(R.id.fast_title_tv);
		mMainRl = (RelativeLayout) findViewById(R.id.fast_ll);

		mAccountEt = (EditText) findViewById(R.id.fast_account_et);
		mPasswordEt = (EditText) findViewById(R.id.fast_password_et);
		mCodeEt = (EditText) findViewById(R.id.fast_code_et);
		mTipsTv = (TextView) findViewById(R.id.fast_tips_tv);
		mAuthCodeBtn = (Button) findViewById(R.id.fast_code_btn);
		mBottomLogonLL = (LinearLayout) findViewById(R.id.fast_bottom_logon_ll);
		mProtocalTv = (TextView) findViewById(R.id.fast_protocol_cb2_tv);
		mProtocolBtn = (Button) findViewById(R.id.fast_protocol_cb_btn);
		mShowPwdBtn = (ImageView) findViewById(R.id.fast_password_view_btn);
	}

	private void setViews() {
		mTitleTv.setText("请注册");
		// A touch anywhere on the outer layout closes the screen.
		mMainRl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				finish();

				return true;
			}
		});
		// The dialog consumes its own touches by returning true, so touches inside it are not
		// passed up to mMainRl and do not close the screen.
		mDialogLL.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		mCancelBtn.setOnClickListener(onClick);
		mSureBtn.setOnClickListener(onClick);
		mAuthCodeBtn.setOnClickListener(onClick);
		mBottomLogonLL.setOnClickListener(onClick);
		mProtocalTv.setOnClickListener(onClick);
		mProtocolBtn.setOnClickListener(onClick);
		mShowPwdBtn.setOnClickListener(onClick);
		refreshPwdView();
	}

	/**
	 * HideReturnsTransformationMethod displays the text as typed, and PasswordTransformationMethod
	 * masks it; the icon is swapped to match.
	 */
	private void refreshPwdView() {
		if (isShowPwd) {
			// 显示密码
			mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			mShowPwdBtn.setImageResource(R.drawable.register_icon_show);
		} else {
			// 隐藏密码
			mPasswordEt.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			mShowPwdBtn.setImageResource(R.drawable.register_icon_hidden);
		}
	}

	private void refreshProtocolView() {
		if (isAgreeProtocol) {
			mProtocolBtn.setBackgroundResource(R.drawable.cb_green_checked);
		} else {
			mProtocolBtn.setBackgroundResource(R.drawable.cb_green_unchecked);
		}
	}

	/* 生成随机Nick */
	private String getNickRandom() {
		NickCreateUtil nickutil = new NickCreateUtil();
		String nick = nickutil.generateNickName(1, -1, null);
		return nick;
	}

	// 检测手机账号
	private boolean checkAccountFormat() {
		// Each check method writes its own message into mTipsTv and returns false on failure. Here
		// the regex requires exactly 11 digits with a leading 1: "12345678901" passes, while
		// "22345678901" and a 10-digit number fail.
		boolean isFormated = false;
		String account = mAccountEt.getText().toString();
		if (account != null && !account.equals("")) {
			// 1开头的11位数字
			Pattern p = Pattern.compile("^1[0-9][0-9]\\d{8}$");
			Matcher m = p.matcher(account);
			if (m.matches()) {
				isFormated = true;
			} else {
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText(resourceString(R.string.register_account_illegal));
			}

		} else {
			mTipsTv.setVisibility(View.VISIBLE);
			mTipsTv.setText(resourceString(R.string.register_account_empty));
		}
		return isFormated;
	}

	// 检测验证码输入是否一致
	private boolean checkAuthCodeEqual() {
		// Equality with mAuthCode is tested before format, so any input that differs from the
		// server's code reports "wrong". The six-digit rule only ever applies to a code that
		// already matches.
		boolean isEqual = false;
		String authcode = mCodeEt.getText().toString();
		if (authcode != null && !authcode.equals("")) {
			if (!authcode.equals(mAuthCode)) {
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText(resourceString(R.string.register_authcode_wrong));

			} else {
				// 6个数字
				Pattern p = Pattern.compile("^\\d{6}$");
				Matcher m = p.matcher(authcode);
				if (m.matches()) {
					isEqual = true;
				} else {
					mTipsTv.setVisibility(View.VISIBLE);
					mTipsTv.setText(resourceString(R.string.register_authcode_illegal));
				}
			}
		} else {
			mTipsTv.setVisibility(View.VISIBLE);
			mTipsTv.setText(resourceString(R.string.register_authcode_empty));
		}

		return isEqual;
	}

	// 检测密码非空及格式
	private boolean checkPasswordFormat() {
		boolean isCorrect = false;
		String password = mPasswordEt.getText().toString();
		if (password != null && !password.equals("")) {
			// Six to twelve characters of digits, letters or underscore: "abc_12" passes, "abc12"
			// is too short and "abc-123" fails on the hyphen.
			Pattern p = Pattern.compile("^[\\d_a-zA-Z]{6,12}$");
			Matcher m = p.matcher(password);
			if (m.matches()) {
				isCorrect = true;
			} else {
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText(resourceString(R.string.register_password_illegal));
			}
		} else {
			mTipsTv.setVisibility(View.VISIBLE);
			mTipsTv.setText(resourceString(R.string.register_password_empty));
		}

		return isCorrect;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 眼睛图标
			case R.id.fast_password_view_btn:
				isShowPwd = !isShowPwd;
				refreshPwdView();
				break;
			// 这是获取验证码的按钮onclick
			case R.id.fast_code_btn:
				String mobile = mAccountEt.getText().toString();
				if (checkAccountFormat()) {
					// While the countdown runs, this flag blocks a second request in addition to
					// setClickable(false).
					if (isAuthCodeBtnEnable) {
						// 这里检查是否有错误，成功发送参数
						new AuthCodeGetAsyncTask().execute(mobile);

					}
				}
				break;
			// 这是注册协议前面的CB

			case R.id.fast_protocol_cb_btn:
				isAgreeProtocol = !isAgreeProtocol;
				refreshProtocolView();
				break;
			// 这是协议文字的onclick
			case R.id.fast_protocol_cb2_tv:
				Intent intent2 = new Intent(FastLogonActivity.this, ProtocolActivity.class);
				startActivity(intent2);
				break;
			case R.id.fast_cancel_btn:
				finish();
				break;
			// 这是注册按钮的onclick
			case R.id.fast_register_btn:
				// Short-circuit && stops at the first failing check, so only that check's message
				// is shown. The protocol agreement is tested only after all three checks pass.
				if (checkAccountFormat() && checkAuthCodeEqual() && checkPasswordFormat()) {
					if (!isAgreeProtocol) {
						mTipsTv.setVisibility(View.VISIBLE);
						mTipsTv.setText("用户注册必须同意用户协议");
					} else {
						// 账号，密码，昵称
						new RegisterAsyncTask().execute(mAccountEt.getText().toString(), mPasswordEt
								.getText().toString(), getNickRandom());
					}

				}
				break;
			// 这是点击登陆的onclick
			case R.id.fast_bottom_logon_ll:
				Intent intent = new Intent(FastLogonActivity.this, LogonActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	// 这是异步线程的申请获取验证码
	private class AuthCodeGetAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * getAuthCode is read in onPostExecute from this same instance after authCodePost
		 * succeeds, so both calls must use this one object.
		 */
		UserApi userApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.waiting_dlg_loading_text));
		}

		@Override
		protected String doInBackground(String... params) {
			String mobile = params[0];
			return userApi.authCodePost(mobile, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				// 设置计时和禁止提交
				mCodeEt.setText("");
				// Resetting count before starting the task gives each successful request a fresh
				// 60-step countdown.
				count = 60;
				isAsked = true;
				startCountingTask();
				mAuthCode = userApi.getAuthCode();

				// 提示短信发送成功
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText("验证码已发送，请查收");

			} else {
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText("" + result);
			}
			super.onPostExecute(result);
		}
	}

	private Handler mHandler = new Handler();

	private int count = 60;

	private boolean isAuthCodeBtnEnable = true;

	/**
	 * The first tick runs after 300 ms and TimeCountingTask then reschedules itself every 1000 ms.
	 */
	private void startCountingTask() {
		try {
			mHandler.postDelayed(TimeCountingTask, 300);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void removeCountingTask() {
		try {
			mHandler.removeCallbacks(TimeCountingTask);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Trace: count 60 becomes 59 on the first run and the button shows the reget label with
	 * "(59)". When a run takes count to 0, refreshGetAuthCodeBtn re-enables the button, and since
	 * count is no longer above 0 no further run is posted.
	 */
	private Runnable TimeCountingTask = new Runnable() {
		public void run() {

			--count;

			refreshGetAuthCodeBtn();

			// 倒计时结束后不再继续
			if (count > 0) {
				mHandler.postDelayed(TimeCountingTask, 1000);
			}
		}
	};

	// 刷新获取授权码的Btn的状态
	private void refreshGetAuthCodeBtn() {
		// If no request has succeeded yet, the button always shows the plain "get" label and stays
		// enabled.
		if (isAsked) {
			if (count > 0) {
				isAuthCodeBtnEnable = false;
				mAuthCodeBtn.setText(resourceString(R.string.register_authcode_reget) + "("
						+ count + ")");
				mAuthCodeBtn.setClickable(false);
			} else {
				isAuthCodeBtnEnable = true;
				mAuthCodeBtn.setText(resourceString(R.string.register_authcode_reget));
				mAuthCodeBtn.setClickable(true);
				// At zero the pending callback is also removed, although run() already stops
				// rescheduling at that point.
				removeCountingTask();
			}
		} else {
			isAuthCodeBtnEnable = true;
			mAuthCodeBtn.setText(resourceString(R.string.register_authcode_get));
			mAuthCodeBtn.setClickable(true);
		}
	}

	// 这是注册的异步线程
	private class RegisterAsyncTask extends AsyncTask<String, String, String> {

		UserApi userApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.waiting_dlg_loading_text));
		}

		@Override
		protected String doInBackground(String... params) {
			String mobile = params[0];
			String pwd = params[1];
			// The code comes from mAuthCode, not the input field; checkAuthCodeEqual has already
			// required the two to be equal.
			String authCode = mAuthCode;
			String nick = params[2];
			String invateCode = "";
			int type = 5;
			// This reads the account stored before this registration, because loginEvent
			// overwrites the saved account only after registration succeeds.
			String jkrCode = PreferenceUtils.getInstance().getAccount();
			return userApi.registerPost(mobile, pwd, authCode, nick, invateCode, type, jkrCode);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				Toast.makeText(getApplicationContext(), resourceString(R.string.register_success),
						Toast.LENGTH_SHORT).show();
				// loginEvent logs in with the same account and password that were just registered.
				loginEvent();
			} else {
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText("" + result);
			}
			super.onPostExecute(result);
		}
	}

	// 登录事件
	private void loginEvent() {
		String account = mAccountEt.getText().toString();
		String password = mPasswordEt.getText().toString();

		// The new credentials are stored with logon type 1 before LogonAsyncTask starts; its
		// onPostExecute reads the password back through getPwd.
		PreferenceUtils.getInstance().saveUserId("");
		PreferenceUtils.getInstance().saveAccount(account);
		PreferenceUtils.getInstance().savePassword(password);
		PreferenceUtils.getInstance().saveLogonType(1);

		new LogonAsyncTask().execute();
	}

	// 登录异步线程
	private class LogonAsyncTask extends AsyncTask<String, String, String> {

		UserApi userApi = new UserApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.logon_loading));
		}

		@Override
		protected String doInBackground(String... params) {

			return userApi.LogonGet();
		}

		@Override
		protected void onPostExecute(String result) {
			// On API success the loading dialog stays up until the chat login callback dismisses
			// it. The chat login uses the MD5 of the stored password and the stored chat user
			// name.
			if (result.equals("Request Success")) {

				String pwd = PreferenceUtils.getInstance().getPwd();

				String md5Pwd = PasswordMD5.md5s(pwd);

				// 调用sdk登陆方法登陆聊天服务器
				EMChatManager.getInstance().login(PreferenceUtils.getInstance().getHXUserName(),
						md5Pwd, new EMCallBack() {

							@Override
							public void onSuccess() {

								// Groups and conversations are loaded before contacts are
								// processed. Any exception dismisses the dialog, logs out, shows a
								// failure toast, and returns before the nick update and
								// navigation, so the user never reaches the main screen.
								try {
									// ** manually load all local groups and
									// conversations
									EMGroupManager.getInstance().loadAllGroups();
									EMChatManager.getInstance().loadAllConversations();

									processContactsAndGroups();
								} catch (Exception e) {
									dismissDialog();
									e.printStackTrace();
									// 取好友或者群聊失败，不让进入主页面
									runOnUiThread(new Runnable() {
										public void run() {
											BaseApplication.getInstance().logout(null);
											Toast.makeText(getApplicationContext(),
													R.string.login_failure_failed,
													Toast.LENGTH_SHORT).show();
										}
									});
									return;
								}

								// 更新当前用户的nickname
								boolean updatenick = EMChatManager.getInstance()
										.updateCurrentUserNick(
												BaseApplication.currentUserNick.trim());

								// A failed nick update is only logged and does not stop the login.
								if (!updatenick) {
									Log.e("LoginActivity", "update current user nick fail");
								}

								dismissDialog();

								// 登陆成功跳转

								logonSuccess();
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(final int code, final String message) {
								dismissDialog();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.Login_failed) + message,
												Toast.LENGTH_SHORT).show();

									}
								});
							}
						});

			} else {

				dismissDialog();

				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	// 登录成功后的操作
	private void logonSuccess() {
		// Every tracked activity is closed, any existing TabMainActivity is finished, and a new
		// one is started. Exceptions while finishing the old tab screen are ignored.
		AppManager.getInstance().killAllActivity();

		try {
			if (TabMainActivity.mInstance != null)
				TabMainActivity.mInstance.finish();
		} catch (Exception e) {
		}

		Intent intent = new Intent(this, TabMainActivity.class);
		startActivity(intent);

		// 关闭登录页和自身
		if (LogonActivity.mInstance != null)
			LogonActivity.mInstance.finish();

		finish();
	}

	/**
	 * 获取群组和联系人，并存入内存
	 * 
	 * @throws EaseMobException
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// 获取好友列表
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		// Real contacts are keyed by username first, then three fixed entries are added under
		// fixed keys. A contact whose username equals one of those keys is therefore replaced by
		// the fixed entry.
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

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		UserData groupUser = new UserData();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		userlist.put("item_groups", groupUser);

		// 添加"Add_Friends"
		UserData findFriend = new UserData();
		String strAddFriend = getResources().getString(R.string.add_friend);
		findFriend.setUsername("item_search_friends");
		findFriend.setNick(strAddFriend);
		userlist.put("item_search_friends", findFriend);

		// 存入内存
		BaseApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<UserData> users = new ArrayList<UserData>(userlist.values());
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
		// 保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);

		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}

	/**
	 * Places the text from msg.obj into the code field when it is non-empty. Any exception,
	 * including a message without obj, is caught and printed.
	 */
	public Handler smsHandler = new Handler() {

		// 接收短信中的验证码并填入输入框
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg != null) {
					String strCode = msg.obj.toString();
					if (!StringUtil.isEmpty(strCode)) {
						mCodeEt.setText(strCode + "");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the countdown stops the runnable from updating the button after the screen is
		// destroyed. Unregistering the observer matches the registration in onCreate.
		removeCountingTask();
		BaseApplication.isShowTouristDlg = false;
		getContentResolver().unregisterContentObserver(smsObserver);
		smsHandler = null;
	}
}
