/*
 * Stores and reads this app's settings, login details, drafts and counters in one private
 * SharedPreferences file named "saveInfo", reached through a lazily created singleton. Reads
 * return a fixed default when a key is absent, and most writes use commit() and return its success
 * flag. Drafts, hidden-group lists and message settings are keyed by prefixing the stored HX user
 * name, so setHXUserName must run before those calls for each account to get its own entries. The
 * hidden-group methods also copy their list into BaseApplication's closed-group map and the
 * EMChatManager chat options.
 */
package com.mi.mobile.patient.hxutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.presenter.data.ConfigData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtils {
	public static final String PREFERENCE_NAME = "saveInfo";
	
	/**
	 * Shared by all callers; opened once in getInstance and never replaced afterwards.
	 */
	private static SharedPreferences mSharedPreferences;
	private static PreferenceUtils mPreferenceUtils;
	/**
	 * Single editor created together with mSharedPreferences; the set/reset methods below write
	 * through it, so they depend on getInstance having run first.
	 */
	private static SharedPreferences.Editor editor;
	
	UserDao dao = null;
	private static final String PREF_ACCOUNT = "PREF_ACCOUNT";//用户名
	private static final String PREF_PWD = "PREF_PWD";//密码
	private static final String PREF_USER_ID = "PREF_USER_ID";//用户ID(服务器)
	private static final String PREF_USER_OBJ_ID = "PREF_USER_OBJ_ID";//用户objectID（服务器)
	private static final String PREF_HX_PUSH_NICK = "PREF_HX_PUSH_NICK";//环信昵称
	private static final String PREF_THIRD_LOGON = "PREF_THIRD_LOGON";//登录类型
	private static final String PREF_TOKEN = "PREF_TOKEN";//TOKEN
	private static final String PREF_NICKNAME = "PREF_NICKNAME";//病友昵称
	private static final String PREF_IS_CANCLE_UPGRADE = "PREF_IS_CANCLE_UPGRADE";//是否不需要每次提示升级
	private static final String PREF_IS_LOGOUT = "PREF_IS_LOGOUT";//是否已经退出登录
	private static final String PREF_SHOW_SHADOW = "PREF_SHOW_SHADOW";//是否显示首页加号按钮引导
	private static final String PREF_SHOW_INTRO = "PREF_SHOW_INTRO";//是否显示新功能引导
	private static final String PREF_IS_JOINED_CIRCLE = "PREF_IS_JOINED_CIRCLE";//是否加入了圈子
	private static final String PREF_HX_USERNAME = "PREF_HX_USERNAME";//环信用户名
	private static final String PREF_HX_PWD = "PREF_HX_PWD";//环信密码
	private static final String PREF_CURRENT_CITY = "PREF_CURRENT_CITY";//当前所在城市
	private static final String _PREF_CONFIG_INFO = "_PREF_CONFIG_INFO";//群消息接收设置
	private static final String _PREF_HIDE_GROUP_INFO = "_PREF_HIDE_GROUP_INFO";//隐藏一些群
	
	private static final String  _PREF_DRAFT_DYNAMIC = "_PREF_DRAFT_DYNAMIC";//病友圈动态草稿
	private static final String  _PREF_DRAFT_HELP = "_PREF_DRAFT_HELP";//呼救草稿
	private static final String  _PREF_DRAFT_RECORD = "_PREF_DRAFT_RECORD";//病历草稿
	private static final String  _PREF_DRAFT_FUND_BASEINFO = "_PREF_DRAFT_FUND_BASEINFO";//基金基本信息草稿
	private static final String  _PREF_DRAFT_FUND_RECORD = "_PREF_DRAFT_FUND_RECORD";//基金记录草稿
	private static final String  _PREF_DRAFT_FUND_DYNAMIC = "_PREF_DRAFT_FUND_DYNAMIC";//基金动态草稿
	
	private static final String  _PREF_DRAFT_CASE_BBS = "_PREF_DRAFT_CASE_BBS";//病例论坛草稿
	private static final String  _PREF_BOTTLE_OPEN = "_PREF_BOTTLE_OPEN";//扔漂流瓶
	private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
	private String HELP_TAG_INFO = "HELP_TAG_INFO";
	private String SICK_CASE_INFO = "SICK_CASE_INFO";
	/**
	 * On the first call, opens the private "saveInfo" file through BaseApplication and builds the
	 * shared editor; later calls skip both null checks and return the same instance.
	 */
	public static PreferenceUtils getInstance(){
		if (mSharedPreferences == null) {
			mSharedPreferences = BaseApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			editor = mSharedPreferences.edit();
		}
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new PreferenceUtils();
		}
		return mPreferenceUtils;
	}
	/** 保存用户ID **/
	public boolean saveUserId(String uId){
		return mSharedPreferences.edit().putString(PREF_USER_ID, uId).commit();
	}
	/** 获取用户ID **/
	public String getUserId(){
		return mSharedPreferences.getString(PREF_USER_ID, "");
	}
	/** 保存用户Object ID **/
	public boolean saveUserObjId(String uId){
		return mSharedPreferences.edit().putString(PREF_USER_OBJ_ID, uId).commit();
	}
	/** 获取用户Object ID **/
	public String getUserObjId(){
		return mSharedPreferences.getString(PREF_USER_OBJ_ID, "");
	}
	/** 保存登录账号**/
	public boolean saveAccount(String hxId){
		return mSharedPreferences.edit().putString(PREF_ACCOUNT, hxId).commit();
	}
	/** 获取登录账号**/
	public String getAccount(){
		return mSharedPreferences.getString(PREF_ACCOUNT, "");
	}
	/** 保存登录密码**/
	public boolean savePassword(String pwd){
		return mSharedPreferences.edit().putString(PREF_PWD, pwd).commit();
	}
	/** 获取登录密码**/
	public String getPwd(){
		return mSharedPreferences.getString(PREF_PWD, "");
	}
	/** 保存环信专属昵称**/
	public boolean saveHXPushNick(String nick){
		return mSharedPreferences.edit().putString(PREF_HX_PUSH_NICK, nick).commit();
	}
	/** 获取环信后台推送昵称**/
	public String getHXPushNick(){
		return mSharedPreferences.getString(PREF_HX_PUSH_NICK, "");
	}
	/** 保存登录类型**/
	public boolean saveLogonType(int type){
		return mSharedPreferences.edit().putInt(PREF_THIRD_LOGON, type).commit();
	}
	/** 获取登录类型**/
	public int getLogonType(){
		// Returns 1 when no login type has been saved yet.
		return mSharedPreferences.getInt(PREF_THIRD_LOGON, 1);
	}
	
	/** 保存TOKEN**/
	public boolean saveToken(String token){
		return mSharedPreferences.edit().putString(PREF_TOKEN, token).commit();
	}
	/** 获取TOKEN**/
	public String getToken(){
		return mSharedPreferences.getString(PREF_TOKEN, "");
	}
	/** 保存昵称**/
	public boolean saveNickname(String nick){
		return mSharedPreferences.edit().putString(PREF_NICKNAME, nick).commit();
	}
	/** 获取昵称**/
	public String getNickName(){
		// When the stored login type is 5, the fixed string "游客" is returned and any saved
		// nickname is ignored.
		if(getLogonType() == 5){
			return ("游客");
		}
		return mSharedPreferences.getString(PREF_NICKNAME, "");
	}
	/**  将屏蔽的群组缓存在SP中  **/
	public boolean saveGroupHideInfo(){
		JSONArray jArr = new JSONArray();
		Map<String, String> map = BaseApplication.getClosedGroupIdHM();
		for(Map.Entry<String, String> entry : map.entrySet()){
			jArr.put(entry.getKey());
		}
		// The HX user name prefix keeps each account's list apart, e.g. user "abc" writes to
		// "abc_PREF_HIDE_GROUP_INFO".
		return mSharedPreferences.edit().putString(getHXUserName()+_PREF_HIDE_GROUP_INFO, jArr.toString()).commit();
	}
	/** 获取不接收消息的群组列表**/
	public void getGroupHideInfo(){
		// Cleared before any early return, so a missing list, an unreadable list or login type 5
		// all leave the map empty and the chat options unchanged.
		BaseApplication.getClosedGroupIdHM().clear();
		String jsonArrStr = mSharedPreferences.getString(getHXUserName()+_PREF_HIDE_GROUP_INFO, "");
		if(jsonArrStr == null || jsonArrStr.equals("")){
			return;
		}
		if(getInstance().getLogonType() == 5){
			return;
		}
		JSONArray jArr = null;
		try {
			// If parsing fails, jArr stays null and the length check below returns early.
			jArr = new JSONArray(jsonArrStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jArr == null || jArr.length() == 0){
			return;
		}
		List<String> groupList = new ArrayList<String>();
		for(int i = 0; i < jArr.length(); i++){
			// Blank entries are skipped, so they reach neither the map nor the SDK list.
			if(jArr.optString(i) == null || jArr.optString(i).equals("")){
				continue;
			}
			// Each group ID is stored as both key and value.
			BaseApplication.getClosedGroupIdHM().put(jArr.optString(i), jArr.optString(i));
			groupList.add(jArr.optString(i));
		}
		// Hands the same IDs to the chat SDK's options.
		EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(groupList);
	}
	/**获取不接收消息的群的列表**/
	public List<String> getDisabledGroups(){
		List<String> idList = new ArrayList<String>();
		String jsonArrStr = mSharedPreferences.getString(getHXUserName()+_PREF_HIDE_GROUP_INFO, "");
		if(jsonArrStr == null || jsonArrStr.equals("")){
			return idList;
		}
		JSONArray jArr = null;
		try {
			jArr = new JSONArray(jsonArrStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jArr == null || jArr.length() == 0){
			return idList;
		}
		for(int i = 0; i < jArr.length(); i++){
			if(jArr.optString(i) == null || jArr.optString(i).equals("")){
				continue;
			}
			idList.add(jArr.optString(i));
		}
		return idList;
	}
	/** 保存消息接收等设置**/
	public boolean saveConfigInfo(){
		ConfigData data = BaseApplication.getConfigData();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msg_open",data.getMsgOpen());
			jsonObject.put("record_open",data.getRecordOpen());
			jsonObject.put("info_open",data.getInfoOpen());
			jsonObject.put("bottle_open",data.getBottleOpen());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSharedPreferences.edit().putString(getHXUserName()+_PREF_CONFIG_INFO, jsonObject.toString()).commit();
	}
	/** 获取消息接收等设置**/
	public ConfigData getConfigInfo(){
		ConfigData data = new ConfigData();
		String jsonStr = mSharedPreferences.getString(getHXUserName()+_PREF_CONFIG_INFO, "");
		if(jsonStr == null || jsonStr.equals("")){
			// With nothing stored, returns a newly constructed ConfigData with whatever defaults
			// that class has.
			return data;
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
			// optInt gives 0 for a missing or non-numeric field, so a partly written object still
			// loads.
			data.setMsgOpen(jsonObj.optInt("msg_open"));
			data.setRecordOpen(jsonObj.optInt("record_open"));
			data.setInfoOpen(jsonObj.optInt("info_open"));
			data.setBottleOpen(jsonObj.optInt("bottle_open"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/** 保存草稿**/
	public boolean saveDraft(int type,String draftInfo){
		boolean responseCode = false;
		switch (type) {
		case 0:
			responseCode = mSharedPreferences.edit().putString(
					getHXUserName() + _PREF_DRAFT_DYNAMIC, draftInfo)
					.commit();
			break;
		case 1:
			responseCode = mSharedPreferences
					.edit()
					.putString(getHXUserName() + _PREF_DRAFT_HELP, draftInfo)
					.commit();
			break;
		case 2:
			responseCode = mSharedPreferences.edit()
					.putString(getHXUserName() + _PREF_DRAFT_RECORD, draftInfo)
					.commit();
			break;
		case 3:
			responseCode = mSharedPreferences.edit()
					.putString(getHXUserName() + _PREF_DRAFT_FUND_BASEINFO, draftInfo)
					.commit();
			break;
		case 4:
			responseCode = mSharedPreferences.edit()
					.putString(getHXUserName() + _PREF_DRAFT_FUND_RECORD, draftInfo)
					.commit();
			break;
		case 5:
			responseCode = mSharedPreferences.edit()
					.putString(getHXUserName() + _PREF_DRAFT_FUND_DYNAMIC, draftInfo)
					.commit();
			break;
		case 6:
			responseCode = mSharedPreferences.edit()
					.putString(getHXUserName() + _PREF_DRAFT_CASE_BBS, draftInfo)
					.commit();
			break;
		}
		return responseCode;
	}
	/**获取草稿**/
	public String getDraft(int type){
		String draftInfo = "";
		switch (type) {
		case 0:
			draftInfo = mSharedPreferences.getString(getHXUserName() + _PREF_DRAFT_DYNAMIC, "");
			break;
		case 1:
			draftInfo = mSharedPreferences.getString(getHXUserName() + _PREF_DRAFT_HELP, "");
			break;
		case 2:
			draftInfo = mSharedPreferences.getString(getHXUserName() + _PREF_DRAFT_RECORD, "");
			break;
		case 3:
			draftInfo = mSharedPreferences.getString(getHXUserName() + _PREF_DRAFT_FUND_BASEINFO, "");
			break;
		case 4:
			draftInfo = mSharedPreferences.getString(getHXUserName() + _PREF_DRAFT_FUND_RECORD, "");
			break;
		case 5:
			draftInfo = mSharedPreferences.getString(getHXUserName() + _PREF_DRAFT_FUND_DYNAMIC, "");
			break;
		case 6:
			draftInfo = mSharedPreferences.getString(getHXUserName() + _PREF_DRAFT_CASE_BBS, "");
			break;
		}
		return draftInfo;
	}
	/**是否不在提示升级**/
	public boolean saveCancledUpgradeDlg(boolean isCancled){
		return mSharedPreferences.edit().putBoolean(PREF_IS_CANCLE_UPGRADE, isCancled).commit();
	}
	/** 再次提示升级**/
	public boolean getCancledUpgradeDlg(){
		// Defaults to false, so the upgrade prompt shows until a cancel has been saved.
		return mSharedPreferences.getBoolean(PREF_IS_CANCLE_UPGRADE, false);
	}
	/** 是否提示消息通知**/
	public void setSettingMsgNotification(boolean enabled) {
		editor.putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled);
		editor.commit();
	}
	/**是否提示消息通知**/
	public boolean getSettingMsgNotification() {
		// Defaults to true, and so do sound, vibrate and speaker, so those alerts are on until the
		// user turns them off.
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}
	/**设置收到消息铃声**/
	public void setSettingMsgSound(boolean enabled) {
		editor.putBoolean(SHARED_KEY_SETTING_SOUND, enabled);
		editor.commit();
	}
	/** 是否收到消息铃声**/
	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}
	/**保存是否退出**/
	public void setLogout(boolean isLogout){
		editor.putBoolean(PREF_IS_LOGOUT, isLogout);
		editor.commit();
	}
	/**是否退出**/
	public boolean isLogout(){
		// With no stored flag, the user counts as logged out.
		return mSharedPreferences.getBoolean(PREF_IS_LOGOUT, true);
	}
	/**重置加号按钮阴影显示标志**/
	public void resetShadowFlag(){
		// Writes false only. Since isShadowShow defaults to true, the hint shows until this is
		// called once and then stays hidden.
		editor.putBoolean(PREF_SHOW_SHADOW, false);
		editor.commit();
	}
	/**是否显示阴影**/
	public boolean isShadowShow(){
		return mSharedPreferences.getBoolean(PREF_SHOW_SHADOW,  true);
	}
	/**重置是否显示新功能介绍**/
	public void resetShowIntro(){
		editor.putBoolean(PREF_SHOW_INTRO, false);
		editor.commit();
	}
	/**是否显示新功能介绍**/
	public boolean isShowIntro(){
		return mSharedPreferences.getBoolean(PREF_SHOW_INTRO,  true);
	}
	/**保存是否显示圈子的引导**/
	public void setShowGuide(boolean isShowGuide){
		// Stored under the joined-circle key. isShowGuide reads the same key with a default of
		// true.
		editor.putBoolean(PREF_IS_JOINED_CIRCLE, isShowGuide);
		editor.commit();
	}
	/**获取是否显示圈子的引导**/
	public boolean isShowGuide(){
		return mSharedPreferences.getBoolean(PREF_IS_JOINED_CIRCLE, true);
	}
	/**保存环信用户名**/
	public void setHXUserName(String hxUserName){
		editor.putString(PREF_HX_USERNAME, hxUserName);
		editor.commit();
	}
	/**获取环信用户名**/
	public String getHXUserName(){
		// Its value is the prefix of every per-user key in this class. It returns "" until
		// setHXUserName has been called.
		return mSharedPreferences.getString(PREF_HX_USERNAME, "");
	}
	/**保存环信密码**/
	public void setHXUserPwd(String hxPwd){
		editor.putString(PREF_HX_PWD, hxPwd);
		editor.commit();
	}
	/**获取环信密码**/
	public String getHXUserPwd(){
		return mSharedPreferences.getString(PREF_HX_PWD, "");
	}
	/**设置收到消息震动**/
	public void setSettingMsgVibrate(boolean enabled) {
		editor.putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled);
		editor.commit();
	}
	/**获取是否提示收到消息震动**/
	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}
	/**设置收到消息外放**/
	public void setSettingMsgSpeaker(boolean enabled) {
		editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, enabled);
		editor.commit();
	}
	/**是否提示收到消息外放**/
	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}
	/**返回的是否使用环信联系人**/
	public boolean getUseHXRoster() {
		return true;
	}
	/**返回的是否已读通知**/
	public boolean getRequireReadAck() {
		return true;
	}
	/**返回的是否开启送达确认**/
	public boolean getRequireDeliveryAck() {
		return false;
	}
	/**获取是否打开Debug模式**/
	public boolean isDebugMode() {
		return false;
	}
	/**获取是否使用沙箱模式**/
	public boolean isSandboxMode() {
		return false;
	}
	/**返回的是否开启自动同意接收联系人邀请**/
	public boolean getAcceptInvitationAlways() {
		return false;
	}
	/**保存当前城市名**/
	public boolean saveCurrentCity(String nick){
		return mSharedPreferences.edit().putString(PREF_CURRENT_CITY, nick).commit();
	}
	/**获取当前城市名**/
	public String getCurrentCity(){
		return mSharedPreferences.getString(PREF_CURRENT_CITY, "");
	}
	
	/**保存每一类标签信息**/
	public void saveTagInfo(String type,String info){
		// Key is the type followed by "HELP_TAG_INFO", e.g. type "3" gives "3HELP_TAG_INFO". The
		// commit result is discarded.
		mSharedPreferences.edit().putString(type + HELP_TAG_INFO, info)
				.commit();
	}
	/**获取每一类标签信息**/
	public String getTagInfo(String type){
		// Unlike most getters here, returns null rather than "" when no entry exists.
		return mSharedPreferences.getString(type + HELP_TAG_INFO, null);
	}
	/**保存病历案例的标签关键字**/
	public void saveSickCaseInfo(String info){
		mSharedPreferences.edit().putString(SICK_CASE_INFO, info).commit();
	}
	public String getSickCaseInfo(){
		return mSharedPreferences.getString(SICK_CASE_INFO, null);
	}
	/**获取医学众筹动态个数**/
	public int getCrowdDynNum(String projectNo){
		// One counter per project, keyed as projectNo + "_CROW_DYN", e.g. "P01_CROW_DYN". Returns
		// 0 if none has been saved.
		return mSharedPreferences.getInt(projectNo + "_CROW_DYN", 0); 
	}
	public void saveCrowdDynNum(String projectNo,int num){
		mSharedPreferences.edit().putInt(projectNo + "_CROW_DYN", num).commit();
	}
	/**获取医学众筹捐赠个数**/
	public int getCrowdDonNum(String projectNo){
		// Same scheme as the dynamic counter, using the "_CROW_DON" suffix.
		return mSharedPreferences.getInt(projectNo + "_CROW_DON", 0); 
	}
	public void saveCrowdDonNum(String projectNo,int num){
		mSharedPreferences.edit().putInt(projectNo + "_CROW_DON", num).commit();
	}
	
}
