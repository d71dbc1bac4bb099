package com.solnovik.confpal.c.util;

import android.os.Handler;
import android.os.Looper;

import com.solnovik.confpal.c.Constants;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one request on a background thread. The listener hears from it on the main thread when
 * mode is Constants.RUNNING_ON_UI, else on that thread. POST sends params as form fields, other
 * methods append them to the query.
 */
public class AsyncRunner {

	public static void request(final int mode, final String url, final ConfpalParameters params,
			final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String resp = null;
				IOException ioe = null;
				try {
					Map<String, String> values = params == null ? null : params.getMap();
					if (Constants.HTTPMETHOD_POST.equalsIgnoreCase(httpMethod)) {
						resp = HttpUtil.request(url, Constants.HTTPMETHOD_POST, HttpUtil.encode(values));
					} else {
						resp = HttpUtil.request(HttpUtil.appendQuery(url, values), httpMethod, null);
					}
				} catch (IOException e) {
					ioe = new ConfpalException(e.getMessage(), e);
				}
				final String response = resp;
				final IOException failure = ioe;
				Runnable report = new Runnable() {
					public void run() {
						report(response, failure, listener);
					}
				};
				if (mode == Constants.RUNNING_ON_UI) {
					new Handler(Looper.getMainLooper()).post(report);
				} else {
					report.run();
				}
			}
		}.start();
	}

	// An {"exception":{"code","message"}} reply goes to onError
	private static void report(String response, IOException failure, RequestListener listener) {
		if (failure != null) {
			listener.onIOException(failure);
			return;
		}
		JSONObject ex = null;
		try {
			ex = new JSONObject(response).optJSONObject(Constants.keyRootException);
		} catch (Exception e) {
		}
		if (ex != null) {
			String msg = ex.optString("message");
			listener.onError(new ConfpalException(StringUtil.isEmpty(msg) ? ex.optString("code") : msg));
		} else {
			listener.onComplete(response);
		}
	}
}
