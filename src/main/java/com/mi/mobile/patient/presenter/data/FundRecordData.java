/*
 * Serializable holder for one fund record row: who gave (user id, mobile, alias, photo), how much,
 * when, and extra display values such as grade, rank and fund title. Each value is set through its
 * setter and read back unchanged. The amount, thanks flag and creation time are kept as strings
 * and are not parsed.
 */
package com.mi.mobile.patient.presenter.data;

import java.io.Serializable;

public class FundRecordData implements Serializable {

    /**
     * Fixed version id, so serialized instances match this class as long as the field layout stays
     * compatible; change it only when that layout changes incompatibly.
     */
    private static final long serialVersionUID = 8170129800876379031L;

    /**
     * Candidate values for the record type; this class stores the type as a plain int and does not
     * check it against these constants.
     */
    public static final int FUND_PAY_TYPE_LOVEBEAN = 1;
    public static final int FUND_PAY_TYPE_MONEY = 2;

    private String mRecordId;
    private String mProjectNo;
    private String mUserId;
    private String mMobile;
    private String mUserAlia;
    private String mAmount;
    private String mPhoto;
    private String mHasThx;
    private String mCreateTime;
    private int mGrade;
    private int mRankNum;
    /**
     * Defaults to 1, the same value as FUND_PAY_TYPE_LOVEBEAN, so a record whose type is never set
     * reads as that value.
     */
    private int mRecordType = 1;
    private String mFundTitle;
    
    public String getRecordId() {
        return mRecordId;
    }

    public void setRecordId(String recordId) {
        mRecordId = recordId;
    }

    public String getProjectNo() {
        return mProjectNo;
    }

    public void setProjectNo(String projectNo) {
        mProjectNo = projectNo;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public String getUserAlia() {
        return mUserAlia;
    }

    public void setUserAlia(String userAlia) {
        mUserAlia = userAlia;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public String getHasThx() {
        return mHasThx;
    }

    public void setHasThx(String hasThx) {
        mHasThx = hasThx;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String create_time) {
        mCreateTime = create_time;
    }

    public int getGrade() {
        return mGrade;
    }

    public void setGrade(int grade) {
        mGrade = grade;
    }

    public int getRankNum() {
        return mRankNum;
    }

    public void setRankNum(int rankNum) {
        mRankNum = rankNum;
    }

    public int getRecordType() {
        return mRecordType;
    }

    public void setRecordType(int recordType) {
        mRecordType = recordType;
    }

	public String getFundTitle() {
		return mFundTitle;
	}

	public void setFundTitle(String mFundTitle) {
		this.mFundTitle = mFundTitle;
	}

	
}
