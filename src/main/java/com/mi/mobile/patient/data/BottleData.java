/*
 * Wraps one bottle item for display: the int type and message type decide how it is shown, and the
 * chat message or group behind it is attached. getMenuType returns 3 only when type is 3 and
 * message type is 1, otherwise 0.
 */
package com.mi.mobile.patient.data;

import com.easemob.chat.EMMessage;

public class BottleData {
	
	/**
	 * With both defaults at 1, a new instance gets 0 from getMenuType until type is set to 3.
	 */
	private int type = 1; // 1 向别人扔瓶子，2 被人扔瓶子， 3 瓶邮主
	private int messageType = 1;//1消息，2语音，3位置，4图片邀请
	private EMMessage emMessage;//当成聊天消息
	private GroupData groupData;//瓶邮主
	private boolean hasRequested = false;
	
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
	
	/**
	 * 可以别人请求加入群
	 */
	public int getMenuType(){
		//3 瓶邮主
		if(type==3&&messageType==1)
			return 3;
		else 
			return 0;
	}
	
}
