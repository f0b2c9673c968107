/*
 * Holds one tag that does not change after construction. getChecked returns the raw int, where 1
 * means selected and any other value, such as 0, means not selected.
 */
package com.mi.mobile.patient.presenter.data;

/**
 * 用户关注标签，如 {"isChecked":0,"note":"","tagName":"高血压","tagKey":"100"}
 */
public class MarkTagData {
	private String tagKey;
	private String tagName;
	private int isChecked;	// 1 为已选中
	private String note;

	public MarkTagData(String tagKey, String tagName, int isChecked, String note) {
		this.tagKey = tagKey;
		this.tagName = tagName;
		this.isChecked = isChecked;
		this.note = note;
	}

	public String getTagKey() {
		return tagKey;
	}

	public String getTagName() {
		return tagName;
	}

	public int getChecked() {
		return isChecked;
	}
}
