/*
 * Four int switches for messages, records, info and bottles, each 0 until set. This class gives no
 * meaning to particular values.
 */
package com.mi.mobile.patient.presenter.data;

public class ConfigData {
	private int mMsgOpen;
	private int mRecordOpen;
	private int mInfoOpen;
	private int mBottleOpen;

	public int getMsgOpen() {
		return mMsgOpen;
	}

	public void setMsgOpen(int msgOpen) {
		this.mMsgOpen = msgOpen;
	}

	public int getRecordOpen() {
		return mRecordOpen;
	}

	public void setRecordOpen(int recordOpen) {
		this.mRecordOpen = recordOpen;
	}

	public int getInfoOpen() {
		return mInfoOpen;
	}

	public void setInfoOpen(int infoOpen) {
		this.mInfoOpen = infoOpen;
	}

	public int getBottleOpen() {
		return mBottleOpen;
	}

	public void setBottleOpen(int bottleOpen) {
		this.mBottleOpen = bottleOpen;
	}
}
