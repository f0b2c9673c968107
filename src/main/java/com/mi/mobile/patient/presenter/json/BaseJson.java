/*
 * Shared helpers that the subclass parsers use to turn common nested JSON objects into file, user
 * and reply beans. parseReplyJson calls parseUserData for both the author and the addressed user.
 * Every parseUserData call with a non-empty userId also stores the user in an application-wide
 * map, so parsing has a side effect on shared state.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

public class BaseJson {
	protected BaseJson() {
	}

	/**
	 * Expects a non-null object; there is no null check here.
	 */
	protected FileData parseFileData(JSONObject json) {
		FileData info = new FileData();
		 
		info.setBigUrl(json.optString("fileBurl"));
		info.setSmallUrl(json.optString("fileSurl"));
        info.setMidUrl(json.optString("fileMurl"));
        info.setVoiceUrl(json.optString("soundUrl"));
        // Type 1 marks a voice file (soundUrl present); type 0 covers any other file.
        if (StringUtil.isEmpty(info.getVoiceUrl())) {
            info.setType(0);
        } else {
            info.setType(1);
        }
		return info;
	}

	protected UserData parseUserData(JSONObject json) {
		if (json == null || json.equals(""))
			return null;
		UserData user = new UserData();
        String userName = json.optString("account");
        String objId = json.optString("userId");
        user.setUsername(userName);
        user.setUserObjId(objId);
        // Nick, address and name arrive URL-encoded. If decoding throws, for example on a
        // malformed %-sequence, the raw text is stored instead.
        try {
			user.setNick(URLDecoder.decode(json.optString("userAlia"), "utf-8"));
		} catch (Exception e) {
			user.setNick(json.optString("userAlia"));
		}
		user.setMobile(json.optString("mobile"));
		// A non-empty mobile number replaces the account as username, so the account is only the
		// fallback.
		if (json.optString("mobile") != null && !json.optString("mobile").equals("")) {
			user.setUsername(json.optString("mobile"));
		}
		try {
			user.setAddress(URLDecoder.decode(json.optString("address"), "utf-8"));
		} catch (Exception e) {
			user.setAddress(json.optString("address"));
		}
		user.setSex(json.optInt("sex"));
		user.setBirthday(json.optString("birthday"));
		try {
			user.setName(URLDecoder.decode(json.optString("name"), "utf-8"));
		} catch (Exception e) {
			user.setName(json.optString("name"));
		}
		JSONObject jPhotoJson = json.optJSONObject("photo");
        if (jPhotoJson != null && !jPhotoJson.equals("")) {
            user.setAvatar(jPhotoJson.optString("fileSurl"));
        }
        // Users without an id are returned but not cached.
        if (objId != null && !objId.equals("")) {
	        BaseApplication.putNickPhotoObjHM(objId, user);
        }
		return user;
	}
	
	protected ReplyData parseReplyJson(JSONObject json) {
		if (json == null || json.equals(""))
			return null;
		ReplyData info = new ReplyData();
		info.setRemoteId(json.optString("_id"));
		info.setCreateTime(json.optString("createTime"));
        info.setContent(json.optString("content"));
        info.setUserData(parseUserData(json.optJSONObject("userVo")));
        // Any non-zero adoptType, such as 1 or 2, counts as adopted; a missing key gives 0, which
        // means not adopted.
        int adoptType = json.optInt("adoptType", 0);
		info.setAdopted(adoptType == 0 ? false : true);
        info.setToUserData(parseUserData(json.optJSONObject("parentVo")));
		return info;
	}
}
