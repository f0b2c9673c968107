/*
 * Describes one attachment: a server id, image URLs at three sizes, a client-side type, local
 * path, voice URL and in-memory bitmap, plus a flag for data read from the network. It only stores
 * values, and DynamicData and ExpertData decide voice versus image by reading getVoiceUrl.
 */
package com.mi.mobile.patient.presenter.data;

import android.graphics.Bitmap;

public class FileData{
	/**
	 * mi服务端提供字段
	 */
	private String mServerId;
	private String mBigUrl;
	private String mSmallUrl;
	private String mMidUrl;// 中图url
	/**
	 * App客户端自定义字段
	 */
	private int mType;// 类型
	private String mLocalPath;// 本地存储路径
	private String mVoiceUrl;// 声音url（终）
	private Bitmap mBitmap;
	/**
	 * Defaults to false, so files built locally count as not from the server until
	 * setFromServer(true) is called.
	 */
	private boolean isFromServer = false;// 是否从网络读取的数据

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public void setLocalPath(String mLocalPath) {
		this.mLocalPath = mLocalPath;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public String getBigUrl() {
		return mBigUrl;
	}

	public void setBigUrl(String mBigUrl) {
		this.mBigUrl = mBigUrl;
	}

	public String getSmallUrl() {
		return mSmallUrl;
	}

	public void setSmallUrl(String mSmallUrl) {
		this.mSmallUrl = mSmallUrl;
	}

	public String getMidUrl() {
		return mMidUrl;
	}

	public void setMidUrl(String mMidUrl) {
		this.mMidUrl = mMidUrl;
	}

	public String getVoiceUrl() {
		return mVoiceUrl;
	}

	public void setVoiceUrl(String mVoiceUrl) {
		this.mVoiceUrl = mVoiceUrl;
	}

	public boolean isFromServer() {
		return isFromServer;
	}

	public void setFromServer(boolean isFromServer) {
		this.isFromServer = isFromServer;
	}

	public String getServerId() {
		return mServerId;
	}

	public void setServerId(String mServerId) {
		this.mServerId = mServerId;
	}

}
