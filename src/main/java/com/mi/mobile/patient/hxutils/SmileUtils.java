/*
 * Replaces emoticon codes in text with images. The static block pairs each code constant with the
 * drawable of the same number in emoticons, and builds one regex that matches any of the quoted
 * codes. addSmiles scans text with that regex. The getSmiledText overloads and getFundDynamicText
 * build a string, call it, and then colour parts of the result. Their colour offsets are computed
 * on the plain string, since image spans do not change the text's length.
 */
package com.mi.mobile.patient.hxutils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.mi.mobile.patient.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具：把文字中的表情代码（如 "[微笑]"）换成表情图片。
 * 表情面板按字段名 ee_1…ee_35 反射读取表情代码，所以混淆时不要混淆这个类。
 */
public class SmileUtils {
	public static final String ee_1 = "[微笑]";
	public static final String ee_2 = "[大笑]";
	public static final String ee_3 = "[眨眼]";
	public static final String ee_4 = "[惊讶]";
	public static final String ee_5 = "[吐舌]";
	public static final String ee_6 = "[得意]";
	public static final String ee_7 = "[发怒]";
	public static final String ee_8 = "[困惑]";
	public static final String ee_9 = "[害羞]";
	public static final String ee_10 = "[难过]";
	public static final String ee_11 = "[流泪]";
	public static final String ee_12 = "[无语]";
	public static final String ee_13 = "[天使]";
	public static final String ee_14 = "[抓狂]";
	public static final String ee_15 = "[疑问]";
	public static final String ee_16 = "[呕吐]";
	public static final String ee_17 = "[可怜]";
	public static final String ee_18 = "[睡觉]";
	public static final String ee_19 = "[思考]";
	public static final String ee_20 = "[闭嘴]";
	public static final String ee_21 = "[亲亲]";
	public static final String ee_22 = "[偷笑]";
	public static final String ee_23 = "[酷]";
	public static final String ee_24 = "[握手]";
	public static final String ee_25 = "[心碎]";
	public static final String ee_26 = "[晚安]";
	public static final String ee_27 = "[星星]";
	public static final String ee_28 = "[月亮]";
	public static final String ee_29 = "[彩虹]";
	public static final String ee_30 = "[拥抱]";
	public static final String ee_31 = "[爱心]";
	public static final String ee_32 = "[红唇]";
	public static final String ee_33 = "[玫瑰]";
	public static final String ee_34 = "[凋谢]";
	public static final String ee_35 = "[赞]";

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
	/** 表情代码 -> 图片资源 */
	private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();
	private static final Pattern emoticonPattern;

	static {
		// codes and res are parallel arrays, so entry i of one pairs with entry i of the other. A
		// new emoticon must be added to both at the same position.
		String[] codes = {ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10, ee_11, ee_12, ee_13, ee_14,
				ee_15, ee_16, ee_17, ee_18, ee_19, ee_20, ee_21, ee_22, ee_23, ee_24, ee_25, ee_26, ee_27, ee_28, ee_29,
				ee_30, ee_31, ee_32, ee_33, ee_34, ee_35};
		int[] res = {R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
				R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11,
				R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16,
				R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21,
				R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25, R.drawable.ee_26,
				R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31,
				R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35};
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < codes.length; i++) {
			emoticons.put(codes[i], res[i]);
			// Pattern.quote is needed because the codes contain '[' and ']', which would otherwise
			// form a character class. The first code gets no leading "|".
			regex.append(i == 0 ? "" : "|").append(Pattern.quote(codes[i]));
		}
		emoticonPattern = Pattern.compile(regex.toString());
	}

	/**
	 * 把 spannable 中的表情代码换成图片；有替换时返回 true
	 */
	public static boolean addSmiles(Context context, Spannable spannable) {
		boolean hasChanges = false;
		Matcher matcher = emoticonPattern.matcher(spannable);
		while (matcher.find()) {
			// Skips ranges that already have an ImageSpan, so running again on the same spannable
			// adds no duplicate images.
			if (spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
				continue;
			}
			// matcher.group() can only be one of the codes, so the lookup always finds a drawable.
			spannable.setSpan(new ImageSpan(context, emoticons.get(matcher.group())), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hasChanges = true;
		}
		return hasChanges;
	}

	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Null text is treated as empty.
		Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
		addSmiles(context, spannable);
		return spannable;
	}

	/**
	 * 回复行："昵称:内容"，有回复对象时为 "昵称回复对方昵称:内容"；昵称着色，内容中的表情换成图片
	 */
	public static Spannable getSmiledText(Context context, String content, String userName, String replyWord,
			String toUserName) {
		String from = userName == null ? "" : userName;
		String to = toUserName == null ? "" : toUserName;
		// For example, userName "A", replyWord "回复", toUserName "B" and content "hi" give
		// "A回复B:hi". Without a reply target, only "A:hi" is built.
		String head = to.length() == 0 ? from : from + replyWord + to;
		Spannable spannable = getSmiledText(context, head + ":" + (content == null ? "" : content));
		int color = Color.parseColor("#00bbd3");
		// Colours the sender name at offsets 0 to its length, which is 0 to 1 in the example
		// above. An empty name gives a zero-length span.
		spannable.setSpan(new ForegroundColorSpan(color), 0, from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (to.length() > 0) {
			// The reply target sits at the end of head; in the example it is coloured at offsets 2
			// to 3.
			spannable.setSpan(new ForegroundColorSpan(color), head.length() - to.length(), head.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * 众筹动态："内容" 后接支持金额（红色）
	 */
	public static Spannable getFundDynamicText(Context context, String content, String amount) {
		String text = content == null ? "" : content;
		String money = amount == null ? "" : amount;
		Spannable spannable = getSmiledText(context, text + money);
		// The amount follows the content directly. For example, content "支持" with amount "10"
		// colours offsets 2 to 4.
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f44336")), text.length(), text.length() + money.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * True only for an exact full code such as "[赞]".
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}
}
