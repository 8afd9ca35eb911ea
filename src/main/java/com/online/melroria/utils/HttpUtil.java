/*
 * Sends a form-encoded POST and reads the whole reply as a string, decoded with the same encoding
 * as the request. Any exception or a status other than 200 gives null, and the connection is
 * disconnected in every case.
 */
package com.online.melroria.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	/**
	 * Posts params as a form and returns the response body, or null when the request fails.
	 */
	public static String sendPostRequest(String url, Map<String, String> params, String encoding, Context context) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Empty params send an empty body.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Only values are URL-encoded; keys are appended as given. Example: {q="a b"} in
				// UTF-8 becomes q=a+b. A null value throws inside URLEncoder, and the method
				// returns null.
				body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encoding));
			}
			byte[] data = body.toString().getBytes(encoding);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 15 s per read; a timeout is an exception here, so the result is
			// null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			// The whole body is buffered in memory before decoding, so a multi-byte character
			// split across reads still decodes correctly.
			return result.toString(encoding);
		} catch (Exception e) {
			LogUtil.print(Constant.TAG, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
