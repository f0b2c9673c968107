/*
 * Asks the server whether the logged-in user has new push content of the given type. On result 200
 * it hands the "pushMsg" object and the type to NumInfoJson. It then broadcasts
 * BROADCAST_TAB_NEWINFO_REFRESH through the application context so that listening screens can
 * refresh.
 */
package com.mi.mobile.patient.api;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.NumInfoJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/** 个人信息数量 或 更新提示则获取 */
public class NumInfoApi extends BaseApi {

	private int mResponseCode = 200;

	public NumInfoApi() {
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * type is sent as the query parameter and also passed to the parser. The method returns the
	 * server message on non-200 and the fixed parse-error text on any exception.
	 */
	public String numInfoGet(final int type) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
	    	return "请登录";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("pushMsg/" + PreferenceUtils.getInstance().getUserObjId()
				+ "/haveNewPush");
		authorizeUrl.append("?type=" + type);

		// 发送请求
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject obj = new JSONObject(resultJson);
			mResponseCode = obj.optInt("result");// 返回值
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				NumInfoJson numInfojson = new NumInfoJson();
				numInfojson.paserNumInfo(obj.optJSONObject("pushMsg"),type);
				// The broadcast goes out only after parsing has returned without an exception. It
				// carries no extras.
				Intent intent = new Intent(
						"BROADCAST_TAB_NEWINFO_REFRESH");
				BaseApplication.getInstance().sendBroadcast(intent);
			} else {
				LogUtil.log("i", "NumInfoApi=============>numInfoGet", ""
						+ obj.optString("message"));
				return obj.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}

		// Reached only through the 200 branch, because every other path has already returned.
		return "Request Success";
	}

}
