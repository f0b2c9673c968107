/*
 * Models a case record: an owner's name, birthday and sex, a title and content, a creation time,
 * an optional UserData and attached files. When no UserData was set, getUserData builds one from
 * the name, birthday and sex fields. The file list is split on demand into voice and non-voice
 * lists by each FileData's voice URL.
 */
package com.mi.mobile.patient.presenter.data;

import android.content.res.Resources;

import com.mi.mobile.patient.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class RecordData {

    private String mRemoteId;
    private String mPhoto;
    private String mName;
    private String mBirthday;
    private int mSex;
    private String mTitle;
    private String mContent;
    private String mCreateTime;
    private UserData mUserData;
    private List<FileData> mFileList;


    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteId = remoteId;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        this.mPhoto = photo;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        this.mSex = sex;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Turns a null content into an empty string, so callers can use the result without a null
     * check; no resource default is used here.
     */
    public String getContent() {
        if (mContent == null || mContent.equals("")) {
            return "";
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
     * Built once, on the first call that finds no UserData, from the current name, birthday and
     * sex. Setting those fields afterwards does not update the cached object, so set them before
     * the first read or call setUserData(null) to rebuild it.
     */
    public UserData getUserData() {
        if (mUserData == null) {
            mUserData = new UserData();
            mUserData.setBirthday(mBirthday);
            mUserData.setName(mName);
            mUserData.setSex(mSex);
        }
        return mUserData;
    }

    public void setUserData(UserData userData) {
        this.mUserData = userData;
    }

    public List<FileData> getFileList() {
        return mFileList;
    }

    public void setFileList(List<FileData> fileList) {
        this.mFileList = fileList;
    }

    /**
     * Null when there are no files; otherwise a new list holding only files whose voice URL is
     * non-empty and longer than 6 characters. For example, a 10-character URL is kept and a
     * 4-character one is left out.
     */
    public List<FileData> getVoiceList() {
        List<FileData> voiceList = null;
        if (mFileList != null && mFileList.size() != 0) {
            voiceList = new ArrayList<FileData>();
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).getVoiceUrl() != null && !mFileList.get(i).getVoiceUrl().equals("")) {
                    if (mFileList.get(i).getVoiceUrl().length() > 6) {
                        voiceList.add(mFileList.get(i));
                    }
                }
            }
        }
        return voiceList;
    }

    /**
     * Also null when there are no files. It keeps files with a null or empty voice URL, so a short
     * non-empty URL appears in neither list.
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
}
