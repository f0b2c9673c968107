/*
 * Asks GroupApi for recommended circles in the background. On success, it records in the shared
 * BaseApplication.hasRecommendGroup flag whether any came back.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.GroupApi;
import com.mi.mobile.patient.presenter.data.GroupData;

import java.util.List;

public class CheckRecommendGroupTask extends AsyncTask<String, String, String> {
	GroupApi groupApi = new GroupApi();
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
	
		return groupApi.getRecommCir("1", "3");
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The flag is left untouched on failure, so it keeps whatever value an earlier run set.
		if(result.equals("Request Success")){
			List<GroupData> groupList=groupApi.getmGroupInfoList();			
			if(groupList!=null&&groupList.size()>0)
				BaseApplication.hasRecommendGroup=true;
			else
				BaseApplication.hasRecommendGroup=false;
		}
		super.onPostExecute(result);
	}
}
