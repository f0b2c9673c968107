// Stand-in for the Yunva live SDK: PrivateMessageNotify, a type the app only passes around (no member is read).
package com.yunva.live.sdk.interfaces.logic.model;

public class PrivateMessageNotify {
}
