/*
 * Fetches one page of documents for the logged-in user, filtered by document type and search text
 * and optionally by a disease, and parses the entries into a list owned by this object. After
 * documentListGet returns, getResponseCode, hasNextPage and getInfoList describe the outcome. The
 * returned string reports success, the server's message, or a fixed message for no network, no
 * login or a parse failure.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.DocumentData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.DocumentJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocumentApi extends BaseApi{
	
	private int mResponseCode = 200;
	private boolean hasNextPage = false;
	/**
	 * The same list instance is cleared and refilled on every request that reaches the network, so
	 * a caller holding it sees it change on the next call.
	 */
	private List<DocumentData> mInfoList = new ArrayList<DocumentData>();	
	
	public DocumentApi() {
		
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	public List<DocumentData> getInfoList() {
		return mInfoList;
	}
	
	//文档列表获取
	public String documentListGet(String lastId,String keyword,int documentType,String diseaseId) {
		String resultStr = "请求失败";
		if(!ListenNetState.haveInternet()){
			return "网络连接失败，请检查网络设置";
		}
		
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
			return "请登录";
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		try {
			// Percent-encodes the search text so spaces and non-ASCII characters survive in the
			// query; for example, "a b" becomes "a+b".
			keyword = URLEncoder.encode(keyword , "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		authorizeUrl.append("document/"+PreferenceUtils.getInstance().getUserObjId()+"/findPage?docType="+documentType+"&lastId=" + lastId + "&pageSize=10"+"&searchStr="+keyword);
		// An empty diseaseId or "-1" leaves the disease filter out of the query.
		if(!StringUtil.isEmpty(diseaseId)&&!diseaseId.equals("-1")){
			authorizeUrl.append("&diseaseId="+diseaseId);
		}
		
		// Because the list is cleared before the request, a failed request leaves it empty rather
		// than still holding the previous page.
		mInfoList.clear();
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		
		try {
			
			JSONObject json = new JSONObject(resultJson); 
            mResponseCode = json.optInt("result");
			
			if(mResponseCode==200){
				
				resultStr = "Request Success";
				
				hasNextPage = json.optBoolean("hasNext"); //是否有下一页
				
				//解析数据
				DocumentJson mJson = new DocumentJson();
				mJson.paserDocumentJson(json,mInfoList);
				
				// Only the page requested with lastId "1" is written to the document cache.
				if(lastId.equals("1")) CacheUtil.getInstance().saveCacheDocument(json.toString());
				
				
			}else{
				LogUtil.log("i","DocumentApi=============>documentListGet",""+json.optString("message"));
				resultStr = json.optString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultStr = "解析异常";
		}
		
		return resultStr;
	}
	
}
