/*
 * Sends chat content to the server and reads the current user's forbid status; both read the user
 * id from PreferenceUtils. chatPost POSTs a JSON body and returns REQUEST_SUCCESS or the server's
 * message. chatForbidStatusGet GETs the status and, on success, writes a global flag in
 * BaseApplication. Both store the reply's result code in mResponseCode.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import org.json.JSONObject;

public class ChatApi extends BaseApi{
	/**
	 * Shared by both methods; it keeps its last value when a call fails before parsing a reply.
	 */
	private int mResponseCode = 200;
	public int getResponseCode(){
		return mResponseCode;
	}
	public String chatPost(String content,int type){
		if(!ListenNetState.haveInternet()){
			return ERROR_NETWORK_FAILURE;
		}else{
			StringBuilder authorizeUrl = new StringBuilder(
					ConstData.GENERAL_URL).append("gzh/save");
			String result = "";
			// 请求服务器
			JSONObject json=new JSONObject();
			// The body becomes {content, type, userVo:{userId}}; a failure while building is only
			// printed, and the request still goes out with whatever fields were set.
			try{
				json.put("content", content);
				json.put("type", type);
				JSONObject json2=new JSONObject();
				json2.put("userId", PreferenceUtils.getInstance().getUserObjId());
				json.put("userVo", json2);
			}catch(Exception e){
				e.printStackTrace();
			}
			LogUtil.log("i", "ChatApi=============>chatPost=>",""+json.toString());
			// Logged in full before sending, so the content appears in the log.
			result= HttpUtils.httpPost(authorizeUrl.toString(), json.toString());
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					return REQUEST_SUCCESS;
				} else {
					// 请求服务器失败
					LogUtil.log("i", "ChatApi=============>chatPost",""+resultJson.optString(RESPONSE_MESSAGE));
					return resultJson.optString(RESPONSE_MESSAGE);		
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}

	/**
	 * 获取当前用户的禁言状态，成功时把 forbid == 1 写入 BaseApplication.isChatForbid
	 */
	public String chatForbidStatusGet(){
		if(!ListenNetState.haveInternet()){
			return ERROR_NETWORK_FAILURE;
		}
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL)
				.append("chat/" + PreferenceUtils.getInstance().getUserObjId() + "/forbidStatus");
		try {
			JSONObject resultJson = new JSONObject(HttpUtils.httpGet(authorizeUrl.toString()));
			mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
			if (mResponseCode == 200) {
				// Any value other than 1, including a missing field read as 0, sets the flag to
				// false.
				BaseApplication.isChatForbid = resultJson.optInt("forbid") == 1;
				return REQUEST_SUCCESS;
			}
			// On failure the global flag keeps its previous value.
			return resultJson.optString(RESPONSE_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_PARSE_EXCEPTION;
		}
	}
}
