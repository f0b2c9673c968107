/*
 * Holds one entry as plain fields filled by setters: identity, title, photo, detail-page address,
 * timestamps and chart figures, all kept as strings. Only the title getter adds behaviour. It
 * substitutes a localized default text from the app resources when the stored title is null or
 * empty. That lookup goes through resourceString, which needs the application instance to exist.
 */
package com.mi.mobile.patient.presenter.data;

import android.content.res.Resources;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

public class DragData {
	/**
	 * 基本信息
	 */
	private String mRemoteId;
	private String mTilte;
	private String mPhoto;
	private String mWebUrl;// 详情页面地址
	private String mCreateTime;
	private String mModifiedTime;
	/**
	 * 图表信息
	 */
	private String mEffectGoodV;// 疗效最佳
	private String mEffectSideV;// 不良反应率
	private String mEffectGoodIntro;// 疗效最佳 描述
	private String mEffectSideIntro;// 不良反应率 描述
	private String mPriceV;// 价格
	private String mPriceIntro;// 单位
	private String mTotalV;// 销量：

	public String getRemoteId() {
		return mRemoteId;
	}

	public void setRemoteId(String mRemoteId) {
		this.mRemoteId = mRemoteId;
	}

	public String getTitle() {
		// The default is written back into the field, so later calls return it without another
		// resource lookup. Calling setTitle with null or an empty string brings the fallback back.
		if (mTilte == null || mTilte.equals("")) {
			mTilte = resourceString(R.string.default_title);
		}
		return mTilte;
	}

	public void setTitle(String mTilte) {
		this.mTilte = mTilte;
	}

	public String getEffectGoodV() {
		return mEffectGoodV;
	}

	public void setEffectGoodV(String mEffectGoodV) {
		this.mEffectGoodV = mEffectGoodV;
	}

	public String getEffectSideV() {
		return mEffectSideV;
	}

	public void setEffectSideV(String mEffectSideV) {
		this.mEffectSideV = mEffectSideV;
	}

	public String getEffectGoodIntro() {
		return mEffectGoodIntro;
	}

	public void setEffectGoodIntro(String mEffectGoodIntro) {
		this.mEffectGoodIntro = mEffectGoodIntro;
	}

	public String getEffectSideIntro() {
		return mEffectSideIntro;
	}

	public void setEffectSideIntro(String mEffectSideIntro) {
		this.mEffectSideIntro = mEffectSideIntro;
	}

	public String getPriceV() {
		return mPriceV;
	}

	public void setPriceV(String mPriceV) {
		this.mPriceV = mPriceV;
	}

	public String getPriceIntro() {
		return mPriceIntro;
	}

	public void setPriceIntro(String mPriceIntro) {
		this.mPriceIntro = mPriceIntro;
	}

	public String getTotalV() {
		return mTotalV;
	}

	public void setTotalV(String mTotalV) {
		this.mTotalV = mTotalV;
	}

	public String getWebUrl() {
		return mWebUrl;
	}

	public void setWebUrl(String mWebUrl) {
		this.mWebUrl = mWebUrl;
	}

	public String getCreated() {
		return mCreateTime;
	}

	public void setCreated(String mCreated) {
		this.mCreateTime = mCreated;
	}

	public String getModified() {
		return mModifiedTime;
	}

	public void setModified(String mModified) {
		this.mModifiedTime = mModified;
	}

	public String getPhoto() {
		return mPhoto;
	}

	public void setPhoto(String mPhoto) {
		this.mPhoto = mPhoto;
	}

	/**
	 * Reads a string resource through the Resources of BaseApplication.getInstance(), so it needs
	 * that call to return the running application. Resources.getString throws
	 * Resources.NotFoundException for an unknown id.
	 */
	public String resourceString(int strId) {
		Resources res = BaseApplication.getInstance().getResources();
		return res.getString(strId);
	}
}
