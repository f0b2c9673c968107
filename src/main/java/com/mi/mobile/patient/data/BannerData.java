/*
 * Serializable holder for one banner setup: a type, a status, an optional auto-close time and the
 * images to show. Setters and constructors store the references they are given as they are.
 */
package com.mi.mobile.patient.data;

import java.io.Serializable;
import java.util.List;

public class BannerData implements Serializable {
	/**
	 * Fixed stream version; changing it makes previously serialized banners fail to deserialize.
	 */
	private static final long serialVersionUID = 4404972809639863349L;
	private String type;
	/**
	 * Boxed, so it is null after the no-argument or image-only constructor until set, and unboxing
	 * it then throws NullPointerException.
	 */
	private Integer autoCloseTime;
	private String status;
	private List<BannerImage> imageInfos;

	public BannerData() {
	}

	public BannerData(List<BannerImage> imageInfos) {
		this.imageInfos = imageInfos;
	}
	
	public BannerData(String type, Integer autoCloseTime,String status,
			List<BannerImage> imageInfos) {
		super();
		this.type = type;
		this.autoCloseTime = autoCloseTime;
		this.status = status;
		this.imageInfos = imageInfos;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getAutoCloseTime() {
		return autoCloseTime;
	}

	public void setAutoCloseTime(Integer autoCloseTime) {
		this.autoCloseTime = autoCloseTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<BannerImage> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(List<BannerImage> imageInfos) {
		this.imageInfos = imageInfos;
	}

}
