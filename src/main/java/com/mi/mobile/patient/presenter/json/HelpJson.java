/*
 * Turns server JSON for help requests into HelpInfoData, ReplyData and CodeCfgData objects, using
 * the inherited reply, user and file parsers. The list methods read a named array ("helpInfos" or
 * "docs") and append one parsed item per element to a list the caller supplies, so entries already
 * in it are kept. The detail methods return a single object, or null for null input. paserInfo
 * builds each help item, both for list entries and for the detail view. Text fields are
 * URL-decoded as UTF-8, and the raw value is kept when decoding throws.
 */
package com.mi.mobile.patient.presenter.json;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.data.CodeCfgData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpJson extends BaseJson {
	/**
	 * 解析求助信息列表。
	 * @param jsonObj
	 * @param infoList
	 */
	public void paserHelpInfoJson(JSONObject jsonObj,List<HelpInfoData> infoList) {
		if(jsonObj==null||jsonObj.equals("")){
			return;
		}
		
		JSONArray jArray = jsonObj.optJSONArray("helpInfos");
		if(jArray==null||jArray.length()==0){
			return;
		}
		// Each element goes through paserInfo, which returns null for a non-object element, so
		// infoList can receive null entries.
		for(int i = 0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			HelpInfoData info = paserInfo(jObj);
			infoList.add(info);
		}
		// The broadcast is sent only after the loop has run; a missing or empty array returns
		// earlier without sending it.
		Intent intent = new Intent("BROADCAST_NICKPHOTO_TASK");
    	BaseApplication.getInstance().sendBroadcast(intent);
	}
	
	public HelpInfoData paserHelpDetailJson(JSONObject jsonObj){
		if(jsonObj==null||jsonObj.equals("")){
			return null;
		}
		HelpInfoData info = paserInfo(jsonObj);
		return info;
	}
	
	public ReplyData paserReplyJson(JSONObject jsonObj){
		if(jsonObj==null||jsonObj.equals("")){
			return null;
		}
		
		// The reply sits under the "reply" key; when that key is missing, null is passed on to
		// parseReplyJson.
		JSONObject obj = jsonObj.optJSONObject("reply");
		ReplyData info = parseReplyJson(obj);
		return info;
	}
	
	/**
	 * Missing keys fall back to the optString default of an empty string and the optInt default of
	 * 0.
	 */
	public HelpInfoData paserInfo(JSONObject jObj){
		if(jObj==null||jObj.equals("")){
			return null;
		}
		HelpInfoData info = new HelpInfoData();
		info.setRemoteId(jObj.optString("_id"));
		info.setStatus(jObj.optInt("status"));
		String createTime = jObj.optString("createTime");
		info.setCreateTime(createTime);
		try {
			// A decode failure, such as a malformed percent sequence, falls back to the raw
			// string.
			String des = URLDecoder.decode(jObj.optString("content"), "utf-8");
			info.setContent(des);
		} catch (Exception e) {
			info.setContent(jObj.optString("content"));
		}
		try {
			String des = URLDecoder.decode(jObj.optString("title"), "utf-8");
			info.setTitle(des);
		} catch (Exception e) {
			info.setTitle(jObj.optString("title"));
		}
		
		info.setReplyNum(jObj.optInt("count"));
		
		// A collectFlag of 1 marks the item as collected and any other value as not collected;
		// when the object is absent the setter is not called at all.
		JSONObject interFlagJson = jObj.optJSONObject("interactFlagVo");
		if(interFlagJson!=null&&!interFlagJson.equals("")){
			info.setCollected(interFlagJson.optInt("collectFlag")==1);
		}
		
		JSONObject flagJson = jObj.optJSONObject("interactVo");
		if(flagJson!=null&&!flagJson.equals("")){
			info.setCollectNum(flagJson.optInt("collectNum"));
			info.setResaveNum(flagJson.optInt("shareNum"));
		}
		
		UserData userData = parseUserData(jObj.optJSONObject("userVo"));
		info.setUserData(userData);
		
		JSONArray jsonArr = jObj.optJSONArray("files");
		if(jsonArr!=null&&jsonArr.length()>0){
			List<FileData> fileList = new ArrayList<FileData>();
			for(int i=0;i<jsonArr.length();i++){
				JSONObject fileObj = jsonArr.optJSONObject(i);
				FileData file = parseFileData(fileObj);
				fileList.add(file);
			}
			info.setFileList(fileList);
		}
		
		// Each non-adopted reply is inserted at index 0, which reverses server order, and the
		// adopted reply is placed at the head afterwards. Example: A, B (adopted), C becomes B, C,
		// A.
		JSONArray replyInfoArr = jObj.optJSONArray("replys");
		if(replyInfoArr!=null&&replyInfoArr.length()>0){
			List<ReplyData> list = new ArrayList<ReplyData>();
			ReplyData adoptedReplyData = null;
			for(int i=0;i<replyInfoArr.length();i++){
				JSONObject jo = replyInfoArr.optJSONObject(i);
				if(jo!=null&&!jo.equals("")){
					ReplyData replyData = parseReplyJson(jo);
					// Only one adopted reply is kept: a later adopted reply replaces an earlier
					// one, and the earlier one is not added to the list.
					if(replyData.getAdopted()){
						adoptedReplyData = replyData;
					}else{
						list.add(0, replyData);
					}
				}
			}
			if(adoptedReplyData!=null){
				list.add(0,adoptedReplyData);
			}
			info.setReplyList(list);
		}
		// rewardNum is kept as a string that defaults to "0", and adoptType as an int that
		// defaults to 0.
		info.setRewardNum(jObj.optString("rewardNum","0"));
		info.setAdoptType(jObj.optInt("adoptType",0));
		return info;
	}
	
	/**
	 * 解析求助相似文档信息列表。
	 * @param jsonObj
	 * @param infoList
	 */
	public void paserSimilarHelpDocJson(JSONObject jsonObj,List<ReplyData> infoList) {
		if(jsonObj==null||jsonObj.equals("")){
			return;
		}
		
		// Similar documents are mapped onto ReplyData, with the title used as content and the tmp
		// fields holding type, link, share count and photo; non-object elements are skipped.
		JSONArray jArray = jsonObj.optJSONArray("docs");
		if(jArray==null||jArray.length()==0){
			return;
		}
		for(int i = 0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			if(jObj==null||jObj.equals("")){
				continue;
			}
			ReplyData info = new ReplyData();
			info.setRemoteId(jObj.optString("_id"));
			info.setCreateTime(jObj.optString("createTime"));
			info.setContent(jObj.optString("title"));
			info.setTmpDocType(jObj.optInt("docType"));
			info.setTmpWebUrl(jObj.optString("webUrl"));
			JSONObject flagJson = jObj.optJSONObject("interactVo");
			if(flagJson!=null&&!flagJson.equals("")){
				info.setTmpNum(flagJson.optInt("shareNum"));
			}
			
			JSONArray fileArr = jObj.optJSONArray("files");
			if(fileArr!=null&&fileArr.length()>0){
				// Only the first file supplies the thumbnail, through its small URL.
				JSONObject jFileObj = fileArr.optJSONObject(0);
				FileData file = parseFileData(jFileObj);
				info.setTmpPhoto(file.getSmallUrl());
			}
			
			infoList.add(info);
		}
	}
	
	public List<CodeCfgData> parseCodeCfg(JSONObject rowData){
		if (rowData == null||rowData.equals("")) {
			return null;
		}
		// Returns null rather than an empty list when "infos" is missing or empty.
		List<CodeCfgData> codeCfgList = null;
		JSONArray infos = rowData.optJSONArray("infos");
		if(infos!=null&&infos.length()>0){
			codeCfgList = new ArrayList<CodeCfgData>();
			for(int index = 0;index<infos.length();index++){
				JSONObject infoObj = infos.optJSONObject(index);
				CodeCfgData cfg = new CodeCfgData(infoObj.optString("codeType"),
						infoObj.optString("codeKey"),
						infoObj.optString("codeVal"),
						infoObj.optString("note"));
				codeCfgList.add(cfg);
			}
		}
		return codeCfgList;
	}
}
