/*
 * Fetches nickname and photo data through UserApi off the main thread and, on "Request Success",
 * broadcasts BROADCAST_NICKPHOTO_REFRESH. The shared BaseApplication.isQuerying flag stops a run
 * from sending its own request while another is marked in progress. onPostExecute clears the flag
 * on the main thread.
 */
package com.mi.mobile.patient.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.utils.LogUtil;

public class GetNickPhotoTask extends AsyncTask<Integer, String, String> {
    UserApi restApi = null;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restApi = new UserApi();
    }

    @Override
    protected String doInBackground(Integer... arg0) {
        String result = "";

        // A skipped run returns the empty string, which onPostExecute treats as a failure and
        // logs.
        if (BaseApplication.isQuerying) {

        } else {
            BaseApplication.isQuerying = true;
            result = restApi.nickPhotoUidPost();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        BaseApplication.isQuerying = false;
        if (result.equals("Request Success")) {
            Intent intent = new Intent("BROADCAST_NICKPHOTO_REFRESH");
            BaseApplication.getInstance().sendBroadcast(intent);
        } else {
            LogUtil.log("i", "GetNickPhotoTask=============>", "get failed");
        }
        super.onPostExecute(result);
    }

}
