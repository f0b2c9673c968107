/*
 * Sends a user's like, favorite and forward actions on content, and deletes favorites, each with a
 * blocking GET. optionGet first records an analytics event chosen from the stamp and type, then
 * checks the network and calls the interact endpoint. collectDelete, on success, broadcasts
 * BROADCAST_COLLECT_DELETE with the type and id so that open lists can drop the item. Neither
 * method checks the login; the user id comes straight from PreferenceUtils.
 */
package com.mi.mobile.patient.api;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.umeng.UmengUtil;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/** 用户 赞、收藏 */
public class OptionApi extends BaseApi {

	/**
	 * Shared by both methods, so it reflects whichever call finished last.
	 */
	private int mResponseCode = 200;

	public OptionApi() {
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * 用户 赞、收藏、转发
	 * 
	 * @param id
	 *            资讯、动态、帮助id
	 * @param type
	 *            请求类型：1为赞，2为收藏，3为转发
	 * @param stamp
	 *            标签：1为资讯，6为动态，7为帮助
	 * */
	public String optionGet(String id, final int type, int stamp) {

		// Only a few pairs log an event. For example, stamp 6 with type 1 logs "dynamic_praise",
		// while stamp 1 or 7 with type 1 logs nothing. Any stamp other than 1, 6 or 7 logs
		// nothing.
		switch (stamp) {
		case 1:// 资讯
			if (type == 2) {
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),"info_collect");// 友盟统计数据
			}else if(type==3){
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),"info_forward");// 友盟统计数据
			}
			
			break;
		case 6:// 动态
			if (type == 1) {
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),"dynamic_praise");// 友盟统计数据
			} else if (type == 2) {
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),"dynamic_collect");// 友盟统计数据
			}else if(type==3){
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),"dynamic_forward");// 友盟统计数据
			}
			
			break;
		case 7:// 帮助
			if (type == 2) {
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),"help_collect");// 友盟统计数据
			}else if(type==3){
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),"help_forward");// 友盟统计数据
			}
			break;
		}

		// The event above is already recorded even when the request stops here because there is no
		// network.
		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("marklink/" + PreferenceUtils.getInstance().getUserObjId()
				+ "/interact");
		String param = "?id=" + id + "&type=" + type + "&stamp=" + stamp;// type为1时是点赞，2是收藏
		authorizeUrl.append(param);

		// 发送请求
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject obj = new JSONObject(resultJson);
			mResponseCode = obj.optInt("result");// 返回值
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				return "Request Success";
			} else {
				LogUtil.log("i", "optionApi=============>optionGet", ""
						+ obj.optString("message"));
				return obj.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}

	/**
	 * 用户 删除收藏
	 * 
	 * @param type
	 *            收藏所属的模块类型
	 * @param id
	 *            收藏对象的id
	 * */
	public String collectDelete(final int type, String id) {

		if (!ListenNetState.haveInternet()) {
			return "网络连接失败，请检查网络设置";
		}

		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL);
		authorizeUrl.append("user/" + PreferenceUtils.getInstance().getUserObjId()
				+ "/delUserMark");
		// The favorite's id is sent as "markIds".
		String param = "?markIds=" + id + "&type=" + type;
		authorizeUrl.append(param);

		// 发送请求
		String resultJson = HttpUtils.httpGet(authorizeUrl.toString());
		try {
			JSONObject obj = new JSONObject(resultJson);
			mResponseCode = obj.optInt("result");// 返回值
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				// The receivers get "type" as an int extra and "id" as a String extra, matching
				// the arguments that were deleted.
				Intent deletIntent = new Intent(
						"BROADCAST_COLLECT_DELETE");
				deletIntent.putExtra("type", type);
				deletIntent.putExtra("id", id);
				BaseApplication.getInstance().sendBroadcast(deletIntent);
				return "Request Success";
			} else {
				LogUtil.log("i", "optionApi=============>collectDelete", ""
						+ obj.optString("message"));
				return obj.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "解析异常";
		}
	}

}
