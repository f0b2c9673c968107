// Stand-in for the Yunva live SDK: the answer to opening the line mic; result 0 means success.
package com.yunva.live.sdk.interfaces.logic.model.zline;

public class OpenLineMicResp {
    private Long result;

    public OpenLineMicResp(Long result) {
        this.result = result;
    }

    public Long getResult() { return result; }
}
