/*
 * Each call builds a fresh Cipher from KEY, so the methods share no state between calls.
 */
package com.mi.mobile.patient.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密：DES/ECB/PKCS5Padding，密钥为 KEY 的 UTF-8 字节，密文以 Base64（NO_WRAP）表示。
 * 请求签名（MSHttpSignHeaderUtil）和本地昵称库的用户 id 都用它，decrypt(encrypt(x)) == x。
 */
public class DESUtil {

	public static final String KEY = "mi@patnt";

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key.
		c.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return c;
	}

	/** 加密，失败返回 null */
	public static String encrypt(String src) {
		if (src == null) {
			return null;
		}
		try {
			// PKCS5 pads to the next multiple of 8 bytes, even when the input is already a full
			// block: 5 bytes become 8 (12 Base64 chars), and 8 bytes become 16 (24 chars).
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密；不是本类加密的内容（解不开）时原样返回 */
	public static String decrypt(String src) {
		if (src == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(src, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// Base64 errors and padding errors both end up here.
			return src;
		}
	}
}
