/*
 * Builds a JSON payload from the id and type and encodes it with ZXing's QRCodeWriter into a
 * square BitMatrix. It then copies the matrix into a black-and-white ARGB_8888 bitmap.
 */
package com.mi.mobile.patient.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码名片（依赖 com.google.zxing:core）
 */
public class QrcodeBitmapUtil {

	/**
	 * 生成二维码图片，内容为 {"type":"1","id":"环信id"}（type 1 个人、2 群组）。
	 * 边长为屏幕宽度的 3/5；id 为空或生成失败时返回 null。
	 */
	public Bitmap generateCodeView(String hxId, String type, Activity activity) {
		if (StringUtil.isEmpty(hxId)) {
			return null;
		}
		String content = "{\"type\":\"" + type + "\",\"id\":\"" + hxId + "\"}";
		// The side is 3/5 of the screen width but at least 200 px: a 1080 px screen gives 648, and
		// a 300 px screen gives 200.
		int size = Math.max(200, ScreenUtils.getScreenWidth(activity) * 3 / 5);
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A margin of one module keeps the quiet zone thin, so the code fills more of the
			// bitmap.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major fill: pixel (x, y) sits at y * size + x, which matches the stride
					// of size passed to setPixels.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
