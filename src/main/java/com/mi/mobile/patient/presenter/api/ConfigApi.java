/*
 * Sends the current user's settings requests to the server and reports each outcome as a status
 * string. Each method checks connectivity and builds a URL under ConstData.GENERAL_URL from the
 * user object id in PreferenceUtils. It then makes a synchronous HttpUtils GET or POST and copies
 * the reply's integer "result" into mResponseCode. A method returns "Request Success" when result
 * is 200, the server's "message" when it is not, and fixed Chinese texts when there is no network
 * or the reply cannot be parsed. The save methods change app-wide state in BaseApplication only
 * after a 200 reply.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxbase.HXBaseSDKHelper;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.ConfigData;
import com.mi.mobile.patient.presenter.data.DynamicSettingData;
import com.mi.mobile.patient.presenter.json.ConfigJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigApi extends BaseApi {
	/**
	 * Starts at 200, so getResponseCode reports success before any request. It is overwritten only
	 * when a reply parses as JSON, and optInt yields 0 if "result" is absent.
	 */
	private int mResponseCode=200;
	/**
	 * Set only by otherConfigInfoGet on a 200 reply and null before that; the next successful call
	 * replaces it.
	 */
	private ConfigData mConfigData;
	/**
	 * Filled from the reply's "shieldVo" object at the same time as mConfigData.
	 */
	private DynamicSettingData mDynamicSetting;

	
	public int getResponseCode() {
		return mResponseCode;
	}

	public ConfigData getConfigData() {
		return mConfigData;
	}
	
	public DynamicSettingData getmDynamicSetting() {
		return mDynamicSetting;
	}

	/**
	 * Reads the settings between the logged-in user and friend userId. It fails early without a
	 * network connection or a stored user id. On 200 it parses "settingInfo" into mConfigData and
	 * "shieldVo" into mDynamicSetting.
	 */
	public String otherConfigInfoGet(String userId) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
			return "请登录";
		}
		// Example URL: GENERAL_URL + "setting/<ownId>/getSettingInfo?friendId=<userId>", with
		// userId appended as given.
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// 请求接口
		authorizeUrl.append("setting/"+PreferenceUtils.getInstance().getUserObjId()+"/getSettingInfo?friendId="+userId);
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());	
		// Any exception here, including a reply that is not JSON, returns the parse-error text and
		// leaves mResponseCode at its previous value.
		try {
			JSONObject json=new JSONObject(resultJson);
			mResponseCode=json.optInt("result");
			if (mResponseCode == 200) {
				ConfigJson parseJson=new ConfigJson();
				mConfigData=parseJson.paserOtherConfigJson(json.optJSONObject("settingInfo"));
				mDynamicSetting=parseJson.paserDynamicConfigJson(json.optJSONObject("shieldVo"));
				return "Request Success";			
			} else {
				LogUtil.log("i", "ConfigApi=============>configInfoGet", "" + json.optString("message"));
				return json.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/**
	 * Reads the current user's own settings. Unlike otherConfigInfoGet, it does not check that a
	 * user id is stored before building the path.
	 */
	public String mineConfigInfoGet() {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// 请求接口
		authorizeUrl.append("setting/"+PreferenceUtils.getInstance().getUserObjId()+"/getSettingInfo");
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());	
		try {
			JSONObject json=new JSONObject(resultJson);
			mResponseCode=json.optInt("result");
			if (mResponseCode == 200) {
				ConfigJson parseJson=new ConfigJson();
				// The parsed result is not kept in this class; callers get only the status string.
				parseJson.paserConfigJson(json.optJSONObject("settingInfo"));
				return "Request Success";			
			} else {
				LogUtil.log("i", "ConfigApi=============>configInfoGet", "" + json.optString("message"));
				return json.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	
	// 群提示设置
	public String groupConfigInfoPut(int type,String hxGroupId) {
		// Sets the sound option for one group. The type is sent as "soundSet", and 0 also removes
		// the group from the app's closed-group map.
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// 请求接口
		authorizeUrl.append("setting/"+PreferenceUtils.getInstance().getUserObjId()+"/save");
		// Body sent: {"groupSettings":[{"groupId":hxGroupId,"soundSet":type}]}.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArr=new JSONArray();
		try {
			JSONObject infoJson=new JSONObject();
			infoJson.put("groupId",hxGroupId);
			infoJson.put("soundSet", type);		
			jsonArr.put(infoJson);
			jsonObject.put("groupSettings", jsonArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtil.log("i", "ConfigApi=============>groupConfigInfoPut", ""+jsonObject.toString());
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),
				jsonObject.toString());			
		try {
			JSONObject json=new JSONObject(resultJson);
			mResponseCode=json.optInt("result");
			if (mResponseCode == 200) {
				// The local map is changed only after the server accepts the change. Type 0
				// removes the group, and any other value adds it keyed by its own id.
				if (type == 0) {
					BaseApplication.getClosedGroupIdHM().remove(hxGroupId);
				} else {
					BaseApplication.getClosedGroupIdHM().put(hxGroupId, hxGroupId);
				}				
				return "Request Success";			
			} else {
				LogUtil.log("i", "ConfigApi=============>configInfoGet", "" + json.optString("message"));
				return json.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	// 设置 0:公开方式 1：消息提示 2：语音发送 3:推荐方式
    public String settingConfigInfoPut(int type,int openFlag) {
			// The type picks which personSetting key carries openFlag, and the same type picks
			// which local setter is updated on success.
			if (!ListenNetState.haveInternet()) {
				return "网络连接失败，请检查网络设置";
			}
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// 请求接口
			authorizeUrl.append("setting/"+PreferenceUtils.getInstance().getUserObjId()+"/save");
			JSONObject jsonObject = new JSONObject();
			try {
				JSONObject userJson=new JSONObject();
				// A type outside 0 to 3 matches no case, so {"personSetting":{}} is posted.
				switch (type) {
				case 0:
					userJson.put("infoOpen", openFlag);
					break;
				case 1:
					userJson.put("talkSet", openFlag);
					break;
				case 2:
					userJson.put("recordOpen", openFlag);
					break;
				case 3:
					userJson.put("recommend", openFlag);
					break;
				}
				jsonObject.put("personSetting", userJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			LogUtil.log("i", "ConfigApi=============>settingConfigInfoPut", ""+jsonObject.toString());
			String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),
					jsonObject.toString());
			try {
				JSONObject json=new JSONObject(resultJson);
				mResponseCode=json.optInt("result");
				if (mResponseCode == 200) {
					// The server-side names differ from the local setters: "talkSet" maps to
					// setMsgOpen plus the HXBaseSDKHelper notice setting, and "recommend" maps to
					// setBottleOpen.
					switch (type) {
					case 0:
						BaseApplication.getConfigData().setInfoOpen(openFlag);
						break;
					case 1:
						HXBaseSDKHelper.getInstance().setMessageNoticeSetting(openFlag);
						BaseApplication.getConfigData().setMsgOpen(openFlag);
						break;
					case 2:
						BaseApplication.getConfigData().setRecordOpen(openFlag);
						break;
					case 3:
						BaseApplication.getConfigData().setBottleOpen(openFlag);
						break;
					}
					// Persists the configuration after any 200 reply, including one for an
					// unmatched type where nothing local changed.
					PreferenceUtils.getInstance().saveConfigInfo();
					return "Request Success";			
				} else {
					LogUtil.log("i", "ConfigApi=============>configInfoGet", "" + json.optString("message"));
					return json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "解析异常";
			}
		}
}
