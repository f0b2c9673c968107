/*
 * Asks the server whether new push messages of a given kind exist, and hands the pushMsg object to
 * NumInfoJson for parsing. numKind goes both into the query and to the parser. The request only
 * goes out when there is network, a stored user id, the guide is not being shown and the logon
 * type is not 5. Every other case returns the login prompt without contacting the server, and the
 * result code is kept for getResponseCode.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.json.NumInfoJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import org.json.JSONObject;

/**
 * <b>功能：</b>获取新提示信息Api<br>
 */
public class NumInfoApi extends BaseApi {
    private int mResponseCode = 200;

    public int getResponseCode() {
        return mResponseCode;
    }

    public String numInfoGet(int numKind) {
        // Starts empty, but every branch below assigns it.
        String mResponseMsg = "";
        if (ListenNetState.haveInternet()) {
            if (!StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                // A true isShowGuide and a logon type of 5 are both answered like a missing login.
                if (!PreferenceUtils.getInstance().isShowGuide()) {
                    int mLoginType = PreferenceUtils.getInstance().getLogonType();
                    if (mLoginType != 5) {
                        StringBuilder mStringBuilder = new StringBuilder(ConstData.GENERAL_URL);
                        mStringBuilder.append("pushMsg/"
                                + PreferenceUtils.getInstance().getUserObjId() + "/haveNewPush");
                        mStringBuilder.append("?type=").append(numKind);
                        String mResponseData = HttpUtils.httpGet(mStringBuilder.toString());
                        try {
                            JSONObject mJSONObject = new JSONObject(mResponseData);
                            mResponseCode = mJSONObject.optInt("result");
                            if (mResponseCode == 200) {
                                // The parser's return value is not used, so this class holds no
                                // parsed state. Only the response code and message come back.
                                NumInfoJson mNumInfoJson = new NumInfoJson();
                                mNumInfoJson.paserNumInfo(mJSONObject
                                        .optJSONObject("pushMsg"), numKind);
                                mResponseMsg = "Request Success";
                            } else {
                                LogUtil.log("i", "NumInfoApi=============>numInfoGet", ""
                                        + mJSONObject.optString("message"));
                                mResponseMsg = mJSONObject.optString("message");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mResponseMsg = "解析异常";
                        }
                    } else {
                        mResponseMsg = "请登录";
                    }
                } else {
                    mResponseMsg = "请登录";
                }
            } else {
                mResponseMsg = "请登录";
            }
        } else {
            mResponseMsg = "网络连接失败，请检查网络设置";
        }
        return mResponseMsg;
    }
}
