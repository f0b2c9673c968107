/*
 * Keeps chat bitmaps in one process-wide LruCache measured in bytes. The least recently used
 * bitmaps are evicted once the total passes one eighth of the heap limit.
 */
package com.mi.mobile.patient.hxutils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天图片的内存缓存（单例），最多占用可用内存的 1/8
 */
public class ImageCache {

	private static ImageCache imageCache = null;
	private LruCache<String, Bitmap> cache = null;

	private ImageCache() {
		// maxMemory is in bytes. For example, a 64 MB limit allows about 8 MB of bitmaps.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		cache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size is counted as row bytes times height, the same unit as the cache limit.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	/** 放入缓存，key 或图片为 null 时忽略 */
	public Bitmap put(String key, Bitmap value) {
		if (key == null || value == null) {
			return null;
		}
		// Returns the bitmap that was stored under this key before, or null if there was none.
		return cache.put(key, value);
	}

	/** 没有时返回 null */
	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}
}
