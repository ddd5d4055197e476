/*
 * Drives the app's account screens through Robolectric against the seeded test server. Each test
 * builds an activity, types into its fields, clicks, and waits for the dialog or started activity
 * that follows. setUp gives every test a fresh database and a loaded current conference, and tests
 * that need a user set BaseActivity.user from the stored seed users. Failure paths are reached
 * with TestServer.serverDown, which points the app at a closed port, and TestServer.start points
 * it back. The mailed verification code is read from the server's printed mail, and settings rows
 * are found by their shown label.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.StartPathTest.logIn;
import static com.solnovik.confpal.c.activity.StartPathTest.nextStarted;
import static com.solnovik.confpal.c.activity.StartPathTest.press;
import static com.solnovik.confpal.c.activity.StartPathTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * The account jobs against the seed's users: password reminder, sign-up, password change, log out, settings, profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		// A static flag, so it is reset here rather than carried over from an earlier test.
		BaseActivity.isActivated = false;
		// The current conference is loaded the way the splash loads it.
		BaseActivity.conference = TestServer.sload();
	}

	@Test
	public void forgotPasswordAsksForTheNameThenSendsTheReminder() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginName_in)).setText("");
		// An empty name makes the link ask for one, shown by the txt_EnterUserName dialog.
		login.findViewById(R.id.forgotPasswordLink).performClick();
		waitForDialog(login.getString(R.string.txt_EnterUserName));

		((EditText) login.findViewById(R.id.loginName_in)).setText("ann@example.com");
		login.findViewById(R.id.forgotPasswordLink).performClick();
		waitForDialog("A password reminder was sent to ann@example.com");
	}

	@Test
	public void anAccountIsCreatedWithTheMailedCodeAndAResentCodeReplacesTheFirst() throws Exception {
		// A new address for each run, since the server keeps accounts made by earlier tests in the
		// same JVM.
		String email = "new" + System.nanoTime() + "@example.com";
		BaseActivity.ticket = "";
		final CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		type(create, R.id.createAccountFirstName, "Nina");
		type(create, R.id.createAccountLastName, "Novak");
		type(create, R.id.createAccountEmail1, email);
		// A differing confirmation address, so the mismatch dialog is reached first.
		type(create, R.id.createAccountEmail2, "other@example.com");
		type(create, R.id.createAccountPassword1, "pw-nina");
		type(create, R.id.createAccountPassword2, "pw-nina");
		create.findViewById(R.id.createAccountDoBtn).performClick();
		waitForDialog(create.getString(R.string.txt_BothEmailsNotSame));

		type(create, R.id.createAccountEmail2, email);
		// The first code arrives once both addresses match; the form then shows the code row and
		// locks its fields.
		String first = mailedCode(email, create, R.id.createAccountDoBtn);
		assertEquals(View.VISIBLE, create.findViewById(R.id.createAccountSubmitLL).getVisibility());
		assertFalse("the form is locked", create.findViewById(R.id.createAccountEmail1).isEnabled());
		// A resent code replaces the first, so the first is refused below and only the second
		// creates the account.
		String second = mailedCode(email, create, R.id.createAccountResendBtn);

		type(create, R.id.createAccountCode, first);
		create.findViewById(R.id.createAccountSubmitBtn).performClick();
		waitForDialog("Wrong verification code");
		type(create, R.id.createAccountCode, second);
		create.findViewById(R.id.createAccountSubmitBtn).performClick();
		// Accepting the welcome leads to the profile; the new user's id and the reply's ticket are
		// written to files.
		press(waitForDialog("Welcome, Nina"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(ProfileActivity.class.getName(), nextStarted(create).getComponent().getClassName());
		assertEquals(email, BaseActivity.user.getEmail());
		assertEquals("" + BaseActivity.user.getId(), Utilities.readLineFromFile(create, "userId.txt"));
		assertTrue("the reply's ticket is kept", StringUtil.isNotEmpty(Utilities.readLineFromFile(create, "ticket.txt")));
	}

	@Test
	public void aForcedPasswordChangeAfterLoginStaysUntilTheChangeSucceedsThenGoesHome() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Seed user 105 logs in, and login starts ChangePasswordActivity with the force flag set.
		logIn(login, "cat@example.com", "secret5");
		Intent forced = nextStarted(login);
		assertEquals(ChangePasswordActivity.class.getName(), forced.getComponent().getClassName());
		assertTrue(forced.getBooleanExtra("com.solnovik.confpal.constants.ForceChangePassword", false));

		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, forced).setup().get();
		assertEquals(change.getString(R.string.txt_forceChangePassword), text(change, R.id.promptText));
		type(change, R.id.newPasswordET, "cat-new-5");
		type(change, R.id.newPasswordET2, "cat-other");
		change.findViewById(R.id.newPasswordSubmit).performClick();
		// Mismatched fields give a dialog and leave the screen open with nothing started.
		press(waitForDialog(change.getString(R.string.txt_NewPasswordsDontMatch)), DialogInterface.BUTTON_POSITIVE);
		assertFalse(change.isFinishing());
		assertNull(shadowOf(change).getNextStartedActivity());

		type(change, R.id.newPasswordET2, "cat-new-5");
		change.findViewById(R.id.newPasswordSubmit).performClick();
		press(waitForDialog(change.getString(R.string.txt_ChangePasswordSucceeded)), DialogInterface.BUTTON_POSITIVE);
		// After a forced change the next screen is home, with the user still 105.
		assertEquals(HomeActivity.class.getName(), nextStarted(change).getComponent().getClassName());
		assertEquals(105, BaseActivity.user.getId());
	}

	@Test
	public void aForcedChangeInAnAppThatRequiresLoginReloadsFirstAndSaysWhenTheReloadFails() throws Exception {
		// With appRequireLogin set to 1 and user 103 set directly, the forced screen is built from
		// a hand-made intent rather than from a login.
		Configuration.saveConfigs(Collections.singletonMap("appRequireLogin", "1"));
		BaseActivity.user = Configuration.findUserById(103);
		Intent forced = new Intent().putExtra("com.solnovik.confpal.constants.ForceChangePassword", true);
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, forced).setup().get();
		type(change, R.id.newPasswordET, "secret3");
		type(change, R.id.newPasswordET2, "secret3");
		change.findViewById(R.id.newPasswordSubmit).performClick();
		AlertDialog changed = waitForDialog(change.getString(R.string.txt_ChangePasswordSucceeded));
		// The change has already succeeded; the server goes down only before its dialog is
		// accepted, so the failure seen is the reload that follows.
		TestServer.serverDown();
		press(changed, DialogInterface.BUTTON_POSITIVE);
		AlertDialog failed = waitForDialog(change.getString(R.string.txt_TIPS_NO_NETWORK));
		// The failure dialog must not leave the loading spinner up.
		assertFalse("the spinner is gone", change.loadingDialog.isShowing());

		// start() sets the server root again, so the app reaches the running server.
		TestServer.start();
		press(failed, DialogInterface.BUTTON_POSITIVE);
		// Accepting the failure still goes home.
		assertEquals(HomeActivity.class.getName(), nextStarted(change).getComponent().getClassName());
	}

	@Test
	public void aVoluntaryPasswordChangeFromSettingsChecksBothFieldsAndCloses() throws Exception {
		BaseActivity.user = Configuration.findUserById(104);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		clickRow(settings, settings.getString(R.string.txt_ChangePassword));
		Intent intent = nextStarted(settings);
		// Opened from settings, the intent has no force flag set.
		assertFalse(intent.getBooleanExtra("com.solnovik.confpal.constants.ForceChangePassword", false));

		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
		type(change, R.id.newPasswordET, "secret4");
		type(change, R.id.newPasswordET2, "secret-other");
		change.findViewById(R.id.newPasswordSubmit).performClick();
		waitForDialog(change.getString(R.string.txt_NewPasswordsDontMatch));

		// the server cannot be reached: the change fails and says so
		type(change, R.id.newPasswordET2, "secret4");
		TestServer.serverDown();
		change.findViewById(R.id.newPasswordSubmit).performClick();
		waitForDialog(change.getString(R.string.txt_ChangePasswordFailed));

		TestServer.start();
		change.findViewById(R.id.newPasswordSubmit).performClick();
		press(waitForDialog(change.getString(R.string.txt_ChangePasswordSucceeded)), DialogInterface.BUTTON_POSITIVE);
		// A voluntary change closes its screen instead of starting home.
		assertTrue(change.isFinishing());
	}

	@Test
	public void loggingOutFromLoginOrSettingsForgetsTheUser() throws Exception {
		BaseActivity.user = Configuration.findUserById(101);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.signOutBtn).getVisibility());
		login.findViewById(R.id.signOutBtn).performClick();
		// Logging out leaves a user object with id 0 rather than null.
		assertEquals(0, BaseActivity.user.getId());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginUserPwdView).getVisibility());
		// userId.txt is emptied too, so the user is not restored from it.
		assertTrue("nothing restores the user", StringUtil.isEmpty(Utilities.readLineFromFile(login, "userId.txt")));

		BaseActivity.user = Configuration.findUserById(101);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		clickRow(settings, settings.getString(R.string.txt_LogOut));
		// From settings, logging out goes home and closes settings.
		assertEquals(HomeActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		assertEquals(0, BaseActivity.user.getId());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void privacySwitchesFlipTheirBitAndCheckInIsOnWhenSet() throws Exception {
		BaseActivity.user = Configuration.findUserById(105);
		// The stored privacy bits before any switch is clicked.
		int before = Configuration.loadAttendeeByUserId(105, 105).getDirectoryOptout();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		clickRow(settings, settings.getString(R.string.txt_AllowChat));
		// Each click flips one bit with XOR. With before as 0, the chat row gives
		// AS_CAN_CHAT_WITH_ME alone, and its switch is then off, since that bit marks an opt-out.
		assertEquals(before ^ Constants.AS_CAN_CHAT_WITH_ME, Configuration.loadAttendeeByUserId(105, 105).getDirectoryOptout());
		assertEquals("an opt-out: on while the bit is clear", (before & Constants.AS_CAN_CHAT_WITH_ME) != 0,
				((CompoundButton) row(settings, settings.getString(R.string.txt_AllowChat)).findViewById(R.id.switchButton)).isChecked());
		clickRow(settings, "Checked in");
		int after = Configuration.loadAttendeeByUserId(105, 105).getDirectoryOptout();
		// Checked in works the other way round: its bit set means the switch is on. From 0, both
		// clicks leave both bits set.
		assertEquals(before ^ Constants.AS_CAN_CHAT_WITH_ME ^ Constants.AS_CHECKED_IN, after);
		assertEquals((after & Constants.AS_CHECKED_IN) != 0,
				((CompoundButton) row(settings, "Checked in").findViewById(R.id.switchButton)).isChecked());
	}

	@Test
	public void myProfileShowsMyCardAndOpensTheEditorAndMyQrCode() throws Exception {
		BaseActivity.user = Configuration.findUserById(101);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// The profile card shows user 101's seeded name, phone and bio.
		assertTrue(text(profile, R.id.attendeeDetailTV).contains("Ann"));
		assertTrue(text(profile, R.id.bizCardInfo).contains("555-0101"));
		assertEquals("Builds conference apps.", text(profile, R.id.bizCardBio).trim());

		profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		// The editor is started for a result with RQ_BIZCARD_EDIT.
		ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(BizCardEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(Constants.RQ_BIZCARD_EDIT, edit.requestCode);
		profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_qr_code));
		Intent qr = shadowOf(profile).getNextStartedActivity();
		assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
		// The QR code text carries the user id 101.
		assertTrue(qr.getStringExtra("com.solnovik.confpal.c.activity.code").contains("101"));
	}

	@Test
	public void leavingTheEditedCardAsksAndSaveSendsIt() throws Exception {
		BaseActivity.user = Configuration.findUserById(105);
		final BizCardEditActivity edit = Robolectric.buildActivity(BizCardEditActivity.class).setup().get();
		assertEquals("Designer", text(edit, R.id.nameCardTitle));
		type(edit, R.id.nameCardTitle, "Lead Designer");
		// Pressing back with an unsaved title change asks first; the positive button saves, then
		// the editor finishes with RESULT_OK.
		edit.onBackPressed();
		press(waitForDialog(edit.getString(R.string.txt_unsaved_changes)), DialogInterface.BUTTON_POSITIVE);
		TestServer.waitFor("the saved card", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return edit.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Lead Designer", BaseActivity.user.getTitle());
		// The new title is in both the in-memory user and the database.
		assertEquals("Lead Designer", Configuration.findUserById(105).getTitle());
	}

	@Test
	public void aPickedPhotoIsUploadedAndBecomesMine() throws Exception {
		BaseActivity.user = Configuration.findUserById(105);
		BizCardEditActivity edit = Robolectric.buildActivity(BizCardEditActivity.class).setup().get();
		edit.findViewById(R.id.nameCardEditPhotoIV).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Constants.RQ_BIZCARD_USERPHOTO, pick.requestCode);

		File photo = new File(edit.getCacheDir(), "me.png");
		// A real image file: user 101's seeded photo is copied into the cache as the picked
		// picture.
		Files.copy(new File("stubs/files/" + Configuration.findUserById(101).getPhoto()).toPath(), photo.toPath());
		// Hands the picker's reply to the editor as if the user had chosen the file.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TestServer.waitFor("the uploaded photo", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return StringUtil.isNotEmpty(Configuration.findUserById(105).getPhoto());
			}
		});
		// The stored photo name is the one the server gives the upload, which starts with u105-.
		assertTrue(Configuration.findUserById(105).getPhoto().startsWith("u105-"));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	/** Presses the button and returns the code the stand-in mails to the address (it prints its mails). */
	private static String mailedCode(String email, Activity activity, int button) throws Exception {
		// System.out is swapped for a buffer because the server prints its mails there; the
		// finally block puts it back even when the wait times out.
		PrintStream out = System.out;
		final ByteArrayOutputStream mails = new ByteArrayOutputStream();
		// The address is quoted so its dots and plus signs are not read as regex syntax.
		final Pattern code = Pattern.compile("mail to " + Pattern.quote(email) + ": Your verification code is (\\d+)");
		System.setOut(new PrintStream(mails, true));
		try {
			activity.findViewById(button).performClick();
			TestServer.waitFor("the mailed code", new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return code.matcher(mails.toString()).find();
				}
			});
		} finally {
			System.setOut(out);
		}
		waitForDialog("A verification code was sent to " + email);
		Matcher m = code.matcher(mails.toString());
		// find() must run before group(1); the wait above ensures it matches.
		m.find();
		return m.group(1);
	}

	/** The settings row with that label, as the list shows it. */
	private static View row(SettingsActivity settings, String label) {
		ListView list = (ListView) settings.findViewById(R.id.settingsList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds a fresh row from the adapter's current data, so
			// a switch read from it shows the state after the latest click.
			View row = list.getAdapter().getView(i, null, list);
			if (label.equals(((TextView) row.findViewById(R.id.settingsTV)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static void clickRow(SettingsActivity settings, String label) {
		ListView list = (ListView) settings.findViewById(R.id.settingsList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are compared as label strings; performItemClick is given no
			// view, only the position and id.
			if (label.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
