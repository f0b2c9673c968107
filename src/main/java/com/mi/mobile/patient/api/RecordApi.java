/*
 * Client for the user's medical-record ("cases") endpoints: paged list, detail, create or modify,
 * and delete. Each method checks the network, builds a URL from ConstData.GENERAL_URL, calls
 * HttpUtils synchronously, stores "result" in mResponseCode, and returns "Request Success", the
 * server message, or a fixed error text. Results are kept in fields that the getters expose after
 * the call. The list goes into mInfoList, filled by RecordJson, with hasNextPage beside it, and a
 * detail goes into mRecordData.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.RecordData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.RecordJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 病历信息 */
public class RecordApi extends BaseApi {

	/**
	 * Shared by all four request methods, so it holds the code of the most recent call.
	 */
	private int mResponseCode = 200;
	/**
	 * Set only by a successful recordDetailGet. Otherwise it keeps its previous value.
	 */
	private RecordData mRecordData;
	private boolean hasNextPage = false;
	/**
	 * The same list instance is always returned by getInfoList. It is cleared at the start of each
	 * list request, so a caller holding it sees it empty even when that request then fails.
	 */
	private List<RecordData> mInfoList = new ArrayList<RecordData>();

	public RecordApi() {
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public boolean hasNextPage() {
		return hasNextPage;
	}

	public List<RecordData> getInfoList() {
		return mInfoList;
	}

	public RecordData getRecordData() {
		return mRecordData;
	}

	/** 获取病历列表 */
	public String recordListGet(final String lastId, String searchStr,
			final String userId) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		
		// A null or empty userId lists the logged-in user's records; any other value lists that
		// user's records.
		if(userId == null || userId.equals("")){
			authorizeUrl.append("cases/"
					+ PreferenceUtils.getInstance().getUserObjId()
					+ "/findPage?lastId=" + lastId + "&pageSize=10");
		}else{
			authorizeUrl.append("cases/"
					+ userId
					+ "/findPage?lastId=" + lastId + "&pageSize=10");
		}
		// The search text is URL-encoded as UTF-8. If encoding throws, the raw text is appended
		// instead.
		if (searchStr != null && !searchStr.equals("")) {
			try {
				searchStr = URLEncoder.encode(searchStr, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			authorizeUrl.append("&searchStr=" + searchStr);
		}
		mInfoList.clear();
		// 发送请求
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject obj = new JSONObject(resultJson);
			mResponseCode = obj.optInt("result");// 返回值
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				// hasNext defaults to false when it is absent. It is updated only on result 200.
				hasNextPage = obj.optBoolean("hasNext");
				RecordJson infoJson = new RecordJson();
				infoJson.paserRecordJson(obj, mInfoList);
			} else {
				LogUtil.log("i", "RecordApi=============>recordListGet", ""
						+ obj.optString("message"));
				return obj.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
		return "Request Success";

	}

	/** 获取病历详情 */
	public String recordDetailGet(final String remoteId) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// The detail lookup is by case id alone, with no user id in the path.
		authorizeUrl.append("cases/findCaseById?caseId=" + remoteId);

		// 发送请求
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject obj = new JSONObject(resultJson);
			mResponseCode = obj.optInt("result");// 返回值
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				RecordJson infoJson = new RecordJson();
				mRecordData = infoJson.paserRecordDataJson(obj
						.optJSONObject("cases"));
				return "Request Success";
			} else {
				LogUtil.log("i", "RecordApi=============>recordDetailGet", ""
						+ obj.optString("message"));
				return obj.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}

	}

	/**
	 * 新增 or 修改 病历信息
	 * 
	 * @param remoteId
	 *            _id新增时可为空
	 * @param title
	 *            病历标题
	 * @param content
	 *            描述
	 * */
	public String recordInfoPost(String remoteId, String title, String content,
			String name, String birthday, int sex, List<String> filePathList) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// An empty remoteId creates a record through saveCases. Otherwise the record is modified
		// under the logged-in user's id, and its "_id" goes into the body.
		if(remoteId == null || remoteId.equals("")){
			authorizeUrl.append("cases/saveCases");
		}else{
			authorizeUrl.append("cases/"
					+ PreferenceUtils.getInstance().getUserObjId()
					+ "/modifyCase");
		}

		// 构造json
		JSONObject jsonObj = new JSONObject();
		JSONObject userVoJs = null;
		try {
			if (remoteId != null && !remoteId.equals("")) {
				jsonObj.put("_id", remoteId);
			}

			jsonObj.put("name", name);
			jsonObj.put("sex", sex);
			jsonObj.put("birthday", birthday);
			jsonObj.put("title", title);
			jsonObj.put("content", content);

			// The owner's userId and nickname are attached only when a record is created.
			if (remoteId == null || remoteId.equals("")) {
				userVoJs = new JSONObject();
				userVoJs.put("userId", PreferenceUtils.getInstance().getUserObjId());
				userVoJs.put("userAlia", PreferenceUtils.getInstance().getNickName());
				jsonObj.put("userVo", userVoJs);
			}

			if (filePathList != null && filePathList.size() > 0) {
				// Every path gets a trailing comma. For example, ["a.jpg","b.jpg"] becomes
				// "a.jpg,b.jpg,".
				String files = "";
				for (int i = 0; i < filePathList.size(); i++) {
					files += filePathList.get(i) + ",";
				}
				jsonObj.put("files", files);
			}

		} catch (Exception e) {
			// If building the body throws, the partly built body is still logged and posted below.
			e.printStackTrace();
		}

		LogUtil.log("i", "RecordApi=============>recordInfoPost=>", ""
				+ jsonObj.toString());
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),
				jsonObj.toString());
		// 发送请求
		try {
			JSONObject jsobj = new JSONObject(resultJson);
			mResponseCode = jsobj.optInt("result");// 返回值
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				// "beanInfo" is optional. When it is present and non-empty, the user's bean total
				// is updated.
				JSONObject loveBeanObj = jsobj.optJSONObject("beanInfo");
				
				if (loveBeanObj != null && loveBeanObj.length() > 0) {
					try {
						int loveBeanNum = loveBeanObj.optInt("loveBean");
						
						// optInt gives 0 for a missing "loveBean", so such a beanInfo sets the
						// total to 0. Negative values are skipped.
						if(loveBeanNum >=0){
						    BaseApplication.loginUserInfo.setLoveBean(loveBeanNum);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return "Request Success";
			} else {
				LogUtil.log("i", "RecordApi=============>recordInfoPost", ""
						+ jsobj.optString("message"));
				return jsobj.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}

	/**
	 * 删除病历信息
	 * 
	 * @param cId
	 *            病历的id
	 * */
	public String recordDelete(final String cId) {
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// The delete is sent as a GET, with the case id in "casesId" under the user's path.
		authorizeUrl.append("cases/"
				+ PreferenceUtils.getInstance().getUserObjId()
				+ "/delCase?casesId=" + cId);

		// 发送请求
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject obj = new JSONObject(resultJson);
			mResponseCode = obj.optInt("result");// 返回值
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				return "Request Success";
			} else {
				LogUtil.log("i", "RecordApi=============>recordInfoPost", ""
						+ obj.optString("message"));
				return obj.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}
}
