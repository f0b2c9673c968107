/*
 * Record for one drug entry: id, name, efficacy, side-effect, cost and overall ratings with their
 * detail texts, a cover photo, a detail link and timestamps. Ratings are kept as strings exactly
 * as set, so nothing here checks their range. Only getTitle supplies a default: a null or empty
 * name becomes a localized default string.
 */
package com.mi.mobile.patient.data;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

public class DragData {
	
	private String mRemoteId; //药品 ID
	private String mTilte; //药品名称
	private String mEffectGoodV; //药品疗效评估
	private String mEffectSideV; //药品副作用评估
	private String mEffectGoodIntro; //药品疗效详情
	private String mEffectSideIntro; //药品副作用详情
	private String mPriceV; //药品费用指数
	private String mPriceIntro; //药品费用指数详情
	private String mTotalV; //药品总评估指数
	private String mPhoto; // 药品外链封面
	private String mWebUrl;//药品外链详情
	private String mCreateTime; // Timestamp 创建时间
	private String mModifiedTime; // Timestamp 修改时间
	
	public String getRemoteId() {
		return mRemoteId;
	}
	public void setRemoteId(String dragId) {
		this.mRemoteId = dragId;
	}
	public String getTitle() {
		// The default is written back into the field, so after one call getTitle no longer reports
		// an empty name.
		if(mTilte==null || mTilte.equals("")){
			mTilte = resourceString(R.string.default_title);
		}
		return mTilte;
	}
	public void setTitle(String dragTitle) {
		this.mTilte = dragTitle;
	}
	public String getEffectGoodV() {
		return mEffectGoodV;
	}
	public void setEffectGoodV(String effectGoodV) {
		this.mEffectGoodV = effectGoodV;
	}
	public String getEffectSideV() {
		return mEffectSideV;
	}
	public void setEffectSideV(String effectSideV) {
		this.mEffectSideV = effectSideV;
	}
	public String getEffectGoodIntro() {
		return mEffectGoodIntro;
	}
	public void setEffectGoodIntro(String effectGoodIntro) {
		this.mEffectGoodIntro = effectGoodIntro;
	}
	public String getEffectSideIntro() {
		return mEffectSideIntro;
	}
	public void setEffectSideIntro(String effectSideIntro) {
		this.mEffectSideIntro = effectSideIntro;
	}
	public String getPriceV() {
		return mPriceV;
	}
	public void setPriceV(String priceV) {
		this.mPriceV = priceV;
	}
	public String getPriceIntro() {
		return mPriceIntro;
	}
	public void setPriceIntro(String priceIntro) {
		this.mPriceIntro = priceIntro;
	}
	public String getTotalV() {
		return mTotalV;
	}
	public void setTotalV(String totalV) {
		this.mTotalV = totalV;
	}
	public String getWebUrl() {
		return mWebUrl;
	}
	public void setWebUrl(String webUrl) {
		this.mWebUrl = webUrl;
	}
	/**
	 * The timestamp accessors use shorter names than their fields: getCreated and setCreated read
	 * and write mCreateTime, and getModified and setModified handle mModifiedTime.
	 */
	public String getCreated() {
		return mCreateTime;
	}
	public void setCreated(String created) {
		this.mCreateTime = created;
	}
	public String getModified() {
		return mModifiedTime;
	}
	public void setModified(String modified) {
		this.mModifiedTime = modified;
	}
	public String getPhoto() {
		return mPhoto;
	}
	public void setPhoto(String photo) {
		this.mPhoto = photo;
	}
	
	/**
	 * Looks the id up in the application's resources through the singleton, which must already
	 * exist when getTitle falls back.
	 */
	public String resourceString(int res){
		return BaseApplication.getInstance().getResources().getString(res);
	}
}
