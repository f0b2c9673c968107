// Stand-in for the maker's UI library (com.mi.library): hands simple events to the Umeng analytics agent.
package com.mi.library.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtil {

	public static void addSimpleEvent(Context context, String eventId) {
		if (context == null || eventId == null) {
			return;
		}
		MobclickAgent.onEvent(context, eventId);
	}
}
