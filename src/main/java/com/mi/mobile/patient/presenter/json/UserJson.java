/*
 * Reads user-related server JSON and spreads it over the persisted preferences and the in-memory
 * caches kept as static state on BaseApplication. Login data stores the account, object id,
 * nickname, token and chat credentials in PreferenceUtils, while profile and nick/photo responses
 * put UserData objects into the nickname-photo cache. Each user is cached twice, under the object
 * id and under the account or mobile number, so later lookups can use either key. The group list
 * response replaces the cached room list and room photo map in one pass.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.MarkTagData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户 
 */
public class UserJson extends BaseJson {
	
	/** 解析用户登录信息  */
	public void paserLogonJson(JSONObject jsonObj){		
		// Has side effects only: nothing is returned, and a null object leaves all stored values
		// untouched.
		if (jsonObj != null && !jsonObj.equals("")) {
			String account = jsonObj.optString("account");
			String objId = jsonObj.optString("_id");
			PreferenceUtils.getInstance().saveUserObjId(objId);
			PreferenceUtils.getInstance().saveUserId(account);
			String nick = "";
			try {
				nick = URLDecoder.decode(jsonObj.optString("userAlia"), "utf-8");
			} catch (Exception e) {
				nick = jsonObj.optString("userAlia");
				e.printStackTrace();
			}
			
			PreferenceUtils.getInstance().saveNickname(nick + "");
			String photo = "";
			JSONObject jPhotoJson = jsonObj.optJSONObject("photo");
			if (jPhotoJson != null && !jPhotoJson.equals("")) {
				photo = jPhotoJson.optString("fileBurl")+"";
			}
			
			// The chat user name and push nickname are both the user's object id, not the account,
			// and the password comes straight from the "pwd" field.
			PreferenceUtils.getInstance().setHXUserName(jsonObj.optString("_id") + "");
			PreferenceUtils.getInstance().setHXUserPwd(jsonObj.optString("pwd") + "");
			PreferenceUtils.getInstance().saveHXPushNick(jsonObj.optString("_id") + "");
			PreferenceUtils.getInstance().saveToken(jsonObj.optString("token") + "");
			BaseApplication.currentUserNick = jsonObj.optString("_id") + "";
			
			UserData user = new UserData();
			user.setAvatar(photo + "");
			user.setNick(nick + "");
			
			//保存对象进内存
			BaseApplication.putNickPhotoObjHM(objId, user);
			// A minimal UserData holding only avatar and nickname is cached under both the object
			// id and the account, so either key finds the same object.
			BaseApplication.putNickPhotoObjHM(account, user);
		}
	}
	
	/**获取用户信息  */
	public UserData parseUserInfoData(JSONObject jObj) {
		// Returns null for null input; otherwise fills a UserData from top-level fields, the
		// optional "userInfo" block and the "diseases" and "markTags" arrays, then caches it.
		UserData user = null;
		if (jObj != null && !jObj.equals("")) {
			user = new UserData();
			String userId = jObj.optString("_id");
			user.setUserObjId(userId);
			try {
				user.setNick(URLDecoder.decode(jObj.optString("userAlia"), "utf-8"));
			} catch (Exception e) {
				user.setNick(jObj.optString("userAlia"));
			}
			user.setMobile(jObj.optString("mobile"));
			String photo = "";
			JSONObject jPhotoJson = jObj.optJSONObject("photo");
			if (jPhotoJson != null && !jPhotoJson.equals("")) {
				photo = jPhotoJson.optString("fileBurl");
			}
			user.setAvatar(photo);
			// Without a "userInfo" object every personal detail keeps the UserData default.
			JSONObject infoJson = jObj.optJSONObject("userInfo");
			if (infoJson != null && !infoJson.equals("")) {
				try {
					user.setName(URLDecoder.decode(infoJson.optString("name"), "utf-8"));
				} catch (Exception e) {
					user.setName(infoJson.optString("name"));
				}
				user.setCardNum(infoJson.optString("cardNum"));
				user.setSex(infoJson.optInt("sex"));
				user.setBirthday(infoJson.optString("birthday"));
				user.setEmail(infoJson.optString("email"));
				user.setZipCode(infoJson.optString("zipCode"));
				user.setProvince(infoJson.optString("province"));
				user.setCity(infoJson.optString("city"));
				user.setDistrict(infoJson.optString("district"));
				user.setStreet(infoJson.optString("street"));
				user.setAccountOfQQ(infoJson.optString("accountOfQQ"));
				user.setAccountOfWeChat(infoJson.optString("accountOfWeChat"));
				user.setAccountOfWeibo(infoJson.optString("accountOfWeibo"));
				try {
					user.setAddress(URLDecoder.decode(infoJson.optString("address"), "utf-8"));
				} catch (Exception e) {
					user.setAddress(infoJson.optString("address"));
				}
				
				try {
					user.setIllnessState(URLDecoder.decode(infoJson.optString("illnessState"), "utf-8"));
				} catch (Exception e) {
					user.setIllnessState(infoJson.optString("illnessState"));
				}
			}
			
			JSONArray jsonDieaseArr = jObj.optJSONArray("diseases");
			if (jsonDieaseArr != null && jsonDieaseArr.length() > 0) {
				List<CircleData> circleDataList = new ArrayList<CircleData>();
				for (int i = 0; i < jsonDieaseArr.length(); i++) {
					JSONObject jsonDiease = jsonDieaseArr.optJSONObject(i);
					// Diseases whose id is empty are dropped before sorting.
					if (!StringUtil.isEmpty(jsonDiease.optString("diseaseId"))) {
						CircleData circleData = new CircleData(jsonDiease.optString("diseaseId"), jsonDiease.optString("diseaseName"), jsonDiease.optString("photo"));
						circleDataList.add(circleData);
					}
				}
				
				// The list is ordered by CircleComparator before it is stored on the user.
				Collections.sort(circleDataList, new CircleComparator());
				user.setCircleData(circleDataList);
			}
			
			JSONArray jsonMarkTagArr = jObj.optJSONArray("markTags");
			if (jsonMarkTagArr != null && jsonMarkTagArr.length() > 0) {
				List<MarkTagData> markTagDatas = new ArrayList<MarkTagData>();
				for (int i = 0; i < jsonMarkTagArr.length(); i++) {
					// Each tag keeps the key, name and checked flag; the note goes through
					// String.valueOf on the raw value, so a missing note becomes the text "null".
					JSONObject jsonMarkTag = jsonMarkTagArr.optJSONObject(i);
					//{"isChecked":0,"note":"","tagName":"高血压","tagKey":"100"}
					MarkTagData markTagData = new MarkTagData(jsonMarkTag.optString("tagKey"), jsonMarkTag.optString("tagName"), jsonMarkTag.optInt("isChecked"), String.valueOf(jsonMarkTag.opt("note")));
					markTagDatas.add(markTagData);
				}
				user.setMarkTagDataList(markTagDatas);
			}
			// Love-bean and case counts default to 0 when absent.
			user.setLoveBean(jObj.optInt("loveBean", 0));
			user.setRecordNum(jObj.optInt("casesCount", 0));
			
			//保存对象进内存
			BaseApplication.putNickPhotoObjHM(userId, user);
			// Cached under the object id and the mobile number, the same UserData instance for
			// both keys.
			BaseApplication.putNickPhotoObjHM(jObj.optString("mobile"), user);
		}
		return user;
	}
	
