/*
 * Lists the reservations for one time slot and lets the user open an attendee's details, see
 * reservation times, and mark a reservation complete. onCreate reads the Slot from the intent and,
 * only when it is present, sets the title and calls generateView. generateView reloads datas from
 * DataLoader.sloadReservations and installs a fresh ReservationLVAdapter. The complete button
 * calls generateView again, passing an action query string to the same loader, so one call both
 * sends the request and redraws the list. fillDataToView rewires each row's text and buttons every
 * time the row is bound.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservedAttendeesActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "ReservedAttendees";
	private ListView eventLV = null;
	private ReservationLVAdapter adapter = null;
	/**
	 * Shared by the row click handler and the adapter, which both index into it by position.
	 */
	List<Reservation> datas = new ArrayList<Reservation>();
	private Slot slot = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.reserved_attendees, -1);

		slot = (Slot) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.slot");
		// Without a slot, no adapter is set and nothing is loaded.
		if (slot != null) {
			titleView.setText(getTimeStr(slot));

			this.eventLV = (ListView) findViewById(R.id.reservedAttendeesLV);
			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onClickItem(position);
				}
			};
			eventLV.setOnItemClickListener(mLeftListOnItemClick);
			generateView(null);
		}
	}

	@Override
	public void onResume() {
		checkStatusResource();
		super.onResume();
	}

	protected void generateView(String extraQueryStr) {

		// The same list object is cleared and refilled, and a new adapter is built because the
		// adapter takes its row count once, at construction.
		datas.clear();
		datas.addAll(DataLoader.sloadReservations(slot.getId(), extraQueryStr));
		adapter = new ReservationLVAdapter(ReservedAttendeesActivity.this, datas);
		eventLV.setAdapter(adapter);
	}

	private void onClickItem(int position) {
		Reservation data = datas.get(position);
		if (data.getAttendee() != null) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.attendee", data.getAttendee());
			intent.setClass(ReservedAttendeesActivity.this, AttendeeDetailActivity.class);
			startActivity(intent);
		}
	}

	public class ReservationLVAdapter extends MyBaseAdapter {

		public ReservationLVAdapter(Context ctx, List<Reservation> datas) {
			// The row count is fixed here from datas.size(), which is why every reload creates a
			// new adapter.
			super(ctx, datas.size(), "reserved");
			super.setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			final View itemView = inflater.inflate(R.layout.listview_reserved_item, null);
			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {

		}

		@Override
		protected void fillDataToView(final View v, int position) {
			final Reservation data = datas.get(position);
			// With no attendee, the row gets no text and no row click; its buttons are still wired
			// below.
			if (data.getAttendee() != null) {
				TextView tv = (TextView) v.findViewById(R.id.reservedItemInfoTV);
				tv.setText("");
				String title = "<b>" + getUserNameCredentials(data.getAttendee()) + "</b>";
				tv.append(Html.fromHtml(title));

				// The address is shown only when the displayAttendeeAddr flag is set, and a
				// non-empty address is put on its own line with a leading line break.
				if (Configuration.findBoolConfigByKey("displayAttendeeAddr")) {
					String partialAddress = StringUtil.getHalfFullAddress(data.getAttendee().getAddrCity(), data.getAttendee().getAddrState(), data.getAttendee()
							.getAddrCountry());
					if (partialAddress != null && partialAddress.length() > 0)
						partialAddress = "<br>" + partialAddress;
					tv.append(Html.fromHtml(partialAddress));
				}
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.attendee", data.getAttendee());
						intent.setClass(ReservedAttendeesActivity.this, AttendeeDetailActivity.class);
						startActivity(intent);
					}
				});
			}
			Button reservedItemInfoBtn = (Button) v.findViewById(R.id.reservedItemInfoBtn);
			Button reservedItemCompleteBtn = (Button) v.findViewById(R.id.reservedItemCompleteBtn);
			// The complete button is made visible on every bind, then hidden again below for
			// completed reservations.
			reservedItemCompleteBtn.setVisibility(View.VISIBLE);
			reservedItemInfoBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String msg = I18nUtil.getStr(ReservedAttendeesActivity.this, R.string.txt_ReservedAt) + " " + data.getReserveTime();
					// status 2: reservation completed
					if (data.getStatus() == 2) {
						msg += "\n" + I18nUtil.getStr(ReservedAttendeesActivity.this, R.string.txt_CompletedAt) + " " + data.getCompletionTime();
					}
					baseTips.setTitle(data.getAttendee() == null ? "" : getUserFullName(data.getAttendee()));
					baseTips.setMessage(msg);
					baseTips.show();
				}
			});

			// Completed rows turn green and lose the complete button. Other rows reload with a
			// completion query; reservation 42 and user 7 give
			// "action=complete&resid=42&userid=7".
			if (data.getStatus() == 2) {
				reservedItemCompleteBtn.setVisibility(View.GONE);
				v.setBackgroundColor(Color.GREEN);
			} else {
				reservedItemCompleteBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						generateView(String.format("action=complete&resid=%d&userid=%d", data.getId(), user.getId()));
					}
				});
			}
		}
	}
}
