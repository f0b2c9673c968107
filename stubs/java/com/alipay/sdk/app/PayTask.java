// Stand-in for the Alipay SDK: no Alipay app or server is contacted. pay() answers at once with a result string
// "resultStatus={6001};memo={用户取消};result={}" (cancelled by user), unless a test has called setPaidForTest(true):
// then "resultStatus={9000};memo={};result={<orderInfo>}". An empty orderInfo is refused with 4000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean sPaidForTest;

    /** For tests only: whether the next pay calls succeed. */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    /**
     * The activity is ignored here; Alipay's PayTask uses it to open its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * isShowPayLoading is ignored and no loading dialog appears, unlike Alipay's pay.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (orderInfo == null || orderInfo.length() == 0) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        return sPaidForTest ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户取消};result={}";
    }
}
