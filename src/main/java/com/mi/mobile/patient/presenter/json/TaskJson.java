/*
 * Maps each entry of a task-list response's "infos" array to a TaskData and appends it to the
 * caller's list.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.TaskData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskJson extends BaseJson{

	public void paserTaskListJson(JSONObject jsonObj,List<TaskData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray!=null && jArray.length()!=0){
			JSONObject jObj;
			for(int i=0;i<jArray.length();i++){
				jObj = jArray.optJSONObject(i);
				TaskData data = new TaskData();
				data.setRemoteId(jObj.optString("taskId"));
				// Status codes use 2 as the true value. Any other number, including the 0 returned
				// for a missing key, means not finished or not picked.
				data.setFinished(jObj.optInt("sucornot")==2);
				data.setPicked(jObj.optInt("receive")==2);
				data.setTitle(jObj.optString("taskName"));
				data.setLoveBeanNum(jObj.optInt("axdNum"));
				data.setWebUrl(jObj.optString("taskUrl"));
				infoList.add(data);
			}
		}
	}
}
