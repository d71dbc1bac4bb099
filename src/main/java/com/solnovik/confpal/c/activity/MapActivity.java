/*
 * Chooses one of three map views from the launching intent and shows it in a single WebView. An
 * address extra wins and loads a web map page. Otherwise a location extra shows that location's
 * floor map with a red frame. Otherwise every configured floor map is listed and the first one is
 * shown. Floor maps go through showFloorMap, which checks the map, shows the shared loading dialog
 * and starts LoadFloorMapTask. The task resolves the image path off the UI thread and builds the
 * page in onPostExecute, which must dismiss that dialog.
 */
package com.solnovik.confpal.c.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.util.List;

/**
 * Maps. With extra address it shows that address on a web map (navigation). With extra location
 * it shows the location's floor map with the room or booth framed. Otherwise it lists the floor
 * maps and shows the chosen one.
 */
public class MapActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "MapActivity";

	/**
	 * Set in onCreate once the base setup succeeds and used later by
	 * LoadFloorMapTask.onPostExecute; it stays null if initialize fails.
	 */
	private WebView webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When the base setup fails, the activity does nothing more, so no views are looked up and
		// no map is loaded.
		if (!super.initialize(savedInstanceState, R.layout.webviewinfo_map, R.string.btn_maps)) {
			return;
		}
		webView = (WebView) findViewById(R.id.webViewMap);
		webView.getSettings().setBuiltInZoomControls(true);
		// Wide viewport plus overview mode open a large floor-map image zoomed out to the screen
		// width; the built-in zoom controls then let the user zoom in.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// A title passed by the caller takes precedence over the location name set below.
		if (paramTitle != null) {
			titleView.setText(paramTitle);
		}

		String address = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.address");
		Location location = (Location) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.location");
		// A value that already looks like a URL is loaded unchanged; anything else becomes a
		// Google Maps query, e.g. "Room 5" is encoded to "Room%205" and appended after q=.
		if (StringUtil.isNotEmpty(address)) {
			Utilities.embedWebView(this, webView, StringUtil.isAUrl(address) ? address
					: "https://maps.google.com/maps?q=" + Uri.encode(address));
		} else if (location != null) {
			if (paramTitle == null && StringUtil.isNotEmpty(location.getLocName())) {
				titleView.setText(location.getLocName());
			}
			// If the lookup yields null, showFloorMap shows the no-file toast instead of loading
			// anything.
			showFloorMap(Configuration.findFloorMapById(location.getFloormapId()), location);
		} else {
			List<FloorMap> maps = Configuration.loadFloorMaps();
			TableLayout table = (TableLayout) findViewById(R.id.webViewMapTL);
			// one row per floor map when there are several
			for (int i = 0; maps.size() > 1 && i < maps.size(); i++) {
				// The size check sits in the loop condition, so with zero or one map no rows are
				// added; with three maps three rows are added and the first map is shown below
				// without a tap.
				final FloorMap map = maps.get(i);
				TableRow row = new TableRow(this);
				TextView tv = new TextView(this);
				tv.setPadding(10, 10, 10, 10);
				tv.setText(map.getName());
				row.addView(tv);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// No location is passed, so a map picked from the list is shown without a
						// frame.
						showFloorMap(map, null);
					}
				});
				table.addView(row);
			}
			// An empty list passes null, which showFloorMap turns into the no-file toast.
			showFloorMap(maps.size() > 0 ? maps.get(0) : null, null);
		}
	}

	/**
	 * Checks the map before doing any work, so a null map or an empty file path shows a toast and
	 * leaves no dialog open. Otherwise it replaces the shared loadingDialog with a new one and
	 * hands the file path to a task whose onPostExecute dismisses it.
	 */
	private void showFloorMap(FloorMap map, Location location) {
		if (map == null || StringUtil.isEmpty(map.getFilePath())) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TIPS_NO_FILE_IN_DB), Toast.LENGTH_LONG).show();
			return;
		}
		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();
		new LoadFloorMapTask(location).execute(map.getFilePath());
	}

	/**
	 * Holds the location to frame, or null for a plain map; doInBackground receives the file path
	 * as its single argument.
	 */
	private class LoadFloorMapTask extends AsyncTask<String, Integer, String> {
		private Location location;

		LoadFloorMapTask(Location location) {
			this.location = location;
		}

		@Override
		protected String doInBackground(String... fileName) {
			try {
				// Any exception while resolving the path becomes null, which onPostExecute reports
				// with the same no-file toast.
				return DataLoader.sgetImagePathVendor(fileName[0]);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			// Dismissed first so the dialog closes on both the failure path and the success path.
			loadingDialog.dismiss();
			if (path == null) {
				Toast.makeText(MapActivity.this, I18nUtil.getStr(MapActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB), Toast.LENGTH_LONG).show();
				return;
			}
			// the image at its own size, the location framed in image pixels
			String html = "<html><body style='margin:0'><div style='position:relative'><img src='file://" + path + "'/>";
			// The zero body margin and the relatively positioned wrapper make the frame's left and
			// top count from the image's top-left corner.
			if (location != null) {
				// Width and height are raised to at least 20 pixels, so a tiny or zero-sized
				// location still gets a visible frame; e.g. x 100, y 50, width 8, height 40 gives
				// a 20 by 40 frame at 100,50.
				html += String.format("<div style='position:absolute;left:%dpx;top:%dpx;width:%dpx;height:%dpx;border:3px solid red'></div>",
						location.getX(), location.getY(), Math.max(location.getWidth(), 20), Math.max(location.getHeight(), 20));
			}
			html += "</div></body></html>";
			webView.getSettings().setAllowFileAccess(true);
			webView.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
		}
	}
}
