/*
 * Plain district record: an id, a name and a city id in mPCityId, each stored as given with no
 * checks.
 */
package com.mi.mobile.patient.presenter.data;

public class DistrictData {
    private String mDistrictId;
    private String mPCityId;
    private String mName;

    public String getDistrictId() {
        return mDistrictId;
    }

    public void setDistrictId(String id) {
        this.mDistrictId = id;
    }

    public String getPCityId() {
        return mPCityId;
    }

    public void setPCityId(String cid) {
        this.mPCityId = cid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
