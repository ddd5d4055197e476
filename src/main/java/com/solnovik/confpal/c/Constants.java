/*
 * Holds the values the app's classes share: relative server paths, log and activity labels,
 * integer type codes, bit flags, setting key names, request codes and image sizes. Most paths end
 * in an open query parameter such as "confid=" or "userid=" and expect its value appended, and a
 * path is meant to follow a server root. SERVER_ROOT and the path fields are non-final statics, so
 * any class may reassign them, and the new value replaces the old one for every later reader.
 * getURL_PREFIX_DATA picks a data folder for the conference currently held in
 * BaseActivity.conference, and falls back to a prefix built once at class load from
 * ConfForApp.APP_KEYNAME.
 */
package com.solnovik.confpal.c;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.util.StringUtil;

public class Constants {

	/**
	 * Non-final, so it can be reassigned at run time; get_SERVER_ROOT hands out whatever value it
	 * holds at the moment of the call.
	 */
	public static String SERVER_ROOT = "https://www.event-server.example" ;

    public static final int ERROR_ID = -999;

    public static final String DB_NAME = "confpal.db";
    public static final int DB_UPGRADE_START_VERSION = 17;
    public static final int LOCAL_USER_ID = 0;

    /**
     * Spelled exactly as the standard HTTP method tokens, in upper case.
     */
    public static final String HTTPMETHOD_DELETE = "DELETE";
    public static final String HTTPMETHOD_GET = "GET";
    public static final String HTTPMETHOD_POST = "POST";

    /**
     * Built once, when the class is initialized, from ConfForApp.APP_KEYNAME with each space
     * replaced by "%20"; no other character is encoded. For a key name "My App" it becomes
     * "/data/My%20App/". getURL_PREFIX_DATA returns it only while no conference is set. This
     * class's own APP_KEYNAME field further down is a different constant and is not read here.
     */
    private static String URL_PREFIX_DATA = "/data/" + ConfForApp.APP_KEYNAME.replaceAll(" ", "%20") + "/";

    /**
     * PLATFORM_ANDROID_CODE is declared further down, but as a compile-time constant it is
     * inlined. This line therefore reads 2 rather than a default 0, and the path is
     * "/wsdatastatus.do?platform=2&confid=", still waiting for the conference id.
     */
    public static String URL_PREFIX_DATASTATUS =
            "/wsdatastatus.do?platform=" + Constants.PLATFORM_ANDROID_CODE + "&confid=";

    /**
     * Like most prefixes below, this ends with an open "confid=" parameter: appending an id of 12
     * gives "/wsconfig.do?confid=12". Any further parameter must then be joined with "&".
     */
    public static String URL_PREFIX_CONFIG = "/wsconfig.do?confid=";
    /**
     * Already carries an action parameter before confid, so the id still goes last: id 12 gives
     * "/wstalks.do?action=talks&confid=12".
     */
    public static String URL_PREFIX_TALK = "/wstalks.do?action=talks&confid=";
    /**
     * Same endpoint as URL_PREFIX_USER_ONE, which takes userid instead of confid.
     */
    public static String URL_PREFIX_USER = "/wsusers.do?confid=";
    public static String URL_PREFIX_SESSION = "/wssessions.do?confid=";
    public static String URL_PREFIX_SLIDE = "/wsslides.do?confid=";
    public static String URL_PREFIX_CATEGORIES = "/wscategory.do?confid=";
    public static String URL_PREFIX_EXHICATEGORY = "/wsexhicategory.do?confid=";
    public static String URL_PREFIX_SLOTS = "/wsslot.do?confid=";
    public static String URL_PREFIX_FLOORMAPS = "/wsfloormaps.do?confid=";
    public static String URL_PREFIX_SHAKERS = "/wsshakers.do?confid=";
    public static String URL_PREFIX_LOCATION = "/wslocations.do?confid=";
    public static String URL_PREFIX_TRACK = "/wstracks.do?confid=";
    public static String URL_PREFIX_SESSIONCATEGORY = "/wssessioncategory.do?confid=";
    public static String URL_PREFIX_TRACKTYPES = "/wstracktype.do?confid=";
    public static String URL_PREFIX_CATEGORYTYPES = "/wscategorytype.do?confid=";
    public static String URL_PREFIX_FUNCTION = "/wsfunction.do?confid=";
    public static String URL_PREFIX_SPONSORLEVEL = "/wssponsorlevels.do?confid=";
    public static String URL_PREFIX_INFODESKS = "/wsinfodesk.do?confid=";
    public static String URL_PREFIX_INFOQNAS = "/wsinfoqna.do?confid=";
    public static String URL_PREFIX_ATTENDEE_BADGES = "/wsattendeebadge.do?confid=";
	public static String URL_PREFIX_SURVEYS = "/wssurveys.do?confid=";
    /**
     * Also takes the platform code inlined as 2, giving "/wsmiscitems.do?platform=2&confid=".
     */
    public static String URL_PREFIX_MISCITEMS = "/wsmiscitems.do?platform="
			+ Constants.PLATFORM_ANDROID_CODE + "&confid=";
	public static String URL_PREFIX_ANNOUNCEMENTS = "/wsannouncements.do?confid=";
	/**
	 * Contacts and the connection request list are keyed by a user id rather than a conference id;
	 * the request list takes it as touserid.
	 */
	public static String URL_PREFIX_CONTACTS = "/wscontacts.do?userid=";
	public static String URL_PREFIX_CONN_REQUESTS = "/wsconnrequest.do?action=list&touserid=";
    public static String URL_PREFIX_FILE_IMAGES = "/wsgetimage.do?confid=";
    /**
     * Holds the same text as URL_PREFIX_ATTACHMENT, so either name builds the same request.
     */
    public static String URL_PREFIX_FILE_SLIDES = "/wsattachment.do?confid=";
    /**
     * Same endpoint as URL_PREFIX_USERPHOTO_SEND, which adds action=upload before the user id.
     */
    public static String URL_PREFIX_FILE_USERPHOTO = "/wsusericon.do?userid=";
	public static String URL_PREFIX_USER_ONE = "/wsusers.do?userid=";
    /**
     * Ends at the path with no "?", so any query text appended here must begin with one.
     */
    public static String URL_PREFIX_SEND_SCORECARD = "/wsscorecard.do";
    public static String URL_PREFIX_PRODUCT_ATTACHMENT = "/wsproductattachment.do?confid=";
    public static String URL_PREFIX_ATTACHMENT = "/wsattachment.do?confid=";
    
    /**
     * Ends right after "?", so parameters are appended as name=value pairs, the first without a
     * leading "&".
     */
    public static String URL_PREFIX_APP_SETTINGS = "/wsapp.do?";
    public static String URL_PREFIX_TOC = "/wstoc.do?&confid=";
    public static String URL_PREFIX_WSDATA = "/wsdata.do?confid=";
    public static String URL_PREFIX_SPLASH = "/wssplash.do?confid=";
    public static String URL_PREFIX_ADVERTISEMENT = "/wsad.do?confid=";
    public static String URL_PREFIX_IMAGE = "/wsimage.do?confid=";
    public static String URL_PREFIX_PRESENTATION = "/wspresentation.do?confid=";
    
