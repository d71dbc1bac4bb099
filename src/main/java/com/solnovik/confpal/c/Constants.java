/*
 * Gathers the app's shared constants in one static class: a server root and endpoint path
 * prefixes, status codes, numeric type codes, bit flags, string keys for settings and redirects,
 * image sizes and log event labels. SERVER_ROOT, the URL_PREFIX_ fields and the MEDIA_ codes are
 * non-final statics, so they are shared state that any code can reassign at run time. Most other
 * members are final. Most prefixes stop just before a parameter value, such as "confid=", so a
 * caller finishes a request path by appending an id. The only logic is getURL_PREFIX_DATA, which
 * reads BaseActivity's current conference on every call, and a getter for SERVER_ROOT.
 */
package com.solnovik.confpal.c;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.util.StringUtil;

/**
 * Holds only static members, so every value is reached through the class name and no instance
 * state exists.
 */
public class Constants {
	
	// os platform
	public static final int PLATFORM_ANDROID_CODE = 2;   // 1-Windows, 2-Android, 3-iPhone, 4-iPad
	
	/**
	 * Fixed starting value for SERVER_ROOT below; SERVER_ROOT can be reassigned, but this copy
	 * cannot, so it always holds the initial root.
	 */
	public static final String INIT_SERVER_ROOT = "https://www.eventserver.example";

	/**
	 * These three final strings are used as key names, so they must match the spelling of the keys
	 * they are looked up against exactly, including case.
	 */
	public static final String keyRootResp = "response";
	public static final String keyRootException = "exception";
	public static final String keyRootAck = "ack";
	
	// URL root
	public static String SERVER_ROOT = INIT_SERVER_ROOT;
	/**
	 * This value is null, so code that compares against it must use == or a null check; calling
	 * equals on it would throw a NullPointerException.
	 */
	public static final String ROOT_NOT_NEEDED = null;
	
	// Path and filename relating to data loading
	public static final String DB_NAME = "confpal.db";
	/**
	 * A plain int read wherever database upgrades are handled; the number carries no meaning
	 * inside this class.
	 */
	public static final int DB_UPGRADE_START_VERSION = 17;
	
	public static final String SPLASH_DISPLAY_SECONDS = "splashDisplaySeconds"; //for all pages
	
	/**
	 * Result codes: OK is zero and the three failure codes are all negative (-1, -11, -999), so a
	 * check of "< 0" catches every failure listed here, while the distinct values still let a
	 * caller tell them apart.
	 */
	public static final int OK = 0;
	public static final int ERROR_ID = -999;
	public static final int ERROR_NO_NETWORK = -11;
	public static final int ERROR = -1;
	
	/**
	 * A fixed URL value that code can match against by string equality; it is an ordinary constant
	 * and is not derived from SERVER_ROOT.
	 */
	public static final String URL_SPECIAL_GO_BACK = "http://www.goback.example";
	
	/**
	 * Endpoint prefixes start with "/" and carry no host, so they are meant to follow a root such
	 * as SERVER_ROOT; this one has no query string, so any parameters need a leading "?".
	 */
	public static  String URL_PREFIX_CONFERENCE = "/wsconference.do";
	/**
	 * Ends with "confid=", so the caller appends the conference id directly: an id of 42 gives
	 * "/wsannouncements.do?confid=42".
	 */
	public static  String  URL_PREFIX_ANNOUNCEMENTS = "/wsannouncements.do?confid=";
	/**
	 * The platform value 2 is written into the string and equals PLATFORM_ANDROID_CODE, but it is
	 * not built from that field, so changing the field leaves this URL unchanged.
	 */
	public static  String URL_PREFIX_MISCITEMS = "/wsmiscitems.do?platform=2&confid=";  
	public static String  URL_PREFIX_SESSION = "/wssessions.do?confid=";	
	public static String  URL_PREFIX_ATTENDEES = "/wsattendees.do?confid=";	
	/**
	 * Differs from URL_PREFIX_ATTENDEES by one letter in the path ("wsattendee" against
	 * "wsattendees"), so the two prefixes reach different endpoints.
	 */
	public static String  URL_PREFIX_ATTENDEE = "/wsattendee.do?confid=";
	public static String  URL_PREFIX_EXHIBITORS = "/wsexhibitors.do?confid=";  
	public static String  URL_PREFIX_SPONSORLEVEL = "/wssponsorlevels.do?confid=";  
	/**
	 * Uses the same endpoint path as URL_PREFIX_USER_ONE further down; the two differ only in
	 * whether the first parameter is confid or userid.
	 */
	public static String URL_PREFIX_USER = "/wsusers.do?confid=";
	
	public static String URL_PREFIX_TRACK = "/wstracks.do?confid=";
	public static String URL_PREFIX_SLIDE = "/wsslides.do?confid=";
	/**
	 * The action parameter is fixed in the prefix ahead of confid, so the caller still appends
	 * only the conference id.
	 */
	public static String URL_PREFIX_TALK = "/wstalks.do?action=talks&confid=";
	/**
	 * Holds exactly the same string as URL_PREFIX_ATTACHMENT, so both names build identical
	 * request paths.
	 */
	public static String URL_PREFIX_FILE_SLIDES = "/wsattachment.do?confid=";
	public static String URL_PREFIX_PRODUCT_ATTACHMENT = "/wsproductattachment.do?confid=";
	public static String URL_PREFIX_FILE_IMAGES = "/wsgetimage.do?confid=";
	/**
	 * Keyed by user id, not conference id, unlike most prefixes in this block.
	 */
	public static String URL_PREFIX_FILE_USERPHOTO = "/wsusericon.do?userid=";

	
	public static String URL_PREFIX_LOCATION = "/wslocations.do?confid=";
	
	/**
	 * Same path as URL_PREFIX_USER but starts with userid, so the caller appends a user id rather
	 * than a conference id.
	 */
	public static String URL_PREFIX_USER_ONE = "/wsusers.do?userid=";
	
	public static String URL_PREFIX_ADVERTISEMENT = "/wsad.do?confid=";

	/**
	 * Has no "?" at all, so the caller must add "?" before the first parameter.
	 */
	public static String URL_PREFIX_APP_SETTINGS = "/wsapp.do";
	public static String URL_PREFIX_PRESENTATION = "/wspresentation.do?confid=";
	public static String URL_PREFIX_FUNCTION = "/wsfunction.do?confid=";
	public static  String URL_PREFIX_WSDATA = "/wsdata.do?confid=";
	/**
	 * Like URL_PREFIX_MISCITEMS, it carries the platform value 2 as literal text ahead of confid.
	 */
	public static  String URL_PREFIX_DATASTATUS = "/wsdatastatus.do?platform=2&confid=";
	public static  String URL_PREFIX_WSPOSTINFO = "/wspostinfo.do?confid=";
	
