/*
 * Each call builds a new options object. Both variants cache in memory and on disk, rotate by
 * EXIF, and decode as RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888 and has no
 * alpha.
 */
package com.mi.mobile.patient.utils.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * ImageLoader 的显示参数
 */
public class DisplayImageOptionConfig {

	/**
	 * 默认参数：内存和磁盘缓存、RGB_565
	 */
	public static DisplayImageOptions optionInfo() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 加载中、地址为空、加载失败时都显示 imageRes
	 */
	public static DisplayImageOptions optionInfoImage(int imageRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(imageRes)
				.showImageForEmptyUri(imageRes)
				.showImageOnFail(imageRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
