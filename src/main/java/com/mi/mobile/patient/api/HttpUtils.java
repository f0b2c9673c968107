/*
 * Thin static wrappers that send requests through MSHttpManager, one per HTTP verb, plus file
 * upload and download. GET and DELETE always pass an empty body. The methods and the constructor
 * are protected, so callers are classes in this package, such as the API classes, or subclasses.
 */
package com.mi.mobile.patient.api;

import com.mi.mobile.patient.http.MSHttpManager;

/**
 * 向服务器提交数据通用类
 */
public class HttpUtils {


	public static final String METHOD_GET = "GET";
	public static final String METHOD_DELETE = "DELETE";
	public static final String METHOD_PUT = "PUT";

	public static final String METHOD_POST = "POST";


	/**
	 * No instances are meant to be created outside this package or subclasses; every method is
	 * static.
	 */
	protected HttpUtils() {
	}

	// POST
	protected static String httpPost(String url, String message) {
		return MSHttpManager.openUrl(url, METHOD_POST, message);
	}

	// PUT
	protected static String httpPut(String url, String message) {
		return MSHttpManager.openUrl(url, METHOD_PUT, message);
	}

	// GET
	protected static String httpGet(String url) {
		return  MSHttpManager.openUrl(url, METHOD_GET, "");
	}

	// DELETE
	protected static String httpDelete(String url) {
		return  MSHttpManager.openUrl(url, METHOD_DELETE, "");
	}

	/**
	 * Passes the target URL, local file path and file name straight to MSHttpManager and returns
	 * its response text.
	 */
	protected static String httpUploadFromPath(String requestURL, String filePath, String fileName) {
		return MSHttpManager.uploadFromPath(requestURL, filePath, fileName);
	}

	protected static String httpDownloadFromUrl(String downUrl,String filePath,String fileName) {
		return MSHttpManager.download(downUrl, filePath, fileName);
	}
}
