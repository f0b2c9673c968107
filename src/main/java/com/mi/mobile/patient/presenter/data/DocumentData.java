/*
 * Document record with title, content, view/share/reply counts, file, web URL, grade, timestamps,
 * author UserData, catalog type and info, a privacy flag and disease names. getTitle and
 * getContent substitute string resources from the running BaseApplication when the stored text is
 * null or empty, and cache the result. getUserData lazily creates an empty UserData. Together,
 * these three getters never return null, while everything else is returned exactly as set.
 */
package com.mi.mobile.patient.presenter.data;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.util.List;

public class DocumentData {
    private String mRemoteId;
    private String mTitle;
    private String mContent;
    private int mViewNum;
    private int mShareNum;
    private int mReplyNum;
    private FileData mFileData;
    private String mWebUrl;
    private int mGrade;
    private String mCreateTime;
    private String mModifiedTime;
    private boolean isCollect;
    private UserData mUserData;
    private int mCatalogType;
    private boolean isPrivate;
    private List<String> mDiseaseNames;
    private String mCatalogInfo;

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteId = remoteId;
    }

    public String getTitle() {
        // A null or empty title becomes R.string.default_title and stays in mTitle, so later calls
        // skip the resource lookup until setTitle replaces it.
        if (mTitle == null || mTitle.equals("")) {
            mTitle = resourceString(R.string.default_title);
        }
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        // Same fallback for the content, using R.string.default_abstract.
        if (mContent == null || mContent.equals("")) {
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

    public void setFileData(FileData mFileData) {
        this.mFileData = mFileData;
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

    /**
     * Accessor pair for mModifiedTime, named getodifiedTime and setodifiedTime; callers must use
     * these exact names.
     */
    public String getodifiedTime() {
        return mModifiedTime;
    }

    public void setodifiedTime(String modifiedTime) {
        this.mModifiedTime = modifiedTime;
    }

    public UserData getUserData() {
        // Created on first access and kept, so changes made to the returned object persist in this
        // document.
        if (mUserData == null) {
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

    public void setCollect(boolean collect) {
        this.isCollect = collect;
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

    public int getCatalogType() {
        return mCatalogType;
    }

    public void setCatalogType(int catalogType) {
        this.mCatalogType = catalogType;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Null until setDiseaseNames is called; the list passed in is stored and returned as the same
     * instance.
     */
    public List<String> getDiseaseNames() {
        return mDiseaseNames;
    }

    public void setDiseaseNames(List<String> diseaseNames) {
        this.mDiseaseNames = diseaseNames;
    }

    public void setCatalogInfo(String catalogInfo){
        this.mCatalogInfo = catalogInfo;
    }

    public String getCatalogInfo() {
        return mCatalogInfo;
    }

    /**
     * Relies on BaseApplication.getInstance() being available, so the title and content fallbacks
     * work only once the application object exists.
     */
    public String resourceString(int strId) {
        return BaseApplication.getInstance().getResources().getString(strId);
    }
}
