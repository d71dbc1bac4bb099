/*
 * Static data layer over one SQLite database. openDatabase sets the data paths, creates the
 * database from the raw schema when the file is new, and publishes a DBUtil in a volatile field
 * that every helper reads once per call. Queries go through query and exec, which turn failures
 * into log lines and empty results. loadList and loadOne then map each row onto a model by
 * reflection through mapping. Many queries join the viewer's favorite bits, with the viewer id as
 * the first bound argument, usually taken from BaseActivity.user. User logs are stored, then sent
 * and deleted on a single daemon thread.
 */
package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.ProgramActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Msg;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Local data: the SQLite database (schema in res/raw/confpal, run when the database is created),
 * its queries, the config key/values and the downloaded files under DATA_ROOT_PATH.
 */
public class Configuration {
	public static final String LOG_PREFIX_CONFPAL = "Configuration";

	public static final String DIR_IMAGE_IN_ROOT = "images";
	public static final String DIR_SLIDE_IN_ROOT = "slides";
	public static final String SPLASH_FILE_NAME = "splash.jpg";
	public static final String IMAGESZIP_FILE_NAME = "images.zip";
	// set by openDatabase from the context
	public static String DATA_ROOT_PATH;
	/**
	 * These paths are null until openDatabase runs; deleteOneImage checks DATA_ROOT_PATH for that
	 * reason.
	 */
	public static String DIR_PEOPLE_ICON;
	public static String SPLASH_FILE_LOCALPATH;
	public static String IMAGESZIP_FILE_LOCALPATH;

