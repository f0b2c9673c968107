/*
 * Describes one document or news item: ids, text, thumbnail, link, read count, timestamps, author
 * and two flags. The title and content getters fall back to localized default strings, and
 * getUserData creates an empty author on demand. So these three getters never return null, but
 * each may overwrite its field the first time it is read.
 */
package com.mi.mobile.patient.data;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

public class DocumentData {
	
	private String mRemoteId; //资讯 ID
	private String mTitle; //文档标题
	private String mContent; // 文档摘要
	private FileData mFileData;//缩略图信息
	private String mWebUrl;//文档详情外链
	private int mGrade; // 点击阅览数量
	private String mCreateTime; // Timestamp 创建时间
	private String mModifiedTime; // Timestamp 修改时间
	private UserData mUserData;  // 文档资讯用户
	private boolean isCollect;//是否收藏
	private boolean isPrivate;//是否私有
	
	public String getRemoteId() {
		return mRemoteId;
	}
	public void setRemoteId(String remoteId) {
		this.mRemoteId = remoteId;
	}
	
	public String getTitle() {
		// A null or empty title is replaced by the default and stored, so later reads return that
		// default even though setTitle was never given it.
		if(mTitle==null || mTitle.equals("")){
			mTitle = resourceString(R.string.default_title);
		}
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getContent() {
		if(mContent==null || mContent.equals("")){
			mContent = resourceString(R.string.default_abstract);
		}
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	
	public FileData getFileData() {
		return mFileData;
	}
	public void setFileData(FileData fileData) {
		this.mFileData = fileData;
	}
	public String getWebUrl() {
		return mWebUrl;
	}
	public void setWebUrl(String webUrl) {
		this.mWebUrl = webUrl;
	}
	public int getGrade() {
		return mGrade;
	}
	public void setGrade(int grade) {
		this.mGrade = grade;
	}
	public String getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
	}
	public String getModifiedTime() {
		return mModifiedTime;
	}
	public void setModifiedTime(String modifiedTime) {
		this.mModifiedTime = modifiedTime;
	}
	public UserData getUserData() {
		// Creates and keeps an empty UserData, so changes a caller makes to the returned object
		// stay on this document.
		if(mUserData==null){
			mUserData = new UserData();
		}
		return mUserData;
	}
	public void setUserData(UserData userData) {
		this.mUserData = userData;
	}
	
	public boolean isCollect() {
		return isCollect;
	}
	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
	
	public boolean isPrivate() {
		return isPrivate;
	}
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	
	/**
	 * Reads the string through the application singleton, so that instance must exist before any
	 * defaulting getter runs.
	 */
	public String resourceString(int res){
		return BaseApplication.getInstance().getResources().getString(res);
	}
}
