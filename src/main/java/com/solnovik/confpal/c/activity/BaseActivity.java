/*
 * Base class for the app's screens. It keeps app-wide state in static fields: the current
 * conference, the signed-in user, the ticket, device info, the tab position and the unread
 * counters. It also builds the common header, the bottom tab bar and the ad banner, and shows
 * splash and popover ads. A subclass calls initialize from its onCreate; that call runs
 * super.onCreate, loads the conference and user through checkStatusResource, sends anonymous users
 * to LoginActivity from some screens, and then sets the layout and wires the tabs. onResume and
 * onPause pair up the shake listener and the banner timer, and background AsyncTasks load or
 * switch conferences, fetch images and slides, and report back to dialogs on the UI thread. Other
 * helpers decode downsampled bitmaps, format user and session text, build survey tables that save
 * each answer as it changes, and export a user to the device contacts.
 */
package com.solnovik.confpal.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.GroupWithImgAdapter;
import com.solnovik.confpal.c.ImageAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.ShakeEventListener;
import com.solnovik.confpal.c.firebase.MyFirebaseInstanceIDService;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class receives the tab bar's RadioGroup callback for every subclass, so onCheckedChanged
 * here does all tab navigation. Most state is static, so every screen sees the same conference and
 * user, and a value set by one activity or background task is what the next screen reads.
 */
