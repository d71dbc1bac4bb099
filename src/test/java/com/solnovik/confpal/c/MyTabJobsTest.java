/*
 * Drives the My tab through Robolectric, one test per job. Each test signs in, reaches the tab's
 * list, opens a row by its title, and checks what the opened screen lists, shows or starts. The
 * helpers form one path: signedIn launches and signs in, myRows reaches the tab's list, and
 * openRow taps a row and opens the intent it starts. myRows first drains earlier started intents
 * so that the next intent read is the one it caused. The nested Calendar provider acts as the
 * device calendar only in tests that register it, and it records what the export inserts.
 * exportAndConfirm waits for the export's outcome before any assertion reads the dialog or toast.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solnovik.confpal.c.AppRun.search;
import static com.solnovik.confpal.c.AppRun.text;
import static com.solnovik.confpal.c.AppRun.texts;
import static com.solnovik.confpal.c.ExhibitorJobsTest.reservationStatus;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnovik.confpal.c.activity.AttendeeDetailActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.MyActivity;
import com.solnovik.confpal.c.activity.MyMeetingActivity;
import com.solnovik.confpal.c.activity.ProgramDetailActivity;
import com.solnovik.confpal.c.activity.ReservedAttendeesActivity;
import com.solnovik.confpal.c.model.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The My tab: jobs 61-66 (67 is in ExhibitorJobsTest, where the exhibitor survey opens it). */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

	/** Job 61: all downloadable slides, sorted by session; one downloaded, then among my downloaded slides. */
	@Test
	public void downloadableAndDownloadedSlides() throws Exception {
		ListView rows = myRows(signedIn("carol@example.org", null));
		Activity all = openRow(rows, "All Downloadable Slides");
		assertEquals(Arrays.asList("#", "Keynote slides", "Workshop slides"), slides(all));
		// The header's right button opens a popup of sort choices; clicking its item at position 1
		// re-sorts the list, so the workshop slides come before the keynote slides, as the next
		// check shows.
		all.findViewById(R.id.hdrRightBtn).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup))
				.performItemClick(null, 1, 1);
		// The "#" entry is the adapter row that has no slide text view, the group header that
		// slides() records in place of a title.
		assertEquals(Arrays.asList("#", "Workshop slides", "Keynote slides"), slides(all));
		ExpandableListView lv = (ExpandableListView) all.findViewById(R.id.presentationList);
		// Flat position 2 is the second slide under the header, which after the re-sort is the
		// keynote slides; tapping it must start a PDF intent, and the later check finds it under
		// My Downloaded Slides.
		lv.performItemClick(null, 2, 2);
		Intent pdf = AppRun.nextStarted();
		assertEquals("application/pdf", pdf.getType());
		// The same tab list is reused, so no new My tab is opened for this row.
		assertEquals(Arrays.asList("#", "Keynote slides"), slides(openRow(rows, "My Downloaded Slides")));
		// opened again under a title of another language, it lists nothing and does not fail
		Intent other = new Intent(RuntimeEnvironment.getApplication(), com.solnovik.confpal.c.activity.PresentationListActivity.class);
		// Only the title extra differs from a normal opening; the test requires only that the
		// screen opens without failing and lists no downloaded slide.
		assertFalse(slides(AppRun.open(other.putExtra("com.solnovik.confpal.c.activity.title", "Diapositives"))).contains("Keynote slides"));
	}

	/** Job 62: my schedule, exported to the phone's calendar (a calendar is made, one event per session). */
	@Test
	public void scheduleExportedToCalendar() throws Exception {
		Activity schedule = openRow(myRows(signedIn("carol@example.org", null)), "My Schedule");
		assertTrue(tableTexts(schedule, R.id.myScheduleTL, R.id.myScheduleTitleTV).contains("Opening keynote"));
		// The provider must be registered before the export; without it the export ends in a toast
		// saying no calendar is available, as myTabRules checks.
		Calendar calendar = Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		exportAndConfirm(schedule);
		assertEquals("Done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The export first inserts a calendar, which is the first entry recorded, and then one
		// event per session.
		assertEquals("confpal", calendar.calendars.get(0).getAsString(CalendarContract.Calendars.NAME));
		ContentValues event = calendar.event("Opening keynote");
		assertEquals("Example Expo 2025", event.getAsString(CalendarContract.Events.DESCRIPTION));
		assertEquals("Hall A", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
		// 3600000 ms is one hour, so the keynote event's DTEND lies exactly one hour after its
		// DTSTART.
		assertEquals(3600000, event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART));
		// a session just after midnight is exported at that hour, not just after noon
		assertEquals("00:30:00", com.solnovik.confpal.c.util.TimeUtil.getCanonicalForTime(30));
	}

	/** Job 63: my checked-in sessions, each opening the session. */
	@Test
	public void checkedInSessions() throws Exception {
		Activity checkedIn = openRow(myRows(signedIn("carol@example.org", null)), "My Checked-in Sessions");
		TableLayout table = (TableLayout) checkedIn.findViewById(R.id.mySessionTL);
		// tableTexts reads the table's children in order, so this index is also the child position
		// of the keynote row in the table.
		int row = tableTexts(checkedIn, R.id.mySessionTL, R.id.mySessionTitleTV).indexOf("Opening keynote");
		table.getChildAt(row).performClick();
		Intent detail = AppRun.nextStarted();
		assertEquals(ProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The session is passed as a Serializable extra; 301 is the id the test expects for the
		// keynote.
		assertEquals(301, ((Session) detail.getSerializableExtra("com.solnovik.confpal.c.activity.program")).getId());
	}

	/** Job 64: my notes of each kind, with their headings; the exhibitor notes e-mailed. */
	@Test
	public void notesOfEachKindEmailed() throws Exception {
		// This job uses the account signed in with a password, whose notes are checked below.
		ListView rows = myRows(signedIn("alice@example.org", "alice123"));
		// noteTexts collapses runs of newlines, so each entry reads as heading line, then text,
		// each ending in one newline.
		assertTrue(noteTexts(openRow(rows, "My Session Notes")).get(0).startsWith("Hands-on workshop\n"));
		assertTrue(noteTexts(openRow(rows, "My People Notes")).contains("Bob Lee\nSales, Acme Corp\nFollow up on pricing\n"));
		Activity notes = openRow(rows, "My Exhibitor Notes");
		assertTrue(noteTexts(notes).contains("Acme Corp\n555-0100\nAsk for a widget demo\n"));
		notes.findViewById(R.id.hdrRightBtn).performClick();
		// The header button starts an intent that wraps the e-mail intent under EXTRA_INTENT, so
		// the mail is read from that extra and not from the started intent itself.
		Intent mail = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("alice@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("My notes from Example Expo 2025", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Blank lines are collapsed before matching, because the mail body may separate the fields
		// with more than one newline.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().replaceAll("\n+", "\n").contains("Acme Corp\n555-0100\nAsk for a widget demo"));
	}

	/** Job 65: my meetings (the slots I reserved) and, for exhibitor staff, the meetings with my team. */
	@Test
	public void myMeetingsAndTeamMeetings() throws Exception {
		MyMeetingActivity mine = openRow(myRows(signedIn("carol@example.org", null)), "My Meetings");
		assertEquals("My Meetings", text(mine, R.id.titleView));
		// slots() waits for the list's adapter to be set, because the meetings load after the
		// screen opens.
		assertEquals(Arrays.asList("2025-06-10, 11:00am - 11:30am"), slots(mine));

		// A second launch and sign-in with the exhibitor staff account; its tab shows both My
		// Meetings and Meetings with My Team.
		ListView rows = myRows(signedIn("bob@example.org", "bob123"));
		assertTrue(texts(rows).contains("My Meetings"));
		MyMeetingActivity team = openRow(rows, "Meetings with My Team");
		assertEquals(Arrays.asList("2025-06-10, 11:00am - 11:30am", "2025-06-11, 11:00am - 11:30am"), slots(team));
	}

	/** Job 66: a team slot's reservations; one marked complete, then its times. */
	@Test
	public void slotReservationsCompleted() throws Exception {
		MyMeetingActivity team = openRow(myRows(signedIn("bob@example.org", "bob123")), "Meetings with My Team");
		// Called only to wait for the adapter; the slot texts are not used here.
		slots(team);
		ListView slotList = (ListView) team.findViewById(R.id.myMeetingListLV);
		// Position 0 is the first team slot, whose text becomes the reservations screen's title.
		slotList.performItemClick(null, 0, 0);
		ReservedAttendeesActivity reserved = AppRun.open(AppRun.nextStarted());
		assertEquals("2025-06-10, 11:00am - 11:30am", text(reserved, R.id.titleView));
		ListView lv = (ListView) reserved.findViewById(R.id.reservedAttendeesLV);
		List<String> names = new ArrayList<String>();
		// Each row is built through the adapter with getView, so the names are read in adapter
		// order.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.reservedItemInfoTV)).getText().toString());
		}
		assertTrue(names.containsAll(Arrays.asList("Carol Diaz", "Sam Lee")));
		int carol = names.indexOf("Carol Diaz");
		// The Complete button on a freshly built row is tapped; reservationStatus then reads the
		// stored status for slot 2101 and user 103.
		lv.getAdapter().getView(carol, null, lv).findViewById(R.id.reservedItemCompleteBtn).performClick();
		assertEquals(2, reservationStatus(2101, 103));
		// The row is built again after completion, so that it shows the new state with the
		// Complete button gone.
		View row = lv.getAdapter().getView(carol, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.reservedItemCompleteBtn).getVisibility());
		row.findViewById(R.id.reservedItemInfoBtn).performClick();
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message is also passed as the assertion's text, so a mismatch prints what the dialog
		// said.
		assertTrue(info, info.startsWith("Reserved at 2025-06-09 13:00:00\nCompleted at "));
		// Tapping the row itself, and not one of its buttons, opens the attendee's detail screen.
		row.performClick();
		assertEquals(AttendeeDetailActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	/**
	 * Rules: signed out, the tab has no settings, downloaded slides or team meetings, and My
	 * Meetings sends to login; without a calendar the export says so, and a second export adds no
	 * event twice; an empty search (a harmless mistake) restores the slides; no notes of a kind
	 * shows the intro; no checked-in session shows the tip.
	 */
	@Test
	public void myTabRules() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		ListView rows = myRows(home);
		// Signed out, none of these three rows may be listed.
		assertFalse(texts(rows).contains("My Settings") || texts(rows).contains("My Downloaded Slides") || texts(rows).contains("Meetings with My Team"));
		rows.performItemClick(null, texts(rows).indexOf("My Meetings"), 0);
		MyMeetingActivity meetings = AppRun.open(AppRun.nextStarted());
		// Signed out, the meetings screen finishes at once and starts the login screen with a
		// redirect extra.
		assertTrue(meetings.isFinishing());
		Intent login = AppRun.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("redirectJustFinishLogin", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));

		// The same Home is reused after signing in; myRows handles My already being the checked
		// tab by tapping Home's tab first.
		AppRun.login("carol@example.org", null);
		rows = myRows(home);
		Activity schedule = openRow(rows, "My Schedule");
		// No provider is registered yet, so this export must end in the no-calendar toast.
		exportAndConfirm(schedule);
		assertEquals("No calendar is available on this device.", ShadowToast.getTextOfLatestToast());
		Calendar calendar = Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		exportAndConfirm(schedule);
		// The event count is taken between two exports with the provider present; an equal count
		// afterwards shows that no event is inserted twice.
		int events = calendar.events.size();
		exportAndConfirm(schedule);
		assertEquals(events, calendar.events.size());

		Activity all = openRow(rows, "All Downloadable Slides");
		search(all, R.id.presentationListTL, "workshop");
		assertEquals(Arrays.asList("#", "Workshop slides"), slides(all));
		// A blank query restores the header and both slides, three entries in all.
		search(all, R.id.presentationListTL, "  ");
		assertEquals(3, slides(all).size());

		openRow(rows, "My People Notes");
		// This account has no people notes, so the screen shows its intro dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AppRun.login("alice@example.org", "alice123");
		Activity checkedIn = openRow(myRows(home), "My Checked-in Sessions");
		// The second account has no checked-in session, so the screen shows its tip view.
		assertEquals(View.VISIBLE, checkedIn.findViewById(R.id.tipTV).getVisibility());
	}

	/** A calendar provider as the phone has one: it keeps what it is given. */
	public static class Calendar extends ContentProvider {
		/**
		 * Both lists keep insertion order; the tests take calendars.get(0) as the calendar the
		 * export made.
		 */
		final List<ContentValues> calendars = new ArrayList<ContentValues>();
		final List<ContentValues> events = new ArrayList<ContentValues>();

		/**
		 * Returns the first event whose TITLE equals the given title, or null when none does.
		 */
		ContentValues event(String title) {
			for (ContentValues event : events) {
				if (title.equals(event.getAsString(CalendarContract.Events.TITLE))) {
					return event;
				}
			}
			return null;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A path ending in "calendars" selects the calendar list; any other path is treated as
			// the event list.
			boolean cal = uri.getPath().endsWith("calendars");
			// Only these columns are served, in this order, whatever projection is asked for.
			String[] columns = cal ? new String[] { "_id" } : new String[] { "_id", "title", "dtstart", "dtend" };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (ContentValues v : cal ? calendars : events) {
				// A key that an inserted row lacks gives a null cell.
				cursor.addRow(cal ? new Object[] { v.get("_id") } : new Object[] { v.get("_id"), v.get("title"), v.get("dtstart"), v.get("dtend") });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> list = uri.getPath().endsWith("calendars") ? calendars : events;
			if (!values.containsKey("_id")) {
				// When the caller gives no _id, the row's 1-based position is used: the first
				// insert gets 1 and the second gets 2.
				values.put("_id", list.size() + 1);
			}
			list.add(values);
			// The returned URI is the table URI with the id appended, from which a caller can read
			// the new row's id.
			return ContentUris.withAppendedId(uri, values.getAsLong("_id"));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is ever removed; delete and update report zero rows and leave both lists
			// unchanged.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void exportAndConfirm(Activity schedule) throws Exception {
		schedule.findViewById(R.id.hdrRightBtn).performClick();
		// Read right after the tap, the latest dialog is the export's confirmation.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends when a dialog other than the confirmation appears, the result, or when any
		// toast exists, as in the no-calendar case.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm || ShadowToast.getLatestToast() != null);
	}

	private static HomeActivity signedIn(String name, String password) throws Exception {
		// The Home returned is the one opened before signing in, and the tests keep using it
		// afterwards.
		HomeActivity home = AppRun.open(AppRun.launch());
		AppRun.login(name, password);
		return home;
	}

	/** The My tab's rows, the tab tapped on Home (first Home's own tab when My is the tab already chosen there). */
	private static ListView myRows(Activity home) throws Exception {
		// Drains every started intent, so that nextStarted afterwards returns the one caused here.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// Clicking an already checked radio button starts no screen, so Home's tab is tapped first
		// and the Home it starts is used.
		if (((RadioButton) home.findViewById(R.id.radioMy)).isChecked()) {
			home.findViewById(R.id.radioHome).performClick();
			home = AppRun.open(AppRun.nextStarted());
		}
		home.findViewById(R.id.radioMy).performClick();
		MyActivity my = AppRun.open(AppRun.nextStarted());
		return (ListView) my.findViewById(R.id.myListView);
	}

	private static <T extends Activity> T openRow(ListView rows, String title) throws Exception {
		// The row's index in texts order serves both as the click position and as its id.
		int position = texts(rows).indexOf(title);
		rows.performItemClick(null, position, position);
		return AppRun.open(AppRun.nextStarted());
	}

	private static List<String> noteTexts(Activity notes) {
		List<String> out = new ArrayList<String>();
		for (String text : texts((ListView) notes.findViewById(R.id.myNotesListLV))) {
			// Runs of newlines become one, so checks do not depend on how many blank lines
			// separate the fields.
			out.add(text.replaceAll("\n+", "\n"));
		}
		return out;
	}

	private static List<String> tableTexts(Activity activity, int tableId, int textId) {
		TableLayout table = (TableLayout) activity.findViewById(tableId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			out.add(((TextView) table.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return out;
	}

	private static List<String> slides(Activity list) {
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.presentationList);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView tv = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.programDetailSlideTV);
			// Rows without the slide text view are group headers and are recorded as "#".
			out.add(tv == null ? "#" : tv.getText().toString());
		}
		return out;
	}

	private static List<String> slots(MyMeetingActivity meetings) throws Exception {
		ListView lv = (ListView) meetings.findViewById(R.id.myMeetingListLV);
		AppRun.waitFor(() -> lv.getAdapter() != null);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.mymeetingItemInfoLeftTV)).getText().toString());
		}
		return out;
	}
}
