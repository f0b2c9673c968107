/*
 * Turns server JSON for help posts into HelpInfoData objects, including each post's author, files,
 * interaction counters and replies. It also maps similar-document lists and code configuration
 * entries. List methods append to a caller-supplied list, while single-item methods return the
 * parsed object or null. Nested parts go through the BaseJson helpers parseUserData, parseFileData
 * and parseReplyJson. Text fields are URL-decoded as UTF-8, and the raw string is kept when
 * decoding fails.
 */
package com.mi.mobile.patient.json;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.data.CodeCfgData;
import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.data.HelpInfoData;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.data.UserData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpJson extends BaseJson{
	/**
	 * Appends one HelpInfoData per "helpInfos" entry to infoList in server order; it returns
	 * without touching the list when the array is missing or empty.
	 */
	public void paserHelpInfoJson(JSONObject jsonObj,List<HelpInfoData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("helpInfos");
		if(jArray == null || jArray.length() == 0){
			return ;
		}

		for(int i=0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			infoList.add(paserInfo(jObj));
		}
		//发送广播，加载头像
		Intent intent = new Intent("BROADCAST_NICKPHOTO_TASK");
		BaseApplication.getInstance().sendBroadcast(intent);
	}

	public HelpInfoData paserHelpDetailJson(JSONObject jsonObj){
		if(jsonObj == null || jsonObj.equals("")){
			return null;
		}
		return paserInfo(jsonObj);
	}

	public ReplyData paserReplyJson(JSONObject jsonObj){
		if(jsonObj == null || jsonObj.equals("")){
			return null;
		}
		return parseReplyJson(jsonObj.optJSONObject("reply"));
	}

	/**
	 * Missing numeric fields read as 0 and missing strings as empty, through optInt and optString.
	 */
	public HelpInfoData paserInfo(JSONObject jObj){
		if(jObj == null || jObj.equals("")){
			return null;
		}
		HelpInfoData info = new HelpInfoData();
		info.setRemoteId(jObj.optString("_id"));
		info.setStatus(jObj.optInt("status"));
		info.setCreateTime(jObj.optString("createTime"));
		try{
		// URLDecoder throws IllegalArgumentException on a malformed escape. So "50%" keeps its raw
		// text, while "a+b%21" becomes "a b!".
		info.setContent(URLDecoder.decode(jObj.optString("content"), "utf-8"));
		}catch(Exception e){
			info.setContent(jObj.optString("content"));
		}
		try{
		info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		}catch(Exception e){
			info.setTitle(jObj.optString("title"));
		}
		info.setReplyNum(jObj.optInt("count"));

		JSONObject flagVoJson = jObj.optJSONObject("interactFlagVo");
		if(flagVoJson != null && !flagVoJson.equals("")){
			// Collected is true only when collectFlag is exactly 1; without interactFlagVo the
			// flag stays at its default.
			info.setCollected(flagVoJson.optInt("collectFlag")==1);
		}

		JSONObject flagJson = jObj.optJSONObject("interactVo");
		if(flagJson != null && !flagJson.equals("")){
			info.setCollectNum(flagJson.optInt("collectNum"));
			info.setResaveNum(flagJson.optInt("shareNum"));
		}
		UserData userData = parseUserData(jObj.optJSONObject("userVo"));
		info.setUserData(userData);

		//篇文件
		JSONArray jsonArr = jObj.optJSONArray("files");
		if(jsonArr != null && jsonArr.length() > 0){
			List<FileData> fileList = new ArrayList<FileData>();
			for(int i=0;i<jsonArr.length();i++){
				JSONObject fileObj = jsonArr.optJSONObject(i);
				FileData file = parseFileData(fileObj);
				fileList.add(file);
			}
			info.setFileList(fileList);
		}
		
		JSONArray replyInfoArr = jObj.optJSONArray("replys");
		if(replyInfoArr != null && replyInfoArr.length() > 0){
			List<ReplyData> list = new ArrayList<ReplyData>();
			// Each non-adopted reply is inserted at index 0, which reverses server order, and the
			// adopted one is put in front afterwards. For replys [A, B adopted, C] the loop leaves
			// [C, A] and the final list is [B, C, A].
			ReplyData adoptedReplyData = null;//被采纳回复，放在第一位
			for(int i=0;i<replyInfoArr.length();i++){
				JSONObject jo = replyInfoArr.optJSONObject(i);
				if(jo != null && !jo.equals("")){
					ReplyData replyData = parseReplyJson(jo);
					if(replyData.getAdopted()){
						adoptedReplyData = replyData;
					}else{
						list.add(0,replyData);
					}
				}
			}
			if(adoptedReplyData != null){
				list.add(0, adoptedReplyData);
			}
			info.setReplyList(list);
		}

		/**
		 * 悬赏金额数量
		 */
		info.setRewardNum(jObj.optString("rewardNum","0"));
		info.setAdoptType(jObj.optInt("adoptType",0));
		
		return info;
	}

	/**
	 * Maps each "docs" entry onto a ReplyData by reusing its fields: the title goes into content,
	 * shareNum into the temporary count, and the first file's small URL into the temporary photo.
	 * Null entries are skipped.
	 */
	public void paserSimilarHelpDocJson(JSONObject jsonObj,List<ReplyData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("docs");
		if(jArray == null || jArray.length() == 0){
			return ;
		}

		for(int i=0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);

			if(jObj == null || jObj.equals("")){
				continue;
			}
			ReplyData data = new ReplyData();
			data.setRemoteId(jObj.optString("_id"));
			data.setCreateTime(jObj.optString("createTime"));
			data.setContent(jObj.optString("title"));
			data.setTmpDocType(jObj.optInt("docType"));
			data.setTmpWebUrl(jObj.optString("webUrl"));

			JSONObject flagJson = jObj.optJSONObject("interactVo");
			if(flagJson != null && !flagJson.equals("")){
				data.setTmpNum(flagJson.optInt("shareNum"));
			}

			//篇文件
			JSONArray fileArr = jObj.optJSONArray("files");
			if(fileArr != null && fileArr.length() > 0){
				JSONObject jFileObj = fileArr.optJSONObject(0);
				FileData file = parseFileData(jFileObj);
				data.setTmpPhoto(file.getSmallUrl());
			}
			infoList.add(data);
		}
	}

	@SuppressWarnings("null")
	public List<CodeCfgData> parseCodeCfg(JSONObject jsonObj) {
		if (jsonObj == null || jsonObj.equals("")) {
			return null;
		}
		JSONArray infos = jsonObj.optJSONArray("infos");
		List<CodeCfgData> codeCfgList = null;
		if(infos != null && infos.length() > 0) {
			codeCfgList = new ArrayList<CodeCfgData>();
			for (int index = 0; index < infos.length(); index++) {
				JSONObject infoObj = infos.optJSONObject(index);
				CodeCfgData code = new CodeCfgData(infoObj.optString("codeType"),infoObj.optString("codeKey"),infoObj.optString("codeVal"),infoObj.optString("note"));
				codeCfgList.add(code);
			}
		}
		return codeCfgList;
	}
}
