package com.mi.mobile.patient.act.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.utils.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 链接分享
 */
public class LinkShareActivity extends BaseActivity{

	private EditText edittext;
	/**
	 * Written by save() before the thread starts, then read by that thread and by the handler.
	 */
	private String link;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("link_share", link);
				setResult(RESULT_OK, intent);
				closeInputMethod(edittext);
				finish();
				break;
			case -1:
				Toast.makeText(LinkShareActivity.this, "请输入正确的链接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_link_share);
		
		edittext = (EditText) findViewById(R.id.edittext);
	}
	
	public void back(View view){
		closeInputMethod(view);
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void save(View view){
		closeInputMethod(view);
		link = String.valueOf(edittext.getText());
		link = link.trim();
		if(StringUtil.isEmpty(link)){
			Toast.makeText(this, "请输入分享的链接", Toast.LENGTH_SHORT).show();
		}else if(link.indexOf(" ") > 0 || link.indexOf(".") <= 0){
			Toast.makeText(this, "请输入正确的链接", Toast.LENGTH_SHORT).show();
		}else{
			if(!link.startsWith("http://") && !link.startsWith("https://")){
				link = "http://" + link;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(link);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(3 * 1000);
						conn.setReadTimeout(3 * 1000);
						// Only status 200 counts as valid; any other code is treated like a
						// failure.
						if (conn.getResponseCode() == 200){
							handler.sendEmptyMessage(0);
						}else {
							handler.sendEmptyMessage(-1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}
	}

	
}
