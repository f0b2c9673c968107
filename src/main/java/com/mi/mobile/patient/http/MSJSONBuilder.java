/*
 * Builds the error replies MSHttpManager returns: toErrorJSONString(402, "x") gives a JSON object
 * with result 402 and message "x", the keys a server reply uses.
 */
package com.mi.mobile.patient.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理json格式化的工具类
 */
public class MSJSONBuilder {

	public static String toErrorJSONString(int code, String errmsg) {
		JSONObject ret = new JSONObject();
		try {
			ret.put(MSRequestParams.RESPONSE_RESULT, code);
			ret.put(MSRequestParams.RESPONSE_MESSAGE, errmsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

}
