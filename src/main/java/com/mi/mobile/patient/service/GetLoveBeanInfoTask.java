/*
 * Requests love-bean history through LoveBeanAPi with an empty argument; this task neither stores
 * nor forwards the result.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.presenter.api.LoveBeanAPi;

/**
 * 爱豆历史记录
 *
 */

public class GetLoveBeanInfoTask extends AsyncTask<String, String, String> {
	
	private LoveBeanAPi loveBeanAPi;
	@Override
	protected void onPreExecute() {
		loveBeanAPi = new LoveBeanAPi();
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		return loveBeanAPi.getLoveBeanHistoryData("");
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
