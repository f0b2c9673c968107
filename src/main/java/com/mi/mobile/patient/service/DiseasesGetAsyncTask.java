/*
 * Fetches the circles the patient has joined. On success, it replaces the circle data held on
 * BaseApplication.loginUserInfo with fcommonApi's result. On failure, the stored data stays as it
 * was.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.FcommonApi;

public class DiseasesGetAsyncTask extends AsyncTask<String, String, String> {
	FcommonApi fcommonApi = new FcommonApi();
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
	
		return fcommonApi.patientJoinedCiclesGet();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result.equals("Request Success")){
			// Exceptions from both the clear and the set steps are swallowed, so a failure such as
			// having no logged-in user ends quietly.
			try{
				if(BaseApplication.loginUserInfo.getCircleData()!=null)
					BaseApplication.loginUserInfo.getCircleData().clear();
			}catch(Exception e){
				
			}
			try{
				BaseApplication.loginUserInfo.setCircleData(fcommonApi.getCircles());
			}catch(Exception e){
				
			}
		}
		
	}
}
