/*
 * Fetches one page of documents for the logged-in user, filtered by document type, a search
 * keyword, and optional disease and tag ids. The page is requested with pageSize=10. The shared
 * mInfoList is cleared and refilled from the reply, hasNextPage comes from the reply's "hasNext",
 * and the raw JSON of the first page is cached in CacheUtil slot 5. Return strings follow the same
 * convention as the other API classes.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.json.DocumentJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocumentApi extends BaseApi {
	private int mResponseCode=200;
	private boolean hasNextPage = false;
	/**
	 * One list instance is reused across calls. It is cleared just before the HTTP request, so an
	 * early network or login failure leaves the previous page in place.
	 */
	private List<DocumentData> mInfoList=new ArrayList<DocumentData>();
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}

	public List<DocumentData> getInfoList() {
		return mInfoList;
	}

	public String documentListGet(String lastId,String keyWord,int type,String diseaseId,String tagId) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
			return "请登录";
		}
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		try {
			// URL-encodes the keyword, e.g. "a b" becomes "a+b". If the encoding is unsupported,
			// the raw text is used.
			keyWord=URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 请求接口
		authorizeUrl.append("document/"+PreferenceUtils.getInstance().getUserObjId()+"/findPage?docType="+type+"&lastId="+lastId+"&pageSize=10"+"&searchStr="+keyWord);
		// An empty value or "-1" means "no filter", and the parameter is omitted from the URL.
		if (!StringUtil.isEmpty(diseaseId)&&!diseaseId.equals("-1")) {
			try {
				diseaseId=URLEncoder.encode(diseaseId, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			authorizeUrl.append("&diseaseId="+diseaseId);
		}
		if (!StringUtil.isEmpty(tagId)&&!tagId.equals("-1")) {
			try {
				tagId=URLEncoder.encode(tagId, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			authorizeUrl.append("&tag="+tagId);
		}		
		mInfoList.clear();
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());	
		try {
			JSONObject json=new JSONObject(resultJson);
			mResponseCode=json.optInt("result");
			if (mResponseCode == 200) {
				hasNextPage = json.optBoolean("hasNext");
				DocumentJson infoJson=new DocumentJson();
				infoJson.paserDocumentJson(json,mInfoList);
				// A lastId of "1" marks the first page, and only that page's reply is cached.
				if (lastId.equals("1")) {
					CacheUtil.getInstance().saveCacheJsonStr(5, json.toString());
				}
				return "Request Success";			
			} else {
				LogUtil.log("i", "DocumentApi=============>documentListGet", "" + json.optString("message"));
				return json.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
}
