/*
 * Parses dynamic posts and their replies into DynamicData and ReplyData. paserDynamicJson appends
 * one parsed post per element of "dynamic" to the caller's list and then sends a
 * "BROADCAST_NICKPHOTO_TASK" broadcast. paserDynamic fills the content, author, counters, praise
 * users, flags, files and replies, relying on the inherited parseUserData, parseFileData and
 * parseReplyJson. paserReplyJson parses a single reply, and paserReplyInfo appends a page of
 * replies in order.
 */
package com.mi.mobile.patient.presenter.json;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//dynamic贴子json解析
public class DynamicJson extends BaseJson {
	
	//解析dynamic贴子列表数据
	public void paserDynamicJson(JSONObject jsonObj, List<DynamicData> infoList) {
		if (jsonObj == null || jsonObj.equals("")) {
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("dynamic");
		if (jArray == null || jArray.length() == 0) {
			return ;
		}

		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObj = jArray.optJSONObject(i);
			infoList.add(paserDynamic(jObj));
		}
		
		// The broadcast is sent only after a non-empty array has been processed; the early returns
		// for a null object or an empty array skip it.
		Intent intent = new Intent("BROADCAST_NICKPHOTO_TASK");
		BaseApplication.getInstance().sendBroadcast(intent);
		return ;
	}
	
	//解析reply数据
	public ReplyData paserReplyJson(JSONObject jsonObj) {
		if (jsonObj == null || jsonObj.equals("")) {
			return null;
		}
		JSONObject replyInfoObj = jsonObj.optJSONObject("reply");
		// A missing "reply" key hands null to parseReplyJson.
		return parseReplyJson(replyInfoObj);
	}
	
	//解析单个dynamic贴子数据
	public DynamicData paserDynamic(JSONObject jObj) {
		if (jObj == null || jObj.equals("")) {
			return null;
		}
		
		DynamicData info = new DynamicData();
		info.setRemoteId(jObj.optString("_id"));
		
		info.setStatus(jObj.optInt("status"));
		try {
			// If decoding throws, the raw content string is stored instead.
			info.setContent(URLDecoder.decode(jObj.optString("content"), "utf-8"));
		} catch (Exception e) {
			info.setContent(jObj.optString("content"));
		}
		
		//解析用户信息
		JSONObject userJson = jObj.optJSONObject("userVo");
		UserData userData = parseUserData(userJson);
		info.setUserData(userData);
		
		info.setPraiseHNum(jObj.optInt("good"));
		info.setResaveNum(jObj.optInt("forward"));
		info.setReplyNum(jObj.optInt("count"));
		info.setCollectNum(jObj.optInt("collection"));
		info.setType(jObj.optInt("type"));
		info.setFundPayType(jObj.optInt("fundType"));
		info.setFundPayAmount(jObj.optString("fundAmount"));
		
		//解析点赞用户信息
		JSONArray praiseUserArr = jObj.optJSONArray("praiseMen");
		if (praiseUserArr != null && praiseUserArr.length() > 0) {
			List<UserData> users = new ArrayList<UserData>();
			for (int i = 0; i < praiseUserArr.length(); i++) {
				UserData user = parseUserData(praiseUserArr.optJSONObject(i));
				// Inserting at index 0 reverses the server order, so praiseMen [a, b, c] becomes
				// [c, b, a].
				users.add(0, user);
			}
			info.setPraiseUserList(users);
		}
		
		//interactFlag
		JSONObject introJson = jObj.optJSONObject("interactFlagVo");
		// Only a flag value of 1 counts as true; without interactFlagVo, the praised and collected
		// setters are not called.
		if (introJson != null && !introJson.equals("")) {
			info.setPraised(introJson.optInt("praiseFlag") == 1);
			info.setCollected(introJson.optInt("collectFlag") == 1);
		}
		
		info.setCreateTime(jObj.optString("createTime"));

		//解析图片和视频
		JSONArray jArr = jObj.optJSONArray("files");
		if (jArr != null && jArr.length() > 0) {
			List<FileData> fileList = new ArrayList<FileData>();
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject fileObj = jArr.optJSONObject(i);
				FileData file = parseFileData(fileObj);
				fileList.add(file);
			}
			info.setFileList(fileList);
		}

		JSONArray replyInfoArr = jObj.optJSONArray("replys");
		if (replyInfoArr != null && replyInfoArr.length() > 0) {
			List<ReplyData> list = new ArrayList<ReplyData>();
			for (int i = 0; i < replyInfoArr.length(); i++) {
				JSONObject jo = replyInfoArr.optJSONObject(i);
				// Null reply elements are skipped here, whereas null file elements above are still
				// passed to parseFileData.
				if (jo == null || jo.equals("")) {
					continue;
				}
				ReplyData replyInfo = parseReplyJson(jo);
				// Replies are also reversed here, while paserReplyInfo keeps the server order.
				list.add(0, replyInfo);
			}
			info.setReplyList(list);
		}
		
		return info;
	}
	
	//解析贴子的回复信息
	public void paserReplyInfo(JSONObject jObj, List<ReplyData> list) {
		if (jObj == null || jObj.equals("")) {
			return ;
		}
		
		JSONArray replyInfoArr = jObj.optJSONArray("replys");
		if (replyInfoArr == null || replyInfoArr.length() <= 0) {
			return ;
		}
		
		for (int i = 0; i < replyInfoArr.length(); i++) {
			JSONObject jo = replyInfoArr.optJSONObject(i);
			if (jo == null || jo.equals("")) {
				continue;
			}
			
			ReplyData replyInfo = parseReplyJson(jo);
			// Appends to the caller's list, so successive pages accumulate; nothing is cleared
			// first.
			list.add(replyInfo);
		}
	}
}
