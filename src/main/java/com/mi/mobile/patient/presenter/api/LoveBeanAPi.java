/*
 * Fetches two kinds of love-bean data from the server over HTTP GET and keeps the parsed results
 * in fields for the caller to read afterwards. Each public request method checks connectivity and
 * then a stored user object id, builds a URL on ConstData.GENERAL_URL, and returns a message
 * string. That string is "Request Success" when the JSON result is 200, the server's message
 * otherwise, or a fixed Chinese text for no network, no login or a parse error. The config map and
 * history list can only be read through their getters after the matching request has succeeded, so
 * the request must come first.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.LoveBeanConfigData;
import com.mi.mobile.patient.presenter.data.LoveBeanData;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoveBeanAPi extends BaseApi {

    /**
     * Holds the last JSON result code. Both request methods share it and overwrite it, and this
     * class has no getter for it.
     */
    private int responseCode = 200;

    //爱心豆配置
    private Map<String,LoveBeanConfigData> loveBeanConfigMap;

    /**
     * Returns null until a getLoveBeanConfig call succeeds with a non-empty rows array. An empty
     * or missing array leaves the previous map in place.
     */
    public Map<String,LoveBeanConfigData> getLoveBeanConfigMap() {
        return loveBeanConfigMap;
    }


    /**
     * <b>说明：</b><br>
     * 获取 爱心豆配置数据
     * */
    public String getLoveBeanConfig(String type){
        String responseMsg;
        if (ListenNetState.haveInternet()) {
            // A missing user object id stops here before any request and returns the login prompt.
            if (!StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
                authorizeUrl.append("axdPro/findByType");
                // With an empty type the URL carries no type filter at all.
                if (!StringUtil.isEmpty(type)) {
                    authorizeUrl.append("?type=").append(type);
                }
                // The body is parsed directly, so a response that cannot be parsed throws inside
                // the try and maps to the parse-error message.
                String responseData = HttpUtils.httpGet(authorizeUrl.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // optInt yields 0 when result is absent, which falls into the failure branch.
                    responseCode = jsonObject.optInt("result");
                    if (responseCode == 200) {
                       parseJsonToConfigBean(jsonObject);
                        responseMsg = "Request Success";
                    } else {
                        LogUtil.log("i", "LoveBeanAPi=============>getLoveBeanConfig", jsonObject.optString("message"));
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

    /**
     * <b>说明：</b><br>
     * 解析爱心豆配置
     * */
    private void parseJsonToConfigBean(JSONObject jsonObject) throws Exception {
        JSONArray axdProArr = jsonObject.optJSONArray("rows");
        if (axdProArr != null && axdProArr.length() > 0) {
            // A fresh map is built for each success, so entries from an earlier call never mix in.
            // Rows with the same type overwrite earlier ones: rows
            // [{type:A,rewardNum:5},{type:A,rewardNum:8}] leave A mapped to 8.
            loveBeanConfigMap = new HashMap<String, LoveBeanConfigData>();
            for (int i = 0; i < axdProArr.length(); i ++) {
                JSONObject axdProJson = axdProArr.optJSONObject(i);
                loveBeanConfigMap.put(axdProJson.optString("type"),
                        new LoveBeanConfigData(axdProJson.optString("type"), axdProJson.optString("typeName"),axdProJson.optInt("rewardNum")));
            }

        }
    }


    /**
     * Replaced as a whole on each page that has at least one detail. An empty page keeps the
     * previous list, while the hasNext flag is still updated.
     */
    private List<LoveBeanData> loveBeanHistory;
    private Boolean loveBeanHistoryHasNext = false;

    public List<LoveBeanData> getLoveBeanHistory() {
        return loveBeanHistory;
    }

    public Boolean getLoveBeanHistoryHasNext() {
        return loveBeanHistoryHasNext;
    }

    /**
     * <b>说明：</b><br>
     * 请求 爱心豆获取记录
     * */
    public String getLoveBeanHistoryData(String lastId) {
        String responseMsg;
        if (ListenNetState.haveInternet()) {
            if (!StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
                StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
                // The user id goes into the path as well as serving as the login check above.
                authorizeUrl.append("user/"+ PreferenceUtils.getInstance().getUserObjId()+"/findUserAxd");
                // Pages are fixed at 10 entries. Each parsed entry stores its _id as lastId, which
                // is the value passed here for the following page; an empty lastId requests the
                // first page.
                authorizeUrl.append("?pageSize=").append(10);
                if (!StringUtil.isEmpty(lastId)) {
                    authorizeUrl.append("&lastId=").append(lastId);
                }
                String responseData = HttpUtils.httpGet(authorizeUrl.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    responseCode = jsonObject.optInt("result");
                    if (responseCode == 200) {
                        parseJsonToHistoryBean(jsonObject);
                        responseMsg = "Request Success";
                    } else {
                        LogUtil.log("i", "LoveBeanAPi=============>getLoveBeanConfig", jsonObject.optString("message"));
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



    /**
     * <b>说明：</b><br>
     * 解析爱心豆获取记录
     * */
    private void parseJsonToHistoryBean(JSONObject jsonObject) {
        JSONObject jsonUser = jsonObject.optJSONObject("userAxdRsBean");
        if (jsonUser != null && !"".equals(jsonUser)) {
            // The balance from userAxdRsBean, defaulting to 0, is written into the shared login
            // user info, so a successful history fetch also refreshes the app-wide balance.
            int loveBean = jsonUser.optInt("loveBean", 0);
            BaseApplication.loginUserInfo.setLoveBean(loveBean);
        }

        JSONArray detailArr = jsonObject.optJSONArray("axdOpDetail");
        if (detailArr != null && detailArr.length() > 0) {
            loveBeanHistory = new ArrayList<LoveBeanData>();
            for (int i = 0; i < detailArr.length(); i ++) {
                JSONObject jsonDetail = detailArr.optJSONObject(i);
                LoveBeanData loveBeanData = new LoveBeanData();
                loveBeanData.setLastId(jsonDetail.optString("_id"));
                loveBeanData.setType(jsonDetail.optString("type"));
                loveBeanData.setOpType(jsonDetail.optString("opType"));
                loveBeanData.setNum(jsonDetail.optString("num"));
                loveBeanData.setCreateDate(jsonDetail.optString("createDate"));
                loveBeanData.setRemark(jsonDetail.optString("remark"));
                loveBeanData.setUuid(jsonDetail.optString("uuid"));
                loveBeanHistory.add(loveBeanData);
            }
        }
        // Read on every successful response and false when absent, so a page without the flag ends
        // paging.
        loveBeanHistoryHasNext = jsonObject.optBoolean("hasNext", false);
    }
}
