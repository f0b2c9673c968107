/*
 * ASCII chars are copied as they are. Other chars go through their GB2312 bytes and the SEC_POS
 * ranges. A char outside those ranges, or one that doesn't encode to two bytes, adds nothing.
 */
package com.mi.mobile.patient.utils;

/**
 * 汉字转拼音首字母（按 GB2312 一级汉字的拼音顺序查表）。
 * 一级汉字返回大写首字母，如 "张三" 得 "ZS"；二级汉字（如 "亳"）查不到，不输出；非汉字原样保留。
 */
public class PinYinTool {

	// GB2312 一级汉字各首字母的起始区位码
	private static final int[] SEC_POS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
			3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	public static String getSpells(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			if (c < 0x80) {
				sb.append(c);
				continue;
			}
			try {
				byte[] b = String.valueOf(c).getBytes("GB2312");
				if (b.length < 2) {
					continue;
				}
				// Each byte minus 160 gives the zone and the position: bytes 0xB0 0xA1 give 16 *
				// 100 + 1 = 1601, the start of the first range, so A.
				int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
				// LETTERS skips I, U and V. SEC_POS[k] up to SEC_POS[k + 1] is the range for
				// letter k, and the last entry only marks an end.
				for (int k = 0; k < LETTERS.length(); k++) {
					if (code >= SEC_POS[k] && code < SEC_POS[k + 1]) {
						sb.append(LETTERS.charAt(k));
						break;
					}
				}
			} catch (Exception e) {
				// 不支持 GB2312 时跳过该字
			}
		}
		return sb.toString();
	}
}
