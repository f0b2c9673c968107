/*
 * Scales by the display density and adds 0.5 before the cast to round: density 1.5 and 15dp give
 * 22.5 + 0.5, so 23 px.
 */
package com.mi.mobile.patient.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

	/**
	 * dp 转 px，四舍五入（密度 3 时 100dp = 300px）
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
