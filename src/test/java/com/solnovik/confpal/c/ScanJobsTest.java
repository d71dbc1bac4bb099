/*
 * Runs the QR scanner under Robolectric. Each test renders a chosen text as a QR image and names
 * that file in the camera.frame system property. It then opens the scanner from Home and checks
 * the screen, toast or status that follows, and what the stub server printed. Codes come from the
 * app's own generator through reflection. StubServer's output spans the whole run, so counts start
 * from a baseline or use an id this file scans once. Offline steps change the static
 * Constants.SERVER_ROOT, which StubServer.start sets back.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solnovik.confpal.c.HomeJobsTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solnovik.confpal.c.activity.AttendeeDetailActivity;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.SurveyPageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 77-78: the QR scanner from Home with the camera stand-in; scans, logs and survey answers made offline go up later, once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest {

	/** The code the app shows for an item: BaseActivity.generateQRCodeString. */
	private static String code(BaseActivity screen, int type, int id) throws Exception {
		// getDeclaredMethod finds the method whatever its access, and setAccessible lets this
		// test, outside BaseActivity's package, invoke it on the given screen; the result comes
		// back as Object.
		Method m = BaseActivity.class.getDeclaredMethod("generateQRCodeString", int.class, int.class);
		m.setAccessible(true);
		return (String) m.invoke(screen, type, id);
	}

	/** Points the camera at a PNG of the QR code of text. */
	private static void cameraSees(String text) throws Exception {
		// Set modules become black pixels and unset ones white, with x and y naming the same cell
		// in the matrix and in the image.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		// camera.frame is JVM-wide and outlives the test, so every scanning test sets it before
		// opening the scanner; the temp file is removed only when the JVM exits.
		File frame = File.createTempFile("frame", ".png");
		frame.deleteOnExit();
		ImageIO.write(image, "png", frame);
		System.setProperty("camera.frame", frame.getPath());
	}

	/** Taps Home's "QR Code Scanner" row and opens the scanner, which scans at once. */
	private static CaptureActivity openScanner(HomeActivity home) throws Exception {
		tap(home, "QR Code Scanner");
		return AppRun.open(AppRun.nextStarted());
	}

	private static HomeActivity aliceAtHome() throws Exception {
		Intent home = AppRun.launch();
		AppRun.login("alice@example.org", "alice123");
		// getNextStartedActivity pops Robolectric's queue of started intents; emptying it drops
		// what the login started, so later reads see only what the test's own taps start.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return AppRun.open(home);
	}

	@Test
	public void scanningAPersonsCodeFromHomeOpensThemToExchangeCards() throws Exception {
		HomeActivity home = aliceAtHome();
		cameraSees(code(home, Constants.TYPE_QRCODE_PEOPLE, 106));
		openScanner(home);
		AttendeeDetailActivity dave = AppRun.open(AppRun.nextStarted());
		assertTrue(((TextView) dave.findViewById(R.id.attendeeDetailTV)).getText().toString().contains("Dave Kim"));
		AppRun.waitFor(() -> StubServer.output().contains("\"tid\":\"106\""));
	}

	@Test
	public void scannerAsksToSignInFirstAndTurnsAwayCodesItCannotUse() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "QR Code Scanner");
		AppRun.open(AppRun.nextStarted());
		AppRun.signIn(AppRun.open(AppRun.nextStarted()), "alice@example.org", "alice123", false);
		// then the scanner opens for her; a code from another event
		cameraSees(code(home, Constants.TYPE_QRCODE_PEOPLE, 102).replace("%22conf%22%3A1%7D", "%22conf%22%3A9%7D"));
		CaptureActivity scanner = AppRun.open(AppRun.nextStarted());
		// After the sign-in the scanner must carry a user id of 101; 0 is only the default for a
		// missing extra.
		assertEquals(101, scanner.getIntent().getIntExtra("com.solnovik.confpal.c.activity.user_id", 0));
		AppRun.waitFor(() -> "This QR code is not for this event.".equals(ShadowToast.getTextOfLatestToast()));
		// a code that is not the app's; a tap on the preview scans again
		cameraSees("just some text");
		scanner.findViewById(R.id.preview_view).performClick();
		AppRun.waitFor(() -> "This QR code is not recognised.".equals(ShadowToast.getTextOfLatestToast()));
		// no frame from the camera
		System.clearProperty("camera.frame");
		scanner.findViewById(R.id.preview_view).performClick();
		TextView status = (TextView) scanner.findViewById(R.id.viewfinder_view);
		AppRun.waitFor(() -> status.getText().toString().startsWith("Sorry, the camera could not be opened"));
		// The scanner's own intent was already taken off the queue, so null means none of the
		// three rejected scans opened another screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void scansAndLogsMadeOfflineGoUpWithTheNextSync() throws Exception {
		// Alice signs in with "remember me", so her next start syncs as her
		AppRun.launch();
		AppRun.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice@example.org", "alice123", true);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		HomeActivity home = AppRun.open(AppRun.launch());
		String erin = code(home, Constants.TYPE_QRCODE_PEOPLE, 107);

		// no network at the booth: she scans Erin's code all the same
		Constants.SERVER_ROOT = "http://127.0.0.1:9/confpal";
		cameraSees(erin);
		openScanner(home);
		AppRun.open(AppRun.nextStarted());
		// log is the form-encoded log request of the scan and capture the JSON naming attendee
		// 107; since output spans the run, the exact counts below hold only while no other test
		// scans 107.
		String log = "function=qr+scanned&objid=107&", capture = "\"tid\":\"107\"";
		assertEquals(0, StubServer.count(log));

		// back online, the next start sends the log and the scan, and the one after sends them no more
		AppRun.launch();
		AppRun.waitFor(() -> StubServer.count(log) == 1 && StubServer.count(capture) == 1);
		home = AppRun.open(AppRun.launch());
		String tapLog = "function=home+click&objid=0&";
		// Waiting for the Home tap's log to pass its current total shows this third start is
		// sending again; the 107 entries still counting once then means they went up only once.
		int taps = StubServer.count(tapLog);
		tap(home, "Announcements");
		AppRun.waitFor(() -> StubServer.count(tapLog) > taps);
		assertEquals(1, StubServer.count(log));
		assertEquals(1, StubServer.count(capture));
	}

	/** The button labelled text under view. */
	private static View button(View view, String text) {
		if (view instanceof android.widget.Button && text.contentEquals(((TextView) view).getText()))
			return view;
		// Depth-first in child order, the first match wins; for a view that is not a ViewGroup the
		// loop never runs and null comes back.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens Home's General Survey, rates the event with score, if any, and submits. */
	private static void survey(HomeActivity home, String score) throws Exception {
		tap(home, "General Survey");
		SurveyPageActivity page = AppRun.open(AppRun.nextStarted());
		if (score != null)
			button(page.findViewById(R.id.surveyPageTL), score).performClick();
		page.findViewById(R.id.hdrRightBtn).performClick();
	}

	@Test
	public void surveyAnswersMadeOfflineGoUpWithTheNextSubmitOnce() throws Exception {
		HomeActivity home = aliceAtHome();
		// Both counts start from totals taken now, since the server's output already holds the
		// run's earlier requests.
		String posted = "POST /confpal/wsscorecard.do", submitted = "function=survey+submission&";
		int before = StubServer.count(posted), submits = StubServer.count(submitted);
		Constants.SERVER_ROOT = "http://127.0.0.1:9/confpal";
		survey(home, "5");
		AppRun.waitFor(() -> ShadowLog.getLogsForTag("HttpUtil").stream().anyMatch(l -> l.msg.contains("wsscorecard.do")));

		// back online: the next submit sends the answer kept unsent; once the server has it, it is not sent again
		StubServer.start();
		survey(home, null);
		AppRun.waitFor(() -> StubServer.count(posted) == before + 1);
		survey(home, null);
		// Two more submission logs than the starting total mean the last submit has gone through,
		// so an unchanged POST count shows the kept answer was posted only once.
		AppRun.waitFor(() -> StubServer.count(submitted) >= submits + 2);
		assertEquals(before + 1, StubServer.count(posted));
	}
}
