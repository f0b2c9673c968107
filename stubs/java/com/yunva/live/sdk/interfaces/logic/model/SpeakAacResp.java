// Stand-in for the Yunva live SDK: SpeakAacResp, a type the app only passes around (no member is read).
package com.yunva.live.sdk.interfaces.logic.model;

public class SpeakAacResp {
}
