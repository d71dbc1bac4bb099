/*
 * Loads the person passed in the intent, swaps in the locally stored copy, then fills the detail
 * rows and wires the action icons. Each action checks for a logged-in user (id above zero) and
 * otherwise opens LoginActivity with a redirect key. Network work runs in AsyncTasks: a favorite
 * is saved locally and then synced, the profile is refreshed from the server and redrawn from the
 * store, and a one-to-one chat group is created before ChatMsgActivity opens. ivFavorite and
 * ivNote are kept so that clicks and note results can update their icons.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.List;

/**
 * Shows one person: photo, name, titles and the card details, with icon actions (favorite, note,
 * connection request, export to contacts, share, one-to-one chat). With a pending request from
 * this person (opened from the incoming list or a request notification) it also shows the request
 * with Accept and Ignore.
 */
public class AttendeeDetailActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "AttendeeDetailActivity";

	private Attendee attendee = null;
	private ImageView ivFavorite = null;
	private ImageView ivNote = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When the inherited initialize reports failure, nothing else runs and attendee stays
		// null.
		if (!super.initialize(savedInstanceState, R.layout.attendee_detail, -1)) {
			return;
		}
		attendee = (Attendee) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");
		// ContactListActivity passes what loadAttendeeByUserId returned, which can be null.
		if (attendee == null) {
			showSimpleDialog(I18nUtil.getStr(this, R.string.txt_NonexistedAttendee));
			return;
		}
		// reloaded so the favorite bits are the current user's
		Attendee stored = Configuration.loadAttendeeByUserId(attendee.getId(), user.getId());
		// If the person is not in the store, the intent's copy is used as it came.
		if (stored != null) {
			attendee = stored;
		}
		// A title passed in the intent wins over the person's full name.
		titleView.setText(paramTitle != null ? paramTitle : getUserFullName(attendee));
		Configuration.logAction(Constants.LOG_ATTENDEE_DETAIL, "" + attendee.getId(), getUserFullName(attendee), getDeviceInfo());
		fillInfo();
		generateActions();
		new LoadUserTask().execute();
	}

	private void fillInfo() {
		ImageView ivPhoto = (ImageView) findViewById(R.id.attendeeDetailIV);
		// The placeholder shows until the photo task sets the real image.
		ivPhoto.setImageResource(R.drawable.unknown);
		new SetUserPhotoBitmap().execute(attendee, ivPhoto);
		((TextView) findViewById(R.id.attendeeDetailTV)).setText(getUserNameCredentials(attendee));
		((TextView) findViewById(R.id.attendeeDetailTV2)).setText(getUserTitles(attendee));

		// One config flag controls both the short address line and the full address row; when it
		// is off, both stay empty.
		boolean displayAddr = Configuration.findBoolConfigByKey("displayAttendeeAddr");
		((TextView) findViewById(R.id.attendeeDetailAddrTV)).setText(displayAddr ? StringUtil.getHalfFullAddress(
				attendee.getAddrCity(), attendee.getAddrState(), attendee.getAddrCountry()) : "");
		setRow(R.id.attendeeWorkPhoneLL, R.id.attendeeDetailWorkPhoneTV, attendee.getPhone());
		setRow(R.id.attendeeMobilePhoneLL, R.id.attendeeDetailMobilePhoneTV, attendee.getCellphone());
		setRow(R.id.attendeeEmailLL, R.id.attendeeDetailEmailTV, attendee.getEmail1());
		setRow(R.id.attendeeEmail2LL, R.id.attendeeDetailEmail2TV, attendee.getEmail2());
		// A null value makes setRow hide the address row.
		setRow(R.id.attendeeAddressLL, R.id.attendeeDetailAddressTV, displayAddr ? StringUtil.getFullAddress(
				StringUtil.myTrim(attendee.getAddrStreet1()), StringUtil.myTrim(attendee.getAddrStreet2()),
				attendee.getAddrCity(), attendee.getAddrState(), attendee.getAddrZip(),
				StringUtil.myTrim(attendee.getAddrCountry())) : null);
		setRow(R.id.attendeeURLLL, R.id.attendeeDetailURLTV, attendee.getUrl());
		setRow(R.id.attendeeLinkedInLL, R.id.attendeeDetailLinkedInTV, attendee.getLinkedin());
		setRow(R.id.attendeeTwitterLL, R.id.attendeeDetailTwitterTV, attendee.getTwitter());
		setRow(R.id.attendeeFacebookLL, R.id.attendeeDetailFacebookTV, attendee.getFacebook());
		setRow(R.id.attendeeBioLL, R.id.attendeeDetailBioTV, attendee.getBio());
		// When the bio looks like HTML, it overwrites the plain text that setRow put there.
		if (StringUtil.isHtml(attendee.getBio())) {
			((TextView) findViewById(R.id.attendeeDetailBioTV)).setText(Html.fromHtml(StringUtil.myTrim(attendee.getBio())));
		}
	}

	// a detail row is shown only when it has a value
	private void setRow(int llId, int tvId, String value) {
		// Trimming first means a value of only spaces counts as empty and its row is hidden.
		String text = StringUtil.myTrim(value);
		findViewById(llId).setVisibility(StringUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(tvId)).setText(text);
	}

	private void generateActions() {
		ivFavorite = (ImageView) findViewById(R.id.attendeeDetailIconFavorite);
		// Bit 1 of interests marks a favorite: star_cut means the person can be removed and
		// star_plus means they can be added.
		ivFavorite.setImageResource((attendee.getInterests() & 1) > 0 ? R.drawable.star_cut : R.drawable.star_plus);
		ivFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				favoriteClick();
			}
		});

		ivNote = (ImageView) findViewById(R.id.attendeeDetailIconNote);
		// When notes are hidden, the listener is never attached; ivNote is still assigned, so
		// onActivityResult can use it.
		if (Configuration.findBoolConfigByKey("hideMyTab")) {
			ivNote.setVisibility(View.GONE);
		} else {
			// people notes are type 1, keyed by the person's user id
			Note note = Configuration.findNoteByObjectIdTypeAndUserId(attendee.getId(), Constants.TYPE_OBJ_PEOPLE, user.getId());
			// The filled icon appears only for a note with a non-empty body.
			ivNote.setImageResource(note != null && StringUtil.isNotEmpty(note.getBody()) ? R.drawable.note : R.drawable.note_blank);
			ivNote.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					noteClick();
				}
			});
		}

		// Your own profile hides both the connection and the chat icons.
		boolean self = attendee.getId() == user.getId();
		View ivContact = findViewById(R.id.attendeeDetailIconContact);
		if (self || Configuration.findBoolConfigByKey("disableConnection")) {
			ivContact.setVisibility(View.GONE);
		} else {
			ivContact.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					contactClick();
				}
			});
		}

		findViewById(R.id.attendeeDetailIconExportContact).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Export runs whether or not the user is logged in.
				exportDirectly(attendee.getId());
			}
		});

		View ivTwitter = findViewById(R.id.attendeeDetailIconTwitter);
		if (Configuration.findBoolConfigByKey("disableSocialSharing")) {
			ivTwitter.setVisibility(View.GONE);
		} else {
			ivTwitter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendToTwitter(getUserFullName(attendee));
				}
			});
		}

		View ivChat = findViewById(R.id.attendeeDetailIconChat);
		// Chat shows only when messaging is enabled in config and the profile is not your own.
		if (self || !Configuration.findBoolConfigByKey("supportMessaging")) {
			ivChat.setVisibility(View.GONE);
		} else {
			ivChat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chatClick();
				}
			});
		}

		// the pending request from this person
		ConnRequest request = null;
		// Pending requests are looked up only for a logged-in user.
		if (user.getId() > 0) {
			List<ConnRequest> requests = Configuration.loadConnectionRequestsForUser(user.getId());
			// The loop does not stop at the first match, so when several requests come from this
			// person, the last one in the list is shown.
			for (int i = 0; requests != null && i < requests.size(); i++) {
				if (requests.get(i).getFromUserId() == attendee.getId()) {
					request = requests.get(i);
				}
			}
		}
		if (request != null) {
			findViewById(R.id.contactMessageLL).setVisibility(View.VISIBLE);
			findViewById(R.id.contactActionLL).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.contactMessageTitleTV)).setText(I18nUtil.getStr(this,
					R.string.txt_ConnectionRequestSentAt) + " " + TimeUtil.getReadableDate(request.getRequestTime()));
			((TextView) findViewById(R.id.contactMessageTV)).setText(StringUtil.myTrim(request.getPersonalMsg()));
			findViewById(R.id.connRequestAcceptBtn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Accepting answers with a direct request carrying the "connect" action and
					// the canned greeting.
					sendDirectConnRequest("connect", attendee.getId(), I18nUtil.getStr(AttendeeDetailActivity.this, R.string.txt_NiceMeetingYou));
				}
			});
			findViewById(R.id.connRequestIgnoreBtn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ignoreClick();
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Skips note handling when onCreate stopped early and left these fields null.
		if (attendee != null && ivNote != null) {
			super.onActivityResultForNote(requestCode, resultCode, "Attendee", ivNote, attendee.getId(), Constants.TYPE_OBJ_PEOPLE);
		}
	}

	private void loginFor(String redirect) {
		Intent intent = new Intent();
		// CLEAR_TOP removes activities above any existing LoginActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.solnovik.confpal.c.activity.redirect", redirect);
		// The person goes along with the redirect key so that the login flow has this profile
		// available.
		intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	private void favoriteClick() {
		// Favorites need a logged-in user; otherwise login starts with the attendee-detail
		// redirect.
		if (user.getId() <= 0) {
			loginFor(Constants.REDIRECT_ATTENDEE_DETAIL);
			return;
		}
		int interests = attendee.getInterests();
		if ((interests & 1) > 0) {
			// The bit is known to be set here, so subtracting 1 clears only that bit. For example,
			// 5 becomes 4.
			interests = interests - 1;
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_RemovedFromMyFavorite), Toast.LENGTH_LONG).show();
			ivFavorite.setImageResource(R.drawable.star_plus);
		} else {
			// For example, 4 becomes 5; the other interest bits are kept.
			interests = interests | 1;
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_AddedToMyFavorite), Toast.LENGTH_LONG).show();
			ivFavorite.setImageResource(R.drawable.star_cut);
		}
		attendee.setInterests(interests);
		// stored unsent, then pushed by syncFavoritePeople
		Configuration.saveFavoritePeople(user.getId(), attendee.getId(), interests);
		// The sync runs after the local save so that it finds the new value to push.
		new SyncFavoritePeople().execute();
	}

	private void noteClick() {
		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.objectId", attendee.getId());
		intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.TYPE_OBJ_PEOPLE);
		intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
		intent.putExtra("com.solnovik.confpal.c.activity.title", getUserFullName(attendee));
		// A logged-in user edits the note and the result comes back to onActivityResult. Otherwise
		// login opens with the note redirect, without the person attached.
		if (user.getId() > 0) {
			intent.setClass(this, NoteActivity.class);
			startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", Constants.REDIRECT_NOTE);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void contactClick() {
		// Direct contact sends the request immediately with no action and the canned greeting.
		// Otherwise a logged-in user writes a card in BizCardActivity.
		if (getDirectContacted()) {
			sendDirectConnRequest(null, attendee.getId(), I18nUtil.getStr(this, R.string.txt_NiceMeetingYou));
		} else if (user.getId() > 0) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
			intent.setClass(this, BizCardActivity.class);
			startActivity(intent);
		} else {
			loginFor(Constants.REDIRECT_CONTACT);
		}
	}

	private void chatClick() {
		if (user.getId() > 0) {
			// The dialog is dismissed in StartChatTask.onPostExecute whatever the outcome.
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();
			new StartChatTask().execute();
		} else {
			loginFor(Constants.REDIRECT_CHAT_WITH_ATTENDEE);
		}
	}

	// the request from this person is declined; the answer is handled like a sent request
	private void ignoreClick() {
		// The conference id is appended to the prefix, and the device info fills the single %s as
		// the last query part.
		String url = String.format(Constants.URL_PREFIX_SEND_CONN_REQUEST_IGNORE + conference.getId() + "&%s", getDeviceInfo());
		try {
			ConfpalListenerWithMethod<SimpleResult> listener = new ConfpalListenerWithMethod<SimpleResult>(this, Constants.JSON_RESPONSE_OBJECT, "message",
					SimpleResult.class, Constants.TS_ID_NO_NEED, sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());
			ConfpalParameters params = new ConfpalParameters();
			params.add("fmuserid", user.getId());
			params.add("touserid", attendee.getId());
			// The answer goes to the same completion and failure methods that sending a request
			// uses.
			AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, Constants.HTTPMETHOD_POST, listener);
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "ignoreClick exception: " + e.getMessage());
		}
	}

	private class SyncFavoritePeople extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... v) {
			// Pushes the favorites saved locally by favoriteClick for this user.
			DataLoader.syncFavoritePeople(user.getId());
			return null;
		}
	}

	// refreshes the person from the server and redraws the details when found
	private class LoadUserTask extends AsyncTask<Object, Integer, User> {
		@Override
		protected User doInBackground(Object... v) {
			try {
				// Any failure becomes null, so onPostExecute skips the redraw.
				return DataLoader.sloadOneUser(attendee);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(User bean) {
			if (bean != null && !isFinishing()) {
				// The redraw uses the stored attendee, not the returned User, so the screen shows
				// the store's merged record.
				Attendee stored = Configuration.loadAttendeeByUserId(attendee.getId(), user.getId());
				if (stored != null) {
					attendee = stored;
					fillInfo();
				}
			}
		}
	}

	private class StartChatTask extends AsyncTask<Object, Integer, Group> {
		@Override
		protected Group doInBackground(Object... v) {
			try {
				return DataLoader.sCreateOneOnOneChat(user.getId(), attendee.getId());
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Group group) {
			// The dialog closes before the result is checked, so it never stays open after a
			// failure.
			loadingDialog.dismiss();
			if (group == null) {
				Toast.makeText(AttendeeDetailActivity.this, I18nUtil.getStr(AttendeeDetailActivity.this,
						R.string.txt_ErrorStartingChat), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.name", getUserFullName(attendee));
			// ChatMsgActivity uses the message board id, the group id and the sync time to load
			// the messages and continue fetching.
			intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", group.getMsgboardId());
			intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", group.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
			intent.setClass(AttendeeDetailActivity.this, ChatMsgActivity.class);
			startActivity(intent);
		}
	}
}
