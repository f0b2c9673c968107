/*
 * Fetches the home-page banner info through AppApi. On success, it sends the
 * BROADCAST_INDEX_BANNER_REFRESH broadcast so registered receivers can reload; failure is silent.
 */
package com.mi.mobile.patient.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.AppApi;

public class GetIndexBannersAsyncTask extends AsyncTask<String, String, String> {
	
	AppApi appApi = null;
	@Override
	protected void onPreExecute() {
		appApi = new AppApi();
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... mParams) {
		
		return appApi.bannerInfoGet();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result.equals("Request Success")){
			// The intent carries only the action and no banner data.
			Intent intent = new Intent("BROADCAST_INDEX_BANNER_REFRESH");
			BaseApplication.getInstance().sendBroadcast(intent);
		}

		super.onPostExecute(result);
	}
}
