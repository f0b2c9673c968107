// Stand-in for the Easemob chat SDK: the messages one user exchanged with one peer or group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public EMConversation(String username) {
		this(username, false);
	}

	EMConversation(String username, boolean group) {
		this.username = username;
		this.group = group;
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}

	synchronized void clear() {
		messages.clear();
	}

	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return group;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage msg : messages) {
			if (msg.unread) {
				count++;
			}
		}
		return count;
	}

	public synchronized void resetUnreadMsgCount() {
		for (EMMessage msg : messages) {
			msg.unread = false;
		}
	}

	/**
	 * This returns a copy of every message, whereas Easemob's gives only the messages loaded into
	 * memory.
	 */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
