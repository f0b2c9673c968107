/*
 * Accepts a group invitation for a registered user. doInBackground sends the group id to
 * FcommonApi.joinCirclePost, and on success onPostExecute starts a worker thread that joins the
 * group in the chat SDK and sends a text message announcing the join. The message carries the
 * invite_group_msg attribute, and a successful send triggers BROADCAST_TAB_NEWINFO_REFRESH. With
 * logon type 5 the task stops after the server join.
 */
package com.mi.mobile.patient.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已经注册用户收到群聊邀请，同意加入群聊
 * */
public class JoinInvitedGroupTask extends AsyncTask<String, String, String> {
	FcommonApi restApi = null;
	/**
	 * Set by doInBackground from params[0] so the later worker thread uses the same group id.
	 */
	String groupId = "";

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		restApi = new FcommonApi();

		LogUtil.log("i", "JoinInvitedGroupTask=============>", "join start");
	}

	@Override
	protected String doInBackground(String... params) {
		List<String> userIds = new ArrayList<String>();
		groupId = params[0];
		// The group id goes as the only element of the id list, with both string arguments empty.
		userIds.add(groupId);
		return restApi.joinCirclePost("", "", userIds);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equals("Request Success")) {

			// 登录类型为5时不往下执行
			if (PreferenceUtils.getInstance().getLogonType() == 5) {
				return;
			}

			// The SDK join and send run on this separate thread, not on the main thread where
			// onPostExecute executes.
			new Thread(new Runnable() {
				public void run() {
					// 环信加入群聊
					try {
						// A failed SDK join is swallowed, so the announcement below is still sent.
						EMGroupManager.getInstance().joinGroup(groupId);
					} catch (EaseMobException e) {
					}

					String nameStr = "加入群聊";
					UserData userData = BaseApplication.getNickPhotoObjHM()
							.get(PreferenceUtils.getInstance().getUserObjId());

					// The text stays "加入群聊" when the current user has no cached entry or the
					// remark lookup gives null or empty; otherwise the name is prefixed, e.g. "A"
					// gives "A加入群聊".
					String tempNick = "";
					if (userData != null) {
						tempNick = UserUtils.getUserRemarkName(
								userData.getNick(), userData.getUserObjId());
					}

					if (tempNick != null && !tempNick.equals("")) {
						nameStr = tempNick + "加入群聊";
					}

					EMMessage message = EMMessage
							.createSendMessage(EMMessage.Type.TXT);
					message.setChatType(EMMessage.ChatType.GroupChat);
					TextMessageBody txtBody = new TextMessageBody(nameStr);
					message.addBody(txtBody);
					// The receipt is the group id, which, together with the GroupChat type,
					// addresses the group.
					message.setReceipt(groupId);

					message.setAttribute("invite_group_msg", true);

					// 发送消息
					EMChatManager.getInstance().sendMessage(message,
							new EMCallBack() {
								@Override
								public void onSuccess() {
									Intent intent = new Intent(
											"BROADCAST_TAB_NEWINFO_REFRESH");
									BaseApplication.getInstance().sendBroadcast(
											intent);
								}

								@Override
								public void onError(int code, String error) {

								}

								@Override
								public void onProgress(int progress, String status) {

								}
							});
				}
			}).start();
		} else {
			LogUtil.log("i", "JoinInvitedGroupTask=============>", "join failed");
		}

		super.onPostExecute(result);
	}

}
