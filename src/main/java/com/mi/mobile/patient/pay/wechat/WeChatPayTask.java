/*
 * Creates an IWXAPI for the app id at construction; startPay fills a PayReq with the app and
 * merchant ids, the prepay id, the nonce, the current time in seconds and the fixed package value,
 * then passes it to the WeChat app with sendReq and returns nothing.
 */
package com.mi.mobile.patient.pay.wechat;

import android.app.Activity;

import com.mi.mobile.patient.ConstData;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：用统一下单返回的预支付信息调起微信，结果由 wxapi.WXPayEntryActivity 接收
 */
public class WeChatPayTask {
	private IWXAPI mApi;

	public WeChatPayTask(Activity activity) {
		mApi = WXAPIFactory.createWXAPI(activity, ConstData.APP_ID);
	}

	public boolean isWXAppInstalledAndSupported() {
		return mApi.isWXAppInstalled();
	}

	public void startPay(String prepayId, String sign, String nonceStr) {
		PayReq req = new PayReq();
		req.appId = ConstData.APP_ID;
		req.partnerId = ConstData.MCH_ID;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		mApi.sendReq(req);
	}
}
