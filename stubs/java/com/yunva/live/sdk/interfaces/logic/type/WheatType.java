// Stand-in for the Yunva live SDK: mic-queue ("wheat") mode flags, compared with WheatListNotify's getters.
package com.yunva.live.sdk.interfaces.logic.type;

public class WheatType {
    public static final byte CONTROL_WHEAT = 1;
    public static final byte DISABLE_WHEAT = 1;
}
