/*
 * Requests the user's config info through ConfigApi in the background. This task only logs a
 * failure and does nothing else with the result.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.presenter.api.ConfigApi;
import com.mi.mobile.patient.utils.LogUtil;

public class GetConfigInfoTask extends AsyncTask<Integer, String, String> {
	
	ConfigApi restApi = null;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		restApi = new ConfigApi();
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		return restApi.mineConfigInfoGet();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result.equals("Request Success")){
			
		}else{
			LogUtil.log("i", "GetConfigInfoTask=============>", "get config info failed");
		}
		super.onPostExecute(result);
	}
}
