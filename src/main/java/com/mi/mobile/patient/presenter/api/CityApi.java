/*
 * Fetches city and district lists from the server and keeps the parsed results in instance lists
 * for callers to read afterward. Each fetch method checks connectivity and builds a URL on
 * ConstData.GENERAL_URL. It then clears its target list, runs HttpUtils.httpGet and hands the JSON
 * to CityJson, which fills that list. A caller runs cityListGet or districtInfoGet first, checks
 * the returned string, then reads getResponseCode and the matching list getter.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.presenter.data.CityData;
import com.mi.mobile.patient.presenter.data.DistrictData;
import com.mi.mobile.patient.presenter.json.CityJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityApi extends BaseApi {
    /**
     * Starts at 200 and is overwritten by both fetch methods from the reply's "result" field; an
     * offline call or an unparseable reply leaves the previous value in place.
     */
    private int mResponseCode = 200;
    private List<CityData> mCityList;
    private List<DistrictData> mDistrictList;

    public CityApi() {
        mCityList =  new ArrayList<>();
        mDistrictList =  new ArrayList<>();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Returns the live list, not a copy; the next cityListGet clears and refills this same object.
     */
    public List<CityData> getCityList() {
        return mCityList;
    }

    public List<DistrictData> getDistrictList() {
        return mDistrictList;
    }

    /**
     * Returns "Request Success" on a 200 reply and the server's message for any other code. Fixed
     * Chinese texts are returned when offline or when the reply is not valid JSON.
     */
    public String cityListGet() {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            authorizeUrl.append("document");
            // Cleared before the request, so a failed or non-200 call leaves the list empty rather
            // than holding older cities.
            mCityList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                // optInt yields 0 when "result" is missing or not numeric, which sends the reply
                // to the message branch.
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    CityJson cityJson = new CityJson();
                    cityJson.paserCityJson(jsonObject, mCityList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CityApi=============>cityListGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }

        }
        return result;
    }

    public String districtInfoGet(String cityId) {
        String result = "";
        if (!ListenNetState.haveInternet()) {
            result = "网络连接失败，请检查网络设置";
        } else {
            StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
            // cityId is appended as given, so "12" gives GENERAL_URL +
            // "area/findAreas?parentId=12".
            authorizeUrl.append("area/findAreas?parentId=" + cityId);
            mDistrictList.clear();
            String authorizeRet = HttpUtils.httpGet(authorizeUrl.toString());
            try {
                JSONObject jsonObject = new JSONObject(authorizeRet);
                mResponseCode = jsonObject.optInt("result");
                if (mResponseCode == 200) {
                    CityJson cityJSON = new CityJson();
                    cityJSON.paserDistrictJson(jsonObject, mDistrictList);
                    result = "Request Success";
                } else {
                    LogUtil.log("i", "CityApi=============>districtInfoGet",
                                "" + jsonObject.optString("message"));
                    result = jsonObject.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "解析异常";
            }
        }
        return result;
    }
}
