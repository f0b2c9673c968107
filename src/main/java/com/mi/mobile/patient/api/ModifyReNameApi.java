/*
 * Updates the remark name the logged-in user shows for one friend. It posts a JSON body to a
 * user-scoped URL that also carries both values as encoded query parameters, and returns "Request
 * Success", the server's message, or a fixed error text. getResponseCode reports the last "result"
 * value.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 更新好友备注名
 */
public class ModifyReNameApi extends BaseApi{

	/**
	 * Set from each response's "result", and 0 when that field is missing. It keeps its initial
	 * 200 until the first response is parsed.
	 */
	private int responseCode = 200;
	
	public ModifyReNameApi() {
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * friendId and remarkName go both into the query string and into the JSON body. They are
	 * URL-encoded as UTF-8 when appended to the URL.
	 */
	public String modifyRemarkName(String friendId,String remarkName) {
		
		
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
	    	return "请登录";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/modifyReName");
		authorizeUrl.append("?friendId=" + encodeParam(friendId));
		authorizeUrl.append("&remarkName=" + encodeParam(remarkName));

		try {
			JSONObject param =new JSONObject();        
			param.put("friendId", friendId);
			param.put("remarkName", remarkName);
			
	        
			// The body uses the raw values, while the URL uses the encoded ones built above.
			String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), param.toString());
			JSONObject jsonObject = new JSONObject(resultJson);
			responseCode = jsonObject.optInt("result"); // 返回值
			// result = 200 ，表示请求成功
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return "Request Success";
			} else {
				LogUtil.log("i", "UserFriendsApi=============>userFriendsGet",
						jsonObject.optString("message"));
				return jsonObject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
		
	}

	/**
	 * String.valueOf turns a null argument into the text "null" before encoding. As an example, "a
	 * b&c" becomes "a+b%26c". If the charset were unsupported, the raw text would be returned.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

}