	public static  String URL_PREFIX_CONTACTS = "/wscontacts.do?userid=";
	/**
	 * The action and the target parameter name are fixed here, so the caller appends the receiving
	 * user's id.
	 */
	public static  String URL_PREFIX_CONN_REQUESTS = "/wsconnrequest.do?action=list&touserid=";
	public static  String URL_PREFIX_SYNC_FAVOPEOPLE = "/wssyncfavopeople.do?userid=";
	public static  String URL_PREFIX_SYNC_FAVOSESSION = "/wssyncfavosession.do?userid=";
	public static  String URL_PREFIX_SYNC_FAVOEXHIBITOR = "/wssyncfavoexhibitor.do?userid=";
	/**
	 * Starts with a type parameter instead of an id, so the caller appends a type value and then
	 * any further parameters joined with "&".
	 */
	public static  String URL_PREFIX_SYNC_NOTE = "/wssyncnote.do?type=";
	/**
	 * This prefix and the next two share one path and differ only in the action value (req,
	 * connect, ignore), and all end with confid=.
	 */
	public static  String URL_PREFIX_SEND_CONN_REQUEST = "/wssendconnreq.do?action=req&confid=";
	public static  String URL_PREFIX_SEND_CONN_REQUEST_CONNECT = "/wssendconnreq.do?action=connect&confid=";
	public static  String URL_PREFIX_SEND_CONN_REQUEST_IGNORE = "/wssendconnreq.do?action=ignore&confid=";
	
	/**
	 * Ends with "?", so the caller appends its first parameter with no separator and joins any
	 * later ones with "&".
	 */
	public static  String URL_PREFIX_LOGIN = "/wslogin.do?";
	public static  String URL_PREFIX_SEND_PASSWORD = "/wspassword.do?";
	public static  String URL_PREFIX_CHANGE_PWD = "/wschangepwd.do?";
	public static  String URL_PREFIX_USERPROFILE = "/wsuserprofile.do?userid=";
	/**
	 * Same path as URL_PREFIX_FILE_USERPHOTO, with an extra action=upload parameter placed ahead
	 * of userid.
	 */
	public static  String URL_PREFIX_USERPHOTO_SEND = "/wsusericon.do?action=upload&userid=";
	public static  String URL_PREFIX_TRACKTYPES = "/wstracktype.do?confid=";
	public static  String URL_PREFIX_SLOTS = "/wsslot.do?confid=";
	public static  String URL_PREFIX_EXHIBITOR_STAFFS= "/wsexhibitorstaff.do?confid=";
	public static  String URL_PREFIX_SPLASH = "/wssplash.do?confid=";
	/**
	 * Ends with "?", so all parameters come from the caller.
	 */
	public static  String URL_PREFIX_SEND_CAPTURED_DATA = "/wssavecapture.do?";
	public static  String URL_PREFIX_GROUP_PERMISSIONS = "/wsgroupperms.do?confid=";
	
	public static  String URL_PREFIX_IMAGE = "/wsimage.do?confid=";
	
	//begin chat messaging
	public static  String URL_PREFIX_PUSH_TOKEN = "/wssendtoken.do?";
	/**
	 * Ends with "?", so the caller supplies every parameter, as with the other "?"-terminated
	 * prefixes.
	 */
	public static  String URL_PREFIX_LOGIN_HELP = "/wsloginhelp.do?";
	//end chat messaging
	
	public static String URL_PREFIX_TOC = "/wstoc.do?&confid=";
	// spaces in the conference name are encoded as %20
	private static String URL_PREFIX_DATA = "/data/" + ConfForApp.APP_KEYNAME.replaceAll(" ", "%20") + "/";

	// Data path of the current conference (its cid, else its name); falls back to the app key name
	public static String getURL_PREFIX_DATA() {
		// Begins with the fixed prefix, which is returned unchanged when no conference is set.
		String dataUrl = URL_PREFIX_DATA;
		// BaseActivity.conference is read on every call, so the result follows whichever
		// conference is current at that moment rather than the one present at class load.
		if ( BaseActivity.conference != null ) {
			String name = BaseActivity.conference.getCid();
			// The conference name replaces the cid only when StringUtil.isEmpty reports the cid
			// empty; if the value that reaches replaceAll is null, that call throws a
			// NullPointerException.
			if ( StringUtil.isEmpty(name) ) {
				name = BaseActivity.conference.getName();
			}
			// Builds the path the same way as the fixed prefix: a cid of "A 1" gives
			// "/data/A%201/".
			dataUrl = "/data/" + name.replaceAll(" ", "%20") + "/"; 
		}
		
		return dataUrl;
	}

	/**
	 * Returns whatever SERVER_ROOT holds at the time of the call, so any earlier reassignment is
	 * reflected here.
	 */
	public static String get_SERVER_ROOT() {
		return SERVER_ROOT;
	}

	public static String URL_PREFIX_CONFIG = "/wsconfig.do?confid=";      	
	public static String URL_PREFIX_CATEGORIES = "/wscategory.do?confid=";      	
	public static String URL_PREFIX_EXHICATEGORY = "/wsexhicategory.do?confid=";      	
	public static String URL_PREFIX_FLOORMAPS = "/wsfloormaps.do?confid=";      	
	public static String URL_PREFIX_SHAKERS = "/wsshakers.do?confid=";      	
	public static String URL_PREFIX_SESSIONCATEGORY = "/wssessioncategory.do?confid=";      	
	public static String URL_PREFIX_CATEGORYTYPES = "/wscategorytype.do?confid=";      	
	public static String URL_PREFIX_INFODESKS = "/wsinfodesk.do?confid=";      	
	public static String URL_PREFIX_INFOQNAS = "/wsinfoqna.do?confid=";      	
	public static String URL_PREFIX_ATTENDEE_BADGES = "/wsattendeebadge.do?confid=";      	
	public static String URL_PREFIX_SURVEYS = "/wssurveys.do?confid=";      	
	/**
	 * Has no query string, so the caller adds "?" before any parameters.
	 */
	public static String URL_PREFIX_SEND_SCORECARD = "/wsscorecard.do";

