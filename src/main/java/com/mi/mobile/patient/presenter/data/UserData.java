/*
 * Mutable profile record that extends the chat library's EMContact, adding account, contact,
 * address and social account fields plus lists of CircleData and MarkTagData. Most accessors pass
 * values through unchanged. getNick falls back to the username, and getMobile and getAddress
 * replace a null or empty value with a string resource and store it back. Those resource lookups
 * go through BaseApplication.getInstance(), so the two getters need the application to be set up
 * first.
 */
package com.mi.mobile.patient.presenter.data;

import com.easemob.chat.EMContact;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.util.List;

public class UserData extends EMContact {
    /**
     * A plain counter that callers set; this class does not compute it from any message data.
     */
    private int unreadMsgCount;

    /**
     * Both lists are held by reference, so the setters and getters share the caller's list rather
     * than copying it.
     */
    private List<CircleData> circleDataList;

    private List<MarkTagData> markTagDataList;

    private String avatar;
    private String header;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHeader(){
        return header;
    }

    public void setHeader(String header){
        this.header = header;
    }

    public UserData() {
    }

    /**
     * Falls back to getUsername() when the inherited nickname is null or empty, without storing
     * the result, so a later nickname set on the parent shows through. Example: with nick "" and
     * username "u1", this returns "u1".
     */
    @Override
    public String getNick() {
        String nickname = super.getNick();
        if(nickname == null || nickname.equals("")){
            nickname = getUsername();
        }
        return nickname;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    private String mUserObjId;

    public String getUserObjId() {
        return mUserObjId;
    }

    public void setUserObjId(String mUserObjId) {
        this.mUserObjId = mUserObjId;
    }


    /**
     * Kept apart from the username inherited from EMContact; nothing in this class keeps the two
     * in step.
     */
    private String mHxUserName; // 环信id

    public String getHxUserName() {
        return mHxUserName;
    }

    public void setHxUserName(String mHxUserName) {
        this.mHxUserName = mHxUserName;
    }

    private String mHxPwd; // 环信密码

    public String getHxPwd() {
        return mHxPwd;
    }

    public void setHxPwd(String mHxPwd) {
        this.mHxPwd = mHxPwd;
    }

    /**
     * Plain int defaulting to 0; this class gives its values no meaning.
     */
    private int mThirdType; // 第三方用户标识

    public int getThirdType() {
        return mThirdType;
    }

    public void setThirdType(int mThirdType) {
        this.mThirdType = mThirdType;
    }

    private String mPassword; // 密码

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    private String mName; // 姓名

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    private String mCardNum; // 身份证号

    public String getCardNum() {
        return mCardNum;
    }

    public void setCardNum(String mCardNum) {
        this.mCardNum = mCardNum;
    }


    private int mSex; // 性别

    public int getSex() {
        return mSex;
    }

    public void setSex(int mSex) {
        this.mSex = mSex;
    }


    private String mBirthday; // 生日

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }


    private String mMobile; // 手机

    public String getMobile() {
        // The default mobile string is written back into mMobile on first read, so the field stays
        // non-empty until setMobile is called again with null or "".
        if (mMobile == null || mMobile.equals("")) {
            mMobile = resourceString(R.string.default_mobile);
        }
        return mMobile;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }


    private String mEmail; // 邮箱

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }


    private String mZipCode; // 邮编

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String mZipCode) {
        this.mZipCode = mZipCode;
    }

    private String mProvince; // 省份

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String mProvince) {
        this.mProvince = mProvince;
    }

    private String mCity; // 城市

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    private String mDistrict; // 区县

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String mDistrict) {
        this.mDistrict = mDistrict;
    }

    private String mStreet; // 街道

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    private String mAddress; // 地址

    public String getAddress() {
        // Same write-back fallback as getMobile, using default_user_addr; mProvince, mCity,
        // mDistrict and mStreet are never combined into it.
        if (mAddress == null || mAddress.equals("")) {
            mAddress = resourceString(R.string.default_user_addr);
        }
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }


    private String mAccountOfQQ; // QQ账号

    public String getAccountOfQQ() {
        return mAccountOfQQ;
    }

    public void setAccountOfQQ(String mAccountOfQQ) {
        this.mAccountOfQQ = mAccountOfQQ;
    }

    private String mAccountOfWeChat; // 微信账号

    public String getAccountOfWeChat() {
        return mAccountOfWeChat;
    }

    public void setAccountOfWeChat(String mAccountOfWeChat) {
        this.mAccountOfWeChat = mAccountOfWeChat;
    }

    private String mAccountOfWeibo; // 微博账号

    public String getAccountOfWeibo() {
        return mAccountOfWeibo;
    }

    public void setAccountOfWeibo(String mAccountOfWeibo) {
        this.mAccountOfWeibo = mAccountOfWeibo;
    }

    /**
     * Looks the id up in the application's Resources, as TreatData does; an unknown id makes
     * getString throw Resources.NotFoundException.
     */
    public String resourceString(int strId) {
        return BaseApplication.getInstance().getResources().getString(strId);
    }

    /**
     * The accessor names getCircleData and setCircleData do not match the field circleDataList.
     */
    public List<CircleData> getCircleData() {
        return circleDataList;
    }

    public void setCircleData(List<CircleData> circleDataList) {
        this.circleDataList = circleDataList;
    }

    public List<MarkTagData> getMarkTagDataList() {
        return markTagDataList;
    }

    public void setMarkTagDataList(List<MarkTagData> markTagDataList) {
        this.markTagDataList = markTagDataList;
    }

    /**
     * loveBean and illnessState are declared further down; Java lets methods use fields declared
     * later in the class.
     */
    public String getIllnessState() {
        return illnessState;
    }

    public void setIllnessState(String illnessState) {
        this.illnessState = illnessState;
    }

    public int getLoveBean() {
        return loveBean;
    }

    public void setLoveBean(int loveBean) {
        this.loveBean = loveBean;
    }

    private int loveBean;

    private String illnessState;

    /**
     * mRecordNum is a plain counter declared after its accessors, defaulting to 0.
     */
    public int getRecordNum() {
        return mRecordNum;
    }

    public void setRecordNum(int mRecordNum) {
        this.mRecordNum = mRecordNum;
    }

    private int mRecordNum;
}
