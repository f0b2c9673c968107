/*
 * Parses reply JSON into ReplyData using the inherited parseReplyJson. One method appends each
 * element of the "replys" array to a caller's list, and the other reads the single "reply" object,
 * returning null for null input.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.ReplyData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyJson extends BaseJson {
	public void paserReplyListJson(JSONObject jsonObj,List<ReplyData> infoList){
		if(jsonObj==null||jsonObj.equals("")){
			return;
		}
		
		JSONArray jArray = jsonObj.optJSONArray("replys");
		if(jArray==null||jArray.length()==0){
			return;
		}
		for(int i = 0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			ReplyData info = parseReplyJson(jObj);
			infoList.add(info);
		}
	}
	public ReplyData paserReplyJson(JSONObject jsonObj){
		if(jsonObj==null||jsonObj.equals("")){
			return null;
		}
		ReplyData info = parseReplyJson(jsonObj.optJSONObject("reply"));
		return info;
	}
	
}
