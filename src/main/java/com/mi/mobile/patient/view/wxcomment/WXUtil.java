/*
 * Converts dp to whole pixels using the screen density, rounding half up: 10 dp at density 1.5
 * gives 10 × 1.5 + 0.5 = 15.5, truncated to 15.
 */
package com.mi.mobile.patient.view.wxcomment;

import android.content.Context;

/**
 * 弹出菜单用到的尺寸换算
 */
public class WXUtil {

	/** dp 转 px，四舍五入 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
