/*
 * Runs start-up, sync and Home-tab scenarios through Robolectric against the server StubServer
 * starts, checking both what the views show and which requests the app sent. Request checks note
 * StubServer.output().length() as a mark before an action, then search only the text added after
 * it (since), so the mark must be taken before the action it brackets. Server state such as
 * attendee preference bits is read back with HttpUtil (optout), background work is awaited with
 * AppRun.waitFor, and dialogs are found through ShadowAlertDialog. Home rows are addressed by
 * their visible text through rowTexts and tap, so renaming a row in the conference data breaks the
 * tests that tap it.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.activity.AnnouncementActivity;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.GetConfIdActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.ui.PullToRefreshListView;
import com.solnovik.confpal.c.util.HttpUtil;

import java.io.File;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-8 and 18-31 (job 1 is StartTest): start-up, conference data and the Home tab, run as a user does against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Test
	public void job2StaysSignedInAcrossRestarts() throws Exception {
		// While anonymous, the header's right button leads to sign-in. The true passed to signIn
		// is what lets the login survive the restart below.
		HomeActivity home = AppRun.open(AppRun.launch());
		home.findViewById(R.id.hdrRightBtn).performClick();
		AppRun.signIn(AppRun.open(AppRun.nextStarted()), "erin@example.org", "erin123", true);
		assertEquals(HomeActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

		// The second launch restores user 107, puts the first name in the title, and turns the
		// header button into Settings.
		HomeActivity again = AppRun.open(AppRun.launch());
		assertEquals(107, BaseActivity.user.getId());
		assertEquals("Home, Erin", ((TextView) again.findViewById(R.id.titleView)).getText().toString());
		assertEquals("Settings", ((TextView) again.findViewById(R.id.hdrRightBtn)).getText().toString());
	}

	@Test
	public void job3SyncsTableByTableThenThroughWsdataThenNothing() throws Exception {
		// The mark is taken before launch, so first holds only the requests of the first start.
		int mark = StubServer.output().length();
		Intent start = AppRun.launch();
		String first = since(mark);
		// The first start loads table by table (wstoc, wsattendees) and never asks the bulk wsdata
		// endpoint.
		assertTrue(first, first.contains("/wstoc.do?&confid=1&timestamp=") && first.contains("/wsattendees.do?confid=1"));
		assertFalse(first, first.contains("/wsdata.do"));

		// another attendee changes a preference on the server
		final int carol = optout(203) ^ 0x400;
		HttpUtil.httpGet(Constants.SERVER_ROOT + "/wsattendee.do?confid=1&attendeeid=203&diroptout=" + carol);
		// A second HomeActivity on the same intent, whose lifecycle the controller c drives
		// directly.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, start).setup();
		final int m2 = StubServer.output().length();
		toBackgroundAndBack(c);
		// the sync ends by offering the organiser's new conference
		dialog("New event: Example Expo 2026").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The second sync takes one wsdata call with timestamp 2 instead of per-table loads, and
		// brings the flipped value into the local attendee table.
		assertTrue(since(m2).contains("/wsdata.do?confid=1&timestamp=2"));
		assertFalse(since(m2).contains("/wstoc.do"));
		assertEquals(carol, Configuration.findAttendeeById(203).getDirectoryOptout());

		final int m3 = StubServer.output().length();
		toBackgroundAndBack(c);
		// Waiting for the group-member request gives the third sync time to run. It only checks
		// wsdatastatus and fetches no wsdata, because nothing changed since timestamp 2.
		AppRun.waitFor(() -> since(m3).contains("/wsgroupmember.do?action=list"));
		assertTrue(since(m3).contains("/wsdatastatus.do?platform=2&confid=1&timestamp=2"));
		assertFalse(since(m3).contains("/wsdata.do"));
	}

	@Test
	public void job4ReloadsAllDataByPullingTheList() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		// Pulling the list down asks before reloading.
		AlertDialog ask = pullDown(home);
		assertEquals("Reload all event data from the server?", shadowOf(ask).getMessage().toString());
		int mark = StubServer.output().length();
		// Confirming reloads through wstoc again and restarts Home with the intent taken next.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = AppRun.nextStarted();
		assertTrue(since(mark).contains("/wstoc.do?&confid=1"));
		HomeActivity reloaded = AppRun.open(next);
		assertTrue(rowTexts(reloaded).contains("Welcome"));
	}

	@Test
	public void job5SwitchesToTheOrganisersOtherConference() throws Exception {
		Intent start = AppRun.launch();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, start).setup();
		// Coming back from the background syncs, and the sync offers the other conference.
		// Declining keeps the current one, so the switch below goes through the Home row instead.
		toBackgroundAndBack(c);
		dialog("New event: Example Expo 2026").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		HomeActivity home = AppRun.open(start);
		tap(home, "Other Expo");
		Activity list = AppRun.open(AppRun.nextStarted());
		ListView lv = (ListView) list.findViewById(R.id.conferenceListView);
		// The organiser has exactly one other conference.
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity detail = AppRun.open(AppRun.nextStarted());
		assertEquals("Example Expo 2026", ((TextView) detail.findViewById(R.id.conferenceDetailNameTV)).getText().toString());
		// Loading switches the app, and confirming restarts Home. Its first row is then the new
		// conference's name, and the old Welcome row is gone.
		detail.findViewById(R.id.conferenceDetailLoadBtn).performClick();
		AlertDialog done = dialog("Your app has switched to Example Expo 2026.");
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeActivity switched = AppRun.open(AppRun.nextStarted());
		assertEquals("Example Expo 2026", rowTexts(switched).get(0));
		assertFalse(rowTexts(switched).contains("Welcome"));
	}

	@Test
	public void job6And31PointsTheAppAtAnotherServerFromAbout() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "About This App");
		Activity about = AppRun.open(AppRun.nextStarted());
		assertEquals("About This App", ((TextView) about.findViewById(R.id.titleView)).getText().toString());
		WebView web = (WebView) about.findViewById(R.id.infoWebView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Version "));

		// Two taps 150 ms apart, each 50 ms from down to up, on the About page's web view open the
		// server settings.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			web.dispatchTouchEvent(MotionEvent.obtain(t + i * 150, t + i * 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
			web.dispatchTouchEvent(MotionEvent.obtain(t + i * 150, t + i * 150 + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		Activity setting = AppRun.open(AppRun.nextStarted());
		// A fresh server is started while SERVER_ROOT points at an unreachable address on port 1,
		// so the load can succeed only through the host typed in.
		String root = StubServer.start();
		Constants.SERVER_ROOT = "http://127.0.0.1:1/confpal";
		((EditText) setting.findViewById(R.id.serverSettingUrlET)).setText(root.substring(7, root.indexOf("/confpal")));
		int mark = StubServer.output().length();
		setting.findViewById(R.id.serverSettingLoad).performClick();
		// Loading rebuilds SERVER_ROOT from the entered host, and the result equals the new
		// server's root.
		assertEquals(root, Constants.SERVER_ROOT);
		AlertDialog done = dialog("The event data has been loaded.");
		// The conference list is requested by organiser name, with the space encoded as "+".
		assertTrue(since(mark).contains("/confpal/wsconference.do?action=list&orgname=Example+Events"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HomeActivity again = AppRun.open(AppRun.nextStarted());
		assertTrue(rowTexts(again).contains("Welcome"));
	}

	@Test
	public void job7LoadsAConferenceByItsId() throws Exception {
		AppRun.launch();
		// a new install that finds no server at its first start
		Configuration.closeDb();
		RuntimeEnvironment.getApplication().deleteDatabase(Constants.DB_NAME);
		// These static fields outlive activities, so they are cleared as well; otherwise Home
		// would find a conference and user left over from the launch above.
		BaseActivity.conference = null;
		BaseActivity.user = null;
		Constants.SERVER_ROOT = "http://127.0.0.1:1/confpal";
		Robolectric.buildActivity(com.solnovik.confpal.c.activity.SplashActivity.class).setup();
		// With no database and no server, Home asks for an event id through GetConfIdActivity.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, AppRun.nextStarted()).setup();
		Intent ask = AppRun.nextStarted();
		assertEquals("com.solnovik.confpal.c.activity.GetConfIdActivity", ask.getComponent().getClassName());

		// The server starts only now, so the id lookup below can reach it.
		StubServer.start();
		ActivityController<GetConfIdActivity> confId = Robolectric.buildActivity(GetConfIdActivity.class, ask).setup();
		confId.get().findViewById(R.id.loadButton).performClick();
		// An empty id is rejected before any lookup. An unknown id keeps the screen open, and only
		// a valid one finishes it.
		assertEquals("Please enter a valid event id.", ShadowToast.getTextOfLatestToast());
		((EditText) confId.get().findViewById(R.id.conferenceId)).setText("NOSUCH");
		confId.get().findViewById(R.id.loadButton).performClick();
		assertEquals("Event not found.", ShadowToast.getTextOfLatestToast());
		assertFalse(confId.get().isFinishing());
		((EditText) confId.get().findViewById(R.id.conferenceId)).setText("EXPO25");
		confId.get().findViewById(R.id.loadButton).performClick();
		assertTrue(confId.get().isFinishing());
		// Pausing and resuming Home makes it show the freshly loaded data.
		c.pause().resume();
		assertTrue(rowTexts(c.get()).contains("Welcome"));
	}

	@Test
	public void job8QuitAsksFirst() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		home.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit Incubator Edu?", shadowOf(quit).getMessage().toString());
		assertEquals("OK", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog is waited on to close before checking that Home was not finished.
		AppRun.waitFor(() -> !quit.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void job18ShowsInformationPages() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "Welcome");
		WebView web = (WebView) AppRun.open(AppRun.nextStarted()).findViewById(R.id.infoWebView);
		// The page arrives as base64-encoded HTML and is decoded (flag 0, Base64.DEFAULT) before
		// searching.
		assertTrue(new String(android.util.Base64.decode(shadowOf(web).getLastLoadData().data, 0)).contains("Welcome to Example Expo 2025!"));
		tap(home, "Event Video");
		web = (WebView) AppRun.open(AppRun.nextStarted()).findViewById(R.id.infoWebView);
		// The video row loads its URL directly rather than HTML data.
		assertEquals("https://video.example/expo25", shadowOf(web).getLastLoadedUrl());
		tap(home, "House Rules");
		web = (WebView) AppRun.open(AppRun.nextStarted()).findViewById(R.id.infoWebView);
		assertTrue(new String(android.util.Base64.decode(shadowOf(web).getLastLoadData().data, 0)).contains("Badges must be worn"));
		tap(home, "Getting there");
		Activity page = AppRun.open(AppRun.nextStarted());
		assertEquals("Getting there", ((TextView) page.findViewById(R.id.titleView)).getText().toString());
		web = (WebView) page.findViewById(R.id.infoWebView);
		assertTrue(new String(android.util.Base64.decode(shadowOf(web).getLastLoadData().data, 0)).contains("Buses 4 and 7"));
	}

	@Test
	public void job19ShowsBannerAndDialogAdsAndLogsAClick() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		View banner = home.findViewById(R.id.headerAdBanner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		int mark = StubServer.output().length();
		// The banner opens an exhibitor page and reports an ad click to the server in the
		// background; "+" is the encoded space.
		banner.performClick();
		Intent ex = AppRun.nextStarted();
		assertEquals("com.solnovik.confpal.c.activity.ExhibitorDetailActivity", ex.getComponent().getClassName());
		AppRun.waitFor(() -> since(mark).contains("function=ad+click"));

		tap(home, "Featured Sponsor");
		// The Featured Sponsor row shows an ad dialog whose image opens its exhibitor.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		int mark2 = StubServer.output().length();
		ad.findViewById(R.id.adOneIV).performClick();
		ex = AppRun.nextStarted();
		assertEquals("Globex", ((com.solnovik.confpal.c.model.Exhibitor) ex.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getName());
		AppRun.waitFor(() -> since(mark2).contains("function=ad+click"));
	}

	@Test
	public void job20ShowsSponsorsByLevelAndByCategory() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "Sponsors");
		final Activity byLevel = AppRun.open(AppRun.nextStarted());
		// Four rows for two levels: each level's name row is followed by its sponsors. Sponsors
		// read as text through their content descriptions, which table adds.
		AppRun.waitFor(() -> table(byLevel.findViewById(R.id.homeSponsorsView)).size() == 4);
		assertEquals("[Gold, Acme, Silver, Globex]", table(byLevel.findViewById(R.id.homeSponsorsView)).toString());
		tap(home, "Hardware Vendors");
		final Activity byCategory = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(() -> table(byCategory.findViewById(R.id.homeSponsorsView)).size() == 1);
		assertEquals("[Acme]", table(byCategory.findViewById(R.id.homeSponsorsView)).toString());
	}

	@Test
	public void job21ShowsKeynoteSpeakersAndABadgeGroup() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "Keynote Speakers");
		final Activity keynotes = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(() -> texts(keynotes.findViewById(R.id.homeKeynoteSpeakersView)).contains("Alice Smith"));
		// The keynote list leaves out a speaker who is not a keynote, while the Speakers badge
		// group includes both.
		assertFalse(texts(keynotes.findViewById(R.id.homeKeynoteSpeakersView)).contains("Erin Wu"));
		tap(home, "Speakers");
		final Activity badge = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(() -> texts(badge.findViewById(R.id.homeKeynoteSpeakersView)).contains("Erin Wu"));
		assertTrue(texts(badge.findViewById(R.id.homeKeynoteSpeakersView)).contains("Alice Smith"));
	}

	@Test
	public void job22OpensTheConferencePdfInAViewer() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "Program Guide");
		Intent view = AppRun.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(view.getData().getPath());
		// The viewer intent points at a local, non-empty guide.pdf.
		assertTrue(pdf.getName(), pdf.getName().equals("guide.pdf") && pdf.length() > 0);
	}

	@Test
	public void job23JumpsToAConfiguredTab() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "Program");
		Intent next = AppRun.nextStarted();
		// This Home row is configured to jump to the Program tab.
		assertEquals("com.solnovik.confpal.c.activity.ProgramActivity", next.getComponent().getClassName());
		assertNotNull(AppRun.open(next));
	}

	@Test
	public void job24ShowsTheFloorMaps() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "Floor Map");
		final Activity map = AppRun.open(AppRun.nextStarted());
		// Floor levels are listed as text, and the first level's image is in the HTML the web view
		// loads.
		assertTrue(texts(map.findViewById(R.id.webViewMapTL)).contains("Level 2"));
		final WebView web = (WebView) map.findViewById(R.id.webViewMap);
		AppRun.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("level1.png"));
	}

	@Test
	public void job25OpensATracksSessions() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "Main Track");
		Intent next = AppRun.nextStarted();
		// The track's id, 11, travels as an extra, and the list shows only that track's sessions.
		assertEquals(11, next.getIntExtra("com.solnovik.confpal.c.activity.trackId", 0));
		Activity list = AppRun.open(next);
		String all = texts(list.findViewById(R.id.programListTL));
		assertTrue(all, all.contains("keynote") && !all.contains("workshop"));
	}

	@Test
	public void job26StartsDrivingDirections() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		// Registers a maps app that answers https VIEW intents. The directions URL ends with the
		// venue's latitude and longitude after an empty origin segment.
		AppRun.install("com.google.android.apps.maps", Intent.ACTION_VIEW, "https");
		tap(home, "Directions");
		Intent maps = AppRun.nextStarted();
		assertEquals("https://www.google.com/maps/dir//40.0,-75.0", maps.getDataString());
		assertEquals("com.google.android.apps.maps", maps.getPackage());
	}

	@Test
	public void job27ChecksInAndRsvps() throws Exception {
		AppRun.launch();
		// A login without a password, as attendee 203, whose bits optout reads.
		AppRun.login("carol@example.org", null);
		HomeActivity home = AppRun.open(AppRun.nextStarted());
		tap(home, "Check in");
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Checked in", shadowOf(done).getTitle().toString());
		assertEquals("Your preference has been changed.", shadowOf(done).getMessage().toString());
		tap(home, "RSVP");
		assertEquals("Attending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Check-in and RSVP together must leave both bits of 0x300 set on the server.
		AppRun.waitFor(() -> (optout(203) & 0x300) == 0x300);
	}

	@Test
	public void job28ReadsAnnouncementsNewOnesMarked() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		ListView rows = rows(home);
		int at = rowTexts(home).indexOf("Announcements");
		// The count of unread announcements is shown padded with two spaces.
		assertEquals("  2", ((TextView) rows.getAdapter().getView(at, null, rows).findViewById(R.id.txt_Counts)).getText().toString());
		tap(home, "Announcements");
		ActivityController<AnnouncementActivity> c = Robolectric.buildActivity(AnnouncementActivity.class, AppRun.nextStarted()).setup();
		ListView list = (ListView) c.get().findViewById(R.id.announcementView);
		assertEquals(2, list.getAdapter().getCount());
		View welcome = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) welcome.findViewById(R.id.homeNameTV)).getText().toString().startsWith("Welcome"));
		// The new-item marker shows until the announcement is opened. After pause and resume, only
		// the unopened one keeps it.
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.listItemLeftIV).getVisibility());
		list.performItemClick(welcome, 1, 1);
		assertEquals("Doors open at 8am.", AppRun.nextStarted().getStringExtra("com.solnovik.confpal.c.activity.content"));
		c.pause().resume();
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.listItemLeftIV).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.listItemLeftIV).getVisibility());
	}

	@Test
	public void job29AsksTheInfoDesk() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "FAQ");
		Activity qna = AppRun.open(AppRun.nextStarted());
		ListView list = (ListView) qna.findViewById(R.id.infoQnaListView);
		// Two questions; row 1 opens its answer, passing title and HTML content as extras.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent answer = AppRun.nextStarted();
		assertEquals("Is there Wi-Fi?", answer.getStringExtra("com.solnovik.confpal.c.activity.title"));
		assertEquals("<p>Yes: network EXPO25.</p>", answer.getStringExtra("com.solnovik.confpal.c.activity.content"));
	}

	@Test
	public void job30SharesOnTwitterAndFacebook() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		// Twitter is registered for ACTION_SEND and Facebook only for ACTION_MAIN. The Facebook
		// intent is therefore matched by package rather than by component.
		AppRun.install("com.twitter.android", Intent.ACTION_SEND, null);
		AppRun.install("com.facebook.katana", Intent.ACTION_MAIN, null);
		tap(home, "Share on Twitter");
		Intent tweet = AppRun.nextStarted();
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		assertEquals("I'm at Example Expo 2025 in Springfield #EXPO25", tweet.getStringExtra(Intent.EXTRA_TEXT));
		tap(home, "Share on Facebook");
		Intent post = AppRun.nextStarted();
		assertEquals("com.facebook.katana", post.getPackage());
		assertEquals("I'm at Example Expo 2025 in Springfield", post.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutAutoLoginARestartIsAnonymous() throws Exception {
		AppRun.launch();
		// A login without the auto-login choice; after a restart the user id is 0 and the button
		// reads Sign In again.
		AppRun.login("carol@example.org", null);
		AppRun.nextStarted();
		HomeActivity again = AppRun.open(AppRun.launch());
		assertEquals(0, BaseActivity.user.getId());
		assertEquals("Sign In", ((TextView) again.findViewById(R.id.hdrRightBtn)).getText().toString());
	}

	@Test
	public void anonymousRsvpSignsInFirstThenSetsTheBit() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "RSVP");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// While anonymous, RSVP asks to sign in first.
		assertEquals("Please sign in first.", shadowOf(first).getMessage().toString());
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final LoginActivity login = AppRun.open(AppRun.nextStarted());
		((EditText) login.findViewById(R.id.loginName_in)).setText("carol@example.org");
		final int mark = StubServer.output().length();
		login.findViewById(R.id.signInBtn).performClick();
		// After signing in, the RSVP carries on without another tap: the Attending dialog appears
		// and the preference is sent to the server.
		dialog("Attending");
		AppRun.waitFor(() -> since(mark).contains("/wsattendee.do?confid=1&attendeeid=203&diroptout="));
		assertTrue((optout(203) & 0x200) != 0);
	}

	@Test
	public void reloadWithoutNetworkSaysSo() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		// Removing the active network makes the reload fail.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pullDown(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog("No network connection. Please check your network settings.");
		// After the failed reload, the local table of contents is empty.
		assertTrue(Configuration.loadToc().isEmpty());
	}

	@Test
	public void shareWithoutTheAppSaysSo() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		tap(home, "Share on Twitter");
		// Without a registered app, each share only shows a toast.
		AppRun.waitFor(() -> "The Twitter app is not installed.".equals(ShadowToast.getTextOfLatestToast()));
		tap(home, "Share on Facebook");
		AppRun.waitFor(() -> "The Facebook app is not installed.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The alert the app shows next with this message or title, waited for. */
	private static AlertDialog dialog(final String text) throws InterruptedException {
		// Matches either message or title, since some alerts carry their text only in the title.
		// String.valueOf turns a missing one into "null" instead of throwing.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& (text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))
						|| text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Pulls the Home list down past its header and lets go. */
	private static AlertDialog pullDown(Activity home) {
		// Presses near the top, drags in two moves to y 1500 (far past the header), and releases.
		// No waiting follows, so the confirmation must already be the latest alert when this
		// returns.
		View pull = home.findViewById(R.id.homeTocView);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 1500, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String since(int mark) {
		return StubServer.output().substring(mark);
	}

	/** The attendee's preference bits as the server holds them. */
	private static int optout(int attendeeId) {
		try {
			JSONArray all = new JSONObject(HttpUtil.httpGet(Constants.SERVER_ROOT + "/wsattendees.do?confid=1"))
					.getJSONObject("response").getJSONArray("attendees");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getInt("id") == attendeeId)
					return all.getJSONObject(i).getInt("directoryOptout");
		} catch (org.json.JSONException e) {
		}
		return -1;
	}

	/** Leaves the app for the launcher and comes back: the app then syncs again. */
	private static void toBackgroundAndBack(ActivityController<HomeActivity> c) {
		// The app's process is reported as cached while the activity is stopped, and as foreground
		// before it restarts. This is the change the app reacts to by syncing again.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(p));
		c.pause().stop();
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		c.restart().start().resume();
	}

	private static ListView rows(Activity home) {
		// PullToRefreshListView wraps the ListView that holds the adapter.
		return ((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView();
	}

	/**
	 * Separator rows count too, with their separator text, so indices in this list match adapter
	 * positions for tap and performItemClick.
	 */
	private static java.util.List<String> rowTexts(Activity home) {
		ListView lv = rows(home);
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView sep = (TextView) v.findViewById(R.id.separatorTV);
			out.add((sep.getVisibility() == View.VISIBLE ? sep : (TextView) v.findViewById(R.id.homeNameTV)).getText().toString());
		}
		return out;
	}

	static void tap(Activity home, String row) {
		ListView lv = rows(home);
		int i = rowTexts(home).indexOf(row);
		// A missing row fails with the full list of row texts in the message.
		assertTrue(row + " in " + rowTexts(home), i >= 0);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/**
	 * Depth-first: each TextView's text followed by a newline. Views that are neither text nor
	 * groups add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Each row of a table as its texts and image descriptions. */
	private static java.util.List<String> table(View t) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) t).getChildCount(); i++)
			out.add((texts(((ViewGroup) t).getChildAt(i)) + descriptions(((ViewGroup) t).getChildAt(i))).trim().replaceAll("\\s+", " "));
		return out;
	}

	/**
	 * Content descriptions of the view and all its descendants, one per line, depth-first.
	 */
	private static String descriptions(View v) {
		StringBuilder b = new StringBuilder(v.getContentDescription() == null ? "" : v.getContentDescription() + "\n");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(descriptions(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
