// Stand-in for the Yunva live SDK: the received-gift queue switch the app reopens after its own gift animation.
package com.yunva.live.sdk.gift.queue;

public class RevGifQueue {
    public static boolean isOpenQueue = true;
}
