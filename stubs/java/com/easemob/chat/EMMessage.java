// Stand-in for the Easemob chat SDK: a chat message held by the in-memory service.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private static long sNextId = System.currentTimeMillis();

	public Direct direct;
	String msgId;
	long msgTime;
	boolean unread;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		synchronized (EMMessage.class) {
			msgId = String.valueOf(sNextId++);
		}
		msgTime = System.currentTimeMillis();
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.SEND);
		msg.from = EMChatManager.getInstance().mCurrentUser;
		return msg;
	}

	/** The copy the recipient gets: same id, time, body and attributes, direction RECEIVE, unread. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.unread = true;
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.body = body;
		copy.attributes.putAll(attributes);
		return copy;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The conversation key: the group id for group messages, otherwise the other party. */
	public String getUserName() {
		if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
			return to;
		}
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	/**
	 * Only boolean and String attributes can be set here; Easemob's EMMessage also takes int and
	 * JSON values.
	 */
	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public boolean getBooleanAttribute(String key, boolean def) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public String getStringAttribute(String key, String def) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : def;
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (!(value instanceof String)) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return (String) value;
	}
}
