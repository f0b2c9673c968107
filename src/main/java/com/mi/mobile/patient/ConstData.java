/*
 * Holds the app-wide constants. Every server URL is built from one host string, read from the
 * patient.server system property with a local fallback. The class also holds share texts, cache
 * directories on external storage, module type codes and paging sizes. The three payment fields
 * are the only mutable members and are assigned at runtime by other code.
 */
package com.mi.mobile.patient;

import android.os.Environment;

/**
 * 全局常量。服务器地址取自设置 patient.server（系统属性），未设置时指向本机。
 */
public class ConstData {

	// 服务器地址（以 / 结尾）
	public static final String GENERAL_URL_HOST = System.getProperty("patient.server", "http://127.0.0.1:8080/");
	/**
	 * The host must end with "/" because each path is appended directly to it; a host ending in
	 * "/" plus "api/" gives a path ending in "/api/".
	 */
	public static final String GENERAL_URL = GENERAL_URL_HOST + "api/";
	public static final String UPLOAD_FILE_URL = GENERAL_URL_HOST + "upload/file";
	public static final String UPLOAD_IMAGE_URL = GENERAL_URL_HOST + "upload/image";
	public static final String UPLOAD_HEADER_URL = GENERAL_URL_HOST + "upload/header";

	// 网页地址
	public static final String DOU_INTRO_URL = GENERAL_URL_HOST + "page/bean_intro";
	public static final String BILL_INTRO_URL = GENERAL_URL_HOST + "page/bill_intro";
	/**
	 * The caller appends the record id after "id=".
	 */
	public static final String RECORD_EXTRA_URL = GENERAL_URL_HOST + "page/record?id=";
	public static final String DOWN_LOAD_URL_SHARE_IMG = GENERAL_URL_HOST + "page/share_logo.png";
	/**
	 * Both share images point to the same logo URL.
	 */
	public static final String SHARE_EXTRA_IMAGE_CASE = DOWN_LOAD_URL_SHARE_IMG;
	public static final String SHARE_EXTRA_IMAGE_FUND = DOWN_LOAD_URL_SHARE_IMG;
	public static final String SHARE_EXTRA_TITLE_CASE = "病友帮成功案例";
	public static final String SHARE_EXTRA_TITLE_FUND = "病友帮爱心众筹";
	public static final String SHARE_EXTRA_TITLE_FUND_CONTENT = "一起来帮帮TA吧";
	public static final String PUBLIC_NO_NICK = "病友帮";

	// 本地缓存目录
	private static final String CACHE_ROOT = Environment.getExternalStorageDirectory().getPath() + "/patient/";
	/**
	 * The cache paths are computed once, when the class loads, from the external storage
	 * directory. Each path ends with "/" so that file names can be appended directly.
	 */
	public static final String IMAGE_PATH_CACHE = CACHE_ROOT + "image/";
	public static final String AUDIO_PATH_CACHE = CACHE_ROOT + "audio/";
	public static final String DB_PATH_CACHE = CACHE_ROOT + "db/";
	public static final String APK_PATH_CACHE = CACHE_ROOT + "apk/";

	// 微信支付参数，支付前由基金会信息赋值
	public static String APP_ID = "";
	public static String MCH_ID = "";
	public static String API_KEY = "";

	// 模块类型（与收藏类型一致）
	public static final int DOC_TYPE = 1;
	/**
	 * Codes 10 and 11 are not used here. New codes must not reuse existing values, because
	 * favorites share the same numbering.
	 */
	public static final int THERAPY_TYPE = 2;
	public static final int DRUG_TYPE = 3;
	public static final int DOCTOR_TYPE = 4;
	public static final int HOSPITAL_TYPE = 5;
	public static final int DYNAMIC_TYPE = 6;
	public static final int HELP_TYPE = 7;
	public static final int FUND_LINK_TYPE = 8;
	public static final int SUCCESSFULCASE_TYPE = 9;
	public static final int LINK_TYPE = 12;
	public static final int LINK_TYPE_DYNAMIC = 13;
	public static final int RECORD_TYPE = 14;
	public static final int QUESTIONNAIRE_TYPE = 15;

	// 转发选择类型
	public static final String FRIEND_TYPE = "friend";
	public static final String GROUP_TYPE = "group";

	/**
	 * This value is a boxed Integer; compare it with equals or unbox it rather than using ==.
	 */
	public static final Integer BOTTLE_USER_MAX = 3;
	public static final int PAGESIZE_DEFAULT = 10;
}
