/*
 * Keeps per-user JSON caches of list screens and the chosen expert and hospital areas in the
 * "cacheInfo" SharedPreferences file. Callers get the shared object through getInstance(), which
 * loads the preferences file on first use, so every other method depends on getInstance() having
 * run first. Each save or read builds its key by putting the name returned by
 * PreferenceUtils.getInstance().getHXUserName() in front of one of the private key constants. As a
 * result, two accounts on one device never read each other's entries. Saves use commit(), so they
 * write synchronously and report success as a boolean.
 */
package com.mi.mobile.patient.hxutils;

import android.content.SharedPreferences;

import com.mi.mobile.patient.BaseApplication;

public class CacheUtil {
	public static final String PREFERENCE_NAME = "cacheInfo";
	
	/**
	 * Private key suffixes. Each one is joined onto the user name to form the real preference key,
	 * so they must stay distinct, and renaming one orphans data already saved under the old key.
	 */
	private static final String PREF_CACHE_HELP = "PREF_CACHE_HELP";
	private static final String PREF_CACHE_HELP_MINE = "PREF_CACHE_HELP_MINE";
	private static final String PREF_CACHE_DYNAMIC = "PREF_CACHE_DYNAMIC";
	private static final String PREF_CACHE_DYNAMIC_MINE = "PREF_CACHE_DYNAMIC_MINE";
	private static final String PREF_CACHE_SICKCASE = "PREF_CACHE_SICKCASE";
	private static final String PREF_CACHE_DOCUMENT = "PREF_CACHE_DOCUMENT";
	private static final String PREF_CACHE_TREAT = "PREF_CACHE_TREAT";
	private static final String PREF_CACHE_DRAG = "PREF_CACHE_DRAG";
	private static final String PREF_CACHE_EXPERT = "PREF_CACHE_EXPERT";
	private static final String PREF_CACHE_EXPERT_AREA = "PREF_CACHE_EXPERT_AREA";
	private static final String PREF_CACHE_EXPERT_AREANAME = "PREF_CACHE_EXPERT_AREANAME";
	private static final String PREF_CACHE_HOSPITAL = "PREF_CACHE_HOSPITAL";
	private static final String PREF_CACHE_HOSPITAL_AREA = "PREF_CACHE_HOSPITAL_AREA";
	private static final String PREF_CACHE_HOSPITAL_AREANAME = "PREF_CACHE_HOSPITAL_AREANAME"; 
	
	/**
	 * Public type codes that callers pass to saveCacheJsonStr and getCacheJsonByType. Each code
	 * maps to exactly one suffix in the switch statements, and the two switches must be kept in
	 * step.
	 */
	public static final int CACHE_TYPE_HELP_LIST_ALL = 0;//他人的助帮列表
	public static final int CACHE_TYPE_HELP_LIST_MINE = 1;//自己的助帮列表
	public static final int CACHE_TYPE_DYNAMIC_LIST_ALL = 2;//他人的动态列表
	public static final int CACHE_TYPE_DYNAMIC_LIST_MINE = 3;//自己的动态列表
	public static final int CACHE_TYPE_SICKCASE_LIST = 4;//病历列表
	public static final int CACHE_TYPE_DOCUMENT_LIST = 5;//文档列表
	public static final int CACHE_TYPE_TREAT_LIST = 6;//复查列表
	public static final int CACHE_TYPE_DRAG_LIST = 7;//用药列表
	public static final int CACHE_TYPE_EXPERT_LIST = 8;//专家列表
	public static final int CACHE_TYPE_HOSPITAL_LIST = 9;//医院列表
	
	/**
	 * Lazily created singleton. The class has no constructor of its own, so other code can also
	 * call new CacheUtil(), but the shared preferences field is only set inside getInstance().
	 */
	private static CacheUtil mCacheUtil;
	/**
	 * Static, so every instance shares one handle. Methods other than getInstance() dereference it
	 * without checking, and they throw if getInstance() has not run yet.
	 */
	private static SharedPreferences mSharedPreferences = null;



	
	public static CacheUtil getInstance() {
		// Loaded from the application context with mode 0, which is private mode, so this class
		// does not hold a reference to any Activity.
		if (mSharedPreferences == null) {
			mSharedPreferences = BaseApplication.getInstance()
					.getSharedPreferences(PREFERENCE_NAME,0);
		}

		if (mCacheUtil == null) {
			mCacheUtil = new CacheUtil();
		}
		return mCacheUtil;
	}
	
	
	/**
	 * 保存缓存的JsonStr
	 * @param cacheType
	 * @param cacheInfo
	 * @return
	 */
	public boolean saveCacheJsonStr(int cacheType, String cacheInfo) {
		String keyInfo = "";
		// Maps the type code to its key suffix. For example, if the user name is "u1", type 8
		// gives the key "u1PREF_CACHE_EXPERT".
		switch (cacheType) {
		case CACHE_TYPE_HELP_LIST_ALL:
			keyInfo = PREF_CACHE_HELP;
			break;
		case CACHE_TYPE_HELP_LIST_MINE:
			keyInfo = PREF_CACHE_HELP_MINE;
			break;
		case CACHE_TYPE_DYNAMIC_LIST_ALL:
			keyInfo = PREF_CACHE_DYNAMIC;
			break;
		case CACHE_TYPE_DYNAMIC_LIST_MINE:
			keyInfo = PREF_CACHE_DYNAMIC_MINE;
			break;
		case CACHE_TYPE_SICKCASE_LIST:
			keyInfo = PREF_CACHE_SICKCASE;
			break;
		case CACHE_TYPE_DOCUMENT_LIST:
			keyInfo = PREF_CACHE_DOCUMENT;
			break;
		case CACHE_TYPE_TREAT_LIST:
			keyInfo = PREF_CACHE_TREAT;
			break;
		case CACHE_TYPE_DRAG_LIST:
			keyInfo = PREF_CACHE_DRAG;
			break;
		case CACHE_TYPE_EXPERT_LIST:
			keyInfo = PREF_CACHE_EXPERT;
			break;
		case CACHE_TYPE_HOSPITAL_LIST:
			keyInfo = PREF_CACHE_HOSPITAL;
			break;
		default:
			break;
		}
		// The key is built the same way as in getCacheJsonByType, so a string saved here can be
		// read back with the same type code. commit() blocks until the write is on disk and
		// returns false if it fails.
		return mSharedPreferences.edit().putString(PreferenceUtils.getInstance().getHXUserName()+keyInfo, cacheInfo).commit();
	}
	
