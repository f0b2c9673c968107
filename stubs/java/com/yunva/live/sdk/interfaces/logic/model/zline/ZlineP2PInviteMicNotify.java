// Stand-in for the Yunva live SDK: ZlineP2PInviteMicNotify, a type the app only passes around (no member is read).
package com.yunva.live.sdk.interfaces.logic.model.zline;

public class ZlineP2PInviteMicNotify {
}
