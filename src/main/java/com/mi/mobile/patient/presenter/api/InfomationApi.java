/*
 * Fetches the logged-in user's push-info list ten entries at a time and keeps the parsed page for
 * later reads through the getters. pushInfoListGet checks connectivity, then requires a non-empty
 * user id, builds the URL with fixed forumType and type parameters plus optional filters, and
 * parses a 200 reply through InfoJson into mInfoList. It returns "Request Success", the server's
 * message, or a fixed network, login or parse-failure text. The response code and next-page flag
 * are left from the last reply that was parsed.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.presenter.json.InfoJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InfomationApi extends BaseApi {

	/**
	 * Starts at 200 and becomes the reply's "result"; a missing field reads as 0.
	 */
	private int mResponseCode = 200;
	private boolean hasNextPage = false;
	/**
	 * getInfoList returns this same instance, which each request clears and refills.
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

	/**
	 * uid is the lastId of the previous page, placed into the URL unencoded; an empty value asks
	 * for the first page.
	 */
	public String pushInfoListGet(String uid, String tag, String diseaseTag) {
		String errMsg;
		if(!ListenNetState.haveInternet()){
			errMsg = "网络连接失败，请检查网络设置";
		} else if(StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())){
			errMsg = "请登录";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("pushInfo/" + PreferenceUtils.getInstance().getUserObjId() + "/findPage?lastId=" + uid + "&pageSize=10&forumType=2");
			strBuilder.append("&type=1");

			// Filters are UTF-8 URL-encoded and added only when non-empty; if encoding throws, the
			// raw value is used.
			if (StringUtil.isEmpty(tag) == false){
				try {
					tag = URLEncoder.encode(tag, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strBuilder.append("&tag="+tag);
			}

			if (StringUtil.isEmpty(diseaseTag) == false){
				try {
					diseaseTag = URLEncoder.encode(diseaseTag, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The disease filter is sent under the parameter name "diseaseId".
				strBuilder.append("&diseaseId=" + diseaseTag);
			}

			// Cleared before the request, so a non-200 reply leaves the list empty.
			mInfoList.clear();
			String jsonData = HttpUtils.httpGet(strBuilder.toString());
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				if (mResponseCode == 200) {
					errMsg = "Request Success";
					hasNextPage = jo.optBoolean("hasNext");
					InfoJson infoJson = new InfoJson();
					infoJson.paserInfoListJson(jo, mInfoList);
				} else {
					LogUtil.log("i", "InfoApi=============>infoListGet", jo.optString("message") + "");
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}
}
