/*
 * Plain holder for one fund target entry: its foundation id, certificate code, name, web address,
 * logo, the mAppId, mMchId and mKey strings, and a flag marking the default entry. Setters store
 * values as given and getters return them unchanged, with no validation or defaults.
 */
package com.mi.mobile.patient.presenter.data;

public class FundTargetData {

    private String mFoundationId;
    private String mCertCode;
    private String mName;
    private String mWebUrl;
    private String mLogo;
    private String mAppId;
    private String mMchId;
    private String mKey;
    /**
     * Primitive, so it reads false until setDefault(true) is called; its accessors use the
     * isDefault and setDefault names of a boolean property.
     */
    private boolean isDefault;

    public String getFoundationId() {
        return mFoundationId;
    }

    public void setFoundationId(String foundationId) {
        this.mFoundationId = foundationId;
    }

    public String getCertCode() {
        return mCertCode;
    }

    public void setCertCode(String mCode) {
        this.mCertCode = mCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String mWebUrl) {
        this.mWebUrl = mWebUrl;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String mLogo) {
        this.mLogo = mLogo;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getMchId() {
        return mMchId;
    }

    public void setMchId(String mMchId) {
        this.mMchId = mMchId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

}
