/*
 * Plain holder for one hospital's details: remote id, name, rank info, phone, address, photo and
 * web address. Each setter stores the value as given and each getter returns it unchanged, so
 * unset fields read as null and no defaults are filled in.
 */
package com.mi.mobile.patient.presenter.data;

public class HospitalData {

    /**
     * Identifier of the hospital as received; nothing here checks it for uniqueness or format.
     */
    private String mRemoteId;
    private String mName;
    private String mRankInfo;
    private String mTelPhone;
    private String mAddress;
    private String mPhoto;
    private String mWebUrl;

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteId = remoteId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getRankInfo() {
        return mRankInfo;
    }

    public void setRankInfo(String rankInfo) {
        this.mRankInfo = rankInfo;
    }

    public String getTelPhone() {
        return mTelPhone;
    }

    public void setTelPhone(String telPhone) {
        this.mTelPhone = telPhone;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        this.mPhoto = photo;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }

}
