/*
 * Parses city and district lists from area replies. The list methods read one array, hand each
 * element to paserCity or paserDistrict, and append every result to the caller's list without
 * clearing it. Names are URL-decoded as UTF-8, falling back to the raw text when decoding throws.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.CityData;
import com.mi.mobile.patient.presenter.data.DistrictData;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityJson extends BaseJson {
	/**
	 * 解析城市信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCityJson(JSONObject json, List<CityData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray cityJson = json.optJSONArray("infos");
		if (cityJson != null && cityJson.length() != 0) {
			for (int i = 0; i < cityJson.length(); i++) {
				// Elements are not filtered: a non-object entry makes paserCity return null, and
				// that null is appended.
				JSONObject jObj = cityJson.optJSONObject(i);
				CityData data = paserCity(jObj);
				infoList.add(data);
			}
		}

	}
	
	/**
	 * 解析城市信息
	 * 
	 * @param jObj
	 */
	public CityData paserCity(JSONObject jObj) {
		if (jObj == null || jObj.equals(""))
			return null;
		CityData data = new CityData();
		data.setCityId(jObj.optString("id"));
		try {
			data.setCityName(URLDecoder.decode(jObj.optString("areaname"), "utf-8"));
		} catch (Exception e) {
			data.setCityName(jObj.optString("areaname"));
		}
		try {
			// The sort value goes through the same decode-or-raw fallback as the name.
			data.setNameSort(URLDecoder.decode(jObj.optString("sort"), "utf-8"));
		} catch (Exception e) {
			data.setNameSort(jObj.optString("sort"));
		}
		return data;
	}

	/**
	 * 解析区域信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserDistrictJson(JSONObject json, List<DistrictData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray cityJson = json.optJSONArray("areas");
		if (cityJson != null && cityJson.length() != 0) {
			for (int i = 0; i < cityJson.length(); i++) {
				JSONObject jObj = cityJson.optJSONObject(i);
				// As with cities, a non-object entry appends null.
				DistrictData data = paserDistrict(jObj);
				infoList.add(data);
			}
		}

	}
	
	/**
	 * 解析区域信息
	 * 
	 * @param jObj
	 */
	public DistrictData paserDistrict(JSONObject jObj) {
		if (jObj == null || jObj.equals(""))
			return null;
		DistrictData data = new DistrictData();
		// District keys differ from city keys: "_id" and "areaName" here, versus "id" and
		// "areaname" in paserCity.
		data.setDistrictId(jObj.optString("_id"));
		data.setPCityId(jObj.optString("parentid"));
		try {
			data.setName(URLDecoder.decode(jObj.optString("areaName"), "utf-8"));
		} catch (Exception e) {
			data.setName(jObj.optString("areaName"));
		}
		return data;
	}
}
