/*
 * Shrinks an image file so neither side exceeds 1800 pixels and writes it as a JPEG under
 * ConstData.IMAGE_PATH_CACHE, returning the new path. revitionImageSize first reads only the
 * bounds, picks a power-of-two sample size, decodes, then hands the bitmap to saveBitmap. Whenever
 * decoding or writing fails, the original path is returned instead, so callers can always upload
 * the returned path. getInstance lazily creates one shared instance.
 */
package com.mi.mobile.patient.presenter.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mi.mobile.patient.ConstData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUploader {
	private static ImageUploader mUploader;
	
	public ImageUploader(){}
	
	public static ImageUploader getInstance() {
		if (mUploader == null) {
			mUploader = new ImageUploader();
		}
		return mUploader;
	}

	public  String revitionImageSize(String path) {
		try {
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(new File(path)));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Smallest i with both sides shifted right by i at most 1800, e.g. 4000x3000: i=0 and
			// i=1 (2000) fail, i=2 gives 1000x750, so inSampleSize is 4.
			int i = 0;
			while (true) {
				if ((options.outWidth >> i <= 1800)
						&& (options.outHeight >> i <= 1800)) {
					in = new BufferedInputStream(
							new FileInputStream(new File(path)));
					options.inSampleSize = (int) Math.pow(2.0D, i);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(in, null, options);
					break;
				}
				i += 1;
			}

			// The bounds-only decode returns no pixels, so a null here means the full decode
			// failed.
			if (bitmap == null) {
				return path;
			}
			String savePath = saveBitmap(bitmap, path);
			return savePath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	private  String saveBitmap(Bitmap bm, String path) {
		String imageCacheSavePath = path;
		try {
			// The name comes from the current time in milliseconds, so each call writes a new
			// file; the JPEG is saved at quality 90.
			imageCacheSavePath = ConstData.IMAGE_PATH_CACHE + System.currentTimeMillis() + ".jpg";
			File f = new File(imageCacheSavePath);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return imageCacheSavePath;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

}
