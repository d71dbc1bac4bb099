package com.solnovik.confpal.c.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.activity.BizCardEditActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class Utilities {
	public static final String LOG_PREFIX_CONFPAL = "Utilities";
	// Base of pages whose pictures are file:///android_asset/ or file:///android_res/ URLs
	private static final String LOCAL_PIC_BASE_URL = "file:///android_asset/";

	/** First line of a private file, null when there is none. */
	public static String readLineFromFile(Context ctx, String name) throws IOException {
		if (!ctx.getFileStreamPath(name).exists()) {
			return null;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(ctx.openFileInput(name), "UTF-8"));
		try {
			return br.readLine();
		} finally {
			br.close();
		}
	}

	/** Replaces a private file with one line. */
	public static void writeLineToFile(Context ctx, String name, String line) throws IOException {
		OutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			out.write((line == null ? "" : line).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String loadAsset(AssetManager am, String name) throws IOException {
		return readAll(am.open(name));
	}

	public static String loadRaw(Context ctx, int resId) throws IOException {
		return readAll(ctx.getResources().openRawResource(resId));
	}

	public static boolean isConnect(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when this app's process is no longer in the foreground. */
	public static boolean isInBackground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo p : procs) {
				if (p.processName.equals(ctx.getPackageName())) {
					return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** Largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0 && (options.outHeight > reqHeight || options.outWidth > reqWidth)) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(Context ctx, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** boundsStream is read for the size only, imageStream for the picture; both are closed. */
	public static Bitmap decodeSampledBitmapFromStream(InputStream boundsStream, InputStream imageStream, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(boundsStream, null, opts);
			opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeStream(imageStream, null, opts);
		} finally {
			try {
				boundsStream.close();
				imageStream.close();
			} catch (IOException e) {
			}
		}
	}

	/** A picked image that is no local file (e.g. a gallery content uri); null when unreadable. */
	public static Bitmap loadWebImageFromGallery(Context ctx, Uri uri, int reqWidth, int reqHeight) {
		try {
			return decodeSampledBitmapFromStream(ctx.getContentResolver().openInputStream(uri),
					ctx.getContentResolver().openInputStream(uri), reqWidth, reqHeight);
		} catch (Exception e) {
			return null;
		}
	}

	/** Local file path of a file or media uri, null when it has none. */
	public static String getFilePathFromUri(Context ctx, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		try {
			Cursor c = ctx.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		} catch (Exception e) {
		}
		return path;
	}

	/** Loads a url. */
	public static void embedWebView(Context ctx, WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	/**
	 * Loads a web page, showing progress. The LinkedIn sign-in callback and the go-back link end
	 * the hosting activity; the callback returns oauth_token and oauth_verifier as a result.
	 */
	public static void embedWebView(final Context ctx, WebView webView, String url, final ProgressBar progressBar) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progressBar != null) {
					progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Activity activity = (Activity) ctx;
				if (url.startsWith(BizCardEditActivity.callbackUrl)) {
					Uri uri = Uri.parse(url);
					Intent data = new Intent();
					data.putExtra("com.solnovik.confpal.c.util.oauth_token", uri.getQueryParameter("oauth_token"));
					data.putExtra("com.solnovik.confpal.c.util.oauth_verifier", uri.getQueryParameter("oauth_verifier"));
					data.putExtra("com.solnovik.confpal.c.util.callbackUrl", url);
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
					return true;
				}
				if (url.startsWith(Constants.URL_SPECIAL_GO_BACK)) {
					activity.finish();
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(url);
	}

	/** Shows data, encoded as encoding (e.g. base64), of type mimeType. */
	public static void embedWebView(Context ctx, WebView webView, String data, String mimeType, String encoding) {
		webView.loadData(data, mimeType, encoding);
	}

	/** Shows html whose pictures are local asset or resource files. */
	public static void embedWebViewWithLocalPic(Context ctx, WebView webView, String html, String mimeType, String encoding) {
		webView.getSettings().setAllowFileAccess(true);
		webView.loadDataWithBaseURL(LOCAL_PIC_BASE_URL, html, mimeType, encoding, null);
	}

	/** The About page, shown like other pages with local pictures. */
	public static void embedWebViewWithLocalPicForAbout(Context ctx, WebView webView, String html, String mimeType, String encoding) {
		embedWebViewWithLocalPic(ctx, webView, html, mimeType, encoding);
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
