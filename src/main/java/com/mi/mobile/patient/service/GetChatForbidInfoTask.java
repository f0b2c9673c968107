/*
 * Fetches the chat-forbid status through ChatApi in the background, and logs when it starts and
 * when it fails.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.ChatApi;
import com.mi.mobile.patient.utils.LogUtil;

public class GetChatForbidInfoTask extends AsyncTask<Integer, String, String> {
	
	ChatApi restApi = null;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		restApi = new ChatApi();
		LogUtil.log("i", "GetChatForbidInfoTask=============>", "GetChatForbidInfoTask");
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		return restApi.chatForbidStatusGet();
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Success changes nothing here. Any other result resets BaseApplication.isChatForbid to
		// false, so a failed check does not leave it set.
		if(result.equals("Request Success")){

		}else{
			BaseApplication.isChatForbid = false;
			LogUtil.log("i", "GetChatForbidInfoTask=============>", "GetChatForbidInfoTask failed");
		}
		super.onPostExecute(result);
	}
}
