/*
 * Drives the conference app's Program screens end to end under Robolectric, as a user would: it
 * clicks views, reads adapters and table rows, and checks both what is shown and what the server
 * stores. Each test builds its starting screen through programTab or session, which launch the
 * app, may sign in, and walk from Home into the Program tab and on to a session. Every activity
 * the app starts is taken from AppRun.nextStarted and opened with AppRun.open, in the same order
 * the app starts them. Server-side changes are checked by reading them back (serverFavorite,
 * serverGet, StubServer counts) only after waiting with synced or AppRun.waitFor, since those
 * requests finish asynchronously.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.MapActivity;
import com.solnovik.confpal.c.activity.NoteActivity;
import com.solnovik.confpal.c.activity.ProgramActivity;
import com.solnovik.confpal.c.activity.ProgramDetailActivity;
import com.solnovik.confpal.c.activity.ProgramDetailPresentationWebActivity;
import com.solnovik.confpal.c.activity.ProgramListActivity;
import com.solnovik.confpal.c.activity.QuestionBoardActivity;
import com.solnovik.confpal.c.activity.SurveyPageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Program tab's jobs (32-44), run as a user runs them against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

	/** Job 32: the Program tab lists tracks by track type; "List by" switches to the categories of a type. */
	@Test
	public void browseProgramByTrackAndCategory() throws Exception {
		// Signed out, so the list shows the default track type's tracks; section headers appear in
		// the rows list through their separator text.
		ProgramActivity program = programTab(null);
		ListView list = program.findViewById(R.id.programView);
		assertEquals(List.of("All Sessions", "Sessions", "Main Track", "Workshops", "Workshops", "Poster board", "Posters"), rows(list));

		// The header's right button opens a popup that lists the track types; the popup is read
		// back from the application shadow as its latest popup window.
		program.findViewById(R.id.hdrRightBtn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = popup.getContentView().findViewById(R.id.lvGroup);
		assertEquals(2, types.getAdapter().getCount());
		// Choosing the second type reloads the same ListView in place, so the list variable
		// already fetched still holds the new rows.
		shadowOf(types).performItemClick(1);
		assertEquals(List.of("All Sessions", "AI", "Cloud"), rows(list));
		assertEquals("Topics", ((TextView) program.findViewById(R.id.titleView)).getText().toString());

		// Position 1 is now the first category; it starts a day view with display type 2, while a
		// track opened from the default list later carries 5 for the poster board.
		shadowOf(list).performItemClick(1);
		Intent next = AppRun.nextStarted();
		assertEquals(2, next.getIntExtra("com.solnovik.confpal.c.activity.displayType", 0));
		ProgramListActivity ai = AppRun.open(next);
		// The first day's button is pressed before reading, because a day view over a finished
		// conference opens on its last day.
		dayButton(ai, 0).performClick();
		assertEquals(List.of("Opening keynote"), sessions(ai));
	}

	/** Job 33: a track's day view shows the day's sessions by time slot; day buttons and swipes move between days. */
	@Test
	public void browseSessionsByDay() throws Exception {
		ProgramActivity program = programTab(null);
		// Position 2 is the first track under the first section header, since rows counts header
		// rows as positions.
		shadowOf((ListView) program.findViewById(R.id.programView)).performItemClick(2);
		ProgramListActivity main = AppRun.open(AppRun.nextStarted());
		assertEquals("Main Track", ((TextView) main.findViewById(R.id.titleView)).getText().toString());
		// the conference is over: the view opens on its last day
		assertEquals(List.of("Day two keynote"), sessions(main));
		dayButton(main, 0).performClick();
		assertEquals(List.of("Opening keynote", "Networking lunch"), sessions(main));
		assertTrue(AppRun.allTexts(main.findViewById(R.id.programListTL)).contains("Hall A"));
		// A left swipe from the first day moves to the second; a second left swipe stays there, so
		// the day index does not wrap past the last day.
		swipe(main, -300);
		assertEquals(List.of("Day two keynote"), sessions(main));
		swipe(main, -300);
		assertEquals(List.of("Day two keynote"), sessions(main));
		swipe(main, 300);
		assertEquals(List.of("Opening keynote", "Networking lunch"), sessions(main));

		// the header's left button goes back to the tracks; the poster board lists its posters without days
		main.findViewById(R.id.hdrLeftBtn).performClick();
		// Going back starts the tracks screen again rather than only finishing, so its intent is
		// taken from the started queue.
		assertEquals(ProgramActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// The original Program activity is reused for the next click; position 6 is the row under
		// the "Poster board" header.
		shadowOf((ListView) program.findViewById(R.id.programView)).performItemClick(6);
		Intent posters = AppRun.nextStarted();
		assertEquals(5, posters.getIntExtra("com.solnovik.confpal.c.activity.displayType", 0));
		ProgramListActivity board = AppRun.open(posters);
		assertEquals(List.of("Poster: edge sensors"), sessions(board));
		// Row 0 of the table holds the day buttons; for the poster board it is hidden, which is
		// how the missing days are checked.
		assertEquals(View.GONE, ((TableLayout) board.findViewById(R.id.programListTL)).getChildAt(0).getVisibility());
	}

	/** Job 34: a keyword search from the Program tab lists the matching sessions; an empty one only gives a tip. */
	@Test
	public void searchSessions() throws Exception {
		ProgramActivity program = programTab(null);
		LinearLayout bar = program.findViewById(R.id.programSearchBar);
		// The search bar's first child is the text field and its second the search button; the
		// test depends on that child order.
		EditText field = (EditText) bar.getChildAt(0);
		// Blanks only: the search must be refused with a tip toast and must start no activity.
		field.setText("   ");
		bar.getChildAt(1).performClick();
		assertEquals(str(R.string.txt_TIPS_SEARCH_NO_INPUT), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Spaces around the keyword still find both workshop sessions.
		field.setText(" workshop ");
		bar.getChildAt(1).performClick();
		ProgramListActivity found = AppRun.open(AppRun.nextStarted());
		assertEquals(List.of("Hands-on workshop", "Advanced workshop"), sessions(found));
	}

	/** Job 35: a session row opens its details: name, room, speakers and presentations. */
	@Test
	public void sessionDetails() throws Exception {
		ProgramDetailActivity detail = session(null, "Opening keynote");
		// Texts are gathered from the whole window so the check does not depend on which table
		// holds each item.
		List<String> shown = AppRun.allTexts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Opening keynote"));
		assertTrue(shown.toString(), shown.contains("Alice Smith (Speaker)"));
		assertTrue(shown.toString(), shown.contains("Keynote slides"));
		assertTrue(shown.toString(), shown.contains("Session survey"));
	}

	/** Job 36: the schedule icon adds the session to My Schedule on the server, and removes it again. */
	@Test
	public void addAndRemoveFromMySchedule() throws Exception {
		ProgramDetailActivity detail = session("bob@example.org/bob123", "Day two keynote");
		detail.findViewById(R.id.programDetailIconSchedule).performClick();
		assertEquals(str(R.string.txt_AddedMySchedule), ShadowToast.getTextOfLatestToast());
		// The icon turns into the schedule_cut drawable once the session is in the schedule; the
		// drawable's resource id is read through the shadow.
		assertEquals(R.drawable.schedule_cut, shadowOf(((ImageView) detail.findViewById(R.id.programDetailIconSchedule)).getDrawable()).getCreatedFromResId());
		// The interests value the server returns reads 2 after an add; synced also waits for the
		// request pool to empty so the next click cannot race the add.
		synced(() -> serverFavorite(102, 304) == 2);
		detail.findViewById(R.id.programDetailIconSchedule).performClick();
		assertEquals(str(R.string.txt_RemovedFromMySchedule), ShadowToast.getTextOfLatestToast());
		AppRun.waitFor(() -> serverFavorite(102, 304) == 0);
	}

	/** Job 37: check in by hand from the check-in icon (and out again), and by scanning the session's QR code. */
	@Test
	public void checkInByHandAndByQrCode() throws Exception {
		ProgramDetailActivity detail = session("erin@example.org/erin123", "Day two keynote");
		detail.findViewById(R.id.programDetailIconCheckin).performClick();
		assertEquals(str(R.string.txt_CheckinRecorded), ShadowToast.getTextOfLatestToast());
		// A manual check-in shows up on the server as an interests value of 4 for this user and
		// session.
		synced(() -> serverFavorite(107, 304) == 4);
		detail.findViewById(R.id.programDetailIconCheckin).performClick();
		assertEquals(str(R.string.txt_CheckinRemoved), ShadowToast.getTextOfLatestToast());
		synced(() -> serverFavorite(107, 304) == 0);

		// a conference that checks in by QR code: the icon opens the scanner, which reads the code posted at the room
		Configuration.getDBUtil().execSQL("REPLACE INTO config (id, key, value) VALUES (?, ?, ?)",
				new Object[] { 9901, "checkinUsingQRCode", "true" });
		detail.findViewById(R.id.programDetailIconCheckin).performClick();
		Intent scan = AppRun.nextStarted();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The PNG path goes into the camera.frame system property before the scanner opens; the
		// payload is built for session 304, the one this detail shows.
		System.setProperty("camera.frame", qrImage(detail, Constants.TYPE_QRCODE_SESSION, 304));
		// The capture count is taken before the scan so the later check needs exactly a new
		// capture, not one left by earlier requests.
		int captures = StubServer.count("wssavecapture.do");
		try {
			CaptureActivity capture = AppRun.open(scan);
			AppRun.waitFor(capture::isFinishing);
		} finally {
			// The property is cleared even when the scan fails, so no later test picks up this
			// frame.
			System.clearProperty("camera.frame");
		}
		assertEquals(str(R.string.txt_CheckinRecorded), ShadowToast.getTextOfLatestToast());
		AppRun.waitFor(() -> serverFavorite(107, 304) == 4 && StubServer.count("wssavecapture.do") > captures);
	}

	/** Job 38: the note icon opens the note editor; the saved note reaches the server and the icon shows it. */
	@Test
	public void writeSessionNote() throws Exception {
		ProgramDetailActivity detail = session("bob@example.org/bob123", "Opening keynote");
		ImageView icon = detail.findViewById(R.id.programDetailIconNote);
		icon.performClick();
		Intent noteIntent = AppRun.nextStarted();
		NoteActivity note = AppRun.open(noteIntent);
		assertEquals("Opening keynote", ((TextView) note.findViewById(R.id.titleView)).getText().toString());
		((EditText) note.findViewById(R.id.noteBody)).setText("  Ask about the roadmap ");
		note.findViewById(R.id.hdrRightBtn).performClick();
		assertTrue(note.isFinishing());
		assertEquals(str(R.string.txt_NoteSaved), ShadowToast.getTextOfLatestToast());
		// The editor's result goes back to the detail screen as cancelled with no data; the icon
		// is checked only after that result is delivered.
		shadowOf(detail).receiveResult(noteIntent, Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.note, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The note is read back through the sync endpoint with its surrounding spaces removed and
		// quotes around it, so a stored untrimmed note fails the check.
		AppRun.waitFor(() -> serverGet("/wssyncnote.do?type=2&userid=102&confid=1").contains("\"Ask about the roadmap\""));
	}

	/** Job 39: the question board lists the session's questions; a sent question shows up, and so do others' new ones. */
	@Test
	public void askQuestionAndFollowBoard() throws Exception {
		ProgramDetailActivity detail = session("bob@example.org/bob123", "Hands-on workshop");
		detail.findViewById(R.id.programDetailIconQuestion).performClick();
		Intent boardIntent = AppRun.nextStarted();
		// The board is kept as a controller, not just an activity, so the test can pause and
		// resume it later.
		org.robolectric.android.controller.ActivityController<QuestionBoardActivity> shown = org.robolectric.Robolectric.buildActivity(
				QuestionBoardActivity.class, boardIntent).setup();
		QuestionBoardActivity board = shown.get();
		ListView list = board.findViewById(R.id.quesitonBoardListView);
		// Sending with an empty body must give the "please input" toast and send nothing.
		board.findViewById(R.id.sendQuestionBtn).performClick();
		assertEquals(str(R.string.txt_PleaseInputQuestion), ShadowToast.getTextOfLatestToast());

		((EditText) board.findViewById(R.id.questionBody)).setText("Which laptop OS?");
		board.findViewById(R.id.sendQuestionBtn).performClick();
		// The toast is polled for because the question is sent asynchronously; the body field is
		// cleared only after the send succeeds.
		AppRun.waitFor(() -> str(R.string.txt_QuestionSubmitted).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) board.findViewById(R.id.questionBody)).getText().toString());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1. Which laptop OS?", ((TextView) first.findViewById(R.id.twolinesTV1)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.twolinesTV2)).getText().toString().contains("Bob Lee"));

		// a second board opened and closed again; then another attendee asks, and this board's poll brings it in
		shown.pause();
		org.robolectric.Robolectric.buildActivity(QuestionBoardActivity.class, boardIntent).setup().pause().stop().destroy();
		shown.resume();
		int before = list.getAdapter().getCount();
		// Another user posts a question straight to the server, so only this board's poll can
		// bring it into the list.
		com.solnovik.confpal.c.util.HttpUtil.httpPost(Constants.SERVER_ROOT + "/wssendquestion.do?confid=1&userid=103&sessionid=302",
				java.util.Collections.singletonMap("question", "Is there power at the desks?"));
		AppRun.waitFor(() -> list.getAdapter().getCount() == before + 1);
		shadowOf(list).performItemClick(0);
		// The looper is idled so the click's view changes are laid out before the row's selected
		// marker is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View marked = list.getChildAt(0);
		assertEquals(View.VISIBLE, marked.findViewById(R.id.twolinesTVSelected).getVisibility());
		shown.pause(); // leaving the board stops its poll
	}

	/** Job 40: the session, speaker, presentation and ad-hoc surveys on a session, and the general survey on Home. */
	@Test
	public void fillInSurveys() throws Exception {
		ProgramDetailActivity detail = session("carol@example.org", "Opening keynote");
		TableLayout table = detail.findViewById(R.id.programDetailTL);
		// The scorecard request count is read first; the survey checks below compare against sent
		// plus the number of surveys answered.
		int sent = StubServer.count("wsscorecard.do");

		row(table, "Session survey").performClick();
		SurveyPageActivity page = AppRun.open(AppRun.nextStarted());
		assertEquals("Survey - Session survey", ((TextView) page.findViewById(R.id.titleView)).getText().toString());
		// Answers are picked by their shown text, so "4" is the rating option labelled 4, found as
		// the first view in the page whose text equals it.
		viewWithText(page, "4").performClick();
		EditText comment = find(page.getWindow().getDecorView(), EditText.class);
		// Focus is given to the comment field before its text is set, as a user typing would do.
		comment.requestFocus();
		comment.setText("Great start");
		page.findViewById(R.id.hdrRightBtn).performClick();
		assertTrue(page.isFinishing());

		row(table, "Alice Smith (Speaker)").findViewById(R.id.programDetailSpeakerSurveyIV).performClick();
		page = AppRun.open(AppRun.nextStarted());
		viewWithText(page, "Content").performClick();
		viewWithText(page, "Slides").performClick();
		page.onBackPressed();

		row(table, "Keynote slides").findViewById(R.id.programDetailPresentationSurveyIV).performClick();
		page = AppRun.open(AppRun.nextStarted());
		viewWithText(page, "Delivery").performClick();
		page.onBackPressed();

		row(table, "Keynote poll").performClick();
		page = AppRun.open(AppRun.nextStarted());
		assertEquals("Keynote poll", ((TextView) page.findViewById(R.id.titleView)).getText().toString());
		viewWithText(page, "5").performClick();
		viewWithText(page, "Yes").performClick();
		page.onBackPressed();

		// Four surveys were answered (session, speaker, presentation and ad-hoc), so at least four
		// more scorecard requests must arrive.
		AppRun.waitFor(() -> StubServer.count("wsscorecard.do") >= sent + 4);

		// reopened, the session survey shows the answers given
		row(table, "Session survey").performClick();
		page = AppRun.open(AppRun.nextStarted());
		assertEquals("Great start", find(page.getWindow().getDecorView(), EditText.class).getText().toString());
		row(table, "Alice Smith (Speaker)").findViewById(R.id.programDetailSpeakerSurveyIV).performClick();
		page = AppRun.open(AppRun.nextStarted());
		// The speaker survey reopened with its earlier answers: the ticked option stays checked
		// and the untouched one stays clear.
		assertTrue(((CheckBox) viewWithText(page, "Slides")).isChecked());
		assertFalse(((CheckBox) viewWithText(page, "Delivery")).isChecked());

		// the general survey, from Home
		HomeActivity home = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// The Home list is a pull-to-refresh wrapper; its inner ListView is the one whose rows are
		// clicked.
		ListView toc = ((com.solnovik.confpal.c.ui.PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView();
		for (int i = 0; i < toc.getAdapter().getCount(); i++) {
			// Each row is rendered fresh through the adapter and checked for the survey label;
			// every matching row is clicked, and with no match the next step finds no started
			// activity.
			if (AppRun.allTexts(toc.getAdapter().getView(i, null, toc)).contains(str(R.string.txt_GeneralSurvey))) {
				shadowOf(toc).performItemClick(i);
			}
		}
		page = AppRun.open(AppRun.nextStarted());
		viewWithText(page, "No").performClick();
		viewWithText(page, str(R.string.btn_submit)).performClick();
		// The general survey is the fifth submission of this test.
		AppRun.waitFor(() -> StubServer.count("wsscorecard.do") >= sent + 5);

		// a page opened without a survey closes on back
		page = org.robolectric.Robolectric.buildActivity(SurveyPageActivity.class).setup().get();
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	/** Job 41: a presentation with an abstract opens its page: the abstract and its presenters. */
	@Test
	public void presentationAbstractAndPresenters() throws Exception {
		ProgramDetailActivity detail = session(null, "Opening keynote");
		row(detail.findViewById(R.id.programDetailTL), "Keynote slides").performClick();
		ProgramDetailPresentationWebActivity page = AppRun.open(AppRun.nextStarted());
		// The title is filled in asynchronously, so the test waits for non-empty text before
		// comparing it.
		AppRun.waitFor(() -> ((TextView) page.findViewById(R.id.PresentationTitleTV)).getText().length() > 0);
		assertEquals("Keynote slides", ((TextView) page.findViewById(R.id.PresentationTitleTV)).getText().toString());
		// The abstract is read from the HTML last passed to loadDataWithBaseURL on the page's
		// WebView.
		assertTrue(webText(find(page.getWindow().getDecorView(), WebView.class)).contains("Ten trends in twenty slides."));
		assertTrue(AppRun.allTexts(page.findViewById(R.id.PresentationDetailTL)).contains("Alice Smith (Speaker)"));
		// its Slides button downloads the slides and opens them
		page.findViewById(R.id.hdrRightBtn).performClick();
		Intent viewer = AppRun.nextStarted();
		assertEquals("application/pdf", viewer.getType());
		assertTrue(viewer.getData().getPath().endsWith(".pdf"));
	}

	/** Job 42: a presentation row without an abstract downloads its slides and opens them in a PDF viewer. */
	@Test
	public void downloadAndOpenSlides() throws Exception {
		ProgramDetailActivity detail = session(null, "Hands-on workshop");
		View slideRow = row(detail.findViewById(R.id.programDetailTL), "Workshop slides");
		ImageView icon = slideRow.findViewById(R.id.programDetailSlideIV);
		// Before download the row shows the download icon; after the PDF is fetched it must show
		// the slide icon.
		assertEquals(R.drawable.download, shadowOf(icon.getDrawable()).getCreatedFromResId());
		slideRow.performClick();
		Intent viewer = AppRun.nextStarted();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		java.io.File pdf = new java.io.File(viewer.getData().getPath());
		assertTrue(pdf.getName().endsWith(".pdf"));
		// The file is read as ISO-8859-1 so each byte maps to one char and the PDF header can be
		// matched as text.
		assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		assertEquals(R.drawable.slide, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Job 43: sharing a session hands the server's text for it to the Twitter app. */
	@Test
	public void shareSession() throws Exception {
		ProgramDetailActivity detail = session(null, "Networking lunch");
		// A package that handles ACTION_SEND is registered first, so the share button has a target
		// to resolve.
		AppRun.install("com.twitter.android", Intent.ACTION_SEND, null);
		detail.findViewById(R.id.programDetailIconTwitter).performClick();
		Intent share = AppRun.nextStarted();
		assertEquals("com.twitter.android", share.getComponent().getPackageName());
		// The share text is exactly the one the server supplies for this session, not a text
		// composed on the device.
		assertEquals("I'm at Example Expo 2025 attending \"Networking lunch\" #EXPO25", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Job 44: the header's Actions menu, Navigation, shows the session's room on the map. */
	@Test
	public void sessionRoomOnMap() throws Exception {
		ProgramDetailActivity detail = session(null, "Advanced workshop");
		detail.findViewById(R.id.hdrRightBtn).performClick();
		ListView actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
		// The Actions popup is searched for the Navigation entry by its label, so its position in
		// the list may change freely.
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			if (AppRun.allTexts(actions.getAdapter().getView(i, null, actions)).contains(str(R.string.txt_Navigation))) {
				shadowOf(actions).performItemClick(i);
			}
		}
		MapActivity map = AppRun.open(AppRun.nextStarted());
		assertEquals("Room B", ((TextView) map.findViewById(R.id.titleView)).getText().toString());
		// The map loads a maps search URL whose query is the venue address, with the space and
		// comma percent-encoded.
		assertEquals("https://maps.google.com/maps?q=Example%20Convention%20Center%2C%20level%202",
				shadowOf((WebView) map.findViewById(R.id.webViewMap)).getLastLoadedUrl());
	}

	// ---- rules, branches and error paths the jobs rest on

	/** Signed out, the schedule icon asks for sign-in, and the app then returns to the session; the note icon does the same. */
	@Test
	public void signedOutActionsSignInFirst() throws Exception {
		ProgramDetailActivity detail = session(null, "Networking lunch");
		detail.findViewById(R.id.programDetailIconNote).performClick();
		// The note icon sends the user to sign-in with the redirect "noteView"; this intent is
		// only checked, not opened.
		assertEquals("noteView", AppRun.nextStarted().getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		detail.findViewById(R.id.programDetailIconSchedule).performClick();
		Intent gate = AppRun.nextStarted();
		// The schedule icon uses the redirect "programDetail", which brings sign-in back to the
		// same session.
		assertEquals("programDetail", gate.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		LoginActivity login = AppRun.open(gate);
		((EditText) login.findViewById(R.id.loginName_in)).setText("erin@example.org");
		login.findViewById(R.id.signInBtn).performClick();
		// Sign-in goes in two steps: the name first, then the password row appears, and a second
		// click signs in.
		AppRun.waitFor(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE);
		((EditText) login.findViewById(R.id.loginPassword_in)).setText("erin123");
		login.findViewById(R.id.signInBtn).performClick();
		ProgramDetailActivity back = AppRun.open(AppRun.nextStarted());
		assertEquals("Networking lunch", ((TextView) back.findViewById(R.id.programDetailTitleTV)).getText().toString());
		back.findViewById(R.id.programDetailIconSchedule).performClick();
		// After sign-in the schedule add reaches the server under the same user id as in the
		// check-in test.
		synced(() -> serverFavorite(107, 303) == 2);
	}

	/** Job 38: the note icon tapped signed out, then sign-in: the editor holds the user's stored note. */
	@Test
	public void noteAfterSignInShowsStoredNote() throws Exception {
		ProgramDetailActivity detail = session(null, "Hands-on workshop");
		detail.findViewById(R.id.programDetailIconNote).performClick();
		// The sign-in started by the note icon leads straight to the note editor, which loads the
		// user's note already stored on the server.
		AppRun.signIn(AppRun.open(AppRun.nextStarted()), "alice@example.org", "alice123", false);
		NoteActivity note = AppRun.open(AppRun.nextStarted());
		assertEquals("Ask about the sample code", ((EditText) note.findViewById(R.id.noteBody)).getText().toString());
	}

	/** A search from a day view stays within its track and day; the results screen closes with its Close button. */
	@Test
	public void dayViewSearchKeepsTrackAndDay() throws Exception {
		ProgramActivity program = programTab(null);
		shadowOf((ListView) program.findViewById(R.id.programView)).performItemClick(2);
		ProgramListActivity main = AppRun.open(AppRun.nextStarted());
		dayButton(main, 0).performClick();
		// In a day view the search bar is the first child of table row 1, right below the
		// day-button row.
		LinearLayout bar = (LinearLayout) ((ViewGroup) ((TableLayout) main.findViewById(R.id.programListTL)).getChildAt(1)).getChildAt(0);
		((EditText) bar.getChildAt(0)).setText("keynote");
		bar.getChildAt(1).performClick();
		ProgramListActivity found = AppRun.open(AppRun.nextStarted());
		assertEquals("Searched Sessions", ((TextView) found.findViewById(R.id.titleView)).getText().toString());
		// Only the first day's keynote matches, so the search is kept to this track and day.
		assertEquals(List.of("Opening keynote"), sessions(found));
		found.findViewById(R.id.hdrLeftBtn).performClick();
		assertTrue(found.isFinishing());
	}

	/** The scanner refuses another session's code: no check-in is recorded. */
	@Test
	public void qrCodeOfAnotherSessionIsRefused() throws Exception {
		ProgramDetailActivity detail = session("bob@example.org/bob123", "Advanced workshop");
		Configuration.getDBUtil().execSQL("REPLACE INTO config (id, key, value) VALUES (?, ?, ?)",
				new Object[] { 9901, "checkinUsingQRCode", "true" });
		detail.findViewById(R.id.programDetailIconCheckin).performClick();
		// The code encodes session 301 while the detail shows another session, so the scanner must
		// reject it.
		System.setProperty("camera.frame", qrImage(detail, Constants.TYPE_QRCODE_SESSION, 301));
		try {
			CaptureActivity capture = AppRun.open(AppRun.nextStarted());
			AppRun.waitFor(() -> str(R.string.txt_WrongSession).equals(ShadowToast.getTextOfLatestToast()));
			// A refused code leaves the scanner open for another try instead of finishing it.
			assertFalse(capture.isFinishing());
		} finally {
			System.clearProperty("camera.frame");
		}
		// The condition is always true, so this only waits for background requests to drain before
		// the server is read.
		synced(() -> true);
		// Only the check-in bit (4) is masked, so a schedule flag held for the same session does
		// not affect the check.
		assertEquals(0, serverFavorite(102, 305) & 4);
	}

	// ---------------------------------------------------------------------------------------------

	/** Starts the app (signed in as "name/password" when given) and opens the Program tab from Home. */
	private static ProgramActivity programTab(String login) throws Exception {
		// The launch comes before any sign-in, and Home is opened only after, so Home starts with
		// the signed-in state.
		Intent home = AppRun.launch();
		if (login != null) {
			// "name/password" splits into two parts; a name with no slash gives one part and signs
			// in with a null password.
			String[] np = login.split("/");
			AppRun.login(np[0], np.length > 1 ? np[1] : null);
		}
		HomeActivity h = AppRun.open(home);
		h.findViewById(R.id.radioProgram).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	/** Opens a session's details from the Program tab's "All Sessions" day view. */
	private static ProgramDetailActivity session(String login, String name) throws Exception {
		ProgramActivity program = programTab(login);
		// Position 0 is "All Sessions", whose day view holds every session.
		shadowOf((ListView) program.findViewById(R.id.programView)).performItemClick(0);
		ProgramListActivity all = AppRun.open(AppRun.nextStarted());
		// Only two days are searched, the days the server's program has; a name found on neither
		// fails with an AssertionError.
		for (int day = 0; day < 2; day++) {
			dayButton(all, day).performClick();
			TableLayout table = all.findViewById(R.id.programListTL);
			for (int i = 0; i < table.getChildCount(); i++) {
				if (AppRun.allTexts(table.getChildAt(i)).contains(name)) {
					table.getChildAt(i).performClick();
					ProgramDetailActivity detail = AppRun.open(AppRun.nextStarted());
					// The detail title loads asynchronously, so returning before it is filled
					// would let callers read an empty screen.
					AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.programDetailTitleTV)).getText().length() > 0);
					return detail;
				}
			}
		}
		throw new AssertionError("no session " + name);
	}

	/** A quick horizontal swipe over the day view, dx pixels (negative: to the left). */
	private static void swipe(Activity a, int dx) {
		long t = android.os.SystemClock.uptimeMillis();
		// A left swipe starts at x=400 so it stays on screen; with dx=-300 the moves go to 300,
		// 200 and 100 and the up lands at 100.
		float x = dx < 0 ? 400 : 50;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
		for (int i = 1; i <= 3; i++) {
			// Steps are 10 ms apart and the up comes at 40 ms, so the whole gesture is short
			// enough to count as a fling.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 3, 400, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 400, 0));
		// Idling the main looper lets the day change run before the caller reads the rows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Gets a day button: table row 0 holds a container whose children are the day buttons, indexed
	 * from 0 for the first day.
	 */
	private static Button dayButton(ProgramListActivity list, int day) {
		TableLayout table = list.findViewById(R.id.programListTL);
		ViewGroup days = (ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
		return (Button) days.getChildAt(day);
	}

	/** Session names in a day view or a search result, in order. */
	private static List<String> sessions(ProgramListActivity list) {
		List<String> names = new ArrayList<>();
		TableLayout table = list.findViewById(R.id.programListTL);
		for (int i = 0; i < table.getChildCount(); i++) {
			// Rows without a content text view, such as the day-button row, add nothing, so the
			// list holds session names only.
			TextView tv = table.getChildAt(i).findViewById(R.id.programListContentTV);
			if (tv != null) {
				names.add(tv.getText().toString());
			}
		}
		return names;
	}

	/**
	 * Reads every row through the adapter; a row with a visible separator gives the separator
	 * text, else its name, so section headers count as entries and positions.
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.homeNameTV);
			TextView sep = row.findViewById(R.id.separatorTV);
			out.add(sep.getVisibility() == View.VISIBLE ? sep.getText().toString() : name.getText().toString());
		}
		return out;
	}

	/** Waits until cond holds and the app's background tasks are done. */
	private static void synced(java.util.function.BooleanSupplier cond) throws InterruptedException {
		// AsyncTask's shared pool is cast to ThreadPoolExecutor so its active count and queue can
		// be read.
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// Both the pool checks are needed: a running task and a queued one both mean a request may
		// still be in flight.
		AppRun.waitFor(() -> cond.getAsBoolean() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Returns the raw response body of a GET to the server root plus the path.
	 */
	private static String serverGet(String path) {
		return com.solnovik.confpal.c.util.HttpUtil.httpGet(Constants.SERVER_ROOT + path);
	}

	/** The row of a table that shows the text. */
	private static View row(TableLayout table, String text) {
		for (int i = 0; i < table.getChildCount(); i++) {
			if (AppRun.allTexts(table.getChildAt(i)).contains(text)) {
				return table.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Fails with the text as message when no view in the window shows it exactly.
	 */
	private static View viewWithText(Activity a, String text) {
		View v = withText(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		return v;
	}

	/**
	 * Depth-first search, parent before children; Buttons and CheckBoxes are TextViews, so they
	 * match too. Returns null when nothing matches.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Returns the first view of the type in depth-first order, the starting view included, or null
	 * when there is none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String webText(WebView web) {
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
		// A WebView never given loadDataWithBaseURL yields an empty string, so a contains check
		// fails rather than throws.
		return data == null ? "" : data.data;
	}

	/** The session's QR code as the app makes it, drawn with zxing and written as a PNG; returns the file. */
	private static String qrImage(Activity a, int type, int id) throws Exception {
		// The app's own payload builder is called by reflection so the test code matches whatever
		// format the app expects.
		java.lang.reflect.Method gen = com.solnovik.confpal.c.activity.BaseActivity.class.getDeclaredMethod("generateQRCodeString",
				int.class, int.class);
		gen.setAccessible(true);
		String payload = (String) gen.invoke(a, type, id);
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(payload,
				com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(m.getWidth(), m.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				// Set modules become opaque black and the rest opaque white, giving the scanner
				// full contrast.
				b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		// A fresh temp file per call, so two scans in one run never share an image.
		java.io.File f = java.io.File.createTempFile("qrcode", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** The interest bits the server holds for a user's session, read back through its sync endpoint. */
	private static int serverFavorite(int userId, int sessionId) {
		// Returns 0 when the session has no entry; any failure is wrapped in RuntimeException so
		// the method can be called inside BooleanSupplier lambdas, which cannot throw checked
		// exceptions.
		try {
			String json = com.solnovik.confpal.c.util.HttpUtil.httpGet(Constants.SERVER_ROOT + "/wssyncfavosession.do?userid="
					+ userId + "&confid=1");
			// The favourites sit under response.favoriteSessions; each entry pairs a sessionId
			// with its interests value.
			org.json.JSONArray a = new org.json.JSONObject(json).getJSONObject("response").getJSONArray("favoriteSessions");
			for (int i = 0; a != null && i < a.length(); i++) {
				if (a.getJSONObject(i).getInt("sessionId") == sessionId) {
					return a.getJSONObject(i).getInt("interests");
				}
			}
			return 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
