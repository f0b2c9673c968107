/*
 * Uses BaseApplication.photoHm both as the check for an image already shown and as a store of
 * bitmaps keyed by URI.
 */
package com.mi.mobile.patient.utils.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.mi.mobile.patient.BaseApplication;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 头像加载：第一次显示时淡入，并以地址为键放入 BaseApplication.photoHm，下次直接取用
 */
public class HeaderFirstDisplayListener extends SimpleImageLoadingListener {

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage == null || imageUri == null) {
			return;
		}
		// The check runs before the put, so only the first load of a URI fades in, while every
		// later load still replaces the stored bitmap.
		if (!BaseApplication.photoHm.containsKey(imageUri) && view instanceof ImageView) {
			FadeInBitmapDisplayer.animate((ImageView) view, 500);
		}
		BaseApplication.photoHm.put(imageUri, loadedImage);
	}
}