	/**
	 * Volatile, so other threads see a database that was newly opened or closed. Each helper
	 * copies it into a local once, so a concurrent closeDb cannot null it between the check and
	 * the use.
	 */
	private static volatile DBUtil dbUtil;
	/**
	 * Per-class cache of one-argument setters, keyed by the lowercased method name without "set".
	 * mapping fills it lazily while holding this map's lock.
	 */
	private static final Map<Class<?>, Map<String, Method>> SETTERS = new HashMap<Class<?>, Map<String, Method>>();
	/**
	 * A single thread, so log batches are read, sent and deleted strictly one after another. It is
	 * a daemon thread, so it never keeps the process alive.
	 */
	private static final ExecutorService LOG_SENDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "logSender");
			t.setDaemon(true);
			return t;
		}
	});

	// an Attendee: user row + attendee row + the viewer's favorite bits (1st arg: viewer)
	private static final String ATT = "SELECT u.*, a.id AS attendee_id, a.user_id AS user_id, a.functions AS functions, a.directory_optout AS directory_optout, IFNULL(fp.interests,0) AS interests FROM attendee a JOIN user u ON u.id=a.user_id LEFT JOIN favorite_people fp ON fp.favorite_user_id=a.user_id AND fp.user_id=? ";
	/**
	 * Case-insensitive by last name, then first name; byInitial keeps this order within each
	 * letter.
	 */
	private static final String ATT_ORDER = " ORDER BY u.last_name COLLATE NOCASE, u.first_name COLLATE NOCASE";
	// a speaker from talk (1st arg: viewer)
	private static final String SPK = "SELECT u.*, a.id AS attendee_id, t.user_id AS user_id, a.functions AS functions, a.directory_optout AS directory_optout, IFNULL(fp.interests,0) AS interests FROM talk t JOIN user u ON u.id=t.user_id LEFT JOIN attendee a ON a.user_id=t.user_id LEFT JOIN favorite_people fp ON fp.favorite_user_id=t.user_id AND fp.user_id=? ";
	// a Session with track color, location name and the viewer's interest bits (1st arg: viewer)
	private static final String SES = "SELECT s.*, t.color AS color, l.loc_name AS loc_name, IFNULL(fs.interests,0) AS interests FROM session s LEFT JOIN track t ON t.id=s.track_id LEFT JOIN location l ON l.id=s.location_id LEFT JOIN favorite_session fs ON fs.session_id=s.id AND fs.user_id=? ";
	private static final String SES_ORDER = " ORDER BY s.start_time, s.end_time, s.weight, s.name";
	// an Exhibitor with the viewer's favorite bits (1st arg: viewer)
	private static final String EXH = "SELECT e.*, IFNULL(fe.interests,0) AS interests FROM exhibitor e LEFT JOIN favorite_exhibitor fe ON fe.exhibitor_id=e.id AND fe.user_id=? ";
	private static final String TRACK = "SELECT t.*, tt.name AS track_type FROM track t LEFT JOIN track_type tt ON tt.id=t.track_type_id ";
	/**
	 * sync_time and last_msg_time are selected again under the aliases since and
	 * last_msg_time_secs, so mapping fills both setter pairs from the same values.
	 */
	private static final String GROUP = "SELECT g.*, g.sync_time AS since, g.last_msg_time AS last_msg_time_secs FROM groups g ";
	// chat groups of a user (args: user, user)
	private static final String MY_CHAT = "WHERE g.msgboard_id>0 AND (g.type=3 OR EXISTS (SELECT 1 FROM chat_timestamp ct WHERE ct.group_id=g.id AND ct.user_id=?) OR EXISTS (SELECT 1 FROM group_member gm WHERE gm.group_id=g.id AND gm.member_user_id=?)) ";
	/**
	 * name is selected again as description. It comes after *, and mapping lets the later column
	 * of the same name win, so setDescription gets the name.
	 */
	private static final String SURVEY = "SELECT *, name AS description FROM survey ";
	/**
	 * Keeps only presentations with an attachment list and a non-zero show flag. This string
	 * already ends inside a WHERE, so callers append clauses beginning with AND.
	 */
	private static final String PRESENTATIONS = "SELECT p.*, s.name AS session_name FROM presentation p LEFT JOIN session s ON s.id=p.session_id WHERE p.attachmentlist_id>0 AND IFNULL(p.show,0)<>0";
	/**
	 * The tables cleanConferenceData empties. A table of conference data not listed here keeps its
	 * rows across a reload.
	 */
	private static final String[] CONFERENCE_TABLES = { "misc_item", "exhibitor", "sponsor_level", "attendee", "attendee_badge", "function",
			"track", "track_type", "session", "session_category", "presentation", "slide", "talk", "floormap", "location", "advertisement",
			"category", "category_type", "exhibitor_category", "exhibitor_staff", "product", "attachment", "toc", "infodesk", "info_qna",
			"announcement", "conn_request", "contact", "groups", "group_member", "group_permission", "msg", "question", "survey",
			"survey_indicator", "survey_indicator_choice", "timestamp", "chat_timestamp" };

	///////////////////////////////////////////////////////////////////////////////////
	// database
	///////////////////////////////////////////////////////////////////////////////////
	public static DBUtil getDBUtil() {
		// Null before openDatabase has run and after closeDb.
		return dbUtil;
	}

	public static boolean isDatabaseExist(Context ctx) {
		return ctx.getDatabasePath(Constants.DB_NAME).exists();
	}

	/**
	 * A missing database is created from the schema in R.raw.confpal.
	 */
	public static void copyDatabase(Context ctx, boolean dbExist) throws IOException {
		// Creation happens inside openDatabase. When the file already exists this does nothing,
		// and the database is not opened here.
		if (!dbExist) {
			openDatabase(ctx);
		}
	}

	/**
	 * Synchronized together with closeDb, so two callers cannot both create the schema, or close a
	 * handle while it is being opened.
	 */
	public static synchronized void openDatabase(Context ctx) throws IOException {
		// External app storage is preferred; getExternalFilesDir returns null when it is
		// unavailable, and internal storage is used then.
		File root = ctx.getExternalFilesDir(null);
		if (root == null) {
			root = ctx.getFilesDir();
		}
		DATA_ROOT_PATH = root.getAbsolutePath();
		DIR_PEOPLE_ICON = DATA_ROOT_PATH + File.separator + DIR_IMAGE_IN_ROOT + File.separator;
		SPLASH_FILE_LOCALPATH = DATA_ROOT_PATH + File.separator + SPLASH_FILE_NAME;
		IMAGESZIP_FILE_LOCALPATH = DATA_ROOT_PATH + File.separator + IMAGESZIP_FILE_NAME;
		// The image and slide folders are made on every call, before the early return below, so
		// the paths are ready even when the database is already open.
		new File(DIR_PEOPLE_ICON).mkdirs();
		new File(DATA_ROOT_PATH, DIR_SLIDE_IN_ROOT).mkdirs();

		File file = ctx.getDatabasePath(Constants.DB_NAME);
		// Reopening is skipped only when this same file is already open; any other handle is
		// closed first.
		if (dbUtil != null && dbUtil.getDb().isOpen() && file.getPath().equals(dbUtil.getDb().getPath())) {
			return;
		}
		closeDb();
		// Decided before opening, because CREATE_IF_NECESSARY creates the file and exists() would
		// then report true.
		boolean create = !file.exists();
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		if (create) {
			try {
				// The schema resource is read whole into memory as UTF-8 before it is split into
				// statements.
				InputStream in = ctx.getResources().openRawResource(R.raw.confpal);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					copyStream(in, out);
				} finally {
					in.close();
				}
				// All schema statements run in one transaction, so a failing statement leaves no
				// half-built schema behind.
				db.beginTransaction();
				try {
					// Statements are split on every semicolon, so the schema must not contain
					// semicolons inside literals or trigger bodies. Blank pieces, such as the one
					// after the last semicolon, are skipped.
					for (String sql : out.toString("UTF-8").split(";")) {
						if (sql.trim().length() > 0) {
							db.execSQL(sql);
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (RuntimeException e) {
				db.close();
				file.delete();
				throw e;
			} catch (IOException e) {
				db.close();
				file.delete();
				throw e;
			}
		}
		// Published only after the schema is in place, so no thread sees an empty database through
		// dbUtil.
		dbUtil = new DBUtil(db);
	}

	/**
	 * After this, helpers see null and return empty results or do nothing. sendLogs handles a
	 * database closed while it is reading.
	 */
	public static synchronized void closeDb() {
		if (dbUtil != null) {
			dbUtil.close();
			dbUtil = null;
		}
	}

	/**
	 * table is pasted into the SQL and must be a fixed table name; only id is bound.
	 */
	public static boolean existRecord(String table, int id) {
		return exists("SELECT 1 FROM " + table + " WHERE id=? LIMIT 1", id);
	}

	public static boolean existRecord(String sql) {
		return exists(sql);
	}

	/**
	 * Empties the current conference's downloaded data (and the sync timestamps) so the next
	 * sync is a full load. Conferences, config, users and unsent user data are kept.
	 */
	public static void cleanConferenceData() {
		// Every listed table is emptied. Each exec logs and carries on by itself, so one failing
		// table does not stop the rest.
		for (String table : CONFERENCE_TABLES) {
			exec("DELETE FROM " + table);
		}
		// Favorites and notes already sent are dropped. Rows with sent=0 stay, so local changes
		// not yet synced survive the clean.
		exec("DELETE FROM favorite_people WHERE sent=1");
		exec("DELETE FROM favorite_session WHERE sent=1");
		exec("DELETE FROM favorite_exhibitor WHERE sent=1");
		exec("DELETE FROM note WHERE sent=1");
	}

	///////////////////////////////////////////////////////////////////////////////////
	// files
	///////////////////////////////////////////////////////////////////////////////////
	/**
	 * path is relative to DATA_ROOT_PATH, or absolute. Nothing is left behind when there is no data.
	 */
	public static void copyOneFileToSDCard(InputStream in, String path) throws IOException {
		// A null stream throws before any file or folder is created.
		if (in == null) {
			throw new IOException("No data for " + path);
		}
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(DATA_ROOT_PATH, path);
		}
		file.getParentFile().mkdirs();
		// Data goes to a .tmp file beside the target and is renamed only once complete, so readers
		// never see a half-written file.
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			copyStream(in, out);
		} finally {
			// Both streams are closed even when the copy throws, including the caller's input
			// stream.
			out.close();
			in.close();
		}
		// An empty temp file counts as a failure. Either that or a failed rename deletes the temp
		// file and throws.
		if (tmp.length() < 1 || !tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("Could not write " + file);
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB reads until end of stream; neither stream is closed here.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	public static void deleteOneImage(String fileName) {
		// Does nothing for an empty name, or before openDatabase has set the data root.
		if (StringUtil.isNotEmpty(fileName) && DATA_ROOT_PATH != null) {
			new File(DATA_ROOT_PATH + File.separator + DIR_IMAGE_IN_ROOT, fileName).delete();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// config and sync timestamps
	///////////////////////////////////////////////////////////////////////////////////
	public static String findStringConfigByKey(String key) {
		// ORDER BY id DESC makes the newest row win when a key is stored twice. The result is null
		// when the key is missing or no database is open.
		return queryString("SELECT value FROM config WHERE key=? ORDER BY id DESC LIMIT 1", key);
	}

	public static boolean findBoolConfigByKey(String key) {
		String value = StringUtil.myTrim(findStringConfigByKey(key));
		// Only "true" or "yes" in any case, or exactly "1", count as true after myTrim.
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
	}

	public static int findIntConfigByKey(String key) {
		// 0 is passed to parseInt as the fallback for a missing or non-numeric value.
		return StringUtil.parseInt(findStringConfigByKey(key), 0);
	}

	public static String findTimestampForDataWithId(int tsId) {
		return queryString("SELECT sync_time FROM timestamp WHERE id=?", tsId);
	}

	public static void saveSyncTimestamp(Timestamp ts) {
		// REPLACE keeps one row per timestamp id, overwriting the previous sync time for that id.
		exec("REPLACE INTO timestamp (id, data, sync_time) VALUES(?, ?, ?)", ts.getId(), ts.getData(), ts.getSyncTime());
	}

	public static String findChatTimestampForData(String data) {
		return queryString("SELECT sync_time FROM chat_timestamp WHERE data=?", data);
	}

	public static void saveChatSyncTimestampWithData(ChatGroupTimestamp ts) {
		exec("REPLACE INTO chat_timestamp (data, group_id, user_id, sync_time) VALUES(?, ?, ?, ?)", ts.getData(),
				ts.getGroupId(), ts.getUserId(), ts.getSyncTime());
	}

	///////////////////////////////////////////////////////////////////////////////////
	// conferences
	///////////////////////////////////////////////////////////////////////////////////
	public static Conference findCurrentConference() {
		// LIMIT 1 works because makeConferenceCurrent leaves at most one row with current=1.
		return loadOne(Conference.class, "SELECT * FROM conference WHERE current=1 LIMIT 1");
	}

	public static List<Conference> findAllConferences() {
		// Newest start date first; conferences with the same start date fall back to the higher
		// id.
		return loadList(Conference.class, "SELECT * FROM conference ORDER BY from_date DESC, id DESC");
	}

	public static Conference findLatestConference() {
		return loadOne(Conference.class, "SELECT * FROM conference ORDER BY from_date DESC, id DESC LIMIT 1");
	}

	public static List<Conference> findNewConferences() {
		// IFNULL makes a null current count as not current.
		return loadList(Conference.class, "SELECT * FROM conference WHERE new=1 AND IFNULL(current,0)<>1 ORDER BY from_date DESC");
	}

	/**
	 * New conferences that have data (a negative data version means none).
	 */
	public static List<Conference> findNewActiveConferences() {
		return loadList(Conference.class,
				"SELECT * FROM conference WHERE new=1 AND IFNULL(current,0)<>1 AND IFNULL(data_version,0)>=0 ORDER BY from_date DESC");
	}

	public static List<Conference> loadOtherConferences() {
		return loadList(Conference.class, "SELECT * FROM conference WHERE IFNULL(current,0)<>1 ORDER BY from_date DESC");
	}

	public static Conference loadConferenceByCid(String cid) {
		return loadOne(Conference.class, "SELECT * FROM conference WHERE cid=?", cid);
	}

	public static int getDataVersion() {
		return queryInt("SELECT data_version FROM conference WHERE current=1");
	}

	/**
	 * Id 0 and a name only; it is never saved to the database.
	 */
	public static Conference getFakeConference(String name) {
		Conference conf = new Conference();
		conf.setId(0);
		conf.setName(name);
		return conf;
	}

	public static void makeConferenceCurrent(int confId) {
		// One statement sets current to 1 on the given id and to 0 on all others. An unknown id
		// therefore leaves no conference current.
		exec("UPDATE conference SET current=CASE WHEN id=? THEN 1 ELSE 0 END", confId);
	}

	public static void markAllConferencesOld() {
		exec("UPDATE conference SET new=0");
	}

	///////////////////////////////////////////////////////////////////////////////////
	// users, attendees, speakers, badges, contacts
	///////////////////////////////////////////////////////////////////////////////////
	public static User findUserById(int userId) {
		return loadOne(User.class, "SELECT * FROM user WHERE id=?", userId);
	}

	/**
	 * Inserts or updates the user; fields the given user does not carry (null) keep their value.
	 */
	public static void updateOneUser(User u) {
		// INSERT OR IGNORE makes sure the row exists without changing an existing one, so the
		// UPDATE below always has a row to work on.
		exec("INSERT OR IGNORE INTO user (id) VALUES(?)", u.getId());
		// Arguments are positional: the 26 values follow the column order of the SET list, and the
		// id binds the WHERE last.
		exec("UPDATE user SET first_name=IFNULL(?, first_name), middle_name=IFNULL(?, middle_name), last_name=IFNULL(?, last_name), "
				+ "suffix=IFNULL(?, suffix), credentials=IFNULL(?, credentials), title=IFNULL(?, title), title2=IFNULL(?, title2), "
				+ "organization=IFNULL(?, organization), organization2=IFNULL(?, organization2), email=IFNULL(?, email), "
				+ "email1=IFNULL(?, email1), email2=IFNULL(?, email2), phone=IFNULL(?, phone), cellphone=IFNULL(?, cellphone), "
				+ "url=IFNULL(?, url), linkedin=IFNULL(?, linkedin), twitter=IFNULL(?, twitter), facebook=IFNULL(?, facebook), "
				+ "bio=IFNULL(?, bio), photo=IFNULL(?, photo), addr_street1=IFNULL(?, addr_street1), addr_street2=IFNULL(?, addr_street2), "
				+ "addr_city=IFNULL(?, addr_city), addr_state=IFNULL(?, addr_state), addr_zip=IFNULL(?, addr_zip), "
				+ "addr_country=IFNULL(?, addr_country) WHERE id=?",
				u.getFirstName(), u.getMiddleName(), u.getLastName(), u.getSuffix(), u.getCredentials(), u.getTitle(),
				u.getTitle2(), u.getOrganization(), u.getOrganization2(), u.getEmail(), u.getEmail1(), u.getEmail2(),
				u.getPhone(), u.getCellphone(), u.getUrl(), u.getLinkedin(), u.getTwitter(), u.getFacebook(), u.getBio(),
				u.getPhoto(), u.getAddrStreet1(), u.getAddrStreet2(), u.getAddrCity(), u.getAddrState(), u.getAddrZip(),
				u.getAddrCountry(), u.getId());
	}

	public static void updateUserProfilePhoto(User u) {
		exec("UPDATE user SET photo=? WHERE id=?", u.getPhoto(), u.getId());
	}

	public static void saveUserPreference(int userId, int preference) {
		// Writes the whole directory_optout value, replacing every other bit in it; the directory
		// filter tests only USER_PREF_DIRECTORY_OPTOUT.
		exec("UPDATE attendee SET directory_optout=? WHERE user_id=?", preference, userId);
	}

	/**
	 * The Attendee's id is the user id; the attendee row id is in attendeeId.
	 */
	public static Attendee loadAttendeeByUserId(int userId, int viewerId) {
		// viewerId binds the favorite_people join inside ATT first, and userId binds the WHERE
		// second.
		return loadOne(Attendee.class, ATT + "WHERE a.user_id=?", viewerId, userId);
	}

	public static Attendee findAttendeeByUserId(int userId) {
		return loadAttendeeByUserId(userId, viewerId());
	}

	public static Attendee findAttendeeById(int attendeeId) {
		return loadOne(Attendee.class, ATT + "WHERE a.id=?", viewerId(), attendeeId);
	}

	/**
	 * group: 0 all, 1 speakers, 2 favorites, 3 contacts (Constants.I_ATTENDEE_GROUP_*).
	 */
	public static Map<String, List<Attendee>> loadAttendeesStartWith(int viewerId, int group, String search) {
		// Each group adds one clause to the directory query; any group value not matched here
		// behaves like 0 (all).
		if (group == Constants.I_ATTENDEE_GROUP_SPEAKERS) {
			return loadAttendeeDirectory(" AND EXISTS (SELECT 1 FROM talk t WHERE t.user_id=a.user_id)", search, viewerId);
		} else if (group == Constants.I_ATTENDEE_GROUP_FAVORITES) {
			// Bit 1 of the viewer's interests marks a favorite person.
			return loadAttendeeDirectory(" AND (IFNULL(fp.interests,0) & 1)<>0", search, viewerId);
		} else if (group == Constants.I_ATTENDEE_GROUP_CONTACTS) {
			// viewerId is passed twice: once for the favorite join in ATT, then for the contact
			// subquery.
			return loadAttendeeDirectory(" AND a.user_id IN (SELECT contact_user_id FROM contact WHERE user_id=?)", search, viewerId,
					viewerId);
		}
		return loadAttendeeDirectory("", search, viewerId);
	}

	public static Map<String, List<Attendee>> loadAttendeesWithBadge(int viewerId, String badgeName, String search) {
		return loadAttendeeDirectory(" AND a.user_id IN (SELECT user_id FROM attendee_badge WHERE badge_name=?)", search, viewerId,
				badgeName);
	}

	public static Map<String, List<Attendee>> loadAttendeesInGroup(int viewerId, int groupId, String search) {
		return loadAttendeeDirectory(" AND a.user_id IN (SELECT member_user_id FROM group_member WHERE group_id=?)", search, viewerId,
				groupId);
	}

	// attendees not opted out of the directory, by the initial of the last name
	private static Map<String, List<Attendee>> loadAttendeeDirectory(String where, String search, Object... values) {
		// values come first because ATT's viewer placeholder and the where clause's placeholders
		// precede the search ones.
		List<Object> args = new ArrayList<Object>(Arrays.asList(values));
		// A null opt-out value counts as 0, which means the attendee is listed.
		String sql = ATT + "WHERE (IFNULL(a.directory_optout,0) & " + Constants.USER_PREF_DIRECTORY_OPTOUT + ")=0" + where;
		// One trimmed term is matched as a substring of first name, last name or organization; "
		// ann " becomes %ann%. SQLite's LIKE ignores ASCII case.
		if (StringUtil.isNotEmpty(search)) {
			sql += " AND (u.first_name LIKE ? OR u.last_name LIKE ? OR u.organization LIKE ?)";
			String like = "%" + search.trim() + "%";
			args.addAll(Arrays.asList(like, like, like));
		}
		// byInitial splits the ordered list into a map by first letter. The map itself has no
		// order; each letter's list keeps ATT_ORDER.
		return byInitial(loadList(Attendee.class, sql + ATT_ORDER, args.toArray()));
	}

	/**
	 * badgeNames: one badge name or several separated by commas.
	 */
	public static List<Attendee> loadBadgedAttendees(String badgeNames, int viewerId) {
		// Each name is trimmed, so "A, B" matches badges A and B. One placeholder is built per
		// name, after the viewer id that ATT needs.
		String[] names = badgeNames.split(",");
		List<Object> args = new ArrayList<Object>();
		args.add(viewerId);
		StringBuilder marks = new StringBuilder();
		for (String name : names) {
			marks.append(marks.length() > 0 ? ", ?" : "?");
			args.add(name.trim());
		}
		return loadList(Attendee.class, ATT + "WHERE a.user_id IN (SELECT user_id FROM attendee_badge WHERE badge_name IN (" + marks
				+ "))" + ATT_ORDER, args.toArray());
	}

	/**
	 * Attendees holding a function named like "keynote".
	 */
	public static List<Attendee> loadKeynoteSpeakers() {
		// The masks of every function whose name contains "keynote" are summed into one mask. The
		// sum acts as a bitwise OR only while each function holds a distinct single bit.
		return loadList(Attendee.class, ATT
				+ "WHERE (IFNULL(a.functions,0) & (SELECT IFNULL(SUM(mask),0) FROM function WHERE name LIKE '%keynote%'))<>0"
				+ ATT_ORDER, viewerId());
	}

	/**
	 * presentationId < 0: every speaker of the session.
	 */
	public static List<Attendee> loadSpeakersForProgram(int sessionId, int presentationId) {
		// GROUP BY reduces a speaker with several talks to one row, ordered by the lowest sequence
		// among their talks.
		if (presentationId >= 0) {
			return loadList(Attendee.class, SPK + "WHERE t.session_id=? AND t.presentation_id=? GROUP BY t.user_id ORDER BY MIN(t.sequence)",
					viewerId(), sessionId, presentationId);
		}
		return loadList(Attendee.class, SPK + "WHERE t.session_id=? GROUP BY t.user_id ORDER BY MIN(t.sequence)", viewerId(), sessionId);
	}

	public static List<Attendee> findPresenters(int sessionId, int presentationId) {
		// Not grouped, so a speaker with two talks in the presentation appears twice, in talk
		// sequence order.
		return loadList(Attendee.class, SPK + "WHERE t.session_id=? AND t.presentation_id=? ORDER BY t.sequence", viewerId(), sessionId,
				presentationId);
	}

	/**
	 * null when the talk has no function.
	 */
	public static Talk findTalkWithFunction(int userId, int sessionId) {
		// The inner join matches functions by mask overlap, so a talk with no function bit gives
		// no row and null. When several functions match, the ORDER BY does not decide which
		// function's name is returned.
		return loadOne(Talk.class, "SELECT t.*, f.name AS function_name FROM talk t JOIN function f ON (t.functions & f.mask)<>0 "
				+ "WHERE t.user_id=? AND t.session_id=? ORDER BY t.sequence LIMIT 1", userId, sessionId);
	}

	public static boolean userIsAnExhibitor(int userId) {
		return exists("SELECT 1 FROM exhibitor_staff WHERE user_id=? LIMIT 1", userId);
	}

	/**
	 * Badge TOC entries (type 7) shown on the attendee tab; sname is the badge name.
	 */
	public static List<Badges> loadBadges(Context ctx) {
		// Columns are renamed so the Badges setters get title as dname and description as sname;
		// ctx is not used by the query.
		return loadList(Badges.class, "SELECT id, title AS dname, description AS sname, icon, icon_file_path FROM toc WHERE type="
				+ Constants.TOC_TYPE_FOR_BADGES + " AND object_id IN (" + Constants.TOC_OBJECT_ON_ATTENDEE + ", "
				+ Constants.TOC_OBJECT_ON_BOTH + ") ORDER BY weight");
	}

	public static Map<String, List<Contact>> loadContactsStartWith(int userId) {
		// contact_user_id is also exposed as user_id. The favorite bits are those of the contact
		// list's owner (userId), not of BaseActivity.user.
		return byInitial(loadList(Contact.class, "SELECT u.*, c.contact_user_id AS user_id, c.contact_user_id AS contact_user_id, "
				+ "c.connection AS connection, IFNULL(fp.interests,0) AS interests FROM contact c JOIN user u ON u.id=c.contact_user_id "
				+ "LEFT JOIN favorite_people fp ON fp.user_id=c.user_id AND fp.favorite_user_id=c.contact_user_id WHERE c.user_id=?"
				+ ATT_ORDER, userId));
	}

	/**
	 * Pending requests to the user; the ConnRequest's id is the other user's id.
	 */
	public static List<ConnRequest> loadConnectionRequestsForUser(int userId) {
		return loadConnRequests("from_user_id", "to_user_id", userId);
	}

	public static List<ConnRequest> loadConnectionRequestsFromUser(int userId) {
		return loadConnRequests("to_user_id", "from_user_id", userId);
	}

	/**
	 * other names the column of the person shown and own the column matched to userId; both are
	 * pasted into the SQL, so only from_user_id and to_user_id are passed. A request is pending
	 * while its accept, decline and withdraw times are all null or empty.
	 */
	private static List<ConnRequest> loadConnRequests(String other, String own, int userId) {
		// user columns come after the request's, so id is the user's
		return loadList(ConnRequest.class, "SELECT r.*, u.*, IFNULL(fp.interests,0) AS interests FROM conn_request r JOIN user u ON u.id=r."
				+ other + " LEFT JOIN favorite_people fp ON fp.user_id=r." + own + " AND fp.favorite_user_id=u.id WHERE r." + own
				+ "=? AND IFNULL(r.accept_time,'')='' AND IFNULL(r.decline_time,'')='' AND IFNULL(r.withdraw_time,'')='' "
				+ "ORDER BY r.request_time DESC", userId);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// program
	///////////////////////////////////////////////////////////////////////////////////
	public static Session findSessionById(int id) {
		return loadSessionById(id, viewerId());
	}

	public static Session loadSessionById(int id, int viewerId) {
		return loadOne(Session.class, SES + "WHERE s.id=?", viewerId, id);
	}

	/**
	 * trackId <= 0: all tracks.
	 */
	public static List<TimePeriod> loadTimePeriodsForDate(Date date, int trackId) {
		// DISTINCT start/end pairs give one row per time slot. Two sessions at 09:00-10:00 and one
		// at 10:30-11:00 give two periods.
		if (trackId > 0) {
			return loadList(TimePeriod.class, "SELECT DISTINCT start_time, end_time FROM session WHERE date=? AND track_id=? ORDER BY start_time, end_time",
					TimeUtil.getDateStr(date), trackId);
		}
		return loadList(TimePeriod.class, "SELECT DISTINCT start_time, end_time FROM session WHERE date=? ORDER BY start_time, end_time",
				TimeUtil.getDateStr(date));
	}

	/**
	 * Sessions of the day keyed by StringUtil.getTimeKey(start, end); extra is not used.
	 */
	public static Map<Integer, List<Session>> loadSessionsByDate(Date date, int trackId, String extra, int viewerId) {
		// extra is ignored. Sessions in each slot keep SES_ORDER, because byTime appends them in
		// query order.
		if (trackId > 0) {
			return byTime(loadList(Session.class, SES + "WHERE s.date=? AND s.track_id=?" + SES_ORDER, viewerId,
					TimeUtil.getDateStr(date), trackId));
		}
		return byTime(loadList(Session.class, SES + "WHERE s.date=?" + SES_ORDER, viewerId, TimeUtil.getDateStr(date)));
	}

	public static List<TimePeriod> loadTimePeriodsForDateCategoryId(Date date, int categoryId) {
		return loadList(TimePeriod.class, "SELECT DISTINCT s.start_time, s.end_time FROM session s JOIN session_category sc ON sc.session_id=s.id "
				+ "WHERE s.date=? AND sc.category_id=? ORDER BY s.start_time, s.end_time", TimeUtil.getDateStr(date), categoryId);
	}

	public static Map<Integer, List<Session>> loadSessionsByDateCategoryId(Date date, int categoryId, String extra, int viewerId) {
		// The category join goes after SES and before the WHERE. The arguments are bound as
		// viewer, then date, then category.
		return byTime(loadList(Session.class, SES + "JOIN session_category sc ON sc.session_id=s.id WHERE s.date=? AND sc.category_id=?"
				+ SES_ORDER, viewerId, TimeUtil.getDateStr(date), categoryId));
	}

	public static List<Session> searchSessionsByKeywordAndDate(String keyword, int viewerId, Date date, int trackId) {
		// With trackId <= 0 the where clause is empty, so searchSessions binds no track id.
		return searchSessions("", keyword, viewerId, date, trackId > 0 ? " AND s.track_id=?" : "", trackId);
	}

	public static List<Session> searchSessionsByKeywordInCategoryAndDate(String keyword, int viewerId, Date date, int categoryId) {
		return searchSessions("JOIN session_category sc ON sc.session_id=s.id ", keyword, viewerId, date, " AND sc.category_id=?",
				categoryId);
	}

	private static List<Session> searchSessions(String join, String keyword, int viewerId, Date date, String where, int id) {
		// The keyword is matched as a substring of name, description or number. An empty keyword
		// gives "%%", which matches any non-null text.
		String like = "%" + StringUtil.myTrim(keyword) + "%";
		// Argument order follows the placeholders: the viewer for SES, the three LIKE terms, then
		// the date and the id when they are added.
		List<Object> args = new ArrayList<Object>(Arrays.<Object>asList(viewerId, like, like, like));
		String sql = SES + join + "WHERE (s.name LIKE ? OR s.description LIKE ? OR s.number LIKE ?)";
		if (date != null) {
			sql += " AND s.date=?";
			args.add(TimeUtil.getDateStr(date));
		}
		// id is bound only when a where clause was given; otherwise its value is not used.
		if (where.length() > 0) {
			sql += where;
			args.add(id);
		}
		// Sorting by date first lists a search across all days in day order.
		return loadList(Session.class, sql + " ORDER BY s.date, s.start_time, s.weight", args.toArray());
	}

	public static List<Session> loadPosterBoardSessions(int trackId, int viewerId) {
		return loadList(Session.class, SES + "WHERE s.track_id=? ORDER BY s.weight, s.number, s.name", viewerId, trackId);
	}

	public static boolean isPosterBoardTrack(int trackId) {
		// True when the track type's name, lowercased, contains KEY_ON_POSTER. A track without a
		// type gives null and false.
		String name = queryString("SELECT tt.name FROM track t JOIN track_type tt ON tt.id=t.track_type_id WHERE t.id=?", trackId);
		return name != null && name.toLowerCase().contains(Constants.KEY_ON_POSTER);
	}

	/**
	 * Sessions the user has checked in to.
	 */
	public static List<Session> loadSessionsForUser(int userId) {
		// userId binds the favorite join, so the check-in flag is tested in this user's own
		// interest bits.
		return loadList(Session.class, SES + "WHERE (IFNULL(fs.interests,0) & " + Constants.checkinForSessionInterestsFlag
				+ ")<>0 ORDER BY s.date, s.start_time", userId);
	}

	/**
	 * Sessions on the user's schedule; extra is not used.
	 */
	public static List<Session> loadScheduledSessionsForUser(int userId, String extra) {
		return loadList(Session.class, SES + "WHERE (IFNULL(fs.interests,0) & " + Constants.favoriteSessionForScheduleInterestsFlag
				+ ")<>0 ORDER BY s.date, s.start_time", userId);
	}

	public static List<TrackType> loadTrackTypes() {
		return loadList(TrackType.class, "SELECT * FROM track_type ORDER BY weight, name");
	}

	public static List<Track> loadTracks() {
		// Each track is tagged with ProgramActivity's track section and its name as the bm text.
		return trackRows(loadList(Track.class, TRACK + "ORDER BY t.weight, t.name"));
	}

	public static List<Track> loadTracksForType(int trackTypeId) {
		return trackRows(loadList(Track.class, TRACK + "WHERE t.track_type_id=? ORDER BY t.weight, t.name", trackTypeId));
	}

	private static List<Track> trackRows(List<Track> tracks) {
		for (Track track : tracks) {
			track.setBmSection(ProgramActivity.BMSECTION_TRACK);
			track.setBmText(track.getName());
		}
		return tracks;
	}

	/**
	 * target 1 (program) starts with the tracks entry (value 0), then the category types.
	 */
	public static List<CategoryType> loadCategoryTypes(Context ctx, int target) {
		// For target 1, an entry that is not in the table is put first: value 0, named by
		// getTracksLabel.
		List<CategoryType> types = loadList(CategoryType.class, "SELECT * FROM category_type WHERE target=? ORDER BY id", target);
		if (target == 1) {
			CategoryType tracks = new CategoryType();
			tracks.setName(BaseActivity.getTracksLabel(ctx));
			tracks.setValue(0);
			tracks.setTarget(1);
			types.add(0, tracks);
		}
		return types;
	}

	public static List<Category> loadCategoriesByType(int value) {
		List<Category> categories = loadList(Category.class, "SELECT * FROM category WHERE type=? ORDER BY weight, dname", value);
		for (Category category : categories) {
			category.setBmSection(ProgramActivity.BMSECTION_CATEGORY);
			category.setBmText(category.getDname());
		}
		return categories;
	}

	public static List<Presentation> loadPresentationsBySessionId(int sessionId) {
		return loadList(Presentation.class, "SELECT * FROM presentation WHERE session_id=? ORDER BY id", sessionId);
	}

	/**
	 * sortBy: PresentationListActivity.SORT_BY_SUBJECT or SORT_BY_SESSION_NAME (null: subject).
	 */
	public static List<Presentation> loadAllDownloadablePresentations(String sortBy, String search) {
		return loadPresentations("", sortBy, search);
	}

	public static List<Presentation> loadDownloadedPresentations(String sortBy, String search) {
		// timestamp>0 marks presentations whose slides saveSlidesTimestamp has recorded.
		return loadPresentations(" AND p.timestamp>0", sortBy, search);
	}

	private static List<Presentation> loadPresentations(String where, String sortBy, String search) {
		String sql = PRESENTATIONS + where;
		// Any sortBy other than "s.name", null included, sorts by subject, ignoring case.
		String order = " ORDER BY " + ("s.name".equals(sortBy) ? "s.name" : "p.subject") + " COLLATE NOCASE";
		if (StringUtil.isNotEmpty(search)) {
			String like = "%" + search.trim() + "%";
			return loadList(Presentation.class, sql + " AND (p.subject LIKE ? OR s.name LIKE ?)" + order, like, like);
		}
		return loadList(Presentation.class, sql + order);
	}

	/**
	 * Marks the slides of a presentation as downloaded in that version.
	 */
	public static void saveSlidesTimestamp(Presentation slide, int newTimestamp) {
		// Both the row and the given object are updated, so a list holding the object shows the
		// new state without reloading.
		exec("UPDATE presentation SET timestamp=? WHERE id=?", newTimestamp, slide.getId());
		slide.setTimestamp(newTimestamp);
	}

	/**
	 * True when group permissions restrict downloads of that object type.
	 */
	public static boolean hasDownloadControll(int objectType) {
		// action is a bit mask. Any permission row for this object type with the download bit set
		// turns checking on.
		return exists("SELECT 1 FROM group_permission WHERE object_type=? AND (action & " + Constants.ACTION_TYPE_DOWNLOAD
				+ ")<>0 LIMIT 1", objectType);
	}

	public static boolean hasDownloadPermission(int attachmentlistId, int sessionInterests) {
		// An authorized-session bit, or the absence of any download rule for slides, allows the
		// download without looking at groups.
		if ((sessionInterests & Constants.authorizedSessionInterestsFlag) != 0
				|| !hasDownloadControll(Constants.OBJ_TYPE_PRESENTATION_SLIDE)) {
			return true;
		}
		// Otherwise the viewer must belong to a group with a slide permission that covers this
		// attachment list (or every list, object_id 0 or null), has the download or
		// permit-download bit, and is non-zero.
		return exists("SELECT 1 FROM group_permission gp JOIN group_member gm ON gm.group_id=gp.group_id WHERE gm.member_user_id=? "
				+ "AND gp.object_type=" + Constants.OBJ_TYPE_PRESENTATION_SLIDE + " AND (gp.object_id=? OR IFNULL(gp.object_id,0)=0) "
				+ "AND (gp.action & " + (Constants.ACTION_TYPE_DOWNLOAD | Constants.ACTION_TYPE_PERMIT_DOWNLOAD)
				+ ")<>0 AND IFNULL(gp.permission,0)<>0 LIMIT 1", viewerId(), attachmentlistId);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// exhibitors
	///////////////////////////////////////////////////////////////////////////////////
	public static Exhibitor findExhibitorById(int id) {
		return loadExhibitorById(id, viewerId());
	}

	public static Exhibitor loadExhibitorById(int id, int viewerId) {
		return loadOne(Exhibitor.class, EXH + "WHERE e.id=?", viewerId, id);
	}

	/**
	 * group: 0 all, 1 sponsors, 2 favorites, 3 category, 4 featured (Constants.I_EXHIBITOR_*);
	 * sortBy: "name" or "booth_num".
	 */
	public static List<Exhibitor> loadExhibitorsForUser(int viewerId, int group, int categoryId, String sortBy, String search) {
		// Clauses are added to "WHERE 1=1" so each can start with AND. args grow in step with the
		// placeholders: viewer, then category id, then the search terms.
		List<Object> args = new ArrayList<Object>();
		args.add(viewerId);
		String sql = EXH + "WHERE 1=1";
		if (group == Constants.I_EXHIBITOR_GROUP_SPONSOR) {
			sql += " AND IFNULL(e.sponsor_level_id,0)>0";
		} else if (group == Constants.I_EXHIBITOR_GROUP_FAVORITES) {
			// Bit 1 of the viewer's interests marks a favorite exhibitor.
			sql += " AND (IFNULL(fe.interests,0) & 1)<>0";
		} else if (group == Constants.I_EXHIBITOR_GROUP_CATEGORY) {
			sql += " AND e.id IN (SELECT exhibitor_id FROM exhibitor_category WHERE category_id=?)";
			args.add(categoryId);
		} else if (group == Constants.I_EXHIBITOR_FEATURED) {
			// Featured means a type greater than 0; a null type counts as 0.
			sql += " AND IFNULL(e.type,0)>0";
		}
		if (StringUtil.isNotEmpty(search)) {
			String like = "%" + search.trim() + "%";
			sql += " AND (e.name LIKE ? OR e.booth_num LIKE ? OR e.description LIKE ?)";
			args.addAll(Arrays.asList(like, like, like));
		}
		// Any sortBy other than "booth_num", null included, sorts by name, ignoring case.
		sql += " ORDER BY " + ("booth_num".equals(sortBy) ? "e.booth_num" : "e.name") + " COLLATE NOCASE";
		return loadList(Exhibitor.class, sql, args.toArray());
	}

	/**
	 * Featured exhibitors: those with a type set.
	 */
	public static List<Exhibitor> loadFeaturedExhibitorsForUser(int viewerId) {
		return loadExhibitorsForUser(viewerId, Constants.I_EXHIBITOR_FEATURED, 0, "name", null);
	}

	public static List<SponsorLevel> loadSponsorLevels() {
		return loadList(SponsorLevel.class, "SELECT * FROM sponsor_level ORDER BY level, name");
	}

	public static List<Exhibitor> loadSponsorsForLevelId(int levelId) {
		return loadList(Exhibitor.class, "SELECT * FROM exhibitor WHERE sponsor_level_id=? ORDER BY name COLLATE NOCASE", levelId);
	}

	public static List<Exhibitor> loadSponsorsForCategory(String categoryName) {
		// DISTINCT removes repeats when several of an exhibitor's categories match. categoryName
		// is compared with both dname and sname.
		return loadList(Exhibitor.class, "SELECT DISTINCT e.* FROM exhibitor e JOIN exhibitor_category ec ON ec.exhibitor_id=e.id "
				+ "JOIN category c ON c.id=ec.category_id WHERE c.dname=? OR c.sname=? ORDER BY e.sponsor_level, e.name COLLATE NOCASE",
				categoryName, categoryName);
	}

	public static List<Product> loadProductsForExhibitor(int exhibitorId) {
		return loadList(Product.class, "SELECT * FROM product WHERE exhibitor_id=? ORDER BY name COLLATE NOCASE", exhibitorId);
	}

	public static List<Attachment> loadAttachmentsForProduct(int attachmentlistId) {
		return loadList(Attachment.class, "SELECT * FROM attachment WHERE attachmentlist_id=? ORDER BY id", attachmentlistId);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// home: toc, misc items, info desks, announcements, ads, locations
	///////////////////////////////////////////////////////////////////////////////////
	/**
	 * Badge entries meant only for the attendee tab (or nowhere) are left out.
	 */
	public static List<TOC> loadToc() {
		List<TOC> tocs = loadList(TOC.class, "SELECT * FROM toc WHERE NOT (type=" + Constants.TOC_TYPE_FOR_BADGES + " AND object_id IN ("
				+ Constants.TOC_OBJECT_ON_ATTENDEE + ", " + Constants.TOC_OBJECT_ON_NOTHING + ")) ORDER BY weight");
		// The remaining entries are tagged for HomeActivity's TOC section, with the title as the
		// bm text.
		for (TOC toc : tocs) {
			toc.setBmSection(HomeActivity.BMSECTION_TOC);
			toc.setBmText(toc.getTitle());
		}
		return tocs;
	}

	public static List<MiscItem> loadMiscItems() {
		List<MiscItem> items = loadList(MiscItem.class, "SELECT * FROM misc_item ORDER BY weight");
		for (MiscItem item : items) {
			item.setBmSection(HomeActivity.BMSECTION_MISC_ITEM);
			item.setBmText(item.getSubject());
			// A null summary becomes an empty string, so callers of getSummary get no null from
			// this list.
			if (item.getSummary() == null) {
				item.setSummary("");
			}
		}
		return items;
	}

	public static List<InfoDesk> loadInfodesks() {
		List<InfoDesk> desks = loadList(InfoDesk.class, "SELECT * FROM infodesk ORDER BY weight");
		for (InfoDesk desk : desks) {
			desk.setBmSection(HomeActivity.BMSECTION_INFODESK);
			desk.setBmText(desk.getName());
		}
		return desks;
	}

	public static List<InfoQna> loadInfoQnas(int infodeskId) {
		return loadList(InfoQna.class, "SELECT * FROM info_qna WHERE infodesk_id=? ORDER BY weight", infodeskId);
	}

	public static List<Announcement> loadAnnouncements() {
		return loadList(Announcement.class, "SELECT * FROM announcement ORDER BY update_time DESC, id DESC");
	}

	/**
	 * Unread announcements (status 0).
	 */
	public static List<Announcement> loadNewAnnouncements() {
		return loadList(Announcement.class, "SELECT * FROM announcement WHERE IFNULL(status,0)=0 ORDER BY update_time DESC, id DESC");
	}

	public static void markAnnouncementRead(int id) {
		// Status 1 takes the announcement out of loadNewAnnouncements.
		exec("UPDATE announcement SET status=1 WHERE id=?", id);
	}

	/**
	 * type -1 (Constants.AD_TYPE_ALL): every ad.
	 */
	public static List<Advertisement> loadAdvertisementsByType(int type) {
		if (type == Constants.AD_TYPE_ALL) {
			return loadList(Advertisement.class, "SELECT * FROM advertisement ORDER BY weight DESC");
		}
		return loadList(Advertisement.class, "SELECT * FROM advertisement WHERE type=? ORDER BY weight DESC", type);
	}

	/**
	 * Popover ads of one tab: trigger is the tab index.
	 */
	public static List<Advertisement> loadAdvertisementsByType(int type, int tabIndex) {
		return loadList(Advertisement.class, "SELECT * FROM advertisement WHERE type=? AND trigger=? ORDER BY weight DESC", type,
				tabIndex);
	}

	public static Advertisement loadAdvertisementById(int id) {
		return loadOne(Advertisement.class, "SELECT * FROM advertisement WHERE id=?", id);
	}

	public static Location findLocationById(int id) {
		return loadOne(Location.class, "SELECT * FROM location WHERE id=?", id);
	}

	public static List<FloorMap> loadFloorMaps() {
		return loadList(FloorMap.class, "SELECT * FROM floormap ORDER BY id");
	}

	public static FloorMap findFloorMapById(int id) {
		return loadOne(FloorMap.class, "SELECT * FROM floormap WHERE id=?", id);
	}

	public static String findMapAddressByLocationId(int locationId) {
		return queryString("SELECT f.map_address FROM location l JOIN floormap f ON f.id=l.floormap_id WHERE l.id=?", locationId);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// surveys
	///////////////////////////////////////////////////////////////////////////////////
	public static int getSurveyId(Survey survey) {
		return survey == null ? 0 : survey.getSurveyId();
	}

	/**
	 * The survey of that type for the object, else the type's general one.
	 */
	public static Survey findSurveyOfType(int type, int objectId) {
		// A survey scoped to objectId sorts first under DESC, and a general one (scope 0 or null)
		// is the fallback; SQLite sorts NULL last in descending order.
		return loadOne(Survey.class, SURVEY + "WHERE type=? AND (scope_object_id=? OR IFNULL(scope_object_id,0)=0) "
				+ "ORDER BY scope_object_id DESC LIMIT 1", type, objectId);
	}

	public static Survey findGeneralSurveyOfType(int type) {
		// Ascending order puts null and 0 scopes first, so the general survey is preferred.
		// Without a general survey, the one with the lowest scope id is returned.
		return loadOne(Survey.class, SURVEY + "WHERE type=? ORDER BY scope_object_id LIMIT 1", type);
	}

	public static Survey findSurveyForSession(int sessionId) {
		return findSurveyInSession(Constants.OBJ_TYPE_SESSION, sessionId);
	}

	public static Survey findSurveyForSpeakerInSession(int sessionId) {
		return findSurveyInSession(Constants.OBJ_TYPE_SPEAKER, sessionId);
	}

	// scoped to the session first, then to its track, then conference-wide
	private static Survey findSurveyInSession(int type, int sessionId) {
		// Scope type 1 is matched to the session and type 7 to its track. The CASE ranks them 0,
		// 1, then 2 for anything else, so the narrowest survey wins. For session 12 in track 4,
		// with surveys scoped to session 12 and to track 4, the session survey is returned. The
		// arguments are bound as sessionId, then type.
		return loadOne(Survey.class, "SELECT sv.*, sv.name AS description FROM survey sv, session s WHERE s.id=? AND sv.type=? "
				+ "AND ((sv.scope_object_type=1 AND sv.scope_object_id=s.id) OR (sv.scope_object_type=7 AND sv.scope_object_id=s.track_id) "
				+ "OR IFNULL(sv.scope_object_id,0)=0) ORDER BY CASE sv.scope_object_type WHEN 1 THEN 0 WHEN 7 THEN 1 ELSE 2 END LIMIT 1",
				sessionId, type);
	}

	public static Survey findSurveyForPresentation(int presentationId, int sessionId) {
		// Type 5 surveys are ranked by presentation scope first, then session scope, then general.
		return loadOne(Survey.class, SURVEY + "WHERE type=5 AND ((scope_object_type=5 AND scope_object_id=?) "
				+ "OR (scope_object_type=1 AND scope_object_id=?) OR IFNULL(scope_object_id,0)=0) "
				+ "ORDER BY CASE scope_object_type WHEN 5 THEN 0 WHEN 1 THEN 1 ELSE 2 END LIMIT 1", presentationId, sessionId);
	}

	public static List<Survey> findAdHocSurveyForSession(int sessionId) {
		return loadList(Survey.class, SURVEY + "WHERE type=" + Constants.OBJ_TYPE_AD_HOC_SURVEY
				+ " AND scope_object_type=1 AND scope_object_id=? ORDER BY id", sessionId);
	}

	public static List<SurveyIndicatorChoice> loadSurveyIndicatorChoices(int indicatorId) {
		return loadList(SurveyIndicatorChoice.class, "SELECT * FROM survey_indicator_choice WHERE indicator_id=? ORDER BY weight",
				indicatorId);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// notes (type 1 people, 2 session, 3 exhibitor)
	///////////////////////////////////////////////////////////////////////////////////
	public static Note findNoteByObjectIdTypeAndUserId(int objectId, int type, int userId) {
		return loadOne(Note.class, "SELECT * FROM note WHERE object_id=? AND type=? AND user_id=?", objectId, type, userId);
	}

	public static void saveNote(String body, int userId, int objectId, int type) {
		// sent=0 marks the note for upload; loadUnsentNotes picks it up. update_time is set to
		// now.
		exec("REPLACE INTO note (user_id, object_id, type, body, sent, update_time) VALUES(?, ?, ?, ?, 0, ?)", userId, objectId, type,
				body, TimeUtil.getNowStr());
	}

	public static void saveNoteFromServer(Note note) {
		// Notes from the server are stored with sent=1, so they are not uploaded again, and
		// cleanConferenceData removes them.
		exec("REPLACE INTO note (user_id, object_id, type, body, sent, update_time) VALUES(?, ?, ?, ?, 1, ?)", note.getUserId(),
				note.getObjectId(), note.getType(), note.getBody(), TimeUtil.getNowStr());
	}

	public static List<Note> loadUnsentNotePeople() {
		return loadUnsentNotes(Constants.TYPE_OBJ_PEOPLE);
	}

	public static List<Note> loadUnsentNoteSession() {
		return loadUnsentNotes(Constants.TYPE_OBJ_SESSION);
	}

	public static List<Note> loadUnsentNoteExhibitor() {
		return loadUnsentNotes(Constants.TYPE_OBJ_EXHIBIT);
	}

	private static List<Note> loadUnsentNotes(int type) {
		// user_id>0 leaves out notes saved without a logged-in user.
		return loadList(Note.class, "SELECT * FROM note WHERE type=? AND sent=0 AND user_id>0", type);
	}

	/**
	 * listType as in MyNotesListActivity: 1 session, 2 people, 3 exhibitor.
	 */
	public static List<Note> loadNotes(int listType, int userId) {
		// listType 1 and 2 map to the session and people type constants; any other value, such as
		// 3, is used as the note type itself.
		int type = listType == 1 ? Constants.TYPE_OBJ_SESSION : listType == 2 ? Constants.TYPE_OBJ_PEOPLE : listType;
		// Notes with an empty or null body are left out.
		return loadList(Note.class, "SELECT * FROM note WHERE type=? AND user_id=? AND IFNULL(body,'')<>'' ORDER BY update_time DESC",
				type, userId);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// favorites: the whole mask is saved, one bit is removed
	///////////////////////////////////////////////////////////////////////////////////
	public static void saveFavoritePeople(int userId, int favoriteUserId, int interests) {
		// REPLACE writes the caller's complete mask and marks it unsent for the sync.
		exec("REPLACE INTO favorite_people (user_id, favorite_user_id, interests, sent) VALUES(?, ?, ?, 0)", userId, favoriteUserId,
				interests);
	}

	public static void saveFavoriteSession(int userId, int sessionId, int interests) {
		exec("REPLACE INTO favorite_session (user_id, session_id, interests, sent) VALUES(?, ?, ?, 0)", userId, sessionId, interests);
	}

	public static void removeFavoriteSession(int userId, int sessionId, int bit) {
		// interests & ~bit clears only that bit: mask 5 with bit 4 leaves 1. The row stays even
		// when the mask drops to 0, marked unsent so the change is synced. Without a row, nothing
		// changes.
		exec("UPDATE favorite_session SET interests=interests & ~?, sent=0 WHERE user_id=? AND session_id=?", bit, userId, sessionId);
	}

	public static void saveFavoriteExhibitor(int userId, int exhibitorId, int interests) {
		exec("REPLACE INTO favorite_exhibitor (user_id, exhibitor_id, interests, sent) VALUES(?, ?, ?, 0)", userId, exhibitorId,
				interests);
	}

	public static void removeFavoriteExhibitor(int userId, int exhibitorId, int bit) {
		exec("UPDATE favorite_exhibitor SET interests=interests & ~?, sent=0 WHERE user_id=? AND exhibitor_id=?", bit, userId,
				exhibitorId);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// groups and chat
	///////////////////////////////////////////////////////////////////////////////////
	/**
	 * kind 0 (Constants.ALL_GROUPS): every group; -1 (MY_GROUPS): listed groups and those the
	 * user is a member of. One-to-one chats are not included.
	 */
	public static List<Group> loadGroups(int kind) {
		// The code treats type 3 as one-to-one chats and type 1 as listed groups. A null type
		// counts as 0 and falls in neither.
		if (kind == Constants.MY_GROUPS) {
			return loadList(Group.class, GROUP + "WHERE IFNULL(g.type,0)<>3 AND (g.type=1 OR EXISTS (SELECT 1 FROM group_member gm "
					+ "WHERE gm.group_id=g.id AND gm.member_user_id=?)) ORDER BY g.name COLLATE NOCASE", viewerId());
		}
		return loadList(Group.class, GROUP + "WHERE IFNULL(g.type,0)<>3 ORDER BY g.name COLLATE NOCASE");
	}

	public static Group loadGroupById(int id) {
		// Same row as loadChatGroup, including the since and last_msg_time_secs aliases.
		return loadChatGroup(id);
	}

	public static Group loadChatGroup(int id) {
		return loadOne(Group.class, GROUP + "WHERE g.id=?", id);
	}

	public static List<Group> loadChatGroups() {
		// Both MY_CHAT placeholders take the viewer; the chat with the most recent message comes
		// first.
		return loadList(Group.class, GROUP + MY_CHAT + "ORDER BY g.last_msg_time DESC", viewerId(), viewerId());
	}

	/**
	 * A one-to-one chat shows the other user (groups.user_id): photo, and name when the group has none.
	 */
	public static List<ChatConversation> loadChatConversations(int userId) {
		// The other user (groups.user_id) supplies the photo. Their trimmed full name replaces an
		// empty group name, and a missing user gives an empty name.
		return loadList(ChatConversation.class, "SELECT g.*, g.sync_time AS since, g.last_msg_time AS last_msg_time_secs, ou.photo AS photo, "
				+ "CASE WHEN IFNULL(g.name,'')='' THEN TRIM(IFNULL(ou.first_name,'') || ' ' || IFNULL(ou.last_name,'')) ELSE g.name END AS name "
				+ "FROM groups g LEFT JOIN user ou ON ou.id=g.user_id " + MY_CHAT + "ORDER BY g.last_msg_time DESC", userId, userId);
	}

	public static int getNewMsgCount() {
		// Sums new_msgs over the viewer's chats; IFNULL gives 0 when there are none.
		return queryInt("SELECT IFNULL(SUM(g.new_msgs),0) FROM groups g " + MY_CHAT, viewerId(), viewerId());
	}

	/**
	 * Time (epoch seconds) of the group's latest stored message, else the group's own.
	 */
	public static String getLastMessageTime(int groupId) {
		// With no stored messages, MAX is null and the group's own time is used. An unknown group
		// id gives null.
		return queryString("SELECT IFNULL(MAX(m.create_time), g.last_msg_time) FROM groups g LEFT JOIN msg m ON m.msgboard_id=g.msgboard_id "
				+ "WHERE g.id=?", groupId);
	}

	public static void resetChatGroupsLastMsgTime() {
		// A correlated subquery runs per group; groups without messages keep their current time.
		exec("UPDATE groups SET last_msg_time=IFNULL((SELECT MAX(m.create_time) FROM msg m WHERE m.msgboard_id=groups.msgboard_id), last_msg_time)");
	}

	/**
	 * A chat's messages, oldest first.
	 */
	public static List<Msg> loadMsgs(int msgboardId) {
		// create_time is also exposed as create_time_secs; the id breaks ties between messages
		// with the same time.
		return loadList(Msg.class, "SELECT *, create_time AS create_time_secs FROM msg WHERE msgboard_id=? ORDER BY create_time, id",
				msgboardId);
	}

	public static GroupMember findUserGroupMember(int userId, int groupId) {
		return loadOne(GroupMember.class, "SELECT * FROM group_member WHERE member_user_id=? AND group_id=? LIMIT 1", userId, groupId);
	}

	public static List<Question> loadQuestionsForSession(int sessionId, int viewerId) {
		// The author name joins first and last name, trimmed so a missing part leaves no stray
		// space; a missing user gives an empty name.
		return loadList(Question.class, "SELECT q.*, TRIM(IFNULL(u.first_name,'') || ' ' || IFNULL(u.last_name,'')) AS author_name "
				+ "FROM question q LEFT JOIN user u ON u.id=q.user_id WHERE q.session_id=? ORDER BY q.create_time DESC", sessionId);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// captured data and usage log
	///////////////////////////////////////////////////////////////////////////////////
	public static void CapturedDataMapping(Cursor cur, CapturedData obj) {
		// Columns are read by explicit name because cap_id and the obo_ and target_ columns do not
		// follow the setter names. Each column must exist in the cursor, since getColumnIndex
		// returns -1 for a missing one.
		obj.setCaptureId(cur.getInt(cur.getColumnIndex("cap_id")));
		obj.setId(cur.getInt(cur.getColumnIndex("id")));
		obj.setConfId(cur.getInt(cur.getColumnIndex("conference_id")));
		obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
		obj.setOType(cur.getInt(cur.getColumnIndex("obo_object_type")));
		obj.setOId(cur.getInt(cur.getColumnIndex("obo_object_id")));
		obj.setTType(cur.getInt(cur.getColumnIndex("target_object_type")));
		obj.setTId(cur.getInt(cur.getColumnIndex("target_object_id")));
		obj.setMethod(cur.getString(cur.getColumnIndex("method")));
		obj.setData(cur.getString(cur.getColumnIndex("data")));
		obj.setCaptureTime(cur.getString(cur.getColumnIndex("capture_time")));
		obj.setSent(cur.getInt(cur.getColumnIndex("sent")));
	}

	public static List<CapturedData> loadCapturedData() {
		List<CapturedData> datas = new ArrayList<CapturedData>();
		// Unsent rows only, with a null sent flag counting as unsent; the oldest capture comes
		// first.
		Cursor cur = query("SELECT * FROM captured_data WHERE IFNULL(sent,0)=0 ORDER BY cap_id");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					CapturedData obj = new CapturedData();
					CapturedDataMapping(cur, obj);
					datas.add(obj);
				}
			} finally {
				cur.close();
			}
		}
		return datas;
	}

	public static void logAction(String function, String objects, String deviceInfo) {
		// The three-argument form logs with empty parameters.
		logAction(function, objects, "", deviceInfo);
	}

	/**
	 * Stores the log and sends it in the background; it is deleted once sent.
	 */
	public static void logAction(String function, String objects, String parameters, String deviceInfo) {
		// Logging is skipped while no database is open. The local copy keeps one DBUtil for the
		// insert, even if closeDb runs meanwhile.
		DBUtil util = dbUtil;
		if (util == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			// Conference 0 and user 0 are stored when no conference is loaded or nobody is logged
			// in.
			values.put("conference_id", BaseActivity.conference == null ? 0 : BaseActivity.conference.getId());
			values.put("user_id", viewerId());
			values.put("function", function);
			values.put("objects", objects);
			values.put("parameters", parameters);
			values.put("device_info", deviceInfo);
			// insert returns -1 on failure, so only a stored row is queued for sending, by its id.
			long id = util.getDb().insert("user_log", null, values);
			if (id > 0) {
				sendLogs("SELECT * FROM user_log WHERE id=?", id);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so a log call never breaks its caller.
			Log.e(LOG_PREFIX_CONFPAL, "logAction: " + e);
		}
	}

	public static void sendOutstandingLogs() {
		// Queues every stored log, oldest first, behind any single sends already waiting on
		// LOG_SENDER. Rows those sends deleted are not read again.
		sendLogs("SELECT * FROM user_log ORDER BY id");
	}

	// logs are sent one after another on one thread, so none is sent twice
	private static void sendLogs(final String sql, final Object... values) {
		LOG_SENDER.execute(new Runnable() {
			public void run() {
				List<UserLog> logs = new ArrayList<UserLog>();
				List<String> deviceInfos = new ArrayList<String>();
				// The query runs on the sender thread, so it sees the deletions made by earlier
				// batches.
				Cursor cur = query(sql, values);
				if (cur == null) {
					return;
				}
				try {
					while (cur.moveToNext()) {
						UserLog log = new UserLog();
						mapping(cur, log);
						logs.add(log);
						// device_info is read separately and passed to sSendLog together with the
						// log it belongs to.
						deviceInfos.add(cur.getString(cur.getColumnIndex("device_info")));
					}
				} catch (RuntimeException e) {
					// the database was closed meanwhile (the app was started again): the next sync sends these logs
					Log.e(LOG_PREFIX_CONFPAL, "sendLogs: " + e);
					return;
				} finally {
					cur.close();
				}
				// Only logs the server accepted are deleted; the rest stay for the next
				// sendOutstandingLogs.
				for (int i = 0; i < logs.size(); i++) {
					if (DataLoader.sSendLog(logs.get(i), deviceInfos.get(i))) {
						exec("DELETE FROM user_log WHERE id=?", logs.get(i).getId());
					}
				}
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////////////
	// helpers: bound queries and cursor -> model mapping
	///////////////////////////////////////////////////////////////////////////////////
	private static int viewerId() {
		// Gives 0 when nobody is logged in; the favorite joins then look for user 0.
		return BaseActivity.user == null ? 0 : BaseActivity.user.getId();
	}

	// null when the database is not open or the query fails
	private static Cursor query(String sql, Object... values) {
		// Every argument is bound as text through String.valueOf, so a null argument becomes the
		// string "null".
		DBUtil util = dbUtil;
		if (util == null) {
			return null;
		}
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		// Any exception is logged and returned as null, which callers treat as no rows.
		try {
			return util.select(sql, args);
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "query failed: " + sql + " " + e);
			return null;
		}
	}

	/**
	 * Unlike query, values are passed to DBUtil as objects. A closed database or a failed
	 * statement is only logged, and the caller gets no signal of it.
	 */
	private static void exec(String sql, Object... values) {
		DBUtil util = dbUtil;
		if (util == null) {
			return;
		}
		try {
			util.execSQL(sql, values);
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "exec failed: " + sql + " " + e);
		}
	}

	private static boolean exists(String sql, Object... values) {
		Cursor cur = query(sql, values);
		if (cur == null) {
			return false;
		}
		try {
			// True exactly when the query returns at least one row.
			return cur.moveToFirst();
		} finally {
			cur.close();
		}
	}

	private static String queryString(String sql, Object... values) {
		Cursor cur = query(sql, values);
		if (cur == null) {
			return null;
		}
		try {
			// The first column of the first row, or null when there is no row.
			return cur.moveToFirst() ? cur.getString(0) : null;
		} finally {
			cur.close();
		}
	}

	private static int queryInt(String sql, Object... values) {
		return StringUtil.parseInt(queryString(sql, values), 0);
	}

	/**
	 * Always returns a list, empty when no database is open or the query fails. A failure partway
	 * through keeps the rows mapped so far.
	 */
	private static <T> List<T> loadList(Class<T> cls, String sql, Object... values) {
		List<T> datas = new ArrayList<T>();
		Cursor cur = query(sql, values);
		if (cur == null) {
			return datas;
		}
		try {
			while (cur.moveToNext()) {
				// newInstance requires each model to have an accessible no-argument constructor.
				T obj = cls.newInstance();
				mapping(cur, obj);
				datas.add(obj);
			}
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "load failed: " + sql + " " + e);
		} finally {
			cur.close();
		}
		return datas;
	}

	private static <T> T loadOne(Class<T> cls, String sql, Object... values) {
		List<T> datas = loadList(cls, sql, values);
		return datas.size() > 0 ? datas.get(0) : null;
	}

	/**
	 * Sets each column (snake_case) through the setter of the same name (camelCase), e.g.
	 * first_name with setFirstName; a later column of the same name wins. NULLs are skipped.
	 */
	private static void mapping(Cursor cur, Object obj) {
		Map<String, Method> setters;
		// Setters are collected once per class. The lock guards the shared cache because mapping
		// runs on the UI thread, the log sender and other worker threads.
		synchronized (SETTERS) {
			setters = SETTERS.get(obj.getClass());
			if (setters == null) {
				setters = new HashMap<String, Method>();
				// getMethods includes inherited public setters. Among one-argument overloads with
				// the same name, the first returned is kept, and getMethods does not fix that
				// order.
				for (Method m : obj.getClass().getMethods()) {
					// Keys are lowercased, so setFirstName reduces to firstname.
					String key = m.getName().toLowerCase();
					if (key.startsWith("set") && m.getParameterTypes().length == 1 && !setters.containsKey(key.substring(3))) {
						setters.put(key.substring(3), m);
					}
				}
				SETTERS.put(obj.getClass(), setters);
			}
		}
		for (int i = 0; i < cur.getColumnCount(); i++) {
			// Column first_name becomes firstname and finds setFirstName. A column with no
			// matching setter is ignored.
			Method m = setters.get(cur.getColumnName(i).replace("_", "").toLowerCase());
			// NULL columns are skipped, so the model keeps its default value.
			if (m == null || cur.isNull(i)) {
				continue;
			}
			Class<?> type = m.getParameterTypes()[0];
			try {
				// Parameter types not listed in this chain are left unset without any error.
				if (type == int.class || type == Integer.class) {
					m.invoke(obj, cur.getInt(i));
				} else if (type == String.class) {
					m.invoke(obj, cur.getString(i));
				} else if (type == double.class || type == Double.class) {
					m.invoke(obj, cur.getDouble(i));
				} else if (type == float.class || type == Float.class) {
					m.invoke(obj, cur.getFloat(i));
				} else if (type == long.class || type == Long.class) {
					m.invoke(obj, cur.getLong(i));
				} else if (type == boolean.class || type == Boolean.class) {
					// Booleans are read as integers; any non-zero value is true.
					m.invoke(obj, cur.getInt(i) != 0);
				} else if (type == Date.class) {
					m.invoke(obj, TimeUtil.getDateShort(cur.getString(i)));
				}
			} catch (Exception e) {
				// A failing setter only skips that column; the rest of the row is still mapped.
				Log.e(LOG_PREFIX_CONFPAL, "mapping " + cur.getColumnName(i) + ": " + e);
			}
		}
	}

	// by the upper-case initial of the last name (else the first name)
	private static <T extends User> Map<String, List<T>> byInitial(List<T> users) {
		Map<String, List<T>> map = new HashMap<String, List<T>>();
		for (T user : users) {
			// The initial comes from the last name after myTrim, or from the first name when the
			// last name is empty; "smith" gives key "S".
			String name = StringUtil.myTrim(user.getLastName());
			if (name.length() == 0) {
				name = StringUtil.myTrim(user.getFirstName());
			}
			// Users with neither name go under the empty key.
			String key = name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
			List<T> list = map.get(key);
			if (list == null) {
				list = new ArrayList<T>();
				map.put(key, list);
			}
			list.add(user);
		}
		return map;
	}

	private static Map<Integer, List<Session>> byTime(List<Session> sessions) {
		Map<Integer, List<Session>> map = new HashMap<Integer, List<Session>>();
		for (Session session : sessions) {
			// Sessions with the same start and end share one list, in query order.
			Integer key = StringUtil.getTimeKey(session.getStartTime(), session.getEndTime());
			List<Session> list = map.get(key);
			if (list == null) {
				list = new ArrayList<Session>();
				map.put(key, list);
			}
			list.add(session);
		}
		return map;
	}
}
