/*
 * Plain serializable holder for one item being forwarded between screens; every field is a
 * nullable String with no checks, so callers fill it through setters and readers must handle
 * missing values themselves.
 */
package com.mi.mobile.patient.act.forward;

import java.io.Serializable;

/**
 * 转发内容（动态、帮助、案例、外链），通过 Bundle 的 "forwardBean" 在界面间传递。
 * type 为 String.valueOf(ConstData.*_TYPE)
 */
public class ForwardBean implements Serializable {
	/**
	 * A fixed version id lets an instance written into a Bundle be read back as long as the set of
	 * fields stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String img;
	private String type;
	private String url;
	private String forwardContent;	// 转发时用户输入的附言
	/**
	 * Stored as text like the other fields; nothing in this class reads or interprets its value.
	 */
	private String isParse;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getForwardContent() {
		return forwardContent;
	}

	public void setForwardContent(String forwardContent) {
		this.forwardContent = forwardContent;
	}

	public String getIsParse() {
		return isParse;
	}

	public void setIsParse(String isParse) {
		this.isParse = isParse;
	}
}
