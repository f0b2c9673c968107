/*
 * Holds the storage locations used by the live SDK, all under the external storage root, along
 * with the app id string.
 */
package com.mi.mobile.patient.sdk.live.lib.constants;

import android.os.Environment;

public class DemoConstants {

	/**
	 * SDK文件存储path
	 */
	public static final String path = Environment.getExternalStorageDirectory().toString() +"/live_sdk_demo";

	/**
	 * 语音文件path
	 */
	public static final String voice_path = DemoConstants.path+"/voice";
	
	public static final String APPID = "YOUR_APP_ID";
	
	
	public static final String vest_path = Environment.getExternalStorageDirectory().toString() +"/live_sdk_vest";

}
