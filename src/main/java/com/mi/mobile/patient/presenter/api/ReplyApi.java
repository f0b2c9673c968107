/*
 * Wraps the server's reply endpoints: posting a reply, fetching a page of replies, deleting one
 * and adopting one. Each call first checks connectivity, then builds a URL from
 * ConstData.GENERAL_URL and runs a blocking HttpUtils request. It reads the integer "result"
 * field, where 200 means success. Callers get back a status string, which is "Request Success",
 * the server's "message" or a fixed error string. They then read the response code, page flag,
 * list or posted reply from this instance's fields, which the next call overwrites.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.json.ReplyJson;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReplyApi extends BaseApi {
	/**
	 * Last "result" value read from a server response. It starts at 200 and keeps its old value
	 * when there is no network or the response text is not valid JSON.
	 */
	private int mResponseCode = 200;
	/**
	 * Set only from a successful reply-list response, so failed calls leave the previous value.
	 */
	private boolean hasNextPage = false;
	
	/**
	 * Reply returned by the server for the last successful replyPost; a failed post leaves the
	 * earlier value in place.
	 */
	private ReplyData mReplyData;
	/**
	 * The same list object is cleared and refilled by every replyListGet, so a caller holding it
	 * sees the new page in place.
	 */
	private List<ReplyData> mReplyList = new ArrayList<ReplyData>();
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	public List<ReplyData> getReplys() {
		return mReplyList;
	}
	
	public ReplyData getReplyData() {
		return mReplyData;
	}
	
	// 发布回复
	public String replyPost(String remoteId, String content, int replyType, String toUserId) {
		// Records an analytics event for reply types 2 and 3 before the network check, so the
		// event is counted even when the post is never sent. Other types record nothing.
		switch (replyType) {
		case 2:
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_reply");
			break;
		
		case 3:
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_reply");
			break;
		}
		
		String result;
		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			authorizeUrl.append("reply/saveReply");
			
			JSONObject jObject = new JSONObject();
			// An exception while building the body is only printed, and the request still goes out
			// with whatever fields were put before it.
			try {

					jObject.put("replyType", replyType);
					jObject.put("parentId", remoteId);
					jObject.put("content", content);
					jObject.put("userVo", new JSONObject().
							put("userId", PreferenceUtils.getInstance().getUserObjId()));
					// The parentVo target is added only for a non-null, non-empty toUserId;
					// otherwise the body carries no reply-to user.
					if (toUserId != null && !toUserId.equals("")) {
						jObject.put("parentVo", new JSONObject().
								put("userId", toUserId));
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.log("i", "FcommonApi=============>replyPost", "" + jObject.toString());
			String resultJson = HttpUtils.httpPost(authorizeUrl.toString(), jObject.toString());
			
			try {
				// A response that is not valid JSON lands in the catch below and yields the fixed
				// parse-error string.
				JSONObject json = new JSONObject(resultJson);
				
				// optInt gives 0 when "result" is missing, so such a response takes the failure
				// branch and returns the "message" text.
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					ReplyJson infoJson = new ReplyJson();
					mReplyData = infoJson.paserReplyJson(json);
					// 清空互助或动态中要回复的对象
					BaseApplication.mReplyItemId = "";
					BaseApplication.mReplyUserId = "";
					
					result = "Request Success";
				} else {
					LogUtil.log("i", "FcommonApi=============>replyPost", "" + json.optString("message"));
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}

		return result;
	}
	
	// 获取回复列表
	public String replyListGet(String parentId, String lastId) {
		String result;

		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			// Pages are fixed at 10 items; parentId and lastId are appended as given.
			authorizeUrl.append("reply/findPage?parentId=" + parentId + "&lastId=" + lastId + "&pageSize=10");
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			// The list is cleared after the request returns but before parsing, so a failed or
			// unparsable response leaves it empty. With no network the old contents stay.
			mReplyList.clear();
			try {
				JSONObject json = new JSONObject(resultJson);
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					hasNextPage = json.optBoolean("hasNext");
					
					ReplyJson infoJson = new ReplyJson();
					infoJson.paserReplyListJson(json, mReplyList);
					
					result = "Request Success";
				} else {
					LogUtil.log("i", "FcommonApi=============>replyListGet", "" + json.optString("message"));
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}
		
		return result;
	}
	
	// 删除回复
	public String deleteReply(String replyId, int replyType, String parentId) {
		String result;

		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			// The current user's id from PreferenceUtils goes into the path, while parent, reply
			// and type travel as query parameters of a GET.
			authorizeUrl.append("reply/" + PreferenceUtils.getInstance().getUserObjId()
					+ "/delReply?parentId=" + parentId + "&replyId=" + replyId + "&replyType=" + replyType);
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				// Delete keeps only the code on success; no reply data or list is touched.
				if(mResponseCode == 200) {
					
					result = "Request Success";
				} else {
					LogUtil.log("i", "FcommonApi=============>replyDelete", "" + json.optString("message"));
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}

		return result;
	}
	
	// 采纳回复
	public String adoptReply(String replyId, int replyType, String helpId) {
		String result;

		if(false == ListenNetState.haveInternet()) {
			result = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e";
		} else {
			StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
			// Same request shape as deleteReply, but on the adoptReply path and with helpId in
			// place of parentId.
			authorizeUrl.append("reply/" + PreferenceUtils.getInstance().getUserObjId()
					+ "/adoptReply?helpId=" + helpId + "&replyId=" + replyId + "&replyType=" + replyType);
			
			String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
			
			try {
				JSONObject json = new JSONObject(resultJson);
				
				mResponseCode = json.optInt("result");
				if(mResponseCode == 200) {
					
					result = "Request Success";
				} else {
					LogUtil.log("i", "FcommonApi=============>replyAdopt", "" + json.optString("message"));
					result = json.optString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "\u89e3\u6790\u5f02\u5e38";
			}
		}

		return result;
	}
}
