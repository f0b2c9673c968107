/*
 * Turns server JSON for treatment posts and drug ratings into TreatData and DragData objects,
 * URL-decoding text fields and falling back to the raw text when decoding fails. The list methods
 * walk the "infos" array and hand each element to the matching single-item parser, which appends
 * its result to the caller's list. Nested users, files and replies go through parseUserData,
 * parseFileData and parseReplyJson, inherited from BaseJson. getPercent builds the "effective"
 * share shown in each treatment's rank text.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.DragData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.TreatData;
import com.mi.mobile.patient.presenter.data.UserData;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 治疗
 */
public class TreatJson extends BaseJson {	
	/** 解析治疗列表信息  */
	public void paserTreatJson(JSONObject jsonObj, List<TreatData> infoList){
		if (jsonObj != null && !jsonObj.equals("")) {
			JSONArray jArray = jsonObj.optJSONArray("infos");
			if (jArray != null && jArray.length() != 0) {
				// An element that is not a JSON object makes paserTreatInfo return null, so a null
				// entry is added to infoList.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.optJSONObject(i);
					infoList.add(paserTreatInfo(jObj));
				}
			}
		} 
	}
	
	/**
	 * Returns null for null input; otherwise builds a TreatData field by field, with
	 * optString/optInt giving "" or 0 for absent keys.
	 */
	public TreatData paserTreatInfo(JSONObject jObj){
		TreatData info = null;
		if (jObj != null && !jObj.equals("")) {
			info = new TreatData();
			info.setRemoteId(jObj.optString("_id"));
			try {
				// If decoding fails, for example on a malformed %-sequence, the undecoded value is
				// kept.
				info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
			} catch (Exception e) {
				info.setTitle(jObj.optString("title"));
			}
			try {
				info.setContent(URLDecoder.decode(jObj.optString("content"), "utf-8"));
			} catch (Exception e) {
				info.setContent(jObj.optString("content"));
			}
			try {
				info.setSortName(URLDecoder.decode(jObj.optString("sortName"), "utf-8"));
			} catch (Exception e) {
				info.setSortName(jObj.optString("sortName"));
			}
			
			UserData userData = parseUserData(jObj.optJSONObject("userVo"));
			info.setUserData(userData);
			
			info.setReplyNum(jObj.optInt("count"));
			info.setPraiseType(jObj.optInt("praiseFlag"));
			
			// Default text; it is replaced below only when interactVo has a positive
			// nice-plus-general count.
			info.setRankInfo("0人觉得有效");
			info.setWebUrl(jObj.optString("webUrl"));
			JSONObject introJson = jObj.optJSONObject("interactVo");
			if (introJson != null && !introJson.equals("")) {
				info.setPraiseHNum(introJson.optInt("niceNum"));
				info.setPraiseMNum(introJson.optInt("genNum"));
				info.setPraiseLNum(introJson.optInt("badNum"));
				int niceNum = introJson.optInt("niceNum");
				int genNum = introJson.optInt("genNum");
				// Example: niceNum 2, genNum 1, badNum 1 gives getPercent(3, 4) = "75.0%", so the
				// rank text becomes "75.0%的人觉得有效".
				if (niceNum + genNum > 0) {
					int totalNum = introJson.optInt("niceNum") + introJson.optInt("genNum") + introJson.optInt("badNum");
					String percent = getPercent(niceNum + genNum, totalNum);
					info.setRankInfo(percent + "的人觉得有效"); 
				}
			}
			info.setCreated(jObj.optString("createTime"));
			
			JSONArray jArr = jObj.optJSONArray("files");
 			if (jArr != null && jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject fileObj = jArr.optJSONObject(i);
					FileData file = parseFileData(fileObj);
					// Only the first file without a voice URL supplies the cover photo, using its
					// small URL; the loop stops there.
					if (file.getVoiceUrl() == null || file.getVoiceUrl().equals("")) {
						info.setPhoto(file.getSmallUrl());
						break;
					}
				}
			}
			
 			JSONArray jImageArr = jObj.optJSONArray("images");
 			if (jImageArr != null && jImageArr.length() > 0) {
				List<FileData> fileList = new ArrayList<FileData>();
				for (int i = 0; i < jImageArr.length(); i++) {
					JSONObject fileObj = jImageArr.optJSONObject(i);
					try {
						FileData file = parseFileData(fileObj);
						if (file.getVoiceUrl() == null || file.getVoiceUrl().equals("")) {
							// Non-voice files are inserted at the front and voice files appended,
							// so images A(photo), B(voice), C(photo) give [C, A, B]; a parse
							// failure skips only that element.
							fileList.add(0, file);							
						}else{
							fileList.add(file);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				info.setFileList(fileList);
			}
 			
 			// Non-object reply elements are skipped instead of being added as null.
 			JSONArray replyInfoArr = jObj.optJSONArray("replys");
 			if (replyInfoArr != null && replyInfoArr.length() > 0) {
 				List<ReplyData> list = new ArrayList<ReplyData>();
 				for (int i = 0; i < replyInfoArr.length(); i++) {
 					JSONObject jo = replyInfoArr.optJSONObject(i);
 					if (jo != null && !jo.equals("")) {
 						list.add(parseReplyJson(jo));
 					}
				}
				info.setReplyList(list);
			}
		}
		return info;
	}

	/**
	 * Formats x / total as a percentage with one decimal place.
	 */
	public String getPercent(int x, int total) {
        String result = "";// 接受百分比的值  
        double x_double = x * 1.0;  
        double tempresult = 0.0;
        // Returns a plain "0" with no percent sign when either count is zero, which also avoids
        // dividing by zero.
        if (total == 0 || x == 0) {
        	return "0";
		}
        tempresult = x_double / total; 
        // Example: x 1, total 3 gives 0.333…, formatted as "33.3%".
        DecimalFormat df1 = new DecimalFormat("0.0%"); // 百分比格式，保留1位小数
        result = df1.format(tempresult);    
        return result;    
    }  
	
	/**解析列表信息  */
	public void paserDragJson(JSONObject jsonObj, List<DragData> infoList){
		if (jsonObj != null && !jsonObj.equals("")) {
			JSONArray jArray = jsonObj.optJSONArray("infos");
			if (jArray != null && jArray.length() != 0) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.optJSONObject(i);
					infoList.add(paserDragInfo(jObj));
				}
			}
		} 
	}
	
	/**
	 * Keeps the raw average strings for display and derives a three-level label from each
	 * average's numeric value.
	 */
	public DragData paserDragInfo(JSONObject jObj){
		DragData info = null;
		if (jObj != null && !jObj.equals("")) {
			info = new DragData();
			info.setRemoteId(jObj.optString("_id"));
			try {
				info.setTitle(URLDecoder.decode(jObj.optString("goodsName"), "utf-8"));
			} catch (Exception e) {
				info.setTitle(jObj.optString("goodsName"));
			}
			info.setEffectGoodV(jObj.optString("effectAvg"));
			String goodIntro = "中";
			// optDouble yields NaN for a missing or non-numeric value; every comparison with NaN
			// is false, so the label stays "中". A value of 0.5 gives "小", 3 gives "中" and 5 gives
			// "大".
			double effectAvg = jObj.optDouble("effectAvg");
			if (effectAvg >= 5) {
				goodIntro = "大";
			} else if (effectAvg < 1) {
				goodIntro = "小";
			}
			info.setEffectGoodIntro(goodIntro);
			info.setEffectSideV(jObj.optString("sideEffectAvg"));
			String sideIntro = "中";
			double sideAvg = jObj.optDouble("sideEffectAvg");
			if (sideAvg >= 5) {
				sideIntro = "大";
			} else if (sideAvg < 1) {
				sideIntro = "小";
			}
			info.setEffectSideIntro(sideIntro);
			info.setPriceV(jObj.optString("priceAvg"));
			String priceIntro = "中";
			double priceAvg = jObj.optDouble("priceAvg");
			if (priceAvg >= 5) {
				priceIntro = "高";
			} else if (priceAvg < 1) {
				priceIntro = "低";
			}
			info.setPriceIntro(priceIntro);
			info.setTotalV(jObj.optString("generalAvg"));
			info.setWebUrl(jObj.optString("webUrl"));
			
			JSONArray jArr = jObj.optJSONArray("files");
			if (jArr != null && jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject fileObj = jArr.optJSONObject(i);
					FileData file = parseFileData(fileObj);
					if (file.getVoiceUrl() == null || file.getVoiceUrl().equals("")) {
						// Unlike treatments, the drug photo uses the medium-size URL of the first
						// file without a voice URL.
						info.setPhoto(file.getMidUrl());
						break;
					}
				}
			}
		}
		return info;
	}
}
