/*
 * Fetches city and district lists over HTTP GET and parses them into two lists that the object
 * keeps and exposes through getters. Each fetch method checks connectivity, clears its own list,
 * sends the request and reads the result code. A code of 200 lets CityJson fill the list and
 * returns REQUEST_SUCCESS. Any other code returns the server's message, and unparsable text
 * returns ERROR_PARSE_EXCEPTION.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.CityData;
import com.mi.mobile.patient.data.DistrictData;
import com.mi.mobile.patient.json.CityJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityApi extends BaseApi{
	/**
	 * Starts at 200, so it reads 200 before any request; a network failure or parse exception
	 * leaves the value from the previous call.
	 */
	private int mResponseCode = 200;
	private List<CityData> mCityList = new ArrayList<CityData>();
	private List<DistrictData> mDistrictList = new ArrayList<DistrictData>();
	public int getResponseCode() {
		return mResponseCode;
	}
	/**
	 * Returns the live list itself, so the next cityListGet clears what a caller is holding.
	 */
	public List<CityData> getCityList(){
		return mCityList;
	}
	public List<DistrictData> getDistrictList(){
		return mDistrictList;
	}
	/**
	 * 获取城市列表
	 * @return
	 */
	public String cityListGet() {

		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("document");
			String result = "";
			mCityList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				// optInt gives 0 when result is missing, which counts as failure; optString then
				// gives an empty string if message is missing too.
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					CityJson infoJson=new CityJson();
					infoJson.paserCityJson(resultJson, mCityList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CityApi=============>cityListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	/**
	 * 获取区县列表
	 * @return
	 */
	public String districtInfoGet(String cityId) {

		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("area/findAreas?parentId="+cityId);
			String result = "";
			// Cleared before the request, so any failure after this point leaves the district list
			// empty rather than stale.
			mDistrictList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					CityJson infoJson=new CityJson();
					infoJson.paserDistrictJson(resultJson, mDistrictList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CityApi=============>districtInfoGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
}
