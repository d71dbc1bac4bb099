/*
 * Runs the conference home screen: a pull-to-refresh list whose rows are built once from stored
 * conference data and, on tap, routed to other screens, dialogs or sharing. onCreate wires the
 * list and its reload and quit dialogs, posts one-time notifications for new announcements and
 * connection requests, and picks a conference when none is current. onResume then calls display,
 * which fills the datas list that both the adapter and onClickItem index by position. onClickItem
 * dispatches on each row's section code and, for TOC rows, on the TOC type. AsyncTasks reload all
 * conference data or fetch PDFs off the UI thread, and sharing fetches its text through callback
 * methods looked up by reflection.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.ui.PullToRefreshBase;
import com.solnovik.confpal.c.ui.PullToRefreshListView;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads user, conference, mSP, titleView and thisIntent from BaseActivity. Elsewhere in this class
 * user and conference are reached as BaseActivity.user and BaseActivity.conference, so every
 * screen of the app sees the same pair.
 */
public class HomeActivity  extends BaseActivity{
    public static final String LOG_PREFIX_CONFPAL = "HomeActivity";

    /**
     * Section codes held by each BaseModel row. display assigns them, and fillDataToView and
     * onClickItem both branch on them, so a new kind of row needs a code here plus a branch in
     * each of those two methods. Rows with the separator code are drawn as grey headers and match
     * no branch in onClickItem, so tapping one only logs the tap.
     */
    public static final int BMSECTION_SEPARATOR = -1;
    public static final int BMSECTION_TOC = 1;
    public static final int BMSECTION_MISC_ITEM = 2;
    public static final int BMSECTION_ANNOUNCEMENTS =3;
    public static final int BMSECTION_FIND_PEOPLE_NEARBY =5;
    public static final int BMSECTION_INFODESK =101;
    public static final int BMSECTION_GENERAL_SURVEY =102;
    public static final int BMSECTION_OTHER_CONFERENCES = 4;
    public static final int BMSECTION_ABOUT = 110;
    public static final int BMSECTION_QRCODE = 112;
    public static final int BMSECTION_SHARE_ON_TWITTER = 120;
    public static final int BMSECTION_SHARE_ON_FACEBOOK = 121;

    /**
     * Extra TOC type given to the locally made My QR Code row. That row goes through the TOC
     * branches of onClickItem and fillDataToView like a server TOC, so this value must differ from
     * every Constants.TOC_TYPE value.
     */
    public static final int EXT_QRCODE = -987;
    /**
     * Value put under the type extra for HomeDetailWebActivity whenever the HTML it receives
     * points at bundled asset or resource images.
     */
    public static final int EXT_WITH_LOCAL_PIC =100;

    /**
     * homeTocListViewPull wraps the list and handles the pull gesture; homeTocListView is the list
     * inside it, which takes the click listener and the adapter.
     */
    private ListView homeTocListView = null;
    private PullToRefreshListView homeTocListViewPull = null;
    private HomeTocLVAdapter adapter =null;
    /**
     * Rows of the home list in screen order. display fills it only while it is empty and nothing
     * here clears it, so the rows are built once per activity instance; onClickItem and
     * HomeTocLVAdapter both read it by position.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();


    /**
     * Quit confirmation built in onCreate and shown by onBackPressed in place of the default back
     * behaviour.
     */
    protected AlertDialog.Builder backKeyAlert;

    private String title = "";
    /**
     * Id of the conference-wide general survey, set by display; 0 or less means no survey row was
     * added. The survey row's click handler reads it back from here.
     */
    private int generalSurveyId = 0;


    /**
     * Progress dialog for the pull-to-refresh reload; created in the reload confirm's Yes handler
     * and dismissed in ReloadDataTask.onPostExecute.
     */
    protected ProgressDialog confLoadingDialog;

