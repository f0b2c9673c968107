/*
 * Adapts Tencent IUiListener callbacks into messages on the supplied Handler. Each message has
 * what set to ON_COMPLETE, ON_ERROR or ON_CANCEL, and obj holds the response or error. Once
 * cancel() has been called, every later callback is dropped without sending anything.
 */
package com.mi.mobile.patient.act;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 自定义Listener
 *
 */
public class BaseUIListener implements IUiListener {
	
	/**
	 * Message codes the Handler receives in msg.what.
	 */
	public static final int ON_COMPLETE = 0x00;
	
	public static final int ON_ERROR = 0x01;
	
	public static final int ON_CANCEL = 0x02;
	
	private Context mContext;
	
	private String mScope;
	
	private Handler mHandler;
	
	/**
	 * Set only by cancel() and never reset, so a cancelled listener stays silent for good.
	 */
	private boolean mIsCaneled;
	
	public BaseUIListener(Context context) {
		mContext = context;
	}
	
	public BaseUIListener(Context context, String scope, Handler handler) {
		mContext = context;
		mScope = scope;
		mHandler = handler;
	}

	public void cancel() {
		mIsCaneled = true;
	}
	
	@Override
	public void onComplete(Object response) {
		if (!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_COMPLETE;
			msg.obj = response;
			mHandler.sendMessage(msg);
		}
	};
	
	@Override
	public void onError(UiError e) {
		if (!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_ERROR;
			msg.obj = e;
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onCancel() {
		if (!mIsCaneled) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_CANCEL;
			// Cancel messages carry no obj payload.
			mHandler.sendMessage(msg);
		}
	};
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
}
