package com.mi.mobile.patient;

import com.mi.mobile.patient.hxbase.HXBaseSDKHelper;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.presenter.data.UserData;

import java.util.Map;

/**
 * 病友帮的环信帮助类：在 HXBaseSDKHelper 之上保存好友列表（内存 + 数据库）
 */
public class PatientSDKHelper extends HXBaseSDKHelper {
	private Map<String, UserData> contactList;

	/**
	 * 好友列表，首次读取时从数据库加载
	 */
	public Map<String, UserData> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(BaseApplication.getInstance()).getContactList();
		}
		return contactList;
	}

	/**
	 * 只替换内存中的列表，存库由调用者通过 UserDao.saveContactList 完成
	 */
	public void setContactList(Map<String, UserData> contactList) {
		this.contactList = contactList;
	}
}
