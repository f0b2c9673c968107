// Stand-in for the Easemob chat SDK: storage folders, under the (external) files dir of the context given to EMChat.init.
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
	private static final PathUtil INSTANCE = new PathUtil();

	public static PathUtil getInstance() {
		return INSTANCE;
	}

	public File getImagePath() {
		Context context = EMChat.getInstance().getAppContext();
		File base = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "image");
		dir.mkdirs();
		return dir;
	}
}