    /**
     * Sets up the screen in stages: list and listeners, the reload confirm, one-time announcement
     * notices, the optional home ad, the quit dialog, and last either conference selection or
     * connection request notices. Every stage runs only when initialize succeeded, and the returns
     * inside conference selection only skip the background load that follows them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initialize is given the home layout and title; when it returns false nothing below runs,
        // so no list, listeners or dialogs are set up.
        boolean ret = super.initialize(savedInstanceState, R.layout.home, R.string.title_home);
        if (ret ) {
            // A positive id marks a signed-in user; the first name is appended after a comma, so a
            // title T and first name Ann give "T, Ann".
            if (user.getId()>0) {
                title = titleView.getText()+", "+ user.getFirstName();
                titleView.setText(title);
            }
            homeTocListViewPull = (PullToRefreshListView)findViewById(R.id.homeTocView);
            // getRefreshableView returns the list inside the pull wrapper; the item listener here
            // and the adapter in display are attached to that inner list.
            homeTocListView = homeTocListViewPull.getRefreshableView();


            AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The tap position is used directly as an index into datas.
                    onClickItem(position);
                }
            };
            homeTocListView.setOnItemClickListener(mLeftListOnItemClick);
            // Built once here and shown on every pull, so each refresh asks again before any
            // stored data is dropped.
            final AlertDialog.Builder reloadConfirm = new AlertDialog.Builder(HomeActivity.this);
            reloadConfirm.setTitle(I18nUtil.getStr(this, R.string.txt_ReloadDataFromServer));
            reloadConfirm.setMessage(I18nUtil.getStr(this, R.string.txt_ReloadDataFromServer_TIPS));
            reloadConfirm.setPositiveButton(I18nUtil.getStr(this, R.string.btn_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog is shown and made non-cancelable before the
                            // stored conference data is cleared and the reload starts, so the list
                            // cannot be tapped while its data is gone;
                            // ReloadDataTask.onPostExecute dismisses it on every outcome.
                            confLoadingDialog = getNewLoadingDialog();
                            confLoadingDialog.setCancelable(false);
                            confLoadingDialog.show();
                            Configuration.cleanConferenceData();
                            new ReloadDataTask().execute(conference);
                        }
                    });
            reloadConfirm.setNegativeButton(I18nUtil.getStr(this, R.string.btn_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int whichButton){
                            dialog.dismiss();
                        }
                    });

            homeTocListViewPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The header is reset right after the confirm is shown, not after the answer,
                    // so the pull indicator never waits on the dialog.
                    reloadConfirm.show();
                    homeTocListViewPull.resetHeader();
                }
            });



            // One-time flag: it is set true before any notice is posted and this code never sets
            // it back to false, so later creations of this screen post no announcement notice
            // while it stays true.
            Boolean announcementLoaded = mSP.getBoolean("kAnnouncementsLoaded", false);
            List<Announcement> newAnnouncements = Configuration.loadNewAnnouncements();
            if (!announcementLoaded) {
                mSP.edit().putBoolean("kAnnouncementsLoaded", true).apply();
                // Exactly one new announcement shows its own subject and body; more than one shows
                // a count instead; a null or empty list posts nothing. The two size tests exclude
                // each other, so at most one notice is posted.
                if (newAnnouncements!=null && newAnnouncements.size()==1) {
                    String messageTitle = newAnnouncements.get(0).getSubject();
                    String messageBody  = newAnnouncements.get(0).getBody();

                    Intent intent = new Intent();
                    // NEW_TASK lets the notification start the activity from outside an existing
                    // task, and REORDER_TO_FRONT brings an existing AnnouncementActivity forward
                    // instead of stacking another. Request code 0 with no flags is used in both
                    // branches.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(this, AnnouncementActivity.class);
                    PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                    Notification baseNF = builder.setContentIntent(pd)
                            .setSmallIcon(R.drawable.icon)
                            .setTicker(messageBody)
                            .setAutoCancel(true)
                            .setContentTitle(messageTitle)
                            .setContentText(messageBody)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .build();
                    NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Both branches post under NOTICEID_ANNOUNCEMENT, so a later announcement
                    // notice replaces an earlier one in the tray instead of adding a second.
                    nm.notify(Constants.NOTICEID_ANNOUNCEMENT, baseNF);
                }

                if (newAnnouncements!=null && newAnnouncements.size()>1) {
                    // The count fills the format string; for example, three new announcements put
                    // 3 into txt_NewAccouncementsNum.
                    String msg = String.format(I18nUtil.getStr(this, R.string.txt_NewAccouncementsNum),
                            newAnnouncements.size());

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(this, AnnouncementActivity.class);
                    PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                    Notification baseNF = builder.setContentIntent(pd)
                            .setSmallIcon(R.drawable.icon)
                            .setTicker(msg)
                            .setAutoCancel(true)
                            .setContentTitle(I18nUtil.getStr(this, R.string.txt_NewAnnouncements))
                            .setContentText(msg)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .build();
                    NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify(Constants.NOTICEID_ANNOUNCEMENT, baseNF);
                }
            }

            // The caller asks for the home ad with a boolean extra; a missing extra reads as false
            // and no ad is shown.
            if (thisIntent !=null && thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.displayHomeAd", false))
                showAdBase(Constants.dialogIdForAd);

            backKeyAlert = new AlertDialog.Builder(this);
            backKeyAlert.setTitle("");
            // The quit question names the app's conference through APP_CONF_NAME.
            backKeyAlert.setMessage(String.format(I18nUtil.getStr(this, R.string.txt_SureToQuit), ConfForApp.APP_CONF_NAME));
            backKeyAlert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    return;
                }
            });
            // OK ends the whole process through System.exit, not only this activity, so every
            // screen of the app closes at once.
            backKeyAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // exit the activity:
                    System.exit(0);
                }
            });

            // Same one-time pattern as the announcements flag, for connection request notices; it
            // is read here but only tested and set in the signed-in branch further down.
            Boolean connRequestLoaded = mSP.getBoolean("kConnRequestsLoaded", false);
            Log.i(LOG_PREFIX_CONFPAL, "kConnRequestsLoaded: "+ connRequestLoaded);
            // No current conference (null or id 0), so one is picked. With exactly one stored, the
            // latest is used; otherwise a single new active conference is used directly, several
            // new ones or, failing those, several stored ones open a chooser and end onCreate, and
            // anything left, such as no stored conference at all, sends the user to enter a
            // conference id. For example, four stored with two new active shows a chooser of those
            // two.
            if (conference ==null || conference.getId()==0) {
                Conference current = null;
                List<Conference> allConferences = Configuration.findAllConferences();

                if (allConferences.size() == 1) {
                    current = Configuration.findLatestConference();
                    if (current !=null ){
                        Configuration.makeConferenceCurrent(current.getId());
                        Configuration.markAllConferencesOld();
                    }
                } else {
                    List<Conference> newConferences =  Configuration.findNewActiveConferences();
                    if (newConferences!=null && newConferences.size()==1) {
                        current = newConferences.get(0);
                        Configuration.makeConferenceCurrent(current.getId());
                        Configuration.markAllConferencesOld();
                    } else if (newConferences!=null && newConferences.size()>1 ){
                        AlertDialog.Builder chooseAConferenceAlert =
                                getChooseAConferenceAlert(this, newConferences, Constants.NEW_ACTIVE_CONFERENCE_LIST);
                        // If no builder comes back, control falls through with current still
                        // null, and the conference id is asked for below.
                        if (chooseAConferenceAlert!=null ) {
                            chooseAConferenceAlert.show();
                            return; // no do further check onCreate
                        }
                    } else if (allConferences.size()>1) {
                        AlertDialog.Builder chooseAConferenceAlert =
                                getChooseAConferenceAlert(this, allConferences, Constants.ALL_CONFERENCE_LIST);
                        if (chooseAConferenceAlert!=null ) {
                            chooseAConferenceAlert.show();
                            return; // no do further check onCreate
                        }
                    }
                }

                // No conference is known at all: ask for its id.
                if (current == null) {
                    startActivity(new Intent(this, GetConfIdActivity.class));
                    return;
                }
                // A conference was chosen without a dialog: it is loaded in the background, and
                // the progress dialog goes to the task as its second argument.
                ProgressDialog loadingDialog = getNewLoadingDialog();
                loadingDialog.show();
                new LoadAConference().execute(current, loadingDialog);
            } else {
                // With a current conference, only signed-in users get further checks. Any new
                // conference takes priority and opens the switch flow; the request flag is then
                // left untouched, so the request check waits for a later onCreate.
                if (user != null && user.getId() > 0) {
                    if (Configuration.findNewConferences().size()>0) {
                        switchToANewConference(this);
                    } else if (!connRequestLoaded){
                        // The flag is set before loading, so a null or empty result still uses up
                        // the one-time check.
                        mSP.edit().putBoolean("kConnRequestsLoaded", true).apply();
                        // Load new Connection Request
                        List<ConnRequest> connRequests = Configuration.loadConnectionRequestsForUser(user.getId());
                        // Null means nothing was loaded and posts nothing; one request gets a
                        // personal notice, more than one a count notice.
                        if (connRequests !=null) {
                            if (connRequests.size() == 1)
                            // Send notification
                            {
                                // The sender is looked up both as a user, for the name in the
                                // text, and as an attendee, passed to AttendeeDetailActivity with
                                // forRequest and tab 1. The request's personal message becomes the
                                // notice text.
                                User fromUser = Configuration.findUserById(connRequests.get(0).getFromUserId());
                                String msg = String.format(I18nUtil.getStr(this, R.string.txt_ConnectionRequestFrom),
                                        getUserFullName(fromUser));
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                Attendee attendee = Configuration.findAttendeeByUserId(connRequests.get(0).getFromUserId());
                                intent.putExtra("com.solnovik.confpal.c.activity.forRequest", 1);
                                intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
                                intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this, R.string.txt_IncomingRequests));
                                intent.setClass(this, AttendeeDetailActivity.class);
                                // Request codes 1 and 2 keep the two request PendingIntents apart
                                // from each other and from the announcement one, and
                                // FLAG_UPDATE_CURRENT swaps in the newest extras when a matching
                                // PendingIntent already exists, so the tap opens the latest sender
                                // rather than an older one.
                                PendingIntent pd = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                                Notification baseNF = builder.setContentIntent(pd)
                                        .setSmallIcon(R.drawable.icon)
                                        .setTicker(msg)
                                        .setAutoCancel(true)
                                        .setContentTitle(msg)
                                        .setContentText(connRequests.get(0).getPersonalMsg())
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .build();
                                NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                                // Both request notices share NOTICEID_REQUEST, so a later one
                                // replaces the earlier one.
                                nm.notify(Constants.NOTICEID_REQUEST, baseNF);
                            } else if (connRequests.size() > 1) {
                                // For example, five pending requests put 5 into
                                // txt_NewConnectionRequests; the tap opens ContactListActivity
                                // with the incoming requests title and tab 1.
                                String msg = String.format(I18nUtil.getStr(this, R.string.txt_NewConnectionRequests),
                                        connRequests.size());

                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("com.solnovik.confpal.c.activity.forRequest", 1);
                                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
                                intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this, R.string.txt_IncomingRequests));
                                intent.setClass(this, ContactListActivity.class);
                                PendingIntent pd = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                                Notification baseNF = builder.setContentIntent(pd)
                                        .setSmallIcon(R.drawable.icon)
                                        .setTicker(msg)
                                        .setAutoCancel(true)
                                        .setContentTitle(I18nUtil.getStr(this, R.string.txt_NewRequests))
                                        .setContentText(msg)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .build();
                                NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                                nm.notify(Constants.NOTICEID_REQUEST, baseNF);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the button with the given background and listener and returns the same button so calls
     * can be chained. A text resource id of 0 or less keeps the button's current text.
     */
    public  Button enableSignInButton(Button signInButton, int bgRsrcId, int txtRsrcId,
                                             View.OnClickListener listener) {
        signInButton.setBackgroundResource(bgRsrcId);
        if (txtRsrcId > 0) {
            signInButton.setText(txtRsrcId);
        }
        signInButton.setVisibility(View.VISIBLE);
        signInButton.setOnClickListener(listener);
        return signInButton;
    }