public abstract class BaseActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    public static final String LOG_PREFIX_CONFPAL = "BaseActivity";

    /**
     * Values of the PARAM_FOR_MY extra. initialize copies the extra into paramForMy, defaulting to
     * NO_FOR_MY, and onResume shows the tab's popover ad only when the value is NO_FOR_MY.
     */
    public static final int NO_FOR_MY = 0;
    public static final int YES_FOR_MY = 1;
    public static final String PARAM_FOR_MY = "com.solnovik.confpal.c.activity.paramForMy";
    public static final String PARAM_TITLE = "com.solnovik.confpal.c.activity.title";

    /**
     * Shared by all screens. loadLocalConference fills it only while it is null, first from
     * Configuration.findCurrentConference and then from Configuration.getFakeConference.
     * LoadAConference and SwitchLoadingShowTask overwrite it on a switch, and ConfLoadingShowTask
     * overwrites it when a sync returns a conference.
     */
    public static Conference conference;
    /**
     * After a successful checkStatusResource this is not null: loadLocalUserIfNull takes it from
     * the auto-login files or from getLocalUser. Id 0 marks the anonymous user, and code
     * throughout tests getId() < 1 or > 0 to tell signed-in users apart.
     */
    public static User user;
    /**
     * Preferences holder used by logoutClick, getSwitchToLatestAlert and SwitchLoadingShowTask. It
     * is never assigned in this class, so it has to be set elsewhere before those paths run.
     */
    public static SharedPreferences mSP;
    /**
     * Evaluated once when the class is loaded, not on each screen, so it keeps the day on which
     * the process first used this class.
     */
    protected static String clientDate = TimeUtil.getTodayStr();
    /**
     * inProgress stops refreshConnRequestsAndChatGroups from starting a second thread while one is
     * still running. loadingInProgress stops showAdBase from starting another ConfLoadingShowTask
     * while a sync runs.
     */
    private static boolean inProgress = false;
    private static boolean loadingInProgress = false;
    public static String ticket = "";
    /**
     * Written by the refresh thread and read by onResume to choose the attendees tab icon. Because
     * the values come from the previous refresh, the indicator lags one screen behind. onResume
     * resets both to 0 for an anonymous user.
     */
    private static int pendingRequests = 0, newMsgCount = 0;
    /**
     * Fallback tab-bar scroll offset used by getPositionXOfRadioId when the starting intent has no
     * scroll extra.
     */
    public static int lastMBScrollX = 0;

    /**
     * Reflective handles, resolved on the first call to the matching static accessor and reused
     * afterwards.
     */
    private static Method sendConnRequestFailedMethod = null, sendConnRequestCompletedMethod = null;
    /**
     * Starts true and is set true again in onStop when Utilities.isInBackground reports the app in
     * the background. onResume clears it before showing the splash ad and starting a sync, so
     * those happen once per return to the foreground. onStart logs "app start" while it is still
     * true.
     */
    public static boolean isActivated = true;
    /**
     * Replaced in each initialize. While it is null, getDp returns its input unchanged, and the
     * survey score buttons read widthPixels from it directly.
     */
    protected static DisplayMetrics dm = null;

    /**
     * Id of the tab button drawn highlighted. getCurrentRadioId, getTabActivityByIndex and
     * onCheckedChanged overwrite it, and onCheckedChanged reads it as the tab being left.
     */
    protected static int currentRadioId = R.id.radioHome;
    /**
     * deviceInfoMap is built on the first getDeviceInfoMap call and never rebuilt. did and
     * versionName are filled once per process by the first initialize, while editionNum is re-read
     * in every initialize.
     */
    private static Map<String, String> deviceInfoMap = null;
    private static String versionName = null;
    private static int editionNum = 0;
    private static String did = null;

    /**
     * Keys are lowercase image names without extension. imageGetter uses them when an HTML image
     * source is not a number; for example "Contacts.png" becomes "contacts" and resolves to
     * R.drawable.contacts_in.
     */
    protected static Map<String, Integer> imagesMap = new HashMap<String, Integer>();
    static {
        // images referenced by name in HTML content
        imagesMap.put("contacts", R.drawable.contacts_in);
        imagesMap.put("star+", R.drawable.star_plus);
    }

    /**
     * Static list shared by all instances. initialize adds every screen except SplashActivity and
     * HomeActivity, onDestroy removes it, and clearRunningActivity finishes and empties them all
     * on a tab click.
     */
    private static List<Activity> runningActivities = new ArrayList<Activity>();
    /**
     * mSensorListener is the shake detector that opens ShakerListActivity. It is registered with
     * mSensorManager in onResume and unregistered in onPause.
     */
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    /**
     * titleView and the two header buttons are looked up only when initialize is given a layout
     * id. They stay null otherwise, so the enableHeader methods assume a layout that contains
     * R.id.hdrLeftBtn and R.id.hdrRightBtn.
     */
    protected TextView titleView = null;
    protected View header = null;
    protected Button headerLeftButton = null;
    protected Button headerRightButton = null;
    private ProgressDialog confLoadingDialog;
    protected ProgressDialog confSwitchLoadingDialog;
    protected TelephonyManager tm;
    /**
     * Shared by slideDownload and LoadingPdfShowTask: slideDownload shows it, and the task's
     * onPostExecute dismisses whatever this field holds at that moment.
     */
    protected ProgressDialog loadingDialog;
    /**
     * Starting intent saved by initialize. getPositionXOfRadioId and getDirectContacted read
     * extras from it later.
     */
    protected Intent thisIntent = null;
    /**
     * False between onStart and onPause, true after onPause and onStop.
     */
    protected boolean isFromPaused = true;
    /**
     * One Dialog serves both ad dialog ids. onCreateDialog creates it once and replaces its
     * content view each time it builds an ad, and adItemOnClick and the showAdBase timer dismiss
     * it.
     */
    protected Dialog adDlg = null;
    /**
     * Main-thread handler; onResume posts restoreMenuBarScroll through it.
     */
    protected Handler scrollHandler = new Handler();
    /**
     * Set in initialize and cleared by restoreMenuBarScroll, so the tab bar scroll is restored
     * once after creation, not on every resume.
     */
    protected boolean fromCreateForMenubar = false;
    /**
     * onResume sets this false on first use, so a screen instance shows its popover ad at most
     * once.
     */
    protected boolean displayAd = true;
    protected User toUser = null;
    /**
     * Image and exhibitor of the popover ad chosen in onResume. onCreateDialog reads them for
     * dialogIdForAdInToc, and currentAdPopover is also the ad passed to adItemOnClick.
     */
    protected int exhibitorIdForAdInToc = 0;
    protected String exhibitorImageForAdInToc = null;
    /**
     * Popover ads for this screen's tab, filled in onResume.
     */
    List<Advertisement> adsPopover = null;
    protected Advertisement currentAdPopover = null;

    /**
     * Action items a subclass may keep. onActivityResultForNote updates noteActionItem's icon when
     * it is set.
     */
    protected Category checkinActionItem;
    protected Category favoriteActionItem;
    protected Category noteActionItem;
    protected Category shareOnTwitterActionItem;
    private RadioGroup tabRadioGroup;
    protected HorizontalScrollView sView;

    /**
     * adBannerTimer is replaced by each startAdBannerReresh and cancelled in onPause.
     * AD_BANNER_MSG is the message it posts to adBannerHandler. The handler exists only when there
     * are at least two banner ads.
     */
    private Timer adBannerTimer;
    private static final int AD_BANNER_MSG = 10000;
    private ImageView ivAdBanner;
    private Handler adBannerHandler = null;
    private List<Advertisement> adBannerList = null;

    /**
     * Copied from the starting intent in initialize.
     */
    protected int paramForMy = NO_FOR_MY;
    protected String paramTitle = null;

    /**
     * Must be called from a subclass's onCreate instead of super.onCreate, because it calls
     * super.onCreate itself. Steps in order: it reads the intent, caches the version and device
     * id, loads the conference and user, registers the shake handler, redirects anonymous users
     * where login is needed, sets the layout, configures the tabs from Configuration, and prepares
     * the ad banner. It returns false after starting LoginActivity and finishing, and true
     * otherwise; a false result means the caller should stop building the screen.
     */
    public boolean initialize(Bundle savedInstanceState, int rsrcId, int titleRsrcId) {
        super.onCreate(savedInstanceState);
        // keep the running activities, so that a tab switch can finish them
        if (!(this instanceof SplashActivity || this instanceof HomeActivity )) {
            runningActivities.add(this);
        }
        thisIntent = getIntent();
        paramForMy = thisIntent.getIntExtra(PARAM_FOR_MY, NO_FOR_MY);
        paramTitle = thisIntent.getStringExtra(PARAM_TITLE);
        fromCreateForMenubar = true;
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // versionName and did are static, so only the first screen in a process queries the
        // package manager and the device id.
        if (StringUtil.isEmpty(versionName)) {
            versionName = getVersionName();
        }
        if (StringUtil.isEmpty(did)) {
            did = getEncodedDeviceId();
        }
        editionNum = getEdition();

        // Must run before user.getId() below, since this is where the static user is loaded or set
        // to the anonymous user.
        checkStatusResource(); // load conference and user
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            public void onShake() {
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, ShakerListActivity.class);
                startActivity(intent);
            }
        });
        // Redirects apply only to anonymous users. The attendee screens redirect when the
        // "attendeeRequireLogin" flag is set, the shaker and meeting screens redirect always, and
        // each of those finishes itself and returns false.
        if (user.getId() < 1) {
            if (this instanceof AttendeeListActivity || this instanceof AttendeeGroupActivity) {
                boolean attendeeRequireLogin = Configuration.findBoolConfigByKey("attendeeRequireLogin");
                if (attendeeRequireLogin) {
                    // go, require login
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "attendeeRequireLogin");
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    return false;
                }
                // do not require login, do nothing
            } else if (this instanceof HomeActivity) {
                // HomeActivity starts LoginActivity when "appRequireLogin" is set, but it does not
                // finish or return, so the home screen is still built and stays under the login
                // screen.
                boolean appRequireLogin = Configuration.findBoolConfigByKey("appRequireLogin");
                if (appRequireLogin) {
                    // appRequireLogin
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "appRequireLogin");
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                // do not require login, do nothing
            } else if (this instanceof ShakerListActivity) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectShakerLogin");
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return false;
            } else if (this instanceof MyMeetingActivity) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJustFinishLogin");
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return false;
            }
        }// end of user.getId()

        // Android requires requestWindowFeature before setContentView, so this call must stay
        // above the layout step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An rsrcId of 0 or less means the subclass sets its own layout. In that case titleView
        // and the header buttons stay null.
        if (rsrcId > 0) {
            setContentView(rsrcId);
            titleView = (TextView) findViewById(R.id.titleView);
            if (titleRsrcId > 0) {
                titleView.setText(titleRsrcId);
            }
            headerLeftButton = (Button) findViewById(R.id.hdrLeftBtn);
            headerRightButton = (Button) findViewById(R.id.hdrRightBtn);
        }
        // tips alert dialog
        baseTips = new AlertDialog.Builder(this);
        // baseTips is one builder for the whole screen. Later callers overwrite its title, message
        // and OK handler, and their values stay for the next show.
        baseTips.setTitle("Tips");
        baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // menubar
        dm = new DisplayMetrics();
        // Refreshes the shared static metrics on every screen creation; getDp and the survey
        // layout depend on them.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A null result means the layout has no bottom tab bar, and all tab setup is skipped.
        sView = (HorizontalScrollView) findViewById(R.id.bottomTabsSV);
        if (sView != null) {
            tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
            RadioButton radioExibitors = (RadioButton) this.findViewById(R.id.radioExibitors);
            String exhibitsCalled = Configuration.findStringConfigByKey("exhibitsCalled");
            // Configuration labels rename the tabs. Exhibits, attendees, program and my-stuff are
            // renamed when a label is present, and the my-stuff tab also falls back to the
            // localized default when the label is empty.
            if (exhibitsCalled != null) {
                radioExibitors.setText(exhibitsCalled);
            }
            // A tab is hidden when either the app-level ConfForApp flag or the conference
            // configuration flag asks for it.
            if (ConfForApp.hideExhibitsTab || Configuration.findBoolConfigByKey("hideExhibitTab")) {
                radioExibitors.setVisibility(View.GONE);
            }

            RadioButton radioAttendees = (RadioButton) this.findViewById(R.id.radioAttendees);
            String attendeesCalled = Configuration.findStringConfigByKey("attendeeTabLabel");
            if (attendeesCalled != null) {
                radioAttendees.setText(attendeesCalled);
            }
            if (ConfForApp.hideAttendeeTab || Configuration.findBoolConfigByKey("hideAttendeeTab")) {
                radioAttendees.setVisibility(View.GONE);
            }

            RadioButton radioMy = (RadioButton) this.findViewById(R.id.radioMy);
            String myTabCalled = Configuration.findStringConfigByKey("myStuffTabLabel");
            if (myTabCalled != null && !myTabCalled.isEmpty()) {
                radioMy.setText(myTabCalled);
            } else {
                radioMy.setText(I18nUtil.getStr(this, R.string.txt_My));
            }
            if (ConfForApp.hideMyTab || Configuration.findBoolConfigByKey("hideMyTab")) {
                radioMy.setVisibility(View.GONE);
            }
            RadioButton radioProgram = (RadioButton) this.findViewById(R.id.radioProgram);
            String programTabCalled = Configuration.findStringConfigByKey("programTabLabel");
            if (programTabCalled != null) {
                radioProgram.setText(programTabCalled);
            }
            RadioButton radioMaps = (RadioButton) this.findViewById(R.id.radioMaps);
            // The maps tab is made visible when any of the exhibits, attendees or my-stuff tabs is
            // hidden by either source. Otherwise it keeps the visibility from the layout.
            if (ConfForApp.hideExhibitsTab || Configuration.findBoolConfigByKey("hideExhibitTab")
                    || Configuration.findBoolConfigByKey("hideAttendeeTab") || ConfForApp.hideAttendeeTab
                    || ConfForApp.hideMyTab || Configuration.findBoolConfigByKey("hideMyTab")) {
                radioMaps.setVisibility(View.VISIBLE);
            }

            // On screens at least 480 pixels wide, the scroll arrows are hidden and the radio
            // group is stretched to the full screen width.
            if (dm != null && dm.widthPixels >= 480) {
                findViewById(R.id.arrowL).setVisibility(View.INVISIBLE);
                findViewById(R.id.arrowR).setVisibility(View.INVISIBLE);
                if (tabRadioGroup != null) {
                    tabRadioGroup.getLayoutParams().width = dm.widthPixels;
                }
            }
            if (tabRadioGroup != null) {
                // The listener is attached before the highlight is applied. getCurrentRadioId also
                // updates the static currentRadioId for this screen type.
                tabRadioGroup.setOnCheckedChangeListener(this);
                ((RadioButton) findViewById(getCurrentRadioId())).setBackgroundResource(R.drawable.graybg25);
            }
        }

        // ad banner logic
        if (displayAdBanner()) {
            // The banner appears only on the screens listed in displayAdBanner, and only if the
            // layout has R.id.headerAdBannerIv and at least one banner ad exists.
            ivAdBanner = (ImageView) this.findViewById(R.id.headerAdBannerIv);
            adBannerList = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_BANNER);
            if (ivAdBanner != null && adBannerList.size() > 0) {
                final LinearLayout headerAdBanner = (LinearLayout) this.findViewById(R.id.headerAdBanner);
                headerAdBanner.setVisibility(View.VISIBLE);
                setIvAdBanner();
                headerAdBanner.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Advertisement ad = (Advertisement) ivAdBanner.getTag();
                        adItemOnClick("ad click", ad, false);
                    }
                });
                // A rotating handler is needed only when there are at least two ads.
                // startAdBannerReresh checks the same count, so it never posts to a null handler.
                if (adBannerList.size() > 1) {
                    adBannerHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case AD_BANNER_MSG:
                                    setIvAdBanner();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                }
            }
        }

        // The screen continued normally; see the early returns above for the redirect cases.
        return true;
    }

    /**
     * Picks one banner ad at random, weighted by each ad's weight. For example, weights 2, 3 and 5
     * give a total of 10; nextInt returns 0 to 9, and ranges [0,2), [2,5) and [5,10) select the
     * ads, so a draw of 4 selects the second ad. The chosen ad is stored as the ImageView tag so
     * the click handler can read it. If the image cannot be decoded, its record is deleted through
     * Configuration.deleteOneImage and a bundled drawable is shown.
     */
    private void setIvAdBanner() {
        int totalBannerWeight = 0;
        for (int i = 0; i < adBannerList.size(); i++) {
            totalBannerWeight = totalBannerWeight + adBannerList.get(i).getWeight();
        }

        int randomIndex = 0;
        if (adBannerList.size() > 0) {
            Random r = new Random();
            randomIndex = r.nextInt(totalBannerWeight);
        }

        int rangeLow = 0, rangeHigh = 0;
        for (int i = 0; i < adBannerList.size(); i++) {
            rangeHigh = rangeHigh + adBannerList.get(i).getWeight();
            if (randomIndex >= rangeLow && randomIndex < rangeHigh) {
                Advertisement ad = adBannerList.get(i);
                ivAdBanner.setTag(ad);
                try {
                    String filename = DataLoader.sgetImagePathVendor(ad.getLandscapeImage());
                    Bitmap bm = this.getImageBitmapFromSDCard(filename, 640, 100);
                    if (bm == null) {
                        Configuration.deleteOneImage(ad.getLandscapeImage());
                        ivAdBanner.setImageResource(R.drawable.exhibits);
                    } else {
                        ivAdBanner.setImageBitmap(bm);
                    }
                    // Each pick is logged as "ad display", including each timed rotation.
                    Configuration.logAction("ad display", "" + ad.getId(), ad.getDescription(),
                            getDeviceInfo());
                } catch (Exception e) {
                    // File not exist
                }
                break;
            } else {
                rangeLow = rangeLow + adBannerList.get(i).getWeight();
            }
        }
    }

    /**
     * Rotates the banner on a java.util.Timer. With addedDelay 0, the first change comes after
     * 5000 ms and then every 5000 ms. Any earlier timer is cancelled first, so repeated onResume
     * calls do not stack timers. The timer thread only posts AD_BANNER_MSG; adBannerHandler,
     * created on the main thread in initialize, runs setIvAdBanner where view changes are allowed.
     * onResume calls this with 0, and onPause stops it through cancelAdBannerReresh.
     */
    private void startAdBannerReresh(int addedDelay) {
        if (ivAdBanner != null && adBannerList != null && adBannerList.size() > 1) {
            if (adBannerTimer != null) {
                adBannerTimer.cancel();
                adBannerTimer = null;
            }
            adBannerTimer = new Timer("adBannerTimer_" + getClass().getSimpleName());
            TimerTask task = new TimerTask() {
                public void run() {
                    try {
                        adBannerHandler.sendEmptyMessage(AD_BANNER_MSG);
                    } catch (Exception e) {
                        // activity destroyed
                    }
                }
            };
            adBannerTimer.schedule(task, addedDelay + 5000, 5000); // refresh ad banner every 5+ seconds
        }
    }

    /**
     * Stops the banner rotation when the screen pauses. Nothing is done on screens without a
     * banner view.
     */
    private void cancelAdBannerReresh() {
        if (ivAdBanner != null) {
            try {
                if (adBannerTimer != null) {
                    adBannerTimer.cancel();
                    adBannerTimer = null;
                }
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "adBannerTimer cancel ex:" + e, e);
            }
        }
    }

    /**
     * Lists the screen types that show the header ad banner; initialize checks it before looking
     * up the banner views.
     */
    private boolean displayAdBanner() {
        return this instanceof HomeActivity
                || this instanceof ProgramActivity
                || this instanceof ProgramListActivity
                || this instanceof AttendeeGroupActivity
                || this instanceof AttendeeListActivity
                || this instanceof ContactListActivity
                || this instanceof ShakerListActivity
                || this instanceof ExhibitorGroupActivity
                || this instanceof ExhibitorListActivity
                || this instanceof ConferenceListActivity
                || this instanceof ChatListActivity
                || this instanceof MyActivity;
    }

    /**
     * Indeterminate dialog with the localized loading text that the user can cancel; switchConf
     * makes its copy non-cancelable afterwards.
     */
    protected ProgressDialog getNewLoadingDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_Loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    protected ProgressDialog getNewLoadingDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Shortcut that passes -1 as the text id, so only the background and listener change.
     */
    public Button enableHeaderLeftButton(int bgRsrcId, android.view.View.OnClickListener listener) {
        return enableHeaderLeftButton(bgRsrcId, -1, listener);
    }

    /**
     * A resource id of 0 or less leaves that property unchanged. The button is always made visible
     * and given the listener.
     */
    public Button enableHeaderLeftButton(int bgRsrcId, int txtRsrcId, android.view.View.OnClickListener listener) {
        if (bgRsrcId > 0) {
            headerLeftButton.setBackgroundResource(bgRsrcId);
        }
        if (txtRsrcId > 0) {
            headerLeftButton.setText(txtRsrcId);
        }
        headerLeftButton.setVisibility(View.VISIBLE);
        headerLeftButton.setOnClickListener(listener);
        return headerLeftButton;
    }

    /**
     * The right header button opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
     * LoginActivity in the task is reused and the screens above it are closed.
     */
    protected Button enableHeaderSignInButton(final Context ctx) {
        return enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_signIn, 0, new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(ctx, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The content description is set only together with a background. It uses txtAccessibleId when
     * that is greater than 0 and txtRsrcId otherwise, so an icon-only button still gets a spoken
     * label.
     */
    protected Button enableHeaderRightButton(int bgRsrcId, int txtRsrcId, int txtAccessibleId, android.view.View.OnClickListener listener) {
        if (bgRsrcId > 0) {
            headerRightButton.setBackgroundResource(bgRsrcId);
            if (txtAccessibleId > 0) {
                headerRightButton.setContentDescription(I18nUtil.getStr(this, txtAccessibleId));
            } else {
                headerRightButton.setContentDescription(I18nUtil.getStr(this, txtRsrcId));
            }
        }
        if (txtRsrcId > 0) {
            headerRightButton.setText(txtRsrcId);
        }
        headerRightButton.setVisibility(View.VISIBLE);
        headerRightButton.setOnClickListener(listener);
        return headerRightButton;
    }

    /**
     * Same as the resource form, but the text is set only when txt is not empty.
     */
    protected Button enableHeaderRightButton(int bgRsrcId, String txt, android.view.View.OnClickListener listener) {
        if (bgRsrcId > 0) {
            headerRightButton.setBackgroundResource(bgRsrcId);
        }
        if (StringUtil.isNotEmpty(txt)) {
            headerRightButton.setText(txt);
        }
        headerRightButton.setVisibility(View.VISIBLE);
        headerRightButton.setOnClickListener(listener);
        return headerRightButton;
    }

    /**
     * onStart runs before onResume, so this logs "app start" only while isActivated is still true,
     * that is, on the first screen after the app comes to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        isFromPaused = false;
        if (conference != null && isActivated) {
            Configuration.logAction("app start", "" + conference.getId(), conference.getName(), BaseActivity.getDeviceInfo());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the database is open and the static conference and user are
        // loaded again if they are empty when a screen comes back.
        checkStatusResource();
        registerShakerListener();
        if (isActivated) {
            // Cleared before the ad is shown, so the splash ad and the sync in showAdBase run once
            // per foreground return.
            isActivated = false;

            // display the global adDialog
            if (!(this instanceof SplashActivity) && !(this instanceof BizCardEditActivity)
                    && !(this instanceof HomeDetailWebActivity) && !(this instanceof ShakerListActivity)) {
                // Splash, business-card edit, web detail and shaker screens skip the splash ad.
                // Both branches here call showAdBase with syncData true, which also starts a
                // conference sync.
                if (this instanceof HomeActivity) {
                    showAdBase(Constants.dialogIdForAd, true);
                } else {
                    showAdBase(Constants.dialogIdForAd, true);
                }
            }
        }

        // display the local adDialog
        if (displayAd && paramForMy == NO_FOR_MY) {
            // Local popover: each screen instance checks this once, only for the five main tab
            // screens and only when it was not opened in "my" mode.
            displayAd = false;
            // Tabs 0 to 4 have popover ads; other screens return -1 and skip this.
            int tabIndex = getTabIndexByActivity();
            if (tabIndex >= 0) {
                adsPopover = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_POPOVER, tabIndex);
                if (adsPopover.size() > 0) {
                    int totalWeight = 0;
                    for (int i = 0; i < adsPopover.size(); i++) {
                        totalWeight = totalWeight + adsPopover.get(i).getWeight();
                    }

                    // Same weighted draw as setIvAdBanner: each ad gets a range as wide as its
                    // weight, and the ad whose range holds the draw is chosen.
                    int randomIndex = 0;
                    if (adsPopover.size() > 0) {
                        Random r = new Random();
                        randomIndex = r.nextInt(totalWeight);
                    }

                    int rangeLow = 0, rangeHigh = 0;
                    for (int i = 0; i < adsPopover.size(); i++) {
                        rangeHigh = rangeHigh + adsPopover.get(i).getWeight();
                        if (randomIndex >= rangeLow && randomIndex < rangeHigh) {
                            Advertisement ad = adsPopover.get(i);
                            this.currentAdPopover = ad;
                            exhibitorIdForAdInToc = ad.getExhibitorId();
                            exhibitorImageForAdInToc = ad.getP5PortraitImage();
                            // The chosen ad's exhibitor id and portrait image are stored above,
                            // where onCreateDialog reads them. This call does not start a sync.
                            showAdBase(Constants.dialogIdForAdInToc);
                            break;
                        } else {
                            rangeLow = rangeLow + adsPopover.get(i).getWeight();
                        }
                    }
                }
            }
        }
        // display the ads
        startAdBannerReresh(0);

        // The counters are static and hold what the last background refresh found; the refresh
        // started here updates them for the next screen.
        if (user.getId() > 0) {
            // The thread updates the static counters. The icon below therefore reflects the
            // previous refresh.
            refreshConnRequestsAndChatGroups();
        } else {
            pendingRequests = 0;
            newMsgCount = 0;
        }
        // The attendees tab gets the indicator icon when there is a pending connection request or
        // a new chat message.
        final RadioButton radioAttendees = (RadioButton) this.findViewById(R.id.radioAttendees);
        if (radioAttendees != null) {
            if (pendingRequests <= 0 && newMsgCount <= 0) {
                radioAttendees.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.attendees, 0, 0);
            } else {
                radioAttendees.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.attendees_indicator, 0, 0);
            }
        }
        // Posted with a 10 ms delay so the scroll restore runs in a later main-thread message,
        // after onResume has returned.
        scrollHandler.postDelayed(restoreMenuBarScroll, 10);
    }

    /**
     * Loads connection requests and chat groups for the signed-in user off the main thread and
     * stores the counts in the static counters. No new thread starts while inProgress is set. A
     * null request list leaves pendingRequests unchanged, and a failed chat-group load is ignored,
     * so newMsgCount is still read from Configuration.
     */
    protected void refreshConnRequestsAndChatGroups() {
        if (!inProgress) {
            // ...in background
            new Thread() {
                public void run() {
                    Thread.currentThread().setName("refreshConnRequestsAndChatGroups");
                    inProgress = true;
                    // the flag is cleared even when the database is closed meanwhile (the app was
                    // started again), so later screens refresh again
                    try {
                        List<ConnRequest> connRequestsTmp = Configuration.loadConnectionRequestsForUser(user.getId());
                        if (connRequestsTmp != null) {
                            pendingRequests = connRequestsTmp.size();
                        }
                        try {
                            DataLoader.sloadChatGroups(user.getId());
                        } catch (Exception e) {
                            // network error
                        }
                        newMsgCount = Configuration.getNewMsgCount();
                    } finally {
                        inProgress = false;
                    }
                }
            }.start();
        }
    }

    /**
     * Listens to the accelerometer at UI rate. onPause removes the listener, so shake detection
     * works only while the screen is in front.
     */
    protected void registerShakerListener() {
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Opens the database and fills the static conference and user. Failures in either step are
     * ignored, so the screen continues with whatever static state exists. initialize and onResume
     * both call this.
     */
    protected void checkStatusResource() {
        try {
            Configuration.openDatabase(this);
        } catch (Exception e) {
        }
        try {
            loadLocalConference();
            loadLocalUserIfNull();
        } catch (Exception e) {
        }
    }

    /**
     * Undoes what onResume started: the shake listener and the banner timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        isFromPaused = true;
        removeShakerListener();
        cancelAdBannerReresh();
    }

    protected void removeShakerListener() {
        mSensorManager.unregisterListener(mSensorListener);
    }

    /**
     * Marks the app for reactivation when it has gone to the background, so the next onResume
     * shows the splash ad and syncs again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // When Utilities.isInBackground reports true, the next onResume treats the app as newly
        // activated.
        if (Utilities.isInBackground(this)) {
            isActivated = true;
        }
        isFromPaused = true;
    }

    /**
     * Removes this screen from runningActivities so a later tab click does not call finish on it
     * again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        runningActivities.remove(this);
    }

    /**
     * Decodes an image from the app's assets into the view. A blank name, or an asset that cannot
     * be opened, leaves the view unchanged.
     */
    protected void setImageBitmap(ImageView iv, String name) {
        if (name != null && name.trim().length() >= 1) {
            try {
                iv.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(name)));
            } catch (IOException e) {
            }
        }
    }

    /**
     * Decodes an image file in two passes when maxWidth is greater than 1. The first pass reads
     * only the dimensions (inJustDecodeBounds); the second decodes with the inSampleSize from
     * Utilities.calculateInSampleSize. The width limit goes through getDp but the height does not,
     * so a limit of 120 at density 2.0 asks for 240 pixels wide. A bitmap is applied with
     * FIT_CENTER only when iv is not null, and it is returned either way. An empty name or any
     * exception returns null.
     */
    protected static Bitmap setImageBitmapFromSDCard(ImageView iv, String fileName, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        if (StringUtil.isEmpty(fileName)) {
            // no file name
        } else {
            try {
                if (maxWidth > 1) {
                    int dp = getDp(maxWidth);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileName, opts);
                    opts.inSampleSize = Utilities.calculateInSampleSize(opts, dp, maxHeight);
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(fileName, opts);
                } else {
                    bitmap = BitmapFactory.decodeFile(fileName);
                }
                if (bitmap != null && bitmap.getHeight() > 0) {
                    if (iv != null) {
                        iv.setImageBitmap(bitmap);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }// end fileNAme not empty
        return bitmap;
    }

    /**
     * Same two-pass decode as setImageBitmapFromSDCard, but it uses maxWidth in raw pixels, sets
     * no view, and returns null on an empty name or any exception.
     */
    protected Bitmap getImageBitmapFromSDCard(String fileName, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        if (!StringUtil.isEmpty(fileName)) {
            try {
                if (maxWidth > 1) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileName, opts);
                    opts.inSampleSize = Utilities.calculateInSampleSize(opts, maxWidth, maxHeight);
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(fileName, opts);
                } else {
                    bitmap = BitmapFactory.decodeFile(fileName);
                }
            } catch (Exception e) {
            }
        }// end fileNAme not empty
        return bitmap;
    }

    /**
     * Opens the content URI twice because the bounds-only pass consumes the first stream and the
     * full decode needs a fresh one. On the path without scaling, the second stream is closed
     * unused. A null URI, or any failure, returns null; failures are also logged.
     */
    protected Bitmap getImageBitmapFromURI(Uri uri, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        if (uri == null) {
            // no uri
        } else {
            try {
                InputStream fIn = getContentResolver().openInputStream(uri);
                InputStream fIn2 = getContentResolver().openInputStream(uri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (maxWidth > 1) {
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(fIn, null, opts);
                    fIn.close();
                    opts.inSampleSize = Utilities.calculateInSampleSize(opts, maxWidth, maxHeight);
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeStream(fIn2, null, opts);
                    fIn2.close();
                } else {
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeStream(fIn, null, opts);
                    fIn.close();
                    fIn2.close();
                }
            } catch (Exception e) {
                Log.w(LOG_PREFIX_CONFPAL, "getImageBitmapFromURI failed, uri: " + uri + ", e:" + e.toString());
                bitmap = null;
            }
        }// end fileNAme not empty
        return bitmap;
    }

    /**
     * Resizes the ImageView's layout params to the image's aspect ratio without decoding pixels;
     * only the dimensions are read. For a 300x600 (width x height) image and a viewHeight of 100,
     * the image is taller, so the width becomes 100/600*300 = 50. A wider image sets the height
     * from viewWidth instead. Returns 1 once the dimensions were read. It returns 0 when the name
     * is empty, the file is missing, maxWidth is 1 or less, or an exception occurs.
     */
    protected int setImageBitmapSizeFromSDCard(ImageView iv, String fileName, int viewWidth, int viewHeight, int maxWidth, int maxHeight) {
        int result = 0;
        if (!StringUtil.isEmpty(fileName)) {//check file exist
            File file = new File(fileName);
            if (file.exists()) {
                if (maxWidth > 1) {
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(fileName, opts);
                        opts.inSampleSize = Utilities.calculateInSampleSize(opts, maxWidth, maxHeight);
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(fileName, opts);
                        if (opts.outWidth > 0 && opts.outHeight > 0) {
                            if (opts.outHeight >= opts.outWidth) {
                                iv.getLayoutParams().width = (int) ((float) viewHeight / opts.outHeight * opts.outWidth);
                            } else {
                                iv.getLayoutParams().height = (int) ((float) viewWidth / opts.outWidth * opts.outHeight);
                            }
                        }
                        result = 1;
                    } catch (Exception e) {
                    }
                }
            }
        }// end fileNAme not empty
        return result;
    }

    /**
     * Opens the file in any app that handles "application/pdf". If no such app exists, it shows a
     * dialog with a clickable store link; LinkMovementMethod is needed for the link in the Html
     * text to respond to taps.
     */
    protected void readPdfViewer(File file) {
        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(path, "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showNoPdfReader = new android.app.AlertDialog.Builder(this);
            showNoPdfReader.setTitle(R.string.noPdfReader);
            showNoPdfReader.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            TextView view = new TextView(this);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setAutoLinkMask(Linkify.WEB_URLS);
            String content = I18nUtil.getStr(this, R.string.txt_TIPS_NO_PDF_VIEWER) + " <a href=\"https://play.google.com/store/apps/details?id=com.adobe.reader\">https://play.google.com/store/apps/details?id=com.adobe.reader</a>";
            view.setText(Html.fromHtml(content));

            MovementMethod m = LinkMovementMethod.getInstance();
            view.setMovementMethod(m);
            showNoPdfReader.setView(view);
            showNoPdfReader.show();
        }
    }

    /**
     * Builds "First Middle Last, Suffix". The middle name and the ", Suffix" part are left out
     * when empty; for example, with no middle name and no suffix it returns "First Last".
     */
    public static String getUserFullName(User user) {
        String suffix = "";
        if (StringUtil.isNotEmpty(user.getSuffix())) {
            suffix = ", " + user.getSuffix();
        }
        return StringUtil.isNotEmpty(user.getMiddleName()) ? user.getFirstName() + " " + user.getMiddleName() + " " + user.getLastName() + suffix
                : user.getFirstName() + " " + user.getLastName() + suffix;
    }

    /**
     * Appends the credentials after a comma and two spaces when present.
     */
    static protected String getUserNameCredentials(User user) {
        String titleText = getUserFullName(user);
        if (!StringUtil.isEmpty(user.getCredentials())) {
            titleText = String.format("%s,  %s", titleText, user.getCredentials());
        }
        return titleText;
    }

    /**
     * Line one is "Title, Organization", or whichever of the two is present. A second line with
     * title2 and organization2 is added in the same way. When only the second pair exists, the
     * result starts with a newline, for example "\nOrg2".
     */
    static protected String getUserTitles(User user) {
        String titleText = "";
        if (!StringUtil.isEmpty(user.getOrganization())) {
            if (!StringUtil.isEmpty(user.getTitle())) {
                titleText = String.format("%s, %s", user.getTitle(), user.getOrganization());
            } else {
                titleText = user.getOrganization();
            }
        } else if (!StringUtil.isEmpty(user.getTitle())) {
            titleText = user.getTitle();
        }
        if (!StringUtil.isEmpty(user.getOrganization2())) {
            if (!StringUtil.isEmpty(user.getTitle2())) {
                titleText = String.format("%s\n%s, %s", titleText, user.getTitle2(), user.getOrganization2());
            } else {
                titleText = String.format("%s\n%s", titleText, user.getOrganization2());
            }
        } else if (!StringUtil.isEmpty(user.getTitle2())) {
            titleText = String.format("%s\n%s", titleText, user.getTitle2());
        }
        return titleText;
    }

    /**
     * Joins title and title2 with a space. When only title2 is set, the result starts with a
     * space.
     */
    protected String getUserTitlesOnly(User user) {
        String titleText = "";
        if (!StringUtil.isEmpty(user.getTitle())) {
            titleText = user.getTitle();
        }
        if (!StringUtil.isEmpty(user.getTitle2())) {
            titleText = String.format("%s %s", titleText, user.getTitle2());
        }
        return titleText;
    }

    /**
     * Joins organization and organization2 with a space. As with the titles, a result with only
     * organization2 starts with a space.
     */
    protected String getUserOrgsOnly(User user) {
        String titleText = "";
        if (!StringUtil.isEmpty(user.getOrganization())) {
            titleText = user.getOrganization();
        }
        if (!StringUtil.isEmpty(user.getOrganization2())) {
            titleText = String.format("%s %s", titleText, user.getOrganization2());
        }
        return titleText;
    }

    // get the current conference
    protected void loadLocalConference() {
        // Keeps an already loaded conference. Only a null field is looked up, and the fallback
        // fills it when no current conference exists.
        if (conference == null) {
            conference = Configuration.findCurrentConference();
        }
        if (conference == null) {
            conference = Configuration.getFakeConference(ConfForApp.APP_CONF_NAME);
        }
    }

    // load user info stored in local private file
    protected void loadLocalUserIfNull() {
        // Restores a saved sign-in only when the first line of autoLogin.txt starts with "true"
        // and contains '#' after position 0. logoutClick writes "true#" or "false#", so for
        // "true#" indexOf('#') is 4 and the user id is read from userId.txt. On success the ticket
        // is read from ticket.txt and an "autologin" action is logged.
        if (user == null) {
            if (user == null) {
                try {
                    String autoLogin = Utilities.readLineFromFile(this, "autoLogin.txt");
                    if (!StringUtil.isEmpty(autoLogin) && autoLogin.startsWith("true")) {
                        Utilities.readLineFromFile(this, getResources().getString(
                                R.string.usernameFile));
                        int p = autoLogin.indexOf("#");
                        if (p > 0) {
                            // An unparsable userId.txt gives -1 before the lookup, and a lookup
                            // that finds no user leaves the field null for the fallback below.
                            user = Configuration.findUserById(StringUtil.parseInt(Utilities.readLineFromFile(this, "userId.txt"), -1));
                            ticket = "";
                            if (user != null) {
                                // autologin
                                ticket = Utilities.readLineFromFile(this, "ticket.txt");
                                Configuration.logAction("autologin", "" + user.getId(),
                                        getDeviceInfo());
                            }
                        }
                    }

                } catch (IOException e1) {
                }

                // Any failure above ends here, so the user is the anonymous one rather than null.
                if (user == null) {
                    user = getLocalUser();
                }
            }
        }
    }

    /**
     * The anonymous user: id 0, first name set to the localized "Anonymous" text and an empty last
     * name. Many checks elsewhere depend on its id being below 1.
     */
    protected User getLocalUser() {
        User user = new User();
        user.setId(0);
        user.setFirstName(I18nUtil.getStr(this, R.string.txt_Anonymous));
        user.setLastName("");
        return user;
    }

    /**
     * Build number sent in device info; "1" when ConfForApp.svnVersion is empty.
     */
    protected static String getAppSvnVersion() {
        String appSvnVerion = ConfForApp.svnVersion;
        if (StringUtil.isEmpty(appSvnVerion)) {
            appSvnVerion = "1";
        }
        return appSvnVerion;
    }

    /**
     * return device infomation string
     *
     * @return string
     */
    public static String getDeviceInfo() {
        Map<String, String> deviceInfoMaps = getDeviceInfoMap();
        String deviceInfoString = String.format("os=%s&model=%s&app=%s&version=%s&build=%s&ip=%s&agent=Android",
                deviceInfoMaps.get("os"), deviceInfoMaps.get("model"), deviceInfoMaps.get("app"),
                deviceInfoMaps.get("version"), deviceInfoMaps.get("build"), deviceInfoMaps.get("ip"));
        try {
            deviceInfoString = URLEncoder.encode(deviceInfoString, "UTF-8");
        } catch (Exception e) {
            Log.e("BaseActivity", "getDeviceInfo: " + e);
        }
        return deviceInfoString;
    }

    /**
     * Built once per process and reused. The did, version and ip values read on the first call
     * stay even if they change later, so a call before initialize has set did stores null for it.
     * "version" is versionName + "." + editionNum; for example, a versionName of X and edition 3
     * give "X.3". "ip" is the "ipServer" configuration value, or empty.
     */
    public static Map<String, String> getDeviceInfoMap() {
        if (deviceInfoMap != null) return deviceInfoMap;
        deviceInfoMap = new HashMap<String, String>();
        deviceInfoMap.put("did", did);
        deviceInfoMap.put("model", Build.MODEL);
        deviceInfoMap.put("os", Build.VERSION.RELEASE);
        deviceInfoMap.put("app", ConfForApp.APP_KEYNAME);
        deviceInfoMap.put("build", getAppSvnVersion());
        deviceInfoMap.put("version", versionName + "." + editionNum);
        String ip = "";
        try {
            String tmpIp = Configuration.findStringConfigByKey("ipServer");
            if (tmpIp != null) {
                ip = tmpIp;
            }
        } catch (Exception e) {
        }
        deviceInfoMap.put("ip", ip);
        return deviceInfoMap;
    }

    /**
     * Uses the telephony device id when available. When it is null, empty or the text "null", it
     * falls back to Settings.Secure.ANDROID_ID. The result is URL-encoded for use in requests; if
     * encoding fails, the raw value is kept.
     */
    protected String getEncodedDeviceId() {
        String deviceId = null;
        if (tm != null) {
            deviceId = tm.getDeviceId();
        }
        if (deviceId == null || deviceId.length() == 0 || deviceId.equals("null")) {
            deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        try {
            deviceId = URLEncoder.encode(deviceId, "UTF-8");
        } catch (Exception e) {
        }

        return deviceId;
    }

    /**
     * Tab navigation for every screen. It finishes the tracked screens, clears the old highlight,
     * logs the move, and starts the chosen tab's activity with FLAG_ACTIVITY_CLEAR_TOP. The
     * current tab-bar scroll position travels in the mbScrollX extra, so the next screen's bar
     * opens at the same offset.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup reports -1 when the check is cleared; only a real selection navigates.
        if (checkedId >= 1) {
            // Finishes every registered screen, possibly including this one; only the splash and
            // home screens stay.
            clearRunningActivity();

            // show the unchecked button
            RadioButton radioBtn = (RadioButton) this.findViewById(getCurrentRadioId());
            if (radioBtn != null) {
                ((RadioButton) this.findViewById(getCurrentRadioId())).setBackgroundResource(R.drawable.graybg25);
            }

            // Log the UserClickAction
            int fromRadioId = currentRadioId;
            // The tab being left is numbered 0 to 5 from the static currentRadioId, with unknown
            // ids counted as home. It is logged together with the new position.
            int lastTabId;
            if (fromRadioId == R.id.radioHome) {
                lastTabId = 0;
            } else if (fromRadioId == R.id.radioProgram) {
                lastTabId = 1;
            } else if (fromRadioId == R.id.radioAttendees) {
                lastTabId = 2;
            } else if (fromRadioId == R.id.radioExibitors) {
                lastTabId = 3;
            } else if (fromRadioId == R.id.radioMy) {
                lastTabId = 4;
            } else if (fromRadioId == R.id.radioMaps) {
                lastTabId = 5;
            } else {
                lastTabId = 0;
            }

            // show the current page
            Intent intent = new Intent();
            // The new screen reads this extra in getPositionXOfRadioId; the fromTabClick extra
            // below is set for the target screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.mbScrollX", sView.getScrollX());
            intent.putExtra("com.solnovik.confpal.c.activity.fromTabClick", true);
            int checkedRadioPosition;

            if (checkedId == R.id.radioHome) {
                currentRadioId = R.id.radioHome;
                checkedRadioPosition = 0;
                intent.setClass(this, HomeActivity.class);
            } else if (checkedId == R.id.radioProgram) {
                currentRadioId = R.id.radioProgram;
                checkedRadioPosition = 1;
                intent.setClass(this, ProgramActivity.class);
            } else if (checkedId == R.id.radioAttendees) {
                currentRadioId = R.id.radioAttendees;
                checkedRadioPosition = 2;
                intent.setClass(this, AttendeeGroupActivity.class);
            } else if (checkedId == R.id.radioExibitors) {
                currentRadioId = R.id.radioExibitors;
                checkedRadioPosition = 3;
                intent.setClass(this, ExhibitorGroupActivity.class);
            } else if (checkedId == R.id.radioMy) {
                currentRadioId = R.id.radioMy;
                checkedRadioPosition = 4;
                intent.setClass(this, MyActivity.class);
            } else if (checkedId == R.id.radioMaps) {
                // The maps branch does not update currentRadioId. When MapActivity initializes,
                // getCurrentRadioId highlights the home tab for it.
                checkedRadioPosition = 5;
                intent.setClass(this, MapActivity.class);
            } else {
                currentRadioId = R.id.radioHome;
                checkedRadioPosition = 0;
                intent.setClass(this, HomeActivity.class);
            }
            // Logged as "tab click" with details "from-to"; for example, moving from program to
            // exhibitors logs "1-3".
            Configuration.logAction("tab click", "" + lastTabId,
                    "" + lastTabId + "-" + checkedRadioPosition, getDeviceInfo());

            startActivity(intent);
        }
    }

    /**
     * runningActivities is static and shared by all instances; entries leave it here and when
     * their activity is destroyed.
     */
    protected void clearRunningActivity() {
        // finish only schedules the destruction, so onDestroy's remove runs later on the main
        // thread, after this loop and the clear, and does not change the list during iteration.
        for (Activity act : runningActivities) {
            if (act != null) {
                act.finish();
            }
        }
        runningActivities.clear();
    }

    /**
     * The scroll offset comes from the starting intent's mbScrollX extra. -999 marks a missing
     * extra and falls back to lastMBScrollX.
     */
    private int getPositionXOfRadioId() {
        int ret = -999;// no value
        if (thisIntent != null) {
            ret = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.mbScrollX", -999);
        }
        if (ret == -999) {
            ret = lastMBScrollX;
        }
        return ret;
    }

    /**
     * Maps indexes 0 to 8 to screen classes: the five tabs, then sessions, schedule, map and
     * notes. Any other index returns null. Indexes 1 to 4 also update the highlighted tab id.
     */
    protected Class<? extends Activity> getTabActivityByIndex(int index) {
        Class<? extends Activity> result = null;
        if (index == 0) {
            result = HomeActivity.class;
        } else if (index == 1) {
            currentRadioId = R.id.radioProgram;
            result = ProgramActivity.class;
        } else if (index == 2) {
            currentRadioId = R.id.radioAttendees;
            result = AttendeeGroupActivity.class;
        } else if (index == 3) {
            currentRadioId = R.id.radioExibitors;
            result = ExhibitorGroupActivity.class;
        } else if (index == 4) {
            currentRadioId = R.id.radioMy;
            result = MyActivity.class;
        } else if (index == 5) {
            result = MySessionActivity.class;
        } else if (index == 6) {
            result = MyScheduleActivity.class;
        } else if (index == 7) {
            result = MapActivity.class;
        } else if (index == 8) {
            result = MyNotesActivity.class;
        }
        return result;
    }

    /**
     * Tab number of this screen, 0 to 4, for the five main tab screens, and -1 for all others.
     * onResume uses it to load that tab's popover ads.
     */
    protected int getTabIndexByActivity() {
        int tabIndex = -1;
        if (this instanceof HomeActivity) {
            tabIndex = 0;
        } else if (this instanceof ProgramActivity) {
            tabIndex = 1;
        } else if (this instanceof AttendeeGroupActivity) {
            tabIndex = 2;
        } else if (this instanceof ExhibitorGroupActivity) {
            tabIndex = 3;
        } else if (this instanceof MyActivity) {
            tabIndex = 4;
        }
        return tabIndex;
    }

    /**
     * Chooses the highlighted tab from this screen's type and stores it in the static
     * currentRadioId. Screens not listed count as home.
     */
    private int getCurrentRadioId() {
        if (this instanceof HomeActivity
                || this instanceof HomeDetailKeynoteSpeakersActivity
                || this instanceof MapActivity
                || this instanceof HomeDetailWebActivity) {
            currentRadioId = R.id.radioHome;
        } else if (this instanceof ProgramActivity
                || this instanceof ProgramListActivity
                || this instanceof ProgramDetailActivity
                || this instanceof ProgramDetailPresentationWebActivity) {
            currentRadioId = R.id.radioProgram;
        } else if (this instanceof AttendeeDetailActivity
                || this instanceof AttendeeGroupActivity
                || this instanceof AttendeeListActivity
                || this instanceof ContactListActivity
                || this instanceof ChatListActivity) {
            currentRadioId = R.id.radioAttendees;
        } else if (this instanceof ExhibitorDetailActivity
                || this instanceof ExhibitorGroupActivity
                || this instanceof ExhibitorListActivity
                || this instanceof ProductDetailActivity) {
            currentRadioId = R.id.radioExibitors;
        } else if (this instanceof MyActivity
                || this instanceof MyScheduleActivity
                || this instanceof MySessionActivity
                || this instanceof MyNotesListActivity
                || this instanceof MyMeetingActivity
                || this instanceof PresentationListActivity) {
            currentRadioId = R.id.radioMy;
        } else {
            currentRadioId = R.id.radioHome;
        }
        return currentRadioId;
    }

    /**
     * Restores the tab bar's horizontal offset once after creation, keeping its vertical offset.
     * Later resumes leave the user's scrolling alone because the flag is cleared here.
     */
    protected Runnable restoreMenuBarScroll = new Runnable() {
        public void run() {
            if (sView != null && fromCreateForMenubar) {
                int x = getPositionXOfRadioId();
                int y = sView.getScrollY();
                sView.scrollTo(x, y);
            }
            fromCreateForMenubar = false;
        }
    };

    /**
     * With a date, the result is "<date>  <start>-<end>", followed by "\n<location>" when there is
     * a location. With only a location, it is "<location>", or "\n<location>" when minLines is 2.
     * With only a date and minLines 2, a leading newline is added, so callers get two lines. With
     * neither a date nor a location, it returns null.
     */
    protected String getSessionDateInfo(Session program, int minLines) {
        String result = null;
        if (program.getDate() != null) {
            result = String.format("%s  %s-%s",
                    TimeUtil.getReadableDate(program.getDateStr()),
                    TimeUtil.getStringForTime(program.getStartTime()),
                    TimeUtil.getStringForTime(program.getEndTime()).trim());
        }
        if (StringUtil.isNotEmpty(program.getLocName())) {
            if (result != null) {
                result = String.format("%s\n%s", result, program.getLocName());
            } else {
                if (minLines == 2) {
                    result = String.format("\n%s", program.getLocName());
                } else {
                    result = String.format("%s", program.getLocName());
                }
            }
        } else {
            if (result == null) {
                result = null;
            } else {
                if (minLines == 2) {
                    result = String.format("\n%s", result);
                }
            }
        }
        return result;
    }

    /**
     * Returns the start and end times joined by a hyphen, with a trailing space.
     */
    protected String getSessionTimeDate(Session program) {
        String result = String.format("%s-%s ",
                TimeUtil.getStringForTime(program.getStartTime()),
                TimeUtil.getStringForTime(program.getEndTime()),
                TimeUtil.getReadableDate(program.getDateStr()));
        return result;
    }

    /**
     * Location name, or "" when empty.
     */
    protected String getSessionLocation(Session program) {
        String result = "";
        if (StringUtil.isNotEmpty(program.getLocName())) {
            result = String.format("%s", program.getLocName());
        }
        return result;
    }

    /**
     * Handles only RQ_NOTE_UPDATE results. It shows the filled note icon when the user's note for
     * this object has a body, and the blank icon otherwise. The matching action item's icon is
     * stored as the drawable id in text form.
     */
    protected void onActivityResultForNote(int requestCode, int resultCode, String prefix, ImageView ivNote, int objectId, int type) {
        if (requestCode == Constants.RQ_NOTE_UPDATE) {
            // refresh the note icon
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(objectId, type, user.getId());
            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                ivNote.setImageResource(R.drawable.note);
                if (this.noteActionItem != null) {
                    this.noteActionItem.setIcon(R.drawable.note + "");
                }
            } else {
                ivNote.setImageResource(R.drawable.note_blank);
                if (this.noteActionItem != null) {
                    this.noteActionItem.setIcon(R.drawable.note_blank + "");
                }
            }
        }
    }

    /**
     * Serializes the user's profile fields to a JSON string. The organization goes out under the
     * key "company", and the address parts are passed through StringUtil.myTrim first.
     */
    protected String getProfileJsonData(User localUser) {
        Map<String, Object> tmpMap = new HashMap<String, Object>();
        tmpMap.put("userId", localUser.getId());
        tmpMap.put("email1", localUser.getEmail1());
        tmpMap.put("email2", localUser.getEmail2());
        tmpMap.put("company", localUser.getOrganization());
        tmpMap.put("title", localUser.getTitle());
        tmpMap.put("phone", localUser.getPhone());
        tmpMap.put("cellphone", localUser.getCellphone());
        tmpMap.put("url", localUser.getUrl());
        tmpMap.put("linkedin", localUser.getLinkedin());
        tmpMap.put("twitter", localUser.getTwitter());
        tmpMap.put("facebook", localUser.getFacebook());
        tmpMap.put("bio", localUser.getBio());

        tmpMap.put("addrStreet1", StringUtil.myTrim(localUser.getAddrStreet1()));
        tmpMap.put("addrStreet2", StringUtil.myTrim(localUser.getAddrStreet2()));
        tmpMap.put("addrCity", StringUtil.myTrim(localUser.getAddrCity()));
        tmpMap.put("addrState", StringUtil.myTrim(localUser.getAddrState()));
        tmpMap.put("addrZip", StringUtil.myTrim(localUser.getAddrZip()));
        tmpMap.put("addrCountry", StringUtil.myTrim(localUser.getAddrCountry()));
        String data = JSONUtil.getJSONObjectFromMapString(tmpMap).toString();
        return data;
    }

    /**
     * Signs the user out. It clears the connection-request and chat flags so those reload later,
     * sends a "delete" registration call, and resets the saved files. The user becomes the
     * anonymous one, and the ticket is emptied. LoadAConference and SwitchLoadingShowTask call
     * this from their background threads.
     */
    protected void logoutClick() {
        // logout
        mSP.edit().putBoolean("kConnRequestsLoaded", false).apply(); // force to reload connection requests
        // The first flag was applied in the line above.
        mSP.edit().putBoolean("kChatMessagesLoaded", false).apply(); // force to reload chat messages
        MyFirebaseInstanceIDService firebaseInstanceIDService = new MyFirebaseInstanceIDService();
        firebaseInstanceIDService.sendRegistrationToServer(this.getApplicationContext(), "delete");

        // for anonymous user
        try {
            // Keeps the auto-login choice. Only a file starting with "false" stays false, and a
            // missing or empty choice becomes "true#". Emptying ticket.txt and userId.txt stops
            // loadLocalUserIfNull from restoring this user.
            String autoLogin = Utilities.readLineFromFile(this, "autoLogin.txt");
            boolean checked = true;
            if (!StringUtil.isEmpty(autoLogin) && autoLogin.startsWith("false")) {
                checked = false;
            }
            Utilities.writeLineToFile(this, "autoLogin.txt", checked + "#");
            Utilities.writeLineToFile(this, "ticket.txt", "");
            Utilities.writeLineToFile(this, "userId.txt", "");
            user = getLocalUser();
            ticket = "";
        } catch (IOException e) {
        }
    }

    /**
     * Grid and single-image splash clicks pass the list item's ad on with dialog dismissal.
     */
    private void adItemOnClick(List<HashMap<String, Object>> mItemlist, int position) {
        Advertisement ad = (Advertisement) mItemlist.get(position).get("ad");
        adItemOnClick("splash click", ad, true);
    }

    /**
     * Ads whose clickable value is 0 do nothing. Without a matching exhibitor, an ad with a URL
     * opens in HomeDetailWebActivity with an empty title. With an exhibitor, a URL opens in
     * HomeDetailWebActivity with the exhibitor's name as title, and no URL opens
     * ExhibitorDetailActivity. Each navigation is logged under logType. When withDialog is true,
     * the shared adDlg is dismissed, so callers must pass true only while adDlg exists.
     */
    private void adItemOnClick(String logType, Advertisement ad, boolean withDialog) {
        if (ad.getClickable() != 0) {
            Exhibitor exhibitor = Configuration.loadExhibitorById(ad.getExhibitorId(), user.getId());
            if (exhibitor == null) {
                if (StringUtil.isAUrl(ad.getUrl())) {
                    //go to url
                    Intent intent = new Intent();
                    String content = ad.getUrl();
                    intent.putExtra("com.solnovik.confpal.c.activity.content", content);
                    intent.putExtra("com.solnovik.confpal.c.activity.originalContent", content);
                    Configuration.logAction(logType,
                            "" + ad.getId(), ad.getUrl(), getDeviceInfo());
                    intent.putExtra("com.solnovik.confpal.c.activity.title", "");
                    intent.setClass(this, HomeDetailWebActivity.class);
                    startActivity(intent);
                }
                if (withDialog) {
                    adDlg.dismiss();
                }
            } else {
                //go to exhibitor detail info
                Intent intent = new Intent();
                if (StringUtil.isAUrl(ad.getUrl())) {
                    String content = ad.getUrl();
                    intent.putExtra("com.solnovik.confpal.c.activity.content", content);
                    intent.putExtra("com.solnovik.confpal.c.activity.originalContent", content);
                    Configuration.logAction(logType,
                            "" + ad.getId(), ad.getUrl(), getDeviceInfo());
                    intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
                    intent.setClass(this, HomeDetailWebActivity.class);
                } else {
                    Configuration.logAction(logType,
                            "" + ad.getId(), "" + ad.getExhibitorId(), getDeviceInfo());
                    intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
                    intent.setClass(this, ExhibitorDetailActivity.class);
                }
                startActivity(intent);
                if (withDialog) {
                    adDlg.dismiss();
                }
            }
        }
    }

    /**
     * Builds the ad dialogs for Activity.showDialog. Both ids reuse adDlg and only swap its
     * content view. For dialogIdForAd, no splash ads gives null; otherwise the dialog shows one
     * weighted pick or a grid. For dialogIdForAdInToc, the popover chosen in onResume is shown, or
     * null when none was chosen.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Number of ad cells: 1 for the single-image layout, 4 for the grid.
        int adCellNum = 4;
        switch (id) {
            case Constants.dialogIdForAd:
                List<Advertisement> ads = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_SPLASH);
                if (ads.size() == 0) {
                    dialog = null;
                } else {
                    String ids = "";
                    for (Advertisement ad : ads) {
                        ids = ids + "," + ad.getId();
                    }
                    if (ids.length() > 0) {
                        ids = ids.substring(1);
                    }

                    if (adDlg == null) {
                        adDlg = new Dialog(this, R.style.TransparentNoTitle);
                    }

                    LayoutInflater inflater = adDlg.getLayoutInflater();
                    View jumpView = null;
                    int adNum = Configuration.findIntConfigByKey("splashScreenAds");
                    // A "splashScreenAds" value of 1 selects the single-ad layout; any other value
                    // gives the four-cell grid.
                    if (adNum == 1) {
                        adCellNum = 1;
                        jumpView = inflater.inflate(R.layout.ad_one, null);
                    } else {
                        adCellNum = 4;
                        jumpView = inflater.inflate(R.layout.ad, null);
                    }

                    adDlg.setContentView(jumpView);

                    final List<HashMap<String, Object>> mItemlist = new ArrayList<HashMap<String, Object>>();

                    if (adNum == 1) {
                        if (ads.size() > 0) {
                            int totalWeight = 0;
                            for (int i = 0; i < ads.size(); i++) {
                                totalWeight = totalWeight + ads.get(i).getWeight();
                            }

                            // Same weighted draw as the banner. Only the chosen ad gets a map
                            // entry, and it is logged as "splash display".
                            int randomIndex = 0;
                            if (ads.size() > 0) {
                                Random r = new Random();
                                randomIndex = r.nextInt(totalWeight);
                            }

                            int rangeLow = 0, rangeHigh = 0;
                            for (int i = 0; i < ads.size(); i++) {
                                rangeHigh = rangeHigh + ads.get(i).getWeight();
                                if (randomIndex >= rangeLow && randomIndex < rangeHigh) {
                                    Advertisement ad = ads.get(i);

                                    Configuration.logAction("splash display",
                                            "" + ad.getId(), ad.getDescription(), getDeviceInfo());

                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("ad", ad);
                                    // Missing image files are deleted from the records and
                                    // replaced by a bundled drawable id. The display code checks
                                    // whether "adIV" holds an Integer or a Bitmap.
                                    try {
                                        String filename = DataLoader.sgetImagePathVendor(ad.getP5PortraitImage());
                                        Bitmap bm = this.getImageBitmapFromSDCard(filename, 2048, 2048);
                                        if (bm == null) {
                                            Configuration.deleteOneImage(ad.getP5PortraitImage());
                                            map.put("adIV", R.drawable.exhibits);
                                        } else {
                                            map.put("adIV", bm);
                                        }
                                    } catch (Exception e) {
                                        // File not exist
                                    }
                                    mItemlist.add(map);
                                    break;
                                } else {
                                    rangeLow = rangeLow + ads.get(i).getWeight();
                                }
                            }
                        }
                    } else {
                        // The grid always has four cells and cycles through the ads with i % size.
                        // For example, two ads fill the cells as 0, 1, 0, 1. Each image is limited
                        // to 2048 / 4 = 512 pixels.
                        for (int i = 0; i < adCellNum; i++) {
                            Advertisement ad = ads.get(i % ads.size());
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("ad", ad);
                            try {
                                String filename = DataLoader.sgetImagePathVendor(ad.getP5PortraitImage());
                                Bitmap bm = this.getImageBitmapFromSDCard(filename, 2048 / adCellNum, 2048 / adCellNum);
                                if (bm == null) {
                                    //File not found
                                    Configuration.deleteOneImage(ad.getP5PortraitImage());
                                    map.put("adIV", R.drawable.exhibits);
                                } else {
                                    map.put("adIV", bm);
                                }
                            } catch (Exception e) {
                                // File not exist
                            }
                            mItemlist.add(map);
                        }
                    }

                    // The single cell uses the first list entry directly; the grid hands the list
                    // to ImageAdapter sized by the visible height.
                    if (adCellNum == 1) {
                        ImageView iv = (ImageView) jumpView.findViewById(R.id.adOneIV);
                        Object adIV = mItemlist.get(0).get("adIV");
                        if (adIV instanceof Integer) {
                            iv.setImageResource((Integer) adIV);
                        } else {
                            iv.setImageBitmap((Bitmap) adIV);
                        }
                        iv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                adItemOnClick(mItemlist, 0);
                            }
                        });

                    } else {
                        GridView gridview = (GridView) jumpView.findViewById(R.id.adGV);
                        int visibleHeight = this.getVisibleHeight();
                        ImageAdapter mAdaper = new ImageAdapter(this, mItemlist, visibleHeight);
                        gridview.setAdapter(mAdaper);
                        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                adItemOnClick(mItemlist, position);
                            }
                        });
                    }
                    dialog = adDlg;
                }
                break;
            case Constants.dialogIdForAdInToc:
                // Needs both the image name and the ad saved in onResume; without them, no dialog
                // is built.
                if (exhibitorImageForAdInToc == null || currentAdPopover == null) {
                    dialog = null;
                } else {
                    Configuration.logAction("ad display", "" + currentAdPopover.getId(),
                            currentAdPopover.getDescription(), getDeviceInfo());

                    if (adDlg == null) {
                        adDlg = new Dialog(this, R.style.TransparentNoTitle);
                    }
                    LayoutInflater inflater = adDlg.getLayoutInflater();
                    View jumpView = null;
                    jumpView = inflater.inflate(R.layout.ad_one, null);

                    adDlg.setContentView(jumpView);

                    ImageView iv = (ImageView) jumpView.findViewById(R.id.adOneIV);

                    try {
                        String filename = DataLoader.sgetImagePathVendor(exhibitorImageForAdInToc);
                        // Unlike the splash path, a missing popover image is not deleted; the
                        // bundled drawable is shown in its place.
                        Bitmap bm = this.getImageBitmapFromSDCard(filename, 2048, 2048);
                        if (bm == null) {
                            iv.setImageResource(R.drawable.exhibits);
                        } else {
                            iv.setImageBitmap(bm);
                        }

                        iv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                adItemOnClick("ad click", currentAdPopover, true);
                            }
                        });
                    } catch (Exception e) {
                        // File not exist
                    }
                    dialog = adDlg;
                }
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Height of the visible window frame. When it is not smaller than the display height, 40 is
     * subtracted; for example, 1920 becomes 1880.
     */
    protected int getVisibleHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        int fullHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        if (height >= fullHeight) {
            height -= 40;
        }
        return height;
    }

    @Deprecated
    protected void showAdDlg() {
        new Handler().post(new Runnable() {
            public void run() {
                Looper.prepare();
                showDialog(Constants.dialogIdForAd);
                Looper.loop();
            }
        });
    }

    /**
     * Lowercases the name and turns '-' into '_' before looking it up as a drawable in
     * ConfForApp.packageName; for example, "Star-Plus" becomes "star_plus". Empty input returns
     * -1, and Resources.getIdentifier returns 0 when no such drawable exists.
     */
    protected int getResIdByName(String icon) {
        int resID = -1;
        if (StringUtil.isNotEmpty(icon)) {
            String s = icon.toLowerCase();
            try {
                String s1 = s.replaceAll("-", "_");
                resID = getResources().getIdentifier(s1, "drawable", ConfForApp.packageName);

            } catch (Exception e) {
            }
        }
        return resID;
    }

    /**
     * Shows an ad dialog without starting a sync.
     */
    protected void showAdBase(int dialogId) {
        showAdBase(dialogId, false);
    }

    /**
     * Optionally starts ConfLoadingShowTask, unless a sync is already running. It then schedules a
     * one-shot timer that dismisses adDlg after getAdDialogMillis and shows the dialog. The timer
     * cancels itself after firing.
     */
    protected void showAdBase(int dialogID, boolean syncData) {
        if (syncData && !loadingInProgress) {
            new ConfLoadingShowTask().execute(conference.getId());
        }
        // dismiss the ad dialog after the configured time
        Timer timer = new Timer("showAdBase_" + getClass().getSimpleName());
        TimerTask task = new TimerTask() {
            public void run() {
                if (adDlg != null) {
                    adDlg.dismiss();
                }
                timer.cancel();
            }
        };
        int millis = getAdDialogMillis();
        timer.schedule(task, millis);
        showDialog(dialogID);
    }

    /**
     * "adDisplaySeconds" in milliseconds, with values below 1 treated as 5; for example, 3 gives
     * 3000 and 0 gives 5000.
     */
    private int getAdDialogMillis() {
        int secs = Configuration.findIntConfigByKey("adDisplaySeconds");
        if (secs < 1) {
            secs = 5;
        }
        return secs * 1000;
    }

    /**
     * With exactly one new conference, it offers a switch to it; getSwitchToLatestAlert returns
     * null for the conference already recorded as latest, and then nothing is shown. With several
     * new conferences, it offers the list. With none, it offers all conferences only when there is
     * no current conference or the current one has id 0.
     */
    protected void switchToANewConference(Context context) {
        List<Conference> newConferences = Configuration.findNewConferences();
        AlertDialog.Builder alert = null;
        if (newConferences.size() == 1) {
            alert = getSwitchToLatestAlert(context, newConferences.get(0));
            if (alert != null) {
                alert.show();
            }
        } else if (newConferences.size() > 1) {
            alert = getSelectAConferenceAlert(context, newConferences, Constants.NEW_CONFERENCE_LIST);
            if (alert != null) {
                alert.show();
            }
        } else {
            if (conference == null || conference.getId() == 0) {
                List<Conference> allConferences = Configuration.findAllConferences();
                alert = getChooseAConferenceAlert(context, allConferences, Constants.ALL_CONFERENCE_LIST);
                if (alert != null) {
                    alert.show();
                }
            }
        }
    }

    /**
     * Sleeps delay seconds on its own thread, then sends the stored scorecards. surveyOnclick
     * waits 60 seconds and the survey submit button uses 0. An interrupt only shortens the wait.
     */
    protected void sendScorecardInSingleThread(final int delay) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(delay * 1000);
                } catch (InterruptedException e) {
                }
                DataLoader.sendScorecards(getEncodedDeviceId());
            }
        }.start();
    }

    /**
     * Both builders are created once per screen: baseTips in initialize, showNoPdfReader in
     * readPdfViewer. Callers must set their own title, message and buttons, because earlier
     * settings stay on the builder.
     */
    protected AlertDialog.Builder showNoPdfReader;
    protected AlertDialog.Builder baseTips;

    /**
     * Shows baseTips and, when asked, centers the message text. The message TextView exists only
     * after show has created the dialog, so the lookup must come after show.
     */
    protected void baseTipsCenter(boolean alignCenter) {
        AlertDialog dialog = baseTips.show();
        if (alignCenter) {
            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            dialog.show();
        }
    }



    /**
     * Reads the file's EXIF orientation and rotates the bitmap by 90, 180 or 270 degrees to match.
     * For example, a 300x400 bitmap tagged ROTATE_90 comes back 400x300. Other values, including a
     * missing tag read as -1, return the bitmap unchanged, and so do a null or empty bitmap and an
     * empty path.
     */
    protected Bitmap getCorrectOrientationImage(String filePath, Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.getHeight() <= 0 || StringUtil.isEmpty(filePath)) {
            // nothing to rotate
        } else {
            ExifInterface exif = new ExifInterface(filePath);
            // change correct orientation of the bitmap
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_180 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            }
        }
        return bitmap;
    }

    /**
     * Version name from the package manager, or null if the lookup fails.
     */
    protected String getVersionName() {
        String versionName = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Parses R.string.edition as an int, or 0 when it is not a number. Device info appends it to
     * the version name.
     */
    protected int getEdition() {
        int edition = 0;
        try {
            edition = Integer.parseInt(getString(R.string.edition));
        } catch (Exception e) {
        }
        return edition;
    }

    /**
     * Wraps the trimmed text in a styled paragraph and loads it as HTML with no base URL, with
     * zoom disabled. Empty text leaves the WebView unchanged.
     */
    protected void loadWebViewContent(WebView webView, String text) {
        if (!StringUtil.isEmpty(text)) {
            String content = String.format("<p style='font-family:helvetica; font-size:11pt;'>%s</p>", StringUtil.myTrim(text));
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
        }
    }

    /**
     * ImageGetter for Html.fromHtml calls: numeric sources are drawable ids, and other names
     * resolve through imagesMap.
     */
    protected Html.ImageGetter getImageGetter() {
        return imageGetter;
    }

    /**
     * Html needs the returned drawable to have bounds, so they are set to its intrinsic size. A
     * non-numeric source not found in imagesMap gives null.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            int id;
            try {
                id = Integer.parseInt(source);
            } catch (Exception e) {
                // Lets see if we have a icon matching a few strings
                String name = StringUtil.getNameWithoutExt(source).toLowerCase();
                Integer drawableId = imagesMap.get(name);
                if (drawableId == null) return null;
                id = drawableId;
            }

            Drawable drawable = getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    // load all the User images
    protected void loadUserIcon(List<? extends User> users, String logPrefix) {
        // Requests each user's people image path. The returned path is not kept here, and a
        // failure for one user is ignored so the rest are still processed.
        if (users == null) return;
        for (int j = 0; j < users.size(); j++) {
            User userTmp = users.get(j);
            try {
                DataLoader.sgetImagePathPeople(userTmp);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Multiplies by the screen density; for example, 220 at density 2.0 gives 440. Before any
     * initialize, dm is null and the value comes back unchanged.
     */
    protected static int getDp(int pixels) {
        int dp = pixels;
        if (dm != null) {
            dp = (int) (pixels * dm.density);
        }
        return dp;
    }

    /**
     * The action popup is created on first use and reused. groupsAction is the list its adapter
     * shows, so subclasses fill this list before calling showWindowAction.
     */
    protected PopupWindow popupWindowAction;
    protected List<Category> groupsAction = new ArrayList<Category>();
    private GroupWithImgAdapter groupActionAdapter;
    private ListView lv_groupAction;

    /**
     * The popup is getDp(220) wide and is placed below parent, offset toward the screen's center.
     * For example, on a 1080-pixel screen with a 440-pixel popup the offset is 540 - 220 = 320.
     * Focusable plus a background drawable let a touch outside close it. A tap closes the popup
     * and passes the chosen Category to actionItemClick.
     */
    protected void showWindowAction(View parent) {
        if (popupWindowAction == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.group_list, null);
            lv_groupAction = (ListView) view.findViewById(R.id.lvGroup);
            groupActionAdapter = new GroupWithImgAdapter(this, groupsAction);
            lv_groupAction.setAdapter(groupActionAdapter);
            popupWindowAction = new PopupWindow(view, getDp(220),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindowAction.setFocusable(true);
        popupWindowAction.setOutsideTouchable(true);
        popupWindowAction.setBackgroundDrawable(new BitmapDrawable());

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindowAction.getWidth() / 2;

        popupWindowAction.showAsDropDown(parent, xPos, 0);

        // Refreshes the list because groupsAction may have changed since the popup was built.
        groupActionAdapter.notifyDataSetChanged();
        lv_groupAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (popupWindowAction != null) {
                    popupWindowAction.dismiss();
                }
                Category cate = groupsAction.get(position);
                actionItemClick(cate);
            }
        });
    }

    /**
     * No-op hook; subclasses override it to handle the chosen action item.
     */
    protected void actionItemClick(Category cate) {
    }

    /**
     * Builds the menu entry for an action id, with the icon stored as the drawable id in text
     * form. The favorite and schedule ids get only the id, and the note id gets only a label.
     * Unknown ids return null.
     */
    protected Category getActionItem(int actionId) {
        Category cate = new Category();
        cate.setId(actionId);
        if (actionId == Constants.ACTION_FAVORITE) {
        } else if (actionId == Constants.ACTION_CHECKIN) {
            cate.setIcon(R.drawable.todo + "");
        } else if (actionId == Constants.ACTION_NOTE) {
            cate.setDname(I18nUtil.getStr(this, R.string.txt_WriteNotes));
        } else if (actionId == Constants.ACTION_EMAIL) {
            cate.setIcon(R.drawable.mail + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_SendEmail));
        } else if (actionId == Constants.ACTION_CONTACT) {
            cate.setIcon(R.drawable.contacts + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_SendConnectionRequest));
        } else if (actionId == Constants.ACTION_MAP) {
            cate.setIcon(R.drawable.maps + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_Map));
        } else if (actionId == Constants.ACTION_NAVIGATION) {
            cate.setIcon(R.drawable.maps + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_Navigation));
        } else if (actionId == Constants.ACTION_SURVEY) {
            cate.setIcon(R.drawable.survey + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_Survey));
        } else if (actionId == Constants.ACTION_QUESTION) {
            cate.setIcon(R.drawable.question + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_AskQuestions));
        } else if (actionId == Constants.ACTION_SCHEDULE) {
        } else if (actionId == Constants.ACTION_MEETING) {
            cate.setIcon(R.drawable.handshake + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_MeetingRequest));
        } else if (actionId == Constants.ACTION_QRCODE) {
            cate.setIcon(R.drawable.qr + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_ExhibitorQRCode));
        } else if (actionId == Constants.ACTION_SHARE_ON_TWITTER) {
            cate.setIcon(R.drawable.twitter + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
        } else if (actionId == Constants.ACTION_CHAT) {
            cate.setIcon(R.drawable.chat + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_Chat));
        } else if (actionId == Constants.ACTION_EXPORT_CONTACT) {
            cate.setIcon(R.drawable.action + "");
            cate.setDname(I18nUtil.getStr(this, R.string.txt_ExportContact));
        } else {
            cate = null;
        }
        return cate;
    }

    /**
     * Fetches pending connection requests and posts a notification, but not when tabParam is 1.
     * One request names the sender and opens ContactListActivity for that attendee; several show
     * the count. Both use NOTICEID_REQUEST, so a newer notification replaces the older one. A null
     * list posts nothing.
     */
    protected void loadConnRequestAndAlert(int tabParam) {
        // check pending connection request, and display more information
        List<ConnRequest> connRequests = DataLoader.sloadConnRequest(user.getId());
        if (connRequests != null) {
            String msg;
            if (connRequests.size() == 1 && tabParam != 1) {
                User fromUser = Configuration.findUserById(connRequests.get(0).getFromUserId());
                msg = String.format(I18nUtil.getStr(this, R.string.txt_ConnectionRequestFrom), getUserFullName(fromUser));
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Attendee attendee = Configuration.findAttendeeByUserId(connRequests.get(0).getFromUserId());
                intent.putExtra("com.solnovik.confpal.c.activity.forRequest", 1);
                intent.putExtra("com.solnovik.confpal.c.activity.attendeeId", attendee.getId());
                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
                intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this,
                        R.string.txt_IncomingRequests));
                intent.setClass(this, ContactListActivity.class);
                PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                Notification baseNF = builder.setContentIntent(pd)
                        .setSmallIcon(R.drawable.icon)
                        .setTicker(msg)
                        .setAutoCancel(true)
                        .setContentTitle(msg)
                        .setContentText(connRequests.get(0).getPersonalMsg())
                        .setDefaults(Notification.DEFAULT_ALL).build();
                NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notifyManager.notify(Constants.NOTICEID_REQUEST, baseNF);
            } else if (connRequests.size() > 1 && tabParam != 1) {
                msg = String.format(I18nUtil.getStr(this, R.string.txt_NewConnectionRequests), connRequests.size());
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("com.solnovik.confpal.c.activity.forRequest", 1);
                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
                intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this,
                        R.string.txt_IncomingRequests));
                intent.setClass(this, ContactListActivity.class);
                PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                Notification baseNF = builder.setContentIntent(pd)
                        .setSmallIcon(R.drawable.icon)
                        .setTicker(msg)
                        .setAutoCancel(true)
                        .setContentTitle(I18nUtil.getStr(this, R.string.txt_NewRequests))
                        .setContentText(msg)
                        .setDefaults(Notification.DEFAULT_ALL).build();
                NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notifyManager.notify(Constants.NOTICEID_REQUEST, baseNF);
            }
        }
    }

    /**
     * Moves focus to the given layout, then hides the soft keyboard using the focused view's
     * window token. With no focused view, the token passed is null.
     */
    protected void hiddeIME(View loginLayout) {
        loginLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        IBinder windowToken = null;
        if (v != null) {
            windowToken = v.getWindowToken();
        }
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Text fields of the current survey page. initSurveyPage fills it and clearEditTextFocus walks
     * it.
     */
    protected List<EditText> editTexts = new ArrayList<EditText>();

    /**
     * Taking focus away fires each field's focus listener, which saves unsaved survey text.
     */
    protected void clearEditTextFocus() {
        for (EditText et : editTexts) {
            if (et != null) {
                et.clearFocus();
            }
        }
    }

    /**
     * Saves one survey answer. It marks the scorecard unsent, stores it, and re-reads it when it
     * has no id yet, so the new answer gets a scorecard id. It then writes an answer for the
     * indicator: the score for type 1, the choice mask for types 2 and 3, and the comment when msg
     * is given. A send is queued for 60 seconds later.
     */
    protected void surveyOnclick(Scorecard scorecard, SurveyIndicator curSurveyIndicatorTmp, int curScore,
                                 String msg, int choiceMask) {
        // check if is change
        boolean isChange = false;
        // In this class isValidScore accepts every value, so each call saves; a subclass can
        // narrow this by overriding isValidScore.
        if (isValidScore(curScore) || StringUtil.isNotEmpty(msg)) {
            isChange = true;
        }
        if (isChange) {
            // update scorecard
            scorecard.setSent(0);
            DataLoader.saveScorecard(scorecard);
            if (scorecard.getId() <= 0) {
                scorecard = DataLoader.findScorecard(scorecard);
            }

            // scorecardAnswer
            ScorecardAnswer curSa = null;
            // Each save starts a fresh answer with the N/A score, so a score, a mask and a comment
            // from separate clicks are stored as separate saves.
            if (curSa == null) {
                curSa = new ScorecardAnswer();
                curSa.setScorecardId(scorecard.getId());
                curSa.setIndicatorId(curSurveyIndicatorTmp.getIndicatorId());
                curSa.setScoreInt(Constants.SURVEY_ANSWER_SCORE_NA);
            }

            // 1: score
            if (curSurveyIndicatorTmp.getAnswerType() == 1) {
                if (isValidScore(curScore)) {
                    curSa.setScoreInt(curScore);
                }
            }

            // 2: single choice, 3: multiple choice
            if (curSurveyIndicatorTmp.getAnswerType() == 3
                    || curSurveyIndicatorTmp.getAnswerType() == 2) {
                curSa.setChoiceMask(choiceMask);
            }

            // The comment is copied only when present; this answer is then saved and a send is
            // queued.
            if (StringUtil.isNotEmpty(msg)) {
                curSa.setComment(msg);
            }
            // save to db
            DataLoader.saveScorecardAnswer(curSa);

            // send to server
            sendScorecardInSingleThread(60);
        }
    }

    /**
     * Hook for subclasses; this class accepts every score.
     */
    protected boolean isValidScore(int curScore) {
        return true;
    }



    /**
     * Fills the table with one title row and one answer row for each survey indicator, followed by
     * a submit row. It uses the stored scorecard when one exists, so earlier answers appear
     * preselected. Every control saves through surveyOnclick as soon as it changes, and tapping
     * the table hides the keyboard.
     */
    protected void initSurveyPage(final TableLayout table, Scorecard scorecardIn) {
        table.setOnClickListener(new View.OnClickListener() {
            // hide the keyboard
            public void onClick(View v) {
                clearEditTextFocus();
                hiddeIME(table);
            }
        });

        // Cleared first so only this page's text fields are tracked.
        editTexts.clear();

        Scorecard scorecardInDb = DataLoader.findScorecard(scorecardIn);
        final Scorecard scorecard = scorecardInDb != null ? scorecardInDb : scorecardIn;
        // get survey indicators
        List<SurveyIndicator> surveyIndicators = DataLoader.loadSurveyIndicators(scorecard.getSurveyId());
        for (int m = 0; m < surveyIndicators.size(); m++) {
            final TableRow titleRow = new TableRow(this);
            TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            fullWidth.setMargins(0, 0, 0, 0);
            final SurveyIndicator surveyIndicator = surveyIndicators.get(m);

            final WebView titleWV = new WebView(this);
            titleWV.setLayoutParams(fullWidth);
            loadWebViewContent(titleWV, surveyIndicator.getBody());
            titleRow.addView(titleWV);
            table.addView(titleRow);

            ScorecardAnswer sa = DataLoader.findScorecardAnswer(scorecard,
                    surveyIndicator.getIndicatorId());

            // answer types:
            // 1, score type
            // 2, single choice, radio type
            // 3, multi choice, checkbox type
            // 4, nothing displayed
            // 5, open, multi-line edittext
            final TableRow contentRow = new TableRow(this);
            // Answer rows use wrap-content params, while titles and full-width controls use the
            // fullWidth params above.
            TableRow.LayoutParams wrapContent = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            wrapContent.setMargins(0, 0, 0, 0);

            if (surveyIndicator.getAnswerType() == 1) {// 1)score
                // -99999->N/A
                if (surveyIndicator.getMaxScore() >= surveyIndicator
                        .getMinScore()
                        && isValidScore(surveyIndicator.getMinScore())) {

                    // Score rows are built only when maxScore is not below minScore. A row holds
                    // an N/A button followed by one button for each score from min to max.
                    LinearLayout lay = new LinearLayout(this); //a layer of layout
                    lay.setGravity(Gravity.CENTER_HORIZONTAL);
                    lay.setLayoutParams(fullWidth);
                    LinearLayout layInner = new LinearLayout(this);
                    layInner.setGravity(Gravity.CENTER_HORIZONTAL);
                    layInner.setLayoutParams(wrapContent);
                    int answeredScore = Constants.SURVEY_ANSWER_SCORE_NA;
                    if (sa != null) {
                        answeredScore = sa.getScoreInt();
                    }
                    // One button per score plus one for N/A; for example, min 1 and max 5 give 5 +
                    // 1 = 6 buttons.
                    final Button[] scoreBtns = new Button[surveyIndicator.getMaxScore()
                            - surveyIndicator.getMinScore() + 1 + 1];
                    // Side padding shares half of the screen width beyond 240 pixels among the
                    // buttons, capped at getDp(14). For example, 1080 pixels and 6 buttons give
                    // (1080 - 240) / 2 / 6 = 70, and at density 3.0 the cap of 42 applies.
                    int leftRightPadding = (dm.widthPixels - 240) / 2 / scoreBtns.length;
                    int maxPadding = getDp(14);
                    if (leftRightPadding > maxPadding) {
                        leftRightPadding = maxPadding;
                    }
                    int i = Constants.SURVEY_ANSWER_SCORE_NA;
                    List<Integer> validScores = new ArrayList<Integer>();
                    // N/A is added first, so it is the leftmost button.
                    validScores.add(Constants.SURVEY_ANSWER_SCORE_NA); // for N/A button
                    for (i = surveyIndicator.getMinScore(); i <= surveyIndicator.getMaxScore(); i++) {
                        validScores.add(i);
                    }
                    int counter = 0;
                    for (final Integer integer : validScores) {
                        i = integer;
                        final Button bt = new Button(this);
                        bt.setPadding(leftRightPadding, 12, leftRightPadding, 12);
                        scoreBtns[counter] = bt;
                        counter++;
                        if (i == Constants.SURVEY_ANSWER_SCORE_NA) {
                            bt.setText("N/A");
                        } else {
                            bt.setText("" + i);
                        }
                        // k fixes this button's score for its click listener. Clicking resets
                        // every button's background, highlights this one, and saves k.
                        final int k = i;
                        if (i == answeredScore) {
                            bt.setBackgroundResource(R.drawable.graybg25_narrow);
                        } else {
                            bt.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
                        }
                        bt.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // set bkg, delete old selection
                                for (Button btn : scoreBtns) {
                                    btn.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
                                }
                                // set current selection
                                bt.setBackgroundResource(R.drawable.graybg25_narrow);

                                surveyOnclick(scorecard, surveyIndicator, k, null, 0);
                            }
                        });
                        layInner.addView(bt);

                        LinearLayout.LayoutParams btLayout = (LinearLayout.LayoutParams)
                                bt.getLayoutParams();
                        // Every button after the first gets a 2-pixel left margin.
                        if (counter != 1) {
                            btLayout.leftMargin = 2;
                        }
                    }
                    lay.addView(layInner);
                    layInner.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                    contentRow.addView(lay);
                }
            } else if (surveyIndicator.getAnswerType() == 2) {
                // single choice radio buttons
                int checkedId = -1;
                // Single choice: a radio button per choice. The stored answer's mask selects the
                // button whose choice mask overlaps it.
                List<SurveyIndicatorChoice> choices = surveyIndicator.getChoices();
                if (choices != null && choices.size() > 0) {
                    RadioGroup rg = new RadioGroup(this);
                    rg.setOrientation(RadioGroup.VERTICAL);
                    rg.setLayoutParams(fullWidth);
                    rg.setPadding(4 * 5, 0, 0, 0);
                    int rbId = 0;
                    RadioButton rb;
                    for (SurveyIndicatorChoice choice : choices) {
                        rb = new RadioButton(this);
                        rb.setText(choice.getLabel());
                        rb.setTextColor(Color.BLACK);
                        rb.setTag(choice);
                        // Radio ids are the choice positions 0, 1, 2 and so on. The listener maps
                        // the checked id back to its button in this group and reads the choice
                        // from the tag.
                        rb.setId(rbId);
                        if (sa != null
                                && (sa.getChoiceMask() & choice.getMask()) > 0) {
                            // select this choice
                            checkedId = rbId;
                        }
                        rbId++;
                        rg.addView(rb);
                    }
                    contentRow.addView(rg);
                    // Called before the listener is attached, so the preselection does not save an
                    // answer. -1 clears the selection when nothing was stored.
                    rg.check(checkedId);// set default checked
                    rg
                            .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        RadioGroup radioGroup, int checkedRBId) {
                                    if (checkedRBId != -1) { // not uncheck
                                        RadioButton rb = (RadioButton) radioGroup.findViewById(checkedRBId);
                                        int mask = ((SurveyIndicatorChoice) rb.getTag()).getMask();
                                        surveyOnclick(scorecard, surveyIndicator, 0, null, mask);
                                    }
                                }
                            });
                }//end single-c
            } else if (surveyIndicator.getAnswerType() == 3) {
                // multiple choice checkboxes
                List<SurveyIndicatorChoice> choices = surveyIndicator
                        .getChoices();
                // Multiple choice: one checkbox per choice, each checked when its mask overlaps
                // the stored mask. Listeners are attached after the initial setChecked, so
                // preselection does not save.
                if (choices != null && choices.size() > 0) {
                    LinearLayout lay = new LinearLayout(this); //a layer of layout
                    lay.setOrientation(LinearLayout.VERTICAL);
                    lay.setLayoutParams(fullWidth);
                    LinearLayout layInner;
                    final CheckBox[] cbs = new CheckBox[choices.size()];
                    int counter = 0;
                    for (SurveyIndicatorChoice choice : choices) {
                        layInner = new LinearLayout(this);
                        layInner.setPadding(4 * 5, 0, 0, 0);
                        layInner.setLayoutParams(wrapContent);
                        CheckBox cb = null;
                        cb = new CheckBox(this);
                        cb.setText(choice.getLabel());
                        cb.setTextColor(Color.BLACK);
                        if (sa != null
                                && (sa.getChoiceMask() & choice.getMask()) > 0) {
                            // select this choice
                            cb.setChecked(true);
                        }

                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                // merge all selected choices, for indicator
                                int mask = 0;
                                // ORs the masks of all checked boxes; for example, with masks 1, 2
                                // and 4 and the first and third checked, the mask is 5.
                                for (CheckBox cbTmp : cbs) {
                                    if (cbTmp.isChecked()) { // merge all checked choices
                                        mask |= ((SurveyIndicatorChoice) cbTmp.getTag()).getMask();
                                    }
                                }

                                surveyOnclick(scorecard, surveyIndicator, 0, null, mask);
                            }
                        });
                        cb.setTag(choice);
                        cbs[counter] = cb;
                        counter++;
                        layInner.addView(cb);
                        lay.addView(layInner);
                    }//end FORLOOP
                    contentRow.addView(lay);
                }//end Multi-c

            } else if (surveyIndicator.getAnswerType() == 5) {
                // open text, multi-line edittext
                final EditText comments = new EditText(this);

                // Open text: three lines, prefilled with the stored comment. It saves the trimmed
                // text when the field loses focus.
                editTexts.add(comments);
                comments.setLines(3);
                comments.setGravity(Gravity.TOP);
                comments.setLayoutParams(fullWidth);
                comments.setText("");
                if (sa != null) {
                    comments.setText(sa.getComment());
                }
                comments
                        .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    surveyOnclick(scorecard, surveyIndicator, 0, StringUtil.getTextStringTrim(comments), 0);
                                }
                            }
                        });
                contentRow.addView(comments);
            } else if (surveyIndicator.getAnswerType() == 4) {
            }
            table.addView(contentRow);
        }// end of row1.0

        // Submit row: the button saves, closes the page and sends right away.
        final TableRow submitRow = new TableRow(this);
        TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        fullWidth.setMargins(0, 0, 0, 0);
        submitRow.setGravity(Gravity.CENTER);

        Button submitButton = new Button(this);
        submitButton.setText(I18nUtil.getStr(this, R.string.btn_submit));
        submitButton.setTypeface(Typeface.DEFAULT_BOLD);
        submitButton.setTextColor(Color.BLACK);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
        submitButton.setClickable(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing focus first fires the text fields' save before the page closes and the
                // scorecards are sent.
                clearEditTextFocus();
                onBackPressed();
                Configuration.logAction("survey submission",
                        scorecard.getSurveyId() + "", scorecard.getObjectType() + "-" + scorecard.getObjectId(),
                        getDeviceInfo());
                sendScorecardInSingleThread(0);
            }
        });
        submitRow.addView(submitButton);
        table.addView(submitRow);
    }// end UpdateScore

    /**
     * One-off OK dialog with no title, separate from baseTips, so it leaves baseTips unchanged.
     */
    protected void showSimpleDialog(String message) {
        AlertDialog.Builder simpleTips = new AlertDialog.Builder(this);
        simpleTips.setTitle(null);
        simpleTips.setMessage(message);
        simpleTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        simpleTips.show();
    }

    /**
     * An anonymous user is asked to sign in when "slideDownloadNeedLogin" is set, and nothing is
     * downloaded. Otherwise an attachment id below 1 shows a toast. A valid id shows loadingDialog
     * and starts LoadingPdfShowTask, which dismisses that same field and opens the PDF.
     */
    protected void slideDownload(Presentation slide, ImageView imageView) {
        if (user.getId() < 1) {
            final AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
            selectTip.setTitle(null);
            final boolean slideDownloadNeedLogin = Configuration.findBoolConfigByKey("slideDownloadNeedLogin");
            if (slideDownloadNeedLogin) {
                selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToDownloadSlides));
                selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJustFinishLogin");
                        intent.setClass(BaseActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
                selectTip.show();
                return; // never go to the next block
            }
        }

        if (slide.getAttachmentlistId() < 1) {
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TIPS_NO_FILE_IN_DB),
                    Toast.LENGTH_LONG).show();
        } else {
            // Must be assigned before the task starts, since its onPostExecute dismisses this
            // field.
            loadingDialog = getNewLoadingDialog();
            loadingDialog.show();
            Object[] localParams = new Object[]{slide, imageView};
            new LoadingPdfShowTask().execute(localParams);
            // Log the UserClickAction
            Configuration.logAction("slide download",
                    "" + slide.getAttachmentlistId(), slide.getSubject(), getDeviceInfo());
        }
    }

    /**
     * Date from the conference start date plus the slot's from time, then ", from - to" with times
     * in seconds.
     */
    protected String getTimeStr(Slot data) {
        String timeStr = TimeUtil.getDateStr(TimeUtil.caculateDate(
                conference.getFromDateDate(), data.getFromTime()));
        timeStr += ", ";
        timeStr += TimeUtil.getStringForTimeInSeconds(data.getFromTime());
        timeStr += " - ";
        timeStr += TimeUtil.getStringForTimeInSeconds(data.getToTime());
        return timeStr;
    }

    /**
     * Builds the QR generator URL with JSON data; for example, type 2, id 15 and conference 7 give
     * data={"type":2,"id":15,"conf":7}. The whole URL is then URL-encoded so it can be passed as
     * one parameter; if encoding fails, the raw string is returned.
     */
    protected String generateQRCodeString(int type, int id) {
        String urlString = Constants.get_SERVER_ROOT() + Constants.URL_PREFIX_GEN_QRCODE;
        String result = String.format("%s?data={\"type\":%d,\"id\":%d,\"conf\":%d}&app=%s://%s", urlString, type, id,
                conference.getId(), ConfForApp.APP_KEYNAME.toLowerCase(), "com.solnovik.agendapop");
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Configured "confLabel", or the localized default when it is empty.
     */
    protected String getConfLabel() {
        String label = Configuration.findStringConfigByKey("confLabel");
        if (StringUtil.isEmpty(label)) {
            label = I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES);
        }
        return label;
    }

    /**
     * Configured "allTracksLabel", or null when empty, so callers can fall back themselves.
     */
    protected String getAllTracksLabel() {
        String label = Configuration.findStringConfigByKey("allTracksLabel");
        if (StringUtil.isEmpty(label)) {
            label = null;
        }
        return label;
    }

    /**
     * Configured "tracksLabel", or the localized default; static so callers without an activity
     * can pass a Context.
     */
    public static String getTracksLabel(Context ctx) {
        String label = Configuration.findStringConfigByKey("tracksLabel");
        if (StringUtil.isEmpty(label)) {
            label = I18nUtil.getStr(ctx, R.string.txt_LABEL_DEFAULT_TRACKS);
        }
        return label;
    }

    protected String getTracksLabel() {
        return getTracksLabel(this);
    }

    /**
     * A negative data version means the conference's data is not available, and only a toast is
     * shown. Otherwise a non-cancelable loading dialog stays up while SwitchLoadingShowTask runs,
     * and that task dismisses it.
     */
    protected void switchConf(Conference data) {
        if (data.getDataVersion() < 0) {
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_ConferenceDataNA), Toast.LENGTH_LONG).show();
        } else {
            confSwitchLoadingDialog = getNewLoadingDialog();
            confSwitchLoadingDialog.setCancelable(false);
            confSwitchLoadingDialog.show();
            new BaseActivity.SwitchLoadingShowTask().execute(data);
        }
    }

    /**
     * Returns null when this conference is the one SwitchLoadingShowTask last saved as
     * "kLatestconfId"; -9 is the default when nothing is saved. Both answers mark all conferences
     * old, so they stop counting as new. "Yes" also switches.
     */
    protected AlertDialog.Builder getSwitchToLatestAlert(Context context, final Conference data) {
        AlertDialog.Builder switchToLatestAlert;
        int kLatestconfId = mSP.getInt("kLatestconfId", -9);
        if (data.getId() == kLatestconfId) { // no prompt for the latest event anymore
            switchToLatestAlert = null;
        }else {
            switchToLatestAlert = new AlertDialog.Builder(context);
            switchToLatestAlert.setTitle(String.format(I18nUtil.getStr(this, R.string.txt_Title_New_Event), data.getName()));
            switchToLatestAlert.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_Switch_Conference));
            switchToLatestAlert.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Configuration.markAllConferencesOld();
                    dialog.dismiss();
                }
            });
            switchToLatestAlert.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switchConf(data);
                    Configuration.markAllConferencesOld();
                }
            });
        }
        return switchToLatestAlert;
    }

    /**
     * The list type chooses the title: new conferences or all conferences, each with the count. OK
     * opens ConferenceListActivity with that list type.
     */
    protected AlertDialog.Builder getChooseAConferenceAlert(final Context context, final List< Conference > conferences, final int listType){
        AlertDialog.Builder chooseAConferenceAlert = new AlertDialog.Builder(context);
        if(listType == Constants.NEW_CONFERENCE_LIST) {
            chooseAConferenceAlert.setTitle(String.format(I18nUtil.getStr(context, R.string.txt_Title_NewEventsFound), conferences.size()));
            chooseAConferenceAlert.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_PleaseChooseAnEvent)));
        }else {
            chooseAConferenceAlert.setTitle(String.format(I18nUtil.getStr(context, R.string.txt_Title_EventsFound), conferences.size()));
            chooseAConferenceAlert.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_PleaseChooseAnEvent)));
        }
        chooseAConferenceAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.list_type", listType);
                intent.setClass(context, ConferenceListActivity.class);
                startActivity(intent);
            }
        });
        return chooseAConferenceAlert;
    }

    /**
     * Asks whether to switch among several new conferences. "No" marks them all old, and "Yes"
     * opens ConferenceListActivity with the list type.
     */
    protected AlertDialog.Builder getSelectAConferenceAlert(final Context context, final List<Conference> conferences, final int listType) {
        AlertDialog.Builder selectAConferenceAlert = new AlertDialog.Builder(context);
        selectAConferenceAlert.setTitle(String.format(I18nUtil.getStr(context, R.string.txt_Title_NewEventsFound), conferences.size()));
        selectAConferenceAlert.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_DoYouWantToSwitch)));
        selectAConferenceAlert.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Configuration.markAllConferencesOld();
                dialog.dismiss();
            }
        });
        selectAConferenceAlert.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.list_type", listType);
                intent.setClass(context, ConferenceListActivity.class);
                startActivity(intent);
            }
        });
        return selectAConferenceAlert;
    }

    /**
     * Posts a connection request from the signed-in user to toUserId with the URL-encoded message.
     * The URL is the request prefix plus the conference id and the encoded device info. The reply
     * goes to sendConnRequestCompleted or sendConnRequestFailed through the reflective handles,
     * and any exception while building the request is only logged.
     */
    protected void sendDirectConnRequest(String action, int toUserId, String message) {
        String msg = message;
        try {
            msg = URLEncoder.encode(msg, "UTF-8");
        } catch (Exception e) {
        }
        String url;
        if ("connect".equals(action)) {
        }
        url = String.format(Constants.URL_PREFIX_SEND_CONN_REQUEST_CONNECT + conference.getId() + "&%s",
                getDeviceInfo());

        try {
            ConfpalListenerWithMethod<SimpleResult> listener = new ConfpalListenerWithMethod<SimpleResult>(this,
                    Constants.JSON_RESPONSE_OBJECT, "message", SimpleResult.class, Constants.TS_ID_NO_NEED, sendConnRequestCompletedMethod(),
                    sendConnRequestFailedMethod());
            ConfpalParameters params = new ConfpalParameters();
            params.add("msg", msg);
            params.add("fmuserid", user.getId());
            params.add("touserid", toUserId);

            AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
        } catch (Exception e) {
            Log.e("BaseActivity", "sendClick exception: " + e.getMessage());
        }
    }

    /*
     * business card action
     */
    @SuppressWarnings("unchecked")
    public static Method sendConnRequestCompletedMethod() throws NoSuchMethodException {
        if (sendConnRequestCompletedMethod != null) {
            return sendConnRequestCompletedMethod;
        }
        Class<BaseActivity> c = BaseActivity.class;
        Class[] cArg = new Class[1];
        cArg[0] = Object.class;
        sendConnRequestCompletedMethod = c.getDeclaredMethod("sendConnRequestCompleted", cArg);
        return sendConnRequestCompletedMethod;
    }

    @SuppressWarnings("unchecked")
    public static Method sendConnRequestFailedMethod() throws NoSuchMethodException {
        if (sendConnRequestFailedMethod != null) {
            return sendConnRequestFailedMethod;
        }
        Class<BaseActivity> c = BaseActivity.class;
        Class[] cArg = new Class[1];
        cArg[0] = ConfpalException.class;
        sendConnRequestFailedMethod = c.getDeclaredMethod("sendConnRequestFailed", cArg);
        return sendConnRequestFailedMethod;
    }

    /**
     * A missing result or message shows the failure tip. Otherwise a signed-in user's contacts and
     * requests are reloaded before the server message is shown.
     */
    public void sendConnRequestCompleted(Object obj) {
        SimpleResult simpleResult = (SimpleResult) obj;
        if (simpleResult == null || simpleResult.getMessage() == null) {
            baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BusinessCardSentFailed));
            baseTips.setTitle("");
            baseTips.show();
        } else {
            if (user.getId() > 0) {
                new BaseActivity.LoadContactAndConnRequest().execute(simpleResult);
            }
        }
    }

    /**
     * Logs the error and shows the localized failure text in baseTips.
     */
    public void sendConnRequestFailed(ConfpalException e) {
        Log.e("BaseActivity", "sendConnRequestFailed: " + e.getMessage());
        baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BusinessCardSentFailed));
        baseTips.setTitle("");
        baseTips.show();
    }

    /**
     * True only when the intent asked for a direct contact and a user is signed in.
     */
    protected boolean getDirectContacted() {
        return thisIntent != null
                && thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.directContacted", false)
                && user.getId() > 0;
    }

    /**
     * Exports a stored user to the device contacts in one batch. The first operation inserts a raw
     * contact with no account. Every later row refers back to it through getOpsBuilder(0), so that
     * insert must stay at index 0 of ops. Empty phone, e-mail, address and web fields are skipped.
     * The photo is added last when it can be decoded. The final tip reports done, or failure
     * without centering. An unknown userId shows nothing.
     */
    protected void exportDirectly(int userId) {
        String tips = I18nUtil.getStr(this, R.string.btn_done);
        User viewedUser = Configuration.findUserById(userId);
        if (viewedUser != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // back reference index of the inserted raw contact
            int rawContactInsertIndex = 0;
            // Back-reference index of the raw contact insert in ops, not a stored contact id.
            long rawContactId = rawContactInsertIndex;
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
            ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.GIVEN_NAME, viewedUser.getFirstName())
                    .withValue(StructuredName.FAMILY_NAME, viewedUser.getLastName()).build());
            ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, "Added at " + conference.getName()).build());
            ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, viewedUser.getOrganization())
                    .withValue(Organization.TITLE, viewedUser.getTitle())
                    .withValue(Organization.TYPE, Organization.TYPE_WORK).build());
            if (StringUtil.isNotEmpty(viewedUser.getPhone())) {
                ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, viewedUser.getPhone()).withValue(Phone.TYPE, Phone.TYPE_WORK).build());
            }
            if (StringUtil.isNotEmpty(viewedUser.getCellphone())) {
                ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, viewedUser.getCellphone()).withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                        .build());
            }

            if (StringUtil.isNotEmpty(viewedUser.getEmail1())) {
                ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.DATA, viewedUser.getEmail1()).withValue(Email.TYPE, Email.TYPE_WORK).build());
            }
            if (StringUtil.isNotEmpty(viewedUser.getEmail2())) {
                ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.DATA, viewedUser.getEmail2()).withValue(Email.TYPE, Email.TYPE_HOME).build());
            }
            if (StringUtil.isNotEmpty(viewedUser.getAddrStreet1())) {
                String street = viewedUser.getAddrStreet1();
                if (StringUtil.isNotEmpty(viewedUser.getAddrStreet2())) {
                    street = street + ", " + viewedUser.getAddrStreet2();
                }
                ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.STREET, street)
                        .withValue(StructuredPostal.CITY, viewedUser.getAddrCity())
                        .withValue(StructuredPostal.REGION, viewedUser.getAddrState())
                        .withValue(StructuredPostal.POSTCODE, viewedUser.getAddrZip())
                        .withValue(StructuredPostal.COUNTRY, viewedUser.getAddrCountry())
                        .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
                        .build());
            }

            if (StringUtil.isNotEmpty(viewedUser.getUrl())) {
                ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                        .withValue(Website.URL, viewedUser.getUrl())
                        .withValue(Website.TYPE, Website.TYPE_HOMEPAGE)
                        .build());
            }
            if (StringUtil.isNotEmpty(viewedUser.getLinkedin())) {
                ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                        .withValue(Website.URL, viewedUser.getLinkedin())
                        .withValue(Website.TYPE, Website.TYPE_PROFILE)
                        .build());
            }
            if (StringUtil.isNotEmpty(viewedUser.getFacebook())) {
                ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                        .withValue(Website.URL, viewedUser.getFacebook())
                        .withValue(Website.TYPE, Website.TYPE_HOME)
                        .build());
            }

            // photo is the last one
            Bitmap photo = null;
            // Decoded with a width limit of getDp(120), then stored as PNG bytes.
            try {
                String filePath = DataLoader.sgetImagePathPeople(viewedUser);
                photo = BaseActivity.setImageBitmapFromSDCard(null, filePath, 120, 150);
            } catch (Exception e) {
            }

            if (photo != null && photo.getHeight() > 0) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    ops.add(getOpsBuilder(rawContactId).withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                            .withValue(Photo.PHOTO, baos.toByteArray()).build());
                }catch (Exception e){
                    Log.e("BaseActivity", "Export address booker, uid: " + viewedUser.getId() + ",photo ex:" + e);
                }
            }

            // start the operations.
            boolean alignCenter = true;
            try {
                // applyBatch runs every operation against the contacts provider; any exception is
                // logged and only changes the tip text.
                this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                Log.e("BaseActivity", "Export address booker, uid: " + viewedUser.getId() + ",ex:" + e);
                tips = I18nUtil.getStr(this, R.string.txt_ExportContactFailed);
                alignCenter = false;
            }
            baseTips.setTitle(null);
            baseTips.setMessage(tips);
            baseTipsCenter(alignCenter);
        }
    }

    /**
     * New data-row insert whose RAW_CONTACT_ID is filled from the result of the operation at the
     * given index in the same batch.
     */
    private ContentProviderOperation.Builder getOpsBuilder(long rawContactId) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID,
                (int) rawContactId);
    }

    /**
     * Finds activities that accept a text/plain ACTION_SEND and targets the first one whose
     * package starts with com.twitter.android. If there is none, only a toast is shown. The share
     * is logged before the app opens.
     */
    protected void sendToTwitter(final String msg) {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        boolean resolved = false;

        PackageManager pm = getPackageManager();
        final List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if (resolved) {
            // Log the UserClickAction
            Configuration.logAction("share on twitter", "0", msg, getDeviceInfo());
            startActivity(intent);
        } else {
            // twitter app not found
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TwitterAppNotFound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The launch intent only checks whether the Facebook app is installed; the share itself is a
     * text/plain ACTION_SEND limited to that package.
     */
    protected void sendToFacebook(final String msg) {

        String facebookPackage = "com.facebook.katana";
        Intent intent = this.getPackageManager().
                getLaunchIntentForPackage(facebookPackage);
        if (intent != null) {
            Intent shareIntent = new Intent();
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage(facebookPackage);
            // Log the UserClickAction
            Configuration.logAction("share on facebook", "0", msg, getDeviceInfo());

            startActivity(shareIntent);

        } else {
            // facebook app not found
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_FacebookAppNotFound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after a successful connection request. It reloads contacts and requests off the main
     * thread, then shows the server message.
     */
    protected class LoadContactAndConnRequest extends AsyncTask<SimpleResult, Integer, Integer> {
        SimpleResult card = null;

        protected Integer doInBackground(SimpleResult... params) {
            this.card = params[0];
            // refresh cache
            DataLoader.sloadContact(user.getId());
            DataLoader.sloadConnRequest(user.getId());
            return null;
        }

        /**
         * Replaces baseTips' OK handler with one that finishes this screen. Later shows of
         * baseTips on this screen keep that handler.
         */
        protected void onPostExecute(Integer noUse) {
            baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BaseActivity.this.finish();
                    dialog.dismiss();
                }
            });
            baseTips.setMessage(card.getMessage());
            baseTips.setTitle("");
            baseTips.show();
        }
    }

    // load conference
    protected class LoadAConference extends AsyncTask<Object, Integer, Integer> {

        /**
         * LoadAConference switches the current conference: it clears the local data, marks the
         * chosen one current, signs out, and loads its data. On success it opens HomeActivity on
         * top with CLEAR_TOP and marks all conferences old. This field holds the dialog passed in
         * as the second parameter, which every outcome dismisses.
         */
        ProgressDialog loadingDialog = null;

        /**
         * localParams[0] is the Conference and [1] the ProgressDialog to close. -11 means no
         * network and -1 a failed load.
         */
        @Override
        protected Integer doInBackground(Object... localParams) {
            try {
                loadingDialog = (ProgressDialog) localParams[1];
                if (!Utilities.isConnect(BaseActivity.this)) {
                    return Constants.ERROR_NO_NETWORK;
                }
                Conference data = (Conference) localParams[0];

                // The order matters: local data is cleared before the new conference is made
                // current and loaded.
                Configuration.cleanConferenceData();
                Configuration.makeConferenceCurrent(data.getId());
                conference = data;

                // Switching also signs out and forces the user id to 0.
                logoutClick();
                user.setId(0);

                DataLoader.sloadCurrentConferenceData(getDeviceInfo(), data, data.getCid(), 0, 0);
            } catch (Exception e) {
                return -1;
            }
            return 0;
        }

        /**
         * Success is tested with result >= 0, so the error codes can reach the other branches only
         * if they are negative.
         */
        protected void onPostExecute(Integer result) {
            if (result >= 0) {
                loadingDialog.dismiss();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(BaseActivity.this, HomeActivity.class);
                startActivity(intent);
                // update all the conferences to be not new
                Configuration.markAllConferencesOld();
            } else if (result == Constants.ERROR_NO_NETWORK) {
                loadingDialog.dismiss();
                showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_NETWORK));
            } else {
                loadingDialog.dismiss();
                showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_UNSUCCESSFUL));
            }
        }
    }

    /**
     * Background conference sync started by showAdBase. It refreshes the static conference when
     * the load returns one, and then offers a switch if new conferences were found. The
     * loadingInProgress flag is set while it runs and cleared on both success and exception.
     */
    private class ConfLoadingShowTask extends AsyncTask<Integer, Integer, Integer> {
        protected Integer doInBackground(Integer... noUse) {
            try {
                loadingInProgress = true;
                Conference localConference = DataLoader.sload(BaseActivity.getDeviceInfo(),
                        getEdition()
                );
                loadingInProgress = false;
                if (localConference != null) {
                    conference = localConference;
                }
            } catch (Exception ex) {
                loadingInProgress = false;
                Log.e("BaseActivity", "sload exception e:" + ex.getLocalizedMessage());
            }
            return 0;
        }

        /**
         * doInBackground returns 0 in every case, so new conferences are checked even after a
         * failed sync.
         */
        protected void onPostExecute(Integer result) {
            if (result >= 0) {
                List<Conference> newConfs = Configuration.findNewConferences();
                if (newConfs.size() > 0) {
                    switchToANewConference(BaseActivity.this);
                }
            }
        }
    }// end ConfLoadingShowTask Async

    /**
     * Same switch as LoadAConference, with confSwitchLoadingDialog, set by switchConf, as the
     * dialog. On success it stores the new conference as "kLatestconfId" and clears the loaded
     * flags, then shows a tip whose OK opens HomeActivity.
     */
    protected class SwitchLoadingShowTask extends AsyncTask<Conference, Integer, Integer> {
        @Override
        protected Integer doInBackground(Conference... conferences) {
            try {
                if (!Utilities.isConnect(BaseActivity.this)) {
                    return Constants.ERROR_NO_NETWORK;
                }
                Conference data = conferences[0];

                Configuration.cleanConferenceData();
                Configuration.makeConferenceCurrent(data.getId());
                conference = data;

                logoutClick();
                user.setId(0);

                DataLoader.sloadCurrentConferenceData(BaseActivity.getDeviceInfo(), data, data.getCid(), 0, 0);
            } catch (Exception e) {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed before the tip; baseTips gets a new OK handler here that
            // stays on the builder.
            if (result >= 0) {
                confSwitchLoadingDialog.dismiss();
                baseTips.setTitle(null);
                baseTips.setMessage(String.format(I18nUtil.getStr(BaseActivity.this, R.string.txt_YourAppSwitched), conference.getName()));
                baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(BaseActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                });
                // Storing "kLatestconfId" below makes getSwitchToLatestAlert skip this conference
                // later, and the cleared flags force announcements, requests and chat to reload.
                Configuration.markAllConferencesOld();
                // force reloading announcements, connection requests and chat messages
                mSP.edit().putInt("kLatestconfId", conference.getId()).apply();
                mSP.edit().putBoolean("kAnnouncementsLoaded", false).apply();
                mSP.edit().putBoolean("kConnRequestsLoaded", false).apply();
                mSP.edit().putBoolean("kChatMessagesLoaded", false).apply();
                if (conference != null) {
                    Configuration.logAction("app start", "" + conference.getId(), conference.getName(),
                            BaseActivity.getDeviceInfo());
                }

                // Shown only after the preferences are written and the "app start" action for the
                // new conference is logged.
                baseTips.show();
            } else if (result == Constants.ERROR_NO_NETWORK) {
                confSwitchLoadingDialog.dismiss();
                showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_NETWORK));
            } else {
                confSwitchLoadingDialog.dismiss();
                showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_UNSUCCESSFUL));
            }
        }
    }// end of AsynTask

    /**
     * Parameters are the logo name, the target ImageView and the conference id as an Integer. The
     * file path is fetched in the background, and the image is decoded and set on the main thread.
     * A failed fetch passes null, and setImageBitmapFromSDCard then leaves the view as it was.
     */
    protected class GetConferenceLogo extends AsyncTask<Object, Integer, String> {

        ImageView iv = null;

        @Override
        protected String doInBackground(Object... params) {
            String logo = (String) params[0];
            this.iv = (ImageView) params[1];
            int confId = (Integer) params[2];
            String filePath = null;
            try {
                filePath = DataLoader.sgetImagePathConference(logo, confId);
            } catch (Exception e2) {
            }
            return filePath;
        }

        protected void onPostExecute(String fileName) {
            setImageBitmapFromSDCard(iv, fileName, Constants.CONFERENCE_LOGO_WIDTH, Constants.CONFERENCE_LOGO_HEIGHT);
        }
    }

    // an e-mail to the exhibitor's contact, from its detail screen or when it offers no meeting slot
    protected void mailClick(Exhibitor exhibitor) {
        // The recipient is the exhibitor's contact user's address, or an empty address when there
        // is none. The subject is "Hello " plus the exhibitor's name, and a chooser lets the user
        // pick the mail app.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setType("text/html");
        User contactUser = Configuration
                .findUserById(exhibitor.getContactUserId());
        String email = "";
        if (contactUser != null && StringUtil.isNotEmpty(contactUser.getEmail())) {
            email = contactUser.getEmail();
        }
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hello "
                + exhibitor.getName());
        startActivity(Intent.createChooser(i, I18nUtil.getStr(this,
                R.string.txt_SendEmail)));
    }

    // load the user photo asynchronously
    protected class SetUserPhotoBitmap extends AsyncTask<Object, Integer, String> {

        /**
         * Parameters are the User and the target ImageView. The path is looked up in the
         * background. On the main thread the image is decoded with limits of getDp(240) by 300 and
         * rotated by its EXIF orientation. A null path shows R.drawable.unknown, so the ImageView
         * must not be null in that case.
         */
        ImageView iv = null;

        @Override
        protected String doInBackground(Object... params) {
            User user = (User) params[0];
            iv = (ImageView) params[1];
            String filePath = null;
            if (user == null) {
                filePath = null;
            } else {
                try {
                    filePath = DataLoader.sgetImagePathPeople(user);
                } catch (Exception e) {
                    Log.e("BaseActivity", "SetUserPhotoBitMap userId: " + user.getId() + " e:" + e.getMessage());
                }
            }
            return filePath;
        }

        protected void onPostExecute(String filePath) {
            if (filePath != null) {
                Bitmap bitmap = setImageBitmapFromSDCard(null, filePath, 240, 300);
                try {
                    bitmap = getCorrectOrientationImage(filePath, bitmap);
                } catch (IOException e) {
                    Log.e("BaseActivity", "getCorrectOrientationImage e:" + e.getMessage());
                }
                if (iv != null && bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } else {
                iv.setImageResource(R.drawable.unknown);
            }
        }
    }

    /**
     * Parameters are the Presentation and an optional ImageView. The slide's file path is fetched
     * in the background, with any failure giving null. onPostExecute dismisses loadingDialog, then
     * shows a toast for a missing file or sets the slide icon and opens the PDF viewer.
     */
    protected class LoadingPdfShowTask extends AsyncTask<Object, Integer, String> { // load pdf
        ImageView imageView;

        protected String doInBackground(Object... objs) {
            Presentation presentation = (Presentation) objs[0];
            if (objs[1] != null) {
                imageView = (ImageView) objs[1];
            } else {
                imageView = null;
            }

            String fileName = null;
            try {
                fileName = DataLoader.sgetSlidePath(presentation, presentation.getSessionId(), getDeviceInfo());
            } catch (Exception ex) {
            }

            return fileName;
        }

        /**
         * Dismisses the dialog shown by slideDownload before either outcome.
         */
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();

            if (result == null) {
                Toast.makeText(BaseActivity.this,
                        I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB) + ".",
                        Toast.LENGTH_LONG).show();
            } else {
                File file = new File(result);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.slide);
                }
                readPdfViewer(file);
            }
        }//end of Post
    }


}
