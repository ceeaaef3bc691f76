/*
 * Performs one blocking HTTP request and returns the response body as a UTF-8 string. It returns
 * null for a non-2xx status or any I/O failure. postToHttp sends the JSON given to the constructor
 * using the stored method, and getHttp issues a GET to the URL it is given. Both go through
 * request, which opens the connection, writes, reads, and disconnects any connection it opened.
 */
package com.zenverix.xiaoshutong.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网络请求（阻塞，在子线程中调用）；失败返回null
 */
public class HttpUitls {
	private String urlString;
	private String method;
	private JSONObject data;

	public HttpUitls() {
	}

	public HttpUitls(String urlString, String method, JSONObject data) {
		this.urlString = urlString;
		this.method = method;
		this.data = data;
	}

	// 提交json数据，返回响应内容
	public String postToHttp() {
		// A null data object sends no body.
		return request(urlString, method, data == null ? null : data.toString());
	}

	// GET请求，返回响应内容
	public String getHttp(String urlString, JSONObject params) {
		return request(urlString, "GET", null);
	}

	private static String request(String urlString, String method, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			// 10 s to connect and 20 s between reads; a timeout is an IOException and so yields
			// null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod(method);
			// With no body, or for GET, nothing is written and no Content-Type header is set.
			if (body != null && !"GET".equalsIgnoreCase(method)) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Integer division groups status codes by hundreds: 200 and 204 pass, while 301, 404
			// and 500 return null.
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			in.close();
			// The bytes are collected first and decoded once, so a multi-byte character split
			// across two reads is not garbled.
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