    /**
     * Without a current conference nothing is built, which covers the case where onCreate sent the
     * user to choose or enter one. Otherwise the list is built on the first resume and the
     * header's right button is set for the current sign-in state on every resume.
     */
    @Override
    public  void onResume() {
        super.onResume();

        if (conference == null || conference.getId()==0){
            return;
        } else {
            currentRadioId = R.id.radioHome;
            display();
            if (user.getId() > 0) {
                // Signed-in users get a settings button; CLEAR_TOP drops screens above an existing
                // SettingsActivity instead of stacking another.
                enableHeaderRightButton(R.drawable.btn_signin,
                            R.string.btn_settings, 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(HomeActivity.this, SettingsActivity.class);
                                startActivity(intent);
                            }
                        });
            } else {
                // Guests get the sign-in header button instead.
                enableHeaderSignInButton(HomeActivity.this);
            }

            // After the first build display does nothing, so this call is what redraws existing
            // rows on later resumes, such as the new announcement count.
            if (adapter !=null)
                adapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the rows in screen order: conference name header, TOC rows, a Social block, a
     * Utilities block with the QR rows, Announcements, info desks and the general survey, then
     * More Information, Other Events and About blocks. Feature flags from Configuration decide
     * which optional rows appear, and the adapter is created only after the list is complete.
     */
    private void display() {
        if (datas !=null && datas.size()==0) {
            List<TOC> tocs = Configuration.loadToc();
            datas.add(BaseModel.getSeperator(conference.getName()));
            // hasPrevSection starts true and is only ever set to true, so the Utilities header is
            // added every time.
            boolean hasPrevSection = true;
            if (tocs.size() > 0) {
                datas.addAll(tocs);
                hasPrevSection = true;
            }
            // social items
            List<MiscItem> miscItems = Configuration.loadMiscItems();
            // Social misc items are counted first only to decide whether the Social header is
            // needed; the items themselves are added after the sharing rows. For example, with
            // both connection and sharing disabled, two items whose summary is social still
            // produce the header and those two rows.
            int socialItemsCount = 0;
            for (int i = 0; i < miscItems.size(); i++) {
                if (miscItems.get(i).getSummary().contentEquals("social")) {
                    socialItemsCount++;
                }
            }
            // The header appears when connection or social sharing is enabled, or when any social
            // misc item exists.
            if (!Configuration.findBoolConfigByKey("disableConnection") ||
                    !Configuration.findBoolConfigByKey("disableSocialSharing")|| socialItemsCount>0) {
                datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Social)));
            }

            BaseModel item = new BaseModel();
            // The nearby row depends only on the connection flag, and the two sharing rows only on
            // the sharing flag.
            if (!Configuration.findBoolConfigByKey("disableConnection")) {
                item = new BaseModel();
                item.setBmSection(BMSECTION_FIND_PEOPLE_NEARBY);
                item.setBmText(I18nUtil.getStr(this, R.string.txt_FindPeopleNearby));
                datas.add(item);
            }
            if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
                // social sharing
                item = new BaseModel();
                item.setBmSection(BMSECTION_SHARE_ON_TWITTER);
                item.setBmText(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
                datas.add(item);
                item = new BaseModel();
                item.setBmSection(BMSECTION_SHARE_ON_FACEBOOK);
                item.setBmText(I18nUtil.getStr(this, R.string.txt_ShareonFacebook));
                datas.add(item);
            }
            // Misc items whose summary is exactly social close the Social block; all others are
            // listed later under More Information.
            for (int i = 0; i < miscItems.size(); i++) {
                if (miscItems.get(i).getSummary().contentEquals("social")) {
                    datas.add(miscItems.get(i));
                }
            }

            if (hasPrevSection)
                datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Utilities)));

            // My QR Code
            if(user.getId()>0 && Configuration.findBoolConfigByKey("supportQRCode") &&
                    !Configuration.findBoolConfigByKey("disableConnection")) {
                // The personal QR row needs a signed-in user because its code is built from the
                // user id on tap. It is a TOC object so it goes through the TOC branches with type
                // EXT_QRCODE.
                TOC qr = new TOC();
                qr.setTitle(I18nUtil.getStr(this, R.string.txt_MyQRCode));
                qr.setType(EXT_QRCODE);
                qr.setBmSection(BMSECTION_TOC);
                datas.add(qr);
            }

            // The scanner row has the same flags but no sign-in test, so guests see it too.
            if (Configuration.findBoolConfigByKey("supportQRCode") &&
                    !Configuration.findBoolConfigByKey("disableConnection")) {
                item = new BaseModel();
                item.setBmSection(BMSECTION_QRCODE);
                item.setBmText(I18nUtil.getStr(this, R.string.txt_QRCodeScanner));
                datas.add(item);
            }

            // Announcements
            item = new BaseModel();
            // The Announcements row is always present; its click handler shows a dialog when there
            // are none. Info desk objects are appended next, and rows whose section is
            // BMSECTION_INFODESK are cast to InfoDesk in the click and draw code.
            item.setBmSection(BMSECTION_ANNOUNCEMENTS);
            item.setBmText(I18nUtil.getStr(this, R.string.txt_Announcements));
            datas.add(item);

            // infodesk
            datas.addAll(Configuration.loadInfodesks());

            // General Survey
            generalSurveyId = Configuration.getSurveyId(Configuration.findGeneralSurveyOfType(Constants.OBJ_TYPE_CONFERENCE));
            // The row itself carries only its section and text; the survey id stays in
            // generalSurveyId for the click handler.
            if (generalSurveyId > 0) {
                item = new BaseModel();
                item.setBmSection(BMSECTION_GENERAL_SURVEY);
                item.setBmText(I18nUtil.getStr(this, R.string.txt_GeneralSurvey));
                datas.add(item);
            }

            // The More Information header is added just before the first non-social item and only
            // then. For example, items social, guide, help give the header, guide, help; a list of
            // only social items gives no header at all.
            miscItems = Configuration.loadMiscItems();
            Boolean addTitle = true;
            for (int i = 0; i < miscItems.size(); i++) {
                if (!miscItems.get(i).getSummary().contentEquals("social")) {
                    if (addTitle) {
                        datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_MoreInformation)));
                        addTitle = false;
                    }
                    datas.add(miscItems.get(i));
                }
            }

            // All other conferences share one row, titled Other plus getConfLabel, which opens the
            // conference list.
            List<Conference> otherConferences = Configuration.loadOtherConferences();
            if (otherConferences.size() > 0) {
                BaseModel conferencesSeperator = BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_OtherEvents));
                datas.add(conferencesSeperator);

                BaseModel conferences = new BaseModel();
                conferences.setBmSection(BMSECTION_OTHER_CONFERENCES);
                conferences.setBmText(I18nUtil.getStr(this, R.string.txt_Other) + getConfLabel());
                datas.add(conferences);
            }

            BaseModel aboutSeperator = BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_About));
            datas.add(aboutSeperator);

            BaseModel about = new BaseModel();
            about.setBmSection(BMSECTION_ABOUT);
            about.setBmText(I18nUtil.getStr(this, R.string.txt_AboutThisApp));
            datas.add(about);

            // The adapter is given datas.size() at construction, so every row must be in datas
            // before this point.
            adapter = new HomeTocLVAdapter(this, datas);
            homeTocListView.setAdapter(adapter);

        }
    }

    /**
     * Logs each tap with the row text and device info, then dispatches on the row's section code
     * and, for TOC rows, on the TOC type. A row matching no branch, such as a header, does nothing
     * beyond the log.
     */
    private void onClickItem(int position){
        BaseModel data = datas.get(position);
        Configuration.logAction("home click", "0", data.getBmText(), BaseActivity.getDeviceInfo());
        if (data.getBmSection() == BMSECTION_TOC) {
            TOC toc = (TOC)data;
            // Web page and video TOCs carry their content in the description, sent both as the
            // displayed content and as the second content extra.
            if (toc.getType() == Constants.TOC_TYPE_WEBPAGE || toc.getType() == Constants.TOC_TYPE_VIDEO) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.content", toc.getDescription());
                intent.putExtra("com.solnovik.confpal.c.activity.originalContent", toc.getDescription());
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_SPONSOR) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.putExtra("com.solnovik.confpal.c.activity.tocType", toc.getType());
                intent.putExtra("com.solnovik.confpal.c.activity.content", toc.getDescription());
                intent.setClass(this, HomeDetailSponsorsActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_SPEAKER) {
                Intent intent = new Intent();
                intent.setClass(this, HomeDetailKeynoteSpeakersActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_ADVERTISEMENT) {
                // The ad page is the bundled ad.html asset behind the bundled banner image; if
                // loading the asset throws, the page is the banner alone.
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.type",
                        EXT_WITH_LOCAL_PIC);
                String content = "";
                try {
                    content = Utilities.loadAsset(getAssets(), "ad.html");
                } catch (Exception e) {

                }
                content = String.format("<p style='font-family:arial; font-size:13pt;'><img src='%s'>%s</p>",
                        "file:///android_asset/banner.jpg", content);
                intent.putExtra("com.solnovik.confpal.c.activity.content",content);
                intent.putExtra("com.solnovik.confpal.c.activity.originalContent",content);
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
            } else if (toc.getType()==Constants.TOC_TYPE_RICHTEXT){ //Note
                Intent intent = new Intent();
                // Rich text is wrapped in a Helvetica 12pt block with word wrap; unlike the web
                // page case, no second content extra is sent.
                String content = String.format("<div style='font-family:helvetica;font-size:12pt;word-wrap:break-word'>%s</div>", toc.getDescription());
                intent.putExtra("com.solnovik.confpal.c.activity.content",content);
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_GROUP_CHAT) {
                // Guests see the TOC description, or a generic sign-in prompt when it is empty,
                // and OK opens LoginActivity with the redirectHomePage redirect. Signed-in users
                // open the chat group named by the TOC object id.
                if (user.getId() <= 0) {
                    AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
                    selectTip.setTitle(null);
                    if (StringUtil.isNotEmpty(toc.getDescription()))
                        selectTip.setMessage(toc.getDescription());
                    else
                        selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));

                    selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect",
                                    "redirectHomePage");
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    selectTip.show();
                } else {
                    Group group = Configuration.loadChatGroup(toc.getObjectId());
                    Intent intent = new Intent();
                    // A group missing from local data leaves the tap without effect.
                    if (group != null) {
                        intent.putExtra("com.solnovik.confpal.c.activity.name", group.getName());
                        intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", group.getMsgboardId());
                        intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", group.getId());
                        intent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
                        intent.setClass(this, ChatMsgActivity.class);
                        startActivity(intent);
                    }
                }
            } else if (toc.getType() == Constants.TOC_TYPE_CHAT_LIST) { // Chat
                // Same guest prompt as group chat; signed-in users open the chat list.
                if (user.getId() <= 0) {
                    AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
                    selectTip.setTitle(null);
                    if (StringUtil.isNotEmpty(toc.getDescription()))
                        selectTip.setMessage(toc.getDescription());
                    else
                        selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));

                    selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect",
                                    "redirectHomePage");
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    selectTip.show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ChatListActivity.class);
                    startActivity(intent);
                }
            } else if (toc.getType() == Constants.TOC_TYPE_PDF) { // PDF
                // For PDF rows the description is either a URL or a stored file name; readPdf
                // tells the two apart.
                String desc = toc.getDescription();
                readPdf(desc);
            } else if (toc.getType() == Constants.TOC_TYPE_VENDORS) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.putExtra("com.solnovik.confpal.c.activity.tocType", toc.getType());
                intent.putExtra("com.solnovik.confpal.c.activity.content", toc.getDescription());
                intent.setClass(this, HomeDetailSponsorsActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_FOR_BADGES) { //Attendee
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.putExtra("com.solnovik.confpal.c.activity.content", toc.getDescription());
                intent.setClass(this, HomeDetailKeynoteSpeakersActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_TABS) {
                // The description holds a tab index, and text that does not parse falls back to
                // -1. For example, "2" asks getTabActivityByIndex for index 2, and an index with
                // no activity shows a toast naming it.
                int tabIndex = StringUtil.parseInt(toc.getDescription(), -1);
                Class target = getTabActivityByIndex(tabIndex);
                if (target != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, target);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "None existed tabIndex: " + tabIndex, Toast.LENGTH_LONG).show();
                }
            } else if (toc.getType() == Constants.TOC_TYPE_MAPS) { // 9 = Map
                Intent intent = new Intent();
                intent.setClass(this, MapActivity.class);
                startActivity(intent);
            } else if (toc.getType()== Constants.TOC_TYPE_SPONSORAD){ // Ad
                // Load the advertisement from the DB and show a popover
                Advertisement ad = Configuration.loadAdvertisementById(toc.getObjectId());
                // When the ad is not stored locally a new Advertisement is built from the TOC,
                // with the exhibitor id from the object id and the image name derived from the
                // description. Both branches set type 1, currentAdPopover and the two exhibitor
                // fields before showAdBase is called with the TOC ad dialog id.
                if (ad==null) {
                    ad = new Advertisement();
                    ad.setExhibitorId(toc.getObjectId());
                    currentAdPopover = ad;
                    ad.setType(1);
                    exhibitorIdForAdInToc = toc.getObjectId();
                    exhibitorImageForAdInToc = DataLoader.getP5ImageNameForTOCAd(toc.getDescription());
                    ad.setClickable(1);
                    showAdBase(Constants.dialogIdForAdInToc);
                } else {
                    ad.setType(1);
                    currentAdPopover = ad;
                    exhibitorIdForAdInToc = ad.getExhibitorId();
                    exhibitorImageForAdInToc = ad.getP5PortraitImage();
                    showAdBase(Constants.dialogIdForAdInToc);
                }
            } else if (toc.getType()==Constants.TOC_TYPE_SESSIONS){
                // The TOC object id is the track id. A poster board track switches the display
                // type from track to poster board before ProgramListActivity opens.
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.trackId", toc.getObjectId());
                intent.putExtra("com.solnovik.confpal.c.activity.name", toc.getTitle());

                int displayType = Constants.PROGRAM_DISPLAY_TYPE_TRACK;
                if (Configuration.isPosterBoardTrack(toc.getObjectId()))
                    displayType = Constants.PROGRAM_DISPLAY_TYPE_POSTERBOARD;

                intent.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
                intent.setClass(this, ProgramListActivity.class);
                startActivity(intent);
            } else if (toc.getType()== EXT_QRCODE){
                // The code string is built from the people QR type and the user id; display only
                // adds this row for a signed-in user.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.solnovik.confpal.c.activity.code", generateQRCodeString(Constants.TYPE_QRCODE_PEOPLE, user.getId()));
                intent.putExtra("com.solnovik.confpal.c.activity.name", getUserFullName(user));
                intent.setClass(this, QrCodeActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_NAVIGATION) {
                // navigate driving
                Uri mapUri = Uri.parse("https://www.google.com/maps/dir//"+ conference.getLatitude() +","+ conference.getLongitude());
                // Directions go to the conference latitude and longitude and the intent is limited
                // to the Google Maps package; when that app is not installed resolveActivity
                // returns null and the tap does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else if (toc.getType() == Constants.TOC_TYPE_AD_HOC_SURVEY) {
                // Sign-in is demanded only when adHocSurveyRequireLogin is set and the user is a
                // guest. The login redirect carries the survey id, the conference as survey
                // object, the ad hoc object type and the survey title.
                if (Configuration.findBoolConfigByKey("adHocSurveyRequireLogin") && user.getId() <= 0) {
                    AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
                    selectTip.setTitle(null);
                    if (StringUtil.isNotEmpty(toc.getDescription()))
                        selectTip.setMessage(toc.getDescription());
                    else
                        selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));
                    selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect",
                                    "redirectSurvey");
                            intent.putExtra("com.solnovik.confpal.c.activity.survey_id", toc.getObjectId());
                            intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", BaseActivity.conference.getId());
                            intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_AD_HOC_SURVEY);
                            intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
                            intent.putExtra("com.solnovik.confpal.c.activity.survey_title", toc.getTitle());
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    selectTip.show();
                } else {
                    // The scorecard key is survey id, user id, conference id and ad hoc type; a
                    // stored scorecard with that key replaces the new one, so an existing
                    // scorecard is reopened rather than a blank one. A guest let through here uses
                    // a non-positive user id.
                    Scorecard scorecard = new Scorecard();
                    scorecard.setSurveyId(toc.getObjectId());
                    scorecard.setUserId(BaseActivity.user.getId());
                    scorecard.setObjectId(BaseActivity.conference.getId());
                    scorecard.setObjectType(Constants.OBJ_TYPE_AD_HOC_SURVEY);

                    Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
                    if (scorecardInDb !=null)
                        scorecard = scorecardInDb;

                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
                    intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                    intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
                    intent.setClass(this, SurveyPageActivity.class);
                    startActivity(intent);
                }
            } else if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN ||
                    toc.getType() == Constants.TOC_TYPE_CONFERENCE_RSVP) {
                // Guests are sent to sign in with the checkInOrRSVP redirect and the preference
                // bit to set: 256 for check-in, 512 for RSVP.
                if (user.getId() <= 0) {
                    AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
                    selectTip.setTitle(null);
                    if (StringUtil.isNotEmpty(toc.getDescription()))
                        selectTip.setMessage(toc.getDescription());
                    else
                        selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));
                    selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "checkInOrRSVP");
                            if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
                                intent.putExtra("com.solnovik.confpal.c.activity.pref_value", 256);
                            } else {
                                intent.putExtra("com.solnovik.confpal.c.activity.pref_value", 512);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    selectTip.show();
                } else {
                    // For signed-in users the attendee record's directory opt-out value holds the
                    // check-in and RSVP bits.
                    Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                    int directoryOptOut = userAsAttendee.getDirectoryOptout();

                    // set the check-in (0x100) or RSVP (0x200) bit
                    if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
                        // The bit is added only when clear, since adding it twice would carry into
                        // the next bit: a value already holding 256 plus another 256 gives 512,
                        // turning RSVP on and check-in off. The bit is never cleared here.
                        if ((directoryOptOut & 0x100) == 0)
                            directoryOptOut += 256;
                    } else {
                        if ((directoryOptOut & 0x200) == 0)
                            directoryOptOut += 512;
                    }
                    // The updated value is sent for this conference, attendee and user, then a
                    // confirmation is shown whose title is the configured check-in or RSVP label.
                    DataLoader.sSendUserPreference(conference.getId(), userAsAttendee.getAttendeeId(), user.getId(), directoryOptOut);

                    AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
                    String title;
                    if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
                        title = Configuration.findStringConfigByKey("checkinSettingLabel");
                    } else {
                        title = Configuration.findStringConfigByKey("rsvpSettingLabel");
                    }
                    selectTip.setTitle(title);
                    selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_PrefChangeConfirmed));
                    selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // OK relaunches HomeActivity with CLEAR_TOP, dropping any screens
                            // above it.
                            intent.setClass(HomeActivity.this, HomeActivity.class);
                            startActivity(intent);
                        }
                    });
                    selectTip.show();
                }
            }

        } else if (data.getBmSection() == BMSECTION_MISC_ITEM) {
            MiscItem miscItem = (MiscItem)data;
            // Misc type 3 is a PDF whose body holds the URL or file name.
            if (miscItem.getType()==3) { // PDF
                String desc = miscItem.getBody();
                readPdf(desc);
            } else {
                Intent intent = new Intent();
                String summary = miscItem.getSummary();
                // Bundled banner names in the summary are pointed at the asset folder, and the
                // type extra marks the page as using local pictures; a banner.png reference is
                // pointed at the jpg asset too. indexOf must be above 0, so a name at the very
                // start of the text is left alone; "<img src='banner.png'>" becomes a reference to
                // the bundled jpg.
                if (summary != null && (summary.indexOf("banner.jpg")>0 || summary.indexOf("banner.png")>0)) {
                    intent.putExtra("com.solnovik.confpal.c.activity.type",
                            EXT_WITH_LOCAL_PIC);
                    if (summary.indexOf("banner.jpg")>0)
                        summary = summary.replace("banner.jpg", "file:///android_asset/banner.jpg");
                    else
                        summary = summary.replace("banner.png", "file:///android_asset/banner.jpg");
                }
                String body = miscItem.getBody();
                // The logo name in the body is pointed at its bundled asset the same way.
                if (body != null && body.indexOf("confpal-logo.png")>0) {
                    intent.putExtra("com.solnovik.confpal.c.activity.type",
                            EXT_WITH_LOCAL_PIC);
                    body = body.replace("confpal-logo.png", "file:///android_asset/confpal-logo.png");
                }
                // The page shows the summary above the body; the second content extra keeps the
                // body as stored, without the asset paths.
                intent.putExtra("com.solnovik.confpal.c.activity.content",String.format("<p style='font-family:arial; font-size:13pt;'>%s<br />%s</p>", summary, body));
                intent.putExtra("com.solnovik.confpal.c.activity.originalContent", miscItem.getBody());
                intent.putExtra("com.solnovik.confpal.c.activity.title", miscItem.getSubject());
                intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
            }

        } else if (data.getBmSection() == BMSECTION_ANNOUNCEMENTS) {
            // Any stored announcement opens the list; with none a dialog says so.
            if(Configuration.loadAnnouncements().size()>0){
                Intent intent = new Intent();
                intent.setClass(this, AnnouncementActivity.class);
                startActivity(intent);
            } else{
                AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
                selectTip.setTitle(null);
                selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_NoAnnouncements));
                selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                selectTip.show();
            }
        } else if (data.getBmSection() == BMSECTION_FIND_PEOPLE_NEARBY) {
            Intent intent = new Intent();
            intent.setClass(this, ShakerListActivity.class);
            startActivity(intent);
        } else if (data.getBmSection() == BMSECTION_SHARE_ON_TWITTER) { //Share on Twitter
            // Sharing first fetches the message text from the server; see twitterClick and
            // facebookClick.
            twitterClick();
        } else if (data.getBmSection() == BMSECTION_SHARE_ON_FACEBOOK) { //Share on Facebook
            facebookClick();
        } else if (data.getBmSection() == BMSECTION_INFODESK) {
            // Info desk rows pass their id and name to the question list.
            InfoDesk obj = (InfoDesk)data;
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.infodeskId", obj.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.infodeskName", obj.getName());
            intent.setClass(this, InfoQnaListActivity.class);
            startActivity(intent);
        } else if (data.getBmSection() == BMSECTION_ABOUT) {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.type",
                    EXT_WITH_LOCAL_PIC);
            // The About page puts the app icon, the conference app name and a version line above
            // the raw about text; if loading that text throws, the page shows the header lines
            // only. The version is the version name and edition joined by a dot, followed by
            // getAppSvnVersion in brackets.
            String content = "";
            try {
                content = Utilities.loadRaw(this, R.raw.about);
            } catch (Exception e) {

            }
            content = String.format("<p align='center' style='font-family:arial; font-size:13pt;'><br />" +
                            "<img src='%s' height='100px' weight='100px'/><br />" +
                            "<div align='center' style='font-size:18pt; font-weight:bold;'>%s</div><br />" +
                            "<div align='center' style='font-size:13pt;'>Version %s (%s)</div><br />%s</p>",
                    "file:///android_res/drawable/icon.png", ConfForApp.APP_CONF_NAME,
                    getVersionName() + "." + getEdition(), getAppSvnVersion(), content);
            intent.putExtra("com.solnovik.confpal.c.activity.content",content);
            intent.putExtra("com.solnovik.confpal.c.activity.originalContent",content);
            intent.putExtra("com.solnovik.confpal.c.activity.title", data.getBmText());
            intent.putExtra("com.solnovik.confpal.c.activity.about", true);
            intent.setClass(this, HomeDetailWebActivity.class);
            startActivity(intent);
        }else if (data.getBmSection() == BMSECTION_GENERAL_SURVEY) {
            // Same flow as the ad hoc survey, but it uses generalSurveyId, the surveyRequireLogin
            // flag and the conference object type, and it takes its title from the row text.
            if (Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0) {
                AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
                selectTip.setTitle(null);
                selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));
                selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("com.solnovik.confpal.c.activity.redirect",
                                "redirectSurvey");
                        intent.putExtra("com.solnovik.confpal.c.activity.survey_id", generalSurveyId);
                        intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", BaseActivity.conference.getId());
                        intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_CONFERENCE);
                        intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
                        intent.putExtra("com.solnovik.confpal.c.activity.survey_title", data.getBmText());
                        intent.setClass(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
                selectTip.show();
            } else {
                Scorecard scorecard = new Scorecard();
                scorecard.setSurveyId(generalSurveyId);
                scorecard.setUserId(BaseActivity.user.getId());
                scorecard.setObjectId(BaseActivity.conference.getId());
                scorecard.setObjectType(Constants.OBJ_TYPE_CONFERENCE);

                Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
                if (scorecardInDb != null)
                    scorecard = scorecardInDb;

                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
                intent.putExtra("com.solnovik.confpal.c.activity.title", data.getBmText());
                intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
                intent.setClass(this, SurveyPageActivity.class);
                startActivity(intent);
            }
        } else if (data.getBmSection() == BMSECTION_OTHER_CONFERENCES) {
            Intent intent = new Intent();
            intent.setClass(this, ConferenceListActivity.class);
            startActivity(intent);
        } else if (data.getBmSection() == BMSECTION_QRCODE) {
            // The scanner screen receives the user id; a guest passes a non-positive id.
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.user_id", BaseActivity.user.getId());
            intent.setClass(this, CaptureActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reflected callback handles, looked up once and shared by every instance of this class.
     */
    private static Method loadTwitterMsgCompletedMethod = null, loadTwitterMsgFailedMethod = null,
            loadFacebookMsgCompletedMethod = null, loadFacebookMsgFailedMethod = null;
    /**
     * Looks up the handle on first use and caches it. The name string must match
     * loadTwitterMsgCompleted exactly: after a rename getDeclaredMethod throws
     * NoSuchMethodException, which twitterClick only logs, so the share row stops doing anything.
     */
    public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgCompletedMethod!=null)
            return loadTwitterMsgCompletedMethod;

        loadTwitterMsgCompletedMethod = HomeActivity.class.getDeclaredMethod("loadTwitterMsgCompleted",
                new Class[] { Object.class });
        return loadTwitterMsgCompletedMethod;
    }
    public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgFailedMethod!=null)
            return loadTwitterMsgFailedMethod;

        loadTwitterMsgFailedMethod = HomeActivity.class.getDeclaredMethod("loadTwitterMsgFailed",
                new Class[] { ConfpalException.class });
        return loadTwitterMsgFailedMethod;
    }

    /**
     * Any failure while getting the handles or starting the request is logged and the tap has no
     * visible effect.
     */
    private void twitterClick() {
        try {
            loadTwitterMsg(loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
        }
    }

    /**
     * Sends a GET to the post-info URL of the current conference with media set to Twitter. The
     * listener is given the message field name, the reply type and both reflected methods and
     * invokes one of them on this activity, so their parameter types must stay as used in the
     * lookups.
     */
    private void loadTwitterMsg(final Method successMethod, final Method failMethod) {
        String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
        ConfpalListenerWithMethod<SimpleMessage> listener =
                new ConfpalListenerWithMethod<SimpleMessage>(this, Constants.JSON_RESPONSE_STRING,
                        "message", SimpleMessage.class, Constants.TS_ID_NO_NEED, successMethod, failMethod);
        ConfpalParameters params = new ConfpalParameters();
        params.add("media", Constants.MEDIA_TWITTER);
        AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET", listener);
    }

    /**
     * A null message shares with empty text, so the share screen still opens.
     */
    public void loadTwitterMsgCompleted(Object obj){
        String msg = (String) obj;
        if (msg != null)
            sendToTwitter(msg);
        else
            sendToTwitter("");
    }

    /**
     * A failed fetch also falls back to sharing with empty text after logging.
     */
    public void loadTwitterMsgFailed(ConfpalException e){
        Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + e.getMessage());
        sendToTwitter("");
    }

    /**
     * Same lazy lookup for the Facebook callbacks; the name strings must match the methods below.
     */
    public static Method loadFacebookMsgCompletedMethod() throws NoSuchMethodException {
        if (loadFacebookMsgCompletedMethod !=null)
            return loadFacebookMsgCompletedMethod;

        loadFacebookMsgCompletedMethod = HomeActivity.class.getDeclaredMethod("loadFacebookMsgCompleted",
                new Class[] { Object.class });
        return loadFacebookMsgCompletedMethod;
    }
    public static Method loadFacebookMsgFailedMethod() throws NoSuchMethodException {
        if (loadFacebookMsgFailedMethod !=null)
            return loadFacebookMsgFailedMethod;

        loadFacebookMsgFailedMethod = HomeActivity.class.getDeclaredMethod("loadFacebookMsgFailed",
                new Class[] { ConfpalException.class });
        return loadFacebookMsgFailedMethod;
    }

    /**
     * Mirror of twitterClick for Facebook.
     */
    private void facebookClick() {
        try {
            loadFacebookMsg(loadFacebookMsgCompletedMethod(), loadFacebookMsgFailedMethod());
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "laodFacebookMsg exception: " + e.getMessage());
        }
    }

    /**
     * Same request as loadTwitterMsg, with media set to Facebook.
     */
    private void loadFacebookMsg(final Method successMethod, final Method failMethod) {
        String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
        ConfpalListenerWithMethod<SimpleMessage> listener =
                new ConfpalListenerWithMethod<SimpleMessage>(this, Constants.JSON_RESPONSE_STRING,
                        "message", SimpleMessage.class, Constants.TS_ID_NO_NEED, successMethod, failMethod);
        ConfpalParameters params = new ConfpalParameters();
        params.add("media", Constants.MEDIA_FACEBOOK);
        AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET", listener);
    }

    /**
     * A null message shares with empty text, as for Twitter.
     */
    public void loadFacebookMsgCompleted(Object obj){
        String msg = (String) obj;
        if (msg != null)
            sendToFacebook(msg);
        else
            sendToFacebook("");
    }

    /**
     * A failed fetch logs and shares with empty text.
     */
    public void loadFacebookMsgFailed(ConfpalException e){
        Log.e(LOG_PREFIX_CONFPAL, "loadFacebookMsgFailed: " + e.getMessage());
        sendToFacebook("");
    }

    /**
     * Opens a PDF from the local cache, downloading it first when missing. A URL is cached under
     * the MD5 of its trimmed text plus .pdf; any other description is taken as a file name with
     * .pdf appended, so brochure becomes brochure.pdf. Both live in DATA_ROOT_PATH, and a file
     * that exists but is empty counts as missing and is fetched again. Both tasks use the
     * inherited loadingDialog, and any exception here shows a try-again toast.
     */
    private void readPdf(String desc) {
        boolean fileLocalExisit = false;
        try {
            if (StringUtil.isAUrl(desc)) {
                String s = desc.trim();
                String tmpFn = StringUtil.md5Str(s)+".pdf";
                File fileLocal = new File(Configuration.DATA_ROOT_PATH + File.separator + tmpFn);
                if (fileLocal.exists() && fileLocal.length() > 0)
                    fileLocalExisit = true;

                if (!fileLocalExisit){
                    loadingDialog = getNewLoadingDialog();
                    loadingDialog.show();
                    new LoadingShowTaskUrl().execute(fileLocal.getAbsolutePath(), s);
                } else {
                    readPdfViewer(fileLocal);
                }
            } else {
                String tmpFn = desc+".pdf";
                File fileLocal = new File(Configuration.DATA_ROOT_PATH + File.separator + tmpFn);
                if (fileLocal.exists() && fileLocal.length() > 0)
                    fileLocalExisit = true;

                if (!fileLocalExisit){
                    loadingDialog = getNewLoadingDialog();
                    loadingDialog.show();
                    new LoadingShowTask().execute(tmpFn);
                } else {
                    readPdfViewer(fileLocal);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_PleaseTryAgainLater), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back always asks before quitting; nothing closes without the dialog.
     */
    @Override
    public void onBackPressed(){
        backKeyAlert.show();
    }

    /**
     * Downloads the whole current conference again after its stored data was cleared; returns 1 on
     * success.
     */
    private class ReloadDataTask extends AsyncTask<Conference, Integer, Integer> {

        @Override
        protected Integer doInBackground(Conference... conferences) {
            try {
                Conference data = conferences[0];
                // With no network the download is skipped and the no-network code goes to
                // onPostExecute.
                if (!Utilities.isConnect(HomeActivity.this))
                    return Constants.ERROR_NO_NETWORK;

                // The conference's cid and data version are passed along with the device info.
                DataLoader.sloadCurrentConferenceData(getDeviceInfo(),
                        data, data.getCid(), data.getDataVersion(), 1);

            } catch (Exception e) {
                return -1;
            }
            // -11 is no network and -1 a load that threw.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed first on every outcome, so the screen is not left blocked.
            confLoadingDialog.dismiss();

            // A finished load reopens the screen. A failed one leaves it and says so; the old data
            // was already cleared before the task started.
            if (result >= 0) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(HomeActivity.this, HomeActivity.class);
                startActivity(intent);
            } else if (result == Constants.ERROR_NO_NETWORK) {
                showSimpleDialog(I18nUtil.getStr(HomeActivity.this, R.string.txt_TIPS_NO_NETWORK));
            } else {
                showSimpleDialog(I18nUtil.getStr(HomeActivity.this, R.string.txt_TIPS_UNSUCCESSFUL));
            }
        }
    }

    /**
     * Fetches a PDF by stored file name and opens it. On success the returned path is opened; if
     * sgetData throws, the bare file name comes back instead and that is what readPdfViewer gets.
     */
    private class LoadingShowTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... fileNames) {
            String fileName = fileNames[0];
            try {
                fileName = DataLoader.sgetData(fileNames[0]);
            } catch (Exception e) {

            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the dialog shown by readPdf can be dismissed
            // here.
            loadingDialog.dismiss();
            File file = new File(result);
            readPdfViewer(file);
        }
    }

    /**
     * Downloads a PDF from a URL into the cache path computed by readPdf: the first argument is
     * the local path, the second the URL. If the download throws, the local path is still returned
     * and opened.
     */
    private class LoadingShowTaskUrl extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... pathAndUrl) {
            String fileName = pathAndUrl[0];
            try {
                fileName = DataLoader.sgetFileFromUrl(pathAndUrl[0], pathAndUrl[1]);
            } catch (Exception e) {

            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();
            File file = new File(result);
            readPdfViewer(file);
        }
    }


    /**
     * Draws the rows of the activity's own datas list, read by position; as an inner class it sees
     * datas and the section constants directly. The row count is fixed when it is constructed.
     */
    public class HomeTocLVAdapter extends MyBaseAdapter {


        public HomeTocLVAdapter(Context ctx, List<BaseModel> datas) {
            super(ctx, datas.size(), "homeT");
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            // Every row, header or not, uses the same layout; fillDataToView switches it into
            // header form for separators.
            return inflater.inflate(R.layout.listview_item_withpic, null);
        }


        /**
         * Left empty: all per-row work happens in fillDataToView.
         */
        @Override
        protected void customView(View vSrc, int position) {

        }
        @Override
        protected void fillDataToView(View v, int position) {

            // Picks text and icon per section. For TOC rows an icon named by the TOC wins when
            // getResIdByName finds it; after that, the type and title keyword checks run in the
            // order written and the first match decides.
            BaseModel data = datas.get(position);
            if (data.getBmSection() == BMSECTION_TOC) {
                TOC toc = (TOC)data;
                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                String title = toc.getTitle();
                tv.setText(title);

                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                int resID = getResIdByName(toc.getIcon());
                if (resID>0){
                    iv.setImageResource(resID);
                } else if (toc.getType() == Constants.TOC_TYPE_VIDEO) {
                    iv.setImageResource(R.drawable.movie);
                } else if (toc.getType() == Constants.TOC_TYPE_FOR_BADGES) { //Attendees
                    // Attendee TOCs with an icon file show it from storage at 32 by 32.
                    if (toc.getIconFilePath()!=null){
                        BaseActivity.setImageBitmapFromSDCard(iv,
                                toc.getIconFilePath(), 32, 32);
                    } else {
                        iv.setImageResource(R.drawable.attendees);
                    }
                } else if (toc.getType() == Constants.TOC_TYPE_SPEAKER) {
                    iv.setImageResource(R.drawable.keynote);
                } else if (title.contains("Schedule")) {
                    iv.setImageResource(R.drawable.clock);
                } else if (title.contains("Keynote")) {
                    iv.setImageResource(R.drawable.keynote);
                } else if (title.contains("Sponsor")) {
                    iv.setImageResource(R.drawable.sponsors);
                } else if (title.contains("Overview")) {
                    iv.setImageResource(R.drawable.overview);
                }else if (title.contains("Video")) {
                    iv.setImageResource(R.drawable.movie);
                } else if (title.contains("Winner")) {
                    iv.setImageResource(R.drawable.trophy);
                } else if (title.contains("News")) {
                    iv.setImageResource(R.drawable.newspaper);
                } else if (toc.getType() == EXT_QRCODE) {
                    iv.setImageResource(R.drawable.qr);
                } else if (toc.getType() == Constants.TOC_TYPE_NAVIGATION) {
                    iv.setImageResource(R.drawable.car);
                } else if (toc.getType() == Constants.TOC_TYPE_AD_HOC_SURVEY) {
                    iv.setImageResource(R.drawable.survey);
                } else if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
                    iv.setImageResource(R.drawable.todo);
                } else if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_RSVP) {
                    iv.setImageResource(R.drawable.todo);
                } else if (toc.getType()==Constants.TOC_TYPE_RICHTEXT){ //Note
                    iv.setImageResource(R.drawable.note);
                } else if (toc.getType()==Constants.TOC_TYPE_GROUP_CHAT){ // Chats
                    iv.setImageResource(R.drawable.chats);
                }  else if (toc.getType()==Constants.TOC_TYPE_CHAT_LIST){ // Chats
                    iv.setImageResource(R.drawable.chats);
                } else {
                    iv.setImageResource(R.drawable.star);
                }
            } else if (data.getBmSection() == BMSECTION_MISC_ITEM) {
                // Misc items use their named icon when found, else a title keyword; About and the
                // fallback both show the heart icon.
                MiscItem miscItem = (MiscItem)data;
                String title = miscItem.getSubject();
                String icon = miscItem.getIcon();

                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                tv.setText(title);
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                int resID = getResIdByName(icon);
                if (resID>0){
                    iv.setImageResource(resID);
                } else if (title.contains("Around")) {
                    iv.setImageResource(R.drawable.martini);
                } else if (title.contains("Website")) {
                    iv.setImageResource(R.drawable.spiderweb);
                } else if (title.contains("Guide")) {
                    iv.setImageResource(R.drawable.glasses);
                } else if (title.contains("Help")) {
                    iv.setImageResource(R.drawable.help);
                } else if (title.contains("Photo")) {
                    iv.setImageResource(R.drawable.camera);
                } else if (title.contains("YouTube")) {
                    iv.setImageResource(R.drawable.movie);
                } else if (title.contains("About")) {
                    iv.setImageResource(R.drawable.heart);
                } else {
                    iv.setImageResource(R.drawable.heart);
                }
            } else if (data.getBmSection() == BMSECTION_ANNOUNCEMENTS){

                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                String title = data.getBmText();
                tv.setText(title);
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                // The new announcement count is loaded each time this row is drawn and shown as a
                // badge when positive, left-padded by width: 7 becomes two spaces and 7, 12
                // becomes one space and 12.
                List<Announcement> newAnnouncements = Configuration.loadNewAnnouncements();
                if (newAnnouncements!=null &&newAnnouncements.size()>0) {
                    TextView countTv = (TextView) v.findViewById(R.id.txt_Counts);
                    countTv.setVisibility(View.VISIBLE);
                    if(newAnnouncements.size()<10)
                        countTv.setText("  "+newAnnouncements.size());
                    if(newAnnouncements.size()>=10 && newAnnouncements.size()<100)
                        countTv.setText(" "+newAnnouncements.size());
                }
                iv.setImageResource(R.drawable.broadcast);
            } else if (data.getBmSection() == BMSECTION_FIND_PEOPLE_NEARBY){
                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                String title = data.getBmText();
                tv.setText(title);
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                iv.setImageResource(R.drawable.meeting);
            } else if (data.getBmSection() == BMSECTION_INFODESK){
                // Info desks use their named icon when found, else the help icon.
                InfoDesk obj = (InfoDesk)data;
                String title = obj.getName();
                String icon = obj.getIcon();

                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                tv.setText(title);
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                int resID = getResIdByName(icon);
                if (resID>0){
                    iv.setImageResource(resID);
                } else {
                    iv.setImageResource(R.drawable.help);
                }
            } else if (data.getBmSection() == BMSECTION_ABOUT){
                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                tv.setText(data.getBmText());
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                iv.setImageResource(R.drawable.agendapop_green);
            } else if (data.getBmSection() == BMSECTION_QRCODE){
                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                tv.setText(data.getBmText());
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                iv.setImageResource(R.drawable.camera);
            } else if (data.getBmSection() == BMSECTION_SHARE_ON_TWITTER){  //Social Sharing
                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                tv.setText(data.getBmText());
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                iv.setImageResource(R.drawable.twitter);
            } else if (data.getBmSection() == BMSECTION_SHARE_ON_FACEBOOK){  //Social Sharing
                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                tv.setText(data.getBmText());
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                iv.setImageResource(R.drawable.facebook);
            } else if (data.getBmSection() == BMSECTION_OTHER_CONFERENCES ){
                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                String title = data.getBmText();
                tv.setText(title);
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                iv.setImageResource(R.drawable.city);
            } else if (data.getBmSection() == BMSECTION_GENERAL_SURVEY){
                TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
                String title = data.getBmText();
                tv.setText(title);
                ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
                iv.setImageResource(R.drawable.survey);
            } else if (data.getBmSection()==BMSECTION_SEPARATOR){
                TextView tv = (TextView)v.findViewById(R.id.separatorTV);
                tv.setVisibility(View.VISIBLE);
                ((LinearLayout) v.findViewById(R.id.regularListItemWithPicLL)).setVisibility(View.GONE);
                v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                tv.setText(data.getBmText());
            }
        }

    }


}
