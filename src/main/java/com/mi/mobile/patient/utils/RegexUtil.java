/*
 * Compiles the pattern on each call. An invalid pattern throws PatternSyntaxException, and a
 * partial match returns false.
 */
package com.mi.mobile.patient.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

	/**
	 * 整个字符串是否匹配正则，null 不匹配
	 */
	public static boolean isMatches(String input, String regex) {
		if (input == null || regex == null) {
			return false;
		}
		return Pattern.matches(regex, input);
	}
}
