/*
 * Calls the server's dynamic endpoints. It fetches pages of posts (all, or one user's own),
 * fetches a single post, publishes, removes, and shields a user. Results are left in fields for
 * the caller to read afterwards. Both list methods refill the shared mInfoList, dynamicDetailGet
 * replaces mDynamicInfo, and dynamicInfoPost stores its raw reply in mDynamicPostJson. Every
 * method checks connectivity and sets mResponseCode from the reply's "result". Each returns
 * "Request Success" on 200 and otherwise the server message, a fixed no-network text, or a fixed
 * parse-error text.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.json.DynamicJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicApi extends BaseApi {
    private int mResponseCode = 200;
    /**
     * Written only by dynamicInfoPost, for failed and successful replies alike; it stays ""
     * otherwise.
     */
    private String mResponseMsg = "";
    private boolean hasNextPage = false;
    /**
     * Shared by dynamicListGet and mineDynamicListGet, so each call replaces the page left by the
     * other.
     */
    private List<DynamicData> mInfoList = new ArrayList<DynamicData>();
    /**
     * Starts as an empty DynamicData so the getter is not null before any detail request.
     */
    private DynamicData mDynamicInfo = new DynamicData();

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMsg() {
        return mResponseMsg;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public List<DynamicData> getInfoList() {
        return mInfoList;
    }

    public DynamicData getDynamicInfo() {
        return mDynamicInfo;
    }

    /**
     * Fetches one page of the general list. The analytics event is recorded before the network
     * check, so offline attempts are counted too.
     */
    public String dynamicListGet(String lastId) {
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
                "dynamic_list_all");
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // 请求接口
        authorizeUrl.append("dynamic/"
                + PreferenceUtils.getInstance().getUserObjId() + "/findPage?"
                + "lastId=" + lastId + "&pageSize=10");
        // Cleared only after the network check passes, so an offline call keeps the previous page.
        mInfoList.clear();
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                hasNextPage = json.optBoolean("hasNext");
                DynamicJson infoJson = new DynamicJson();
                infoJson.paserDynamicJson(json, mInfoList);
                // An empty lastId marks the first page, whose raw reply goes to cache slot 2.
                if (lastId.equals("")) {
                    CacheUtil.getInstance().saveCacheJsonStr(2, json.toString());
                }
                return "Request Success";
            } else {
                LogUtil.log("i", "DynamicApi=============>dynamicListGet", ""
                        + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Fetches one user's own posts. An empty userId falls back to the logged-in user, e.g. userId
     * "" and lastId "" give "dynamic/<ownId>/selfDyn?lastId=&pageSize=10".
     */
    public String mineDynamicListGet(String lastId, String userId) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // 请求接口
        String tempUserId = StringUtil.isEmpty(userId) ? PreferenceUtils
                .getInstance().getUserObjId() : userId;
        authorizeUrl.append("dynamic/" + tempUserId + "/" + "selfDyn?"
                + "lastId=" + lastId + "&pageSize=10");
        mInfoList.clear();
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                hasNextPage = json.optBoolean("hasNext");
                DynamicJson infoJson = new DynamicJson();
                infoJson.paserDynamicJson(json, mInfoList);
                // The first page goes to cache slot 3 whichever user was requested.
                if (lastId.equals("")) {
                    CacheUtil.getInstance().saveCacheJsonStr(3, json.toString());
                }
                return "Request Success";
            } else {
                LogUtil.log("i", "DynamicApi=============>dynamicListGet", ""
                        + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Fetches one post by remoteId and keeps the parsed "dynamic" object in mDynamicInfo only on a
     * 200 reply.
     */
    public String dynamicDetailGet(String remoteId) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // 请求接口
        authorizeUrl.append("dynamic/"
                + PreferenceUtils.getInstance().getUserObjId() + "/"
                + "getDynamic/" + remoteId);
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                DynamicJson infoJson = new DynamicJson();
                mDynamicInfo = infoJson.paserDynamic(json
                        .optJSONObject("dynamic"));
                return "Request Success";
            } else {
                LogUtil.log("i", "DynamicApi=============>dynamicDetailGet", ""
                        + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Reset to "" by dynamicInfoPost and shieldDynamic. It holds the full JSON reply only after a
     * successful publish.
     */
    private String mDynamicPostJson = "";

    public String getDynamicPostJson() {
        return mDynamicPostJson;
    }

    /**
     * Publishes a post with the current user's id and nickname under "userVo". After success it
     * updates the user's loveBean count from the reply.
     */
    public String dynamicInfoPost(String content, int type, List<String> fileIds) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // 请求接口
        authorizeUrl.append("dynamic/saveDynamic");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            JSONObject userJson = new JSONObject();
            userJson.put("userId", PreferenceUtils.getInstance().getUserObjId());
            userJson.put("userAlia", PreferenceUtils.getInstance()
                    .getNickName());
            jsonObject.put("userVo", userJson);
            // File ids are joined with a trailing comma, e.g. ["a","b"] gives "a,b,". A null or
            // empty list omits "files".
            if (fileIds != null && fileIds.size() > 0) {
                String fileJson = "";
                for (int i = 0; i < fileIds.size(); i++) {
                    fileJson += fileIds.get(i) + ",";
                }
                jsonObject.put("files", fileJson);
            }
            jsonObject.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the request so a failed publish leaves it empty.
        mDynamicPostJson = "";
        LogUtil.log("i", "DynamicApi=============>dynamicInfoPost=>", ""
                + jsonObject.toString());
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),
                jsonObject.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            // Stored before the code check, so a failed reply's message is also kept.
            mResponseMsg = json.optString("message");
            if (mResponseCode == 200) {
                mDynamicPostJson = json.toString();
                JSONObject loveBeanJson = json.optJSONObject("beanInfo");
                // optInt returns 0 when "loveBean" is missing, which passes the >= 0 test and sets
                // the count to 0. Negative values are ignored.
                if (loveBeanJson != null && loveBeanJson.length() > 0) {
                    try {
                        int loveBeanNum = loveBeanJson.optInt("loveBean");
                        if (loveBeanNum >= 0) {
                            BaseApplication.loginUserInfo.setLoveBean(loveBeanNum);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return "Request Success";
            } else {
                LogUtil.log("i", "DynamicApi=============>dynamicInfoPost", ""
                        + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * Removes the post with the given id by POSTing an empty body. The event is logged before the
     * network check, and a parse failure returns the parse-error text without printing a stack
     * trace.
     */
    public String deleteDynamicInfoPost(String id) {
        UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
                "dynamic_item_remove");
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // 请求接口
        authorizeUrl.append("dynamic/removeDynamic/" + id);
        String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), "");
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                return "Request Success";
            } else {
                return json.optString("message");
            }
        } catch (Exception e) {
            return "解析异常";
        }
    }

    /**
     * Shields friendId with the given type and style as query parameters appended as given, using
     * a GET request. Only "result" and "message" are read from the reply.
     */
    public String shieldDynamic(String friendId, String type, String style) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // 请求接口
        authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/" + "shieldUser?");
        authorizeUrl.append("friendId=").append(friendId);
        authorizeUrl.append("&type=").append(type);
        authorizeUrl.append("&style=").append(style);
        // Clearing this means a previously published post's reply is no longer available after
        // shielding.
        mDynamicPostJson = "";
        LogUtil.log("i", "DynamicApi=============>shieldUserDynamicGet=>", "");
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                return "Request Success";
            } else {
                LogUtil.log("i", "DynamicApi=============>shieldUserDynamicGet", ""
                        + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }


}
