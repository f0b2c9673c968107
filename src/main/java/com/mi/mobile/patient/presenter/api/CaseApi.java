/*
 * Each call builds a query path, URL-encodes the free-text filters and the paging cursor through
 * encode, and sends it through BaseApi.request. On success CaseJson fills the list or case held
 * here from mReply. The list and case fields are cleared before the request. hasNextPage is
 * written only on success and is shared by the case list and the forum list, so it reflects
 * whichever of those two succeeded last. Paths that need the user put the stored user object id
 * into the path.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.json.CaseJson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 成功案例（病案）及其论坛。请求方法返回 REQUEST_SUCCESS 或要显示的错误文字，
 * 解析结果保存在本实例中，由 getter 读取。列表在请求前清空，失败时为空。
 */
public class CaseApi extends BaseApi {
	private boolean hasNextPage = false;
	private List<CaseData> mCaseList = new ArrayList<CaseData>();
	private CaseData mCaseData;
	private List<DocumentData> mDocList = new ArrayList<DocumentData>();
	private List<DocumentData> mBBSList = new ArrayList<DocumentData>();
	private CaseJson mCaseJson = new CaseJson();

	public boolean hasNextPage() {
		return hasNextPage;
	}

	public List<CaseData> getCaseList() {
		return mCaseList;
	}

	public CaseData getCaseData() {
		return mCaseData;
	}

	public List<DocumentData> getDocList() {
		return mDocList;
	}

	public List<DocumentData> getBBSList() {
		return mBBSList;
	}

	/**
	 * 病案列表，按页码分页（每页10条），可按疾病标签和关键字筛选
	 */
	public String caseListGet(String pageNo, String diseaseTag, String searchStr) {
		mCaseList.clear();
		// A null diseaseTag or searchStr goes out as an empty parameter; for example, a null
		// searchStr gives "&searchStr=".
		String result = request("case/findPage?pageNo=" + pageNo + "&pageSize=" + PAGE_SIZE
				+ "&diseaseTag=" + encode(diseaseTag) + "&searchStr=" + encode(searchStr), null);
		if (REQUEST_SUCCESS.equals(result)) {
			hasNextPage = mReply.optBoolean("hasNext");
			mCaseJson.paserCaseListJson(mReply, mCaseList);
		}
		return result;
	}

	/**
	 * 病案详情及其文章/视频列表
	 */
	public String caseDetailGet(String caseId) {
		mDocList.clear();
		mCaseData = null;
		String result = request("case/" + PreferenceUtils.getInstance().getUserObjId()
				+ "/findDetail?caseId=" + caseId, null);
		if (REQUEST_SUCCESS.equals(result)) {
			mCaseData = mCaseJson.paserCaseDetailJson(mReply, mDocList);
		}
		return result;
	}

	/**
	 * 病案论坛帖子列表，lastId 为上一页最后一帖的 _id（首页为空）
	 */
	public String bbsListGet(String caseId, String lastId) {
		mBBSList.clear();
		String result = request("case/" + PreferenceUtils.getInstance().getUserObjId()
				+ "/bbsList?caseId=" + caseId + "&lastId=" + encode(lastId) + "&pageSize=" + PAGE_SIZE, null);
		if (REQUEST_SUCCESS.equals(result)) {
			hasNextPage = mReply.optBoolean("hasNext");
			mCaseJson.paserBBSListJson(mReply, mBBSList);
		}
		return result;
	}

	/**
	 * 报名参与病案直播
	 */
	public String joinCaseGet(String caseId) {
		return request("case/" + PreferenceUtils.getInstance().getUserObjId() + "/joinCase?caseId=" + caseId, null);
	}

	/**
	 * 发表论坛帖子。附件 id 以逗号连接（末尾带逗号），无附件时不发 files
	 */
	public String bbsPost(String caseId, String title, String content, List<String> fileIds) {
		JSONObject json = new JSONObject();
		try {
			json.put("caseId", caseId);
			json.put("title", title);
			json.put("content", content);
			if (fileIds != null && fileIds.size() > 0) {
				String files = "";
				for (int i = 0; i < fileIds.size(); i++) {
					files += fileIds.get(i) + ",";
				}
				json.put("files", files);
			}
			JSONObject userJson = new JSONObject();
			userJson.put("userId", PreferenceUtils.getInstance().getUserObjId());
			json.put("userVo", userJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request("case/saveBbs", json.toString());
	}

	private static String encode(String str) {
		try {
			// UTF-8 encoding turns spaces into '+' and Chinese text into percent escapes, and null
			// maps to an empty string; if encoding throws, the raw string is returned unencoded.
			return str == null ? "" : URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}
}
