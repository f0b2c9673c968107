/*
 * Calls the server's help-request endpoints: posting, listing, searching, reading, deleting,
 * finding similar requests and documents, and loading code configuration. Every public request
 * method first checks connectivity, builds a URL on ConstData.GENERAL_URL, sends it through
 * HttpUtils and reads the JSON reply. Each returns a status string: the offline message, "Request
 * Success" when "result" is 200, the server's "message" otherwise, or 解析异常 when parsing throws.
 * Parsed data is left in instance fields that the getters expose, so a caller runs a request
 * method first and then reads the matching getter. Three list requests share and clear one list.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.CodeCfgData;
import com.mi.mobile.patient.data.HelpInfoData;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.HelpJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提问相关信息
 */
public class HelpApi extends BaseApi {
	/**
	 * Starts at 200, so the getter reports success before any request. Afterwards it holds the
	 * reply's "result", or 0 when that key is missing, since optInt falls back to 0. It is not
	 * touched when the device is offline.
	 */
	private int mResponseCode = 200;
	/**
	 * Only helpInfoGet, mineHelpListGet and helpDetailGet set this from "hasNext". The
	 * similar-help and document queries leave it at its previous value.
	 */
	private boolean hasNextPage = false;
	/**
	 * helpInfoGet, mineHelpListGet and getSimilarHelpByLastId all share this list and clear it
	 * before each request, so after a failed call it is empty. The getter hands out this same list
	 * object.
	 */
	private List<HelpInfoData> mInfoList = new ArrayList<HelpInfoData>();

	/**
	 * Stays null until verifyCodeType gets a 200 reply.
	 */
	private List<CodeCfgData> codeCfgList;
	/**
	 * Set only by a successful helpDetailGet and never cleared, so a failed detail request leaves
	 * the previous detail in place.
	 */
	private HelpInfoData mDetailInfo;

