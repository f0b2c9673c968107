/*
 * Logging entry point; log accepts a type, tag and message and discards them.
 */
package com.mi.mobile.patient.utils;

/**
 * 日志输出入口，目前不输出任何内容。
 */
public class LogUtil {
	
	public static void log(String logType ,String tagTitle,  String tagMsg){
	}

}
