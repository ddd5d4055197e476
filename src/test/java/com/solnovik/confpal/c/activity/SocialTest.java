/*
 * Robolectric tests for people nearby found by shaking the phone, the user's own QR code, what the
 * QR scanner does with each kind of code, and the leaderboard. Each test starts from a fresh app
 * with the test server's conference, signed in as user 101, with camera and fine location granted.
 * Scans go through the scan helper, which creates QRCodeCaptureActivity, feeds it a result in the
 * form ZXing's scanner returns, and hands back the next screen started; code wraps a JSON payload
 * in the URL form the scanner reads. Outcomes are read from started intents, dialogs, toasts and
 * Configuration.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.HomeTest.extra;
import static com.solnovik.confpal.c.activity.HomeTest.home;
import static com.solnovik.confpal.c.activity.HomeTest.next;
import static com.solnovik.confpal.c.activity.HomeTest.str;
import static com.solnovik.confpal.c.activity.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * People nearby, my QR code, scanning codes and the leaderboard (jobs 29-32).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/**
	 * Base URL of every generated code; code appends the data and app query parameters to it.
	 */
	private static final String ANY_CODE_URL = "https://localhost/wsqrcode.do";

	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(101);
		// Both permissions start granted; tests needing a refusal deny them explicitly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Builds a GPS location with only latitude and longitude set; nothing else is read from it
	 * here.
	 */
	private static Location at(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	@Test
	public void shakingThePhoneListsPeopleNearbyWithTheirDistance() throws Exception {
		// Bob's phone was shaken about 100 m north of the venue a moment ago
		final List[] bobSaw = new List[1];
		// Records a shake for user 102 on the server; the call takes longitude before latitude,
		// unlike at, so Bob sits 0.0009 degrees of latitude north of where Ann's location is
		// simulated.
		DataLoader.sloadShakers(1, 102, -71.0432, 42.3465, new com.android.volley.Response.Listener<List>() {
			@Override
			public void onResponse(List response) {
				bobSaw[0] = response;
			}
		}, null);
		// Waits for the server to confirm Bob's shake, so it exists before Ann's screen asks for
		// people nearby.
		TestServer.waitFor("Bob's shake", () -> bobSaw[0] != null);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled and Ann's position is simulated before the home screen
		// starts listening.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(at(42.3456, -71.0432));
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer with the shadow sensor manager, so getDefaultSensor returns
		// one for the home screen to listen to.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		home();
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends four readings alternating on the x axis, 20, -20, 20, -20; the home screen takes
		// this as a shake and opens the people-nearby list.
		for (int i = 0; i < 4; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
					new float[] {i % 2 == 0 ? 20 : -20, 0, 0}).build());
		}
		Intent intent = next();
		assertEquals(ShakerListActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<ShakerListActivity> screen = Robolectric.buildActivity(ShakerListActivity.class, intent).setup();
		ShakerListActivity nearby = screen.get();
		final TableLayout table = (TableLayout) nearby.findViewById(R.id.shakerTL);
		// Rows arrive from the server asynchronously; exactly one is expected, Bob.
		TestServer.waitFor("people nearby", () -> table.getChildCount() > 0);
		assertEquals(1, table.getChildCount());
		ViewGroup row = (ViewGroup) table.getChildAt(0);
		assertEquals("Bob Baker", ((TextView) row.findViewById(R.id.shakerListTV)).getText().toString());
		// The 0.0009-degree gap is shown in yards with one decimal place, as 109.6yd.
		assertEquals("109.6yd", ((TextView) row.findViewById(R.id.shakerListDistanceTV)).getText().toString());

		// Tapping the row opens Bob's business card, while his profile image opens his attendee
		// detail.
		row.performClick();
		Intent card = next();
		assertEquals(BizCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(102, ((com.solnovik.confpal.c.model.User) card.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getId());
		row.findViewById(R.id.shakerListProfileIV).performClick();
		Intent profile = next();
		assertEquals(AttendeeDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(102, ((Attendee) profile.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());
		// leaving the screen stops its 15 s refresh
		screen.pause();
	}

	@Test
	public void locationGrantedInSettingsIsUsedWhenPeopleNearbyResumes() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<ShakerListActivity> screen = Robolectric.buildActivity(ShakerListActivity.class, new Intent()).setup();
		// 10001 is the request code of the location request made while location is denied.
		assertEquals(10001, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
		// Pausing, granting and resuming shows that a location granted outside the app is picked
		// up on resume, with exactly one GPS listener registered.
		screen.pause();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		screen.resume();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		screen.pause();
	}

	@Test
	public void anonymousUsersAreSentToLogInFromPeopleNearby() {
		// A user id of 0 is the signed-out case for these screens.
		BaseActivity.user.setId(0);
		// Only create runs: the screen starts login and finishes during onCreate.
		ShakerListActivity nearby = Robolectric.buildActivity(ShakerListActivity.class, new Intent()).create().get();

		assertTrue(nearby.isFinishing());
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("redirectShakerLogin", extra(login, "redirect"));
	}

	/** What a scanner reads from the image. */
	private static String decode(Bitmap bitmap) throws Exception {
		// Copies the bitmap's pixels into one int array and lets ZXing's MultiFormatReader read a
		// code from them; decode throws if no code is found.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	@Test
	public void myQrCodeShowsMyCodeWhichTheScannerReadsAsMe() throws Exception {
		HomeActivity home = home();
		tap(home, str(R.string.txt_MyQRCode));
		Intent intent = next();
		QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();

		assertEquals("ConfPal Summit 2026", ((TextView) qr.findViewById(R.id.qrcodeNameTV)).getText().toString());
		assertTrue(((TextView) qr.findViewById(R.id.qrcodeNameTV2)).getText().toString().contains("Ann"));
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeIV)).getDrawable()).getBitmap();
		String payload = decode(code);
		// The decoded text equals the code extra the home screen passed, so the shown image holds
		// Ann's own code.
		assertEquals(extra(intent, "code"), payload);

		// Bob scans Ann's code
		BaseActivity.user = Configuration.findUserById(102);
		// Bob's launch intent carries his own id; scanning Ann's code opens her attendee detail
		// marked as a direct contact.
		Intent seen = scan(new Intent().putExtra("com.solnovik.confpal.c.activity.user_id", 102), payload);
		assertEquals(AttendeeDetailActivity.class.getName(), seen.getComponent().getClassName());
		assertEquals(101, ((Attendee) seen.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());
		assertTrue(seen.getBooleanExtra("com.solnovik.confpal.c.activity.directContacted", false));
		// The scan is also stored as one captured record.
		assertEquals(1, Configuration.loadCapturedData().size());

		shadowOf(qr).clickMenuItem(R.id.action_save);
		assertEquals(str(R.string.txt_SavedCameraRoll), ShadowToast.getTextOfLatestToast());
		shadowOf(qr).clickMenuItem(R.id.action_close);
		assertTrue(qr.isFinishing());
	}

	/**
	 * Opens the scanner as its callers do and hands it the code the way the ZXing scanner returns it;
	 * returns the screen it then starts (null when it shows a dialog).
	 */
	private static Intent scan(Intent launch, String contents) {
		// Sets the component so the launch intent can come from a test that only filled in extras.
		launch.setClass(RuntimeEnvironment.getApplication(), QRCodeCaptureActivity.class);
		// Only onCreate runs, which starts ZXing's scan for a result.
		QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class, launch).create().get();
		Intent request = shadowOf(scanner).getNextStartedActivityForResult().intent;
		// The scan request is taken, then the queue is cleared, so next returns only what the
		// scanner starts after the result.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// SCAN_RESULT and SCAN_RESULT_FORMAT are the extras ZXing's scanner returns its text and
		// format in.
		Intent result = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(scanner).receiveResult(request, Activity.RESULT_OK, result);
		// Returns null when the scanner shows a dialog instead of starting a screen.
		return next();
	}

	private static String code(String json) {
		return ANY_CODE_URL + "?data=" + json + "&app=confpal://com.solnovik.agendapop";
	}

	/**
	 * Launch extras of a plain scan by user 101, with no session or scan function.
	 */
	private static Intent scanner() {
		return new Intent().putExtra("com.solnovik.confpal.c.activity.user_id", 101);
	}

	@Test
	public void theHomeScannerRowAsksForLoginThenTheCameraThenOpensTheScanner() {
		// Signed out, the scanner row sends the user to login with redirect
		// "redirectQRCodeScanner".
		BaseActivity.user.setId(0);
		tap(home(), str(R.string.txt_QRCodeScanner));
		assertEquals("redirectQRCodeScanner", extra(next(), "redirect"));

		BaseActivity.user = Configuration.findUserById(101);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		HomeActivity home = home();
		tap(home, str(R.string.txt_QRCodeScanner));
		// With the camera denied the row asks under request code 10004, and Android's permission
		// prompt is the only thing started.
		assertEquals(10004, shadowOf(home).getLastRequestedPermission().requestCode);
		assertEquals("only Android's permission prompt opens", "android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The grant is simulated by calling the permission callback, after which the scanner
		// starts with user 101.
		home.onRequestPermissionsResult(10004, new String[] {Manifest.permission.CAMERA},
				new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
		Intent intent = next();
		assertEquals(QRCodeCaptureActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, intent.getIntExtra("com.solnovik.confpal.c.activity.user_id", 0));

		QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class, intent).create().get();
		// The scanner starts ZXing's capture at once, under IntentIntegrator.REQUEST_CODE.
		assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(scanner).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void onAndroid6To12TheScannerAsksForTheCamera() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		// SDK_INT is a static field shared by all tests, so the real value is saved and restored
		// in finally after faking level S.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
		try {
			QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class,
					scanner().setClass(RuntimeEnvironment.getApplication(), QRCodeCaptureActivity.class)).create().get();
			assertEquals(10004, shadowOf(scanner).getLastRequestedPermission().requestCode);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void sessionCodesOpenTheSessionOrToggleSelfCheckIn() {
		// Type 3 with no function opens session 2's detail screen.
		Intent session = scan(scanner(), code("{\"type\":3,\"id\":2,\"conf\":1}"));
		assertEquals(ProgramDetailActivity.class.getName(), session.getComponent().getClassName());
		assertEquals(2, ((Session) session.getSerializableExtra("com.solnovik.confpal.c.activity.program")).getId());

		// Self check-in by scan needs supportCheckIn on; the two scans below toggle bit 4 on and
		// then off, each announced by a dialog.
		Map<String, String> configs = new HashMap<String, String>();
		configs.put("supportCheckIn", "1");
		Configuration.saveConfigs(configs);
		scan(scanner(), code("{\"type\":3,\"id\":2,\"conf\":1,\"function\":\"checkin\"}"));
		assertEquals(str(R.string.txt_CheckinRecorded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(4, Configuration.loadSessionById(2, 101).getInterests() & 4);
		scan(scanner(), code("{\"type\":3,\"id\":2,\"conf\":1,\"function\":\"checkin\"}"));
		assertEquals(str(R.string.txt_CheckinRemoved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, Configuration.loadSessionById(2, 101).getInterests() & 4);
	}

	@Test
	public void exhibitorCodesOpenTheExhibitorOrRecordOneVisit() {
		// Type 1 opens exhibitor 2, marked as a direct contact.
		Intent view = scan(scanner(), code("{\"type\":1,\"id\":2,\"conf\":1}"));
		assertEquals(ExhibitorDetailActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(2, ((Exhibitor) view.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getId());
		assertTrue(view.getBooleanExtra("com.solnovik.confpal.c.activity.directContacted", false));

		// A check-in code sets bit 2 of the exhibitor's interests; a second scan reports already
		// checked in instead of clearing it.
		Intent visit = scan(scanner(), code("{\"type\":1,\"id\":2,\"conf\":1,\"function\":\"checkin\"}"));
		assertEquals(str(R.string.txt_CheckinRecorded), extra(visit, "exhibitor.alert_message"));
		assertEquals(2, Configuration.loadExhibitorById(2, 101).getInterests() & 2);
		Intent again = scan(scanner(), code("{\"type\":1,\"id\":2,\"conf\":1,\"function\":\"checkin\"}"));
		assertEquals(str(R.string.txt_AlreadyCheckedin), extra(again, "exhibitor.alert_message"));
	}

	@Test
	public void conferenceCodesCheckInOrRsvpAndOtherConferencesOrFunctionsAreRefused() {
		// Check-in adds 256 and RSVP adds 512 to user 101's directory opt-out value; OR-ing with
		// before shows other bits are kept.
		int before = Configuration.findAttendeeByUserId(101).getDirectoryOptout();
		scan(scanner(), code("{\"type\":4,\"id\":1,\"conf\":1,\"function\":\"checkin\"}"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Checked in", shadowOf(done).getTitle().toString());
		assertEquals(before | 256, Configuration.findAttendeeByUserId(101).getDirectoryOptout());
		// OK on the check-in dialog goes to the home screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		scan(scanner(), code("{\"type\":4,\"id\":1,\"conf\":1,\"function\":\"rsvp\"}"));
		assertEquals(before | 256 | 512, Configuration.findAttendeeByUserId(101).getDirectoryOptout());

		// An unknown function is named after the unknown-function message, here " vote".
		scan(scanner(), code("{\"type\":4,\"id\":1,\"conf\":1,\"function\":\"vote\"}"));
		assertEquals(str(R.string.txt_UNKNOWN_FUNCTION) + " vote",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A code for conference 2 is refused by a scanner running in conference 1.
		scan(scanner(), code("{\"type\":2,\"id\":101,\"conf\":2}"));
		assertEquals(str(R.string.txt_SCANNER_NOT_FOR_CONFERENCE),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void helpersCheckAttendeesIntoASessionAndRawTextIsSaved() {
		// A helper's launch: session 4 and scan function 1, so a type-2 code, found here by email
		// with id 0, checks that attendee into the session.
		Intent helper = new Intent().putExtra("com.solnovik.confpal.c.activity.user_id", 101)
				.putExtra("com.solnovik.confpal.c.activity.session_id", 4)
				.putExtra("com.solnovik.confpal.c.activity.scan_function", 1);
		scan(helper, code("{\"type\":2,\"id\":0,\"conf\":1,\"email\":\"dan@example.com\"}"));
		AlertDialog checked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Checked in attendee: Dan Dole", shadowOf(checked).getMessage().toString());
		// OK reopens the scanner with the same session and function, ready for the next attendee.
		checked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent rescan = next();
		assertEquals(QRCodeCaptureActivity.class.getName(), rescan.getComponent().getClassName());
		assertEquals(4, rescan.getIntExtra("com.solnovik.confpal.c.activity.session_id", 0));
		assertEquals(1, rescan.getIntExtra("com.solnovik.confpal.c.activity.scan_function", 0));

		// Text that is not a code URL is saved as-is and shown under the saved title; the two
		// captured records are this test's two scans.
		scan(scanner(), "BADGE-4711");
		assertEquals(str(R.string.txt_QRCodeSaved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("BADGE-4711", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, Configuration.loadCapturedData().size());
	}

	@Test
	public void theLeaderboardRanksPlayersSortsByNameAndShowsMyScore() throws Exception {
		HomeActivity home = home();
		tap(home, "Leaderboard");
		Intent intent = next();
		LeaderboardListActivity board = Robolectric.buildActivity(LeaderboardListActivity.class, intent).setup().get();
		// The action bar title comes from the leaderboard data on the server.
		assertEquals("Explorer", board.getSupportActionBar().getTitle().toString());
		final ListView list = (ListView) board.findViewById(R.id.gamer_list);
		// Scores load asynchronously; three players are expected.
		TestServer.waitFor("scores", () -> list.getAdapter().getCount() == 3);

		// line yields rank, first name and points; the default order is by points, 65, 40, 10.
		assertEquals("1 Dan 65", line(list, 0));
		assertEquals("2 Ann 40", line(list, 1));
		assertEquals("3 Cat 10", line(list, 2));
		// Sorting by name reorders rows but keeps each player's rank, so Ann stays 2 and Cat 3.
		board.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_by_name));
		assertEquals("2 Ann 40", line(list, 0));
		assertEquals("3 Cat 10", line(list, 1));

		// After sorting, row 1 is Cat, whose image opens attendee 105.
		list.getAdapter().getView(1, null, list).findViewById(R.id.gamerIV).performClick();
		Intent player = next();
		assertEquals(AttendeeDetailActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(105, ((Attendee) player.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());

		board.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_score));
		// The score dialog appears after a server call; Ann's 40 points match her row.
		TestServer.waitFor("my score", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("My score: 40 points"));
	}

	/** The leaderboard once it lists that many players. */
	private static LeaderboardListActivity board(int players) throws Exception {
		// Extra 1 selects the leaderboard, the same value login later passes back.
		Intent intent = new Intent().putExtra("com.solnovik.confpal.c.activity.leaderboard", 1);
		LeaderboardListActivity board = Robolectric.buildActivity(LeaderboardListActivity.class, intent).setup().get();
		final ListView list = (ListView) board.findViewById(R.id.gamer_list);
		// players is used inside the lambda, which compiles because the parameter is never
		// reassigned.
		TestServer.waitFor("scores", () -> list.getAdapter().getCount() == players);
		return board;
	}

	@Test
	public void aSearchThatFindsNobodyEmptiesTheList() throws Exception {
		LeaderboardListActivity board = board(3);
		SearchView search = (SearchView) AttendeesTest.menuOf(board).findItem(R.id.action_search).getActionView();
		// Submitting "nobody" matches no player, and the list shows zero rows.
		search.setQuery("nobody", true);
		assertEquals(0, ((ListView) board.findViewById(R.id.gamer_list)).getCount());
	}

	@Test
	public void myScoreIsForSignedInPlayersEvenWithoutAnAttendeeRecord() throws Exception {
		// Signed out, the my-score item is hidden and login is offered in its place.
		BaseActivity.user.setId(0);
		Menu menu = AttendeesTest.menuOf(board(3));
		assertFalse(menu.findItem(R.id.action_my_score).isVisible());
		assertTrue(menu.findItem(R.id.action_login).isVisible());

		// A newcomer whose attendee record is not loaded yet has no score.
		User newcomer = new User();
		newcomer.setId(106);
		BaseActivity.user = newcomer;
		board(3).onOptionsItemSelected(new RoboMenuItem(R.id.action_my_score));
		TestServer.waitFor("no score", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& str(R.string.txt_noScoreYet).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void anAnonymousPlayerLogsInAndComesBackToTheSameLeaderboard() throws Exception {
		// With attendeeRequireLogin on, a signed-out tap on Leaderboard first shows a login
		// prompt.
		Configuration.saveConfigs(java.util.Collections.singletonMap("attendeeRequireLogin", "1"));
		BaseActivity.user.setId(0);
		HomeActivity home = home();
		tap(home, "Leaderboard");
		StartPathTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent toLogin = next();
		// The login intent carries redirect "leaderboard", which brings the user back after
		// signing in.
		assertEquals("leaderboard", extra(toLogin, "redirect"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		StartPathTest.logIn(login, "ann@example.com", "secret1");
		Intent board = StartPathTest.nextStarted(login);
		assertEquals(LeaderboardListActivity.class.getName(), board.getComponent().getClassName());
		// After logging in, the same leaderboard, 1, is opened.
		assertEquals(1, board.getIntExtra("com.solnovik.confpal.c.activity.leaderboard", 0));
	}

	/**
	 * Joins rank, the first word of the name and points with spaces, e.g. "2 Ann 40" for Ann
	 * ranked second with 40 points.
	 */
	private static String line(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		String name = ((TextView) row.findViewById(R.id.gamerNameTV)).getText().toString();
		return ((TextView) row.findViewById(R.id.gamerRankTV)).getText() + " " + name.split(" ")[0] + " "
				+ ((TextView) row.findViewById(R.id.gamerPointTV)).getText();
	}
}
