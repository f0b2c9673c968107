/*
 * An immutable value object: the four strings are fixed in the constructor, stored without null
 * checks, and only read back through getters.
 */
package com.mi.mobile.patient.share;

/**
 * 分享内容：1.title  2.text(内容)  3.url  4.imageUrl
 */
public class ShareModel {
	private String title;
	private String text;
	private String url;
	private String imageUrl;

	public ShareModel(String title, String text, String url, String imageUrl) {
		this.title = title;
		this.text = text;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
