/*
 * Pairs a chat message (EMMessage) or a group with two int codes, type and messageType, both
 * defaulting to 1, plus a hasRequested flag. getMenuType derives a menu code from the two codes.
 */
package com.mi.mobile.patient.presenter.data;

import com.easemob.chat.EMMessage;

public class BottleData {
	private boolean hasRequested = false;
	private int type = 1;
	private int messageType = 1;
	private EMMessage emMessage;	// 消息内容
	private GroupData groupData;	// 群组对象
	
	


	public boolean isHasRequested() {
		return hasRequested;
	}

	public void setHasRequested(boolean hasRequested) {
		this.hasRequested = hasRequested;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public EMMessage getEmMessage() {
		return emMessage;
	}

	public void setEmMessage(EMMessage emMessage) {
		this.emMessage = emMessage;
	}

	public GroupData getGroupData() {
		return groupData;
	}

	public void setGroupData(GroupData groupData) {
		this.groupData = groupData;
	}

	/** 回调打开菜单状态码 */
	public int getMenuType() {
		// Returns 3 only for type 3 with messageType 1; with the defaults (1, 1), or any other
		// pair, it returns 0.
		if (type == 3 && messageType == 1) {
			return 3;
		}
		return 0;
	}
}
