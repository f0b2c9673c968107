/*
 * Mutable record of one item with a title and content, three praise counters, attached files,
 * replies and two time strings. getTitle and getContent replace a null or empty value with a
 * string resource and write it back into the field. getVoiceList and getNonVoiceList split the
 * file list by whether each entry has a voice URL. The defaulting getters call resourceString,
 * which needs BaseApplication.getInstance() to be ready when they run.
 */
package com.mi.mobile.patient.presenter.data;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.util.ArrayList;
import java.util.List;

public class TreatData {

    private String mRemoteId;
    private String mPhoto;
    private String mTitle;
    private String mContent;
    private int mPraiseType;
    private String mSortName;
    private String mRankInfo;
    private UserData mUserData;
    /**
     * Three separate counters; nothing here sums them or ties them to mPraiseType.
     */
    private int mPraiseHNum;
    private int mPraiseMNum;
    private int mPraiseLNum;
    private List<FileData> mFileList;
    private String mCreateTime;
    private String mModifiedTime;
    private List<ReplyData> mReplyList;
    private int mReplyNum;
    private String webUrl;


    public String getRemoteId() {
        return mRemoteId;
    }


    public void setRemoteId(String mRemoteId) {
        this.mRemoteId = mRemoteId;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String mPhoto) {
        this.mPhoto = mPhoto;
    }

    public String getTitle() {
        // Example: after setTitle(""), getTitle() stores and returns the default_title string, so
        // mTitle is no longer empty and later reads skip the lookup; a new setTitle(null) brings
        // the fallback back.
        if (mTitle == null || mTitle.equals("")) {
            mTitle = resourceString(R.string.default_title);
        }
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getContent() {
        // Same write-back rule as getTitle, using default_content.
        if (mContent == null || mContent.equals("")) {
            mContent = resourceString(R.string.default_content);
        }
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public int getPraiseType() {
        return mPraiseType;
    }

    public void setPraiseType(int mPraiseType) {
        this.mPraiseType = mPraiseType;
    }

    public String getSortName() {
        return mSortName;
    }

    public void setSortName(String mSortName) {
        this.mSortName = mSortName;
    }

    public String getRankInfo() {
        return mRankInfo;
    }

    public void setRankInfo(String mRankInfo) {
        this.mRankInfo = mRankInfo;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }

    public int getPraiseHNum() {
        return mPraiseHNum;
    }

    public void setPraiseHNum(int mPraiseHNum) {
        this.mPraiseHNum = mPraiseHNum;
    }

    public int getPraiseMNum() {
        return mPraiseMNum;
    }

    public void setPraiseMNum(int mPraiseMNum) {
        this.mPraiseMNum = mPraiseMNum;
    }

    public int getPraiseLNum() {
        return mPraiseLNum;
    }

    public void setPraiseLNum(int mPraiseLNum) {
        this.mPraiseLNum = mPraiseLNum;
    }

    public List<FileData> getFileList() {
        return mFileList;
    }

    public void setFileList(List<FileData> mFileList) {
        this.mFileList = mFileList;
    }

    /**
     * The accessor names differ from the fields: getCreated and setCreated use mCreateTime, and
     * getModified and setModified use mModifiedTime.
     */
    public String getCreated() {
        return mCreateTime;
    }

    public void setCreated(String mCreated) {
        this.mCreateTime = mCreated;
    }

    public String getModified() {
        return mModifiedTime;
    }

    public void setModified(String mModified) {
        this.mModifiedTime = mModified;
    }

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

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }


    public List<FileData> getVoiceList() {
        // A null or empty file list yields null rather than an empty list, so callers must check
        // for null; a non-empty list with no voice entries yields an empty list instead.
        if (mFileList == null || mFileList.size() == 0) {
            return null;
        }
        List<FileData> voiceList = new ArrayList<>();
        for (int i = 0; i < mFileList.size(); i++) {
            // An entry counts as voice when its voice URL is non-null and non-empty; every element
            // must be non-null or getVoiceUrl() throws.
            if (mFileList.get(i).getVoiceUrl() != null &&
                    !mFileList.get(i).getVoiceUrl().equals("")) {
                voiceList.add(mFileList.get(i));
            }
        }
        return voiceList;
    }

    /**
     * Uses the exact negation of the getVoiceList test, so together they split the list with each
     * entry in one result and the order kept. Example: voice URLs "x", null and "" give voice
     * [first] and non-voice [second, third].
     */
    public List<FileData> getNonVoiceList() {
        if (mFileList == null || mFileList.size() == 0) {
            return null;
        }
        List<FileData> nonVoiceList = new ArrayList<>();
        for (int i = 0; i < mFileList.size(); i++) {
            if (mFileList.get(i).getVoiceUrl() == null ||
                    mFileList.get(i).getVoiceUrl().equals("")) {
                nonVoiceList.add(mFileList.get(i));
            }
        }
        return nonVoiceList;
    }

    /**
     * Looks the id up in the application's Resources; an unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public String resourceString(int strId) {
        return BaseApplication.getInstance().getResources().getString(strId);
    }

}