	public static String URL_PREFIX_PRODUCTS = "/wsproduct.do?confid=";      	
	/**
	 * Keyed by product id rather than conference id.
	 */
	public static String URL_PREFIX_PRODUCT_PHOTO = "/wsproductlogo.do?productid=";
	public static String URL_PREFIX_ATTACHMENT = "/wsattachment.do?confid=";
	public static String URL_PREFIX_SEND_LOG = "/wslog.do?confid="; 
	public static String URL_PREFIX_LOAD_QUESTIONS = "/wsquestions.do?confid="; 
	public static String URL_PREFIX_SEND_QUESTION = "/wssendquestion.do?confid="; 
	public static String URL_PREFIX_LOAD_SURVEYS = "/wsconfsurvey.do?confid="; 
	/**
	 * This prefix and the next one have no "?", so the caller starts any query string itself.
	 */
	public static String URL_PREFIX_LOAD_RESERVATIONS = "/wsreservation.do"; 
	public static String URL_PREFIX_GEN_QRCODE = "/wsqrcode.do"; 
	public static String URL_PREFIX_SIGN_UP = "/wssignup.do?confid=";      	
	public static String URL_PREFIX_GROUPS= "/wsgroups.do?confid=";
	/**
	 * Ends with "?", so the caller supplies every parameter.
	 */
	public static String URL_PREFIX_GROUP_MEMBER= "/wsgroupmember.do?";
	//start chat groups and messages
	public static String URL_PREFIX_CREATE_ONE_2_ONE_CHAT= "/wschatgroup.do?action=create&type=one2one&confid=";
	public static String URL_PREFIX_GET_CHAT_GROUPS= "/wschatgroup.do?action=get&confid=";
	/**
	 * This prefix and the next carry only an action parameter, so further parameters are joined
	 * with "&".
	 */
	public static String URL_PREFIX_ADD_CHAT_MSG = "/wschatmsg.do?action=add";
	public static String URL_PREFIX_GET_CHAT_MSGS = "/wschatmsg.do?action=get";
	//end chat groups and messages
	
	
	public static  String MEDIA_TWITTER = "1";
	/**
	 * Media codes are strings ("1", "2", "3") rather than ints, so they are compared with equals,
	 * not ==.
	 */
	public static  String MEDIA_FACEBOOK = "2";
	public static  String MEDIA_EMAIL = "3";
	
	/**
	 * Action words for group membership, kept as plain strings.
	 */
	public static final String GROUP_ACTION_JOIN_GROUP = "join";
	public static final String GROUP_ACTION_LEAVE_GROUP = "leave";
	/**
	 * HTTP method names in upper case, the spelling the HTTP standard uses for request methods.
	 */
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTPMETHOD_DELETE = "DELETE";
	/**
	 * Registration action words, kept as strings, while the matching outcome codes below are ints.
	 */
	public static final String TOKEN_REGISTRATION_UPDATE = "update";
	public static final String TOKEN_REGISTRATION_DELETE = "delete";
	/**
	 * Outcome codes 1 and 2; zero is not used by either.
	 */
	public static final int TOKEN_UPDATED = 1;
	public static final int TOKEN_DELETED = 2;
            
	
	/**
	 * Response kinds run from 1 to 6 with no gaps, one value for each expected shape of JSON
	 * reply.
	 */
	public static final int JSON_RESPONSE_GENERAL_ARRAY = 1;
	public static final int JSON_RESPONSE_STRING = 2;
	public static final int JSON_RESPONSE_OBJECT = 3;
	public static final int JSON_RESPONSE_LOGIN_RESULT = 4;
	public static final int JSON_RESPONSE_ONE_OBJECT = 5;
	public static final int JSON_RESPONSE_CREATE_ACCOUNT_RESULT = 6;
	
	//data pull/refresh type ID less than 100: Source type	
	public static final int TOC_TYPE_WEBPAGE = 0;
	/**
	 * Declaration order is not numeric order: TOC_TYPE_FOR_BADGES = 7 is listed before
	 * TOC_TYPE_ADVERTISEMENT = 4, so read the values rather than the positions.
	 */
	public static final int TOC_TYPE_SPONSOR = 1;
	public static final int TOC_TYPE_SPEAKER = 2;
	public static final int TOC_TYPE_PDF = 3;
	public static final int TOC_TYPE_FOR_BADGES = 7;
	public static final int TOC_TYPE_ADVERTISEMENT = 4;
	public static final int TOC_TYPE_VENDORS = 5;
	public static final int TOC_TYPE_VIDEO = 6;
	public static final int TOC_TYPE_GROUP = 7;
	public static final int TOC_TYPE_TABS = 8;
	public static final int TOC_TYPE_MAPS = 9;
	public static final int TOC_TYPE_SPONSORAD = 10;
	public static final int TOC_TYPE_SESSIONS = 11;
	public static final int TOC_TYPE_NAVIGATION = 12;
	public static final int TOC_TYPE_AD_HOC_SURVEY = 13;
	public static final int TOC_TYPE_CONFERENCE_CHECKIN = 14;
	public static final int TOC_TYPE_CONFERENCE_RSVP = 15;
	public static final int TOC_TYPE_ATTENDEE_QUERY = 16;
	public static final int TOC_TYPE_EXHIBITOR_QUERY = 17;
	public static final int TOC_TYPE_FEED_GROUP = 18;
	public static final int TOC_TYPE_RICHTEXT = 19;
	public static final int TOC_TYPE_GROUP_CHAT = 20;
	public static final int TOC_TYPE_CHAT_LIST = 21;
	//data pull/refresh type ID less than 100: Source type end
	
	//app TOC object type: on ATTENDEE tab, on HOME tab or on BOTH
	public static final int TOC_OBJECT_ON_HOME = 0;
	/**
	 * Placement codes 0 to 3: home only, attendee only, both, or neither.
	 */
	public static final int TOC_OBJECT_ON_ATTENDEE = 1; 
	public static final int TOC_OBJECT_ON_BOTH = 2; 
	public static final int TOC_OBJECT_ON_NOTHING = 3;
	
	
	
  /**
   * Prefixed with the activity package name, so it keeps clear of shorter keys such as the
   * redirect tags below.
   */
  public static final String Param_directContacted = "com.solnovik.confpal.c.activity.directContacted";
  
	/**
	 * Redirect tags are compared as whole strings, so each value must stay unique among them.
	 */
	public static final String REDIRECT_ATTENDEE_DETAIL = "attendeeDetail";
	public static final String REDIRECT_EXHIBITOR_DETAIL = "exhibitorDetail";
	public static final String REDIRECT_CONTACT = "contactAction";
	public static final String REDIRECT_NOTE = "noteView";
  public static final String REDIRECT_CHECK_OR_RSVP = "checkInOrRSVP";
  public static final String REDIRECT_PROGRAM_DETAIL = "programDetail";
  public static final String REDIRECT_QUESTION_BOARD = "questionBoard";
  public static final String REDIRECT_SURVEY = "redirectSurvey";
  public static final String REDIRECT_EXHIBITOR_MEETING = "redirectExhibitorMeeting";
  public static final String REDIRECT_DOWNLOAD_SLIDES_FROM_SESSION = "redirectDownloadSlidesFromSession";
  public static final String REDIRECT_HOME = "redirectHomePage";
  public static final String REDIRECT_DOWNLAOD_SLIDES_FROM_PRESENTATION = "redirectDownLoadSlidesFromPresentation";
  public static final String REDIRECT_CHAT_LIST = "redirectChatList";
  public static final String REDIRECT_CHAT_WITH_ATTENDEE = "redirectChatWithAttendee";
  public static final String REDIRECT_JOIN_GROUP = "redirectJoinGroup";
  public static final String REDIRECT_SHAKER_LOGIN = "redirectShakerLogin";
  public static final String REDIRECT_MEETING_LOGIN = "redirectMeetingLogin";
  public static final String REDIRECT_QRCODE_SCANNER = "redirectQRCodeScanner";
  public static final String REDIRECT_JUST_FINISH_LOGIN = "redirectJustFinishLogin";

