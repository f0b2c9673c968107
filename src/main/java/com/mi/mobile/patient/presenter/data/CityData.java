/*
 * City entry holding an id, a name, the sort key shown in the floating index, and longitude and
 * latitude stored as strings exactly as given.
 */
package com.mi.mobile.patient.presenter.data;

public class CityData {
	private String mCityId;
	private String mCityName;
	private String mNameSort;	// 显示的悬浮导航
	/**
	 * Kept as text, so any numeric parsing or range check is left to callers.
	 */
	private String mLng;// 经度
	private String mLat;//纬度
	public String getCityId() {
		return mCityId;
	}
	public void setCityId(String cityId) {
		this.mCityId = cityId;
	}
	public String getCityName() {
		return mCityName;
	}
	public void setCityName(String cityName) {
		this.mCityName = cityName;
	}
	public String getNameSort() {
		return mNameSort;
	}
	public void setNameSort(String nameSort) {
		this.mNameSort = nameSort;
	}
	public String getLng() {
		return mLng;
	}
	public void setLng(String lng) {
		this.mLng = lng;
	}
	public String getLat() {
		return mLat;
	}
	public void setLat(String lat) {
		this.mLat = lat;
	}
	
}
