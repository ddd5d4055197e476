/*
 * Builds the Home screen from the seed conference and checks which rows its list shows and where
 * each one leads. The static helpers here are shared with HomeContentTest. home() builds Home and
 * clears intents queued during startup. rows() renders every row to text, with separators prefixed
 * by "== ". tap() finds a row by that text and clicks it. next() drains the main looper, then
 * takes the next started intent, or null if none. waitForNext and TestServer.waitFor poll for work
 * that finishes off the main thread, such as downloads and survey uploads. Rows come from TOC
 * records read when Home is built, so tests call addToc or saveConfigs before home().
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.ui.PullToRefreshListView;
import com.solnovik.confpal.c.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Home screen's list as the seed conference fills it, and where its rows lead (jobs 16, 18, 23-28, 33).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Resets the app, loads the seed conference and signs in as user 101 before each test. The
	 * survey test calls it again to simulate a new install.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(101);
	}

	/** A TOC row of the given type, as the server sends it, stored before Home is built. */
	static void addToc(int id, String title, int type, int objectId, String description) {
		// The objectId and description fields carry whatever the row's type needs, for example a
		// tab index for type 8 or an ad id for type 10.
		TOC toc = new TOC();
		toc.setId(id);
		toc.setTitle(title);
		toc.setType(type);
		toc.setObjectId(objectId);
		toc.setDescription(description);
		Configuration.saveTocs(Arrays.asList(toc));
	}

	/**
	 * Building with an empty intent mimics a plain launch; clearing the queue afterwards keeps
	 * intents started during setup out of later next() calls.
	 */
	static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return home;
	}

	/** The text each row of the list shows, separators included. */
	static List<String> rows(HomeActivity home) {
		// Rows are read from the inner list, because the pull-to-refresh wrapper is not itself the
		// ListView with the adapter.
		ListView list = homeList(home);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view inflates a new row on every call, so the texts always reflect
			// the adapter's current data.
			View row = list.getAdapter().getView(i, null, list);
			TextView separator = (TextView) row.findViewById(R.id.separatorTV);
			TextView name = (TextView) row.findViewById(R.id.homeNameTV);
			// A row counts as a separator only while its separator view is visible; otherwise its
			// name text is used. A section header therefore reads "== " plus its title.
			texts.add(separator.getVisibility() == View.VISIBLE ? "== " + separator.getText() : name.getText().toString());
		}
		return texts;
	}

	static ListView homeList(HomeActivity home) {
		// Home's list sits inside a PullToRefreshListView, and getRefreshableView returns the
		// ListView that holds the adapter and the click listener.
		return (ListView) ((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView();
	}

	/** Taps the row showing this text, as the user does. */
	static void tap(HomeActivity home, String text) {
		// Matching is exact and takes the first row with this text, so two rows with the same text
		// cannot both be reached.
		int position = rows(home).indexOf(text);
		// On failure the message lists every row, which shows at once whether the row was renamed,
		// moved or left out.
		assertTrue("no row " + text + " in " + rows(home), position >= 0);
		ListView list = homeList(home);
		// The position is passed as both the position and the id, the same way HomeContentTest
		// clicks its rows.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static Intent next() {
		// dialog buttons and toasts go through the main looper
		shadowOf(Looper.getMainLooper()).idle();
		// Each call consumes one queued intent. Tests rely on the null returned when nothing was
		// started to show that a tap stayed on the screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent waitForNext(String what) throws InterruptedException {
		// A one-element array lets the anonymous supplier hand back the intent, because it cannot
		// assign to a local of the enclosing method.
		final Intent[] next = new Intent[1];
		TestServer.waitFor(what, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// A poll that finds nothing consumes nothing, so the first intent that appears is
				// the one returned.
				next[0] = next();
				return next[0] != null;
			}
		});
		return next[0];
	}

	static String str(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	static String extra(Intent intent, String key) {
		// Intent keys are prefixed with the activity package, so extra(intent, "title") reads the
		// title extra under that prefix.
		return intent.getStringExtra("com.solnovik.confpal.c.activity." + key);
	}

	@Test
	public void homeListsTheTocThenSocialUtilitiesMoreInformationAndAbout() {
		HomeActivity home = home();

		assertEquals("Home, Ann", home.getSupportActionBar().getTitle().toString());
		// Fixes the full order: the conference's TOC rows first, then the Social, Utilities, More
		// Information, Other Events and About sections with their built-in and server-sent rows
		// mixed in.
		assertEquals(Arrays.asList("== ConfPal Summit 2026", "Program", "Sponsors", "Speakers", "Venue Guide", "Floor Maps",
				"Exhibitors", "Feedback", "Lounge Chat", "Leaderboard", "Website",
				"== " + str(R.string.txt_Social), str(R.string.txt_FindPeopleNearby), str(R.string.txt_ShareonTwitter), "Follow us",
				"== " + str(R.string.txt_Utilities), str(R.string.txt_MyQRCode), str(R.string.txt_QRCodeScanner),
				str(R.string.txt_Announcements), "Registration", "Travel", str(R.string.txt_GeneralSurvey),
				"== " + str(R.string.txt_MoreInformation), "Wi-Fi",
				"== " + str(R.string.txt_OtherEvents), home.getSwitchConfLabel(),
				String.format(str(R.string.txt_SwitchOrg), "Organizer"),
				"== " + str(R.string.txt_About), str(R.string.txt_AboutThisApp)), rows(home));
		// the two unread announcements are counted on their row
		ListView list = homeList(home);
		View announcements = list.getAdapter().getView(rows(home).indexOf(str(R.string.txt_Announcements)), null, list);
		// The count is shown with two leading spaces, so the expected value for two unread
		// announcements is two spaces followed by 2.
		assertEquals("  2", ((TextView) announcements.findViewById(R.id.txt_Counts)).getText().toString());
	}

	@Test
	public void anonymousOrWithoutConnectionsTheQrAndSocialRowsGo() {
		// An id of 0 makes the signed-in user anonymous. This mutates the shared user object,
		// which is why the user is looked up again below.
		BaseActivity.user.setId(0);
		List<String> anonymous = rows(home());
		assertFalse(anonymous.contains(str(R.string.txt_MyQRCode)));
		// The scanner row stays for anonymous users because the login prompt comes on tap, not
		// when the list is built.
		assertTrue("the scanner asks for login on tap", anonymous.contains(str(R.string.txt_QRCodeScanner)));

		BaseActivity.user = Configuration.findUserById(101);
		java.util.Map<String, String> configs = new java.util.HashMap<String, String>();
		configs.put("disableConnection", "1");
		configs.put("disableSocialSharing", "1");
		// Setting both flags to 1 removes the nearby-people, sharing and QR-code rows.
		Configuration.saveConfigs(configs);
		List<String> rows = rows(home());
		assertFalse(rows.contains(str(R.string.txt_FindPeopleNearby)));
		assertFalse(rows.contains(str(R.string.txt_ShareonTwitter)));
		assertFalse(rows.contains(str(R.string.txt_MyQRCode)));
		// The Social header survives because a server-sent row still belongs to that section.
		assertTrue("the social misc item keeps its section", rows.contains("== " + str(R.string.txt_Social)));
	}

	@Test
	public void aPdfTocRowIsDownloadedAndOpenedInAViewer() throws Exception {
		HomeActivity home = home();
		tap(home, "Venue Guide");

		// The download runs in the background, so the viewer intent is polled for rather than read
		// at once.
		Intent view = waitForNext("pdf viewer");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(Configuration.DATA_ROOT_PATH, "venue.pdf");
		// The file must be on disk with content, not just named in the intent.
		assertTrue(pdf.length() > 0);
		assertTrue(view.getData().toString().endsWith("venue.pdf"));

		// a document the server does not have ends in a dialog, and nothing is kept
		addToc(20, "Old guide", 3, 0, "missing");
		// Home is rebuilt because the new TOC row is read only when Home is created.
		home = home();
		tap(home, "Old guide");
		TestServer.waitFor("the failed download", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && str(R.string.noPdfReader).equals(String.valueOf(shadowOf(dialog).getTitle()));
			}
		});
		// A failed download starts no viewer and leaves no non-empty file behind.
		assertNull(next());
		assertFalse(new File(Configuration.DATA_ROOT_PATH, "missing.pdf").length() > 0);

		// a document URL without a name= parameter is kept under its hashed name
		String url = Constants.SERVER_ROOT + "/data/brochure.pdf";
		addToc(21, "Brochure", 3, 0, url);
		tap(home(), "Brochure");
		// Without a name parameter, the stored file name is md5Str of the full URL plus .pdf, and
		// both the intent and the file on disk must use it.
		assertTrue(waitForNext("pdf viewer").getData().toString().endsWith(StringUtil.md5Str(url) + ".pdf"));
		assertTrue(new File(Configuration.DATA_ROOT_PATH, StringUtil.md5Str(url) + ".pdf").length() > 0);
	}

	@Test
	public void tabIconsThatNameNoDrawableLeaveTheTabAsItIs() {
		Map<String, String> icons = new HashMap<String, String>();
		icons.put("newAttendeesTabIcon", "no-such-icon");
		// Covers two bad values at once: an icon name that matches no drawable, and an empty
		// string.
		icons.put("newMyTabIcon", "");
		Configuration.saveConfigs(icons);
		RadioButton attendees = (RadioButton) home().findViewById(R.id.radioAttendees);
		// Index 1 of the compound drawables is the top one, which must keep its default icon.
		assertNotNull(attendees.getCompoundDrawables()[1]);
	}

	@Test
	public void theAdDialogHelperShowsTheSplashAd() {
		HomeActivity home = home();
		home.showAdDlg();
		// The dialog only appears after queued main-looper work has run.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		assertNotNull(ad.findViewById(R.id.adOneIV));
	}

	@Test
	public void theGeneralSurveyAndTheAdHocSurveyOpenTheSurveyPage() {
		HomeActivity home = home();
		tap(home, str(R.string.txt_GeneralSurvey));
		Intent general = next();
		assertEquals(SurveyPageActivity.class.getName(), general.getComponent().getClassName());
		Scorecard card = (Scorecard) general.getSerializableExtra("com.solnovik.confpal.c.activity.scorecard");
		// The general survey opens survey 3 for object type 4 with object id 1, answered as user
		// 101.
		assertEquals(3, card.getSurveyId());
		assertEquals(4, card.getObjectType());
		assertEquals(1, card.getObjectId());
		assertEquals(101, card.getUserId());

		tap(home, "Feedback");
		Intent adHoc = next();
		card = (Scorecard) adHoc.getSerializableExtra("com.solnovik.confpal.c.activity.scorecard");
		assertEquals(3, card.getSurveyId());
		// A TOC survey row reuses survey 3 but with object type 8, and it passes its own title for
		// the survey page.
		assertEquals(8, card.getObjectType());
		assertEquals("Feedback", extra(adHoc, "title"));

		SurveyPageActivity page = Robolectric.buildActivity(SurveyPageActivity.class, adHoc).setup().get();
		assertEquals("Feedback", page.getSupportActionBar().getTitle().toString());

		// a page opened without a scorecard is left by back like any other
		SurveyPageActivity bare = Robolectric.buildActivity(SurveyPageActivity.class, new Intent()).setup().get();
		// Without a scorecard the page still builds and closes on back.
		bare.onBackPressed();
		assertTrue(bare.isFinishing());
	}

	/** Views of a type under root, in screen order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root is checked before its children and children go in index order, so a depth-first
		// walk yields views in layout order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private static SurveyPageActivity generalSurvey() throws Exception {
		HomeActivity home = home();
		tap(home, str(R.string.txt_GeneralSurvey));
		final SurveyPageActivity page = Robolectric.buildActivity(SurveyPageActivity.class, next()).setup().get();
		// Questions arrive asynchronously; three checkboxes mean the seeded general survey has
		// rendered.
		TestServer.waitFor("the questions", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return views(page.findViewById(R.id.surveyPageTL), CheckBox.class).size() == 3;
			}
		});
		return page;
	}

	@Test
	public void theGeneralSurveyIsAnsweredSentAndComesBackFromTheServer() throws Exception {
		SurveyPageActivity page = generalSurvey();
		View table = page.findViewById(R.id.surveyPageTL);
		List<CheckBox> choices = views(table, CheckBox.class);
		assertEquals("Talks", choices.get(0).getText().toString());
		choices.get(0).performClick();
		choices.get(2).performClick();
		EditText comment = views(table, EditText.class).get(0);
		// Focusing the field before setting the text mirrors how a user types into it.
		comment.requestFocus();
		comment.setText("More coffee");
		// The submit button is the last button in the table.
		Button submit = views(table, Button.class).get(views(table, Button.class).size() - 1);
		assertEquals(str(R.string.btn_submit), submit.getText().toString());
		submit.performClick();
		assertTrue(page.isFinishing());
		// The scorecard leaves the unsent store only after the upload succeeds, so an empty store
		// means the server has it.
		TestServer.waitFor("the scorecard sent", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return Configuration.loadUnsentScorecards().isEmpty();
			}
		});

		// on another install, Ann's answers come back from the server
		Configuration.closeDb();
		// Closing the database first and then deleting its file leaves setUp with an empty
		// database, so any answers shown must come from the server.
		assertTrue(RuntimeEnvironment.getApplication().deleteDatabase(Constants.DB_NAME));
		setUp();
		page = generalSurvey();
		choices = views(page.findViewById(R.id.surveyPageTL), CheckBox.class);
		// The first and third choices come back checked and the second does not, matching exactly
		// what was clicked.
		assertTrue(choices.get(0).isChecked());
		assertFalse(choices.get(1).isChecked());
		assertTrue(choices.get(2).isChecked());
		assertEquals("More coffee", views(page.findViewById(R.id.surveyPageTL), EditText.class).get(0).getText().toString());
	}

	@Test
	public void checkInAndRsvpSetTheirBitsOfTheAttendeePreference() {
		addToc(20, "Check in", 14, 0, "");
		addToc(21, "RSVP", 15, 0, "");
		// The attendee's preference is a bit field; the test records it first so that only the
		// added bits are checked.
		int before = Configuration.findAttendeeByUserId(101).getDirectoryOptout();
		HomeActivity home = home();

		tap(home, "Check in");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Checked in", shadowOf(confirm).getTitle().toString());
		// Check-in ORs in the bit with value 256 and keeps every bit already set.
		assertEquals(before | 256, Configuration.findAttendeeByUserId(101).getDirectoryOptout());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog returns to Home.
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());

		tap(home, "RSVP");
		assertEquals("Attending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// RSVP ORs in 512 on top of the check-in bit, so both bits are now set.
		assertEquals(before | 256 | 512, Configuration.findAttendeeByUserId(101).getDirectoryOptout());
		tap(home, "RSVP");
		// ORing the same bit again leaves the value unchanged, so repeating the tap is harmless.
		assertEquals("a second RSVP changes nothing", before | 256 | 512,
				Configuration.findAttendeeByUserId(101).getDirectoryOptout());
	}

	@Test
	public void anonymousCheckInAsksToLogInFirstAndCarriesTheBit() {
		addToc(20, "Check in", 14, 0, "");
		BaseActivity.user.setId(0);
		HomeActivity home = home();

		tap(home, "Check in");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.txt_LoginFirst), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen receives a redirect naming the check-in flow, together with the
		// preference bit 256, so the bit can still be applied after the user signs in.
		assertEquals("checkInOrRSVP", extra(login, "redirect"));
		assertEquals(256, login.getIntExtra("com.solnovik.confpal.c.activity.pref_value", 0));
	}

	@Test
	public void theVenueRowStartsGoogleMapsNavigationToTheConference() {
		addToc(20, "Directions", 12, 0, "");
		HomeActivity home = home();

		tap(home, "Directions");
		Intent nav = next();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		// A type 12 row builds a navigation URI with the seed conference's coordinates and pins
		// the intent to the maps package, so no chooser is shown.
		assertEquals("google.navigation:q=42.3456,-71.0432", nav.getData().toString());
		assertEquals("com.google.android.apps.maps", nav.getPackage());
	}

	@Test
	public void aTocAdPopoverTapOpensItsExhibitorAndTheBannerTapItsPage() throws Exception {
		// an ad without a web page leads to its exhibitor
		Advertisement ad = new Advertisement();
		ad.setId(5);
		ad.setExhibitorId(2);
		ad.setPortraitImage("ad1p.png");
		ad.setClickable(1);
		Configuration.saveAdvertisements(Arrays.asList(ad));
		// A type 10 row shows the advertisement whose id is in objectId, here ad 5.
		addToc(20, "Our sponsor", 10, 5, "");
		HomeActivity home = home();

		tap(home, "Our sponsor");
		final Dialog popover = ShadowDialog.getLatestDialog();
		assertTrue(popover.isShowing());
		final View image = popover.findViewById(R.id.adOneIV);
		// The popover gets its click listener only after its image has loaded, so the test polls
		// for the listener.
		TestServer.waitFor("ad image", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return image.hasOnClickListeners();
			}
		});
		image.performClick();
		Intent exhibitor = next();
		assertEquals(ExhibitorDetailActivity.class.getName(), exhibitor.getComponent().getClassName());
		assertEquals("Bolt Software", ((com.solnovik.confpal.c.model.Exhibitor) exhibitor
				.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getName());
		// Opening the exhibitor also dismisses the popover.
		assertFalse(popover.isShowing());

		// the header banner is the type 3 ad, which has a web page
		View banner = home.findViewById(R.id.headerAdBanner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		Intent page = next();
		assertEquals(HomeDetailWebActivity.class.getName(), page.getComponent().getClassName());
		// The banner opens the web screen with the ad's URL as the content and the exhibitor's
		// name as the title.
		assertEquals("https://acme.example", extra(page, "content"));
		assertEquals("Acme Devices", extra(page, "title"));
	}

	@Test
	public void shareOnXSendsTheServersTextToTheXApp() throws Exception {
		HomeActivity home = home();
		tap(home, str(R.string.txt_ShareonTwitter));

		// The share text comes from the server, so the intent is polled for.
		Intent share = waitForNext("share intent");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.twitter.android", share.getPackage());
		// The intent targets one app package and its text must include the conference name.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("ConfPal Summit 2026"));
	}

	@Test
	public void aTabTocRowOpensThatTabAndAnUnknownIndexSaysSo() {
		// For type 8 the description holds the tab index; 2 opens a tab, while 9 matches none.
		addToc(20, "People", 8, 0, "2");
		addToc(21, "Nowhere", 8, 0, "9");
		HomeActivity home = home();

		tap(home, "People");
		assertEquals(AttendeeGroupActivity.class.getName(), next().getComponent().getClassName());
		tap(home, "Nowhere");
		assertNull(next());
		// An unknown index starts nothing and shows a toast naming the index.
		assertEquals("None existed tabIndex: 9", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatTocRowsOpenTheRoomOrTheGroupListAndAnonymousUsersAreAskedToLogIn() {
		addToc(20, "Chats", 21, 0, "");
		HomeActivity home = home();

		tap(home, "Lounge Chat");
		Intent room = next();
		assertEquals(ChatMsgActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("Summit Lounge", extra(room, "name"));
		// The seeded lounge row passes group id 1 and message-board id 1, along with the room's
		// name.
		assertEquals(1, room.getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", 0));
		assertEquals(1, room.getIntExtra("com.solnovik.confpal.c.activity.msgboard_id", 0));
		tap(home, "Chats");
		assertEquals(ChatListActivity.class.getName(), next().getComponent().getClassName());

		BaseActivity.user.setId(0);
		home = home();
		tap(home, "Lounge Chat");
		// For an anonymous user the tap starts nothing until the login dialog is confirmed.
		assertNull(next());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Chat logins redirect to the home page, unlike check-in's own redirect value.
		assertEquals("redirectHomePage", extra(login, "redirect"));
	}
}
