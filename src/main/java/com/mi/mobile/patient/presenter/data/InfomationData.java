/*
 * Models an information item with its counters, author, attached file, flags for recommended,
 * collected and private, and a nested list of further items of the same type. Title and content
 * fall back to app string resources when empty; resourceString looks these up on the first read
 * and needs the BaseApplication instance. All other fields are stored and returned as given, so
 * unset strings and lists read as null and numbers read as 0.
 */
package com.mi.mobile.patient.presenter.data;

import android.content.res.Resources;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.util.List;

public class InfomationData {

    private int mGrade;
    private String mRemoteId;
    private String mTitle;
    private String mContent;
    private String mCreateTime;
    private String mModifiedTime;
    private String mWebUrl;
    private String mLastId;
    private String mTmpPhoto;
    private int mViewNum; // 浏览人数
    private int mShareNum; // 分享次数
    private int mReplyNum; // 回复人数
    private int mUnreadNum;
    private FileData mFileData;
    /**
     * Items of this same type can nest here, each with its own list; the getter returns the stored
     * reference, so a caller's edits change this object's list.
     */
    private List<InfomationData> mInfoList;
    private UserData userData;
    private boolean isRecom;
    private boolean isCollect;
    private boolean isPrivate;
    private List<String> mDiseaseNames;

    /**
     * Free-form catalog text, set and read only through setCatalogInfo and getCatalogInfo; no
     * default is substituted.
     */
    private String mCatalogInfo;

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getGrade() {
        return mGrade;
    }

    public void setGrade(int mGrade) {
        this.mGrade = mGrade;
    }



    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteId = remoteId;
    }

    /**
     * Substitutes and caches the default_title resource when the title is null or empty; a later
     * setTitle replaces the cached default.
     */
    public String getTitle() {
        if (mTitle == null || mTitle.equals("")) {
            mTitle = resourceString(R.string.default_title);
        }
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Same rule as getTitle, using default_content; the resource lookup runs only when the content
     * is missing.
     */
    public String getContent() {
        if (mContent == null || mContent.equals("")) {
            mContent = resourceString(R.string.default_content);
        }
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    /**
     * Reads and writes mModifiedTime; callers must use the getodifiedTime and setodifiedTime names
     * as declared.
     */
    public String getodifiedTime() {
        return mModifiedTime;
    }

    public void setodifiedTime(String odifiedTime) {
        this.mModifiedTime = odifiedTime;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }

    public List<InfomationData> getInfoList() {
        return mInfoList;
    }

    public void setInfoList(List<InfomationData> infoList) {
        this.mInfoList = infoList;
    }

    public int getUnreadNum() {
        return mUnreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.mUnreadNum = unreadNum;
    }

    public boolean isRecom() {
        return isRecom;
    }

    public void setRecom(boolean isRecom) {
        this.isRecom = isRecom;
    }

    public String getTmpPhoto() {
        return mTmpPhoto;
    }

    public void setTmpPhoto(String tmpPhoto) {
        this.mTmpPhoto = tmpPhoto;
    }

    public FileData getFileData() {
        return mFileData;
    }

    public void setFileData(FileData fileData) {
        this.mFileData = fileData;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * Resolves a string id through the application's Resources; an unknown id throws
     * Resources.NotFoundException.
     */
    public String resourceString(int id) {
        Resources res = BaseApplication.getInstance().getResources();
        return res.getString(id);
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public int getViewNum() {
        return mViewNum;
    }

    public void setViewNum(int viewNum) {
        this.mViewNum = viewNum;
    }

    public int getShareNum() {
        return mShareNum;
    }

    public void setShareNum(int shareNum) {
        this.mShareNum = shareNum;
    }

    public int getReplyNum() {
        return mReplyNum;
    }

    public void setReplyNum(int replyNum) {
        this.mReplyNum = replyNum;
    }

    public String getLastId() {
        return mLastId;
    }

    public void setLastId(String lastId) {
        this.mLastId = lastId;
    }

    /**
     * Returns the stored list itself, which is null until setDiseaseNames runs.
     */
    public List<String> getDiseaseNames() {
        return mDiseaseNames;
    }

    public void setDiseaseNames(List<String> mDiseaseNames) {
        this.mDiseaseNames = mDiseaseNames;
    }

    public void setCatalogInfo(String catalogInfo){
        mCatalogInfo = catalogInfo;
    }

    public String getCatalogInfo(){
        return  mCatalogInfo;
    }
}
