/*
 * Starts the app. It prepares the local database, subscribes to Firebase Messaging topics and
 * checks Google Play services. It then either follows a tapped notification or loads conference
 * data and opens HomeActivity. A notification for the current conference (and, for connection
 * requests and chat, the current user) runs an AsyncTask that syncs that data and opens the
 * matching screen, and fromNotification keeps onResume from starting normal loading. Otherwise
 * onResume calls loadingData, which loads the conference on a timer thread, and switchScreen,
 * which waits for the static loadingStage to report the load finished and then starts
 * HomeActivity.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "SplashActivity";
	private Handler loaderHandler = null;
	/**
	 * Shared between the UI thread and the timer threads: loadingData writes it, while onResume
	 * and switchScreen's polling task read it. Being static, it outlives an instance until
	 * onCreate resets it.
	 */
	private static int loadingStage;
	private static int NOT_LOADING = 0;
	private static int LOADING_IN_PROGRESS = 1;
	private static int LOADING_FINISHED = 2;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static boolean fromNotification;
	private static final String[] TOPICS = {"announcement", "connrequest", "chatmsg"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on each creation so the following onResume starts loading unless a notification
		// takes over.
		loadingStage = NOT_LOADING;
		mSP = getApplicationContext().getSharedPreferences(ConfForApp.APP_KEYNAME,
				Context.MODE_PRIVATE);
		
		boolean dbExist = Configuration.isDatabaseExist(this);
		// With no database file yet, the stored kLatestconfId entry is removed before the database
		// is copied in.
		if (!dbExist) {
			mSP.edit().remove("kLatestconfId").apply();
		}
		// Any failure while copying or closing the database is swallowed and startup continues.
		try {
			Configuration.copyDatabase(getApplicationContext(), dbExist);
			Configuration.closeDb();
		} catch(Exception e) {
		}

		super.initialize(savedInstanceState, -1, -1);
		setContentView(R.layout.splash);
		
		// The topic named after the app key is subscribed only once a registration token exists;
		// getToken returns null until one has been generated.
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token != null) {
			FirebaseMessaging.getInstance().subscribeToTopic(ConfForApp.APP_KEYNAME);
		}
		// The result is not used; on failure the method has already shown a dialog or finished the
		// activity.
		checkPlayServices();

		for (String topic: TOPICS) {
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
		}

		((ProgressBar) findViewById(R.id.splashProgressBar)).setProgress(0);
		
		getDeviceInfoMap();
		// Set true only by a branch below that accepts the notification, which stops onResume from
		// starting normal loading.
		fromNotification = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String notificationType = bundle.getString("notificationType");
			if (notificationType != null && notificationType.length() > 0) {
				// Shows only when the message is for the currently selected conference
				if (notificationType.equalsIgnoreCase("announcement")) {
					int confId = Integer.parseInt(bundle.getString("confId"));
					if (conference != null && confId == conference.getId()) {
						Integer[] params = new Integer[1];
						params[0] = confId;
						fromNotification = true;
						new LoadAnnouncements().execute(params);
					}
				} else if (notificationType.equalsIgnoreCase("connRequest")) {
					int confId = Integer.parseInt(bundle.getString("confId"));
					int toUserId = Integer.parseInt(bundle.getString("toUserId"));
					int fromUserId = Integer.parseInt(bundle.getString("fromUserId"));
					if (conference != null && confId == conference.getId() && user != null && user.getId() == toUserId) {
						Integer[] params = new Integer[3];
						params[0] = confId;
						params[1] = toUserId;
						params[2] = fromUserId;
						fromNotification = true;
						new LoadConnRequests().execute(params);
					}
				} else if (notificationType.equalsIgnoreCase("chat")) {
					int confId = Integer.parseInt(bundle.getString("confId"));
					String messageBody = bundle.getString("messageBody");
					int toUserId = Integer.parseInt(bundle.getString("toUserId"));
					int fromUserId = Integer.parseInt(bundle.getString("fromUserId"));
					int chatGroupId = Integer.parseInt(bundle.getString("chatGroupId"));
					if (conference != null && confId == conference.getId() && user != null && user.getId() == toUserId) {
						// Object[] because the values mix int and String. The order must match the
						// casts in LoadChatMessages.doInBackground, and it differs from the
						// connection-request array, which puts toUserId before fromUserId.
						Object[] params = new Object[5];
						params[0] = confId;
						params[1] = messageBody;
						params[2] = fromUserId;
						params[3] = toUserId;
						params[4] = chatGroupId;
						fromNotification = true;
						new LoadChatMessages().execute(params);
					}
				}
			}
		}
	}

	private void loadingData() {
		// Each call creates a new Timer thread. The task keeps that thread alive in Looper.loop
		// until switchScreen's quit task stops the looper, and only then cancels the timer.
		final Timer timer = new Timer("Splash Loading Data Timer");
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The timer thread gets its own Looper so a Handler can be bound to it;
				// loaderHandler is how switchScreen later reaches and quits this looper. If
				// getEdition throws, edition stays 0.
				Looper.prepare();
				loaderHandler = new Handler();
				int edition = 0;
				try {
					edition = getEdition();
				} catch (Exception e) {
				}
				try {
					loadingStage = LOADING_IN_PROGRESS;
					conference = DataLoader.sload(BaseActivity.getDeviceInfo(), edition);
				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, "db/data init and open failed: "+e, e);
				}

				try {
					if (conference != null) {
						loadLocalUserIfNull();
					}
				} catch (Exception e) {
				}
				// Set even when loading failed or conference is null, so the screen switch still
				// proceeds.
				loadingStage = LOADING_FINISHED;
				Looper.loop();
				timer.cancel();
			}
		};
		timer.schedule(task, 100);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Delay before switchScreen's first poll, and the base of the looper quit delay: 2000 * 60 =
	 * 120000 ms, two minutes after loading finishes.
	 */
	private static final int WAIT_MILLIS = 2000;
	private void switchScreen() {
		final Timer looperQuitTimer = new Timer("Switch Screen Timer 2");
		final TimerTask looperQuitTask = new TimerTask() {
			@Override
			public void run() {
				if (loaderHandler != null) {
					loaderHandler.getLooper().quit();
				}
				looperQuitTimer.cancel();
			}
		};
		final Timer timer = new Timer("Switch Screen Timer");		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Polled every 1000 ms. The task cancels its own timer at the first tick that sees
				// LOADING_FINISHED, so showAd is called once.
				if (loadingStage == LOADING_FINISHED) {
					timer.cancel();
					looperQuitTimer.schedule(looperQuitTask, WAIT_MILLIS*60);
					showAd();
				}
			}
		};
		timer.schedule(task, WAIT_MILLIS, 1000);
	}

	private void showAd() {
		final Timer timer = new Timer("Splash Show Ad timer"); 
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.displayHomeAd", true);
				intent.putExtra("com.solnovik.confpal.c.activity.isFromSpalsh", true);
				intent.setClass(SplashActivity.this, HomeActivity.class);
				// NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task, so Back
				// cannot return to the splash screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		};
		timer.schedule(task, 10L);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(LOG_PREFIX_CONFPAL, "loadingStage: "+loadingStage+" fromNotification:"+fromNotification);
		// After loadingData sets the stage, later resumes skip this, and a handled notification
		// skips it entirely.
		if (loadingStage == NOT_LOADING && !fromNotification) {
			loadingData();
			switchScreen();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void registerShakerListener() {
	}
	
	@Override
	protected void removeShakerListener() {
	}

	/**
	 * Returns true only when Play services report SUCCESS. A user-resolvable error shows the error
	 * dialog with request code 9000; any other error logs and finishes this activity. Both
	 * failures return false.
	 */
	private boolean checkPlayServices() { 
	    GoogleApiAvailability apiAvailability =  
	            GoogleApiAvailability.getInstance();
	    int resultCode =  
	            apiAvailability.isGooglePlayServicesAvailable(this); 
		boolean result = true; 
	    if (resultCode != ConnectionResult.SUCCESS){ 
	        if (apiAvailability.isUserResolvableError(resultCode)){ 
	            apiAvailability.getErrorDialog(this, resultCode,  
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show(); 
	        }else{ 
				Log.i(LOG_PREFIX_CONFPAL, "This device is not supported."); 
	            finish(); 
	        } 
			result = false; 
	    } 
	    return result; 
	}

	private class LoadChatMessages extends AsyncTask<Object, Integer, Integer> {
		String messageBody;
		int fromUserId;
		int toUserId;
		Group chatGroup;
		int chatGroupId;
		Attendee attendee;

		@Override
		protected Integer doInBackground(Object... cmObjects) {
			// Indices follow the array built in onCreate: confId, messageBody, fromUserId,
			// toUserId, chatGroupId.
			int confId = (Integer) cmObjects[0];
			messageBody = (String) cmObjects[1];
			fromUserId = (Integer) cmObjects[2];
			toUserId = (Integer) cmObjects[3];
			chatGroupId = (Integer) cmObjects[4];
			if (conference != null && confId == conference.getId() 
					&& toUserId == user.getId()) {
				try {
					// Syncs the user's chat groups; a failed sync returns 0, which sends
					// onPostExecute to the chat list.
					DataLoader.sloadChatGroups(user.getId());
				} catch (Exception e) {
					return 0;
				}
				// Returns 1 as a success flag, not a message count; chatGroup is whatever
				// loadChatGroup returns for the id and may be null.
				chatGroup = Configuration.loadChatGroup(chatGroupId);
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer numOfChatMessages) {
			// a group that the sync did not bring opens the chat list
			if (numOfChatMessages > 0 && chatGroup != null) {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, ChatMsgActivity.class);
				intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
				intent.putExtra("com.solnovik.confpal.c.activity.sync_time", chatGroup.getSince());
				intent.putExtra("com.solnovik.confpal.c.activity.name", chatGroup.getName());
				intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", chatGroup.getMsgboardId());
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, ChatListActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private class LoadConnRequests extends AsyncTask<Integer, Integer, Integer> {
		int fromUserId;
		Attendee attendee;
		List<ConnRequest> connRequests;

		@Override
		protected Integer doInBackground(Integer... crParams) {
			int confId = crParams[0];
			int toUserId = crParams[1];
			fromUserId = crParams[2];
			if (conference != null && confId == conference.getId() 
					&& toUserId == user.getId()) {
				// Any matching notification yields a positive result: the request count, or 1 when
				// the sync returns null or an empty list. For example, 3 pending requests give 3
				// and none give 1; only a conference or user mismatch gives 0.
				connRequests = DataLoader.sloadConnRequest(user.getId());
				if (connRequests != null && connRequests.size() > 0) {
					return connRequests.size();
				} else {
					return 1;
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer numOfConnRequests) {
			// For 0, no screen is opened here.
			if (numOfConnRequests > 0) {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, AttendeeDetailActivity.class);
				attendee = Configuration.findAttendeeByUserId(fromUserId);
				intent.putExtra("com.solnovik.confpal.c.activity.forRequest", 1);
				intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Refreshes announcements for the current conference. AnnouncementActivity opens only when new
	 * ones exist; otherwise the app starts as usual.
	 */
	private class LoadAnnouncements extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... confIds) {
			int confId = confIds[0];
			int numOfNewAnnouns;
			// Returns 0 on a conference mismatch or when loadNewAnnouncements gives null or an
			// empty list.
			if (conference != null && confId == conference.getId()) {
				DataLoader.sloadAnnoucements(conference.getId());
				List<Announcement> newAnnouncements = Configuration.loadNewAnnouncements();
				if (newAnnouncements != null && newAnnouncements.size() > 0) {
					numOfNewAnnouns = newAnnouncements.size();				
				} else {
					numOfNewAnnouns = 0;
				}
			} else {
				numOfNewAnnouns = 0;
			}
			return numOfNewAnnouns;
		}

		@Override
		protected void onPostExecute(Integer numOfAnnouncements) {
			if (numOfAnnouncements > 0) {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, AnnouncementActivity.class);
				startActivity(intent);
				finish();
			} else {
				// onResume skipped normal loading because fromNotification is true, so it is
				// started here instead.
				loadingData();
				switchScreen();
			}
		}
	}
}
