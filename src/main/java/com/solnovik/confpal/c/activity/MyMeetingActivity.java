/*
 * Lists meeting slots in one of three modes chosen by intent extras: an exhibitor's slots, the
 * slots of the user's team, or the user's own reserved slots. loadSlots sends a GET through
 * AsyncRunner with a listener that calls back by reflection into loadSlotsCompleted or
 * loadSlotsFailed, using the cached Method lookups. The completed callback replaces the shared
 * slots list, which SlotAdapter and the row-click handler both read by position. The book and
 * cancel buttons run ReserveTask, which sends the action and then calls loadSlots again, so every
 * change ends in a full reload.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Meeting slots. With extra exhibitor: that exhibitor's slots, a free one to be reserved (slot
 * status: the user's reservation, Constants.RS_*), or a request by e-mail when none is offered.
 * A slot that the user reserved can be cancelled. With extra exhibitorstaff: the slots of the
 * user's exhibitor team, each opening its reservations. Otherwise the slots the user reserved.
 */
public class MyMeetingActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "MyMeetingActivity";

	/**
	 * Resolved once on first use and shared by all instances, since a Method is not tied to one
	 * activity.
	 */
	private static Method loadSlotsCompletedMethod = null, loadSlotsFailedMethod = null;
	/**
	 * Non-null selects exhibitor mode. It wins over forStaff in loadSlots and in the titles,
	 * enables the book button, and shows the request button when the list is empty.
	 */
	private Exhibitor exhibitor = null;
	private boolean forStaff = false;
	private ListView listView = null;
	private TextView infoTV = null;
	/**
	 * Starts empty and is replaced, never appended to, on each completed load; adapter rows and
	 * taps index into it.
	 */
	private List<Slot> slots = new ArrayList<Slot>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!super.initialize(savedInstanceState, R.layout.my_meetings, R.string.txt_MyMeetings)) {
			return;
		}
		exhibitor = (Exhibitor) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor");
		forStaff = thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.exhibitorstaff", false);
		infoTV = (TextView) findViewById(R.id.myMeetingsInfo);
		if (exhibitor != null) {
			titleView.setText(R.string.txt_MeetingSlots);
			infoTV.setText(exhibitor.getName());
		} else {
			titleView.setText(paramTitle != null ? paramTitle
					: I18nUtil.getStr(this, forStaff ? R.string.txt_MeetingWithMyTeam : R.string.txt_MyExhibitorMeetings));
			infoTV.setText(Configuration.findStringConfigByKey(forStaff ? Constants.S_TIPS_MY_TEAM_MEETINGS_INTRO
					: Constants.S_TIPS_MY_EXHIBITOR_MEETINGS_INTRO));
		}
		findViewById(R.id.myMeetingRequestBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mailClick(exhibitor);
			}
		});
		listView = (ListView) findViewById(R.id.myMeetingListLV);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps open reservations only in staff mode; in the other modes rows act only
				// through their buttons.
				if (forStaff) {
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.slot", slots.get(position));
					intent.setClass(MyMeetingActivity.this, ReservedAttendeesActivity.class);
					startActivity(intent);
				}
			}
		});
		loadSlots();
	}

	/**
	 * Looked up by name and exact parameter type. Renaming loadSlotsCompleted or changing its
	 * Object parameter makes this throw NoSuchMethodException, which loadSlots only logs.
	 */
	public static Method loadSlotsCompletedMethod() throws NoSuchMethodException {
		if (loadSlotsCompletedMethod == null) {
			loadSlotsCompletedMethod = MyMeetingActivity.class.getDeclaredMethod("loadSlotsCompleted", Object.class);
		}
		return loadSlotsCompletedMethod;
	}

	public static Method loadSlotsFailedMethod() throws NoSuchMethodException {
		if (loadSlotsFailedMethod == null) {
			loadSlotsFailedMethod = MyMeetingActivity.class.getDeclaredMethod("loadSlotsFailed", ConfpalException.class);
		}
		return loadSlotsFailedMethod;
	}

	/**
	 * Always sends userid. It adds exhid in exhibitor mode or staff=1 in staff mode; with neither,
	 * only userid is sent, for the user's own slots. The URL is the slots prefix followed by the
	 * conference id.
	 */
	private void loadSlots() {
		ConfpalParameters params = new ConfpalParameters();
		params.add("userid", user.getId());
		if (exhibitor != null) {
			params.add("exhid", exhibitor.getId());
		} else if (forStaff) {
			params.add("staff", 1);
		}
		try {
			ConfpalListenerWithMethod<Slot> listener = new ConfpalListenerWithMethod<Slot>(this, Constants.JSON_RESPONSE_GENERAL_ARRAY,
					"slots", Slot.class, -1, loadSlotsCompletedMethod(), loadSlotsFailedMethod());
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();
			AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_SLOTS + conference.getId(), params,
					Constants.HTTPMETHOD_GET, listener);
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "loadSlots exception: " + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public void loadSlotsCompleted(Object obj) {
		loadingDialog.dismiss();
		slots = obj == null ? new ArrayList<Slot>() : (List<Slot>) obj;
		listView.setAdapter(new SlotAdapter(this, slots.size()));
		if (slots.size() == 0) {
			// The intro text or exhibitor name is replaced only when the list is empty.
			infoTV.setText(exhibitor != null ? R.string.txt_NoMeetingSlotsEmail : R.string.txt_NoMeetingScheduled);
		}
		// The e-mail request button shows only in exhibitor mode with no slots; in every other
		// case it is hidden.
		findViewById(R.id.myMeetingRequestBtn).setVisibility(exhibitor != null && slots.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Keeps the previous slots and adapter; only the dialog changes.
	 */
	public void loadSlotsFailed(ConfpalException e) {
		loadingDialog.dismiss();
		showSimpleDialog(I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK));
	}

	// reserve or cancel on the reservations endpoint, as ReservedAttendeesActivity completes one; the answer is the slot's reservations
	private class ReserveTask extends AsyncTask<Slot, Integer, List<Reservation>> {
		/**
		 * Either "reserve" or "cancel", as set by the row buttons, and sent unchanged in the
		 * query.
		 */
		private String action;

		ReserveTask(String action) {
			this.action = action;
		}

		@Override
		protected List<Reservation> doInBackground(Slot... slot) {
			// Runs off the UI thread; e.g. user 5 cancelling sends action=cancel&userid=5 for that
			// slot's id.
			return DataLoader.sloadReservations(slot[0].getId(), "action=" + action + "&userid=" + user.getId());
		}

		@Override
		protected void onPostExecute(List<Reservation> reservations) {
			boolean reserved = false;
			// The reservation counts as made only if some returned entry belongs to this user with
			// status RS_RESERVED. E.g. entries [user 9 reserved, user 5 canceled] for user 5 leave
			// reserved false, so a reserve action shows the not-available dialog.
			for (Reservation r : reservations) {
				reserved |= r.getUserId() == user.getId() && r.getStatus() == Constants.RS_RESERVED;
			}
			if (!reserved && action.equals("reserve")) {
				showSimpleDialog(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_MeetingSlotNotAvailable));
			}
			// Reloads after either action, whether it succeeded or not, so the row buttons match
			// the server's state.
			loadSlots();
		}
	}

	/**
	 * Reads the outer slots list by position. View caching is switched off, so each row is rebuilt
	 * and its button listeners are bound to that row's slot.
	 */
	private class SlotAdapter extends MyBaseAdapter {
		SlotAdapter(Context ctx, int count) {
			super(ctx, count, "slots");
			super.setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			return inflater.inflate(R.layout.listview_mymeetings_item, null);
		}

		@Override
		protected void fillDataToView(View v, int position) {
			final Slot slot = slots.get(position);
			((TextView) v.findViewById(R.id.mymeetingItemInfoLeftTV)).setText(getTimeStr(slot));
			// A slot counts as free only in exhibitor mode and only when its status is
			// RS_CANCELED; only then are the Available label and the book button shown.
			boolean free = exhibitor != null && slot.getStatus() == Constants.RS_CANCELED;
			((TextView) v.findViewById(R.id.mymeetingItemNumRightTV)).setText(free ? I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Available) : "");
			View bookBtn = v.findViewById(R.id.myMeetingBookBtn);
			bookBtn.setVisibility(free ? View.VISIBLE : View.GONE);
			bookBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new ReserveTask("reserve").execute(slot);
				}
			});
			View cancelBtn = v.findViewById(R.id.myMeetingCancelBtn);
			// Cancel appears for any slot with status RS_RESERVED, in every mode.
			cancelBtn.setVisibility(slot.getStatus() == Constants.RS_RESERVED ? View.VISIBLE : View.GONE);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new ReserveTask("cancel").execute(slot);
				}
			});
		}
	}
}
