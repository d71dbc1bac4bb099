/*
 * Keeps the app's local SQLite database in step with a conference web service, and also handles
 * file downloads and outgoing queues. sload picks an entry path from stored config or from the
 * server's app settings. It stores the conference list or a single conference, chooses the current
 * conference and passes it to sloadCurrentConferenceData, which may wipe conference data before
 * sloadConfigs and loadAllTables refresh every table. Each table loader takes its array from one
 * bulk delta reply or fetches its own URL, then writes every row as REPLACE or DELETE according to
 * its status, inside a transaction. Static state links the steps: BaseActivity.conference and
 * BaseActivity.user supply ids for URLs, dataStatusws holds the pending sync timestamp, and
 * loadCompleted and SLOAD_FLAG record whether loaders succeeded. Other methods push favorites,
 * notes, scorecards, logs and captured data to the server and handle chat, questions and cached
 * images.
 */
package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.AppBean;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.AttendeeBadge;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConfigBean;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.ExhibitorCategory;
import com.solnovik.confpal.c.model.ExhibitorStaff;
import com.solnovik.confpal.c.model.FavoriteExhibitor;
import com.solnovik.confpal.c.model.FavoritePeople;
import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Function;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.GroupPermission;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Msg;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SessionCategory;
import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.model.Slide;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.model.ws.AppBeanWS;
import com.solnovik.confpal.c.model.ws.ChatWS;
import com.solnovik.confpal.c.model.ws.ConferenceWS;
import com.solnovik.confpal.c.model.ws.ConferencesWS;
import com.solnovik.confpal.c.model.ws.ContactWS;
import com.solnovik.confpal.c.model.ws.DataStatusWS;
import com.solnovik.confpal.c.model.ws.ExceptionWS;
import com.solnovik.confpal.c.model.ws.FavoriteExhibitorWS;
import com.solnovik.confpal.c.model.ws.FavoritePeopleWS;
import com.solnovik.confpal.c.model.ws.FavoriteSessionWS;
import com.solnovik.confpal.c.model.ws.GenericWS;
import com.solnovik.confpal.c.model.ws.LoginResultWS;
import com.solnovik.confpal.c.model.ws.NoteWS;
import com.solnovik.confpal.c.model.ws.SendScorecardWS;
import com.solnovik.confpal.c.model.ws.ShakerWS;
import com.solnovik.confpal.c.model.ws.SlideTimestampWS;
import com.solnovik.confpal.c.model.ws.SurveyWS;
import com.solnovik.confpal.c.model.ws.UserOneWS;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share dataStatusws, loadCompleted and SLOAD_FLAG; two
 * sync passes running at once would overwrite each other's values in these fields.
 */
public class DataLoader {

	public static final String LOG_PREFIX_CONFPAL = "DataLoader";
	/**
	 * loadAllTables sets this to true before any table loader runs. Any loader whose fetch or
	 * parse returns no list sets it back to false. The bulk sync timestamp is committed only while
	 * it is still true. It is null until first set, so getLoadCompleted can return null.
	 */
	private static Boolean loadCompleted;
	/**
	 * Balance counter. Several loaders subtract one on entry and add it back only after their list
	 * arrived, so each failed loader leaves it one lower. For example, starting from 0, a failed
	 * sloadTracks followed by a successful sloadTalks ends at -1.
	 */
	public static int SLOAD_FLAG = 0;
	public static int SLOAD_FLAG_THIS_TIME = 0;
	/**
	 * sloadDataStatus replaces this on every loadAllTables pass. It holds the server's change
	 * count and the pending sync timestamp that loadAllTables or sloadTOC sets and
	 * updateSyncTimeStamp commits. sloadTOC dereferences it, so it must exist before TOC loading
	 * starts.
	 */
	static DataStatusWS dataStatusws = null;

