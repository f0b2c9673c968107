/*
 * Builds paged therapy and drug list requests on the general server URL, sends them through
 * HttpUtils and parses each reply into a list held on this object. Every request method returns a
 * status string: a fixed Chinese message when offline or when the reply cannot be parsed, "Request
 * Success" when the result is 200, and otherwise the server's message. The response code, the
 * next-page flag and both lists are instance state. Callers read them through the getters after a
 * call returns, so they reflect only the most recent call of each kind.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.DragData;
import com.mi.mobile.patient.presenter.data.TreatData;
import com.mi.mobile.patient.presenter.json.TreatJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TreatApi extends BaseApi {

    /**
     * Starts at 200 and is overwritten by the "result" field of every parsed reply, where optInt
     * gives 0 if the field is missing; an offline return leaves it untouched.
     */
    private int mResponseCode = 200;
    /**
     * Shared by both list requests and set only on a 200 reply, so after dragListGet it describes
     * the drug page, not the therapy page.
     */
    private boolean hasNextPage = false;

    /**
     * Cleared just before each therapy request, so a failed or non-200 request leaves it empty
     * rather than holding the previous page.
     */
    private List<TreatData> mTreatList = new ArrayList<TreatData>();
    private List<DragData> mDragList = new ArrayList<DragData>();

    public int getResponseCode() {
        return mResponseCode;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public List<TreatData> getTreatList() {
        return mTreatList;
    }

    public List<DragData> getDragList() {
        return mDragList;
    }

    /**
     * Treats lastId "1" as the first page, and only that page's reply is cached. An empty
     * diseaseId or "-1" means no disease filter. The keyword is URL-encoded, so "a b" with lastId
     * "1" and diseaseId "-1" gives
     * ".../therapy/<userObjId>/findPage?lastId=1&pageSize=10&searchStr=a+b" with no diseaseId
     * parameter.
     */
    public String treatListGet(String lastId, String keyword, String diseaseId) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        authorizeUrl.append("therapy/" + PreferenceUtils.getInstance().getUserObjId()
                + "/findPage?lastId=" + lastId + "&pageSize=10&searchStr=" + keyword);
        if (!StringUtil.isEmpty(diseaseId) && !diseaseId.equals("-1")) {
            authorizeUrl.append("&diseaseId=" + diseaseId);
        }

        // 1.  获取服务器端返回值
        mTreatList.clear();
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                hasNextPage = json.optBoolean("hasNext");
                TreatJson infoJson = new TreatJson();
                infoJson.paserTreatJson(json, mTreatList);
                // Only the first page is written to the cache slot, so loading later pages never
                // replaces the cached first page.
                if(lastId.equals("1")) {
                    CacheUtil.getInstance().saveCacheJsonStr(6, json.toString());
                }

                return "Request Success";
            } else {
                LogUtil.log("i", "TreatApi=============>treatListGet", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 药品列表请求
     */
    public String dragListGet(String lastId, String keyword, String diseaseId) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("drug/" + PreferenceUtils.getInstance().getUserObjId() + "/findPage");
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The path and the query are appended in two steps, giving the same query shape as the
        // therapy request.
        authorizeUrl.append("?lastId=" + lastId + "&pageSize=10&searchStr=" + keyword);
        if (!StringUtil.isEmpty(diseaseId) && !diseaseId.equals("-1")) {
            authorizeUrl.append("&diseaseId=" + diseaseId);
        }

        // 1.  获取服务器端返回值
        mDragList.clear();
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                hasNextPage = json.optBoolean("hasNext");
                TreatJson infoJson = new TreatJson();
                infoJson.paserDragJson(json, mDragList);

                return "Request Success";
            } else {
                LogUtil.log("i", "TreatApi=============>dragListGet", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

    /**
     * 对治疗方案点赞
     */
    public String treatPraisePut(String remoteId, int type) {
        if (!ListenNetState.haveInternet()) {
            return "网络连接失败，请检查网络设置";
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("therapy/" + PreferenceUtils.getInstance().getUserObjId() + "/interact?id=" + remoteId + "&type=" + type);
        // 1.  获取服务器端返回值
        String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
        try {
            // 2. 解析JSON
            JSONObject json = new JSONObject(resultJson);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                return "Request Success";
            } else {
                LogUtil.log("i", "TreatApi=============>treatPraisePut", "" + json.optString("message"));
                return json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "解析异常";
        }
    }

}
