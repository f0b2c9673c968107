/*
 * Holds one expert profile: identity, nickname, photo, grade, professional details, interaction
 * counters and flags, a detail-page address, the owning user, replies and attached files. The
 * nickname, hospital, department and introduction getters fall back to localized default strings
 * when the stored value is null or empty. They keep that default in the field. Attached files are
 * split on demand into voice and non-voice subsets, following DynamicData's pattern but with a
 * looser voice test.
 */
package com.mi.mobile.patient.presenter.data;

import android.content.res.Resources;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.util.ArrayList;
import java.util.List;

public class ExpertData {
	/**
	 * miPatient官方字段
	 */
	private String mRemoteId;// 服务端 Id
	private String mNickName; // 昵称：
	private String mPhoto;// 头像
	private int mGrade;// 等级
	private String mWorkTitle;// 职称
	private String mCareerLife;// 职业历程
	private String mHospital;// 执业医院
	private String mDepartment;// 执业科室
	private String mIntro;// 个人简介
	private int mPraiseHNum;// 赞：
	private int mCollectNum;// 收藏：
	private int mReplyNum;// 评论：
	private boolean isPraised; // 是否点赞
	private boolean isCollected; // 是否收藏
	private String mWebUrl;// 详情页面地址
	private boolean isShared; // 是否允许分享
	/**
	 * Per-instance selection state with no server counterpart in this class. It defaults to false.
	 */
	private boolean isSelected; // 是否被选中
	private List<ReplyData> mReplyList;
	private UserData mUserData;
	private List<FileData> mFileList;

	public String getRemoteId() {
		return mRemoteId;
	}

	public void setRemoteId(String mRemoteId) {
		this.mRemoteId = mRemoteId;
	}

	public String getNickName() {
		// A null or empty nickname is replaced by the localized default nickname and stored, so
		// the resource is read only on the first such call.
		if (mNickName == null || mNickName.equals("")) {
			mNickName = resourceString(R.string.default_nick);
		}
		return mNickName;
	}

	public void setNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getPhoto() {
		return mPhoto;
	}

	public void setPhoto(String mPhoto) {
		this.mPhoto = mPhoto;
	}

	public int getGrade() {
		return mGrade;
	}

	public void setGrade(int mGrade) {
		this.mGrade = mGrade;
	}

	public String getWorkTitle() {
		return mWorkTitle;
	}

	public void setWorkTitle(String mWorkTitle) {
		this.mWorkTitle = mWorkTitle;
	}

	public String getCareerLife() {
		return mCareerLife;
	}

	public void setCareerLife(String mCareerLife) {
		this.mCareerLife = mCareerLife;
	}

	public String getHospital() {
		// Hospital and department use the same default_name resource, so both show the same text
		// when missing.
		if (mHospital == null || mHospital.equals("")) {
			mHospital = resourceString(R.string.default_name);
		}
		return mHospital;
	}

	public void setHospital(String mHospital) {
		this.mHospital = mHospital;
	}

	public String getDepartment() {
		if (mDepartment == null || mDepartment.equals("")) {
			mDepartment = resourceString(R.string.default_name);
		}
		return mDepartment;
	}

	public void setDepartment(String mDepartment) {
		this.mDepartment = mDepartment;
	}

	public String getIntro() {
		// Same lazy default pattern for the introduction, using its own default_intro resource.
		if (mIntro == null || mIntro.equals("")) {
			mIntro = resourceString(R.string.default_intro);
		}
		return mIntro;
	}

	public void setIntro(String mIntro) {
		this.mIntro = mIntro;
	}

	public int getPraiseHNum() {
		return mPraiseHNum;
	}

	public void setPraiseHNum(int mPraiseHNum) {
		this.mPraiseHNum = mPraiseHNum;
	}

	public int getCollectNum() {
		return mCollectNum;
	}

	public void setCollectNum(int mCollectNum) {
		this.mCollectNum = mCollectNum;
	}

	public boolean isPraised() {
		return isPraised;
	}

	public void setPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}

	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public String getWebUrl() {
		return mWebUrl;
	}

	public void setWebUrl(String mWebUrl) {
		this.mWebUrl = mWebUrl;
	}

	public boolean isShared() {
		return isShared;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public UserData getUserData() {
		return mUserData;
	}

	public void setUserData(UserData mUserData) {
		this.mUserData = mUserData;
	}

	/**
	 * Unlike DynamicData, this getter does not create a list, so it returns null until
	 * setReplyList supplies one.
	 */
	public List<ReplyData> getReplyList() {
		return mReplyList;
	}

	public void setReplyList(List<ReplyData> mReplyList) {
		this.mReplyList = mReplyList;
	}

	public int getReplyNum() {
		return mReplyNum;
	}

	public void setReplyNum(int mReplyNum) {
		this.mReplyNum = mReplyNum;
	}

	/**
	 * 获取录音图片列表
	 * 
	 * @return
	 */
	public List<FileData> getVoiceList() {
		// Returns null when there are no files. Otherwise it returns the files with any non-empty
		// voice URL, with no minimum length, so a short URL still counts as voice here.
		List<FileData> volist = null;
		if (mFileList != null && mFileList.size() != 0) {
			volist = new ArrayList<FileData>();
			for (int i = 0; i < mFileList.size(); i++) {
				if (mFileList.get(i).getVoiceUrl() != null && !mFileList.get(i).getVoiceUrl().equals("")) {
					volist.add(mFileList.get(i));
				}
			}
		}
		return volist;
	}

	/**
	 * 获取非录音图片列表
	 * 
	 * @return
	 */
	public List<FileData> getNonVoiceList() {
		// Complement of getVoiceList: each file lands in exactly one of the two lists, and both
		// return null when the file list is null or empty.
		List<FileData> volist = null;
		if (mFileList != null && mFileList.size() != 0) {
			volist = new ArrayList<FileData>();
			FileData file = null;
			for (int i = 0; i < mFileList.size(); i++) {
				if (mFileList.get(i).getVoiceUrl() == null || mFileList.get(i).getVoiceUrl().equals("")) {
					file = mFileList.get(i);
					volist.add(file);
				}
			}
		}
		return volist;
	}

	/**
	 * Resource helper shared in form with the other data classes, and it needs the running
	 * application instance.
	 */
	public String resourceString(int strId) {
		Resources res = BaseApplication.getInstance().getResources();
		return res.getString(strId);
	}
}
