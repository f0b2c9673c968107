/*
 * Sends one file as a multipart/form-data POST and returns the response body as a string. Every
 * failure becomes an MSJSONBuilder error JSON with code 402, so callers always get a string to
 * parse. The body is written in three steps. First comes a part header naming the field "file"
 * with the file's guessed type. Then the raw file bytes follow in 8 KB chunks, and finally the
 * closing boundary.
 */
package com.mi.mobile.patient.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件上传：multipart/form-data 的 POST，只有一个名为 "file" 的文件段。
 * 返回服务器的响应内容（成功时形如 {"result":200,"fileNames":["..."]}），失败时返回错误信息的JSON。
 */
public class MSHttpUploader {

	/**
	 * This text separates the parts of the body. The closing marker is the same text with "--"
	 * added before and after.
	 */
	private static final String BOUNDARY = "----MSFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	public static String uploadFile(String requestUrl, File file) {
		String msg;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(60 * 1000);
			conn.setConnectTimeout(15 * 1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// 签名头与普通请求一致，Content-Type 换成 multipart
			MSHttpSignHeaderUtil.setSignHeader(conn);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// The type is guessed only from the file name. An unknown extension falls back to
			// application/octet-stream.
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			StringBuilder head = new StringBuilder();
			head.append("--").append(BOUNDARY).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: ").append(mime == null ? "application/octet-stream" : mime).append(LINE_END);
			// The blank line ends the part headers; every byte after it is file content.
			head.append(LINE_END);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The CRLF ends the file part. The boundary with a trailing "--" tells the server that
			// no more parts follow.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// For status 400 and above, the error stream is read, because getInputStream throws on
			// such codes. The error stream can be null, which leaves the body empty.
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				is.close();
			}
			msg = bos.toString("UTF-8");
			// An error status with an empty body becomes an error JSON that includes the status;
			// for example, 500 gives "上传失败(500)". An error status with a non-empty body is
			// returned unchanged.
			if (code >= 400 && msg.length() == 0) {
				msg = MSJSONBuilder.toErrorJSONString(402, "上传失败(" + code + ")");
			}
			MSLogUtil.log("i", "MSHttpUploader", msg);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			msg = MSJSONBuilder.toErrorJSONString(402, "URL协议、格式或者路径错误");
		} catch (IOException e) {
			e.printStackTrace();
			msg = MSJSONBuilder.toErrorJSONString(402, "网络错误,请重试");
		} catch (Exception e) {
			e.printStackTrace();
			msg = MSJSONBuilder.toErrorJSONString(402, "Exception异常");
		} finally {
			// Disconnects on every path, including the exception paths.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return msg;
	}
}
