/*
 * Each method calls request with a path and an optional JSON body, and only when the result equals
 * REQUEST_SUCCESS does it read the reply that BaseApi left in mReply through AppJson. Results are
 * stored in fields, so a getter must be read after its request method has returned. A failed
 * request leaves the earlier value in place.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.json.AppJson;
import com.mi.mobile.patient.service.checkapp.AppData;

import org.json.JSONObject;

/**
 * APP信息：横幅、版本升级、功能介绍、意见反馈。请求方法返回 REQUEST_SUCCESS 或要显示的错误文字，
 * 解析结果保存在本实例中，由 getter 读取。
 */
public class AppApi extends BaseApi {
	private boolean mHasNewVersion = false;
	private String mAppUpgradeInfo;
	private AppJson mAppJson = new AppJson();

	public boolean hasNewVersion() {
		return mHasNewVersion;
	}

	public String getAppUpgradeInfo() {
		return mAppUpgradeInfo;
	}

	/**
	 * 获取首页横幅，成功时写入 BaseApplication.indexBannerImages（无横幅时为 null）
	 */
	public String bannerInfoGet() {
		String result = request("app/bannerInfo", null);
		if (REQUEST_SUCCESS.equals(result)) {
			BaseApplication.indexBannerImages = mAppJson.getBannerImage(mReply);
		}
		return result;
	}

	/**
	 * 获取升级信息。回复不含 appVersion（已是最新版本）或请求失败时返回 null
	 */
	public AppData upgradeInfo() {
		return REQUEST_SUCCESS.equals(request("app/upgradeInfo", null)) ? mAppJson.getSoftwareInfo(mReply) : null;
	}

	/**
	 * 检查是否有新版本：回复含 appVersion 即为有新版本，结果由 hasNewVersion() 读取
	 */
	public String checkUpgradeGet() {
		String result = request("app/checkUpgrade", null);
		if (REQUEST_SUCCESS.equals(result)) {
			mHasNewVersion = mAppJson.getSoftwareInfo(mReply) != null;
		}
		return result;
	}

	/**
	 * 获取当前版本的功能介绍（appVersion.content），由 getAppUpgradeInfo() 读取
	 */
	public String newAppInfoGet() {
		String result = request("app/newAppInfo", null);
		if (REQUEST_SUCCESS.equals(result)) {
			AppData info = mAppJson.getSoftwareInfo(mReply);
			// A reply without appVersion stores an empty string rather than null, so
			// getAppUpgradeInfo returns null only before the first successful call.
			mAppUpgradeInfo = info == null ? "" : info.getDescription();
		}
		return result;
	}

	/**
	 * 提交意见反馈
	 */
	public String feedbackPut(String content) {
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			JSONObject userJson = new JSONObject();
			userJson.put("userId", PreferenceUtils.getInstance().getUserObjId());
			json.put("userVo", userJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request("app/feedback", json.toString());
	}
}