	/**
	 * Notification kinds are matched by string value; the spelling must match the values these
	 * constants are compared against.
	 */
	public static final String NOTIFICATION_TYPE_CHAT = "chat";
	public static final String NOTIFICATION_TYPE_CONN_REEQUEST = "connRequest";
	public static final String NOTIFICATION_TYPE_ANNOUNCEMENT = "announcement";

	/**
	 * Key names for the "loaded" events; these values use a "k" prefix, unlike the notification
	 * kinds above.
	 */
	public static final String ANNOUNCMENT_NOTIFICATION_LOADED = "kAnnouncementsLoaded";
	public static final String CHATMESSAGE_NOTIFICATION_LOADED = "kChatMessagesLoaded";
	public static final String CONNREQUEST_NOTIFICATION_LOADED = "kConnRequestsLoaded";

	/**
	 * Announcement target kinds 1 to 3; zero is not assigned.
	 */
	public static final int ANNOUNCE_TYPE_PROGRAM = 1;
	public static final int ANNOUNCE_TYPE_PEOPLE = 2;
	public static final int ANNOUNCE_TYPE_EXHIBITOR = 3;
	
  public static final String KEY_ON_POSTER = "poster";
  /**
   * Same string as kDBVersion further down, so both constants address the same stored entry.
   */
  public static final String STORED_DB_VERSION = "db_version";
  /**
   * Same string as kLatestConfId further down, so the two names are interchangeable keys.
   */
  public static final String LATEST_CONFERENCE_ID = "kLatestconfId";
  public static final String PUSH_TOKEN = "kPushToken";
  
  // S_xxx stands for key for the session value
  // RQ_xxxx stands for request code
  // RS_xxx stands for result status for calling a new activity for-result
  // TS_xxx stands for type or table (when coding related to content provider or sync XML)
  
  public static final int RS_CANCELED = 0; //same as Activity.RESULT_CANCELED;
  /**
   * Derived from RS_CANCELED: 0 + 1 gives 1 here, and RS_COMPLETED adds 1 again to give 2.
   */
  public static final int RS_RESERVED = RS_CANCELED + 1;
  public static final int RS_COMPLETED = RS_RESERVED+1;
  
  /**
   * Session setting keys are looked up by exact string, so the values must not be renamed without
   * changing every reader.
   */
  public static final String S_EXIBITS_CALLED_KEY = "exhibitsCalled";
  public static final String S_CONF_LABEL = "confLabel";
  public static final String S_COMPANY_FIRST_KEY = "companyFirst";
	public static final String S_SPLASH_SCREEN_ADS_NUM_KEY = "splashScreenAds";
  public static final String S_AD_DISPLAY_SECONDS_POPOVER_KEY = "adDisplaySeconds";
	public static final String S_CONFERENCE_NAME_KEY = "conferenceName";
	public static final String S_ORGANIZATION_NAME_KEY = "organizerName";
	
  public static final String S_ALL_COMPANIES_CALLED = "allCompaniesLabel";
  public static final String S_ALL_TRACKS_LABEL = "allTracksLabel";
  public static final String S_GROUP_SECTION_LABEL = "groupSectionLabel";
  public static final String S_ALL_ATTENDEES_CALLED = "allAttendeesLabel";
  public static final String S_NO_EXHIBITOR_MEETING = "noExhibitorMeeting";
  public static final String S_EXHIBITORS_CALLED = "exhibitorsLabel";
  public static final String S_SPEAKERS_CALLED = "speakersLabel";
  public static final String S_SLIDE_DOWNLOAD_NEED_LOGIN = "slideDownloadNeedLogin";
  public static final String S_SESSION_SPEAKERS_LABEL = "sessionSpeakersLabel";

  public static final String S_IP_SERVER_KEY = "ipServer";
  public static final String S_TRACKS_LABEL = "tracksLabel";
  public static final String S_TIPS_ALL_MY_NOTES_INTRO = "allMyNotesIntro";
  public static final String S_TIPS_MY_SLIDES_INTRO = "mySlidesIntro";
  public static final String S_TIPS_INCOMING_REQUESTS_INTRO = "IncomingConnectionRequestsIntro";
  public static final String S_TIPS_OUTGOING_REQUESTS_INTRO = "OutgoingConnectionRequestsIntro";
  /**
   * Shares the value "MyMessagesIntro" with S_CHAT_MSG_INTRO, so both names read and write one
   * setting.
   */
  public static final String S_TIPS_MY_MESSAGES_INTRO = "MyMessagesIntro";
  public static final String S_TIPS_MY_CONTACTS_INTRO = "MyContactsIntro";
  public static final String S_TIPS_MY_FAVORITE_PROPLE_INTRO = "MyFavoritePeopleIntro";
  public static final String S_TIPS_MY_FAVORITE_EXHIBITORS_INTRO = "MyFavoriteExhibitorsIntro";
  public static final String S_TIPS_MY_FAVORITE_SESSIONS_INTRO = "MyFavoriteSessionsIntro";
  public static final String S_TIPS_MY_SESSION_NOTES_INTRO = "mySessionNotesIntro";
  public static final String S_TIPS_MY_CHECKEDIN_SESSIONS_INTRO = "MyCheckedInSessionsIntro";
  public static final String S_TIPS_MY_PEOPLE_NOTES_INTRO = "myPeopleNotesIntro";
  public static final String S_TIPS_MY_EXHIBITOR_NOTES_INTRO = "myExhibitorNotesIntro";
  public static final String S_TIPS_MY_EXHIBITOR_MEETINGS_INTRO = "MyExhibitorMeetingsIntro";
  public static final String S_TIPS_MY_TEAM_MEETINGS_INTRO = "MeetingswithMyTeamIntro";
  public static final String S_TIPS_ANNOUNCEMENT_INTRO = "announcementIntro";
  /**
   * Differs from S_SESSION_SPEAKERS_LABEL only by the plural "s" in its value, so they are two
   * separate keys.
   */
  public static final String S_SESSION_SPEAKER_LABEL = "sessionSpeakerLabel";
  
/*********Start Conference Settings*************/
  public static final String S_SURVEY_REQUIRE_LOGIN = "surveyRequireLogin";
  public static final String S_ATTENDEE_REQUIRE_LOGIN_KEY = "attendeeRequireLogin";
  public static final String S_APP_REQUIRE_LOGIN_KEY = "appRequireLogin";
  public static final String S_SUPPORT_MESSAGING_KEY = "supportMessaging";
  public static final String S_SUPPORT_IMAGES_IN_CHAT = "supportImagesInChat";
  public static final String S_SUPPORT_LOGIN_HELP = "supportLoginHelp";
  public static final String S_SUPPORT_CREATE_ACCOUNT = "supportCreateAccount";
    
