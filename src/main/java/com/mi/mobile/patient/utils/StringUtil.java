/*
 * String helpers that accept null. Only isEmpty returns a boolean; the others return "" for null.
 */
package com.mi.mobile.patient.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null 或 "" 时返回 true
	 */
	public static boolean isEmpty(String str) {
		// A string of spaces is not empty.
		return str == null || str.length() == 0;
	}

	/**
	 * 链接匹配前的规整：null 变为 ""，全角的冒号、斜杠（如 "http：／／"）换成半角，便于识别网址
	 */
	public static String getUrlFormatStr(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("(?i)(https?)[：:][／/][／/]", "$1://");
	}

	/**
	 * 去掉字符串中所有的指定字符，null 返回 ""
	 */
	public static String removeChar(String str, char c) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != c) {
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}
}
