/*
 * A singleton whose getAppProcessName returns the package name from
 * BaseApplication.applicationContext, so that context must be set before the first call.
 */
package com.mi.mobile.patient;

/**
 * 环信SDK的应用配置。只在应用主进程（进程名等于包名）初始化环信SDK
 */
public class PatientSDKModel {
	private static PatientSDKModel instance = new PatientSDKModel();

	public static PatientSDKModel getInstance() {
		return instance;
	}

	/**
	 * 应用主进程名，即应用包名
	 */
	public String getAppProcessName() {
		return BaseApplication.applicationContext.getPackageName();
	}
}
