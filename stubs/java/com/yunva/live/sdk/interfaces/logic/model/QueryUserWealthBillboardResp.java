// Stand-in for the Yunva live SDK: the wealth ranking answer.
package com.yunva.live.sdk.interfaces.logic.model;

import java.util.ArrayList;

public class QueryUserWealthBillboardResp {
    private ArrayList<UserWealthBillboard> billboards;

    public QueryUserWealthBillboardResp(ArrayList<UserWealthBillboard> billboards) {
        this.billboards = billboards;
    }

    public ArrayList<UserWealthBillboard> getBillboards() { return billboards; }
}
