/*
 * Provides a log method with an empty body, so every MSLogUtil.log call discards its arguments.
 */
package com.mi.mobile.patient.http;

/**
 * log打印的工具类
 */
public class MSLogUtil {
	public static void log(String logType, String tagTitle, String tagMsg) {
	}
}
