/*
 * Reads the "personSetting" object of a config response into integer switches, and each switch
 * falls back to 0 when it is missing or not numeric. paserConfigJson applies them to the current
 * user: it pushes the message switch to HXBaseSDKHelper, stores all four in the application-wide
 * ConfigData, then persists them through PreferenceUtils. paserOtherConfigJson parses the first
 * three switches into a fresh ConfigData for another contact and touches no shared state.
 * paserDynamicConfigJson reads two boolean shield flags into a DynamicSettingData.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.hxbase.HXBaseSDKHelper;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.ConfigData;
import com.mi.mobile.patient.presenter.data.DynamicSettingData;

import org.json.JSONObject;

//config json解析
public class ConfigJson extends BaseJson {
	
	//解析config数据
	public void paserConfigJson(JSONObject jsonObj) {
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		// These 0 defaults are what gets applied when "personSetting" is absent or a field fails
		// to parse: for "talkSet":"abc", Integer.valueOf throws, the empty catch swallows it, and
		// msgOpen stays 0.
		int msgOpen = 0;
		int infoOpen = 0;
		int recordOpen = 0;
		int bottleOpen = 0;
		
		JSONObject personSettingObj = jsonObj.optJSONObject("personSetting");
		if (personSettingObj != null && !personSettingObj.equals("")) {
			try {
				msgOpen = Integer.valueOf(personSettingObj.optString("talkSet"));
			} catch (Exception e) {}
			try {
				infoOpen = Integer.valueOf(personSettingObj.optString("infoOpen"));
			} catch (Exception e) {}
			try {
				recordOpen = Integer.valueOf(personSettingObj.optString("recordOpen"));
			} catch (Exception e) {}
			try {
				bottleOpen = Integer.valueOf(personSettingObj.optString("recommend"));
			} catch (Exception e) {}
		}
		
		HXBaseSDKHelper.getInstance().setMessageNoticeSetting(msgOpen);
		
		BaseApplication.getConfigData().setMsgOpen(msgOpen);
		BaseApplication.getConfigData().setInfoOpen(infoOpen);
		BaseApplication.getConfigData().setRecordOpen(recordOpen);
		BaseApplication.getConfigData().setBottleOpen(bottleOpen);
		
		// Saving comes last so that it runs after all four values have been set on the shared
		// ConfigData.
		PreferenceUtils.getInstance().saveConfigInfo();
	}
	
	//通讯录获取其他人的设置
	public ConfigData paserOtherConfigJson(JSONObject jsonObj) {
		if(jsonObj == null || jsonObj.equals("")){
			return null;
		}
		int msgOpen = 0;
		int infoOpen = 0;
		int recordOpen = 0;
		
		JSONObject personSettingObj = jsonObj.optJSONObject("personSetting");
		if (personSettingObj != null && !personSettingObj.equals("")) {
			try {
				msgOpen = Integer.valueOf(personSettingObj.optString("talkSet"));
			} catch (Exception e) {}
			try {
				infoOpen = Integer.valueOf(personSettingObj.optString("infoOpen"));
			} catch (Exception e) {}
			try {
				recordOpen = Integer.valueOf(personSettingObj.optString("recordOpen"));
			} catch (Exception e) {}
		}

		// The "recommend" switch is not read for other users; only these three setters are called
		// on the new object.
		ConfigData configData = new ConfigData();
		configData.setMsgOpen(msgOpen);
		configData.setInfoOpen(infoOpen);
		configData.setRecordOpen(recordOpen);
		
		return configData;
	}
	
	public DynamicSettingData paserDynamicConfigJson(JSONObject jsonObj) {
		DynamicSettingData data = new DynamicSettingData();
		if(jsonObj == null || jsonObj.equals("")){
			return null;
		}
		try {
			// A missing or non-boolean value yields false through the fallback argument, so a bare
			// {} gives both shields off.
			data.setShieldFriend(jsonObj.optBoolean("shieldFriend", false));
			data.setShieldMe(jsonObj.optBoolean("shieldMe", false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
