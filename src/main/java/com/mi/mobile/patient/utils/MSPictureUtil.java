/*
 * Decodes in two passes: the first reads only the bounds, the second reads the pixels at a
 * power-of-two sample size.
 */
package com.mi.mobile.patient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具：生成缩略图
 */
public class MSPictureUtil {

	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 按 480x800 以内降采样解码，文件不存在或不是图片时返回 null
	 */
	public Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Doubles while the next halving still reaches a limit: 4000x3000 stops at 8 and gives
		// 500x375, so one side may exceed its limit by less than a factor of two. An unreadable
		// file leaves negative bounds, so the sample stays 1 and the second decode returns null.
		while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
