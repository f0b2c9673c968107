/*
 * Turns document responses into DocumentData objects. paserDocumentJson walks the "infos" array
 * and appends one result per element to the caller's list, delegating each element to
 * paserDocument. paserDocument fills the text fields, which are URL-decoded as UTF-8 with the raw
 * string kept if decoding throws. It also fills the counters and flags, the author through the
 * inherited parseUserData, one file through parseFileData, and a comma-joined category string.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.UserData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//document json解析
public class DocumentJson extends BaseJson {
	//解析document列表数据
	public void paserDocumentJson(JSONObject jsonObj, List<DocumentData> infoList) {
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if (jArray == null || jArray.length() == 0) {
			return ;
		}
		
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObj = jArray.optJSONObject(i);
			// A null element adds a null entry, because paserDocument returns null for it; entries
			// keep the array's order and are appended after whatever the list already holds.
			infoList.add(paserDocument(jObj));
		}
		return ;
	}
	
	//解析单个科普文档数据
	public DocumentData paserDocument(JSONObject jObj) {
		if(jObj == null || jObj.equals("")){
			return null;
		}
		
		DocumentData info = new DocumentData();
		info.setRemoteId(jObj.optString("_id"));
		info.setCreateTime(jObj.optString("createTime"));
		
		try {
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		} catch (Exception e) {
			info.setTitle(jObj.optString("title"));
		}
		try {
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"), "utf-8"));
		} catch (Exception e) {
			info.setContent(jObj.optString("docAbstract"));
		}
		try {
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"), "utf-8"));
		} catch (Exception e) {
			info.setWebUrl(jObj.optString("webUrl"));
		}
		info.setGrade(jObj.optInt("grade"));
		
		JSONObject flagJson = jObj.optJSONObject("interactVo");
		if (flagJson != null && !flagJson.equals("")) {
			info.setViewNum(flagJson.optInt("pageView"));
			info.setShareNum(flagJson.optInt("shareNum"));
			info.setCollect(flagJson.optInt("collectFlag") == 1);
		}
		
		// When present, interactFlagVo's collectFlag overwrites the value read from interactVo, so
		// it wins; only the value 1 counts as collected.
		JSONObject interFlagJson = jObj.optJSONObject("interactFlagVo");
		if (interFlagJson != null && !interFlagJson.equals("")) {
			info.setCollect(interFlagJson.optInt("collectFlag") == 1);
		}
		
		info.setPrivate(jObj.optInt("isPrivate") == 1);
		info.setReplyNum(jObj.optInt("count"));
		
		//解析用户信息
		JSONObject userJson = jObj.optJSONObject("userVo");
		UserData userData = parseUserData(userJson);
		info.setUserData(userData);
		
		//解析图片和视频
		JSONArray fileArr = jObj.optJSONArray("files");
		if (fileArr != null && fileArr.length() > 0) {
			JSONObject jFileObj = null;
			// The loop keeps only the last element, so for files [a, b, c] only c is passed to
			// parseFileData and stored.
			for (int i = 0; i < fileArr.length(); i++) {
				jFileObj = fileArr.optJSONObject(i);
			}
			FileData fileData = parseFileData(jFileObj);
			info.setFileData(fileData);
		}
		
		//sort names
		JSONArray diseaseNameArr = jObj.optJSONArray("sortNames");
		// nameStr stays "" when sortNames is missing or empty, so the catalog info is never null;
		// for ["x","y"] it becomes "x,y" and the names list holds both entries.
		String nameStr = "";
		if (diseaseNameArr != null && diseaseNameArr.length() > 0) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < diseaseNameArr.length(); i++) {
				String name = diseaseNameArr.optString(i);
				names.add(name);
				if (i == diseaseNameArr.length()-1) {
					nameStr += name;
				} else {
					nameStr += name + ",";
				}
			}
			info.setDiseaseNames(names);
		}
		info.setCatalogInfo(nameStr);
		
		return info;
	}
}
