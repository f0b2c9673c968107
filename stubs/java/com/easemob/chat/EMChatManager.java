// Stand-in for the Easemob chat SDK: in-memory IM service for the process (no network). The first
// login of a user name registers it; conversations are kept per user, so an account logging in
// later sees what others sent it. Callbacks run synchronously on the calling thread. Messages
// received while their recipient is not the logged-in user wait and go to the event listeners at
// that user's next login.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final int ERROR_INVALID_USER = 1;
	private static final int ERROR_NOT_LOGGED_IN = 3;
	private static final int ERROR_UNKNOWN_GROUP = 4;

	private static final EMChatManager INSTANCE = new EMChatManager();

	volatile String mCurrentUser;
	private final EMChatOptions mOptions = new EMChatOptions();
	private final Map<String, String> mNicks = new HashMap<String, String>();
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMConnectionListener> mConnectionListeners = new ArrayList<EMConnectionListener>();
	private final List<EMEventListener> mEventListeners = new ArrayList<EMEventListener>();
	/** recipient -> received messages not yet handed to the event listeners */
	private final Map<String, List<EMMessage>> mUndelivered = new HashMap<String, List<EMMessage>>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public EMChatOptions getChatOptions() {
		return mOptions;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !mConnectionListeners.contains(listener)) {
			mConnectionListeners.add(listener);
		}
	}

	public synchronized void registerEventListener(EMEventListener listener) {
		if (listener != null && !mEventListeners.contains(listener)) {
			mEventListeners.add(listener);
		}
	}

	/** Hands the logged-in user's waiting messages and friend requests to the listeners. */
	private void deliver() {
		List<EMMessage> messages;
		List<EMEventListener> listeners;
		synchronized (this) {
			messages = mCurrentUser == null ? null : mUndelivered.remove(mCurrentUser);
			listeners = new ArrayList<EMEventListener>(mEventListeners);
		}
		for (int i = 0; messages != null && i < messages.size(); i++) {
			for (EMEventListener listener : listeners) {
				listener.onEvent(messages.get(i));
			}
		}
		EMContactManager.getInstance().deliverInvitations(mCurrentUser);
	}

	/**
	 * This runs to the end and calls back on the caller's thread, whereas Easemob's login works in
	 * the background and calls back from another thread; the password is never sent anywhere.
	 */
	public void login(String username, String password, EMCallBack callback) {
		int error = 0;
		List<EMConnectionListener> listeners;
		synchronized (this) {
			if (username == null || username.equals("")) {
				error = ERROR_INVALID_USER;
			}
			// No password check: IM accounts follow the app server's, whose log in already checked it.
			if (error == 0) {
				mCurrentUser = username;
			}
			listeners = new ArrayList<EMConnectionListener>(mConnectionListeners);
		}
		if (error != 0) {
			if (callback != null) {
				callback.onError(error, "用户名不能为空");
			}
			return;
		}
		for (EMConnectionListener listener : listeners) {
			listener.onConnected();
		}
		if (callback != null) {
			callback.onSuccess();
		}
		deliver();
	}

	public void logout(EMCallBack callback) {
		mCurrentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The logged-in user name, or "" when nobody is logged in. */
	public String getCurrentUser() {
		String user = mCurrentUser;
		return user == null ? "" : user;
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (mCurrentUser == null || nick == null) {
			return false;
		}
		mNicks.put(mCurrentUser, nick);
		return true;
	}

	/**
	 * The body is empty here; Easemob's loadAllConversations reads stored conversations from its
	 * local database.
	 */
	public void loadAllConversations() {
		// Everything is already in memory.
	}

	/** A message is silent when it belongs to a group on the chat options' not-notify list. */
	public boolean isSlientMessage(EMMessage message) {
		return message.getChatType() == EMMessage.ChatType.GroupChat
				&& mOptions.receiveNotNotifyGroup.contains(message.getTo());
	}

	private EMConversation conversation(String owner, String peer, boolean group) {
		Map<String, EMConversation> map = mConversations.get(owner);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			mConversations.put(owner, map);
		}
		EMConversation conversation = map.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer, group);
			map.put(peer, conversation);
		}
		return conversation;
	}

	/**
	 * Stores the message in the sender's conversation and an unread RECEIVE copy in the
	 * recipient's (or every other group member's) conversation. CMD messages are delivered to no
	 * conversation, as they carry no chat content.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		// This calls back on the caller's thread before returning, where Easemob's sendMessage
		// sends in the background and calls back later.
		int error = 0;
		synchronized (this) {
			String user = mCurrentUser;
			boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
			List<String> recipients = new ArrayList<String>();
			if (user == null) {
				error = ERROR_NOT_LOGGED_IN;
			} else if (message.getTo() == null || message.getTo().equals("")) {
				error = ERROR_INVALID_USER;
			} else if (group) {
				List<String> members = EMGroupManager.getInstance().membersOf(message.getTo());
				if (members == null) {
					error = ERROR_UNKNOWN_GROUP;
				} else {
					recipients.addAll(members);
				}
			} else {
				recipients.add(message.getTo());
			}
			// CMD messages are neither stored nor queued for the recipient's event listeners here,
			// and onSuccess is still called, though Easemob delivers them to the recipient as
			// command events.
			if (error == 0 && message.getType() != EMMessage.Type.CMD) {
				message.setFrom(user);
				conversation(user, message.getTo(), group).addMessage(message);
				for (String recipient : recipients) {
					if (!recipient.equals(user)) {
						EMMessage copy = message.receivedCopy();
						conversation(recipient, group ? message.getTo() : user, group).addMessage(copy);
						List<EMMessage> waiting = mUndelivered.get(recipient);
						if (waiting == null) {
							waiting = new ArrayList<EMMessage>();
							mUndelivered.put(recipient, waiting);
						}
						waiting.add(copy);
					}
				}
			}
		}
		if (callback == null) {
			return;
		}
		if (error == 0) {
			callback.onSuccess();
		} else {
			callback.onError(error, error == ERROR_NOT_LOGGED_IN ? "未登录" : error == ERROR_UNKNOWN_GROUP ? "群组不存在" : "接收方为空");
		}
	}

	/** Removes every message of the current user's conversation with username. */
	public synchronized boolean clearConversation(String username) {
		Map<String, EMConversation> map = mCurrentUser == null ? null : mConversations.get(mCurrentUser);
		EMConversation conversation = map == null ? null : map.get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	/** A snapshot of the current user's conversations keyed by peer user name or group id. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> table = new Hashtable<String, EMConversation>();
		Map<String, EMConversation> map = mCurrentUser == null ? null : mConversations.get(mCurrentUser);
		if (map != null) {
			table.putAll(map);
		}
		return table;
	}
}
