/*
 * Loads the current user's task list page by page and claims a task's reward, both through
 * blocking GET requests under userTask/ followed by the user id. taskListGet clears and refills
 * the shared list through TaskJson and updates the next-page flag. taskPickGet only updates the
 * response code. Results come back as a status string, with details held in the fields.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.TaskData;
import com.mi.mobile.patient.presenter.json.TaskJson;
import com.mi.mobile.patient.service.ListenNetState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskApi extends BaseApi {
	private int mResponseCode = 200;
	private boolean hasNextPage = false;
	private List<TaskData> mDataList = new ArrayList<TaskData>();
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	public List<TaskData> getDataList() {
		return mDataList;
	}
	
	public String taskListGet(String lastId, boolean checkNew) {
		String result;

		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("userTask/" + PreferenceUtils.getInstance().getUserObjId()
					+ "/taskList?lastId=" + lastId);
			// checkNew requests a single task instead of a page of 10, for example
			// lastId=1&pageSize=1.
			if(checkNew) {
				authorizeUrl.append("&pageSize=1");
			} else {
				authorizeUrl.append("&pageSize=10");
			}
			
			// Cleared before the request, so a failed or unparsable call leaves the list empty
			// rather than showing the previous page.
			mDataList.clear();
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					hasNextPage = json.optBoolean("hasNext");
					
					TaskJson parseJson = new TaskJson();
					parseJson.paserTaskListJson(json, mDataList);
					
					result = "Request Success";
				} else {
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}

		return result;
	}
	
	public String taskPickGet(String taskId) {
		String result;

		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			// The task id is a path segment, not a query parameter. Success is judged only by
			// result 200, and neither the list nor hasNextPage changes.
			authorizeUrl.append("userTask/" + PreferenceUtils.getInstance().getUserObjId()
					+ "/receRew/" + taskId);
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					result = "Request Success";
				} else {
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}

		return result;
	}
	
	private void testData() {
		mDataList.clear();
		for(int i = 0; i < 10; i++) {
			TaskData data = new TaskData();
			data.setFinished(true);
			data.setPicked(false);
			data.setLoveBeanNum(10);
			data.setRemoteId("ddd");
			data.setTitle("dddddd");
			data.setWebUrl("http:\\www.baidu.com");
			
			mDataList.add(data);
		}
	}
}
