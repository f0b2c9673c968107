/*
 * Runs one download per thread. It creates the target's parent folders, opens a connection with a
 * 10 second connect timeout and a 20 second read timeout, checks the HTTP status, and copies the
 * body into the file in 8 KB chunks. Both streams are closed in finally before onDownloadFinished,
 * so the listener sees a closed file whatever the outcome. Any Exception, from URL parsing to
 * writing, is caught and logged, and the finish callback still follows.
 */
package com.mi.mobile.patient.sdk.live.lib.http.download;

import android.util.Log;

import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载线程: copies url (http, https or file://) into filePath, making the parent folders.
 * The listener is called on this thread, as the callers read it:
 * onDownloadProgress(url, total, downloaded, requestId) for each chunk (total is -1 when the
 * length is unknown), then once onDownloadFinished(state, url, filePath, requestId), with state
 * STATE_SUCCESS (1) when the whole body was saved and STATE_FAILED (0) otherwise (bad url,
 * HTTP status other than 200, I/O error). A failed download may leave a partial file; the
 * callers delete it. flag is the caller's tag ("1" or ""), only logged.
 */
public class LiveFileDownloadThread extends Thread {

	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAILED = 0;
	private static final String TAG = "LiveFileDownloadThread";

	private String flag;
	private String url;
	private String filePath;
	private LiveOnDownloadListener listener;
	private int requestId;

	public LiveFileDownloadThread(String flag, String url, String filePath, LiveOnDownloadListener listener, int requestId) {
		this.flag = flag;
		this.url = url;
		this.filePath = filePath;
		this.listener = listener;
		this.requestId = requestId;
	}

	@Override
	public void run() {
		int state = STATE_FAILED;
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				// If the folders cannot be created, the FileOutputStream below throws and the
				// download ends as failed.
				file.getParentFile().mkdirs();
			}
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode());
			}
			// -1 when no Content-Length is sent; it is passed unchanged to every progress call.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len, downloaded = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// Running byte count: a 20000-byte body whose reads fill the buffer gives progress
				// calls at 8192, 16384 and 20000.
				downloaded += len;
				if (listener != null) {
					listener.onDownloadProgress(url, total, downloaded, requestId);
				}
			}
			out.flush();
			// The state becomes success only after the last chunk has been written and flushed; an
			// exception anywhere before this keeps it at failed.
			state = STATE_SUCCESS;
		} catch (Exception e) {
			Log.e(TAG, "下载失败(" + flag + ")：" + url + " " + e);
		} finally {
			close(in);
			close(out);
		}
		if (listener != null) {
			listener.onDownloadFinished(state, url, filePath, requestId);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
