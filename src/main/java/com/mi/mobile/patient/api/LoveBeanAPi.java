/*
 * Fetches the user's love-bean configuration and paged love-bean history from the server, and
 * keeps the parsed results in instance fields. Callers read those fields through the getters after
 * a request method returns. Both request methods work the same way: they check the network and the
 * login, build a URL from ConstData.GENERAL_URL, make a blocking GET through HttpUtils, and return
 * a status string. That string is "Request Success", the server's "message", or a fixed error
 * text. Parsing the history also writes the user's current bean total into
 * BaseApplication.loginUserInfo.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.LoveBeanConfigData;
import com.mi.mobile.patient.data.LoveBeanData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爱心豆配置信息
 */
public class LoveBeanAPi extends BaseApi{

	/**
	 * The map is keyed by each row's "type", so a type that appears twice in one response keeps
	 * only its last row. It stays null until the first non-empty response has been parsed.
	 */
	private Map<String,LoveBeanConfigData> loveBeanConfigMap;
	private List<LoveBeanData> loveBeanHistory;
	/**
	 * Holds the "result" value of the most recent response. It is 0 when a response has no numeric
	 * "result".
	 */
	private int responseCode = 200;
	private Boolean loveBeanHistoryHasNext = false;
	
	public LoveBeanAPi() {
	}

	public Map<String, LoveBeanConfigData> getLoveBeanConfigMap() {
		return loveBeanConfigMap;
	}	
	
	/**
	 * An empty configType leaves the query string off, so the server gets an unfiltered request.
	 * Only result 200 returns "Request Success" and refreshes the map.
	 */
	public String getLoveBeanConfig(String configType) {
		
		
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
	    	return "请登录";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("axdPro/findByType");
		if (!StringUtil.isEmpty(configType)) {
			authorizeUrl.append("?type="+ configType);
		}
        
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			// If the body is not valid JSON, this constructor throws and the catch returns the
			// fixed parse-error text.
			JSONObject jsonObject = new JSONObject(resultJson);
			// optInt gives 0 when "result" is missing, so such a response takes the message
			// branch.
			responseCode = jsonObject.optInt("result"); // 返回值
			// result = 200 ，表示请求成功
			if (responseCode == HttpURLConnection.HTTP_OK) {
				parseJsonToConfigBean(jsonObject);
				return "Request Success";
			} else {
				LogUtil.log("i", "LoveBeanAPi=============>getLoveBeanConfig",
						jsonObject.optString("message"));
				return jsonObject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
		
	}
	
	/**
	 * A new map is built only when "rows" is a non-empty array. If it is missing or empty, the
	 * previous map, or null, is left in place.
	 */
	private void parseJsonToConfigBean(JSONObject jsonObject) throws Exception{
		
        JSONArray jarray = jsonObject.optJSONArray("rows");        
        if (jarray!=null&&jarray.length()>0) {        	
        	loveBeanConfigMap = new HashMap<String, LoveBeanConfigData>();
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.optJSONObject(i);				
				loveBeanConfigMap.put(obj.optString("type"), new LoveBeanConfigData(obj.optString("type"), obj.optString("typeName"), obj.optInt("rewardNum")));
			}
		}
        
	}



	public List<LoveBeanData> getLoveBeanHistory() {
		return loveBeanHistory;
	}	
	
	public Boolean getLoveBeanHistoryHasNext() {
		return loveBeanHistoryHasNext;
	}

	/**
	 * lastId is the "_id" of the last item already shown. Pass it empty for the first page; pages
	 * are fixed at 10 items.
	 */
	public String getLoveBeanHistoryData(String lastId) {
		
		
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
	    	return "请登录";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/findUserAxd");
		authorizeUrl.append("?pageSize=" + 10);
		if (!StringUtil.isEmpty(lastId)) {
			authorizeUrl.append("&lastId=" + lastId);
		}
        
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			responseCode = jsonObject.optInt("result"); // 返回值
			// result = 200 ，表示请求成功
			if (responseCode == HttpURLConnection.HTTP_OK) {
				parseJsonToHistoryBean(jsonObject);
				return "Request Success";
			} else {
				LogUtil.log("i", "LoveBeanAPi=============>getLoveBeanConfig",
						jsonObject.optString("message"));
				return jsonObject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
		
	}
	
	private void parseJsonToHistoryBean(JSONObject jsonObject){

		// "userAxdRsBean" carries the user's bean balance, which is written to the global login
		// info before the list is parsed.
		JSONObject json = jsonObject.optJSONObject("userAxdRsBean");
		if (json != null && !"".equals(json)) {
			// A bean object without "loveBean" sets the stored total to 0.
			int loveBeanNum = json.optInt("loveBean", 0);
			BaseApplication.loginUserInfo.setLoveBean(loveBeanNum);
		}

		
        JSONArray jarray = jsonObject.optJSONArray("axdOpDetail");        
        if (jarray!=null&&jarray.length()>0) {        	
        	// The list is replaced only when "axdOpDetail" has items. An empty page leaves the
        	// previous page's list in place.
        	loveBeanHistory = new ArrayList<LoveBeanData>();
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.optJSONObject(i);
				LoveBeanData ld = new LoveBeanData();
				// Each item's "_id" is stored as its lastId. The caller passes the last item's
				// value back to getLoveBeanHistoryData to fetch the next page.
				ld.setLastId(obj.optString("_id"));
				ld.setType(obj.optString("type"));
				ld.setOpType(obj.optString("opType"));
				ld.setNum(obj.optString("num"));
				ld.setCreateDate(obj.optString("createDate"));
				ld.setRemark(obj.optString("remark"));
				ld.setUuid(obj.optString("uuid"));
				loveBeanHistory.add(ld);
			}
		}
        // Read whether or not a list was present. It defaults to false when "hasNext" is absent.
        loveBeanHistoryHasNext=jsonObject.optBoolean("hasNext",false);
		
        
	}


	

}
