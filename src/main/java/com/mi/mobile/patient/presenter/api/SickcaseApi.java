/*
 * Fetches paged lists of information items for two listings, both filled through SickcaseJson into
 * one shared list. sickcaseListGet reads the pushInfo feed for the current user and caches the raw
 * first page. sickcaseListModeGet reads documents of docType 2, with optional keyword and disease
 * filters. Both follow the same check-network, GET, parse-on-200 flow. They report through a
 * status string plus the response code and next-page flag fields.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.presenter.json.SickcaseJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SickcaseApi extends BaseApi {
	private int mResponseCode = 200;
	private boolean hasNextPage = false;
	/**
	 * Shared by both list methods; each call clears and refills it, so it holds only the latest
	 * call's page.
	 */
	private List<InfomationData> mInfoList = new ArrayList<InfomationData>();
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	public List<InfomationData> getInfoList() {
		return mInfoList;
	}
	
	public String sickcaseListGet(String lastId, String keyword) {
		String result;
		
		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			try {
				URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The request goes under the current user's id and carries lastId, a fixed page size
			// of 10 and forumType=1.
			authorizeUrl.append("pushInfo/" + PreferenceUtils.getInstance().getUserObjId()
					+ "/findPage?lastId=" + lastId + "&pageSize=10&forumType=1");
			
			mInfoList.clear();
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					hasNextPage = json.optBoolean("hasNext");
					
					SickcaseJson infoJson = new SickcaseJson();
					infoJson.paserSickcaseJson(json, mInfoList);
					
					// A lastId of "1" marks the first page, whose whole JSON is saved under cache
					// key 4. lastId must be non-null: a null here would throw and be reported as
					// the parse-error string.
					if (lastId.equals("1")) {
						// 缓存第一页数据
						CacheUtil.getInstance().saveCacheJsonStr(4, json.toString());
					}
					
					result = "Request Success";
				} else {
					LogUtil.log("i", "SickcaseApi=============>sickcaseListGet", "" + json.optString("message"));
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}
		
		return result;
	}
	
	public String sickcaseListModeGet(String lastId, String keyword, String diseaseId) {
		String result;

		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("document/" + PreferenceUtils.getInstance().getUserObjId()
					+ "/findPage?docType=2&lastId=" + lastId + "&pageSize=10");
			
			// The keyword is URL-encoded and added only when it is non-null and non-empty.
			if((keyword != null) && (!keyword.equals(""))) {
				try {
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					
				}
				authorizeUrl.append("&searchStr=" + keyword);
			}
			// diseaseId "-1" is treated like an empty id, so no disease filter parameter is sent.
			if(!StringUtil.isEmpty(diseaseId) && !diseaseId.equals("-1")) {
				authorizeUrl.append("&diseaseId=" + diseaseId);
			}
			
			// Cleared before the request, so a failed call leaves the list empty.
			mInfoList.clear();
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					hasNextPage = json.optBoolean("hasNext");
					
					SickcaseJson infoJson = new SickcaseJson();
					infoJson.paserSickcaseListModeJson(json, mInfoList);
					
					result = "Request Success";
				} else {
					LogUtil.log("i", "SickcaseApi=============>sickcaseListGet", "" + json.optString("message"));
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}

		return result;
	}	
}
