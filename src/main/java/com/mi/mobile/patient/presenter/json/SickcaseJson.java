/*
 * Parses medical-record list JSON into InfomationData. It has two shapes: push groups that each
 * nest a list of records, and a flat list-mode record list. Text fields are URL-decoded as UTF-8,
 * and when decoding throws, the raw string is kept. One attached file per record is handed to the
 * inherited parseFileData.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.InfomationData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SickcaseJson extends BaseJson{

	/**
	 * 解析病历本列表数据
	 * @param jsonObj
	 * @param infoList
	 */
	public void paserSickcaseJson(JSONObject jsonObj,List<InfomationData> infoList){
		// Each "infos" entry becomes a group keyed by "pushId" whose child records come from
		// paserInfo. A group is added only when its "caseInfos" array is non-empty.
		if(jsonObj == null || jsonObj.equals("")){
			return;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray!=null && jArray.length()!=0){
			JSONObject jObj;
			for(int i=0;i<jArray.length();i++){
				jObj = jArray.optJSONObject(i);
				InfomationData info = new InfomationData();
				info.setRemoteId(jObj.optString("pushId"));
				JSONArray itemArr = jObj.optJSONArray("caseInfos");
				if(itemArr!=null && itemArr.length()>0){
					List<InfomationData> list = new ArrayList<InfomationData>();
					for(int j=0;j<itemArr.length();j++){
						JSONObject itemObj = itemArr.optJSONObject(j);
						list.add(paserInfo(itemObj));
					}
					info.setInfoList(list);
					infoList.add(info);
				}
			}
		}
	}
	public InfomationData paserInfo(JSONObject jObj){
		if(jObj == null || jObj.equals("")){
			return null;
		}
		InfomationData info = new InfomationData();
		info.setRemoteId(jObj.optString("_id"));
		JSONArray fileArr = jObj.optJSONArray("files");
		if(null != fileArr && fileArr.length() > 0){
			JSONObject jFileObj = null;
			for(int i = 0;i<fileArr.length();i++){
				jFileObj = fileArr.optJSONObject(i);
			}
			info.setFileData(parseFileData(jFileObj));
		}
		info.setCreateTime(jObj.optString("createTime"));
		// URLDecoder also turns "+" into a space, so "a%20b+c" becomes "a b c". A malformed escape
		// such as a lone "%" throws, and the catch then stores the undecoded value instead.
		try{
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"),"utf-8"));
		}catch (Exception e) {
			info.setContent(jObj.optString("docAbstract"));
		}
		try{
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"),"utf-8"));
		}catch (Exception e) {
			info.setWebUrl(jObj.optString("webUrl"));
		}
		try{
			info.setTitle(URLDecoder.decode(jObj.optString("title"),"utf-8"));
		}catch (Exception e) {
			info.setTitle(jObj.optString("title"));
		}
		return info;
	}
	
	
	/**
	 * 解析资料列表数据
	 * @param jsonObj
	 * @param infoList
	 */
	public void paserSickcaseListModeJson(JSONObject jsonObj,List<InfomationData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray!=null && jArray.length()!=0){
			JSONObject itemObj;
			for(int i=0;i<jArray.length();i++){
				itemObj = jArray.optJSONObject(i);
				infoList.add(paserListModeInfo(itemObj));
			}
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
			info.setTitle(URLDecoder.decode(jObj.optString("title"),"utf-8"));
		}catch (Exception e) {
			info.setTitle(jObj.optString("title"));
		}
		try{
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"),"utf-8"));
		}catch (Exception e) {
			info.setContent(jObj.optString("docAbstract"));
		}
		try{
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"),"utf-8"));
		}catch (Exception e) {
			info.setWebUrl(jObj.optString("webUrl"));
		}
		// Only an "isPrivate" value of exactly 1 marks the record private; missing or other values
		// give false. A missing grade gives 0.
		info.setPrivate(jObj.optInt("isPrivate")==1?true:false);
		info.setGrade(jObj.optInt("grade"));
		JSONArray fileArr = jObj.optJSONArray("files");
		if(null != fileArr && fileArr.length() > 0){
			JSONObject jFileObj = null;
			for(int i = 0;i<fileArr.length();i++){
				jFileObj = fileArr.optJSONObject(i);
			}
			info.setFileData(parseFileData(jFileObj));
		}
		return info;
	}
}
