// Stand-in for the Yunva live SDK: the answer to opening the mix; result 0 means success.
package com.yunva.live.sdk.interfaces.logic.model.mic;

public class OpenMixResp {
    private Long result;

    public OpenMixResp(Long result) {
        this.result = result;
    }

    public Long getResult() { return result; }
}
