/*
 * Holds the form input for a fund application: subject, reason and description, the applicant's
 * contact and identity details, and two lists of attached FileData. Every field starts null and is
 * filled through setters, and getters return the stored values without defaults. The two file
 * lists are kept differently: record files are copied into a list this object owns, while reason
 * files keep whatever list reference the caller passes.
 */
package com.mi.mobile.patient.presenter.data;

import java.util.ArrayList;
import java.util.List;

public class FundProjectData {

    private String mTitle;  // 申请主题
    private String mReason; // 申请理由
    private String mDescription;  // 基金描述

    private String mName;       // 姓名
    private String mMobile;     // 手机号
    private String mCardNo;     // 身份证号码
    private String mArea;       // 地区
    private String mAreaId;     // 地区Id
    private String mAddress;    // 联系地址

    private List<FileData> mRecordFiles; // 病例相关材料
    private List<FileData> mReasonFiles; // 申请理由相关材料


    public List<FileData> getRecordFiles() {
        return mRecordFiles;
    }

    /**
     * Creates the owned list on first use, then replaces its contents, so later changes to the
     * caller's list don't reach this object. files must not be null, because addAll would throw.
     * Passing back the list from getRecordFiles empties it, because clear runs before addAll reads
     * from it.
     */
    public void setRecordFiles(List<FileData> files) {
        if (mRecordFiles == null) {
            mRecordFiles = new ArrayList<FileData>();
        }
        mRecordFiles.clear();
        mRecordFiles.addAll(files);
    }

    public List<FileData> getReasonFiles() {
        return mReasonFiles;
    }

    public void setReasonFiles(List<FileData> mReasonFiles) {
        this.mReasonFiles = mReasonFiles;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public String getCardNo() {
        return mCardNo;
    }

    public void setCardNo(String mCardNo) {
        this.mCardNo = mCardNo;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String mArea) {
        this.mArea = mArea;
    }

    public String getAreaId() {
        return mAreaId;
    }

    public void setAreaId(String mAreaId) {
        this.mAreaId = mAreaId;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String mReason) {
        this.mReason = mReason;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }
}
