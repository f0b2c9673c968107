// Stand-in for the Yunva live SDK: GiftInfoList, a type the app only passes around (no member is read).
package com.yunva.live.sdk.interfaces.logic.model.vip;

public class GiftInfoList {
}
