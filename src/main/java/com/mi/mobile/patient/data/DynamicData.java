/*
 * Serializable feed entry of two kinds chosen by type, 1 for a new patient and 2 for a post, and
 * several fields mean different things for each kind. The getters for content, praise users and
 * replies replace a missing value with a default string or a new empty list and store it.
 * getPraiseUserStr joins the praisers' nicknames for display, and getVoiceList and getNonVoiceList
 * split the attached files by their voice URL.
 */
package com.mi.mobile.patient.data;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicData implements Serializable {
	/**
	 * Fixed stream version; changing it breaks reading entries serialized before the change.
	 */
	private static final long serialVersionUID = 8840773472210697863L;
	private String mRemoteId; // 类型1为1. 类型2~4为2 Id
	/**
	 * Starts at 1, so an entry counts as the new-patient kind until set otherwise.
	 */
	private int type = 1; // 1:新病友 2：帖子
	private String mContent; // 1.患者姓名+病姓名 2.帖子内容
	private UserData mUserData; // 相关用户
	private List<FileData> mFileList; // 图片资源

	private List<UserData> mPraiseUserList; // 类型1或者当前页观看用户是否赞过本帖能够取到List
											// 类型2:点赞用户
	private List<ReplyData> mReplyList; // 点赞List和回复数不会同时为0
	private int mPraiseHNum; // 1.为健康天数，显示在最北方 2.动态点赞数
	private int mResaveNum; // 回复被赞数量 在第二行显示
	private int mReplyNum; // 回复数，显示在第二行
	private int mCollectNum; // 类型1不显示,类型2非0显示 收藏数
	private String mCreateTime;// 创建时间
	private boolean isCollected; // 是否收藏
	private boolean isPraised; // 是否点赞
	private int mStatus;//帖子状态 正常0 屏蔽1 删除 2
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRemoteId() {
		return mRemoteId;
	}

	public void setRemoteId(String mRemoteId) {
		this.mRemoteId = mRemoteId;
	}

	public String getContent() {
		if(mContent==null || mContent.equals("")){
			mContent = resourceString(R.string.default_content);
		}
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public int getPraiseHNum() {
		return mPraiseHNum;
	}

	public void setPraiseHNum(int praiseHNum) {
		this.mPraiseHNum = praiseHNum;
	}

	public int getResaveNum() {
		return mResaveNum;
	}

	public void setResaveNum(int resaveNum) {
		this.mResaveNum = resaveNum;
	}

	public int getReplyNum() {
		return mReplyNum;
	}

	public void setReplyNum(int replyNum) {
		this.mReplyNum = replyNum;
	}

	public int getCollectNum() {
		return mCollectNum;
	}

	public void setCollectNum(int collectNum) {
		this.mCollectNum = collectNum;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
	}

	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public boolean isPraised() {
		return isPraised;
	}

	public void setPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public UserData getUserData() {
		return mUserData;
	}

	public void setUserData(UserData userData) {
		this.mUserData = userData;
	}

	public List<FileData> getFileList() {
		return mFileList;
	}

	public void setFileList(List<FileData> fileList) {
		this.mFileList = fileList;
	}

	public List<UserData> getPraiseUserList() {
		// The new list is stored, so items a caller adds through the returned list stay on this
		// entry.
		if(mPraiseUserList==null){
			mPraiseUserList = new ArrayList<UserData>();
		}
		return mPraiseUserList;
	}
	
	public String getPraiseUserStr() {
		String mUserStr = "";
		// The last index gets no comma, so nicknames A, B and C give "A,B,C". Null entries add
		// nothing, and a null or empty list yields an empty string.
		if(mPraiseUserList!=null && mPraiseUserList.size()>0){
			for(int i=0;i<mPraiseUserList.size();i++){
				UserData mPraiseUserData = mPraiseUserList.get(i);
				if(mPraiseUserData!=null){
					if(i==(mPraiseUserList.size()-1)){
						mUserStr+=mPraiseUserData.getNick();
					} else {
						mUserStr+=(mPraiseUserData.getNick()+",");
					}
				}
			}
		}
		return mUserStr;
	}

	public void setPraiseUserList(List<UserData> praiseUserList) {
		this.mPraiseUserList = praiseUserList;
	}

	public List<ReplyData> getReplyList() {
		if(mReplyList==null){
			mReplyList = new ArrayList<ReplyData>();
		}
		return mReplyList;
	}

	public void setReplyList(List<ReplyData> replyList) {
		this.mReplyList = replyList;
	}
	
	public List<FileData> getVoiceList(){
		List<FileData> mLists = null;
		// Returns null, not an empty list, when there are no files. Otherwise it returns a new
		// list of the files whose voice URL is longer than six characters, so a URL of six or
		// fewer characters is left out. Every element must be non-null, since getVoiceUrl is
		// called on it.
		if(mFileList!=null && mFileList.size()!=0){
			mLists = new ArrayList<FileData>();
			for(int i=0;i<mFileList.size();i++){
				if(mFileList.get(i).getVoiceUrl()!=null && !(mFileList.get(i).getVoiceUrl()).equals("") && mFileList.get(i).getVoiceUrl().length()>6){
					mLists.add(mFileList.get(i));
				}
			}
		}
		return mLists;
	}
	
	public List<FileData> getNonVoiceList(){
		List<FileData> mLists = null;
		if(mFileList!=null && mFileList.size()!=0){
			mLists = new ArrayList<FileData>();
			for(int i=0;i<mFileList.size();i++){
				// Keeps files with a null or empty voice URL, so with the length rule above a file
				// whose voice URL has one to six characters appears in neither list. It also
				// returns null when there are no files.
				if(mFileList.get(i).getVoiceUrl()==null || (mFileList.get(i).getVoiceUrl()).equals("")){
					mLists.add(mFileList.get(i));
				}
			}
		}
		return mLists;
	}
	
	/**
	 * Reads the string through the application singleton; getContent depends on it for its
	 * default.
	 */
	public String resourceString(int res){
		return BaseApplication.getInstance().getResources().getString(res);
	}
}
