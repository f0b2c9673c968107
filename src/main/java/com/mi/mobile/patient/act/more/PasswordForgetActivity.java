/*
 * Runs the forgotten-password screen. The user enters an account, asks the server for an SMS code,
 * types or receives that code, enters a new password and submits. An SMS content observer passes
 * incoming codes through smsHandler into the code field. A Handler-driven countdown locks the
 * request button for 60 seconds after each successful request. Input checks run when the code
 * field loses focus and on submit, and the two AsyncTask subclasses make the network calls with a
 * waiting dialog shown around each. The observer and the countdown start in onCreate and are torn
 * down in onDestroy.
 */
package com.mi.mobile.patient.act.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.service.SmsObserver;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordForgetActivity extends BaseActivity {
	private Button mTopBackBtn;
	private TextView mTopTitleTv;

	private EditText mAccountEt;
	private EditText mAuthCodeEt;
	private Button mAuthCodeBtn;

	private EditText mNewPwdEt;
	private Button mSubmitBtn;
	private ImageView mCodeCheckIv;
	private ImageView mPwdShowBtn;

	/**
	 * Starts true, so refreshPwdView in setViews shows the new password as plain text until the
	 * eye button is pressed.
	 */
	private boolean isShowPwd = true;
	/**
	 * Holds the code UserApi returns after a successful request; it stays empty until then, so any
	 * typed code differs from it before the first request.
	 */
	private String mAuthCode = "";

	/**
	 * Set only after a successful code request; until then refreshGetAuthCodeBtn shows the
	 * first-time label instead of the countdown.
	 */
	private boolean isAsked = false;

	SmsObserver smsObserver;

	/**
	 * Receives messages from SmsObserver on the main thread and writes the message text into the
	 * code field.
	 */
	public Handler smsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				try {
					// A message with a null obj throws here and is caught below, leaving the field
					// unchanged.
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
		super.setContentView(R.layout.act_password_sms);
		smsObserver = new SmsObserver(PasswordForgetActivity.this,
				smsHandler);
		// Watches the SMS inbox URI and its descendants (second argument true) so the observer
		// fires for new messages; the matching unregister call is in onDestroy.
		getContentResolver().registerContentObserver(SmsObserver.SMS_INBOX,
				true, smsObserver);
		findViews();
		setViews();
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mAccountEt = (EditText) findViewById(R.id.password_sms_account_et);
		mAuthCodeEt = (EditText) findViewById(R.id.password_sms_authcode_et);
		mAuthCodeBtn = (Button) findViewById(R.id.password_sms_authcode_btn);
		mSubmitBtn = (Button) findViewById(R.id.password_sms_submit_btn);

		mCodeCheckIv = (ImageView) findViewById(R.id.password_sms_authcode_check_iv);
		mNewPwdEt = (EditText) findViewById(R.id.password_forget_pwd_et);
		mPwdShowBtn = (ImageView) findViewById(R.id.password_forget_show_btn);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.password_sms_title));

		mAuthCodeBtn.setOnClickListener(onClick);
		mSubmitBtn.setOnClickListener(onClick);
		// When the code field loses focus the code is validated, which may show toasts, and the
		// check icon shows the outcome; the text watcher hides the icon again on the next edit.
		mAuthCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (checkAuthCodeEqual()) {
						mCodeCheckIv.setVisibility(View.VISIBLE);
						mCodeCheckIv.setImageResource(R.drawable.icon_ok);
					} else {
						mCodeCheckIv.setVisibility(View.VISIBLE);
						mCodeCheckIv.setImageResource(R.drawable.icon_wrong);
					}
				}
			}
		});

		mAuthCodeEt.addTextChangedListener(textWatcherAuthCode);
		mPwdShowBtn.setOnClickListener(onClick);
		// The same watcher is added to the password field, so editing the password also hides the
		// code check icon and refreshes the submit button.
		mNewPwdEt.addTextChangedListener(textWatcherAuthCode);
		refreshPwdView();
	}

	private void refreshPwdView() {
		if (isShowPwd) {
			mNewPwdEt
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			mPwdShowBtn.setImageResource(R.drawable.register_icon_show);
		} else {
			mNewPwdEt
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			mPwdShowBtn.setImageResource(R.drawable.register_icon_hidden);
		}
	}

	private boolean checkAccountFormat() {
		boolean ok = false;
		String account = mAccountEt.getText().toString();
		if (account == null || account.equals("")) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.register_account_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			ok = true;
		}
		return ok;
	}

	private boolean checkAuthCodeEqual() {
		boolean ok = true;
		String authcode = mAuthCodeEt.getText().toString();
		if (authcode == null || authcode.equals("")) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.register_authcode_empty),
					Toast.LENGTH_SHORT).show();
			ok = false;
		} else if (!authcode.equals(mAuthCode)) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.register_authcode_wrong),
					Toast.LENGTH_SHORT).show();
			// A code that differs from the stored one is also matched against exactly six digits;
			// for example "12a456" fails and shows a second toast.
			Pattern p = Pattern.compile("^\\d{6}$");
			Matcher m = p.matcher(authcode);
			if (!m.matches()) {
				Toast.makeText(getApplicationContext(),
						resourceString(R.string.register_authcode_illegal),
						Toast.LENGTH_SHORT).show();
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Removes any pending tick before posting, so repeated successful requests never run two
	 * countdowns at once; the first tick comes after 300 ms.
	 */
	private void startCountingTask() {
		try {
			mHandler.removeCallbacks(TimeCountingTask);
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
	 * Called on every tick. While count is positive the request button is locked and labelled with
	 * the seconds left, so count 59 gives the re-get text plus "(59)". At zero the button is
	 * unlocked and the pending task is removed.
	 */
	private void refreshGetAuthCodeBtn() {
		if (isAsked) {
			if (count > 0) {
				isAuthCodeBtnEnable = false;
				mAuthCodeBtn.setText(resourceString(R.string.register_authcode_reget)+"("+count+")");
			} else {
				isAuthCodeBtnEnable = true;
				mAuthCodeBtn
						.setText(resourceString(R.string.register_authcode_reget));
				// 删除倒计时任务
				removeCountingTask();
			}
		} else {
			isAuthCodeBtnEnable = true;
			mAuthCodeBtn
					.setText(resourceString(R.string.register_authcode_get));
		}
	}

	/**
	 * Runs on every edit of the watched fields and reads all three fields each time, so its result
	 * does not depend on which field changed.
	 */
	private void refreshSubmitBtn() {
		String account = mAccountEt.getText().toString();
		String authcode = mAuthCodeEt.getText().toString();
		String newPwd = mNewPwdEt.getText().toString();
		if (account == null || account.equals("") || authcode == null
				|| authcode.equals("") || newPwd == null || newPwd.equals("")) {
			mSubmitBtn.setBackgroundResource(R.drawable.btn_green_normal);
		} else {
			mSubmitBtn.setBackgroundResource(R.drawable.btn_green_normal);
		}
	}

	/**
	 * Requires 6 to 12 characters drawn from digits, letters and underscore: "abc_12" passes,
	 * while "abc-12" or "abc12" shows the illegal-password toast.
	 */
	private boolean checkPasswordFormat() {
		boolean ok = false;
		String newPwd = mNewPwdEt.getText().toString();
		if (newPwd == null || newPwd.equals("")) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.register_password_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			Pattern p = Pattern.compile("^[\\d_a-zA-Z]{6,12}$");
			Matcher m = p.matcher(newPwd);
			if (m.matches()) {
				ok = true;
			} else {
				Toast.makeText(getApplicationContext(),
						resourceString(R.string.register_password_illegal),
						Toast.LENGTH_SHORT).show();
			}
		}
		return ok;
	}

	// ===========================================================
	// ==== Listener define
	// ===========================================================

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.password_forget_show_btn:
				isShowPwd = isShowPwd ? false : true;
				refreshPwdView();
				break;
			// The tap is ignored while the countdown holds isAuthCodeBtnEnable false; an empty
			// account shows a toast instead of sending a request.
			case R.id.password_sms_authcode_btn:
				String account = mAccountEt.getText().toString();
				if (checkAccountFormat()
						&& isAuthCodeBtnEnable) {
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
							"user_authorCode");
					new AuthCodeGetAsyncTask().execute(account);
				}
				break;
			case R.id.password_sms_submit_btn:
				// The checks short-circuit in order, so only the first failing check shows its
				// toast.
				if (checkAccountFormat() && checkAuthCodeEqual()
						&& checkPasswordFormat()) {
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
							"user_password_find");
					String authcode = mAuthCodeEt.getText().toString();
					String newPwd = mNewPwdEt.getText().toString();
					String accountStr = mAccountEt.getText().toString();
					// The argument order must match PasswordPutAsyncTask.doInBackground: new
					// password, code, account.
					new PasswordPutAsyncTask().execute(newPwd, authcode,
							accountStr);
				}
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher textWatcherAuthCode = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mCodeCheckIv.setVisibility(View.INVISIBLE);
			refreshSubmitBtn();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// ===========================================================
	// ==== Time task define
	// ===========================================================

	private int count = 60;
	/**
	 * Set and cleared only by refreshGetAuthCodeBtn; read by the request-code click handler.
	 */
	private boolean isAuthCodeBtnEnable = true;
	private Handler mHandler = new Handler();
	/**
	 * Each run lowers count by one and reposts itself one second later while count stays positive.
	 * Starting from 60, the label counts from 59 down to 0 over about 59 seconds after the 300 ms
	 * first delay.
	 */
	private Runnable TimeCountingTask = new Runnable() {
		@Override
		public void run() {
			count -= 1;
			refreshGetAuthCodeBtn();
			if (count > 0) {
				mHandler.postDelayed(TimeCountingTask, 1000);
			}
		}
	};

	// ===========================================================
	// ==== Im AsynTask API define
	// ===========================================================

	private class AuthCodeGetAsyncTask extends AsyncTask<String, String, String> {
		UserApi userApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.waiting_dlg_loading_text));
		}

		@Override
		protected String doInBackground(String... params) {
			String account = params[0];
			return userApi.authCodePost(account, 2);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Only this exact string counts as success; any other result is shown to the user as
			// the error text.
			if (result.equals("Request Success")) {
				isAsked = true;
				// Resets the countdown before starting it, then stores the code UserApi holds
				// after the call so checkAuthCodeEqual can compare against it.
				count = 60;
				startCountingTask();
				mAuthCode = userApi.getAuthCode();
				Toast.makeText(getApplicationContext(), "验证码已发送，请查收",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private class PasswordPutAsyncTask extends
			AsyncTask<String, String, String> {
		UserApi userApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.waiting_dlg_loading_text));
		}

		@Override
		protected String doInBackground(String... params) {
			String password = params[0];
			String authCode = params[1];
			String account = params[2];
			return userApi.passwordUpdatePost(account, 2, password, "",
					authCode);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				Toast.makeText(getApplicationContext(), "修改密码成功",
						Toast.LENGTH_SHORT).show();
				// Closes the screen only on success; on failure the fields stay filled so the user
				// can retry.
				finish();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer and drops pending ticks so neither touches views after the
		// activity is gone; smsHandler is cleared last.
		getContentResolver().unregisterContentObserver(smsObserver);
		removeCountingTask();
		smsHandler = null;
	}
}
