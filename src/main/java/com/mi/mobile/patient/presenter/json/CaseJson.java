/*
 * Parses case replies: a list of cases, one case with its attached documents, and the post list of
 * a case. List and detail parsing both pass each case object through parseCaseData, which reads
 * the flat fields and the nested user, favorite and share objects. Documents go to DocumentJson,
 * while posts are built in place. Methods that take a list append to the caller's list and never
 * clear it.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.UserData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseJson extends BaseJson {

    /**
     * 
     * 解析病例信息列表的回复，并赋值到CaseData中
     * 
     * @param json
     * @param infoList
     */
    public void paserCaseListJson(JSONObject json, List<CaseData> infoList) {
        if (json == null || json.equals(""))
            return;
        JSONArray caseJson = json.optJSONArray("sclInfos");
        if (caseJson != null && caseJson.length() != 0) {
            for (int i = 0; i < caseJson.length(); i++) {
                JSONObject jObj = caseJson.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so no null is appended.
                if (jObj == null || jObj.equals("")) {
                    continue;
                }
				// parseCaseData never returns null for a non-null object, so each kept entry adds
				// one case.
				CaseData data = parseCaseData(jObj);
                infoList.add(data);
            }
        }

    }

    /**
     * 
     * 解析病例详细的回复，并赋值到CaseData和DocumentData中
     * 
     * @param json
     * @param docInfoList
     */
    public CaseData paserCaseDetailJson(JSONObject json, List<DocumentData> docInfoList) {
        if (json == null || json.equals(""))
            return null;
        // A missing "sclInfo" means both the document loop and parseCaseData do nothing, so the
        // method returns null.
        JSONObject infoJson = json.optJSONObject("sclInfo");
        JSONArray docsJSONArray = infoJson == null ? null : infoJson.optJSONArray("docs");
        if (docsJSONArray != null && docsJSONArray.length() > 0) {
            DocumentJson documentJson = new DocumentJson();
            for (int i = 0; i < docsJSONArray.length(); i++) {
                JSONObject jObj = docsJSONArray.optJSONObject(i);
                if (jObj != null && !jObj.equals("")) {
                    DocumentData document = documentJson.paserDocument(jObj);
                    docInfoList.add(document);
                }
            }
        }
		CaseData data = parseCaseData(infoJson);
		if (data != null) {
			// docNum is the list's size after the loop, so entries the caller put in before the
			// call are counted too; pass an empty list to count only this case's documents.
			data.setDocNum(docInfoList.size());
		}
        return data;
    }
    
    
	public CaseData parseCaseData(JSONObject infoJson) {
		if (infoJson == null || "".equals(infoJson))
			return null;
		CaseData data = new CaseData();
		data.setRemoteId(infoJson.optString("_id"));
		data.setCoverPhoto(infoJson.optString("coversUrl"));
		data.setRoomId(infoJson.optString("roomId"));
		data.setBBSNum(infoJson.optInt("postNum"));
		data.setCaseWebUrl(infoJson.optString("postsUrl"));
		data.setShareUrl(infoJson.optString("shareUrl"));
		// applyStatus, bbsFlag and liveFlag use 2 for true; any other value, including a missing
		// key read as 0, gives false.
		data.setJoined(infoJson.optInt("applyStatus") == 2);
		data.setUserAddr(infoJson.optString("sclAddress"));
		data.setUserAge(infoJson.optString("sclAge"));
		data.setUserAvatar(infoJson.optString("photoUrl"));
		data.setUserCardNum(infoJson.optString("idCard"));
		data.setUserDiseaseInfo(infoJson.optString("remark"));
		data.setUserMobile(infoJson.optString("sclMobile"));
		data.setUserNick(infoJson.optString("sclName"));
		data.setLiveTime(infoJson.optString("liveTime"));
		data.setStatus(infoJson.optInt("style"));
		data.setJoinedNum(infoJson.optInt("bmNum"));
		data.setDescription(infoJson.optString("liveMark"));
		int bbsFlagInt = infoJson.optInt("bbsFlag");
        data.setHasBBS(bbsFlagInt == 2);
        data.setHasLive(infoJson.optInt("liveFlag") == 2);
        // parseUserData also caches the user application-wide. Only its id is kept on the case,
        // and a missing userVo leaves the user id unset.
        UserData userData = parseUserData(infoJson.optJSONObject("userVo"));
        if (userData != null) {
        	data.setUserId(userData.getUserObjId());
        }
        JSONObject interactFlagVoJson = infoJson.optJSONObject("interactFlagVo");
        // Unlike the other flags, the collection flag uses 1 for true.
        if (interactFlagVoJson != null && !interactFlagVoJson.equals("")) {
            // 设置收藏状态
	        data.setCollected(interactFlagVoJson.optInt("collectFlag") == 1);
        }
        JSONObject shareInfoVoJson = infoJson.optJSONObject("shareInfoVo");
        if (shareInfoVoJson != null && !shareInfoVoJson.equals("")) {
        	// 分享介绍
        	data.setShareContent(shareInfoVoJson.optString("abstracts"));
            // 分享主题
        	data.setShareTitle(shareInfoVoJson.optString("title"));
            JSONObject sharePhotoJson = shareInfoVoJson.optJSONObject("photo");
            // The share image uses the medium-size URL, fileMurl.
            if (sharePhotoJson != null && !sharePhotoJson.equals("")) {
                // 分享图
            	data.setSharePhoto(sharePhotoJson.optString("fileMurl"));
            }
        }
        return data;
	}
	
	
    /**
     * 
     * 解析病例帖子列表的回复，并赋值到DocumentData中
     * 
     * @param json
     * @param infoList
     */
    public void paserBBSListJson(JSONObject json, List<DocumentData> infoList) {
        if (json == null || json.equals(""))
            return;
        JSONArray docsJson = json.optJSONArray("infos");
        if (docsJson != null && docsJson.length() != 0) {
            for (int i = 0; i < docsJson.length(); i++) {
                JSONObject jObj = docsJson.optJSONObject(i);
                // Non-object entries are skipped.
                if (jObj == null || jObj.equals("")) {
                    continue;
                }
                DocumentData data = new DocumentData();
                data.setRemoteId(jObj.optString("_id"));
                data.setTitle(jObj.optString("title"));
                data.setContent(jObj.optString("content"));
                data.setCreateTime(jObj.optString("createTime"));
                data.setWebUrl(jObj.optString("webUrl"));
                data.setReplyNum(jObj.optInt("allReplysSize"));

                // Posts without a userVo are added without calling setUserData.
                UserData userData = parseUserData(jObj.optJSONObject("userVo"));
                if (userData != null) {
                    data.setUserData(userData);
                }

                infoList.add(data);
            }
        }

    }

}
