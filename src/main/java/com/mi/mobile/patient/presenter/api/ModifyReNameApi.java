/*
 * Asks the server to change the remark name the logged-in user shows for a friend, via HTTP POST
 * to a path that contains the user's id. It checks connectivity, then the stored user id, then
 * whether the result code is 200. The code is kept for getResponseCode, and the method returns
 * "Request Success", the server message, or a fixed Chinese text for no network, no login or a
 * parse error.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import android.net.Uri;

import org.json.JSONObject;

public class ModifyReNameApi  extends BaseApi {

    /**
     * Starts at 200 and is left unchanged when the network or login check fails, so
     * getResponseCode then reports the previous value.
     */
    private int responseCode = 200;

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * <b>说明：</b><br>
     * 请求 修改备注名
     * */
    public String modifyRemarkName(String friendId, String remarkName) {
        String responseMsg;
        if (ListenNetState.haveInternet()) {
            if (!StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
                authorizeUrl.append("user/"+ PreferenceUtils.getInstance().getUserObjId()+"/modifyReName");
                // friendId and remarkName are sent twice, URL-encoded in the query string and
                // again in the JSON body as given.
                authorizeUrl.append("?friendId=").append(Uri.encode(friendId));
                authorizeUrl.append("&remarkName=").append(Uri.encode(remarkName));
                // The body is built inside the try because JSONObject.put declares JSONException.
                // Any failure there, or in parsing the response, yields the parse-error message.
                try {
                    JSONObject params = new JSONObject();
                    params.put("friendId",friendId);
                    params.put("remarkName",remarkName);
                    String responseData = HttpUtils.httpPost(authorizeUrl.toString(), params.toString());
                    JSONObject jsonObject = new JSONObject(responseData);
                    responseCode = jsonObject.optInt("result");
                    if (responseCode == 200) {
                        responseMsg = "Request Success";
                    } else {
                        LogUtil.log("i", "UserFriendsApi=============>userFriendsGet", jsonObject.optString("message"));
                        responseMsg = jsonObject.optString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseMsg = "解析异常";
                }
            } else {
                responseMsg = "请登录";
            }
        } else {
            responseMsg = "网络连接失败，请检查网络设置";
        }
        return responseMsg;
    }

}
