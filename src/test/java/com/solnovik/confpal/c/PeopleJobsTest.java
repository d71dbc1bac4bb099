/*
 * Runs the people jobs as taps on the app's screens: attendee lists, groups, contacts, requests,
 * people nearby, chat, and a person's screen. Each test checks what the screens show and what the
 * stub server returns afterwards through HttpUtil. The path is home, then attendeeTab, then row or
 * person. next skips started intents until it finds one for the wanted activity class, and open
 * records each opened screen in the static opened list. After each test, leaveTheApp pauses those
 * screens and waits for the serial AsyncTask executor and the main looper to drain, so one test's
 * background work cannot run into the next. rows, clickRow and collect read table screens by
 * walking their visible text views, skipping edit fields and buttons.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solnovik.confpal.c.AppRun.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnovik.confpal.c.activity.AttendeeDetailActivity;
import com.solnovik.confpal.c.activity.AttendeeGroupActivity;
import com.solnovik.confpal.c.activity.AttendeeListActivity;
import com.solnovik.confpal.c.activity.BizCardActivity;
import com.solnovik.confpal.c.activity.ChatListActivity;
import com.solnovik.confpal.c.activity.ChatMsgActivity;
import com.solnovik.confpal.c.activity.ContactListActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.ShakerListActivity;
import com.solnovik.confpal.c.ui.PullToRefreshListView;
import com.solnovik.confpal.c.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The people jobs (attendees, contacts, requests, chat, a person's screen) as a user runs them against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	@Test
	public void job45BrowseAttendeesAllSpeakersFavouritesBadge() throws Exception {
		AttendeeGroupActivity tab = attendeeTab(home("alice@example.org", "alice123"));
		AttendeeListActivity all = row(tab, "All Attendees", AttendeeListActivity.class);
		// by last name under A-Z headers (other tests may add people)
		assertTrue(letters(all).containsAll(Arrays.asList("D", "K", "L", "S", "W")));
		// One name appears twice in the seed; retainAll keeps duplicates and order, so the
		// equality checks the last-name order while ignoring people other tests added.
		List<String> seed = Arrays.asList("Carol Diaz", "Dave Kim", "Bob Lee", "Sam Lee", "Sam Lee", "Alice Smith", "Erin Wu");
		List<String> listed = names(all);
		listed.retainAll(seed);
		assertEquals(seed, listed);
		// "VV" means both the star and the note icon are shown on that person's row.
		assertEquals("VV", icons(all, "Bob Lee"));
		assertEquals(Arrays.asList("Alice Smith", "Erin Wu"), names(row(tab, "Speakers", AttendeeListActivity.class)));
		assertTrue(names(row(tab, "My Favorites", AttendeeListActivity.class)).containsAll(Arrays.asList("Bob Lee", "Erin Wu")));
		assertEquals(Arrays.asList("Bob Lee"), names(row(tab, "Exhibitor staff", AttendeeListActivity.class)));

		// the search and the A-Z index on the list of all attendees
		search(all, "globex");
		// Searching for a company keeps only the people who match it, in list order.
		assertEquals(Arrays.asList("Sam Lee", "Erin Wu"), names(all));
		// The empty search restores the full list before the index bar is touched.
		search(all, "");
		touchIndex(all, "S");
		ExpandableListView list = (ExpandableListView) all.findViewById(R.id.areas_list);
		// The selected flat position is turned back into its group index, which must be the index
		// of the S header.
		assertEquals(letters(all).indexOf("S"),
				ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getSelectedItemPosition())));
	}

	@Test
	public void job46JoinLeaveAndChatWithGroup() throws Exception {
		AttendeeGroupActivity tab = attendeeTab(home("carol@example.org", null));
		ListView rows = (ListView) tab.findViewById(R.id.attendeeGroupView);
		// The Groups header row must come before the group rows it introduces.
		assertTrue(shadowOf(rows).findIndexOfItemContainingText("Groups") < shadowOf(rows).findIndexOfItemContainingText("Networking"));
		AttendeeListActivity group = row(tab, "Networking", AttendeeListActivity.class);
		assertFalse(names(group).contains("Carol Diaz"));
		TextView button = (TextView) group.findViewById(R.id.hdrRightBtn);
		assertEquals("Join Group", button.getText().toString());
		button.performClick();
		// Joining runs in the background; the wait ends on the confirming toast.
		AppRun.waitFor(() -> "You have joined the group.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(names(group).contains("Carol Diaz"));
		// The server's member list for group 2201 must now include user 103, the signed-in
		// account.
		assertTrue(get("/wsgroupmember.do?action=list&groupid=2201").contains("\"memberUserId\":103"));

		// a member with messaging gets the Actions popup: leave, or chat with the group
		assertEquals("Actions", button.getText().toString());
		groupAction(button, "Leave Group");
		AppRun.waitFor(() -> "You have left the group.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(names(group).contains("Carol Diaz"));
		assertFalse(get("/wsgroupmember.do?action=list&groupid=2201").contains("\"memberUserId\":103"));

		// A different account opens the same group and uses the popup's chat choice.
		AttendeeListActivity aliceGroup = row(attendeeTab(home("alice@example.org", "alice123")), "Networking", AttendeeListActivity.class);
		groupAction((TextView) aliceGroup.findViewById(R.id.hdrRightBtn), "Chat with Group");
		ChatMsgActivity chat = next(ChatMsgActivity.class);
		assertEquals("Networking", ((TextView) chat.findViewById(R.id.titleView)).getText().toString());
		// Messages load after the chat opens; the "L:" prefix marks a message by another user.
		AppRun.waitFor(() -> messages(chat).contains("L:Hi all, visit booth A1."));
	}

	@Test
	public void job47MyContacts() throws Exception {
		ContactListActivity contacts = row(attendeeTab(home("alice@example.org", "alice123")), "My Contacts", ContactListActivity.class);
		// Contacts load in the background, so the wait lasts until any row appears.
		AppRun.waitFor(() -> !rows(contacts).isEmpty());
		// Letter headers are read with a leading space, such as " D", and sit between the contact
		// rows.
		assertTrue(rows(contacts).containsAll(Arrays.asList(" D", "Carol Diaz", " L", "Sam Lee")));
		// the pending requests come with a notification
		android.app.NotificationManager alerts = (android.app.NotificationManager) contacts.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pending requests are announced through the notification with id 100.
		assertTrue(shadowOf(shadowOf(alerts).getNotification(100)).getContentText().toString().endsWith("new connection requests"));
		clickRow(contacts, "Carol Diaz");
		AttendeeDetailActivity carol = next(AttendeeDetailActivity.class);
		assertEquals("Carol Diaz", text(carol, R.id.attendeeDetailTV));
	}

	@Test
	public void job48IncomingAndOutgoingRequests() throws Exception {
		AttendeeGroupActivity tab = attendeeTab(home("alice@example.org", "alice123"));
		ContactListActivity in = row(tab, "Incoming Requests", ContactListActivity.class);
		AppRun.waitFor(() -> !rows(in).isEmpty());
		assertTrue(rows(in).containsAll(Arrays.asList("Erin Wu", "Bob Lee")));
		// The expected line is built with TimeUtil.getReadableDate, so it matches whatever date
		// format that method produces.
		assertTrue(rows(in).contains("Globex - Sent on " + com.solnovik.confpal.c.util.TimeUtil.getReadableDate("2025-06-09 11:00:00")));
		ContactListActivity out = row(tab, "Outgoing Requests", ContactListActivity.class);
		AppRun.waitFor(() -> !rows(out).isEmpty());
		assertTrue(rows(out).contains("Sam Lee"));
		clickRow(out, "Sam Lee");
		assertEquals("Sam Lee", text(next(AttendeeDetailActivity.class), R.id.attendeeDetailTV));
	}

	@Test
	public void job49SendBusinessCard() throws Exception {
		AttendeeDetailActivity bob = person(row(attendeeTab(home("carol@example.org", null)), "All Attendees",
				AttendeeListActivity.class), "Bob Lee");
		bob.findViewById(R.id.attendeeDetailIconContact).performClick();
		BizCardActivity card = next(BizCardActivity.class);
		assertEquals("Send Business Card to Bob Lee", text(card, R.id.titleView));
		((EditText) card.findViewById(R.id.bizCardMsg)).setText("Loved your booth");
		// dialog() taps Send and waits for the new dialog reporting the result.
		AlertDialog done = dialog(card.findViewById(R.id.bizCardSend));
		assertEquals("Your card was sent to Bob Lee", shadowOf(done).getMessage().toString());
		// The server must list, for user 102, a request from user 103 that carries the typed
		// message.
		String requests = get("/wsconnrequest.do?action=list&touserid=102&confid=1");
		assertTrue(requests.contains("\"fromUserId\":103") && requests.contains("Loved your booth"));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the result dialog closes the card screen.
		AppRun.waitFor(card::isFinishing);
	}

	@Test
	public void job50FindPeopleNearby() throws Exception {
		// Bob's phone writes decimals with a comma; his position still reaches the server
		java.util.Locale locale = java.util.Locale.getDefault();
		// Under the German locale, default number formatting writes a decimal comma; the server
		// string must still use dots. The old locale is restored in finally so that later tests
		// keep their own.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		ShakerListActivity bobSees;
		try {
			// shaker sets the last known GPS position only after the screen is open.
			bobSees = shaker(home("bob@example.org", "bob123"), 40.0, -75.0);
			// Coordinates are sent with six decimals, longitude first, for user 102.
			AppRun.waitFor(() -> StubServer.output().contains("userid=102&longitude=-75.000000&latitude=40.000000"));
		} finally {
			java.util.Locale.setDefault(locale);
		}
		AppRun.waitFor(() -> rows(bobSees).contains("Bob Lee"));
		// 0.001 degrees of latitude is about 111 m, which the row shows as 121.7yd.
		ShakerListActivity aliceSees = shaker(home("alice@example.org", "alice123"), 40.001, -75.0);
		AppRun.waitFor(() -> rows(aliceSees).contains("Bob Lee"));
		assertTrue(StubServer.output().contains("userid=101&longitude=-75.000000&latitude=40.001000"));
		assertTrue(rows(aliceSees).contains("121.7yd"));
		clickRow(aliceSees, "Bob Lee");
		assertEquals("Send Business Card to Bob Lee", text(next(BizCardActivity.class), R.id.titleView));
	}

	@Test
	public void job51MyActiveChats() throws Exception {
		ChatListActivity chats = row(attendeeTab(home("alice@example.org", "alice123")), "Active Chats", ChatListActivity.class);
		ListView list = (ListView) chats.findViewById(R.id.chatListView);
		assertTrue(shadowOf(list).findIndexOfItemContainingText("Networking") >= 0);
		assertTrue(shadowOf(list).findIndexOfItemContainingText("Speakers lounge") >= 0);
		// Of the two groups listed, the second is opened by its text.
		shadowOf(list).clickFirstItemContainingText("Speakers lounge");
		ChatMsgActivity chat = next(ChatMsgActivity.class);
		assertEquals("Speakers lounge", text(chat, R.id.titleView));
		AppRun.waitFor(() -> messages(chat).contains("L:Speaker dinner at 7pm."));
	}

	@Test
	public void job52ReadAndWriteGroupChat() throws Exception {
		ChatMsgActivity chat = networking(home("alice@example.org", "alice123"));
		AppRun.waitFor(() -> messages(chat).contains("L:Hi all, visit booth A1."));
		assertTrue(messages(chat).contains("R:Welcome to the networking group!"));
		ListView bubbles = (ListView) chat.findViewById(R.id.chatMsgListView);
		// The bubble is built for the other user's message; its timestamp line begins with the
		// sender's name.
		View bob = bubbles.getAdapter().getView(messages(chat).indexOf("L:Hi all, visit booth A1."), null, bubbles);
		assertTrue(((TextView) bob.findViewById(R.id.chatTimeStampTVL)).getText().toString().startsWith("Bob Lee, "));
		send(chat, "Meet at booth A1 at noon");
		AppRun.waitFor(() -> messages(chat).contains("R:Meet at booth A1 at noon"));
		// The input field is emptied once the message is sent.
		assertEquals("", ((EditText) chat.findViewById(R.id.chatMessageBody)).getText().toString());
		// The server copy of group 2201's messages, read as user 102, must contain the new
		// message.
		assertTrue(get("/wschatmsg.do?action=get&groupid=2201&userid=102").contains("Meet at booth A1 at noon"));
	}

	@Test
	public void job52ImageSentShowsInTheOtherUsersChat() throws Exception {
		ChatMsgActivity alice = networking(home("alice@example.org", "alice123"));
		((EditText) alice.findViewById(R.id.chatMessageBody)).setText("Our booth");
		// The image button starts a picker intent, answered below through receiveResult.
		alice.findViewById(R.id.addChatImage).performClick();
		Intent pick = AppRun.nextStarted();
		File image = File.createTempFile("booth", ".png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A 60 by 40 PNG is written to a temp file, so the width can be recognised later.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker's result carries the file URI as its data, just as a picker would return it.
		shadowOf(alice).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		AppRun.waitFor(() -> messages(alice).contains("R:Our booth"));

		// The second account opens the same group chat and must see the image message from the
		// other side.
		ChatMsgActivity bob = networking(home("bob@example.org", "bob123"));
		AppRun.waitFor(() -> messages(bob).contains("L:Our booth"));
		ListView bubbles = (ListView) bob.findViewById(R.id.chatMsgListView);
		ImageView pic = (ImageView) bubbles.getAdapter().getView(messages(bob).indexOf("L:Our booth"), null, bubbles)
				.findViewById(R.id.listItemChatPicIVL);
		assertEquals(View.VISIBLE, pic.getVisibility());
		// The picture loads in the background; a width of 60 shows that the sent bitmap arrived at
		// its full width.
		AppRun.waitFor(() -> pic.getDrawable() != null);
		assertEquals(60, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void job68PersonsProfile() throws Exception {
		AttendeeDetailActivity erin = person(row(attendeeTab(home("alice@example.org", "alice123")), "All Attendees",
				AttendeeListActivity.class), "Erin Wu");
		assertEquals("Erin Wu", text(erin, R.id.titleView));
		assertEquals("Researcher, Globex", text(erin, R.id.attendeeDetailTV2));
		assertEquals("555-0107", text(erin, R.id.attendeeDetailWorkPhoneTV));
		assertEquals("erin@example.org", text(erin, R.id.attendeeDetailEmailTV));
		// The bio is trimmed before comparing, so only its text counts.
		assertEquals("Workshop host.", text(erin, R.id.attendeeDetailBioTV).trim());
		// This person's mobile phone row is hidden.
		assertEquals(View.GONE, erin.findViewById(R.id.attendeeMobilePhoneLL).getVisibility());
	}

	@Test
	public void job69FavouriteAndNoteOnAPerson() throws Exception {
		AttendeeDetailActivity dave = person(row(attendeeTab(home("bob@example.org", "bob123")), "All Attendees",
				AttendeeListActivity.class), "Dave Kim");
		dave.findViewById(R.id.attendeeDetailIconFavorite).performClick();
		assertEquals("Added to My Favorites", ShadowToast.getTextOfLatestToast());
		// The favourite is synced in the background; the server list for user 102 must gain user
		// 106.
		AppRun.waitFor(() -> get("/wssyncfavopeople.do?userid=102&confid=1").contains("\"favoriteUserId\":106"));

		dave.findViewById(R.id.attendeeDetailIconNote).performClick();
		Activity note = next(com.solnovik.confpal.c.activity.NoteActivity.class);
		((EditText) note.findViewById(R.id.noteBody)).setText("Wants a demo");
		// The header button saves the note, which is then synced and listed by the server under
		// type=1.
		note.findViewById(R.id.hdrRightBtn).performClick();
		AppRun.waitFor(() -> get("/wssyncnote.do?type=1&userid=102&confid=1").contains("Wants a demo"));
	}

	@Test
	public void job70AcceptOrIgnoreIncomingRequest() throws Exception {
		AttendeeGroupActivity tab = attendeeTab(home("erin@example.org", "erin123"));
		ContactListActivity in = row(tab, "Incoming Requests", ContactListActivity.class);
		AppRun.waitFor(() -> rows(in).contains("Carol Diaz"));
		clickRow(in, "Carol Diaz");
		AttendeeDetailActivity carol = next(AttendeeDetailActivity.class);
		assertEquals("Great workshop", text(carol, R.id.contactMessageTV));
		// Accepting shows a confirmation dialog, and the server adds the contact for user 107.
		assertEquals("You are now connected with Carol Diaz", shadowOf(dialog(carol.findViewById(R.id.connRequestAcceptBtn))).getMessage().toString());
		assertTrue(get("/wscontacts.do?userid=107&confid=1").contains("\"contactUserId\":103"));

		clickRow(in, "Dave Kim");
		AttendeeDetailActivity dave = next(AttendeeDetailActivity.class);
		assertEquals("Request from Dave Kim ignored", shadowOf(dialog(dave.findViewById(R.id.connRequestIgnoreBtn))).getMessage().toString());
		// After ignoring, the server keeps neither the request from user 106 nor a contact for
		// that user.
		assertFalse(get("/wsconnrequest.do?action=list&touserid=107&confid=1").contains("\"fromUserId\":106"));
		assertFalse(get("/wscontacts.do?userid=107&confid=1").contains("\"contactUserId\":106"));
	}

	@Test
	public void job71StartOneToOneChat() throws Exception {
		AttendeeDetailActivity alice = person(row(attendeeTab(home("erin@example.org", "erin123")), "All Attendees",
				AttendeeListActivity.class), "Alice Smith");
		alice.findViewById(R.id.attendeeDetailIconChat).performClick();
		ChatMsgActivity chat = next(ChatMsgActivity.class);
		assertEquals("Alice Smith", text(chat, R.id.titleView));
		send(chat, "Can we swap slots?");
		AppRun.waitFor(() -> messages(chat).contains("R:Can we swap slots?"));
		String groups = get("/wschatgroup.do?action=get&confid=1&userid=101");
		// The receiver's chat groups, user 101's, now include one named after the sender, with
		// type 3.
		assertTrue(groups.contains("\"name\":\"Erin Wu\"") && groups.contains("\"type\":3"));
	}

	@Test
	public void job72ExportPersonToAddressBook() throws Exception {
		AttendeeDetailActivity erin = person(row(attendeeTab(home("alice@example.org", "alice123")), "All Attendees",
				AttendeeListActivity.class), "Erin Wu");
		assertEquals("Done", shadowOf(dialog(erin.findViewById(R.id.attendeeDetailIconExportContact))).getMessage().toString());
		// The contact export is recorded on the shadow resolver as ContentProviderOperations; the
		// first one targets RawContacts.
		List<ContentProviderOperation> ops = shadowOf(erin.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
		// The values are looked for in the operations' string form, not read field by field.
		String written = ops.toString();
		for (String value : new String[] { "Erin", "Wu", "Added at Example Expo 2025", "Globex", "Researcher", "555-0107", "erin@example.org" }) {
			assertTrue(value, written.contains(value));
		}
	}

	// --- the rules, branches and error paths these jobs rest on

	@Test
	public void emptySearchAndEmptyMessageAreRefusedWithATip() throws Exception {
		AttendeeGroupActivity tab = attendeeTab(home("alice@example.org", "alice123"));
		ContactListActivity contacts = row(tab, "My Contacts", ContactListActivity.class);
		AppRun.waitFor(() -> rows(contacts).contains("Carol Diaz"));
		// A blank query is refused with a toast, and the list stays unfiltered.
		AppRun.search(contacts, R.id.contactListTL, "  ");
		assertEquals("Please enter something to search for.", ShadowToast.getTextOfLatestToast());
		AppRun.search(contacts, R.id.contactListTL, "lee");
		assertTrue(rows(contacts).contains("Sam Lee"));
		assertFalse(rows(contacts).contains("Carol Diaz"));

		ChatListActivity chats = row(tab, "Active Chats", ChatListActivity.class);
		shadowOf((ListView) chats.findViewById(R.id.chatListView)).clickFirstItemContainingText("Networking");
		ChatMsgActivity chat = next(ChatMsgActivity.class);
		// split gives one more part than there are occurrences of "action=add", so equal counts
		// before and after mean no message was posted.
		int sent = StubServer.output().split("action=add").length;
		send(chat, "   ");
		assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, StubServer.output().split("action=add").length);
	}

	@Test
	public void signedOutUserIsAskedToSignIn() throws Exception {
		// home() returns null for a missing name, so the signed-out test opens the launch intent
		// itself.
		AttendeeGroupActivity tab = attendeeTab(open(AppRun.launch()));
		ContactListActivity contacts = row(tab, "My Contacts", ContactListActivity.class);
		AppRun.waitFor(() -> "Please sign in to see your contacts.".equals(text(contacts, R.id.contactListTipTV)));

		ChatListActivity chats = row(tab, "Active Chats", ChatListActivity.class);
		// Signed out, the chat list raises a sign-in dialog whose OK button starts the login
		// screen.
		Intent login = signIn(ShadowAlertDialog.getLatestAlertDialog(), "Please sign in to chat.");
		assertEquals("redirectChatList", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));

		// Tapping the favourite icon while signed out starts the login screen directly, with an
		// attendeeDetail redirect.
		person(row(tab, "All Attendees", AttendeeListActivity.class), "Erin Wu").findViewById(R.id.attendeeDetailIconFavorite).performClick();
		login = AppRun.nextStarted();
		assertEquals("attendeeDetail", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));

		// signing in from the group's prompt comes back to the group
		AttendeeListActivity group = row(tab, "Networking", AttendeeListActivity.class);
		login = signIn(dialog(group.findViewById(R.id.hdrRightBtn)), "Please sign in to join the group.");
		assertEquals("redirectJoinGroup", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		com.solnovik.confpal.c.activity.LoginActivity screen = open(login);
		((EditText) screen.findViewById(R.id.loginName_in)).setText("carol@example.org");
		// Signing in from the group's prompt starts the group screen again, which still offers
		// Join Group.
		screen.findViewById(R.id.signInBtn).performClick();
		AttendeeListActivity back = next(AttendeeListActivity.class);
		assertEquals("Networking", text(back, R.id.titleView));
		assertEquals("Join Group", text(back, R.id.hdrRightBtn));
	}

	@Test
	public void invitationOnlyGroupAndNoChatsYet() throws Exception {
		AttendeeGroupActivity tab = attendeeTab(home("carol@example.org", null));
		AttendeeListActivity group = row(tab, "Organizers", AttendeeListActivity.class);
		// Joining this group is refused with a dialog, and the server's membership of group 2203
		// stays unchanged.
		assertEquals("This group is by invitation only.", shadowOf(dialog(group.findViewById(R.id.hdrRightBtn))).getMessage().toString());
		assertFalse(get("/wsgroupmember.do?action=list&groupid=2203").contains("\"memberUserId\":103"));

		ChatListActivity chats = row(tab, "Active Chats", ChatListActivity.class);
		AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(intro).getMessage().toString().startsWith("You have no chats yet"));
		// Confirming the intro dialog closes the empty chat list.
		intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(chats::isFinishing);
	}

	@Test
	public void findPeopleNearbyWithGpsOffSendsNoPosition() throws Exception {
		HomeActivity home = home("erin@example.org", "erin123");
		// GPS is disabled on the shadow location manager before the screen opens, so the screen
		// sees it off from the start.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView())
				.clickFirstItemContainingText("Find People Nearby");
		ShakerListActivity shaker = next(ShakerListActivity.class);
		assertEquals("GPS is off. Please turn on location services.", ShadowToast.getTextOfLatestToast());
		// The screen also starts the location settings screen.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppRun.nextStarted().getAction());
		AppRun.waitFor(() -> rows(shaker).contains("Erin Wu"));
		// With GPS off, zero coordinates are sent, yet the list still loads.
		assertTrue(StubServer.output().contains("userid=107&longitude=0.000000&latitude=0.000000"));
		assertEquals(View.INVISIBLE, shaker.findViewById(R.id.shakerListDistanceTV).getVisibility());
	}

	@Test
	public void answeringARequestAnsweredElsewhereFails() throws Exception {
		ContactListActivity in = row(attendeeTab(home("erin@example.org", "erin123")), "Incoming Requests", ContactListActivity.class);
		AppRun.waitFor(() -> rows(in).contains("Sam Lee"));
		clickRow(in, "Sam Lee");
		AttendeeDetailActivity sam = next(AttendeeDetailActivity.class);
		assertEquals("See you at the booth", text(sam, R.id.contactMessageTV));
		// the request is gone on the server (answered on another device); ignoring it here fails
		String answered = HttpUtil.httpPost("/wssendconnreq.do?action=ignore&confid=1",
				new java.util.HashMap<String, String>() {{ put("fmuserid", "107"); put("touserid", "104"); }});
		assertTrue(answered.contains("ignored"));
		assertEquals("The business card could not be sent.",
				shadowOf(dialog(sam.findViewById(R.id.connRequestIgnoreBtn))).getMessage().toString());
	}

	// --- how the user gets there

	private static final List<Activity> opened = new ArrayList<Activity>();

	private static <T extends Activity> T open(Intent intent) throws Exception {
		// Every screen opened through here is recorded, so that leaveTheApp can pause it after the
		// test.
		T screen = AppRun.open(intent);
		opened.add(screen);
		return screen;
	}

	/** The user leaves the app: its screens pause (their timers stop) and background work ends before the next test. */
	@After
	public void leaveTheApp() throws Exception {
		for (Activity screen : opened) {
			// Only resumed screens are paused; the others are already past that state.
			if (screen.isResumed()) {
				org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
			}
		}
		opened.clear();
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this countdown runs, all
		// earlier background tasks have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The wait is capped at 30 seconds, and its result is not checked.
		done.await(30, TimeUnit.SECONDS);
		// Idling the main looper runs the results that the finished tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static HomeActivity home(String name, String password) throws Exception {
		AppRun.launch();
		// With no name nothing signs in, and null is returned.
		if (name == null) {
			return null;
		}
		AppRun.login(name, password);
		// Signing in is expected to start a HomeActivity, which next finds while skipping any
		// other intents.
		return next(HomeActivity.class);
	}

	private static AttendeeGroupActivity attendeeTab(HomeActivity home) throws Exception {
		home.findViewById(R.id.radioAttendees).performClick();
		return next(AttendeeGroupActivity.class);
	}

	/** Taps the row of a list screen that shows text, and opens the screen it starts. */
	private static <T extends Activity> T row(AttendeeGroupActivity tab, String text, Class<T> type) throws Exception {
		// The first row containing the text is clicked, so a title that is part of another must be
		// listed first.
		shadowOf((ListView) tab.findViewById(R.id.attendeeGroupView)).clickFirstItemContainingText(text);
		return next(type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Class<T> type) throws Exception {
		Intent intent;
		do {
			intent = AppRun.nextStarted();
		} while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
		return (T) open(intent);
	}

	private static AttendeeDetailActivity person(AttendeeListActivity list, String name) throws Exception {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.areas_list);
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		// Every child of every group is compared by its displayed name, in list order.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(childName(view, g, c))) {
					// The packed child position is turned into a flat list position for the click;
					// the id passed is 0.
					view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					return next(AttendeeDetailActivity.class);
				}
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static ShakerListActivity shaker(HomeActivity home, double latitude, double longitude) throws Exception {
		ListView rows = ((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView();
		shadowOf(rows).clickFirstItemContainingText("Find People Nearby");
		Intent intent = AppRun.nextStarted();
		assertEquals(ShakerListActivity.class.getName(), intent.getComponent().getClassName());
		ShakerListActivity shaker = open(intent);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The position is set on the shadow after the screen has opened, so the screen must read
		// it later, which the callers wait for.
		shadowOf((LocationManager) shaker.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		return shaker;
	}

	private static void search(AttendeeListActivity list, String text) {
		// The search row is the first child of the table's last row; its first child is the text
		// field and its second the button.
		ViewGroup searchRow = (ViewGroup) ((ViewGroup) ((TableLayout) list.findViewById(R.id.attendeeListTL))
				.getChildAt(((TableLayout) list.findViewById(R.id.attendeeListTL)).getChildCount() - 1)).getChildAt(0);
		((EditText) searchRow.getChildAt(0)).setText(text);
		searchRow.getChildAt(1).performClick();
	}

	/** Checks the sign-in tip, taps OK and returns the login screen's intent. */
	private static Intent signIn(AlertDialog tip, String message) throws Exception {
		assertEquals(message, shadowOf(tip).getMessage().toString());
		tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent login = AppRun.nextStarted();
		assertEquals(com.solnovik.confpal.c.activity.LoginActivity.class.getName(), login.getComponent().getClassName());
		return login;
	}

	private static void touchIndex(AttendeeListActivity list, String letter) {
		View bar = list.findViewById(R.id.indexerBar);
		// The bar is split into 27 equal bands, and the letter's index plus 1.5 aims at the middle
		// of a band one place after that index. For S, index 18, y is the height times 19.5
		// divided by 27.
		float y = bar.getHeight() * (letter.charAt(0) - 'A' + 1.5f) / 27;
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, y, 0));
	}

	private static void groupAction(TextView button, String action) {
		button.performClick();
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's list is searched for the action text, and the first matching item is
		// clicked.
		shadowOf((ListView) popup.getContentView().findViewById(R.id.lvGroup)).clickFirstItemContainingText(action);
	}

	private static ChatMsgActivity networking(HomeActivity home) throws Exception {
		ChatListActivity chats = row(attendeeTab(home), "Active Chats", ChatListActivity.class);
		shadowOf((ListView) chats.findViewById(R.id.chatListView)).clickFirstItemContainingText("Networking");
		return next(ChatMsgActivity.class);
	}

	private static void send(ChatMsgActivity chat, String body) {
		((EditText) chat.findViewById(R.id.chatMessageBody)).setText(body);
		chat.findViewById(R.id.sendChatMessageBtn).performClick();
	}

	// --- what the user sees

	private static String childName(ExpandableListView view, int g, int c) {
		// Each child view is built fresh from the adapter, so a name can be read without the list
		// being laid out.
		View row = view.getExpandableListAdapter().getChildView(g, c, false, null, view);
		return ((TextView) row.findViewById(R.id.attendeeListTV)).getText().toString();
	}

	/** The star and note icons of a person's row: V shown, - hidden. */
	private static String icons(AttendeeListActivity list, String name) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.areas_list);
		for (int g = 0; g < view.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < view.getExpandableListAdapter().getChildrenCount(g); c++) {
				View row = view.getExpandableListAdapter().getChildView(g, c, false, null, view);
				if (name.equals(((TextView) row.findViewById(R.id.attendeeListTV)).getText().toString())) {
					// The star comes first and the note second; "V" means shown, and anything else
					// gives "-".
					return (row.findViewById(R.id.attendeeListStarIV).getVisibility() == View.VISIBLE ? "V" : "-")
							+ (row.findViewById(R.id.attendeeListNoteIV).getVisibility() == View.VISIBLE ? "V" : "-");
				}
			}
		}
		// null means the name was not found in any group.
		return null;
	}

	private static List<String> names(AttendeeListActivity list) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.areas_list);
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < view.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < view.getExpandableListAdapter().getChildrenCount(g); c++) {
				out.add(childName(view, g, c));
			}
		}
		return out;
	}

	private static List<String> letters(AttendeeListActivity list) {
		ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.areas_list)).getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// The group objects are the header letters, cast to String.
			out.add((String) adapter.getGroup(g));
		}
		return out;
	}

	/** The texts of the rows of a table screen (contacts, requests, people nearby). */
	private static List<String> rows(Activity activity) {
		List<String> out = new ArrayList<String>();
		// The people-nearby screen uses its own table; every other screen is read from the contact
		// table.
		collect(activity.findViewById(activity instanceof ShakerListActivity ? R.id.shakerTL : R.id.contactListTL), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Buttons are TextView subclasses, so they are skipped here to keep their labels out of
		// the row texts; edit fields are skipped too.
		if (view instanceof EditText || view instanceof android.widget.Button) {
			return;
		}
		// Only visible TextViews are recorded, but the children of any group are still walked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void clickRow(Activity activity, String text) {
		TableLayout table = (TableLayout) activity.findViewById(activity instanceof ShakerListActivity ? R.id.shakerTL : R.id.contactListTL);
		for (int i = 0; i < table.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(table.getChildAt(i), texts);
			// The match is exact, on any text in the row, and the whole table row is clicked.
			if (texts.contains(text)) {
				table.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** The chat bubbles: "L:" for others' messages, "R:" for the user's own. */
	private static List<String> messages(ChatMsgActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatMsgListView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Which side shows decides the prefix: a visible right bubble marks the user's own
			// message.
			boolean mine = row.findViewById(R.id.listItemChatRight).getVisibility() == View.VISIBLE;
			out.add((mine ? "R:" : "L:") + ((TextView) row.findViewById(mine ? R.id.listItemChatTVR : R.id.listItemChatTVL)).getText());
		}
		return out;
	}

	/** Taps the view and waits for the dialog it brings up. */
	private static AlertDialog dialog(View tap) throws InterruptedException {
		// The dialog shown before the tap is remembered, so that an older dialog still showing
		// cannot end the wait.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap.performClick();
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String get(String path) {
		String body = HttpUtil.httpGet(path);
		// A null body becomes an empty string, so the contains checks simply fail and do not
		// throw.
		return body == null ? "" : body;
	}
}