  public static final String S_DISABLE_SPEAKER_LISTING = "disableSpeakerListing";
  public static final String S_DISPLAY_ATTENDEE_ADDR = "displayAttendeeAddr";
  public static final String S_DISABLE_CONNECTION = "disableConnection";	
  public static final String S_CHECKIN_USING_QRCODE = "checkinUsingQRCode";
  public static final String S_SUPPORT_QR_CODE = "supportQRCode";
  public static final String S_SURVEY_SPEAKER_IN_SESSION = "surveySpeakerInSession";
  public static final String S_DISABLE_MY_SCHEDULE = "disableMySchedule";
  public static final String S_DEFAULT_ATTENDEE_GROUP = "defaultAttendeeGroup";
  /**
   * The key string ("defaultAllTracks") differs from the constant's name, so search by the value
   * when tracing its use.
   */
  public static final String S_DISPLAY_ALL_TRACK_SESSIONS = "defaultAllTracks";
  public static final String S_LOGIN_PROMPT = "loginPrompt";
  public static final String S_LOGIN_INSTRUCTION = "loginInstruction";

  public static final String S_HIDE_ATTENDEE_TAB = "hideAttendeeTab";
  public static final String S_HIDE_EXHIBIT_TAB = "hideExhibitTab";
  public static final String S_HIDE_MY_TAB = "hideMyTab";
  
  public static final String S_TREAT_ALL_USERS_AS_CONTACTS = "allUsersAsContacts";
  public static final String S_SUPPORT_CHECKIN = "supportCheckIn";
  public static final String S_SHOW_FEATURED_EXHIBITORS = "featuredExhibitors";
  /**
   * Same value as S_TIPS_MY_MESSAGES_INTRO, so it addresses the same setting.
   */
  public static final String S_CHAT_MSG_INTRO = "MyMessagesIntro";
  public static final String S_PRESENTATION_ABSTRACT_REQUIRE_LOGIN = "presentationAbstractRequireLogin";
  public static final String S_AD_HOC_SURVEY_REQUIRE_LOGIN = "adHocSurveyRequireLogin";
  public static final String S_FLURRY_API_KEY = "flurryAPIkeyAndroid";
  public static final String S_QUESTION_REQUIRE_LOGIN = "questionRequireLogin";
  public static final String S_DISABLE_SOCIAL_SHARING = "disableSocialSharing";
  public static final String S_REQUIRE_CHANGE_PASSWORD = "requireChangePassword";
  
  public static final String S_LINKEDIN_API_KEY = "linkedinApiKey";
  public static final String S_LINKEDIN_SECRET_KEY = "linkedinSecretKey";
  public static final String S_CHECKEDIN_SETTING_LABEL = "checkinSettingLabel";
  public static final String S_RSVP_SETTING_LABEL = "rsvpSettingLabel";
  public static final String S_SESSION_PRESENTATIONS_LABEL = "sessionPresentationsLabel";
  public static final String S_PROGRAM_TAB_LABEL = "programTabLabel";
  public static final String S_ATTENDEE_TAB_LABEL = "attendeeTabLabel";
  public static final String S_MY_STUFF_TAB_LABEL = "myStuffTabLabel";

/*********End Conference Settings*************/
	
	//id = item type
	public static final int TYPE_SEPERATOR_BMSECTION =-1;
	/**
	 * Row kinds -1, 0 and 1; the section separator takes the negative value.
	 */
	public static final int TYPE_SEPERATOR = 0;
	public static final int TYPE_ITEM = 1;
	
	//Notice types
	public static final int NOTICEID_REQUEST = 100;
	/**
	 * Notice ids start at 100.
	 */
	public static final int NOTICEID_ANNOUNCEMENT = 101;
	
	/**
	 * Request codes are spaced 1000 apart and all fit in 16 bits (below 65536), which keeps them
	 * usable where Android limits request codes to the lower 16 bits.
	 */
	public static final int RQ_NOTE_UPDATE = 10000;
	public static final int RQ_BIZCARD_EDIT = 11000;
	public static final int RQ_BIZCARD_USERPHOTO = 12000;
	public static final int RQ_OPEN_GPS = 13000;
	public static final int RQ_BIZCARD_LINKEDIN = 14000;
	public static final int RQ_CHAT_MSG_IMAGE = 15000;
	
	/**
	 * Dialog ids 1001 and 1002 sit in their own range, clear of the request codes above.
	 */
	public static final int dialogIdForAd = 1001;
	public static final int dialogIdForAdInToc = 1002;
	
	public static final String kDBVersion = "db_version";
	public static final String kLatestConfId = "kLatestconfId";
	public static final String kSplash = "kSplash";
	
	/**
	 * Field name keys for address parts.
	 */
	public final static String Name_addrStreet1 = "addrStreet1";
	public final static String Name_addrStreet2 = "addrStreet2";
	public final static String Name_addrCity = "addrCity";
	public final static String Name_addrState = "addrState";
	public final static String Name_addrCountry = "addrCountry";
	public final static String Name_addrZip = "addrZip";

	/**
	 * Width to height 120:150 is 4:5; the speaker size 240x300 is exactly double, and the list
	 * size 64x80 keeps the same ratio.
	 */
	public static final int ATTENDEE_PHOTO_WIDTH = 120;
	public static final int ATTENDEE_PHOTO_HEIGHT = 150;
	
	public static final int SPEAKER_PHOTO_WIDTH = 240;
	public static final int SPEAKER_PHOTO_HEIGHT = 300;
	
	public static final int CONF_DATA_VERSION_SHOULD_RELOAD=0;
	public static final int CONF_DATA_VERSION_DONT_FORCE_RELOAD=1;
	
	/**
	 * The full chat image size 1024x1024 is twice the 512x512 size in each dimension.
	 */
	public static final int CHAT_IMAGE_WIDTH = 512;
	public static final int CHAT_IMAGE_HEIGHT = 512;	
	public static final int CHAT_FULL_IMAGE_WIDTH = 1024;
	public static final int CHAT_FULL_IMAGE_HEIGHT = 1024;
	
	
	/**
	 * Same 120x150 size as the attendee photo above.
	 */
	public static final int PROFILE_PHOTO_WIDTH = 120;
	public static final int PROFILE_PHOTO_HEIGHT = 150;
	public static final int ATTENDEE_LIST_PHOTO_WIDTH = 64;
	public static final int ATTENDEE_LIST_PHOTO_HEIGHT = 80;
	
