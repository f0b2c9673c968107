/*
 * Holds the app's push-message permission name as a constant under the nested permission class.
 */
package com.mi.mobile.patient;

/**
* 极光推送权限
*
*/

@SuppressWarnings("all")
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.mi.mobile.patient.permission.JPUSH_MESSAGE";
	}
}
