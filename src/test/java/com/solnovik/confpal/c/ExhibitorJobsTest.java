/*
 * Drives the Exhibitors tab through Robolectric the way a user would. Each test opens Home,
 * optionally signs in, switches to the Exhibitors tab, and drills from the group list into
 * exhibitor lists and detail pages, checking the views and the intents each click starts. Effects
 * on the server (favourites, notes, reservations) are confirmed by polling it with HttpUtil inside
 * AppRun.waitFor; a sent survey is confirmed by reading the local database. Every click is
 * followed at once by AppRun.nextStarted, so the intents read stay in step with the clicks. names
 * and slotRows flatten list views into strings, with "#" marking a section header, so expected
 * lists mix headers and rows.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.solnovik.confpal.c.AppRun.search;
import static com.solnovik.confpal.c.AppRun.text;
import static com.solnovik.confpal.c.AppRun.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnovik.confpal.c.activity.BizCardActivity;
import com.solnovik.confpal.c.activity.ExhibitorDetailActivity;
import com.solnovik.confpal.c.activity.ExhibitorGroupActivity;
import com.solnovik.confpal.c.activity.ExhibitorListActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.MapActivity;
import com.solnovik.confpal.c.activity.MyMeetingActivity;
import com.solnovik.confpal.c.activity.SurveyListActivity;
import com.solnovik.confpal.c.activity.SurveyPageActivity;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Exhibitors tab, jobs 53-60, and the survey answers list (67) that the exhibitor survey opens. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorJobsTest {

	/** Job 53: all, featured, by category; sort by booth; search. */
	@Test
	public void browseSortAndSearchExhibitors() throws Exception {
		// The group rows come in a fixed order from the conference data, and the tests address
		// them by index: 0 all, 1 featured, 2 favourites, 4 Hardware. A change in this order
		// breaks every openRow call that uses these indices.
		ListView rows = (ListView) tab(null).findViewById(R.id.exhibitorGroupView);
		assertEquals(Arrays.asList("All Exhibitors", "Featured Exhibitors", "My Favorites", "Industries", "Hardware", "Services"), texts(rows));
		// Row 1 yields only the featured section; the leading "#" entry is its header as names
		// renders it.
		assertEquals(Arrays.asList("#Featured Exhibitors", "Acme Corp", "Globex"), names(openRow(rows, 1)));
		assertEquals(Arrays.asList("#Hardware", "Acme Corp"), names(openRow(rows, 4)));

		ExhibitorListActivity all = openRow(rows, 0);
		// The all list repeats featured exhibitors in their own section first, so the full
		// section's header sits at index 3 and its entries at 4 to 6.
		assertEquals(Arrays.asList("#Featured Exhibitors", "Acme Corp", "Globex", "#All Exhibitors", "Acme Corp", "Globex", "Initech"), names(all));
		// The header's right button opens a popup of sort choices, and the application's latest
		// popup window is taken to be that popup.
		all.findViewById(R.id.hdrRightBtn).performClick();
		ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvGroup);
		// Choice 1 is the booth sort; afterwards the full section reads Initech, Acme Corp,
		// Globex, which subList(4, 7) picks out after the header at index 3.
		sorts.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("Initech", "Acme Corp", "Globex"), names(all).subList(4, 7));
		// "glob" matches Globex despite the case difference, and the featured section disappears
		// entirely because none of its entries match.
		search(all, R.id.exhibitorListTL, "glob");
		assertEquals(Arrays.asList("#All Exhibitors", "Globex"), names(all));
	}

	/** Job 54: the details and the products of an exhibitor. */
	@Test
	public void exhibitorDetailsAndProducts() throws Exception {
		ExhibitorDetailActivity acme = detail(tab(null), "Acme Corp");
		assertEquals("Acme Corp", text(acme, R.id.exhibitorDetailNameTV));
		assertEquals("Gold", text(acme, R.id.exhibitorDetailSponsorLevelTV));
		assertEquals("Booth A1", text(acme, R.id.exhibitorDetailBoothTV));
		// Address, phone and website share one text view, one per line.
		assertEquals("1 Main St\n555-0100\nhttps://acme.example", text(acme, R.id.exhibitorDetailAddressTV));
		List<String> products = new ArrayList<String>();
		for (View line : products(acme)) {
			// Each product line is a WebView loaded with HTML. Replacing every tag with a space
			// and trimming leaves the name and description separated by two spaces, as in the
			// expected strings below.
			products.add(shadowOf((WebView) line.findViewById(R.id.productLineWV)).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").trim());
		}
		// Widget is at index 1, which productAndMaterials relies on.
		assertEquals(Arrays.asList("Gadget  A handy gadget", "Widget  Our best widget"), products);
	}

	/** Job 55: favourite, note, e-mail and business card. */
	@Test
	public void favouriteNoteMailAndContact() throws Exception {
		// The account signed in here has id 107, which the sync URLs below carry.
		ExhibitorGroupActivity groups = tab(new String[] { "erin@example.org", "erin123" });
		ExhibitorDetailActivity acme = detail(groups, "Acme Corp");
		acme.findViewById(R.id.exhibitorDetailIconFavorite).performClick();
		// The toast shows at once while the upload runs in the background, so the server is polled
		// next.
		assertEquals("Added to My Favorites", ShadowToast.getTextOfLatestToast());
		// This polls the server's favourites for user 107 in conference 1 until exhibitor 901
		// appears. 901 is the id Acme Corp carries, as the note's objectId in exhibitorRules
		// shows.
		AppRun.waitFor(() -> HttpUtil.httpGet(Constants.URL_PREFIX_SYNC_FAVOEXHIBITOR + "107&confid=1").contains("\"exhibitorId\":901"));
		// Row 2 is My Favorites, opened on the same group activity after the favourite was added.
		ExhibitorListActivity favourites = openRow((ListView) groups.findViewById(R.id.exhibitorGroupView), 2);
		assertEquals(Arrays.asList("#My Favorites", "Acme Corp"), names(favourites));
		// With no hits this list becomes completely empty. In contrast, the all list in
		// exhibitorRules keeps a header row with empty text.
		search(favourites, R.id.exhibitorListTL, "nothing like it");
		assertEquals(new ArrayList<String>(), names(favourites));

		acme.findViewById(R.id.exhibitorDetailIconNote).performClick();
		// The note icon opens an editor, and its header right button saves the note.
		Activity note = AppRun.open(AppRun.nextStarted());
		((EditText) note.findViewById(R.id.noteBody)).setText("Bring the spec sheet");
		note.findViewById(R.id.hdrRightBtn).performClick();
		// Note sync is polled for object 3; the same value appears as the note's type extra in
		// exhibitorRules and as the scorecard object type below.
		AppRun.waitFor(() -> HttpUtil.httpGet(Constants.URL_PREFIX_SYNC_NOTE + "3&userid=107&confid=1").contains("Bring the spec sheet"));

		acme.findViewById(R.id.exhibitorDetailIconMail).performClick();
		// The started intent carries the real ACTION_SEND intent in EXTRA_INTENT, the way a
		// chooser does. The recipient is the exhibitor's contact, not the signed-in user.
		Intent mail = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("bob@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello Acme Corp", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		acme.findViewById(R.id.exhibitorDetailIconContact).performClick();
		Intent card = AppRun.nextStarted();
		assertEquals(BizCardActivity.class.getName(), card.getComponent().getClassName());
		// The contact icon hands BizCardActivity the exhibitor's contact, attendee 102, as a
		// serialized User.
		assertEquals(102, ((User) card.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getId());
	}

	/** Job 56: the exhibitor survey, answered and sent; job 67: reopened, it lists the answers per question. */
	@Test
	public void exhibitorSurveyAndItsAnswers() throws Exception {
		ExhibitorDetailActivity acme = detail(tab(new String[] { "erin@example.org", "erin123" }), "Acme Corp");
		acme.findViewById(R.id.exhibitorDetailIconSurvey).performClick();
		SurveyPageActivity page = AppRun.open(AppRun.nextStarted());
		assertEquals("Survey - Acme Corp", text(page, R.id.titleView));
		// The score buttons are the first child of the first child of the table's second row.
		// Clicking child 4 gives the answer that the answers list later shows as "4".
		ViewGroup scores = (ViewGroup) ((ViewGroup) ((ViewGroup) ((TableLayout) page.findViewById(R.id.surveyPageTL)).getChildAt(1)).getChildAt(0)).getChildAt(0);
		scores.getChildAt(4).performClick();
		page.findViewById(R.id.hdrRightBtn).performClick();
		// Submitting finishes the page at once; sending continues in the background.
		assertTrue(page.isFinishing());
		// This Scorecard is only a lookup key (survey 1856, user 107, object 901 of type 3).
		// DataLoader.findScorecard returns the stored row, whose local id sent then checks.
		Scorecard answered = new Scorecard();
		answered.setSurveyId(1856);
		answered.setUserId(107);
		answered.setObjectId(901);
		answered.setObjectType(3);
		// marked sent once the server has taken it
		AppRun.waitFor(() -> sent(DataLoader.findScorecard(answered).getId()));

		// Once an answered scorecard exists, the same icon opens the answers list instead of a
		// fresh survey page.
		acme.findViewById(R.id.exhibitorDetailIconSurvey).performClick();
		SurveyListActivity list = AppRun.open(AppRun.nextStarted());
		assertEquals("Survey - Acme Corp", text(list, R.id.titleView));
		ListView questions = (ListView) list.findViewById(R.id.infoQnaListView);
		assertEquals(1, questions.getAdapter().getCount());
		// The only question row shows the chosen answer in homeNameTipTV.
		assertEquals("4", ((TextView) questions.getAdapter().getView(0, null, questions).findViewById(R.id.homeNameTipTV)).getText().toString());
		// Tapping a question reopens the survey page so the answer can be changed.
		questions.getAdapter().getView(0, null, questions).performClick();
		assertEquals(SurveyPageActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// The list's header button submits again and confirms with a toast.
		list.findViewById(R.id.hdrRightBtn).performClick();
		assertEquals("Your survey has been submitted.", ShadowToast.getTextOfLatestToast());
	}

	/** Job 57: the booth's hall on the map. */
	@Test
	public void boothOnTheMap() throws Exception {
		ExhibitorDetailActivity acme = detail(tab(null), "Acme Corp");
		acme.findViewById(R.id.exhibitorDetailIconMap).performClick();
		Intent intent = AppRun.nextStarted();
		// The map icon passes the hall's address as an extra, not coordinates.
		assertEquals("Example Convention Center, level 1", intent.getStringExtra("com.solnovik.confpal.c.activity.address"));
		MapActivity map = AppRun.open(intent);
		assertEquals("Acme Corp", text(map, R.id.titleView));
		// MapActivity loads a maps query with the address percent-encoded: spaces become %20 and
		// the comma becomes %2C.
		assertEquals("https://maps.google.com/maps?q=Example%20Convention%20Center%2C%20level%201",
				shadowOf((WebView) map.findViewById(R.id.webViewMap)).getLastLoadedUrl());
	}

	/**
	 * Job 58: a free meeting slot of the exhibitor reserved (the slot others hold is not offered);
	 * then among my meetings (the list's header button), cancelled there and booked by another user.
	 */
	@Test
	public void requestMeeting() throws Exception {
		ExhibitorGroupActivity groups = tab(new String[] { "erin@example.org", "erin123" });
		ExhibitorDetailActivity acme = detail(groups, "Acme Corp");
		acme.findViewById(R.id.exhibitorDetailIconMeeting).performClick();
		MyMeetingActivity meeting = AppRun.open(AppRun.nextStarted());
		assertEquals("Meeting Slots", text(meeting, R.id.titleView));
		ListView slots = (ListView) meeting.findViewById(R.id.myMeetingListLV);
		// The adapter is set only after the slots arrive from the server, so its presence means
		// the load finished.
		AppRun.waitFor(() -> slots.getAdapter() != null);
		// Each row is its left text, "|", then its right text. Only the free slot is offered; the
		// slot another user holds is absent.
		assertEquals(Arrays.asList("2025-06-11, 11:00am - 11:30am|Available"), slotRows(slots));
		slots.getAdapter().getView(0, null, slots).findViewById(R.id.myMeetingBookBtn).performClick();
		// After booking, the right-hand status text clears, so the row ends in "|".
		AppRun.waitFor(() -> slotRows(slots).get(0).endsWith("|"));
		// The server now holds status 1 for user 107 on slot 2102.
		assertEquals(1, reservationStatus(2102, 107));
		// The exhibitor list's header left button opens the user's own exhibitor meetings.
		openRow((ListView) groups.findViewById(R.id.exhibitorGroupView), 0).findViewById(R.id.hdrLeftBtn).performClick();
		MyMeetingActivity mine = AppRun.open(AppRun.nextStarted());
		assertEquals("My Exhibitor Meetings", text(mine, R.id.titleView));
		ListView booked = (ListView) mine.findViewById(R.id.myMeetingListLV);
		AppRun.waitFor(() -> booked.getAdapter() != null);
		assertEquals(Arrays.asList("2025-06-11, 11:00am - 11:30am|"), slotRows(booked));
		booked.getAdapter().getView(0, null, booked).findViewById(R.id.myMeetingCancelBtn).performClick();
		// Cancelling empties the list. The server keeps the reservation with status 0 rather than
		// dropping it; dropping it would give -1.
		AppRun.waitFor(() -> booked.getAdapter().getCount() == 0);
		assertEquals(0, reservationStatus(2102, 107));

		// A second account, id 101, starts from a fresh launch and can book the slot just
		// released.
		detail(tab(new String[] { "alice@example.org", "alice123" }), "Acme Corp").findViewById(R.id.exhibitorDetailIconMeeting).performClick();
		ListView free = (ListView) AppRun.open(AppRun.nextStarted()).findViewById(R.id.myMeetingListLV);
		AppRun.waitFor(() -> free.getAdapter() != null);
		free.getAdapter().getView(0, null, free).findViewById(R.id.myMeetingBookBtn).performClick();
		AppRun.waitFor(() -> slotRows(free).get(0).endsWith("|"));
		assertEquals(1, reservationStatus(2102, 101));
	}

	/** Job 59: the share text from the server handed to the Twitter app. */
	@Test
	public void shareExhibitor() throws Exception {
		ExhibitorDetailActivity acme = detail(tab(null), "Acme Corp");
		// Registers an app that answers ACTION_SEND, so the share resolves to that package.
		AppRun.install("com.twitter.android", Intent.ACTION_SEND, null);
		acme.findViewById(R.id.exhibitorDetailIconTwitter).performClick();
		Intent share = AppRun.nextStarted();
		assertEquals("com.twitter.android", share.getComponent().getPackageName());
		// The share text comes from the server, with the exhibitor's name and booth filled in.
		assertEquals("I'm at Example Expo 2025 visiting Acme Corp, booth A1 #EXPO25", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Job 60: a product, its photo shown on the first open, and its material, downloaded and opened. */
	@Test
	public void productAndMaterials() throws Exception {
		// Product index 1 is Widget, per exhibitorDetailsAndProducts.
		products(detail(tab(null), "Acme Corp")).get(1).performClick();
		Activity product = AppRun.open(AppRun.nextStarted());
		// The detail scroll view becomes visible only after the photo has been fetched.
		AppRun.waitFor(() -> product.findViewById(R.id.productDetailSV).getVisibility() == View.VISIBLE);
		ImageView photo = (ImageView) product.findViewById(R.id.productDetailIV);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		assertEquals("Widget", text(product, R.id.productDetailNameTV));
		TableLayout table = (TableLayout) product.findViewById(R.id.productDetailTL);
		// The material row is the table's second-to-last child.
		View material = table.getChildAt(table.getChildCount() - 2);
		assertEquals("widget-spec.pdf", ((TextView) material.findViewById(R.id.productDetailSlideContentTV)).getText().toString());
		material.performClick();
		Intent pdf = AppRun.nextStarted();
		assertEquals("application/pdf", pdf.getType());
		// 586 bytes is the size of the local file the viewer intent points to, so the material was
		// downloaded before it was opened.
		assertEquals(586, new File(pdf.getData().getPath()).length());
	}

	/**
	 * Rules: an empty search restores the list and a search without hits empties it; an exhibitor
	 * without contact, location or products offers none of them; anonymous users sign in first and
	 * then reach the note (as an exhibitor note) and the meeting slots; an exhibitor without slots
	 * is asked for a meeting by e-mail.
	 */
	@Test
	public void exhibitorRules() throws Exception {
		ExhibitorGroupActivity groups = tab(null);
		ExhibitorListActivity all = openRow((ListView) groups.findViewById(R.id.exhibitorGroupView), 0);
		search(all, R.id.exhibitorListTL, "nothing like it");
		// A search without hits leaves one header with empty text, which names renders as a bare
		// "#".
		assertEquals(Arrays.asList("#"), names(all));
		search(all, R.id.exhibitorListTL, "");
		// An empty search brings back all seven rows: two headers and five entries.
		assertEquals(7, names(all).size());

		ExhibitorDetailActivity initech = detail(groups, "Initech");
		// Initech has no contact, location or slots, so each of these icons is GONE, not merely
		// disabled.
		for (int id : new int[] { R.id.exhibitorDetailIconMail, R.id.exhibitorDetailIconContact, R.id.exhibitorDetailIconMeeting,
				R.id.exhibitorDetailIconMap }) {
			assertEquals(View.GONE, initech.findViewById(id).getVisibility());
		}
		assertEquals(0, products(initech).size());

		ExhibitorDetailActivity acme = detail(groups, "Acme Corp");
		// While anonymous, each icon starts the login with a redirect value naming where to
		// continue after sign-in.
		acme.findViewById(R.id.exhibitorDetailIconFavorite).performClick();
		assertEquals("exhibitorDetail", AppRun.nextStarted().getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		acme.findViewById(R.id.exhibitorDetailIconMeeting).performClick();
		assertEquals("redirectExhibitorMeeting", AppRun.nextStarted().getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		acme.findViewById(R.id.exhibitorDetailIconNote).performClick();
		Intent login = AppRun.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// After signing in, the app goes on to the note that was asked for, as an exhibitor note
		// (type 3) on object 901.
		AppRun.signIn(AppRun.open(login), "erin@example.org", "erin123", false);
		Intent note = AppRun.nextStarted();
		assertEquals(3, note.getIntExtra("com.solnovik.confpal.c.activity.type", 0));
		assertEquals(901, note.getIntExtra("com.solnovik.confpal.c.activity.objectId", 0));

		ExhibitorDetailActivity globex = detail(groups, "Globex");
		globex.findViewById(R.id.exhibitorDetailIconMeeting).performClick();
		MyMeetingActivity none = AppRun.open(AppRun.nextStarted());
		// Globex offers no slots. The message appears only after the background load, hence the
		// wait.
		AppRun.waitFor(() -> "No meeting slots are offered. You can ask for a meeting by e-mail.".equals(text(none, R.id.myMeetingsInfo)));
		none.findViewById(R.id.myMeetingRequestBtn).performClick();
		Intent mail = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The request mail is addressed to the signed-in account's own address.
		assertEquals("erin@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/**
	 * Reads the sent flag of one scorecard row from the local database. It returns false when no
	 * row exists, and the cursor is closed either way.
	 */
	private static boolean sent(int scorecardId) {
		Cursor cur = Configuration.getDBUtil().select("SELECT sent FROM scorecard WHERE id=" + scorecardId);
		try {
			return cur.moveToNext() && cur.getInt(0) == 1;
		} finally {
			cur.close();
		}
	}

	/** The status of the user's reservation of a slot, as the server holds it (-1: none). */
	static int reservationStatus(int slotId, int userId) throws Exception {
		// Fetches every reservation of the slot from the server; the first entry with the user's
		// id supplies the status.
		JSONArray all = new JSONObject(HttpUtil.httpGet(Constants.URL_PREFIX_LOAD_RESERVATIONS + "?slotid=" + slotId))
				.getJSONObject("response").getJSONArray("reservations");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("userId") == userId) {
				return all.getJSONObject(i).getInt("status");
			}
		}
		return -1;
	}

	/**
	 * Launches Home and, given a pair of e-mail and password, signs in; null stays anonymous. It
	 * then discards every activity the sign-in started, so the next nextStarted returns the
	 * Exhibitors tab.
	 */
	private static ExhibitorGroupActivity tab(String[] login) throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		if (login != null) {
			AppRun.login(login[0], login[1]);
			// The empty body is intended: the loop only drains the queue of started activities.
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
		}
		home.findViewById(R.id.radioExibitors).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	/**
	 * Always goes through the All Exhibitors list. lastIndexOf picks the entry in the full
	 * section, because featured exhibitors also appear higher up in the featured section.
	 */
	private static ExhibitorDetailActivity detail(ExhibitorGroupActivity groups, String name) throws Exception {
		ExhibitorListActivity all = openRow((ListView) groups.findViewById(R.id.exhibitorGroupView), 0);
		ExpandableListView lv = (ExpandableListView) all.findViewById(R.id.exhiborList);
		int pos = names(all).lastIndexOf(name);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		ExhibitorDetailActivity detail = AppRun.open(AppRun.nextStarted());
		// the page is built once its images are fetched
		AppRun.waitFor(() -> detail.findViewById(R.id.exhibitorDetailIconFavorite).hasOnClickListeners());
		return detail;
	}

	/**
	 * Clicks a row using a view built from the adapter, then opens the activity that click
	 * started.
	 */
	private static <T extends Activity> T openRow(ListView rows, int position) throws Exception {
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return AppRun.open(AppRun.nextStarted());
	}

	/**
	 * Product lines are the table rows holding a productLineWV. Other rows are skipped, so an
	 * exhibitor without products yields an empty list.
	 */
	private static List<View> products(ExhibitorDetailActivity detail) {
		TableLayout table = (TableLayout) detail.findViewById(R.id.exhibitorDetailTL);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i).findViewById(R.id.productLineWV) != null) {
				out.add(table.getChildAt(i));
			}
		}
		return out;
	}

	private static List<String> slotRows(ListView slots) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < slots.getAdapter().getCount(); i++) {
			View v = slots.getAdapter().getView(i, null, slots);
			out.add(((TextView) v.findViewById(R.id.mymeetingItemInfoLeftTV)).getText() + "|" + ((TextView) v.findViewById(R.id.mymeetingItemNumRightTV)).getText());
		}
		return out;
	}

	/**
	 * Rows without exhibitorListTV are section headers. Their label, found by the tag "index_al",
	 * gets a "#" prefix so headers and entries can be told apart.
	 */
	private static List<String> names(ExhibitorListActivity list) {
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.exhiborList);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView tv = (TextView) v.findViewById(R.id.exhibitorListTV);
			out.add(tv == null ? "#" + ((TextView) v.findViewWithTag("index_al")).getText() : tv.getText().toString());
		}
		return out;
	}
}
