/*
 * Models one help post with its status, title, content, author, attached files, replies and
 * counters. Title and content fall back to app string resources when empty; the lookup goes
 * through resourceString, which needs the BaseApplication instance to exist. The file list is
 * split on demand into voice and non-voice lists by checking each FileData's voice URL, and the
 * reply list is created empty on first read. Counters such as the reply, collect and resave
 * numbers are stored as given and are not derived from the lists.
 */
package com.mi.mobile.patient.presenter.data;

import android.content.res.Resources;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HelpInfoData {

    private int mStatus;
    private int mAdoptType;
    private String mRemoteId;
    private String mTitle;
    private String mContent;
    private String mCreateTime;
    private UserData mUserData;
    private List<FileData> mFileList;
    private List<ReplyData> mReplyList;
    private int mReplyNum;
    private int mCollectNum;
    private int mResaveNum;
    private boolean isCollected;
    /**
     * Kept as a string, unlike the int counters, so it is stored and returned as received with no
     * numeric check.
     */
    private String rewardNum ;

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteId = remoteId;
    }

    /**
     * A null or empty title is replaced by the default_title resource and stored back, so later
     * calls return the cached default until setTitle gives a new value.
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

    public List<FileData> getFileList() {
        return mFileList;
    }

    public void setFileList(List<FileData> fileList) {
        this.mFileList = fileList;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData userData) {
        this.mUserData = userData;
    }

    /**
     * Never returns null: a missing list, including one cleared by setReplyList(null), is replaced
     * with a new empty list that the caller can add to directly.
     */
    public List<ReplyData> getReplyList() {
        if (mReplyList == null) {
            mReplyList = new ArrayList<ReplyData>();
        }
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

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getCollectNum() {
        return mCollectNum;
    }

    public void setCollectNum(int collectNum) {
        this.mCollectNum = collectNum;
    }

    public int getResaveNum() {
        return mResaveNum;
    }

    public void setResaveNum(int resaveNum) {
        this.mResaveNum = resaveNum;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    /**
     * Returns null when there are no files at all, otherwise a new list that may be empty. A file
     * counts only if its voice URL is non-empty and longer than 6 characters, so a 5-character URL
     * is dropped here and is also skipped by getNonVoiceList. Each non-empty URL and its length
     * are logged before the length check.
     */
    public List<FileData> getVoiceList() {
        List<FileData> voiceList = null;
        if (mFileList != null && mFileList.size() != 0) {
            voiceList = new ArrayList<FileData>();
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).getVoiceUrl() != null && !mFileList.get(i).getVoiceUrl().equals("")) {
                    LogUtil.log("i", "==============>getVoiceList",
                            "" + mFileList.get(i).getVoiceUrl());
                    LogUtil.log("i", "==============>getVoiceList",
                            "length=" + mFileList.get(i).getVoiceUrl().length());
                    if (mFileList.get(i).getVoiceUrl().length() > 6) {
                        voiceList.add(mFileList.get(i));
                    }
                }
            }
        }
        return voiceList;
    }

    /**
     * Returns null or a possibly empty list under the same rule as getVoiceList. It keeps files
     * whose voice URL is null or empty and applies no length rule.
     */
    public List<FileData> getNonVoiceList() {
        List<FileData> nonVoiceList = null;
        if (mFileList != null && mFileList.size() != 0) {
            nonVoiceList = new ArrayList<FileData>();
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).getVoiceUrl() == null || mFileList.get(i).getVoiceUrl().equals("")) {
                    nonVoiceList.add(mFileList.get(i));
                }
            }
        }
        return nonVoiceList;
    }

    public String resourceString(int id) {
        Resources res = BaseApplication.getInstance().getResources();
        return res.getString(id);
    }

    public String getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(String rewardNum) {
        this.rewardNum = rewardNum;
    }

    public int getAdoptType() {
        return mAdoptType;
    }

    public void setAdoptType(int adoptType) {
        this.mAdoptType = adoptType;
    }

}
