/*
 * Serializable holder for one banner: its image URL, the web page it links to, a document id, a
 * title, a project number, a type and the share text. The share getters never return an empty
 * value. When the stored value is empty they write the matching ConstData default into the field
 * and return it. Later calls then return that cached default until a setter replaces it.
 */
package com.mi.mobile.patient.presenter.data;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.Serializable;

/**
 * 用于传输图片和链接地址的结构体
 */

public class BannerImage implements Serializable {
	/**
	 * Fixed value, so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 3749267264018694993L;
	private String imageUrl;
	private String webUrl;
	private String docId;
	private String title;
	private String mProjectNo;
	private String mSharePhoto;		// 分享的图片url
	private String mShareTitle;
	private String mShareContent;

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getProjectNo() {
		return mProjectNo;
	}

	public void setProjectNo(String projectNo) {
		this.mProjectNo = projectNo;
	}

	/**
	 * Set only through setType; it stays 0 when the four-argument constructor is used.
	 */
	private int mType;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The second argument fills webUrl; project number, type and the share fields stay unset, so
	 * the share getters will fall back to defaults.
	 */
	public BannerImage(String imageUrl, String url, String docId, String title) {
		this.imageUrl = imageUrl;
		this.webUrl = url;
		this.docId = docId;
		this.title = title;
	}

	public BannerImage() {
	}

	/** 返回需要分享的标题，如果标题为空，则返回默认标题
	 * @return	String shareTitle
	 * */
	public String getShareTitle() {
		// An empty title is replaced by ConstData.SHARE_EXTRA_TITLE_FUND and kept; for example,
		// after setShareTitle("") the first call stores and returns that default.
		if (StringUtil.isEmpty(mShareTitle)) {
			mShareTitle = ConstData.SHARE_EXTRA_TITLE_FUND;
		}
		return mShareTitle;
	}

	/** 设置需要分享的标题
	 * @param shareTitle
	 * */
	public void setShareTitle(String shareTitle) {
		this.mShareTitle = shareTitle;
	}

	/** 返回需要分享的图片URL地址
	 * @return	String sharePhoto
	 * */
	public String getSharePhoto() {
		// Same fallback for the photo, using SHARE_EXTRA_IMAGE_FUND, which is cached in
		// mSharePhoto.
		if (StringUtil.isEmpty(mSharePhoto)) {
			mSharePhoto = ConstData.SHARE_EXTRA_IMAGE_FUND;
		}
		return mSharePhoto;
	}

	/** 设置分享的图片URL地址
	 * @param sharePhoto
	 * */

	public void setSharePhoto(String sharePhoto) {
		this.mSharePhoto = sharePhoto;
	}

	/** 返回需要分享的内容
	 * @return	String shareContent
	 * */

	public String getShareContent() {
		// Same fallback for the content, using SHARE_EXTRA_TITLE_FUND_CONTENT.
		if (StringUtil.isEmpty(mShareContent)) {
			mShareContent = ConstData.SHARE_EXTRA_TITLE_FUND_CONTENT;
		}
		return mShareContent;
	}

	/** 设置需要分享的内容
	 * @param shareContent
	 * */
	public void setShareContent(String shareContent) {
		this.mShareContent = shareContent;
	}
}
