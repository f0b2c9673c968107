/*
 * Sends friend-related requests to the server for the logged-in user: changing a friend relation,
 * searching users page by page, and reporting a user. Each public request method follows the same
 * path. It checks connectivity, builds a URL from ConstData.GENERAL_URL plus the user id kept in
 * PreferenceUtils, and calls HttpUtils. It then reads the JSON "result" into mResponseCode and
 * returns either "Request Success" or a message string. Callers read getResponseCode, getUserList
 * and getHasNext after a call, because every request overwrites that shared state.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.data.UserData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.json.FriendJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 好友 user 请求接口
 * 
 */
public class FriendApi extends BaseApi {

	/**
	 * Holds the "result" of the last parsed response. It starts at 200 and is not touched when a
	 * method returns early for lack of network or login, so it then still reflects the previous
	 * call.
	 */
	private int mResponseCode;
	/**
	 * Filled only by friendSearchGet. getUserList hands out this same instance, so anyone holding
	 * it sees it cleared and refilled by the next search.
	 */
	private List<UserData> mUserList;
	/**
	 * Raw "hasNext" string of the last successful search. It stays null until one succeeds and is
	 * left unchanged by failed searches.
	 */
	private String hasNext;
	
	public FriendApi() {
		mResponseCode = 200;
		mUserList = new ArrayList<UserData>();
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	/**
	 * 修改好友操作
	 * @param friendId 对方id
	 * @param type 类型
	 * @return
	 */
	public String friendOptionGet(String friendId,String type) {
		String message = null;
		// Connectivity is checked before anything else; without it a fixed message is returned and
		// no request is made.
		if (!ListenNetState.haveInternet()) {
			message = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
			return message;
		}
		// 判断是否登陆
		if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
			message = "\u8bf7\u767b\u5f55";
			return message;
		}
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("user/modifyFriend" + "?friendId=" + friendId+ "&userId=" + PreferenceUtils.getInstance().getUserObjId() + "&type="+type);
		LogUtil.log("i", "FriendApi=============>friendPost", authorizeUrl.toString() + "");
		// A response that is not a JSON object makes the constructor throw, and the catch below
		// turns that into a fixed message.
		String str = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject json = new JSONObject(str);
			// optInt yields 0 when "result" is missing, which is treated as failure. The server
			// "message" is then returned, or an empty string if it is absent.
			mResponseCode = json.optInt("result");
			if (mResponseCode == 200) {
				message = "Request Success";
			} else {
				LogUtil.log("i", "friendOptionGet=============>friendPost", json.optString("message") + "");
				message = json.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = "\u89e3\u6790\u5f02\u5e38";
		}
		return message;
	}
	
	public List<UserData> getUserList() {
		return mUserList;
	}
	
	/**
	 * 是否有下一页
	 * @return
	 */
	public String getHasNext(){
		return hasNext;
	}
	
	/**
	 * 
	 * @param searchStr 搜索内容
	 * @param sortId 分类
	 * @param area 地区
	 * @param lastId 上一页最后一条的id
	 * @return
	 */
	public String friendSearchGet(String searchStr,String sortId,String area,String lastId) {
		String message = null;
        if (!ListenNetState.haveInternet()) {
            message = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
            return message;
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        // With all three filters null, the plain listing is requested with only a page size. If
        // any filter is given, the search query is built instead.
        if(searchStr==null&&sortId==null&&area==null){
        	authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/findUser");
        	authorizeUrl.append("?pageSize=").append(ConstData.PAGESIZE_DEFAULT);
        }else{
        	try {
        		// Encoding keeps spaces and non-ASCII text valid in the query, for example "a b"
        		// becomes "a+b". sortId is appended without encoding.
        		searchStr=URLEncoder.encode(searchStr, "UTF-8");
        		area=URLEncoder.encode(area, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
        	authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId() + "/findUser" + "?searchStr=" + searchStr);
        	// Empty sortId and area are left out, so only filters that have a value reach the
        	// server.
        	if (!StringUtil.isEmpty(sortId)) {
        		authorizeUrl.append("&sortId=").append(sortId);
        	}
        	if (!StringUtil.isEmpty(area)) {
        		authorizeUrl.append("&area=").append(area);
        	}
        	authorizeUrl.append("&pageSize=").append(ConstData.PAGESIZE_DEFAULT);
        }
        // lastId can be joined with "&" in both branches because each has already opened the query
        // with "?". An empty lastId asks for the first page.
        if(!StringUtil.isEmpty(lastId)){
        	authorizeUrl.append("&lastId=").append(lastId);
        }
        String response = HttpUtils.httpGet(authorizeUrl.toString());
        // The list is cleared before parsing, so a failed or unparseable response leaves it empty
        // rather than showing the previous page.
        mUserList.clear();
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
            	FriendJson friendaJson=new FriendJson();
            	// FriendJson appends the parsed users directly into mUserList.
            	friendaJson.paserSearchUserJson(json, mUserList);
            	hasNext=json.optString("hasNext");
            	message = "Request Success";
            } else {
                LogUtil.log("i", "friendSearchGet=============>friendPost", json.optString("message") + "");
                message = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = "\u89e3\u6790\u5f02\u5e38";
        }
        return message;
    }
	
	/**
	 * 举报用户
	 * @param content 举报内容
	 * @param reportUserVo 被举报用户
	 * @param files 文件id
	 * @param type 类型
	 * @return
	 */
	public String reportUser(String content,UserData reportUserVo,List<String> files,String type) {
		String message = null;
        if (!ListenNetState.haveInternet()) {
            message = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
            return message;
        }
        if (StringUtil.isEmpty(PreferenceUtils.getInstance().getUserObjId())) {
            message = "\u8bf7\u767b\u5f55";
            return message;
        }
        StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
        authorizeUrl.append("report/" + PreferenceUtils.getInstance().getUserObjId() + "/save");
        JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put("content", content);
			jsonObject.put("type", type);
			// The reported user is described by the id, nickname and mobile taken from the given
			// UserData.
			JSONObject recived=new JSONObject();
			recived.put("userId", reportUserVo.getUserObjId());
			recived.put("userAlia", reportUserVo.getNick());
			recived.put("mobile", reportUserVo.getMobile());
			jsonObject.put("reportUserVo", recived);
			// File ids are joined with a trailing comma, for example ["f1","f2"] becomes "f1,f2,".
			// A null or empty list leaves the "files" key out.
			if (files!=null&&files.size()>0) {
				String ids="";
				for (int i = 0; i < files.size(); i++) {
					ids+=files.get(i)+",";
				}
				jsonObject.put("files", ids);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        LogUtil.log("i", "FriendApi=============>reportUserPost=>", jsonObject.toString() + "");
        // The report goes as a JSON text body, while the reporter's id travels in the URL path.
        String response = HttpUtils.httpPost(authorizeUrl.toString(),jsonObject.toString());
        try {
            JSONObject json = new JSONObject(response);
            mResponseCode = json.optInt("result");
            if (mResponseCode == 200) {
                message = "Request Success";
            } else {
                LogUtil.log("i", "FriendApi=============>reportUserPost", json.optString("message") + "");
                message = json.optString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = "\u89e3\u6790\u5f02\u5e38";
        }
        return message; 
	}
}
