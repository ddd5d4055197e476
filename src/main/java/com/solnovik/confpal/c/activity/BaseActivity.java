/*
 * Abstract base for the app's screens. Each subclass calls initialize with a layout and a title.
 * initialize loads shared state into static fields (preferences, device id, current conference and
 * user), may send the user to login, themes the toolbar and the six-tab footer, and starts the
 * rotating banner ad. The lifecycle overrides keep that state current: onResume reloads resources,
 * shows splash and popover ads, refreshes the attendee badge and restarts banner rotation, while
 * onPause and onStop stop the sensor and timer and note when the whole app went to the background.
 * Static fields such as conference, user, currentRadioId and runningActivities are shared by every
 * screen, so a change made in one activity is seen by all. The remaining methods are helpers for
 * subclasses: user and session text, weighted ad choice, survey pages, slide download, conference
 * switching, connection requests, and contact, calendar and share export.
 */
package com.solnovik.confpal.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.ShakeEventListener;
import com.solnovik.confpal.c.firebase.MyFirebaseMessagingService;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.CountUtil;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements OnCheckedChangeListener so a subclass can register the activity itself on a radio
 * group. initialize installs its own anonymous listener on the footer group instead.
 */
public abstract class BaseActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Log tag used by the error and debug messages below.
	 */
	public static final String LOG_PREFIX_CONFPAL = "BaseActivity";
	/**
	 * Message code the banner Handler reacts to; the banner timer task posts it on every tick.
	 */
	private static final int AD_BANNER_MSG = 10000;
	/**
	 * Conference shared by every screen. It is set by loadLocalConference, by switchConf, and by
	 * the conference reload in showAdBase.
	 */
	public static Conference conference;
	/**
	 * True at process start and set true again by onStop when the whole app goes to the
	 * background. onResume clears it, so the splash ad and the conference reload run once per
	 * return to the foreground.
	 */
	public static boolean isActivated = true;

	/**
	 * Screen metrics filled by initialize and read by getDp and the survey layout. Until the first
	 * initialize it is null and getDp returns values unscaled.
	 */
	protected static DisplayMetrics dm;

	/**
	 * Fallback horizontal scroll position, used by getPositionXOfRadioId when the intent carries
	 * no scroll extra.
	 */
	public static int lastMBScrollX = 0;

	/**
	 * App-private preferences opened in initialize. Static readers such as getDeviceInfoMap depend
	 * on an earlier initialize call.
	 */
	public static SharedPreferences mSP;
	/**
	 * Logged-in user, or the anonymous user from getLocalUser. Many methods dereference it without
	 * a null check and rely on initialize and checkStatusResource having set it.
	 */
	public static User user;
	/**
	 * Session ticket read from ticket.txt during auto-login; logoutClick resets it to empty.
	 */
	public static String ticket = "";

	/**
	 * Footer tab last selected, shared by all screens. getCurrentRadioId rewrites it from the
	 * running activity's class, and tab handlers set it to the target before navigating.
	 */
	protected static int currentRadioId = R.id.radioHome;
	/**
	 * Lazily built cache behind getDeviceInfoMap; resetDeviceInfoMap sets it back to null to force
	 * a rebuild.
	 */
	private static Map<String, String> deviceInfoMap = null;

	/**
	 * Computed once per process in initialize and used in the "version" device-info field.
	 */
	private static String versionName = null;
	/**
	 * Re-read on every initialize and appended to versionName in the device info.
	 */
	private static int editionNum = 0;

	/**
	 * Static copy of the per-install device id, filled once and stored under "did" in the
	 * device-info map.
	 */
	private static String did = null;

	/**
	 * Current tab prompt info number.
	 */
	private static int newMsgCount;
	/**
	 * Count of connection requests stored for the current user. It is added to newMsgCount for the
	 * attendee tab badge, and both are reset and recomputed in onResume.
	 */
	private static int pendingRequests;

	/**
	 * Reflection handles for the connection-request callbacks, looked up once by their accessor
	 * methods and then reused.
	 */
	private static java.lang.reflect.Method sendConnRequestCompletedMethod, sendConnRequestFailedMethod;

	/**
	 * Maps an image name from HTML (lowercased, extension removed) to a drawable id for
	 * imageGetter.
	 */
	protected static Map<String, Integer> imagesMap = new HashMap<String, Integer>();

	public final static String EXTRA_FROM_LINKEDIN_AUTH = "com.solnovik.confpal.c.activity.fromlinkedinauth";
	static {
		// An HTML image source such as "contacts.png" resolves through this entry.
		imagesMap.put("contacts", R.drawable.my_contacts);
		imagesMap.put("star+", R.drawable.add_to_my_favorites);
	}

	/**
	 * Preference keys for a stored access token, its expiry and its user id; logoutClick clears
	 * all three together.
	 */
	public final static String KEY_LINKEDIN_ACCESS_TOKEN = "LinkedInAccessToken";
	public final static String KEY_LINKEDIN_TOKEN_EXPIRES = "LinkedInTokenExpires";
	public final static String KEY_USER_ID_USED_IN_LINKEDIN = "UserIdUsedInLinkedIn";

	protected TelephonyManager tm;

	/**
	 * Screens opened on top of the tab roots. initialize registers every activity except splash
	 * and home, so a tab switch can finish them all through clearRunningActivity.
	 */
	private static List<Activity> runningActivities = new ArrayList<Activity>();

	/**
	 * Non-cancelable dialog shown while switchConf downloads data; both of its response paths
	 * dismiss it.
	 */
	protected ProgressDialog confSwitchLoadingDialog;
	private ProgressDialog confLoadingDialog;

	/**
	 * Set only when the layout contains R.id.toolbar; otherwise it stays null and toolbar theming
	 * is skipped.
	 */
	protected Toolbar toolBar = null;
	protected ActionBar actionBar = null;

	/**
	 * Current Intent, use to set and get parameters of Activity between.
	 */
	protected Intent thisIntent = null;

	/**
	 * Ad dialog box.
	 */
	protected Dialog adDlg = null;

	/**
	 * Per-install UUID kept in preferences under kDeviceId; the first initialize creates and
	 * stores it.
	 */
	protected String deviceId = null;

	protected Handler scrollHandler = new Handler();

	protected boolean fromCreateForMenubar = false;

	/**
	 * Lets onResume show a popover ad at most once per activity instance; it is cleared on the
	 * first eligible resume.
	 */
	protected boolean displayAd = true;

	/**
	 * Recipient of the last sendDirectConnRequest; sendConnRequestCompleted reads it when logging
	 * a sent request.
	 */
	protected User toUser = null;
	/**
	 * User id logged when the server reports an accepted request; this class never assigns it, so
	 * subclasses must set it.
	 */
	protected int fromUserId = 0;
	/**
	 * Exhibitor id and portrait image of the popover ad picked in onResume; a non-null image is
	 * required by the dialogIdForAdInToc case in onCreateDialog.
	 */
	protected int exhibitorIdForAdInToc = 0;
	protected String exhibitorImageForAdInToc = null;

	/**
	 * Popover ads for this tab, loaded in onResume.
	 */
	List<Advertisement> adsPopover = null;
	/**
	 * Popover ad picked in onResume. The dialog's click handler reads this field when the user
	 * taps, not when the dialog is built.
	 */
	protected Advertisement currentAdPopover = null;

	/**
	 * Repeating timer that rotates the banner. startAdBannerReresh replaces it, and onPause
	 * cancels it.
	 */
	private Timer adBannerTimer;
	/**
	 * Shake detector created in initialize, registered in onResume and removed in onPause; a shake
	 * opens ShakerListActivity.
	 */
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;

	/**
	 * Footer layout holding the tab bar.
	 */
	protected RelativeLayout menuLL;
	/**
	 * Footer radio group, found only when the layout has the footer.
	 */
	private RadioGroup radioderGroup;
	/**
	 * Progress dialog shown by slideDownload; loadingPdfAndShow dismisses it in every outcome.
	 */
	protected ProgressDialog loadingDialog;
	/**
	 * Shared builder for info dialogs, created in initialize. Several methods change its title,
	 * message and positive button before showing it, so each show carries whatever the last caller
	 * set.
	 */
	protected AlertDialog.Builder baseTips;
	protected AlertDialog.Builder showNoPdfReader;
	/**
	 * Banner image view. It holds the currently shown Advertisement as its tag so the banner click
	 * handler knows which ad was tapped.
	 */
	private CustomNetworkImageView ivAdBanner;
	/**
	 * Created only when there are at least two banner ads. startAdBannerReresh applies the same
	 * size test, so its timer only runs when this handler exists.
	 */
	private Handler adBannerHandler = null;
	private List<Advertisement> adBannerList = null;

	/**
	 * Returns false when it has started LoginActivity and finished this screen; the subclass
	 * should then stop its own onCreate. Home with appRequireLogin opens login on top but is not
	 * finished, and setup continues.
	 */
	public boolean initialize(Bundle savedInstanceState, int contentViewResId, int titleId) {
		// Splash and home are never registered, so clearRunningActivity never finishes them.
		if (!((this instanceof SplashActivity) || (this instanceof HomeActivity))) {
			runningActivities.add(this);
		}

		thisIntent = getIntent();
		// Defaults to NO_FOR_MY; onResume shows a popover ad only while the value is still
		// NO_FOR_MY.
		paramForMy = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.paramForMy", Constants.NO_FOR_MY);

		paramTitle = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

		fromCreateForMenubar = true;
		// Preferences must be opened before anything below reads mSP.
		mSP = getApplicationContext().getSharedPreferences(ConfForApp.APP_CONF_NAME, MODE_PRIVATE);
		deviceId = mSP.getString("kDeviceId", null);
		// On first run a fresh UUID is stored, so later launches reuse the same id; apply writes
		// it asynchronously.
		if (StringUtil.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			mSP.edit().putString("kDeviceId", deviceId).apply();
		}

		if (StringUtil.isEmpty(BaseActivity.versionName)) {
			BaseActivity.versionName = getVersionName();
		}
		if (StringUtil.isEmpty(BaseActivity.did)) {
			BaseActivity.did = BaseActivity.this.getMyDeviceId();
		}
		BaseActivity.editionNum = getEdition();

		// Opens the database and loads the conference and user before the login checks below read
		// user.
		checkStatusResource();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			public void onShake() {
				Intent shakerListIntent = new Intent();
				shakerListIntent.setClass(BaseActivity.this, ShakerListActivity.class);
				BaseActivity.this.startActivity(shakerListIntent);
			}
		});

		// checkStatusResource swallows its exceptions, so the user load is attempted again here.
		if (user == null) {
			loadLocalUserIfNull();
		}

		// An id below 1 is treated as not logged in; each branch below decides for one kind of
		// screen.
		if (user.getId() < 1) {
			// Attendee screens require login only when attendeeRequireLogin is configured; they
			// then finish and return false.
			if (((this instanceof AttendeeListActivity) || (this instanceof AttendeeGroupActivity))
					&& Configuration.findBoolConfigByKey("attendeeRequireLogin")) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "attendeeRequireLogin");
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
				this.finish();
				return false;
			}
			// Home opens login on top without finishing, so going back from login returns to home.
			if ((this instanceof HomeActivity) && Configuration.findBoolConfigByKey("appRequireLogin")) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "appRequireLogin");
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
			} else if (this instanceof ShakerListActivity) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectShakerLogin");
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
				this.finish();
				return false;
			} else if (this instanceof MyMeetingActivity) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJustFinishLogin");
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
				this.finish();
				return false;
			}
		}

		// The platform requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A resource id of 0 or less skips layout and toolbar setup, leaving both to the subclass.
		if (contentViewResId > 0) {
			setContentView(contentViewResId);
			toolBar = (Toolbar) findViewById(R.id.toolbar);
			if (toolBar != null) {
				setSupportActionBar(toolBar);
				actionBar = getSupportActionBar();
				if (actionBar != null) {
					// Title only, with no home or up affordance.
					actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);

					if (titleId > 0) {
						actionBar.setTitle(titleId);
					}
				}
			}

			// findIntConfigByKey returns -1 for an unset key; here that keeps the theme's title
			// and bar colors.
			if (actionBar != null) {
				int titleColor = Configuration.findIntConfigByKey("titleColor");
				if (titleColor != -1) {
					toolBar.setTitleTextColor(Configuration.getUIColor(titleColor));
				}

				int barTintColor = Configuration.findIntConfigByKey("barTintColor");
				if (barTintColor != -1) {
					toolBar.setBackgroundColor(Configuration.getUIColor(barTintColor));
				}
			}
		}

		this.baseTips = new AlertDialog.Builder(this);
		baseTips.setTitle("Tips");
		baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		// Replaced on every initialize; being static, it serves every screen.
		dm = new DisplayMetrics(); // Width and height of screen.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		/**
		 * Configure the tab bar labels, icons and visibility when the page has a tab bar.
		 */
		menuLL = (RelativeLayout) findViewById(R.id.footer);
		// Only tab layouts contain the footer, so the block below runs only for them.
		if (menuLL != null) {
			radioderGroup = (RadioGroup) findViewById(R.id.main_radio);

			int footNavColor = Configuration.findIntConfigByKey("tabBarBgColor");
			if (footNavColor != -1) {
				radioderGroup.setBackgroundColor(Configuration.getUIColor(footNavColor));
			}

			RadioButton radioExibitors = (RadioButton) findViewById(R.id.radioExibitors);

			String exhibitsForTab = Configuration.findStringConfigByKey("exhibitsCalled");
			if (exhibitsForTab != null) {
				radioExibitors.setText(exhibitsForTab);
			}

			// Unselected tab icons are tinted gray; the current tab is re-tinted at the end of
			// this block.
			int defaultTabColor = getResources().getColor(R.color.tabGray);

			String value = Configuration.findStringConfigByKey("newExhibitorsTabIcon");
			if (value != null) {
				int id = getResIdByName(value);
				// getResIdByName returns 0 when no drawable has that name and -1 for an empty
				// name; this branch skips both.
				if (id > 0) {
					Drawable drawable = changeDrawableColor(BaseActivity.this, id, defaultTabColor);
					radioExibitors.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}
			}

			// Each tab can be hidden either by an app-wide flag or by a conference config key.
			if (ConfForApp.hideExhibitsTab || Configuration.findBoolConfigByKey("hideExhibitTab")) {
				radioExibitors.setVisibility(View.GONE);
			}

			RadioButton attendeeRadio = (RadioButton) findViewById(R.id.radioAttendees);
			String txt = Configuration.findStringConfigByKey("attendeeTabLabel");
			if (txt != null) {
				attendeeRadio.setText(txt);
			}
			value = Configuration.findStringConfigByKey("newAttendeesTabIcon");
			// getResIdByName is called twice with the same name and gives the same id both times.
			if (value != null && getResIdByName(value) > 0) {
				int id = getResIdByName(value);
				Drawable drawable = changeDrawableColor(BaseActivity.this, id, defaultTabColor);
				attendeeRadio.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			if (ConfForApp.hideAttendeeTab || Configuration.findBoolConfigByKey("hideAttendeeTab")) {
				attendeeRadio.setVisibility(View.GONE);
			}

			RadioButton myRadio = (RadioButton) findViewById(R.id.radioMy);
			txt = Configuration.findStringConfigByKey("myStuffTabLabel");
			// The My tab falls back to a localized label when the config is missing or empty; the
			// other tabs keep their layout text.
			if (txt == null || txt.isEmpty()) {
				txt = I18nUtil.getStr(this, R.string.txt_My);
			}
			myRadio.setText(txt);
			value = Configuration.findStringConfigByKey("newMyTabIcon");
			if (value != null && getResIdByName(value) > 0) {
				int id = getResIdByName(value);
				Drawable drawable = changeDrawableColor(BaseActivity.this, id, defaultTabColor);
				myRadio.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}

			if (ConfForApp.hideMyTab || Configuration.findBoolConfigByKey("hideMyTab")) {
				myRadio.setVisibility(View.GONE);
			}

			RadioButton homeRadio = (RadioButton) findViewById(R.id.radioHome);
			txt = Configuration.findStringConfigByKey("homeTabLabel");
			// An empty home label is ignored, unlike the exhibitor, attendee, program and maps
			// labels, which accept any non-null value.
			if (txt != null && !txt.isEmpty()) {
				homeRadio.setText(txt);
			}
			value = Configuration.findStringConfigByKey("newHomeTabIcon");
			if (value != null && getResIdByName(value) > 0) {
				int id = getResIdByName(value);
				Drawable drawable = changeDrawableColor(BaseActivity.this, id, defaultTabColor);
				homeRadio.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}

			RadioButton programRadio = (RadioButton) findViewById(R.id.radioProgram);
			txt = Configuration.findStringConfigByKey("programTabLabel");
			if (txt != null) {
				programRadio.setText(txt);
			}
			value = Configuration.findStringConfigByKey("newProgramTabIcon");
			if (value != null && getResIdByName(value) > 0) {
				int id = getResIdByName(value);
				Drawable drawable = changeDrawableColor(BaseActivity.this, id, defaultTabColor);
				programRadio.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}

			RadioButton mapsRadio = (RadioButton) findViewById(R.id.radioMaps);
			txt = Configuration.findStringConfigByKey("mapsTabLabel");
			if (txt != null) {
				mapsRadio.setText(txt);
			}

			value = Configuration.findStringConfigByKey("newMapsTabIcon");
			if (value != null && getResIdByName(value) > 0) {
				int id = getResIdByName(value);
				Drawable drawable = changeDrawableColor(BaseActivity.this, id, defaultTabColor);
				mapsRadio.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}

			// When any of the exhibitor, attendee or My tabs is hidden, the maps tab is shown in
			// the freed slot. The location check below runs afterwards and overrides this.
			if (ConfForApp.hideExhibitsTab || Configuration.findBoolConfigByKey("hideExhibitTab")
					|| Configuration.findBoolConfigByKey("hideAttendeeTab") || ConfForApp.hideAttendeeTab
					|| ConfForApp.hideMyTab || Configuration.findBoolConfigByKey("hideMyTab")) {
				mapsRadio.setVisibility(View.VISIBLE);
			}

			// donotShowLocations hides the maps tab even if the rule above made it visible.
			if (Configuration.findBoolConfigByKey("donotShowLocations")) {
				mapsRadio.setVisibility(View.GONE);
			}

			// On screens at least 480 px wide the group is stretched to the full width; narrower
			// screens keep the layout's width.
			if (BaseActivity.dm != null) {
				if (dm.widthPixels >= 480) {
					if (radioderGroup != null) {
						radioderGroup.getLayoutParams().width = BaseActivity.dm.widthPixels;
					}
				}
			}

			if (radioderGroup != null) {
				// Tab navigation: finish stacked screens, compute from/to indices (home 0, program
				// 1, attendees 2, exhibitors 3, My 4, maps 5), log the move, and start the target
				// with CLEAR_TOP.
				radioderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Stacked screens are finished before the new tab starts, so back from the
						// new tab does not return to them.
						clearRunningActivity();
						// getCurrentRadioId also rewrites currentRadioId from this activity's
						// class, so "from" below is the tab this screen belongs to.
						RadioButton rbTo = (RadioButton) findViewById(BaseActivity.this.getCurrentRadioId());
						int from = 0, to = 0;
						if (currentRadioId == R.id.radioHome) {
							from = 0;
						} else if (currentRadioId == R.id.radioProgram) {
							from = 1;
						} else if (currentRadioId == R.id.radioAttendees) {
							from = 2;
						} else if (currentRadioId == R.id.radioExibitors) {
							from = 3;
						} else if (currentRadioId == R.id.radioMy) {
							from = 4;
						} else if (currentRadioId == R.id.radioMaps) {
							from = 5;
						}

						Intent intent = new Intent();
						// With CLEAR_TOP, if the target activity is already in the task, the
						// activities above it are closed and that instance receives the intent.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("com.solnovik.confpal.c.activity.fromTabClick", true);

						if (checkedId == R.id.radioHome) {
							currentRadioId = R.id.radioHome;
							intent.setClass(BaseActivity.this, HomeActivity.class);
							to = 0;
						} else if (checkedId == R.id.radioProgram) {
							currentRadioId = R.id.radioProgram;
							intent.setClass(BaseActivity.this, ProgramActivity.class);
							to = 1;
						} else if (checkedId == R.id.radioAttendees) {
							currentRadioId = R.id.radioAttendees;
							intent.setClass(BaseActivity.this, AttendeeGroupActivity.class);
							to = 2;
						} else if (checkedId == R.id.radioExibitors) {
							currentRadioId = R.id.radioExibitors;
							intent.setClass(BaseActivity.this, ExhibitorGroupActivity.class);
							to = 3;
						} else if (checkedId == R.id.radioMy) {
							currentRadioId = R.id.radioMy;
							intent.setClass(BaseActivity.this, MyActivity.class);
							to = 4;
						} else if (checkedId == R.id.radioMaps) {
							// The maps tab leaves currentRadioId unchanged; getCurrentRadioId
							// later maps MapActivity to the home tab.
							intent.setClass(BaseActivity.this, MapActivity.class);
							to = 5;
						} else {
							// An unknown id falls back to home.
							currentRadioId = R.id.radioHome;
							intent.setClass(BaseActivity.this, HomeActivity.class);
							to = 0;
						}
						// For example, a move from Program to My logs "1" and "1-4".
						Configuration.logAction("tab click", from + "", from + "-" + to,
								BaseActivity.getDeviceInfo());
						BaseActivity.this.startActivity(intent);
					}
				});

				// The current tab's icon and text use tabBarColor, or the default color resource
				// when it is unset (-1).
				int colorForCustom = Configuration.findIntConfigByKey("tabBarColor");
				RadioButton rb = (RadioButton) findViewById(this.getCurrentRadioId());
				int drawableId = this.getCurrentDrawable(this.getCurrentRadioId());

				// getUIColor is called even for -1; the result is replaced just below in that
				// case.
				int actualColor = Configuration.getUIColor(colorForCustom);
				if (colorForCustom == -1) {
					actualColor = getResources().getColor(R.color.agendaPopGreen);
				}

				Drawable drawable = changeDrawableColor(BaseActivity.this, drawableId, actualColor);

				rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				rb.setTextColor(actualColor);
			}
		}

		// Only the screens listed in displayAdBanner show the header banner.
		if (this.displayAdBanner()) {
			int width = getResources().getDisplayMetrics().widthPixels;
			ivAdBanner = (CustomNetworkImageView) findViewById(R.id.headerAdBannerIv);
			// Height is width × 100 / 640, keeping a 640:100 ratio; a 1080 px wide screen gives
			// 168.75, truncated to 168 px.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width,
					(int) (float) ((float) width / 640.0 * 100));
			// Layout params are set before the null check, so every screen listed in
			// displayAdBanner must include headerAdBannerIv.
			ivAdBanner.setLayoutParams(lParams);

			adBannerList = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_BANNER);
			// With no banner ads the banner container stays hidden and nothing below runs.
			if (ivAdBanner != null && adBannerList.size() > 0) {
				LinearLayout llBanner = (LinearLayout) findViewById(R.id.headerAdBanner);
				llBanner.setVisibility(View.VISIBLE);

				// The first ad is shown right away; rotation starts from onResume through
				// startAdBannerReresh.
				setIvAdBanner();
				llBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Advertisement ad = (Advertisement) ivAdBanner.getTag();
						adItemOnClick("ad click", ad, false);
					}
				});

				// Rotation needs at least two ads; with one ad the handler stays null and the
				// banner never changes.
				if (adBannerList.size() > 1) {
					adBannerHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == AD_BANNER_MSG) {
								setIvAdBanner();
							}
						}
					};
				}
			}
		}

		return true;
	}

	/**
	 * Weighted random pick among the banner ads. Weights 3, 1 and 2 give sum 6 and a draw of 0–5:
	 * 0–2 picks the first ad, 3 the second, 4–5 the third. The list must be non-empty and its
	 * weights must sum to more than 0, because nextInt requires a positive bound.
	 */
	private void setIvAdBanner() {
		int sum = 0;
		for (int i = 0; i < adBannerList.size(); i++) {
			sum += adBannerList.get(i).getWeight();
		}

		// nextInt(sum) already yields 0 to sum−1.
		int randomValue = adBannerList.size() > 0 ? (Math.abs(new Random().nextInt(sum))) : 0;
		int min = 0;
		int max = 0;
		for (int i = 0; i < adBannerList.size(); i++) {
			max += adBannerList.get(i).getWeight();
			// Each ad owns the half-open band [min, max) of width equal to its weight.
			if (randomValue >= min && randomValue < max) {
				Advertisement ad = adBannerList.get(i);
				ivAdBanner.setTag(ad);
				// Image URL is the files prefix, the conference id, "&name=" and the path-encoded
				// landscape image name, loaded at the banner constant size.
				DataLoader.sGetNetworkImage(
						Constants.URL_PREFIX_FILE_IMAGES + BaseActivity.conference.getId() + "&name="
								+ StringUtil.encodeUTF8ForPath(ad.getLandscapeImage()),
						ivAdBanner, 0, ImageView.ScaleType.FIT_CENTER, ad.getLandscapeImage(), Constants.BANNER_AD_WIDTH, Constants.BANNER_AD_HEIGHT,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// A null response shows the placeholder image instead.
								if (response == null) {
									ivAdBanner.setImageResource(R.drawable.exhibitors_sponsors_supporters_partners);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								ivAdBanner.setImageResource(R.drawable.exhibitors_sponsors_supporters_partners);
							}
						});

				// Every display is logged, so a rotating banner logs once per tick.
				Configuration.logAction("ad display", "" + ad.getId(), ad.getDescription(), getDeviceInfo());
				break;
			}
			// The next ad's band starts where this one ends.
			min += adBannerList.get(i).getWeight();
		}
	}

	/**
	 * Only one timer runs at a time: any previous one is cancelled. The first tick comes at delay
	 * + 5000 ms and later ticks every 5000 ms; onResume passes 0, so the first rotation is 5 s
	 * after resume.
	 */
	private void startAdBannerReresh(int delay) {
		if (ivAdBanner == null) {
			return;
		}
		if (adBannerList == null || adBannerList.size() <= 1) {
			return;
		}

		if (adBannerTimer != null) {
			adBannerTimer.cancel();
			adBannerTimer = null;
		}

		adBannerTimer = new java.util.Timer("adBannerTimer_" + this.getClass().getSimpleName());
		adBannerTimer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				try {
					// The tick is posted to adBannerHandler, so setIvAdBanner runs on the thread
					// whose looper that handler was created on (the one that ran initialize), not
					// on the timer thread.
					adBannerHandler.sendEmptyMessage(AD_BANNER_MSG);
				} catch (Exception ex) {
				}
			}
		}, delay + 5000, 5000);
	}

	/**
	 * Called from onPause, so no rotation happens while the screen is hidden.
	 */
	private void cancelAdBannerReresh() {
		if (ivAdBanner == null) {
			return;
		}

		try {
			if (adBannerTimer != null) {
				adBannerTimer.cancel();
				adBannerTimer = null;
			}
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "adBannerTimer cancel ex:" + e, e);
		}
	}

	/**
	 * Tab roots and list screens that carry the header banner.
	 */
	private boolean displayAdBanner() {
		return (this instanceof HomeActivity) || (this instanceof ProgramActivity)
				|| (this instanceof ProgramListActivity) || (this instanceof AttendeeGroupActivity)
				|| (this instanceof AttendeeListActivity) || (this instanceof ContactListActivity)
				|| (this instanceof ShakerListActivity) || (this instanceof ExhibitorGroupActivity)
				|| (this instanceof ExhibitorListActivity) || (this instanceof ConferenceListActivity)
				|| (this instanceof ChatListActivity) || (this instanceof MyActivity);
	}

	/**
	 * Indeterminate, cancelable dialog with the localized loading text; callers show and dismiss
	 * it.
	 */
	protected ProgressDialog getNewLoadingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_Loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	public ProgressDialog getNewLoadingDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Logs "app start" on every start while isActivated is still true, that is, before onResume
	 * clears it after a return to the foreground.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// False while the screen is visible; onPause and onStop set it back to true.
		isFromPaused = false;
		if (BaseActivity.conference != null && isActivated) {
			Configuration.logAction("app start", "" + BaseActivity.conference.getId(),
					BaseActivity.conference.getName(), getDeviceInfo());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the database, conference and user, which may be missing if the static fields
		// were lost.
		checkStatusResource();
		registerShakerListener();

		// Without a real conference (null or id 0), ads, badges and banner rotation are skipped.
		if (conference == null || (conference != null && conference.getId() == 0)) {
			return;
		}

		// Once per foreground return: shows the splash ad and reloads conference data (load =
		// true).
		if (isActivated) {
			isActivated = false;
			// These screens skip the splash ad, but isActivated has already been cleared, so the
			// ad waits for the next foreground return.
			if (!(this instanceof SplashActivity) && !(this instanceof BizCardEditActivity)
					&& !(this instanceof HomeDetailWebActivity) && !(this instanceof ShakerListActivity)
					&& !(this instanceof ChatMsgActivity)) {
				if (this instanceof HomeActivity) {
					showAdBase(Constants.dialogIdForAd, true);
				} else {
					showAdBase(Constants.dialogIdForAd, true);
				}
			}
		}

		// At most one popover per activity instance, and only for screens opened with NO_FOR_MY.
		if (displayAd && paramForMy == Constants.NO_FOR_MY) {
			displayAd = false;

			// Only tab roots have an index 0–4; other screens get −1 and no popover.
			int tabType = getTabIndexByActivity();
			if (tabType >= 0) {
				adsPopover = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_POPOVER, tabType);
				if (adsPopover.size() > 0) {
					int sum = 0;
					for (int i = 0; i < adsPopover.size(); i++) {
						sum += adsPopover.get(i).getWeight();
					}
					// Same weighted band selection as setIvAdBanner, with the same rule that the
					// weights must sum to more than 0.
					int randomValue = adsPopover.size() > 0 ? (Math.abs(new Random().nextInt(sum))) : 0;
					int min = 0;
					int max = 0;
					for (int i = 0; i < adsPopover.size(); i++) {
						max += adsPopover.get(i).getWeight();
						if (randomValue >= min && randomValue < max) {
							Advertisement ad = adsPopover.get(i);
							currentAdPopover = ad;
							// Impression count per ad in preferences; after three displays of ad
							// 12 the key "ad:12" holds 3.
							String key = String.format("ad:%d", ad.getId());
							int count = mSP.getInt(key, 0) + 1;
							mSP.edit().putInt(key, count).apply();

							// These fields are read by the dialogIdForAdInToc case of
							// onCreateDialog.
							exhibitorIdForAdInToc = ad.getExhibitorId();
							exhibitorImageForAdInToc = ad.getP5PortraitImage();
							showAdBase(Constants.dialogIdForAdInToc);
							break;
						}
						min += adsPopover.get(i).getWeight();
					}
				}
			}
		}

		// Banner rotation restarts after every resume; the first change comes 5 s later.
		startAdBannerReresh(0);
		// Badge counts are reset, then rebuilt from locally stored requests and unread chat
		// messages.
		pendingRequests = 0;
		newMsgCount = 0;

		List<ConnRequest> reqs = Configuration.loadConnectionRequestsForUser(BaseActivity.user.getId());
		if (reqs != null) {
			pendingRequests = reqs.size();
		}

		newMsgCount = Configuration.getNewMsgCount();

		// Logged-in users also sync from the server; that result updates newMsgCount
		// asynchronously, so it appears in the badge on a later resume.
		if (user.getId() > 0) {
			this.refreshConnRequestsAndChatGroups();
		}

		RadioButton rb = (RadioButton) findViewById(R.id.radioAttendees);
		int rbId = this.getCurrentRadioId();
		String attendeeIcon = Configuration.findStringConfigByKey("newAttendeesTabIcon");
		TextView tv = ((TextView) BaseActivity.this.findViewById(R.id.txt_AttendeeCounts));

		// Badge text: 5 shows "  5", 42 shows " 42", 100 or more shows "...", and 0 hides the
		// badge; the leading spaces pad shorter counts.
		int m = pendingRequests + newMsgCount;
		if (tv != null) {
			if (m > 0 && m < 10) {
				tv.setVisibility(View.VISIBLE);
				tv.setText("  " + m);
			} else if (m >= 10 && m < 100) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(" " + m);
			} else if (m >= 100) {
				tv.setVisibility(View.VISIBLE);
				tv.setText("...");
			} else {
				tv.setVisibility(View.GONE);
			}
		}

		// The attendee icon is re-tinted on each resume: in the selected color on attendee
		// screens, in gray elsewhere.
		if (rbId == R.id.radioAttendees) {
			if (rb != null) {
				int themeColor = Configuration.getUIColor(Configuration.findIntConfigByKey("tabBarColor"));
				if (Configuration.findIntConfigByKey("tabBarColor") == -1) {
					themeColor = getResources().getColor(R.color.agendaPopGreen);
				}
				if (attendeeIcon != null && getResIdByName(attendeeIcon) > 0) {
					Drawable drawable = changeDrawableColor(BaseActivity.this, getResIdByName(attendeeIcon), themeColor);
					rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}
			}
		} else {
			if (rb != null) {
				int defaultTabColor = getResources().getColor(R.color.tabGray);
				if (attendeeIcon != null && getResIdByName(attendeeIcon) > 0) {
					Drawable drawable = changeDrawableColor(BaseActivity.this, getResIdByName(attendeeIcon),
							defaultTabColor);
					rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}
			}
		}
	}

	/**
	 * A shared CountUtil flag keeps only one sync in flight across all screens; both callbacks
	 * clear it. pendingRequests is updated from the database at once, and newMsgCount only when
	 * chat groups arrive.
	 */
	protected void refreshConnRequestsAndChatGroups() {
		if (CountUtil.getInstance().getChatSyncInProgress()) {
			return;
		}

		CountUtil.getInstance().setChatSyncInProgress(true);
		List<ConnRequest> reqs = Configuration.loadConnectionRequestsForUser(BaseActivity.user.getId());
		if (reqs != null) {
			pendingRequests = reqs.size();
		}

		DataLoader.sloadChatGroups(BaseActivity.user.getId(), new Response.Listener<List>() {
			@Override
			public void onResponse(List list) {
				// Unread count is recomputed from the database after the chat groups have been
				// stored.
				BaseActivity.newMsgCount = Configuration.getNewMsgCount();
				CountUtil.getInstance().setChatSyncInProgress(false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CountUtil.getInstance().setChatSyncInProgress(false);
			}
		});
	}

	/**
	 * Paired with removeShakerListener in onPause, so shakes are only detected while a screen is
	 * in front.
	 */
	protected void registerShakerListener() {
		this.mSensorManager.registerListener(this.mSensorListener,
				this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Each step swallows its own exceptions, so a database failure does not stop the conference
	 * and user load, and neither stops the caller.
	 */
	protected void checkStatusResource() {
		try {
			Configuration.openDatabase(this);
		} catch (Exception ex) {
		}

		try {
			loadLocalConference();
			loadLocalUserIfNull();
		} catch (Exception ex) {
		}
	}

	protected boolean isFromPaused = true;

	@Override
	public void onPause() {
		super.onPause();
		isFromPaused = true;
		removeShakerListener();
		cancelAdBannerReresh();
	}

	protected void removeShakerListener() {
		this.mSensorManager.unregisterListener(this.mSensorListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only when the whole app is in the background, not when moving between screens, so the
		// next resume shows the splash ad and reloads again.
		if (Utilities.isInBackground(this)) {
			isActivated = true;
		}
		isFromPaused = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Decodes a bitmap from the app's assets. A null or blank path is ignored, and an IOException
	 * leaves the view unchanged.
	 */
	protected void setImageBitmap(ImageView imageview, String file) {
		if (file == null || file.trim().length() < 1) {
			return;
		}

		try {
			AssetManager am = getAssets();
			InputStream is = am.open(file);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			imageview.setImageBitmap(bitmap);
		} catch (IOException ex) {
		}
	}

	/**
	 * Builds a content URI through FileProvider using the package name as authority and grants
	 * read permission so an external viewer can open the file. If no app handles PDF, a dialog
	 * with a clickable link is shown instead.
	 */
	protected void readPdfViewer(File pdfFile) {
		Uri path = FileProvider.getUriForFile(this, ConfForApp.packageName, pdfFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(path, "application/pdf");
		try {
			startActivity(intent);
			// The download is logged only when a viewer actually started.
			Configuration.logAction("slide download", "", pdfFile.getName(), getDeviceInfo());
		} catch (ActivityNotFoundException e) {
			showNoPdfReader = new AlertDialog.Builder(this);
			showNoPdfReader.setTitle(R.string.noPdfReader);
			showNoPdfReader.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			TextView textview = new TextView(this);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textview.setAutoLinkMask(Linkify.WEB_URLS);
			// LinkMovementMethod on the next line makes the appended anchor tappable.
			textview.setText(Html.fromHtml(I18nUtil.getStr(this, R.string.txt_TIPS_NO_PDF_VIEWER)
					+ " <a href=\"https://play.google.com/store/apps/details?id=com.adobe.reader\">https://play.google.com/store/apps/details?id=com.adobe.reader</a>"));
			textview.setMovementMethod(LinkMovementMethod.getInstance());
			showNoPdfReader.setView(textview);
			showNoPdfReader.show();
		}
	}

	/**
	 * Title passed in the intent extra read by initialize.
	 */
	protected String paramTitle = null;
	protected int paramForMy = 0;

	/**
	 * Joins the first, optional middle and last names, with the suffix after a comma; "Ann", "B",
	 * "Lee" and "Jr" give "Ann B Lee, Jr".
	 */
	public static String getUserFullName(User user) {
		String namePart1 = "";
		if (StringUtil.isNotEmpty(user.getSuffix())) {
			namePart1 = ", " + user.getSuffix();
		}
		if (StringUtil.isNotEmpty(user.getMiddleName())) {
			return user.getFirstName() + " " + user.getMiddleName() + " " + user.getLastName() + namePart1;
		} else {
			return user.getFirstName() + " " + user.getLastName() + namePart1;
		}
	}

	/**
	 * Appends credentials after a comma and two spaces, for example "Ann Lee,  MD"; without
	 * credentials it returns the full name.
	 */
	protected static String getUserNameCredentials(User user) {
		String name = getUserFullName(user);
		if (!StringUtil.isEmpty(user.getCredentials())) {
			return String.format("%s,  %s", name, user.getCredentials());
		}
		return name;
	}

	/**
	 * First line is title and organization; a second line holds title2 and organization2. Title
	 * "CEO", organization "Org A", title2 "Chair" and organization2 "Board" give "CEO, Org
	 * A\nChair, Board". With an empty first pair the result starts with "\n".
	 */
	protected static String getUserTitles(User user) {
		String result = "";
		if (!StringUtil.isEmpty(user.getOrganization())) {
			if (!StringUtil.isEmpty(user.getTitle())) {
				result = String.format("%s, %s", user.getTitle(), user.getOrganization());
			} else {
				result = user.getOrganization();
			}
		} else {
			if (!StringUtil.isEmpty(user.getTitle())) {
				result = user.getTitle();
			}
		}

		if (!StringUtil.isEmpty(user.getOrganization2())) {
			if (!StringUtil.isEmpty(user.getTitle2())) {
				result = String.format("%s\n%s, %s", result, user.getTitle2(), user.getOrganization2());
			} else {
				result = String.format("%s\n%s", result, user.getOrganization2());
			}
		} else {
			if (!StringUtil.isEmpty(user.getTitle2())) {
				result = String.format("%s\n%s", result, user.getTitle2());
			}
		}

		return result;
	}

	/**
	 * title + title2
	 */
	protected String getUserTitlesOnly(User user) {
		// Joins with a single space; an empty title with title2 "Chair" gives " Chair".
		String result = "";
		if (!StringUtil.isEmpty(user.getTitle())) {
			result = user.getTitle();
		}
		if (!StringUtil.isEmpty(user.getTitle2())) {
			result = String.format("%s %s", result, user.getTitle2());
		}

		return result;
	}

	/**
	 * organization + organization2
	 */
	protected String getUserOrgsOnly(User user) {
		// Same joining as getUserTitlesOnly, applied to organization and organization2.
		String result = "";
		if (!StringUtil.isEmpty(user.getOrganization())) {
			result = user.getOrganization();
		}
		if (!StringUtil.isEmpty(user.getOrganization2())) {
			result = String.format("%s %s", result, user.getOrganization2());
		}

		return result;
	}

	/**
	 * Loads only when null: the current conference from the database, or else a placeholder
	 * conference named after the app config, so conference is non-null afterwards.
	 */
	protected void loadLocalConference() {
		if (BaseActivity.conference == null) {
			BaseActivity.conference = Configuration.findCurrentConference();
			if (BaseActivity.conference == null) {
				BaseActivity.conference = Configuration.getFakeConference(ConfForApp.APP_CONF_NAME);
			}
		}
	}

	/**
	 * Auto-login needs autoLogin.txt to start with "true" and contain "#" after the first
	 * character, as in "true#". The user id then comes from userId.txt, with −1 for unparsable
	 * text, and the ticket is read only if that user is found. Exceptions are ignored, and any
	 * remaining null falls back to the anonymous user.
	 */
	protected void loadLocalUserIfNull() {
		if (BaseActivity.user == null) {
			try {
				String autoLogin = Utilities.readLineFromFile(this, "autoLogin.txt");
				if (!StringUtil.isEmpty(autoLogin) && autoLogin.startsWith("true")) {
					String userName = Utilities.readLineFromFile(this, "userName.txt");
					if (autoLogin.indexOf("#") > 0) {
						BaseActivity.user = Configuration
								.findUserById(StringUtil.parseInt(Utilities.readLineFromFile(this,
										"userId.txt"), -1));
						BaseActivity.ticket = "";
						if (user != null) {
							BaseActivity.ticket = Utilities.readLineFromFile(this, "ticket.txt");
							Configuration.logAction("autologin", "" + BaseActivity.user.getId(),
									getDeviceInfo());
						}
					}
				}
			} catch (Exception ex) {
			}

			if (BaseActivity.user == null) {
				BaseActivity.user = getLocalUser();
			}
		}
	}

	/**
	 * Anonymous user with LOCAL_USER_ID, a localized first name and an empty last name.
	 */
	protected User getLocalUser() {
		User user = new User();
		user.setId(Constants.LOCAL_USER_ID);
		user.setFirstName(I18nUtil.getStr(this, R.string.txt_Anonymous));
		user.setLastName("");

		return user;
	}

	/**
	 * Falls back to "1" when no build number is configured.
	 */
	protected static String getAppSvnVersion() {
		return !StringUtil.isEmpty(ConfForApp.svnVersion) ? ConfForApp.svnVersion : "1";
	}

	/**
	 * The whole query string is URL-encoded as one value, so "os=A&model=B" becomes
	 * "os%3DA%26model%3DB" and callers send it as a single parameter. The did entry is not part of
	 * the string. If encoding fails, the raw string is returned.
	 */
	public static String getDeviceInfo() {
		Map<String, String> deviceInfoMap = getDeviceInfoMap();
		String result = String.format(
				"os=%s&model=%s&app=%s&version=%s&build=%s&ip=%s&agent=Android",
				deviceInfoMap.get("os"),
				deviceInfoMap.get("model"),
				deviceInfoMap.get("app"),
				deviceInfoMap.get("version"),
				deviceInfoMap.get("build"),
				deviceInfoMap.get("ip"));
		try {
			result = URLEncoder.encode(result, "UTF-8");
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "getDeviceInfo: " + ex);
		}
		return result;
	}

	/**
	 * Built once and cached until resetDeviceInfoMap. In a generic app it reads mSP, so initialize
	 * must have run. The version entry joins versionName and edition, for example "V" and 5 give
	 * "V.5"; a missing ipServer config becomes an empty string.
	 */
	public static Map<String, String> getDeviceInfoMap() {
		if (deviceInfoMap != null) {
			return deviceInfoMap;
		}

		deviceInfoMap = new HashMap<String, String>();
		deviceInfoMap.put("did", did);
		deviceInfoMap.put("model", Build.MODEL);
		deviceInfoMap.put("os", Build.VERSION.RELEASE);
		String appKey = ConfForApp.isGenericApp ? mSP.getString("kAppKeyName", ConfForApp.APP_KEYNAME)
				: ConfForApp.APP_KEYNAME;

		deviceInfoMap.put("app", appKey);
		deviceInfoMap.put("build", BaseActivity.getAppSvnVersion());
		deviceInfoMap.put("version", BaseActivity.versionName + "." + BaseActivity.editionNum);

		String ip = "";
		try {
			ip = Configuration.findStringConfigByKey("ipServer");
			if (ip == null) {
				ip = "";
			}
		} catch (Exception ex) {
		}
		deviceInfoMap.put("ip", ip);
		return deviceInfoMap;
	}

	/**
	 * Icon of the given tab. A configured icon name that names a drawable overrides the built-in
	 * one, and unknown ids fall back to the home icon.
	 */
	private int getCurrentDrawable(int rbId) {
		// The home icon is also the result for any id not matched below.
		int imgId = R.drawable.home;
		String icon;
		/**
		 * A configured tab icon overrides the default one.
		 */
		if (rbId == R.id.radioHome) {
			icon = Configuration.findStringConfigByKey("newHomeTabIcon");
			if (icon != null && getResIdByName(icon) > 0) {
				imgId = getResIdByName(icon);
			}
		} else if (rbId == R.id.radioProgram) {
			imgId = R.drawable.agenda_schedule_program;
			icon = Configuration.findStringConfigByKey("newProgramTabIcon");
			if (icon != null && getResIdByName(icon) > 0) {
				imgId = getResIdByName(icon);
			}
		} else if (rbId == R.id.radioAttendees) {
			imgId = R.drawable.attendees_people_delegates;
			icon = Configuration.findStringConfigByKey("newAttendeesTabIcon");
			if (icon != null && getResIdByName(icon) > 0) {
				imgId = getResIdByName(icon);
			}
		} else if (rbId == R.id.radioExibitors) {
			imgId = R.drawable.exhibitors_sponsors_supporters_partners;
			icon = Configuration.findStringConfigByKey("newExhibitorsTabIcon");
			if (icon != null && getResIdByName(icon) > 0) {
				imgId = getResIdByName(icon);
			}
		} else if (rbId == R.id.radioMy) {
			imgId = R.drawable.my_info;
			icon = Configuration.findStringConfigByKey("newMyTabIcon");
			if (icon != null && getResIdByName(icon) > 0) {
				imgId = getResIdByName(icon);
			}
		} else if (rbId == R.id.radioMaps) {
			imgId = R.drawable.maps_floor_plan;
			icon = Configuration.findStringConfigByKey("newMapsTabIcon");
			if (icon != null && getResIdByName(icon) > 0) {
				imgId = getResIdByName(icon);
			}
		}

		return imgId;
	}

	/**
	 * The radio box of tab bar.
	 */
	public void onRadioButtonClicked(View v) {
		// Handler for a tab button click. It uses the same index mapping and logging as the footer
		// listener in initialize and starts the target with CLEAR_TOP.
		int rBId = v.getId();
		boolean rbState = ((RadioButton) v).isChecked();

		clearRunningActivity();

		// "from" comes from currentRadioId as last set, which initialize's highlighting step
		// aligned with this screen.
		int from = 0, to = 0;
		if (currentRadioId == R.id.radioHome) {
			from = 0;
		} else if (currentRadioId == R.id.radioProgram) {
			from = 1;
		} else if (currentRadioId == R.id.radioAttendees) {
			from = 2;
		} else if (currentRadioId == R.id.radioExibitors) {
			from = 3;
		} else if (currentRadioId == R.id.radioMy) {
			from = 4;
		} else if (currentRadioId == R.id.radioMaps) {
			from = 5;
		}

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.solnovik.confpal.c.activity.fromTabClick", true);

		if (rBId == R.id.radioHome) {
			currentRadioId = R.id.radioHome;
			intent.setClass(this, HomeActivity.class);
			to = 0;
		} else if (rBId == R.id.radioProgram) {
			currentRadioId = R.id.radioProgram;
			intent.setClass(this, ProgramActivity.class);
			to = 1;
		} else if (rBId == R.id.radioAttendees) {
			currentRadioId = R.id.radioAttendees;
			intent.setClass(this, AttendeeGroupActivity.class);
			to = 2;

		} else if (rBId == R.id.radioExibitors) {
			currentRadioId = R.id.radioExibitors;
			intent.setClass(this, ExhibitorGroupActivity.class);
			to = 3;
		} else if (rBId == R.id.radioMy) {
			currentRadioId = R.id.radioMy;
			intent.setClass(this, MyActivity.class);
			to = 4;
		} else if (rBId == R.id.radioMaps) {
			// As in the footer listener, the maps tab leaves currentRadioId unchanged.
			intent.setClass(this, MapActivity.class);
			to = 5;
		} else {
			currentRadioId = R.id.radioHome;
			intent.setClass(this, HomeActivity.class);
			to = 0;
		}

		Configuration.logAction("tab click", from + "", from + "-" + to, getDeviceInfo());

		BaseActivity.this.startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Same mapping as the footer listener but without FLAG_ACTIVITY_CLEAR_TOP, so an existing
		// instance of the target is not brought forward and a new one is started.
		clearRunningActivity();

		RadioButton rbTo = (RadioButton) findViewById(BaseActivity.this.getCurrentRadioId());
		int from = 0, to = 0;
		if (currentRadioId == R.id.radioHome) {
			from = 0;
		} else if (currentRadioId == R.id.radioProgram) {
			from = 1;
		} else if (currentRadioId == R.id.radioAttendees) {
			from = 2;
		} else if (currentRadioId == R.id.radioExibitors) {
			from = 3;
		} else if (currentRadioId == R.id.radioMy) {
			from = 4;
		} else if (currentRadioId == R.id.radioMaps) {
			from = 5;
		}

		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.fromTabClick", true);

		if (checkedId == R.id.radioHome) {
			currentRadioId = R.id.radioHome;
			intent.setClass(this, HomeActivity.class);
			to = 0;
		} else if (checkedId == R.id.radioProgram) {
			currentRadioId = R.id.radioProgram;
			intent.setClass(this, ProgramActivity.class);
			to = 1;
		} else if (checkedId == R.id.radioAttendees) {
			currentRadioId = R.id.radioAttendees;
			intent.setClass(this, AttendeeGroupActivity.class);
			to = 2;

		} else if (checkedId == R.id.radioExibitors) {
			currentRadioId = R.id.radioExibitors;
			intent.setClass(this, ExhibitorGroupActivity.class);
			to = 3;
		} else if (checkedId == R.id.radioMy) {
			currentRadioId = R.id.radioMy;
			intent.setClass(this, MyActivity.class);
			to = 4;
		} else if (checkedId == R.id.radioMaps) {
			intent.setClass(this, MapActivity.class);
			to = 5;
		} else {
			currentRadioId = R.id.radioHome;
			intent.setClass(this, HomeActivity.class);
			to = 0;
		}

		Configuration.logAction("tab click", from + "", from + "-" + to, getDeviceInfo());
		BaseActivity.this.startActivity(intent);
	}

	/**
	 * Finishes each registered activity, skipping nulls, then empties the list so later calls do
	 * not finish them again.
	 */
	protected void clearRunningActivity() {
		Activity activity;
		for (Iterator<Activity> i = runningActivities.iterator(); i.hasNext();) {
			activity = i.next();
			if (activity != null) {
				activity.finish();
			}
		}
		runningActivities.clear();
	}

	private int getPositionXOfRadioId() {
		// −999 marks a missing intent extra; lastMBScrollX is then used.
		int x = -999;
		if (thisIntent != null) {
			x = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.mbScrollX", -999);
		}

		if (x == -999) {
			x = lastMBScrollX;
		}

		return x;
	}

	/**
	 * According to the index to get the corresponding Class, handle the tab bar
	 * button.
	 */
	protected Class<? extends Activity> getTabActivityByIndex(int index) {
		// Index 0 returns HomeActivity without touching currentRadioId. Index 5 selects the maps
		// tab only when it is visible. Any other index returns null.
		Class<? extends Activity> tabActivity = null;
		if (index == 0) {
			tabActivity = HomeActivity.class;
		} else if (index == 1) {
			currentRadioId = R.id.radioProgram;
			tabActivity = ProgramActivity.class;
		} else if (index == 2) {
			currentRadioId = R.id.radioAttendees;
			tabActivity = AttendeeGroupActivity.class;
		} else if (index == 3) {
			currentRadioId = R.id.radioExibitors;
			tabActivity = ExhibitorGroupActivity.class;
		} else if (index == 4) {
			currentRadioId = R.id.radioMy;
			tabActivity = MyActivity.class;
		} else if (index == 5) {
			RadioButton radioMaps = (RadioButton) findViewById(R.id.radioMaps);
			if (radioMaps.getVisibility() == View.VISIBLE) {
				currentRadioId = R.id.radioMaps;
			}
			tabActivity = MapActivity.class;
		}

		return tabActivity;
	}

	/**
	 * Only tab roots have an index; detail and list screens get −1, which disables popover ads in
	 * onResume.
	 */
	protected int getTabIndexByActivity() {
		if (this instanceof HomeActivity) {
			return 0;
		} else if (this instanceof ProgramActivity) {
			return 1;
		} else if (this instanceof AttendeeGroupActivity) {
			return 2;
		} else if (this instanceof ExhibitorGroupActivity) {
			return 3;
		} else if (this instanceof MyActivity) {
			return 4;
		}

		return -1;
	}

	/**
	 * Maps the running activity's class to its footer tab and stores it in the shared
	 * currentRadioId. MapActivity and any unlisted class count as home.
	 */
	private int getCurrentRadioId() {
		if ((this instanceof HomeActivity) || (this instanceof HomeDetailKeynoteSpeakersActivity)
				|| (this instanceof MapActivity) || (this instanceof HomeDetailWebActivity)) {
			currentRadioId = R.id.radioHome;

		} else if ((this instanceof ProgramActivity) || (this instanceof ProgramListActivity)
				|| (this instanceof ProgramDetailActivity) || (this instanceof ProgramDetailPresentationWebActivity)) {
			currentRadioId = R.id.radioProgram;
		} else if ((this instanceof AttendeeDetailActivity) || (this instanceof AttendeeGroupActivity)
				|| (this instanceof AttendeeListActivity) || (this instanceof ContactListActivity)
				|| (this instanceof ChatListActivity)) {
			currentRadioId = R.id.radioAttendees;
		} else if ((this instanceof ExhibitorDetailActivity) || (this instanceof ExhibitorGroupActivity)
				|| (this instanceof ExhibitorListActivity) || (this instanceof ProductDetailActivity)) {
			currentRadioId = R.id.radioExibitors;
		} else if ((this instanceof MyActivity) || (this instanceof MyScheduleActivity)
				|| (this instanceof MySessionActivity) || (this instanceof MyNotesListActivity)
				|| (this instanceof MyMeetingActivity) || (this instanceof PresentationListActivity)
				|| (this instanceof ReservedAttendeesActivity) || (this instanceof CapturedDataListActivity)) {
			currentRadioId = R.id.radioMy;
		} else {
			currentRadioId = R.id.radioHome;
		}

		return currentRadioId;
	}

	/**
	 * Builds "date  start-end" and the room name. With both parts they are joined by "\n". With
	 * one part it stands alone, prefixed by "\n" when style is 2. With neither the result is null.
	 * Rooms are left out when donotShowLocations is set.
	 */
	public static String getSessionDateInfo(Session session, int style) {
		String result = "";

		String sessionDate = null;
		if (session.getDate() != null) {
			sessionDate = String.format("%s  %s-%s", TimeUtil.getReadableDate(session.getDateStr()),
					TimeUtil.getStringForTime(session.getStartTime()),
					TimeUtil.getStringForTime(session.getEndTime()).trim());
		}

		String locName = null;
		if (StringUtil.isNotEmpty(session.getLocName())) {
			if (!Configuration.findBoolConfigByKey("donotShowLocations")) {
				locName = session.getLocName();
			}
		}

		if (sessionDate != null) {
			if (locName != null) {
				result = String.format("%s\n%s", sessionDate, locName);
			} else {
				if (style == 2) {
					result = String.format("\n%s", sessionDate);
				} else {
					result = String.format("%s", sessionDate);
				}
			}
		} else {
			if (locName != null) {
				if (style == 2) {
					result = String.format("\n%s", locName);
				} else {
					result = String.format("%s", locName);
				}
			} else {
				result = null;
			}
		}

		return result;
	}

	public static String getPresentationDateInfo(Session session, Presentation presentation, int style) {
		String result = "";

		String sessionDate = null;
		if (session.getDate() != null) {
			// Presentation times are used only when they differ; equal values, such as both 0,
			// fall back to the session's start and end.
			if (presentation.getPfromRtime() != presentation.getPtoRtime()) {
				sessionDate = String.format("%s  %s-%s", TimeUtil.getReadableDate(session.getDateStr()),
						TimeUtil.getStringForTime(presentation.getPfromRtime()),
						TimeUtil.getStringForTime(presentation.getPtoRtime()).trim());
			} else {
				sessionDate = String.format("%s  %s-%s", TimeUtil.getReadableDate(session.getDateStr()),
						TimeUtil.getStringForTime(session.getStartTime()),
						TimeUtil.getStringForTime(session.getEndTime()).trim());
			}
		}

		String locName = null;
		if (StringUtil.isNotEmpty(session.getLocName())) {
			if (!Configuration.findBoolConfigByKey("donotShowLocations")) {
				locName = session.getLocName();
			}
		}

		if (sessionDate != null) {
			if (locName != null) {
				result = String.format("%s\n%s", sessionDate, locName);
			} else {
				if (style == 2) {
					result = String.format("\n%s", sessionDate);
				} else {
					result = String.format("%s", sessionDate);
				}
			}
		} else {
			if (locName != null) {
				if (style == 2) {
					result = String.format("\n%s", locName);
				} else {
					result = String.format("%s", locName);
				}
			} else {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Format is "start-end date", with time before date and no location.
	 */
	protected String getSessionTimeDate(Session session) {
		String result = String.format("%s-%s %s",
				TimeUtil.getStringForTime(session.getStartTime()),
				TimeUtil.getStringForTime(session.getEndTime()),
				TimeUtil.getReadableDate(session.getDateStr()));
		return result;
	}

	/**
	 * Returns the session location, or an empty string when locations are hidden.
	 */
	public static String getSessionLocation(Session session) {
		// Empty string both when the session has no room and when donotShowLocations hides it.
		String locName = "";
		if (StringUtil.isNotEmpty(session.getLocName())) {
			if (!Configuration.findBoolConfigByKey("donotShowLocations")) {
				locName = String.format("%s", session.getLocName());
			}
		}
		return locName;
	}

	/**
	 * Callback after a note is added or changed; subclasses may override this method.
	 */
	protected void onActivityResultForNote(int requestCode, int resultCode, String data, int ownerUserId, int itemId) {
		// The default only redraws the options menu after a note update; other request codes are
		// ignored.
		if (requestCode == Constants.RQ_NOTE_UPDATE) {
			this.invalidateOptionsMenu();
		}
	}

	/**
	 * Serializes the profile fields to JSON with the server's key names; address parts are trimmed
	 * first.
	 */
	protected String getProfileJsonData(User user) {
		Map map = new HashMap();
		map.put("userId", user.getId());
		map.put("email1", user.getEmail1());
		map.put("email2", user.getEmail2());
		map.put("company", user.getOrganization());
		map.put("title", user.getTitle());
		map.put("phone", user.getPhone());
		map.put("cellphone", user.getCellphone());
		map.put("url", user.getUrl());
		map.put("linkedin", user.getLinkedin());
		map.put("twitter", user.getTwitter());
		map.put("facebook", user.getFacebook());
		map.put("bio", user.getBio());
		map.put("addrStreet1", StringUtil.myTrim(user.getAddrStreet1()));
		map.put("addrStreet2", StringUtil.myTrim(user.getAddrStreet2()));
		map.put("addrCity", StringUtil.myTrim(user.getAddrCity()));
		map.put("addrState", StringUtil.myTrim(user.getAddrState()));
		map.put("addrZip", StringUtil.myTrim(user.getAddrZip()));
		map.put("addrCountry", StringUtil.myTrim(user.getAddrCountry()));
		return JSONUtil.getJSONObjectFromMapString(map).toString();
	}

	/**
	 * Resets the loaded flags so requests and chat reload for the next user. The autoLogin
	 * preference is kept: empty or anything not starting with "false" counts as true. The file is
	 * rewritten as "true#" or "false#" with empty ticket and user id, which loadLocalUserIfNull
	 * then reads as no user.
	 */
	protected void logoutClick() {
		BaseActivity.mSP.edit().putBoolean("kConnRequestsLoaded", false).apply();
		BaseActivity.mSP.edit().putBoolean("kChatMessagesLoaded", false).apply();

		if (user.getId() > 0) {
			Configuration.logAction("logout click", "" + user.getId(), getDeviceInfo());
		}
		try {
			boolean autoLogin = true;
			String autoLoginStr = Utilities.readLineFromFile(this, "autoLogin.txt");
			if (StringUtil.isEmpty(autoLoginStr)) {
				autoLogin = true;
			} else if (autoLoginStr.startsWith("false")) {
				autoLogin = false;
			}

			// Token values are cleared with commit, which writes synchronously before the logout
			// continues.
			String accessToken = mSP.getString(KEY_LINKEDIN_ACCESS_TOKEN, null);
			if (accessToken != null) {
				SharedPreferences.Editor editor = mSP.edit();
				editor.putLong(KEY_LINKEDIN_TOKEN_EXPIRES, 0);
				editor.putString(KEY_LINKEDIN_ACCESS_TOKEN, null);
				editor.putLong(KEY_USER_ID_USED_IN_LINKEDIN, 0);
				editor.commit();
			}

			BaseActivity.user = getLocalUser();
			BaseActivity.ticket = "";
			// Push registration is updated after user is reset, so it is sent for the anonymous
			// user.
			MyFirebaseMessagingService.sendRegistrationToServer(getApplicationContext(), "update");

			Utilities.writeLineToFile(this, "autoLogin.txt", autoLogin + "#");
			Utilities.writeLineToFile(this, "ticket.txt", "");
			Utilities.writeLineToFile(this, "userId.txt", "");
		} catch (IOException e) {
		}
	}

	/**
	 * Splash-ad tap: logged as "splash click" and closes the ad dialog.
	 */
	private void adItemOnClick(Advertisement ad) {
		adItemOnClick("splash click", ad, true);
	}

	/**
	 * Ads with clickable 0 do nothing. A known exhibitor opens the ad URL in the web screen when
	 * the URL is valid, else the exhibitor's detail page. With no exhibitor, only a valid URL
	 * opens anything. When dismiss is true, adDlg is closed in every case that gets past the
	 * clickable check.
	 */
	private void adItemOnClick(String action, Advertisement ad, boolean dismiss) {
		if (ad.getClickable() == 0) {
			return;
		}

		Exhibitor exhibitor = Configuration.loadExhibitorById(ad.getExhibitorId(), user.getId());
		if (exhibitor != null) {
			Intent intent = new Intent();
			if (StringUtil.isAUrl(ad.getUrl())) {
				String content = ad.getUrl();
				intent.putExtra("com.solnovik.confpal.c.activity.content", content);
				intent.putExtra("com.solnovik.confpal.c.activity.originalContent", content);
				Configuration.logAction(action, "" + ad.getId(), ad.getUrl(), getDeviceInfo());
				intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
				intent.setClass(BaseActivity.this, HomeDetailWebActivity.class);
			} else {
				Configuration.logAction(action, "" + ad.getId(), "" + ad.getExhibitorId(), getDeviceInfo());
				intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
				intent.setClass(BaseActivity.this, ExhibitorDetailActivity.class);
			}
			BaseActivity.this.startActivity(intent);
			if (dismiss) {
				adDlg.dismiss();
			}
		} else {
			if (StringUtil.isAUrl(ad.getUrl())) {
				Intent intent = new Intent();
				String content = ad.getUrl();

				intent.putExtra("com.solnovik.confpal.c.activity.content", content);
				intent.putExtra("com.solnovik.confpal.c.activity.originalContent", content);
				Configuration.logAction(action, "" + ad.getId(), ad.getUrl(), getDeviceInfo());
				intent.putExtra("com.solnovik.confpal.c.activity.title", "");
				intent.setClass(BaseActivity.this, HomeDetailWebActivity.class);

				BaseActivity.this.startActivity(intent);
			}
			if (dismiss) {
				adDlg.dismiss();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case Constants.dialogIdForAd: {
			List<Advertisement> ads = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_SPLASH);
			if (ads.size() == 0) {
				return null;
			}
			// Joins the ids, then drops the leading comma; ids 3 and 7 give ",3,7" and then "3,7".
			String ids = "";
			for (Advertisement ad : ads) {
				ids += "," + ad.getId();
			}

			if (ids.length() > 0) {
				ids = ids.substring(1);
			}

			if (adDlg == null) {
				adDlg = new Dialog(this, R.style.TransparentNoTitle);
			}

			View dialogView = adDlg.getLayoutInflater().inflate(R.layout.ad_one, null);
			dialogView.setBackgroundColor(Color.BLACK);
			adDlg.setContentView(dialogView);

			List<Advertisement> logAds = new ArrayList<Advertisement>();

			if (ads.size() > 0) {
				int sum = 0;
				for (int i = 0; i < ads.size(); i++) {
					sum += ads.get(i).getWeight();
				}

				// Same weighted band selection as setIvAdBanner; the weights must sum to more than
				// 0.
				int randomValue = ads.size() > 0 ? (Math.abs(new Random().nextInt(sum))) : 0;
				int min = 0;
				int max = 0;
				for (int i = 0; i < ads.size(); i++) {
					max += ads.get(i).getWeight();
					if (randomValue >= min && randomValue < max) {
						Advertisement ad = ads.get(i);
						// Splash impressions are counted under the same "ad:<id>" keys as popover
						// impressions.
						String key = String.format("ad:%d", ad.getId());
						int count = mSP.getInt(key, 0) + 1;
						mSP.edit().putInt(key, count).apply();

						DisplayMetrics metrics = getResources().getDisplayMetrics();
						int maxWidth = metrics.widthPixels;
						int maxHeight = metrics.heightPixels;
						Configuration.logAction("splash display", "" + ad.getId(), ad.getDescription(),
								getDeviceInfo());
						final CustomNetworkImageView iv = (CustomNetworkImageView) dialogView.findViewById(R.id.adOneIV);
						DataLoader.sGetNetworkImage(
								Constants.URL_PREFIX_FILE_IMAGES + BaseActivity.conference.getId() + "&name="
										+ StringUtil.encodeUTF8ForPath(ad.getP5PortraitImage()),
								iv, 0, ImageView.ScaleType.FIT_CENTER, ad.getP5PortraitImage(), maxWidth, maxHeight,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// The tap handler is attached only after the image loads,
										// so a failed load leaves the ad untappable until the
										// timer closes it.
										if (response != null) {
											iv.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													adItemOnClick(ad);
												}
											});
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										// image not loaded, nothing to do
									}
								});
						break;
					}
					min += ads.get(i).getWeight();
				}
			}

			return adDlg;
		}

		case Constants.dialogIdForAdInToc: {
			// Requires onResume to have picked a popover; otherwise no dialog is built.
			if (exhibitorImageForAdInToc != null && currentAdPopover != null) {
				Configuration.logAction("ad display", "" + currentAdPopover.getId(),
						currentAdPopover.getDescription(), getDeviceInfo());
				if (adDlg == null) {
					adDlg = new Dialog(this, R.style.TransparentNoTitle);
				}

				View dialogView = adDlg.getLayoutInflater().inflate(R.layout.ad_one, null);
				dialogView.setBackgroundColor(Color.BLACK);
				adDlg.setContentView(dialogView);

				final CustomNetworkImageView iv = (CustomNetworkImageView) dialogView.findViewById(R.id.adOneIV);
				DisplayMetrics metrics = getResources().getDisplayMetrics();

				DataLoader.sGetNetworkImage(
						Constants.URL_PREFIX_FILE_IMAGES + BaseActivity.conference.getId() + "&name="
								+ StringUtil.encodeUTF8ForPath(exhibitorImageForAdInToc),
						iv, 0, ImageView.ScaleType.FIT_CENTER, exhibitorImageForAdInToc, metrics.widthPixels,
						metrics.heightPixels, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (response != null) {
									iv.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											adItemOnClick("ad click", currentAdPopover, true);
										}
									});
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});

				return adDlg;
			}

			return null;
		}
		}

		return null;
	}

	/**
	 * Subtracts 40 px when the visible frame is not smaller than the display; a 1920 px frame on a
	 * 1920 px display gives 1880.
	 */
	protected int getVisibleHeight() {
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

		int height = r.height();
		int h = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		if (height >= h) {
			height = height - 40;
		}

		return height;
	}

	@Deprecated
	protected void showAdDlg() {
		// Posts showDialog to a later turn of the current thread's message loop instead of showing
		// it immediately.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				showDialog(Constants.dialogIdForAd);
			}
		});
	}

	/**
	 * Lowercases and turns dashes into underscores before looking up a drawable, so "My-Icon"
	 * looks up "my_icon". It returns 0 when no drawable has that name and −1 for an empty name, so
	 * callers test for a value above 0.
	 */
	protected int getResIdByName(String resName) {
		if (StringUtil.isNotEmpty(resName)) {
			String resName1 = resName.toLowerCase();
			try {
				resName1 = resName1.replaceAll("-", "_");
				return getResources().getIdentifier(resName1, "drawable", ConfForApp.packageName);
			} catch (Exception ex) {
			}
		}

		return -1;
	}

	/**
	 * Expects loadingDialog to be showing; success, error and exception paths all dismiss it. On
	 * success the data is a local file path: the image view switches to the PDF icon and the file
	 * opens in a viewer.
	 */
	protected void loadingPdfAndShow(Presentation p, final ImageView imageView) {
		try {
			DataLoader.sgetSlidePath(p, p.getSessionId(), new Response.Listener<String>() {
				@Override
				public void onResponse(String data) {
					loadingDialog.dismiss();
					if (data == null) {
						Toast.makeText(BaseActivity.this,
								I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB) + ".",
								Toast.LENGTH_LONG).show();
					} else {
						File sdFile = new File(data);
						if (imageView != null) {
							imageView.setImageResource(R.drawable.pdf);
						}
						BaseActivity.this.readPdfViewer(sdFile);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadingDialog.dismiss();
					Toast.makeText(BaseActivity.this,
							I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB) + ".",
							Toast.LENGTH_LONG).show();

				}
			});

		} catch (Exception ex) {
			loadingDialog.dismiss();
			Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB) + ".",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the ad dialog without reloading conference data.
	 */
	protected void showAdBase(int dialogId) {
		this.showAdBase(dialogId, false);
	}

	/**
	 * With load set, conference data is reloaded unless a reload is already running (shared
	 * CountUtil flag). New conferences found by the reload trigger the switch prompt. A one-shot
	 * timer then closes adDlg after the configured seconds, and the dialog for dialogId is shown.
	 */
	protected void showAdBase(int dialogId, boolean load) {
		if (load) {
			Log.i("BaseActivity", "sload called when loadingInProgress=" + CountUtil.getInstance().getLoadingInProgress());
			if (!CountUtil.getInstance().getLoadingInProgress()) {
				CountUtil.getInstance().setLoadingInProgress(true);
				DataLoader.sload(getEdition(), new Response.Listener<Conference>() {
					@Override
					public void onResponse(Conference conf) {
						if (conf != null) {
							conference = conf;
							List<Conference> newConfs = Configuration.findNewConferences();
							if (newConfs.size() > 0) {
								BaseActivity.this.switchToANewConference(BaseActivity.this);
							}
						}
						Log.i("BaseActivity", "sload finished and loadingInProgress=" + CountUtil.getInstance().getLoadingInProgress());
						CountUtil.getInstance().setLoadingInProgress(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("BaseActivity", "sload: " + error.getLocalizedMessage());
						Log.i("BaseActivity", "sload finished and loadingInProgress=" + CountUtil.getInstance().getLoadingInProgress());
						CountUtil.getInstance().setLoadingInProgress(false);
					}
				});
			}
		}

		// The timer cancels itself after its single run so its thread ends; it closes whatever
		// adDlg refers to at that moment.
		final Timer adTimer = new Timer("showAdBase_" + getClass().getSimpleName());
		adTimer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				if (BaseActivity.this.adDlg != null) {
					BaseActivity.this.adDlg.dismiss();
				}
				adTimer.cancel();
			}
		}, getAdDialogMillis());

		showDialog(dialogId);
	}

	/**
	 * Values below 1 fall back to 5 seconds; 0 gives 5000 ms and 8 gives 8000 ms.
	 */
	private int getAdDialogMillis() {
		int adDisplaySeconds = Configuration.findIntConfigByKey("adDisplaySeconds");
		if (adDisplaySeconds < 1) {
			adDisplaySeconds = 5;
		}
		return adDisplaySeconds * 1000;
	}

	protected void switchToANewConference(Context context) {
		// One new conference asks to switch to it, which is skipped when it is already the stored
		// latest. Several lead to a list. None prompts only when the current conference is missing
		// or the placeholder with id 0.
		List<Conference> newConfs = Configuration.findNewConferences();

		AlertDialog.Builder builder = null;
		if (newConfs.size() == 1) {
			builder = this.getSwitchToLatestAlert(context, newConfs.get(0));
			if (builder != null) {
				builder.show();
			}
		} else if (newConfs.size() > 1) {
			builder = this.getSelectAConferenceAlert(context, newConfs, Constants.NEW_CONFERENCE_LIST);
			if (builder != null) {
				builder.show();
			}
		} else {
			if (conference == null || (conference != null && conference.getId() == 0)) {
				List<Conference> allConfs = Configuration.findAllConferences();
				builder = this.getChooseAConferenceAlert(context, allConfs, Constants.ALL_CONFERENCE_LIST);
				if (builder != null) {
					builder.show();
				}
			}
		}
	}

	/**
	 * Centres the message only when result is true; failure messages keep the default alignment.
	 */
	protected void baseTipsCenter(boolean result) {
		// The message view exists only after show, which is why showing comes before the lookup.
		AlertDialog alertDialog = baseTips.show();

		if (result) {
			// Centered text.
			TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			alertDialog.show();
		}
	}

	/**
	 * Returns null if the package lookup fails; initialize caches the result.
	 */
	protected String getVersionName() {
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception ex) {
		}

		return versionName;
	}

	/**
	 * Parses the edition string resource; a missing or non-numeric value gives 0.
	 */
	protected int getEdition() {
		int edition = 0;
		try {
			edition = Integer.parseInt(getString(R.string.edition));
		} catch (Exception ex) {
		}
		return edition;
	}

	/**
	 * Wraps the text in a paragraph with a fixed font and size, with zoom turned off; empty
	 * content loads nothing.
	 */
	protected void loadWebViewContent(WebView webView, String content) {
		if (StringUtil.isEmpty(content)) {
			return;
		}
		String html = String.format("<p style='font-family:helvetica; font-size:11pt;'>%s</p>", StringUtil.myTrim(content));
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
	}

	/**
	 * Requests every user's photo with no target view, so the images are only fetched and cached
	 * for later display.
	 */
	protected void loadUserIcon(List<? extends User> users, String description) {
		if (users == null) {
			return;
		}
		User user;
		for (int i = 0; i < users.size(); i++) {
			user = users.get(i);
			DataLoader.sGetImage(Constants.URL_PREFIX_FILE_USERPHOTO + user.getId() + "&confid" + "="
					+ BaseActivity.conference.getId(), null, user.getPhoto(), Constants.ATTENDEE_PHOTO_WIDTH, Constants.ATTENDEE_PHOTO_HEIGHT, null, null);
		}
	}

	/**
	 * Converts dp to pixels using the cached density; 14 at density 3.0 gives 42. Before
	 * initialize sets dm, the value is returned unchanged.
	 */
	protected static int getDp(int value) {
		if (BaseActivity.dm != null) {
			return (int) (value * BaseActivity.dm.density);
		}

		return value;
	}

	protected void hiddeIME(View view) {
		// Focus is requested first so there is a focused view whose window token can be used.
		view.requestFocus();
		InputMethodManager methodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View myView = getCurrentFocus();
		IBinder binder = null;
		if (myView != null) {
			binder = myView.getWindowToken();
		}
		if (methodManager != null) {
			methodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Clearing focus on the survey comment fields fires their focus listeners, which save the
	 * typed text.
	 */
	protected void clearEditTextFocus() {
		for (EditText et : editTexts) {
			if (et != null) {
				et.clearFocus();
			}
		}
	}

	/**
	 * Saves one answer. With the base isValidScore, which accepts every value, the early return is
	 * never taken unless a subclass overrides it. The scorecard is saved as unsent, reloaded if it
	 * has no id yet, and then every pending scorecard is sent.
	 */
	protected void surveyOnclick(Scorecard scorecard, SurveyIndicator surveyIndicator, int intScoreValue, String textValue, int choiceMask) {
		boolean toSave = false;
		if (isValidScore(intScoreValue)) {
			toSave = true;
		}
		if (StringUtil.isNotEmpty(textValue)) {
			toSave = true;
		}

		if (!toSave) {
			return;
		}
		scorecard.setSent(0);
		scorecard.setConfId(conference.getId());
		DataLoader.saveScorecard(scorecard);
		// Re-reads the saved scorecard to obtain its database id for the answer row.
		if (scorecard.getId() <= 0) {
			scorecard = DataLoader.findScorecard(scorecard);
		}

		ScorecardAnswer sa = new ScorecardAnswer();
		sa.setScorecardId(scorecard.getId());
		sa.setIndicatorId(surveyIndicator.getIndicatorId());
		// The score starts as N/A and is replaced only for comment-and-score indicators.
		sa.setScoreInt(Constants.SURVEY_ANSWER_SCORE_NA);
		if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE) {
			if (isValidScore(intScoreValue)) {
				sa.setScoreInt(intScoreValue);
			}
		}
		if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_MULTICHOICE
				|| surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_SINGLECHOICE) {
			sa.setAnswerChoices(choiceMask);
		}

		if (StringUtil.isNotEmpty(textValue)) {
			sa.setComment(textValue);
		}

		DataLoader.saveScorecardAnswer(sa);
		DataLoader.sendScorecards(getMyDeviceId());
	}

	/**
	 * Adds two rows per indicator (question, then answer controls) and a final submit row. The
	 * scorecard is first reloaded so earlier answers are restored.
	 */
	protected void initSurveyPage(final TableLayout table, Scorecard scorecard) {
		table.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity.this.clearEditTextFocus();
				BaseActivity.this.hiddeIME(table);
			}
		});

		// Emptied so comment fields from an earlier build of the page are no longer cleared on
		// submit.
		editTexts.clear();

		final Scorecard scc = DataLoader.findScorecard(scorecard);
		if (scc != null) {
			scorecard = scc;
		}

		Utilities.hideKeyboard(this);

		TableRow tableRow;
		TableRow.LayoutParams rowParams;
		LinearLayout.LayoutParams rowParams2;
		ScorecardAnswer scorecardAnswer;
		WebView subjectWv;
		int checkedId = -1;

		final List<SurveyIndicator> indicators = DataLoader.loadSurveyIndicators(scorecard.getSurveyId());
		final Scorecard scorecard2 = scorecard;
		for (int i = 0; i < indicators.size(); i++) {
			tableRow = new TableRow(this);
			rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
			rowParams.setMargins(0, 0, 0, 0);

			final SurveyIndicator surveyIndicator = indicators.get(i);

			subjectWv = new WebView(this);
			subjectWv.setLayoutParams(rowParams);
			this.loadWebViewContent(subjectWv, surveyIndicator.getBody());
			tableRow.addView(subjectWv);
			table.addView(tableRow);

			// An existing answer restores the selected score, choices or comment.
			scorecardAnswer = DataLoader.findScorecardAnswer(scorecard2, surveyIndicator.getIndicatorId());
			// The answer controls go into a row of their own below the question.
			tableRow = new TableRow(this);
			rowParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rowParams2.setMargins(10, 10, 10, 10);

			if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE) {
				// Score buttons appear only when the range is valid; with max below min the answer
				// row stays empty.
				if (surveyIndicator.getMaxScore() >= surveyIndicator.getMinScore()
						&& isValidScore(surveyIndicator.getMinScore())) {
					LinearLayout ll = new LinearLayout(this);
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
					ll.setLayoutParams(rowParams);

					LinearLayout ll2 = new LinearLayout(this);
					ll2.setGravity(Gravity.CENTER_HORIZONTAL);
					ll2.setLayoutParams(rowParams2);

					int myScore = Constants.SURVEY_ANSWER_SCORE_NA;
					if (scorecardAnswer != null) {
						myScore = scorecardAnswer.getScoreInt();
					}

					int size = (surveyIndicator.getMaxScore() - surveyIndicator.getMinScore()) + 2;
					List<Integer> scoreOptions = new ArrayList<Integer>();
					// N/A comes first, then every score; min 1 and max 5 give N/A,1,2,3,4,5, that
					// is 6 buttons.
					scoreOptions.add(Constants.SURVEY_ANSWER_SCORE_NA);

					for (int j = surveyIndicator.getMinScore(); j <= surveyIndicator.getMaxScore(); j++) {
						scoreOptions.add(j);
					}

					LinearLayout.LayoutParams btParams = null;
					size = scoreOptions.size();
					final Button scoreBtns[] = new Button[size];
					int firstPadding = ((dm.widthPixels - 240) / 2) / size;
					btParams = new LinearLayout.LayoutParams(firstPadding, firstPadding);

					// Each button gets (screen width − 2 × 14 dp) divided by the option count;
					// 1080 px at density 3.0 with 6 options gives (1080 − 84) / 6 = 166 px.
					int widthPixels = dm.widthPixels - 2 * BaseActivity.getDp(14);
					btParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					widthPixels = widthPixels / scoreOptions.size();
					Button tempBt = null;
					int k = 0;
					for (final int s : scoreOptions) {
						tempBt = scoreBtns[k++] = new Button(this);
						tempBt.setPadding(0, 0, 0, 0);
						if (s == Constants.SURVEY_ANSWER_SCORE_NA) {
							tempBt.setText("N/A");
						} else {
							tempBt.setText("" + s);
						}

						// The stored score is highlighted; with no answer, N/A matches the default
						// and is highlighted.
						if (s == myScore) {
							tempBt.setBackgroundColor(getResources().getColor(R.color.gray500));
						} else {
							tempBt.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
						}
						final Button bt = tempBt;
						bt.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// A tap resets every button's color, highlights the tapped one and
								// saves its score.
								for (Button b : scoreBtns) {
									b.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
								}
								bt.setBackgroundColor(getResources().getColor(R.color.gray500));
								surveyOnclick(scorecard2, surveyIndicator, s, null, 0);
								Utilities.hideKeyboard(BaseActivity.this);
							}
						});

						ll2.addView(bt);
						// Params are read after addView, when the parent has assigned LinearLayout
						// params that can be cast below.
						ViewGroup.LayoutParams layoutParams = bt.getLayoutParams();
						layoutParams.width = widthPixels;

						bt.setLayoutParams(layoutParams);
						LinearLayout.LayoutParams canshu = (LinearLayout.LayoutParams) bt.getLayoutParams();
						// k was already incremented, so k equal to 1 means the first button; every
						// later button gets a 2 px left margin.
						if (k != 1) {
							canshu.leftMargin = 2;
						}
					}

					ll.addView(ll2);
					tableRow.addView(ll);
				}
			} else if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_SINGLECHOICE) {
				// Reset per indicator so a selection from a previous question is not carried over.
				checkedId = -1;
				List<SurveyIndicatorChoice> choices = surveyIndicator.getChoices();
				if (choices != null && choices.size() > 0) {
					RadioGroup rg = new RadioGroup(this);
					rg.setOrientation(RadioGroup.VERTICAL);
					rg.setLayoutParams(rowParams);
					rg.setPadding(20, 0, 0, 0);

					RadioButton radioButton;
					int buttonIndex = 0;
					for (SurveyIndicatorChoice choice : choices) {
						radioButton = new RadioButton(this);
						radioButton.setText(choice.getLabel());
						radioButton.setTextColor(Color.BLACK);
						radioButton.setTag(choice);
						// Ids are list positions 0 to n−1, which the group's check and the
						// listener lookup use.
						radioButton.setId(buttonIndex);

						if (scorecardAnswer != null) {
							int mask = scorecardAnswer.getAnswerChoices();
							// When the stored mask overlaps several choices, the last one wins,
							// since a radio group holds one selection.
							if ((choice.getMask() & mask) > 0) {
								checkedId = buttonIndex;
							}
						}
						buttonIndex++;

						rg.addView(radioButton);
					}

					tableRow.addView(rg);
					// −1 clears the selection when nothing was stored.
					rg.check(checkedId);

					rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// −1 arrives when the selection is cleared, and nothing is saved then.
							if (checkedId != -1) {
								RadioButton temp = (RadioButton) group.findViewById(checkedId);
								SurveyIndicatorChoice choice = (SurveyIndicatorChoice) temp.getTag();

								int choiceMask = choice.getMask();
								// The score argument is 0, which surveyOnclick ignores for choice
								// indicators.
								surveyOnclick(scorecard2, surveyIndicator, 0, null, choiceMask);
							}
							Utilities.hideKeyboard(BaseActivity.this);
						}
					});
				}
			} else if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_MULTICHOICE) {
				List<SurveyIndicatorChoice> choices = surveyIndicator.getChoices();
				if (choices != null && choices.size() > 0) {
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setLayoutParams(rowParams);
					// The array is filled in the loop below; listeners read it only when tapped,
					// after every slot is set.
					final CheckBox cbs[] = new CheckBox[choices.size()];
					int x = 0;
					for (SurveyIndicatorChoice choice : choices) {
						LinearLayout ll2 = new LinearLayout(this);
						ll2.setPadding(20, 0, 0, 0);
						ll2.setLayoutParams(rowParams2);
						CheckBox checkBox = new CheckBox(this);
						checkBox.setText(choice.getLabel());
						checkBox.setTextColor(Color.BLACK);

						if (scorecardAnswer != null) {
							if ((scorecardAnswer.getAnswerChoices() & choice.getMask()) > 0) {
								// Restored before the listener is attached, so restoring does not
								// trigger a save.
								checkBox.setChecked(true);
							}
						}

						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Recomputes the mask from every box; masks 1, 2 and 4 with the
								// first and third checked give 5, and unchecking all saves 0.
								int mask = 0;
								for (CheckBox cb : cbs) {
									if (cb.isChecked()) {
										mask = mask | ((SurveyIndicatorChoice) cb.getTag()).getMask();
									}
								}
								surveyOnclick(scorecard2, surveyIndicator, 0, null, mask);
								Utilities.hideKeyboard(BaseActivity.this);
							}
						});

						checkBox.setTag(choice);
						cbs[x++] = checkBox;
						ll2.addView(checkBox);
						ll.addView(ll2);
					}
					tableRow.addView(ll);
				}
			} else if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT) {
				final EditText comments = new EditText(this);
				editTexts.add(comments);
				comments.setLines(3);
				comments.setGravity(Gravity.TOP);
				comments.setLayoutParams(rowParams);
				comments.setText("");
				comments.setBackgroundResource(R.drawable.edittext_boarder);
				if (scorecardAnswer != null) {
					// A stored literal "null" is treated as no comment.
					if (scorecardAnswer.getComment() != null && !scorecardAnswer.getComment().equalsIgnoreCase("null")) {
						comments.setText(scorecardAnswer.getComment());
					}
				}

				comments.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						// Saved when the field loses focus; clearEditTextFocus forces this before
						// submit.
						if (!hasFocus) {
							String text = StringUtil.getTextStringTrim(comments);
							surveyOnclick(scorecard2, surveyIndicator, 0, text, 0);
						}
					}
				});

				tableRow.addView(comments);
			}

			table.addView(tableRow);
		}

		scorecard = scorecard2;

		tableRow = new TableRow(this);
		rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
		rowParams.setMargins(0, 0, 0, 0);
		tableRow.setGravity(Gravity.CENTER);

		Button submit = new Button(this);
		submit.setText(I18nUtil.getStr(this, R.string.btn_submit));
		submit.setPadding(0, 20, 0, 0);
		submit.setTypeface(Typeface.DEFAULT_BOLD);
		submit.setTextColor(Color.WHITE);
		submit.setGravity(Gravity.CENTER);

		// Same color rule as the tab highlight: tabBarColor, or the default color resource when
		// unset.
		final int btnColor = Configuration.findIntConfigByKey("tabBarColor");
		int themeColor = Configuration.getUIColor(btnColor);
		if (btnColor == -1) {
			themeColor = getResources().getColor(R.color.agendaPopGreen);
		}

		submit.setBackgroundColor(themeColor);
		submit.setClickable(true);
		final Scorecard sc = scorecard;
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Focus is cleared first so a pending comment is saved before the screen closes
				// and the scorecards are sent.
				BaseActivity.this.clearEditTextFocus();
				onBackPressed();
				Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_SurveySubmitted), Toast.LENGTH_LONG).show();
				Configuration.logAction("survey submission", "" + sc.getSurveyId(), getDeviceInfo());
				Configuration.activityLogAction("surveysubmit", sc.getSurveyId());
				DataLoader.sendScorecards(getMyDeviceId());
			}
		});
		tableRow.addView(submit);
		table.addView(tableRow);
	}

	protected List<EditText> editTexts = new ArrayList<EditText>();

	protected Html.ImageGetter getImageGetter() {
		return imageGetter;
	}

	/**
	 * A numeric source is taken as a resource id. Any other source is reduced to its lowercased
	 * name without extension and looked up in imagesMap, so "Contacts.png" gives my_contacts and
	 * an unknown name gives null. Bounds are set to the intrinsic size so the image shows.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id;
			try {
				id = Integer.parseInt(source);
			} catch (Exception ex) {
				source = StringUtil.getNameWithoutExt(source).toLowerCase();
				Integer mappedId = BaseActivity.imagesMap.get(source);
				if (mappedId == null) {
					return null;
				}
				id = mappedId;
			}

			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	protected void showSimpleDialog(String message) {
		// OK-only dialog with no title.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(null);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	protected void slideDownload(final Presentation p, final ImageView imageView) {
		// Anonymous users are stopped only when slideDownloadNeedLogin is set; otherwise they
		// download like logged-in users.
		if (user.getId() < 1) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(null);
			if (Configuration.findBoolConfigByKey("slideDownloadNeedLogin")) {
				dialog.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToDownloadSlides));
				dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJustFinishLogin");
						intent.setClass(BaseActivity.this, LoginActivity.class);
						BaseActivity.this.startActivity(intent);
					}
				});

				dialog.show();
				return;
			}
		}

		// An attachment list id below 1 means the presentation has no slides.
		if (p.getAttachmentlistId() < 1) {
			Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB),
					Toast.LENGTH_LONG).show();
		} else {
			// The dialog is shown before the request starts; loadingPdfAndShow dismisses it in
			// every outcome.
			loadingDialog = this.getNewLoadingDialog();
			loadingDialog.show();
			this.loadingPdfAndShow(p, imageView);

			Configuration.logAction("slide download", "" + p.getAttachmentlistId(), p.getSubject(),
					getDeviceInfo());
			Configuration.activityLogAction("dlpresentation", p.getAttachmentlistId());
		}
	}

	protected String getTimeStr(Slot slot) {
		// The date is the conference start plus the slot's fromTime, followed by start and end
		// times in the form "date, from - to".
		String dateStr = TimeUtil.getDateStr(TimeUtil.caculateDate(conference.getFromDateDate(), slot.getFromTime()));
		String timeStr = dateStr + ", " + TimeUtil.getStringForTime2(slot.getFromTime());
		timeStr += " - ";
		timeStr += TimeUtil.getStringForTime2(slot.getToTime());
		return timeStr;
	}

	protected String generateQRCodeString(int type, int id) {
		// Builds the QR service URL whose data carries a small JSON object; type 2, id 15 and
		// conference 9 give data={"type":2,"id":15,"conf":9}, followed by an app link built from
		// the lowercased app key. A generic app uses the stored key, which defaults to empty.
		String url = Constants.get_SERVER_ROOT() + Constants.URL_PREFIX_GEN_QRCODE;
		String key;

		key = ConfForApp.isGenericApp ? mSP.getString("kAppKeyName", "")
				: ConfForApp.APP_KEYNAME;
		String schema = key.toLowerCase();
		String argsString = String.format("data={\"type\":%d,\"id\":%d,\"conf\":%d}&app=%s://%s",
				type,
				id,
				BaseActivity.conference.getId(),
				schema,
				"com.solnovik.agendapop");
		return String.format("%s?%s", url, argsString);
	}

	protected String getConfLabel() {
		String confLabel = Configuration.findStringConfigByKey("confLabel");
		// Falls back to the localized default when the config is missing or empty; the two label
		// methods below follow the same rule.
		return StringUtil.isEmpty(confLabel) ? I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES) : confLabel;
	}

	protected String getOrgLabel() {
		String orgLabel = Configuration.findStringConfigByKey("orgLabel");
		return StringUtil.isEmpty(orgLabel) ? I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_ORGANIZER) : orgLabel;
	}

	protected String getSwitchConfLabel() {
		String switchConfLabel = Configuration.findStringConfigByKey("switchConfLabel");
		return StringUtil.isEmpty(switchConfLabel) ? I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES)
				: switchConfLabel;
	}

	/**
	 * @return null if not defined.
	 */
	public static String getAllTracksLabel() {
		// An empty configured value also yields null.
		String value = Configuration.findStringConfigByKey("allTracksLabel");
		return StringUtil.isEmpty(value) ? null : value;
	}

	/**
	 * @return the default tracks label if not defined.
	 */
	public static String getTracksLabel(Context context) {
		String rtnValue = Configuration.findStringConfigByKey("tracksLabel");
		if (StringUtil.isEmpty(rtnValue)) {
			rtnValue = I18nUtil.getStr(context, R.string.txt_LABEL_DEFAULT_TRACKS);
		}

		return rtnValue;
	}

	protected String getTracksLabel() {
		return getTracksLabel(this);
	}

	protected void switchConf(Conference conf) {
		// A negative data version means the conference has no data yet.
		if (conf.getDataVersion() < 0) {
			Toast.makeText(BaseActivity.this, I18nUtil.getStr(this, R.string.txt_ConferenceDataNA), Toast.LENGTH_LONG)
					.show();
			return;
		}

		confSwitchLoadingDialog = getNewLoadingDialog();
		confSwitchLoadingDialog.setCancelable(false);
		confSwitchLoadingDialog.show();

		// Order matters: old data is cleared, the new conference is marked current and set as the
		// shared conference, and the user is logged out before the download starts.
		Configuration.cleanConferenceData(false);
		Configuration.makeConferenceCurrent(conf.getId());
		BaseActivity.conference = conf;
		this.logoutClick();

		DataLoader.sloadCurrentConferenceData(conf, conf.getCid(), 0, 0, new Response.Listener<Conference>() {
			@Override
			public void onResponse(Conference data) {
				if (data != null) {
					confSwitchLoadingDialog.dismiss();

					// The shared builder is rewritten, and its OK button returns to home with
					// CLEAR_TOP.
					baseTips.setTitle(null);
					baseTips.setMessage(
							String.format(I18nUtil.getStr(BaseActivity.this, R.string.txt_YourAppSwitched),
									BaseActivity.conference.getName()));
					baseTips.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(BaseActivity.this, HomeActivity.class);
									BaseActivity.this.startActivity(intent);
								}
							});
					// After success, all conferences are marked old so no new-conference prompt
					// follows. kLatestconfId is stored for getSwitchToLatestAlert, and the loaded
					// flags are reset so announcements, requests and chat reload.
					Configuration.markAllConferencesOld();
					BaseActivity.mSP.edit().putInt("kLatestconfId", BaseActivity.conference.getId())
							.apply();
					BaseActivity.mSP.edit().putBoolean("kAnnouncementsLoaded", false).apply();
					BaseActivity.mSP.edit().putBoolean("kConnRequestsLoaded", false).apply();
					BaseActivity.mSP.edit().putBoolean("kChatMessagesLoaded", false).apply();
					if (BaseActivity.conference != null) {
						Configuration.logAction("app start", "" + BaseActivity.conference.getId(),
								BaseActivity.conference.getName(), getDeviceInfo());
					}

					baseTips.show();
				} else {
					// A null result is reported like a network failure.
					confSwitchLoadingDialog.dismiss();
					showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_NETWORK));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				confSwitchLoadingDialog.dismiss();
				showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_NETWORK));
			}
		});
	}

	protected AlertDialog.Builder getSwitchToLatestAlert(Context context, final Conference conf) {
		// −9 is the default when no latest id is stored. A conference equal to the stored latest
		// gets no prompt, and the method returns null.
		int latest = BaseActivity.mSP.getInt("kLatestconfId", -9);
		if (conf.getId() == latest) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(String.format(I18nUtil.getStr(this, R.string.txt_Title_New_Event), conf.getName()));
		builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_Switch_Conference));
		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Declining also marks all conferences old, so the prompt does not reappear for
				// them.
				Configuration.markAllConferencesOld();

				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				switchConf(conf);
				Configuration.markAllConferencesOld();
			}
		});

		return builder;
	}

	protected AlertDialog.Builder getChooseAConferenceAlert(final Context context, final List<Conference> confs,
															final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The list type only changes the title here, and it is passed on to
		// ConferenceListActivity.
		if (type == Constants.NEW_CONFERENCE_LIST) {
			builder.setTitle(
					String.format(I18nUtil.getStr(context, R.string.txt_Title_NewEventsFound), confs.size()));
			builder.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_PleaseChooseAnEvent)));
		} else {
			builder.setTitle(String.format(I18nUtil.getStr(context, R.string.txt_Title_EventsFound), confs.size()));
			builder.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_PleaseChooseAnEvent)));
		}
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.list_type", type);
				intent.setClass(context, ConferenceListActivity.class);
				BaseActivity.this.startActivity(intent);
			}
		});

		return builder;
	}

	protected AlertDialog.Builder getSelectAConferenceAlert(final Context context, final List<Conference> confs,
															final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Yes opens the conference list; No marks every conference old.
		builder.setTitle(String.format(I18nUtil.getStr(context, R.string.txt_Title_NewEventsFound), confs.size()));
		builder.setMessage(String.format(I18nUtil.getStr(context, R.string.txt_DoYouWantToSwitch)));
		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Configuration.markAllConferencesOld();

				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.list_type", type);
				intent.setClass(context, ConferenceListActivity.class);
				BaseActivity.this.startActivity(intent);
			}
		});

		return builder;
	}

	protected void sendDirectConnRequest(String action, final int toUserId, String message) {
		// Only the "connect" action sends anything. The URL is the request prefix, the conference
		// id, "&", the encoded device info and "&v=7". The form carries the encoded message,
		// sender id and recipient id. The listener routes the result to sendConnRequestCompleted
		// or sendConnRequestFailed through reflection.
		String msg;
		try {
			// If encoding fails, the raw message is sent.
			msg = URLEncoder.encode(message, "UTF-8");
		} catch (Exception ex) {
			msg = message;
		}

		if ("connect".equals(action)) {
			String url = String.format(Constants.URL_PREFIX_SEND_CONN_REQUEST_CONNECT + BaseActivity.conference.getId()
					+ "&%s", getDeviceInfo());
			url += "&v=7";

			try {
				final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod(this,
						Constants.JSON_RESPONSE_OBJECT, "message", SimpleResult.class, Constants.TS_ID_NO_NEED,
						sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());

				// Stored for the log line in sendConnRequestCompleted.
				toUser = Configuration.findUserById(toUserId);

				final String finalMsg = msg;
				StringRequest request = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(url),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								listener.onComplete(response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(LOG_PREFIX_CONFPAL, " :" + error.getLocalizedMessage());
								ConfpalException ex = new ConfpalException(error);
								listener.onError(ex);
							}
						}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return VolleyUtil.getHeaders();
					}

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("msg", finalMsg);
						map.put("fmuserid", BaseActivity.user.getId() + "");
						map.put("touserid", toUserId + "");
						return map;
					}
				};
				// Volley retry settings: the app's timeout, Volley's default retry count, and a
				// backoff multiplier of 1, so the timeout does not grow between retries.
				request.setRetryPolicy(
						new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
				VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);

			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + e.getMessage());
			}
		}
	}

	protected boolean getDirectContacted() {
		// True only when the intent marks a direct contact and a user is logged in.
		boolean result = (thisIntent != null
				&& thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.directContacted", false)
				&& BaseActivity.user.getId() > 0);
		return result;
	}

	/**
	 * Builds one batch. The first insert creates a raw contact with no account; every later row
	 * back-references it. Name, note and organization rows are always added; the others only when
	 * non-empty. The result is shown centred on success, or with the failure message.
	 */
	protected void exportDirectly(int userId, String photoPath) {
		String message = I18nUtil.getStr(this, R.string.btn_done);
		User user = Configuration.findUserById(userId);
		if (user == null) {
			return;
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		long rawContactInsertIndex = 0;
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(getOpsBuilder(rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, user.getFirstName())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, user.getLastName())
				.build());
		ops.add(getOpsBuilder(rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Note.NOTE, "Added at " + conference.getName())
				.build());

		ops.add(getOpsBuilder(rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, user.getOrganization())
				.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, user.getTitle())
				.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());

		if (StringUtil.isNotEmpty(user.getPhone())) {
			ops.add(getOpsBuilder(rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, user.getPhone())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
		}
		if (StringUtil.isNotEmpty(user.getCellphone())) {
			ops.add(getOpsBuilder(rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, user.getCellphone())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		}
		if (StringUtil.isNotEmpty(user.getEmail1())) {
			ops.add(getOpsBuilder(rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, user.getEmail1())
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
		}
		if (StringUtil.isNotEmpty(user.getEmail2())) {
			ops.add(getOpsBuilder(rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, user.getEmail2())
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME).build());
		}
		if (StringUtil.isNotEmpty(user.getAddrStreet1())) {
			String street = user.getAddrStreet1();
			// The second street line is appended after a comma to the first.
			if (StringUtil.isNotEmpty(user.getAddrStreet2())) {
				street += ", " + user.getAddrStreet2();
			}
			ops.add(getOpsBuilder(rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, user.getAddrCity())
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, user.getAddrState())
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, user.getAddrZip())
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, user.getAddrCountry())
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).build());
		}
		if (StringUtil.isNotEmpty(user.getUrl())) {
			ops.add(getOpsBuilder(rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Website.URL, user.getUrl())
					.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE).build());
		}
		if (StringUtil.isNotEmpty(user.getLinkedin())) {
			ops.add(getOpsBuilder(rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Website.URL, user.getLinkedin())
					.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE).build());
		}
		if (StringUtil.isNotEmpty(user.getFacebook())) {
			ops.add(getOpsBuilder(rawContactInsertIndex)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Website.URL, user.getFacebook())
					.withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME).build());
		}

		Bitmap map = null;
		try {
			// The photo is optional; a load failure leaves it out.
			map = Utilities.setImageBitmapFromSDCard(null, photoPath, Constants.ATTENDEE_PHOTO_WIDTH, Constants.ATTENDEE_PHOTO_HEIGHT);
		} catch (Exception ex) {
		}

		if (map != null && map.getHeight() > 0) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 100 for the contact photo row.
				map.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] rawPhotoBytes = baos.toByteArray();

				ops.add(getOpsBuilder(rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, rawPhotoBytes).build());
			} catch (Exception ex) {
				Log.e(LOG_PREFIX_CONFPAL, "Export address booker, uid: " + user.getId() + ",photo ex:" + ex);
			}
		}

		boolean result = true;
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception ex) {
			result = false;
			Log.e(LOG_PREFIX_CONFPAL, "Export address booker, uid: " + user.getId() + ",ex:" + ex);
			message = I18nUtil.getStr(this, R.string.txt_ExportContactFailed);
		}

		baseTips.setTitle(null);
		baseTips.setMessage(message);
		baseTipsCenter(result);
	}

	/**
	 * Back-references operation 0, the raw contact insert, so each data row gets the new contact's
	 * id.
	 */
	private ContentProviderOperation.Builder getOpsBuilder(long insertIndex) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, (int) insertIndex);
	}

	protected void sendToTwitter(String text) {
		// The share intent is limited to one app's package. If that app is missing, startActivity
		// throws and a toast is shown. The share is logged before the attempt.
		Intent shareIntent = new Intent();
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.setPackage("com.twitter.android");
		Configuration.logAction("share on X", "0", text, getDeviceInfo());

		try {
			startActivity(shareIntent);
		} catch (Exception ex) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TwitterAppNotFound), Toast.LENGTH_LONG).show();
		}
	}

	protected void sendToFacebook(String text) {
		// Checks that the package has a launch intent before sharing, so the share is logged only
		// when the app exists.
		PackageManager pm = this.getPackageManager();
		Intent facebookIntent = pm.getLaunchIntentForPackage("com.facebook.katana");
		if (facebookIntent != null) {
			Intent shareIntent = new Intent();
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			shareIntent.setPackage("com.facebook.katana");
			Configuration.logAction("share on facebook", "0", text, getDeviceInfo());

			startActivity(shareIntent);
		} else {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_FacebookAppNotFound), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cached reflection lookup; the connection-request listener invokes it on this activity.
	 */
	public static java.lang.reflect.Method sendConnRequestCompletedMethod() throws NoSuchMethodException {
		if (sendConnRequestCompletedMethod != null) {
			return sendConnRequestCompletedMethod;
		}

		sendConnRequestCompletedMethod = BaseActivity.class.getDeclaredMethod("sendConnRequestCompleted", Object.class);

		return sendConnRequestCompletedMethod;
	}

	public static java.lang.reflect.Method sendConnRequestFailedMethod() throws NoSuchMethodException {
		if (sendConnRequestFailedMethod != null) {
			return sendConnRequestFailedMethod;
		}

		sendConnRequestFailedMethod = BaseActivity.class.getDeclaredMethod("sendConnRequestFailed", ConfpalException.class);

		return sendConnRequestFailedMethod;
	}

	@SuppressWarnings("unused")
	public void sendConnRequestCompleted(Object data) {
		// Success needs a result with a message. For logged-in users, contacts and requests are
		// reloaded, and the dialog's OK finishes this screen. Result code 2 is logged as accepted
		// using fromUserId; any other code is logged as sent using toUser.
		SimpleResult result = (SimpleResult) data;
		if (result != null && result.getMessage() != null) {
			if (BaseActivity.user.getId() > 0) {
				DataLoader.sloadContact(BaseActivity.user.getId(), null, null);
				DataLoader.sloadConnRequest(BaseActivity.user.getId(), null, null);

				baseTips.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								BaseActivity.this.finish();
								dialog.dismiss();
							}
						});
				baseTips.setMessage(result.getMessage());
				baseTips.setTitle("");
				baseTips.show();
			}

			if (result.getResult() == 2) {
				Configuration.logAction("conn request accepted", "" + fromUserId, getDeviceInfo());

				Configuration.activityLogAction("connection", fromUserId);
				Configuration.activityLogAction("connection", fromUserId, BaseActivity.user.getId());
			} else {
				Configuration.logAction("conn request sent", "" + toUser.getId(), getDeviceInfo());
			}
		} else {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BusinessCardSentFailed));
			baseTips.setTitle("");
			baseTips.show();
		}
	}

	public void sendConnRequestFailed(ConfpalException e) {
		// Shows the failure message in the shared dialog.
		Log.e(LOG_PREFIX_CONFPAL, "sendConnRequestFailed: " + e.getMessage());
		baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BusinessCardSentFailed));
		baseTips.setTitle("");
		baseTips.show();
	}

	public static Drawable changeDrawableColor(Context context, int id, int newColor) {
		// mutate stops the tint from changing other drawables loaded from the same resource;
		// SRC_IN paints the color only where the icon is opaque.
		Drawable drawable = ContextCompat.getDrawable(context, id).mutate();
		drawable.setColorFilter(new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN));
		return drawable;
	}

	public long getCalendarId() {
		// Returns the first local calendar with the fixed account name, or −1 when none exists.
		String[] projection = {CalendarContract.Calendars._ID};
		String name = "AgendaPop";
		String accoutnType = CalendarContract.ACCOUNT_TYPE_LOCAL;
		String selection = CalendarContract.Calendars.ACCOUNT_NAME + " = ? " + "AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ? ";
		String[] selArgs = {name, accoutnType};
		Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, selection, selArgs, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else {
				return -1;
			}
		} finally {
			cursor.close();
		}
	}

	public void createAgendaPopCalendar(String confName, String confLocName) {
		// The insert goes through a sync-adapter URI, which the calendar provider requires for
		// creating calendars. The conference name becomes the owner account and confLocName the
		// time zone, and the new row's URI is logged.
		ContentValues cv = new ContentValues();
		cv.put(CalendarContract.Calendars.ACCOUNT_NAME, "AgendaPop");
		cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		cv.put(CalendarContract.Calendars.NAME, "AgendaPop Events");
		cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "AgendaPop Events");
		cv.put(CalendarContract.Calendars.CALENDAR_COLOR, getResources().getColor(R.color.agendaPopGreen));
		cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, confName);
		cv.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, confLocName);
		cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		Uri uri = CalendarContract.Calendars.CONTENT_URI;
		uri = uri.buildUpon().appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "com.agendapop").appendQueryParameter(
				CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).appendQueryParameter(
				CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();
		Uri result = getContentResolver().insert(uri, cv);
		Log.d(LOG_PREFIX_CONFPAL, "uri:" + result.toString());
	}

	/**
	 * Maps "dtstart_dtend_title" to the event id for calendar events between the conference
	 * start and the end of the last track date.
	 */
	public Map<String, String> getExistingEventsDuringConference() {
		// Covers conference start through the day after the last track date. Keys are
		// "dtstart_dtend_title", for example "1000_2000_Keynote". A later instance with the same
		// key overwrites the earlier event id.
		Map<String, String> existingEventsKeyEventIDMapping = new HashMap<String, String>();
		Date currentConferenceStartDate = conference.getFromDateDate();
		Date currentConferenceEndDate = TimeUtil.addDays(Configuration.findLastDateInTrack(0), 1);
		long startMillis = currentConferenceStartDate.getTime();
		long endMillis = currentConferenceEndDate.getTime();
		String[] projection = new String[]{CalendarContract.Instances._ID, CalendarContract.Instances.TITLE,
				CalendarContract.Instances.DTSTART, CalendarContract.Instances.DTEND,
				CalendarContract.Instances.EVENT_ID,};

		Cursor cursor = CalendarContract.Instances.query(getContentResolver(), projection, startMillis, endMillis);
		while (cursor.moveToNext()) {
			String eventId = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
			String eventName = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
			String dtstart = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DTSTART));
			String dtend = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DTEND));
			String key = dtstart + "_" + dtend + "_" + eventName;
			if (key != null && key.length() > 0) {
				existingEventsKeyEventIDMapping.put(key, eventId);
				Log.d(LOG_PREFIX_CONFPAL, "Existed event key:" + key + ". eventId : " + eventId);
			}
		}
		cursor.close();

		return existingEventsKeyEventIDMapping;
	}

	public static void resetDeviceInfoMap() {
		// The next getDeviceInfoMap call rebuilds the map from current values.
		deviceInfoMap = null;
	}

	/**
	 * Per-install id from preferences, used when sending scorecards.
	 */
	protected String getMyDeviceId() {
		return deviceId;
	}

	/**
	 * Accepts every score; a subclass can override it to filter scores in surveyOnclick and in the
	 * score-range check of initSurveyPage.
	 */
	protected boolean isValidScore(int p) {
		return true;
	}
}
