/*
 * Loads chat data after login unless the logon type is 5. It fills the nickname map from the local
 * db, loads local groups and conversations, rebuilds the contact list with three fixed entries,
 * syncs blacklist and groups from the server, updates the SDK nickname and writes the count of
 * pending friend requests into the "item_new_friends" entry. BaseApplication.isLoadedHXData skips
 * repeat loads and is cleared when the group and contact step throws, so a later run retries.
 * onPostExecute broadcasts BROADCAST_TAB_NEWINFO_REFRESH after every run, including skipped ones.
 */
package com.mi.mobile.patient.service;

import android.content.Intent;
import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxdb.InviteMessgeDao;
import com.mi.mobile.patient.hxdb.NickDBHelper;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.InviteMessage;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadHXDataTask extends AsyncTask<Integer, String, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		LogUtil.log("i", "LoadHXDataTask=============>", "LoadHXDataTask");
	}

	@Override
	protected String doInBackground(Integer... params) {
		if (!BaseApplication.isLoadedHXData && PreferenceUtils.getInstance().getLogonType() != 5) {
			// Set before the work starts so a later run skips it; it is reset only if the SDK
			// loading block below throws.
			BaseApplication.isLoadedHXData = true;
			// 初始化昵称信息
			try {
				NickDBHelper db = new NickDBHelper(
						BaseApplication.getInstance());
				// A failure here is only printed; loading continues.
				db.initNickInfoHm();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// 获取本地所有的群组
				EMGroupManager.getInstance().loadAllGroups();

				// 初始化conversationList
				EMChatManager.getInstance().loadAllConversations();

				// 处理通讯录和群聊
			
					processContactsAndGroups();

			} catch (Exception e) {
				e.printStackTrace();
				BaseApplication.isLoadedHXData = false;
			}

			try {
				// 更新app环信当前用户的昵称
				EMChatManager.getInstance().updateCurrentUserNick(
						BaseApplication.currentUserNick.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			// 初始化好友请求信息
			InviteMessgeDao dao = new InviteMessgeDao(
					BaseApplication.getInstance());
			List<Object> list = dao.getMessagesList();

			// Counts only requests with status BEINVITEED or BEAPPLYED; e.g. three stored messages
			// with statuses BEINVITEED, BEAPPLYED and some other status give 2.
			if (list != null && list.size() > 0) {
				int unreadNum = 0;
				for (int i = 0; i < list.size(); i++) {
					try {
						// The cast sits inside the try, so an entry that is not an InviteMessage
						// is skipped instead of stopping the count.
						if (((InviteMessage) list.get(i)).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED
								|| ((InviteMessage) list.get(i)).getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
							// 收到邀请或申请
							unreadNum++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
				// Null when the contact list has no such entry, and then the count is dropped.
				UserData newFriends = BaseApplication.getInstance()
						.getContactList().get("item_new_friends");
				if (newFriends != null) {
					newFriends.setUnreadMsgCount(unreadNum);
				}
				
				return "";
			}
			
			// With no stored requests the counter is reset to 0.
			UserData newFriends = BaseApplication.getInstance().getContactList()
					.get("item_new_friends");
			if (newFriends != null) {
				newFriends.setUnreadMsgCount(0);
			}

		}

		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Intent intent = new Intent(
				"BROADCAST_TAB_NEWINFO_REFRESH");
		BaseApplication.getInstance().sendBroadcast(
				intent);
	}

	/**
	 * 处理通讯录和群聊
	 * 
	 * @throws EaseMobException
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// 获取环信好友列表
		List<String> usernames = EMContactManager.getInstance()
				.getContactUserNames();

		EMLog.d("roster", "contacts size:>>>>>>>>>>>> " + usernames.size());
		// Each contact becomes a UserData holding only its username, keyed by that name; the three
		// fixed entries below use reserved keys, so a contact with one of those names is replaced.
		Map<String, UserData> userlist = new HashMap<String, UserData>();
		for (String username : usernames) {
			UserData user = new UserData();
			user.setUsername(username);
			
			userlist.put(username, user);
		}

		

		// 添加”申请与通知“与”群聊“
		UserData newFriends = new UserData();
		newFriends.setUsername("item_new_friends");
		String strChat = BaseApplication.getInstance().resourceString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put("item_new_friends", newFriends);

		UserData groupUser = new UserData();
		String strGroup = BaseApplication.getInstance().resourceString(
				R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		
		// 添加”添加好友“
		UserData searchUser = new UserData();
		String strSearch = BaseApplication.getInstance().resourceString(
				R.string.add_friend);
		searchUser.setUsername("item_search_friends");
		searchUser.setNick(strSearch);
		userlist.put("item_search_friends", searchUser);

		// 存入内存
		BaseApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(BaseApplication.getInstance());
		List<UserData> users = new ArrayList<UserData>(
				userlist.values());
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance()
				.getBlackListUsernamesFromServer();
		// 保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);

		// 获取群聊列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}
}