	public static final int EXHIBITOR_MEMBERSHIP_LOGO_WIDTH = 200;
	public static final int EXHIBITOR_MEMBERSHIP_LOGO_HEIGHT = 200;
	
	/**
	 * Square logo sizes; this one is 2.5 times the 200x200 membership logo.
	 */
	public static final int EXHIBITOR_LOGO_WIDTH = 500;
	public static final int EXHIBITOR_LOGO_HEIGHT = 500;
	
	public static final int EXHIBITOR_LIST_LOGO_WIDTH = 64;
	public static final int EXHIBITOR_LIST_LOGO_HEIGHT = 64;

	public static final int CONFERENCE_LOGO_WIDTH = 128;
	public static final int CONFERENCE_LOGO_HEIGHT = 128;
	
	public static final int PRODUCT_LOGO_WIDTH = 300;
	public static final int PRODUCT_LOGO_HEIGHT = 300;
	
	/**
	 * Query fragments with no leading "?" or "&", so the caller adds the separator when appending
	 * them.
	 */
	public static final String IMAGE_TYPE_CHATIMAGE = "type=chatimage";
	public static final String IMAGE_THUMB_NAIL = "tn=1";

	/**
	 * Two distinct ints, so a caller can branch on where a task runs.
	 */
	public static final int RUNNING_ON_UI = 2;
	public static final int RUNNING_IN_BACKGROUND = 1;
	/**
	 * A square 32x32 size, half the 64x64 exhibitor list logo.
	 */
	public static final int MINI_ICON_WIDTH =32;
	public static final int MINI_ICON_HEIGHT =32;

	/**
	 * Table or type ids run without gaps from 100 to 140.
	 */
	public static final int TS_ID_USER = 100;
	public static final int TS_ID_ATTENDEE = 101;
	public static final int TS_ID_EXIBITOR = 102;
	public static final int TS_ID_SESSION = 103;
	public static final int TS_ID_SLIDE = 104;
	public static final int TS_ID_ANNOUNCE = 105;
	public static final int TS_ID_PRESENTATION = 106;
	public static final int TS_ID_INFODESKS = 107;
	public static final int TS_ID_INFOQNAS = 108;
	public static final int TS_ID_ATTENDEE_BADGES = 109;
	public static final int TS_ID_SURVEYS = 110;
	public static final int TS_ID_SPONSORLEVEL = 111;
	public static final int TS_ID_TRACK=112;
	public static final int TS_ID_TALK = 113;
	public static final int TS_ID_FLOORMAPS = 114;
	public static final int TS_ID_LOCATION = 115;
	public static final int TS_ID_ADVERTISEMENT = 116;
	public static final int TS_ID_CATEGORIES = 117;
	public static final int TS_ID_EXHICATEGORY = 118;
	public static final int TS_ID_SESSIONCATEGORY = 119;
	public static final int TS_ID_CATEGORYTYPES = 120;
	public static final int TS_ID_FUNCTION=121;
	public static final int TS_ID_TRACKTYPES=122;
	public static final int TS_ID_MISCITEMS=123;
	public static final int TS_ID_ANNOUNCEMENTS=124;
	public static final int TS_ID_CONTACTS=125;
	public static final int TS_ID_CONN_REQUESTS=126;
	public static final int TS_ID_CONFIG=127;
	public static final int TS_ID_TOC = 128;
	public static final int TS_ID_SYNC_FAVOSESSION=129;
	public static final int TS_ID_SYNC_FAVOEXHIBITOR=130;
	public static final int TS_ID_SYNC_FAVOPEOPLE=131;
	public static final int TS_ID_SYNC_NOTE=132;
	public static final int TS_ID_PRODUCTS=133;
	public static final int TS_ID_ATTACHMENT=134;
	/**
	 * Derived from TS_ID_ATTACHMENT: 134 + 1 gives 135, which fills the gap before
	 * TS_ID_EXHIBITOR_STAFFS = 136.
	 */
	public static final int TS_ID_SURVEY_MAPPING=TS_ID_ATTACHMENT+1;
	public static final int TS_ID_EXHIBITOR_STAFFS=136;
	public static final int TS_ID_DATASTATUS=137;
	public static final int TS_ID_GROUPS=138;
	public static final int TS_ID_GROUP_MEMBER=139;
	public static final int TS_ID_GROUP_PERMISSIONS=140;
	
	
	/**
	 * A negative value that falls outside the 100 to 140 id range.
	 */
	public static final int TS_ID_NO_NEED = -1;
	
	//message notification type
	public static final String NOTIFICATION_TYPE = "notificationType";
	
	// Group Type
	public static final int ALL_GROUPS = 0;
	/**
	 * Group kind codes: ALL_GROUPS is 0 and this one is 3, while the list kinds below take -1, 1
	 * and 2.
	 */
	public static final int ONE2ONE_CHAT_GROUP = 3;
	
	/**
	 * Listing codes; MY_GROUPS is negative, apart from the positive listed and unlisted values.
	 */
	public static final int MY_GROUPS = -1;
	public static final int LISTED_GROUP = 1;
	public static final int UNLISTED_GROUP = 2;
	
	
	/**
	 * Visibility codes reuse 1 and 2, which the listing codes above also use, so a value is only
	 * meaningful alongside the field it came from.
	 */
	public static final int PUBLIC_GROUP  = 2;
	public static final int PRIVATE_GROUP  = 1;
	
	// Group Invitation Type 
	public static final int OPEN_ENROLLMENT  = 1;
	/**
	 * Enrollment kinds 1 to 3; zero is not assigned.
	 */
	public static final int INVITATION_ONLY  = 2;
	public static final int REQUEST_AND_APPROVAL  = 3;
	
	/**
	 * Plain file names with no directory part, so the caller decides where the files live.
	 */
	public static final String LOGIN_TICKET_FILENAME = "ticket.txt";
	public static final String LOGIN_USER_ID_FILENAME = "userId.txt";
	public static final String LOGIN_AUTO_LOGIN_FILENAME = "autoLogin.txt";
	/**
	 * Zero serves as the local user id.
	 */
	public static final int LOCAL_USER_ID = 0;
 
	/**
	 * Capture method word, stored as a string.
	 */
	public static final String CAPTURE_METHOD_SCAN = "scan";

	/**
	 * Log labels are free text that includes spaces; they are matched as whole strings.
	 */
	public static final String LOG_CATEGORY_LIST_VIEW= "category list";
	public static final String LOG_CATEGORY_SEARCH= "category search";
	public static final String LOG_TRACK_LIST_VIEW= "track list";
	public static final String LOG_TRACK_SEARCH= "track search";
	public static final String LOG_SESSION_DETAIL= "session detail";
	public static final String LOG_ATTENDEE_DETAIL= "attendee detail";
	public static final String LOG_NOTE_SAVED= "note saved";
  /**
   * An int constant placed among the log labels; zero marks an unknown capture id.
   */
  public static final int CAPTURE_ID_UNKNOWN = 0;  
  public static final String LOG_LOGIN = "login";
  public static final String LOG_CHAT_IMAGE_UPLOAD = "upload chat img";
  public static final String LOG_SPLASH_CLICK = "splash click";
  public static final String LOG_SPLASH_DISPLAY = "splash display";
  public static final String LOG_SPLASH_DISMISS = "splash dismiss";
  
