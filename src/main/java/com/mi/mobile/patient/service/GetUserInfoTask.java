/*
 * Requests the current user's info through UserApi with both arguments null, and shows any result
 * other than "Request Success" as a short toast, so the returned text doubles as the error
 * message.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.UserApi;

public class GetUserInfoTask extends AsyncTask<String, String, String> {
	UserApi restApi = new UserApi();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... arg0) {
		return restApi.userInfoGet(null, null);
	}

	@Override
	protected void onPostExecute(String result) {
		if (!result.equals("Request Success")) {
			Toast.makeText(BaseApplication.getInstance(), result,
					Toast.LENGTH_SHORT).show();
		}

		super.onPostExecute(result);
	}

}