	/**
	 * A status of 0 from the server deletes the conference row. Any other status upserts the row
	 * by id. An update writes new=0 and a first insert writes new=1, so after a list sync only
	 * conferences first seen in that list are flagged new.
	 */
	private static void saveConference(Conference objT) {
		if (objT.getStatus() == 0) {
			Configuration.getDBUtil().delete(
					"DELETE FROM conference where id=" + objT.getId());
		} else {
			String sql;
			Object[] obj;
			boolean existRecord = Configuration.existRecord("conference",
					objT.getId());
			if (existRecord) {
				sql = "UPDATE conference SET name=?, description=?, from_date=?, num_days=?, data_version=?, convention_center=?, latitude=?, longitude=?, general_survey_id=?, program_survey_id=?, speaker_survey_id=?, exhibit_survey_id=?, logo=?, city=?, banner=?, cid=?, default_passwd=?, tzname=?, new=0  WHERE id=?";
				// Values follow the placeholder order exactly. The id comes last so it binds to
				// WHERE id=? in the update and to the id column in the insert; the insert then
				// appends the literal 1 for new.
				obj = new Object[] { objT.getName(), objT.getDescription(),
						objT.getFromDate(), objT.getNumDays(),
						objT.getDataVersion(), objT.getConventionCenter(),
						objT.getLatitude(), objT.getLongitude(),
						objT.getGeneralSurveyId(), objT.getProgramSurveyId(),
						objT.getSpeakerSurveyId(), objT.getExhibitSurveyId(),
						objT.getLogo(), objT.getCity(), objT.getBanner(),
						objT.getCid(), objT.getDefaultPasswd(),
						objT.getTzname(), objT.getId() };
			} else {
				// INSERT
				sql = "INSERT INTO conference (name, description, from_date, num_days, data_version, convention_center, latitude, longitude, general_survey_id, program_survey_id, speaker_survey_id, exhibit_survey_id, logo, city, banner, cid, default_passwd, tzname, id, new) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				obj = new Object[] { objT.getName(), objT.getDescription(),
						objT.getFromDate(), objT.getNumDays(),
						objT.getDataVersion(), objT.getConventionCenter(),
						objT.getLatitude(), objT.getLongitude(),
						objT.getGeneralSurveyId(), objT.getProgramSurveyId(),
						objT.getSpeakerSurveyId(), objT.getExhibitSurveyId(),
						objT.getLogo(), objT.getCity(), objT.getBanner(),
						objT.getCid(), objT.getDefaultPasswd(),
						objT.getTzname(), objT.getId(), 1 };
			}
			Configuration.getDBUtil().execSQL(sql, obj);
		}
	}

	/**
	 * Chooses the first sync path from stored config. A non-empty organizerName lists that
	 * organizer's conferences; otherwise a conferenceName loads one conference by name; otherwise
	 * the server's app settings decide. Returns the conference that became current, or null when
	 * none could be chosen, for example when several conferences are stored and none is current.
	 * edition is sent only on the app settings path.
	 */
	public static Conference sload(String deviceInfo, int edition) {
		Conference result;
		String orgname = Configuration
				.findStringConfigByKey("organizerName");
		if (StringUtil.isNotEmpty(orgname)) {
			result = sloadConferences(deviceInfo, orgname);
		} else {
			String confname = Configuration
					.findStringConfigByKey("conferenceName");
			if (StringUtil.isNotEmpty(confname)) {
				result = sloadConference(deviceInfo, confname);
			} else {
				result = sloadAppSettings(deviceInfo, edition);
			}
		}
		return result;
	}

	/**
	 * Asks the server how the app is set up, keyed by ConfForApp.APP_KEYNAME and edition. Type 1
	 * treats target as an organizer name and type 2 as a single conference name. Type 0 re-syncs
	 * the conference already current on the device. Any other type, type 0 with no current
	 * conference, or an unparsable reply returns null.
	 */
	private static Conference sloadAppSettings(String deviceInfo, int edition) {
		String data = null;
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run in
			// practice.
			data = URLEncoder.encode(ConfForApp.APP_KEYNAME, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.URL_PREFIX_APP_SETTINGS + "?name=" + data
				+ "&edition=" + edition;
		// deviceInfo is appended as-is after an ampersand, so it must already be valid query text;
		// every request that carries it relies on this.
		url += "&" + deviceInfo;

		String retStr = HttpUtil.httpGet(url);
		AppBeanWS ws = new AppBeanWS(retStr);
		AppBean app = ws.getBean();
		if (app == null) {
			return null;
		}

		Conference current = null;
		if (app.getType() == 1) {
			current = sloadConferences(deviceInfo, app.getTarget());
		} else if (app.getType() == 2) {
			current = sloadConference(deviceInfo, app.getTarget());
			// After a type 2 sync the device keeps only one conference, so every row not marked
			// current is removed. This runs after sloadConference has made the fetched conference
			// current, which is why that conference survives.
			Configuration.getDBUtil().delete(
					"DELETE FROM conference where current != 1");
		} else if (app.getType() == 0) {
			current = Configuration.findCurrentConference();
			if (current != null) {
				// The stored conference's cid is passed where sloadConference expects a name, and
				// it is URL-encoded into the name parameter.
				current = sloadConference(deviceInfo, current.getCid());
			}
		}
		return current;
	}

	/**
	 * Builds the organizer list URL from action=list, the URL-encoded organizer name and
	 * deviceInfo. Fetching, storing and choosing the current conference are left to
	 * sloadConferenceProcess.
	 */
	private static Conference sloadConferences(String deviceInfo, String orgname) {
		String data = null;
		try {
			data = URLEncoder.encode(orgname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.URL_PREFIX_CONFERENCE + "?" + "action=list"
				+ "&orgname=" + data;
		url += "&" + deviceInfo;

		Conference current = sloadConferenceProcess(deviceInfo, url);
		return current;
	}

	/**
	 * Stores every listed conference, then works out which one is current. If one is already
	 * current, its data version is read for the later comparison. If exactly one conference is
	 * stored, it is made current automatically. Zero or several stored with none current return
	 * null so the caller can offer a choice. A null list skips storing and selection and falls
	 * through to whatever conference is already current. The result goes to
	 * sloadCurrentConferenceData with reloadFlag 1.
	 */
	private static Conference sloadConferenceProcess(String deviceInfo,
			String url) {
		String retStr = HttpUtil.httpGet(url);
		ConferencesWS ws = new ConferencesWS(retStr);
		List<Conference> list = ws.getList();

		int oldDataVersion = 0;
		Conference current;
		if (list != null) {
			// The whole list is written in one transaction, so a row that throws rolls back every
			// conference in this reply.
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (Conference objT : list) {
					saveConference(objT);
				}
				Configuration.getDBUtil().getDb().setTransactionSuccessful();
			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
			Conference currentConf = Configuration.findCurrentConference();
			if (currentConf != null) {
				oldDataVersion = currentConf.getDataVersion();
			} else {
				List<Conference> allConferences = Configuration
						.findAllConferences();
				// With exactly one stored conference there is nothing to choose, so it becomes
				// current. An empty table has size 0 and takes the other branch, which returns
				// null.
				if (allConferences.size() == 1) {
					current = Configuration.findLatestConference();
					if (current != null) {
						// only one conference: make it the current one
						Configuration.makeConferenceCurrent(current.getId());
						Configuration.markAllConferencesOld();
					}
				} else {
					// should show conference list
					return null;
				}
			}
		}

		// Read again here, so the null-list path continues with whichever conference was already
		// current, or stops with null.
		current = Configuration.findCurrentConference();
		if (current == null) {
			return null;
		}
		// A non-empty cid makes sloadCurrentConferenceData reload this conference from the
		// database by cid instead of using the object passed in.
		current = sloadCurrentConferenceData(deviceInfo, current,
				current.getCid(), oldDataVersion, 1);
		return current;
	}

	/**
	 * Fetches one conference by name, stores it, makes it current and syncs its data.
	 * oldDataVersion is read before the request, so it reflects what was stored before this sync.
	 * Returns BaseActivity.conference as it stands after the sync, or null when the reply
	 * contained no conference.
	 */
	public static Conference sloadConference(String deviceInfo, String confname) {
		String data = null;
		int oldDataVersion = Configuration.getDataVersion();
		try {
			data = URLEncoder.encode(confname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.URL_PREFIX_CONFERENCE + "?" + "name=" + data;
		String retStr = HttpUtil.httpGet(url + "&" + deviceInfo);
		ConferenceWS ws = new ConferenceWS(retStr);
		Conference conf = ws.getConf();
		if (conf == null) {
			return null;
		}

		if (conf.getServer() != null && conf.getServer().length() > 6) {
			if (conf.getServer().startsWith("http://")
					|| conf.getServer().startsWith("https://")) {
				// switch to the server given by the conference
				Constants.SERVER_ROOT = conf.getServer();
			}
		}

		// reloadFlag 1 means the same conference is being refreshed, so its data is kept unless
		// its version rose. 0 means a switch to another conference, and a switch always wipes
		// conference data first. BaseActivity.conference must be non-null when this line runs.
		int reloadFlag = 0;
		if (conf.getId() == BaseActivity.conference.getId()) {
			reloadFlag = 1;
		}
		saveConference(conf);
		Configuration.makeConferenceCurrent(conf.getId());
		sloadCurrentConferenceData(deviceInfo, conf, conf.getCid(),
				oldDataVersion, reloadFlag);

		return BaseActivity.conference;
	}

	/**
	 * Makes the conference current in memory, optionally wipes its local data, then loads configs
	 * and tables. A non-empty cid reloads the row from the database, so the stored copy, including
	 * data_version, is used instead of confIn. An empty cid uses confIn as given. If the cid
	 * matches no row, it returns null and leaves BaseActivity.conference as it was. Example with
	 * reloadFlag 1: inDataVersion 3 and a stored version of 4 clears data; 4 and 4 keeps it.
	 */
	public static Conference sloadCurrentConferenceData(String deviceInfo,
			Conference confIn, String cid, int inDataVersion, int reloadFlag) {
		Conference conf;
		if (StringUtil.isEmpty(cid)) {
			conf = confIn;
		} else {
			conf = Configuration.loadConferenceByCid(cid);
		}
		if (conf == null) {
			return null;
		}

		// Set before any loading, because the loaders read BaseActivity.conference for URL ids and
		// for the session start date.
		BaseActivity.conference = conf;

		if (reloadFlag == 0) {
			// reset all data for current conference
			Configuration.cleanConferenceData();
		} else {
			if (inDataVersion < conf.getDataVersion()) {
				// reset all data for current conference
				Configuration.cleanConferenceData();
			}
		}

		// Errors inside are logged and not thrown, so the return value is the same whether or not
		// the data sync succeeded.
		loadTimedConferenceData(conf, deviceInfo);

		return BaseActivity.conference;
	}

	/**
	 * Wraps sloadConfigs so that any exception from the config or table sync is logged with its
	 * stack trace and then swallowed.
	 */
	private static void loadTimedConferenceData(Conference conf,
			String deviceInfo) {
		try {
			sloadConfigs(conf, deviceInfo);
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "loadTimedConferenceData error:" + ex, ex);
		}
	}

	/**
	 * Replaces the shared dataStatusws for this conference and returns its change count; 0 means
	 * the status reports nothing changed. Exceptions go up to loadAllTables, which then ends the
	 * pass.
	 */
	private static int sloadDataStatus(int confid) {
		int changes = 0;
		String url = Constants.URL_PREFIX_DATASTATUS + confid;
		dataStatusws = new DataStatusWS(url);
		changes = dataStatusws.getChanges();
		return changes;
	}

	/**
	 * Runs one full sync pass for a conference. Personal data goes first: favorites, notes,
	 * announcements and slides, and for a logged-in user also connection requests, chat groups,
	 * contacts and queued uploads. Then the data status decides what follows. With no changes,
	 * only group members are refreshed. Otherwise, if a timestamp is stored, one bulk delta
	 * request supplies every table's array in dataObj; without a timestamp, each loader fetches
	 * its own URL. The timestamp is committed only when every loader succeeded.
	 */
	private static void loadAllTables(Conference conf, String deviceInfo) {

		boolean loadIndividual = false;
		// Favorites are pushed and merged before any table reload. syncNotes runs on an AsyncTask,
		// so it may finish after the table loads.
		if (BaseActivity.user != null && BaseActivity.user.getId() > 0) {
			syncFavorites(BaseActivity.user.getId());
			syncNotes(BaseActivity.user.getId());
		}
		// Each loader has its own try/catch, so an exception skips only that table and the
		// remaining calls still run.
		try {
			sloadAnnoucements(conf.getId());
		} catch (Exception ex) {

		}

		try {
			sloadConnRequest(BaseActivity.user.getId());
		} catch (Exception ex) {

		}

		try {
			sloadSlides(conf.getId());
		} catch (Exception ex) {

		}

		if (BaseActivity.user != null && BaseActivity.user.getId() > 0) {

			try {
				sloadConnRequest(BaseActivity.user.getId());
			} catch (Exception ex) {
			}

			try {
				sloadChatGroups(BaseActivity.user.getId());
			} catch (Exception ex) {
			}

			try {
				sloadContact(BaseActivity.user.getId());
			} catch (Exception ex) {
			}

			// Starts its own thread and returns immediately; sending goes on in the background
			// while the sync continues.
			sendUnsentCapturedData();
			Configuration.sendOutstandingLogs();
		}

		// Set before the table loaders, so any loader that gets no list can clear it. It stays
		// true only if every loader below received its list.
		setLoadCompleted(true);

		int changedTables;
		try {
			// Failure here ends the pass before any table is touched, and it leaves dataStatusws
			// from before if the constructor threw.
			changedTables = sloadDataStatus(conf.getId()); // number of changed tables
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "loadAllTable:sloadDataStatus ex:" + ex);
			return;
		}
		JSONObject dataObj = null;

		// Group members are refreshed even when the status reports no changes, one request per
		// stored group.
		if (changedTables == 0) {
			try {
				sloadGroupMembers();
			} catch (Exception ex) {

			}
		} else { // bulk loading of all tables
			String url = Constants.URL_PREFIX_WSDATA + conf.getId();
			// The timestamp of the last committed bulk sync. Spaces become + so that the value,
			// after query decoding, arrives with its spaces intact.
			String ts = Configuration.findTimestampForDataWithId(Constants.TS_ID_DATASTATUS);
			if (StringUtil.isNotEmpty(ts)) {
				url += "&timestamp=" + ts.replaceAll(" ", "+");
			} else {
				// With no stored timestamp, each table is loaded from its own URL. dataObj stays
				// null, and that null is how every loader picks its per-table path.
				url += "&timestamp=";
				loadIndividual = true;
			}
			if (!loadIndividual) {
				String json = HttpUtil.httpGet(url);
				JSONObject jsonObj = JSONUtil.getJSONObject(json);
				if (jsonObj == null) {
					return;
				}

				JSONObject respObj = null;
				try {
					respObj = jsonObj.getJSONObject("response");
				} catch (Exception ex) {
					return;
				}

				String syncTime;
				try {
					// The reply's syncTime is held in dataStatusws and committed only at the end
					// of the pass. A reply without syncTime ends the pass and writes nothing.
					syncTime = respObj.getString("syncTime");
					dataStatusws.setSyncTimeStamp(syncTime);
				} catch (Exception ex) {
					return;
				}

				try {
					if (respObj != null) {
						dataObj = respObj.getJSONObject("data");
					}
				} catch (Exception ex) {

				}

				// A bulk reply with no data object ends the pass and leaves the stored timestamp
				// unchanged, so the same delta is requested next time.
				if (dataObj == null) {
					return;
				}
			}
			// load individual tables
			try {
				// TOC goes first. In the per-table path it can set the pending sync timestamp, and
				// sloadAdImages, which sloadAdvertisements runs later, reads the TOC rows written
				// here.
				sloadTOC(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadMiscItems(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadIndicators(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				// Users load before attendees, exhibitors, sessions and talks, all of which store
				// user ids such as user_id or host_user_id.
				sloadUser(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadAttendee(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadExhibitor(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				// Sessions use BaseActivity.conference's start date to compute each session's
				// date.
				sloadSessions(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadPresentations(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadTrackTypes(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadInfodesks(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadInfoQnas(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadAttendeeBadges(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadSponsorLevel(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				// sloadProgram loads tracks and then talks. An exception in tracks skips talks as
				// well, because this one catch wraps both.
				sloadProgram(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadFloorMaps(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadLocations(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadAdvertisements(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadCategory(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadExhibitorCategory(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadSessionCategory(conf.getId(), dataObj);
			} catch (Exception ex) {

			}

			try {
				sloadCategoryTypes(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadFunctions(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadProduct(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadAttachments(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadSurveys(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadExhibitorStaffs(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				// Groups load before members, because sloadGroupMembers walks the groups already
				// stored in the database.
				sloadGroups(conf.getId(), dataObj);
			} catch (Exception ex) {

			}
			try {
				sloadGroupMembers(); // may contain a huge number of
										// GroupMember entries
			} catch (Exception ex) {

			}
			try {
				sloadGroupPermissions(conf.getId(), dataObj);
			} catch (Exception ex) {
			}
			// Commits the delta's syncTime only if no loader cleared loadCompleted. After any
			// failure, the next pass asks again from the old timestamp, so nothing in the delta is
			// skipped.
			if (getLoadCompleted() && dataStatusws != null) {
				dataStatusws.updateSyncTimeStamp();
			}
		}
	}

	/**
	 * Makes no request; it only reads the stored current conference.
	 */
	public static Conference sloadDataForTest() {
		Conference conf = Configuration.findCurrentConference();
		return conf;
	}

	/**
	 * Shows the pattern most table loaders share. With dataObj, the miscItems array is read from
	 * the bulk reply; without it, the table's own URL is fetched with its timestamp id. A null
	 * list marks the pass incomplete, and an empty list writes nothing. Rows with status above 0
	 * are upserted by id, and status 0 or below deletes that id. All rows commit together in one
	 * transaction.
	 */
	private static void sloadMiscItems(int confid, JSONObject dataObj) {
		GenericWS<MiscItem> ws;
		if (dataObj != null) {
			ws = new GenericWS<MiscItem>(dataObj, "miscItems", MiscItem.class);
		} else {
			String url = Constants.URL_PREFIX_MISCITEMS + confid;
			ws = new GenericWS<MiscItem>(url, "miscItems", MiscItem.class, Constants.TS_ID_MISCITEMS);
		}
		List<MiscItem> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
		} else if (list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (MiscItem objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO misc_item (subject, summary, body, type, weight, icon, id) VALUES(?, ?, ?, ?, ?, ?, ?)";
						obj = new Object[] { objT.getSubject(),
								objT.getSummary(), objT.getBody(),
								objT.getType(), objT.getWeight(),
								objT.getIcon(), objT.getId() };
					} else {
						sql = "DELETE FROM misc_item WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}

				// Reached only if no statement threw. The endTransaction in finally then commits;
				// without this call, it rolls back every row of the batch.
				Configuration.getDBUtil().getDb().setTransactionSuccessful();

			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}
	}

	/**
	 * Same pattern for the exhibitors array. The REPLACE places id in the sixteenth column and
	 * sponsor_level_id last, so the values array must keep exactly that order.
	 */
	private static void sloadExhibitor(int confid, JSONObject dataObj) {
		GenericWS<Exhibitor> ws;
		if (dataObj != null) {
			ws = new GenericWS<Exhibitor>(dataObj, "exhibitors", Exhibitor.class);
		} else {
			String url = Constants.URL_PREFIX_EXHIBITORS + confid;
			ws = new GenericWS<Exhibitor>(url, "exhibitors", Exhibitor.class,
					Constants.TS_ID_EXIBITOR);
		}
		List<Exhibitor> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else if (list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (Exhibitor objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO exhibitor (name, description, logo, url, display_name, floor_url, booth_num, sponsor_level, sponsor_level_name, membership_level_logo, contact_user_id,  location_id, address, phone, type, id, sponsor_level_id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						obj = new Object[] { objT.getName(),
								objT.getDescription(), objT.getLogo(),
								objT.getUrl(), objT.getDisplayName(),
								objT.getFloorUrl(), objT.getBoothNum(),
								objT.getSponsorLevel(),
								objT.getSponsorLevelName(),
								objT.getMembershipLevelLogo(),
								objT.getContactUserId(), objT.getLocationId(),
								objT.getAddress(), objT.getPhone(),
								objT.getType(), objT.getId(),
								objT.getSponsorLevelId() };
					} else {
						sql = "DELETE FROM exhibitor WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}
				Configuration.getDBUtil().getDb().setTransactionSuccessful();
			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}
	}

	/**
	 * Same pattern for sponsorLevels, wrapped in the SLOAD_FLAG count. The decrement is undone
	 * whenever a list arrived, including an empty one.
	 */
	private static void sloadSponsorLevel(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<SponsorLevel> ws;
		if (dataObj != null) {
			ws = new GenericWS<SponsorLevel>(dataObj, "sponsorLevels",
					SponsorLevel.class);
		} else {
			String url = Constants.URL_PREFIX_SPONSORLEVEL + confid;
			ws = new GenericWS<SponsorLevel>(url, "sponsorLevels",
					SponsorLevel.class, Constants.TS_ID_SPONSORLEVEL);
		}
		List<SponsorLevel> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {

			if (list.size() > 0) {
				Configuration.getDBUtil().getDb().beginTransaction();
				try {
					for (SponsorLevel objT : list) {
						String sql;
						Object[] obj;
						if (objT.getStatus() > 0) {
							sql = "REPLACE INTO sponsor_level (name, level, id) VALUES(?, ?, ?)";
							obj = new Object[] { objT.getName(),
									objT.getLevel(), objT.getId(), };
						} else {
							sql = "DELETE FROM sponsor_level WHERE id=?";
							obj = new Object[] { objT.getId() };
						}
						Configuration.getDBUtil().execSQL(sql, obj);
					}
					Configuration.getDBUtil().getDb().setTransactionSuccessful();
				} finally {
					Configuration.getDBUtil().getDb().endTransaction();
				}
			}

			SLOAD_FLAG = SLOAD_FLAG + 1;
		}
	}

	/**
	 * Fetches one user from the server and stores it. If the stored photo name differs from the
	 * new one, the cached file for the old name under DIR_PEOPLE_ICON is deleted, so the outdated
	 * image is not kept. Returns the fetched user, or null for a null argument or an unparsable
	 * reply.
	 */
	public static User sloadOneUser(User user) {
		if (user == null) {
			return null;
		}
		int userid = user.getId();
		String url = Constants.URL_PREFIX_USER_ONE + userid;
		String retStr = HttpUtil.httpGet(url);
		UserOneWS ws = new UserOneWS(retStr);
		User bean = ws.getBean();
		if (bean == null) {
			return null;
		}
		// Stored before the photo comparison. The comparison uses the argument's photo, so the
		// caller's object supplies the old name.
		Configuration.updateOneUser(bean);
		// the photo changed, so delete the locally cached old one
		if (user.getPhoto() != null && !user.getPhoto().equals(bean.getPhoto())) {
			String file = Configuration.DIR_PEOPLE_ICON + user.getPhoto();
			File localFile = new File(file);
			if (localFile.exists()) {
				localFile.delete();
			}
		}
		return bean;
	}

	/**
	 * Each user is written through Configuration.updateOneUser rather than SQL here, so status
	 * handling is left to that method. One transaction covers the whole batch.
	 */
	private static void sloadUser(int confid, JSONObject dataObj) {
		GenericWS<User> ws;
		if (dataObj != null) {
			ws = new GenericWS<User>(dataObj, "users", User.class);
		} else {
			String url = Constants.URL_PREFIX_USER + confid;
			ws = new GenericWS<User>(url, "users", User.class, Constants.TS_ID_USER);
		}
		List<User> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
		} else if (list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (User objT : list) {
					Configuration.updateOneUser(objT);
				}
				Configuration.getDBUtil().getDb().setTransactionSuccessful();
			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}
	}

	/**
	 * Before writing, each attendee's password goes through StringUtil.md5Str, and that result
	 * fills the password column; the value as received is not written. The directory_optout value
	 * from the server is stored as well.
	 */
	private static void sloadAttendee(int confid, JSONObject dataObj) {
		GenericWS<Attendee> ws;
		if (dataObj != null) {
			ws = new GenericWS<Attendee>(dataObj, "attendees", Attendee.class);
		} else {
			String url = Constants.URL_PREFIX_ATTENDEES + confid;
			ws = new GenericWS<Attendee>(url, "attendees", Attendee.class, Constants.TS_ID_ATTENDEE);
		}
		List<Attendee> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
		} else if (list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (Attendee objT : list) {
					objT.setPasswordAttendee(StringUtil.md5Str(objT
							.getPassword()));
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO attendee (user_id, functions, password, directory_optout, id) VALUES(?, ?, ?, ?, ?)";
						obj = new Object[] { objT.getUserId(),
								objT.getFunctions(),
								objT.getPasswordAttendee(),
								objT.getDirectoryOptout(), objT.getId() };
					} else {
						sql = "DELETE FROM attendee WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}
				Configuration.getDBUtil().getDb().setTransactionSuccessful();
			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}
	}

	/**
	 * Same pattern for functions within the SLOAD_FLAG count, but with no enclosing transaction.
	 * Each row's statement therefore commits on its own, and an exception partway leaves the
	 * earlier rows written.
	 */
	private static void sloadFunctions(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<Function> ws;
		if (dataObj != null) {
			ws = new GenericWS<Function>(dataObj, "functions", Function.class);
		} else {
			String url = Constants.URL_PREFIX_FUNCTION + confid;
			ws = new GenericWS<Function>(url, "functions", Function.class, Constants.TS_ID_FUNCTION);
		}
		List<Function> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {
			if (list.size() > 0) {
				for (Function objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO function (type,  name, mask, id) VALUES(?, ?, ?, ?)";
						obj = new Object[] { objT.getType(), objT.getName(),
								objT.getMask(), objT.getId() };
					} else {
						sql = "DELETE FROM function WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}
			}

			SLOAD_FLAG = SLOAD_FLAG + 1;
		}
	}

	/**
	 * The order matters for the try/catch in loadAllTables: an exception thrown in sloadTracks
	 * stops sloadTalks from running in this pass.
	 */
	private static void sloadProgram(int confid, JSONObject dataObj) {
		sloadTracks(confid, dataObj); // 112
		sloadTalks(confid, dataObj); // 113
	}

	/**
	 * Like sloadFunctions, for the tracks array: there is no enclosing transaction, so each row is
	 * committed separately.
	 */
	private static void sloadTracks(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<Track> ws;
		if (dataObj != null) {
			ws = new GenericWS<Track>(dataObj, "tracks", Track.class);
		} else {
			String url = Constants.URL_PREFIX_TRACK + confid;
			ws = new GenericWS<Track>(url, "tracks", Track.class, Constants.TS_ID_TRACK);
		}
		List<Track> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {
			if (list.size() > 0) {
				for (Track objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO track (name, sname, description, weight, color, icon, survey_id, track_type_id, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
						obj = new Object[] { objT.getName(), objT.getSname(),
								objT.getDescription(), objT.getWeight(),
								objT.getColor(), objT.getIcon(),
								objT.getSurveyId(), objT.getTrackTypeId(),
								objT.getId(), };
					} else {
						sql = "DELETE FROM track WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}
			}

			SLOAD_FLAG = SLOAD_FLAG + 1;
		}
	}

	/**
	 * Same pattern for sessions, but each session's start and end times are converted before any
	 * row is written, and its date is computed from the conference start.
	 */
	private static void sloadSessions(int confid, JSONObject dataObj) {
		GenericWS<Session> ws;
		if (dataObj != null) {
			ws = new GenericWS<Session>(dataObj, "sessions", Session.class);
		} else {
			String url = Constants.URL_PREFIX_SESSION + confid;
			ws = new GenericWS<Session>(url, "sessions", Session.class, Constants.TS_ID_SESSION);
		}
		List<Session> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
		} else if (list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (Session objT : list) {
					// times come in seconds; store them as HHMM of the day
					int startTime = objT.getStartTime();
					int endTime = objT.getEndTime();
					// Example: a startTime of 120600 (day 1, 09:30:00) gives 120600 % 86400 =
					// 34200 seconds, then 570 minutes. 570 / 60 = 9 becomes 900, plus 570 % 60 =
					// 30, giving 930. Seconds are dropped, and any whole-day offset reaches only
					// the date below.
					int minutes = startTime % 86400 / 60;
					int time = minutes / 60 * 100 + minutes % 60;
					objT.setStartTime(time);
					minutes = endTime % 86400 / 60;
					time = minutes / 60 * 100 + minutes % 60;
					objT.setEndTime(time);
					// The date uses the unconverted startTime, because the HHMM value no longer
					// carries the day offset.
					objT.setDate(TimeUtil.caculateDate(
							BaseActivity.conference.getFromDateDate(),
							startTime));
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO session (name, description, number, host_user_id, type, track_id, date, start_time, end_time, " +
								"location_id, weight, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						obj = new Object[] { objT.getName(),
								objT.getDescription(), objT.getNumber(),
								objT.getHostUserId(), objT.getType(),
								objT.getTrackId(),
								TimeUtil.getDateStr(objT.getDate()),
								objT.getStartTime(), objT.getEndTime(),
								objT.getLocationId(), objT.getWeight(),
								objT.getId(), };
					} else {
						sql = "DELETE FROM session WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}
				Configuration.getDBUtil().getDb().setTransactionSuccessful();
			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}
	}

	/**
	 * Same pattern for presentations, which store their session id, attachment list id and
	 * timestamp.
	 */
	private static void sloadPresentations(int confid, JSONObject dataObj) {
		GenericWS<Presentation> ws;
		if (dataObj != null) {
			ws = new GenericWS<Presentation>(dataObj, "presentations",
					Presentation.class);
		} else {
			String url = Constants.URL_PREFIX_PRESENTATION + confid;
			ws = new GenericWS<Presentation>(url, "presentations",
					Presentation.class, Constants.TS_ID_PRESENTATION);
		}
		List<Presentation> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else if (list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (Presentation objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO presentation (subject, summary, session_id, attachmentlist_id, timestamp, slides_avail, show, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
						obj = new Object[] { objT.getSubject(),
								objT.getSummary(), objT.getSessionId(),
								objT.getAttachmentlistId(),
								objT.getTimestamp(), objT.getSlidesAvail(),
								objT.getShow(), objT.getId() };
					} else {
						sql = "DELETE FROM presentation WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}
				Configuration.getDBUtil().getDb().setTransactionSuccessful();
			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}
	}

	/**
	 * Always fetches its own URL, because it is not part of the bulk reply, and it runs before the
	 * data status check. A null or empty list writes nothing and, unlike the table loaders, does
	 * not change loadCompleted.
	 */
	private static void sloadSlides(int confid) {
		String url = Constants.URL_PREFIX_SLIDE + confid;
		GenericWS<Slide> ws = new GenericWS<Slide>(url, "slides", Slide.class,
				Constants.TS_ID_SLIDE);
		List<Slide> list = ws.getList();
		if (list != null && list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (Slide objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO slide (title, summary, attachmentlist_id, session_id, id) VALUES(?, ?, ?, ?, ?)";
						obj = new Object[] { objT.getTitle(),
								objT.getSummary(), objT.getAttachmentlistId(),
								objT.getSessionId(), objT.getId() };
					} else {
						sql = "DELETE FROM slide WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}
				Configuration.getDBUtil().getDb().setTransactionSuccessful();
			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}
	}

	/**
	 * Upserts groups, but handles existing rows differently from new ones. An existing row gets
	 * only its descriptive columns updated, so its new_msgs, sync_time and last_msg_time, which
	 * the chat methods maintain, are kept. A new row takes those three values from the server
	 * object.
	 */
	private static void sloadGroups(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<Group> ws;
		if (dataObj != null) {
			ws = new GenericWS<Group>(dataObj, "groups", Group.class);
		} else {
			String url = Constants.URL_PREFIX_GROUPS + confid;
			ws = new GenericWS<Group>(url, "groups", Group.class, Constants.TS_ID_GROUPS);
		}
		List<Group> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {

			if (list.size() > 0) {

				Configuration.getDBUtil().getDb().beginTransaction();

				try {
					for (Group objT : list) {
						String sql;
						Object[] obj;
						if (objT.getStatus() > 0) {

							boolean existRecord = Configuration
									.existRecord(String
											.format("SELECT * FROM groups WHERE id=%d",
													objT.getId()));

							// The UPDATE is keyed by id, which stays last in the values array; the
							// REPLACE branch is used only for ids not yet stored.
							if (existRecord) {
								sql = "UPDATE groups SET owner_user_id=?, type=?, name=?, user_id=?, description=?, visibility=?, enrollment_policy=?, msgboard_id=? WHERE id=?";
								obj = new Object[] { objT.getOwnerUserId(),
										objT.getType(), objT.getName(),
										objT.getUserId(),
										objT.getDescription(),
										objT.getVisibility(),
										objT.getEnrollmentPolicy(),
										objT.getMsgboardId(), objT.getId() };
							} else {
								sql = "REPLACE INTO groups (id, name, description, owner_user_id, type, visibility, enrollment_policy, msgboard_id, user_id, new_msgs, sync_time, last_msg_time) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
								obj = new Object[] { objT.getId(),
										objT.getName(), objT.getDescription(),
										objT.getOwnerUserId(), objT.getType(),
										objT.getVisibility(),
										objT.getEnrollmentPolicy(),
										objT.getMsgboardId(), objT.getUserId(),
										objT.getNewMsgs(), objT.getSince(),
										objT.getLastMsgTimeSecs() };
							}
						} else {
							sql = "DELETE FROM groups WHERE id=?";
							obj = new Object[] { objT.getId() };
						}
						Configuration.getDBUtil().execSQL(sql, obj);
					}
					Configuration.getDBUtil().getDb().setTransactionSuccessful();

				} finally {
					Configuration.getDBUtil().getDb().endTransaction();
				}

			}

			SLOAD_FLAG = SLOAD_FLAG + 1;

		}
	}

	/**
	 * Fetches members for every locally stored group of all kinds, one request per group, so the
	 * cost grows with the number of groups.
	 */
	private static void sloadGroupMembers() {

		List<Group> groups = Configuration.loadGroups(Constants.ALL_GROUPS);

		if (groups != null && groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				sloadGroupMembersByID(groups.get(i).getId());
			}
		}

	}

	/**
	 * Requests the member list for one group and writes it through saveGroupMembers. Each group
	 * has its own SLOAD_FLAG decrement, so with five groups of which two fail, the counter ends
	 * two lower.
	 */
	private static void sloadGroupMembersByID(int groupId) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		String url;
		GenericWS<GroupMember> ws;

		url = Constants.URL_PREFIX_GROUP_MEMBER + "action=list" + "&groupid="
				+ groupId;
		ws = new GenericWS<GroupMember>(url, "members", GroupMember.class, Constants.TS_ID_NO_NEED);
		List<GroupMember> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {

			saveGroupMembers(list);

			SLOAD_FLAG = SLOAD_FLAG + 1;
		}

	}

	/**
	 * Writes member rows from the server: status above 0 upserts by id, otherwise that id is
	 * deleted. Null or empty lists are ignored. Both the per-group sync and sCreateOneOnOneChat
	 * use it.
	 */
	public static void saveGroupMembers(List<GroupMember> list) {

		if (list != null && list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (GroupMember objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO group_member (id, join_time, group_id, member_user_id) VALUES(?, ?, ?, ?)";
						obj = new Object[] { objT.getId(), objT.getJoinTime(),
								objT.getGroupId(), objT.getMemberUserId(), };
					} else {
						sql = "DELETE FROM group_member WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}

				Configuration.getDBUtil().getDb().setTransactionSuccessful();

			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}

	}

	/**
	 * Sends a membership action for a user and group and writes the member rows the reply
	 * contains; getChatMsgs uses the action join. Returns true only when at least one row came
	 * back. A failed request or an empty list returns false and writes nothing.
	 */
	public static Boolean groupMemeberAction(String action, int userId,
			int groupId) {

		Boolean b = false;

		String url;
		GenericWS<GroupMember> ws;

		url = Constants.URL_PREFIX_GROUP_MEMBER + "action=" + action
				+ "&userid=" + userId + "&groupid=" + groupId;

		ws = new GenericWS<GroupMember>(url, "members", GroupMember.class, Constants.TS_ID_NO_NEED);
		List<GroupMember> list = ws.getList();

		if (list != null && list.size() > 0) {

			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (GroupMember objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO group_member (id, join_time, group_id, member_user_id) VALUES(?, ?, ?, ?)";
						obj = new Object[] { objT.getId(), objT.getJoinTime(),
								objT.getGroupId(), objT.getMemberUserId(), };
					} else {
						sql = "DELETE FROM group_member WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}

				Configuration.getDBUtil().getDb().setTransactionSuccessful();

			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}

			b = true;

		}

		return b;

	}

	/**
	 * Same pattern for talks, in one transaction and within the SLOAD_FLAG count. sloadProgram
	 * runs it after the tracks.
	 */
	private static void sloadTalks(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<Talk> ws;
		if (dataObj != null) {
			ws = new GenericWS<Talk>(dataObj, "talks", Talk.class);
		} else {
			String url = Constants.URL_PREFIX_TALK + confid;
			ws = new GenericWS<Talk>(url, "talks", Talk.class, Constants.TS_ID_TALK);
		}
		List<Talk> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {

			if (list.size() > 0) {

				Configuration.getDBUtil().getDb().beginTransaction();

				try {
					for (Talk objT : list) {
						String sql;
						Object[] obj;
						if (objT.getStatus() > 0) {
							sql = "REPLACE INTO talk (session_id, user_id, functions, presentation_id, sequence, id) VALUES(?, ?, ?, ?, ?, ?)";
							obj = new Object[] { objT.getSessionId(),
									objT.getUserId(), objT.getFunctions(),
									objT.getPresentationId(),
									objT.getSequence(), objT.getId() };
						} else {
							sql = "DELETE FROM talk WHERE id=?";
							obj = new Object[] { objT.getId() };
						}
						Configuration.getDBUtil().execSQL(sql, obj);
					}
					Configuration.getDBUtil().getDb().setTransactionSuccessful();

				} finally {
					Configuration.getDBUtil().getDb().endTransaction();
				}
			}

			SLOAD_FLAG = SLOAD_FLAG + 1;
		}
	}

	/**
	 * Same pattern for groupPermissions, linking a group to an object, an action and a permission
	 * value.
	 */
	private static void sloadGroupPermissions(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<GroupPermission> ws;
		if (dataObj != null) {
			ws = new GenericWS<GroupPermission>(dataObj, "groupPermissions",
					GroupPermission.class);
		} else {
			String url = Constants.URL_PREFIX_GROUP_PERMISSIONS + confid;
			ws = new GenericWS<GroupPermission>(url, "groupPermissions",
					GroupPermission.class, Constants.TS_ID_GROUP_PERMISSIONS);
		}
		List<GroupPermission> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {

			if (list.size() > 0) {

				Configuration.getDBUtil().getDb().beginTransaction();

				try {
					for (GroupPermission objT : list) {
						String sql;
						Object[] obj;
						if (objT.getStatus() > 0) {
							sql = "REPLACE INTO group_permission (id, group_id, object_id, object_type, action, permission) VALUES(?, ?, ?, ?, ?, ?)";
							obj = new Object[] { objT.getId(),
									objT.getGroupId(), objT.getObjectId(),
									objT.getObjectType(), objT.getAction(),
									objT.getPermission() };
						} else {
							sql = "DELETE FROM group_permission WHERE id=?";
							obj = new Object[] { objT.getId() };
						}
						Configuration.getDBUtil().execSQL(sql, obj);
					}
					Configuration.getDBUtil().getDb().setTransactionSuccessful();

				} finally {
					Configuration.getDBUtil().getDb().endTransaction();
				}
			}

			SLOAD_FLAG = SLOAD_FLAG + 1;

		}
	}

	/**
	 * Same pattern for floormaps; the object's address goes into the map_address column.
	 */
	private static void sloadFloorMaps(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<FloorMap> ws;
		if (dataObj != null) {
			ws = new GenericWS<FloorMap>(dataObj, "floormaps", FloorMap.class);
		} else {
			String url = Constants.URL_PREFIX_FLOORMAPS + confid;
			ws = new GenericWS<FloorMap>(url, "floormaps", FloorMap.class, Constants.TS_ID_FLOORMAPS);
		}
		List<FloorMap> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {

			if (list.size() > 0) {

				Configuration.getDBUtil().getDb().beginTransaction();

				try {
					for (FloorMap objT : list) {
						String sql;
						Object[] obj;
						if (objT.getStatus() > 0) {
							sql = "REPLACE INTO floormap (name, file_path, id, map_address) VALUES(?, ?, ?, ?)";
							obj = new Object[] { objT.getName(),
									objT.getFilePath(), objT.getId(),
									objT.getAddress() };
						} else {
							sql = "DELETE FROM floormap WHERE id=?";
							obj = new Object[] { objT.getId() };
						}
						Configuration.getDBUtil().execSQL(sql, obj);
					}
					Configuration.getDBUtil().getDb().setTransactionSuccessful();

				} finally {
					Configuration.getDBUtil().getDb().endTransaction();
				}
			}

			SLOAD_FLAG = SLOAD_FLAG + 1;

		}
	}

	/**
	 * Same pattern for locations, storing each one's floor map id and its x, y, height and width.
	 */
	private static void sloadLocations(int confid, JSONObject dataObj) {
		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<Location> ws;
		if (dataObj != null) {
			ws = new GenericWS<Location>(dataObj, "locations", Location.class);
		} else {
			String url = Constants.URL_PREFIX_LOCATION + confid;
			ws = new GenericWS<Location>(url, "locations", Location.class, Constants.TS_ID_LOCATION);
		}
		List<Location> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {

			if (list.size() > 0) {

				Configuration.getDBUtil().getDb().beginTransaction();

				try {
					for (Location objT : list) {
						String sql;
						Object[] obj;
						if (objT.getStatus() > 0) {
							sql = "REPLACE INTO location (loc_name, floormap_id, x, y, height, width, id) VALUES(?, ?, ?, ?, ?, ?, ?)";
							obj = new Object[] { objT.getLocName(),
									objT.getFloormapId(), objT.getX(),
									objT.getY(), objT.getHeight(),
									objT.getWidth(), objT.getId() };
						} else {
							sql = "DELETE FROM location WHERE id=?";
							obj = new Object[] { objT.getId() };
						}
						Configuration.getDBUtil().execSQL(sql, obj);
					}
					Configuration.getDBUtil().getDb().setTransactionSuccessful();

				} finally {
					Configuration.getDBUtil().getDb().endTransaction();
				}
			}
			SLOAD_FLAG = SLOAD_FLAG + 1;
		}
	}

	/**
	 * Same pattern for the ads array. After a list arrived, images for every stored ad and TOC
	 * sponsor ad are fetched. Failures there are swallowed and do not affect loadCompleted.
	 */
	private static void sloadAdvertisements(int confid, JSONObject dataObj) {
		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<Advertisement> ws;
		if (dataObj != null) {
			ws = new GenericWS<Advertisement>(dataObj, "ads",
					Advertisement.class);
		} else {
			String url = Constants.URL_PREFIX_ADVERTISEMENT + confid;
			ws = new GenericWS<Advertisement>(url, "ads", Advertisement.class,
					Constants.TS_ID_ADVERTISEMENT);
		}
		List<Advertisement> list = ws.getList();

		if (list == null) {
			setLoadCompleted(false);
		} else {
			if (list.size() > 0) {
				Configuration.getDBUtil().getDb().beginTransaction();
				try {
					for (Advertisement objT : list) {
						String sql;
						Object[] obj;
						if (objT.getStatus() > 0) {
							sql = "REPLACE INTO advertisement (exhibitor_id, description, type, trigger, clickable, weight, landscape_image, portrait_image, url, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
							obj = new Object[] { objT.getExhibitorId(),
									objT.getDescription(), objT.getType(),
									objT.getTrigger(), objT.getClickable(),
									objT.getWeight(), objT.getLandscapeImage(),
									objT.getPortraitImage(), objT.getUrl(),
									objT.getId(), };
						} else {
							sql = "DELETE FROM advertisement WHERE id=?";
							obj = new Object[] { objT.getId() };
						}
						Configuration.getDBUtil().execSQL(sql, obj);
					}
					Configuration.getDBUtil().getDb().setTransactionSuccessful();
				} finally {
					Configuration.getDBUtil().getDb().endTransaction();
				}
			}
			// Restored before the image fetch, so slow or failed image downloads never change the
			// count.
			SLOAD_FLAG = SLOAD_FLAG + 1;
			try {
				sloadAdImages(confid);
			} catch (Exception ex) {

			}
		}
	}

	// download ad images, including those of TOC ads without an ad record
	private static void sloadAdImages(int confid) {
		// Banner ads cache the landscape image; every other type caches the P5 portrait image.
		// Each download has its own try, so one failure does not stop the rest. sgetImagePath
		// skips files that are already present.
		List<Advertisement> ads = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_ALL);

		for (int i = 0; i < ads.size(); i++) {
			Advertisement ad = ads.get(i);
			try {
				if (ad.getType() == Constants.AD_TYPE_BANNER) {
					sgetImagePathVendor(ad.getLandscapeImage());
				} else {
					DataLoader.sgetImagePathVendor(ad.getP5PortraitImage());
				}
			} catch (Exception ex) {

			}
		}

		List<TOC> tocs = Configuration.loadToc();
		if (tocs != null && tocs.size() > 0) {
			for (TOC toc : tocs) {
				// A sponsor-ad TOC entry whose object id matches no stored ad still gets its
				// image, named from the entry's description by getP5ImageNameForTOCAd.
				if (toc.getType() == Constants.TOC_TYPE_SPONSORAD) {
					Advertisement ad = Configuration
							.loadAdvertisementById(toc.getObjectId());
					if (ad == null) {
						try {
							DataLoader.sgetImagePathVendor(getP5ImageNameForTOCAd(toc
									.getDescription()));
						} catch (Exception ex) {

						}
					}
				}
			}
		}
	}

	/**
	 * For example, a description of gold gives gold-p5.jpg, which is then looked up in the
	 * conference image store.
	 */
	public static String getP5ImageNameForTOCAd(String name) {
		return name + "-p5.jpg";
	}

	/**
	 * Stores the conference's key/value config rows, then runs loadAllTables unless the stored
	 * appRequireLogin is set and no user is logged in (id 0 or below). A null or empty config list
	 * ends the sync here, so no table loads at all. This method only replaces config rows and
	 * never deletes them.
	 */
	private static void sloadConfigs(Conference conf, String deviceInfo) {

		int confid = conf.getId();
		String url = Constants.URL_PREFIX_CONFIG + confid + "&" + deviceInfo;
		GenericWS<ConfigBean> ws = new GenericWS<ConfigBean>(url, "items",
				ConfigBean.class, Constants.TS_ID_CONFIG);
		List<ConfigBean> list = ws.getList();

		if (list == null || list.size() == 0) {
			return;
		}
		String sql;
		Object[] obj;
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (ConfigBean objT : list) {
				sql = "REPLACE INTO config (key, value, id) VALUES(?, ?, ?)";
				obj = new Object[] { objT.getKey(), objT.getValue(),
						objT.getId() };
				Configuration.getDBUtil().execSQL(sql, obj);
			}

			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}

		// Reads the value just written, so a server change to appRequireLogin takes effect in the
		// same pass.
		if (!Configuration.findBoolConfigByKey("appRequireLogin")
				|| BaseActivity.user.getId() > 0) {
			loadAllTables(conf, deviceInfo);
		}
	}

	/**
	 * Upserts the user's contacts for the current conference. When a contact carries its user,
	 * that user is updated too, in the same transaction. A null or empty reply writes nothing.
	 */
	public static void sloadContact(int userid) {
		String url = Constants.URL_PREFIX_CONTACTS + userid + "&confid="
				+ BaseActivity.conference.getId();
		ContactWS ws = new ContactWS(url, "contacts", Contact.class, Constants.TS_ID_CONTACTS);
		List<Contact> list = ws.getList();
		if (list == null || list.size() == 0) {
			return;
		}
		String sql;
		Object[] obj;
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (Contact objT : list) {
				sql = "REPLACE INTO contact (user_id, contact_user_id, connection, id) VALUES(?, ?, ?, ?)";
				obj = new Object[] { objT.getUserId(),
						objT.getContactUserId(), objT.getConnection(),
						objT.getId() };
				Configuration.getDBUtil().execSQL(sql, obj);

				if (objT.getUser() != null) {
					Configuration.updateOneUser(objT.getUser());
				}
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Same pattern for infodesks. An empty list still opens and commits an empty transaction.
	 */
	private static void sloadInfodesks(int confid, JSONObject dataObj) {
		GenericWS<InfoDesk> ws;
		if (dataObj != null) {
			ws = new GenericWS<InfoDesk>(dataObj, "infodesks", InfoDesk.class);
		} else {
			String url = Constants.URL_PREFIX_INFODESKS + confid;
			ws = new GenericWS<InfoDesk>(url, "infodesks", InfoDesk.class, Constants.TS_ID_INFODESKS);
		}
		List<InfoDesk> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (InfoDesk objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO infodesk (name, weight, icon, id) VALUES(?, ?, ?, ?)";
					obj = new Object[] { objT.getName(), objT.getWeight(),
							objT.getIcon(), objT.getId() };
				} else {
					sql = "DELETE FROM infodesk WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Same pattern for qnas; each question and answer belongs to an info desk through infodesk_id.
	 */
	private static void sloadInfoQnas(int confid, JSONObject dataObj) {
		GenericWS<InfoQna> ws;
		if (dataObj != null) {
			ws = new GenericWS<InfoQna>(dataObj, "qnas", InfoQna.class);
		} else {
			String url = Constants.URL_PREFIX_INFOQNAS + confid;
			ws = new GenericWS<InfoQna>(url, "qnas", InfoQna.class, Constants.TS_ID_INFOQNAS);
		}
		List<InfoQna> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (InfoQna objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO info_qna (infodesk_id,  question, answer, icon, weight, id) VALUES(?, ?, ?, ?, ?, ?)";
					obj = new Object[] { objT.getInfodeskId(),
							objT.getQuestion(), objT.getAnswer(),
							objT.getIcon(), objT.getWeight(), objT.getId() };
				} else {
					sql = "DELETE FROM info_qna WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Same pattern for trackTypes, including the ttsname column.
	 */
	private static void sloadTrackTypes(int confid, JSONObject dataObj) {
		GenericWS<TrackType> ws;
		if (dataObj != null) {
			ws = new GenericWS<TrackType>(dataObj, "trackTypes",
					TrackType.class);
		} else {
			String url = Constants.URL_PREFIX_TRACKTYPES + confid;
			ws = new GenericWS<TrackType>(url, "trackTypes", TrackType.class,
					Constants.TS_ID_TRACKTYPES);
		}
		List<TrackType> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (TrackType objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO track_type (name, weight, id, ttsname) VALUES(?, ?, ?, ?)";
					obj = new Object[] { objT.getName(), objT.getWeight(),
							objT.getId(), objT.getTtsname() };
				} else {
					sql = "DELETE FROM track_type WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Same pattern for the abs array, linking each user to a badge id and badge name.
	 */
	private static void sloadAttendeeBadges(int confid, JSONObject dataObj) {
		GenericWS<AttendeeBadge> ws;
		if (dataObj != null) {
			ws = new GenericWS<AttendeeBadge>(dataObj, "abs",
					AttendeeBadge.class);
		} else {
			String url = Constants.URL_PREFIX_ATTENDEE_BADGES + confid;
			ws = new GenericWS<AttendeeBadge>(url, "abs", AttendeeBadge.class,
					Constants.TS_ID_ATTENDEE_BADGES);
		}
		List<AttendeeBadge> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (AttendeeBadge objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO attendee_badge (user_id, badge_name, badge_id, id) VALUES(?, ?, ?, ?)";
					obj = new Object[] { objT.getUserId(),
							objT.getBadgeName(), objT.getBadgeId(),
							objT.getId() };
				} else {
					sql = "DELETE FROM attendee_badge WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Reads surveyIndicators through SurveyWS so each indicator can carry its choices. After the
	 * indicator row is written or deleted, each attached choice is upserted by its own id, and its
	 * indicator_id comes from the choice object.
	 */
	private static void sloadIndicators(int confid, JSONObject dataObj) {
		SurveyWS ws;
		if (dataObj != null) {
			ws = new SurveyWS(dataObj, "surveyIndicators",
					SurveyIndicator.class);
		} else {
			String url = Constants.URL_PREFIX_SURVEYS + confid;
			ws = new SurveyWS(url, "surveyIndicators", SurveyIndicator.class,
					Constants.TS_ID_SURVEYS);
		}
		List<SurveyIndicator> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		if (list.size() == 0) {
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (SurveyIndicator objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO survey_indicator (survey_id, body, answer_type, min_score, max_score, indicator_id, weight, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
					obj = new Object[] { objT.getSurveyId(), objT.getBody(),
							objT.getAnswerType(), objT.getMinScore(),
							objT.getMaxScore(), objT.getIndicatorId(),
							objT.getWeight(), objT.getId() };
				} else {
					sql = "DELETE FROM survey_indicator WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
				List<SurveyIndicatorChoice> choices = objT.getChoices();
				if (choices != null && choices.size() > 0) {
					for (SurveyIndicatorChoice objTC : choices) {
						sql = "REPLACE INTO survey_indicator_choice (indicator_id, label, score, weight, mask, id) VALUES(?, ?, ?, ?, ?, ?)";
						obj = new Object[] { objTC.getIndicatorId(),
								objTC.getLabel(), objTC.getScore(),
								objTC.getWeight(), objTC.getMask(),
								objTC.getId() };
						Configuration.getDBUtil().execSQL(sql, obj);
					}
				}
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Replaces the stored requests addressed to this user. The old ones are deleted only after a
	 * list arrived, and then the server's rows are written. Returns every stored request for the
	 * user through Configuration. If the fetch failed, it returns null and leaves the local rows
	 * untouched.
	 */
	public static List<ConnRequest> sloadConnRequest(int userid) {
		String url = Constants.URL_PREFIX_CONN_REQUESTS + userid + "&confid="
				+ BaseActivity.conference.getId();
		GenericWS<ConnRequest> ws = new GenericWS<ConnRequest>(url, "requests",
				ConnRequest.class, Constants.TS_ID_CONN_REQUESTS);
		List<ConnRequest> list = ws.getList();
		if (list == null) {
			return null;
		}
		// The delete runs outside the following transaction, so it stays committed even if writing
		// the new rows throws.
		cleanConnRequestsForUser(userid);
		String sql;
		Object[] obj;
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (ConnRequest objT : list) {
				sql = "REPLACE INTO conn_request (personal_msg, from_user_id, to_user_id, send_count, request_time, read_time, accept_time, withdraw_time, decline_time, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				obj = new Object[] { objT.getPersonalMsg(),
						objT.getFromUserId(), objT.getToUserId(),
						objT.getSendCount(), objT.getRequestTime(),
						objT.getReadTime(), objT.getAcceptTime(),
						objT.getWithdrawTime(), objT.getDeclineTime(),
						objT.getId() };
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
		// all connection requests stored for this user
		return Configuration.loadConnectionRequestsForUser(userid);
	}

	private static void cleanConnRequestsForUser(int userid) {
		String sql = "DELETE FROM conn_request WHERE to_user_id=?";
		Object[] obj = new Object[] { userid };
		Configuration.getDBUtil().execSQL(sql, obj);
	}

	/**
	 * Loads the table of contents and caches image icons locally. The icon's local path is stored
	 * alongside its name, so screens can use the file without another lookup.
	 */
	private static void sloadTOC(int confid, JSONObject dataObj) {
		GenericWS<TOC> ws;
		if (dataObj != null) {
			ws = new GenericWS<TOC>(dataObj, "toc", TOC.class);
		} else {
			String url = Constants.URL_PREFIX_TOC + confid;
			ws = new GenericWS<TOC>(url, "toc", TOC.class, Constants.TS_ID_TOC);
		}
		List<TOC> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}

		// Only the first source counts. In the bulk path loadAllTables has already set syncTime,
		// so the TOC reply's time is used only in the per-table path, where nothing else supplies
		// one.
		if (dataStatusws.getSyncTimeStamp() == null) {
			dataStatusws.setSyncTimeStamp(ws.getSyncTime());
		}

		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (TOC objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {

					String filePath = null;

					// Lower-cased only for the extension check; the original icon name is what
					// gets downloaded and stored. lastIndexOf of 0 or more means the extension
					// appears anywhere, so LOGO.PNG matches.
					String icon = objT.getIcon().toLowerCase();
					if (icon.lastIndexOf(".png") >= 0
							|| icon.lastIndexOf(".jpg") >= 0
							|| icon.lastIndexOf(".jpeg") >= 0) {

						try {
							filePath = DataLoader
									.sgetImagePathVendor(objT.getIcon());
						} catch (Exception ex) {

						}

					}

					// icon_file_path stays null when the icon is not a png or jpeg image or when
					// its download threw.
					sql = "REPLACE INTO toc (title, description, type, weight, icon, icon_file_path, object_id, id) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
					obj = new Object[] {
							objT.getTitle(), objT.getDescription(),
							objT.getType(), objT.getWeight(), objT.getIcon(),
							filePath, objT.getObjectId(), objT.getId(), };
				} else {
					sql = "DELETE FROM toc WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Same pattern for products, which store their exhibitor, attachment list and photo name.
	 */
	private static void sloadProduct(int confid, JSONObject dataObj) {
		GenericWS<Product> ws;
		if (dataObj != null) {
			ws = new GenericWS<Product>(dataObj, "products", Product.class);
		} else {
			String url = Constants.URL_PREFIX_PRODUCTS + confid;
			ws = new GenericWS<Product>(url, "products", Product.class, Constants.TS_ID_PRODUCTS);
		}
		List<Product> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (Product objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO product (name, summary, description, exhibitor_id, attachmentlist_id, photo, id) VALUES(?, ?, ?, ?, ?, ?, ?)";
					obj = new Object[] { objT.getName(), objT.getSummary(),
							objT.getDescription(), objT.getExhibitorId(),
							objT.getAttachmentlistId(), objT.getPhoto(),
							objT.getId() };
				} else {
					sql = "DELETE FROM product WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Same pattern for categories within the SLOAD_FLAG count. When the list is null, the early
	 * return leaves the counter one lower.
	 */
	private static void sloadCategory(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<Category> ws;
		if (dataObj != null) {
			ws = new GenericWS<Category>(dataObj, "categories", Category.class);
		} else {
			String url = Constants.URL_PREFIX_CATEGORIES + confid;
			ws = new GenericWS<Category>(url, "categories", Category.class, Constants.TS_ID_CATEGORIES);
		}
		List<Category> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (Category objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO category (dname, sname, weight, icon, color, type, id) VALUES(?, ?, ?, ?, ?, ?, ?)";
					obj = new Object[] { objT.getDname(), objT.getSname(),
							objT.getWeight(), objT.getIcon(), objT.getColor(),
							objT.getType(), objT.getId() };
				} else {
					sql = "DELETE FROM category WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}

		SLOAD_FLAG = SLOAD_FLAG + 1;
	}

	/**
	 * Same pattern for attachments, storing file name, path, size and upload time per attachment
	 * list.
	 */
	private static void sloadAttachments(int confid, JSONObject dataObj) {
		GenericWS<Attachment> ws;
		if (dataObj != null) {
			ws = new GenericWS<Attachment>(dataObj, "attachments",
					Attachment.class);
		} else {
			String url = Constants.URL_PREFIX_ATTACHMENT + confid;
			ws = new GenericWS<Attachment>(url, "attachments",
					Attachment.class, Constants.TS_ID_ATTACHMENT);
		}
		List<Attachment> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (Attachment objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO attachment (attachmentlist_id,  description, file_name, file_path, file_size, upload_time, id) VALUES(?, ?, ?, ?, ?, ?, ?)";
					obj = new Object[] { objT.getAttachmentlistId(),
							objT.getDescription(), objT.getFileName(),
							objT.getFilePath(), objT.getFileSize(),
							objT.getUploadTime(), objT.getId() };
				} else {
					sql = "DELETE FROM attachment WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	/**
	 * Same pattern for the ecs array, which links exhibitors to categories; a null list leaves
	 * SLOAD_FLAG one lower.
	 */
	private static void sloadExhibitorCategory(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<ExhibitorCategory> ws;
		if (dataObj != null) {
			ws = new GenericWS<ExhibitorCategory>(dataObj, "ecs",
					ExhibitorCategory.class);
		} else {
			String url = Constants.URL_PREFIX_EXHICATEGORY + confid;
			ws = new GenericWS<ExhibitorCategory>(url, "ecs",
					ExhibitorCategory.class, Constants.TS_ID_EXHICATEGORY);
		}
		List<ExhibitorCategory> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (ExhibitorCategory objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO exhibitor_category (exhibitor_id, category_id, id) VALUES(?, ?, ?)";
					obj = new Object[] { objT.getExhibitorId(),
							objT.getCategoryId(), objT.getId() };
				} else {
					sql = "DELETE FROM exhibitor_category WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}

		SLOAD_FLAG = SLOAD_FLAG + 1;
	}

	/**
	 * Same pattern for the scs array, which links sessions to categories, within the SLOAD_FLAG
	 * count.
	 */
	private static void sloadSessionCategory(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<SessionCategory> ws;
		if (dataObj != null) {
			ws = new GenericWS<SessionCategory>(dataObj, "scs",
					SessionCategory.class);
		} else {
			String url = Constants.URL_PREFIX_SESSIONCATEGORY + confid;
			ws = new GenericWS<SessionCategory>(url, "scs",
					SessionCategory.class, Constants.TS_ID_SESSIONCATEGORY);
		}
		List<SessionCategory> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (SessionCategory objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO session_category (session_id, category_id, id) VALUES(?, ?, ?)";
					obj = new Object[] { objT.getSessionId(),
							objT.getCategoryId(), objT.getId() };
				} else {
					sql = "DELETE FROM session_category WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}

		SLOAD_FLAG = SLOAD_FLAG + 1;
	}

	/**
	 * Same pattern for the cts array of category types, within the SLOAD_FLAG count.
	 */
	private static void sloadCategoryTypes(int confid, JSONObject dataObj) {

		SLOAD_FLAG = SLOAD_FLAG - 1;

		GenericWS<CategoryType> ws;
		if (dataObj != null) {
			ws = new GenericWS<CategoryType>(dataObj, "cts", CategoryType.class);
		} else {
			String url = Constants.URL_PREFIX_CATEGORYTYPES + confid;
			ws = new GenericWS<CategoryType>(url, "cts", CategoryType.class,
					Constants.TS_ID_CATEGORYTYPES);
		}
		List<CategoryType> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (CategoryType objT : list) {
				String sql;
				Object[] obj;
				if (objT.getStatus() > 0) {
					sql = "REPLACE INTO category_type (name, value, target, id) VALUES(?, ?, ?, ?)";
					obj = new Object[] { objT.getName(), objT.getValue(),
							objT.getTarget(), objT.getId() };
				} else {
					sql = "DELETE FROM category_type WHERE id=?";
					obj = new Object[] { objT.getId() };
				}
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}

		SLOAD_FLAG = SLOAD_FLAG + 1;
	}

	/**
	 * Builds the key for a group's per-user chat timestamp; for example, group 12 and user 7 give
	 * Group12-User7. BaseActivity.user must be set.
	 */
	public static String groupTimestampKey(int groupId) {
		return String.format("Group%d-User%d", groupId,
				BaseActivity.user.getId());

	}

	/**
	 * Fetches the user's chat groups for the current conference. For each locally stored chat
	 * group that has a timestamp, it adds a gid and since pair to the request. Existing groups get
	 * their columns, last message time and new message count updated; new groups are inserted.
	 * Each group's sync time is saved as its chat timestamp. Returns the number of groups
	 * received, or 0 for an empty or unparsable reply.
	 */
	public static int sloadChatGroups(int userId) {
		String url = Constants.URL_PREFIX_GET_CHAT_GROUPS
				+ BaseActivity.conference.getId() + "&userid=" + userId;

		List<Group> chatGroups = Configuration.loadChatGroups();
		if(chatGroups!=null){
			for (int i = 0; i < chatGroups.size(); i++) {
				String timeStampKey = groupTimestampKey(chatGroups.get(i).getId());
				String timeStamp = Configuration
						.findChatTimestampForData(timeStampKey);
				if (StringUtil.isNotEmpty(timeStamp)) {
					// Pairs are appended in order, giving gid=3 with its since, then gid=9 with
					// its since, and so on. Spaces in a timestamp become +.
					url += "&gid=" + chatGroups.get(i).getId();
					url += "&since="
							+ timeStamp.replaceAll(" ", "+");
				}
			}

		}

		String retStr = HttpUtil.httpGet(url);

		if (retStr != null) {
			JSONObject jsonObj = JSONUtil.getJSONObject(retStr);

			try {
				final JSONObject respObj = jsonObj
						.getJSONObject("response");
				if (respObj == null) {
					return 0;
				}

				try {
					// Only checks that syncTime is present; a reply without it is rejected and
					// nothing is stored.
					respObj.getString("syncTime");
				} catch (Exception ex) {
					Log.e(LOG_PREFIX_CONFPAL,
							"Error for passing syncTime from json, ex:"
									+ ex.getMessage() + ", json:" + jsonObj);
					return 0;
				}

				try {
					JSONArray groupArray = respObj.getJSONArray("groups");
					List<Group> groupList = new ArrayList<Group>();
					for (int i = 0; i < groupArray.length(); i++) {
						final JSONObject sObj = groupArray
								.getJSONObject(i);
						Group bean = new Group();
						JSONUtil.setMethodsValue(bean, sObj);
						groupList.add(bean);
					}

					// Checked after parsing, so an empty array returns 0 before any transaction
					// starts.
					if (groupArray.length() == 0) {
						return 0;
					}
					Configuration.getDBUtil().getDb().beginTransaction();
					try {
						for (Group objT : groupList) {
							String sql;
							Object[] obj;
							boolean existRecord = Configuration
									.existRecord(String
											.format("SELECT * FROM groups WHERE id=%d",
													objT.getId()));
							if (existRecord) {
								// UPDATE
								int lastMsgTimeSecs = objT.getLastMsgTimeSecs();

								// Unlike sloadGroups, this update also overwrites last_msg_time
								// and new_msgs with the server's values, but it leaves sync_time
								// unchanged.
								ContentValues values = new ContentValues(10);
								values.put("owner_user_id",
										objT.getOwnerUserId());
								values.put("type", objT.getType());
								values.put("name", objT.getName());
								values.put("user_id", objT.getUserId());
								values.put("description",
										objT.getDescription());
								values.put("visibility", objT.getVisibility());
								values.put("enrollment_policy",
										objT.getEnrollmentPolicy());
								values.put("msgboard_id", objT.getMsgboardId());
								values.put("last_msg_time", lastMsgTimeSecs);
								values.put("new_msgs", objT.getNewMsgs());
								Configuration
										.getDBUtil()
										.update("groups", values, "id = ?",
												new String[] { Integer
														.toString(objT.getId()) });
							} else {
								sql = "INSERT INTO groups (id, owner_user_id, type, name, user_id, description, visibility, enrollment_policy, msgboard_id, last_msg_time, sync_time, new_msgs) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
								obj = new Object[] { objT.getId(),
										objT.getOwnerUserId(), objT.getType(),
										objT.getName(), objT.getUserId(),
										objT.getDescription(),
										objT.getVisibility(),
										objT.getEnrollmentPolicy(),
										objT.getMsgboardId(),
										objT.getLastMsgTimeSecs(),
										objT.getSince(), objT.getNewMsgs() };
								Configuration.getDBUtil().execSQL(sql, obj);
							}

							String timeStampKey = groupTimestampKey(objT
									.getId());
							// Saved for both new and existing groups, inside the same transaction
							// as the group rows, so both commit or roll back together.
							ChatGroupTimestamp chatTimeStamp = new ChatGroupTimestamp();
							chatTimeStamp.setData(timeStampKey);
							chatTimeStamp.setSyncTime(objT.getSince());
							chatTimeStamp.setGroupId(objT.getId());
							chatTimeStamp.setUserId(BaseActivity.user.getId());

							Configuration
									.saveChatSyncTimestampWithData(chatTimeStamp);

						}
						Configuration.getDBUtil().getDb()
								.setTransactionSuccessful();

					} finally {
						Configuration.getDBUtil().getDb().endTransaction();
					}
					return groupList.size();
				} catch (Exception ex) {
					Log.e(LOG_PREFIX_CONFPAL,
							"Error for passing groups from json, ex:"
									+ ex.getMessage() + ", json:" + jsonObj);
					return 0;
				}
			} catch (Exception ex) {
				Log.e(LOG_PREFIX_CONFPAL,
						"Error for passing response from json, ex:"
								+ ex.getMessage() + ", json:" + jsonObj);
				return 0;
			}

		}
		return 0;
	}

	/**
	 * Fetches a group's messages since syncTime with a GET through getChatMsgs; returns how many
	 * messages the reply contained.
	 */
	public static int sGetChatMsgs(Group group, int userId, String syncTime) {
		String url = String.format(
				Constants.URL_PREFIX_GET_CHAT_MSGS + "&groupid=%d&userid=%d",
				group.getId(), userId);
		return getChatMsgs(url, group, null, syncTime);
	}

	/**
	 * Posts a new message body to the group, and the same reply returns the messages since
	 * syncTime. When image is given, it is sent as the subject parameter after encodeUTF8ForPath.
	 */
	public static int sAddChatMsg(Group group, int userId, String syncTime,
			String msgBody, String image) {
		String url = String.format(
				Constants.URL_PREFIX_ADD_CHAT_MSG + "&groupid=%d&userid=%d",
				group.getId(), userId);
		if (image != null) {
			url += "&subject=" + StringUtil.encodeUTF8ForPath(image);
		}
		return getChatMsgs(url, group, msgBody, syncTime);
	}

	/**
	 * A non-null msgBody sends a POST with the body as a form value; a null one sends a GET.
	 * Messages not yet stored are inserted with the reply's syncTime and status 1. The group's
	 * last_msg_time is then recomputed, new_msgs is set to 0, and sync_time and the chat timestamp
	 * take the new syncTime, all in one transaction. Returns the number of messages in the reply,
	 * counting those already stored, or 0 on failure.
	 */
	public static int getChatMsgs(String url, Group group, String msgBody,
			String syncTime) {
		if (StringUtil.isNotEmpty(syncTime)) {
			url += "&timestamp=" + syncTime.replaceAll(" ", "+");
		}
		String retStr;

		if (msgBody != null) {
			Map<String, String> values = new HashMap<String, String>(1);
			values.put("body", msgBody);
			retStr = HttpUtil.httpPost(url, values);
		} else {
			retStr = HttpUtil.httpGet(url);

		}

		if (retStr != null) {
			JSONObject jsonObj = JSONUtil.getJSONObject(retStr);

			try {
				final JSONObject respObj = jsonObj
						.getJSONObject("response");
				if (respObj == null) {
					return 0;
				}

				String newSyncTime;
				try {
					newSyncTime = respObj.getString("syncTime");
				} catch (Exception ex) {
					Log.e(LOG_PREFIX_CONFPAL,
							"Error for passing syncTime from json, ex:"
									+ ex.getMessage() + ", json:" + jsonObj);
					return 0;
				}

				try {
					JSONArray msgArray = respObj.getJSONArray("msgs");
					List<Msg> msgList = new ArrayList<Msg>();

					for (int i = 0; i < msgArray.length(); i++) {
						final JSONObject sObj = msgArray
								.getJSONObject(i);
						Msg bean = new Msg();
						JSONUtil.setMethodsValue(bean, sObj);
						msgList.add(bean);
					}

					int newMsgCount = msgArray.length();

					Configuration.getDBUtil().getDb().beginTransaction();
					try {
						for (Msg objT : msgList) {
							String sql;
							Object[] obj;
							boolean existRecord = Configuration
									.existRecord(String.format(
											"SELECT * FROM msg WHERE id=%d",
											objT.getId()));
							// Stored messages are skipped, so fetching an overlapping range
							// neither duplicates nor overwrites them.
							if (!existRecord) {
								// INSERT
								sql = "REPLACE INTO msg (id, user_id, subject, body, create_time, msgboard_id, sync_time, status) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
								obj = new Object[] { objT.getId(),
										objT.getUserId(), objT.getSubject(),
										objT.getBody(),
										objT.getCreateTimeSecs(),
										objT.getMsgboardId(), newSyncTime, 1 };
								Configuration.getDBUtil().execSQL(sql, obj);
							}
						}

						// Read after the inserts, so the messages just stored are included in the
						// value.
						String lastMsgTime = Configuration
								.getLastMessageTime(group.getId());

						ContentValues values = new ContentValues(3);
						values.put("last_msg_time", lastMsgTime);
						values.put("new_msgs", 0);
						values.put("sync_time", newSyncTime);
						Configuration
								.getDBUtil()
								.update("groups", values, "id = ?",
										new String[] { Integer.toString(group
												.getId()) });

						String timeStampKey = groupTimestampKey(group.getId());
						ChatGroupTimestamp chatTimeStamp = new ChatGroupTimestamp();
						chatTimeStamp.setData(timeStampKey);
						chatTimeStamp.setSyncTime(newSyncTime);
						chatTimeStamp.setGroupId(group.getId());
						chatTimeStamp.setUserId(BaseActivity.user.getId());

						Configuration
								.saveChatSyncTimestampWithData(chatTimeStamp);

						Configuration.getDBUtil().getDb()
								.setTransactionSuccessful();
					} finally {
						Configuration.getDBUtil().getDb().endTransaction();
					}
					return newMsgCount;
				} catch (Exception ex) {
					Log.e(LOG_PREFIX_CONFPAL,
							"Error for passing msg from json, ex:"
									+ ex.getMessage() + ", json:" + jsonObj);
					return 0;
				}
			} catch (Exception ex) {
				// Reached when the reply has no response object. An exception object with code
				// Denied triggers a join if the group is type 2, enrollment is open and a user is
				// logged in. The method still returns 0, so the group's messages are not fetched
				// in this call.
				try {
					final JSONObject respObj = jsonObj
							.getJSONObject("exception");
					if (respObj != null) {
						try {
							final String respCode = respObj
									.getString("code");
							if (respCode.equals("Denied")) {
								// access denied: join the group when it is open
								// for automatic enrollment
								if (group.getType() == 2
										&& group.getEnrollmentPolicy() == Constants.OPEN_ENROLLMENT
										&& BaseActivity.user.getId() > 0) {
									groupMemeberAction("join",
											BaseActivity.user.getId(),
											group.getId());
								}
							}
						} catch (Exception ex2) {
							Log.e(LOG_PREFIX_CONFPAL,
									"Error for passing syncTime from json, ex:"
											+ ex2.getMessage() + ", json:"
											+ jsonObj);
							return 0;
						}
					}
				} catch (Exception ex1) {
					Log.e(LOG_PREFIX_CONFPAL,
							"Error for passing response from json, ex:"
									+ ex1.getMessage() + ", json:" + jsonObj);
				}
				return 0;
			}

		}
		return 0;
	}

	/**
	 * Returns the local PDF path for a presentation's slides or for an attachment, downloading the
	 * file when it is missing or outdated. The file is named alid_aid.pdf under DIR_SLIDE_IN_ROOT;
	 * for example, attachment list 5 and attachment 0 give 5_0.pdf. Returns null when both ids are
	 * below 1 or when a needed download returns no stream.
	 */
	public static String sgetSlidePath(Presentation slide, int sessionId,
			String deviceInfo) throws Exception {
		int alid = slide.getAttachmentlistId();
		int aid = slide.getAttachmentId();

		if (alid < 1 && aid < 1) {
			return null;
		}

		int timestamp = 0;
		int newTimestamp = 0;
		String url;

		boolean isTruePresentation = false;
		// A positive id marks a real presentation. Its slides come from the slides URL, optionally
		// scoped to a session, and its timestamp is checked against the server. Otherwise the file
		// is fetched as a product attachment by aid.
		if (slide.getId() > 0) {
			isTruePresentation = true;
		}

		String fileName = alid + "_" + aid + ".pdf";
		String pathPostfix = Configuration.DIR_SLIDE_IN_ROOT + File.separator
				+ fileName;

		String trueFilename = Configuration.DATA_ROOT_PATH + File.separator
				+ pathPostfix;

		File localFile = new File(trueFilename);

		url = Constants.URL_PREFIX_PRODUCT_ATTACHMENT
				+ BaseActivity.conference.getId() + "&aid=" + aid + "&userid="
				+ BaseActivity.user.getId() + "&action=download" + "&"
				+ deviceInfo;
		if (isTruePresentation) {
			timestamp = slide.getTimestamp();
			// For real presentations this costs one extra request per call, even when the file is
			// already present.
			newTimestamp = sgetSlideTimestamp(alid);
			url = Constants.URL_PREFIX_FILE_SLIDES
					+ BaseActivity.conference.getId() + "&alid=" + alid
					+ "&userid=" + BaseActivity.user.getId() + "&action=slide"
					+ "&" + deviceInfo;
			if (sessionId > 0) {
				url += "&sessionid=" + sessionId;
			}
		}
		// For attachments both timestamps stay 0, so only a missing file triggers a download. For
		// a presentation with stored timestamp 10 and server timestamp 12, the file is downloaded
		// again.
		if ((!localFile.exists()) || (timestamp < newTimestamp)) {
			InputStream is = HttpUtil.httpGetStream(url, null);
			if (is == null) {
				return null;
			}

			Configuration.copyOneFileToSDCard(is, pathPostfix);
		}

		// Reached only after a successful download, because a null stream returned earlier. A
		// failed refresh therefore keeps the old timestamp and is retried next time.
		if (timestamp < newTimestamp && isTruePresentation) {
			Configuration.saveSlidesTimestamp(slide, newTimestamp);
		}

		return trueFilename;
	}

	/**
	 * Asks the server for the slide list's timestamp. Integer.MIN_VALUE is returned as-is; it
	 * compares below any stored timestamp, so it never triggers a download.
	 */
	private static int sgetSlideTimestamp(int alid) {
		String resp = HttpUtil.httpGet(Constants.URL_PREFIX_FILE_SLIDES
				+ BaseActivity.conference.getId() + "&alid=" + alid + "&userid="
				+ BaseActivity.user.getId() + "&action=timestamp");
		SlideTimestampWS ws = new SlideTimestampWS(resp);
		if (ws.getTimestamp() != Integer.MIN_VALUE) {
			// there is new time stamp
		}
		return ws.getTimestamp();
	}

	/**
	 * Returns the cached path of the user's photo, downloading it on first use. Returns null when
	 * the user has no photo.
	 */
	public static String sgetImagePathPeople(User user) throws Exception {
		int uid = user.getId();
		return StringUtil.isEmpty(user.getPhoto()) ? null
				: sgetImagePath("people_nouseNow", user.getPhoto(),
						Constants.URL_PREFIX_FILE_USERPHOTO + uid
								+ "&confid="
								+ BaseActivity.conference.getId(), true);
	}

	/**
	 * Like the single-argument form, but with download false it only returns the expected local
	 * path, whether or not the file exists.
	 */
	public static String sgetImagePathPeople(User user, boolean download)
			throws Exception {
		int uid = user.getId();
		return StringUtil.isEmpty(user.getPhoto()) ? null
				: sgetImagePath("people_nouseNow", user.getPhoto(),
						Constants.URL_PREFIX_FILE_USERPHOTO + uid
								+ "&confid="
								+ BaseActivity.conference.getId(), download);
	}

	/**
	 * Like sgetImagePathPeople, but takes the photo name and user id directly rather than a User
	 * object.
	 */
	public static String sgetImagePathForUser(String photo, int userId)
			throws Exception {
		return StringUtil.isEmpty(photo) ? null
				: sgetImagePath("people_nouseNow", photo,
						Constants.URL_PREFIX_FILE_USERPHOTO + userId
								+ "&confid="
								+ BaseActivity.conference.getId(), true);
	}

	/**
	 * First tries the conference image URL by file name. If that gives no path or no file on disk,
	 * it falls back to the product photo URL by product id. Both use the same local file name, so
	 * whichever succeeds fills the same cache entry.
	 */
	public static String sgetImagePathProduct(String fileName, int productId)
			throws Exception {

		if (StringUtil.isEmpty(fileName)) {
			return null;
		}

		int confId = BaseActivity.conference.getId();
		String trueFilename = null;
		trueFilename = sgetImagePath("product_nouseNow", fileName,
				Constants.URL_PREFIX_FILE_IMAGES + confId + "&name="
						+ StringUtil.encodeUTF8ForPath(fileName), true);

		if (trueFilename != null) {
			File localFile = new File(trueFilename);
			if (!localFile.exists() && localFile.length() < 1) {
				trueFilename = null;
			}
		}

		if (trueFilename == null) {
			// fall back to the product photo url
			trueFilename = sgetImagePath("product_nouseNow", fileName,
					Constants.URL_PREFIX_PRODUCT_PHOTO + productId + "&confid="
							+ confId, true);
		}

		return trueFilename;

	}

	/**
	 * Caches an image from the current conference's image store by name; TOC icons and ad images
	 * use it. BaseActivity.conference must be set.
	 */
	public static String sgetImagePathVendor(String fileName) throws Exception {
		if (StringUtil.isEmpty(fileName)) {
			return null;
		}
		int confId = BaseActivity.conference.getId();
		return sgetImagePath("vendor_nouseNow", fileName,
				Constants.URL_PREFIX_FILE_IMAGES + confId + "&name="
						+ StringUtil.encodeUTF8ForPath(fileName), true);
	}

	/**
	 * Like sgetImagePathVendor, but takes an explicit conference id instead of reading the current
	 * conference.
	 */
	public static String sgetImagePathConference(String fileName, int confId)
			throws Exception {
		return StringUtil.isEmpty(fileName) ? null
				: sgetImagePath("vendor_nouseNow", fileName,
						Constants.URL_PREFIX_FILE_IMAGES + confId + "&name="
								+ StringUtil.encodeUTF8ForPath(fileName), true);
	}

	/**
	 * Uses the image URL with img=, and appends type and thumbNail as raw query fragments when
	 * they are given. The cache key is only fileName, so different variants of the same file share
	 * one local copy.
	 */
	public static String sgetImagePathForType(String fileName, String type,
			String thumbNail) throws Exception {
		if (StringUtil.isEmpty(fileName)) {
			return null;
		}
		int confId = BaseActivity.conference.getId();
		String url = Constants.URL_PREFIX_IMAGE + confId + "&img="
				+ StringUtil.encodeUTF8ForPath(fileName);
		if (type != null) {
			url += "&" + type;
		}
		if (thumbNail != null) {
			url += "&" + thumbNail;
		}

		return sgetImagePath("vendor_nouseNow", fileName, url, true);
	}

	/**
	 * Shared cache lookup. The file lives at DATA_ROOT_PATH/DIR_IMAGE_IN_ROOT/fileName and is
	 * downloaded from url only when it is absent and download is true. Returns null only when a
	 * download was attempted and no stream came back; otherwise it returns the path, whether the
	 * file exists or not.
	 */
	private static String sgetImagePath(String prefixPath, String fileName,
			String url, boolean download) throws Exception {
		String trueFilename = null;
		String pathPostfix = Configuration.DIR_IMAGE_IN_ROOT + File.separator
				+ fileName;
		trueFilename = Configuration.DATA_ROOT_PATH + File.separator
				+ pathPostfix;
		File localFile = new File(trueFilename);
		if (!localFile.exists() && localFile.length() < 1 && download) {
			InputStream inStr = HttpUtil.httpGetStream(url, null);
			if (inStr == null) {
				return null;
			}

			Configuration.copyOneFileToSDCard(inStr, pathPostfix);
		}
		return trueFilename;
	}

	/**
	 * Fetches a named data file from the data URL into DATA_ROOT_PATH when it is not already
	 * present, and returns its path. A failed request passes a null stream to copyOneFileToSDCard.
	 */
	public static String sgetData(String fileName) throws Exception {
		String url = Constants.getURL_PREFIX_DATA()
				+ StringUtil.encodeUTF8ForPath(fileName);
		String pathPostfix = fileName;
		String trueFilename = Configuration.DATA_ROOT_PATH + File.separator
				+ pathPostfix;
		File localFile = new File(trueFilename);
		if (!localFile.exists() && localFile.length() < 1) {
			Configuration.copyOneFileToSDCard(
					HttpUtil.httpGetStream(url, null), pathPostfix);
		}
		return trueFilename;
	}

	/**
	 * fileName is used unchanged as the local path, both for the existence check and as the target
	 * passed to copyOneFileToSDCard.
	 */
	public static String sgetFileFromUrl(String fileName, String url)
			throws Exception {
		String trueFilename = fileName;
		File localFile = new File(trueFilename);
		if (!localFile.exists() && localFile.length() < 1) {
			Configuration.copyOneFileToSDCard(
					HttpUtil.httpGetStream(url, null), trueFilename);
		}
		return trueFilename;
	}

	/**
	 * Locale.US keeps a decimal point in %f, so 12.5 becomes 12.500000 rather than 12,500000 under
	 * a comma locale. Returns an empty list when nothing was parsed.
	 */
	public static List<Shaker> sloadShakers(int confId, int userId,
			double longitude, double latitude) {
		String url = Constants.URL_PREFIX_SHAKERS + confId;
		String retStr = HttpUtil.httpGet(url
				+ String.format(Locale.US, "&userid=%d&longitude=%f&latitude=%f", userId,
						longitude, latitude));
		ShakerWS ws = new ShakerWS(retStr);
		List<Shaker> result = ws.getList();
		if (result == null) {
			result = new ArrayList<Shaker>();
		}
		return result;
	}

	private static void sloadSplashImage() {
		File localFile = new File(Configuration.SPLASH_FILE_LOCALPATH);
		if (localFile.length() < 1 && !localFile.exists()) {
			try {
				Configuration.copyOneFileToSDCard(
						HttpUtil.httpGetStream(Constants.URL_PREFIX_FILE_IMAGES
								+ BaseActivity.conference.getId()
								+ "&name="
								+ StringUtil
										.encodeUTF8ForPath(Configuration.SPLASH_FILE_NAME),
								null), Configuration.SPLASH_FILE_NAME);
			} catch (Exception ex) {

			}
		}
	}

	private static void sloadImageZip(Conference conf) {
		File localFile = new File(Configuration.IMAGESZIP_FILE_LOCALPATH);
		if (localFile.length() < 1) {
			try {
				Configuration.copyOneFileToSDCard(
						HttpUtil.httpGetStream(Constants.URL_PREFIX_FILE_IMAGES
								+ conf.getId()
								+ "&name="
								+ StringUtil
										.encodeUTF8ForPath(Configuration.IMAGESZIP_FILE_NAME),
								null), Configuration.IMAGESZIP_FILE_NAME);
			} catch (Exception ex) {
				return;
			}
		} else {
			return;
		}

		File archive = new File(Configuration.IMAGESZIP_FILE_LOCALPATH);
		try {
			ZipFile zipfile = new ZipFile(archive);
			for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				try {
					unzipEntry(zipfile, entry, Configuration.DIR_PEOPLE_ICON);
				} catch (Exception ex) {

				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Writes one entry below outputDir, creating directories as needed. The target path comes from
	 * resolveEntryFile, which throws for names that resolve outside outputDir. The finally block
	 * closes the output stream before the input stream.
	 */
	private static void unzipEntry(ZipFile zipfile, ZipEntry entry,
			String outputDir) throws IOException {
		if (entry.isDirectory()) {
			createDir(resolveEntryFile(outputDir, entry));
			return;
		}

		File outputFile = resolveEntryFile(outputDir, entry);
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		BufferedInputStream inputStream = new BufferedInputStream(
				zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(outputFile));
		try {
			Configuration.copyStream(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	/**
	 * Canonicalizes both the base and base plus entry name, so dot-dot segments and symbolic links
	 * are resolved before the check. The target must equal the base or lie under it. For example,
	 * with base /d, an entry ../x resolves to /x and is rejected, while a/b.png gives /d/a/b.png.
	 */
	private static File resolveEntryFile(String outputDir, ZipEntry entry)
			throws IOException {
		File base = new File(outputDir).getCanonicalFile();
		File target = new File(outputDir, entry.getName()).getCanonicalFile();
		// The added separator stops a sibling such as /d2 from passing a plain prefix check
		// against /d.
		if (!target.equals(base)
				&& !target.getPath().startsWith(
						base.getPath() + File.separator)) {
			throw new IOException("Zip entry outside of " + outputDir + ": "
					+ entry.getName());
		}
		return target;
	}

	/**
	 * Creates dir and any missing parents. An existing dir is left alone, and failure to create
	 * one throws a RuntimeException.
	 */
	public static void createDir(File dir) {
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new RuntimeException("Can not create dir " + dir);
			}
		}
	}

	/**
	 * Two request forms. With pwd, the password is posted to the send-password URL for session
	 * sid. Without it, the login URL gets the URL-encoded username and, when selectedUserId is 0
	 * or more, the chosen user id. Returns the parsed LoginResult, or null when no conference is
	 * current or anything throws; exceptions are logged.
	 */
	public static LoginResult loginToServer(String email, String pwd,
			int selectedUserId, int sid) {
		LoginResult result = null;

		try {
			if (BaseActivity.conference == null
					|| BaseActivity.conference.getId() < 1) {
				return result;
			}
			String url;
			Map<String, String> values = new HashMap<String, String>(1);
			if (pwd != null) {
				url = Constants.URL_PREFIX_SEND_PASSWORD + "sid=" + sid;
				values.put("password", pwd);
			} else {
				url = Constants.URL_PREFIX_LOGIN + "username=" + URLEncoder.encode(email, "UTF-8");
				// A negative selectedUserId, such as -1, leaves out the userid parameter.
				if (selectedUserId >= 0) {
					url += "&userid=" + selectedUserId;
				}
			}

			// Always a POST. In the username form the form values are empty, and all data is in
			// the query string.
			String retStr = HttpUtil.httpPost(url, values);
			LoginResultWS ws = new LoginResultWS(retStr);
			result = ws.getBean();
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "loginToServer error:" + ex, ex);
		}

		return result;
	}

	/**
	 * Checks files under DATA_ROOT_PATH/prefixDir. Empty names are skipped, and a missing or
	 * zero-length file ends the loop with false. No names, or only empty ones, give true.
	 */
	public static boolean filesAllExist(String prefixDir, String... fileNames) {
		boolean result = true;
		for (String fileName : fileNames) {
			if (!StringUtil.isEmpty(fileName)) {
				String pathPostfix = prefixDir + File.separator + fileName;
				String trueFilename = Configuration.DATA_ROOT_PATH
						+ File.separator + pathPostfix;
				File localFile = new File(trueFilename);
				if (localFile.length() < 1) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// sync favorite to Json
	///////////////////////////////////////////////////////////////////////////////////
	public static void syncFavorites(int userid) {
		// Each sync pushes unsent local favorites and merges the server's reply. The three run one
		// after another on the caller's thread, each with its own request.
		syncFavoritePeople(userid);
		syncFavoriteSessions(userid);
		syncFavoriteExhibitor(userid);
	}

	private static void setFavoritePeopleMapping(Cursor cur, FavoritePeople obj) {
		obj.setId(cur.getInt(cur.getColumnIndex("id")));
		obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
		obj.setFavoriteUserId(cur.getInt(cur.getColumnIndex("favorite_user_id")));
		obj.setInterests(cur.getInt(cur.getColumnIndex("interests")));
		obj.setSent(cur.getInt(cur.getColumnIndex("sent")));
	}

	/**
	 * Returns rows with sent=0 and a real user (user_id above 0). Returns an empty list when the
	 * database is not open.
	 */
	private static List<FavoritePeople> loadUnsentFavoritePeople() {
		List<FavoritePeople> datas = new ArrayList<FavoritePeople>();
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return datas;
		}
		String sql = "SELECT * FROM favorite_people WHERE user_id>0 AND sent=0";
		Cursor cur = Configuration.getDBUtil().select(sql);
		while (cur.moveToNext()) {
			FavoritePeople obj = new FavoritePeople();
			setFavoritePeopleMapping(cur, obj);
			datas.add(obj);
		}
		cur.close();
		return datas;
	}

	/**
	 * Sends all unsent favorite people as JSON in the query string, then merges the server's list.
	 * An existing user and favorite pair ORs in the interests bits and takes the server's sent
	 * flag; a new pair is inserted. For example, local interests 1 and server interests 2 give 3.
	 */
	public static void syncFavoritePeople(int userid) {
		// Sync favorite
		List<FavoritePeople> unsentFavoritePeoples = loadUnsentFavoritePeople();
		String jsonStr = JSONUtil.getStringFromList(unsentFavoritePeoples,
				"favorites", new String[] { "id", "sent" });

		try {
			// URL-encoded because the JSON travels in the data query parameter of a GET request.
			jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.URL_PREFIX_SYNC_FAVOPEOPLE + userid
				+ "&confid=" + BaseActivity.conference.getId() + "&data="
				+ jsonStr;
		String retStr = HttpUtil.httpGet(url);

		FavoritePeopleWS ws = new FavoritePeopleWS(retStr);
		List<FavoritePeople> list = ws.getList();
		if (list == null || Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return;
		}
		String sql;
		Object[] obj;
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (FavoritePeople objT : list) {
				boolean existRecord = Configuration
						.existRecord(String
								.format("SELECT * FROM favorite_people WHERE user_id=%d AND favorite_user_id=%d",
										objT.getUserId(),
										objT.getFavoriteUserId()));
				if (existRecord) {
					sql = "UPDATE favorite_people SET interests=interests|?, sent=? WHERE user_id=? AND favorite_user_id=?";
				} else {
					sql = "INSERT INTO favorite_people (interests, sent, user_id, favorite_user_id) VALUES(?, ?, ?, ?)";
				}
				obj = new Object[] { objT.getInterests(), objT.getSent(),
						objT.getUserId(), objT.getFavoriteUserId() };
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	private static void setFavoriteSessionMapping(Cursor cur, FavoriteSession obj) {
		obj.setId(cur.getInt(cur.getColumnIndex("id")));
		obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
		obj.setSessionId(cur.getInt(cur.getColumnIndex("session_id")));
		obj.setInterests(cur.getInt(cur.getColumnIndex("interests")));
		obj.setSent(cur.getInt(cur.getColumnIndex("sent")));
	}

	/**
	 * Returns session favorites with sent=0 and user_id above 0, or an empty list when the
	 * database is not open.
	 */
	private static List<FavoriteSession> loadUnsentFavoriteSessions() {
		List<FavoriteSession> datas = new ArrayList<FavoriteSession>();
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return datas;
		}
		String sql = "SELECT * FROM favorite_session WHERE user_id>0 AND sent=0";
		Cursor cur = Configuration.getDBUtil().select(sql);
		while (cur.moveToNext()) {
			FavoriteSession obj = new FavoriteSession();
			setFavoriteSessionMapping(cur, obj);
			datas.add(obj);
		}
		cur.close();
		return datas;
	}

	private static void setSurveyIndicatorMapping(Cursor cur,
			SurveyIndicator obj) {
		obj.setId(cur.getInt(cur.getColumnIndex("id")));
		obj.setSurveyId(cur.getInt(cur.getColumnIndex("survey_id")));
		obj.setBody(cur.getString(cur.getColumnIndex("body")));
		obj.setIndicatorId(cur.getInt(cur.getColumnIndex("indicator_id")));
		obj.setAnswerType(cur.getInt(cur.getColumnIndex("answer_type")));
		obj.setMinScore(cur.getInt(cur.getColumnIndex("min_score")));
		obj.setMaxScore(cur.getInt(cur.getColumnIndex("max_score")));
		obj.setWeight(cur.getInt(cur.getColumnIndex("weight")));
	}

	/**
	 * Loads a survey's indicators ordered by weight. Each indicator's choices are looked up by its
	 * indicator_id, not its row id, which costs one extra query per indicator.
	 */
	public static List<SurveyIndicator> loadSurveyIndicators(int surveyId) {
		List<SurveyIndicator> datas = new ArrayList<SurveyIndicator>();
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return datas;
		}
		String sql = String
				.format("SELECT * FROM survey_indicator WHERE survey_id=%d ORDER BY weight",
						surveyId);
		Cursor cur = Configuration.getDBUtil().select(sql);
		while (cur.moveToNext()) {
			SurveyIndicator obj = new SurveyIndicator();
			setSurveyIndicatorMapping(cur, obj);
			List<SurveyIndicatorChoice> choices = Configuration
					.loadSurveyIndicatorChoices(obj.getIndicatorId());
			obj.setChoices(choices);
			datas.add(obj);
		}
		cur.close();
		return datas;
	}

	private static void setScorecardMapping(Cursor cur, Scorecard obj) {
		obj.setId(cur.getInt(cur.getColumnIndex("id")));
		obj.setSurveyId(cur.getInt(cur.getColumnIndex("survey_id")));
		obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
		obj.setObjectId(cur.getInt(cur.getColumnIndex("object_id")));
		obj.setObjectType(cur.getInt(cur.getColumnIndex("object_type")));
		obj.setObjectScopeId(cur.getInt(cur.getColumnIndex("object_scope_id")));
		obj.setComment(cur.getString(cur.getColumnIndex("comment")));
		obj.setCreateTime(cur.getString(cur.getColumnIndex("create_time")));
	}

	/**
	 * Returns every scorecard with sent=0, whatever its user or conference.
	 */
	private static List<Scorecard> loadUnsentScorecards() {
		List<Scorecard> datas = new ArrayList<Scorecard>();
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return datas;
		}
		String sql = String.format("SELECT * FROM scorecard WHERE sent=0");
		Cursor cur = Configuration.getDBUtil().select(sql);
		while (cur.moveToNext()) {
			Scorecard obj = new Scorecard();
			setScorecardMapping(cur, obj);
			datas.add(obj);
		}
		cur.close();
		return datas;
	}

	/**
	 * Looks up by survey, user, object and object type, the same key saveScorecard upserts on.
	 * Returns the first match, or null.
	 */
	public static Scorecard findScorecard(Scorecard scorecard) {
		int userId = scorecard.getUserId();
		int surveyId = scorecard.getSurveyId();
		int objectId = scorecard.getObjectId();
		int objectType = scorecard.getObjectType();
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return null;
		}
		Scorecard rtn = null;
		String sql = String
				.format("SELECT * FROM scorecard WHERE survey_id=%d AND user_id=%d AND object_id=%d AND object_type=%d",
						surveyId, userId, objectId, objectType);
		Cursor cur = Configuration.getDBUtil().select(sql);
		if (cur.moveToNext()) {
			rtn = new Scorecard();
			setScorecardMapping(cur, rtn);
		}
		cur.close();
		return rtn;
	}

	/**
	 * Upserts a scorecard by survey, user, object id and object type, setting create_time to now
	 * when it is empty, then saves each answer. The sent value from objT is written, so saving a
	 * changed card with sent 0 queues it again for sendScorecards.
	 */
	public static void saveScorecard(Scorecard objT) {
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return;
		}

		if (StringUtil.isEmpty(objT.getCreateTime())) {
			objT.setCreateTime(TimeUtil.getNowStr());
		}

		String sql;
		Object[] obj;
		boolean existRecord = Configuration
				.existRecord(String
						.format("SELECT * FROM scorecard WHERE survey_id=%d AND user_id=%d AND object_id=%d AND object_type=%d",
								objT.getSurveyId(), objT.getUserId(),
								objT.getObjectId(), objT.getObjectType()));
		if (existRecord) {
			sql = "UPDATE scorecard SET object_scope_id=?, comment=?, create_time=?, sent=? WHERE survey_id=? AND user_id=? AND object_id=? AND object_type=?";
		} else {
			// INSERT
			sql = "INSERT INTO scorecard (object_scope_id, comment, create_time, sent, survey_id, user_id, object_id, object_type) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
		}
		obj = new Object[] { objT.getObjectScopeId(), objT.getComment(),
				objT.getCreateTime(), objT.getSent(), objT.getSurveyId(),
				objT.getUserId(), objT.getObjectId(), objT.getObjectType() };
		Configuration.getDBUtil().execSQL(sql, obj);

		if (objT.getAnswers() != null) {
			ScorecardAnswer[] answers = objT.getAnswers();
			for (ScorecardAnswer answer : answers) {
				saveScorecardAnswer(answer);
			}
		}
	}

	/**
	 * Sets answer_time to the current time on every save, then upserts by scorecard_id and
	 * indicator_id.
	 */
	public static void saveScorecardAnswer(ScorecardAnswer objT) {
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return;
		}
		objT.setAnswerTime(TimeUtil.getNowStr());

		String sql;
		Object[] obj;
		boolean existRecord = Configuration.existRecord(String.format(
				"SELECT * FROM scorecard_answer WHERE scorecard_id=%d AND indicator_id=%d",
				objT.getScorecardId(), objT.getIndicatorId()));
		if (existRecord) {
			sql = "UPDATE scorecard_answer SET score_int=?, comment=?, answer_time=?, choice_mask=? WHERE scorecard_id=? AND indicator_id=?";
		} else {
			// INSERT
			sql = "INSERT INTO scorecard_answer (score_int, comment, answer_time, choice_mask, scorecard_id, indicator_id) VALUES(?, ?, ?, ?, ?, ?)";
		}
		obj = new Object[] { objT.getScoreInt(), objT.getComment(),
				objT.getAnswerTime(), objT.getChoiceMask(),
				objT.getScorecardId(), objT.getIndicatorId() };
		Configuration.getDBUtil().execSQL(sql, obj);
	}

	private static void setScorecardAnswerMapping(Cursor cur,
			ScorecardAnswer obj) {
		obj.setId(cur.getInt(cur.getColumnIndex("id")));
		obj.setScorecardId(cur.getInt(cur.getColumnIndex("scorecard_id")));
		obj.setIndicatorId(cur.getInt(cur.getColumnIndex("indicator_id")));
		obj.setScoreInt(cur.getInt(cur.getColumnIndex("score_int")));
		obj.setChoiceMask(cur.getInt(cur.getColumnIndex("choice_mask")));
		obj.setComment(cur.getString(cur.getColumnIndex("comment")));
		obj.setAnswerTime(cur.getString(cur.getColumnIndex("answer_time")));
	}

	/**
	 * Returns all stored answers for one scorecard row id, in no particular order.
	 */
	public static List<ScorecardAnswer> loadScorecardAnswers(int scorecardId) {
		List<ScorecardAnswer> datas = new ArrayList<ScorecardAnswer>();
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return datas;
		}
		String sql = String
				.format("SELECT * FROM scorecard_answer WHERE scorecard_id=%d",
						scorecardId);
		Cursor cur = Configuration.getDBUtil().select(sql);
		while (cur.moveToNext()) {
			ScorecardAnswer obj = new ScorecardAnswer();
			setScorecardAnswerMapping(cur, obj);
			datas.add(obj);
		}
		cur.close();
		return datas;
	}

	/**
	 * Joins answers to scorecards, so an answer is found by the scorecard's natural key plus the
	 * indicator id, without knowing the scorecard's row id.
	 */
	public static ScorecardAnswer findScorecardAnswer(Scorecard scorecard,
			int indicatorId) {
		int userId = scorecard.getUserId();
		int surveyId = scorecard.getSurveyId();
		int objectId = scorecard.getObjectId();
		int objectType = scorecard.getObjectType();
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return null;
		}
		ScorecardAnswer rtn = null;
		String sql = String
				.format("SELECT sa.* FROM scorecard_answer sa, scorecard WHERE scorecard.survey_id=%d AND sa.scorecard_id=scorecard.id AND sa.indicator_id=%d AND scorecard.user_id=%d AND scorecard.object_id=%d AND scorecard.object_type=%d",
						surveyId, indicatorId, userId, objectId, objectType);
		Cursor cur = Configuration.getDBUtil().select(sql);
		if (cur.moveToNext()) {
			rtn = new ScorecardAnswer();
			setScorecardAnswerMapping(cur, rtn);
		}
		cur.close();
		return rtn;
	}

	/**
	 * Builds the IN list by putting a comma before every id and then dropping the first one. For
	 * example, {3, 8} gives ,3,8, then 3,8, and the statement updates ids 3 and 8. Null or empty
	 * arrays do nothing.
	 */
	private static void markScorecardsSent(int[] scorecardIds) {
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null
				|| scorecardIds == null || scorecardIds.length == 0) {
			return;
		}
		String ids = "";
		for (int sc : scorecardIds) {
			ids += ",";
			ids += sc;
		}
		ids = ids.substring(1);
		String sql = String.format(
				"UPDATE scorecard SET sent=1 WHERE id in (%s)", ids);
		Object[] obj = new Object[0];
		Configuration.getDBUtil().execSQL(sql, obj);
	}

	/**
	 * Posts all unsent scorecards with their answers as one JSON document in the data form field,
	 * tagging each with the current conference and the device id did. Only the ids listed in the
	 * server's reply are marked sent, so cards it did not accept stay queued.
	 */
	public static void sendScorecards(String did) {
		List<Scorecard> scorecards = loadUnsentScorecards();
		if (scorecards.size() == 0) {
			return;
		}

		// posted as {"scorecards":[{..., "answers":[{...}], ...}]}
		Map<String, Object> rootMap = new HashMap<String, Object>();
		List<Map<String, Object>> scList = new ArrayList<Map<String, Object>>(
				scorecards.size());
		for (int i = 0; i < scorecards.size(); i++) {
			Scorecard scorecard = scorecards.get(i);
			Map<String, Object> scsMap = new HashMap<String, Object>();
			List<ScorecardAnswer> scorecardAnswers = loadScorecardAnswers(scorecard
					.getId());
			List<Map<String, Object>> saList = new ArrayList<Map<String, Object>>(
					scorecardAnswers.size());
			for (int j = 0; j < scorecardAnswers.size(); j++) {
				ScorecardAnswer sa = scorecardAnswers.get(j);
				Map<String, Object> sasMap = new HashMap<String, Object>();
				sasMap.put("indicatorId", sa.getIndicatorId());
				sasMap.put("scoreInt", sa.getScoreInt());
				sasMap.put("answerChoices", sa.getChoiceMask());
				sasMap.put("comment", sa.getComment());
				sasMap.put("answerTime", sa.getAnswerTime());
				saList.add(sasMap);
			}
			scsMap.put("scorecardId", scorecard.getId());
			scsMap.put("conferenceId", BaseActivity.conference.getId());
			scsMap.put("surveyId", scorecard.getSurveyId());
			scsMap.put("userId", scorecard.getUserId());
			scsMap.put("objectId", scorecard.getObjectId());
			scsMap.put("objectType", scorecard.getObjectType());
			scsMap.put("objectScopeId", scorecard.getObjectScopeId());
			scsMap.put("deviceId", did);
			scsMap.put("answers", saList);
			scsMap.put("comment", scorecard.getComment());
			scsMap.put("createTime", scorecard.getCreateTime());
			scList.add(scsMap);
		}
		rootMap.put("scorecards", scList);
		String data = JSONUtil.getJSONObjectFromMapString(rootMap).toString();
		String url = String
				.format(Constants.URL_PREFIX_SEND_SCORECARD);
		Map<String, String> values = new HashMap<String, String>(1);
		values.put("data", data);
		String retStr = HttpUtil.httpPost(url, values);
		SendScorecardWS ws = new SendScorecardWS(retStr);
		if (ws.getResult()) {
			// success, so mark these scorecards as sent
			markScorecardsSent(ws.getList());
		}
	}

	/**
	 * Same flow as syncFavoritePeople, keyed by user and session. Existing pairs OR in the
	 * server's interests bits and take its sent flag.
	 */
	public static void syncFavoriteSessions(int userid) {
		// Sync favorite
		List<FavoriteSession> unsentFavoriteSessions = loadUnsentFavoriteSessions();
		String jsonStr = JSONUtil.getStringFromList(unsentFavoriteSessions,
				"favorites", new String[] { "id", "sent" });

		try {
			jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.URL_PREFIX_SYNC_FAVOSESSION + userid
				+ "&confid=" + BaseActivity.conference.getId() + "&data="
				+ jsonStr;
		String retStr = HttpUtil.httpGet(url);

		FavoriteSessionWS ws = new FavoriteSessionWS(retStr);
		List<FavoriteSession> list = ws.getList();
		if (list == null || Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return;
		}
		String sql;
		Object[] obj;
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (FavoriteSession objT : list) {
				boolean existRecord = Configuration.existRecord(String.format(
						"SELECT * FROM favorite_session "
								+ "WHERE user_id=%d AND session_id=%d",
						objT.getUserId(), objT.getSessionId()));
				if (existRecord) {
					sql = "UPDATE favorite_session SET interests=interests|?, sent=? "
							+ "WHERE user_id=? AND session_id=?";
				} else {
					sql = "INSERT INTO favorite_session (interests, sent, user_id, session_id) VALUES(?, ?, ?, ?)";
				}
				obj = new Object[] { objT.getInterests(), objT.getSent(),
						objT.getUserId(), objT.getSessionId() };
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	private static void setFavoriteExhibitorMapping(Cursor cur,
			FavoriteExhibitor obj) {
		obj.setId(cur.getInt(cur.getColumnIndex("id")));
		obj.setUserId(cur.getInt(cur.getColumnIndex("user_id")));
		obj.setExhibitorId(cur.getInt(cur.getColumnIndex("exhibitor_id")));
		obj.setInterests(cur.getInt(cur.getColumnIndex("interests")));
		obj.setSent(cur.getInt(cur.getColumnIndex("sent")));
	}

	private static List<FavoriteExhibitor> loadUnsentFavoriteExhibitors() {
		List<FavoriteExhibitor> datas = new ArrayList<FavoriteExhibitor>();
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return datas;
		}
		String sql = "SELECT * FROM favorite_exhibitor WHERE user_id>0 AND sent=0";
		Cursor cur = Configuration.getDBUtil().select(sql);
		while (cur.moveToNext()) {
			FavoriteExhibitor obj = new FavoriteExhibitor();
			setFavoriteExhibitorMapping(cur, obj);
			datas.add(obj);
		}
		cur.close();
		return datas;
	}

	/**
	 * Same flow as syncFavoritePeople, keyed by user and exhibitor, and merged the same way.
	 */
	public static void syncFavoriteExhibitor(int userid) {
		// Sync favorite
		List<FavoriteExhibitor> unsentFavoriteExhibitors = loadUnsentFavoriteExhibitors();
		String jsonStr = JSONUtil.getStringFromList(unsentFavoriteExhibitors,
				"favorites", new String[] { "id", "sent" });

		try {
			jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.URL_PREFIX_SYNC_FAVOEXHIBITOR + userid
				+ "&confid=" + BaseActivity.conference.getId() + "&data="
				+ jsonStr;
		String retStr = HttpUtil.httpGet(url);

		FavoriteExhibitorWS ws = new FavoriteExhibitorWS(retStr);
		List<FavoriteExhibitor> list = ws.getList();
		if (list == null || Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return;
		}
		String sql;
		Object[] obj;
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (FavoriteExhibitor objT : list) {
				boolean existRecord = Configuration.existRecord(String
						.format("SELECT * FROM favorite_exhibitor WHERE user_id=%d AND exhibitor_id=%d",
								objT.getUserId(), objT.getExhibitorId()));
				if (existRecord) {
					sql = "UPDATE favorite_exhibitor SET interests=interests|?, sent=? WHERE user_id=? AND exhibitor_id=?";
				} else {
					sql = "INSERT INTO favorite_exhibitor (interests, sent, user_id, exhibitor_id) VALUES(?, ?, ?, ?)";
				}
				obj = new Object[] { objT.getInterests(), objT.getSent(),
						objT.getUserId(), objT.getExhibitorId() };
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// sync note to Json
	///////////////////////////////////////////////////////////////////////////////////
	public static void syncNotes(int userId) {
		// Runs the three note syncs on an AsyncTask, so this returns at once and the sync finishes
		// later in the background.
		Integer[] params = new Integer[] { userId };
		new SyncNotes().execute(params);
	}

	/**
	 * Syncs people, session and exhibitor notes for the user id in the first parameter, in that
	 * order. The result value is not used.
	 */
	private static class SyncNotes extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... objs) {
			int userId = objs[0];
			syncNotePeople(userId);
			syncNoteSession(userId);
			syncNoteExhibitor(userId);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}

	/**
	 * Posts the user's unsent notes of one object type and stores the notes the server returns for
	 * that type. The type is appended to the URL template, and then String.format fills in userid
	 * and confid; for example, type 2, user 7 and conference 4 end with 2&userid=7&confid=4. An
	 * empty unsent list is still posted, so server notes are fetched even when nothing is sent.
	 */
	private static void syncNoteForOneObj(int userid, List<Note> unsent,
			int type) {
		String url = Constants.URL_PREFIX_SYNC_NOTE + type
				+ "&userid=%d&confid=%d";
		url = String.format(url, userid, BaseActivity.conference.getId());
		Map<String, Object> rootMap = new HashMap<String, Object>();
		List<Map<String, Object>> noteList = new ArrayList<Map<String, Object>>(
				unsent.size());
		for (int i = 0; i < unsent.size(); i++) {
			Note note = unsent.get(i);
			Map<String, Object> noteMap = new HashMap<String, Object>();
			noteMap.put("objectId", note.getObjectId());
			noteMap.put("type", type);
			noteMap.put("userId", note.getUserId());
			noteMap.put("body", note.getBody());
			noteList.add(noteMap);
		}
		Map<String, String> values = new HashMap<String, String>(1);

		rootMap.put("confid", BaseActivity.conference.getId());
		rootMap.put("userid", userid);
		rootMap.put("type", type);
		rootMap.put("notes", noteList);
		String data = JSONUtil.getJSONObjectFromMapString(rootMap).toString();
		values.put("data", data);
		String retStr = HttpUtil.httpPost(url, values);
		NoteWS ws = new NoteWS(retStr);
		List<Note> list = ws.getList();

		if (list == null || Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (Note objT : list) {
				// Notes of other types in the reply are ignored, so each call stores only its own
				// type.
				if (objT.getType() == type) {
					Configuration.saveNoteFromServer(objT);
				}
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	public static void syncNotePeople(int userid) {
		List<Note> unsent = Configuration.loadUnsentNotePeople();
		syncNoteForOneObj(userid, unsent, Constants.TYPE_OBJ_PEOPLE);
	}

	public static void syncNoteSession(int userid) {
		List<Note> unsent = Configuration.loadUnsentNoteSession();
		syncNoteForOneObj(userid, unsent, Constants.TYPE_OBJ_SESSION);
	}

	public static void syncNoteExhibitor(int userid) {
		List<Note> unsent = Configuration.loadUnsentNoteExhibitor();
		syncNoteForOneObj(userid, unsent, Constants.TYPE_OBJ_EXHIBIT);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// sload others
	///////////////////////////////////////////////////////////////////////////////////

	public static void sloadAnnoucements(int confid) {
		// Makes local announcements match the server list using mark and sweep. Every row is
		// flagged 0, each received announcement is updated or inserted with flag 1, and rows still
		// flagged 0 are then deleted. A null or empty reply leaves the local announcements as they
		// are.
		String url = Constants.URL_PREFIX_ANNOUNCEMENTS + confid;
		GenericWS<Announcement> ws = new GenericWS<Announcement>(url,
				"announcements", Announcement.class, Constants.TS_ID_ANNOUNCEMENTS);
		List<Announcement> list = ws.getList();
		if (list == null || list.size() <= 0) {
			return;
		}

		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			Configuration.getDBUtil().update("UPDATE announcement SET flag=0");
			String sql;
			Object[] obj;
			for (Announcement objT : list) {
				sql = "update announcement set subject=?, body=?, type=?, object_id=?, update_time=?, banner=?, flag=1 where id=?";
				obj = new Object[] { objT.getSubject(), objT.getBody(),
						objT.getType(), objT.getObjectId(),
						objT.getUpdateTime(), objT.getBanner(), objT.getId() };
				Configuration.getDBUtil().execSQL(sql, obj);
				// Inserts only when no row with the id exists, so together with the update above,
				// each id is written exactly once.
				sql = "insert into announcement(subject, body, type, object_id, update_time, banner, flag, id) "
						+ "select ?, ?, ?, ?, ?, ?, 1, "
						+ "? where not exists(select id from announcement where id=?)";
				obj = new Object[] { objT.getSubject(), objT.getBody(),
						objT.getType(), objT.getObjectId(),
						objT.getUpdateTime(), objT.getBanner(), objT.getId(),
						objT.getId() };
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			// Runs inside the transaction, so a failure before this point also rolls back the flag
			// reset.
			Configuration.getDBUtil()
					.update("DELETE FROM announcement WHERE flag=0");
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// log sending
	///////////////////////////////////////////////////////////////////////////////////
	public static boolean sSendLog(UserLog log, String deviceInfo) {
		// Sends one usage log entry as GET parameters. Each field is URL-encoded, and if encoding
		// throws (for example on null), the raw value is kept. Returns true for any non-null
		// reply; its content is not checked.
		boolean sent = false;
		if (log != null) {
			String function = log.getFunction();
			try {
				function = URLEncoder.encode(function, "UTF-8");
			} catch (Exception ex) {
			}
			String p = log.getParameters();
			try {
				p = URLEncoder.encode(p, "UTF-8");
			} catch (Exception ex) {
			}

			String objId = log.getObjects();
			try {
				objId = URLEncoder.encode(objId, "UTF-8");
			} catch (Exception ex) {
			}

			String url = Constants.URL_PREFIX_SEND_LOG + log.getConferenceId();
			String retStr = HttpUtil.httpGet(String
					.format(url
							+ "&function=%s&objid=%s&%s&userid=%d&p=%s&v=4",
							function, objId, deviceInfo, log.getUserId(), p));

			if (retStr != null) {
				sent = true;
			}
		}
		return sent;
	}

	/**
	 * Sends each stored captured-data item from a new background thread, one request per item. Any
	 * exception ends the loop and is logged at info level.
	 */
	public static void sendUnsentCapturedData() {
		new Thread() {
			@Override
			public void run() {
				try {
					List<CapturedData> caps = Configuration
							.loadCapturedData();
					for (CapturedData cap : caps) {
						sSendCapturedData(cap);
					}
				} catch (Exception ex) {
					Log.i(LOG_PREFIX_CONFPAL, "sendUnsentCapturedData ex:" + ex);
				}
			}
		}.start();
	}

	/**
	 * Posts one captured item as form fields. Success requires a response object whose clientCapId
	 * equals the item's capture id; the server's id is then stored and the item is marked sent.
	 * Returns false for a null item, a null reply, an exception reply or a mismatched id.
	 */
	public static boolean sSendCapturedData(CapturedData cap) {
		boolean sent = false;
		if (cap == null) {
			return sent;
		}
		String url = Constants.URL_PREFIX_SEND_CAPTURED_DATA;
		Map<String, String> capMap = new HashMap<String, String>();
		capMap.put("userid", cap.getUserId() + "");
		capMap.put("confid", cap.getConfId() + "");
		capMap.put("method", cap.getMethod());
		capMap.put("otype", cap.getOType() + "");
		capMap.put("oid", cap.getOId() + "");
		capMap.put("ttype", cap.getTType() + "");
		capMap.put("tid", cap.getTId() + "");
		capMap.put("data", cap.getData());
		capMap.put("capid", cap.getCaptureId() + "");
		String retStr = HttpUtil.httpPost(url, capMap);
		if (retStr == null) {
			return sent;
		}
		// expected: {"response":{"clientCapId":...,"serverCapId":...}}
		JSONObject jsonObj;
		try {
			jsonObj = JSONUtil.getJSONObject(retStr);
			if (jsonObj == null) {
				Log.e(LOG_PREFIX_CONFPAL,
						"captured data return string for json is null");
				return sent;
			}
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL,
					"Error parsing return string for json:" + retStr);
			return sent;
		}

		JSONObject respObj;
		try {
			respObj = jsonObj.getJSONObject("response");
		} catch (Exception ex) {
			// contains exception
			try {
				ExceptionWS exception = new ExceptionWS(retStr);
				if (exception != null) {
					Log.e(LOG_PREFIX_CONFPAL,
							"CaptureData exception: code:"
									+ exception.getCode() + " message:"
									+ exception.getMessage());
				}
			} catch (Exception ex1) {

			}
			return sent;
		}

		try {
			int clientCapId = respObj.getInt("clientCapId");
			int serverCapId = respObj.getInt("serverCapId");
			// The echo check ties the reply to this item. For example, capture id 15 with
			// clientCapId 15 and serverCapId 902 stores id 902 and sent 1.
			if (cap.getCaptureId() == clientCapId) {
				// success.
				cap.setId(serverCapId);
				cap.setSent(1);
				updateCapturedDataAsSent(cap);
				sent = true;
			} else {
				Log.e(LOG_PREFIX_CONFPAL,
						"captured data record mismatch: c:"
								+ cap.getCaptureId() + " s:" + clientCapId);
			}
		} catch (Exception ex) {
		}
		return sent;

	}

	/**
	 * Inserts the item when no row has its capture id. Otherwise it sets that row's server id and
	 * sent=1, matching on cap_id.
	 */
	public static void updateCapturedDataAsSent(CapturedData cap) {
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return;
		}
		String sql;
		Object[] obj;
		CapturedData existed = findCapturedDataByCaptureId(cap.getCaptureId());
		if (existed == null) {
			// INSERT
			sql = "INSERT INTO captured_data (id, conference_id, user_id, obo_object_type, obo_object_id, target_object_type, target_object_id, method, data, capture_time, sent) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
			obj = new Object[] { cap.getId(), cap.getConfId(),
					cap.getUserId(), cap.getOType(), cap.getOId(),
					cap.getTType(), cap.getTId(), cap.getMethod(),
					cap.getData(), cap.getCaptureTime(), cap.getSent() };
		} else {
			sql = "UPDATE captured_data SET id=?, sent=1 WHERE cap_id=?";
			obj = new Object[] { cap.getId(), cap.getCaptureId() };
		}

		Configuration.getDBUtil().execSQL(sql, obj);
	}

	/**
	 * Returns the first row with the capture id, or null when there is none or the database is not
	 * open.
	 */
	public static CapturedData findCapturedDataByCaptureId(int capId) {
		CapturedData obj = null;
		if (Configuration.getDBUtil() == null
				|| Configuration.getDBUtil().getDb() == null) {
			return obj;
		}
		String sql = String.format(
				"SELECT * FROM captured_data WHERE cap_id=%d", capId);
		Cursor cur = Configuration.getDBUtil().select(sql);
		if (cur.moveToNext()) {
			obj = new CapturedData();
			Configuration.CapturedDataMapping(cur, obj);
		}
		cur.close();
		return obj;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// user preference tracking
	///////////////////////////////////////////////////////////////////////////////////
	public static void sSendUserPreference(int confid, int attendeeId,
			int userId, int preference) {
		// The request's result is ignored, and the preference is saved locally even if the request
		// failed.
		String url = Constants.URL_PREFIX_ATTENDEE + confid;
		HttpUtil.httpGet(url + "&attendeeid=" + attendeeId
				+ "&diroptout=" + preference);
		Configuration.saveUserPreference(userId, preference);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// question send
	///////////////////////////////////////////////////////////////////////////////////
	public static boolean sSendQuestion(int confid, int userId, int sessionId,
			String question) {
		// Posts the question text as a form value. Returns true whenever a question list came
		// back, even an empty one, and stores that list.
		boolean sent = false;
		String url = Constants.URL_PREFIX_SEND_QUESTION + confid;
		url = String
				.format(url + "&userid=%d&sessionid=%d", userId, sessionId);
		Map<String, String> values = new HashMap<String, String>(1);
		values.put("question", question);
		GenericWS<Question> ws = new GenericWS<Question>(url, values,
				"questions", Question.class, Constants.TS_ID_NO_NEED);
		List<Question> list = ws.getList();
		if (list == null) {
			return sent;
		} else {
			sent = true;
		}

		saveQuestions(list);

		return sent;
	}

	/**
	 * Upserts questions by id, keeping the server's status, in one transaction. There is no delete
	 * case, so questions removed on the server remain stored.
	 */
	private static void saveQuestions(List<Question> list) {
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			String sql;
			Object[] obj;
			for (Question objT : list) {
				sql = "REPLACE INTO question (body, session_id, user_id, status, create_time, answer_time, id) VALUES(?, ?, ?, ?, ?, ?, ?)";
				obj = new Object[] { objT.getBody(), objT.getSessionId(),
						objT.getUserId(), objT.getStatus(),
						objT.getCreateTime(), objT.getAnswerTime(),
						objT.getId() };
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// question load
	///////////////////////////////////////////////////////////////////////////////////
	public static void sLoadQuestions(int confid, int sessionId) {
		// Requests a session's questions with a fixed token and register=1 and stores whatever
		// comes back. A failed fetch leaves stored questions unchanged.
		String url = Constants.URL_PREFIX_LOAD_QUESTIONS + confid;
		url = String.format(url + "&sessionid=%d&token=%s&register=%d",
				sessionId, "android_no_use", 1);
		GenericWS<Question> ws = new GenericWS<Question>(url, "questions",
				Question.class, Constants.TS_ID_NO_NEED);
		List<Question> list = ws.getList();
		if (list == null) {
			return;
		}

		saveQuestions(list);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// one-on-one chat
	///////////////////////////////////////////////////////////////////////////////////
	public static Group sCreateOneOnOneChat(int userId, int withUserId) {
		// conferenceId, attendee1, attendee2
		String url = String.format(Constants.URL_PREFIX_CREATE_ONE_2_ONE_CHAT
				+ BaseActivity.conference.getId() + "&userid=%d&withuser=%d",
				userId, withUserId);
		// Creates or fetches the one-on-one chat between userId and withUserId; the conference id
		// is placed before the two formatted ids. The group row is written, or deleted when its
		// status is 0, in one transaction, and the members in a separate one through
		// saveGroupMembers. Returns null when the reply lacks the group or its members.
		String retStr = HttpUtil.httpGet(url);
		if (retStr != null) {
			ChatWS ws = new ChatWS(retStr);
			List<GroupMember> members = ws.getGroupMembers();
			Group group = ws.getGroup();
			if (members != null && group != null) {
				Configuration.getDBUtil().getDb().beginTransaction();
				try {
					String sql;
					Object[] obj;
					if (group.getStatus() > 0) {
						sql = "REPLACE INTO groups (id, name, description, owner_user_id, type, visibility, enrollment_policy, msgboard_id, user_id, new_msgs, sync_time, last_msg_time) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						obj = new Object[] { group.getId(), group.getName(),
								group.getDescription(),
								group.getOwnerUserId(), group.getType(),
								group.getVisibility(),
								group.getEnrollmentPolicy(),
								group.getMsgboardId(), group.getUserId(),
								group.getNewMsgs(), group.getSince(),
								group.getLastMsgTime() };
					} else {
						sql = "DELETE FROM groups WHERE id=?";
						obj = new Object[] { group.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
					Configuration.getDBUtil().getDb().setTransactionSuccessful();

				} finally {
					Configuration.getDBUtil().getDb().endTransaction();
				}
				saveGroupMembers(members);
				return group;
			}
		}
		return null;

	}

	///////////////////////////////////////////////////////////////////////////////////
	// svy
	///////////////////////////////////////////////////////////////////////////////////
	private static void sloadSurveys(int confid, JSONObject dataObj) {
		// Same pattern for surveys, under TS_ID_SURVEY_MAPPING. The name column is filled from
		// getDescription.
		GenericWS<Survey> ws;
		if (dataObj != null) {
			ws = new GenericWS<Survey>(dataObj, "surveys", Survey.class);
		} else {
			String url = Constants.URL_PREFIX_LOAD_SURVEYS + confid;
			ws = new GenericWS<Survey>(url, "surveys", Survey.class, Constants.TS_ID_SURVEY_MAPPING);
		}
		List<Survey> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		} else if (list.size() > 0) {
			Configuration.getDBUtil().getDb().beginTransaction();
			try {
				for (Survey objT : list) {
					String sql;
					Object[] obj;
					if (objT.getStatus() > 0) {
						sql = "REPLACE INTO survey (scope_object_id, scope_object_type, type, survey_id, id, name) VALUES(?, ?, ?, ?, ?, ?)";
						obj = new Object[] { objT.getScopeObjectId(),
								objT.getScopeObjectType(), objT.getType(),
								objT.getSurveyId(), objT.getId(),
								objT.getDescription() };
					} else {
						sql = "DELETE FROM survey WHERE id=?";
						obj = new Object[] { objT.getId() };
					}
					Configuration.getDBUtil().execSQL(sql, obj);
				}
				Configuration.getDBUtil().getDb().setTransactionSuccessful();
			} finally {
				Configuration.getDBUtil().getDb().endTransaction();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Changing password
	///////////////////////////////////////////////////////////////////////////////////
	public static User sChangePassword(int userid, String password, int confid) {
		// Posts the new password for the user and conference. Returns the user that UserOneWS
		// parses from the reply; nothing is stored locally.
		User result = null;

		String url = Constants.URL_PREFIX_CHANGE_PWD
				+ "userid=%d&confid=%d";
		Map<String, String> values = new HashMap<String, String>(1);
		values.put("password", password);
		String retStr = HttpUtil.httpPost(String.format(url, userid, confid),
				values);

		UserOneWS ws = new UserOneWS(retStr);
		result = ws.getBean();

		return result;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// check network by requesting the TOC
	///////////////////////////////////////////////////////////////////////////////////
	public static boolean checkNetwork() {
		// Connectivity test: any parsed TOC reply gives true. Nothing is written to the database.
		boolean b = true;
		String url = Constants.URL_PREFIX_TOC + BaseActivity.conference.getId();
		GenericWS<TOC> ws = new GenericWS<TOC>(url, "toc", TOC.class, Constants.TS_ID_NO_NEED);
		List<TOC> list = ws.getList();
		if (list == null) {
			b = false;
		}
		return b;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// exhibitor staff
	///////////////////////////////////////////////////////////////////////////////////
	private static void sloadExhibitorStaffs(int confid, JSONObject dataObj) {
		// Exhibitor staff rows are always upserted, with no status-based delete. An empty list
		// writes nothing.
		GenericWS<ExhibitorStaff> ws;
		if (dataObj != null) {
			ws = new GenericWS<ExhibitorStaff>(dataObj, "staffs",
					ExhibitorStaff.class);
		} else {
			String url = Constants.URL_PREFIX_EXHIBITOR_STAFFS + confid;
			ws = new GenericWS<ExhibitorStaff>(url, "staffs",
					ExhibitorStaff.class, Constants.TS_ID_EXHIBITOR_STAFFS);
		}
		List<ExhibitorStaff> list = ws.getList();
		if (list == null) {
			setLoadCompleted(false);
			return;
		} else if (list.size() == 0) {
			return;
		}
		Configuration.getDBUtil().getDb().beginTransaction();
		try {
			for (ExhibitorStaff objT : list) {
				String sql;
				Object[] obj;
				sql = "REPLACE INTO exhibitor_staff (id, exhibitor_id, user_id) VALUES(?, ?, ?)";
				obj = new Object[] { objT.getId(), objT.getExhibitorId(),
						objT.getUserId() };
				Configuration.getDBUtil().execSQL(sql, obj);
			}
			Configuration.getDBUtil().getDb().setTransactionSuccessful();
		} finally {
			Configuration.getDBUtil().getDb().endTransaction();
		}
	}

	public static List<Reservation> sloadReservations(int slotid,
			String extraQueryStr) {
		// Adds slotid after a question mark, and extraQueryStr raw after an ampersand. Each
		// reservation gets its attendee from the local database by user id. Returns an empty list
		// when the fetch failed.
		String url = Constants.URL_PREFIX_LOAD_RESERVATIONS;
		url += String.format("?slotid=%d", slotid);
		if (extraQueryStr != null) {
			url += "&" + extraQueryStr;
		}

		GenericWS<Reservation> ws = new GenericWS<Reservation>(url,
				"reservations", Reservation.class, Constants.TS_ID_NO_NEED);
		List<Reservation> result = ws.getList();
		if (result == null) {
			result = new ArrayList<Reservation>();
		}

		for (Reservation reservation : result) {
			reservation.setAttendee(Configuration.findAttendeeByUserId(reservation.getUserId()));
		}
		return result;
	}

	/**
	 * Returns null before the first setLoadCompleted call; unboxing that value in a boolean test
	 * would throw.
	 */
	public static Boolean getLoadCompleted() {
		return loadCompleted;
	}

	public static void setLoadCompleted(Boolean loadCompleted) {
		DataLoader.loadCompleted = loadCompleted;
	}
}
