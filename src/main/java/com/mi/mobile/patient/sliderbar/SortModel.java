/*
 * One row of a pinyin-sorted list: a display name, its sort letter, and either a friend's UserData
 * or an EMGroup. Nothing enforces that only one of the two is set. PinyinComparator treats a null
 * sortLetters as "#".
 */
package com.mi.mobile.patient.sliderbar;

import com.easemob.chat.EMGroup;
import com.mi.mobile.patient.presenter.data.UserData;

/**
 * 按拼音排序的列表项（好友或群组）
 */
public class SortModel {

	private String name; // 显示的名字
	private String sortLetters; // 名字拼音的首字母，非 A-Z 为 "#"
	private UserData userData; // 好友
	private EMGroup eMGroup; // 群组

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public EMGroup getEMGroup() {
		return eMGroup;
	}

	public void setEMGroup(EMGroup eMGroup) {
		this.eMGroup = eMGroup;
	}
}
