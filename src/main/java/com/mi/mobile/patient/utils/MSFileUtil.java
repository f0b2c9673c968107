/*
 * Formats byte counts in binary units and checks whether a path exists.
 */
package com.mi.mobile.patient.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件操作
 * 
 * 
 */
public class MSFileUtil {
	public static final int SACLE = 2;// 指定精确度
	/**
	 * Each constant is 1024 times the one before it and ends the range of the previous unit. For
	 * example, SIZE_KB = 2^20 is the upper bound of the KB range.
	 */
	public static final long SIZE_BT = 1024L;
	public static final long SIZE_KB = 1048576L;// KB区间上限
	public static final long SIZE_MB = 1073741824L;// MB区间上限
	public static final long SIZE_GB = 1099511627776L;// GB区间上限
	public static final long SIZE_TB = 1125899906842624L;// TB区间上限

	/**
	 * 计算文件的大小 计算文件的大小返回值包括,B,KB,MB,GB,TB
	 */
	public static String calculateFileSize(float f)
			throws RuntimeException {
		String strTmp = "";
		if (f < 0) {
			strTmp = "0B";
		} else if (f < SIZE_BT) {
			// Rounding ten times the value keeps one decimal. 500.25 gives 5003, shown as 500.3B,
			// and 1536 in the KB branch gives 15, shown as 1.5KB.
			strTmp = Math.round(f * 10) / 10f + "B";// 保留一位小数
		} else if (f >= SIZE_BT && f < SIZE_KB) {
			strTmp = Math.round(f * 10 / 1024) / 10f + "KB";
		} else if (f >= SIZE_KB && f < SIZE_MB) {
			strTmp = (float) Math.round(f * 10 / 1048576) / 10 + "MB";
		} else if (f >= SIZE_MB && f < SIZE_GB) {
			BigDecimal longs = new BigDecimal(Double.valueOf(f + "").toString());
			BigDecimal sizeMB = new BigDecimal(Double.valueOf(SIZE_MB + "")
					.toString());
			// Mode 4 is BigDecimal.ROUND_HALF_UP. The two-place quotient is then rounded again to
			// one place, so 1.5 × 2^30 bytes gives 1.50 and then 1.5GB.
			String result = longs.divide(sizeMB, SACLE, 4).toString();
			float resu = Float.parseFloat(result);
			strTmp = (float) Math.round(resu * 10) / 10 + "GB";
		} else {
			BigDecimal longs = new BigDecimal(Double.valueOf(f + "").toString());
			BigDecimal sizeMB = new BigDecimal(Double.valueOf(SIZE_GB + "")
					.toString());
			String result = longs.divide(sizeMB, SACLE, 4).toString();
			float resu = Float.parseFloat(result);
			strTmp = (float) Math.round(resu * 10) / 10 + "TB";
		}
		return strTmp;
	}

	public static boolean isFileExist(String fileFullPath) {
		boolean isExist = false;
		// A null path throws NullPointerException from the File constructor.
		File file = new File(fileFullPath);
		isExist = file.exists();
		return isExist;
	}
	
}
