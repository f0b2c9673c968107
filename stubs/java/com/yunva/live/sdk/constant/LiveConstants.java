// Stand-in for the Yunva live SDK: shared constants and the gift-animation flag the app reads and assigns.
package com.yunva.live.sdk.constant;

public class LiveConstants {
    public static boolean IS_GIFT_ANIM_ISRUNNING = false;
    public static final int CONTINUOUS_SHOW_GIFT_30 = 30;
    public static final int CONTINUOUS_SHOW_GIFT_66 = 66;
    public static final int CONTINUOUS_SHOW_GIFT_188 = 188;
    public static final int CONTINUOUS_SHOW_GIFT_520 = 520;
    /** Result code of a successful request (same type as SetUserMatResp.getResult()). */
    public static final Long RESULT_REQ_OK = 0L;
}
