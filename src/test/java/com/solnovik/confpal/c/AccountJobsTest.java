/*
 * Drives the account screens end to end under Robolectric against the stub server. Each test
 * launches the app through AppRun, taps and types through the views, and waits for the dialogs,
 * toasts or started screens that answer. It then checks both what the app shows and what the
 * server holds. The static helpers at the bottom are shared with AccountRulesTest: post,
 * serverUser and serverOptout talk to the stub server directly, code reads the signup code from
 * its output, and row, clickRow and toggle find list rows by their text. Static state such as
 * BaseActivity.user carries the signed-in user between screens, so each test goes through
 * AppRun.launch, which clears it.
 */
package com.solnovik.confpal.c;

import static com.solnovik.confpal.c.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.BizCardEditActivity;
import com.solnovik.confpal.c.activity.ChangePasswordActivity;
import com.solnovik.confpal.c.activity.CreateAccountActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.HomeDetailWebActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.ProfileActivity;
import com.solnovik.confpal.c.activity.QrCodeActivity;
import com.solnovik.confpal.c.activity.SettingsActivity;
import com.solnovik.confpal.c.ui.MySpinner;
import com.solnovik.confpal.c.ui.PullToRefreshListView;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs as a user runs them: log in, login help, sign-up, password, log out, profile, card, QR code, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/** Job 9: Home's Sign In; the name is shared by two accounts, the user picks one, then gives its password. */
	@Test
	public void logInPickingOneOfSeveralUsers() throws Exception {
		// Opening Home and tapping its header button lands on login. The name is sent first; for a
		// name held by two accounts the answer fills the spinner, and the password row is waited
		// for only after a user is picked below.
		final LoginActivity login = loginScreen(AppRun.open(AppRun.launch()));
		type(login, R.id.loginName_in, "sam@example.org");
		login.findViewById(R.id.signInBtn).performClick();
		final MySpinner spinner = (MySpinner) login.findViewById(R.id.selectUserSpinner);
		// Waits on the adapter count because the spinner fills after the server answers, not on
		// the click itself.
		AppRun.waitFor(() -> spinner.getAdapter().getCount() == 2);
		assertEquals("Sam Lee (Globex)", spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		AppRun.waitFor(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE);
		type(login, R.id.loginPassword_in, "sam456");
		login.findViewById(R.id.signInBtn).performClick();
		HomeActivity home = AppRun.open(AppRun.nextStarted());
		// Id 105 belongs to the picked account, so the spinner choice, not the shared name alone,
		// decided who signed in.
		assertEquals(105, BaseActivity.user.getId());
		assertTrue(text(home, R.id.titleView).endsWith(", Sam"));
		// the device keeps the auto-login choice, not the password
		assertEquals("false#", Utilities.readLineFromFile(home, "autoLogin.txt"));
	}

	/** Job 10: the forgotten-password link sends the typed name to the server, whose answer is shown. */
	@Test
	public void loginHelpForForgottenPassword() throws Exception {
		LoginActivity login = loginScreen(AppRun.open(AppRun.launch()));
		type(login, R.id.loginName_in, "erin@example.org");
		login.findViewById(R.id.forgotPasswordLink).performClick();
		// The dialog echoes the typed name, so matching it also shows the name reached the server.
		waitForDialog("Password instructions were sent to erin@example.org");
	}

	/** Job 11: create account from the login screen, with the code the server sends; ends on the new profile. */
	@Test
	public void createAccountWithEmailedCode() throws Exception {
		LoginActivity login = loginScreen(AppRun.open(AppRun.launch()));
		login.findViewById(R.id.createAccountBtn).performClick();
		final CreateAccountActivity create = AppRun.open(AppRun.nextStarted());
		// nanoTime makes the address new on every run, so the stub server never holds it yet and
		// sign-up does not take the existing-account path.
		String email = "nina" + System.nanoTime() + "@example.org";
		type(create, R.id.createAccountFirstName, "Nina");
		type(create, R.id.createAccountLastName, "Park");
		type(create, R.id.createAccountEmail1, email);
		type(create, R.id.createAccountEmail2, email);
		type(create, R.id.createAccountPassword1, "nina123");
		type(create, R.id.createAccountPassword2, "nina123");
		create.findViewById(R.id.createAccountDoBtn).performClick();
		// The first button only requests the code; the submit row with the code field is checked
		// to be shown afterwards.
		waitForDialog("A verification code was sent to " + email);
		assertEquals(View.VISIBLE, create.findViewById(R.id.createAccountSubmitLL).getVisibility());
		// The code is read from the stub server's output instead of from a mailbox.
		type(create, R.id.createAccountCode, code(email));
		create.findViewById(R.id.createAccountSubmitBtn).performClick();
		// The profile's intent is taken from the started intents only after the welcome dialog is
		// dismissed.
		clickOk(waitForDialog("Welcome, Nina!"));
		ProfileActivity profile = AppRun.open(AppRun.nextStarted());
		assertTrue(text(profile, R.id.bizCardInfo).startsWith("Nina Park"));
		assertEquals(email, BaseActivity.user.getEmail());
		// A new account is left without auto-login, as after the sign-in in the first test.
		assertEquals("false#", Utilities.readLineFromFile(profile, "autoLogin.txt"));
	}

	/** Job 12: dave still has the conference's default password, so login forces a new one, then goes Home. */
	@Test
	public void changePasswordForcedAfterLogin() throws Exception {
		LoginActivity login = loginScreen(AppRun.open(AppRun.launch()));
		type(login, R.id.loginName_in, "dave@example.org");
		login.findViewById(R.id.signInBtn).performClick();
		// This name gets the password row directly, with no account picker.
		AppRun.waitFor(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE);
		type(login, R.id.loginPassword_in, "welcome");
		login.findViewById(R.id.signInBtn).performClick();
		// Login with the default password starts the change screen instead of Home.
		ChangePasswordActivity change = AppRun.open(AppRun.nextStarted());
		// OK on a refused new password leaves the user here to change it
		change.findViewById(R.id.newPasswordSubmit).performClick();
		clickOk(waitForDialog("Please enter a new password."));
		// After OK, any background task the click queued must end and post its result to the main
		// looper before the screen is checked. The extra waitFor(() -> true) runs one more idle
		// pass for those posts.
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		AppRun.waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		AppRun.waitFor(() -> true);
		assertFalse(change.isFinishing());
		type(change, R.id.newPasswordET, "dave-2025");
		type(change, R.id.newPasswordET2, "dave-2025");
		change.findViewById(R.id.newPasswordSubmit).performClick();
		clickOk(waitForDialog("Your password has been changed."));
		// Home is only checked by the started intent's class, not opened.
		assertEquals(HomeActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// The change is then checked on the server itself, without the app. wslogin.do gives a
		// session id for the name, and wspassword.do tries the new password against it; both
		// checked fields must read 0.
		JSONObject sid = post("wslogin.do", "username", "dave@example.org");
		JSONObject in = post("wspassword.do", "sid", sid.getString("sid"), "password", "dave-2025");
		assertEquals(0, in.getInt("result"));
		assertEquals(0, in.getInt("changepwd"));
	}

	/** Job 13: Settings, Sign Out: back on Home as the anonymous user, with the Sign In button again. */
	@Test
	public void logOutFromSettings() throws Exception {
		SettingsActivity settings = settings("bob@example.org", "bob123");
		clickRow((ListView) settings.findViewById(R.id.settingsList), "Sign Out");
		// The intent is taken before the user is checked, and the id is already 0 at that point,
		// so Sign Out resets the user before Home is created.
		Intent next = AppRun.nextStarted();
		assertEquals(0, BaseActivity.user.getId());
		HomeActivity home = AppRun.open(next);
		// The header right button reads Sign In again once no one is signed in.
		assertEquals("Sign In", text(home, R.id.hdrRightBtn));
	}

	/** Job 14: Settings, View/Edit Profile shows the signed-in user's card with the photo from the server. */
	@Test
	public void viewMyProfile() throws Exception {
		SettingsActivity settings = settings("alice@example.org", "alice123");
		clickRow((ListView) settings.findViewById(R.id.settingsList), "View/Edit Profile");
		final ProfileActivity profile = AppRun.open(AppRun.nextStarted());
		String card = text(profile, R.id.bizCardInfo);
		// card is passed as the message so that a failure shows the whole text.
		assertTrue(card, card.startsWith("Alice Smith\nCTO\nAcme Corp\n"));
		assertTrue(card, card.contains("Phone: 555-0101"));
		assertEquals("Keynote speaker.", text(profile, R.id.bizCardBio).trim());
		// The photo loads in the background; the icon request for user 101 in the stub server's
		// output is what this checks, since the image itself is not compared.
		AppRun.waitFor(() -> StubServer.output().contains("wsusericon.do?userid=101"));
	}

	/** Job 15: edit the card, import from LinkedIn, pick a photo and save: the server holds the new card and photo. */
	@Test
	public void editBusinessCardWithLinkedInAndPhoto() throws Exception {
		// A fresh account keeps the edits off the fixed test accounts. Its password follows
		// newAccount's rule, so it is omar123.
		String email = newAccount("Omar");
		AppRun.launch();
		AppRun.login(email, "omar123");
		// Home's header right button opens Settings for a signed-in user, the same step the
		// settings helper takes.
		AppRun.open(AppRun.nextStarted()).findViewById(R.id.hdrRightBtn).performClick();
		clickRow((ListView) ((Activity) AppRun.open(AppRun.nextStarted())).findViewById(R.id.settingsList), "View/Edit Profile");
		ProfileActivity profile = AppRun.open(AppRun.nextStarted());
		// The profile's header right button opens the card editor; editIntent is kept so the
		// editor's result can be handed back to the profile later.
		profile.findViewById(R.id.hdrRightBtn).performClick();
		Intent editIntent = AppRun.nextStarted();
		final BizCardEditActivity edit = AppRun.open(editIntent);

		// The data the import should fill in is written to a temporary file, and its path goes in
		// the linkedin.profile system property. The title, company and phone asserted below come
		// from it.
		File linkedIn = File.createTempFile("linkedin", ".json");
		Files.write(linkedIn.toPath(), ("{\"positions\":[{\"title\":\"Chief Scientist\",\"company\":{\"name\":\"Umbrella\"}}],"
				+ "\"phoneNumbers\":[{\"phoneNumber\":\"555-0199\",\"phoneType\":\"mobile\"}]}").getBytes("UTF-8"));
		System.setProperty("linkedin.profile", linkedIn.getPath());
		edit.findViewById(R.id.nameCardEditLinkedInIV).performClick();
		Intent signIn = AppRun.nextStarted();
		HomeDetailWebActivity web = AppRun.open(signIn);
		WebView view = (WebView) web.findViewById(R.id.infoWebView);
		// The page loaded for sign-in carries the query string that the callback needs.
		String page = shadowOf(view).getLastLoadedUrl();
		// the member approves on LinkedIn's page, which then goes to the app's callback
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, BizCardEditActivity.callbackUrl + page.substring(page.indexOf('?')));
		// The web screen's result code and data are handed back to the editor as Android would
		// deliver them, which starts the import.
		shadowOf(edit).receiveResult(signIn, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// The fields fill in asynchronously, so the company is waited for before the title and
		// phone are read.
		AppRun.waitFor(() -> "Umbrella".equals(text(edit, R.id.nameCardCompany)));
		assertEquals("Chief Scientist", text(edit, R.id.nameCardTitle));
		assertEquals("555-0199", text(edit, R.id.nameCardCellphone));
		type(edit, R.id.nameCardTwitter, "@omar");

		edit.findViewById(R.id.nameCardEditPhotoIV).performClick();
		Intent pick = AppRun.nextStarted();
		// A 60 by 80 PNG of one colour is written to a temporary file, and its Uri is returned as
		// the picked image.
		File photo = File.createTempFile("photo", ".png");
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The editor's header right button saves.
		edit.findViewById(R.id.hdrRightBtn).performClick();
		clickOk(waitForDialog("Your profile has been saved."));
		// OK on the saved dialog finishes the editor.
		assertTrue(edit.isFinishing());
		// The profile is handed RESULT_OK with no data as the finished editor's result, and it
		// redraws the card from the new values.
		shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
		assertTrue(text(profile, R.id.bizCardInfo).startsWith("Omar Test\nChief Scientist\nUmbrella\n"));

		final int id = BaseActivity.user.getId();
		// The photo upload ends after the save, so the server's photo name is waited for. It
		// starts with the first and last name, the id and a dash, for example OmarTest120- for id
		// 120.
		AppRun.waitFor(() -> serverUser(id).optString("photo").startsWith("OmarTest" + id + "-"));
		JSONObject held = serverUser(id);
		assertEquals("Umbrella", held.getString("organization"));
		assertEquals("555-0199", held.getString("cellphone"));
		assertEquals("@omar", held.getString("twitter"));
	}

	/** Job 16: Home, My QR Code: the code names this user in this conference, and Save puts it in the gallery. */
	@Test
	public void showAndSaveMyQrCode() throws Exception {
		AppRun.launch();
		AppRun.login("alice@example.org", "alice123");
		HomeActivity home = AppRun.open(AppRun.nextStarted());
		clickRow(((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView(), "My QR Code");
		QrCodeActivity qr = AppRun.open(AppRun.nextStarted());
		assertEquals("Example Expo 2025", text(qr, R.id.qrcodeNameTV));
		assertEquals("Alice Smith", text(qr, R.id.qrcodeNameTV2));
		// The QR bitmap's pixels are read and decoded with ZXing. PURE_BARCODE lets the reader
		// treat the image as the bare code, and the text is URL-decoded before it is compared with
		// the expected link.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeIV)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
		assertEquals(Constants.SERVER_ROOT + "/wsqrcode.do?data={\"type\":2,\"id\":101,\"conf\":1}&app=incubatoredu://com.solnovik.agendapop",
				URLDecoder.decode(code, "UTF-8"));
		qr.findViewById(R.id.hdrRightBtn).performClick();
		assertEquals("Saved to the photo gallery", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Job 17: Settings toggles: hide me from the attendee list, check in, RSVP, then no contact
	 * requests, which changes only its own bit; the server holds the mask.
	 */
	@Test
	public void settingsPrivacyAndCheckIn() throws Exception {
		// Each toggle is followed by stored, so the next tap starts from the mask the app already
		// holds. The masks grow by 256, 512 and then 2 and keep the earlier bits; for example 257
		// is 1 plus 256, and 771 is 769 plus 2.
		String email = newAccount("Pia");
		SettingsActivity settings = settings(email, "pia123");
		ListView rows = (ListView) settings.findViewById(R.id.settingsList);
		final int id = BaseActivity.user.getId();
		toggle(rows, "Show Me on the Attendee List");
		stored(id, 1);
		toggle(rows, "Checked in");
		stored(id, 257);
		toggle(rows, "Attending");
		stored(id, 769);
		toggle(rows, "Allow Contact Requests");
		stored(id, 771);
	}

	// the app keeps the new mask once the server has it; the next toggle starts from it
	private static void stored(int id, int mask) throws InterruptedException {
		// Both the server's mask and the app's own attendee record must match. serverOptout gives
		// -1 for a missing record, which never matches.
		AppRun.waitFor(() -> serverOptout(id) == mask && Configuration.loadAttendeeByUserId(id, id).getDirectoryOptout() == mask);
	}

	/**
	 * Taps Home's header right button, which is Sign In for the anonymous user, and opens the
	 * login screen it starts.
	 */
	static LoginActivity loginScreen(HomeActivity home) throws Exception {
		home.findViewById(R.id.hdrRightBtn).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	/**
	 * Launches, signs in through AppRun.login, then taps Home's header right button, which opens
	 * Settings for a signed-in user.
	 */
	static SettingsActivity settings(String name, String password) throws Exception {
		AppRun.launch();
		AppRun.login(name, password);
		AppRun.open(AppRun.nextStarted()).findViewById(R.id.hdrRightBtn).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	/** Signs up a new attendee through the server, as the sign-up screen does; its password is the lower-case name + 123. */
	static String newAccount(String first) throws Exception {
		// Talks to the server through post, so no screen is involved. The first request, with
		// resend 0, gets a code written to the stub output, and the second sends that code; result
		// 1 marks the account as made.
		StubServer.start();
		String email = first.toLowerCase() + System.nanoTime() + "@example.org", pwd = first.toLowerCase() + "123";
		post("wssignup.do?confid=1", "email", email, "pwd", pwd, "firstname", first, "lastname", "Test", "resend", "0");
		assertEquals(1, post("wssignup.do?confid=1", "email", email, "pwd", pwd, "code", code(email)).getInt("result"));
		return email;
	}

	/**
	 * kv alternates keys and values. An odd count throws on kv[i + 1], and a repeated key keeps
	 * its last value; the answer's response object is returned.
	 */
	static JSONObject post(String path, String... kv) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			values.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpUtil.httpPost(StubServer.start() + "/" + path, values)).getJSONObject("response");
	}

	/** The user as the server holds it now. */
	static JSONObject serverUser(int id) {
		// Wrapped in AssertionError so the method throws nothing checked and can be called inside
		// a waitFor lambda.
		try {
			return new JSONObject(HttpUtil.httpGet(StubServer.start() + "/wsusers.do?userid=" + id)).getJSONObject("response").getJSONObject("user");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The directory opt-out mask the server holds for a user's attendee record. */
	static int serverOptout(int userId) {
		try {
			// Scans every attendee of conference 1 for the user id and returns that record's mask.
			JSONArray all = new JSONObject(HttpUtil.httpGet(StubServer.start() + "/wsattendees.do?confid=1")).getJSONObject("response").getJSONArray("attendees");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("userId") == userId) {
					return all.getJSONObject(i).getInt("directoryOptout");
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// -1 when no attendee has the id, so a caller that waits for a mask keeps waiting.
		return -1;
	}

	static String code(String email) throws Exception {
		// Pattern.quote keeps the dots in the address literal. The first code logged for the
		// address is the one taken, so a later resend would not be seen.
		Pattern p = Pattern.compile("signup code for " + Pattern.quote(email) + ": (\\d+)");
		// A one-element array carries the matcher out of the lambda, which can only capture
		// effectively final locals.
		final Matcher[] m = new Matcher[1];
		AppRun.waitFor(() -> (m[0] = p.matcher(StubServer.output())).find());
		return m[0].group(1);
	}

	/**
	 * Sets the text directly; no key events or focus changes are sent.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static AlertDialog waitForDialog(final String message) throws Exception {
		// Matches the latest dialog's message exactly. String.valueOf turns a missing message into
		// the text null, which fails the match instead of throwing.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void clickOk(AlertDialog dialog) throws Exception {
		// Presses the positive button, then runs one looper pass so that what the click posts on
		// the main thread happens before the caller goes on.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> true);
	}

	static int row(ListView list, String text) {
		// Builds each row afresh with getView and checks all its texts; a row matches when one of
		// its text views equals text exactly.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppRun.allTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		// Throws when no row holds the text.
		throw new AssertionError("no row " + text);
	}

	static void clickRow(ListView list, String text) {
		int i = row(list, text);
		// Passes a freshly built view, the position and the adapter's id, as a real tap would.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	static void toggle(ListView list, String text) {
		// Clicks the toggle on a row view built for this call, not the one on screen, so the click
		// goes through that view's listener.
		list.getAdapter().getView(row(list, text), null, list).findViewById(R.id.toggleButton).performClick();
	}

}
