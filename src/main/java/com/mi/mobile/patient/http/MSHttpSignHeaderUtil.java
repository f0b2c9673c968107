/*
 * Adds the headers every request carries, plus two values built on each call: an AUTH token made
 * from the stored login data and a DATE stamp. MSHttpManager.initHttpURLConnection calls
 * setSignHeader before connecting. Since PreferenceUtils is read on every call, the token reflects
 * whatever account and token are stored at that moment.
 */
package com.mi.mobile.patient.http;

import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.utils.DESUtil;
import com.mi.mobile.patient.utils.DeviceUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class MSHttpSignHeaderUtil {

	public static HttpURLConnection setSignHeader(
			HttpURLConnection httpURLConnection) {
		String date = getGMT8();
		String generateSignature = generateSignature();
		httpURLConnection.setRequestProperty("API",
				MSRequestParams.API_VERSION);
		httpURLConnection.setRequestProperty("AUTH", generateSignature);
		httpURLConnection.setRequestProperty("DATE", date);
		httpURLConnection.setRequestProperty("Accept-Charset",
				"UTF-8");
		httpURLConnection.setRequestProperty("Accept",
				"application/json");
		httpURLConnection.setRequestProperty("cache-control", "no-cache");
		httpURLConnection.setRequestProperty("connection", "keep-alive");
		httpURLConnection.setRequestProperty("pragma", "no-cache");
		httpURLConnection.setRequestProperty("Content-Type",
				"application/json");
		httpURLConnection.setRequestProperty("User-Agent",
				MSRequestParams.PARAMS_AGENT);
		return httpURLConnection;
	}

	// 生成安全签名：用户信息的JSON经DES加密后再做URL编码
	private static String generateSignature() {
		String dstStr = null;
		try {
			// 请求参数json字符串
			JSONObject signObject = new JSONObject();
			signObject.put("account", PreferenceUtils.getInstance().getAccount());
			signObject.put("userPwd",
					PreferenceUtils.getInstance().getPwd());
			signObject.put("loginType",
					PreferenceUtils.getInstance().getLogonType());
			signObject.put("token",	
					PreferenceUtils.getInstance().getToken());
			signObject.put("inVerNum",
					DeviceUtil.getVersionCode());
			signObject.put("type",
					1);
			// The JSON is DES-encrypted and then URL-encoded so the result fits in a header; any
			// exception on the way, including from the preference reads, makes the method return
			// null.
			dstStr = DESUtil.encrypt(signObject.toString());	
			dstStr = URLEncoder.encode(dstStr, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			dstStr = null;
		}
		return dstStr;
	}

	// 获取当前系统时间
	private static String getGMT8() {
		// The time is formatted at a fixed UTC+8 offset whatever the device zone, so an instant of
		// 00:30:00 UTC prints as 08:30:00 on the same day.
		TimeZone time = TimeZone.getTimeZone("GMT+8"); // 时区
		SimpleDateFormat myfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		myfmt.setTimeZone(time);
		Calendar instance = Calendar.getInstance();
		Date time2 = instance.getTime();
		String str = myfmt.format(time2);
		return str;
	}
}
