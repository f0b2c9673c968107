/*
 * Fetches forum push lists from the server, following the same pattern as the help API. It checks
 * connectivity, requires a stored user id, builds a pushInfo URL with forumType 2, sends a GET
 * through HttpUtils and returns a status string. The paged list lands in mInfoList for the
 * getters. The home-page variant hands its reply only to its parser.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.InfomationData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.InfoJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 论坛信息列表相关
 */
public class InfoApi extends BaseApi {
	/**
	 * Starts at 200 and afterwards holds the reply's "result", or 0 when that key is missing.
	 */
	private int mResponseCode = 200;
	/**
	 * Set only by pushInfoListGet.
	 */
	private boolean hasNextPage = false;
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

	/**
	 * 推荐信息列表
	 * 
	 * @param page
	 *            上一页最后一条的ID
	 */

	public String pushInfoListGet(String page) {
		String resultErr = "";
		if (!ListenNetState.haveInternet()){
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}
		// The user id forms part of the URL path, so an empty id returns "请登录" without sending a
		// request.
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())){
			resultErr = "请登录";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// Builds "pushInfo/<userId>/findPage?lastId=<page>&pageSize=10&forumType=2&type=1".
		authorizeUrl.append("pushInfo/" + PreferenceUtils.getInstance().getUserObjId() + "/findPage?lastId="
				+ page + "&pageSize=10&forumType=" + 2);

		authorizeUrl.append("&type=1");

		// Cleared before the request, so a failed call leaves an empty list.
		mInfoList.clear();
		String result = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
				hasNextPage = json.optBoolean("hasNext");
				InfoJson mInfoJson = new InfoJson();
				mInfoJson.paserInfoListJson(json, mInfoList);
			} else {
				resultErr = json.optString("message");
				LogUtil.log("i", "InfoApi=============>infoListGet", "" + resultErr);
			}
		} catch (Exception e) {
			resultErr = "解析异常";
			e.printStackTrace();
		}
		return resultErr;
	}

	/**
	 * 首页推送
	 */

	public String indexPushInfoListGet() {
		String resultErr = "";
		if (!ListenNetState.haveInternet()){
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())){
			resultErr = "请登录";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// Asks for the first two items: an empty lastId with pageSize=2 and type=2.
		authorizeUrl.append("pushInfo/" + PreferenceUtils.getInstance().getUserObjId() +
				"/findPage?lastId=&pageSize=2&forumType=" + 2);

		authorizeUrl.append("&type=2");
		String result = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
				InfoJson mInfoJson = new InfoJson();
				// The parser gets only the JSON, so mInfoList and hasNextPage are not changed by
				// this call.
				mInfoJson.paserIndexInfoJson(json);
			} else {
				resultErr = json.optString("message");
				LogUtil.log("i", "InfoApi=============>indexPushInfoListGet", "" + resultErr);
			}
		} catch (Exception e) {
			resultErr = "解析异常";
			e.printStackTrace();
		}

		return resultErr;
	}


}
