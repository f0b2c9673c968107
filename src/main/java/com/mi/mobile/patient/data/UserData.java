/*
 * Holds one user's profile, login and chat-account data as a contact object built on the chat
 * library's EMContact, so it can also serve as a contact entry. Nearly every field is a plain
 * value set and read through its own getter and setter, with no checks on the values. Three
 * getters differ: getAddress and getMobile replace a null or empty value with a default string
 * read from the application's resources and keep it in the field, and getNick falls back to the
 * inherited user name. The circle and tag lists are held by reference, exactly as passed in.
 */
package com.mi.mobile.patient.data;

import com.easemob.chat.EMContact;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

import java.util.List;

/**
 * 用户数据
 * 
 * 1.包括登录信息；
 * 2.包括从服务器端返回的相关信息；
 * 3.接口间传递的数据；
 *  
 */
public class UserData extends EMContact {
	private String avatar;//头像
	private String header;
	
	private String mUserObjId;//存放到服务器端的用户ID
	
    private String mName;//名称
    private String mAddress;//地址
    private String mHxUserName;//环信用户名
    private String mHxPwd;//环信密码
    /**
     * Starts at 0 and changes only through setUnreadMsgCount; nothing here counts messages.
     */
    private int unreadMsgCount;
    
    private String mCardNum;//身份证号
    /**
     * Stays 0 until setSex is called, so 0 also means the value was never set.
     */
    private int mSex;//性别
    private String mBirthday;//出生年月
    private String mEmail;//Email地址
    private String mMobile;//手机号码
    private String mZipCode;//邮政编码
    private String mProvince;//省
    private String mCity;//市
    private String mDistrict;//区域（县） 
    private String mStreet;//街道
    private String mAccountOfQQ;//QQ
    private String mAccountOfWeChat;//WeChat
    private String mAccountOfWeibo;//微博账号
    
    //登录方式
    private int mThirdType;

	private String mPassword;//密码

	/**
	 * Both lists are null until their setters run, and callers must check for that before
	 * iterating.
	 */
	private List<CircleData> circleDataList;//圈子List
	private List<MarkTagData> markTagDataList;//标签List
	
	private String illnessState;// 病情描述
    /**
     * An Integer rather than an int, so getLoveBean returns null, not 0, while it is unset.
     */
    private Integer loveBean;//积分
    
	public String getUserObjId() {
		return mUserObjId;
	}

	public void setUserObjId(String userObjId) {
		this.mUserObjId = userObjId;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String pwd) {
		this.mPassword = pwd;
	}
	

	/**
	 * The default is written back into mAddress, so after the first such call the object holds the
	 * default text as its address until setAddress replaces it. Example: with mAddress equal to
	 * "", the first call stores and returns the default_user_addr string.
	 */
	public String getAddress() {
		if(mAddress==null || mAddress.equals("")){
			mAddress = resourceString(R.string.default_user_addr);
		}		
		return mAddress;
	}
	public void setAddress(String address) {
		this.mAddress = address;
	}
	
	/**
	 * Works like getAddress: a null or empty number is replaced by the default_mobile string,
	 * which is stored in mMobile and returned on later calls.
	 */
	public String getMobile() {
		if(mMobile==null || mMobile.equals("")){
			mMobile = resourceString(R.string.default_mobile);
		}
		return mMobile;
	}
	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}
	
	
	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
	
	
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
	/**
	 * Overrides the inherited nickname lookup: if it is null or "", the inherited user name is
	 * used. Example: nick "" and user name "u1" gives "u1". The result can still be null if both
	 * are unset.
	 */
	public String getNick(){
		String nick=super.getNick();
		if(nick==null||nick.equals("")){
			nick=getUsername();
		}
		return nick;
	}

	/**
	 * 环信用户名
	 */
	public String getHxUserName() {
		return mHxUserName;
	}

	public void setHxUserName(String userName) {
		this.mHxUserName = userName;
	}
	
	public String getHxPwd() {
		return mHxPwd;
	}

	public void setHxPwd(String pwd) {
		this.mHxPwd = pwd;
	}
	
	public int getThirdType() {
		return mThirdType;
	}

	public void setThirdType(int type) {
		this.mThirdType = type;
	}
	


	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getCardNum() {
		return mCardNum;
	}

	public void setCardNum(String cardNum) {
		this.mCardNum = cardNum;
	}
	

	public int getSex() {
		return mSex;
	}

	public void setSex(int sex) {
		this.mSex = sex;
	}
	
	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		this.mBirthday = birthday;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}
	
	public String getZipCode() {
		return mZipCode;
	}

	public void setZipCode(String zipCode) {
		this.mZipCode = zipCode;
	}
	
	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		this.mProvince = province;
	}
	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String district) {
		this.mDistrict = district;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		this.mStreet = street;
	}


	public String getAccountOfQQ() {
		return mAccountOfQQ;
	}

	public void setAccountOfQQ(String account) {
		this.mAccountOfQQ = account;
	}

	public String getAccountOfWeChat() {
		return mAccountOfWeChat;
	}

	public void setAccountOfWeChat(String account) {
		this.mAccountOfWeChat = account;
	}
	public String getAccountOfWeibo() {
		return mAccountOfWeibo;
	}

	public void setAccountOfWeibo(String account) {
		this.mAccountOfWeibo = account;
	}
	
	/**
	 * Needs BaseApplication's instance to exist, and getAddress and getMobile reach it whenever
	 * they must supply a default.
	 */
	public String resourceString(int strId){
		return BaseApplication.getInstance().getResources().getString(strId);
	}

	/**
	 * Returns the same list object given to setCircleData, so changes made through it change this
	 * user's data.
	 */
	public List<CircleData> getCircleData() {
		return circleDataList;
	}

	public void setCircleData(List<CircleData> circles) {
		this.circleDataList = circles;
	}

	public List<MarkTagData> getMarkTagDataList() {
		return markTagDataList;
	}

	public void setMarkTagDataList(List<MarkTagData> markTagDataList) {
		this.markTagDataList = markTagDataList;
	}

	public String getIllnessState() {
		return illnessState;
	}

	public void setIllnessState(String illnessState) {
		this.illnessState = illnessState;
	}

	public Integer getLoveBean() {
		return loveBean;
	}

	public void setLoveBean(Integer loveBean) {
		this.loveBean = loveBean;
	}
	
}
