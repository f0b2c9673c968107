/*
 * Describes one expert profile: identity, photo, rating, title, years of practice, hospital and
 * department, intro, praise and collect counts and flags, a detail link, attached files, a related
 * patient and replies. The getters for nickname, hospital, department and intro swap a null or
 * empty value for a localized default and store it. getVoiceList and getNonVoiceList split the
 * attached files by whether each has a voice URL. Other fields are stored and returned exactly as
 * set.
 */
package com.mi.mobile.patient.data;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.util.ArrayList;
import java.util.List;

public class ExpertData {
	
	private String mRemoteId; //专家 ID
	private String mNickName; //专家姓名
	private String mPhoto; //专家头像
	/**
	 * Star rating kept as a plain int; no range is checked.
	 */
	private int mGrade; //专家星级
	private String mWorkTitle; //行医头衔
	private String mCareerLife; //行医年限
	private String mHospital; //医院
	private String mDepartment; // 科室
	private String mIntro; // 专家简介
	private int mPraiseHNum; //总共点赞数
	private int mCollectNum; //总共收藏量
	private String mWebUrl;//专家详情外链
	private List<FileData> mFileList; // 图片资源
	private UserData mUserData;  // 患者
	private boolean isPraised; //是否点赞
	private boolean isCollected;//是否收藏
	private boolean isShared;//是否需要分享
	private boolean isSelected;//是否被选择
	private int mReplyNum; //回复量
	private List<ReplyData> mReplyList; // 回复
	
	public String getRemoteId() {
		return mRemoteId;
	}
	public void setRemoteId(String remoteId) {
		this.mRemoteId = remoteId;
	}
	
	public String getNickName() {
		if(mNickName==null || mNickName.equals("")){
			// Writes the default back into the field, so after an empty setNickName the first read
			// changes what later reads see.
			mNickName = resourceString(R.string.default_nick);
		}
		return mNickName;
	}
	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}
	public String getPhoto() {
		return mPhoto;
	}
	public void setPhoto(String photo) {
		this.mPhoto = photo;
	}
	public int getGrade() {
		return mGrade;
	}
	public void setGrade(int grade) {
		this.mGrade = grade;
	}
	public String getWorkTitle() {
		return mWorkTitle;
	}
	public void setWorkTitle(String workTitle) {
		this.mWorkTitle = workTitle;
	}
	public String getCareerLife() {
		return mCareerLife;
	}
	public void setCareerLife(String careerLife) {
		this.mCareerLife = careerLife;
	}
	public String getHospital() {
		// Hospital and department share one default string, so both show the same text when
		// missing.
		if(mHospital==null || mHospital.equals("")){
			mHospital = resourceString(R.string.default_name);
		}
		return mHospital;
	}
	public void setHospital(String hospital) {
		this.mHospital = hospital;
	}
	public String getDepartment() {
		if(mDepartment==null || mDepartment.equals("")){
			mDepartment = resourceString(R.string.default_name);
		}
		return mDepartment;
	}
	public void setDepartment(String department) {
		this.mDepartment = department;
	}
	public String getIntro() {
		if(mIntro==null || mIntro.equals("")){
			mIntro = resourceString(R.string.default_intro);
		}
		return mIntro;
	}
	public void setIntro(String intro) {
		this.mIntro = intro;
	}
	public int getPraiseHNum() {
		return mPraiseHNum;
	}
	
	public void setPraiseHNum(int praiseHNum) {
		this.mPraiseHNum = praiseHNum;
	}
	public int getCollectNum() {
		return mCollectNum;
	}
	public void setCollectNum(int collectNum) {
		this.mCollectNum = collectNum;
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
	public void setWebUrl(String webUrl) {
		this.mWebUrl = webUrl;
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
	public void setUserData(UserData userData) {
		this.mUserData = userData;
	}
	public List<ReplyData> getReplyList() {
		// Unlike the defaulting getters, this returns null when no reply list was set.
		return mReplyList;
	}
	public void setReplyList(List<ReplyData> replyList) {
		this.mReplyList = replyList;
	}
	
	public int getReplyNum() {
		return mReplyNum;
	}
	public void setReplyNum(int replyNum) {
		this.mReplyNum = replyNum;
	}
	
	public List<FileData> getVoiceList(){
		List<FileData> mLists = null;
		// Returns null when there are no files. Otherwise it returns a new list of the files with
		// any non-empty voice URL, however short. Every element must be non-null, because
		// getVoiceUrl is called on it.
		if(mFileList!=null && mFileList.size()!=0){
			mLists = new ArrayList<FileData>();
			for(int i=0;i<mFileList.size();i++){
				if(mFileList.get(i).getVoiceUrl()!=null && !(mFileList.get(i).getVoiceUrl()).equals("")){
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
				// Exact complement of getVoiceList: together the two lists hold every file once,
				// each in its original order.
				if(mFileList.get(i).getVoiceUrl()==null || (mFileList.get(i).getVoiceUrl()).equals("")){
					mLists.add(mFileList.get(i));
				}
			}
		}
		return mLists;
	}
	
	/**
	 * Fetches a string from the application's resources through the singleton; every defaulting
	 * getter above goes through here.
	 */
	public String resourceString(int res){
		return BaseApplication.getInstance().getResources().getString(res);
	}
}
