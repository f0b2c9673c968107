/*
 * Turns a URL into a stable file name, the lowercase hex MD5 of its bytes, with a null or empty
 * URL giving an empty name; also deletes one regular file, treating a blank path or an absent file
 * as already deleted.
 */
package com.mi.mobile.patient.sdk.live.lib.utils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件操作
 *
 */
public class LiveFileUtil {

	
	public static String getNewFileNameByUrl(String url){
		String name = "";
		if(url!=null&&url.length()!=0){
			try {
				MessageDigest mDigest = MessageDigest.getInstance("MD5");
				mDigest.update(url.getBytes());
				name = bytesToHexString(mDigest.digest());
			} catch (NoSuchAlgorithmException e) {
				// Fallback when MD5 is unavailable: the decimal String.hashCode, which may start
				// with a minus sign.
				name = String.valueOf(url.hashCode());
			}
		}
		return name;
	}
	private static String bytesToHexString(byte digest[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
                int b = digest[i] & 0xFF;
                String s = Integer.toHexString(b);
                // Pads values below 0x10 so each byte gives two chars, e.g. 0x0A becomes 0a; an
                // MD5 digest thus yields 32 chars.
                if (s.length() == 1)
                        sb.append('0');
                sb.append(s);
        }
        return sb.toString();
	}
	
	 /***
	  * 删除指定文件
	  * @return true:删除成功,false:删除失败
	  * */ 
	public static boolean deleteDownloadFile(String filepath) {
		boolean mark = false;
		if (null == filepath || filepath.length() <= 0) {
			mark = true;
		} else {
			File file = new File(filepath);
			if(!file.exists()) {
				mark = true;
			} else {
				// A directory is not deleted and the method returns false.
				if (file.isFile()) {
					mark = file.delete();
				}
			}
		}
		return mark;
	}
}
