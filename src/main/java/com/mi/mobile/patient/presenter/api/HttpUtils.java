package com.mi.mobile.patient.presenter.api;

import com.mi.mobile.patient.http.MSHttpManager;

/**
 * Static wrappers over MSHttpManager. Each returns exactly what MSHttpManager returns; callers
 * parse that as JSON.
 */
public class HttpUtils {
	public static final String METHOD_POST = "POST";
	public static final String METHOD_PUT = "PUT";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_DELETE = "DELETE";
	
	/**
	 * 构造函数
	 */
	protected HttpUtils() {}
	
	/**
	 * @param requestUrl 请求的url
	 * @param bodyInfo 请求所携带的数据
	 * @return 返回json数据
	 */
	protected static String httpPost(String requestUrl, String bodyInfo) {
		String data = MSHttpManager.openUrl(requestUrl, METHOD_POST, bodyInfo);
		return data;
	}
	
	/**
	 * @param requestUrl 请求的url
	 * @param bodyInfo 请求所携带的数据
	 * @return 返回json数据
	 */
	protected static String httpPut(String requestUrl, String bodyInfo) {
		String data = MSHttpManager.openUrl(requestUrl, METHOD_PUT, bodyInfo);
		return data;
	}
	
	/**
	 * @param requestUrl 请求的url
	 * @return 返回json数据
	 */
	protected static String httpGet(String requestUrl) {
		// GET and DELETE pass an empty string as body, not null.
		String data = MSHttpManager.openUrl(requestUrl, METHOD_GET, "");
		return data;
	}
	
	/**
	 * @param requestUrl 请求的url
	 * @return 返回json数据
	 */
	protected static String httpDelete(String requestUrl) {
		String data = MSHttpManager.openUrl(requestUrl, METHOD_DELETE, "");
		return data;
	}
	
	/**
	 * @param requestUrl 请求的url
	 * @param picPath 上传图片的路径
	 * @return 返回json数据
	 */
	protected static String httpUploadFromPath(String requestUrl, String picPath, String params) {
		// params is handed to MSHttpManager.uploadFromPath unchanged alongside the file path.
		String data = MSHttpManager.uploadFromPath(requestUrl, picPath, params);

		return data;
	}

	protected static String httpDownloadFromUrl(String downloadUrl, String localUrl, String fileName) {
		return MSHttpManager.download(downloadUrl, localUrl, fileName);
	}
}
