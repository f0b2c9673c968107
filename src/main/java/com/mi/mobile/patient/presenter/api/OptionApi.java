/*
 * Sends two kinds of interaction requests for a content item and reports the outcome as a message
 * string. optionGet first records a Umeng event chosen by fromWhere and type, then sends a GET
 * carrying id, type and fromWhere as stamp. collectDelete sends a GET to remove marks and, on
 * success, broadcasts an intent so other components can drop the deleted item. Neither method
 * checks the stored user id, so the path holds whatever getUserObjId returns, and both keep the
 * result code for getResponseCode.
 */
package com.mi.mobile.patient.presenter.api;

import android.content.Intent;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import org.json.JSONObject;

/**
 * <b>功能：</b>动态点赞和收藏Api<br>
 */
public class OptionApi extends BaseApi {
    private int mResponseCode = 200;

    public int getResponseCode() {
        return mResponseCode;
    }

    public String optionGet(String remoteId, int type, int fromWhere) {
        // Only fromWhere 6, 7 and 9 log an event, and only for the type values listed. Any other
        // pair, such as fromWhere 7 with type 1, logs nothing and still sends the request.
        switch (fromWhere) {
            case 6:
                if(type == 1){
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_praise");
                } else if(type == 2) {
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_collection");
                } else if(type == 3) {
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_share");
                }
                break;
            case 7:
                if(type == 2) {
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_collection");
                } else if(type == 3) {
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_share");
                }
                break;
            case 9:
                if(type == 2) {
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "sucase_item_collection");
                } else if(type == 3) {
                    // fromWhere 9 with type 3 logs the same event name as fromWhere 7 with type 3.
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_share");
                }
                break;
        }

        String mResponseMsg;
        if (ListenNetState.haveInternet()) {
            StringBuilder mStringBuilder = new StringBuilder(ConstData.GENERAL_URL);

            mStringBuilder.append("marklink/" + PreferenceUtils.getInstance().getUserObjId() + "/interact");
            // The values are concatenated without URL encoding, so remoteId goes into the query
            // exactly as passed.
            mStringBuilder.append("?id=" + remoteId + "&type=" + type + "&stamp=" + fromWhere);
            String mResponseData = HttpUtils.httpGet(mStringBuilder.toString());

            try {
                JSONObject mJSONObject = new JSONObject(mResponseData);
                mResponseCode = mJSONObject.optInt("result");
                if (mResponseCode == 200) {
                    mResponseMsg = "Request Success";
                } else {
                    LogUtil.log("i", "optionApi=============>optionGet", ""
                            + mJSONObject.optString("message"));
                    mResponseMsg = mJSONObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mResponseMsg = "解析异常";
            }
        } else {
            mResponseMsg = "网络连接失败，请检查网络设置";
        }
        return mResponseMsg;
    }

    /**
     * <b>说明：</b>删除收藏<br>
     */
    public String collectDelete(int type, String id) {
        String mResponseMsg;
        if (ListenNetState.haveInternet()) {
            StringBuilder mStringBuilder = new StringBuilder(ConstData.GENERAL_URL);

            mStringBuilder.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/delUserMark");
            // id and type are appended unencoded, with id as the markIds value.
            mStringBuilder.append("?markIds=" + id + "&type=" + type);
            String mResponseData = HttpUtils.httpGet(mStringBuilder.toString());

            try {
                JSONObject mJSONObject = new JSONObject(mResponseData);
                mResponseCode = mJSONObject.optInt("result");
                if (mResponseCode == 200) {
                    // The BROADCAST_COLLECT_DELETE intent carries the same type and id as extras.
                    // It is sent only after a 200 result, so receivers never hear of a failed
                    // delete.
                    Intent intent = new Intent("BROADCAST_COLLECT_DELETE");
                    intent.putExtra("type",type);
                    intent.putExtra("id",id);
                    BaseApplication.getInstance().sendBroadcast(intent);
                    mResponseMsg = "Request Success";
                } else {
                    LogUtil.log("i", "optionApi=============>collectDelete", ""
                            + mJSONObject.optString("message"));
                    mResponseMsg = mJSONObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mResponseMsg = "解析异常";
            }
        } else {
            mResponseMsg = "网络连接失败，请检查网络设置";
        }
        return mResponseMsg;
    }
}
