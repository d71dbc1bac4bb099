/*
 * Checks the app's push handling under Robolectric against a stub server. Messages are handed
 * straight to the messaging service's onMessageReceived, and each must post a tray notification
 * whose id, title, text and tap target depend on notificationType, confId and the user ids.
 * Starting SplashActivity with the same extras must route to the matching screen, or fall back to
 * HomeActivity. Home's start must post news summaries and set the attendees tab badge, and the
 * token kept under kPushToken must be sent to and dropped from the server. Expected counts are
 * read from the server's own listings rather than fixed in the tests.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.solnovik.confpal.c.activity.AnnouncementActivity;
import com.solnovik.confpal.c.activity.AttendeeDetailActivity;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.ChatMsgActivity;
import com.solnovik.confpal.c.activity.ContactListActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.SettingsActivity;
import com.solnovik.confpal.c.activity.SplashActivity;
import com.solnovik.confpal.c.firebase.MyFirebaseInstanceIDService;
import com.solnovik.confpal.c.firebase.MyFirebaseMessagingService;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 73-76: pushes as FCM delivers them, opening the app from one, Home's news notifications and tab badge, the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * Prefix the activities put before their extra keys; tap targets are read with X + "attendee",
	 * X + "chat_group_id" and X + "name".
	 */
	private static final String X = "com.solnovik.confpal.c.activity.";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static NotificationManager tray() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The app's private preferences; the tests read the stored push token from its "kPushToken"
	 * entry.
	 */
	private static SharedPreferences prefs() {
		return app().getSharedPreferences(ConfForApp.APP_KEYNAME, Context.MODE_PRIVATE);
	}

	/**
	 * Pairs arguments as key then value, so data("a", "1", "b", "2") gives {a=1, b=2}; a repeated
	 * key keeps its last value, and an odd count throws on the final key.
	 */
	private static Map<String, String> data(String... kv) {
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			data.put(kv[i], kv[i + 1]);
		return data;
	}

	/** The notification shown under id, waited for. */
	private static Notification shown(int id) throws InterruptedException {
		// Polls the shadow tray until something is posted under id, so the assertion does not race
		// the code that posts it.
		AppRun.waitFor(() -> shadowOf(tray()).getNotification(id) != null);
		return shadowOf(tray()).getNotification(id);
	}

	private static String title(Notification n) {
		// String.valueOf turns a missing title into the text "null" instead of throwing, so a
		// failed assertion still reads clearly.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The screen a tap on the notification opens. */
	private static Intent target(Notification n) {
		// The shadow of the PendingIntent keeps the Intent it was built from, which is what a tap
		// would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Alice signed in on a fresh start; the Home intent of the start is returned. */
	private static Intent aliceSignedIn() throws Exception {
		Intent home = AppRun.launch();
		AppRun.login("alice@example.org", "alice123");
		// Drains the queue of started activities, so later nextStarted calls see only what the
		// step under test starts.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		return home;
	}

	/** from (re)sends Alice a connection request on the server, as that user's app does. */
	private static void requestToAlice(int from, String msg) {
		// Spaces become '+' for the query and other characters are sent as they are; from 102 with
		// "Nice meeting you" the tail reads touserid=101&fmuserid=102&msg=Nice+meeting+you.
		HttpUtil.httpGet(Constants.URL_PREFIX_SEND_CONN_REQUEST + "1&touserid=101&fmuserid=" + from + "&msg=" + msg.replace(' ', '+'));
	}

	/** How many of root's rows the server lists at url, counting only those with field = value when field is given. */
	private static int listed(String url, String root, String field, int value) throws Exception {
		// Counts a row when field is null, or when its int field equals value; with field null
		// every row counts and value is ignored.
		JSONArray rows = new JSONObject(HttpUtil.httpGet(url)).getJSONObject("response").getJSONArray(root);
		int n = 0;
		for (int i = 0; i < rows.length(); i++)
			n += field == null || rows.getJSONObject(i).getInt(field) == value ? 1 : 0;
		return n;
	}

	private static int announcements() throws Exception {
		return listed(Constants.URL_PREFIX_ANNOUNCEMENTS + "1", "announcements", null, 0);
	}

	private static int chatGroupLoads() {
		// With limit -1 the split keeps trailing empty pieces, so the result is one more than the
		// number of group loads; callers only compare two results, so the extra one cancels out.
		return StubServer.output().split("wschatgroup.do\\?action=get", -1).length;
	}

	/** The screen the app switches to when the tray starts it with a push's extras. */
	private static Intent fromTray(String... extras) throws Exception {
		// Stands in for a tap in the tray: the push data arrive as string extras on a Splash
		// start.
		Intent tap = new Intent(app(), SplashActivity.class);
		for (int i = 0; i < extras.length; i += 2)
			tap.putExtra(extras[i], extras[i + 1]);
		// setup runs Splash through create, start and resume; whatever it starts next is where it
		// routed.
		Robolectric.buildActivity(SplashActivity.class, tap).setup();
		return AppRun.nextStarted();
	}

	@Test
	public void pushOfEachTypeShowsItsNotification() throws Exception {
		aliceSignedIn();
		MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

		fcm.onMessageReceived(new RemoteMessage(data("notificationType", "announcement", "confId", "1", "messageTitle", "Welcome",
				"messageBody", "Doors open at 8am.")));
		// Announcements post under id 101 and requests and chats share id 100; the expected count
		// comes from the server's own list.
		Notification n = shown(101);
		assertEquals("New Announcements", title(n));
		assertEquals(announcements() + " new announcements", text(n));
		assertEquals(AnnouncementActivity.class.getName(), target(n).getComponent().getClassName());

		// The request is stored on the server before the push, whose data carry only ids and a
		// body, while the title must show the sender's name.
		requestToAlice(102, "Nice meeting you");
		fcm.onMessageReceived(new RemoteMessage(data("notificationType", "connRequest", "confId", "1", "fromUserId", "102",
				"toUserId", "101", "messageBody", "Nice meeting you")));
		n = shown(100);
		assertEquals("Connection request from Bob Lee", title(n));
		assertEquals("Nice meeting you", text(n));
		assertEquals(AttendeeDetailActivity.class.getName(), target(n).getComponent().getClassName());
		assertEquals(102, ((Attendee) target(n).getSerializableExtra(X + "attendee")).getUserId());

		// Bob writes in the Networking group; the server pushes it to Alice
		tray().cancel(100);
		HttpUtil.httpGet(Constants.URL_PREFIX_ADD_CHAT_MSG + "&groupid=2201&userid=102&body=See+you+at+A1");
		fcm.onMessageReceived(new RemoteMessage(data("notificationType", "chat", "confId", "1", "fromUserId", "102",
				"toUserId", "101", "chatGroupId", "2201", "messageBody", "See you at A1")));
		// The request notification under this shared id was cancelled just before, so the wait can
		// only end on the chat one.
		n = shown(100);
		assertEquals("Networking", title(n));
		// endsWith allows text before the sender and body.
		assertTrue(text(n), text(n).endsWith("Bob Lee: See you at A1"));
		assertEquals(ChatMsgActivity.class.getName(), target(n).getComponent().getClassName());
		// A default of 0 makes a missing group id fail instead of passing by chance.
		assertEquals(2201, target(n).getIntExtra(X + "chat_group_id", 0));
		assertEquals("Networking", target(n).getStringExtra(X + "name"));
	}

	@Test
	public void tappingAPushOpensTheAnnouncementThePersonOrTheChat() throws Exception {
		aliceSignedIn();
		AnnouncementActivity news = AppRun.open(fromTray("notificationType", "announcement", "confId", "1"));
		ListView list = (ListView) news.findViewById(R.id.announcementView);
		// The opened list must hold exactly as many rows as the server lists for event 1.
		assertEquals(announcements(), list.getAdapter().getCount());

		requestToAlice(107, "Let's talk slides");
		AttendeeDetailActivity person = AppRun.open(fromTray("notificationType", "connRequest", "confId", "1",
				"fromUserId", "107", "toUserId", "101", "messageBody", "Let's talk slides"));
		assertTrue(((TextView) person.findViewById(R.id.attendeeDetailTV)).getText().toString().contains("Erin Wu"));
		assertEquals("Let's talk slides", ((TextView) person.findViewById(R.id.contactMessageTV)).getText().toString());

		ChatMsgActivity chat = AppRun.open(fromTray("notificationType", "chat", "confId", "1", "fromUserId", "102",
				"toUserId", "101", "chatGroupId", "2201", "messageBody", "Hi all, visit booth A1."));
		assertEquals("Networking", ((TextView) chat.findViewById(R.id.titleView)).getText().toString());
		ListView msgs = (ListView) chat.findViewById(R.id.chatMsgListView);
		// Messages arrive after the screen opens, so the count is polled rather than read at once.
		AppRun.waitFor(() -> msgs.getAdapter().getCount() >= 2);

		// a push for another event starts the app as usual, and so does one when all announcements are read
		assertEquals(HomeActivity.class.getName(), fromTray("notificationType", "announcement", "confId", "9").getComponent().getClassName());
		// Uses the list of the announcement screen opened above; clicking every row reads all of
		// them.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			list.performItemClick(null, i, i);
		// Clears the screens those clicks started, so the next route read is the Splash one.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		assertEquals(HomeActivity.class.getName(), fromTray("notificationType", "announcement", "confId", "1").getComponent().getClassName());
	}

	@Test
	public void homeRaisesNewsNotificationsAndTheAttendeesTabBadge() throws Exception {
		// Alice signs in with "remember me"; her next start syncs her requests, then Home tells her the news
		AppRun.launch();
		AppRun.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice@example.org", "alice123", true);
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		requestToAlice(102, "Nice meeting you");
		requestToAlice(107, "Let's talk slides");
		// Counted after both requests exist; only rows addressed to user 101 count toward the
		// expected summary.
		int requests = listed(Constants.URL_PREFIX_CONN_REQUESTS + "101&confid=1", "requests", "toUserId", 101);
		Intent home = AppRun.launch();
		// This start restores user 101 without a login, because the sign-in asked to be
		// remembered.
		assertEquals(101, BaseActivity.user.getId());
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		// The first Home start posts the announcement summary under id 101.
		Notification n = shown(101);
		assertEquals(announcements() + " new announcements", text(n));
		// this start found the organiser's other event, which Home offers first: the user says no
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("New event"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The request summary is checked on a further start, once the event dialog has been
		// declined.
		home = AppRun.launch();
		// Taken before Home starts, so a larger count later shows Home's refresh has run.
		int before = chatGroupLoads();
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, home).setup();
		n = shown(100);
		assertEquals("New Requests", title(n));
		assertEquals(requests + " new connection requests", text(n));
		assertEquals(ContactListActivity.class.getName(), target(n).getComponent().getClassName());

		// the badge shows what Home's refresh found when the user comes back to a screen
		AppRun.waitFor(() -> chatGroupLoads() > before);
		screen.pause().resume();
		RadioButton attendees = (RadioButton) screen.get().findViewById(R.id.radioAttendees);
		// Index 1 is the top compound drawable; it must come from the attendees_indicator
		// resource.
		assertEquals(R.drawable.attendees_indicator, shadowOf(attendees.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void pushTokenIsRegisteredRefreshedAndDeletedOnTheServer() throws Exception {
		// Deleting the instance id forces a new token, so the sign-in below has a fresh one to
		// send.
		FirebaseInstanceId.getInstance().deleteInstanceId();
		Intent home = aliceSignedIn();
		String first = prefs().getString("kPushToken", "");
		AppRun.waitFor(() -> StubServer.output().contains("push token update incubatoredu/101 " + first));

		FirebaseInstanceId.getInstance().deleteInstanceId();
		// With the old id deleted, a refresh must store a different token and report it again for
		// user 101.
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
		String second = prefs().getString("kPushToken", "");
		assertNotEquals(first, second);
		AppRun.waitFor(() -> StubServer.output().contains("push token update incubatoredu/101 " + second));

		// sign out from Settings: the server drops the token and the app takes a fresh one
		AppRun.open(home).findViewById(R.id.hdrRightBtn).performClick();
		SettingsActivity settings = AppRun.open(AppRun.nextStarted());
		ListView rows = (ListView) settings.findViewById(R.id.settingsList);
		// Sign out is the last row of the settings list.
		int last = rows.getAdapter().getCount() - 1;
		rows.performItemClick(null, last, 0);
		AppRun.waitFor(() -> StubServer.output().contains("push token delete incubatoredu/101 " + second));
		AppRun.waitFor(() -> !prefs().getString("kPushToken", "").equals(second));
		// After sign out the stored token matches the one FirebaseInstanceId now hands out.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("kPushToken", ""));
	}

	@Test
	public void pushesNotForThisUserAndEventShowNothing() throws Exception {
		aliceSignedIn();
		MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// a request that comes without a message shows with an empty one
		requestToAlice(102, "Nice meeting you");
		fcm.onMessageReceived(new RemoteMessage(data("notificationType", "connRequest", "confId", "1", "fromUserId", "102", "toUserId", "101")));
		Notification n = shown(100);
		assertEquals("Connection request from Bob Lee", title(n));
		// An empty string rather than "null" shows the service stores an empty text, not a missing
		// one.
		assertEquals("", text(n));
		// Cleared so that anything later under id 100 could only come from one of the pushes that
		// should show nothing.
		tray().cancel(100);

		// for another event, for another user, of an unknown type, without data
		fcm.onMessageReceived(new RemoteMessage(data("notificationType", "connRequest", "confId", "9", "fromUserId", "102", "toUserId", "101")));
		fcm.onMessageReceived(new RemoteMessage(data("notificationType", "chat", "confId", "1", "fromUserId", "101", "toUserId", "102",
				"chatGroupId", "2201", "messageBody", "Hi")));
		fcm.onMessageReceived(new RemoteMessage(data("notificationType", "survey", "confId", "1")));
		fcm.onMessageReceived(new RemoteMessage(null));
		// the announcement pushed after them shows; they showed nothing
		fcm.onMessageReceived(new RemoteMessage(data("notificationType", "announcement", "confId", "1")));
		shown(101);
		// The announcement posts under 101, so an empty slot 100 shows none of the earlier pushes
		// posted.
		assertNull(shadowOf(tray()).getNotification(100));
	}

	@Test
	public void tokenOfASignedOutDeviceWaitsForTheSignIn() throws Exception {
		FirebaseInstanceId.getInstance().deleteInstanceId();
		AppRun.launch();
		// The refresh runs before anyone has signed in on this start.
		Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
		String token = prefs().getString("kPushToken", "");
		// The token is stored even while nobody is signed in.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
		AppRun.login("alice@example.org", "alice123");
		AppRun.waitFor(() -> StubServer.output().contains("push token update incubatoredu/101 " + token));
		// The waiting token is sent only for user 101, never under user 0.
		assertFalse(StubServer.output().contains("incubatoredu/0 " + token));
	}
}