    public static String URL_PREFIX_PRODUCTS = "/wsproduct.do?confid=";
    // Product photo and logo
    public static String URL_PREFIX_PRODUCT_PHOTO = "/wsproductlogo.do?productid=";
    public static String URL_PREFIX_WSPOSTINFO = "/wspostinfo.do?confid=";
    public static String URL_PREFIX_SEND_LOG = "/wslog.do?confid=";
    public static String URL_PREFIX_LOAD_QUESTIONS = "/wsquestions.do?confid=";
    public static String URL_PREFIX_SEND_QUESTION = "/wssendquestion.do?confid=";
    public static String URL_PREFIX_SEND_CAPTURED_DATA = "/wssavecapture.do?";
    /**
     * The three connection request paths share one endpoint and differ only in the action value
     * (req, connect, ignore) placed before confid.
     */
    public static String URL_PREFIX_SEND_CONN_REQUEST =
			"/wssendconnreq.do?action=req&confid=";
    public static String URL_PREFIX_SEND_CONN_REQUEST_CONNECT =
		"/wssendconnreq.do?action=connect&confid=";
    public static String URL_PREFIX_SEND_CONN_REQUEST_IGNORE =
			"/wssendconnreq.do?action=ignore&confid=";
    public static String URL_PREFIX_LOAD_SURVEYS = "/wsconfsurvey.do?confid=";
    public static String URL_PREFIX_LOAD_SESSION_RESERVATIONS =
			"/wssessionreservations.do?confid=";
	/**
	 * Like URL_PREFIX_SEND_SCORECARD, this and the next path end with no "?", so query text must
	 * bring its own.
	 */
	public static String URL_PREFIX_LOAD_RESERVATIONS = "/wsreservation.do";
    public static String URL_PREFIX_GEN_QRCODE = "/wsqrcode.do";
	public static String URL_PREFIX_SIGN_UP = "/wssignup.do?confid=";
	public static String URL_PREFIX_LOGIN = "/wslogin.do?";
	public static String URL_PREFIX_FACEBOOK_SIGNUP = "/wssignupfb.do?confid=";
	public static String URL_PREFIX_USERPROFILE = "/wsuserprofile.do?userid=";
	/**
	 * Ends with "?" so a SESSION_RESERVATION_ fragment can follow directly: with
	 * SESSION_RESERVATION_RESERVE the result is "/wssessionreservation.do?action=reserve".
	 */
	public static String URL_PREFIX_SEND_SESSION_RESERVATION =
			"/wssessionreservation.do?";
	public static String URL_PREFIX_USERPHOTO_SEND = "/wsusericon.do?action=upload&userid=";
	public static String URL_PREFIX_CONFERENCE = "/wsconference.do";
	public static String URL_PREFIX_SEND_PASSWORD = "/wspassword.do?";
	public static String URL_PREFIX_CHANGE_PWD = "/wschangepwd.do?";
    /**
     * GROUPS and GROUP_PERMISSIONS end with confid=, while GROUP_MEMBER ends with "?" and takes
     * all its parameters from the caller.
     */
    public static String URL_PREFIX_GROUPS = "/wsgroups.do?confid=";
    public static String URL_PREFIX_GROUP_PERMISSIONS =
			"/wsgroupperms.do?confid=";
    public static String URL_PREFIX_GROUP_MEMBER = "/wsgroupmember.do?";
    /**
     * Both chat group paths use one endpoint and end with confid=; they differ in action, and the
     * create path also fixes type=one2one.
     */
    public static String URL_PREFIX_GET_CHAT_GROUPS =
			"/wschatgroup.do?action=get&confid=";
    public static String URL_PREFIX_CREATE_ONE_2_ONE_CHAT =
			"/wschatgroup.do?action=create&type=one2one&confid=";
    /**
     * The chat message paths end after their action value, so every further parameter needs a
     * leading "&".
     */
    public static String URL_PREFIX_ADD_CHAT_MSG = "/wschatmsg.do?action=add";
    public static String URL_PREFIX_GET_CHAT_MSGS = "/wschatmsg.do?action=get";
	/**
	 * Ends with an open type= parameter, as URL_PREFIX_SYNC_NOTE does, so the type value is
	 * appended before any other parameter.
	 */
	public static String URL_PREFIX_TOP_SCORES = "/wstopscores.do?type=";
	/**
	 * The three favorite sync paths differ only in the endpoint name, and each ends with userid=,
	 * so the user id is appended directly.
	 */
	public static String URL_PREFIX_SYNC_FAVOSESSION = "/wssyncfavosession.do?userid=";
	public static String URL_PREFIX_SYNC_FAVOEXHIBITOR = "/wssyncfavoexhibitor.do?userid=";
	public static String URL_PREFIX_SYNC_FAVOPEOPLE = "/wssyncfavopeople.do?userid=";
	public static String URL_PREFIX_SYNC_NOTE = "/wssyncnote.do?type=";
    public static String URL_PREFIX_USER_SCORES = "/wsuserscores.do?confid=";
    public static String URL_PREFIX_PUSH_TOKEN = "/wssendtoken.do?";
    public static String URL_PREFIX_LOGIN_HELP = "/wsloginhelp.do?";
    public static String URL_PREFIX_RECALL_MSG = "/wsrecallmsg.do?";
    public static String URL_PREFIX_REPORT_MSG = "/wsreportmsg.do?";
    public static String URL_PREFIX_REMOVE_USER = "/wsremoveuser.do?";
    /**
     * These four paths each end in confid=; ATTENDEES and ATTENDEE differ only by the plural in
     * the endpoint name.
     */
    public static String URL_PREFIX_EXHIBITORS = "/wsexhibitors.do?confid=";
    public static String URL_PREFIX_ATTENDEES = "/wsattendees.do?confid=";
    public static String URL_PREFIX_ATTENDEE = "/wsattendee.do?confid=";
    public static String URL_PREFIX_EXHIBITOR_STAFFS = "/wsexhibitorstaff.do?confid=";
    public static String URL_PREFIX_SCORE_TYPES = "/wsscoretypes.do?confid=";
    public static String URL_PREFIX_SEND_ACTIVITY_LOG = "/wslbactivitylog.do?&confid=";

