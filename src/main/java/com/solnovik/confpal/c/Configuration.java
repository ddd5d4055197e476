/*
 * Maps bean classes onto SQLite rows with reflection. list and one run a query with its non-null
 * arguments as strings and fill each row into a new bean through setters cached per class and
 * column. save walks a bean's getters, keeps those that match the table's cached column list, then
 * deletes, updates or inserts by the given key columns. Every public finder and store is built on
 * these helpers and on db(), which opens the database on first use, so services can call in before
 * any activity has run. The conference and user ids come from BaseActivity at each call.
 */
package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.ExhibitorCategory;
import com.solnovik.confpal.c.model.ExhibitorStaff;
import com.solnovik.confpal.c.model.FavoriteExhibitor;
import com.solnovik.confpal.c.model.FavoritePeople;
import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.GroupPermission;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Msg;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Schedule;
import com.solnovik.confpal.c.model.ScoreType;
import com.solnovik.confpal.c.model.ScoreValue;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SessionCategory;
import com.solnovik.confpal.c.model.SessionReservation;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserActivityLog;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.util.DBUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The local SQLite copy of the current conference (schema: res/raw/confpal.sql). Tables are named
 * after the model classes and their columns after the bean properties, so rows map to beans by
 * setter name. Conference data holds one conference at a time; favorites, notes, scorecards and
 * the records kept for upload carry their conference id. The current user and conference are
 * BaseActivity.user and BaseActivity.conference.
 */
public class Configuration {
	/**
	 * Tag of every error logged here: failed opens, bean reads and bean saves.
	 */
	public static final String LOG_PREFIX_CONFPAL = "Configuration";

	/** Downloads folder, under the files dir that the FileProvider shares. Set by openDatabase. */
	public static String DATA_ROOT_PATH;
	/** Image cache folder inside DATA_ROOT_PATH. */
	public static String DIR_IMAGE_IN_ROOT = "images";

	/** Attendee function bits of the event staff that may scan attendees into sessions. */
	private static final int FUNCTION_EVENT_HELPER = 32;
	/**
	 * Both bits are tested with a bitwise AND against attendee.functions, so an attendee whose
	 * functions hold both (96) counts as event helper and as organizer.
	 */
	private static final int FUNCTION_ORGANIZER = 64;
	/** Exhibitor type of the featured exhibitors. */
	private static final int FEATURED_EXHIBITOR_TYPE = 1;

	/** Tables of the current conference's downloaded data, emptied by cleanConferenceData. */
	private static final String[] CONFERENCE_TABLES = { "config", "timestamp", "users", "attendee", "contact",
			"connrequest", "scorevalue", "scoretype", "session", "presentation", "talk", "track", "category",
			"categorytype", "sessioncategory", "exhibitorcategory", "exhibitor", "exhibitorstaff", "product",
			"announcement", "advertisement", "toc", "miscitem", "infodesk", "infoqna", "survey", "surveyindicator",
			"surveyindicatorchoice", "floormap", "location", "groups", "groupmember", "grouppermission", "msg",
			"question", "sessionreservation", "badges" };
	/** The user's own records, dropped as well when the organizer changes. */
	private static final String[] USER_TABLES = { "conference", "favoritesession", "favoriteexhibitor",
			"favoritepeople", "note", "scorecard", "scorecardanswer", "captureddata" };

	/**
	 * Every Session query starts with this text and binds confId and then userId before its own
	 * WHERE arguments. The LEFT JOIN keeps sessions the user never marked, with interests 0.
	 * presentationId 0 picks only the whole-session favorite row, so marking a single presentation
	 * does not change the session's interests.
	 */
	private static final String SESSION_SQL = "SELECT s.*, IFNULL(f.interests, 0) AS interests FROM session s"
			+ " LEFT JOIN favoritesession f ON f.sessionId = s.id AND f.presentationId = 0 AND f.confId = ? AND f.userId = ? ";
	/**
	 * The parent session is joined so that searches and sort keys can use s.name. The favorite row
	 * is matched on the presentation's spId, not its id. Binding order is the same as for
	 * sessions: confId, userId, then the caller's arguments.
	 */
	private static final String PRESENTATION_SQL = "SELECT p.*, IFNULL(f.interests, 0) AS interests FROM presentation p"
			+ " LEFT JOIN session s ON s.id = p.sessionId"
			+ " LEFT JOIN favoritesession f ON f.sessionId = p.sessionId AND f.presentationId = p.spId AND f.confId = ? AND f.userId = ? ";
	/**
	 * The booth_num alias gives the booth a second column name, which loadExhibitorsForUser
	 * accepts as a sort key.
	 */
	private static final String EXHIBITOR_SQL = "SELECT e.*, e.boothNum AS booth_num, IFNULL(f.interests, 0) AS interests FROM exhibitor e"
			+ " LEFT JOIN favoriteexhibitor f ON f.exhibitorId = e.id AND f.confId = ? AND f.userId = ? ";
	/** Attendees, contacts, requests and scores take their User fields from the users table. */
	private static final String ATTENDEE_BASE_SQL = "SELECT u.*, a.*, a.userId AS id FROM attendee a"
			+ " LEFT JOIN users u ON u.id = a.userId ";
	/**
	 * ATTENDEE_BASE_SQL plus the viewer's favoritepeople interests. list sets columns left to
	 * right, so for a column name found in both tables the attendee's value (a.*) is set after the
	 * user's. The id alias comes last, so the bean's id is the user id.
	 */
	private static final String ATTENDEE_SQL = "SELECT u.*, a.*, a.userId AS id, IFNULL(f.interests, 0) AS interests FROM attendee a"
			+ " LEFT JOIN users u ON u.id = a.userId"
			+ " LEFT JOIN favoritepeople f ON f.favoriteUserId = a.userId AND f.confId = ? AND f.userId = ? ";
	/**
	 * The text ends in "r." so that the caller appends the request column the joined user comes
	 * from. "fromUserId" shows the sender of an incoming request and "toUserId" shows the
	 * recipient of an outgoing one. r.* follows u.*, so the request's own values win on shared
	 * column names.
	 */
	private static final String REQUEST_SQL = "SELECT u.*, r.* FROM connrequest r LEFT JOIN users u ON u.id = r.";
	/**
	 * A request is pending while none of its three times is set. IFNULL makes NULL and the empty
	 * string both count as unset. The leading and trailing spaces matter, because callers glue
	 * this text between "AND" and "ORDER BY" without spaces of their own.
	 */
	private static final String PENDING_REQUEST = " IFNULL(acceptTime, '') = '' AND IFNULL(declineTime, '') = ''"
			+ " AND IFNULL(withdrawTime, '') = '' ";

	/**
	 * Written only in the synchronized methods openDatabase and closeDb, and read by every query
	 * through db().
	 */
	private static DBUtil db = null;
	private static Map<String, List<String>> tableColumns = new HashMap<String, List<String>>();
	/**
	 * Keyed by "className.column". A null value records that the class has no usable setter for
	 * the column, so the reflection scan runs once per pair even when it finds nothing.
	 */
	private static Map<String, Method> setters = new HashMap<String, Method>();

	// ---------------------------------------------------------------- database and files

	public static boolean isDatabaseExist(Context context) {
		// Only the file's presence is tested, not its tables.
		return context.getDatabasePath(Constants.DB_NAME).exists();
	}

