/*
 * Fetches the signed-in user's friend list over HTTP and turns it into UserFriendsData objects.
 * getUserFriendList first checks the network and the login, then clears the shared userFriends
 * list and sends a GET. It stores the server's "result" code in responseCode, and on code 200
 * hands the JSON to parseJsonToBean. That method fills the list and also writes each friend into
 * BaseApplication's friend map and nick/photo map. Callers read the returned text first, then
 * getUserFriends and getResponseCode, which reflect only the most recent call.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.data.UserFriendsData;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 请求该用户的好友列表 */

public class UserFriendsApi extends BaseApi{
	
	/**
	 * Starts at 200 and is overwritten only once a response parses as JSON, so the early network
	 * and login returns leave the previous value in place.
	 */
	private int responseCode = 200;
	/**
	 * One list is reused by every call, and getUserFriends hands out this same instance, so a
	 * caller holding it sees it emptied at the next request.
	 */
	private List<UserFriendsData> userFriends = new ArrayList<UserFriendsData>();
	
	

	public int getResponseCode() {
		return responseCode;
	}

	public List<UserFriendsData> getUserFriends() {
		return userFriends;
	}

	/**
	 * 返回string说明，若为Request Success，则请求成功
	 * @return
	 */
	public String getUserFriendList() {
		if (!ListenNetState.haveInternet()) {
			 return "网络连接失败，请检查网络设置";
		}
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
			return "请登录";
		}
		
		StringBuilder builder = new StringBuilder(ConstData.GENERAL_URL);
		builder.append("user" + "/" 
				                + PreferenceUtils.getInstance().getUserObjId() + "/" +
				                "userFriends");
		
		// Cleared before the request, so a failed or unparsable response leaves an empty list
		// rather than the previous friends.
		userFriends.clear();
		
		String resultString = HttpUtils.httpGet(builder.toString());
		try {
			JSONObject responseJo = new JSONObject(resultString);
			responseCode = responseJo.optInt("result");
			if (responseCode == 200) {
				/** 成功请求的数据 */
				parseJsonToBean(responseJo);
				return "Request Success";
			} else {
				/** 打印请求的失败错误代码信息 */
				LogUtil.log("i", "UserFriendsApi=============>userFriendsGet",
						responseJo.optString("message"));
				return responseJo.optString("message");
			}
			
		} catch (Exception e) {
			// An empty or non-JSON body ends up here and yields the parse-error text "解析异常"
			// instead of "Request Success".
			e.printStackTrace();
			return "解析异常";
		}
	}
	
	/** 解析json数据 */
	private void parseJsonToBean(JSONObject jsonObject){
		
		// A missing or empty socResList leaves the list empty while getUserFriendList still
		// reports success.
		JSONArray userSocJsonArr = jsonObject.optJSONArray("socResList");
		if (userSocJsonArr == null || userSocJsonArr.length() == 0) {
			return;
		}
		
		for (int i = 0; i < userSocJsonArr.length(); i ++) {
			JSONObject userSocObj = userSocJsonArr.optJSONObject(i);
			if (userSocObj == null || "".equals(userSocObj)) {
				continue;
			}
			
			/** 因为筛选条件是userVo存在就添加 */
			JSONObject userVoObj = userSocObj.optJSONObject("userVo");
			if (userVoObj == null || "".equals(userVoObj)) {
				continue;
			}
			UserFriendsData userFriend = new UserFriendsData();
			userFriend.setRemarkName(userSocObj.optString("remarkName"));
			userFriend.setMobile(userVoObj.optString("mobile"));
			userFriend.setUserAlia(userVoObj.optString("userAlia"));
			userFriend.setUserId(userVoObj.optString("userId"));
			String photo = "";
			try {
				// If "photo" is absent, optJSONObject returns null and the chained call throws;
				// the empty catch below keeps photo as "".
				photo =  userVoObj.optJSONObject("photo").optString("fileMurl");
				if (StringUtil.isEmpty(photo)) {
					photo = "";
				}
			} catch (Exception e) {
			}
			userFriend.setPhoto(photo);
			userFriends.add(userFriend);
			/** 放入用户备注表中 */
			BaseApplication.putFriendObjHm(userFriend.getUserId(), userFriend);
			BaseApplication.putFriendObjHm(userFriend.getMobile(), userFriend);
			
			/** 放入用户信息表中，方便通过userId查询用户相关信息 */
			// 如果存在，则更新数据。否则重新创建并添加
			UserData user = BaseApplication.getNickPhotoUserByKey(userVoObj.optString("userId"));
			if (user == null) {
				user =  new UserData();
			}
			user.setNick(userVoObj.optString("userAlia"));
			user.setAvatar(photo);
			user.setUsername(userVoObj.optString("mobile"));
			user.setUserObjId(userVoObj.optString("userId"));
			BaseApplication.putNickPhotoObjHM(userVoObj.optString("mobile"), user);
			BaseApplication.putNickPhotoObjHM(userVoObj.optString("userId"), user);
		}
		
	}
	
}
