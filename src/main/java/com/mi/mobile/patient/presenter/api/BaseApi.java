package com.mi.mobile.patient.presenter.api;

/**
 * Shared response keys and error texts. API methods return REQUEST_SUCCESS, one of these texts, or
 * the server's own message.
 */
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
}
