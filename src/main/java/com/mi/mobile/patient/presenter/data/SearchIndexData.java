/*
 * Mutable record for one row of a result list carrying CaseData entries, two ids, a title and
 * content, a photo, a catalog string, a creation time and a web URL. Getters and setters pass
 * values through unchanged, with no defaults or checks.
 */
package com.mi.mobile.patient.presenter.data;

import java.util.List;

public class SearchIndexData {
    /**
     * Same three row-kind values 0, 1 and 2 as in SearchChatData, for use with mItemType; they are
     * declared separately, so changing one set does not change the other.
     */
    public final static int ITEM_TYPE_TITLE = 0;
    public final static int ITEM_TYPE_DATA = 1;
    public final static int ITEM_TYPE_MORE = 2;

    /**
     * Stored by reference, so the caller's list is shared rather than copied.
     */
    private List<CaseData> mCaseList;

    public List<CaseData> getCaseList() {
        return mCaseList;
    }

    public void setCaseList(List<CaseData> mCaseList) {
        this.mCaseList = mCaseList;
    }

    private String mRemoteId;

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String mRemoteId) {
        this.mRemoteId = mRemoteId;
    }

    /**
     * Kept apart from mRemoteId; the class never relates one to the other or derives one from the
     * other.
     */
    private String mDocId;

    public String getDocId() {
        return mDocId;
    }

    public void setDocId(String mDocId) {
        this.mDocId = mDocId;
    }

    private String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    private String mPhoto;

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String mPhoto) {
        this.mPhoto = mPhoto;
    }

    private int mDataType;

    public int getDataType() {
        return mDataType;
    }

    /**
     * The parameter named mType writes mDataType, which is independent of mItemType.
     */
    public void setDataType(int mType) {
        this.mDataType = mType;
    }

    private int mItemType;

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    private String mCatalog;

    public String getCatalog() {
        return mCatalog;
    }

    public void setCatalog(String mCatalog) {
        this.mCatalog = mCatalog;
    }

    private String mCreateTime;

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    private String mWebUrl;

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String mWebUrl) {
        this.mWebUrl = mWebUrl;
    }

}
