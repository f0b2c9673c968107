/*
 * Fetches the logged-in user's friend list and turns it into UserFriendsData objects.
 * getUserFriendList checks network and login, clears userFriends, GETs user/{id}/userFriends and,
 * on result 200, hands the response to parseJsonToBean. That parser fills the list and registers
 * each friend in BaseApplication's friend map. The list object is reused across calls, so read
 * getUserFriends after the call returns.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.UserFriendsData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendsApi extends BaseApi {

	/**
	 * Left at its previous value when the call returns early for no network or no login.
	 */
	private int responseCode = 200;
	private List<UserFriendsData> userFriends = new ArrayList<UserFriendsData>();

	public int getResponseCode() {
		return responseCode;
	}

	public List<UserFriendsData> getUserFriends() {
		return userFriends;
	}

	/**
	 * 获取用户好友列表接口
	 * */
	public String getUserFriendList() {
		//网络判断
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
				
		if(StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())){
			return "请登录";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId()+ "/userFriends");

		// Cleared before the request, so a failed or unparsable response leaves the list empty.
		userFriends.clear();
		String resultStr = null;
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject jsonObjAll = new JSONObject(resultJson);
			responseCode = jsonObjAll.optInt("result");
			if (responseCode == 200) {
				// 解析数据
				parseJsonToBean(jsonObjAll);

				resultStr = "Request Success";
			} else {
				LogUtil.log("i", "UserFriendsApi=============>userFriendsGet",
						jsonObjAll.optString("message"));
				resultStr = jsonObjAll.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		return resultStr;
	}

	/**
	 * 解析json
	 * */
	private void parseJsonToBean(JSONObject jsonObject) {
		JSONArray userSocJsonArr = jsonObject.optJSONArray("socResList");
		// A missing or empty "socResList" leaves the list empty, yet the caller still returns
		// "Request Success".
		if (userSocJsonArr == null || userSocJsonArr.length() == 0) {
			return;
		}

		for (int i = 0; i < userSocJsonArr.length(); i++) {
			JSONObject userSocObj = userSocJsonArr.optJSONObject(i);
			// Null entries are skipped; an entry is also skipped when it has no "userVo" object.
			if(userSocObj ==null || "".equals(userSocObj)){
				continue;
			}
			
			JSONObject userVoObj = userSocObj.optJSONObject("userVo");
			if(userVoObj==null || "".equals(userVoObj)){
				continue;
			}
			
			UserFriendsData userFriend = new UserFriendsData();
			// The remark name comes from the outer entry; every other field comes from the nested
			// userVo.
			userFriend.setRemarkName(userSocObj.optString("remarkName"));
			userFriend.setMobile(userVoObj.optString("mobile"));
			userFriend.setPhoto(userVoObj.optString("photo"));
			userFriend.setUserAlia(userVoObj.optString("userAlia"));
			userFriend.setUserId(userVoObj.optString("userId"));
			userFriends.add(userFriend);
			
			//将好友信息配置到BaseApplication
			BaseApplication.putFriendObjHm(userFriend.getUserId(), userFriend);
			BaseApplication.putFriendObjHm(userFriend.getMobile(), userFriend);
		}
	}

}
