/*
 * Wraps HttpURLConnection for the app's JSON calls. openUrl gets a connection from
 * getNewURLConnection, which chooses body or no-body handling by method and uses
 * initHttpURLConnection for URL encoding, timeouts and the signed headers from
 * MSHttpSignHeaderUtil, then reads the whole reply as one string. The public methods return a
 * String, or a stream, instead of throwing for most failures. Exceptions become error JSON from
 * MSJSONBuilder, which uses the same result and message keys a server reply uses. openUrl also
 * reads the reply's result code and sends an app-wide broadcast for the three codes listed below.
 */
package com.mi.mobile.patient.http;

import android.content.Intent;

import com.mi.mobile.patient.BaseApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网络请求类,封装了对Http网络基本操作
 */
public class MSHttpManager {
	/**
	 * Charset used both to percent-encode non-ASCII URL characters and to build the response
	 * string.
	 */
	private static final String URLCODE = "UTF-8";

	public MSHttpManager() {

	}

	/**
	 * 对HTTP网络请求操作
	 * 
	 * @param requestUrl
	 *            该请求所需要调取的url地址
	 * @param method
	 *            请求的方法
	 * @param bodyInfo
	 *            请求的body参数
	 * @return 该请求返回的data
	 */
	public static String openUrl(String requestUrl, String method,
			String bodyInfo) {
		String msg = "";
		MSLogUtil.log("i", "requestUrl===========>>", requestUrl);
		try {
			// If method is not PUT, POST, GET or DELETE the connection comes back null, so
			// readResponseMsg throws NullPointerException and the last catch returns the 402
			// "Exception异常" JSON.
			HttpURLConnection httpURLConnection = getNewURLConnection(
					requestUrl, method, bodyInfo);
			// 读取输入流
			msg = readResponseMsg(httpURLConnection);
			httpURLConnection.disconnect();
			try {
				// A reply that is not a JSON object throws here and is only printed, and msg is
				// still returned unchanged; optInt gives 0 when the result key is absent, so such
				// replies send no broadcast.
				JSONObject responsePayLoad = new JSONObject(msg);
				int result = responsePayLoad.optInt(MSRequestParams.RESPONSE_RESULT);
				// 1000: 需要重新登录, 1001: 需要升级, 1002: 密码错误
				if (result == 1000) {
					Intent inten = new Intent("BROADCAST_APP_RELOGON");
					// Sent through the application instance, so the broadcast does not depend on
					// which screen made the request.
					BaseApplication.getInstance().sendBroadcast(inten);
				} else if (result == 1001) {
					Intent inten = new Intent("BROADCAST_APP_UPGRADE");
					BaseApplication.getInstance().sendBroadcast(inten);
				} else if (result == 1002) {
					Intent inten = new Intent("BROADCAST_APP_ERRROR_PWD");
					BaseApplication.getInstance().sendBroadcast(inten);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			MSLogUtil.log("i", "HttpManager", msg);
		} catch (EOFException e) {
			msg = MSJSONBuilder
					.toErrorJSONString(402,
							"URL协议、格式或者路径错误");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			MSLogUtil
					.log("i",
							"HttpManager",
							"AndroidHttpUitl-->httpConnection-->MalformedURLExceptionURL协议、格式或者路径错误");
			msg = MSJSONBuilder
					.toErrorJSONString(402,
							"URL协议、格式或者路径错误");
		} catch (IOException e) {
			// HttpURLConnection.getInputStream throws IOException for HTTP error statuses, so a
			// server error reply ends here as 402 "网络错误,请重试" and its body is not returned.
			e.printStackTrace();
			MSLogUtil.log("i", "HttpManager",
					"AndroidHttpUitl-->httpConnection-->IOExceptionIO异常");
			msg = MSJSONBuilder.toErrorJSONString(
					402, "网络错误,请重试");
		} catch (Exception e) {
			MSLogUtil.log("i", "HttpManager",
					"AndroidHttpUitl-->httpConnection-->Exception异常");
			e.printStackTrace();
			msg = MSJSONBuilder.toErrorJSONString(
					402, "Exception异常");
		}
		return msg;
	}

	/**
	 * 获取HttpURLConnection对象
	 * 
	 * @param requestUrl
	 *            Http请求地址
	 * @param method
	 *            请求方法
	 * @param bodyInfo
	 *            请求的body参数
	 * @return HttpURLConnection对象
	 * @throws IOException
	 */
	private static HttpURLConnection getNewURLConnection(String requestUrl,
			String method, String bodyInfo) throws IOException {
		HttpURLConnection httpURLConnection = null;
		// A null method throws NullPointerException here, which openUrl's last catch turns into an
		// error JSON.
		if (method.equals("PUT") || method.equals("POST")) {
			httpURLConnection = initHttpURLConnection(requestUrl, method);
			// 允许写出
			httpURLConnection.setDoOutput(true);

			// 允许读入，默认为允许输入，可不写
			httpURLConnection.setDoInput(true);
			// 不允许缓存
			httpURLConnection.setUseCaches(false);
			// 是否自动执行 http 重定向，默认为true 可不写
			httpURLConnection.setInstanceFollowRedirects(true);
			httpURLConnection.connect();
			// Headers were already set by initHttpURLConnection, so connecting first is allowed;
			// the body is always encoded as UTF-8, and a null bodyInfo throws NullPointerException
			// here.
			byte[] bypes = bodyInfo.getBytes("utf-8");
			DataOutputStream outStream = new DataOutputStream(
					httpURLConnection.getOutputStream()); // 获取输出流
			outStream.write(bypes); // 输出字节
			outStream.flush();
			outStream.close();
		} else if (method.equals("GET") || method.equals("DELETE")) {
			// The StringBuilder only copies requestUrl; GET and DELETE send no body, so any
			// parameters must already be in the URL.
			StringBuilder params = new StringBuilder(requestUrl);
			httpURLConnection = initHttpURLConnection(params.toString(), method);
			// 连接上Http网络地址
			httpURLConnection.connect();
		}
		return httpURLConnection;
	}

	/**
	 * 初始化HttpURLConnection对象
	 * 
	 * @param requestUrl
	 *            Http请求地址
	 * @param method
	 *            请求方法
	 * @return HttpURLConnection对象
	 * @throws IOException
	 */
	private static HttpURLConnection initHttpURLConnection(String requestUrl,
			String method) throws IOException {
		// 创建一个URl给定的对象
		// Non-ASCII characters (unencoded search words) go out percent-encoded in UTF-8, as Android's HttpURLConnection sends them.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[^\\x00-\\x7f]+").matcher(requestUrl);
		// Each run of non-ASCII characters is replaced by its UTF-8 percent-encoding, while ASCII,
		// including spaces, is left as is: for example "q=é" becomes "q=%C3%A9". The replacement
		// holds only % and hex digits, so appendReplacement never meets its special $ or \
		// characters.
		StringBuffer ascii = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(ascii, java.net.URLEncoder.encode(m.group(), URLCODE));
		}
		URL url = new URL(m.appendTail(ascii).toString());
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		// 设置请求方法，必须大写
		httpURLConnection.setRequestMethod(method);
		// 设置请求响应超时时间
		httpURLConnection.setReadTimeout(30 * 1000);
		// 设置请求连接超时时间
		httpURLConnection.setConnectTimeout(15 * 1000);
		// 设置请求头属性
		httpURLConnection
				.setRequestProperty(
						"User-Agent",
						MSRequestParams.PARAMS_AGENT);
		// setSignHeader adds the API, AUTH, DATE and content headers, sets User-Agent again to the
		// same value and returns the same connection; it must run before connect(), since headers
		// cannot be set afterwards.
		httpURLConnection = MSHttpSignHeaderUtil
				.setSignHeader(httpURLConnection);
		return httpURLConnection;
	}

	/**
	 * 读取HttpURLConnection请求返回信息
	 * 
	 * @param httpURLConnection
	 *            HttpURLConnection对象
	 * @return 请求返回的内容
	 * @throws IOException
	 */
	private static String readResponseMsg(HttpURLConnection httpURLConnection)
			throws IOException {
		String resultStr = "请求异常";
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				httpURLConnection.getInputStream()));
		if (reader != null) {
			StringBuffer countTaskStr = new StringBuffer();
			String line;
			// Lines are appended without their line breaks, so a reply {"a":1} spread over three
			// lines comes back as the single line {"a":1}.
			while ((line = reader.readLine()) != null) {
				countTaskStr.append(line);
			}
			reader.close();
			resultStr = new String(countTaskStr.toString().getBytes(),
					MSHttpManager.URLCODE);
		}
		return resultStr;
	}

	/**
	 * 根据path上传文件
	 * 
	 * @param requestUrl
	 *            字符串访问数据
	 * @param filepath
	 *            要发布的文件的路径
	 * @return 上传返回的数据，失败时返回错误信息的JSON
	 */
	public static String uploadFromPath(String requestUrl, String filepath,
			String fileName) {
		String foo = "";
		// A null path gives a 404 error JSON and a missing or zero-length file a 401 one; only an
		// existing, non-empty file reaches MSHttpUploader, whose reply string is returned as is.
		if (filepath == null)
			foo = MSJSONBuilder.toErrorJSONString(
					404, "file not found");
		else {
			File file = new File(filepath);
			if (!file.exists() || file.length() == 0)
				foo = MSJSONBuilder.toErrorJSONString(401, "读取文件失败");
			else {
				MSLogUtil.log("i", "uploadFromPath===========>>>>>>filepath",
						"filepath=" + filepath);
				MSLogUtil.log("i", "uploadFromPath===========>>>>>>fileSize",
						"fileSize=" + file.length());
				foo = MSHttpUploader.uploadFile(requestUrl, file);
			}
		}
		return foo;
	}

	/**
	 * 根据URL，GET方式下载文件
	 * 
	 * @param requestUrl
	 *            字符串访问数据
	 * @param filePath
	 *            要保存的到磁盘的路径
	 * @param fileName
	 *            要保存到磁盘的文件名
	 * @return 下载返回的结果，失败时返回错误信息的JSON
	 */
	public static String download(String requestUrl, String filePath,
			String fileName) {
		String msg = "";
		try {
			// Opens a GET connection with an empty body and hands both it and the URL to
			// MSHttpDownloader.downFile, whose string becomes the result; exceptions map to the
			// same 402 error JSONs as in openUrl.
			HttpURLConnection httpURLConnection = getNewURLConnection(
					requestUrl, "GET", "");
			MSHttpDownloader fileUtil = new MSHttpDownloader();
			msg = fileUtil.downFile(requestUrl, filePath, fileName,
					httpURLConnection);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			MSLogUtil
					.log("i",
							"HttpManager",
							"AndroidHttpUitl-->httpConnection-->MalformedURLExceptionURL协议、格式或者路径错误");
			msg = MSJSONBuilder
					.toErrorJSONString(402,
							"URL协议、格式或者路径错误");
		} catch (IOException e) {
			e.printStackTrace();
			MSLogUtil.log("i", "HttpManager",
					"AndroidHttpUitl-->httpConnection-->IOExceptionIO异常");
			msg = MSJSONBuilder.toErrorJSONString(
					402, "网络错误,请重试");
		} catch (Exception e) {
			MSLogUtil.log("i", "HttpManager",
					"AndroidHttpUitl-->httpConnection-->Exception异常");
			e.printStackTrace();
			msg = MSJSONBuilder.toErrorJSONString(
					402, "Exception异常");
		}
		return msg;
	}

	/**
	 * Stream variant of download: only MalformedURLException is caught and logged, in which case
	 * null is returned, while other IOExceptions from connecting reach the caller.
	 */
	public static InputStream download(String requestUrl) throws IOException {
		InputStream instream = null;
		try {
			HttpURLConnection httpURLConnection = getNewURLConnection(
					requestUrl, "GET", "");
			MSHttpDownloader fileUtil = new MSHttpDownloader();
			instream = fileUtil.getInputStreamFromURL(requestUrl,
					httpURLConnection);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			MSLogUtil
					.log("i",
							"HttpManager",
							"AndroidHttpUitl-->httpConnection-->MalformedURLExceptionURL协议、格式或者路径错误");
		}
		return instream;
	}

}
