/*
 * Loads the asset live_sdk_emoji as UTF-8 text and returns its lines, one list entry per line, in
 * file order.
 */
package com.mi.mobile.patient.sdk.live.lib.view.face;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LiveFileUtils {
	public static List<String> getEmojiFile(Context context) {
		try {
			List<String> list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets().open("live_sdk_emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
			// Callers must handle null: any failure to open or read the asset yields null, not an
			// empty list.
			return null;
		}
	}
}
