/*
 * Fetches paged doctor and hospital lists from the server over HTTP GET, building each URL from
 * the general base URL, the stored user object id and the paging and filter parameters. Each
 * request method parses a JSON reply into one of the shared lists and records the result code and
 * has-next flag in fields. Callers call a request method first and then read the getters, which
 * reflect only the most recent call. Every request method returns a message string rather than
 * throwing.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.ExpertData;
import com.mi.mobile.patient.presenter.data.HospitalData;
import com.mi.mobile.patient.presenter.json.ExpertJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExpertApi extends BaseApi {

	/**
	 * Result code of the last reply that parsed, shared by all three request methods; it starts at
	 * 200 and is not reset when the network is down.
	 */
	private int mResponseCode = 200;
	/**
	 * Updated only on a 200 reply, so after a failed call it still holds the previous page's
	 * value.
	 */
	private boolean hasNextPage = false;
	/**
	 * Returned directly by the getter, so a caller holding this reference sees it cleared and
	 * refilled by the next expert request.
	 */
	private List<ExpertData> mExpertList = new ArrayList<ExpertData>();
	private List<HospitalData> mHospitalList = new ArrayList<HospitalData>();

	public ExpertApi() {

	}

	// 获取返回码
	public int getResponseCode() {
		return mResponseCode;
	}

	// 获取是否有下一页
	public boolean hasNextPage() {
		return hasNextPage;
	}

	// 获取当前的专家列表
	public List<ExpertData> getExpertList() {
		return mExpertList;
	}

	// 获取当前的医院列表
	public List<HospitalData> getHospitalList() {
		return mHospitalList;
	}

	/**
	 * 获取专家列表接口(有地区参数)
	 * 
	 * @param lastId
	 *            页码(从1开始)
	 * @param cityId
	 *            市id
	 * @param districtId
	 *            区id
	 * @param keyword
	 *            查询关键字
	 * @return
	 */
	public String expertListGet(String lastId, String cityId,
			String districtId, String keyword) {
		String msg = null;
		// Without a network no request is sent, and the list and result code keep their previous
		// contents.
		if (!ListenNetState.haveInternet()) {
			msg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("doctor/"
					+ PreferenceUtils.getInstance().getUserObjId()
					+ "/findPage");
			// Page size is fixed at 10; for example lastId "1", cityId "5", districtId "" gives
			// "?lastId=1&pageSize=10&city=5&area=".
			authorizeUrl.append("?lastId=" + lastId + "&pageSize=10&city="
					+ cityId + "&area=" + districtId);
			// An empty or null keyword adds no search parameter; if encoding fails, the raw
			// keyword is appended.
			if (keyword != null && !keyword.equals("")) {
				try {
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				authorizeUrl.append("&searchStr=" + keyword);
			}

			// Cleared before the request, so a failed or unparsable reply leaves the list empty,
			// not stale.
			mExpertList.clear();
			String str = null;
			str = HttpUtils.httpGet(authorizeUrl.toString());
			try {
				JSONObject json = new JSONObject(str);
				// A reply missing "result" gives 0 and takes the error branch.
				mResponseCode = json.optInt("result");
				if (mResponseCode == 200) {
					hasNextPage = json.optBoolean("hasNext");
					ExpertJson infoJson = new ExpertJson();
					infoJson.paserExpertJson(json, mExpertList);
					// Only the first page is cached, under key 8, so later pages do not overwrite
					// it.
					if (lastId.equals("1")) {
						CacheUtil.getInstance().saveCacheJsonStr(
								8, json.toString());
					}
					// Callers can tell success by this exact text; otherwise the server's message
					// or a local error text is returned.
					msg = "Request Success";
				} else {
					LogUtil.log("i",
							"ExpertApi=============>expertListGet",
							"" + json.optString("message"));
					msg = json.optString("message");
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg = "解析异常";
			}
		}
		return msg;
	}

	/**
	 * 获取医院列表接口(有地区参数)
	 * 
	 * @param lastId
	 *            页码(从1开始)
	 * @param cityId
	 *            市id
	 * @param districtId
	 *            区id
	 * @param keyword
	 *            查询关键字
	 * @return
	 */
	public String hospitalListGet(String lastId, String cityId,
			String districtId, String keyword) {
		String msg = null;
		if (!ListenNetState.haveInternet()) {
			msg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(
					ConstData.GENERAL_URL);
			authorizeUrl.append("hospital/"
					+ PreferenceUtils.getInstance().getUserObjId()
					+ "/findPage");
			authorizeUrl.append("?lastId=" + lastId + "&pageSize=10&city="
					+ cityId + "&area=" + districtId);

			if (keyword != null && !keyword.equals("")) {
				try {
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				authorizeUrl.append("&searchStr=" + keyword);
			}

			// Hospital requests share this list and the result fields with hospitalSearchGet, so
			// the later of the two calls determines what the getters return.
			mHospitalList.clear();
			String str = null;
			str = HttpUtils.httpGet(authorizeUrl.toString());
			try {
				JSONObject json = new JSONObject(str);
				mResponseCode = json.optInt("result");
				if (mResponseCode == 200) {
					hasNextPage = json.optBoolean("hasNext");
					ExpertJson infoJson = new ExpertJson();
					infoJson.paserHospitalJson(json, mHospitalList);
					// The first hospital page is cached under key 9; searches below never write
					// the cache.
					if (lastId.equals("1")) {
						CacheUtil.getInstance().saveCacheJsonStr(
								9, json.toString());
					}
					msg = "Request Success";
				} else {
					LogUtil.log("i",
							"ExpertApi=============>hospitalListGet",
							"" + json.optString("message"));
					msg = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "解析异常";
			}
		}
		return msg;
	}

	/**
	 * 搜索医院
	 * 
	 * @param keyword
	 *            查询关键字
	 * @param areaId
	 *            地区id(未使用)
	 * @param lastId
	 *            页码(从1开始)
	 * @return
	 */
	public String hospitalSearchGet(String keyword, String areaId, String lastId) {
		String msg = null;
		if (!ListenNetState.haveInternet()) {
			msg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(
					ConstData.GENERAL_URL);
			authorizeUrl.append("hospital/"
					+ PreferenceUtils.getInstance().getUserObjId()
					+ "/findPage");
			// keyword is URL encoded as UTF-8. areaId never reaches the
			// request.
			if (keyword != null) {
				try {
					keyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Unlike hospitalListGet, this request sends no city or area filter, and searchStr is
			// always present.
			authorizeUrl.append("?lastId=" + lastId + "&pageSize=10&searchStr="
					+ keyword);
			mHospitalList.clear();
			String str = null;
			str = HttpUtils.httpGet(authorizeUrl.toString());
			try {
				JSONObject json = new JSONObject(str);
				mResponseCode = json.optInt("result");
				if (mResponseCode == 200) {
					hasNextPage = json.optBoolean("hasNext");
					ExpertJson infoJson = new ExpertJson();
					infoJson.paserHospitalJson(json, mHospitalList);
					msg = "Request Success";
				} else {
					LogUtil.log("i",
							"ExpertApi=============>hospitalListGet",
							"" + json.optString("message"));
					msg = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "解析异常";
			}
		}
		return msg;
	}
}
