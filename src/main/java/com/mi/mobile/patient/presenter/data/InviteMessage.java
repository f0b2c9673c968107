/*
 * Mutable record of one friend request or group invitation as read back from the local database:
 * the sender, the reason text, a long time value and the handling status. Its fields are set one
 * by one through the setters, so any of them may be null or zero until it is set.
 */
package com.mi.mobile.patient.presenter.data;

/**
 * 好友申请/群邀请消息，由 hxdb.InviteMessgeDao 从数据库读出
 */
public class InviteMessage {
	private String from;	// 发起人的环信用户名
	private String reason;
	private long time;
	private InviteMesageStatus status;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/**
	 * 数据库按 ordinal 保存，只能在末尾追加新值
	 */
	public enum InviteMesageStatus {
		/** 收到群邀请 */
		BEINVITEED,
		/** 收到好友申请 */
		BEAPPLYED,
		/** 已同意 */
		AGREED,
		/** 已拒绝 */
		REFUSED
	}
}
