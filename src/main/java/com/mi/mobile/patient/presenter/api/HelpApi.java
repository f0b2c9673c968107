/*
 * Calls the help-forum endpoints of the backend and turns each JSON reply into data the caller
 * reads afterwards. Each public request method checks connectivity, builds a URL from
 * ConstData.GENERAL_URL, sends it through HttpUtils and returns a status string: "Request
 * Success", the server's "message", or a fixed network-failure or parse-failure text. Results are
 * not returned directly; they land in instance fields (response code, message, next-page flag,
 * entry list, detail, reply list, code config list), so the getters reflect only the most recent
 * call that reached them. HelpJson turns the replies into data objects, and first-page list
 * replies are also cached through CacheUtil.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.CodeCfgData;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.json.HelpJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HelpApi extends BaseApi {

	/**
	 * Starts at 200 and is overwritten with the reply's "result" field; optInt yields 0 when that
	 * field is absent, so such a reply takes the failure branch.
	 */
	private int mResponseCode = 200;
	/**
	 * Only helpInfoPost writes this; the other requests leave the previous message in place.
	 */
	private String mResponseMsg = "";
	/**
	 * Set only on a 200 reply from the list and detail calls; otherwise it keeps whatever the
	 * previous call left.
	 */
	private boolean hasNextPage = false;
	/**
	 * Shared by helpListGet, mineHelpListGet and getSimilarHelpByLastId, each of which clears and
	 * refills it; getInfoList hands out this same instance, so a held reference changes on the
	 * next call.
	 */
	private List<HelpInfoData> mInfoList = new ArrayList<HelpInfoData>();
	private HelpInfoData mDetailInfo;
	private List<ReplyData> mDocList = new ArrayList<ReplyData>();
	/**
	 * Stays null until verifyCodeType gets a 200 reply.
	 */
	private List<CodeCfgData> codeCfgList;


	public HelpApi(){
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}

	public String getResponseMsg() {
		return mResponseMsg;
	}

	public boolean hasNextPage() {
		return hasNextPage;
	}

	public List<HelpInfoData> getInfoList() {
		return mInfoList;
	}
	
	public HelpInfoData getDetailInfo() {
		return mDetailInfo;
	}
	
	/**
	 * Sends a new help entry as a JSON body with the contact fields fixed to empty and open, plus
	 * the current user's id and nickname from preferences. On a 200 reply, a non-empty "beanInfo"
	 * updates the logged-in user's bean balance.
	 */
	public String helpInfoPost(String title, String content, List<String> files, List<String> helpTags, String rewardNum, String helpDiseases) {
		String errMsg;
		if(!ListenNetState.haveInternet()) {
			errMsg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("help/saveHelp");

			JSONObject jobs = new JSONObject();
			try {
				jobs.put("mobile", "");
				jobs.put("mobileOpen", "1");
				jobs.put("address", "");
				jobs.put("addressOpen", "1");
				jobs.put("title", title);
				jobs.put("content", content);
				JSONObject jobUserVo = new JSONObject();
				jobUserVo.put("userId", PreferenceUtils.getInstance().getUserObjId());
				jobUserVo.put("userAlia", PreferenceUtils.getInstance().getNickName());
				jobs.put("userVo", jobUserVo);

				// Files are joined keeping the trailing comma, e.g. ["a.jpg","b.jpg"] gives
				// "a.jpg,b.jpg,"; a null or empty list omits the "files" key entirely.
				if (null != files && files.size() > 0) {
					String fileList = "";
					for (int i = 0; i < files.size(); i++) {
						fileList = fileList + files.get(i) + ",";
					}
					jobs.put("files", fileList);
				}

				String helpTagString = "";
				if (null != helpTags && !helpTags.isEmpty()) {
					for (int i = 0; i < helpTags.size(); i++) {
						helpTagString = helpTagString + helpTags.get(i) + ",";
					}
				}

				// Tags lose their trailing comma, e.g. ["x","y"] gives "x,y," then "x,y"; with no
				// tags the key is still sent as an empty string.
				if (helpTagString.endsWith(",")){
					helpTagString = helpTagString.substring(0, helpTagString.length() - 1);
				}


				jobs.put("tags", helpTagString);
				jobs.put("rewardNum", rewardNum);
				jobs.put("diseases", helpDiseases);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.log("i", "HelpApi=============>helpInfoPost=>", jobs.toString() + "");

			String jsonData = HttpUtils.httpPost(strBuilder.toString(), jobs.toString());
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				mResponseMsg = jo.optString("message");
				if (mResponseCode == 200){
					errMsg = "Request Success";
					JSONObject beanInfo = jo.optJSONObject("beanInfo");
					if (beanInfo != null && beanInfo.length() > 0){
						try {
							// optInt returns 0 when "loveBean" is missing, so that case sets the
							// balance to 0, while negative values leave it unchanged.
							int beanNum = beanInfo.optInt("loveBean");
							if (beanNum >= 0){
								BaseApplication.loginUserInfo.setLoveBean(beanNum);
							}
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				} else {
					LogUtil.log("i", "HelpApi=============>helpInfoPost", jo.optString("message") + "");
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}

	/**
	 * Fetches up to 10 entries after lastId uid for the current user, adding only the non-empty
	 * filters. uid must be non-null because it is compared with equals after a 200 reply.
	 */
	public String helpListGet(String uid, String searchStr, String helpTag, String diseaseTag) {
		String errMsg;
		if(!ListenNetState.haveInternet()) {
			errMsg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("help/" + PreferenceUtils.getInstance().getUserObjId() + "/findPage?lastId=" + uid + "&pageSize=10");

			// Each filter is UTF-8 URL-encoded before appending, e.g. "a b" becomes "a+b"; if
			// encoding throws, the raw value is appended.
			if (null != searchStr && !"".equals(searchStr)){
				try {
					searchStr = URLEncoder.encode(searchStr, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strBuilder.append("&searchStr=" + searchStr);
			}

			if (!StringUtil.isEmpty(helpTag)){
				try {
					helpTag = URLEncoder.encode(helpTag, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strBuilder.append("&helpTag=" + helpTag);
			}
			if (!StringUtil.isEmpty(diseaseTag)){
				try {
					diseaseTag = URLEncoder.encode(diseaseTag, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strBuilder.append("&diseaseTag=" + diseaseTag);
			}

			// Cleared before the request, so after a non-200 reply the list is empty rather than
			// holding the previous page.
			mInfoList.clear();
			String jsonData = HttpUtils.httpGet(strBuilder.toString());
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				if (mResponseCode == 200) {
					errMsg = "Request Success";
					hasNextPage = jo.optBoolean("hasNext");
					HelpJson helpJson = new HelpJson();
					helpJson.paserHelpInfoJson(jo, mInfoList);
					// An empty lastId marks the first page; only that page's raw JSON is cached,
					// under slot 0 here and slot 1 in mineHelpListGet.
					if (uid.equals("")) {
						CacheUtil.getInstance().saveCacheJsonStr(0, jo.toString());
					}
				} else {
					LogUtil.log("i", "HelpApi=============>infoListGet", jo.optString("message") + "");
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}

	/**
	 * Same paging and parsing as helpListGet, but against the current user's selfHelp path, with
	 * no filters and the first page cached under slot 1.
	 */
	public String mineHelpListGet(String uid) {
		String errMsg;
		if(!ListenNetState.haveInternet()) {
			errMsg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("help/" + PreferenceUtils.getInstance().getUserObjId() + "/selfHelp?lastId=" + uid + "&pageSize=10");

			mInfoList.clear();
			String jsonData = HttpUtils.httpGet(strBuilder.toString());
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				if (mResponseCode == 200) {
					errMsg = "Request Success";
					hasNextPage = jo.optBoolean("hasNext");
					HelpJson helpJson = new HelpJson();
					helpJson.paserHelpInfoJson(jo, mInfoList);
					if (uid.equals("")) {
						CacheUtil.getInstance().saveCacheJsonStr(1, jo.toString());
					}
				} else {
					LogUtil.log("i", "HelpApi=============>infoListGet", jo.optString("message") + "");
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}
	
	/**
	 * Fetches one entry by id and parses its "helpInfo" object into mDetailInfo, which keeps its
	 * previous value on a non-200 reply; hasNextPage is also taken from this reply.
	 */
	public String helpDetailGet(String uid) {
		String errMsg;
		if(!ListenNetState.haveInternet()) {
			errMsg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("/help/" + PreferenceUtils.getInstance().getUserObjId() + "/getHelpById/" + uid);
			
			String jsonData = HttpUtils.httpGet(strBuilder.toString());
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				if (mResponseCode == 200) {
					errMsg = "Request Success";
					hasNextPage = jo.optBoolean("hasNext");
					HelpJson helpJson = new HelpJson();
					mDetailInfo = helpJson.paserHelpDetailJson(jo.optJSONObject("helpInfo"));
				} else {
					LogUtil.log("i", "HelpApi=============>helpDetailGet", jo.optString("message") + "");
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}
	
	/**
	 * Pages similar entries for helpId by both lastId and page number, 10 at a time, refilling
	 * mInfoList without touching hasNextPage or the cache.
	 */
	public String getSimilarHelpByLastId(String helpId, String latId, int page) {
		String errMsg;
		if(!ListenNetState.haveInternet()) {
			errMsg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("help/findSimilarHelpInfo?helpId=" + helpId);
			strBuilder.append("&lastId=" + latId + "&pageSize=10&pageNo=" + page);
					
			mInfoList.clear();
			String jsonData = HttpUtils.httpGet(strBuilder.toString());
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				if (mResponseCode == 200) {
					errMsg = "Request Success";
					HelpJson helpJson = new HelpJson();
					helpJson.paserHelpInfoJson(jo, mInfoList);
				} else {
					LogUtil.log("i", "HelpApi=============>getSimilarHelp", jo.optString("message") + "");
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}

	public List<ReplyData> getDocList(){
		return mDocList;
	}

	/**
	 * Same paging as getSimilarHelpByLastId, but refills mDocList with ReplyData parsed by
	 * paserSimilarHelpDocJson.
	 */
	public String getHelpDocByLastId(String helpId, String latId, int page) {
		String errMsg;
		if(!ListenNetState.haveInternet()) {
			errMsg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("similarDoc/findSimilarDoc?helpId=" + helpId);
			strBuilder.append("&lastId=" + latId + "&pageSize=10&pageNo=" + page);

			mDocList.clear();
			String jsonData = HttpUtils.httpGet(strBuilder.toString());
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				if (mResponseCode == 200) {
					errMsg = "Request Success";
					HelpJson helpJson = new HelpJson();
					helpJson.paserSimilarHelpDocJson(jo, mDocList);
				} else {
					LogUtil.log("i", "HelpApi=============>getHelpDocByLastId", jo.optString("message") + "");
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}

	/**
	 * Deletes by posting an empty body to a path ending in helpId; only the result code decides
	 * the outcome, and parse exceptions are not printed.
	 */
	public String deleteHelpInfoPost(String helpId) {
		String errMsg;
		if(!ListenNetState.haveInternet()) {
			errMsg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("help/deleteHelp/" + helpId);

			String jsonData = HttpUtils.httpPost(strBuilder.toString(), "");
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				if (mResponseCode == 200){
					errMsg = "Request Success";
				} else {
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}

	public List<CodeCfgData> getCodeCfgList(){
		return codeCfgList;
	}

	/**
	 * codeType is appended without URL encoding. On a 200 reply the parsed entries replace
	 * codeCfgList and the raw reply is stored in preferences keyed by codeType.
	 */
	public String verifyCodeType(String codeType) {
		String errMsg;
		if(!ListenNetState.haveInternet()) {
			errMsg = "网络连接失败，请检查网络设置";
		} else {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(ConstData.GENERAL_URL);
			strBuilder.append("codeCfg/verifyCodeType");
			strBuilder.append("?codeType=").append(codeType);

			String jsonData = HttpUtils.httpGet(strBuilder.toString());
			try {
				JSONObject jo = new JSONObject(jsonData);
				mResponseCode = jo.optInt("result");
				if (mResponseCode == 200){
					errMsg = "Request Success";
					HelpJson helpJson = new HelpJson();
					codeCfgList = helpJson.parseCodeCfg(jo);
					PreferenceUtils.getInstance().saveTagInfo(codeType, jo.toString());
				} else {
					errMsg = jo.optString("message");
				}
			} catch (Exception e) {
				errMsg = "解析异常";
			}
		}
		return errMsg;
	}
}
