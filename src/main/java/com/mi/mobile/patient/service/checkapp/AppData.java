/*
 * Holds one upgrade offer as plain mutable fields. Setters store values exactly as given, with no
 * checks. A url or description that is never set stays null, unset numbers stay 0, and compellent
 * stays false.
 */
package com.mi.mobile.patient.service.checkapp;

/**
 * 软件升级信息，由 AppJson.getSoftwareInfo 从回复的 appVersion 对象构建
 */
public class AppData {
	private int versionCode;	// 内部版本号 inVerNum
	private String appVersion;	// 显示的版本名
	private String url;	// 安装包下载地址
	private String description;
	private long size;
	private boolean compellent;	// 是否强制升级

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isCompellent() {
		return compellent;
	}

	public void setCompellent(boolean compellent) {
		this.compellent = compellent;
	}
}
