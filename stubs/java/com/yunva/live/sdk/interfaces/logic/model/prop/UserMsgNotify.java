// Stand-in for the Yunva live SDK: UserMsgNotify, a type the app only passes around (no member is read).
package com.yunva.live.sdk.interfaces.logic.model.prop;

public class UserMsgNotify {
}
