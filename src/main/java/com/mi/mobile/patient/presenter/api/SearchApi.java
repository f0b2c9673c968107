/*
 * Runs paged search queries: a general index search that fills document and case lists, and a chat
 * search in two forms, by chat kind or limited to dynamic posts. Each method checks connectivity,
 * assembles query parameters, clears its own result list and issues a blocking GET. On a 200
 * response it hands the JSON to SearchJson to fill the list. All three methods share the response
 * code and hasNextPage, so these describe whichever search ran last. Return strings follow one
 * pattern: "Request Success", the server message, or a fixed error string.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.SearchChatData;
import com.mi.mobile.patient.presenter.data.SearchIndexData;
import com.mi.mobile.patient.presenter.json.SearchJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchApi extends BaseApi {
	private int mResponseCode = 200;
	/**
	 * Written by all three search methods on a 200 response. The index search reads it from
	 * "hasNext"; the chat searches take the parser's return value.
	 */
	private boolean hasNextPage = false;
	
	/**
	 * This list and the case list below are both filled by one index search, with SearchJson
	 * deciding from filterType which entries go where.
	 */
	private List<SearchIndexData> mDataIndexList = new ArrayList<SearchIndexData>();
	private List<CaseData> mDataCaseList = new ArrayList<CaseData>();
	private List<SearchChatData> mDataChatList = new ArrayList<SearchChatData>();
	private List<DynamicData> mChatDynamicList = new ArrayList<DynamicData>();
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	public List<SearchIndexData> getDataIndexList() {
		return mDataIndexList;
	}
	
	public List<CaseData> getDataCaseList() {
		return mDataCaseList;
	}

	public String indexSearchGet(String lastId, String keyword, int filterType) {
		String result;
		
		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("search/findPage?lastId=" + lastId);
			// Page size depends on filterType: 0 asks for 4 items, 10 for 3, and any other value
			// for 10.
			if(filterType == 0) {
				authorizeUrl.append("&pageSize=4");
			} else if(filterType == 10) {
				authorizeUrl.append("&pageSize=3");
			} else {
				authorizeUrl.append("&pageSize=10");
			}
			authorizeUrl.append("&source=APP");
			
			// The keyword is URL-encoded as UTF-8 and added only when non-empty. Every Java
			// runtime must support UTF-8, so the catch is not reached in practice.
			if(!StringUtil.isEmpty(keyword)) {
				try {
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				authorizeUrl.append("&searchStr=" + keyword);
			}
			
			String indexType = "";
			// Maps filterType to the docType value: 0 and 10 send comma-joined groups, and 1 to 9
			// send a single type. For example, filterType 0 gives pageSize=4 and
			// docType=DOC_INFO,SUCCESS_CASE,STORY. Any value outside 0 to 10 leaves indexType
			// empty, and then no docType parameter is sent.
			switch(filterType) {
			case 0:
				indexType = "DOC_INFO,SUCCESS_CASE,STORY";
				break;
				
			case 1:
				indexType = "DOC_INFO";
				break;
				//医生档案
			case 2:
				indexType = "SUCCESS_CASE";
				break;
				//成功案例
			case 3:
				indexType = "CLASSIC_CASE";
				break;
				//经典病例
			case 4:
				indexType = "INFO";
				break;
				//科普文章
			case 5:
				indexType = "THERAPY";
				break;
				//治疗方案
			case 6:
				indexType = "DRUG";
				break;
				//药品
			case 7:
				indexType = "DOCTOR";
				break;
				//医生
			case 8:
				indexType = "HOSPITAL";
				break;
				//医院相关
			case 9:
				indexType = "STORY";
				break;
				//讲故事
			case 10:
				indexType = "INFO,CLASSIC_CASE,DOCTOR,HOSPITAL,THERAPY,DRUG";
				break;
			}
			if(!StringUtil.isEmpty(indexType)) {
				authorizeUrl.append("&docType=" + indexType);
			}
			
			// Both lists are cleared before the request, so after a failed or unparsable call the
			// getters return empty lists.
			mDataIndexList.clear();
			mDataCaseList.clear();
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					// Updated only on success; on failure it keeps the value from the previous
					// search.
					hasNextPage = json.optBoolean("hasNext");
					
					SearchJson parseJson = new SearchJson();
					parseJson.paserSearchListJson(json, mDataIndexList, mDataCaseList, filterType);
					
					result = "Request Success";
				} else {
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}
		
		return result;
	}
	
	public List<SearchChatData> getChatDataList() {
		return mDataChatList;
	}
	
	public String chatSearchGet(String lastId, String keyword, int filterType) {
		String result;
		
		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("search/findChatPage?lastId=" + lastId);
			// Here only filterType 0 shrinks the page, to 3; all other values use 10.
			if(filterType == 0) {
				authorizeUrl.append("&pageSize=3");
			} else {
				authorizeUrl.append("&pageSize=10");
			}
			authorizeUrl.append("&source=APP");
			
			if(!StringUtil.isEmpty(keyword)) {
				try {
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				authorizeUrl.append("&searchStr=" + keyword);
			}
			
			String chatType = "";
			// Values 1, 2 and 3 pick FRIEND, GROUP and CHATROOM. Any other value, 0 included,
			// sends no chatType parameter.
			switch(filterType) {
			case 1:
				chatType = "FRIEND";
				break;
				
			case 2:
				chatType = "GROUP";
				break;
			
			case 3:
				chatType = "CHATROOM";
				break;
			}
			if(!StringUtil.isEmpty(chatType)) {
				authorizeUrl.append("&chatType=" + chatType);
			}
			
			mDataChatList.clear();
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					SearchJson parseJson = new SearchJson();
					// The next-page flag comes from the parser's return value rather than from a
					// "hasNext" field.
					hasNextPage = parseJson.paserSearchChatListJson(json, mDataChatList, filterType);
					
					result = "Request Success";
				} else {
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}
		
		return result;
	}
	
	public List<DynamicData> getChatDynamicList() {
		return mChatDynamicList;
	}
	
	public String chatDynamicSearchGet(String lastId, String keyword) {
		String result;
		
		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			// Same endpoint as chatSearchGet, fixed to 10 items and chatType=DYNAMIC, with results
			// parsed into DynamicData.
			authorizeUrl.append("search/findChatPage?lastId=" + lastId + "&pageSize=10");
			authorizeUrl.append("&source=APP");
			authorizeUrl.append("&chatType=DYNAMIC");
			
			if(!StringUtil.isEmpty(keyword)) {
				try {
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				authorizeUrl.append("&searchStr=" + keyword);
			}
			
			mChatDynamicList.clear();
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					SearchJson parseJson = new SearchJson();
					hasNextPage = parseJson.paserSearchChatDynamicListJson(json, mChatDynamicList);
					
					result = "Request Success";
				} else {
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
