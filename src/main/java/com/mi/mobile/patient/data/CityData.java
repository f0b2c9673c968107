/*
 * Plain record for one city: an id, a name, a sort key for index headers and coordinates. There is
 * no constructor or check, so every field starts null.
 */
package com.mi.mobile.patient.data;

public class CityData {
	private String mCityId; //城市ID
	private String mCityName;  // 城市名称
	private String mNameSort; //索引头排序字段
	/**
	 * Longitude and latitude are kept as strings, so any arithmetic needs parsing first.
	 */
	private String mLng; //经度
	private String mLat; //纬度
	
	public String getCityId() {
		return mCityId;
	}
	public void setCityId(String cityId) {
		this.mCityId = cityId;
	}
	public String getCityName() {
		return mCityName;
	}
	public void setCityName(String mCityName) {
		this.mCityName = mCityName;
	}
	public String getNameSort() {
		return mNameSort;
	}
	public void setNameSort(String mNameSort) {
		this.mNameSort = mNameSort;
	}
	public String getLng() {
		return mLng;
	}
	public void setLng(String mLng) {
		this.mLng = mLng;
	}
	public String getLat() {
		return mLat;
	}
	public void setLat(String mLat) {
		this.mLat = mLat;
	}
}
