/*
 * Collects free-text feedback and submits it. The navbar's right-hand text acts as a 提交 button.
 * Non-empty input starts FeedbackPutAsyncTask, which shows a loading dialog and sends the text
 * through AppApi.feedbackPut off the main thread. On "Request Success" it thanks the user and
 * closes the screen; any other result is shown as a toast and the screen stays open, so the same
 * text can be sent again.
 */
package com.mi.mobile.patient.act.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.AppApi;

/***
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;
	private EditText mContentEt;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_app_feedback);
		UmengUtil.addSimpleEvent( BaseApplication.getInstance(),"user_setting_advice");  //用户设置提意见
		findViews();
		setViews();
	}
	
	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		// The right navbar text is made visible here because it serves as the submit button.
		mTopRightTv.setVisibility(View.VISIBLE);
		mContentEt = (EditText) findViewById(R.id.feedback_et);
	}

	private void setViews(){
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.about_item_2));
		mTopRightTv.setText("提交");
		mTopRightTv.setOnClickListener(onClick);
	}
	
	
	private OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				FeedbackActivity.this.finish();
				break;
			case R.id.common_navbar_right_tv:
				String content = mContentEt.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is still
				// submitted.
				if (content != null && ! content.equals("")){
					new FeedbackPutAsyncTask().execute(content);
				}else{
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	private class FeedbackPutAsyncTask extends AsyncTask<String, String, String>{
		AppApi restApi = new AppApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPostExecute dismisses this loading dialog on both success and failure.
			FeedbackActivity.this.showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the content string that the click handler passed to execute.
			return restApi.feedbackPut(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			FeedbackActivity.this.dismissDialog();
			
			if (result.equals("Request Success")){
				Toast.makeText(getApplicationContext(), "“非常感谢您提出的宝贵意见", Toast.LENGTH_SHORT).show();
				FeedbackActivity.this.finish();
			}else{
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
	
}
