/*
 * Runs the login screen: it fills the fields from PreferenceUtils, checks the input, and writes
 * the account, password and logon type back to PreferenceUtils before starting LogonAsyncTask.
 * That task calls UserApi.LogonGet off the UI thread and reads the stored values again once the
 * request returns. After "Request Success", logon type 1 also signs in to EMChatManager with an
 * MD5 of the stored password before logonSuccess runs; other types go straight to logonSuccess.
 * logonSuccess closes the other activities and opens a screen chosen by the guide flag. So the
 * preference writes must happen before execute(), because the task depends on them.
 */
package com.mi.mobile.patient.act;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.AppManager;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.more.PasswordForgetActivity;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.GetIndexBannersAsyncTask;
import com.mi.mobile.patient.service.checkapp.CheckUpdate;
import com.mi.mobile.patient.utils.DeviceUtil;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.PasswordMD5;
import com.mi.mobile.patient.utils.StringUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆界面
 * @className:LogonActivity
 */
public class LogonActivity extends BaseActivity {
	
	public static  Tencent mTencent; 

    /** 登陆界面 对象 */
	public static LogonActivity mInstance;
	/** 账号输入框 */
	private EditText	mAccountEt;
	/** 密码输入框 */
	private EditText	mPasswordEt;
	/** 账号删除 */
	private ImageView	mAccountClearIv;
	/** 密码删除  */
	private ImageView	mPwdClearIv;
	/** 登录按钮 */
	private Button		mLogonBtn;
	/** 注册  */
	private TextView	mRegisterTv;
	/** 忘记密码   */
	private TextView	mForgetPwdTv;
	/** 游客登陆 */
    private RelativeLayout mTouristRl;
    
    /**
     * Set true when the progress dialog opens and false if the user cancels it; the chat login
     * callbacks check it so a cancelled login neither navigates nor shows a toast.
     */
    private boolean progressShow;


	/**
	 * 账号输入框改变事件  删除账号
	 */
	private TextWatcher textWatcherAccount = new TextWatcher() {
		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
			// Any edit to the account wipes the password, so a password can't stay paired with a
			// different account. This also fires when setViews fills the account, which is why the
			// password is filled after it.
			mPasswordEt.setText("");
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
		}

