/*
 * Reads sizes from the context's DisplayMetrics, so width and height follow the current
 * orientation. The status bar height comes from the system dimen named status_bar_height.
 */
package com.mi.mobile.patient.utils;

import android.content.Context;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度(px)，取不到时为 0 */
	public static int getStatusHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource doesn't exist.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
