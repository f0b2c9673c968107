// Stand-in for the Yunva live SDK: the answer to a wealth/charm query.
package com.yunva.live.sdk.interfaces.logic.model;

public class QueryUserWealthResp {
    private Medal medal;

    public QueryUserWealthResp(Medal medal) {
        this.medal = medal;
    }

    public Medal getMedal() { return medal; }
}
