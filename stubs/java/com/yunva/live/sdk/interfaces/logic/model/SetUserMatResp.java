// Stand-in for the Yunva live SDK: the answer to choosing a car ("mat"); result LiveConstants.RESULT_REQ_OK on success.
package com.yunva.live.sdk.interfaces.logic.model;

public class SetUserMatResp {
    private Long result;
    private String msg;

    public SetUserMatResp(Long result, String msg) {
        this.result = result; this.msg = msg;
    }

    public Long getResult() { return result; }
    public String getMsg() { return msg; }
}
