/*
 * Turns ShareSDK share callbacks into toasts on the thread that created the listener. Each
 * callback writes its outcome into the one shared Message, with what holding the result and arg1
 * the platform code, and sends it to the inner Handler. A generic failure toast is posted as a
 * Runnable instead. Only a Weibo success, a missing WeChat client or any other error shows
 * anything.
 */
package com.mi.mobile.patient.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.mi.mobile.patient.R;

import org.apache.harmony.javax.security.auth.callback.Callback;

import java.util.HashMap;

public class SharePlatformActionListener implements PlatformActionListener, Callback {
	/**
	 * Outcome codes for message.what, matched by the handler's cases 1 and -1. A cancel (0)
	 * reaches default and shows nothing.
	 */
	private int share_cancel = 0;
	private int share_error = -1;
	private int share_success = 1;
	/** QQ空间*/
	private int type_qzone = 1;
	/** 微信朋友圈*/
	private int type_wechatmoment = 2;
	/** 新浪微博*/
	private int type_sinaweibo = 3;
	/** QQ*/
	private int type_qq = 4;
	/** 微信*/
	private int type_wechat = 5;
	
	/**
	 * Platform name from the caller. onComplete announces success only when it equals
	 * SinaWeibo.NAME.
	 */
	private String mType;
	private Message message = new Message();
	
	
	 public SharePlatformActionListener(){

	}

	public SharePlatformActionListener(Context mContext, String type) {
		this.mContext = mContext;
		this.mType = type;
	}

	private Context mContext;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the listener.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.arg1 == type_sinaweibo){
					Toast.makeText(mContext, "分享成功", 0).show();
				}
				break;
			case -1:
				if (msg.arg1 == type_wechatmoment || msg.arg1 == type_wechat){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.wechat_client_inavailable), 0).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	public void onCancel(Platform platform, int action) {
		message.what = share_cancel;
		handler.sendMessage(message);
	}
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		message.what = share_success;
		if (mType.equals(SinaWeibo.NAME)){
			message.arg1 = type_sinaweibo;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		message.what = share_error;
		// Matches only when toString is just the class name, as for an exception with no message.
		// arg1 then selects the handler's WeChat toast.
		if ("cn.sharesdk.wechat.utils.WechatClientNotExistException".equals(t.toString())){
			message.arg1 = type_wechatmoment;
			handler.sendMessage(message);
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "分享失败", 0).show();
				}
			});
		}
	}
	
}
