package com.solnovik.confpal.c.util;

import android.util.Log;

import com.solnovik.confpal.c.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls to the conference server. A path without http:// or https:// is taken
 * relative to Constants.get_SERVER_ROOT().
 */
public class HttpUtil {
	public static final String LOG_PREFIX_CONFPAL = "HttpUtil";
	private static final int TIMEOUT = 30000;

	/** The body, or null on any failure. */
	public static String httpGet(String url) {
		try {
			return request(url, Constants.HTTPMETHOD_GET, null);
		} catch (IOException e) {
			Log.e(LOG_PREFIX_CONFPAL, "httpGet " + url + ": " + e.getMessage());
			return null;
		}
	}

	/** Posts values as form fields; the body, or null on any failure. */
	public static String httpPost(String url, Map<String, String> values) {
		try {
			return request(url, Constants.HTTPMETHOD_POST, encode(values));
		} catch (IOException e) {
			Log.e(LOG_PREFIX_CONFPAL, "httpPost " + url + ": " + e.getMessage());
			return null;
		}
	}

	/** The unread body, or null when the request fails or is not answered with 2xx. */
	public static InputStream httpGetStream(String url, Map<String, String> params) {
		try {
			HttpURLConnection conn = open(appendQuery(url, params), Constants.HTTPMETHOD_GET);
			if (conn.getResponseCode() / 100 == 2) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.e(LOG_PREFIX_CONFPAL, "httpGetStream " + url + ": " + e.getMessage());
		}
		return null;
	}

	/** Uploads one local file as a multipart part "file"; the body, or null on any failure. */
	public static String httpPostFile(String url, String localPath) {
		String boundary = "----confpal" + System.currentTimeMillis();
		try {
			File file = new File(localPath);
			HttpURLConnection conn = open(url, Constants.HTTPMETHOD_POST);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} catch (IOException e) {
			Log.e(LOG_PREFIX_CONFPAL, "httpPostFile " + url + ": " + e.getMessage());
			return null;
		}
	}

	/** Sends one request, with form (if not null) as a url-encoded body, and returns the body. */
	static String request(String url, String method, String form) throws IOException {
		HttpURLConnection conn = open(url, method);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		return readBody(conn);
	}

	static String appendQuery(String url, Map<String, String> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + encode(params);
	}

	static String encode(Map<String, String> values) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String v = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		if (!StringUtil.isAUrl(url)) {
			url = Constants.get_SERVER_ROOT() + url;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	// getInputStream throws for an HTTP error status
	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			copy(in, buf);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
	}
}
