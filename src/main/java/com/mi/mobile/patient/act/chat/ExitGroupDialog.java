/*
 * An activity styled as a confirmation sheet whose text, confirm label and outcome all come from
 * intent extras. Confirming broadcasts the action named by "confirmType" with "hxId" and returns
 * RESULT_OK; cancelling just closes. Callers can react to the broadcast, the result, or both.
 */
package com.mi.mobile.patient.act.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mi.mobile.patient.R;

/**
 * 以对话框样式显示的确认界面：显示 "deleteToast"，确认按钮文字为 "deleteConfirm"。
 * 确认时广播 "confirmType" 指定的 action（带上 "hxId"），并以 RESULT_OK 结束；取消时直接结束。
 */
public class ExitGroupDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_actionsheet);
		TextView textTv = (TextView) findViewById(R.id.tv_text);
		Button exitBtn = (Button) findViewById(R.id.btn_exit);
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);

		String toast = getIntent().getStringExtra("deleteToast");
		String confirm = getIntent().getStringExtra("deleteConfirm");
		textTv.setText(toast == null ? "" : toast);
		// Missing extras fall back to an empty message and a default confirm label.
		exitBtn.setText(confirm == null ? "确定" : confirm);
		cancelBtn.setText("取消");
		exitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_exit) {
			String confirmType = getIntent().getStringExtra("confirmType");
			// Without confirmType only the result is set and no broadcast is sent.
			if (confirmType != null) {
				sendBroadcast(new Intent(confirmType).putExtra("hxId", getIntent().getStringExtra("hxId")));
			}
			setResult(RESULT_OK);
		}
		// Both buttons end the activity; cancelling leaves the default RESULT_CANCELED.
		finish();
	}
}
