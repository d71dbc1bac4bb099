/*
 * Turns incoming FCM data messages into system notifications. Each message's data map and optional
 * numeric "id" are wrapped in NotificationData, and sendNotification starts one of three
 * AsyncTasks chosen by the "notificationType" value: announcement, connection request or chat.
 * Each task reloads the matching data in doInBackground, but only when the message is for the
 * conference loaded in BaseActivity (and, for requests and chats, addressed to the logged-in
 * user), and returns a count. onPostExecute then builds a notification that opens the matching
 * activity when tapped. Values saved into task fields on the background thread are read later in
 * onPostExecute, so each message needs its own task instance.
 */
package com.solnovik.confpal.c.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.activity.AnnouncementActivity;
import com.solnovik.confpal.c.activity.AttendeeDetailActivity;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.ChatMsgActivity;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.List;
import java.util.Map;

/**
 * Created to handle the new-message from Google-Firebase
 * 
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String LOG_PREFIX_CONFPAL = "MyGcmListenerService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
	    // A null message is ignored.
	    if (remoteMessage != null) {
	        Map<String,String> messageData = remoteMessage.getData();
	        // The "id" key is optional and defaults to 0. A value that is not numeric makes
	        // Integer.valueOf throw NumberFormatException here.
	        Object messageIdObj = remoteMessage.getData().get("id");
	        int messageId = 0;
	        if (messageIdObj != null)
	            messageId = Integer.valueOf(messageIdObj.toString());
	        sendNotification(new NotificationData(messageId, messageData));
	    }
	}

	/**
	 * Schedule a job using FirebaseJobDispatcher.
	 */
	private void scheduleJob() {
		// Builds a job that runs MyJobService, tagged "my-job-tag", and hands it to a dispatcher
		// backed by Google Play services.
		FirebaseJobDispatcher dispatcher =
				new FirebaseJobDispatcher(new GooglePlayDriver(this));
		Job myJob = dispatcher.newJobBuilder()
				.setService(MyJobService.class)
				.setTag("my-job-tag")
				.build();
		dispatcher.schedule(myJob);
	}

	private void handleNow(RemoteMessage remoteMessage) {
		String fromUser = remoteMessage.getData().get("from_user");
		String message = remoteMessage.getData().get("message");
	}

	/**
	 * Load the data for the received FCM message and show a notification for it.
	 */
	private void sendNotification(NotificationData notificationData) {
		// Messages with an empty data map, or with a missing or empty notificationType, are
		// dropped. The type match ignores case, and unknown types fall through without any action.
		if(notificationData.getMessageData().size()>0){
			String notificationType = notificationData.getMessageData().get("notificationType");
			if(notificationType!=null && notificationType.length()>0){
				if (notificationType.equalsIgnoreCase("announcement")) {
					// Integer.parseInt throws NumberFormatException when confId is missing or not
					// numeric. The array order below must match the indices LoadAnnouncements
					// reads: 0 is confId, 1 the title, 2 the body.
					int confId = Integer.parseInt(notificationData.getMessageData().get("confId"));
					String messageTitle = notificationData.getMessageData().get("messageTitle");
					String messageBody = notificationData.getMessageData().get("messageBody");
					new LoadAnnouncements().execute(new Object[]{confId, messageTitle, messageBody});
				} else if (notificationType.equalsIgnoreCase("connRequest")) {
					int confId = Integer.parseInt(notificationData.getMessageData().get("confId"));
					String messageBody = notificationData.getMessageData().get("messageBody");
					// Only connection requests default a null body to "", so the notification text
					// for them is never null.
					if (messageBody == null)
						messageBody = "";
					int fromUserId = Integer.parseInt(notificationData.getMessageData().get("fromUserId"));
					int toUserId = Integer.parseInt(notificationData.getMessageData().get("toUserId"));
					new LoadConnRequests().execute(new Object[]{confId, messageBody, fromUserId, toUserId});
				}
				else if (notificationType.equalsIgnoreCase("chat")) {
					int confId = Integer.parseInt(notificationData.getMessageData().get("confId"));
					String messageBody = notificationData.getMessageData().get("messageBody");
					int fromUserId = Integer.parseInt(notificationData.getMessageData().get("fromUserId"));
					int toUserId = Integer.parseInt(notificationData.getMessageData().get("toUserId"));
					// Five values, read by LoadChatMessages at indices 0 to 4: conference, body,
					// sender, recipient and chat group.
					int chatGroupId = Integer.parseInt(notificationData.getMessageData().get("chatGroupId"));
					new LoadChatMessages().execute(new Object[]{confId, messageBody, fromUserId, toUserId,chatGroupId});
				}
			}
		}
	}

	/**
	 * Reloads announcements and reports how many are new. The title and body are kept in fields so
	 * that onPostExecute can show them.
	 */
	private class LoadAnnouncements extends AsyncTask<Object, Integer, Integer>{

		String messageTitle;
		String messageBody;

		@Override
		protected Integer doInBackground(Object... params) {
			int confId = (Integer)params[0];
			messageTitle = (String)params[1];
			messageBody = (String)params[2];

			int numOfAnnouncements = 0;
			// A message for any other conference, or one that arrives with no conference loaded,
			// returns 0 and so shows no notification.
			if(BaseActivity.conference !=null && confId == BaseActivity.conference.getId()){
				DataLoader.sloadAnnoucements(BaseActivity.conference.getId());
				// The server reload runs first, and Configuration then supplies the new
				// announcements. A null or empty list counts as 0.
				List<Announcement> newAnnouncements = Configuration.loadNewAnnouncements();
				numOfAnnouncements = newAnnouncements!=null && newAnnouncements.size()>0?newAnnouncements.size():0;
			}
			return numOfAnnouncements;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer numOfAnnouncements) {

			// Exactly 1 new announcement shows the sender's title and body. More than one shows a
			// localized count message instead. Both cases post under NOTICEID_ANNOUNCEMENT, so the
			// newer notification replaces the older one.
			if(numOfAnnouncements == 1){ //new one
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(MyFirebaseMessagingService.this, AnnouncementActivity.class);
				// Request code 0 with no flags, so an existing matching PendingIntent is reused
				// rather than changed. This intent carries no extras.
				PendingIntent pd = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0);

				Notification baseNF;
				NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
				NotificationCompat.Builder nBuilder = builder.setContentIntent(pd)
						.setSmallIcon(R.drawable.icon)
						.setTicker(messageBody)
						.setAutoCancel(true)
						.setContentTitle(messageTitle)
						.setContentText(messageBody)
						.setDefaults(Notification.DEFAULT_ALL);
				baseNF = nBuilder.build();
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.notify(Constants.NOTICEID_ANNOUNCEMENT, baseNF);
			}else if(numOfAnnouncements > 1){ //more than one
				// The count fills the placeholder in the localized string. For example, 3 new
				// announcements give that text with 3 inserted, under the localized "new
				// announcements" title.
				String msg = String.format(I18nUtil.getStr(MyFirebaseMessagingService.this,R.string.txt_NewAccouncementsNum), numOfAnnouncements);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(MyFirebaseMessagingService.this, AnnouncementActivity.class);
				PendingIntent pd = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0);

				Notification baseNF;
				NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
				NotificationCompat.Builder nBuilder = builder.setContentIntent(pd)
						.setSmallIcon(R.drawable.icon)
						.setTicker(msg)
						.setAutoCancel(true)
						.setContentTitle(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_NewAnnouncements))
						.setContentText(msg)
						.setDefaults(Notification.DEFAULT_ALL);
				baseNF = nBuilder.build();
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.notify(Constants.NOTICEID_ANNOUNCEMENT, baseNF);
			}
		}

	}

	/**
	 * Refreshes the user's connection requests and shows one notification that opens the sender's
	 * attendee details. The sender id and body are kept for onPostExecute, and so is the loaded
	 * list, which decides whether anything is shown.
	 */
	private class LoadConnRequests extends AsyncTask<Object, Integer, Integer>{
		String messageBody;
		int fromUserId;
		int toUserId;
		List<ConnRequest> connRequests;

		@Override
		protected Integer doInBackground(Object... params) {
			int confId = (Integer)params[0];
			messageBody = (String)params[1];
			fromUserId = (Integer)params[2];
			toUserId = (Integer)params[3];

			int numOfConnRequest = 0;
			// Requires the current conference and a request addressed to the logged-in user;
			// otherwise the count is 0.
			if(BaseActivity.conference !=null && confId == BaseActivity.conference.getId() && toUserId == BaseActivity.user.getId()){
				// A non-empty list yields its size, and a null or empty list yields 1. That
				// fallback 1 on its own never leads to a notification, because onPostExecute also
				// requires a non-empty list.
				connRequests = DataLoader.sloadConnRequest(BaseActivity.user.getId());
				if(connRequests!=null && connRequests.size()>0){
					numOfConnRequest = connRequests.size();
				}else{
					numOfConnRequest =1;
				}
			}
			return numOfConnRequest;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer numOfConnRequest) {
			if(connRequests!=null && numOfConnRequest > 0 && connRequests.size()>0){ //new one
				User fromUser = Configuration.findUserById(fromUserId);
				// The sender's full name, found in the local Configuration cache, fills the
				// localized "connection request from" format and becomes the title. The message
				// body becomes the text.
				String msg = String.format(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_ConnectionRequestFrom), BaseActivity.getUserFullName(fromUser));
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Attendee attendee = Configuration.findAttendeeByUserId(fromUserId);
				// These extras open AttendeeDetailActivity in request mode for the sender's
				// attendee record.
				intent.putExtra("com.solnovik.confpal.c.activity.forRequest", 1);
				intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
				intent.setClass(MyFirebaseMessagingService.this, AttendeeDetailActivity.class);
				// Request code 1 with FLAG_UPDATE_CURRENT replaces the extras of a matching
				// pending intent. Tapping an older request notification therefore opens the newest
				// sender.
				PendingIntent pd = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				Notification baseNF;
				NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
				NotificationCompat.Builder nBuilder = builder.setContentIntent(pd)
						.setSmallIcon(R.drawable.icon)
						.setTicker(messageBody)
						.setAutoCancel(true)
						.setContentTitle(msg)
						.setContentText(messageBody)
						.setDefaults(Notification.DEFAULT_ALL);
				baseNF = nBuilder.build();
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Posting under NOTICEID_REQUEST makes each new connection request replace the
				// previous one on screen.
				nm.notify(Constants.NOTICEID_REQUEST, baseNF);
			}
		}
	}

	/**
	 * Refreshes the user's chat groups and notifies about the group named in the message. The chat
	 * group loaded here also tells onPostExecute how many unread messages there are and what kind
	 * of group it is.
	 */
	private class LoadChatMessages extends AsyncTask<Object, Integer, Integer>{
		int fromUserId;
		int toUserId;
		int chatGroupId;
		String messageBody;
		Group chatGroup;

		@Override
		protected Integer doInBackground(Object... params) {
			int confId = (Integer)params[0];
			messageBody = (String)params[1];
			fromUserId = (Integer)params[2];
			toUserId = (Integer)params[3];
			chatGroupId = (Integer)params[4];
			int num = 0;
			// Like connection requests, this needs the current conference and the logged-in user
			// as recipient.
			if(BaseActivity.conference !=null && confId == BaseActivity.conference.getId() && toUserId == BaseActivity.user.getId()){
				// If the chat group reload throws, the task returns 0 and nothing is shown; the
				// exception is dropped.
				try {
					DataLoader.sloadChatGroups(BaseActivity.user.getId());
				} catch (Exception e) {
					return 0;
				}
				// The group comes from the local cache after the reload. num = 1 only marks that
				// the reload succeeded, and onPostExecute still needs a non-null group.
				chatGroup = Configuration.loadChatGroup(chatGroupId);
				num = 1;
			}
			return num;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer num) {
			if(chatGroup!=null && num >0){ //new one
				// The unread count decides the layout. 1 shows the plain message, more than 1 adds
				// a "[n]" prefix, and 0 or less shows nothing. A one-to-one chat uses the sender's
				// name as the title; a group chat uses the group name as the title and "sender:
				// body" as the text.
				if(chatGroup.getNewMsgs()==1){
					if(chatGroup.getType() == Constants.ONE2ONE_CHAT_GROUP){
						User fromUser = Configuration.findUserById(fromUserId);
						String msg = BaseActivity.getUserFullName(fromUser);

						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// These extras open ChatMsgActivity on this group, passing its sync time,
						// name and message board id.
						intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
						intent.putExtra("com.solnovik.confpal.c.activity.sync_time", chatGroup.getSince());
						intent.putExtra("com.solnovik.confpal.c.activity.name", chatGroup.getName());
						intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", chatGroup.getMsgboardId());
						intent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
						PendingIntent pd = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

						Notification baseNF;
						NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
						NotificationCompat.Builder nBuilder = builder.setContentIntent(pd)
								.setSmallIcon(R.drawable.icon)
								.setTicker(messageBody)
								.setAutoCancel(true)
								.setContentTitle(msg)
								.setContentText(messageBody)
								.setDefaults(Notification.DEFAULT_ALL);
						baseNF = nBuilder.build();
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						// Every chat notification posts under the fixed id 100, so a new chat
						// message replaces the previous chat notification, whichever group it came
						// from.
						nm.notify(100, baseNF);

					}else {
						User fromUser = Configuration.findUserById(fromUserId);
						String msg = chatGroup.getName();
						String msgDetail = BaseActivity.getUserFullName(fromUser) + ": " + messageBody;
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
						intent.putExtra("com.solnovik.confpal.c.activity.sync_time", chatGroup.getSince());
						intent.putExtra("com.solnovik.confpal.c.activity.name", chatGroup.getName());
						intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", chatGroup.getMsgboardId());
						intent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
						PendingIntent pd = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

						Notification baseNF;
						NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
						NotificationCompat.Builder nBuilder = builder.setContentIntent(pd)
								.setSmallIcon(R.drawable.icon)
								.setTicker(msgDetail)
								.setAutoCancel(true)
								.setContentTitle(msg)
								.setContentText(msgDetail)
								.setDefaults(Notification.DEFAULT_ALL);
						baseNF = nBuilder.build();
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.notify(100, baseNF);
					}
				}else if(chatGroup.getNewMsgs()>1){
					if(chatGroup.getType() == Constants.ONE2ONE_CHAT_GROUP){
						User fromUser = Configuration.findUserById(fromUserId);
						String msg = BaseActivity.getUserFullName(fromUser);
						// For example, 3 unread from sender X with body "hi" gives "[3]X: hi". The
						// title is still just the sender's name.
						String msgDetails = String.format("[%d]%s: %s",chatGroup.getNewMsgs(), msg, messageBody);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
						intent.putExtra("com.solnovik.confpal.c.activity.sync_time", chatGroup.getSince());
						intent.putExtra("com.solnovik.confpal.c.activity.name", chatGroup.getName());
						intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", chatGroup.getMsgboardId());
						intent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
						PendingIntent pd = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

						Notification baseNF;
						NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
						NotificationCompat.Builder nBuilder = builder.setContentIntent(pd)
								.setSmallIcon(R.drawable.icon)
								.setTicker(msgDetails)
								.setAutoCancel(true)
								.setContentTitle(msg)
								.setContentText(msgDetails)
								.setDefaults(Notification.DEFAULT_ALL);
						baseNF = nBuilder.build();
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.notify(100, baseNF);
					}else {
						User fromUser = Configuration.findUserById(fromUserId);
						String msg = chatGroup.getName();
						// Same "[n]sender: body" form as the one-to-one case, but the title is the
						// group name, so the sender must appear in the text.
						String msgDetail = String.format("[%d]%s: %s", chatGroup.getNewMsgs(), BaseActivity.getUserFullName(fromUser), messageBody);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
						intent.putExtra("com.solnovik.confpal.c.activity.sync_time", chatGroup.getSince());
						intent.putExtra("com.solnovik.confpal.c.activity.name", chatGroup.getName());
						intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", chatGroup.getMsgboardId());
						intent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
						PendingIntent pd = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

						Notification baseNF;
						NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
						NotificationCompat.Builder nBuilder = builder.setContentIntent(pd)
								.setSmallIcon(R.drawable.icon)
								.setTicker(msgDetail)
								.setAutoCancel(true)
								.setContentTitle(msg)
								.setContentText(msgDetail)
								.setDefaults(Notification.DEFAULT_ALL);
						baseNF = nBuilder.build();
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.notify(100, baseNF);
					}
				}

			}
		}
	}
}
