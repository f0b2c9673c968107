/*
 * Runs the change-password screen for a logged-in user. The old password is compared with the one
 * held in PreferenceUtils, and the new one is checked for format. PasswordPutAsyncTask then sends
 * both for the stored account. On success the app's cached password is cleared and
 * TabMainActivity's instance shows a dialog asking the user to log in again. A show/hide button
 * switches only the new-password field between plain and masked text.
 */
package com.mi.mobile.patient.act.more;

import android.os.AsyncTask;
import android.os.Bundle;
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
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.UserApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordModifyActivity extends BaseActivity {
	private Button mTopBackBtn;
	private TextView mTopTitleTv;

	private EditText mOldPwdEt;
	private EditText mNewPwdEt;
	private Button mSubmitBtn;
	private ImageView mPwdShowBtn;

	/**
	 * Starts true, so the new password is shown as plain text when the screen opens; the
	 * old-password field is not affected by the toggle.
	 */
	private boolean isShowPwd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_password_modify);
		findViews();
		setViews();
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mOldPwdEt = (EditText) findViewById(R.id.password_modify_old_et);
		mNewPwdEt = (EditText) findViewById(R.id.password_modify_new_et);
		mSubmitBtn = (Button) findViewById(R.id.password_modify_submit_btn);
		mPwdShowBtn = (ImageView) findViewById(R.id.password_modify_show_btn);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.setting_item_4));

		mSubmitBtn.setOnClickListener(onClick);
		mPwdShowBtn.setOnClickListener(onClick);
		mOldPwdEt.addTextChangedListener(textWatcherOldPwd);
		mNewPwdEt.addTextChangedListener(textWatcherOldPwd);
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

	/**
	 * Checks in this order: both fields are filled, the old password equals the stored one, and
	 * the new password has 6 to 12 digits, letters or underscores. Each failure shows its own
	 * toast and returns false. For example, a correct old password with the new password "pass-1"
	 * fails only the last check.
	 */
	private boolean checkPasswordFormat() {
		boolean ok = false;
		String oldPwd = mOldPwdEt.getText().toString();
		String newPwd = mNewPwdEt.getText().toString();
		if (oldPwd == null || oldPwd.equals("") || newPwd == null
				|| newPwd.equals("")) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.register_password_empty),
					Toast.LENGTH_SHORT).show();
		} else if (!oldPwd.equals(PreferenceUtils.getInstance().getPwd())) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.register_password_check),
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

	/**
	 * Called from the text watcher on every edit of either field, and reads both fields each time.
	 */
	private void refreshSubmitBtn() {
		String oldPwd = mOldPwdEt.getText().toString();
		String newPwd = mNewPwdEt.getText().toString();
		if (oldPwd == null || oldPwd.equals("") || newPwd == null
				|| newPwd.equals("")) {
			mSubmitBtn.setBackgroundResource(R.drawable.btn_green_normal);
		} else {
			mSubmitBtn.setBackgroundResource(R.drawable.btn_green_normal);
		}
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
			case R.id.password_modify_show_btn:
				isShowPwd = isShowPwd ? false : true;
				refreshPwdView();
				break;
			case R.id.password_modify_submit_btn:
				// The analytics event is logged on every tap before validation, so it counts
				// failed attempts too.
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
						"user_password_update");
				if (checkPasswordFormat()) {
					String oldPwd = mOldPwdEt.getText().toString();
					String newPwd = mNewPwdEt.getText().toString();
					// The order must match doInBackground: old password first, then new.
					new PasswordPutAsyncTask().execute(oldPwd, newPwd);
				}
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher textWatcherOldPwd = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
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
	// ==== IM AsynTask API define
	// ===========================================================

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
			String oldPassword = params[0];
			String password = params[1];
			// The account comes from PreferenceUtils rather than from user input, and the code
			// argument is passed empty.
			return userApi.passwordUpdatePost(PreferenceUtils.getInstance()
					.getAccount(), 1, password, oldPassword, "");
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Only this exact string counts as success; other results are shown as the toast text.
			if (result.equals("Request Success")) {
				BaseApplication.getInstance().setPassword(null);

				// Relies on TabMainActivity.mInstance being set when the change succeeds; a null
				// instance would throw here.
				TabMainActivity.mInstance.showLogoutDialog(PasswordModifyActivity.this, "修改成功", "您修改了密码，请重新登录", true);
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
