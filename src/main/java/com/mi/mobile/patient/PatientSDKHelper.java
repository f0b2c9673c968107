/*
 * Extends the base chat SDK helper with a friend map that loads lazily, and adds listeners when
 * the base class initialises its own. Every incoming chat event goes to the notifier and then
 * triggers two refresh broadcasts. Every friend request is stored as a pending invitation before
 * the same broadcasts are sent. Screens such as ChatActivity and NewFriendsMsgActivity react to
 * these broadcasts and stored records.
 */
package com.mi.mobile.patient;

import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.mi.mobile.patient.hxbase.HXBaseSDKHelper;
import com.mi.mobile.patient.hxdb.InviteMessgeDao;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.InviteMessage;
import com.mi.mobile.patient.presenter.data.UserData;

import java.util.Map;

/**
 * 病友帮的环信帮助类：在 HXBaseSDKHelper 之上保存好友列表（内存 + 数据库），并接收新消息和好友申请
 */
public class PatientSDKHelper extends HXBaseSDKHelper {
	/**
	 * Null until the first read. If setContactList stores null, the next getContactList call
	 * reloads the map from the database.
	 */
	private Map<String, UserData> contactList;

	/**
	 * 好友列表，首次读取时从数据库加载
	 */
	public Map<String, UserData> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(BaseApplication.getInstance()).getContactList();
		}
		return contactList;
	}

	/**
	 * 只替换内存中的列表，存库由调用者通过 UserDao.saveContactList 完成
	 */
	public void setContactList(Map<String, UserData> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 新消息交给 notifier（其中调用 BaseApplication.handelMessage），好友申请存入 InviteMessgeDao，之后刷新消息列表和标签未读数
	 */
	@Override
	protected void initListener() {
		super.initListener();
		// With logon type 5 only the base listeners stay in place; no message or contact listener
		// is added.
		if (PreferenceUtils.getInstance().getLogonType() == 5)
			return;
		// eventListener and notifier are inherited from HXBaseSDKHelper. refreshViews runs even
		// when there is no notifier.
		eventListener = new EMEventListener() {
			@Override
			public void onEvent(EMMessage message) {
				if (notifier != null) {
					notifier.onNewMsg(message);
				}
				refreshViews();
			}
		};
		EMChatManager.getInstance().registerEventListener(eventListener);
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setReason(reason);
				msg.setTime(System.currentTimeMillis());
				// BEAPPLYED marks a pending friend request. NewFriendsMsgActivity shows it with
				// agree and refuse buttons and calls acceptInvitation only for this status.
				msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
				new InviteMessgeDao(BaseApplication.getInstance()).saveMessage(msg);
				refreshViews();
			}
		});
	}

	/**
	 * Sends two broadcasts: one that open chat screens and the message list listen for, and one
	 * for the tab unread badges.
	 */
	private void refreshViews() {
		BaseApplication.getInstance().sendBroadcast(new Intent("BROADCAST_CHATMESSAGE_REFRESH"));
		BaseApplication.getInstance().sendBroadcast(new Intent("BROADCAST_TAB_NEWINFO_REFRESH"));
	}
}
