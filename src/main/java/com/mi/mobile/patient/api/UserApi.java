/*
 * Wraps the user endpoints on the server: login, registration, SMS code request, password change,
 * user info fetch and update, batch nickname and photo lookup, cid upload and mark-tag save or
 * remove. Every method follows one pattern: return a message early when there is no network, build
 * a URL on ConstData.GENERAL_URL, send a JSON body with HttpUtils.httpPost or query parameters
 * with HttpUtils.httpGet, then store the response's "result" in mResponseCode. Each returns
 * "Request Success" on result 200, otherwise the server's "message", or "解析异常" when parsing
 * throws. Other results go to mAuthCode, mUserData, PreferenceUtils and BaseApplication caches, so
 * read getAuthCode or getUserData only after the matching call succeeds.
 */
package com.mi.mobile.patient.api;

import android.text.TextUtils;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.UserData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.UserJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.umeng.UmengUtil;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi extends BaseApi{
	
	/**
	 * Overwritten by every call that gets a response, but left unchanged by early returns for no
	 * network or no login, so it may hold the previous call's code; check the returned string
	 * first.
	 */
	private int mResponseCode = 200;
	/**
	 * Cleared at the start of each authCodePost that has network and set only on a 200 response,
	 * so a failed request never leaves an older code readable.
	 */
	private String mAuthCode = "";//验证码
	/**
	 * Stays null until userInfoGet succeeds, and a later failed call keeps the last successful
	 * value.
	 */
	private UserData mUserData = null;//用户数据
	
	/**
	 * 返回状态码
	 * */
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public String getAuthCode() {
		return mAuthCode;
	}
	
	/**
	 * 登录接口 
	 * */
	public String LogonGet() {
		//网络判断
		if(!ListenNetState.haveInternet()){
			// Returned before any request, so mResponseCode keeps its previous value.
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("sys/login");	
		
		JSONObject jsonObject = new JSONObject();
		try {
			// Login uses only stored preferences, so loginType, account and password must be saved
			// before calling.
			jsonObject.put("loginType", PreferenceUtils.getInstance().getLogonType());
			
			// For login type 5 the account and password are sent as empty strings, whatever is
			// stored.
			if (PreferenceUtils.getInstance().getLogonType() == 5) {
				jsonObject.put("account", "");
				jsonObject.put("userPwd", "");
			}else {
				jsonObject.put("account", PreferenceUtils.getInstance().getAccount());
				jsonObject.put("userPwd", PreferenceUtils.getInstance().getPwd());
			}
			
			// Only type 2 also sends the stored nickname as "userAlia".
			if (PreferenceUtils.getInstance().getLogonType() == 2) {
				jsonObject.put("userAlia", PreferenceUtils.getInstance().getNickName());
			}
			// "cid" is filled with the stored account, not a separate client id.
			jsonObject.put("cid", PreferenceUtils.getInstance().getAccount()) ;
		} catch (Exception e1) {
			// A failed put is only printed; the request is still sent with whatever fields were
			// added before the failure.
			e1.printStackTrace();
		}
		
		String resultStr = null;
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),jsonObject.toString());
		try {
			// An empty or non-JSON response makes this constructor throw, and the catch below
			// turns that into "解析异常".
			JSONObject jsonObjAll = new JSONObject(resultJson);
			// optInt gives 0 when "result" is missing or not a number, which takes the else
			// branch, where optString("message") may then return an empty string.
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				LogUtil.log("i", "UserApi=============>LogonGet", ""+ jsonObjAll.toString());
			
				//解析数据
				UserJson userJson = new UserJson() ;
				// The user object goes to UserJson; none of its fields are stored on this
				// instance.
				userJson.paserLogonJson(jsonObjAll.optJSONObject("user")) ;
				
				//未加入圈子时显示引导
				int isJoinedCircle = jsonObjAll.optInt("hasJoin") ;
				// optInt defaults to 0, so a missing "hasJoin" also turns the guide on; any
				// non-zero value turns it off.
				if(isJoinedCircle == 0){
					PreferenceUtils.getInstance().setShowGuide(true);
				}else{
					PreferenceUtils.getInstance().setShowGuide(false);
				}
				
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>LogonGet", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	/**
	 * 注册接口
	 * */
	public String registerPost(String account, String password, String authCode,
			String nick,String invite,int type,String cid) {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("sys/register");
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", account);
			jsonObject.put("userPwd", password);
			jsonObject.put("authCode", authCode);
			jsonObject.put("userAlia", nick);
			jsonObject.put("inviter", invite);
			// Sent as a JSON number here, while authCodePost sends its type as a string.
			jsonObject.put("type", type);
			jsonObject.put("cid", cid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String resultStr = null;
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),jsonObject.toString());
		try {
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				//解析数据
				UserJson userJson = new UserJson() ;
				// Uses the same parsing as login, so a successful registration is handled like a
				// login.
				userJson.paserLogonJson(jsonObjAll.optJSONObject("user")) ;
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>registerPost", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	
	/**
	 * 发送手机验证码接口 
	 * */
	public String authCodePost(String account, int type) {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		mAuthCode = "";
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("sys/authCode");
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", account);
			// Sent as a string: type 2 becomes "2".
			jsonObject.put("type", ""+type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String resultStr = null;
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),jsonObject.toString());
		try {
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				//解析数据
				UserJson userJson = new UserJson() ;
				// The code is taken from the whole response object, not from a nested "user"
				// object.
				mAuthCode = userJson.paserAuthCodeInfo(jsonObjAll) ;
				
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>registerPost", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	/**
	 * 更新密码接口 
	 * */
	public String passwordUpdatePost(String account, int modifyType, String newPwd
			, String oldPwd, String authCode) {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		
		String resultStr = null;
		try {
			// URL building sits inside the try because encodeParam declares
			// UnsupportedEncodingException.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			//类型1用旧密码修改，否则用验证码
			if (modifyType == 1)  {
				authorizeUrl.append("user/modifyPwd?type="+modifyType
					+"&mobile="+encodeParam(account)+"&pwdOrCode="+encodeParam(oldPwd)+"&newPwd="+encodeParam(newPwd));
			}else {
				authorizeUrl.append("user/modifyPwd?type="+modifyType
						+"&mobile="+encodeParam(account)+"&pwdOrCode="+encodeParam(authCode)+"&newPwd="+encodeParam(newPwd));
			}
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				//保存password到本地
				PreferenceUtils.getInstance().savePassword(newPwd);
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>passwordUpdatePost", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	/**
	 * String.valueOf turns null into the text "null" instead of throwing; URLEncoder then escapes
	 * reserved characters and spaces, so "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	public UserData getUserData() {
		return mUserData ;
	}
	
	/**
	 * 获取用户信息接口
	 * */
	public String userInfoGet(String userId,String queryType) {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// A null or empty userId falls back to the logged-in user's id, giving
		// "user/<id>/userInfo".
		authorizeUrl.append("user/"+(TextUtils.isEmpty(userId) ? PreferenceUtils.getInstance().getUserObjId() : userId) + "/userInfo");	
		
		String resultStr = null;
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				LogUtil.log("i", "UserApi=============>userInfoGet", ""+ jsonObjAll.toString());
				
				//解析数据
				UserJson userJson = new UserJson() ;
				// mUserData is replaced before the queryType check, so getUserData returns
				// contact-card lookups as well.
				mUserData = userJson.parseUserInfoData(jsonObjAll.optJSONObject("user")) ;
				// Unless queryType trimmed equals "CONTACTCARD" (case-sensitive), the fetched user
				// is cached by username and becomes BaseApplication.loginUserInfo; contact-card
				// lookups leave both untouched.
				if (TextUtils.isEmpty(queryType) || !"CONTACTCARD".equals(queryType.trim())) {
					//获取用户信息的时候，将信息放进内存
					BaseApplication.putNickPhotoObjHM(mUserData.getUsername(), mUserData);
					BaseApplication.loginUserInfo = mUserData;
				}
				
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>userInfoGet", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	/**
	 * 上传更新用户信息的接口
	 * */
	public String updateUserInfoPost(String jsonString) {
		// The analytics event is recorded before the network check, so it fires even when the call
		// returns early.
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "more_info_update");
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// The target is always the stored user id, and jsonString is posted exactly as the caller
		// built it.
		authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId() + "/updateUser");
		
		LogUtil.log("i", "UserApi=============>updateUserInfoPost", "" + jsonString);
		String resultStr = null;
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),jsonString);
		try {
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>updateUserInfoPost", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	/**
	 * 获取昵称和头像接口
	 * */
	public String nickPhotoUidPost() {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("user/usersPhotoByIds");
		
		JSONObject jsonObject = new JSONObject();
		try {
			String uKeys = "";
			Map<String,UserData> map = BaseApplication.getNickPhotoObjHM();
			// Collects every cached key whose entry has no nickname (null data, null nick or empty
			// nick), skipping null, empty, "1" and "BYB_GZH_1" (any case); e.g. {"u1": nick "A",
			// "u2": null} gives "u2,", trailing comma kept.
			for(Map.Entry<String, UserData> entry : map.entrySet()) {
				String key = entry.getKey();
				UserData data = entry.getValue();
				
				if (key!=null && !key.equals("")&&!"1".equals(key) && (!"BYB_GZH_1".equalsIgnoreCase(key))) {
					if (data==null || data.getNick()==null || data.getNick().equals("")) {
						uKeys = uKeys + key + ",";
					}
				}
			}
			// When every cached user already has a nickname, success is returned without a request
			// and mResponseCode is left unchanged.
			if (uKeys==null || uKeys.equals("")) {
				return "Request Success";
			}
			jsonObject.put("userIds", uKeys);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		LogUtil.log("i", "UserApi=============>nickPhotoUidPost", ""+jsonObject.toString());
		
		String resultStr = null;
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),jsonObject.toString());
		try {
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				LogUtil.log("i", "UserApi=============>nickPhotoUidPost", ""+ jsonObjAll.toString());
				//解析数据
				UserJson userJson = new UserJson() ;
				// The whole response goes to UserJson; this class keeps none of the returned names
				// or photos.
				userJson.paserNickPhotoJson(jsonObjAll) ;
				
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>nickPhotoUidPost", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	/**
	 * 上传cid接口 
	 * */
	public String updateCid(String cid) {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		// Needs a stored user id because it forms the URL path; without one, "请登录" is returned
		// with no request.
		if(StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())){
			return "请登录";
		}
		
		String resultStr = null;
		try {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId() + "/updateCid");
			// Goes through encodeParam, so a null cid is sent as the text "null".
			authorizeUrl.append("?cid=").append(encodeParam(cid));
			
			LogUtil.log("i", "UserApi=============>updateCidGet", "" + authorizeUrl.toString());
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>updateCidGet", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	/**
	 * 保存用户标记接口 
	 * */
	public String saveMarkTag(String tagKey) {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		if(StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())){
			return "请登录";
		}
		
		String resultStr = null;
		try {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId() + "/saveMarkTag");
			// Unlike encodeParam, a null tagKey makes URLEncoder throw here, and the catch returns
			// "解析异常".
			authorizeUrl.append("?tagKey=").append(URLEncoder.encode(tagKey, "UTF-8"));
			
			LogUtil.log("i", "UserApi=============>saveMarkTag", "" + authorizeUrl.toString());
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>saveMarkTag", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	/**
	 * 删除用户标记接口 
	 * */
	public String removeMarkTag(String tagKey) {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		if(StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())){
			return "请登录";
		}
		
		String resultStr = null;
		try {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId() + "/removeMarkTag");
			// Same rules as saveMarkTag: needs a stored user id, and the tag key travels
			// URL-encoded in the query string.
			authorizeUrl.append("?tagKey=").append(URLEncoder.encode(tagKey, "UTF-8"));
			
			LogUtil.log("i", "UserApi=============>removeMarkTag", "" + authorizeUrl.toString());
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			JSONObject jsonObjAll = new JSONObject(resultJson);
			mResponseCode = jsonObjAll.optInt("result");
			if (mResponseCode == 200) {
				resultStr = "Request Success";
			}else {
				LogUtil.log("i", "UserApi=============>removeMarkTag", ""+ jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}
	
	
}
