/*
 * Builds a nickname from the prefix, then either an adjective and a noun from the Chinese lists or
 * one English word, then a four-digit number, cut to the given length.
 */
package com.mi.mobile.patient.utils;

import java.util.Random;

/**
 * 随机昵称生成
 */
public class NickCreateUtil {

	private static final String[] ADJ = { "快乐的", "勇敢的", "阳光的", "温暖的", "坚强的", "乐观的", "微笑的", "安静的", "善良的", "执着的" };
	private static final String[] NOUN = { "向日葵", "小太阳", "蒲公英", "白杨", "海豚", "星星", "云朵", "松鼠", "蜜蜂", "风铃" };
	private static final String[] EN = { "Sunny", "Hope", "Star", "Cloud", "Breeze", "Smile", "Light", "River" };

	private final Random mRandom = new Random();

	/**
	 * @param type   1 为中文昵称，其它为英文昵称
	 * @param length 最大长度，小于等于 0 表示不限
	 * @param prefix 前缀，可为 null
	 * @return 形如 "快乐的向日葵3721" 的昵称
	 */
	public String generateNickName(int type, int length, String prefix) {
		StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
		if (type == 1) {
			sb.append(ADJ[mRandom.nextInt(ADJ.length)]).append(NOUN[mRandom.nextInt(NOUN.length)]);
		} else {
			sb.append(EN[mRandom.nextInt(EN.length)]);
		}
		// nextInt(9000) gives 0 to 8999, so the number is always between 1000 and 9999.
		sb.append(1000 + mRandom.nextInt(9000));
		if (length > 0 && sb.length() > length) {
			// The cut counts chars and may drop the digits: length 6 turns "快乐的向日葵3721" into
			// "快乐的向日葵".
			return sb.substring(0, length);
		}
		return sb.toString();
	}
}