	public static final String LOG_AD_CLICK = "ad click";
	public static final String LOG_AD_DISPLAY = "ad display";
	public static final String LOG_AD_DISMISS = "ad dismiss";
	
	/**
	 * Program display modes 1 to 5.
	 */
	public static final int PROGRAM_DISPLAY_TYPE_TRACK = 1;
	public static final int PROGRAM_DISPLAY_TYPE_CATEGORY = 2;
	public static final int PROGRAM_DISPLAY_TYPE_NOW_SHOWING = 3;
	public static final int PROGRAM_DISPLAY_TYPE_SEARCH = 4;
	public static final int PROGRAM_DISPLAY_TYPE_POSTERBOARD = 5;
	/**
	 * ACTION_CHAT = 12 is declared here, apart from the other ACTION_ codes below, where 12 is the
	 * only number left unused.
	 */
	public static final int ACTION_CHAT = 12;
	
	/********** conference config ************/
	
	public static final int YES = 1;
	/**
	 * Ints rather than booleans, so stored settings compare against 1 and 0.
	 */
	public static final int NO = 0;
	
	/**
	 * -1 has every bit set, so ANDing it with any ad type is non-zero.
	 */
	public static final int AD_TYPE_ALL = -1;
  public static final int AD_TYPE_POPOVER = 0x00000002;
  public static final int AD_TYPE_SPLASH = 0x00000001;
  /**
   * BANNER (3) equals SPLASH | POPOVER (1 | 2), so a bit test such as (type & AD_TYPE_SPLASH) != 0
   * is also true for a banner; compare with == to tell the three apart.
   */
  public static final int AD_TYPE_BANNER = 0x00000003;
  
	/**
	 * Capture target codes start at 0, which is the self capture.
	 */
	public static final int CAPTURE_TYPE_SELF= 0;
	public static final int CAPTURE_TYPE_SESSION= 1;
	public static final int CAPTURE_TYPE_SPEAKER= 2;
	public static final int CAPTURE_TYPE_EXHIBITOR= 3;
	public static final int CAPTURE_TYPE_GENERAL= 4;
	public static final int CAPTURE_TYPE_CONFERENCE= 4;
	public static final int CAPTURE_TYPE_PRESENTATION= 5;
	public static final int CAPTURE_TYPE_COURSE= 6;
	public static final int CAPTURE_TYPE_TRACK= 7;
	public static final int CAPTURE_TYPE_USER= 8;
	public static final int CAPTURE_TYPE_QRCODE= 9;
	
	
	/**
	 * More log labels, matched as whole strings like those above.
	 */
	public static final String LOG_TAB_CLICK = "tab click";
	public static final String LOG_APP_START = "app start";
	public static final String LOG_QR_SCANNED = "qr scanned";
	public static final String LOG_ATTENDEES_VIEW = "attendees";
	public static final String LOG_ATTENDEE_SEARCH = "attendee search";
	public static final String LOG_EXHIBITORS_VIEW = "exhibitors";
	public static final String LOG_EXHIBITOR_VIEW= "exhibitor view";
	public static final String LOG_EXHIBITOR_SEARCH= "exhibitor search";
	public static final String LOG_PRODUCT_VIEW= "product view";
	public static final String LOG_PROGRAM_VIEW= "program view";
	public static final String LOG_PROGRAM_CLICK= "program click";
	public static final String LOG_PROGRAM_CATEGORY_CLICK= "program category click";
	public static final String LOG_PROGRAM_TRACK_CLICK= "program track click";
	public static final String LOG_HOME_VIEW_CLICK= "home click";
	public static final String LOG_SHARE_ON_FACEBOOK= "share on facebook";
	public static final String LOG_SHARE_ON_TWITTER= "share on twitter";
	public static final String LOG_ANNOUNCEMENT_VIEW= "announcement view";
	public static final String LOG_ANNOUNCEMENT_CLICK= "announcement click";
	public static final String LOG_SETTINGS_CHANGE_PWD_CLICK= "change pwd click";
	public static final String LOG_SETTINGS_LOGOUT_CLICK= "logout click";
	public static final String LOG_SETTINGS_PREFERENCE_CHANGED= "pref changed";
	public static final String LOG_SETTINGS_PROFILE_CLICK= "profile click";
	public static final String LOG_SWITCH_CONFERENCE_CLICK= "switch conference";
	public static final String LOG_PASSWORD_CHANGED= "pwd changed";
	public static final String LOG_SURVEY_SUBMISSION= "survey submission";
	public static final String LOG_PRODUCT_SLIDE_DOWNLOAD= "product slide download";
	public static final String LOG_SLIDE_DOWNLOAD= "slide download";
	public static final String LOG_SLIDE_SEARCH= "slide search";
	public static final String LOG_AUTOLOGIN = "autologin";
	
	// for general Search result table row optional action
	public static final int ACTION_FAVORITE = 1;
	/**
	 * Row action codes; with ACTION_CHAT = 12 declared earlier, the set covers 1 to 15, but
	 * NAVIGATION (15) is listed before EXPORT_CONTACT (13) and CHECKIN (14).
	 */
	public static final int ACTION_NOTE = 2;
	public static final int ACTION_EMAIL = 3;
	public static final int ACTION_CONTACT = 4;
	public static final int ACTION_MAP = 5;
	public static final int ACTION_SURVEY = 6;
	public static final int ACTION_QUESTION = 7;
	public static final int ACTION_SCHEDULE = 8;
	public static final int ACTION_MEETING = 9;
	public static final int ACTION_QRCODE = 10;
	public static final int ACTION_SHARE_ON_TWITTER = 11;
	public static final int ACTION_NAVIGATION = 15;
	public static final int ACTION_EXPORT_CONTACT = 13;
	public static final int ACTION_CHECKIN = 14;

//ACTION_ detail definition
  public static final int ACTION_TYPE_READ = 0x00000001;
  /**
   * Each action type is a separate power of two, so types combine with "|": READ | WRITE gives
   * 0x3, and a single type is tested with "&".
   */
  public static final int ACTION_TYPE_WRITE = 0x00000002;
  public static final int ACTION_TYPE_DELETE = 0x00000004;
  public static final int ACTION_TYPE_DOWNLOAD = 0x00000008;
  public static final int ACTION_TYPE_UPLOAD = 0x00000010;
  public static final int ACTION_TYPE_BOOK = 0x00000020;
  public static final int ACTION_TYPE_UNBOOK = 0x00000040;
  
