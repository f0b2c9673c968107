// Stand-in for the Yunva live SDK: UserGiveGiftResp, a type the app only passes around (no member is read).
package com.yunva.live.sdk.interfaces.logic.model;

public class UserGiveGiftResp {
}
