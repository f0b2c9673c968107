// Stand-in for the WeChat SDK: WeChat's answer; errCode 0 = success, -1 = error, -2 = cancelled. Type 5 is pay.
package com.tencent.mm.sdk.modelbase;

/**
 * Carries only errCode and a type fixed by the constructor, whereas the WeChat SDK's BaseResp also
 * has errStr, transaction and openId and leaves getType abstract.
 */
public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
