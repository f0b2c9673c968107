/*
 * Keeps one process-wide face table in two forms: a code-to-drawable map for rendering and an
 * ordered list for the picker. getFileText fills both once under the instance lock and publishes
 * them by swapping the volatile fields, so readers see either the empty collections or the
 * complete new ones. getExpressionString and addFace put an ImageSpan sized 20 dp over each
 * matched code.
 */
package com.mi.mobile.patient.sdk.live.lib.view.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情转换工具 (singleton). getFileText loads the table from the asset "live_sdk_emoji", one face a
 * line "code,drawableName" (e.g. "/f00,live_sdk_f_0"); lines whose drawable is missing are skipped.
 * Codes start with '/' and are at most MAX_CODE_LENGTH characters, so the chat box deletes a face
 * as one unit. Until the table is loaded, getExpressionString returns the text unchanged.
 */
public class LiveFaceConversionUtil {

	public static final int MAX_CODE_LENGTH = 5;
	private static LiveFaceConversionUtil mFaceConversionUtil;

	private volatile Context context;
	private volatile Map<String, Integer> emojiMap = new HashMap<String, Integer>();
	private volatile List<LiveChatEmoji> emojiList = new ArrayList<LiveChatEmoji>();

	private LiveFaceConversionUtil() {
	}

	public static synchronized LiveFaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new LiveFaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情配置文件; a second call keeps the table already loaded.
	 */
	public synchronized void getFileText(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// on to an activity; it is stored even when the table is already loaded.
		this.context = context.getApplicationContext();
		if (!emojiList.isEmpty()) {
			return;
		}
		List<String> lines = LiveFileUtils.getEmojiFile(context);
		if (lines == null) {
			return;
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		List<LiveChatEmoji> list = new ArrayList<LiveChatEmoji>();
		for (String line : lines) {
			String[] parts = line.trim().split(",");
			// "/f100,x" is kept, with a five-character code, but "/f1000,x" is dropped, as is any
			// line with extra commas or a code without a leading '/'.
			if (parts.length != 2 || !parts[0].startsWith("/") || parts[0].length() > MAX_CODE_LENGTH) {
				continue;
			}
			int resId = context.getResources().getIdentifier(parts[1].trim(), "drawable", context.getPackageName());
			if (resId != 0) {
				map.put(parts[0], resId);
				list.add(new LiveChatEmoji(resId, parts[0]));
			}
		}
		// Both collections are built locally and assigned only at the end, so a concurrent
		// getExpressionString never sees a half-filled map.
		emojiMap = map;
		emojiList = list;
	}

	/**
	 * The faces in table order, loading the table first when needed.
	 */
	public List<LiveChatEmoji> getEmojiList(Context context) {
		if (emojiList.isEmpty()) {
			getFileText(context);
		}
		return emojiList;
	}

	/**
	 * 添加表情: the code as text, shown as the face image.
	 */
	public SpannableString addFace(Context context, int imgId, String code) {
		SpannableString spannableString = new SpannableString(code == null ? "" : code);
		if (spannableString.length() > 0) {
			spannableString.setSpan(getImageSpan(context, imgId), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * 得到一个SpannableString对象: every known code in the text is shown as its face, the longest
	 * code first where two could start at the same '/'.
	 */
	public SpannableString getExpressionString(String str) {
		if (str == null) {
			str = "";
		}
		SpannableString spannableString = new SpannableString(str);
		Map<String, Integer> map = emojiMap;
		if (context == null || map.isEmpty()) {
			return spannableString;
		}
		int i = str.indexOf('/');
		while (i != -1) {
			int next = i + 1;
			// Trace for "hi/f00!": i is 2 and end starts at 7, where "/f00!" misses; end 6 gives
			// "/f00", which matches, so the span covers 2 to 6 and the scan resumes at 6. Stopping
			// above i + 1 means a lone "/" is never looked up.
			for (int end = Math.min(str.length(), i + MAX_CODE_LENGTH); end > i + 1; end--) {
				Integer resId = map.get(str.substring(i, end));
				if (resId != null) {
					spannableString.setSpan(getImageSpan(context, resId), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					next = end;
					break;
				}
			}
			i = str.indexOf('/', next);
		}
		return spannableString;
	}

	private ImageSpan getImageSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// 20 dp in pixels, for example 40 px at density 2.0.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
