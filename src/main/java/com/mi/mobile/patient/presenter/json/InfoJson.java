/*
 * Converts server JSON for information documents into InfomationData objects. paserInfoListJson
 * walks the "infos" array, unwraps each element's "docRsBean" object and passes it, together with
 * that element's "pushId", to paserDetailInfo. paserDetailInfo fills in the title, abstract, link,
 * counters, author and category names. Encoded text fields are URL-decoded as UTF-8, and the raw
 * value is used when decoding fails.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoJson extends BaseJson {

	public void paserInfoListJson(JSONObject jsonObj,List<InfomationData> infoList){
		if(jsonObj==null||jsonObj.equals("")){
			return;
		}
		
		JSONArray jArray = jsonObj.optJSONArray("infos");
		if(jArray==null||jArray.length()==0){
			return;
		}
		// The pushId of the wrapping element, not the document's own _id, becomes the item's
		// lastId.
		for(int i = 0;i<jArray.length();i++){
			JSONObject jObj = jArray.optJSONObject(i);
			JSONObject itemObj = jObj.optJSONObject("docRsBean");
			InfomationData info = paserDetailInfo(itemObj,jObj.optString("pushId"));
			infoList.add(info);
		}
	}
	
	public InfomationData paserDetailInfo(JSONObject jObj,String lastId){
		if(jObj==null||jObj.equals("")){
			return null;
		}
		InfomationData info = new InfomationData();
		info.setLastId(lastId);
		info.setRemoteId(jObj.optString("_id"));
		JSONArray fileArr = jObj.optJSONArray("files");
		if(fileArr!=null&&fileArr.length()>0){
			JSONObject jFileObj = null;
			// The loop leaves jFileObj at the last element, so the thumbnail comes from the final
			// file in the array.
			for(int i=0;i<fileArr.length();i++){
				jFileObj = fileArr.optJSONObject(i);
			}
			FileData fileData = parseFileData(jFileObj);
			info.setTmpPhoto(fileData.getSmallUrl());
		}
		
		info.setCreateTime(jObj.optString("createTime"));
		try {
			info.setContent(URLDecoder.decode(jObj.optString("docAbstract"), "utf-8"));
		} catch (Exception e) {
			info.setContent(jObj.optString("docAbstract"));
		}
		
		try {
			info.setWebUrl(URLDecoder.decode(jObj.optString("webUrl"), "utf-8"));
		} catch (Exception e) {
			info.setWebUrl(jObj.optString("webUrl"));
		}
		
		try {
			info.setTitle(URLDecoder.decode(jObj.optString("title"), "utf-8"));
		} catch (Exception e) {
			info.setTitle(jObj.optString("title"));
		}
		
		// The item counts as recommended only when isRecommend is present and reads as the int 1;
		// an absent value means not recommended.
		if(!StringUtil.isEmpty(jObj.optString("isRecommend"))){
			info.setRecom(jObj.optInt("isRecommend")==1);
		}else{
			info.setRecom(false);
		}
		
		info.setReplyNum(jObj.optInt("count"));
		
		JSONObject flagJson = jObj.optJSONObject("interactVo");
		if(flagJson!=null&&!flagJson.equals("")){
			info.setViewNum(flagJson.optInt("pageView"));
			info.setShareNum(flagJson.optInt("shareNum"));
		}
		
		JSONObject interFlagJson = jObj.optJSONObject("interactFlagVo");
		if(interFlagJson!=null&&!interFlagJson.equals("")){
			info.setCollect(interFlagJson.optInt("collectFlag")==1);
		}
		
		// Author fields are read directly here: userAlia becomes the user name, photo.fileSurl the
		// avatar and userId the object id.
		JSONObject appUserVoJson = jObj.optJSONObject("appUserVo");
		if(appUserVoJson!=null&&!"".equals(appUserVoJson)){
			UserData user = new UserData();
			user.setUsername(appUserVoJson.optString("userAlia"));
			JSONObject photoJson = appUserVoJson.optJSONObject("photo");
			if(photoJson!=null&&!"".equals(photoJson)){
				user.setAvatar(photoJson.optString("fileSurl"));
			}
			user.setUserObjId(appUserVoJson.optString("userId"));
			info.setUserData(user);
		}
		
		// The sortNames are kept as a list and also joined with commas for the catalog text;
		// ["a","b","c"] gives "a,b,c", and with no names the text stays empty.
		JSONArray diseaseNameArr = jObj.optJSONArray("sortNames");
		String nameStr = "";
		if(diseaseNameArr!=null&&diseaseNameArr.length()>0){
			List<String> names = new ArrayList<String>();
			for(int i=0;i<diseaseNameArr.length();i++){
				String name = diseaseNameArr.optString(i);
				names.add(name);
				if(i==diseaseNameArr.length()-1){
					nameStr += name;
				}else{
					nameStr += (name+",");
				}
			}
			info.setDiseaseNames(names);
		}
		
		info.setCatalogInfo(nameStr);
		return info;
	}
}
