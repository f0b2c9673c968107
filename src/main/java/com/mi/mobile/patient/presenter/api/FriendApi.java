/*
 * Wraps friend-related server calls: changing a friend relation, searching users page by page, and
 * reporting a user. Each public call checks connectivity, builds a URL on ConstData.GENERAL_URL,
 * runs a blocking HttpUtils GET or POST and returns a message string. That string stays "Request
 * Success" unless a check, the server's result code or JSON parsing fails. The result code of the
 * last parsed reply is kept in mResponseCode, and the search also fills mUserList and hasNext, so
 * callers read those getters after the matching call on the same instance.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.json.FriendJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendApi extends BaseApi{

	/**
	 * Starts at 200 and is overwritten only when a reply is parsed, so early returns leave the
	 * previous value; optInt gives 0 when "result" is missing.
	 */
	private int mResponseCode=200; 
	/**
	 * Raw hasNext text from the last successful search; a later failed search keeps the earlier
	 * value.
	 */
	private String hasNext;
	/**
	 * The same list object is reused and handed out by getUserList, so callers holding it see it
	 * cleared and refilled by each search.
	 */
	private List<UserData> mUserList = new ArrayList<UserData>();
	
	public int getResponseCode(){
		return this.mResponseCode;
	}
	
	/**
	 * A non-200 result returns the server's "message" text instead of the success string.
	 */
	public String friendOptionGet(String friendUid,String type) {
		String retMsg="Request Success";
		
		if(!ListenNetState.haveInternet()){
			retMsg="\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return retMsg;
		}
		
		//判断用户是否登录
		String uid=PreferenceUtils.getInstance().getUserObjId();
		if(StringUtil.isEmpty(uid)){
			retMsg = "\u8bf7\u767b\u5f55";
			return retMsg;
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("user/modifyFriend?");
		// Values are concatenated without URL encoding, e.g. friendUid "f1", uid "u9", type "1"
		// give ...modifyFriend?friendId=f1&userId=u9&type=1.
		authorizeUrl.append("friendId="+ friendUid +"&userId="+uid+"&type="+type);	

		
		LogUtil.log("i", "FriendApi=============>friendPost", 
				authorizeUrl.toString() + "");
				
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString()); 
		
		try{
			JSONObject jObject = new JSONObject(resultJson);
			mResponseCode = jObject.optInt("result");
			if (mResponseCode != 200) {
				LogUtil.log("i", "friendOptionGet=============>friendPost",
						jObject.optString("message") + "");
				
				retMsg = jObject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reached when the reply cannot be parsed as JSON; a fixed escaped message replaces
			// the success text.
			retMsg = "\u89e3\u6790\u5f02\u5e38";
		}
		return retMsg;
	}

	public List<UserData> getUserList() {
		return mUserList;
	}

	public String getHasNext() {
		return hasNext;
	}
	
	/**
	 * 查找用户
	 * @param searchStr 关键字
	 * @param sortId 排序码
	 * @param area 地区
	 * @param lastId 最后一个ID
	 * @return
	 */
	public String friendSearchGet(String searchStr,String sortId,String area,String lastId) {
		String retMsg="Request Success";
		
		if(!ListenNetState.haveInternet()){
			retMsg="\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return retMsg;
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// With all three filters null only pageSize is sent, e.g.
		// .../user/u9/findUser?pageSize=10; otherwise searchStr is always sent, and sortId and
		// area only when non-empty.
		if(searchStr==null && sortId==null && area==null){
			authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/findUser");
			authorizeUrl.append("?pageSize="+10);
		} else{
		    try {
				// searchStr and area are UTF-8 encoded before being placed in the query; if the
				// encoding is unsupported the raw values are kept.
				searchStr = URLEncoder.encode(searchStr, "UTF-8");
				area = URLEncoder.encode(area, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		   
			authorizeUrl.append("user/"+PreferenceUtils.getInstance().getUserObjId()+"/findUser?searchStr="+searchStr);
			if(!StringUtil.isEmpty(sortId))
				authorizeUrl.append("&sortId="+sortId);
			if(!StringUtil.isEmpty(area))
				authorizeUrl.append("&area="+area);
			 authorizeUrl.append("&pageSize="+10);
		
		}
		// Both branches already put a '?' in the URL, so lastId can always be appended with '&' to
		// ask for the page after that id.
		if(!StringUtil.isEmpty(lastId))
			authorizeUrl.append("&lastId="+lastId);
		
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString()); 
		// Clearing after the request and before parsing means a failed or non-200 reply leaves the
		// list empty rather than holding the previous page.
		mUserList.clear();
		try{
			JSONObject jObject = new JSONObject(resultJson);
			mResponseCode = jObject.optInt("result");
			if (mResponseCode == 200) {
				FriendJson fJson = new FriendJson();
				// FriendJson appends the parsed users straight into mUserList.
				fJson.paserSearchUserJson(jObject, mUserList);
				hasNext = jObject.optString("hasNext");
			}else {
				LogUtil.log("i", "friendSearchGet=============>friendPost",
						jObject.optString("message") + "");
				
				retMsg = jObject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = "\u89e3\u6790\u5f02\u5e38";
		}
		return retMsg;
	}
	
	/**
	 * 举报用户
	 * @param content 举报内容
	 * @param reportUserVo 被举报的用户
	 * @param files 附件id列表
	 * @param type 举报类型
	 * @return
	 */
	public String reportUser(String content,UserData reportUserVo, List<String> files,String type) {
		String retMsg="Request Success";
		
		if(!ListenNetState.haveInternet()){
			retMsg="\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return retMsg;
		}
		
		//判断用户是否登录
		String uid=PreferenceUtils.getInstance().getUserObjId();
		if(StringUtil.isEmpty(uid)){
			retMsg = "\u8bf7\u767b\u5f55";
			return retMsg;
		}
		
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		// The reporter's id goes in the path; the body carries content, type and the reported
		// user's id, nick and mobile.
		authorizeUrl.append("report/"+PreferenceUtils.getInstance().getUserObjId()+"/save");	
		
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("content", content);
			jObj.put("type", type);
			JSONObject job = new JSONObject();
			job.put("userId", reportUserVo.getUserObjId());
			job.put("userAlia", reportUserVo.getNick());
			job.put("mobile", reportUserVo.getMobile());
			jObj.put("reportUserVo", job);
			// File ids are joined each followed by a comma, e.g. [a, b] gives "a,b,"; with null or
			// empty files the key is left out.
			if(files!=null && files.size()>0){
				String fileIds = "";
				for(int i=0;i<files.size();i++){
					fileIds = fileIds + files.get(i) + ",";
				}
				jObj.put("files", fileIds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtil.log("i", "FriendApi=============>reportUserPost=>", jObj
				.toString() + "");
		
		String resultJson = HttpUtils.httpPost(authorizeUrl.toString(),
				jObj.toString());
		try{
			JSONObject jObject = new JSONObject(resultJson);
			mResponseCode = jObject.optInt("result");
			if (mResponseCode != 200) {
				LogUtil.log("i", "FriendApi=============>reportUserPost",
						jObject.optString("message") + "");
				
				retMsg = jObject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = "\u89e3\u6790\u5f02\u5e38";
		}
		return retMsg;
	}
}
