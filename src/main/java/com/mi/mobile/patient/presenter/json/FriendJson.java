/*
 * Turns a user-search reply into UserData objects by handing each element of its infos array to
 * one UserJson; elements that parse to null are skipped.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.UserData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友搜索
 */
public class FriendJson extends BaseJson {

	/**
	 * 解析用户搜索结果 {infos:[用户]}，追加到 userList（不清空）。每个用户按 UserJson.parseUserInfoData
	 * 读取（_id, userAlia, mobile, photo{fileBurl}, userInfo{...}），并存入昵称头像表。
	 */
	public void paserSearchUserJson(JSONObject json, List<UserData> userList) {
		if (json == null || json.equals(""))
			return;
		JSONArray usersJson = json.optJSONArray("infos");
		// A missing or empty infos array leaves userList untouched, so callers clear it themselves
		// before a new search.
		if (usersJson != null && usersJson.length() > 0) {
			UserJson userJson = new UserJson();
			for (int i = 0; i < usersJson.length(); i++) {
				UserData user = userJson.parseUserInfoData(usersJson.optJSONObject(i));
				if (user != null) {
					userList.add(user);
				}
			}
		}
	}
}
