/*
 * On each change notification it queries the inbox again, newest first by date, and reads only the
 * first row's body. It posts the first standalone run of 4 to 6 digits to the handler.
 * Notifications arrive on the handler's thread because the same handler goes to the
 * ContentObserver constructor.
 */
package com.mi.mobile.patient.service;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收件箱的新短信，取出其中的验证码交给界面的 Handler（msg.obj 为验证码）。
 */
public class SmsObserver extends ContentObserver {

	public static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * The lookarounds reject digits inside longer numbers: "code 123456, valid 10 minutes" yields
	 * 123456, while a bare 1234567 yields nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity mAct;
	private Handler mHandler;

	public SmsObserver(Activity act, Handler handler) {
		super(handler);
		mAct = act;
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mAct.getContentResolver().query(SMS_INBOX, new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				Matcher m = CODE.matcher(cursor.getString(0));
				if (m.find()) {
					Message msg = mHandler.obtainMessage();
					msg.obj = m.group();
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
