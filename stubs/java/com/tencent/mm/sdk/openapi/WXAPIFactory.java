// Stand-in for the WeChat SDK: no WeChat app is contacted. A PayReq is answered at once by opening the app's
// <package>.wxapi.WXPayEntryActivity, whose handleIntent then delivers a pay BaseResp (type 5) to its onResp:
// errCode -2 (not paid) unless a test has called setPaidForTest(true), -1 when the request lacks prepayId or sign.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_standin_type", EXTRA_ERR_CODE = "_wxapi_standin_errcode";
    private static volatile boolean sPaidForTest;

    /** For tests only: whether the next pay requests succeed. */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                // Always true, whereas the SDK reports whether the WeChat app is actually
                // installed on the device.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only pay requests are handled here, whereas the SDK also passes other requests,
                // such as sign-in or sharing, on to WeChat.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                int errCode = pay.prepayId == null || pay.prepayId.length() == 0 || pay.sign == null ? -1
                        : sPaidForTest ? 0 : -2;
                String pkg = context.getPackageName();
                Intent intent = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                        .putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, errCode);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0), intent.getIntExtra(EXTRA_ERR_CODE, -1)));
                return true;
            }
        };
    }
}
