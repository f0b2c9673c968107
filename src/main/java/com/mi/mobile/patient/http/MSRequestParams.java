/*
 * Holds the header values sent with each request and the response keys that openUrl reads and
 * MSJSONBuilder writes.
 */
package com.mi.mobile.patient.http;

/**
 * 请求的json格式内容
 */
public class MSRequestParams {
	/** params 内容 */
	public static final String API_VERSION = "1";
	public static final String PARAMS_AGENT = "patient-client/Android";
	
	public static final String RESPONSE_MESSAGE = "message";
	public static final String RESPONSE_RESULT = "result";
}
