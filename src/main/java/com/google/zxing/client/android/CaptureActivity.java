/*
 * Scans one camera frame for a QR code on a background task, records every scan, then either
 * checks the user in to the session passed in the intent or opens the attendee, exhibitor or
 * session the code points to. onCreate sends a user without a positive id to LoginActivity,
 * passing the session id so login can return to the scanner in the same mode. onResume and taps on
 * the preview call scan, which runs one DecodeFrame at a time. DecodeFrame shows the frame and
 * hands any decoded text to handleScan, which uses parseCode to read type, id and conference
 * before recording and routing.
 */
package com.google.zxing.client.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.activity.AttendeeDetailActivity;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.ExhibitorDetailActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.ProgramDetailActivity;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The QR scanner. It decodes the camera frame and records the scan as captured data. Opened with a
 * session_id it checks the user in to that session; otherwise it opens the scanned attendee,
 * exhibitor or session. A tap on the preview scans again.
 */
public class CaptureActivity extends BaseActivity {

	/**
	 * Marker that precedes the JSON payload in a code this app generates. parseCode finds it with
	 * a plain indexOf after URL-decoding, so the prefix must match the generator's URL exactly.
	 */
	private static final String QRCODE_DATA = Constants.URL_PREFIX_GEN_QRCODE + "?data=";
	// Capture target type by TYPE_QRCODE_ value (index 0 is anything not from this app)
	private static final int[] CAPTURE_TYPES = { Constants.CAPTURE_TYPE_GENERAL, Constants.CAPTURE_TYPE_EXHIBITOR,
			Constants.CAPTURE_TYPE_USER, Constants.CAPTURE_TYPE_SESSION, Constants.CAPTURE_TYPE_CONFERENCE,
			Constants.CAPTURE_TYPE_QRCODE };

