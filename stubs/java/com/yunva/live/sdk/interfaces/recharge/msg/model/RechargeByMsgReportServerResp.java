// Stand-in for the Yunva live SDK: RechargeByMsgReportServerResp, a type the app only passes around (no member is read).
package com.yunva.live.sdk.interfaces.recharge.msg.model;

public class RechargeByMsgReportServerResp {
}
