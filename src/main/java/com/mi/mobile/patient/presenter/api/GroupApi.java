/*
 * Wraps circle server calls: creating a circle, updating its info, and fetching a page of
 * recommended circles. Each call checks connectivity, runs a blocking HttpUtils request against
 * ConstData.GENERAL_URL and returns "Request Success" unless the server result is not 200 or the
 * reply fails to parse. The recommendation call clears and refills the shared mGroupInfoList and
 * sets hasNextPage, using paserGroupInfoJson and paserInfo to turn the "circles" array into
 * GroupData. Callers read those getters after the call on the same instance.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupApi extends BaseApi{

	/**
	 * Starts at 200 and changes only when a reply is parsed; optInt gives 0 when "result" is
	 * missing.
	 */
	private int mResponseCode=200;
	/**
	 * Set only by a successful recommendation fetch; otherwise keeps its last value, starting
	 * false.
	 */
	private boolean hasNextPage = false;
	private List<GroupData> mGroupInfoList = new ArrayList<GroupData>();
	
	public int getResponseCode(){
		return this.mResponseCode;
	}
	
	public boolean hasNextPage(){
		return this.hasNextPage;
	}
	
	/**
	 * 创建圈子
	 * @return
	 */
	public String createGroupPost(String diseaseId, String diseaseName, String name, String desc, boolean isOpen,
			boolean approval, String[] users, String groupId) {
		String retMsg = "Request Success";
		
		if(!ListenNetState.haveInternet()){
			retMsg="\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return retMsg;
		}
		// A null or empty diseaseId sends an empty diseaseName whatever the caller passed.
		if(diseaseId==null || diseaseId.equals("")) {
			diseaseName = "";
		}
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("circle/saveCircle");
		JSONObject jObject = new JSONObject();
		try {
			// memberStr lists the chosen users and then the current user, comma separated, e.g.
			// users {u1, u2} and own id me give "u1,u2,me".
			String members ="";
			for(int i=0; i< users.length; i++) {
				members= members + users[i]+",";
			}
			members = members + PreferenceUtils.getInstance().getUserObjId();
			jObject.put("diseaseId", diseaseId);
			jObject.put("diseaseName", diseaseName);
			jObject.put("circleName", name);
			jObject.put("description", desc);
			jObject.put("memberStr", members);
			// emGroup nests the given groupId with the current user as owner; isOpen and approval
			// are not put in the body.
			JSONObject sObject = new JSONObject();
			sObject.put("emGroupId", groupId);
			sObject.put("owner", PreferenceUtils.getInstance().getUserObjId());
			jObject.put("emGroup", sObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.log("i", "GroupApi=============>createGroupPost", jObject.toString() + "");

		String resultJson = HttpUtils
				.httpPost(authorizeUrl.toString(), jObject.toString());

		try {
			JSONObject jobject = new JSONObject(resultJson);
			mResponseCode = jobject.optInt("result");
			if (mResponseCode != 200) {
				LogUtil.log("i", "FcommonApi=============>createGroupPost", jobject.optString("message")
						+ "");

				retMsg = jobject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = "\u89e3\u6790\u5f02\u5e38";
		}
		return retMsg;
	}
	
	/**
	 * /circle/{emGroupId}/updateCircle  修改圈子信息
	 * @param emGroupId
	 * @param jsonStr
	 * @return
	 */
	public String updateGroupInfoPost(String emGroupId,String jsonStr) {
		// jsonStr is posted as given, with the circle addressed by emGroupId in the path.
		String retMsg="Request Success";
		
		if(!ListenNetState.haveInternet()){
			retMsg="\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return retMsg;
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("circle/"+emGroupId+"/updateCircle");	

		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),jsonStr);
		try{
			JSONObject jobject = new JSONObject(resultJson);
			mResponseCode = jobject.optInt("result");
			if (mResponseCode != 200) {
				retMsg = jobject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = "\u89e3\u6790\u5f02\u5e38";
		}
		return retMsg;
	}
	
	
	public List<GroupData> getmGroupInfoList(){
		return this.mGroupInfoList;
	}
	
	/**
	 * 推荐圈子列表
	 * @param lastId
	 * @param pageSize
	 * 
	 */
	public String getRecommCir(String lastId, String pageSize) {
		String retMsg = "Request Success";

		if (!ListenNetState.haveInternet()) {
			retMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return retMsg;
		}
		// Logon type 5 returns early, before any request, with the same fixed message as the
		// no-network case.
		if (PreferenceUtils.getInstance().getLogonType() ==5) {
			retMsg = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return retMsg;
		}


		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// lastId is sent as pageNo, e.g. lastId "2" and pageSize "10" give
		// .../circle/u9/recommCir?pageNo=2&pageSize=10.
		authorizeUrl.append("circle/"+PreferenceUtils.getInstance().getUserObjId()+"/recommCir?pageNo="+lastId+"&pageSize="+pageSize);	
		
		// Cleared before the request, so any failure leaves the list empty.
		mGroupInfoList.clear();
		
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		
		try {
			JSONObject jObject = new JSONObject(resultJson);
			mResponseCode = jObject.optInt("result");
			if (mResponseCode == 200) {
				hasNextPage = jObject.optBoolean("hasNext");
				paserGroupInfoJson(jObject,mGroupInfoList);
			} else {
				retMsg = jObject.optString("message");
			}
		} catch (Exception e) {
			// The exception is not printed here; only the fixed parse-failure message is returned.
			retMsg = "\u89e3\u6790\u5f02\u5e38";
		}
		return retMsg;
	}
	
	/**
	 * Appends one GroupData per element of the "circles" array; a missing or empty array adds
	 * nothing.
	 */
	private void paserGroupInfoJson(JSONObject jObject, List<GroupData> mGroupInfoList) {
		if (null != jObject && !"".equals(jObject)) {
			JSONArray jArray = jObject.optJSONArray("circles");
			if (jArray == null || jArray.length() == 0) {
				return;
			} else {
				for (int i = 0; i < jArray.length(); i++) {
					// optJSONObject gives null for a non-object element, and paserInfo then
					// returns null, so the list can hold null entries.
					JSONObject jObj = jArray.optJSONObject(i);
					mGroupInfoList.add(paserInfo(jObj));
				}
			}
		}
	}
	
	/**
	 * Maps one circle object to GroupData, returning null for a null input.
	 */
	public GroupData paserInfo(JSONObject jObj) {
		GroupData info = null;
		if (null != jObj && !"".equals(jObj)) {
			info = new GroupData();

			info.set_id(jObj.optString("_id"));
			info.setEmGroupId(jObj.optString("emGroupId"));
			info.setCount(jObj.optInt("count"));
			// groupPhoto is set only when "photo" is present: to its fileSurl, or to an empty
			// string if photo is not an object.
			if (jObj.has("photo")) {
				String photo = "";
				JSONObject jPhotoJson = jObj.optJSONObject("photo");
				if (null != jPhotoJson && !"".equals(jPhotoJson)) {
					photo = jPhotoJson.optString("fileSurl");
				}
				info.setGroupPhoto(photo);
			}

			// circleName and description are URL-decoded as UTF-8; on a malformed escape the raw
			// text is stored instead.
			try {
				info.setCircleName(URLDecoder.decode(jObj.optString("circleName"), "utf-8"));
			} catch (Exception e) {
				info.setCircleName(jObj.optString("circleName"));
			}

			try {
				info.setDescription(URLDecoder.decode(jObj.optString("description"), "utf-8"));
			} catch (Exception e) {
				info.setDescription(jObj.optString("description"));
			}
		}
		return info;
	}
	
}