    // Used for logging
	public static final String LOG_CREATE_ACCOUNT = "create account";
	/**
	 * Each LOG_ label below is a distinct readable phrase, often with spaces, so two events can be
	 * told apart by text equality alone.
	 */
	public static final String LOG_LOGIN = "login";
	public static final String LOG_AUTOLOGIN = "autologin";
	public static final String LOG_PASSWORD_CHANGED = "pwd changed";
	public final static String LOG_SWITCH_CONFERENCE_CLICK = "switch conference";
	public static final String LOG_CHANGE_ORG = "change org";
	public static final String LOG_REMOVE_USER = "remove user";
	public static final String LOG_SETTINGS_PROFILE_PHOTO_ADDED = "profile photo added";
	public static final String LOG_SETTINGS_PROFILE_CLICK = "profile click";
	public static final String LOG_SETTINGS_PROFILE_UPDATED = "profile updated";
	public static final String LOG_SETTINGS_PREFERENCE_CHANGED = "pref changed";
	public static final String LOG_SETTINGS_CHANGE_PWD_CLICK = "change pwd click";
	public static final String LOG_SETTINGS_LOGOUT_CLICK = "logout click";
	public static final String LOG_APP_START = "app start";
	public final static String LOG_TAB_CLICK = "tab click";
	public final static String LOG_AD_DISPLAY = "ad display";
	public final static String LOG_AD_CLICK = "ad click";
	public final static String LOG_AD_DISMISS = "ad dismiss";
	public final static String LOG_SPLASH_DISPLAY = "splash display";
	public final static String LOG_SPLASH_CLICK = "splash click";
	public final static String LOG_SPLASH_DISMISS = "splash dismiss";
	public static final String LOG_HOME_VIEW_CLICK = "home click";
	public static final String LOG_ANNOUNCEMENT_VIEW = "announcement view";
	public static final String LOG_ANNOUNCEMENT_CLICK = "announcement click";
	public static final String LOG_ATTENDEES_VIEW = "attendees";
	public static final String LOG_EXHIBITORS_VIEW = "exhibitors";
	public static final String LOG_EXHIBITOR_VIEW = "exhibitor view";
	public static final String LOG_PROGRAM_VIEW = "program view";
	public static final String LOG_PROGRAM_TRACK_CLICK = "program track click";
	public static final String LOG_PROGRAM_CATEGORY_CLICK = "program category click";
	public static final String LOG_PROGRAM_CLICK = "program click";
	public static final String LOG_CHAT_IMAGE_ADDED = "chat image added";
	public static final String LOG_CHAT_MSG_ADDED = "chat msg added";
	public static final String LOG_CONN_REQUEST_SENT = "conn request sent";
	public static final String LOG_CONN_REQUEST_ACCEPTED = "conn request accepted";
	public static final String LOG_TRACK_LIST_VIEW = "track list";
	public static final String LOG_CATEGORY_LIST_VIEW = "category list";
	public static final String LOG_SHARE_ON_FACEBOOK = "share on facebook";
    public static final String LOG_SHARE_ON_TWITTER = "share on X";
	public static final String LOG_ATTENDEE_DETAIL = "attendee detail";
	public static final String LOG_SESSION_DETAIL = "session detail";
	public static final String LOG_SLIDE_DOWNLOAD = "slide download";
	public static final String LOG_PRODUCT_SLIDE_DOWNLOAD = "product slide download";
	public static final String LOG_PRODUCT_VIEW = "product view";
	public static final String LOG_SESSION_CHECKIN = "session checkin";
	public static final String LOG_SESSION_RESERVATION = "session reservation";
	public static final String LOG_EXHIBITOR_CHECKIN = "exhibitor checkin";
	public static final String LOG_NOTE_SAVED = "note saved";
	public static final String LOG_REPORT_MESSAGE = "report message";
	public static final String LOG_RECALL_MESSAGE = "recall message";
	public static final String LOG_QR_SCANNED = "qr scanned";
    public static final String LOG_DEVICE_TOKEN = "send device token";
    public static final String LOG_ADD_TO_SCHEDULE = "add to schedule";
    public static final String LOG_ADD_PRESENTATION_TO_SCHEDULE = "add presentation to schedule";
	public static final String LOG_SURVEY_SUBMISSION = "survey submission";
	public static final String LOG_ATTENDEE_SEARCH = "attendee search";
	public static final String LOG_EXHIBITOR_SEARCH = "exhibitor search";
	public static final String LOG_SLIDE_SEARCH = "slide search";
	public static final String LOG_TRACK_SEARCH = "track search";
	public static final String LOG_CATEGORY_SEARCH = "category search";
	public static final String LOG_ASK_QUESTION_IN_SESSION = "ask question";
	public static final String LOG_FAVORITE_EXHIBITOR = "favorite exhibitor";
    public static final String LOG_GAMER_ATTENDEE_SEARCH = "gamer attendee search";
	public static final String LOG_LEADERBOARD = "leaderboard";
	/**
	 * ACTIVITY_ codes come in pairs where the removing code is the adding code with a trailing
	 * "-", as in "sessioncheckin" and "sessioncheckin-"; stripping one trailing "-" gives back the
	 * base code.
	 */
	public static final String ACTIVITY_DOWNLOAD_PRESENTATION = "dlpresentation";
	public static final String ACTIVITY_DOWNLOAD_PRODUCT_INFO = "dlproduct";
    public static final String ACTIVITY_EXHIBITOR_CHECK_IN_ADD = "exhibitorcheckin";
    public static final String ACTIVITY_EXHIBITOR_CHECK_IN_REMOVE = "exhibitorcheckin-";
    public static final String ACTIVITY_SESSION_CHECKIN = "sessioncheckin";
    public static final String ACTIVITY_SESSION_CHECKOUT = "sessioncheckin-";
    public static final String ACTIVITY_CONF_CHECKIN = "confcheckin";
    public static final String ACTIVITY_CONF_CHECKOUT = "confcheckin-";
	public static final String ACTIVITY_SESSION_RESERVATION_ADD = "sessionreservation";
	public static final String ACTIVITY_SESSION_RESERVATION_REMOVE = "sessionreservation-";

    public static final String ACTIVITY_SESSION_SCHEDULE_ADD = "sessionschedule";
    public static final String ACTIVITY_SESSION_SCHEDULE_REMOVE = "sessionschedule-";
    public static final String ACTIVITY_PRESENTATION_SCHEDULE_ADD =
			"presentationchedule";
    public static final String ACTIVITY_PRESENTATION_SCHEDULE_REMOVE =
			"presentationchedule-";

    public static final String ACTIVITY_SESSION_NOTE_ADD = "sessionnote";
    public static final String ACTIVITY_SESSION_NOTE_REMOVE = "sessionnote-";
    public static final String ACTIVITY_EXHIBITOR_NOTE_ADD = "exhibitornote";
    public static final String ACTIVITY_EXHIBITOR_NOTE_REMOVE = "exhibitornote-";
    public static final String ACTIVITY_ATTENDEE_NOTE_ADD = "attendeenote";
    public static final String ACTIVITY_ATTENDEE_NOTE_REMOVE = "attendeenote-";
    public static final String ACTIVITY_PRESENTATION_NOTE_ADD = "presentationnote";
    public static final String ACTIVITY_PRESENTATION_NOTE_REMOVE = "presentationnote-";

	/**
	 * The codes from here on have no "-" counterpart, except the favorite exhibitor pair and the
	 * two public chat pairs.
	 */
	public static final String ACTIVITY_PROFILE_PHOTO = "profilephoto";
	public static final String ACTIVITY_ASK_QUESTION = "askquestion";
	public static final String ACTIVITY_SURVEY_SUBMISSION = "surveysubmit";
	public static final String ACTIVITY_FAVORITE_EXHIBITOR = "favexhibitor";
	public static final String ACTIVITY_FAVORITE_EXHIBITOR_REMOVE = "favexhibitor-";
	public static final String ACTIVITY_QR_SCAN_SESSION = "qrsession";
	public static final String ACTIVITY_QR_SCAN_ATTENDEE= "qrattendee";
	public static final String ACTIVITY_QR_SCAN_CONFERENCE = "qrconference";
	public static final String ACTIVITY_QR_SCAN_EXHIBITOR = "qrexhibitor";
	public static final String ACTIVITY_QR_SCAN_GENERAL = "qrgeneral";
	public static final String ACTIVITY_CONNECTION_ACCEPTED = "connection";
	public static final String ACTIVITY_PUBLIC_CHAT_MSG = "pubchatmsg";
	public static final String ACTIVITY_PUBLIC_CHAT_MSG_REMOVED = "pubchatmsg-";
	public static final String ACTIVITY_PUBLIC_CHAT_IMAGE = "pubchatimage";
	public static final String ACTIVITY_PUBLIC_CHAT_IMAGE_REMOVED = "pubchatimage-";

    //activity log end
	
	public static final String IMG_TAG = "<img src=";
	/**
	 * Written as name=value fragments with no leading separator, ready to be joined into a query
	 * string with "&" or "?".
	 */
	public static final String IMAGE_TYPE_CHATIMAGE = "type=chatimage";
	public static final String IMAGE_THUMB_NAIL = "tn=1";
	public static final String MY_CALENDAR_ACCOUNT_NAME = "AgendaPop";
	
	// Indicate which object a TOC is going to show 
	public final static int TOC_OBJECT_ON_HOME = 0;
	/**
	 * TOC_OBJECT codes run 0 to 3. BOTH has its own value 2 rather than HOME | ATTENDEE, which
	 * would be 0 | 1 = 1.
	 */
	public final static int TOC_OBJECT_ON_ATTENDEE = 1;
	public final static int TOC_OBJECT_ON_BOTH = 2;
	public final static int TOC_OBJECT_ON_NOTHING = 3;
	
	// TOC shows what kind of objects
	public final static int TOC_TYPE_WEBPAGE = 0;
	/**
	 * TOC_TYPE codes run 0 to 22 with 7 absent from this list.
	 */
	public final static int TOC_TYPE_SPONSOR = 1;
	public final static int TOC_TYPE_SPEAKER = 2;
	public final static int TOC_TYPE_PDF = 3;
	public final static int TOC_TYPE_ADVERTISEMENT = 4;
    public final static int TOC_TYPE_VENDORS = 5;
	public final static int TOC_TYPE_VIDEO = 6;
	public final static int TOC_TYPE_TABS = 8;
	public final static int TOC_TYPE_MAPS = 9;
	public final static int TOC_TYPE_SPONSORAD = 10;
    public final static int TOC_TYPE_SESSIONS = 11;
	public final static int TOC_TYPE_NAVIGATION = 12;
	public final static int TOC_TYPE_AD_HOC_SURVEY = 13;
	public final static int TOC_TYPE_CONFERENCE_CHECKIN = 14;
    public final static int TOC_TYPE_CONFERENCE_RSVP = 15;
    public final static int TOC_TYPE_ATTENDEE_QUERY = 16;
    public final static int TOC_TYPE_EXHIBITOR_QUERY = 17;
    public final static int TOC_TYPE_FEED_GROUP = 18;
    public final static int TOC_TYPE_RICHTEXT = 19;
    public final static int TOC_TYPE_GROUP_CHAT = 20;
	public final static int TOC_TYPE_CHAT_LIST = 21;
    public final static int TOC_TYPE_GAME = 22;

