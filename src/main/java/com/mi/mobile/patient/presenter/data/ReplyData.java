/*
 * Models one reply: its content, creation time, author and addressee UserData, a set of mTmp
 * values carried with it, and whether it was adopted. Content falls back to the default_content
 * resource when empty, and the author UserData is created empty on first read.
 */
package com.mi.mobile.patient.presenter.data;

import android.content.res.Resources;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

public class ReplyData {

    private String mRemoteId;
    private String mContent;
    private String mCreateTime;
    private UserData mUserData;
    private UserData mToUserData;
    private int mTmpDocType;
    private String mTmpPhoto;
    private String mTmpWebUrl;
    private int mTmpNum;
    /**
     * Boxed Boolean with three states: null when never set, or true or false once set. Unboxing a
     * null value into a boolean throws NullPointerException.
     */
    private Boolean adopted; //回帖是否被采纳

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteId = remoteId;
    }

    /**
     * Stores the default back into mContent, so the resource is looked up once and later calls
     * return that default until setContent runs.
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

    /**
     * Never returns null, so callers can read author fields directly; getToUserData, by contrast,
     * returns null until it is set.
     */
    public UserData getUserData() {
        if (mUserData == null) {
            mUserData = new UserData();
        }
        return mUserData;
    }
    public UserData getToUserData() {
        return mToUserData;
    }

    public void setToUserData(UserData toUserData) {
        mToUserData = toUserData;
    }

    public void setUserData(UserData userData) {
        this.mUserData = userData;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    public int getTmpDocType() {
        return mTmpDocType;
    }

    public void setTmpDocType(int tmpDocType) {
        this.mTmpDocType = tmpDocType;
    }

    public String getTmpPhoto() {
        return mTmpPhoto;
    }

    public void setTmpPhoto(String tmpPhoto) {
        this.mTmpPhoto = tmpPhoto;
    }

    public String getTmpWebUrl() {
        return mTmpWebUrl;
    }

    public void setTmpWebUrl(String tmpWebUrl) {
        this.mTmpWebUrl = tmpWebUrl;
    }

    public int getTmpNum() {
        return mTmpNum;
    }

    public void setTmpNum(int tmpNum) {
        this.mTmpNum = tmpNum;
    }

    public String resourceString(int id) {
        Resources res = BaseApplication.getInstance().getResources();
        return res.getString(id);
    }

    public Boolean getAdopted() {
        return adopted;
    }

    public void setAdopted(Boolean adopted) {
        this.adopted = adopted;
    }
}
