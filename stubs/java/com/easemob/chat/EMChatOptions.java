// Stand-in for the Easemob chat SDK: chat options set by the app; acceptInvitationAlways and the
// not-notify group list are read by the in-memory service.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {
	boolean acceptInvitationAlways = true;
	/**
	 * These other options are only stored and alter no behaviour here, whereas Easemob's SDK acts
	 * on them.
	 */
	boolean useRoster;
	boolean requireAck;
	boolean requireDeliveryAck;
	int numberOfMessagesLoaded = 20;
	boolean notifyBySoundAndVibrate = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;
	List<String> receiveNotNotifyGroup = new ArrayList<String>();

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public void setRequireAck(boolean value) {
		requireAck = value;
	}

	public void setRequireDeliveryAck(boolean value) {
		requireDeliveryAck = value;
	}

	public void setNumberOfMessagesLoaded(int value) {
		numberOfMessagesLoaded = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setReceiveNotNoifyGroup(List<String> groups) {
		receiveNotNotifyGroup = groups == null ? new ArrayList<String>() : new ArrayList<String>(groups);
	}
}