    // Action types
    public static final int ACTION_FAVORITE = 1;
    /**
     * Sequential codes 1 to 16, not bit values: 3 here is EMAIL, not FAVORITE | NOTE.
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
    public static final int ACTION_CHAT = 12;
    public static final int ACTION_EXPORT_CONTACT = 13;
    public static final int ACTION_CHECKIN = 14;
    public static final int ACTION_NAVIGATION = 15;
    public static final int ACTION_RESERVE = 16;

    // Conference list types
    public static final int OTHER_CONFERENCE_LIST = 0;
    /**
     * NEW_ACTIVE (3) happens to equal NEW | ACTIVE (1 | 2), but ALL is 4 rather than 7, so these
     * are separate codes and not masks.
     */
    public static final int NEW_CONFERENCE_LIST = 1;
    public static final int ACTIVE_CONFERENCE_LIST = 2;
    public static final int NEW_ACTIVE_CONFERENCE_LIST = 3;
    public static final int ALL_CONFERENCE_LIST = 4;
    
	public final static int SELF_SCAN = 0;
	/**
	 * OBJ_TYPE codes run 1 to 9, and SELF_SCAN takes 0.
	 */
	public final static int OBJ_TYPE_SESSION = 1;
	public final static int OBJ_TYPE_SPEAKER = 2;
	public final static int OBJ_TYPE_EXHIBIT = 3;
	public final static int OBJ_TYPE_CONFERENCE = 4;
	public final static int OBJ_TYPE_PRESENTATION = 5;
	public final static int OBJ_TYPE_COURSE = 6;
	public final static int OBJ_TYPE_TRACK = 7;
	public final static int OBJ_TYPE_AD_HOC_SURVEY = 8;
    public final static int OBJ_TYPE_PRESENTATION_SLIDE = 9;

	public static final int CAPTURE_TYPE_SELF = 0;
	/**
	 * CAPTURE_TYPE codes 0 to 3 and 5 to 7 carry the same numbers as SELF_SCAN and the OBJ_TYPE
	 * code of the same name. At 4 this list has GENERAL, where OBJ_TYPE has CONFERENCE.
	 */
	public static final int CAPTURE_TYPE_SESSION = 1;
	public static final int CAPTURE_TYPE_SPEAKER = 2;
	public static final int CAPTURE_TYPE_EXHIBITOR = 3;
	public static final int CAPTURE_TYPE_GENERAL = 4;
    public static final int CAPTURE_TYPE_PRESENTATION = 5;
    public static final int CAPTURE_TYPE_COURSE = 6;
	public static final int CAPTURE_TYPE_TRACK = 7;
    public static final int CAPTURE_TYPE_USER = 8;
    public static final int CAPTURE_TYPE_QRCODE = 9;
	/**
	 * Equal to CAPTURE_TYPE_GENERAL (4) and to OBJ_TYPE_CONFERENCE. A switch cannot list both
	 * CAPTURE_TYPE_GENERAL and this as case labels, because Java rejects duplicate constant
	 * labels.
	 */
	public static final int CAPTURE_TYPE_CONFERENCE = 4;
    public static final int CAPTURE_ID_UNKNOWN = 0;
	public static final String CAPTURE_METHOD_SCAN = "scan";
	
    /**
     * Consecutive codes 0 to 6, one for each reply shape named by the constants.
     */
    public static final int JSON_RESPONSE_RAW = 0;
    public static final int JSON_RESPONSE_GENERAL_ARRAY = 1;
    public static final int JSON_RESPONSE_STRING = 2;
    public static final int JSON_RESPONSE_OBJECT = 3;
    public static final int JSON_RESPONSE_LOGIN_RESULT = 4;
    public static final int JSON_RESPONSE_ONE_OBJECT = 5;
    public static final int JSON_RESPONSE_CREATE_ACCOUNT_RESULT = 6;
	
	/**
	 * As a compile-time constant it is inlined wherever it is used, including the two paths built
	 * above. Any class that reads it must be recompiled to see a new value.
	 */
	public static final int PLATFORM_ANDROID_CODE = 2;
	
	/**
	 * Returns "/data/<dir>/" for the conference in BaseActivity.conference, reading that shared
	 * static on each call, so the result follows whichever conference is current. The dir is the
	 * conference's cid, or its name when StringUtil.isEmpty reports the cid as empty, and only
	 * spaces become "%20". A cid of "Expo Fall" gives "/data/Expo%20Fall/". With no conference
	 * set, it returns the prefix built from ConfForApp.APP_KEYNAME at class load.
	 */
	public static String getURL_PREFIX_DATA() {
		String prefixPath = URL_PREFIX_DATA;

		if (BaseActivity.conference != null) {
			String confBaseDir = BaseActivity.conference.getCid();
			if (StringUtil.isEmpty(confBaseDir)) {
				// replaceAll below is called on whatever value this step leaves, so the value
				// picked must not be null.
				confBaseDir = BaseActivity.conference.getName();
			}

			// replaceAll takes a regular expression, and a single space has no special meaning in
			// one, so every space is replaced literally.
			prefixPath = "/data/" + confBaseDir.replaceAll(" ", "%20") + "/";
		}
		return prefixPath;
	}
	
	public static final int CHECK_INTO_SESSION = 1;
	public static final int CHECK_IN_WITH_EXHIBITOR = 2;
	

	/**
	 * MY_GROUPS uses -1, so it stays apart from ALL_GROUPS and from every non-negative value.
	 */
	public static final int ALL_GROUPS = 0;
    public static final int MY_GROUPS = -1;

	/**
	 * Same text as STORED_DB_VERSION, so both names address the same key.
	 */
	public static final String kDBVersion = "db_version";
	/**
	 * Same text as LATEST_CONFERENCE_ID.
	 */
	public static final String kLatestConfId = "kLatestconfId";
	public static final String kSplash = "kSplash";
	public static final String keyRootResp = "response";
	public static final String keyRootAck = "ack";
	public static final String keyAction = "action";
	public static final String keyResult = "result";
	public static final String keyMessage = "message";
	public static final String keySessionReserve = "sessionReservationCounter";
    public static final String keyRootException = "exception";

	/**
	 * The numbers do not follow declaration order: CANCELED is 0, RESERVED 1 and COMPLETED 2.
	 */
	public static final int RS_RESERVED = 1;
	public static final int RS_CANCELED = 0;
	public static final int RS_COMPLETED = 2;

