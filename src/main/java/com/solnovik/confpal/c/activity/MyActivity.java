/*
 * Builds the personal "My" menu, a list of settings, activity and notes rows, and opens the
 * matching screen when a row is tapped. Which rows appear depends on configuration flags and on
 * whether a user is logged in (user id above zero). onCreate sets up the layout, the title and the
 * click listener. onResume calls display, which fills the shared datas list once and attaches the
 * inner adapter. onClickItem and the adapter both read datas by row position, so list order and
 * row order must stay the same. Separator rows carry a section code from Constants and open
 * nothing when tapped.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "MyActivity";

    /**
     * Assigned only when initialize succeeds in onCreate, but display uses it on every resume.
     */
    private ListView homeTocListView = null;

    /**
     * Created once in display, when datas is first filled.
     */
    private HomeTocLVAdapter adapter = null;

    /**
     * Section codes are grouped by hundreds: 1xx connections, 2xx favorites, 3xx activities, 4xx
     * notes, 500 settings. The round value names the group, and the values after it name the
     * entries within that group.
     */
    public static final int BMSECTION_CONNECTIONS = 100;
    public static final int BMSECTION_CONNECTIONS_CONTACTS = 101;
    public static final int BMSECTION_CONNECTIONS_INCOMING_REQUESTS = 102;
    public static final int BMSECTION_CONNECTIONS_OUTGOING_REQUESTS = 103;
    public static final int BMSECTION_CONNECTIONS_MESSAGES = 104;

    public static final int BMSECTION_FAVORITIES = 200;
    public static final int BMSECTION_FAVORITIES_SESSIONS = 201;
    public static final int BMSECTION_FAVORITIES_PEOPLE = 202;
    public static final int BMSECTION_FAVORITIES_EXHIBITORS = 203;

    public static final int BMSECTION_ACTIVITIES = 300;
    public static final int BMSECTION_ACTIVITIES_SCHEDULE = 301;
    public static final int BMSECTION_ACTIVITIES_MEETINGS = 302;
    public static final int BMSECTION_ACTIVITIES_SLIDES = 303;
    public static final int BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS = 304;
    public static final int BMSECTION_ACTIVITIES_TEAMS_MEETINGS = 305;
    public static final int BMSECTION_ACTIVITIES_MY_DOWNLOADED_SLIDES = 306;
    public static final int BMSECTION_ACTIVITIES_ALL_DOWNLOADABLE_SLIDES = 307;

    public static final int BMSECTION_NOTES = 400;
    public static final int BMSECTION_NOTES_ALL = 401;
    public static final int BMSECTION_NOTES_SESSION = 402;
    public static final int BMSECTION_NOTES_PEOPLE = 403;
    public static final int BMSECTION_NOTES_EXHIBITOR = 404;

    public static final int BMSECTION_MY_SETTINGS = 500;

    /**
     * The ordered rows of the menu, shared by display, onClickItem and the adapter; index N is
     * both the Nth row drawn and the item opened by a tap on row N.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize reports whether setup went ahead; when it returns false, the title and list
        // wiring below are skipped.
        boolean ret = super.initialize(savedInstanceState, R.layout.my, R.string.title_home);
        if (ret) {
            // A non-empty configured label wins over the localized default; null and "" both fall
            // back to the string resource.
            String myLabel = Configuration.findStringConfigByKey("myStuffTabLabel");
            if (myLabel != null && !myLabel.isEmpty()) {
                titleView.setText(myLabel);
            } else {
                titleView.setText(I18nUtil.getStr(this, R.string.txt_My));
            }
            homeTocListView = (ListView) this.findViewById(R.id.myListView);
            // Only the position is passed on; onClickItem looks up the row itself in datas.
            AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onClickItem(position);
                }
            };
            homeTocListView.setOnItemClickListener(mLeftListOnItemClick);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // display runs on every resume, but it builds the list only when datas is still empty.
        display();
    }

    private void display() {
        // The list is built only once per activity instance
        if (datas.size() == 0) {
            // Settings is offered only to a logged-in user, and only as the first row.
            if (user.getId() > 0) {
                BaseModel baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_MY_SETTINGS);
                baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MySettings));
                datas.add(baseModel);
            }
            if (!Configuration.findBoolConfigByKey("disableMySchedule") || (!ConfForApp.hideExhibitsTab && !Configuration.findBoolConfigByKey("hideExhibitTab"))) {
                datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Activities)));
            }
            if (!Configuration.findBoolConfigByKey("disableMySchedule")) {
                BaseModel baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_ACTIVITIES_SCHEDULE);
                baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MySchedule));
                datas.add(baseModel);
            }

            if (Configuration.findBoolConfigByKey("supportCheckIn")) {
                BaseModel baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS);
                baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MyCheckedInSessions));
                datas.add(baseModel);
            }

            // Both the app-level flag and the configuration key must leave exhibits visible; if
            // either hides them, the meetings rows and the exhibitor-notes row are all left out.
            if (!ConfForApp.hideExhibitsTab && !Configuration.findBoolConfigByKey("hideExhibitTab")) {
                BaseModel baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_ACTIVITIES_MEETINGS);
                baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MyMeetings));
                datas.add(baseModel);

                if (user.getId() > 0) {
                    // The team-meetings row is added only when the logged-in user is listed as an
                    // exhibitor, so it always comes right after My Meetings.
                    if (Configuration.userIsAnExhibitor(user.getId())) {
                        baseModel = new BaseModel();
                        baseModel.setBmSection(BMSECTION_ACTIVITIES_TEAMS_MEETINGS);
                        baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MeetingWithMyTeam));
                        datas.add(baseModel);
                    }
                }
            }

            // Depends on login rules, download control and whether any downloadable presentation
            // exists; see showDownloadableSlides.
            if (showDownloadableSlides()) {
                BaseModel baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_ACTIVITIES_ALL_DOWNLOADABLE_SLIDES);
                baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_AllDownloadableSlides));
                datas.add(baseModel);
            }

            if (user.getId() > 0) {
                BaseModel baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_ACTIVITIES_MY_DOWNLOADED_SLIDES);
                baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MyDownloadedSlides));
                datas.add(baseModel);
            }

            // The Notes header and the session and people notes rows are added unconditionally, so
            // datas is never empty after the first display and later resumes do not rebuild it.
            datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Notes)));
            BaseModel baseModel = new BaseModel();
            baseModel.setBmSection(BMSECTION_NOTES_SESSION);
            baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MySessionNotes));
            datas.add(baseModel);
            baseModel = new BaseModel();
            baseModel.setBmSection(BMSECTION_NOTES_PEOPLE);
            baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MyPeopleNotes));
            datas.add(baseModel);

            if (!ConfForApp.hideExhibitsTab && !Configuration.findBoolConfigByKey("hideExhibitTab")) {
                baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_NOTES_EXHIBITOR);
                baseModel.setBmText(I18nUtil.getStr(this, R.string.txt_MyExhibitorNotes));
                datas.add(baseModel);
            }

            // The adapter takes its row count from datas.size() at construction, so rows added to
            // datas later would not show without a new adapter.
            adapter = new HomeTocLVAdapter(this, datas);
            homeTocListView.setAdapter(adapter);

        }
    }

    private void onClickItem(int position) {
        // The position indexes datas directly, so a tap on a separator reaches the default case
        // below.
        BaseModel data = datas.get(position);
        Intent intent = new Intent();
        // The row text is the default title; the two slide cases overwrite this same extra with
        // their own string.
        intent.putExtra("com.solnovik.confpal.c.activity.title", data.getBmText());
        intent.putExtra(PARAM_FOR_MY, YES_FOR_MY);
        Class<?> cls = null;
        switch (data.getBmSection()) {
            case BMSECTION_FAVORITIES_PEOPLE:
                cls = AttendeeListActivity.class;
                break;
            case BMSECTION_FAVORITIES_EXHIBITORS:
                cls = ExhibitorListActivity.class;
                break;
            case BMSECTION_CONNECTIONS_CONTACTS:
                cls = ContactListActivity.class;
                break;
            case BMSECTION_CONNECTIONS_INCOMING_REQUESTS:
                // tabParam picks the contact list tab: 1 for incoming requests, 2 for outgoing.
                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
                cls = ContactListActivity.class;
                break;
            case BMSECTION_CONNECTIONS_OUTGOING_REQUESTS:
                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 2);
                cls = ContactListActivity.class;
                break;
            case BMSECTION_ACTIVITIES_SCHEDULE:
                cls = MyScheduleActivity.class;
                break;
            case BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS:
                cls = MySessionActivity.class;
                break;
            case BMSECTION_ACTIVITIES_MEETINGS:
                cls = MyMeetingActivity.class;
                break;
            case BMSECTION_ACTIVITIES_TEAMS_MEETINGS:
                cls = MyMeetingActivity.class;
                // Opens the same meetings screen as My Meetings, but with the exhibitorstaff flag
                // set to true.
                intent.putExtra("com.solnovik.confpal.c.activity.exhibitorstaff", true);
                break;
            case BMSECTION_ACTIVITIES_MY_DOWNLOADED_SLIDES:
                cls = PresentationListActivity.class;
                intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this, R.string.txt_MyDownloadedSlides));
                break;
            case BMSECTION_ACTIVITIES_ALL_DOWNLOADABLE_SLIDES:
                cls = PresentationListActivity.class;
                intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this, R.string.txt_AllDownloadableSlides));
                break;
            case BMSECTION_NOTES_SESSION:
                // type selects the notes category: 1 session, 2 people, 3 exhibitor.
                intent.putExtra("com.solnovik.confpal.c.activity.type", 1);
                cls = MyNotesListActivity.class;
                break;
            case BMSECTION_NOTES_PEOPLE:
                intent.putExtra("com.solnovik.confpal.c.activity.type", 2);
                cls = MyNotesListActivity.class;
                break;
            case BMSECTION_NOTES_EXHIBITOR:
                intent.putExtra("com.solnovik.confpal.c.activity.type", 3);
                cls = MyNotesListActivity.class;
                break;
            case BMSECTION_MY_SETTINGS:
                cls = SettingsActivity.class;
                break;
            default:
                // Separators and unsupported sections open nothing
                return;
        }
        // Reached only when a case set cls; the default case returns first, so cls is never null
        // here.
        intent.setClass(MyActivity.this, cls);
        startActivity(intent);
    }

    /**
     * A non-static inner class: the constructor list is used only for its size, and fillDataToView
     * reads the activity's datas field.
     */
    public class HomeTocLVAdapter extends MyBaseAdapter {

        public HomeTocLVAdapter(Context ctx, List<BaseModel> datas) {
            super(ctx, datas.size(), "MyT");
            // View caching is turned off, so rows are built with buildView's layout rather than a
            // cached view, which matters because separator rows change visibility and background
            // on their view.
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            // Every row, separator or not, uses the same layout; the separator branch of
            // fillDataToView hides the regular part.
            View itemView = inflater.inflate(R.layout.listview_item_withpic, null);
            return itemView;
        }

        /**
         * No per-view changes are needed; all row content is set in fillDataToView.
         */
        @Override
        protected void customView(View vSrc, int position) {
        }

        @Override
        protected void fillDataToView(View v, int position) {
            BaseModel data = datas.get(position);

            TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
            tv.setText(data.getBmText());
            ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);
            // Sections with no case here keep whatever icon the layout defines.
            switch (data.getBmSection()) {
                case BMSECTION_MY_SETTINGS:
                    iv.setImageResource(R.drawable.settings);
                    break;
                case BMSECTION_NOTES_SESSION:
                    iv.setImageResource(R.drawable.session);
                    break;
                case BMSECTION_NOTES_PEOPLE:
                    iv.setImageResource(R.drawable.attendees);
                    break;
                case BMSECTION_NOTES_EXHIBITOR:
                    iv.setImageResource(R.drawable.exhibits);
                    break;
                case BMSECTION_ACTIVITIES_SCHEDULE:
                    iv.setImageResource(R.drawable.schedule);
                    break;
                case BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS:
                    iv.setImageResource(R.drawable.todo);
                    break;
                case BMSECTION_FAVORITIES_SESSIONS:
                    iv.setImageResource(R.drawable.session);
                    break;
                case BMSECTION_FAVORITIES_PEOPLE:
                    iv.setImageResource(R.drawable.attendees);
                    break;
                case BMSECTION_FAVORITIES_EXHIBITORS:
                    iv.setImageResource(R.drawable.exhibits);
                    break;
                case BMSECTION_CONNECTIONS_CONTACTS:
                    iv.setImageResource(R.drawable.contacts);
                    break;
                case BMSECTION_CONNECTIONS_INCOMING_REQUESTS:
                    iv.setImageResource(R.drawable.id_card);
                    break;
                case BMSECTION_CONNECTIONS_OUTGOING_REQUESTS:
                    iv.setImageResource(R.drawable.id_card);
                    break;
                case BMSECTION_ACTIVITIES_MEETINGS:
                // Both meeting rows share the handshake icon.
                case BMSECTION_ACTIVITIES_TEAMS_MEETINGS:
                    iv.setImageResource(R.drawable.handshake);
                    break;
                case BMSECTION_ACTIVITIES_MY_DOWNLOADED_SLIDES:
                    iv.setImageResource(R.drawable.slide);
                    break;
                case BMSECTION_ACTIVITIES_ALL_DOWNLOADABLE_SLIDES:
                    iv.setImageResource(R.drawable.download);
                    break;
                case Constants.TYPE_SEPERATOR_BMSECTION:
                    // Separator row: hide the regular item and show the header text
                    TextView separatorTV = (TextView) v.findViewById(R.id.separatorTV);
                    LinearLayout regularListItemWithPicLL = (LinearLayout) v.findViewById(R.id.regularListItemWithPicLL);
                    regularListItemWithPicLL.setVisibility(View.GONE);
                    separatorTV.setText(data.getBmText());
                    separatorTV.setVisibility(View.VISIBLE);
                    // The dark gray background sets header rows apart from the entries below them.
                    v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                    break;
            }
        }
    }

    /**
     * Returns true only when login rules allow and slides are not under download control and at
     * least one downloadable presentation exists. For example, slideDownloadNeedLogin true with
     * user id 0 gives false; no login flags, no download control and three presentations gives
     * true; with download control present it gives false whatever the count.
     */
    private boolean showDownloadableSlides() {
        boolean ret = false;
        // Either login flag makes a logged-in user a precondition; with neither set, anonymous
        // users can still see the row.
        if (Configuration.findBoolConfigByKey("slideDownloadNeedLogin") || Configuration.findBoolConfigByKey("appRequireLogin")) {
            boolean userIsLoggedIn = BaseActivity.user.getId() > 0;
            if (!userIsLoggedIn) {
                return ret; // false
            }
        }
        boolean hasDownloadControll = Configuration.hasDownloadControll(Constants.OBJ_TYPE_PRESENTATION_SLIDE);
        if (!hasDownloadControll) {
            // Loaded only when there is no download control, so the presentation query is skipped
            // otherwise.
            List<Presentation> presentationsWithSlides = Configuration.loadAllDownloadablePresentations(null, null);
            if (presentationsWithSlides.size() > 0) {
                ret = true;
            }
        }
        return ret;
    }
}