  /**
   * SEND (0x80) and PERMIT_DOWNLOAD (0x100) continue the doubling from UNBOOK (0x40), so they do
   * not overlap the earlier bits.
   */
  public static final int ACTION_TYPE_SEND = 0x00000080;
  public static final int ACTION_TYPE_PERMIT_DOWNLOAD = 0x00000100;
  
	// session_interest
  public static final int favoriteSessionForFavoriteInterestsFlag = 0x00000001;
	/**
	 * Interest flags take bits 1, 2, 4 and 8, so a session can carry any mix of them in one int.
	 */
	public static final int favoriteSessionForScheduleInterestsFlag = 0x00000002;
	public static final int checkinForSessionInterestsFlag = 0x00000004;
	public static final int authorizedSessionInterestsFlag = 0x00000008;

  /**
   * QR code kinds 1 to 5, each declared on its own.
   */
  public static final int TYPE_QRCODE_EXHIBIT = 1;

  public static final int TYPE_QRCODE_PEOPLE = 2;

  public static final int TYPE_QRCODE_SESSION = 3;

  public static final int TYPE_QRCODE_CONFERENCE = 4;

  public static final int TYPE_QRCODE_QRCODE = 5;
  
	/**
	 * Answer kinds 1 to 5.
	 */
	public static final int SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE = 1;
	public static final int SURVEY_ANSWER_TYPE_SINGLECHOICE = 2;
	public static final int SURVEY_ANSWER_TYPE_MULTICHOICE = 3;
	public static final int SURVEY_ANSWER_TYPE_TEXT = 4;
	public static final int SURVEY_ANSWER_TYPE_COMMENT = 5;
	
	/**
	 * A fixed negative value that stands for "no score"; compare scores against it before doing
	 * arithmetic on them.
	 */
	public static final int SURVEY_ANSWER_SCORE_NA = -99999;

  /**
   * Object kinds 1 to 3; SESSION = 2 is listed ahead of PEOPLE = 1.
   */
  public static final int TYPE_OBJ_SESSION = 2;

  public static final int TYPE_OBJ_PEOPLE = 1;
  public static final int TYPE_OBJ_EXHIBIT = 3;
  /**
   * Status value 2 marks a manager.
   */
  public static final int USER_STATUS_MANAGER = 2;

  /**
   * Conference list kinds 0 to 4, where 4 covers all lists.
   */
  public static final int OTHER_CONFERENCE_LIST = 0;
  public static final int NEW_CONFERENCE_LIST = 1;
  public static final int ACTIVE_CONFERENCE_LIST = 2;
  public static final int NEW_ACTIVE_CONFERENCE_LIST = 3;
  public static final int ALL_CONFERENCE_LIST = 4;
  
  /**
   * Attendee flags: bits 0x1, 0x2 and 0x4 for listing, contact and chat, plus 0x100 and 0x200
   * below; a checked-in attendee who is listed has 0x100 | 0x1 = 0x101 (257).
   */
  public static final int AS_CAN_CHAT_WITH_ME = 0x00000004;
  public static final int AS_CAN_CONTACT_ME = 0x00000002;
  public static final int AS_SHOW_ME_ON_ATTENDEE_LIST = 0x00000001;
  
  /**
   * Check-in and RSVP sit at 0x100 and 0x200, well above the three low preference bits.
   */
  public static final int AS_CHECKED_IN = 0x00000100;
  public static final int AS_RSVP = 0x00000200;
  
  
  /**
   * Preference indices 0 to 4; for the first three, 1 << index gives the matching AS_ flag (1 << 2
   * = 4 = AS_CAN_CHAT_WITH_ME), but RSVP (3) and CHECKIN (4) do not map to their flags this way.
   */
  public static final int PREF_RSVP = 3;
  public static final int PREF_CHECKIN = 4;
  public static final int PREF_CAN_CHAT_WITH_ME = 2;
  public static final int PREF_CAN_CONTACT_ME = 1;
  public static final int PREF_SHOW_ME_ON_ATTENDEE_LIST = 0;
  
  /**
   * 3 counts PREF_ indices 0 to 2, and 5 counts all PREF_ indices 0 to 4.
   */
  public static final int AS_NUMBER_OF_BASE_PREF_SETTINGS = 3;
  public static final int AS_NUMBER_OF_MAX_PREFERENCE_SETTINGS = 5;
  

  /**
   * User opt-out flags 1, 2 and 4, combinable with "|".
   */
  public static final int USER_PREF_BLOCK_MESSAGING = 0x00000004;
  public static final int USER_PREF_DIRECTORY_OPTOUT = 0x00000001;
  public static final int USER_PREF_CONTACT_OPTOUT = 0x00000002;
  
  /**
   * Object kinds 1 to 9; CONFERENCE = 4 is listed first, out of numeric order.
   */
  public static final int OBJ_TYPE_CONFERENCE = 4;
  public static final int OBJ_TYPE_SESSION = 1;
  public static final int OBJ_TYPE_SPEAKER = 2;
  public static final int OBJ_TYPE_EXHIBIT = 3;
  public static final int OBJ_TYPE_PRESENTATION = 5;
  public static final int OBJ_TYPE_COURSE = 6;
  public static final int OBJ_TYPE_TRACK = 7;
  public static final int OBJ_TYPE_AD_HOC_SURVEY = 8;
  public static final int OBJ_TYPE_PRESENTATION_SLIDE = 9;

  /**
   * Attendee group indices 0 to 7; BADGE_GROUPS (7) and MEMBER_GROUPS (6) are listed before 4 and
   * 5.
   */
  public static final int I_ATTENDEE_GROUP_ALL_ATTENDEES = 0;
  public static final int I_ATTENDEE_GROUP_SPEAKERS = 1;
  public static final int I_ATTENDEE_GROUP_FAVORITES = 2;
  public static final int I_ATTENDEE_GROUP_CONTACTS = 3;
  public static final int I_ATTENDEE_BADGE_GROUPS = 7;
  public static final int I_ATTENDEE_MEMBER_GROUPS = 6;
  public static final int I_ATTENDEE_GROUP_INCOMMING_CONNECTIONS = 4;
  public static final int I_ATTENDEE_GROUP_OUTGOING_CONNECTIONS = 5;
  /**
   * Exhibitor group indices run 0 to 4 and overlap the attendee indices, so the value alone does
   * not say which list it belongs to.
   */
  public static final int I_EXHIBITOR_GROUP_ALL = 0;
  public static final int I_EXHIBITOR_GROUP_SPONSOR = 1;
  public static final int I_EXHIBITOR_GROUP_FAVORITES = 2;
  public static final int I_EXHIBITOR_GROUP_CATEGORY = 3;
  public static final int I_EXHIBITOR_FEATURED = 4;


}