	 /**
	  * TS_ID codes run from 100 to 142 with no gap and no repeat. TS_ID_NO_NEED uses -1, outside
	  * that range.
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
	public static final int TS_ID_TRACK = 112;
	public static final int TS_ID_TALK = 113; 
  	public static final int TS_ID_FLOORMAPS = 114; 
  	public static final int TS_ID_LOCATION = 115;
  	public static final int TS_ID_ADVERTISEMENT = 116;
  	public static final int TS_ID_CATEGORIES = 117;
    public static final int TS_ID_EXHICATEGORY = 118;

	public static final int TS_ID_SESSIONCATEGORY = 119;
	public static final int TS_ID_CATEGORYTYPES = 120;

    public static final int TS_ID_FUNCTION = 121;
    public static final int TS_ID_TRACKTYPES = 122;
    public static final int TS_ID_MISCITEMS = 123;
	public static final int TS_ID_ANNOUNCEMENTS = 124;
	public static final int TS_ID_CONTACTS = 125;
    public static final int TS_ID_CONN_REQUESTS = 126;
    public static final int TS_ID_CONFIG = 127;
    public static final int TS_ID_TOC = 128;
    public static final int TS_ID_SYNC_FAVOSESSION = 129;
    public static final int TS_ID_SYNC_FAVOEXHIBITOR = 130;
    public static final int TS_ID_SYNC_FAVOPEOPLE = 131;
    public static final int TS_ID_SYNC_NOTE = 132;
    public static final int TS_ID_PRODUCTS = 133;

    public static final int TS_ID_ATTACHMENT = 134;
    public static final int TS_ID_SURVEY_MAPPING = 135;
    public static final int TS_ID_EXHIBITOR_STAFFS = 136;
    public static final int TS_ID_DATASTATUS = 137;
    public static final int TS_ID_GROUPS = 138;
    public static final int TS_ID_GROUP_MEMBER = 139;
    public static final int TS_ID_GROUP_PERMISSIONS = 140;
    public static final int TS_ID_SCORE_TYPES = 141;
    public static final int TS_ID_SESSION_RESERVATION = 142;
    public static final int TS_ID_NO_NEED = -1;

	/**
	 * Single-bit masks that combine with bitwise OR: READ | DOWNLOAD is 0x09, and a bit is tested
	 * with (value & ACTION_TYPE_DOWNLOAD) != 0. SEND takes 0x80, between UNBOOK (0x40) and
	 * PERMIT_DOWNLOAD (0x100), so all nine masks use different bits.
	 */
	public static final int ACTION_TYPE_READ = 0x01;
	public static final int ACTION_TYPE_WRITE = 0x02;
	public static final int ACTION_TYPE_DELETE = 0x04;
	public static final int ACTION_TYPE_DOWNLOAD = 0x08;
    public static final int ACTION_TYPE_UPLOAD = 0x10;
    public static final int ACTION_TYPE_BOOK = 0x20;
    public static final int ACTION_TYPE_UNBOOK = 0x40;
    public static final int ACTION_TYPE_PERMIT_DOWNLOAD = 0x100;

    public static final int ACTION_TYPE_SEND = 0x80;
	
	public static final String TOKEN_REGISTRATION_UPDATE = "update";
	
	public static final String STORED_DB_VERSION = "db_version";
	
	/**
	 * Non-final query fragments. Each fits after a path that ends in "?", such as
	 * URL_PREFIX_SEND_SESSION_RESERVATION.
	 */
	public static String SESSION_RESERVATION_UNRESERVE = "action=unreserve";
	public static String SESSION_RESERVATION_RESERVE = "action=reserve";
	public static String SESSION_RESERVATION_GET = "action=get";

	/**
	 * Only the key text "kAppKeyName". It is separate from the ConfForApp.APP_KEYNAME value used
	 * to build URL_PREFIX_DATA.
	 */
	public static final String APP_KEYNAME = "kAppKeyName"; 
	public static final String S_CONFERENCE_NAME_KEY = "conferenceName";

	public static final String S_ORGANIZATION_NAME_KEY = "organizerName";
	public static final String S_IP_SERVER_KEY = "ipServer";
	public final static String S_SPLASH_SCREEN_ADS_NUM_KEY = "splashScreenAds";
    public final static String S_AD_DISPLAY_SECONDS_POPOVER_KEY = "adDisplaySeconds";
	public final static String SPLASH_DISPLAY_SECONDS = "splashDisplaySeconds";
	public final static String S_SUPPORT_MESSAGING_KEY =  "supportMessaging";
	public final static String S_SUPPORT_IMAGES_IN_CHAT =  "supportImagesInChat";
	public final static String S_SUPPORT_CHECKIN = "supportCheckIn";
	public final static String S_SUPPORT_QR_CODE =  "supportQRCode";
	public final static String S_SUPPORT_LOGIN_HELP =  "supportLoginHelp";
	public final static String S_SUPPORT_CREATE_ACCOUNT =  "supportCreateAccount";
	public final static String S_SUPPORT_FACEBOOK_LOGIN =  "supportFacebookLogin";
    public final static String S_SLIDE_DOWNLOAD_NEED_LOGIN = "slideDownloadNeedLogin";
    public final static String S_ALL_TRACKS_LABEL = "allTracksLabel";
    public final static String S_ALL_COMPANIES_CALLED = "allCompaniesLabel";
    public final static String S_ALL_ATTENDEES_CALLED = "allAttendeesLabel";
    public final static String ANNOUNCMENT_NOTIFICATION_LOADED = "kAnnouncementsLoaded";
    public final static String CHATMESSAGE_NOTIFICATION_LOADED = "kChatMessagesLoaded";
    public final static String CONNREQUEST_NOTIFICATION_LOADED = "kConnRequestsLoaded";
    public final static String DEVICE_ID = "kDeviceId";
    public final static String PUSH_TOKEN = "kPushToken";
    public final static String S_CONF_LABEL = "confLabel";
    public static final String COLOR_ALL_TRACKS_COLOR = "allTracksColor";
    public static final String COLOR_BAR_TINT_COLOR = "barTintColor";
    public static final String COLOR_TINT_COLOR = "tintColor";
    public static final String COLOR_TITLE_TEXT_COLOR = "titleColor";
    public static final String COLOR_TAB_BAR_BACKGROUND_COLOR = "tabBarBgColor";
    public static final String COLOR_TITLE_BAR_COLOR = "titleBarColor";
    public static final String COLOR_TAB_BAR_COLOR = "tabBarColor";

    public final static String S_APP_REQUIRE_LOGIN_KEY = "appRequireLogin";
	public final static String S_AD_HOC_SURVEY_REQUIRE_LOGIN = "adHocSurveyRequireLogin";
    public final static String S_QUESTION_REQUIRE_LOGIN = "questionRequireLogin";
	public final static String S_SURVEY_REQUIRE_LOGIN = "surveyRequireLogin";
	public final static String S_ATTENDEE_REQUIRE_LOGIN_KEY = "attendeeRequireLogin";
	public final static String S_PRESENTATION_ABSTRACT_REQUIRE_LOGIN = "presentationAbstractRequireLogin";
	public static final String S_COMPANY_FIRST_KEY = "companyFirst";
	public final static String S_TOP_SCORE_LIMIT = "leaderBoardTopLimit";
	public final static String S_MESSAGE_RECALL_TIME_LIMIT = "msgRecallTimeLimit";

	public final static String KEY_ON_POSTER = "poster";

