/*
 * Adds or removes a mark tag through UserApi off the main thread. params[0] picks the action,
 * SAVE_TAG or REMOVE_TAG, and params[1] is the tag passed on. The result is only logged.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.utils.LogUtil;

/**
 * 更新标签
 * */
public class MarkTagUpdateTask extends AsyncTask<String, String, String> {

	public static final String SAVE_TAG = "save_tag";
	public static final String REMOVE_TAG = "remove_tag";

	private UserApi userApi;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		userApi = new UserApi();
	}

	@Override
	protected String doInBackground(String... params) {

		// A null or empty parameter array, or an unknown action below, yields "参数异常", which
		// onPostExecute logs as a failure.
		if (params == null || params.length <= 0) {
			return "参数异常";
		}
		
		// params[1] must exist whenever the action matches, since only an empty array is checked
		// above.
		if (params[0].equals(SAVE_TAG)) {
			return userApi.saveMarkTag(params[1]);
		}else if (params[0].equals(REMOVE_TAG)) {
			return userApi.removeMarkTag(params[1]);
		}else {
			return "参数异常";
		}
		
	}

	@Override
	protected void onPostExecute(String result) {

		if (result.equals("Request Success")) {
			LogUtil.log("i", "MarkTagUpdateTask", "update success");
		} else {
			LogUtil.log("e", "MarkTagUpdateTask", "update failed：" + result);
		}

		super.onPostExecute(result);
	}
}