	/**解析验证码 */
	public String paserAuthCodeInfo(JSONObject jsonObj){		
		// Returns "" both for null input and for a missing "authCode" field.
		if (jsonObj != null && !jsonObj.equals("")) {
			return jsonObj.optString("authCode");
		} 
		return "";
	}
	
	/** 解析用户信息  */
	public void paserNickPhotoJson(JSONObject jsonObj){		
		if (jsonObj != null && !jsonObj.equals("")) {
			JSONArray arr = jsonObj.optJSONArray("userVos");
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jObj = arr.optJSONObject(i);
					if (jObj != null) {
						String account = jObj.optString("account");
						String userId = jObj.optString("_id");
						String nick = jObj.optString("userAlia");
						String photo = "";
						try {
							JSONObject jPhotoJson = jObj.optJSONObject("photo");
							if (jPhotoJson != null && !jPhotoJson.equals("")) {
								photo = jPhotoJson.optString("fileBurl");
							}
							if (StringUtil.isEmpty(photo)) {
								photo = "";
							}
						} catch (Exception e) {
						}
						// An already cached user for this account is updated in place, so fields
						// not set here survive; the nickname is stored as received, without URL
						// decoding.
						UserData user = BaseApplication.getNickPhotoUserByKey(account);
						if (user == null) {
							user = new UserData();
						}
						//重新保存
						user.setNick(nick);
						user.setAvatar(photo);
						user.setUsername(account);
						user.setUserObjId(userId);
						BaseApplication.putNickPhotoObjHM(account, user);
						BaseApplication.putNickPhotoObjHM(userId, user);
					}
				}
			}
		} 
	}
	
	public void parseUserPublicGroupListData(JSONObject jObj) {
		if (jObj != null && !jObj.equals("")) {
			JSONArray jArr = jObj.optJSONArray("infos");
			if (jArr != null && jArr.length() != 0) {
				// Both room caches are cleared only when the response holds at least one group; an
				// empty or missing "infos" array leaves the old rooms in place.
				BaseApplication.mRoomList.clear();
				BaseApplication.mRoomPhotoHm.clear();
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject obj = jArr.optJSONObject(i);
					String roomId = obj.optString("emGroupId");
					String roomName = obj.optString("circleName");
					String photo = "";
					try {
						JSONObject jPhotoJson = obj.optJSONObject("photo");
						// With no photo object this call throws inside the try block, which leaves
						// photo as "".
						photo = jPhotoJson.optString("fileMurl");
						if (StringUtil.isEmpty(photo)) {
							photo = "";
						}
					} catch (Exception e) {
					}
					
					// Room id and name are joined with a fixed separator, so id "g1" and name
					// "Heart" give "g1MESSAGE_TYPE_ROOMHeart"; the photo is keyed by room id
					// alone.
					String roomObj = roomId + "MESSAGE_TYPE_ROOM" + roomName;
					BaseApplication.mRoomList.add(roomObj);
					BaseApplication.mRoomPhotoHm.put(roomId, photo);
				}
			}
		} 
	}
}
