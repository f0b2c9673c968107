// Stand-in for the Easemob chat SDK: contact lists, black lists and friend invitations kept in
// memory for the whole process (no server). A friend request goes to the contact listener when its
// invitee logs in (EMChatManager.login).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	private final Map<String, Set<String>> mContacts = new HashMap<String, Set<String>>();
	private final Map<String, List<String>> mBlackLists = new HashMap<String, List<String>>();
	/** invitee -> (inviter -> reason), invitations that were not accepted yet */
	private final Map<String, Map<String, String>> mInvitations = new HashMap<String, Map<String, String>>();
	/** invitee -> {inviter, reason} requests not yet handed to the contact listener */
	private final Map<String, List<String[]>> mUndelivered = new HashMap<String, List<String[]>>();
	private EMContactListener mContactListener;

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	private static String currentUser() throws EaseMobException {
		String user = EMChatManager.getInstance().mCurrentUser;
		if (user == null) {
			throw new EaseMobException("未登录");
		}
		return user;
	}

	private Set<String> contactsOf(String user) {
		Set<String> set = mContacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			mContacts.put(user, set);
		}
		return set;
	}

	public synchronized void setContactListener(EMContactListener listener) {
		mContactListener = listener;
	}

	/** Hands user's waiting friend requests to the contact listener (called at user's login). */
	void deliverInvitations(String user) {
		List<String[]> requests;
		EMContactListener listener;
		synchronized (this) {
			listener = mContactListener;
			requests = user == null || listener == null ? null : mUndelivered.remove(user);
		}
		for (int i = 0; requests != null && i < requests.size(); i++) {
			listener.onContactInvited(requests.get(i)[0], requests.get(i)[1]);
		}
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contactsOf(currentUser()));
	}

	/**
	 * This reads the list from memory, whereas Easemob fetches it from its server.
	 */
	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		List<String> list = mBlackLists.get(currentUser());
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public synchronized void saveBlackList(List<String> blackList) throws EaseMobException {
		mBlackLists.put(currentUser(), blackList == null ? new ArrayList<String>() : new ArrayList<String>(blackList));
	}

	/**
	 * Records an invitation for username. When the chat options accept invitations always, it is
	 * accepted at once and both users become contacts of each other.
	 */
	public synchronized void addContact(String username, String reason) throws EaseMobException {
		String user = currentUser();
		if (username == null || username.equals("") || username.equals(user)) {
			throw new EaseMobException("不能添加自己为好友");
		}
		if (contactsOf(user).contains(username)) {
			return;
		}
		// The single shared option decides at once here and no listener hears of it, whereas in
		// Easemob the invitee's own client applies its setting when the request arrives.
		if (EMChatManager.getInstance().getChatOptions().acceptInvitationAlways) {
			contactsOf(user).add(username);
			contactsOf(username).add(user);
			return;
		}
		Map<String, String> invitations = mInvitations.get(username);
		if (invitations == null) {
			invitations = new LinkedHashMap<String, String>();
			mInvitations.put(username, invitations);
		}
		invitations.put(user, reason);
		List<String[]> waiting = mUndelivered.get(username);
		if (waiting == null) {
			waiting = new ArrayList<String[]>();
			mUndelivered.put(username, waiting);
		}
		waiting.add(new String[] { user, reason });
	}

	/** Accepts username's invitation (dropping it from the pending ones): both become contacts of each other. */
	public synchronized void acceptInvitation(String username) throws EaseMobException {
		String user = currentUser();
		if (username == null || username.equals("") || username.equals(user)) {
			throw new EaseMobException("无效的好友申请");
		}
		Map<String, String> invitations = mInvitations.get(user);
		if (invitations != null) {
			invitations.remove(username);
		}
		contactsOf(user).add(username);
		contactsOf(username).add(user);
	}

	/** Removes the contact both ways; deleting a non-contact does nothing. */
	public synchronized void deleteContact(String username) throws EaseMobException {
		String user = currentUser();
		contactsOf(user).remove(username);
		contactsOf(username).remove(user);
	}
}
