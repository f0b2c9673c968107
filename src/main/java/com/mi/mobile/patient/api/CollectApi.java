/*
 * Fetches the signed-in user's saved items over HTTP GET: a per-category count, plus eight
 * category lists chosen by the type query value 1 to 8. Each list method checks connectivity and
 * clears its own list. It then requests user/<id>/userMarkList and, on result 200, stores the
 * hasNext flag and lets CollectJson fill that list. Other codes return the server's message, and
 * unparsable replies return ERROR_PARSE_EXCEPTION. All methods share mResponseCode, and the list
 * methods share hasNextPage, so both reflect whichever call last parsed a reply.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.DocumentData;
import com.mi.mobile.patient.data.DragData;
import com.mi.mobile.patient.data.DynamicData;
import com.mi.mobile.patient.data.ExpertData;
import com.mi.mobile.patient.data.HelpInfoData;
import com.mi.mobile.patient.data.HospitalData;
import com.mi.mobile.patient.data.InfomationData;
import com.mi.mobile.patient.data.TreatData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.CollectJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectApi extends BaseApi{
	/**
	 * Starts at 200; a network failure, missing login or parse exception leaves the value from the
	 * previous call.
	 */
	private int mResponseCode = 200;
	/**
	 * One flag for all eight categories: a successful list call overwrites it, and a failed call
	 * keeps the previous one, so read it right after the call it belongs to.
	 */
	private boolean hasNextPage = false;
	/**
	 * Each list belongs to exactly one fetch method, which clears and refills it; the getters hand
	 * out these same objects.
	 */
	private List<DocumentData> mDocList = new ArrayList<DocumentData>();
	private List<InfomationData> mSickcaseList = new ArrayList<InfomationData>();
	private List<TreatData> mTreatList = new ArrayList<TreatData>();
	private List<DragData> mDragList = new ArrayList<DragData>();
	private List<ExpertData> mExpertList = new ArrayList<ExpertData>();
	private List<HospitalData> mHospitalList = new ArrayList<HospitalData>();
	private List<DynamicData> mDynamicList = new ArrayList<DynamicData>();
	private List<HelpInfoData> mHelpInfolList = new ArrayList<HelpInfoData>();
	public int getResponseCode(){
		return mResponseCode;
	}
	public boolean hasNextPage() {
		return hasNextPage;
	}
	/**获取收藏各个收藏模块的数量
	 * @return
	 */
	public String collectNumInfoGet() {
		// The count request is the only method here that returns ERROR_NOT_LOGON: it does so when
		// StringUtil.isEmpty reports the stored user id empty, before any network call.
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
			return ERROR_NOT_LOGON;
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarks");
			String result = "";
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				// Unlike the list calls, a success here leaves hasNextPage and every list
				// untouched; the counts go only to the parser.
				if (mResponseCode == 200) {
					 CollectJson parseJson =new CollectJson();
					 // optJSONObject gives null when markNums is absent, and that null is passed
					 // straight to the parser.
					 parseJson.paserCollectNumJson(resultJson.optJSONObject("markNums"));
					return REQUEST_SUCCESS;
				} else {
					// 请求服务器失败
					LogUtil.log("i", "CollectApi=============>collectDocListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	/**
	 * Returns the live list, so a later collectDocListGet empties what a caller is holding.
	 */
	public List<DocumentData> getDocList(){
		return mDocList;
	}
	/**获取收藏的名医
	 * @param lastId
	 * @return
	 */
	public String collectDocListGet(String lastId) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			// type=1 selects this category; the other seven methods differ only in this value (2
			// to 8) and in the list and parser they use.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarkList?type=1");
			String result = "";
			// Cleared before the request, so after any failure the list is empty rather than
			// holding the previous page.
			mDocList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				// A missing result field reads as 0 and takes the failure branch, which returns an
				// empty string if message is missing too.
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					hasNextPage = resultJson.optBoolean("hasNext");
					 CollectJson parseJson =new CollectJson();
					 parseJson.paserCollectDocJson(resultJson, mDocList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CollectApi=============>collectDocListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				// Reached when the reply is not valid JSON or the parser throws; the list may then
				// hold part of the parsed items.
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	public List<InfomationData> getSickcaseList(){
		return mSickcaseList;
	}
	/**获取收藏的病例（资讯）
	 * @param lastId
	 * @return
	 */
	public String collectSickcaseListGet(String lastId) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			// type=2 selects this category.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarkList?type=2");
			String result = "";
			mSickcaseList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					hasNextPage = resultJson.optBoolean("hasNext");
					 CollectJson parseJson =new CollectJson();
					 // Fills mSickcaseList, the same object getSickcaseList returns.
					 parseJson.paserCollectSickcaseJson(resultJson, mSickcaseList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CollectApi=============>collectSickcaseListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	public List<TreatData> getTreatList(){
		return mTreatList;
	}
	/**获取收藏的治疗建议（问答)
	 * @param lastId
	 * @return
	 */
	public String collectTreatListGet(String lastId) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			// type=3 selects this category.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarkList?type=3");
			String result = "";
			mTreatList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					hasNextPage = resultJson.optBoolean("hasNext");
					 CollectJson parseJson =new CollectJson();
					 parseJson.paserCollectTreatJson(resultJson, mTreatList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CollectApi=============>collectTreatListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	public List<DragData> getDragList(){
		return mDragList;
	}
	/**获取收藏的药品
	 * @param lastId
	 * @return
	 */
	public String collectDragListGet(String lastId) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			// type=4 selects this category.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarkList?type=4");
			String result = "";
			mDragList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					hasNextPage = resultJson.optBoolean("hasNext");
					 CollectJson parseJson =new CollectJson();
					 parseJson.paserCollectDragJson(resultJson, mDragList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CollectApi=============>collectDragListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	public List<ExpertData> getExpertList(){
		return mExpertList;
	}
	/**获取收藏的专家问诊
	 * @param lastId
	 * @return
	 */
	public String collectExpertListGet(String lastId) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			// type=5 selects this category.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarkList?type=5");
			String result = "";
			mExpertList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					hasNextPage = resultJson.optBoolean("hasNext");
					 CollectJson parseJson =new CollectJson();
					 parseJson.paserCollectExpertJson(resultJson, mExpertList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CollectApi=============>collectExpertListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	public List<HospitalData> getHospitalList(){
		return mHospitalList;
	}
	/**获取收藏的医院
	 * @param lastId
	 * @return
	 */
	public String collectHospitalListGet(String lastId) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			// type=6 selects this category.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarkList?type=6");
			String result = "";
			mHospitalList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					hasNextPage = resultJson.optBoolean("hasNext");
					 CollectJson parseJson =new CollectJson();
					 parseJson.paserCollectHospitalJson(resultJson, mHospitalList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CollectApi=============>collectHospitalListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	public List<DynamicData> getDynamicList(){
		return mDynamicList;
	}
	/**获取收藏的动态
	 * @param lastId
	 * @return
	 */
	public String collectDynamicListGet(String lastId) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			// type=7 selects this category.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarkList?type=7");
			String result = "";
			mDynamicList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					hasNextPage = resultJson.optBoolean("hasNext");
					 CollectJson parseJson =new CollectJson();
					 parseJson.paserCollectDynamicJson(resultJson, mDynamicList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CollectApi=============>collectHelpListGet",""+resultJson.optString(RESPONSE_MESSAGE));
					// 请求服务器失败
					return resultJson.optString(RESPONSE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERROR_PARSE_EXCEPTION;
			}
		}
	}
	public List<HelpInfoData> getHelpInfoList(){
		return mHelpInfolList;
	}
	/**获取收藏的知识
	 * @param lastId
	 * @return
	 */
	public String collectHelpListGet(String lastId) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		} else {
			// type=8 selects this category.
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/userMarkList?type=8");
			String result = "";
			mHelpInfolList.clear();
			// 请求服务器
			result = HttpUtils.httpGet(authorizeUrl.toString());
			// 判断服务器请求是否成功
			try {
				JSONObject resultJson = new JSONObject(result);
				mResponseCode = resultJson.optInt(BaseApi.RESPONSE_RESULT);
				if (mResponseCode == 200) {
					// 请求服务器成功
					hasNextPage = resultJson.optBoolean("hasNext");
					 CollectJson parseJson =new CollectJson();
					 parseJson.paserCollectHelpInfoJson(resultJson, mHelpInfolList);
					return REQUEST_SUCCESS;
				} else {
					LogUtil.log("i", "CollectApi=============>collectHelpListGet",""+resultJson.optString(RESPONSE_MESSAGE));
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
