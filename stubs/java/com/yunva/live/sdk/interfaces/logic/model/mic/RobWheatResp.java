// Stand-in for the Yunva live SDK: the answer to applying for the mic queue; result 0 means success.
package com.yunva.live.sdk.interfaces.logic.model.mic;

public class RobWheatResp {
    private Long result;

    public RobWheatResp(Long result) {
        this.result = result;
    }

    public Long getResult() { return result; }
}
