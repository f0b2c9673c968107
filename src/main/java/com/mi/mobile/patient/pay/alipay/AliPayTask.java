/*
 * Runs the blocking Alipay SDK payment call on a background thread; back on the main thread it
 * pulls resultStatus and memo out of the returned string and opens AliPayResultActivity with them,
 * unless the activity is already finishing.
 */
package com.mi.mobile.patient.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在后台调用支付宝SDK，结束后打开支付结果界面（AliPayResultActivity）
 */
public class AliPayTask {
	private Activity mActivity;

	public AliPayTask(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param payInfo 服务端签名后的订单信息
	 */
	public void startPay(String payInfo) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new PayTask(mActivity).pay(params[0], true);
			}

			@Override
			protected void onPostExecute(String result) {
				if (mActivity.isFinishing()) {
					return;
				}
				Intent intent = new Intent(mActivity, AliPayResultActivity.class);
				intent.putExtra("pay_result", getValue(result, "resultStatus"));
				intent.putExtra("pay_reason", getValue(result, "memo"));
				mActivity.startActivity(intent);
			}
		}.execute(payInfo);
	}

	/** 从 key={value};key={value} 形式的结果中取值 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		for (String item : result.split(";")) {
			// The key plus "={" is cut from the front and "}" from the end, so
			// "resultStatus={abc};memo={}" gives "abc" for resultStatus and "" for memo; a key
			// that is absent gives null.
			if (item.startsWith(key + "={") && item.endsWith("}")) {
				return item.substring(key.length() + 2, item.length() - 1);
			}
		}
		return null;
	}
}
