/*
 * Parses information feeds into InfomationData objects, either as grouped lists or as a two-slot
 * home-page recommendation map held by BaseApplication. A grouped feed is an array of push
 * batches, each carrying its own "caseInfos" items. The detail parsers each read one item and
 * differ mainly in how they pick its picture. The home-page path saves the raw JSON through
 * PreferenceUtils and then fills the shared map under keys 0 and 1.
 */
package com.mi.mobile.patient.json;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.data.InfomationData;
import com.mi.mobile.patient.data.UserData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.utils.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoJson extends BaseJson{
	/**
	 * Each batch becomes one InfomationData holding pushTime, pushId and a child list of parsed
	 * items. Batches without caseInfos never reach infoList.
	 */
	public void paserInfoListJson(JSONObject jsonObj,List<InfomationData> infoList){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray == null || jArray.length() == 0){
			return ;
		}

		for(int i=0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			InfomationData info = new InfomationData();
			info.setModifiedTime(jObj.optString("pushTime"));
			info.setRemoteId(jObj.optString("pushId"));

			JSONArray itemArr = jObj.optJSONArray("caseInfos");
			if(itemArr == null || itemArr.length() <= 0){
				continue;
			}

			List<InfomationData> list = new ArrayList<InfomationData>();
			for(int j=0;j<itemArr.length();j++){
				JSONObject itemObj = itemArr.optJSONObject(j);
				list.add(paserDetailInfo(itemObj));
			}
			info.setInfoList(list);
			infoList.add(info);
		}
	}

	public InfomationData paserDetailInfo(JSONObject jObj){
		if(jObj == null || jObj.equals("")){
			return null;
		}
		InfomationData info = new InfomationData();
		info.setRemoteId(jObj.optString("_id"));
		//篇文件
		JSONArray fileArr = jObj.optJSONArray("files");
		if(fileArr != null && fileArr.length() > 0){
			JSONObject jFileObj = null;
			for(int i=0;i<fileArr.length();i++){
				jFileObj = fileArr.optJSONObject(i);
			}
			info.setFileData(parseFileData(jFileObj));
		}
		info.setCreateTime(jObj.optString("createTime"));
		try{
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"), "utf-8"));
		}catch(Exception e){
			info.setContent(jObj.optString("docAbstract"));
		}
		try{
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"), "utf-8"));
		}catch(Exception e){
			info.setWebUrl(jObj.optString("webUrl"));
		}
		try{
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		}catch(Exception e){
			info.setTitle(jObj.optString("title"));
		}

		// isRecommend is checked as a string first, so an absent key gives false; otherwise only
		// the value 1 marks the item recommended.
		if(!StringUtil.isEmpty(jObj.optString("isRecommend"))){
			info.setRecom(jObj.optInt("isRecommend")==1?true:false);
		}else{
			info.setRecom(false);
		}

		// The author is built here from userAlia, userId and the photo's fileSurl rather than
		// through the shared user parser.
		JSONObject appUserVoJson = jObj.optJSONObject("appUserVo");
		if(appUserVoJson != null && !"".equals(appUserVoJson)){
			UserData user = new UserData();
			user.setUsername(appUserVoJson.optString("userAlia"));
			JSONObject photoJson = appUserVoJson.optJSONObject("photo");
			if(photoJson != null && !"".equals(photoJson)){
				user.setAvatar(photoJson.optString("fileSurl"));
			}

			user.setUserObjId(appUserVoJson.optString("userId"));
			info.setUserData(user);
		}
		return info;
	}

	/*
	 * 首页资讯推荐
	 */
	public void paserIndexInfoJson(JSONObject jsonObj){
		if(jsonObj == null || jsonObj.equals("")){
			return ;
		}
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray == null || jArray.length() == 0){
			return ;
		}
		// The raw response is saved only when "infos" holds at least one batch, and before any
		// item is parsed.
		PreferenceUtils.getInstance().saveIndexPushInfo(jsonObj.toString());//存本地
		Map<Integer, InfomationData> infoHm = BaseApplication.getIndexPushInfoHM();
		// num counts stored items across all batches and doubles as the map key, so entries land
		// under keys 0 and 1. Both loops stop after two non-null items. With batches [[x], [y,
		// z]], x goes to 0, y goes to 1, and z is never parsed.
		int num = 0;
		for(int i=0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			JSONArray itemArr = jObj.optJSONArray("caseInfos");
			if(itemArr == null || itemArr.length() <= 0){
				continue;
			}
			for(int j=0;j<itemArr.length();j++){
				JSONObject itemObj = itemArr.optJSONObject(j);
				InfomationData data = paserIndexDetailInfo(itemObj);
				if(data != null){
					infoHm.put(num, data);
					num++;
				}
				if(num == 2){
					break;
				}
			}
			if(num == 2){
				break;
			}
		}

	}

	public InfomationData paserIndexDetailInfo(JSONObject jObj){
		if(jObj == null || jObj.equals("")){
			return null;
		}
		InfomationData info = new InfomationData();
		info.setRemoteId(jObj.optString("_id"));
		//篇文件
		JSONArray fileArr = jObj.optJSONArray("files");
		// Takes the first file whose small URL is non-null, non-empty and not the literal text
		// "null". When no file qualifies, no photo is set.
		if(fileArr != null && fileArr.length() > 0){
			for(int i=0;i<fileArr.length();i++){
				JSONObject jFileObj = fileArr.optJSONObject(i);
				FileData file = parseFileData(jFileObj);
				if(file.getSmallUrl() != null && !file.getSmallUrl().equals("") && !file.getSmallUrl().equals("null")){
					info.setTmpPhoto(file.getSmallUrl());
					break;
				}
			}
		}
		info.setCreateTime(jObj.optString("createTime"));
		try{
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"), "utf-8"));
		}catch(Exception e){
			info.setContent(jObj.optString("docAbstract"));
		}
		try{
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"), "utf-8"));
		}catch(Exception e){
			info.setWebUrl(jObj.optString("webUrl"));
		}
		try{
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		}catch(Exception e){
			info.setTitle(jObj.optString("title"));
		}
		return info;
	}
	
	/*
	 * 单独加载首页图片资讯推荐
	 */
	public void paserIndexPushInfoJson(JSONObject jsonObj){
		// Reads "caseInfos" straight from the given object, not from an "infos" batch array. It
		// fills the same keys 0 and 1 of the shared map and stops at two items.
		Map<Integer, InfomationData> infoHm = BaseApplication.getIndexPushInfoHM();
		JSONArray itemArr = jsonObj.optJSONArray("caseInfos");

		if(itemArr != null && itemArr.length() > 0){
			int num = 0;
			for(int j=0;j<itemArr.length();j++){
				JSONObject itemObj = itemArr.optJSONObject(j);
				InfomationData data = paserIndexPushDetailInfo(itemObj);
				if(data != null){
					infoHm.put(num, data);
					num++;
				}
				if(num == 2){
					break;
				}
			}
		}
	}

	public InfomationData paserIndexPushDetailInfo(JSONObject jObj){
		if(jObj == null || jObj.equals("")){
			return null;
		}
		InfomationData info = new InfomationData();
		info.setRemoteId(jObj.optString("_id"));
		String fileBurl = jObj.optString("fileBurl");
		// The picture comes from the item's own fileBurl field instead of a files array, and is
		// set only when that string is non-empty.
		if(!StringUtil.isEmpty(fileBurl)){
			info.setTmpPhoto(fileBurl);
		}
		try{
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"), "utf-8"));
		}catch(Exception e){
			info.setContent(jObj.optString("docAbstract"));
		}
		try{
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"), "utf-8"));
		}catch(Exception e){
			info.setWebUrl(jObj.optString("webUrl"));
		}
		try{
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		}catch(Exception e){
			info.setTitle(jObj.optString("title"));
		}
		return info;
	}
}
