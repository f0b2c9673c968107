/*
 * Works out the path of a chat image's thumbnail from the path of the full image.
 */
package com.mi.mobile.patient.hxtask;

/**
 * 聊天图片下载相关
 */
public class DownloadImageTask {

	/**
	 * 缩略图路径：与原图同目录，文件名前加 "th"，如 /a/b/123.jpg -> /a/b/th123.jpg
	 */
	public static String getThumbnailImagePath(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		// With no '/' in the path, idx is -1, so "123.jpg" becomes "th123.jpg".
		int idx = imagePath.lastIndexOf('/');
		return imagePath.substring(0, idx + 1) + "th" + imagePath.substring(idx + 1);
	}
}
