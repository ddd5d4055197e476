/*
 * Drives the app's start screens under Robolectric the way a user would: it builds SplashActivity,
 * OrgCodeActivity or LoginActivity, types into views, clicks or sends keys, and then reads which
 * activity each screen started next. BaseActivity keeps static state that the screens read and
 * write: isActivated, conference, user and mSP. setUp clears isActivated, and several tests set
 * conference from TestServer.sload before building a screen, so one test's steps share that state.
 * Results can come later than the click, so the helpers at the end poll through TestServer.waitFor
 * until the condition each following assertion needs holds: a started intent, a showing dialog or
 * the password row.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.util.Utilities;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start as a user drives it: splash, organizer code, splash again, home; then logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		// Cleared before each test because it is a static field and would otherwise carry over
		// from one test's activities into the next.
		BaseActivity.isActivated = false;
		// the user grants notifications when Android asks
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	@Test
	public void aFirstRunAsksForTheOrganizerCodeAndTheSeedCodeLeadsViaTheSplashToHome() throws Exception {
		// Android does not resume an activity that finishes in onCreate.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		// Only create() is called and the started intent is read directly, since this splash is
		// already finishing when create returns.
		assertTrue(splash.isFinishing());
		Intent toOrgCode = nextStarted(splash);
		assertEquals(OrgCodeActivity.class.getName(), toOrgCode.getComponent().getClassName());

		OrgCodeActivity orgCode = Robolectric.buildActivity(OrgCodeActivity.class, toOrgCode).setup().get();
		((EditText) orgCode.findViewById(R.id.orgCodeET)).setText("CONF2026");
		orgCode.findViewById(R.id.searchButton).performClick();
		Intent toSplash = nextStarted(orgCode);
		assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
		// An accepted code stores the app key under kAppKeyName in the shared preferences; the
		// wrong-code test checks that the same key stays empty.
		assertEquals("confpal", BaseActivity.mSP.getString("kAppKeyName", ""));

		// The second splash is built with the intent the code screen sent, so it sees what that
		// intent carries and this time goes on to Home.
		SplashActivity splash2 = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
		Intent toHome = nextStarted(splash2);
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		// The extra key is matched exactly as written here, so a change to its spelling on either
		// side breaks this assertion.
		assertTrue(toHome.getBooleanExtra("com.solnovik.confpal.c.activity.isFromSpalsh", false));
		assertEquals("ConfPal Summit 2026", Configuration.findCurrentConference().getName());
	}

	@Test
	public void theSplashWaitsForTheNotificationAnswerAndGoesOnEvenWhenRefused() throws Exception {
		// setUp granted the permission, so it is denied again here to make the splash ask at run
		// time.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(10008, shadowOf(splash).getLastRequestedPermission().requestCode);
		// Android's permission prompt is the only intent started, and the null read that follows
		// shows that the splash did not move on while the answer was pending.
		assertEquals("only Android's prompt opens", "android.content.pm.action.REQUEST_PERMISSIONS",
				shadowOf(splash).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Robolectric does not answer the prompt, so the test delivers the refusal itself, using
		// the same request code the splash asked with.
		splash.onRequestPermissionsResult(10008, new String[] {Manifest.permission.POST_NOTIFICATIONS},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(OrgCodeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void androidSixToTwelveIsAskedTooAndTheRationaleWaitsForItsOk() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 30 to reach the branch for older platforms; the finally block
		// restores the real value so the rest of this test and later tests do not see 30.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertEquals(10008, shadowOf(splash).getLastRequestedPermission().requestCode);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}

		// Once a rationale should be shown, the splash first opens its own dialog with the
		// notification text and asks only after that.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog rationale = waitForDialog(splash.getString(R.string.txt_pushNotificationText));
		// Back must leave the rationale open, because the permission request only follows its OK
		// button and would otherwise never come.
		rationale.onBackPressed();
		assertTrue("back does not leave the splash waiting for nothing", rationale.isShowing());
		press(rationale, DialogInterface.BUTTON_POSITIVE);
		assertEquals(10008, shadowOf(splash).getLastRequestedPermission().requestCode);
	}

	@Test
	public void aNotificationTapThatOpensNothingGoesOnToHome() throws Exception {
		// A loaded conference and user 102 set here stand for a signed-in state that the
		// notification handling reads.
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(102);
		// every announcement is read and no request waits for Bob
		Configuration.markAnnouncementRead(1);
		Configuration.markAnnouncementRead(2);
		tapLeadsHome(false, "announcement");
		tapLeadsHome(false, "connRequest", "toUserId", "102", "fromUserId", "104");

		// From here on, each tap is expected to show the no-network dialog first, and only
		// pressing its OK lets the splash go on to Home.
		TestServer.serverDown();
		tapLeadsHome(true, "announcement");
		tapLeadsHome(true, "connRequest", "toUserId", "102", "fromUserId", "104");
		tapLeadsHome(true, "chat", "toUserId", "102", "fromUserId", "101", "chatGroupId", "1");
	}

	/** Android starts the splash for a tapped notification of conference 1; offline the app says so first. */
	private static void tapLeadsHome(boolean offline, String type, String... extras) throws Exception {
		// The extras come as name/value pairs, so their count must be even, or extras[i + 1] runs
		// past the end of the array; confId is always 1.
		Intent tap = new Intent().putExtra("notificationType", type).putExtra("confId", "1");
		for (int i = 0; i < extras.length; i += 2) {
			tap.putExtra(extras[i], extras[i + 1]);
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		if (offline) {
			press(waitForDialog(splash.getString(R.string.txt_TIPS_NO_NETWORK)), DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void enterInTheNameFieldSendsTheNameOnceAndEnterInThePasswordFieldLogsIn() throws Exception {
		BaseActivity.conference = TestServer.sload();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.loginName_in);
		name.setText("ann@example.com");
		name.requestFocus();
		// Enter is sent while the name field has focus, so this starts the name step without a
		// click on the sign-in button.
		enter(login);
		waitForPasswordRow(login);
		// The dialog count is taken only after the app has settled, so a second name request that
		// arrives late would still show as a second prompt and fail the assertion for exactly one.
		TestServer.settle();
		int asked = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && login.getString(R.string.txt_PleaseEnterPassword).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				asked++;
			}
		}
		assertEquals(1, asked);

		EditText password = (EditText) login.findViewById(R.id.loginPassword_in);
		password.setText("secret1");
		password.requestFocus();
		enter(login);
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void aWrongOrganizerCodeShowsTheErrorAndTheFirstRunScreenCannotBeLeft() throws Exception {
		// This extra makes the code screen modal, the first-run case in which Back must not close
		// it.
		Intent modal = new Intent().putExtra("com.solnovik.confpal.agendapop.modal", true);
		OrgCodeActivity orgCode = Robolectric.buildActivity(OrgCodeActivity.class, modal).setup().get();
		orgCode.onBackPressed();
		assertFalse("Back is blocked on the first run", orgCode.isFinishing());

		((EditText) orgCode.findViewById(R.id.orgCodeET)).setText("NOPE");
		orgCode.findViewById(R.id.searchButton).performClick();
		waitForDialog(orgCode.getString(R.string.txt_IncorrectOrgCode));
		// A rejected code stores nothing under kAppKeyName and starts no screen, so the user stays
		// on this screen.
		assertEquals("", BaseActivity.mSP.getString("kAppKeyName", ""));
		assertNull(shadowOf(orgCode).getNextStartedActivity());

		// From Home's "switch organizer" row the screen is not modal.
		OrgCodeActivity fromHome = Robolectric.buildActivity(OrgCodeActivity.class).setup().get();
		fromHome.onBackPressed();
		assertTrue(fromHome.isFinishing());
	}

	@Test
	public void aSeedAccountLogsInWithItsPasswordAndGoesHome() throws Exception {
		BaseActivity.conference = TestServer.sload();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.loginAutoLogin)).setChecked(true);
		// Because the auto-login box is checked, this login is expected to write the two files
		// read below.
		logIn(login, "ann@example.com", "secret1");

		Intent toHome = nextStarted(login);
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		assertEquals(101, BaseActivity.user.getId());
		// The flag file holds "true#" and the id file holds the id of the user who logged in, 101.
		assertEquals("true#", Utilities.readLineFromFile(login, "autoLogin.txt"));
		assertEquals("101", Utilities.readLineFromFile(login, "userId.txt"));
	}

	@Test
	public void aNameOfSeveralPeopleAsksWhichOneAndAWrongPasswordShowsTheError() throws Exception {
		BaseActivity.conference = TestServer.sload();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginName_in)).setText("Baker");
		login.findViewById(R.id.signInBtn).performClick();
		final Spinner spinner = (Spinner) login.findViewById(R.id.selectUserSpinner);
		// Two accounts share this last name, so the name step answers with a list instead of the
		// password step, and the spinner fills once that list arrives.
		TestServer.waitFor("the list of matching people", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return spinner.getAdapter().getCount() == 2;
			}
		});
		assertEquals("Bob Baker", spinner.getAdapter().getItem(0));
		// Picking an entry from the list is what moves the screen on to the password row.
		spinner.setSelection(0);
		waitForPasswordRow(login);

		((EditText) login.findViewById(R.id.loginPassword_in)).setText("not-his");
		login.findViewById(R.id.signInBtn).performClick();
		AlertDialog dialog = waitForDialog("Wrong password");
		assertEquals(login.getString(R.string.loginFailed), shadowOf(dialog).getTitle().toString());
		// A failed password leaves BaseActivity.user with id 0 and starts no screen.
		assertEquals(0, BaseActivity.user.getId());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** The two login steps as the user takes them: name, then password. */
	static void logIn(LoginActivity login, String name, String password) throws InterruptedException {
		((EditText) login.findViewById(R.id.loginName_in)).setText(name);
		// The second click must not come before the password row is visible; otherwise it would
		// start the name step again instead of sending the password.
		login.findViewById(R.id.signInBtn).performClick();
		waitForPasswordRow(login);
		((EditText) login.findViewById(R.id.loginPassword_in)).setText(password);
		login.findViewById(R.id.signInBtn).performClick();
	}

	private static void waitForPasswordRow(final LoginActivity login) throws InterruptedException {
		TestServer.waitFor("the password step", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A press of the Enter key, as the focused field gets it. */
	private static void enter(Activity activity) {
		// Both key-down and key-up are sent, as a real key press has them, and idling the main
		// looper then runs whatever the key handler posted before the caller checks.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted(final Activity activity) throws InterruptedException {
		TestServer.waitFor("the next screen", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// peek leaves the intent queued, so the final getNextStartedActivity can still
				// take it; a get inside the polling loop would consume it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A tap on a dialog button; the dialog handles it on the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog whose title or message holds the text, once it is there. */
	static AlertDialog waitForDialog(final String text) throws InterruptedException {
		final AlertDialog[] found = new AlertDialog[1];
		TestServer.waitFor("a dialog saying " + text, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// Title and message are joined before the search, so the text may sit in
					// either one, and a null part becomes the word "null". When several dialogs
					// match, the last one in the list of shown dialogs is returned.
					if (d instanceof AlertDialog && d.isShowing() && (String.valueOf(shadowOf((AlertDialog) d).getTitle())
							+ shadowOf((AlertDialog) d).getMessage()).contains(text)) {
						found[0] = (AlertDialog) d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
