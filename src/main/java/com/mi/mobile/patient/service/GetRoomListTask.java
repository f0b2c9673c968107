/*
 * Loads the public group list through UserApi off the main thread and broadcasts
 * BROADCAST_CHATMESSAGE_REFRESH when the call returns "Request Success"; any other result is only
 * logged.
 */
package com.mi.mobile.patient.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.utils.LogUtil;

public class GetRoomListTask extends AsyncTask<Integer, String, String> {
	UserApi restApi = null;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Set before doInBackground runs, which uses it without a null check.
		restApi = new UserApi();
		
		LogUtil.log("i", "GetRoomListTask=============>", "GetRoomListTask start");
	}

	@Override
	protected String doInBackground(Integer... params) {
		
		return restApi.publicGroupListGet();
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equals("Request Success")) {
			Intent intent = new Intent("BROADCAST_CHATMESSAGE_REFRESH");
			BaseApplication.getInstance().sendBroadcast(intent);
		}else{
			LogUtil.log("i", "GetRoomListTask=============>", "GetRoomListTask failed");
		}
		
		super.onPostExecute(result);
	}

}
