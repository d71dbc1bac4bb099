/*
 * Shows one day of a conference's sessions in a table, filtered by track, by category or as poster
 * board sessions according to the display type in the intent, or shows keyword search results when
 * the intent carries a search string. onCreate reads the extras and then either builds the search
 * list or picks a starting day and calls generateView. generateView rebuilds the whole table each
 * time: a row of day buttons, a search bar, then for each time period a header row followed by
 * that period's sessions from displayOneSection. Swipes and day buttons call generateView again
 * with a new day index, kept in currentDate while selectedDate holds the matching date. Submitting
 * a search starts a new instance of this activity that carries the filters and selectedDate.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.CachedDatas;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.ui.SwipeGestureListener;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProgramListActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "ProgramListActivity";

    /**
     * Created only on the first generateView call; dispatchTouchEvent feeds it every touch on the
     * screen.
     */
    protected GestureDetector gestureDetector;

    /**
     * Replaced on every generateView call; its swipe handlers move currentDate one day back or
     * forward.
     */
    protected SwipeGestureListener tableGestureListener;

    /**
     * Comes from the intent extras and is 0 when the key is missing; it picks the sessions to
     * load, forms part of the cache key and goes into log entries.
     */
    private int trackId = 0;

    private int categoryId = 0;

    /**
     * Stays -1 when the extra is missing. A value that matches none of the track, category or
     * poster board constants leaves the table with only the day buttons and the search bar.
     */
    private int displayType = -1;

    private String name = null;

    /**
     * Set from the intent in search mode, otherwise by generateView to the date of the highlighted
     * day button; it is handed on to a new search.
     */
    private Date selectedDate = null;

    /**
     * Zero-based day index of selectedDate within the conference; it is used only for the search
     * view.
     */
    private int selectedDay = 0;

    /**
     * Zero-based index of the day on screen; the swipe handlers keep it between 0 and getNumDays()
     * - 1.
     */
    int currentDate = 0;

    /**
     * Prefills the search box and holds the last submitted text; it lives only in this instance,
     * so a new one starts with "".
     */
    private String lastSearchStringIn = "";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // thisIntent, titleView, conference and user are inherited from BaseActivity and are read
        // only after this call.
        super.initialize(savedInstanceState,R.layout.program_list, -1);

        String lastSearchString = null;
        if (thisIntent.getExtras() != null) {
            trackId = thisIntent.getExtras().getInt("com.solnovik.confpal.c.activity.trackId");
            categoryId = thisIntent.getExtras().getInt("com.solnovik.confpal.c.activity.categoryId");
            name = thisIntent.getExtras().getString("com.solnovik.confpal.c.activity.name");
            // getIntExtra with a default of -1 keeps "no display type" apart from the value 0 that
            // getInt gives the ids above when a key is missing.
            displayType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.displayType",-1);
            if (name == null) {
                name = getAllTracksLabel();
            }

            lastSearchString = thisIntent.getExtras().getString("com.solnovik.confpal.c.activity.lastSearchString");

            selectedDate = (Date) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.selectedDate");
            if (selectedDate != null) {
                // If the selected date falls on the third conference day, dateDiff gives 2, the
                // same day index generateView uses.
                selectedDay = TimeUtil.dateDiff(selectedDate, conference.getFromDateDate());
            } else {
                selectedDay = 0;
            }
        }
        titleView.setText(name);

        // A search string in the intent switches this instance into search mode, which has no day
        // buttons and no swipe handling.
        if (lastSearchString != null) {
            generateSearchView(lastSearchString, selectedDay);
        } else {
            // if conference.fromDate invalid, ind = 0
            // if conference.fromDate within next date range set today
            // if conference toDate is passed set last day.
            int ind = 0;
            if (conference != null) {
                Date now = new Date();
                int dayOffset = TimeUtil.dateDiff(now, conference.getFromDateDate());
                // With a 3-day conference: today on the second day gives offset 1 and ind 1; an
                // offset of -2 gives 0; an offset of 5 gives 2. Offset 0 matches neither inner
                // test, so ind stays 0.
                if (dayOffset > 0 && dayOffset < conference.getNumDays()) {
                    ind = dayOffset;
                } else {
                    if (dayOffset < 0)
                        ind = 0;
                    else if (dayOffset >= conference.getNumDays())
                        ind = conference.getNumDays() - 1;
                }

            }
            generateView(ind);
        }
    }

    /**
     * Clears the table, loads the sessions that match the keyword on selectedDate within the track
     * or category, logs the search, and lists them with no time headers. Any other display type
     * leaves programs null, which displayOneSection draws as nothing.
     */
    private void generateSearchView(String lastSearchString, int date) {
        // add header control
        enableHeaderLeftButton(R.drawable.btn_signin, R.string.btn_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TableLayout table = (TableLayout) findViewById(R.id.programListTL);
        table.removeAllViews();
        List<Session> programs = null;

        if(displayType == Constants.PROGRAM_DISPLAY_TYPE_TRACK){
            programs = Configuration.searchSessionsByKeywordAndDate(lastSearchString, user.getId(),
                    selectedDate, trackId);
            Configuration.logAction("track search", "" + trackId, lastSearchString, getDeviceInfo());
        }else if(displayType == Constants.PROGRAM_DISPLAY_TYPE_CATEGORY ){
            programs = Configuration.searchSessionsByKeywordInCategoryAndDate(lastSearchString, user.getId(),
                    selectedDate, categoryId);
            Configuration.logAction("category search", "" + categoryId, lastSearchString, getDeviceInfo());
        }

        displayOneSection(table, programs, date);
    }

    /**
     * Redraws the whole screen for day index date. Day buttons, swipes and the initial onCreate
     * call all come through here, so every rebuild begins by clearing the table.
     */
    private void generateView(int date) {

        // add header control
        enableHeaderLeftButton(R.drawable.btn_signin, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ProgramActivity in the task and
                // closes the activities above it, so finish() also removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.solnovik.confpal.c.activity.fromDisplayAllTrackSession", true);
                intent.setClass(ProgramListActivity.this, ProgramActivity.class);
                startActivity(intent);
                finish();

            }
        });
        headerLeftButton.setText(getTracksLabel());

        // Must be set before any swipe, because both handlers step from this value.
        currentDate = date;

        TableLayout table = (TableLayout) findViewById(R.id.programListTL);

        tableGestureListener = new SwipeGestureListener(this) {

            @Override
            public void onSwipeRight() {

                // A right swipe shows the previous day; on day 0 it does nothing.
                if (currentDate > 0) {
                    int date = currentDate - 1;
                    generateView(date);
                }
            }

            @Override
            public void onSwipeLeft() {
                // A left swipe shows the next day; with 3 days and currentDate 2 it does nothing.
                if (currentDate < conference.getNumDays() - 1) {
                    int date = currentDate + 1;
                    generateView(date);
                }
            }
        };
        // The detector keeps the listener from the first call, and that still works because its
        // handlers read the activity's currentDate field, not a copy.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(tableGestureListener);
        }
        table.setOnTouchListener(tableGestureListener);

        // Removes the previous day's rows before the new ones are added.
        table.removeAllViews();

        // add date button first

        TableRow row;
        TableRow.LayoutParams fw;
        TableRow.LayoutParams fullWidth = null;
        row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        LinearLayout lay = new LinearLayout(this);
        fw = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        fw.setMargins(1, 20, 1, 20);
        lay.setLayoutParams(fw);
        lay.setGravity(Gravity.CENTER);

        // With no conference, only a toast appears and the table stays empty.
        if (conference == null) {
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_NoConferenceData), Toast.LENGTH_SHORT).show();
        } else {

            for (int i = 0; i < conference.getNumDays(); i++) {
                Button bt = (Button) LayoutInflater.from(this).inflate(
                        R.layout.program_list_item_top_button, null);
                String txt = TimeUtil.getWeekStr(conference.getFromDateDate(), i);
                // The anonymous listener below can only capture a final local, so the loop index
                // is copied here.
                final int k = i;
                bt.setText(txt);
                if (i == date) {
                    // selectedDate changes only when date matches a button index; otherwise the
                    // loads below use whatever date was selected earlier.
                    selectedDate = TimeUtil.getDate(conference.getFromDateDate(), i);
                    bt.setBackgroundResource(R.drawable.graybg25);
                } else {
                    bt.setBackgroundColor(this.getResources().getColor(R.color.tsdarkgrayLess));
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            generateView(k);
                        }
                    });
                }

                lay.addView(bt);
            }
            row.addView(lay);
            table.addView(row);

            addSearchBar(table);

            List<TimePeriod> tps = null;
            // The key joins the track id and the date string with "_"; a cached map skips the
            // session load below, but time periods are always loaded.
            String key = trackId + "_" + TimeUtil.getDateStr(selectedDate);
            Map<Integer, List<Session>> maps = CachedDatas.sessionListMapss.get(key);

            if(displayType == Constants.PROGRAM_DISPLAY_TYPE_TRACK){
                tps = Configuration.loadTimePeriodsForDate(selectedDate, trackId);
                if(maps == null){
                    maps = Configuration.loadSessionsByDate(selectedDate, trackId, null, user.getId());
                }
                // Any id of 0 or less is logged as "0".
                if(trackId <= 0){
                    Configuration.logAction("track list", "0", name+"-"+TimeUtil.getDateStr(selectedDate), getDeviceInfo());
                }else{
                    Configuration.logAction("track list", ""+trackId, name+"-"+TimeUtil.getDateStr(selectedDate), getDeviceInfo());
                }
            }else if(displayType == Constants.PROGRAM_DISPLAY_TYPE_CATEGORY ){
                tps = Configuration.loadTimePeriodsForDateCategoryId(selectedDate, categoryId);
                if(maps == null){
                    maps = Configuration.loadSessionsByDateCategoryId(selectedDate, categoryId, null, user.getId());
                }
                if(categoryId <= 0){
                    Configuration.logAction("category list", "0", name+"-"+TimeUtil.getDateStr(selectedDate), getDeviceInfo());
                }else{
                    Configuration.logAction("category list", ""+categoryId, name+"-"+TimeUtil.getDateStr(selectedDate), getDeviceInfo());
                }
            }

            // tps is null when the display type is neither track nor category, which leads to the
            // poster board branch.
            if (tps != null) {
                for (int i = 0; i < tps.size(); i++) {
                    TimePeriod tp = tps.get(i);
                    // Sessions are grouped under a key built from the period's start and end
                    // times, so each header is followed only by its own period's sessions; a
                    // missing group draws the header alone.
                    final List<Session> programs = maps.get(StringUtil.getTimeKey(tp.getStartTime(),
                            tp.getEndTime()));

                    row = new TableRow(this);
                    TextView tv = new TextView(this);

                    fullWidth = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT, 1.0f);
                    // A header with no sessions gets a 1-pixel bottom margin, which separates it
                    // from the next header.
                    fullWidth.setMargins(0, 0, 0, (programs == null) ? 1 : 0);

                    tv.setLayoutParams(fullWidth);
                    tv.setTextColor(0xff000000);
                    tv.setText(" " + TimeUtil.getStringForTime(tp.getStartTime()) + " - "
                            + TimeUtil.getStringForTime(tp.getEndTime()) + "  "
                            + TimeUtil.getReadableDateMonth(TimeUtil.getDateStr(selectedDate)));
                    tv.setBackgroundColor(this.getResources().getColor(R.color.tsdarkgray));
                    row.addView(tv);

                    table.addView(row);
                    displayOneSection(table, programs, date);
                }
            } else {
                // display type 5: poster board sessions, listed without time periods
                if (displayType == Constants.PROGRAM_DISPLAY_TYPE_POSTERBOARD) {
                    // display poster
                    List<Session> programs = Configuration.loadPosterBoardSessions(trackId,
                            user.getId());
                    // row still refers to the day-button row here, so poster board lists hide the
                    // day selector.
                    row.setVisibility(View.GONE);
                    Configuration.logAction("track list", ""+trackId, name, getDeviceInfo());
                    displayOneSection(table, programs, date);
                }
            }
        }
    }

    /**
     * Adds a row with a search box and a button; both the button and the Enter key submit the
     * trimmed text.
     */
    private void addSearchBar(TableLayout table) {
        TableRow row = new TableRow(this);
        row.setGravity(Gravity.CENTER);
        LinearLayout lay = new LinearLayout(this);
        TableRow.LayoutParams fw = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, 1.0f);
        fw.setMargins(20, 5, 20, 0);
        lay.setLayoutParams(fw);
        lay.setGravity(Gravity.CENTER);

        final EditText etSearch = new EditText(this);
        etSearch.setText(lastSearchStringIn);

        lay.addView(etSearch);
        LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        etSearch.setLayoutParams(etLayParams);


        final Button btSearch = new Button(this);
        btSearch.setBackgroundResource(R.drawable.btn_search);
        btSearch.setText(I18nUtil.getStr(this, R.string.txt_Search));
        btSearch.setPadding(10, 10, 10, 10);

        btSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String thisSeachStr = etSearch.getText().toString().trim();
                if (!thisSeachStr.equals("") && thisSeachStr.equalsIgnoreCase(lastSearchStringIn)) {
                }
                lastSearchStringIn = thisSeachStr;
                // Text that is empty after trimming only shows a hint toast; otherwise a new
                // ProgramListActivity opens in search mode, titled "Searched Sessions", with the
                // same ids, display type and selectedDate.
                if (lastSearchStringIn != null && lastSearchStringIn.length() > 0) {

                    Intent intent = new Intent();

                    intent.putExtra("com.solnovik.confpal.c.activity.lastSearchString", lastSearchStringIn);

                    intent.putExtra("com.solnovik.confpal.c.activity.name", "Searched Sessions");
                    intent.putExtra("com.solnovik.confpal.c.activity.categoryId", categoryId);
                    intent.putExtra("com.solnovik.confpal.c.activity.trackId", trackId);
                    intent.putExtra("com.solnovik.confpal.c.activity.displayType",displayType);
                    intent.putExtra("com.solnovik.confpal.c.activity.selectedDate", selectedDate);
                    intent.setClass(ProgramListActivity.this, ProgramListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ProgramListActivity.this,
                            I18nUtil.getStr(ProgramListActivity.this, R.string.txt_TIPS_SEARCH_NO_INPUT), Toast.LENGTH_LONG).show();
                }
            }


        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // the enter key is always consumed; the search runs on its release
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    // A repeat count of 0 stops a held Enter key from starting more than one
                    // search.
                    if(event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP){
                        btSearch.performClick();
                    }
                    return true;
                }
                return false;
            }
        });
        // The container asks for focus, so the focus goes to it and not to the EditText.
        lay.setFocusable(true);
        lay.setFocusableInTouchMode(true);
        lay.requestFocus();
        lay.addView(btSearch);
        row.addView(lay);
        table.addView(row);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Adds one inflated row per session, coloured with the session's colour and showing its name
     * and location. Icons mark the interest flags and any note with a non-empty body, and a tap
     * opens ProgramDetailActivity with the session as an extra. A null list adds nothing.
     */
    private void displayOneSection(TableLayout table, List<Session> programs, int date) {
        if (programs == null)
            return;
        LayoutInflater inflator = LayoutInflater.from(this);
        for (int j = 0; j < programs.size(); j++) {
            final Session program = programs.get(j);

            TableRow row = new TableRow(this);

            TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f);

            View v = inflator.inflate(R.layout.program_list_line, null);
            LinearLayout ll = (LinearLayout) v;

            ll.setLayoutParams(fullWidth);
            v.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
            TextView tvIn = (TextView) v.findViewById(R.id.programListContentTV);
            String txt = program.getName();
            tvIn.setText(txt);

            TextView addrTV = (TextView) v.findViewById(R.id.programListAddrTV);
            addrTV.setText(getSessionLocation(program));

            // interest flags: 4 = checked in, 2 = saved to schedule
            if ((program.getInterests() & Constants.checkinForSessionInterestsFlag) > 0) {
                ImageView iv = (ImageView) v.findViewById(R.id.programListCheckedInIV);
                iv.setVisibility(View.VISIBLE);
            }
            if ((program.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) > 0) {
                ImageView iv = (ImageView) v.findViewById(R.id.programListScheduleIV);
                iv.setVisibility(View.VISIBLE);
            }

            // Looks up one note for each session shown, on every redraw.
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(program.getId(),
                    Constants.TYPE_OBJ_SESSION, user.getId());

            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                ImageView iv = (ImageView) v.findViewById(R.id.programListNoteIV);
                iv.setVisibility(View.VISIBLE);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                    intent.setClass(ProgramListActivity.this, ProgramDetailActivity.class);
                    startActivity(intent);
                }
            });

            row.addView(v);
            table.addView(row);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The views get every event first; the return value is then the detector's result, or
        // false when there is no detector.
        super.dispatchTouchEvent(e);
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(e);// finger input and do relative action
        } else {
            return false;
        }
    }

}
