/*
 * Shares a forwarded item through the share helper. onCreate reads a ForwardBean from the intent
 * and replaces its content with a fixed prefix, the title, a newline and the url, and shows that
 * text. The right nav icon calls shareToSina. It adds any text typed by the user in front of that
 * content, builds a ShareModel with title, content, url and no image, and hands it to ShareSdkUtil
 * under the "sinaWeibo" key.
 */
package com.mi.mobile.patient.act.forward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.share.ShareModel;
import com.mi.mobile.patient.share.ShareSdkUtil;
import com.mi.mobile.patient.utils.StringUtil;

/**
 * 分享到新浪微博
 *
 */
public class ForwardToSinaActivity extends BaseActivity {

	private Button mTopBackBtn;
	private ImageView mTopRightIv;
	
	private TextView forwardUrlAndTitle;
	private TextView forwardContent;
	
	private ForwardBean forwardBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forward_to_sina);
		
		Intent intent = getIntent();
		// The caller must put a ForwardBean under "forwardBean". Any content it carried is
		// overwritten on the next line.
		forwardBean = (ForwardBean) intent.getSerializableExtra("forwardBean");
		
		//设置 "分享自病友帮  | "+title+"\n"+url
		forwardBean.setContent("分享自病友帮  | "+forwardBean.getTitle()+"\n"+forwardBean.getUrl());
		
		findViews();
		setViews();
	}
	
	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightIv = (ImageView) findViewById(R.id.common_nvbar_right_iv);
		
		forwardUrlAndTitle = (TextView) findViewById(R.id.forward_to_sina_content_tv);
		// The user's own words are read from this view only when sharing, not as they are typed.
		forwardContent = (TextView) findViewById(R.id.forward_to_sina_content_et);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightIv.setOnClickListener(onClick);
		
		// Shows the rebuilt content from onCreate, so findViews must run before this.
		forwardUrlAndTitle.setText(forwardBean.getContent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn: finish(); break;
			case R.id.common_nvbar_right_iv: shareToSina(); break;
			}
		}
	};

	protected void shareToSina() {
		
		// Typed text "Nice" with content "P | T\nU" gives "Nice  P | T\nU". With empty input the
		// content is left as set in onCreate.
		if(!StringUtil.isEmpty(String.valueOf(forwardContent.getText()))) {
			//输入内容 + "  " + 原内容
			forwardBean.setContent(forwardContent.getText()+"  "+forwardBean.getContent());
		}
		
		//1.title  2.content   3.url   4.img
		ShareModel shareModel = new ShareModel(forwardBean.getTitle(), forwardBean.getContent(), forwardBean.getUrl(), null);
		ShareSdkUtil sdkUtil = new ShareSdkUtil();
		sdkUtil.share(ForwardToSinaActivity.this, "sinaWeibo", shareModel);
		// The activity closes straight after the hand-off and does not wait for a share result.
		finish();
	}
}