	public static final String S_SHOW_FEATURED_EXHIBITORS = "featuredExhibitors";
	public static final String S_DISPLAY_ALL_TRACK_SESSIONS = "defaultAllTracks";
    public static final String S_DEFAULT_MAP_ID = "defaultFloormapId";
    public final static String S_DISABLE_SOCIAL_SHARING = "disableSocialSharing";
    public final static String S_DISABLE_CONNECTION = "disableConnection";
    public final static String S_DISABLE_MY_SCHEDULE = "disableMySchedule";
    public final static String S_DISABLE_SPEAKER_LISTING = "disableSpeakerListing";
    public final static String S_REQUIRE_CHANGE_PASSWORD = "requireChangePassword";
    public final static String S_HIDE_EXHIBIT_TAB = "hideExhibitTab";
    public final static String S_HIDE_ATTENDEE_TAB = "hideAttendeeTab";
    public final static String S_HIDE_MY_TAB = "hideMyTab";
    public final static String S_HOME_TAB_LABEL = "homeTabLabel";
    public final static String S_HOME_TAB_ICON = "newHomeTabIcon";
    public final static String S_MAPS_TAB_ICON = "newMapsTabIcon";
    public final static String S_PROGRAM_TAB_ICON = "newProgramTabIcon";
    public final static String S_EXHIBITORS_TAB_ICON = "newExhibitorsTabIcon";
    public final static String S_ATTENDEES_TAB_ICON = "newAttendeesTabIcon";
    public final static String S_MY_TAB_ICON = "newMyTabIcon";
    public final static String S_EXHIBITORS_TAB_LABEL = "exhibitsCalled";
    public final static String S_ATTENDEE_TAB_LABEL = "attendeeTabLabel";
    public final static String S_MAPS_TAB_LABEL = "mapsTabLabel";
    public final static String S_MY_STUFF_TAB_LABEL = "myStuffTabLabel";
    public final static String S_PROGRAM_TAB_LABEL = "programTabLabel";
    public final static String S_EXHIBITOR_PRODUCT_LABEL = "exhibitorProductSectionLabel";
    public final static String S_EXHIBITOR_STAFF_LABEL = "exhibitorStaffSectionLabel";
    public final static String S_EXHIBITOR_BOOTH_LABEL = "exhibitorBoothLabel";
    public final static String S_GROUP_SECTION_LABEL = "groupSectionLabel";
    public final static String S_TRACKS_LABEL = "tracksLabel";
    public final static String S_SESSION_PRESENTATIONS_LABEL = "sessionPresentationsLabel";
    public final static String S_SESSION_SPEAKERS_LABEL = "sessionSpeakersLabel";
    public final static String S_SESSION_SPEAKER_LABEL = "sessionSpeakerLabel";
    public final static String S_SESSION_QUESTIONS_LABEL = "sessionQuestionsLabel";
    public final static String S_SPEAKERS_CALLED = "speakersLabel";
    public final static String S_ORGANIZER_LABEL = "orgLabel";
    public final static String S_SWITCH_CONFERENCE_LABEL = "switchConfLabel";
    public final static String S_RSVP_SETTING_LABEL = "rsvpSettingLabel";
    public final static String S_CHECKEDIN_SETTING_LABEL = "checkinSettingLabel";
    public final static String S_LOGIN_INSTRUCTION = "loginInstruction";
    public final static String S_LOGIN_PROMPT = "loginPrompt";
    public final static String S_SCAN_TO_CHECKIN_SESSION = "scanToCheckinSession";
    public final static String S_CHECKIN_USING_QRCODE = "checkinUsingQRCode";
	public final static String S_TREAT_ALL_USERS_AS_CONTACTS = "allUsersAsContacts";
	public final static String S_SHOW_ATTENDEE_ALPHA_INDEX = "showAttendeeAlphabetIndex";
	public final static String S_LOCALE = "attendeeNameLocaleLanguage";
	public final static String S_FLURRY_API_KEY = "flurryAPIkeyAndroid";
	public final static String S_LINKEDIN_API_KEY = "linkedinApiKey";
	public final static String S_LINKEDIN_SECRET_KEY = "linkedinSecretKey";

	// Tip keys
	public final static String S_TIPS_MY_CHECKEDIN_SESSIONS_INTRO = "MyCheckedInSessionsIntro";
	/**
	 * Tip keys in this first group start with a capital letter, while most from
	 * myExhibitorNotesIntro onward start in lower case. A lookup by String equality must use each
	 * exactly as written.
	 */
	public final static String S_TIPS_MY_FAVORITE_SESSIONS_INTRO =  "MyFavoriteSessionsIntro";
	public final static String S_TIPS_MY_SESSION_RESERVATION_INTRO = "MySessionReservationIntro";
	public final static String S_TIPS_INCOMING_REQUESTS_INTRO = "IncomingConnectionRequestsIntro";
	public final static String S_TIPS_OUTGOING_REQUESTS_INTRO = "OutgoingConnectionRequestsIntro";
	public final static String S_TIPS_MY_MESSAGES_INTRO = "MyMessagesIntro";
	/**
	 * Same text as S_TIPS_MY_MESSAGES_INTRO, so both names address one tip.
	 */
	public final static String S_CHAT_MSG_INTRO = "MyMessagesIntro";
	public final static String S_TIPS_MY_CONTACTS_INTRO = "MyContactsIntro";
	public final static String S_TIPS_MY_FAVORITE_PROPLE_INTRO = "MyFavoritePeopleIntro";
	public final static String S_TIPS_MY_TEAM_MEETINGS_INTRO = "MeetingswithMyTeamIntro";
	public final static String S_TIPS_MY_EXHIBITOR_MEETINGS_INTRO = "MyExhibitorMeetingsIntro";

    public final static String S_TIPS_MY_EXHIBITOR_NOTES_INTRO = "myExhibitorNotesIntro";
    public final static String S_TIPS_MY_PRESENTATION_NOTES_INTRO = "myPresentationNotesIntro";
    public final static String S_TIPS_MY_SESSION_NOTES_INTRO = "mySessionNotesIntro";
    public final static String S_TIPS_MY_PEOPLE_NOTES_INTRO = "myPeopleNotesIntro";
    public final static String S_TIPS_ALL_MY_NOTES_INTRO = "allMyNotesIntro";
    public final static String S_TIPS_ANNOUNCEMENT_INTRO = "announcementIntro";
    public final static String S_TIPS_MY_FAVORITE_EXHIBITORS_INTRO =  "MyFavoriteExhibitorsIntro";
    public final static String S_TIPS_LEADERBOARD_INTRO =   "leaderboardIntro";
    public final static String S_TIPS_MY_SLIDES_INTRO =   "mySlidesIntro";
    public final static String S_CONFERENCE_MAX_AD_VIEWS =   "conferenceMaxAdViews";

    public final static String S_SUPPORT_ASK_QUESTION = "supportAskQuestion";
    public final static String S_SPEAKERS_AFTER_PRESENTATIONS = "listSpeakersAfterPresentations";
    public final static String S_NO_EXHIBITOR_MEETING = "noExhibitorMeeting";
    public final static String S_SURVEY_SPEAKER_IN_SESSION = "surveySpeakerInSession";
    public final static String S_DISPLAY_ATTENDEE_ADDR = "displayAttendeeAddr";
    public final static String S_DEFAULT_ATTENDEE_GROUP = "defaultAttendeeGroup";
    public final static String S_DONOT_SHOW_LOCATIONS = "donotShowLocations";

    // Address field names
    public static final String Name_addrStreet1 = "addrStreet1";
    public static final String Name_addrStreet2 = "addrStreet2";
    public static final String Name_addrCity = "addrCity";
    public static final String Name_addrState = "addrState";
    public static final String Name_addrZip = "addrZip";
    public static final String Name_addrCountry = "addrCountry";
    
	// List item and QR code types
	public final static int TYPE_ITEM = 1;  
	/**
	 * List item and separator values form one family and QR code types another.
	 * TYPE_QRCODE_EXHIBIT and TYPE_ITEM are both 1, so the family must be known from where the
	 * value came.
	 */
	public final static int TYPE_SEPERATOR = 0;  
	public final static int TYPE_SEPERATOR_BMSECTION = -1;  
	public final static int TYPE_QRCODE_EXHIBIT = 1;
	public final static int TYPE_QRCODE_PEOPLE = 2;
	public final static int TYPE_QRCODE_SESSION = 3;
	public final static int TYPE_QRCODE_CONFERENCE = 4;
	public final static int TYPE_QRCODE_QRCODE = 5;
	
	/**
	 * Constants for attendee list.
	 */
	public static final int I_ATTENDEE_GROUP_ALL_ATTENDEES = 0;
	public static final int I_ATTENDEE_GROUP_SPEAKERS = 1;
	public static final int I_ATTENDEE_GROUP_FAVORITES = 2;
	public static final int I_ATTENDEE_GROUP_CONTACTS = 3;
    public static final int I_ATTENDEE_GROUP_INCOMMING_CONNECTIONS = 4;
    public static final int I_ATTENDEE_GROUP_OUTGOING_CONNECTIONS = 5;
    public static final int I_ATTENDEE_MEMBER_GROUPS = 6;
	
	public static final int I_ATTENDEE_BADGE_GROUPS = 7;

    /**
	 * Constants for exhibitors list
	 */
	public static final int I_EXHIBITOR_GROUP_ALL = 0;
	public static final int I_EXHIBITOR_GROUP_SPONSOR = 1;
	public static final int I_EXHIBITOR_GROUP_FAVORITES = 2;
	public static final int I_EXHIBITOR_GROUP_CATEGORY = 3;
	public static final int I_EXHIBITOR_FEATURED = 4;


