/*
 * Drives a dialog-style screen for changing the account's mobile number. A valid number allows a
 * background request for an SMS code, after which a 60-second countdown locks the code button.
 * Submitting posts the number, code and password as JSON. The code the server returns is kept in
 * mAuthCode, and the code the user types must match it; the typed password must match the one
 * stored by PreferenceUtils. An SmsObserver registered in onCreate passes incoming code text
 * through smsHandler into the code field, and onDestroy stops the countdown and unregisters the
 * observer.
 */
package com.mi.mobile.patient.act;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.service.SmsObserver;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileActivity extends BaseActivity{
	
	private LinearLayout mDialogLL;
	private Button mCancelBtn;
	private Button mSureBtn;
	private TextView mTitleTv;
	private RelativeLayout mMainRl;
	private EditText mAccountEt;
	private EditText mCodeEt;
	private EditText mPasswordEt;
	private TextView mTipsTv;
	private Button mAuthCodeBtn;
	private Button mShowPwdBtn;
	
	/**
	 * Filled from UserApi.getAuthCode only after a code request succeeds; until then no non-empty
	 * typed code equals it, so submitting is refused.
	 */
	private String mAuthCode = "";
	/**
	 * Chooses the branch in refreshGetAuthCodeBtn: false keeps the plain "get" label, and true
	 * (set on a successful request) lets the button show the countdown.
	 */
	private boolean isAsked = false;
	
	SmsObserver smsObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_change_mobile);
		// The observer is handed smsHandler, whose handleMessage copies msg.obj into the code
		// field; it is unregistered in onDestroy.
		smsObserver = new SmsObserver(this, smsHandler);
		getContentResolver().registerContentObserver(SmsObserver.SMS_INBOX, 
				true, smsObserver);
		findViews();
		setViews();
	}
	
	private void findViews(){
		mDialogLL = (LinearLayout) findViewById(R.id.change_mobile_dialog_ll);
		mCancelBtn = (Button) findViewById(R.id.change_mobile_cancel_btn);
		mSureBtn = (Button) findViewById(R.id.change_mobile_register_btn);
		mTitleTv = (TextView) findViewById(R.id.change_mobile_title_tv);
		mMainRl = (RelativeLayout) findViewById(R.id.change_mobile_ll);
		mAccountEt = (EditText) findViewById(R.id.change_mobile_account_et);
		mCodeEt = (EditText) findViewById(R.id.change_mobile_code_et);
		mPasswordEt = (EditText) findViewById(R.id.change_mobile_password_et);
		mTipsTv = (TextView) findViewById(R.id.change_mobile_tips_tv);
		mAuthCodeBtn = (Button) findViewById(R.id.change_mobile_code_btn);
		mShowPwdBtn = (Button) findViewById(R.id.change_mobile_password_view_btn);
	}
	
	private void setViews(){
		mTitleTv.setText("修改手机号");
		// Touches on the outer layout, outside the dialog, close the screen.
		mMainRl.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return true;
			}
		});
		// The dialog consumes its own touches by returning true, so taps inside it never reach the
		// outer layout's listener and never close the screen.
		mDialogLL.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		mCancelBtn.setOnClickListener(onClick);
		mSureBtn.setOnClickListener(onClick);
		mAuthCodeBtn.setOnClickListener(onClick);
		mShowPwdBtn.setOnClickListener(onClick);
	}
	
	private boolean isShowPwd = false;
	private void refreshPwdView(){
		if(isShowPwd){
			mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		    mShowPwdBtn.setBackgroundResource(R.drawable.register_icon_show);
		}else{
			mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    mShowPwdBtn.setBackgroundResource(R.drawable.register_icon_hidden);
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_mobile_password_view_btn:
				isShowPwd = !isShowPwd?true:false;
				refreshPwdView();
				break;
			case R.id.change_mobile_code_btn:
				String account = mAccountEt.getText().toString();
				// isAuthCodeBtnEnable is false for the whole countdown, so a click that still
				// arrives then cannot start a second request.
				if(checkAccountFormat() && isAuthCodeBtnEnable){
					new AuthCodeGetAsyncTask().execute(account);
				}
				break;
			case R.id.change_mobile_cancel_btn:
				finish();
				break;
			case R.id.change_mobile_register_btn:
				// The && chain stops at the first failed check, so the tip shows only that check's
				// message (number, then code, then password).
				if(checkAccountFormat() 
						&& checkAuthCodeEqual() 
						&& checkPasswordEqual()){
					String postJson = "";
					try {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("mobile", mAccountEt.getText().toString());
						jsonObj.put("authCode", mAuthCode);
						jsonObj.put("userPwd", mPasswordEt.getText().toString());
						postJson = jsonObj.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new UserInfoPutAsyncTask().execute(postJson);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private boolean checkAccountFormat(){
		boolean isCheckOk = false;
		String account = mAccountEt.getText().toString();
		if(account != null && !account.equals("")){
			// Accepts exactly 11 digits starting with 1: "13800000000" matches, while
			// "23800000000" or a 10-digit number fails.
			String regex = "^1[0-9][0-9]\\d{8}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(account);
			if(m.matches()){
				isCheckOk = true;
			}else{
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText(resourceString(R.string.register_account_illegal));
			}
		}else{
			mTipsTv.setVisibility(View.VISIBLE);
			mTipsTv.setText(resourceString(R.string.register_account_empty));
		}
		return isCheckOk;
	}
	
	private boolean checkAuthCodeEqual(){
		boolean isCheckOk = false;
		String authcode = mCodeEt.getText().toString();
		if(authcode != null && !authcode.equals("")){
			// Equality is tested before the format, so a wrong six-digit entry reports "wrong",
			// and the "illegal" message shows only when the entry equals mAuthCode but is not six
			// digits.
			if(authcode.equals(mAuthCode)){
				String regex = "^\\d{6}$";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(authcode);
				if(m.matches()){
					isCheckOk = true;
				}else{
					mTipsTv.setVisibility(View.VISIBLE);
					mTipsTv.setText(resourceString(R.string.register_authcode_illegal));
				}
			}else{
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText(resourceString(R.string.register_authcode_wrong));
			}
		}else{
			mTipsTv.setVisibility(View.VISIBLE);
			mTipsTv.setText(resourceString(R.string.register_authcode_empty));
		}
		return isCheckOk;
	}
	
	private boolean checkPasswordEqual(){
		boolean isCheckOk = false;
		String password = mPasswordEt.getText().toString();
		if(password != null && !password.equals("")){
			// The entry is compared with the password saved in preferences, so the change needs
			// the current password.
			String passwordOld = PreferenceUtils.getInstance().getPwd();
			if(password.equals(passwordOld)){
				isCheckOk = true;
			}else{
				LogUtil.log("i", "------------->>>", "password mismatch");
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText("输入密码错误");
			}
		}else{
			mTipsTv.setVisibility(View.VISIBLE);
			mTipsTv.setText(resourceString(R.string.register_password_empty));
		}
		return isCheckOk;
	}
	
	private class AuthCodeGetAsyncTask extends AsyncTask<String, String, String>{

		UserApi userApi = new UserApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.waiting_dlg_loading_text));
		}
		
		@Override
		protected String doInBackground(String... params) {
			String account = params[0];
			return userApi.authCodePost(account, 1);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Only the exact string "Request Success" counts as success; any other result is shown
			// as the error text.
			if(result.equals("Request Success")){
				mCodeEt.setText("");
				// The count is reset before the countdown starts, so a repeated request counts
				// down from 60 again.
				count = 60;
				isAsked = true;
				startCountingTask();
				// Read from the same UserApi instance that made the request, after it has
				// finished.
				mAuthCode = userApi.getAuthCode();
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText("验证码已发送，请查收");
			}else{
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText(result+"");
			}
			super.onPostExecute(result);
		}
		
	}
	
	private class UserInfoPutAsyncTask extends AsyncTask<String, String, String>{

		UserApi restApi = new UserApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The posted body is the JSON built in the submit branch of onClick.
			return restApi.updateUserInfoPost(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("Request Success")){
				// The new number is saved as the stored account only after the server confirms the
				// update.
				PreferenceUtils.getInstance().saveAccount(mAccountEt.getText().toString());
				Toast.makeText(BaseApplication.getInstance(), "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				mTipsTv.setVisibility(View.VISIBLE);
				mTipsTv.setText(result);
			}
			super.onPostExecute(result);
		}
		
	}
	
	//倒计时
	private int count = 60;
	private boolean isAuthCodeBtnEnable = true;
	private Handler mHandler = new Handler();
	/**
	 * Each run takes one off count and redraws the button, then reposts itself after 1000 ms while
	 * count is above zero. For example, 60 becomes 59 on the first run and reaches 0 about 59
	 * seconds later; at that point refreshGetAuthCodeBtn re-enables the button.
	 */
	private Runnable TimeCountingTask = new Runnable() {
		
		@Override
		public void run() {
			count --;
			refreshGetAuthCodeBtn();
			if(count > 0){
				mHandler.postDelayed(TimeCountingTask, 1000);
			}
		}
	};
	
	private void startCountingTask(){
		try {
			// The first tick comes 300 ms after a successful request; the later ticks are one
			// second apart.
			mHandler.postDelayed(TimeCountingTask, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void removeCountingTask(){
		try {
			mHandler.removeCallbacks(TimeCountingTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps the button label, its clickability and isAuthCodeBtnEnable in step; for example, count
	 * 42 shows the "reget" label followed by "(42)".
	 */
	private void refreshGetAuthCodeBtn(){
		if(isAsked){
			if(count > 0){
				isAuthCodeBtnEnable = false;
				mAuthCodeBtn.setText(resourceString(R.string.register_authcode_reget)
						+"("+count+")");
				mAuthCodeBtn.setClickable(false);
			}else{
				isAuthCodeBtnEnable = true;
				mAuthCodeBtn.setText(resourceString(R.string.register_authcode_reget));
				mAuthCodeBtn.setClickable(true);
				// At zero the runnable has already stopped reposting itself; this also clears any
				// pending copy.
				removeCountingTask();
			}
		}else{
			isAuthCodeBtnEnable = true;
			mAuthCodeBtn.setText(resourceString(R.string.register_authcode_get));
			mAuthCodeBtn.setClickable(true);
		}
	}
	
	public Handler smsHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			// A message whose obj is null throws in toString; that exception is caught below, so
			// the field is left unchanged.
			if(msg != null){
				try {
					final String msgObj = msg.obj.toString();
					if(! StringUtil.isEmpty(msgObj)){
						mCodeEt.setText(msgObj+"");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops the countdown from updating the button after the
		// activity is gone.
		removeCountingTask();
		getContentResolver().unregisterContentObserver(smsObserver);
		// Done after unregistering, so the handler reference is dropped only once the observer can
		// no longer post to it.
		smsHandler = null;
	}
}