	/**
	 * The logged-in user from the intent extra. onCreate leaves this screen when it is not
	 * positive, so every later step can treat it as a real user id.
	 */
	private int userId;
	/**
	 * -1 when the extra is absent. A positive value switches handleScan into check-in mode, where
	 * only a session code with exactly this id is accepted.
	 */
	private int sessionId;
	private CameraManager cameraManager;
	private ImageView previewView;
	private TextView statusView;
	/**
	 * True from scan until onPostExecute. Both run on the UI thread, so repeated taps, or an
	 * onResume during a decode, never start a second task.
	 */
	private boolean decoding = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When the base activity's initialize reports failure, nothing below runs, so the views
		// and the camera manager stay unset.
		if (!super.initialize(savedInstanceState, R.layout.capture, R.string.txt_QRCodeScanner)) {
			return;
		}
		userId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.user_id", -1);
		sessionId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.session_id", -1);
		// Without a logged-in user, go to login with the scanner as the redirect target and the
		// same session id, so the scanner reopens in the same mode afterwards. CLEAR_TOP drops
		// activities above an existing LoginActivity.
		if (userId <= 0) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", Constants.REDIRECT_QRCODE_SCANNER);
			intent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			// Finishing and returning here keeps the camera and the listener from being set up for
			// a screen that is leaving.
			finish();
			return;
		}
		cameraManager = new CameraManager();
		previewView = (ImageView) findViewById(R.id.preview_view);
		statusView = (TextView) findViewById(R.id.viewfinder_view);
		// A tap rescans; scan ignores the tap while a decode is still running.
		previewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// No scan is started for an activity that is already finishing.
		if (!isFinishing()) {
			scan();
		}
	}

	/**
	 * Resets the status text and starts one background decode. The flag set here is cleared only
	 * in DecodeFrame.onPostExecute.
	 */
	private void scan() {
		if (decoding) {
			return;
		}
		decoding = true;
		statusView.setText(I18nUtil.getStr(this, R.string.msg_default_status));
		new DecodeFrame().execute();
	}

	/**
	 * Takes a frame from the camera and decodes the QR code in it. The result is its text, or null
	 * when the frame holds none.
	 */
	private class DecodeFrame extends AsyncTask<Object, Integer, String> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it. Null
		 * there means the camera gave no frame, as opposed to a frame without a code.
		 */
		Bitmap frame;

		@Override
		protected String doInBackground(Object... params) {
			// A missing frame also yields null text; onPostExecute tells the two cases apart by
			// checking frame.
			frame = cameraManager.takeFrame();
			if (frame == null) {
				return null;
			}
			int width = frame.getWidth(), height = frame.getHeight();
			// Pixels are copied as ARGB ints with a row stride equal to the width, the layout
			// RGBLuminanceSource takes; a 640x480 frame needs 307200 ints.
			int[] pixels = new int[width * height];
			frame.getPixels(pixels, 0, width, 0, 0, width, height);
			// Only QR codes are tried. TRY_HARDER makes the reader spend more time on each frame
			// in exchange for finding more codes.
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			try {
				// HybridBinarizer thresholds the luminance locally. Any ReaderException (no code
				// found, or a checksum or format failure) ends in null text, so the user sees the
				// frame and can tap to try again.
				return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels))), hints).getText();
			} catch (ReaderException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String text) {
			// Cleared first, so a later tap can scan again on every outcome, including the early
			// returns below.
			decoding = false;
			// Nothing is shown or opened once the activity is leaving.
			if (isFinishing()) {
				return;
			}
			if (frame == null) {
				statusView.setText(I18nUtil.getStr(CaptureActivity.this, R.string.msg_camera_framework_bug));
				return;
			}
			// The frame stays on screen even when decoding failed, so the user sees what the
			// camera captured.
			previewView.setImageBitmap(frame);
			if (text != null) {
				handleScan(text);
			}
		}
	}

	/**
	 * Reads the code BaseActivity.generateQRCodeString makes: the URL-encoded
	 * ".../wsqrcode.do?data={"type":T,"id":I,"conf":C}&app=...". Returns {T, I, C}, or null for
	 * any other text.
	 */
	static int[] parseCode(String text) {
		try {
			// The whole text is URL-decoded first, so an encoded data parameter becomes raw JSON.
			// Malformed percent escapes throw, and the catch turns that into null.
			String url = URLDecoder.decode(text, "UTF-8");
			// end is the JSON's closing brace, found as the first "}&app=". start < 0, or end <
			// start (which also covers end = -1), means the text is not a code from this app.
			int start = url.indexOf(QRCODE_DATA);
			int end = url.indexOf("}&app=");
			if (start < 0 || end < start) {
				return null;
			}
			// end + 1 keeps the closing brace. For "...?data={"type":2,"id":15,"conf":7}&app=x"
			// the substring is {"type":2,"id":15,"conf":7}, and the method returns {2, 15, 7}.
			JSONObject data = new JSONObject(url.substring(start + QRCODE_DATA.length(), end + 1));
			// getInt throws when a key is missing or not numeric, and the catch makes that null,
			// so callers only ever get a complete triple.
			return new int[] { data.getInt("type"), data.getInt("id"), data.getInt("conf") };
		} catch (Exception e) {
			return null;
		}
	}

	private void handleScan(String text) {
		int[] code = parseCode(text);
		// A code from this app for another conference is refused before anything is recorded. Text
		// that is not an app code (null) goes on as a general capture.
		if (code != null && code[2] != conference.getId()) {
			showTip(R.string.txt_SCANNER_NOT_FOR_CONFERENCE);
			return;
		}
		// Text that is not an app code gets type 0 and the unknown capture id.
		int type = code == null ? 0 : code[0];
		int id = code == null ? Constants.CAPTURE_ID_UNKNOWN : code[1];
		// Types from 1 to length-1 index CAPTURE_TYPES; anything else becomes a general capture.
		// For example, type 2 takes CAPTURE_TYPES[2], while type 9 falls back to general.
		int captureType = type > 0 && type < CAPTURE_TYPES.length ? CAPTURE_TYPES[type] : Constants.CAPTURE_TYPE_GENERAL;
		// Every scan that reaches this point is recorded and logged, in check-in mode too, before
		// anything acts on it.
		recordCapture(captureType, id, text);
		Configuration.logAction(Constants.LOG_QR_SCANNED, "" + id, "" + captureType, getDeviceInfo());

		// Check-in mode: only a session code whose id equals the session passed in checks in. Any
		// other scan shows the wrong-session tip and keeps the scanner open.
		if (sessionId > 0) {
			if (type == Constants.TYPE_QRCODE_SESSION && id == sessionId) {
				checkin();
			} else {
				showTip(R.string.txt_WrongSession);
			}
			return;
		}
		// Browse mode: each known type looks up its object for the current viewer and opens its
		// detail screen, which ends this screen. An unknown id or type only shows a tip and leaves
		// the scanner up for another tap.
		Intent intent = new Intent();
		if (type == Constants.TYPE_QRCODE_PEOPLE) {
			Attendee attendee = Configuration.findAttendeeByUserId(id);
			if (attendee == null) {
				showTip(R.string.txt_TIP_ATTENDEE_NOT_FOUND);
				return;
			}
			intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
			intent.setClass(this, AttendeeDetailActivity.class);
		} else if (type == Constants.TYPE_QRCODE_EXHIBIT) {
			Exhibitor exhibitor = Configuration.findExhibitorById(id);
			if (exhibitor == null) {
				showTip(R.string.txt_TIP_EXHIBITOR_NOT_FOUND);
				return;
			}
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
			intent.setClass(this, ExhibitorDetailActivity.class);
		} else if (type == Constants.TYPE_QRCODE_SESSION) {
			Session program = Configuration.findSessionById(id);
			if (program == null) {
				showTip(R.string.txt_TIP_SESSION_NOT_FOUND);
				return;
			}
			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
			intent.setClass(this, ProgramDetailActivity.class);
		} else {
			showTip(R.string.txt_TIP_UNKNOWN_DATA);
			return;
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Sets the check-in bit of the session for the user, as ProgramDetailActivity does without a
	 * scan, and syncs it to the server.
	 */
	private void checkin() {
		// Loads the session with this user's current interest bits, so the check-in flag is OR-ed
		// into them and schedule or favorite bits already set are kept.
		Session program = Configuration.loadSessionById(sessionId, userId);
		if (program == null) {
			showTip(R.string.txt_TIP_SESSION_NOT_FOUND);
			return;
		}
		// saveFavoriteSession stores the full mask as unsent, which the sync below then pushes.
		Configuration.saveFavoriteSession(userId, sessionId, program.getInterests() | Constants.checkinForSessionInterestsFlag);
		Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_CheckinRecorded), Toast.LENGTH_LONG).show();
		// The sync runs on its own thread, so finish does not wait for the network.
		new Thread() {
			@Override
			public void run() {
				DataLoader.syncFavoriteSessions(userId);
			}
		}.start();
		finish();
	}

	/**
	 * Sends the scan to the server. One the server does not take is stored unsent, and
	 * DataLoader.sendUnsentCapturedData sends it later.
	 */
	private void recordCapture(int targetType, int targetId, String text) {
		// The user is recorded as both the capturing user and the self object, and the scanned
		// text is stored unchanged as the capture's data.
		final CapturedData cap = new CapturedData();
		cap.setCaptureId(Constants.CAPTURE_ID_UNKNOWN);
		cap.setUserId(userId);
		cap.setConfId(conference.getId());
		cap.setMethod(Constants.CAPTURE_METHOD_SCAN);
		cap.setOType(Constants.CAPTURE_TYPE_SELF);
		cap.setOId(userId);
		cap.setTType(targetType);
		cap.setTId(targetId);
		cap.setData(text);
		cap.setCaptureTime(TimeUtil.getNowStr());
		// Sending does network I/O, so it runs on a separate thread; cap is fully built before the
		// thread starts.
		new Thread() {
			@Override
			public void run() {
				if (!DataLoader.sSendCapturedData(cap)) {
					DataLoader.updateCapturedDataAsSent(cap);
				}
			}
		}.start();
	}

	private void showTip(int strId) {
		Toast.makeText(this, I18nUtil.getStr(this, strId), Toast.LENGTH_LONG).show();
	}
}
