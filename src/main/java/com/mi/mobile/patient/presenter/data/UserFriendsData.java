/*
 * Mutable friend entry built with setters. Lookups go by userId and by mobile, so both should be
 * set before the entry is stored in the friend table.
 */
package com.mi.mobile.patient.presenter.data;

/**
 * 好友信息（备注名等），保存在 BaseApplication 的好友表中，按 userId 和手机号查找
 */
public class UserFriendsData {
	private String userId;
	private String remarkName;
	private String userAlia;
	private String photo;
	private String mobile;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public void setUserAlia(String userAlia) {
		this.userAlia = userAlia;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
