/*
 * Fetches paged expert and hospital lists from the server over HTTP GET, parses the JSON reply
 * into member lists, records the reply's result code and next-page flag, and returns a status
 * string to the caller. Each request method clears its target list before sending, so callers
 * should read getExpertList or getHospitalList and hasNextPage only after the call returns. All
 * three requests write the same response-code and next-page fields, so these reflect whichever
 * call ran last. The two list methods also cache the raw JSON of first-page replies.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.ExpertData;
import com.mi.mobile.patient.data.HospitalData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.ExpertJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExpertApi extends BaseApi {
	
	/**
	 * Starts at 200 and is overwritten with the reply's result field; it keeps its old value when
	 * there is no connection or the reply cannot be parsed.
	 */
	private int mResponseCode = 200;
	private boolean hasNextPage = false;
	/**
	 * Filled in place by the parser; getExpertList hands out this same instance, which the next
	 * expert request clears.
	 */
	private List<ExpertData> mExpertList = new ArrayList<ExpertData>();
	private List<HospitalData> mHospitalList = new ArrayList<HospitalData>();
	
	public int getResponseCode() {
		return mResponseCode;
	}
	// 是否有下一页
	public boolean hasNextPage(){
		return hasNextPage;
	}
	public List<ExpertData> getExpertList() {
		return mExpertList;
	}
	public List<HospitalData> getHospitalList() {
		return mHospitalList;
	}

	/*****
	 * 获取专家列表
	 * @return 错误原因
	 */
	public String expertListGet(String lastId, String cityId, String districtId, String keyword){
		String result;
		// Without a connection, returns a fixed message string before any request, leaving the
		// list, code and next-page flag from the previous call untouched.
		if(!ListenNetState.haveInternet()){
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return result;
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// The path embeds the stored user id; the page size is fixed at 10, and lastId, city and
		// area are appended without encoding.
		authorizeUrl.append("doctor/"+PreferenceUtils.getInstance().getUserObjId()+"/findPage");
		authorizeUrl.append("?lastId="+lastId+"&pageSize=10&city="+cityId+"&area="+districtId);
		// The search term is URL-encoded as UTF-8 so that non-ASCII keywords survive in the query;
		// a null or empty keyword adds no searchStr parameter.
		if(keyword!=null&&!keyword.equals("")){
			try {
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			authorizeUrl.append("&searchStr=" + keyword);
		}
		// Cleared before the request, so a failed or non-200 reply leaves an empty list rather
		// than the previous page.
		mExpertList.clear();
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(resultJson);
			// optInt yields 0 when result is missing, which takes the error branch.
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				hasNextPage = json.optBoolean("hasNext");
				ExpertJson infoJson = new ExpertJson();
				infoJson.paserExpertJson(json, mExpertList);
				//缓存首页数据
				if(lastId.equals("1")){
					CacheUtil.getInstance().saveCacheExpert(json.toString());
				}
				result = "Request Success";
			} else {
				LogUtil.log("i", "ExpertApi=============>expertListGet", ""+ json.optString("message"));
				// On a non-200 result, the server's message is returned as the failure reason.
				result = json.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "\u89e3\u6790\u5f02\u5e38";
		}
		return result;
	}

	/*****
	 * 获取医院列表
	 * @return 错误原因
	 */
	public String hospitalListGet(String lastId, String cityId, String districtId, String keyword){
		String result;
		if(!ListenNetState.haveInternet()){
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return result;
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// Same flow as expertListGet but against the hospital path; it fills mHospitalList and
		// caches the first page through saveCacheHospital.
		authorizeUrl.append("hospital/"+PreferenceUtils.getInstance().getUserObjId()+"/findPage");
		authorizeUrl.append("?lastId="+lastId+"&pageSize=10&city="+cityId+"&area="+districtId);
		if(keyword!=null&&!keyword.equals("")){
			try {
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			authorizeUrl.append("&searchStr=" + keyword);
		}
		mHospitalList.clear();
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(resultJson);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				hasNextPage = json.optBoolean("hasNext");
				ExpertJson infoJson = new ExpertJson();
				infoJson.paserHospitalJson(json, mHospitalList);
				//缓存首页数据
				if(lastId.equals("1")){
					CacheUtil.getInstance().saveCacheHospital(json.toString());
				}
				result = "Request Success";
			} else {
				LogUtil.log("i", "ExpertApi=============>hospitalListGet", ""+ json.optString("message"));
				result = json.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "\u89e3\u6790\u5f02\u5e38";
		}
		return result;
	}
	

	/*****
	 * 通过关键字搜索医院
	 * @return 错误原因
	 */
	public String hospitalSearchGet(String keyword, String areaId,String lastId){
		String result;
		if(!ListenNetState.haveInternet()){
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return result;
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("hospital/"+PreferenceUtils.getInstance().getUserObjId()+"/findPage");
		// Sends no city or area filter, and the keyword is URL-encoded when present.
		if(keyword!=null){
			try {
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		// Unlike hospitalListGet, searchStr is always appended here, and this method has no
		// first-page caching.
		authorizeUrl.append("?lastId="+lastId+"&pageSize=10&searchStr="+keyword);
		mHospitalList.clear();
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(resultJson);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				// Shares hasNextPage with the other requests, so read it before starting another
				// call.
				hasNextPage = json.optBoolean("hasNext");
				ExpertJson infoJson = new ExpertJson();
				infoJson.paserHospitalJson(json, mHospitalList);
				result = "Request Success";
			} else {
				LogUtil.log("i", "ExpertApi=============>hospitalListGet", ""+ json.optString("message"));
				result = json.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "\u89e3\u6790\u5f02\u5e38";
		}
		return result;
	}
}
