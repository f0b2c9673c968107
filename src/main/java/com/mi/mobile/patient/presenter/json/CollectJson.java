/*
 * Parses the replies for the user's favorites. paserCollectNumJson stores twelve per-category
 * counts in an application-wide map keyed 1 to 12. Each list method reads the "infos" array,
 * passes every element to the item parser of the matching sibling class, and appends what it
 * returns to the caller's list without clearing it. The list methods do not filter elements, so
 * whatever the item parser returns for a non-object entry is appended as is.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.DragData;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.ExpertData;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.HospitalData;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.presenter.data.TreatData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectJson extends BaseJson {
	/**
	 * 解析收藏个数信息
	 * 
	 * @param json
	 */
	public void paserCollectNumJson(JSONObject json) {
		if (json == null || json.equals(""))
			return;
		
		// Every count defaults to 0 when its key is missing, and that 0 still overwrites the
		// stored value below.
		int docNum = json.optInt("docMarkNum",0);		// 资料
		int sickcaseNum = json.optInt("disCaseMarkNum",0);// 正在诊治病例
		int treatNum = json.optInt("therMarkNum",0);  // 治疗方案
		int dragNum = json.optInt("drugMarkNum",0);  // 药物
		int expertNum = json.optInt("doctorMarkNum",0);  // 专家
		int hospitalNum = json.optInt("hosMarkNum",0);  // 医院
		int dynamicNum = json.optInt("dynMarkNum",0);  // 动态
		int helpNum = json.optInt("helpMarkNum",0);  // 帮助
		int fundNum = json.optInt("crowdFundNum",0);  // 筹款
		int caseNum = json.optInt("sucaseNum",0);  // 成功病例
		int newsNum = json.optInt("medicalNum",0);  // 医学
		int storyNum = json.optInt("storyNum",0);  // 故事
		
		// Keys 1 to 12 identify categories. Each call writes all twelve keys, so afterwards the
		// map holds this reply's counts, with zeros for any missing fields.
		BaseApplication.getCollectNumHM().put(1, docNum);
		BaseApplication.getCollectNumHM().put(2, sickcaseNum);
		BaseApplication.getCollectNumHM().put(3, treatNum);
		BaseApplication.getCollectNumHM().put(4, dragNum);
		BaseApplication.getCollectNumHM().put(5, expertNum);
		BaseApplication.getCollectNumHM().put(6, hospitalNum);
		BaseApplication.getCollectNumHM().put(7, dynamicNum);
		BaseApplication.getCollectNumHM().put(8, helpNum);
		BaseApplication.getCollectNumHM().put(9, fundNum);
		BaseApplication.getCollectNumHM().put(10, caseNum);
		// Medical news uses key 12 and stories use key 11, the reverse of the order in which they
		// are read above.
		BaseApplication.getCollectNumHM().put(12, newsNum);
		BaseApplication.getCollectNumHM().put(11, storyNum);
		return;
	}
	
	/**
	 * 解析收藏的资料信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectDocJson(JSONObject json, List<DocumentData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		// A missing or empty "infos" array leaves the list unchanged rather than clearing it.
		if (docsJson != null && docsJson.length() != 0) {
			// One parser instance is created per call and reused for all elements.
			DocumentJson parseJson = new DocumentJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// paserDocument is the same item parser that CaseJson uses for a case's documents.
				infoList.add(parseJson.paserDocument(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的正在诊治信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectSickcaseJson(JSONObject json, List<InfomationData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			SickcaseJson parseJson = new SickcaseJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Ongoing-treatment favorites are parsed by SickcaseJson's list-mode item parser,
				// so they share its field mapping.
				infoList.add(parseJson.paserListModeInfo(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的治疗方案信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectTreatJson(JSONObject json, List<TreatData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			TreatJson parseJson = new TreatJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Treatment plans and drugs both go through TreatJson, each with its own item
				// method.
				infoList.add(parseJson.paserTreatInfo(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的成功病例信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectCaseJson(JSONObject json, List<CaseData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			CaseJson infoJson = new CaseJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Success-case favorites reuse CaseJson.parseCaseData, which returns null for a
				// non-object entry, so such entries append null.
				infoList.add(infoJson.parseCaseData(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的患者故事信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectStoryJson(JSONObject json, List<DocumentData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			DocumentJson infoJson = new DocumentJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Stories are parsed exactly like document favorites, with
				// DocumentJson.paserDocument, and they fill the same list type.
				infoList.add(infoJson.paserDocument(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的药物信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectDragJson(JSONObject json, List<DragData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			TreatJson parseJson = new TreatJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Drug entries use TreatJson.paserDragInfo, a different method of the class that
				// parses treatment plans.
				infoList.add(parseJson.paserDragInfo(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的专家信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectExpertJson(JSONObject json, List<ExpertData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			ExpertJson parseJson = new ExpertJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Experts and hospitals are both parsed by ExpertJson.
				infoList.add(parseJson.paserExpertInfo(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的医院信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectHospitalJson(JSONObject json, List<HospitalData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			ExpertJson parseJson = new ExpertJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Hospital entries come from ExpertJson.paserHospitalInfo, not from a separate
				// hospital parser.
				infoList.add(parseJson.paserHospitalInfo(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的帮助信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectHelpInfoJson(JSONObject json, List<HelpInfoData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			HelpJson parseJson = new HelpJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Help entries use HelpJson's paserInfo item method.
				infoList.add(parseJson.paserInfo(jObj));
			}
		}
	}
	
	/**
	 * 解析收藏的动态信息
	 * 
	 * @param json
	 * @param infoList
	 */
	public void paserCollectDynamicJson(JSONObject json, List<DynamicData> infoList) {
		if (json == null || json.equals(""))
			return;
		JSONArray docsJson = json.optJSONArray("infos");
		if (docsJson != null && docsJson.length() != 0) {
			DynamicJson parseJson = new DynamicJson();
			for (int i = 0; i < docsJson.length(); i++) {
				JSONObject jObj = docsJson.optJSONObject(i);
				// Dynamic favorites use DynamicJson.paserDynamic; like every list method here,
				// this one reads the "infos" key.
				infoList.add(parseJson.paserDynamic(jObj));
			}
		}
	}
	
}