	public static final String PARAM_TITLE = "com.solnovik.confpal.c.activity.title";
    public final static String PARAM_FOR_MY = "com.solnovik.confpal.c.activity.paramForMy";
    public final static String Param_directContacted = "com.solnovik.confpal.c.activity.directContacted";
    /**
     * Each REDIRECT_ value is a distinct short token. REDIRECT_LEADERBOARD shares its text with
     * LOG_LEADERBOARD, which matters only if the two families are compared with each other.
     */
    public final static String REDIRECT_ATTENDEE_DETAIL = "attendeeDetail";
    public final static String REDIRECT_SURVEY = "redirectSurvey";
    public final static String REDIRECT_EXHIBITOR_MEETING = "redirectExhibitorMeeting";
    public final static String REDIRECT_HOME = "redirectHomePage";
    public final static String REDIRECT_JOIN_GROUP = "redirectJoinGroup";
    public final static String REDIRECT_MEETING_LOGIN = "redirectMeetingLogin";
    public final static String REDIRECT_JUST_FINISH_LOGIN = "redirectJustFinishLogin";
    public final static String REDIRECT_PROFILE = "profileSettings";
    public final static String REDIRECT_CHAT_LIST = "redirectChatList";
    public final static String REDIRECT_QUESTION_BOARD = "questionBoard";
    public final static String REDIRECT_NOTE = "noteView";
    public final static String REDIRECT_QRCODE_SCANNER = "redirectQRCodeScanner";
	public final static String REDIRECT_LEADERBOARD = "leaderboard";
	public final static String REDIRECT_PROGRAM_DETAIL = "programDetail";
	public final static String REDIRECT_MY_INFO = "myInfo";
	public final static String REDIRECT_CONTACT_LIST = "contactListAction";
	public final static String REDIRECT_CONTACT = "contactAction";
	public final static String REDIRECT_SHAKER_LOGIN = "redirectShakerLogin";
	public final static String REDIRECT_CHECK_OR_RSVP = "checkInOrRSVP";
    public final static String REDIRECT_EXHIBITOR_DETAIL = "exhibitorDetail";
    public final static String REDIRECT_DOWNLOAD_SLIDES_FROM_SESSION = "redirectDownloadSlidesFromSession";
    public final static String REDIRECT_DOWNLAOD_SLIDES_FROM_PRESENTATION = "redirectDownLoadSlidesFromPresentation";
    public final static String REDIRECT_CHAT_WITH_ATTENDEE = "redirectChatWithAttendee";
    

	// Note types
	public static final int NOTE_TYPE_OBJ_SESSION = 2;
    /**
     * These numbers differ from OBJ_TYPE: a session is 2 here but 1 there, so a value from one
     * family cannot stand for the other.
     */
    public static final int NOTE_TYPE_OBJ_PEOPLE = 1;
	public static final int NOTE_TYPE_OBJ_EXHIBIT = 3;
	public static final int NOTE_TYPE_OBJ_PRESENTATION = 4;
   
	// User Status
	public static final int USER_STATUS_MANAGER = 2;
    
	// Activity request codes
    public static final int RQ_NOTE_UPDATE = 10000;
    /**
     * The RQ_ codes and the permission codes 10001 to 10009 are all distinct. The permission codes
     * fall between RQ_NOTE_UPDATE (10000) and RQ_BIZCARD_EDIT (11000) without touching either, so
     * a callback can tell every request apart by its code.
     */
    public static final int RQ_BIZCARD_EDIT = 11000;
    public static final int RQ_BIZCARD_USERPHOTO = 12000;
    public static final int RQ_OPEN_GPS = 13000;
    public static final int RQ_BIZCARD_LINKEDIN = 14000;
    public static final int RQ_CHAT_MSG_IMAGE = 15000;
	public static final int RQ_PROGRAM_DETAIL = 16000;
	public static final int RQ_PROGRAM_DETAIL_VIEW_SCHEDULE = 16100;
	public static final int RQ_PROGRAM_LIST = 17000;
	public static final int RQ_PROGRAM_LIST_FRAGMENT = 18000;
	public static final int RQ_MY_SCHEDULE = 19000;
    public static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 10001;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 10002;
    public static final int MY_PERMISSIONS_REQUEST_CALENDAR = 10003;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 10004;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10005;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 10006;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA_TO_SCAN = 10007;
    public static final int MY_PERMISSIONS_REQUEST_PUSH_NOTIFICATION = 10008;
    public static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION_2 = 10009;

    // Error codes
	public static final int OK = 0;
	/**
	 * Return codes: OK is 0 and failures are negative. REQUEST_SUCCESS is 200, the HTTP status
	 * code for OK.
	 */
	public static final int ERROR = -1;
    public static final int ERROR_NO_NETWORK = -11;

	// Indicate whether a server response is success or not
	public static final int REQUEST_SUCCESS = 200;
	
	// Yes/no flags
	public static final int YES = 1;
	/**
	 * YES_FOR_MY and NO_FOR_MY carry the same 1 and 0 as YES and NO.
	 */
	public static final int NO = 0;
	public static final int YES_FOR_MY = 1;
	public static final int NO_FOR_MY = 0;

	public static final String LATEST_CONFERENCE_ID = "kLatestconfId";
	// Program display types
	public static final int PROGRAM_DISPLAY_TYPE_TRACK = 1;
	public static final int PROGRAM_DISPLAY_TYPE_CATEGORY = 2;
	public static final int PROGRAM_DISPLAY_TYPE_NOW_SHOWING = 3;
	public static final int PROGRAM_DISPLAY_TYPE_SEARCH = 4;
	public static final int PROGRAM_DISPLAY_TYPE_POSTERBOARD = 5;

	// Whether the network operations will be run on UI thread
	public static final int RUNNING_ON_UI = 2;
	public static final int RUNNING_IN_BACKGROUND = 1;

	// Interest flags
	public static final int checkinForSessionInterestsFlag = 4;
	/**
	 * Each flag is a single bit (1, 2, 4, 8 or 16), so flags combine with |; all five session
	 * flags together give 31. checkinWithExhibitor and favoriteSessionForSchedule both use 2, and
	 * both favorite flags use 1, so testing one of those bits alone cannot tell the pair apart.
	 */
	public static final int checkinWithExhibitorInterestsFlag = 2;
	public static final int authorizedSessionInterestsFlag = 8;
	public static final int favoriteSessionForScheduleInterestsFlag = 2;
	public static final int favoriteSessionForFavoriteInterestsFlag = 1;
	public static final int favoriteExhibitorForFavoriteInterestsFlag = 1;
	public static final int sessionReservationInterestsFlag = 16;
	
	public static final int dialogIdForAdInToc = 1002;
	public static final int dialogIdForAd = 1001;
	
	/*
	 * Group types
	 */
	public static final int PUBLIC_GROUP = 2;
	/**
	 * Equal to PUBLIC_GROUP (2), and PRIVATE_GROUP equals LISTED_GROUP (1), so comparing against
	 * either name of a pair gives the same result. ONE2ONE_CHAT_GROUP's 3 is the only value of its
	 * own.
	 */
	public static final int UNLISTED_GROUP = 2;
    public static final int PRIVATE_GROUP = 1;
    public static final int LISTED_GROUP = 1;   // publicly listed group

    public static final int ONE2ONE_CHAT_GROUP = 3;

	// For announcement
	public static final int ANNOUNCE_TYPE_PROGRAM = 1;
	public static final int ANNOUNCE_TYPE_PEOPLE = 2;
	public static final int ANNOUNCE_TYPE_EXHIBITOR = 3;

	/**
	 * This and TOC_TYPE_GROUP both take 7, the value left out of the TOC_TYPE list above.
	 */
	public static final int TOC_TYPE_FOR_BADGES = 7;
	public static final int TOC_TYPE_GROUP = 7;
	
