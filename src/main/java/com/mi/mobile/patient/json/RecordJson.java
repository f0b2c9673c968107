/*
 * Parses records into RecordData objects, each with a title, content, name, sex, birthday and
 * files. Records are either appended to a caller's list or returned one at a time. Text fields are
 * URL-decoded as UTF-8, and the raw text is kept when decoding fails.
 */
package com.mi.mobile.patient.json;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.data.RecordData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordJson extends BaseJson{
	public void paserRecordJson(JSONObject jsonObj,List<RecordData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray == null || jArray.length() == 0){
			return ;
		}

		for(int i=0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			infoList.add(paserRecordData(jObj));
		}
		
		//发送广播，加载头像
		Intent intent = new Intent("BROADCAST_NICKPHOTO_TASK");
		BaseApplication.getInstance().sendBroadcast(intent);
	}
	
	public RecordData paserRecordDataJson(JSONObject jsonObj){
		return paserRecordData(jsonObj);
	}

	public RecordData paserRecordData(JSONObject jObj){
		if(jObj == null || jObj.equals("")){
			return null;
		}
		RecordData info = new RecordData();
		// The record id comes from "caseId", not from "_id" as in the other parsers.
		info.setRemoteId(jObj.optString("caseId"));

		try{
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		}catch(Exception e){
			info.setTitle(jObj.optString("title"));
		}

		try{
			info.setContent(URLDecoder.decode(jObj.optString("content"), "utf-8"));
		}catch(Exception e){
			info.setContent(jObj.optString("content"));
		}

		info.setSex(jObj.optInt("sex"));
		info.setBirthday(jObj.optString("birthday"));
		try{
			info.setName(URLDecoder.decode(jObj.optString("name"), "utf-8"));
		}catch(Exception e){
			info.setName(jObj.optString("name"));
		}

		info.setCreateTime(jObj.optString("createTime"));

		//篇文件
		JSONArray jArr = jObj.optJSONArray("files");
		if(jArr != null && jArr.length() > 0){
			List<FileData> fileList = new ArrayList<FileData>();
			for(int i=0;i<jArr.length();i++){
				JSONObject fileObj = jArr.optJSONObject(i);
				FileData file = parseFileData(fileObj);
				
				// 非音频文件的第一张小图作为封面
				if (file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")) {
					fileList.add(file);
				}else{
					fileList.add(file);
					if (info.getPhoto() == null || info.getPhoto().equals("")) {
						info.setPhoto(file.getSmallUrl());
					}
				}
			}
			info.setFileList(fileList);
		}
		
		return info;
	}

}
