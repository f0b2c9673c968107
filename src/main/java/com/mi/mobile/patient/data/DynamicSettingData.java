/*
 * Serializable per-user pair of shielding flags, set all at once through the three-argument
 * constructor or one by one. The no-argument constructor leaves every field null.
 */
package com.mi.mobile.patient.data;

import java.io.Serializable;

public class DynamicSettingData implements Serializable {
	private static final long serialVersionUID = -853169651327099656L;
	private String userId;
	/**
	 * Boxed Boolean, so the getters can return null, and unboxing that into a boolean throws
	 * NullPointerException.
	 */
	private Boolean shieldFriend;
	private Boolean shieldMe;
	
	public DynamicSettingData() {
		
	}
	
	public DynamicSettingData(String userId, Boolean shieldFriend,
			Boolean shieldMe) {
		super();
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
