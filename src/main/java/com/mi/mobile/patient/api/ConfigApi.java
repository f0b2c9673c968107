/*
 * Wraps the server's per-user settings calls: reading another user's settings or your own, and
 * saving a group notification switch or a personal setting switch. Each public method first checks
 * connectivity, then builds a URL from ConstData.GENERAL_URL and the logged-in user id held by
 * PreferenceUtils, and makes a blocking HttpUtils call. It returns a status string: "Request
 * Success" when the result code is 200, the server's message for any other code, or a fixed
 * message when the network is down or parsing throws. The two saving methods also update app-wide
 * state in BaseApplication, but only after the server accepts the change.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.ConfigData;
import com.mi.mobile.patient.data.DynamicSettingData;
import com.mi.mobile.patient.hxbase.HXBaseSDKHelper;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.ConfigJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigApi extends BaseApi{

	/**
	 * Holds the last "result" code read from the server. It starts at 200 and is left unchanged
	 * when a method returns before sending, such as when offline. A reply with no "result" key
	 * sets it to 0 through optInt, which sends the method down the failure branch.
	 */
	private int mResponseCode = 200;

	//配置数据
	private ConfigData mConfigData;
	/**
	 * Both this and mConfigData are set only by a successful otherConfigInfoGet; until then they
	 * are null.
	 */
	private DynamicSettingData mDynamicSetting;
	
	public ConfigApi() {
		
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public ConfigData getConfigData() {
		return mConfigData;
	}
	
	public DynamicSettingData getmDynamicSetting() {
		return mDynamicSetting;
	}

	//其他用户配置信息获取
	public String otherConfigInfoGet(String userId) {
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		// Only this method requires a stored user id; the other methods here build their URL from
		// whatever getUserObjId returns.
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
			return "请登录";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("setting/"+PreferenceUtils.getInstance().getUserObjId()+"/getSettingInfo?friendId="+userId);
		
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		
		try {
			
			JSONObject json = new JSONObject(resultJson); 
            mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				
				resultStr = "Request Success";
				
				//解析数据
				ConfigJson mJson = new ConfigJson();
				
				//解析配置信息
				mConfigData = mJson.paserOtherConfigJson(json.optJSONObject("settingInfo"));
				
				//解析动态设置信息
				mDynamicSetting = mJson.paserDynamicConfigJson(json.optJSONObject("shieldVo"));
				
			}else{
				LogUtil.log("i","ConfigApi=============>configInfoGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		
		return resultStr;
	}
	
	//个人配置信息获取
	public String mineConfigInfoGet() {
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("setting/"+PreferenceUtils.getInstance().getUserObjId()+"/getSettingInfo");

		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		
		try {
			
			JSONObject json = new JSONObject(resultJson); 
            mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				resultStr = "Request Success";
				
				//解析数据
				ConfigJson mJson = new ConfigJson();
				
				//解析配置信息
				mJson.paserConfigJson(json.optJSONObject("settingInfo"));

			}else{
				LogUtil.log("i","ConfigApi=============>configInfoGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	//群组接收与否开关
	public String groupConfigInfoPut(int isOpen,String hxGroupId) {
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("setting/"+PreferenceUtils.getInstance().getUserObjId()+"/save");
		
		// The request body has the form {"groupSettings":[{"groupId":..., "soundSet":isOpen}]}, a
		// one-element array for the single group.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			JSONObject infoJson = new JSONObject();
			infoJson.put("groupId", hxGroupId);
			infoJson.put("soundSet", isOpen);
			jsonArr.put(infoJson);
			
			jsonObject.put("groupSettings", jsonArr);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		LogUtil.log("i","ConfigApi=============>groupConfigInfoPut",""+jsonObject.toString());
		
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());

		try {
			
			JSONObject json = new JSONObject(resultJson); 
	        mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				
				// After the server accepts, a value of 0 removes the group from the map returned
				// by getClosedGroupIdHM, and any other value adds it, using the group id as both
				// key and value. On failure the map is left untouched.
				if(isOpen==0){
					BaseApplication.getClosedGroupIdHM().remove(hxGroupId);
				}else{
					BaseApplication.getClosedGroupIdHM().put(hxGroupId,hxGroupId);
				}
				
				resultStr = "Request Success";

			}else{
				LogUtil.log("i","ConfigApi=============>configInfoGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	//个人设置保存 0-信息开关   1-对话消息提示   2-录音开关
	public String settingConfigInfoPut(int type,int isOpen) {
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("setting/"+PreferenceUtils.getInstance().getUserObjId()+"/save");
		
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject userJson = new JSONObject();
			
			// type picks the field. 0 sends {"personSetting":{"infoOpen":isOpen}}, 1 uses talkSet
			// and 2 uses recordOpen; any other type sends an empty personSetting object.
			switch(type){
			case 0:
				userJson.put("infoOpen", isOpen);
				break;
			case 1:
				userJson.put("talkSet", isOpen);
				break;
			case 2:
				userJson.put("recordOpen", isOpen);
				break;
			}
			
			jsonObject.put("personSetting", userJson);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		LogUtil.log("i","ConfigApi=============>settingConfigInfoPut",""+jsonObject.toString());
		
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());

		try {
			
			JSONObject json = new JSONObject(resultJson); 
	        mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				
				// Local state changes only after a 200 reply. With an unmatched type no setting is
				// changed here, but saveConfigInfo still runs.
				switch(type){
				case 0:
					BaseApplication.getConfigData().setInfoOpen(isOpen);
					break;
				case 1:
					//设置是否有消息提示
					HXBaseSDKHelper.getInstance().setMessageNoticeSetting(isOpen);
					BaseApplication.getConfigData().setMsgOpen(isOpen);
					break;
				case 2:
					BaseApplication.getConfigData().setRecordOpen(isOpen);
					break;
				}
				
				//保存本地首选项，令下一次初始化使用
				PreferenceUtils.getInstance().saveConfigInfo();
				
				resultStr = "Request Success";

			}else{
				LogUtil.log("i","ConfigApi=============>configInfoGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}


}
