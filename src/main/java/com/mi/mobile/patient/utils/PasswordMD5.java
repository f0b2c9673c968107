/*
 * Hashes the UTF-8 bytes with MD5 and prints each of the 16 bytes as two hex digits.
 */
package com.mi.mobile.patient.utils;

import java.security.MessageDigest;

/**
 * 密码 MD5
 */
public class PasswordMD5 {

	/**
	 * 返回 32 位小写十六进制的 MD5 摘要（UTF-8），null 按 "" 处理
	 */
	public static String md5s(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest((plainText == null ? "" : plainText).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Masking with 0xff keeps negative bytes from printing as sign-extended values.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
