/*
 * Shows the user's scheduled sessions as colored, tappable rows and exports them to the device
 * calendar on request. generateView builds one TableRow per session and opens
 * ProgramDetailActivity on tap. The export button asks for confirmation. On yes, getCalId picks or
 * creates a calendar and getExistedEventDuringConference collects events already inside the
 * conference window. Each session not yet present is then inserted through the calendar content
 * provider, at the URIs the static block picks from the platform level.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MyScheduleActivity extends BaseActivity {
	/** Logging tag */
	public final static String LOG_PREFIX_CONFPAL = "MyScheduleActivity";

	/**
	 * Set once in the static block; both the calendar query and the event queries and inserts read
	 * these.
	 */
	private static String calanderURL = "";
	private static String calanderEventURL = "";

	static {
		// SDK level 8 and above use the com.android.calendar authority; lower levels use the bare
		// calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.my_schedule, -1);

		String name = I18nUtil.getStr(this, R.string.txt_MySchedule);
		titleView.setText(name);

		this.enableHeaderRightButton(R.drawable.action_intitle, R.string.btn_export, R.string.txt_ExportToCalendar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder exportAlert = new AlertDialog.Builder(MyScheduleActivity.this);
				exportAlert.setTitle(I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_ExportSchedule));
				exportAlert.setMessage(I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_Continue) + "?");
				exportAlert.setNegativeButton(I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				exportAlert.setPositiveButton(I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Starts as the success text and is replaced by the failure text
								// if any step of the export throws.
								String tips = I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_done);
								try {
									String calId = getCalId();
									// A null id means the calendar provider returned no cursor, so
									// nothing is exported.
									if (calId == null) {
										Toast.makeText(MyScheduleActivity.this,
												I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_NoCalendarSupport),
												Toast.LENGTH_LONG).show();
										return;
									}

									List<Session> sessions = Configuration.loadScheduledSessionsForUser(user.getId(), null);
									// Fetched once before the loop; events inserted during this
									// loop are not added to the map.
									Map<String, String> existedEventMap = getExistedEventDuringConference();
									for (int j = 0; j < sessions.size(); j++) {
										Session session = sessions.get(j);
										long start = TimeUtil.getDate(
												session.getDateStr() + " " + TimeUtil.getCanonicalForTime(session.getStartTime()))
												.getTime();
										long end = TimeUtil.getDate(
												session.getDateStr() + " " + TimeUtil.getCanonicalForTime(session.getEndTime()))
												.getTime();

										String title = session.getName();

										// skip sessions already exported with the same time and title
										String key = start + "_" + end + "_" + title;
										// A match needs the same start millis, end millis and
										// title, e.g. "1000_4600_Opening"; a session whose time or
										// title changed gets a new event beside the old one.
										if (existedEventMap.containsKey(key)) {
											continue;
										}

										ContentValues event = new ContentValues();

										// The calendar_id column is set by its raw name to the id
										// from getCalId.
										event.put("calendar_id", calId);
										event.put(CalendarContract.Events.TITLE, title);
										event.put(CalendarContract.Events.DESCRIPTION, conference.getName());

										event.put(CalendarContract.Events.EVENT_LOCATION, session.getLocName());
										event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

										event.put(CalendarContract.Events.DTSTART, start);
										event.put(CalendarContract.Events.DTEND, end);
										// No reminders are created for exported events.
										event.put(CalendarContract.Events.HAS_ALARM, 0);

										Uri newEvent = getContentResolver().insert(Uri.parse(calanderEventURL), event);
										// Throws if the insert returns null, which jumps to the
										// failure message; events inserted before that point stay
										// in the calendar.
										long id = Long.parseLong(newEvent.getLastPathSegment());
									}
								} catch (Exception e) {
									tips = I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_ExportCalendarFailed);
								}
								// The baseTips dialog from BaseActivity reports the outcome once,
								// after the whole export.
								baseTips.setTitle(null);
								baseTips.setMessage(tips);
								baseTips.show();
							}
						});
				exportAlert.show();
			}
		});

		generateView();
	}

	private void generateView() {
		TableLayout table = (TableLayout) findViewById(R.id.myScheduleTL);

		// Loaded once from onCreate, so rows are not refreshed when the screen resumes.
		List<Session> sessions = Configuration.loadScheduledSessionsForUser(user.getId(), null);

		for (int j = 0; j < sessions.size(); j++) {
			final Session session = sessions.get(j);
			TableRow row = new TableRow(this);
			View v = getOneLineView();
			// Each row takes the session's own color, converted from its stored string.
			v.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));

			TextView title = (TextView) v.findViewById(R.id.myScheduleTitleTV);
			title.setText(session.getName());

			TextView info = (TextView) v.findViewById(R.id.myScheduleInfoTV);
			info.setText(getSessionDateInfo(session, 2));

			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					// The Session object itself is handed to ProgramDetailActivity under the
					// program key.
					intent.putExtra("com.solnovik.confpal.c.activity.program", session);
					intent.setClass(MyScheduleActivity.this, ProgramDetailActivity.class);
					startActivity(intent);
				}
			});
			row.addView(v);
			table.addView(row);
		}
	}

	/**
	 * Inflates one schedule row and gives it match-parent width and weight 1 so it fills the table
	 * row; the cast needs the layout root to be a LinearLayout.
	 */
	protected View getOneLineView() {
		View v = LayoutInflater.from(this).inflate(R.layout.my_schedule_line, null);
		TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		LinearLayout ll = (LinearLayout) v;
		ll.setLayoutParams(fullWidth);
		return v;
	}

	/**
	 * Returns the _id of the first calendar the provider lists, null when the query yields no
	 * cursor, or "1" after inserting a calendar named confpal when none exist.
	 */
	private String getCalId() {
		String calId = "1";
		Cursor userCursor = getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);
		if (userCursor == null) {
			return null;
		} else if (userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			calId = userCursor.getString(userCursor.getColumnIndex("_id"));
		} else {
			ContentValues cValues = new ContentValues();
			cValues.put(CalendarContract.Calendars._ID, calId);
			cValues.put(CalendarContract.Calendars.NAME, "confpal");
			getContentResolver().insert(Uri.parse(calanderURL), cValues);
		}
		userCursor.close();
		return calId;

	}

	/**
	 * Maps "start_end_title" keys to event ids for events that start at or after the conference
	 * start and end by that start plus getNumDays days. For example, a three-day conference
	 * starting at time T gives the window T to T plus three days, both in epoch milliseconds
	 * passed as string arguments.
	 */
	private Map<String, String> getExistedEventDuringConference() {
		Map<String, String> existedEventMap = new HashMap<String, String>();
		Calendar conferenceStart = Calendar.getInstance();
		conferenceStart.setTime(conference.getFromDateDate());
		String dtstart = conferenceStart.getTime().getTime() + "";

		Calendar conferenceEnd = Calendar.getInstance();
		conferenceEnd.setTime(conference.getFromDateDate());
		conferenceEnd.add(Calendar.DATE, conference.getNumDays());

		String dtend = conferenceEnd.getTime().getTime() + "";

		Cursor eventCursor = getContentResolver().query(
				Uri.parse(calanderEventURL),
				null,
				CalendarContract.Events.DTSTART + ">=? and " + CalendarContract.Events.DTEND + "<=?",
				new String[] { dtstart, dtend }, null);

		if (eventCursor != null) {
			while (eventCursor.moveToNext()) {
				// DTSTART and DTEND are read as strings so the keys take the same millisecond form
				// the export builds from start and end.
				String eventId = eventCursor.getString(eventCursor.getColumnIndex("_id"));
				String eventName = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
				String eventStart = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
				String eventEnd = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTEND));

				String key = eventStart + "_" + eventEnd + "_" + eventName;
				existedEventMap.put(key, eventId);
			}
			eventCursor.close();
		}
		return existedEventMap;

	}

}