		@Override
		public void afterTextChanged( Editable s ) {
			// The account clear icon turns INVISIBLE and keeps its space, while the password icon
			// at 121 turns GONE.
			String str = mAccountEt.getText().toString();
			if (str != null && !str.equals("")) {
				mAccountClearIv.setVisibility(ImageView.VISIBLE);
			} else {
				mAccountClearIv.setVisibility(ImageView.INVISIBLE);
			}
		}
	};
	/**
	 * 密码输入框改变事件  删除密码
	 */
	private TextWatcher textWatcherPassword = new TextWatcher() {
		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
		}

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
		}

		@Override
		public void afterTextChanged( Editable s ) {
			String str = mPasswordEt.getText().toString();
			if (str != null && !str.equals("")) {
				mPwdClearIv.setVisibility(ImageView.VISIBLE);
			} else {
				mPwdClearIv.setVisibility(ImageView.GONE);
			}
		}
	};

	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			// One listener serves all six clickable views registered in setViews, dispatching on
			// the view id.
			switch (v.getId()) {
				case R.id.logon_account_clear_iv: // 删除账号
					mAccountEt.setText("");
					break;
				case R.id.logon_password_clear_iv: // 删除密码
					mPasswordEt.setText("");
					break;
				case R.id.logon_submit_btn: // 登录
					loginEvent();
					break;
				case R.id.logon_register_tv: {// 注册界面
					Intent intent = new Intent(LogonActivity.this, RegisterActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.logon_forgetpwd_tv: {// 忘记密码界面
					Intent intent = new Intent(LogonActivity.this, PasswordForgetActivity.class);
					startActivity(intent);
				}
					break;
                case R.id.tourist_rl: // 游客登陆
                    loginTouristEvent();
                    break;
				default :
					break;
			}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		super.setContentView(R.layout.act_logon);
		// Sets the guide flag on every creation, so the check in logonSuccess sees true unless
		// something changes the flag after this point.
		PreferenceUtils.getInstance().setShowGuide(true);
		mInstance = this;
		findViews();
		setViews();
        new CheckUpdate(mInstance,false).execute();
	}

	private void findViews() {
		mAccountEt = (EditText) findViewById(R.id.logon_account_et); // 账号
		mPasswordEt = (EditText) findViewById(R.id.logon_password_et); // 密码
		mAccountClearIv = (ImageView) findViewById(R.id.logon_account_clear_iv); // 删除账号
		mPwdClearIv = (ImageView) findViewById(R.id.logon_password_clear_iv); // 删除密码
		mLogonBtn = (Button) findViewById(R.id.logon_submit_btn); // 登陆
		mRegisterTv = (TextView) findViewById(R.id.logon_register_tv); // 注册
		mForgetPwdTv = (TextView) findViewById(R.id.logon_forgetpwd_tv); // 忘记密码
		mTouristRl = (RelativeLayout) findViewById(R.id.tourist_rl); // 游客登陆
	}

	/**
	 * 设置多有监听
	 */
	private void setViews() {
		mLogonBtn.setOnClickListener(onClick);
		mRegisterTv.setOnClickListener(onClick);
		mForgetPwdTv.setOnClickListener(onClick);
        mTouristRl.setOnClickListener(onClick);
		mAccountClearIv.setOnClickListener(onClick);
		mPwdClearIv.setOnClickListener(onClick);
		mAccountEt.addTextChangedListener(textWatcherAccount);
		mPasswordEt.addTextChangedListener(textWatcherPassword);
		
		// 第三方登陆(2)或游客登陆(5)时不回填账号密码
		int logonType = PreferenceUtils.getInstance().getLogonType();
		// Type 2 is a third-party login and type 5 a tourist login, and neither refills the
		// fields; any other type restores the saved account and password.
		if(logonType == 2 || logonType == 5){
			mAccountEt.setText("");
			mPasswordEt.setText("");
		}else{
			
			String account = PreferenceUtils.getInstance().getAccount();
			if (account != null && !account.equals("")) {
				// Setting the account clears the password through textWatcherAccount, so the
				// password must be restored after this line. Moving the cursor to the end lets the
				// user keep typing.
				mAccountEt.setText(account);
				mAccountEt.setSelection(account.length());
			}
			String password = PreferenceUtils.getInstance().getPwd();
			if (password != null && !password.equals("")) {
			    mPasswordEt.setText(password);
				mPasswordEt.setSelection(password.length());
			}else{
                mPasswordEt.setText("");
			}
		}

		mPasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				// The IME send action and a hardware Enter both start the same login as the
				// button; returning true consumes the event.
				if ((actionId == EditorInfo.IME_ACTION_SEND) ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginEvent();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 登陆事件
	 **/
	private void loginEvent() {
		String account = mAccountEt.getText().toString();
		String password = mPasswordEt.getText().toString();
		// An empty account is checked before the password, so when both are empty only the account
		// error toast shows.
		if (account == null || account.equals("")) {
			// 账号为空
			Toast.makeText(this.getApplicationContext(), resourceString(R.string.logon_error_account), 0).show();

		} else {
			// 密码判断
			if (password == null || password.equals("")) {
				// 密码为空
				Toast.makeText(this.getApplicationContext(), resourceString(R.string.logon_error_password), 0).show();
			} else {
				closeInputMethod(mPasswordEt);
				// Clears the previous user's ids before the request, so any non-empty object id
				// that LogonAsyncTask sees at 333 was written after this point.
				PreferenceUtils.getInstance().saveUserId("");
				PreferenceUtils.getInstance().saveNickname("");
				PreferenceUtils.getInstance().saveUserObjId("");
				PreferenceUtils.getInstance().saveAccount(account);
				PreferenceUtils.getInstance().savePassword(password);
				// Type 1 marks a normal account login; onPostExecute reads it back to decide
				// whether to sign in to chat.
				PreferenceUtils.getInstance().saveLogonType(1);
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_login_normal");
				new LogonAsyncTask().execute();
			}
		}
	}

    /**
     * 游客登陆
     **/
    private void loginTouristEvent() {
        // A tourist login uses the device IMEI as the account and an empty password, and is saved
        // as type 5. That means no chat sign-in here, and the fields are not refilled on the next
        // visit.
        String account = DeviceUtil.getImei();
        String password = "";
        if (account == null || account.equals("")) {
            // 账号为空
            Toast.makeText(this.getApplicationContext(), resourceString(R.string.logon_error_account), 0).show();
        } else {
            closeInputMethod(mPasswordEt);
            PreferenceUtils.getInstance().saveUserId("");
            PreferenceUtils.getInstance().saveNickname("");
            PreferenceUtils.getInstance().saveUserObjId("");
            PreferenceUtils.getInstance().saveAccount(account);
            PreferenceUtils.getInstance().savePassword(password);
            PreferenceUtils.getInstance().saveLogonType(5);
            UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_login_visitor");
            new LogonAsyncTask().execute();
        }
    }

    /** 登陆成功 */
    private void logonSuccess() {
        // Closes every tracked activity and then finishes the main tab screen directly; any
        // exception from finishing it is ignored, so navigation still happens.
        AppManager.getInstance().killAllActivity();
        try {
            if (TabMainActivity.mInstance != null) {
                TabMainActivity.mInstance.finish();
            }
        } catch (Exception e) {
        }
        Intent intent;
        // With the guide flag set, the user is sent to SickCircleActivity with is_add_circle true;
        // otherwise to TabMainActivity. This activity then finishes, so Back doesn't return to the
        // login screen.
        if(PreferenceUtils.getInstance().isShowGuide()){
            intent = new Intent(this, SickCircleActivity.class);
            intent.putExtra("is_add_circle", true);
        }else{
            intent = new Intent(this, TabMainActivity.class);
        }
        startActivity(intent);
        finish();
    }
    
	/** 异步登陆 */
	private class LogonAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Each login gets its own task and dialog; cancelling the dialog only clears progressShow
		 * and doesn't stop the request.
		 */
		final ProgressDialog pd = new ProgressDialog(LogonActivity.this);
		UserApi	userApi	= new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressShow = true;
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					progressShow = false;
				}
			});
			pd.setMessage(getString(R.string.Is_landing));
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
				// The network call runs on the background thread; the string it returns is both
				// the success marker and, on failure, the message shown to the user.
				result = userApi.LogonGet();
			return result;
		}

		@Override
		protected void onPostExecute(String reStr) {
			// Only the exact text "Request Success" counts as success. Any other string is shown
			// as a toast after the dialog is dismissed.
			if (reStr.equals("Request Success")) {				
				
				// Banner loading starts only when the request left a non-empty user object id in
				// preferences.
				if(!StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())){
                    new GetIndexBannersAsyncTask().execute();
                }
				if(PreferenceUtils.getInstance().getLogonType() == 1){
	                String pwd = PreferenceUtils.getInstance().getPwd();
	                if(pwd == null || pwd.equals("")){
	                    // An empty stored password is replaced with a fixed literal before
	                    // hashing, so the chat login always gets a non-empty hash.
	                    pwd = "111";
	                }
	
	                String md5Pwd = PasswordMD5.md5s(pwd);
	                LogUtil.log("i","EMChatManager.getInstance().login==================>getHXUserName",""+PreferenceUtils.getInstance().getHXUserName());
					 // Chat signs in with the chat user name stored in preferences, not the typed
					 // account, and uses the MD5 of the password rather than the plain text.
					 EMChatManager.getInstance().login(PreferenceUtils.getInstance().getHXUserName()
                                    , md5Pwd, new EMCallBack() {//回调
						 @Override
							public void onSuccess() {
								 // After a cancel (progressShow false), success does nothing. The
								 // dialog is only dismissed while the activity isn't finishing,
								 // but logonSuccess runs either way.
								 if(progressShow){
									 if(!LogonActivity.this.isFinishing()){
										 pd.dismiss();
									 }
										logonSuccess();
								}
						 }

						@Override
						public void onProgress(int progress, String status) {

						}
						@Override
						public void onError(int code, final String message) {
							 if(progressShow){
									// The error callback posts to the UI thread because the dialog
									// and the toast must be touched there; the toast joins the
									// failure prefix with the chat library's message.
									runOnUiThread(new Runnable() {
										public void run() {
											pd.dismiss();
	                                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, 0).show();
										}
									});
								}
						}
					 });
				}else{
					// Types other than 1, such as tourist type 5, skip the chat sign-in and move
					// on as soon as the request succeeds.
					pd.dismiss();
					logonSuccess();
				}
				
			} else {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), reStr, 0).show();
			}

			
			super.onPostExecute(reStr);
		}

	}
	/**
	 * Builds the contact map from the chat contacts plus three fixed entries keyed
	 * item_new_friends, item_groups and item_search_friends. The map goes to BaseApplication and
	 * then to UserDao, after which the blacklist and groups are pulled from the server. For
	 * example, two contacts give a map of five entries. A contact whose name matches a fixed key
	 * would be replaced by that fixed entry, because the fixed entries are put in after the loop.
	 * Any EaseMobException goes to the caller.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		System.out.println("---------------->>>>>>>>>>>>>>>>>>>>>>>111111"+usernames.toString());
		EMLog.d("roster", "contacts size:>>>>>>>>>>>> " + usernames.size());
		Map<String, UserData> userlist = new HashMap<String, UserData>();
		for (String username : usernames) {
			UserData user = new UserData();
			user.setUsername(username);
			userlist.put(username, user);
		}
		// 添加user"申请与通知"
		UserData newFriends = new UserData();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString( R.string.Application_and_notify);
		newFriends.setNick( strChat);
	
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		UserData groupUser = new UserData();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick( strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		
		// 添加"查询"
		UserData searchUser = new UserData();
		String strSearch = getResources().getString(R.string.add_friend);
		searchUser.setUsername("item_search_friends");
		searchUser.setNick( strSearch);
		userlist.put("item_search_friends", searchUser);
		
		System.out.println("---------------->>>>>>>>>>>>>>>>>>>>>>>22222222"+usernames.toString());
		// 存入内存
		 BaseApplication.getInstance().setContactList(userlist);
		System.out.println("---------------->>>>>>>>>>>>>>>>>>>>>>>333333"+usernames.toString());
		 // 存入db
		UserDao dao = new UserDao(LogonActivity.this);
		// Copies the map values into a list, because UserDao.saveContactList takes a list.
		List<UserData> users = new ArrayList<UserData>(userlist.values());
		dao.saveContactList(users);
		System.out.println("---------------->>>>>>>>>>>>>>>>>>>>>>>444444444"+usernames.toString());
		
		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
		System.out.println("---------------->>>>>>>>>>>>>>>>>>>>>>>5555555"+usernames.toString());
		//保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);
		System.out.println("---------------->>>>>>>>>>>>>>>>>>>>>>>66666666"+usernames.toString());
		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
		System.out.println("---------------->>>>>>>>>>>>>>>>>>>>>>>7777777"+usernames.toString());
        
	}


	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this instance, so a newer
		// LogonActivity created before this one is destroyed keeps its own reference.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}
}
