/*
 * Static helpers that turn epoch milliseconds and Dates into strings in the device's default time
 * zone and locale.
 */
package com.mi.mobile.patient.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取时间
 * 
 */
public class MSDateUtil {

	/**
	 * 获取当前时间戳
	 * 
	 * @return
	 */
	public static long getCurrentTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * 时间戳转换成Date类型
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static Date timeStamp2Date(long timeStamp) {
		return new Date(timeStamp);
	}

	/**
	 * 获取当前时间yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		// A new formatter is built on each call, so these two methods share no state.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/**
	 * 获取当前日期yyyy年MM月dd日
	 * 
	 * @return
	 */
	public static String getCurrentDate2() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date());
	}

	/**
	 * Shared formatters are created once at class load and reused by parseTimeInMillis and
	 * getTimestampStrin.
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat simpleTime = new SimpleDateFormat(
			"yyyy/MM/dd");

	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat sdfMdHm = new SimpleDateFormat(
			"MM-dd HH:mm");

	/**
	 * Formats epoch milliseconds as yyyy/MM/dd. With a UTC default zone, 86400000 gives
	 * 1970/01/02.
	 */
	public static String parseTimeInMillis(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		return simpleTime.format(calendar.getTime());
	}

	/**
	 * 时间戳格式化为MM-dd HH:mm
	 * 
	 * @param timeStamp2Date
	 * @return
	 */
	public static String getTimestampStrin(Date timeStamp2Date) {
		// For example, a Date at 14:05 on 3 March gives 03-03 14:05.
		return sdfMdHm.format(timeStamp2Date);
	}
}
