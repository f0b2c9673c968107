/*
 * Parses reply lists and single replies by handing each reply object to the shared parseReplyJson,
 * appending list results in server order.
 */
package com.mi.mobile.patient.json;

import com.mi.mobile.patient.data.ReplyData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyJson extends BaseJson{
	public void paserReplyListJson(JSONObject jsonObj,List<ReplyData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("replys");
		if(jArray == null || jArray.length() == 0){
			return ;
		}

		for(int i=0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			infoList.add(parseReplyJson(jObj));
		}
	}

	public ReplyData paserReplyJson(JSONObject jsonObj){
		if(jsonObj == null || jsonObj.equals("")){
			return null;
		}
		// A single reply is nested under the "reply" key.
		return parseReplyJson(jsonObj.optJSONObject("reply"));
	}
}
