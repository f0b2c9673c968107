/*
 * Reads the response body of an HttpURLConnection that the caller has already opened; urlStr is
 * passed along but never used to connect. download returns the body as text. downFile saves it
 * through MSFile and reports the result as a JSON string from MSJSONBuilder with code 200 or 402.
 */
package com.mi.mobile.patient.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class MSHttpDownloader {
	/**
	 * 下载String数据
	 */
	protected String download(String urlStr, HttpURLConnection urlConn) {
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String temp = null;
			// readLine drops line endings, so a body of "a\nb" becomes "ab". If an exception
			// occurs, the text read so far is returned.
			while ((temp = buffer.readLine()) != null) {
				sb.append(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 下载文件
	 */
	protected String downFile(String urlStr, String path, String fileName,
			HttpURLConnection urlConn) {
		InputStream inputStream = null;
		try {
			MSFile myFile = new MSFile(path);
			// An existing file returns code 402 before the connection stream is touched.
			if (myFile.isFileExist(fileName)) {
				return MSJSONBuilder.toErrorJSONString(
						402, "文件已经存在");
			} else {
				inputStream = getInputStreamFromURL(urlStr, urlConn);
				File resultFile = myFile.write2SDFromInput(path, fileName,
						inputStream);
				if (resultFile != null) {
					// Success is also built with toErrorJSONString, using code 200.
					return MSJSONBuilder.toErrorJSONString(200,
							"文件下载成功");
				} else {
					return MSJSONBuilder.toErrorJSONString(
							402, "文件下载出错");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return MSJSONBuilder.toErrorJSONString(
					402, "文件下载出错");
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取InputStream
	 */
	protected InputStream getInputStreamFromURL(String urlStr,
			HttpURLConnection urlConn) throws IOException {
		InputStream inputStream = null;
		try {
			// Only MalformedURLException is caught here; other IOExceptions go up to the catch in
			// downFile.
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

}
