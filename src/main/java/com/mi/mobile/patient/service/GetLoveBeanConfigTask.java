/*
 * Fetches the love-bean rule config through LoveBeanAPi. On success, it replaces
 * BaseApplication.mLoveBeanConfigMap with the map the API produced, so other code reads the rules
 * from that shared field.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.LoveBeanAPi;

/**
 * 爱豆规则 （缓存）
 *
 */

public class GetLoveBeanConfigTask extends AsyncTask<String, String, String> {
	
	private LoveBeanAPi loveBeanApi;
	@Override
	protected void onPreExecute() {
		loveBeanApi = new LoveBeanAPi();
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		return loveBeanApi.getLoveBeanConfig(null);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// On failure the previous map stays in place.
		if(result.equals("Request Success")){
			BaseApplication.mLoveBeanConfigMap = loveBeanApi.getLoveBeanConfigMap();
		}
		super.onPostExecute(result);
	}
}
