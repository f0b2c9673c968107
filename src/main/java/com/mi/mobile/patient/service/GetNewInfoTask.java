/*
 * Checks for tasks through TaskApi. On success, it stores 1 or 0 under key 11 in BaseApplication's
 * new-info map, then broadcasts BROADCAST_TAB_NEWINFO_REFRESH so listeners can refresh.
 */
package com.mi.mobile.patient.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.TaskApi;
import com.mi.mobile.patient.presenter.data.TaskData;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.List;

public class GetNewInfoTask extends AsyncTask<Integer, String, String> {
	
	TaskApi taskApi = null;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		taskApi = new TaskApi();
		LogUtil.log("i", "GetNewInfoTask=============>", "get unread num info");
	}
	
	@Override
	protected String doInBackground(Integer... mParams) {
		
		return taskApi.taskListGet("", true);
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result.equals("Request Success")){
			List<TaskData> dataList = taskApi.getDataList();
			// Any non-empty list stores 1 whatever its size; for example, three tasks still store
			// 1.
			if(dataList.size()>0){
				BaseApplication.getNewInfoHM().put(11, 1);
			}else{
				BaseApplication.getNewInfoHM().put(11, 0);
			}
			
			Intent intent = new Intent("BROADCAST_TAB_NEWINFO_REFRESH");
			BaseApplication.getInstance().sendBroadcast(intent);
		}else{
			// On failure the stored flag keeps its previous value and no broadcast is sent.
			LogUtil.log("i", "GetNewInfoTask=============>", "get unread num info failed");
		}
		super.onPostExecute(result);
	}
}
