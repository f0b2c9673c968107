/*
 * Holds three int switches that say which features are open; the code gives no meaning to
 * particular values.
 */
package com.mi.mobile.patient.data;

public class ConfigData {
	/**
	 * All three are 0 until set.
	 */
	private int mMsgOpen; //消息功能开放
	private int mRecordOpen; //病历功能开放
	private int mInfoOpen; //资讯功能开放
	
	public int getMsgOpen() {
		return mMsgOpen;
	}
	public void setMsgOpen(int mMsgOpen) {
		this.mMsgOpen = mMsgOpen;
	}
	public int getRecordOpen() {
		return mRecordOpen;
	}
	public void setRecordOpen(int mRecordOpen) {
		this.mRecordOpen = mRecordOpen;
	}
	public int getInfoOpen() {
		return mInfoOpen;
	}
	public void setInfoOpen(int mInfoOpen) {
		this.mInfoOpen = mInfoOpen;
	}
	
}
