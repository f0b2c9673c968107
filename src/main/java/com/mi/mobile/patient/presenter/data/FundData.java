/*
 * Describes one fundraising project with its identifiers and text, money figures kept as display
 * strings, donor count, progress, status, dates and photos. It also holds the launching user and
 * share fields. Several getters substitute defaults and write them back: money amounts become "0元"
 * and the purpose becomes "未填写". The share title, photo and content fall back to constants or
 * other fields. Progress reads as "0.00" when empty, and getProgressNum turns the progress string
 * into an int.
 */
package com.mi.mobile.patient.presenter.data;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class FundData implements Serializable {
	private static final long serialVersionUID = 8824247011027637165L;

	private boolean hasNewRecord;// 是否有新记录
	private boolean hasNewDynamic;// 是否有新动态

	/**
	 * miPatient官方字段
	 */
	private String mRemoteId;// 服务端 Id
	private String mProjectNo;// 项目编号
	private String mTitle;// 项目标题
	private String mContent;// 项目内容
	/**
	 * Amounts are strings, so values such as "0元" carry their unit and are never parsed in this
	 * class.
	 */
	private String mMoneyTotal;// 目标金额
	private String mMoneyFinished;// 完成金额
	private int mDonorNum;// 捐助人次
	private String mProgress;// 进度
	private String mDonorAmount;// 可用余额
	private int mStatus;// 项目状态：3：审核中；4：进行中；5：已结束；6：失败；
	private String mPhoto;// 头像
	private String mStartTime;// 项目开始时间：yyyy-MM-dd HH:mm:ss
	private String mEndTime;// 项目结束时间：yyyy-MM-dd HH:mm:ss
	private String mDescWebUrl;// 详情页面地址
	private boolean isCollected; // 是否收藏
	private List<ProjectAlbumData> mPhotoList;// 照片列表
	private int mRemainDays;// 剩余天数
	private UserData mUserVo;// 用户信息
	private int mLaunchType; // 3：发起项目；2：求助项目；
	private String mEnUrl;
	private boolean isLauncher;
	private String mDescription;// 项目描述简介
	private String mShareUrl;// 分享地址
	private String mUserFor;// 用途
	
	//以下字段为控件状态控制需要
	private String mShareTitle;
	private String mSharePhoto;
	private String mShareContent;

	public String getRemoteId() {
		return mRemoteId;
	}

	public void setRemoteId(String mRemoteId) {
		this.mRemoteId = mRemoteId;
	}

	public String getProjectNo() {
		return mProjectNo;
	}

	public void setProjectNo(String mProjectNo) {
		this.mProjectNo = mProjectNo;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getMoneyTotal() {
		// StringUtil.isEmpty decides the fallback, and the "0元" default is stored, so the field
		// stays non-empty after the first read.
		if (StringUtil.isEmpty(mMoneyTotal)) {
			this.mMoneyTotal = "0元";
		}
		return mMoneyTotal;
	}

	public void setMoneyTotal(String mMoneyTotal) {
		this.mMoneyTotal = mMoneyTotal;
	}

	public String getMoneyFinished() {
		if (StringUtil.isEmpty(mMoneyFinished)) {
			this.mMoneyFinished = "0元";
		}
		return mMoneyFinished;
	}

	public void setMoneyFinished(String mMoneyFinished) {
		this.mMoneyFinished = mMoneyFinished;
	}

	public int getDonorNum() {
		return mDonorNum;
	}

	public void setDonorNum(int mDonorNum) {
		this.mDonorNum = mDonorNum;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String mStartTime) {
		this.mStartTime = mStartTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String mEndTime) {
		this.mEndTime = mEndTime;
	}

	public String getPhoto() {
		return mPhoto;
	}

	public void setPhoto(String mPhoto) {
		this.mPhoto = mPhoto;
	}

	public String getDescWebUrl() {
		return mDescWebUrl;
	}

	public void setDescWebUrl(String mDescWebUrl) {
		this.mDescWebUrl = mDescWebUrl;
	}

	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public boolean isHasNewRecord() {
		return hasNewRecord;
	}

	public void setHasNewRecord(boolean hasNewRecord) {
		this.hasNewRecord = hasNewRecord;
	}

	public boolean isHasNewDynamic() {
		return hasNewDynamic;
	}

	public void setHasNewDynamic(boolean hasNewDynamic) {
		this.hasNewDynamic = hasNewDynamic;
	}

	public List<ProjectAlbumData> getPhotoList() {
		return mPhotoList;
	}

	public void setPhotoList(List<ProjectAlbumData> mPhotoList) {
		this.mPhotoList = mPhotoList;
	}

	public String getDonorAmount() {
		// Same stored "0元" default as the other money getters above.
		if (StringUtil.isEmpty(mDonorAmount)) {
			this.mDonorAmount = "0元";
		}
		return mDonorAmount;
	}

	public void setDonorAmount(String mDonorAmount) {
		this.mDonorAmount = mDonorAmount;
	}

	public String getProgress() {
		// Unlike the money getters, this returns the "0.00" default without storing it, so
		// mProgress stays empty and getProgressNum still treats it as empty.
		return StringUtil.isEmpty(mProgress) ? "0.00" : mProgress;
	}
	public void setProgress(String mProgress) {
		this.mProgress = mProgress;
	}
	/**
	 * Converts the progress string into an int: empty gives 0, and a value strictly between 0 and
	 * 1 is raised to 1. Anything else is truncated toward zero, e.g. "0.3" gives 1, "45.9" gives
	 * 45 and "0" gives 0. A non-numeric string makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	public int getProgressNum() {
		int num = 0;
		if (!StringUtil.isEmpty(mProgress)) {
			Double d = Double.parseDouble(mProgress);
			if (d > 0 && d < 1) {
				num = 1;
			} else {
				num = d.intValue();
			}
		}
		return num;
	}
	public int getRemainDays() {
		return mRemainDays;
	}

	public void setRemainDays(int mRemainDays) {
		this.mRemainDays = mRemainDays;
	}

	public int getLaunchType() {
		return mLaunchType;
	}

	public void setLaunchType(int mLaunchType) {
		this.mLaunchType = mLaunchType;
	}

	public UserData getUserVo() {
		return mUserVo;
	}

	public void setUserVo(UserData mUserVo) {
		this.mUserVo = mUserVo;
	}

	public String getEnUrl() {
		return mEnUrl;
	}

	public void setEnUrl(String mEnUrl) {
		this.mEnUrl = mEnUrl;
	}

	public boolean isLauncher() {
		return isLauncher;
	}

	public void setLauncher(boolean isLauncher) {
		this.isLauncher = isLauncher;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getShareUrl() {
		return mShareUrl;
	}

	public void setShareUrl(String mShareUrl) {
		this.mShareUrl = mShareUrl;
	}

	public String getUserFor() {
		// Stores the "未填写" placeholder when the purpose is empty, so later reads return it without
		// rechecking.
		if (StringUtil.isEmpty(mUserFor)) {
			this.mUserFor = "未填写";
		}
		return mUserFor;
	}

	public void setUserFor(String mUserFor) {
		this.mUserFor = mUserFor;
	}

	/**
	 * 若此处为空，则取默认分享标题
	 * @return
	 */
	public String getShareTitle() {
		// The constant is stored on the first empty read. A later setShareTitle with null or an
		// empty string brings the fallback back.
		if(StringUtil.isEmpty(mShareTitle)){//若此处为空，则取默认分享标题
			mShareTitle = ConstData.SHARE_EXTRA_TITLE_FUND;
		}
		return mShareTitle;
	}

	public void setShareTitle(String mShareTitle) {
		this.mShareTitle = mShareTitle;
	}

	public String getSharePhoto() {
		// Two-step fallback: an explicit share photo wins, then the project photo, then
		// ConstData.SHARE_EXTRA_IMAGE_FUND. The choice is cached, so setting a new photo after the
		// first call does not change the share photo.
		if(StringUtil.isEmpty(mSharePhoto)){
			if(StringUtil.isEmpty(mPhoto)){
				mSharePhoto = ConstData.SHARE_EXTRA_IMAGE_FUND;
			}else{
				mSharePhoto = mPhoto;
			}
		}
		return mSharePhoto;
	}

	public void setSharePhoto(String mSharePhoto) {
		this.mSharePhoto = mSharePhoto;
	}

	public String getShareContent() {
		if(StringUtil.isEmpty(mShareContent)){
			// Copies the title as it is at the first empty read and caches it, so a later setTitle
			// does not update the share content unless it is reset to empty.
			mShareContent = mTitle + "";
		}
		return mShareContent;
	}

	public void setShareContent(String mShareContent) {
		this.mShareContent = mShareContent;
	}
}
