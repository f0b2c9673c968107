/*
 * Loads a photo at full resolution and rotates it upright according to its EXIF orientation.
 */
package com.mi.mobile.patient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 拍照图片处理
 */
public class CameraPicUtil {

	/**
	 * 按 EXIF 方向旋转后返回图片；文件解不开时返回 null
	 */
	public static Bitmap rotateBitmapByPath(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			// Mirrored and other orientation values aren't matched and leave degree at 0. An
			// unreadable EXIF header also counts as 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (Exception e) {
			degree = 0;
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap. A 90 or 270 degree turn swaps the sides, so 4000x3000 becomes
		// 3000x4000.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