	public int getResponseCode() {
		return mResponseCode;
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
	 * 发布求助
	 * 
	 * @param title 标题
	 * @param content 被求助的内容
	 * @param fileIds 附件列表
	 */
	public String helpInfoPost(String title, String content, List<String> fileIds,
			List<String> helpTags,String rewardNum,String diseases) {
		// Callers tell success from failure by comparing the returned text with "Request Success".
		String resultErr = "";
		if (!ListenNetState.haveInternet()){
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("help/saveHelp");
		
		JSONObject jsonObject = new JSONObject();
		try {
			// Contact fields go out as empty strings with their open flags set to "1". Only title,
			// content, tags, reward and diseases come from the caller.
			jsonObject.put("mobile", "");
			jsonObject.put("mobileOpen", "1");
			jsonObject.put("address", "");
			jsonObject.put("addressOpen", "1");
			jsonObject.put("title", title);
			jsonObject.put("content", content);

			JSONObject user = new JSONObject();
			user.put("userId", PreferenceUtils.getInstance().getUserObjId());
			user.put("userAlia", PreferenceUtils.getInstance().getNickName());
			jsonObject.put("userVo", user);
			// The "files" key is left out when there are no ids. Otherwise the ids are joined with
			// the trailing comma kept: ["a","b"] becomes "a,b,".
			if (fileIds != null && fileIds.size() > 0) {
				String temp = "";
				for (int i = 0; i < fileIds.size(); i++) {
					temp += fileIds.get(i) + ",";
				}
				jsonObject.put("files", temp);
			}
			// Tags are joined the same way, but the last comma is removed below: ["x","y"] becomes
			// "x,y". With no tags, "tags" is still sent as "".
			String items = "";
			if(helpTags!=null && !helpTags.isEmpty()){
				for (int i = 0; i < helpTags.size(); i++) {
					items+= helpTags.get(i)  + ",";
				}
			}
			if(items.endsWith(",")){
				items = items.substring(0,items.length()-1);
			}
			jsonObject.put("tags", items);
			jsonObject.put("rewardNum", rewardNum);
			jsonObject.put("diseases", diseases);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.log("i", "HelpApi=============>helpInfoPost=>", "" + jsonObject.toString());
		String result = HttpUtils.httpPost(authorizeUrl.toString(), jsonObject.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
				// "beanInfo" is optional. When present, a missing "loveBean" reads as 0 and is
				// still written, because only negative values are skipped.
				JSONObject beanInfo = json.optJSONObject("beanInfo");
				if(beanInfo!=null && beanInfo.length()>0){
					// This inner catch keeps a failure in updating the global login user from
					// turning the "Request Success" result into 解析异常.
					try {
						int loveBean = beanInfo.optInt("loveBean");
						//更新爱豆
						if(loveBean>=0) {
							BaseApplication.loginUserInfo.setLoveBean(loveBean);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			} else {
				resultErr = json.optString("message");
				LogUtil.log("i", "HelpApi=============>helpInfoPost", "" + resultErr);
			}
		} catch (Exception e) {
			resultErr = "解析异常";
			e.printStackTrace();
		}
		return resultErr;
	}

	/**
	 * 求助信息列表
	 * 
	 * @param page
	 *            上一页最后一条的ID
	 */

	public String helpInfoGet(String page,String keyword,String helpTag,String diseaseTag) {
		String resultErr = "";
		if (!ListenNetState.haveInternet()) {
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}

		// Builds "help/<userId>/findPage?lastId=<page>&pageSize=10". The page argument is the last
		// id of the previous page and is appended without encoding.
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("help/" + PreferenceUtils.getInstance().getUserObjId() + "/findPage?lastId="
				+ page + "&pageSize=10");

		// Each filter is added only when non-empty and is URL-encoded as UTF-8, so Chinese text
		// stays valid in the query. Java always supports UTF-8, so these catch blocks do not run
		// in practice.
		if ( keyword != null && !"".equals(keyword)){
			try {
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			authorizeUrl.append("&searchStr=" + keyword);
		}

		if(!StringUtil.isEmpty(helpTag)){
			try {
				helpTag = URLEncoder.encode(helpTag, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			authorizeUrl.append("&helpTag=" + helpTag);
		}

		if(!StringUtil.isEmpty(diseaseTag)){
			try {
				diseaseTag = URLEncoder.encode(diseaseTag, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			authorizeUrl.append("&diseaseTag=" + diseaseTag);
		}

		// Clearing before the request keeps items from an earlier query out of the new result,
		// even when the request fails.
		mInfoList.clear();
		String result = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
				hasNextPage = json.optBoolean("hasNext");
				HelpJson mHelpJson = new HelpJson();
				// The parser fills mInfoList in place.
				mHelpJson.paserHelpInfoJson(json, mInfoList);
			} else {
				resultErr = json.optString("message");
				LogUtil.log("i", "HelpApi=============>infoListGet", "" + resultErr);
			}
		} catch (Exception e) {
			resultErr = "解析异常";
			e.printStackTrace();
		}
		return resultErr;
	}

	/**
	 * 我的求助列表
	 *
	 * @param page
	 *            上一页最后一条的ID
	 */

	public String mineHelpListGet(String page) {
		String resultErr = "";
		if (!ListenNetState.haveInternet()) {
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// Same paging as helpInfoGet but on the "selfHelp" path, with no search filters.
		authorizeUrl.append("help/" + PreferenceUtils.getInstance().getUserObjId() + "/selfHelp?lastId="
				+ page + "&pageSize=10");

		// Clears the list that helpInfoGet and getSimilarHelpByLastId also fill, so results from
		// either of those are discarded here.
		mInfoList.clear();
		String result = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
				hasNextPage = json.optBoolean("hasNext");
				HelpJson mHelpJson = new HelpJson();
				mHelpJson.paserHelpInfoJson(json, mInfoList);
			} else {
				resultErr = json.optString("message");
				LogUtil.log("i", "HelpApi=============>infoListGet", "" + resultErr);
			}
		} catch (Exception e) {
			resultErr = "解析异常";
			e.printStackTrace();
		}
		return resultErr;
	}

	/**
	 * 求助信息详情
	 * 
	 * @param id
	 *            求助ID
	 */
	public String helpDetailGet(String id) {
		String resultErr = "";
		if (!ListenNetState.haveInternet()){
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// The path is built from the stored user id and the given help id, and has no query
		// string.
		authorizeUrl.append("/help/" + PreferenceUtils.getInstance().getUserObjId() + "/getHelpById/" + id);
		String result = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
				// hasNextPage is also overwritten from this reply's "hasNext".
				hasNextPage = json.optBoolean("hasNext");
				HelpJson mHelpJson = new HelpJson();
				// When "helpInfo" is absent, optJSONObject returns null, and that null is what the
				// parser receives.
				mDetailInfo = mHelpJson.paserHelpDetailJson(json.optJSONObject("helpInfo"));
			} else {
				resultErr = json.optString("message");
				LogUtil.log("i", "HelpApi=============>helpDetailGet", "" + resultErr);
			}
		} catch (Exception e) {
			resultErr = "解析异常";
			e.printStackTrace();
		}
		return resultErr;
	}

	/**
	 * 获取相似案例提问列表
	 * 
	 * @param helpId
	 *            求助信息ID
	 * @param lastId
	 *            上一页最后一条的ID
	 * @param pageNo
	 *            页码
	 */

	public String getSimilarHelpByLastId(String helpId, String lastId, int pageNo) {
		String resultErr = "";
		if (!ListenNetState.haveInternet()) {
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// Sends both lastId and pageNo with a page size of 10. hasNextPage is not updated by this
		// query.
		authorizeUrl.append("help/findSimilarHelpInfo?helpId=" + helpId);
		authorizeUrl.append("&lastId=" + lastId + "&pageSize=10&pageNo=" + pageNo);

		mInfoList.clear();
		String result = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
				HelpJson messageJson = new HelpJson();
				messageJson.paserHelpInfoJson(json, mInfoList);
			} else {
				resultErr = json.optString("message");
				LogUtil.log("i", "HelpApi=============>getSimilarHelp", resultErr);
			}
		} catch (Exception e) {
			resultErr = "解析异常";
			e.printStackTrace();
		}

		return resultErr;
	}

	/**
	 * Filled only by getHelpDocByLastId, which clears it before each request.
	 */
	private List<ReplyData> mDocList = new ArrayList<ReplyData>();

	public List<ReplyData> getDocList(){
		return mDocList;
	}

	/**
	 * 查询相似的文档信息
	 *
	 */
	public String getHelpDocByLastId(String helpId, String lastId, int pageNo) {
		String resultErr = "";
		if (!ListenNetState.haveInternet()) {
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// Uses the "similarDoc" endpoint with the same helpId, lastId and pageNo parameters as
		// getSimilarHelpByLastId.
		authorizeUrl.append("similarDoc/findSimilarDoc?helpId=" + helpId);
		authorizeUrl.append("&lastId=" + lastId + "&pageSize=10&pageNo=" + pageNo);

		mDocList.clear();
		String result = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
				HelpJson messageJson = new HelpJson();
				// The document parser fills mDocList in place.
				messageJson.paserSimilarHelpDocJson(json, mDocList);
			} else {
				resultErr = json.optString("message");
				LogUtil.log("i", "HelpApi=============>getHelpDocByLastId", resultErr);
			}
		} catch (Exception e) {
			resultErr = "解析异常";
			e.printStackTrace();
		}

		return resultErr;
	}

	public String deleteHelpInfoPost(String helpId) {
		String resultErr = "";
		if (!ListenNetState.haveInternet()){
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("help/deleteHelp/"+helpId);
		// The id travels in the path and the POST body is empty. Only the status is read from the
		// reply.
		String result = HttpUtils.httpPost(authorizeUrl.toString(), "");
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				resultErr = "Request Success";
			} else {
				resultErr = json.optString("message");
			}
		} catch (Exception e) {
			// No trace is printed here; the caller sees only 解析异常.
			resultErr = "解析异常";
		}
		return resultErr;
	}

	public List<CodeCfgData> getCodeCfgList(){
		return codeCfgList;
	}

	/**
	 * 查询codeType对应的配置，并缓存到本地
	 */
	public String verifyCodeType(String codeType) {
		String resultErr = "";
		if (!ListenNetState.haveInternet()) {
			resultErr = "网络连接失败，请检查网络设置";
			return resultErr;
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("codeCfg/verifyCodeType");
		// codeType is appended as given, with no URL encoding.
		authorizeUrl.append("?codeType=").append(codeType);

		String result = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(result);
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				HelpJson messageJson = new HelpJson();
				// The list is parsed before the reply is cached. If parsing throws, nothing is
				// saved and the method returns 解析异常.
				codeCfgList = messageJson.parseCodeCfg(json);

				// The whole reply JSON is saved as text in preferences, not the parsed list.
				PreferenceUtils.getInstance().saveHelpTagInfo(json.toString());
				resultErr = "Request Success";

			} else {
				resultErr = json.optString("message");
			}
		} catch (Exception e) {
			resultErr = "解析异常";
		}

		return resultErr;
	}

}
