/*
 * Carries one user id with two per-user shielding switches, set either through the three-argument
 * constructor or through the setters.
 */
package com.mi.mobile.patient.presenter.data;

import java.io.Serializable;

public class DynamicSettingData implements Serializable {
	private static final long serialVersionUID = -853169651327099656L;
	private String userId;// 用户id
	
	/**
	 * Boxed Boolean, so besides true and false the switch can be null, as after the empty
	 * constructor. Unboxing a null into boolean throws NullPointerException.
	 */
	private Boolean shieldFriend;// 屏蔽其动态：true：已开启；false：未开启
	private Boolean shieldMe;// 不被他屏蔽：true：已开启；false：未开启

	public DynamicSettingData(){}
	public DynamicSettingData(String userId, Boolean shieldFriend,Boolean shieldMe){
		this.userId = userId;
		this.shieldFriend = shieldFriend;
		this.shieldMe = shieldMe;
	}
	
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Boolean getShieldFriend() {
		return shieldFriend;
	}
	public void setShieldFriend(Boolean shieldFriend) {
		this.shieldFriend = shieldFriend;
	}
	public Boolean getShieldMe() {
		return shieldMe;
	}
	public void setShieldMe(Boolean shieldMe) {
		this.shieldMe = shieldMe;
	}
	
}
