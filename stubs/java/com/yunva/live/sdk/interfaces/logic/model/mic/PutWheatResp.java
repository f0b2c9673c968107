// Stand-in for the Yunva live SDK: PutWheatResp, a type the app only passes around (no member is read).
package com.yunva.live.sdk.interfaces.logic.model.mic;

public class PutWheatResp {
}
