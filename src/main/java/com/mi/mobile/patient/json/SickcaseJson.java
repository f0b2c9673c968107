/*
 * Parses sick-case feeds into InfomationData, either as push batches that each hold a child list
 * of cases or as a flat list of cases. Both list methods append to a caller-supplied list. Text
 * fields are URL-decoded as UTF-8, and the raw text is kept when decoding fails.
 */
package com.mi.mobile.patient.json;

import com.mi.mobile.patient.data.InfomationData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SickcaseJson extends BaseJson{
	/**
	 * Each batch keeps pushTime as its modified time and pushId as its id. Batches without
	 * caseInfos are skipped, so infoList only gains batches that have items.
	 */
	public void paserSickcaseJson(JSONObject jsonObj,List<InfomationData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray == null || jArray.length() == 0){
			return ;
		}

		for(int i=0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			InfomationData info = new InfomationData();
			info.setModifiedTime(jObj.optString("pushTime"));
			info.setRemoteId(jObj.optString("pushId"));

			JSONArray itemArr = jObj.optJSONArray("caseInfos");
			if(itemArr == null || itemArr.length() <= 0){
				continue;
			}

			List<InfomationData> list = new ArrayList<InfomationData>();
			for(int j=0;j<itemArr.length();j++){
				JSONObject itemObj = itemArr.optJSONObject(j);
				list.add(paserInfo(itemObj));
			}
			info.setInfoList(list);
			infoList.add(info);
		}
	}

	public InfomationData paserInfo(JSONObject jObj){
		if(jObj == null || jObj.equals("")){
			return null;
		}
		InfomationData info = new InfomationData();
		info.setRemoteId(jObj.optString("_id"));
		//篇文件
		JSONArray fileArr = jObj.optJSONArray("files");
		if(fileArr != null && fileArr.length() > 0){
			JSONObject jFileObj = null;
			// The loop leaves jFileObj at the last entry, so only the final file is attached:
			// files [f0, f1] attaches f1.
			for(int i=0;i<fileArr.length();i++){
				jFileObj = fileArr.optJSONObject(i);
			}
			info.setFileData(parseFileData(jFileObj));
		}

		info.setCreateTime(jObj.optString("createTime"));
		try{
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"), "utf-8"));
		}catch(Exception e){
			info.setContent(jObj.optString("docAbstract"));
		}

		try{
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"), "utf-8"));
		}catch(Exception e){
			info.setWebUrl(jObj.optString("webUrl"));
		}

		try{
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		}catch(Exception e){
			info.setTitle(jObj.optString("title"));
		}
		return info;
	}

	public void paserSickcaseListModeJson(JSONObject jsonObj,List<InfomationData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray == null || jArray.length() == 0){
			return ;
		}

		// Here "infos" holds the cases themselves, one InfomationData each, with no batch level.
		for(int i=0;i<jArray.length();i++){
			JSONObject itemObj = jArray.optJSONObject(i);
			infoList.add(paserListModeInfo(itemObj));
		}
	}

	public InfomationData paserListModeInfo(JSONObject jObj){
		if(jObj == null || jObj.equals("")){
			return null;
		}
		InfomationData info = new InfomationData();
		info.setRemoteId(jObj.optString("_id"));
		info.setCreateTime(jObj.optString("createTime"));

		try{
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		}catch(Exception e){
			info.setTitle(jObj.optString("title"));
		}

		try{
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"), "utf-8"));
		}catch(Exception e){
			info.setContent(jObj.optString("docAbstract"));
		}

		try{
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"), "utf-8"));
		}catch(Exception e){
			info.setWebUrl(jObj.optString("webUrl"));
		}
		
		// The item is private only when isPrivate is exactly 1, and a missing grade reads as 0.
		info.setPrivate(jObj.optInt("isPrivate")==1?true:false);
		info.setGrade(jObj.optInt("grade"));
		/**
		 * 加载文件
		 */
		JSONArray fileArr = jObj.optJSONArray("files");
		// As in paserInfo, only the last file is attached; with no files, the item is returned
		// without file data.
		if(fileArr != null && fileArr.length() > 0){
			JSONObject jFileObj = null;
			for(int i=0;i<fileArr.length();i++){
				jFileObj = fileArr.optJSONObject(i);
			}
			info.setFileData(parseFileData(jFileObj));
		}else{
			return info;
		}
		return info;
	}
}
