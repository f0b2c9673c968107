/*
 * Record for one district, linked to its city through the city id in mPCityId; fields start null,
 * and accessors store and return them unchanged.
 */
package com.mi.mobile.patient.data;

public class DistrictData {
	private String mDistrictId; //区县ID
	private String mPCityId; //城市ID
	private String mName;  // 区县名称
	
	public String getDistrictId() {
		return mDistrictId;
	}
	public void setDistrictId(String districtId) {
		this.mDistrictId = districtId;
	}
	public String getPCityId() {
		return mPCityId;
	}
	public void setPCityId(String cityId) {
		this.mPCityId = cityId;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
}