	/*
	 * Settings for attendee
	 */
	public final static int USER_PREF_DIRECTORY_OPTOUT = 1;
	/**
	 * The USER_PREF values 1, 2, 4 and 8, including the two declared further down, are single bits
	 * and combine with |.
	 */
	public final static int USER_PREF_CONTACT_OPTOUT = 2;
	/**
	 * AS_ values are single bits too: 1, 2, 4, 256 and 512. A value of 257 means both
	 * AS_SHOW_ME_ON_ATTENDEE_LIST and AS_CHECKED_IN are set.
	 */
	public final static int AS_SHOW_ME_ON_ATTENDEE_LIST = 1;
	public final static int AS_CAN_CONTACT_ME = 2;
	public final static int AS_CAN_CHAT_WITH_ME = 4;
	public final static int AS_CHECKED_IN = 256;
	public final static int AS_RSVP = 512;
	// Settings for attendee specific to conference
	public final static int AS_NUMBER_OF_BASE_PREF_SETTINGS = 3;
	public final static int AS_NUMBER_OF_MAX_PREFERENCE_SETTINGS = 5;
	public final static int PREF_SHOW_ME_ON_ATTENDEE_LIST = 0;
	public final static int PREF_CAN_CONTACT_ME = 1;
	public final static int PREF_CAN_CHAT_WITH_ME = 2;
	public final static int PREF_RSVP = 3;
	public final static int PREF_CHECKIN = 4;
	public final static int USER_PREF_NO_LEADERBOARD = 8;
    public final static int USER_PREF_BLOCK_MESSAGING = 4;

    public static final String GROUP_ACTION_LEAVE_GROUP = "leave";
    public static final String GROUP_ACTION_JOIN_GROUP = "join";

	public static final String LOGIN_USER_ID_FILENAME = "userId.txt";
	public static final String LOGIN_TICKET_FILENAME = "ticket.txt";
	public static final String LOGIN_USER_NAME_FILENAME = "userName.txt";
    public static final String LOGIN_AUTO_LOGIN_FILENAME = "autoLogin.txt";

    // HTML strings
    public final static String HTML_START = "<HTML><HEAD><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, shrink-to-fit=no\"></HEAD><BODY>";
    /**
     * Differs from HTML_START only in shrink-to-fit=yes instead of no. Either opener is closed by
     * HTML_END, so a page is HTML_START or this, then the body, then HTML_END.
     */
    public final static String HTML_START_FIT = "<HTML><HEAD><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, shrink-to-fit=yes\"></HEAD><BODY>";

    public final static String HTML_END = "</BODY></HTML>";

    // Notification types
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String NOTIFICATION_TYPE_ANNOUNCEMENT = "announcement";
    public static final String NOTIFICATION_TYPE_CHAT = "chat";
    public static final String NOTIFICATION_TYPE_CONN_REQUEST = "connRequest";
    public static final String NOTIFICATION_TYPE_CONN_ACCEPT = "connAccept";
    public static final String NOTIFICATION_TYPE_MEETING = "meeting";

    // Notification ids
    public static final int NOTICEID_REQUEST = 100;
    /**
     * Five ids, 100 to 104, one for each of the five notification type values above by name.
     */
    public static final int NOTICEID_ANNOUNCEMENT = 101;
    public static final int NOTICEID_ACCEPT = 102;
    public static final int NOTICEID_CHAT = 103;
    public static final int NOTICEID_MEETING = 104;

    // Survey answer types
    public final static int SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE = 1;
    public final static int SURVEY_ANSWER_TYPE_SINGLECHOICE = 2;
    public final static int SURVEY_ANSWER_TYPE_MULTICHOICE = 3;
    public final static int SURVEY_ANSWER_TYPE_TEXT = 4;
    public final static int SURVEY_ANSWER_TYPE_COMMENT = 5;
    public final static int SURVEY_ANSWER_SCORE_NA = -99999;

    // Enrollment types
    public static final int REQUEST_AND_APPROVAL = 3;
    public static final int OPEN_ENROLLMENT = 1;
    public static final int INVITATION_ONLY = 2;

    // Image sizes and ad types
    public static final int MINI_ICON_HEIGHT = 32;
    /**
     * Heights and widths come in pairs. Speaker, profile, attendee and attendee list sizes share a
     * 4:5 width to height ratio (240 by 300, 120 by 150, 64 by 80), and the full chat image
     * doubles the chat image on each side, 512 to 1024.
     */
    public static final int MINI_ICON_WIDTH = 32;
    public static final int PRODUCT_LOGO_HEIGHT = 300;
    public static final int PRODUCT_LOGO_WIDTH = 300;
    public static final int EXHIBITOR_LOGO_HEIGHT = 500;
    public static final int EXHIBITOR_LOGO_WIDTH = 500;
    public static final int EXHIBITOR_MEMBERSHIP_LOGO_HEIGHT = 200;
    public static final int EXHIBITOR_MEMBERSHIP_LOGO_WIDTH = 200;
    public static final int SPEAKER_PHOTO_HEIGHT = 300;
    public static final int SPEAKER_PHOTO_WIDTH = 240;
    public static final int ATTENDEE_PHOTO_HEIGHT = 150;
    public static final int ATTENDEE_PHOTO_WIDTH = 120;
    public static final int ATTENDEE_LIST_PHOTO_HEIGHT = 80;
    public static final int ATTENDEE_LIST_PHOTO_WIDTH = 64;
    public static final int PROFILE_PHOTO_HEIGHT = 150;
    public static final int PROFILE_PHOTO_WIDTH = 120;
    public static final int CHAT_IMAGE_HEIGHT = 512;
    public static final int CHAT_IMAGE_WIDTH = 512;
    public static final int CHAT_FULL_IMAGE_HEIGHT = 1024;
    public static final int CHAT_FULL_IMAGE_WIDTH = 1024;
    public static final int EXHIBITOR_LIST_LOGO_WIDTH = 64;
    public static final int EXHIBITOR_LIST_LOGO_HEIGHT = 64;
    public static final int CONFERENCE_LOGO_WIDTH = 128;
    public static final int CONFERENCE_LOGO_HEIGHT = 128;
    public static final int SPLASH_AD_WIDTH = 2048;
    public static final int SPLASH_AD_HEIGHT = 2048;
    public static final int BANNER_AD_WIDTH = 640;
    public static final int BANNER_AD_HEIGHT = 100;
    public static final int AD_TYPE_SPLASH = 1;
    public static final int AD_TYPE_POPOVER = 2;
    public static final int AD_TYPE_BANNER = 3;
    /**
     * -1 lies outside the 1 to 3 range of the single ad types above.
     */
    public static final int AD_TYPE_ALL = -1;

    // Other used constants
    public static final int CONF_DATA_VERSION_SHOULD_RELOAD = 0;
    public static final int CONF_DATA_VERSION_DONT_FORCE_RELOAD = 1;


    // Time zone offsets
	public static final String UTC_OFFSET = "+0000";
	/**
	 * Offsets in the signed four-digit hhmm form that the SimpleDateFormat "Z" pattern letter
	 * prints and parses; "-0500" is five hours behind UTC.
	 */
	public static final String EST_OFFSET = "-0500";

	// Network timeout
	public static final int MY_SOCKET_TIMEOUT_MS = 30000;

	// Special case navigate back to home screen.
    public static final String URL_SPECIAL_GO_BACK = "https://www.app-home.example";

    /**
     * A named null: any String method called on it throws NullPointerException, so it can only be
     * compared or passed along.
     */
    public static final String ROOT_NOT_NEEDED = null;
    /**
     * Same text as the starting SERVER_ROOT but final, so this value stays fixed after SERVER_ROOT
     * is reassigned.
     */
    public static final String INIT_SERVER_ROOT = "https://www.event-server.example" ;


    // Social media codes
    public static String MEDIA_FACEBOOK = "2"; // Facebook 
    /**
     * Non-final String codes "1" to "3". Compare them with equals, since a code read from
     * elsewhere is a different String object from these literals.
     */
    public static String MEDIA_TWITTER = "1"; // Twitter
    public static String MEDIA_EMAIL = "3"; // Email 

    /**
     * Reads the field at call time, so it reflects any reassignment of SERVER_ROOT made before the
     * call.
     */
    public static String get_SERVER_ROOT() {
        return SERVER_ROOT;
    }
}
