/*
 * Shows a dialog-style screen whose title, message, buttons and optional image come from intent
 * extras, and returns the confirm choice to the caller. The cancel extra picks between a
 * confirm-and-cancel pair and a single confirm button. Either confirm button sets RESULT_OK with
 * the incoming position and the text typed into the edit field. When a position was given, it is
 * also stored in ChatActivity.resendPos.
 */
package com.mi.mobile.patient.act.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.ImageUtils;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxtask.DownloadImageTask;
import com.mi.mobile.patient.hxutils.ImageCache;

import java.io.File;

public class HXAlertDialog extends Activity {
	private TextView mTitle;
	private TextView mMessage;
	private Button mDoubleSure;
	private Button mDoubleCancel;
	private Button mSingleSure;
	private LinearLayout doubleBtnLl;
	private LinearLayout singleBtnLl;
	private ImageView imageView;
	private EditText editText;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_common);

		mTitle = (TextView) findViewById(R.id.dlg_title_tv);
		mMessage = (TextView) findViewById(R.id.dlg_message_et);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mDoubleSure = (Button) findViewById(R.id.dlg_sure_btn);
		mDoubleCancel = (Button) findViewById(R.id.dlg_cancel_btn);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
		imageView = (ImageView) findViewById(R.id.image);
		editText = (EditText) findViewById(R.id.edit);
		
		String msg = getIntent().getStringExtra("msg");
		String title = getIntent().getStringExtra("title");
		// -1 means no position was passed; confirm then leaves ChatActivity.resendPos alone.
		position = getIntent().getIntExtra("position", -1);
		boolean isCanceTitleId = getIntent().getBooleanExtra("titleIsCancel", false);
		boolean isCanceId = getIntent().getBooleanExtra("cancel", false);
		String path = getIntent().getStringExtra("forwardImage");
		if(msg!=null){
			mMessage.setText(msg);
		}
		if(title!=null){
			mTitle.setText(title);
		}else{
			mTitle.setText("提示");
		}
		// titleIsCancel overrides any title extra and forces the default title.
		if(isCanceTitleId){
			mTitle.setText("提示");
		}
		
		if(isCanceId){
			doubleBtnLl.setVisibility(View.VISIBLE);
			singleBtnLl.setVisibility(View.GONE);
			mDoubleSure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The result always carries both position and edittext, even when the field is
					// empty.
					setResult(RESULT_OK, new Intent().putExtra("position", position).putExtra("edittext", editText.getText().toString()));
					if (position != -1)
						ChatActivity.resendPos = position;
					finish();
				}
			});
			
			mDoubleCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               // No result is set, so the caller receives RESULT_CANCELED.
	               finish();
	            }
	        });
		}else{
			doubleBtnLl.setVisibility(View.GONE);
			singleBtnLl.setVisibility(View.VISIBLE);
			mSingleSure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent().putExtra("position", position).putExtra("edittext", editText.getText().toString()));
					if (position != -1)
						ChatActivity.resendPos = position;
					finish();
				}
			});
		}
		
		if(path!=null){
			File file = new File(path);
			// If no file exists at the forwarded path, the thumbnail path from DownloadImageTask
			// is used instead, and that path is also the cache key below.
			if (!file.exists()) {
				// fall back to the downloaded thumbnail
				path = DownloadImageTask.getThumbnailImagePath(path);
			}
			imageView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.alert_message)).setVisibility(View.GONE);
			
			if(ImageCache.getInstance().get(path)!=null){
				imageView.setImageBitmap(ImageCache.getInstance().get(path));
			}else{
				// On a cache miss the image is decoded scaled to 150 by 150 and stored, so
				// reopening the dialog for the same path reuses the bitmap.
				Bitmap bm = ImageUtils.decodeScaleImage(path, 150, 150);
				imageView.setImageBitmap(bm);
				ImageCache.getInstance().put(path, bm);
			}
		}
	}
}
