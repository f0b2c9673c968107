// Stand-in for the Umeng analytics SDK: records events and page starts/ends in memory, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    /** Everything recorded, in order, e.g. "pageStart:IndexScreen", "pageEnd:IndexScreen", "event:xxx". */
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static boolean sDebugMode, sActivityDurationTrack = true;

    public static void setDebugMode(boolean debug) {
        // Only stored here, whereas in the Umeng SDK this switches on the SDK's log output.
        sDebugMode = debug;
    }

    public static void openActivityDurationTrack(boolean open) {
        sActivityDurationTrack = open;
    }

    /** No online configuration exists offline. */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onPageStart(String page) {
        RECORDED.add("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        RECORDED.add("pageEnd:" + page);
    }

    /** Not called by the app itself; for the com.mi.library.umeng.UmengUtil stand-in. */
    public static void onEvent(Context context, String eventId) {
        RECORDED.add("event:" + eventId);
    }
}
