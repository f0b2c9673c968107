/*
 * Base for the API classes in this package: shared reply keys and message strings, plus one
 * request helper. request checks connectivity, builds the URL from ConstData.GENERAL_URL, sends
 * GET or POST and parses the reply. On result 200 it keeps the reply in mReply for the subclass to
 * read.
 */
package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;

import org.json.JSONObject;

public class BaseApi {
	public static final int PAGE_SIZE = 10;
	public static final String RESPONSE_RESULT = "result";
	public static final String RESPONSE_MESSAGE = "message";
	public static final String REQUEST_SUCCESS = "Request Success";
	public static final String ERROR_NETWORK_FAILURE = "网络连接失败，请检查网络设置";
	public static final String ERROR_PARSE_EXCEPTION = "解析异常";
	public static final String ERROR_PARAMS_EXCEPTION = "参数异常";
	protected static final String ERROR_CONNECT_EXCEPTION = "连接服务器失败";
	public static final String ERROR_NOT_LOGON = "请登录";
	public static final String ERROR_FILE_NOT_FOUND = "文件不存在";

	/**
	 * Protected, so only subclasses or classes in this package create instances.
	 */
	protected BaseApi() {
	}

	/**
	 * 最近一次 request 成功的回复
	 */
	protected JSONObject mReply;

	/**
	 * body 为 null 时发 GET，否则 POST body。result == 200 时保存回复并返回 REQUEST_SUCCESS
	 */
	protected String request(String path, String body) {
		if (!ListenNetState.haveInternet()) {
			return ERROR_NETWORK_FAILURE;
		}
		StringBuilder authorizeUrl = new StringBuilder(ConstData.GENERAL_URL).append(path);
		// For example, request("x", null) sends a GET, and request("x", "{}") POSTs the text "{}".
		String resultJson = body == null ? HttpUtils.httpGet(authorizeUrl.toString())
				: HttpUtils.httpPost(authorizeUrl.toString(), body);
		try {
			JSONObject json = new JSONObject(resultJson);
			// A missing result field reads as 0, so such a reply is treated as a failure.
			if (json.optInt(RESPONSE_RESULT) == 200) {
				mReply = json;
				return REQUEST_SUCCESS;
			}
			LogUtil.log("i", getClass().getSimpleName() + "=============>" + path, "" + json.optString(RESPONSE_MESSAGE));
			return json.optString(RESPONSE_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_PARSE_EXCEPTION;
		}
	}
}
