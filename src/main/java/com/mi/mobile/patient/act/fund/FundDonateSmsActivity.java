/*
 * Lets a user write and send a thank-you message for a donation project. The project number,
 * title, message type and target user id arrive as intent extras, and the title is formatted into
 * the prefilled message. Tapping the send icon validates the text, shows a progress dialog and
 * runs FundDonationSmsTask. Its listener dismisses the dialog and, on success, returns type and
 * toUserId to the caller as a RESULT_OK result before finishing.
 */
package com.mi.mobile.patient.act.fund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.FundDonationSmsTask;
import com.mi.mobile.patient.utils.StringUtil;

@SuppressWarnings("deprecation")
public class FundDonateSmsActivity extends BaseActivity {

	/** 顶部栏 */
	private Button mTopBackBtn; // 返回btn
	private ImageView mTopRightTv; // 发送短信btn

	private EditText mContentEt;

	/**
	 * Set to this in onCreate; the listeners use it as the toast context and to set the result or
	 * finish.
	 */
	private FundDonateSmsActivity mInstance;

	private String projectNo;
	private String projectTitle;
	private String type;
	private String toUserId;

	private String contentStr;
	
	public static final String SMS_ALL = "all";
	public static final String SMS_SIGNLE = "single";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_fund_donation_sms);
		mInstance = this;
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_item_thank"); 
		projectNo = getIntent().getStringExtra("projectNo");
		projectTitle = getIntent().getStringExtra("projectTitle");
		type = getIntent().getStringExtra("type");
		toUserId = getIntent().getStringExtra("toUserId");
		findViews();
		setViews();
	}

	/** FindViews */
	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (ImageView) findViewById(R.id.common_nvbar_right_iv);
		mContentEt = (EditText) findViewById(R.id.fund_donation_sms_edittext);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(mOnclickListener);
		mTopRightTv.setOnClickListener(mOnclickListener);
		mContentEt.setText(getResources().getString( 
				R.string.fund_doantion_input_hint_content, projectTitle));
		// Moves the cursor to the end of the prefilled text so the user's typing continues after
		// it.
		mContentEt.setSelection(String.valueOf(mContentEt.getEditableText())
				.length());
	}

	View.OnClickListener mOnclickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_navbar_back_btn:
				mInstance.finish();
				break;

			case R.id.common_nvbar_right_iv:
				contentStr = mContentEt.getText().toString();
				// Hides the keyboard before validation, so it is closed even when the content is
				// rejected.
				closeInputMethod(view);
				if (checkInputContent(contentStr)) {
					showDialog("信息发送中…");
					FundDonationSmsTask fundSmsTask = new FundDonationSmsTask();
					fundSmsTask.setRequestListner(asyncRquestListener);
					// Arguments go in the order projectNo, toUserId, type, then the message text.
					fundSmsTask.execute(projectNo, toUserId, type, contentStr);
				} 
				break;
			default:
				break;
			}
		}

	};

	AsyncRequestListener asyncRquestListener = new AsyncRequestListener() {

		@Override
		public void requestSuccess(String object) {
			Toast.makeText(mInstance, "答谢成功", Toast.LENGTH_SHORT).show();
			
			Intent intent = new Intent();
			// Echoing type and toUserId back lets the calling screen tell which recipient was
			// thanked.
			intent.putExtra("type", type);
			intent.putExtra("toUserId", toUserId);
			mInstance.setResult(RESULT_OK, intent);
			dismissDialog();
			mInstance.finish();
		}

		@Override
		public void requestError(String object) {
			// An empty error string falls back to a generic failure message; otherwise the
			// returned text is shown as it is.
			if (StringUtil.isEmpty(object)) {
				Toast.makeText(mInstance, "信息发送失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			} else { 
				Toast.makeText(mInstance, object, Toast.LENGTH_SHORT)
						.show();
			}
			// The screen is not finished on error, so the typed text stays for another attempt.
			dismissDialog();

		}
	};

	@SuppressLint("NewApi")
	private boolean checkInputContent(String contentStr) {
		boolean isValid = false;
		if (StringUtil.isEmpty(contentStr)) {
			Toast.makeText(mInstance, "请填写您要答谢的内容",
					Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}
}