	/**
	 * Creates the database from R.raw.confpal when it does not exist yet. The upgrade scripts
	 * serve older databases, which no install of this build has.
	 */
	public static void copyDatabase(Context context, boolean dbExists) throws Exception {
		// With true nothing is done, so a caller can pass the isDatabaseExist result straight in.
		if (dbExists) {
			return;
		}
		File file = context.getDatabasePath(Constants.DB_NAME);
		// On a fresh install the databases folder may not exist yet, and openOrCreateDatabase
		// needs it.
		file.getParentFile().mkdirs();
		StringBuilder sql = new StringBuilder();
		// The whole script is read into memory first. Each line is given back its newline, so the
		// split below can find the ends of statements.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.confpal), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sql.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		SQLiteDatabase newDb = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			// All statements run in one transaction. If one throws, endTransaction in the finally
			// rolls back, the handle is still closed, and the exception reaches the caller.
			newDb.beginTransaction();
			// Statements are separated by a semicolon at the end of a line. Pieces that are blank
			// once trimmed are skipped, so blank lines between statements do no harm.
			for (String statement : sql.toString().split(";\n")) {
				if (statement.trim().length() > 0) {
					newDb.execSQL(statement);
				}
			}
			newDb.setTransactionSuccessful();
		} finally {
			newDb.endTransaction();
			newDb.close();
		}
	}

	/**
	 * A null field lets a later db() or openDatabase open a new handle.
	 */
	public static synchronized void closeDb() {
		if (db != null) {
			db.release();
			db = null;
		}
	}

	/**
	 * Opens the database once (later calls keep the open one) and sets the download folders.
	 */
	public static synchronized void openDatabase(Context context) throws Exception {
		// The folders are made and DATA_ROOT_PATH is set on every call, even when the database is
		// already open. mkdirs on the images folder also creates "data" under the files dir.
		File root = new File(context.getFilesDir(), "data");
		new File(root, DIR_IMAGE_IN_ROOT).mkdirs();
		DATA_ROOT_PATH = root.getAbsolutePath();
		// A second call keeps the open DBUtil and only refreshes the paths above.
		if (db == null) {
			if (!isDatabaseExist(context)) {
				copyDatabase(context, false);
			}
			// The file was created above if it was missing, so DBUtil always opens a schema built
			// from R.raw.confpal or one already there.
			db = new DBUtil(context.getDatabasePath(Constants.DB_NAME).getPath(), null);
		}
	}

	/** The open database; services and callbacks may come before any activity opened it. */
	private static synchronized DBUtil db() {
		// If the open fails, the error is logged and null is returned, and the caller's first call
		// on it throws.
		if (db == null) {
			try {
				openDatabase(AgendaPop.getAppContext());
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "openDatabase: " + e, e);
			}
		}
		return db;
	}

	// ---------------------------------------------------------------- config

	private static String configValue(String key) {
		// Only the first matching row counts. A missing key gives null, which each typed reader
		// below turns into its own default.
		Cursor c = db().select("SELECT value FROM config WHERE key = ?", new String[] { key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** A missing key is false; "1" and "true" are true. */
	public static boolean findBoolConfigByKey(String key) {
		String value = configValue(key);
		// The value is trimmed first: " TRUE " is true, while "yes", "0" and "" are false.
		return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
	}

	/** A missing key is null. */
	public static String findStringConfigByKey(String key) {
		return configValue(key);
	}

	/** A missing or unreadable key is -1 ("not configured"). Hex values ("0x..", "#..") are read too. */
	public static int findIntConfigByKey(String key) {
		String value = configValue(key);
		try {
			// Long.decode reads "12" as 12, "0x1A" as 26, "#FF8800" as 16746496 and a leading zero
			// as octal ("010" is 8). intValue keeps the low 32 bits.
			return value == null ? -1 : Long.decode(value.trim()).intValue();
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A stored RGB colour as an opaque Android colour. */
	public static int getUIColor(int configColor) {
		// The alpha byte is forced to FF: 0x336699 becomes 0xFF336699. A missing colour (-1 from
		// findIntConfigByKey) gives 0xFFFFFFFF, opaque white.
		return 0xFF000000 | configColor;
	}

	public static void saveConfigs(Map<String, String> configs) {
		// A null map is ignored.
		if (configs == null) {
			return;
		}
		for (Map.Entry<String, String> entry : configs.entrySet()) {
			// Entries are written one statement at a time, outside any transaction, so a failure
			// part way leaves the earlier keys stored.
			db().execSQL("INSERT OR REPLACE INTO config (key, value) VALUES (?, ?)",
					new Object[] { entry.getKey(), entry.getValue() });
		}
	}

	// ---------------------------------------------------------------- logs and captures

	public static void logAction(String function, String objects, String deviceInfo) {
		// With empty parameters the stored parameters are the device info alone.
		logAction(function, objects, "", deviceInfo);
	}

	/**
	 * Keeps one UserLog row until it is sent. The url-encoded device info follows the parameters
	 * after a "&".
	 */
	public static void logAction(String function, String objects, String parameters, String deviceInfo) {
		// With parameters "a=1" and device info "os=x" this stores "a=1&os=x". With empty
		// parameters it stores "os=x", and with empty device info it stores "a=1".
		String params = StringUtil.isEmpty(parameters) ? deviceInfo
				: (StringUtil.isEmpty(deviceInfo) ? parameters : parameters + "&" + deviceInfo);
		// The time is in milliseconds. The conference and user are read now, and 0 is stored when
		// either is unset.
		db().execSQL("INSERT INTO userlog (conferenceId, userId, createTime, function, objects, parameters)"
				+ " VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { confId(), userId(), System.currentTimeMillis(), function, objects, params });
	}

	public static void activityLogAction(String activityName, int objectId) {
		// Credits the current user, or 0 when none is set.
		activityLogAction(activityName, userId(), objectId);
	}

	/**
	 * Records an activity credited to userId; BaseActivity credits the other side of an accepted
	 * connection this way.
	 */
	public static void activityLogAction(String activityName, int userId, int objectId) {
		// Rows start unsent (sent 0) and stay after upload; markActivityLogsSent only flips the
		// flag.
		db().execSQL("INSERT INTO useractivitylog (conferenceId, userId, createTime, activityName, objectId, sent)"
				+ " VALUES (?, ?, ?, ?, ?, 0)",
				new Object[] { confId(), userId, System.currentTimeMillis(), activityName, objectId });
	}

	/**
	 * The user is given by the caller while the conference is the current one. oType/oId and
	 * tType/tId are stored as given for the upload.
	 */
	public static void captureAction(int userId, String method, int oType, int oId, int tType, int tId, String data) {
		db().execSQL("INSERT INTO captureddata (confId, userId, captureTime, oType, oId, tType, tId, method, data, sent)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
				new Object[] { confId(), userId, System.currentTimeMillis(), oType, oId, tType, tId, method, data });
	}

	/**
	 * Sent and unsent captures alike, for the current conference and user only, newest first.
	 */
	public static List<CapturedData> loadCapturedData() {
		return list(CapturedData.class, "SELECT * FROM captureddata WHERE confId = ? AND userId = ? ORDER BY captureTime DESC",
				confId(), userId());
	}

	public static List<UserLog> loadUnsentLogs() {
		// Sent rows are deleted, so every row left is unsent. Rows of all conferences and users
		// are returned, oldest first.
		return list(UserLog.class, "SELECT * FROM userlog ORDER BY id");
	}

	/** Sent log rows are dropped. */
	public static void markLogsSent(List<UserLog> list) {
		for (UserLog log : list) {
			// Deletes by id, so a row written after the load survives until the next upload.
			db().execSQL("DELETE FROM userlog WHERE id = ?", new Object[] { log.getId() });
		}
	}

	public static List<UserActivityLog> loadUnsentActivityLogs() {
		// Across all conferences, oldest first.
		return list(UserActivityLog.class, "SELECT * FROM useractivitylog WHERE sent = 0 ORDER BY id");
	}

	public static void markActivityLogsSent(List<UserActivityLog> list) {
		for (UserActivityLog log : list) {
			db().execSQL("UPDATE useractivitylog SET sent = 1 WHERE id = ?", new Object[] { log.getId() });
		}
	}

	public static List<CapturedData> loadUnsentCapturedData() {
		// Across all conferences and users, in capture order.
		return list(CapturedData.class, "SELECT * FROM captureddata WHERE sent = 0 ORDER BY captureId");
	}

	public static void markCapturedDataSent(List<CapturedData> list) {
		for (CapturedData data : list) {
			db().execSQL("UPDATE captureddata SET sent = 1 WHERE captureId = ?", new Object[] { data.getCaptureId() });
		}
	}

	// ---------------------------------------------------------------- conferences

	public static Conference findCurrentConference() {
		// fromDate is read a second time under the name fromDateDate, whose setter takes a Date,
		// so parseDate turns it into a Date. one adds LIMIT 1, so only one current conference is
		// returned even if several rows are marked current.
		return one(Conference.class, "SELECT *, fromDate AS fromDateDate FROM conference WHERE isCurrent = 1");
	}

	/** A placeholder with id 0, which callers read as "no real conference". */
	public static Conference getFakeConference(String name) {
		// The date fields are filled (today's string and now) so that screens that show or sort by
		// date still have values.
		Conference conf = new Conference();
		conf.setName(name);
		conf.setCid("");
		conf.setFromDate(TimeUtil.getTodayStr());
		conf.setFromDateDate(new Date());
		return conf;
	}

	public static List<Conference> findAllConferences() {
		// Latest start first; among conferences starting on the same day, the higher id comes
		// first.
		return list(Conference.class, "SELECT *, fromDate AS fromDateDate FROM conference ORDER BY fromDate DESC, id DESC");
	}

	/** The conference that starts last. */
	public static Conference findLatestConference() {
		// The same order as findAllConferences, with LIMIT 1 added by one.
		return one(Conference.class, "SELECT *, fromDate AS fromDateDate FROM conference ORDER BY fromDate DESC, id DESC");
	}

	public static List<Conference> findNewConferences() {
		return list(Conference.class, "SELECT *, fromDate AS fromDateDate FROM conference WHERE isNew = 1 ORDER BY fromDate DESC, id DESC");
	}

	/** New conferences whose status is active (above 0). */
	public static List<Conference> findNewActiveConferences() {
		// Same order as findAllConferences.
		return list(Conference.class, "SELECT *, fromDate AS fromDateDate FROM conference WHERE isNew = 1 AND status > 0"
				+ " ORDER BY fromDate DESC, id DESC");
	}

	public static List<Conference> loadOtherConferences() {
		// Same order as findAllConferences.
		return list(Conference.class, "SELECT *, fromDate AS fromDateDate FROM conference WHERE isCurrent = 0"
				+ " ORDER BY fromDate DESC, id DESC");
	}

	public static void makeConferenceCurrent(int confId) {
		// One statement sets the matching row to 1 and all others to 0. An unknown id leaves no
		// conference current, and findCurrentConference then returns null.
		db().execSQL("UPDATE conference SET isCurrent = CASE WHEN id = ? THEN 1 ELSE 0 END", new Object[] { confId });
	}

	public static void markAllConferencesOld() {
		db().execSQL("UPDATE conference SET isNew = 0");
	}

	/** Stores the app's conferences; one not stored before counts as new. */
	public static void saveConferences(List<Conference> list) {
		save("conference", list, "id");
	}

	/**
	 * Empties the downloaded data of the conference and its sync timestamps. true (organizer
	 * change) also drops the conference list and the user's own records. Logs stay until sent.
	 */
	public static void cleanConferenceData(boolean all) {
		// The table names come from the constant arrays above, never from input, so joining them
		// into the SQL is fixed text. The deletes run one by one without a transaction.
		for (String table : CONFERENCE_TABLES) {
			db().execSQL("DELETE FROM " + table);
		}
		if (all) {
			for (String table : USER_TABLES) {
				db().execSQL("DELETE FROM " + table);
			}
		}
	}

	// ---------------------------------------------------------------- sync timestamps

	public static String findTimestampForDataWithId(int tsId) {
		// The id is bound as a string. null means the data set was never synced, or its timestamps
		// were cleared by cleanConferenceData.
		Cursor c = db().select("SELECT syncTime FROM timestamp WHERE id = ?", new String[] { "" + tsId });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void saveSyncTimestamp(Timestamp timestamp) {
		// INSERT OR REPLACE writes the row of this id whether or not one is stored.
		db().execSQL("INSERT OR REPLACE INTO timestamp (id, data, syncTime) VALUES (?, ?, ?)",
				new Object[] { timestamp.getId(), timestamp.getData(), timestamp.getSyncTime() });
	}

	// ---------------------------------------------------------------- home screen

	public static List<TOC> loadToc() {
		// The constant bmSection column goes through the same setter mapping as a stored column,
		// so every bean read here carries section 1 (2 for misc items, 101 for info desks).
		return list(TOC.class, "SELECT *, 1 AS bmSection FROM toc ORDER BY id");
	}

	public static List<MiscItem> loadMiscItems() {
		// list skips NULL columns, which would leave the bean's default. The later IFNULL column
		// also named summary sets an empty string instead.
		return list(MiscItem.class, "SELECT *, IFNULL(summary, '') AS summary, 2 AS bmSection FROM miscitem ORDER BY id");
	}

	public static List<InfoDesk> loadInfodesks() {
		// The desk's name is read a second time as bmText.
		return list(InfoDesk.class, "SELECT *, name AS bmText, 101 AS bmSection FROM infodesk ORDER BY id");
	}

	public static List<InfoQna> loadInfoQnas(int infodeskId) {
		// Entries of the desk in weight order; id breaks ties.
		return list(InfoQna.class, "SELECT * FROM infoqna WHERE infodeskId = ? ORDER BY weight, id", infodeskId);
	}

	// ---------------------------------------------------------------- sessions

	public static Session loadSessionById(int sessionId, int userId) {
		// Arguments in order: confId and the given user for the favorites join, then the session
		// id for the WHERE clause.
		return one(Session.class, SESSION_SQL + "WHERE s.id = ?", confId(), userId, sessionId);
	}

	public static Session findSessionById(int sessionId) {
		// Without the favorites join, so the bean's interests keep their default.
		return one(Session.class, "SELECT * FROM session WHERE id = ?", sessionId);
	}

	public static Session findSessionById(int sessionId, int userId) {
		return loadSessionById(sessionId, userId);
	}

	/** The day's sessions of a track (0 or less: all tracks), by StringUtil.getTimeKey of their slot. */
	public static Map<Integer, List<Session>> loadSessionsByDate(Date day, int trackId, String search, int userId) {
		// A track of 0 or less adds no clause and passes null, and an empty search does the same;
		// strings() drops both nulls. With track 0 and search "ai" the arguments are confId,
		// userId, the date string and "%ai%".
		return sessionsBySlot(list(Session.class, SESSION_SQL + "WHERE s.dateStr = ?"
				+ (trackId > 0 ? " AND s.trackId = ?" : "") + searchSql("s.name", search)
				+ " ORDER BY s.startTime, s.endTime, s.weight, s.name", confId(), userId, TimeUtil.getDateStr(day),
				trackId > 0 ? trackId : null, like(search)));
	}

	public static Map<Integer, List<Session>> loadSessionsByDateCategoryId(Date day, int categoryId, String search, int userId) {
		// The category join comes right after SESSION_SQL's own LEFT JOIN, before WHERE. Empty
		// search is handled as in loadSessionsByDate.
		return sessionsBySlot(list(Session.class, SESSION_SQL + "JOIN sessioncategory c ON c.sessionId = s.id"
				+ " WHERE s.dateStr = ? AND c.categoryId = ?" + searchSql("s.name", search)
				+ " ORDER BY s.startTime, s.endTime, s.weight, s.name", confId(), userId, TimeUtil.getDateStr(day), categoryId,
				like(search)));
	}

	private static Map<Integer, List<Session>> sessionsBySlot(List<Session> sessions) {
		// The LinkedHashMap keeps the slots in the query's start and end time order, and each
		// slot's list keeps the weight and name order.
		Map<Integer, List<Session>> map = new LinkedHashMap<Integer, List<Session>>();
		for (Session session : sessions) {
			// Sessions with equal start and end times get the same key and so share one list.
			Integer key = StringUtil.getTimeKey(session.getStartTime(), session.getEndTime());
			if (map.get(key) == null) {
				map.put(key, new ArrayList<Session>());
			}
			map.get(key).add(session);
		}
		return map;
	}

	public static List<TimePeriod> loadTimePeriodsForDate(Date day, int trackId) {
		// Each distinct start and end pair once. A track of 0 or less means every track, as in
		// loadSessionsByDate.
		return list(TimePeriod.class, "SELECT DISTINCT startTime, endTime FROM session WHERE dateStr = ?"
				+ (trackId > 0 ? " AND trackId = ?" : "") + " ORDER BY startTime, endTime", TimeUtil.getDateStr(day),
				trackId > 0 ? trackId : null);
	}

	public static List<TimePeriod> loadTimePeriodsForDateCategoryId(Date day, int categoryId) {
		// Only slots holding a session of the category.
		return list(TimePeriod.class, "SELECT DISTINCT s.startTime, s.endTime FROM session s"
				+ " JOIN sessioncategory c ON c.sessionId = s.id WHERE s.dateStr = ? AND c.categoryId = ?"
				+ " ORDER BY s.startTime, s.endTime", TimeUtil.getDateStr(day), categoryId);
	}

	public static List<TrackType> loadTracks() {
		// Tracks in weight order, then by name.
		return list(TrackType.class, "SELECT * FROM track ORDER BY weight, name");
	}

	/** A poster-board track is one whose type short name is Constants.KEY_ON_POSTER. */
	public static boolean isPosterBoardTrack(int trackId) {
		// Unknown track ids count as not poster boards.
		return count("SELECT COUNT(*) FROM track WHERE id = ? AND ttsname = ?", trackId, Constants.KEY_ON_POSTER) > 0;
	}

	public static List<Session> loadPosterBoardSessions(int trackId, int userId) {
		// Poster sessions of every day, not one day, ordered by day, then time, weight and name.
		return list(Session.class, SESSION_SQL + "WHERE s.trackId = ? ORDER BY s.dateStr, s.startTime, s.weight, s.name",
				confId(), userId, trackId);
	}

	/** The day of the track's last session (0: any track); today when there is none. */
	public static Date findLastDateInTrack(int trackId) {
		// ORDER BY dateStr DESC finds the last day because "yyyy-MM-dd" strings sort like dates.
		// Only dateStr is selected, so no other field of the bean is set.
		Session last = one(Session.class, "SELECT dateStr FROM session" + (trackId > 0 ? " WHERE trackId = ?" : "")
				+ " ORDER BY dateStr DESC", trackId > 0 ? trackId : null);
		// A missing or unparseable day string falls back to today.
		Date date = last == null ? null : parseDate(last.getDateStr());
		return date == null ? new Date() : date;
	}

	/** The user's sessions whose interests hold the flag (4 checked in, 16 reserved...). */
	public static List<Session> loadSessionsForUser(int userId, int interestFlag) {
		// The flag may hold several bits: 20 (4|16) returns sessions that are checked in or
		// reserved. Sessions with no favorite row get interests 0 and drop out.
		return list(Session.class, SESSION_SQL + "WHERE (f.interests & ?) <> 0 ORDER BY s.dateStr, s.startTime, s.name",
				confId(), userId, interestFlag);
	}

	/**
	 * The user's scheduled sessions and presentations (interest bit 2) in time order; spId 0 is a
	 * whole session. A day limits them to that day.
	 */
	public static List<Schedule> loadScheduleForUser(int userId, Date day) {
		// The inner join to session drops favorites whose session is gone. The presentation is
		// joined only for rows with a presentationId above 0. IFNULL(p.pfromRtime, 0) puts a
		// whole-session row ahead of its presentations. A null day adds no clause and its null
		// argument is dropped.
		return list(Schedule.class, "SELECT s.id AS id, f.presentationId AS spId, s.name AS sessionName, s.date AS sessionDate,"
				+ " s.dateStr AS sessionDateStr, s.startTime AS sessionStartTime, s.endTime AS sessionEndTime,"
				+ " s.locName AS sessionLocName, s.locationId AS sessionLocationId, s.description AS sessionDescription,"
				+ " s.status AS sessionStatus, s.type AS sessionType, s.color AS color, s.weight AS weight,"
				+ " p.subject AS presentationSubject, p.summary AS presentationSummary, p.pfromRtime AS presentationStartTime,"
				+ " p.ptoRtime AS presentationEndTime, f.interests AS interests FROM favoritesession f"
				+ " JOIN session s ON s.id = f.sessionId LEFT JOIN presentation p ON f.presentationId > 0 AND p.spId = f.presentationId"
				+ " WHERE f.confId = ? AND f.userId = ? AND (f.interests & 2) <> 0"
				+ (day == null ? "" : " AND s.dateStr = ?")
				+ " ORDER BY s.dateStr, s.startTime, s.endTime, IFNULL(p.pfromRtime, 0)", confId(), userId,
				day == null ? null : TimeUtil.getDateStr(day));
	}

	/** Sessions with a talk of the speaker, with the current user's interests. */
	public static List<Session> loadSpeakerSessions(int currentUserId, int speakerUserId) {
		// The current user binds the favorites join and the speaker binds the talk subquery, so
		// interests are the viewer's, not the speaker's.
		return list(Session.class, SESSION_SQL + "WHERE s.id IN (SELECT sessionId FROM talk WHERE userId = ?)"
				+ " ORDER BY s.dateStr, s.startTime", confId(), currentUserId, speakerUserId);
	}

	/** The session's speakers in talk order, with the viewer's interests. */
	public static List<Attendee> loadSpeakersForProgram(int sessionId, int userId) {
		// GROUP BY a.userId lists a speaker with several talks in the session once, placed by
		// their lowest talk sequence.
		return list(Attendee.class, ATTENDEE_SQL + "JOIN talk t ON t.userId = a.userId WHERE t.sessionId = ?"
				+ " GROUP BY a.userId ORDER BY MIN(t.sequence)", confId(), userId, sessionId);
	}

	public static List<Attendee> findPresenters(int sessionId, int presentationId) {
		// Only the talks of that presentation id, with no interests. One row per presenter, in
		// talk order.
		return list(Attendee.class, ATTENDEE_BASE_SQL + "JOIN talk t ON t.userId = a.userId"
				+ " WHERE t.sessionId = ? AND t.presentationId = ? GROUP BY a.userId ORDER BY MIN(t.sequence)",
				sessionId, presentationId);
	}

	public static Talk findTalkWithFunction(int userId, int sessionId) {
		// Only talks with a non-empty function name; the lowest sequence wins when there are
		// several.
		return one(Talk.class, "SELECT * FROM talk WHERE userId = ? AND sessionId = ? AND IFNULL(functionName, '') <> ''"
				+ " ORDER BY sequence", userId, sessionId);
	}

	public static SessionReservation loadSessionReservationBySessionId(int sessionId) {
		// At most one reservation per session, read by its sessionId.
		return one(SessionReservation.class, "SELECT * FROM sessionreservation WHERE sessionId = ?", sessionId);
	}

	public static void saveSessionReservation(SessionReservation reservation) {
		// Keyed by sessionId, so it replaces the stored reservation; status -1 deletes it.
		save("sessionreservation", Arrays.asList(reservation), "sessionId");
	}

	public static List<Question> loadQuestionsForSession(int sessionId, int userId) {
		// Questions of the session in creation order; id breaks ties.
		return list(Question.class, "SELECT * FROM question WHERE sessionId = ? ORDER BY createTimeSecs, id", sessionId);
	}

	// ---------------------------------------------------------------- presentations

	/** The session's presentations with the current user's interests. */
	public static List<Presentation> loadPresentationsBySessionId(int sessionId) {
		// Interests are those of the current user.
		return list(Presentation.class, PRESENTATION_SQL + "WHERE p.sessionId = ? ORDER BY p.pfromRtime, p.id",
				confId(), userId(), sessionId);
	}

	public static Presentation findPresentationById(int spId, int userId) {
		// Looked up by spId, the same value the favorite rows use.
		return one(Presentation.class, PRESENTATION_SQL + "WHERE p.spId = ?", confId(), userId, spId);
	}

	/** Presentations with a shown attachment, sorted by "p.subject" or "s.name", searched by subject or session. */
	public static List<Presentation> loadAllDownloadablePresentations(String sortBy, String search) {
		// The empty filter means no download condition.
		return presentations("", sortBy, search);
	}

	/** The same, limited to those already downloaded (timestamp above 0). */
	public static List<Presentation> loadDownloadedPresentations(String sortBy, String search) {
		return presentations(" AND p.timestamp > 0", sortBy, search);
	}

	private static List<Presentation> presentations(String where, String sortBy, String search) {
		// sortBy is put into the SQL as given; empty sorts by subject. The search binds twice,
		// subject and session name; when it is empty, both like() values are null and dropped
		// along with the clause.
		return list(Presentation.class, PRESENTATION_SQL + "WHERE p.attachmentlistId > 0 AND p.show <> 0" + where
				+ (StringUtil.isEmpty(search) ? "" : " AND (p.subject LIKE ? OR s.name LIKE ?)")
				+ " ORDER BY " + (StringUtil.isEmpty(sortBy) ? "p.subject" : sortBy),
				confId(), userId(), like(search), like(search));
	}

	/** Marks the presentation's file downloaded (timestamp above 0). */
	public static void markPresentationDownloaded(int presentationId, int timestamp) {
		// Matches on the presentation's id, while favorites use spId.
		db().execSQL("UPDATE presentation SET timestamp = ? WHERE id = ?", new Object[] { timestamp, presentationId });
	}

	/** Downloads of the object type are controlled when a group permission governs them. */
	public static boolean hasDownloadControll(int objectType) {
		// True when any permission row of the type carries the download bit.
		return count("SELECT COUNT(*) FROM grouppermission WHERE objectType = ? AND (action & ?) <> 0",
				objectType, Constants.ACTION_TYPE_DOWNLOAD) > 0;
	}

	/**
	 * Free without download control; otherwise the authorized interest bit or a permitting group
	 * of the current user (for this attachment list, or objectId 0 for all).
	 */
	public static boolean hasDownloadPermission(int attachmentlistId, int sessionInterests) {
		// The authorized interest bit grants download without the group check, for example a
		// session interests value that holds Constants.authorizedSessionInterestsFlag.
		if (!hasDownloadControll(Constants.OBJ_TYPE_PRESENTATION_SLIDE)
				|| (sessionInterests & Constants.authorizedSessionInterestsFlag) != 0) {
			return true;
		}
		// A permitting row must carry both the download action bit and the permit bit, and belong
		// to a group that has the current user as a member.
		return count("SELECT COUNT(*) FROM grouppermission p JOIN groupmember m ON m.groupId = p.groupId"
				+ " WHERE m.memberUserId = ? AND p.objectType = ? AND p.objectId IN (0, ?) AND (p.action & ?) <> 0"
				+ " AND (p.permission & ?) <> 0", userId(), Constants.OBJ_TYPE_PRESENTATION_SLIDE, attachmentlistId,
				Constants.ACTION_TYPE_DOWNLOAD, Constants.ACTION_TYPE_PERMIT_DOWNLOAD) > 0;
	}

	// ---------------------------------------------------------------- users and attendees

	public static User findUserById(int userId) {
		return one(User.class, "SELECT * FROM users WHERE id = ?", userId);
	}

	public static void updateOneUser(User user) {
		// Keyed by id, so an existing user row is updated; a user whose status is -1 is deleted.
		save("users", Arrays.asList(user), "id");
	}

	public static Attendee findAttendeeById(int id) {
		// The id is taken as a user id.
		return findAttendeeByUserId(id);
	}

	public static Attendee findAttendeeByUserId(int userId) {
		return one(Attendee.class, ATTENDEE_BASE_SQL + "WHERE a.userId = ?", userId);
	}

	public static Attendee findAttendeeByEmail(String email) {
		// COLLATE NOCASE matches the address without regard to ASCII letter case.
		return one(Attendee.class, ATTENDEE_BASE_SQL + "WHERE u.email = ? COLLATE NOCASE", email);
	}

	/** The attendee with the viewer's favorite interests. */
	public static Attendee loadAttendeeByUserId(int attendeeUserId, int viewerUserId) {
		// Interests are the viewer's favorites of the attendee.
		return one(Attendee.class, ATTENDEE_SQL + "WHERE a.userId = ?", confId(), viewerUserId, attendeeUserId);
	}

	/** Speakers of the keynote sessions. */
	public static List<Attendee> loadKeynoteSpeakers(int userId) {
		// Any speaker with a talk in a keynote session (keynote = 1), sorted by last and then
		// first name.
		return list(Attendee.class, ATTENDEE_SQL + "WHERE a.userId IN (SELECT t.userId FROM talk t JOIN session s"
				+ " ON s.id = t.sessionId WHERE s.keynote = 1) ORDER BY u.lastName, u.firstName", confId(), userId);
	}

	/** Holders of the badge with that short name. */
	public static List<Attendee> loadAttendeesForBadge(String badgeSname, int userId) {
		// Wrapping both sides in commas makes the match exact: for userIds "3,14", user 14 matches
		// ",3,14," but user 4 and user 1 do not.
		return list(Attendee.class, ATTENDEE_SQL + "JOIN badges b ON b.sname = ?"
				+ " AND ',' || b.userIds || ',' LIKE '%,' || a.userId || ',%' ORDER BY u.lastName, u.firstName",
				confId(), userId, badgeSname);
	}

	/**
	 * Attendees shown on the list (directoryOptout bit 1 clear) of one group: 0 all, 1 speakers,
	 * 2 the current user's favorites, 6 members of group objectId, 7 holders of badge objectId;
	 * searched by name or organization.
	 */
	public static List<Attendee> loadAttendees(int group, int objectId, String search) {
		String where = "";
		// Only the member and badge branches add a placeholder. The argument list below passes
		// objectId just for those two groups and null for the rest, so the bound values stay in
		// line with the clauses.
		if (group == Constants.I_ATTENDEE_GROUP_SPEAKERS) {
			where = " AND a.userId IN (SELECT userId FROM talk)";
		} else if (group == Constants.I_ATTENDEE_GROUP_FAVORITES) {
			where = " AND f.interests > 0";
		} else if (group == Constants.I_ATTENDEE_MEMBER_GROUPS) {
			where = " AND a.userId IN (SELECT memberUserId FROM groupmember WHERE groupId = ?)";
		} else if (group == Constants.I_ATTENDEE_BADGE_GROUPS) {
			where = " AND EXISTS (SELECT * FROM badges b WHERE b.id = ? AND ',' || b.userIds || ',' LIKE '%,' || a.userId || ',%')";
		}
		// The name search runs on "first last", so "n L" finds a user with first name Ann and last
		// name Lee; the same pattern also tries the organization.
		return list(Attendee.class, ATTENDEE_SQL + "WHERE (a.directoryOptout & 1) = 0" + where
				+ (StringUtil.isEmpty(search) ? "" : " AND (u.firstName || ' ' || u.lastName LIKE ? OR u.organization LIKE ?)")
				+ " ORDER BY u.lastName, u.firstName", confId(), userId(),
				group == Constants.I_ATTENDEE_MEMBER_GROUPS || group == Constants.I_ATTENDEE_BADGE_GROUPS ? (Integer) objectId : null,
				like(search), like(search));
	}

	public static boolean attendeeIsAContact(int attendeeUserId, int currentUserId) {
		// A contact row in either direction counts.
		return count("SELECT COUNT(*) FROM contact WHERE (userId = ? AND contactUserId = ?) OR (userId = ? AND contactUserId = ?)",
				currentUserId, attendeeUserId, attendeeUserId, currentUserId) > 0;
	}

	public static boolean userIsAnExhibitor(int userId) {
		// Staff of any exhibitor.
		return count("SELECT COUNT(*) FROM exhibitorstaff WHERE userId = ?", userId) > 0;
	}

	public static boolean userIsEventHelper(int userId) {
		// Uses the event-helper bit of the attendee's functions.
		return count("SELECT COUNT(*) FROM attendee WHERE userId = ? AND (functions & ?) <> 0", userId, FUNCTION_EVENT_HELPER) > 0;
	}

	public static boolean userisOrganizer(int userId) {
		// Uses the organizer bit of the attendee's functions.
		return count("SELECT COUNT(*) FROM attendee WHERE userId = ? AND (functions & ?) <> 0", userId, FUNCTION_ORGANIZER) > 0;
	}

	public static List<Badges> loadBadges(Context context) {
		// All badges, in weight order.
		return list(Badges.class, "SELECT * FROM badges ORDER BY weight, id");
	}

	/** Constants.MY_GROUPS (-1): the current user's groups; otherwise all; one-to-one chats left out. */
	public static List<Group> loadGroups(int which) {
		// The type placeholder always binds. The membership clause and its userId argument appear
		// only for Constants.MY_GROUPS; otherwise the null is dropped.
		return list(Group.class, "SELECT * FROM groups WHERE type <> ?"
				+ (which == Constants.MY_GROUPS ? " AND id IN (SELECT groupId FROM groupmember WHERE memberUserId = ?)" : "")
				+ " ORDER BY name", Constants.ONE2ONE_CHAT_GROUP, which == Constants.MY_GROUPS ? (Integer) userId() : null);
	}

	public static Group findGroupById(int groupId) {
		// null when the group is not stored.
		return one(Group.class, "SELECT * FROM groups WHERE id = ?", groupId);
	}

	public static GroupMember userIsMemberOfGroup(int userId, int groupId) {
		// The membership row, or null when the user is not in the group.
		return one(GroupMember.class, "SELECT * FROM groupmember WHERE memberUserId = ? AND groupId = ?", userId, groupId);
	}

	public static void saveAttendeeSettings(int attendeeId, int directoryOptout) {
		// Matched on the attendeeId column, not on userId.
		db().execSQL("UPDATE attendee SET directoryOptout = ? WHERE attendeeId = ?", new Object[] { directoryOptout, attendeeId });
	}

	// ---------------------------------------------------------------- connection requests

	/** Pending requests sent to the user. */
	public static List<ConnRequest> loadConnectionRequestsForUser(int userId) {
		// Appending "fromUserId" joins the sender's User fields. Newest first.
		return list(ConnRequest.class, REQUEST_SQL + "fromUserId WHERE r.toUserId = ? AND" + PENDING_REQUEST
				+ "ORDER BY r.requestTime DESC", userId);
	}

	/** Pending requests sent by the user. */
	public static List<ConnRequest> loadOutgoingConnectionRequestsForUser(int userId) {
		// Appending "toUserId" joins the recipient's User fields. Newest first.
		return list(ConnRequest.class, REQUEST_SQL + "toUserId WHERE r.fromUserId = ? AND" + PENDING_REQUEST
				+ "ORDER BY r.requestTime DESC", userId);
	}

	/** The user's contacts; their User fields are the other person's. */
	public static List<Contact> loadContactsForUser(int userId) {
		// Only contacts this user owns; attendeeIsAContact, by contrast, accepts rows in either
		// direction.
		return list(Contact.class, "SELECT u.*, c.* FROM contact c LEFT JOIN users u ON u.id = c.contactUserId"
				+ " WHERE c.userId = ? ORDER BY u.lastName, u.firstName", userId);
	}

	/** The pending request from that user to the current user. */
	public static ConnRequest loadConnectionRequestFromUser(int otherUserId) {
		// Binds the other user as sender and the current user as recipient.
		return one(ConnRequest.class, REQUEST_SQL + "fromUserId WHERE r.fromUserId = ? AND r.toUserId = ? AND"
				+ PENDING_REQUEST, otherUserId, userId());
	}

	/** The current user's pending request to that user. */
	public static ConnRequest loadConnectionRequestToUser(int otherUserId) {
		// Binds the current user as sender and the other user as recipient.
		return one(ConnRequest.class, REQUEST_SQL + "toUserId WHERE r.fromUserId = ? AND r.toUserId = ? AND"
				+ PENDING_REQUEST, userId(), otherUserId);
	}

	// ---------------------------------------------------------------- exhibitors

	public static Exhibitor loadExhibitorById(int exhibitorId, int userId) {
		// Interests are those of the given user.
		return one(Exhibitor.class, EXHIBITOR_SQL + "WHERE e.id = ?", confId(), userId, exhibitorId);
	}

	/** With the current user's interests, as the QR check-in reads them. */
	public static Exhibitor findExhibitorById(int exhibitorId) {
		return loadExhibitorById(exhibitorId, userId());
	}

	/**
	 * Group 0 all, 1 sponsors, 2 the user's favorites, 3 one category, 4 featured; sorted by the
	 * "name" or "booth_num" column, searched by name or booth.
	 */
	public static List<Exhibitor> loadExhibitorsForUser(int userId, int group, int categoryId, String sortBy, String search) {
		// "WHERE 1 = 1" below lets each group clause begin with AND.
		String where = "";
		Integer value = null;
		// Groups 0 and sponsors leave value null, which strings() drops along with their lack of a
		// placeholder.
		if (group == Constants.I_EXHIBITOR_GROUP_SPONSOR) {
			where = " AND e.sponsorLevelId > 0";
		} else if (group == Constants.I_EXHIBITOR_GROUP_FAVORITES) {
			where = " AND (f.interests & ?) <> 0";
			value = Constants.favoriteExhibitorForFavoriteInterestsFlag;
		} else if (group == Constants.I_EXHIBITOR_GROUP_CATEGORY) {
			where = " AND e.id IN (SELECT exhibitorId FROM exhibitorcategory WHERE categoryId = ?)";
			value = categoryId;
		} else if (group == Constants.I_EXHIBITOR_FEATURED) {
			where = " AND e.type = ?";
			value = FEATURED_EXHIBITOR_TYPE;
		}
		// sortBy is put into the SQL as given; empty sorts by name. The search binds three times,
		// once each for name, display name and booth; when it is empty, all three nulls are
		// dropped with the clause.
		return list(Exhibitor.class, EXHIBITOR_SQL + "WHERE 1 = 1" + where
				+ (StringUtil.isEmpty(search) ? "" : " AND (e.name LIKE ? OR e.displayName LIKE ? OR e.boothNum LIKE ?)")
				+ " ORDER BY " + (StringUtil.isEmpty(sortBy) ? "name" : sortBy),
				confId(), userId, value, like(search), like(search), like(search));
	}

	public static List<Exhibitor> loadFeaturedExhibitorsForUser(int userId) {
		// The featured group sorted by name, with no search.
		return loadExhibitorsForUser(userId, Constants.I_EXHIBITOR_FEATURED, 0, "name", "");
	}

	public static List<ExhibitorStaff> loadStaffForExhibitor(int exhibitorId) {
		// Staff rows of the exhibitor, in stored order.
		return list(ExhibitorStaff.class, "SELECT * FROM exhibitorstaff WHERE exhibitorId = ?", exhibitorId);
	}

	public static boolean isExhibitorStaff(int userId, int exhibitorId) {
		// Staff of that exhibitor only.
		return count("SELECT COUNT(*) FROM exhibitorstaff WHERE userId = ? AND exhibitorId = ?", userId, exhibitorId) > 0;
	}

	public static List<Product> loadProductsForExhibitor(int exhibitorId) {
		// The exhibitor's products, sorted by name.
		return list(Product.class, "SELECT * FROM product WHERE exhibitorId = ? ORDER BY name", exhibitorId);
	}

	/** Category types of one kind of object (2: exhibitors). */
	public static List<CategoryType> loadCategoryTypes(Context context, int type) {
		return list(CategoryType.class, "SELECT * FROM categorytype WHERE type = ? ORDER BY value", type);
	}

	public static List<Category> loadCategoriesByType(int type) {
		// Categories of one type, in weight order, then by display name.
		return list(Category.class, "SELECT * FROM category WHERE type = ? ORDER BY weight, dname", type);
	}

	// ---------------------------------------------------------------- favorites and notes

	/** Adds the interest bits to the user's row (a new row if none); the row waits for sync. */
	public static void saveFavoriteSession(int userId, int sessionId, int interests) {
		// presentationId 0 is the whole-session row that SESSION_SQL joins.
		saveFavoritePresentation(userId, sessionId, 0, interests);
	}

	/** Clears only that bit; the row stays (unsent) so that the sync tells the server. */
	public static void removeFavoriteSession(int userId, int sessionId, int flag) {
		// Uses the whole-session row, presentationId 0.
		removeFavoritePresentation(userId, sessionId, 0, flag);
	}

	/** The row of a presentation (its spId) within the session; 0 is the whole session. */
	public static void saveFavoritePresentation(int userId, int sessionId, int presentationId, int interests) {
		// The insert adds the row only when none matches; the update then ORs the bits into
		// whatever row matches. Interests 2 plus 4 give 6. sent 0 queues the row for
		// loadUnsentFavoriteSessions.
		db().execSQL("INSERT OR IGNORE INTO favoritesession (confId, userId, sessionId, presentationId) VALUES (?, ?, ?, ?)",
				new Object[] { confId(), userId, sessionId, presentationId });
		db().execSQL("UPDATE favoritesession SET interests = interests | ?, sent = 0"
				+ " WHERE confId = ? AND userId = ? AND sessionId = ? AND presentationId = ?",
				new Object[] { interests, confId(), userId, sessionId, presentationId });
	}

	public static void removeFavoritePresentation(int userId, int sessionId, int presentationId, int flag) {
		// & ~flag clears only those bits: interests 6 with flag 2 give 4. A row left at 0 stays,
		// so the upload can carry the change.
		db().execSQL("UPDATE favoritesession SET interests = interests & ~?, sent = 0"
				+ " WHERE confId = ? AND userId = ? AND sessionId = ? AND presentationId = ?",
				new Object[] { flag, confId(), userId, sessionId, presentationId });
	}

	public static void saveFavoriteExhibitor(int userId, int exhibitorId, int interests) {
		// The same insert-then-OR steps as saveFavoritePresentation, keyed by exhibitor.
		db().execSQL("INSERT OR IGNORE INTO favoriteexhibitor (confId, userId, exhibitorId) VALUES (?, ?, ?)",
				new Object[] { confId(), userId, exhibitorId });
		db().execSQL("UPDATE favoriteexhibitor SET interests = interests | ?, sent = 0"
				+ " WHERE confId = ? AND userId = ? AND exhibitorId = ?", new Object[] { interests, confId(), userId, exhibitorId });
	}

	public static void removeFavoriteExhibitor(int userId, int exhibitorId, int flag) {
		// Clears only the given bits and marks the row unsent.
		db().execSQL("UPDATE favoriteexhibitor SET interests = interests & ~?, sent = 0"
				+ " WHERE confId = ? AND userId = ? AND exhibitorId = ?", new Object[] { flag, confId(), userId, exhibitorId });
	}

	public static void saveFavoritePeople(int userId, int attendeeId, int interests) {
		// The same insert-then-OR steps, keyed by the favorite person's user id.
		db().execSQL("INSERT OR IGNORE INTO favoritepeople (confId, userId, favoriteUserId) VALUES (?, ?, ?)",
				new Object[] { confId(), userId, attendeeId });
		db().execSQL("UPDATE favoritepeople SET interests = interests | ?, sent = 0"
				+ " WHERE confId = ? AND userId = ? AND favoriteUserId = ?", new Object[] { interests, confId(), userId, attendeeId });
	}

	public static void removeFavoritePeople(int userId, int attendeeId, int flag) {
		// Clears only the given bits and marks the row unsent.
		db().execSQL("UPDATE favoritepeople SET interests = interests & ~?, sent = 0"
				+ " WHERE confId = ? AND userId = ? AND favoriteUserId = ?", new Object[] { flag, confId(), userId, attendeeId });
	}

	public static List<FavoriteSession> loadUnsentFavoriteSessions() {
		// Unsent rows of every user of the current conference.
		return list(FavoriteSession.class, "SELECT * FROM favoritesession WHERE confId = ? AND sent = 0", confId());
	}

	public static List<FavoriteExhibitor> loadUnsentFavoriteExhibitors() {
		// Unsent rows of every user of the current conference.
		return list(FavoriteExhibitor.class, "SELECT * FROM favoriteexhibitor WHERE confId = ? AND sent = 0", confId());
	}

	public static List<FavoritePeople> loadUnsentFavoritePeople() {
		// Unsent rows of every user of the current conference.
		return list(FavoritePeople.class, "SELECT * FROM favoritepeople WHERE confId = ? AND sent = 0", confId());
	}

	/** The server's set for the user, stored as sent; interests 0 removes a row. */
	public static void saveFavoriteSessions(List<FavoriteSession> list) {
		if (list == null) {
			return;
		}
		for (FavoriteSession fav : list) {
			// The server's conference id is replaced by the current one, so the key columns match
			// local rows.
			fav.setConfId(confId());
			fav.setSent(1);
			if (fav.getInterests() == 0) {
				fav.setStatus(-1);
			}
		}
		// The four key columns name one favorite row, so a server row updates or deletes exactly
		// its local twin.
		save("favoritesession", list, "confId", "userId", "sessionId", "presentationId");
	}

	public static void saveFavoriteExhibitors(List<FavoriteExhibitor> list) {
		if (list == null) {
			return;
		}
		// Same steps as saveFavoriteSessions: current conference, marked sent, status -1 when
		// interests are 0.
		for (FavoriteExhibitor fav : list) {
			fav.setConfId(confId());
			fav.setSent(1);
			if (fav.getInterests() == 0) {
				fav.setStatus(-1);
			}
		}
		save("favoriteexhibitor", list, "confId", "userId", "exhibitorId");
	}

	public static void saveFavoritePeople(List<FavoritePeople> list) {
		if (list == null) {
			return;
		}
		// Same steps as saveFavoriteSessions, keyed by the favorite's user id.
		for (FavoritePeople fav : list) {
			fav.setConfId(confId());
			fav.setSent(1);
			if (fav.getInterests() == 0) {
				fav.setStatus(-1);
			}
		}
		save("favoritepeople", list, "confId", "userId", "favoriteUserId");
	}

	/** Note types: 1 people, 2 session, 3 exhibitor, 4 presentation. */
	public static Note findNoteByObjectIdTypeAndUserId(int objectId, int type, int userId) {
		// One note per object, type and user within the current conference.
		return one(Note.class, "SELECT * FROM note WHERE confId = ? AND objectId = ? AND type = ? AND userId = ?",
				confId(), objectId, type, userId);
	}

	/** Stores the note (an empty body too) as unsent. */
	public static void saveNote(String body, int userId, int objectId, int type) {
		// The insert adds the row only when none matches, so a second save of the same object
		// overwrites the body instead of adding a note.
		db().execSQL("INSERT OR IGNORE INTO note (confId, userId, objectId, type) VALUES (?, ?, ?, ?)",
				new Object[] { confId(), userId, objectId, type });
		db().execSQL("UPDATE note SET body = ?, sent = 0 WHERE confId = ? AND userId = ? AND objectId = ? AND type = ?",
				new Object[] { body, confId(), userId, objectId, type });
	}

	/** The user's notes of the type that have a body. */
	public static List<Note> loadNotesForUser(int userId, int type) {
		// Empty or NULL bodies are left out, so a note cleared by saveNote no longer shows.
		return list(Note.class, "SELECT * FROM note WHERE confId = ? AND userId = ? AND type = ? AND IFNULL(body, '') <> ''"
				+ " ORDER BY objectId", confId(), userId, type);
	}

	public static List<Note> loadUnsentNotes(int type) {
		// Unsent notes of every user of the current conference.
		return list(Note.class, "SELECT * FROM note WHERE confId = ? AND type = ? AND sent = 0", confId(), type);
	}

	public static void saveNotes(List<Note> list) {
		if (list == null) {
			return;
		}
		for (Note note : list) {
			// Conference replaced by the current one and marked sent before the keyed save.
			note.setConfId(confId());
			note.setSent(1);
		}
		save("note", list, "confId", "userId", "objectId", "type");
	}

	// ---------------------------------------------------------------- surveys and scorecards

	/**
	 * The survey mapped to the object (objectId 0 maps every object of the type), else the
	 * conference's default survey of that object type (1 program, 2 speaker, 3 exhibit, 4 general).
	 */
	public static Survey findSurveyOfType(int objectType, int objectId) {
		// ORDER BY objectId DESC puts a survey mapped to the object itself ahead of one mapped to
		// every object: for object 42, rows with 42 and 0 both match and 42 wins.
		Survey survey = one(Survey.class, "SELECT * FROM survey WHERE type = ? AND objectId IN (?, 0) ORDER BY objectId DESC",
				objectType, objectId);
		Conference conf = BaseActivity.conference;
		if (survey == null && conf != null) {
			// Indexed by object type: type 3 reads the exhibit survey id. Type 0 and types 5 and
			// up find no default, and a default of 0 or less means none.
			int[] defaults = { 0, conf.getProgramSurveyId(), conf.getSpeakerSurveyId(), conf.getExhibitSurveyId(),
					conf.getGeneralSurveyId() };
			if (objectType < defaults.length && defaults[objectType] > 0) {
				// The default must also be stored locally; otherwise null is returned.
				survey = one(Survey.class, "SELECT * FROM survey WHERE surveyId = ?", defaults[objectType]);
			}
		}
		return survey;
	}

	public static Survey findSurveyForSession(int sessionId) {
		return findSurveyOfType(Constants.OBJ_TYPE_SESSION, sessionId);
	}

	public static List<Survey> findAdHocSurveyForSession(int sessionId) {
		// Only surveys mapped to exactly this session, with no fallback to objectId 0 or defaults.
		return list(Survey.class, "SELECT * FROM survey WHERE type = ? AND objectId = ?", Constants.OBJ_TYPE_AD_HOC_SURVEY, sessionId);
	}

	public static Survey findSurveyForPresentation(int presentationId, int sessionId) {
		return findSurveyOfType(Constants.OBJ_TYPE_PRESENTATION, presentationId);
	}

	/** The speaker survey depends only on the session. */
	public static Survey findSurveyForSpeakerInSession(int sessionId) {
		return findSurveyOfType(Constants.OBJ_TYPE_SPEAKER, sessionId);
	}

	/** A survey mapped to any object of the type, else the conference default. */
	public static Survey findGeneralSurveyOfType(int type) {
		Survey survey = one(Survey.class, "SELECT * FROM survey WHERE type = ?", type);
		// Takes the first stored survey of the type, mapped to any object; with none, objectId 0
		// goes through the default lookup.
		return survey != null ? survey : findSurveyOfType(type, 0);
	}

	/** 0 for no survey. */
	public static int getSurveyId(Survey survey) {
		return survey == null ? 0 : survey.getSurveyId();
	}

	public static void saveSurveys(List<Survey> list) {
		// Keyed on surveyId, type and objectId, so one survey mapped to several objects keeps one
		// row per mapping.
		save("survey", list, "surveyId", "type", "objectId");
	}

	public static void saveSurveyIndicators(List<SurveyIndicator> list) {
		if (list == null) {
			return;
		}
		// The indicators themselves are stored or deleted (status -1) first.
		save("surveyindicator", list, "indicatorId");
		for (SurveyIndicator indicator : list) {
			// The indicator's choices are deleted and then inserted afresh, because the keyless
			// save below only inserts and would add duplicates.
			db().execSQL("DELETE FROM surveyindicatorchoice WHERE indicatorId = ?", new Object[] { indicator.getIndicatorId() });
			if (indicator.getStatus() != -1 && indicator.getChoices() != null) {
				for (SurveyIndicatorChoice choice : indicator.getChoices()) {
					// The indicator id must be set before the save, which reads it through the
					// choice's getter.
					choice.setIndicatorId(indicator.getIndicatorId());
				}
				save("surveyindicatorchoice", indicator.getChoices());
			}
		}
	}

	public static List<SurveyIndicator> loadSurveyIndicators(int surveyId) {
		// Indicators in weight order, then by id.
		List<SurveyIndicator> list = list(SurveyIndicator.class,
				"SELECT * FROM surveyindicator WHERE surveyId = ? ORDER BY weight, indicatorId", surveyId);
		for (SurveyIndicator indicator : list) {
			// One choice query per indicator, each in weight order.
			indicator.setChoices(list(SurveyIndicatorChoice.class,
					"SELECT * FROM surveyindicatorchoice WHERE indicatorId = ? ORDER BY weight", indicator.getIndicatorId()));
		}
		return list;
	}

	public static Scorecard findScorecard(Scorecard probe) {
		// Matched on survey, user, object and object type; null when no scorecard exists. Its
		// answers are attached.
		return withAnswers(one(Scorecard.class, "SELECT * FROM scorecard WHERE surveyId = ? AND userId = ? AND objectId = ?"
				+ " AND objectType = ?", probe.getSurveyId(), probe.getUserId(), probe.getObjectId(), probe.getObjectType()));
	}

	/** Inserts (setting the new id on sc) or updates the scorecard, with its answers when given. */
	public static void saveScorecard(Scorecard sc) {
		Scorecard old = findScorecard(sc);
		if (old != null) {
			// Copying the stored id makes the keyed save below update that row instead of
			// inserting.
			sc.setId(old.getId());
		}
		// A new scorecard with id 0 has its id dropped by save, the update on id "0" matches
		// nothing, and the insert's row id becomes sc's id. On update, the id stays the same. A
		// status of -1 deletes the row, and save then returns 0.
		sc.setId((int) save("scorecard", Arrays.asList(sc), "id"));
		if (sc.getAnswers() != null) {
			for (ScorecardAnswer answer : sc.getAnswers()) {
				// Each answer is tied to the id just set, so the save must come before the loop.
				answer.setScorecardId(sc.getId());
				// Keyed by scorecard and indicator, so answering again replaces the earlier
				// answer.
				save("scorecardanswer", Arrays.asList(answer), "scorecardId", "indicatorId");
			}
		}
	}

	/** Stores the answer and marks its scorecard unsent. */
	public static void saveScorecardAnswer(ScorecardAnswer answer) {
		// The answer must already carry its scorecardId; it is keyed by scorecard and indicator.
		save("scorecardanswer", Arrays.asList(answer), "scorecardId", "indicatorId");
		// Marking the parent unsent makes loadUnsentScorecards send the whole card again, answers
		// included.
		db().execSQL("UPDATE scorecard SET sent = 0 WHERE id = ?", new Object[] { answer.getScorecardId() });
	}

	public static ScorecardAnswer findScorecardAnswer(Scorecard sc, int indicatorId) {
		// null when the indicator is unanswered.
		return one(ScorecardAnswer.class, "SELECT * FROM scorecardanswer WHERE scorecardId = ? AND indicatorId = ?",
				sc.getId(), indicatorId);
	}

	public static List<Scorecard> loadUnsentScorecards() {
		// Unsent cards of every user and conference, oldest first.
		List<Scorecard> list = list(Scorecard.class, "SELECT * FROM scorecard WHERE sent = 0 ORDER BY id");
		for (Scorecard sc : list) {
			// One answer query per card.
			withAnswers(sc);
		}
		return list;
	}

	private static Scorecard withAnswers(Scorecard sc) {
		if (sc != null) {
			// The array holds the answers in indicator order and is empty, never null, when there
			// are none.
			sc.setAnswers(list(ScorecardAnswer.class, "SELECT * FROM scorecardanswer WHERE scorecardId = ? ORDER BY indicatorId",
					sc.getId()).toArray(new ScorecardAnswer[0]));
		}
		return sc;
	}

	// ---------------------------------------------------------------- announcements

	public static List<Announcement> loadAnnouncements() {
		// Newest update first; the id breaks ties.
		return list(Announcement.class, "SELECT * FROM announcement ORDER BY updateTime DESC, id DESC");
	}

	/** Unread announcements (status 0). */
	public static List<Announcement> loadNewAnnouncements() {
		// Newest update first.
		return list(Announcement.class, "SELECT * FROM announcement WHERE status = 0 ORDER BY updateTime DESC, id DESC");
	}

	public static void markAnnouncementRead(int announcementId) {
		// The read mark is local; saveAnnouncements keeps it.
		db().execSQL("UPDATE announcement SET status = 1 WHERE id = ?", new Object[] { announcementId });
	}

	/** A stored announcement keeps its local read mark. */
	public static void saveAnnouncements(List<Announcement> list) {
		// status is left out of the update only, so a new announcement is inserted with the status
		// it carries, and status -1 still deletes.
		save("announcement", list, new String[] { "status" }, "id");
	}

	// ---------------------------------------------------------------- chat

	/** The current user's chat groups. */
	public static List<Group> loadChatGroups() {
		// Groups of every type the user belongs to, with the latest message first.
		return list(Group.class, "SELECT * FROM groups WHERE id IN (SELECT groupId FROM groupmember WHERE memberUserId = ?)"
				+ " ORDER BY lastMsgTimeSecs DESC", userId());
	}

	public static Group loadChatGroup(int chatGroupId) {
		// null when the group is not stored.
		return one(Group.class, "SELECT * FROM groups WHERE id = ?", chatGroupId);
	}

	/** One row per chat group of the user, latest first; a one-to-one chat shows the other user. */
	public static List<ChatConversation> loadChatConversations(int userId) {
		// The member join holds only for one-to-one groups and skips the user, so userId and photo
		// are the other person's. For other group types the join finds nothing, and the NULL
		// columns leave those fields unset. GROUP BY g.id keeps one row per group. Arguments: the
		// one-to-one type, the user to skip, the user whose groups are listed.
		return list(ChatConversation.class, "SELECT g.*, m.memberUserId AS userId, u.photo AS photo FROM groups g"
				+ " LEFT JOIN groupmember m ON m.groupId = g.id AND g.type = ? AND m.memberUserId <> ?"
				+ " LEFT JOIN users u ON u.id = m.memberUserId"
				+ " WHERE g.id IN (SELECT groupId FROM groupmember WHERE memberUserId = ?) GROUP BY g.id"
				+ " ORDER BY g.lastMsgTimeSecs DESC", Constants.ONE2ONE_CHAT_GROUP, userId, userId);
	}

	/** Unread messages over the current user's chat groups. */
	public static int getNewMsgCount() {
		// With no groups SUM gives NULL, which getInt reads as 0.
		return count("SELECT SUM(newMsgs) FROM groups WHERE id IN (SELECT groupId FROM groupmember WHERE memberUserId = ?)",
				userId());
	}

	public static void resetChatGroupsLastMsgTime() {
		// Clears the last-message marks of every group.
		db().execSQL("UPDATE groups SET lastMsgTime = NULL, lastMsgTimeSecs = 0, since = NULL");
	}

	public static List<ChatMessages> loadChatMessages(int msgboardId) {
		// The board's messages in creation order; id breaks ties.
		return list(ChatMessages.class, "SELECT * FROM msg WHERE msgboardId = ? ORDER BY createTimeSecs, id", msgboardId);
	}

	public static List<String> getPreviousImages(ChatMessages msg) {
		// Image messages with a lower id than msg.
		return images(msg, "<");
	}

	public static List<String> getNextImages(ChatMessages msg) {
		// Image messages with a higher id than msg.
		return images(msg, ">");
	}

	/**
	 * Names of the images sent on the board before or after msg, in board order. A body
	 * "<img src='NAME'>" gives NAME, cut as FullImageActivity cuts the message's own body.
	 */
	private static List<String> images(ChatMessages msg, String side) {
		List<String> names = new ArrayList<String>();
		// side is only ever "<" or ">" from the two callers above. LIKE with IMG_TAG followed by
		// "%" keeps messages whose body starts with the tag.
		for (ChatMessages m : list(ChatMessages.class, "SELECT * FROM msg WHERE msgboardId = ? AND id " + side + " ?"
				+ " AND body LIKE ? ORDER BY id", msg.getMsgboardId(), msg.getId(), Constants.IMG_TAG + "%")) {
			// For the body "<img src='a.png'>" the first 10 characters ("<img src='") are cut,
			// leaving "a.png'>", and the next line cuts the trailing "'>" to give "a.png". Shorter
			// bodies are kept whole.
			String name = m.getBody().length() > 10 ? m.getBody().substring(10) : m.getBody();
			names.add(name.length() > 2 ? name.substring(0, name.length() - 2) : name);
		}
		return names;
	}

	public static void saveMsgs(List<Msg> list) {
		// Messages keyed by id.
		save("msg", list, "id");
	}

	public static void saveGroups(List<Group> list) {
		// Groups keyed by id.
		save("groups", list, "id");
	}

	public static void saveGroupMembers(List<GroupMember> list) {
		// Keyed by group and member, so one membership row per pair.
		save("groupmember", list, "groupId", "memberUserId");
	}

	public static void saveGroupPermissions(List<GroupPermission> list) {
		// One row per group, object type, object and action.
		save("grouppermission", list, "groupId", "objectType", "objectId", "action");
	}

	// ---------------------------------------------------------------- ads, maps, scores

	public static List<Advertisement> loadAdvertisementsByType(int type) {
		// Ads of one type, in id order.
		return list(Advertisement.class, "SELECT * FROM advertisement WHERE type = ? ORDER BY id", type);
	}

	/** Popovers shown on a tab: trigger is the tab index, below 0 on every tab. */
	public static List<Advertisement> loadAdvertisementsByType(int type, int tabIndex) {
		// For tab 2 this returns the ads with trigger 2 and those with trigger -1.
		return list(Advertisement.class, "SELECT * FROM advertisement WHERE type = ? AND (trigger = ? OR trigger < 0) ORDER BY id",
				type, tabIndex);
	}

	public static Advertisement loadAdvertisementById(int adId) {
		// null when the ad is not stored.
		return one(Advertisement.class, "SELECT * FROM advertisement WHERE id = ?", adId);
	}

	public static List<FloorMap> loadFloorMaps() {
		// All floor maps, in id order.
		return list(FloorMap.class, "SELECT * FROM floormap ORDER BY id");
	}

	public static FloorMap findFloormapById(int id) {
		return one(FloorMap.class, "SELECT * FROM floormap WHERE id = ?", id);
	}

	public static Location findLocationById(int locationId) {
		return one(Location.class, "SELECT * FROM location WHERE id = ?", locationId);
	}

	/** The address of the location's floor map. */
	public static String findMapAddressByLocationId(int locationId) {
		// null when the location or its floor map is not stored.
		FloorMap map = one(FloorMap.class, "SELECT f.* FROM location l JOIN floormap f ON f.id = l.floormapId WHERE l.id = ?",
				locationId);
		return map == null ? null : map.getAddress();
	}

	public static ScoreType getScoreType(int scoreTypeId) {
		// null when the score type is not stored.
		return one(ScoreType.class, "SELECT * FROM scoretype WHERE id = ?", scoreTypeId);
	}

	/** By name (last, first, middle) or by rank; search "" matches all. */
	public static List<ScoreValue> getTopScoreValues(int scoreTypeId, boolean sortByName, String search) {
		// u.* then v.*, so score values win on shared column names. An empty search drops the
		// clause and both nulls.
		return list(ScoreValue.class, "SELECT u.*, v.* FROM scorevalue v LEFT JOIN users u ON u.id = v.userId WHERE v.scoreTypeId = ?"
				+ (StringUtil.isEmpty(search) ? "" : " AND (u.firstName || ' ' || u.lastName LIKE ? OR u.organization LIKE ?)")
				+ (sortByName ? " ORDER BY u.lastName, u.firstName, u.middleName" : " ORDER BY v.rank, u.lastName"),
				scoreTypeId, like(search), like(search));
	}

	/** Replaces the stored values of the score type. */
	public static void saveScoreValues(int scoreTypeId, List<ScoreValue> list) {
		// All stored values of the type go first, so the keyed save below ends up inserting every
		// row; a null list only clears them.
		db().execSQL("DELETE FROM scorevalue WHERE scoreTypeId = ?", new Object[] { scoreTypeId });
		if (list != null) {
			for (ScoreValue value : list) {
				// The type id is forced onto each value because it is one of the save keys.
				value.setScoreTypeId(scoreTypeId);
			}
		}
		save("scorevalue", list, "scoreTypeId", "userId");
	}

	// ---------------------------------------------------------------- data set stores (DataLoader)

	public static void saveTocs(List<TOC> list) {
		// Table-of-contents rows keyed by id.
		save("toc", list, "id");
	}

	public static void saveMiscItems(List<MiscItem> list) {
		save("miscitem", list, "id");
	}

	public static void saveUsers(List<User> list) {
		// Users keyed by id.
		save("users", list, "id");
	}

	public static void saveAttendees(List<Attendee> list) {
		// Attendees are keyed by userId, matching how every attendee query joins them to users.
		save("attendee", list, "userId");
	}

	public static void saveExhibitors(List<Exhibitor> list) {
		save("exhibitor", list, "id");
	}

	public static void saveSessions(List<Session> list) {
		save("session", list, "id");
	}

	/** A stored presentation keeps its local download mark (timestamp). */
	public static void savePresentations(List<Presentation> list) {
		// timestamp is left out of the update only, so a re-downloaded presentation keeps its
		// local download mark.
		save("presentation", list, new String[] { "timestamp" }, "id");
	}

	public static void saveTalks(List<Talk> list) {
		save("talk", list, "id");
	}

	public static void saveTracks(List<TrackType> list) {
		save("track", list, "id");
	}

	public static void saveCategories(List<Category> list) {
		save("category", list, "id");
	}

	public static void saveCategoryTypes(List<CategoryType> list) {
		// Category types are keyed by their value.
		save("categorytype", list, "value");
	}

	public static void saveExhibitorCategories(List<ExhibitorCategory> list) {
		save("exhibitorcategory", list, "id");
	}

	public static void saveSessionCategories(List<SessionCategory> list) {
		save("sessioncategory", list, "id");
	}

	public static void saveLocations(List<Location> list) {
		save("location", list, "id");
	}

	public static void saveFloorMaps(List<FloorMap> list) {
		save("floormap", list, "id");
	}

	public static void saveAdvertisements(List<Advertisement> list) {
		save("advertisement", list, "id");
	}

	public static void saveInfodesks(List<InfoDesk> list) {
		save("infodesk", list, "id");
	}

	public static void saveInfoQnas(List<InfoQna> list) {
		save("infoqna", list, "id");
	}

	public static void saveBadges(List<Badges> list) {
		save("badges", list, "id");
	}

	public static void saveProducts(List<Product> list) {
		save("product", list, "id");
	}

	public static void saveExhibitorStaffs(List<ExhibitorStaff> list) {
		// Keyed by user and exhibitor, so one person may staff several exhibitors.
		save("exhibitorstaff", list, "userId", "exhibitorId");
	}

	public static void saveScoreTypes(List<ScoreType> list) {
		save("scoretype", list, "id");
	}

	public static void saveSessionReservations(List<SessionReservation> list) {
		// Keyed by sessionId, as in saveSessionReservation.
		save("sessionreservation", list, "sessionId");
	}

	public static void saveContacts(List<Contact> list) {
		// Keyed by owner and contact, one row per direction.
		save("contact", list, "userId", "contactUserId");
	}

	public static void saveConnRequests(List<ConnRequest> list) {
		// Keyed by the sender and recipient pair, so a later request between the same two users
		// replaces the stored one.
		save("connrequest", list, "fromUserId", "toUserId");
	}

	public static void saveQuestions(List<Question> list) {
		// Questions keyed by id.
		save("question", list, "id");
	}

	// ---------------------------------------------------------------- helpers

	private static int confId() {
		// 0 when no conference is set, so every query filtering on confId then matches only rows
		// stored under 0.
		return BaseActivity.conference == null ? 0 : BaseActivity.conference.getId();
	}

	private static int userId() {
		// 0 when no user is set.
		return BaseActivity.user == null ? 0 : BaseActivity.user.getId();
	}

	private static String searchSql(String column, String search) {
		// The clause brings one placeholder, which like(search) fills.
		return StringUtil.isEmpty(search) ? "" : " AND " + column + " LIKE ?";
	}

	/** A LIKE pattern for the search, or null (no argument) when there is none. */
	private static String like(String search) {
		// "ai" becomes "%ai%", matching the text anywhere in the column.
		return StringUtil.isEmpty(search) ? null : "%" + search + "%";
	}

	private static int count(String sql, Object... args) {
		// A query with no row gives 0.
		Cursor c = db().select(sql, strings(args));
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Query arguments as strings; a null argument stands for a placeholder left out of the SQL. */
	private static String[] strings(Object[] args) {
		// Dropping nulls keeps arguments in line with placeholders: (5, 7, null, "%x%") becomes
		// "5", "7", "%x%" for SQL whose optional clause was left out.
		List<String> list = new ArrayList<String>();
		for (Object arg : args) {
			if (arg != null) {
				list.add(arg.toString());
			}
		}
		return list.toArray(new String[0]);
	}

	private static <T> T one(Class<T> cls, String sql, Object... args) {
		// " LIMIT 1" is appended, so the SQL passed here must not already end in a LIMIT or a
		// semicolon.
		List<T> list = list(cls, sql + " LIMIT 1", args);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Rows as beans: each non-null column goes to the setter of the same name. */
	private static <T> List<T> list(Class<T> cls, String sql, Object... args) {
		List<T> list = new ArrayList<T>();
		// A failure while reading stops the loop; the error is logged and the rows read so far are
		// returned.
		Cursor c = db().select(sql, strings(args));
		try {
			while (c.moveToNext()) {
				// Every bean class read here needs a public no-argument constructor.
				T bean = cls.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// NULL columns are skipped, leaving the bean's default. When the row has two
					// columns of one name, the later one is set last and wins.
					Method setter = c.isNull(i) ? null : setter(cls, c.getColumnName(i));
					if (setter != null) {
						setter.invoke(bean, columnValue(c, i, setter.getParameterTypes()[0]));
					}
				}
				list.add(bean);
			}
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "list " + cls.getSimpleName() + ": " + e, e);
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Column "fromDateDate" looks for setFromDateDate and "booth_num" for setBooth_num. Only
	 * one-argument setters of the seven listed types qualify.
	 */
	private static Method setter(Class<?> cls, String column) {
		String key = cls.getName() + "." + column;
		if (!setters.containsKey(key)) {
			String name = "set" + Character.toUpperCase(column.charAt(0)) + column.substring(1);
			setters.put(key, null);
			// getMethods gives no set order, so with several qualifying overloads it is not fixed
			// which one is kept.
			for (Method m : cls.getMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == 1
						&& Arrays.asList(int.class, long.class, float.class, double.class, boolean.class, String.class, Date.class)
								.contains(m.getParameterTypes()[0])) {
					setters.put(key, m);
				}
			}
		}
		return setters.get(key);
	}

	private static Object columnValue(Cursor c, int i, Class<?> type) {
		// The column is read as the setter's parameter type, and SQLite converts stored text or
		// numbers to it.
		if (type == int.class) {
			return c.getInt(i);
		} else if (type == long.class) {
			return c.getLong(i);
		} else if (type == float.class) {
			return c.getFloat(i);
		} else if (type == double.class) {
			return c.getDouble(i);
		} else if (type == boolean.class) {
			// Any non-zero integer is true.
			return c.getInt(i) != 0;
		} else if (type == Date.class) {
			// A text that fits neither date pattern gives null.
			return parseDate(c.getString(i));
		}
		return c.getString(i);
	}

	/** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when neither. */
	private static Date parseDate(String text) {
		// A new formatter is made for each attempt, so none is shared between threads. The full
		// pattern is tried first; a date-only text fails it and matches the second. A null text
		// throws inside the try and gives null.
		for (String format : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (Exception e) {
			}
		}
		return null;
	}

	private static List<String> columns(String table) {
		List<String> columns = tableColumns.get(table);
		if (columns == null) {
			columns = new ArrayList<String>();
			Cursor c = db().select("PRAGMA table_info(" + table + ")");
			try {
				while (c.moveToNext()) {
					columns.add(c.getString(c.getColumnIndex("name")));
				}
			} finally {
				c.close();
			}
			tableColumns.put(table, columns);
		}
		return columns;
	}

	private static long save(String table, List<?> list, String... keys) {
		// No columns kept on update.
		return save(table, list, new String[0], keys);
	}

	/**
	 * Stores beans by their getters named like the table's columns: a row with the same keys is
	 * updated (leaving the columns to keep), else a row is inserted; status -1 deletes the row.
	 * Without keys every bean is inserted. Returns the row id of the last insert, or 0.
	 */
	private static long save(String table, List<?> list, String[] keep, String... keys) {
		long rowId = 0;
		if (list == null) {
			return rowId;
		}
		for (Object bean : list) {
			ContentValues values = new ContentValues();
			int status = 0;
			try {
				// Only public no-argument getters are read. getClass gives "class", which no table
				// has, so it is skipped.
				for (Method m : bean.getClass().getMethods()) {
					String name = m.getName();
					if (m.getParameterTypes().length > 0 || !(name.startsWith("get") || name.startsWith("is"))) {
						continue;
					}
					// getIsCurrent gives "isCurrent" and isNew gives "new".
					String prop = name.substring(name.startsWith("is") ? 2 : 3);
					if (prop.length() == 0) {
						continue;
					}
					prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
					Object value = m.invoke(bean);
					// status is read even when the table has no such column, so status -1 deletes
					// from any table saved with keys.
					if (prop.equals("status") && value instanceof Integer) {
						status = (Integer) value;
					}
					if (columns(table).contains(prop)) {
						if (value instanceof Date) {
							// Dates are written with their time, a form parseDate reads back.
							values.put(prop, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format((Date) value));
						} else if (value instanceof Boolean) {
							values.put(prop, ((Boolean) value) ? 1 : 0);
						} else if (value != null) {
							// Other values go in as text for SQLite to convert. Null values are
							// skipped, so an update never empties a column.
							values.put(prop, value.toString());
						}
					}
				}
			} catch (Exception e) {
				// A bean whose getters fail is skipped and the rest are still saved.
				Log.e(LOG_PREFIX_CONFPAL, "save " + table + ": " + e, e);
				continue;
			}
			// An id of 0 or less is no id: an inserted row gets one from the table, an updated row
			// keeps its own.
			if (values.containsKey("id") && values.getAsInteger("id") <= 0) {
				values.remove("id");
			}
			String where = "1 = 1";
			String[] args = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				where += " AND " + keys[i] + " = ?";
				// A key with no value binds "0"; a new bean with id 0 therefore matches no row and
				// is inserted.
				args[i] = values.containsKey(keys[i]) ? values.getAsString(keys[i]) : "0";
			}
			if (keys.length > 0 && status == -1) {
				// status -1 deletes the matching row and stores nothing.
				db().getDb().delete(table, where, args);
				continue;
			}
			// The copy leaves out the kept columns only for the update; an insert uses every
			// value, so a new row still gets them.
			ContentValues changes = new ContentValues(values);
			for (String column : keep) {
				changes.remove(column);
			}
			// No keys, or an update that touched no row, lead to an insert.
			if (keys.length == 0 || db().update(table, changes, where, args) == 0) {
				rowId = db().insert(table, values);
			} else if (values.containsKey("id")) {
				// After an update the bean's own id is returned when it has one; otherwise the
				// result of an earlier bean is kept.
				rowId = values.getAsLong("id");
			}
		}
		return rowId;
	}
}
