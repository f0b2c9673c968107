/*
 * Mutable record for one row of a result list, pairing an optional UserData with a title and
 * content, a photo string, attached FileData entries, a creation time string, three counters and
 * two flags. Every setter stores its argument as given and every getter returns the stored value,
 * so there is no validation, defaulting or derived state.
 */
package com.mi.mobile.patient.presenter.data;

import java.util.List;

public class SearchChatData {
    /**
     * Row kinds 0, 1 and 2 for use with mItemType; nothing in this class checks that setItemType
     * receives one of them.
     */
    public final static int ITEM_TYPE_TITLE = 0;
    public final static int ITEM_TYPE_DATA = 1;
    public final static int ITEM_TYPE_MORE = 2;

    /**
     * A separate int from mDataType and mItemType; this class never interprets its values.
     */
    private int mDynamicType;

    public int getDynamicType() {
        return mDynamicType;
    }

    public void setDynamicType(int mDynamicType) {
        this.mDynamicType = mDynamicType;
    }

    private UserData mUserData;

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }

    private int mDataType;

    public int getDataType() {
        return mDataType;
    }

    /**
     * The parameter is named mType but writes mDataType.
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

    private String mRemoteId;

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String mRemoteId) {
        this.mRemoteId = mRemoteId;
    }

    private String mItemId;

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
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

    /**
     * The list is held by reference, not copied, so changes the caller makes to it after
     * setFileList show through getFileList.
     */
    private List<FileData> mFileList;

    public List<FileData> getFileList() {
        return mFileList;
    }

    public void setFileList(List<FileData> mFileList) {
        this.mFileList = mFileList;
    }

    private String mCreateTime;

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    /**
     * Counters default to 0 and the flags below default to false until set; no method keeps the
     * counts and flags consistent with each other.
     */
    private int mCollectNum;

    public int getCollectNum() {
        return mCollectNum;
    }

    public void setCollectNum(int mCollectNum) {
        this.mCollectNum = mCollectNum;
    }

    private int mPraiseNum;

    public int getPraiseNum() {
        return mPraiseNum;
    }

    public void setPraiseNum(int mPraiseNum) {
        this.mPraiseNum = mPraiseNum;
    }

    private int mReplyNum;

    public int getReplyNum() {
        return mReplyNum;
    }

    public void setReplyNum(int mReplyNum) {
        this.mReplyNum = mReplyNum;
    }

    private boolean isCollected;

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    private boolean isPraised;

    public boolean isPraised() {
        return isPraised;
    }

    public void setPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

}
