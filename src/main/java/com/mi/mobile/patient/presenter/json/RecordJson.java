/*
 * Parses electronic medical record JSON into RecordData objects. paserRecordJson appends one
 * record per element of the "infos" array to the caller's list, then sends a broadcast with the
 * action BROADCAST_NICKPHOTO_TASK. paserRecordDataJson parses a single record by delegating to
 * paserRecordData, which decodes the text fields and collects the attached files.
 */
package com.mi.mobile.patient.presenter.json;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.RecordData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子病历Json解析。
 */
public class RecordJson extends BaseJson {

	public void paserRecordJson(JSONObject jsonObj,List<RecordData> infoList) {
		if(jsonObj==null||jsonObj.equals("")){
			return;
		}
		
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray==null||jArray.length()==0){
			return;
		}
		for(int i = 0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			// A non-object element produces a null record that is still added to the list.
			RecordData info = paserRecordData(jObj);
			infoList.add(info);
		}
		Intent intent = new Intent("BROADCAST_NICKPHOTO_TASK");
    	BaseApplication.getInstance().sendBroadcast(intent);
	}
	
	public RecordData paserRecordDataJson(JSONObject jsonObj){
		RecordData info = paserRecordData(jsonObj);
		return info;
	}

	public RecordData paserRecordData(JSONObject jObj){
		if(jObj==null||jObj.equals("")){
			return null;
		}
		RecordData info = new RecordData();
		// The record id comes from caseId, not from _id.
		info.setRemoteId(jObj.optString("caseId"));
		try {
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		} catch (Exception e) {
			info.setTitle(jObj.optString("title"));
		}
		
		try {
			info.setContent(URLDecoder.decode(jObj.optString("content"), "utf-8"));
		} catch (Exception e) {
			info.setContent(jObj.optString("content"));
		}
		// sex defaults to 0 when absent.
		info.setSex(jObj.optInt("sex"));
		info.setBirthday(jObj.optString("birthday"));
		try {
			info.setName(URLDecoder.decode(jObj.optString("name"), "utf-8"));
		} catch (Exception e) {
			info.setName(jObj.optString("name"));
		}
		info.setCreateTime(jObj.optString("createTime"));
		JSONArray jArr = jObj.optJSONArray("files");
		if(jArr!=null&&jArr.length()>0){
			List<FileData> fileList = new ArrayList<FileData>();
			for(int i=0;i<jArr.length();i++){
				JSONObject fileObj = jArr.optJSONObject(i);
				FileData file = parseFileData(fileObj);
				// Every file is added to the list, but only files without a voice URL can supply
				// the cover photo, and the first such file's small URL is used.
				if(file.getVoiceUrl()!=null&&!file.getVoiceUrl().equals("")){
					fileList.add(file);
				}else{
					fileList.add(file);
					if(info.getPhoto()==null||info.getPhoto().equals("")){
						info.setPhoto(file.getSmallUrl());
					}
				}
			}
			info.setFileList(fileList);
		}
		return info;
	}
}