	/**
	 * 根据type获取缓存的json字符串
	 * @param cacheType
	 * @return
	 */
	public String getCacheJsonByType(int cacheType) {
		String keyInfo = "";
		// The same mapping as in saveCacheJsonStr. A change to one switch has to be copied to the
		// other, or saved data stops being found.
		switch (cacheType) {
		case CACHE_TYPE_HELP_LIST_ALL:
			keyInfo = PREF_CACHE_HELP;
			break;
		case CACHE_TYPE_HELP_LIST_MINE:
			keyInfo = PREF_CACHE_HELP_MINE;
			break;
		case CACHE_TYPE_DYNAMIC_LIST_ALL:
			keyInfo = PREF_CACHE_DYNAMIC;
			break;
		case CACHE_TYPE_DYNAMIC_LIST_MINE:
			keyInfo = PREF_CACHE_DYNAMIC_MINE;
			break;
		case CACHE_TYPE_SICKCASE_LIST:
			keyInfo = PREF_CACHE_SICKCASE;
			break;
		case CACHE_TYPE_DOCUMENT_LIST:
			keyInfo = PREF_CACHE_DOCUMENT;
			break;
		case CACHE_TYPE_TREAT_LIST:
			keyInfo = PREF_CACHE_TREAT;
			break;
		case CACHE_TYPE_DRAG_LIST:
			keyInfo = PREF_CACHE_DRAG;
			break;
		case CACHE_TYPE_EXPERT_LIST:
			keyInfo = PREF_CACHE_EXPERT;
			break;
		case CACHE_TYPE_HOSPITAL_LIST:
			keyInfo = PREF_CACHE_HOSPITAL;
			break;
		default:
			break;
		}
		// Returns an empty string when nothing is stored for this user and type, so callers should
		// treat "" as "no cache" before they parse it as JSON.
		return mSharedPreferences.getString(PreferenceUtils.getInstance().getHXUserName()+keyInfo,"");
	}
	
	/**
	 * 保存专家分区id
	 * @param cacheInfo
	 * @return
	 */
	public boolean saveCacheExpertArea(String cacheInfo) {
		// The area id and the area name are stored under separate keys. Callers that need both
		// must save both, because nothing here keeps them in step.
		return mSharedPreferences.edit().putString(PreferenceUtils.getInstance().getHXUserName()+PREF_CACHE_EXPERT_AREA, cacheInfo).commit();
	}
	/**
	 * 获取专家分区id
	 * @return
	 */
	public String getCacheExpertArea() {
		// Returns "" when this user has not saved an expert area yet.
		return mSharedPreferences.getString(PreferenceUtils.getInstance().getHXUserName()+PREF_CACHE_EXPERT_AREA,"");
	}
	
	/**
	 * 保存专家分区名称
	 * @param cacheInfo
	 * @return
	 */
	public boolean saveCacheExpertAreaName(String cacheInfo) {
		return mSharedPreferences.edit().putString(PreferenceUtils.getInstance().getHXUserName()+PREF_CACHE_EXPERT_AREANAME, cacheInfo).commit();
	}
	/**
	 * 获取专家分区名称
	 * @return
	 */
	public String getCacheExpertAreaName() {
		return mSharedPreferences.getString(PreferenceUtils.getInstance().getHXUserName()+PREF_CACHE_EXPERT_AREANAME,"");
	}
	
	
	
	/**
	 * 保存医院分区id
	 * @param cacheInfo
	 * @return
	 */
	public boolean saveCacheHospitalArea(String cacheInfo) {
		// Works like the expert-area methods, but with the hospital keys, so expert and hospital
		// selections are stored independently.
		return mSharedPreferences.edit().putString(PreferenceUtils.getInstance().getHXUserName()+PREF_CACHE_HOSPITAL_AREA, cacheInfo).commit();
	}
	/**
	 * 获取医院分区id
	 * @return
	 */
	public String getCacheHospitalArea() {
		// Returns "" when this user has not saved a hospital area yet.
		return mSharedPreferences.getString(PreferenceUtils.getInstance().getHXUserName()+PREF_CACHE_HOSPITAL_AREA,"");
	}
	
	/**
	 * 保存医院分区名称
	 * @param cacheInfo
	 * @return
	 */
	public boolean saveCacheHospitalAreaName(String cacheInfo) {
		return mSharedPreferences.edit().putString(PreferenceUtils.getInstance().getHXUserName()+PREF_CACHE_HOSPITAL_AREANAME, cacheInfo).commit();
	}
	/**
	 * 获取医院分区名称
	 * @return
	 */
	public String getCacheHospitalAreaName() {
		return mSharedPreferences.getString(PreferenceUtils.getInstance().getHXUserName()+PREF_CACHE_HOSPITAL_AREANAME,"");
	}
}
