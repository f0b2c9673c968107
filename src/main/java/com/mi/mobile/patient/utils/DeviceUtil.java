/*
 * Static device and package queries, all going through ctx(). Each one catches its own failures
 * and returns a fallback ("", 0 or a derived id) instead of throwing.
 */
package com.mi.mobile.patient.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mi.mobile.patient.BaseApplication;

/**
 * 设备信息（使用 Application 的 Context）
 */
public class DeviceUtil {

	private static Context ctx() {
		// Falls back to the BaseApplication instance while the static applicationContext is still
		// null.
		return BaseApplication.applicationContext != null ? BaseApplication.applicationContext : BaseApplication.getInstance();
	}

	/**
	 * 设备号：优先 IMEI；没有权限或取不到时用 ANDROID_ID；再取不到时用由机型信息算出的固定 15 位数字
	 */
	@SuppressWarnings("deprecation")
	public static String getImei() {
		Context context = ctx();
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws, and the id falls through to
			// ANDROID_ID.
			id = tm.getDeviceId();
		} catch (Exception e) {
			id = null;
		}
		if (StringUtil.isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		if (StringUtil.isEmpty(id)) {
			// The mask turns the hash into an unsigned value of at most 10 digits, and %013d pads
			// it, so the id is always 15 characters: h = 123456789 gives "860000123456789". It
			// depends only on the build strings, so every call returns the same value.
			long h = (Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT).hashCode() & 0xffffffffL;
			id = String.format("86%013d", h);
		}
		return id;
	}

	/**
	 * 本机号码，取不到时返回 ""
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
			String num = tm.getLine1Number();
			if (num == null) {
				return "";
			}
			// 去掉国家码 +86
			return num.startsWith("+86") ? num.substring(3) : num;
		} catch (Exception e) {
			return "";
		}
	}

	private static PackageInfo packageInfo() {
		try {
			Context context = ctx();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** 版本名，取不到时返回 "" */
	public static String getVersionName() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 版本号，取不到时返回 0 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 友盟渠道：Manifest 中 application 的 meta-data "UMENG_CHANNEL"，没有时返回 ""
	 */
	public static String getUmengChannel() {
		try {
			Context context = ctx();
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object v = ai.metaData.get("UMENG_CHANNEL");
				if (v != null) {
					// A numeric manifest value is stored as an Integer, so String.valueOf covers
					// both numbers and strings.
					return String.valueOf(v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
