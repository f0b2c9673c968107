/*
 * Runs UserFriendsApi().getUserFriendList() on a background thread, then handles the returned
 * status string on the main thread in onPostExecute.
 */
package com.mi.mobile.patient.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.api.UserFriendsApi;
import com.mi.mobile.patient.utils.LogUtil;

/**
 * 重新获取好友列表（备注名、昵称、头像，UserFriendsApi 解析时写入缓存），成功后广播 BROADCAST_NICKPHOTO_REFRESH
 * 让列表刷新显示。
 */
public class GetUserFriendsTask extends AsyncTask<String, String, String> {

	@Override
	protected String doInBackground(String... params) {
		return new UserFriendsApi().getUserFriendList();
	}

	@Override
	protected void onPostExecute(String result) {
		// Only this exact string counts as success. A null or any other result is logged, and no
		// refresh is broadcast.
		if ("Request Success".equals(result)) {
			BaseApplication.getInstance().sendBroadcast(new Intent("BROADCAST_NICKPHOTO_REFRESH"));
		} else {
			LogUtil.log("i", "GetUserFriendsTask=============>", result);
		}
		super.onPostExecute(result);
	}
}
