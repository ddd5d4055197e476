/*
 * Robolectric tests that drive the session detail screen through its options menu and check the
 * outcome in local storage (via Configuration), in toasts, in menu titles and in the intents the
 * screen starts. Many actions flip one bit of the value getInterests returns for user 101's copy
 * of a session: 2 for My Schedule, 4 for check-in, 0x10 for a reserved seat. Syncs and server
 * replies arrive asynchronously, so tests poll with TestServer.waitFor before the next step.
 * Config flags saved through Configuration.saveConfigs make menu items such as check-in or
 * questions appear.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.ProgramDetailTest.detail;
import static com.solnovik.confpal.c.activity.ProgramDetailTest.menu;
import static com.solnovik.confpal.c.activity.ProgramDetailTest.waitSynced;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a user does with a session from its detail screen: schedule, check in, reserve a seat,
 * note, questions, and scanning attendees in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionActionsTest {

	/**
	 * Prefix of intent extra keys: the activity package name plus a dot, so an extra named
	 * "redirect" is looked up as P + "redirect".
	 */
	private static final String P = "com.solnovik.confpal.c.activity.";

	@Before
	public void setUp() throws Exception {
		// The app state is reset and the conference reloaded from the test server first, so user
		// 101 can be looked up in it; every test starts signed in as that user unless it replaces
		// BaseActivity.user.
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(101);
	}

	/** Job 37: add the session to My Schedule and remove it again, synced each time; view My Schedule. */
	@Test
	public void scheduleAddRemoveAndView() throws Exception {
		// detail(n) comes from ProgramDetailTest and opens the detail screen for session n;
		// session 1 starts off My Schedule, so the item reads "add".
		ProgramDetailActivity activity = detail(1);
		assertEquals(activity.getString(R.string.action_add_to_schedule), title(activity, R.id.action_schedule));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_schedule));
		// Masking with 2 isolates the schedule bit, so the check holds whatever other interest
		// bits are set.
		assertEquals(2, interests(1) & 2);
		assertEquals(activity.getString(R.string.txt_AddedMySchedule), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.action_remove_from_schedule), title(activity, R.id.action_schedule));
		// The add's sync is awaited before the second tap, so the removal never overlaps it.
		waitSynced();

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_schedule));
		assertEquals(0, interests(1) & 2);
		waitSynced();

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_schedule));
		ShadowActivity.IntentForResult mine = shadowOf(activity).getNextStartedActivityForResult();
		// 16100 is the request code the detail screen uses to start My Schedule for a result.
		assertEquals(16100, mine.requestCode);
		assertEquals(MyScheduleActivity.class.getName(), mine.intent.getComponent().getClassName());
	}

	/** An anonymous user who schedules is asked to log in and comes back to the session. */
	@Test
	public void anonymousScheduleGoesToLoginAndBack() {
		// A null user is the anonymous case: scheduling shows a login prompt instead of changing
		// interests.
		BaseActivity.user = null;
		ProgramDetailActivity activity = detail(1);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_schedule));
		// Nothing starts until the dialog's positive button is pressed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper by the click before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries a redirect name and the session itself, which is how login can
		// return to this session afterwards.
		assertEquals("programDetail", login.getStringExtra(P + "redirect"));
		assertEquals(1, ((Session) login.getSerializableExtra(P + "program")).getId());
	}

	/** Job 38: manual check-in sets bit 4 and a second tap removes it; with QR check-in the scanner opens instead. */
	@Test
	public void checkInManuallyOrByScanning() throws Exception {
		// With supportCheckIn set to "1" the check-in item is visible and a tap toggles bit 4
		// directly.
		Configuration.saveConfigs(Collections.singletonMap("supportCheckIn", "1"));
		ProgramDetailActivity activity = detail(2);
		assertTrue(menu(activity).findItem(R.id.action_checkin).isVisible());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_checkin));
		assertEquals(4, interests(2) & 4);
		assertEquals(activity.getString(R.string.action_checkedin), title(activity, R.id.action_checkin));
		waitSynced();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_checkin));
		assertEquals(0, interests(2) & 4);
		waitSynced();

		// With checkinUsingQRCode also on, a tap no longer toggles bit 4 but asks for the camera
		// under request code 10004.
		Configuration.saveConfigs(Collections.singletonMap("checkinUsingQRCode", "1"));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_checkin));
		assertEquals("no check-in before a scan", 0, interests(2) & 4);
		assertEquals(10004, shadowOf(activity).getLastRequestedPermission().requestCode);
		// The grant is simulated by calling the permission callback directly; the screen then
		// starts the scanner with session 2 and user 101 as extras.
		activity.onRequestPermissionsResult(10004, new String[] { Manifest.permission.CAMERA },
			new int[] { PackageManager.PERMISSION_GRANTED });
		Intent scanner = shadowOf(activity).getNextStartedActivity();
		assertEquals(QRCodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
		assertEquals(2, scanner.getIntExtra(P + "session_id", 0));
		assertEquals(101, scanner.getIntExtra(P + "user_id", 0));
	}

	/** Job 39: reserving the workshop takes one of its 2 seats; cancelling frees it. */
	@Test
	public void reserveAndCancelASeat() throws Exception {
		// Session 2 does not take reservations, so its reserve item stays hidden; session 4 is the
		// two-seat workshop.
		assertFalse("only for sessions taking reservations", menu(detail(2)).findItem(R.id.action_reserve).isVisible());
		ProgramDetailActivity activity = detail(4);
		assertEquals(activity.getString(R.string.action_session_reserve), title(activity, R.id.action_reserve));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reserve));
		// The reservation is answered by the server, so the test waits for bit 0x10 to be set
		// before reading the seat count.
		waitForReserved(true);
		assertEquals(1, Configuration.loadSessionReservationBySessionId(4).getReservedSeats());
		assertEquals("Your seat is reserved", ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.action_session_cancel_reserve), title(activity, R.id.action_reserve));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reserve));
		waitForReserved(false);
		assertEquals(0, Configuration.loadSessionReservationBySessionId(4).getReservedSeats());
	}

	/** A full session refuses the seat: the server's message shows and nothing is marked reserved. */
	@Test
	public void aFullSessionRefusesTheSeat() throws Exception {
		// Users 102 and 103 take both of session 4's seats on the server before Ann tries; the
		// finally block frees them again whether or not the assertions pass.
		reservation("reserve", 102);
		reservation("reserve", 103);
		try {
			ProgramDetailActivity activity = detail(4);
			activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reserve));
			// Waits for the server's refusal text to appear as the latest toast.
			TestServer.waitFor("the refusal", new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return "Sorry, this session is full".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// The reserved bit stays clear and the count stays at the two other users' seats.
			assertEquals(0, interests(4) & 0x10);
			assertEquals(2, Configuration.loadSessionReservationBySessionId(4).getReservedSeats());
		} finally {
			reservation("unreserve", 102);
			reservation("unreserve", 103);
		}
	}

	/** Job 40: the note item opens the note editor; the saved note is synced and the item turns to "Edit note". */
	@Test
	public void writeAndEditASessionNote() throws Exception {
		ProgramDetailActivity detail = detail(1);
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_note));
		ShadowActivity.IntentForResult opened = shadowOf(detail).getNextStartedActivityForResult();
		// 10000 is the request code for the note editor.
		assertEquals(10000, opened.requestCode);

		// The editor is built from the exact intent the detail screen started, so it edits session
		// 1's note.
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class, opened.intent).setup().get();
		((EditText) note.findViewById(R.id.noteBody)).setText("  Ask about the roadmap ");
		note.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		assertTrue(note.isFinishing());
		// Robolectric does not hand results back by itself; receiveResult passes the editor's
		// result code and intent to the detail screen.
		shadowOf(detail).receiveResult(opened.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		// The body is stored trimmed: "  Ask about the roadmap " becomes "Ask about the roadmap",
		// keyed by object 1, type 2 and user 101.
		assertEquals("Ask about the roadmap", Configuration.findNoteByObjectIdTypeAndUserId(1, 2, 101).getBody());
		// Waits until no type-2 note is left unsent before checking the menu title.
		waitNotesSynced();
		assertEquals(detail.getString(R.string.action_edit_note), title(detail, R.id.action_note));

		// Editing shows the note; emptied, the session has no note again.
		NoteActivity again = Robolectric.buildActivity(NoteActivity.class, opened.intent).setup().get();
		// A second editor from the same intent loads the saved note into its field.
		EditText body = (EditText) again.findViewById(R.id.noteBody);
		assertEquals("Ask about the roadmap", body.getText().toString());
		// Saving an empty body removes the note, and the menu title returns to "Add note".
		body.setText("");
		again.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		shadowOf(detail).receiveResult(opened.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(detail.getString(R.string.action_add_note), title(detail, R.id.action_note));
		waitNotesSynced();
	}

	/** Job 41: the board shows the session's questions from its first refresh (1 s); a question asked comes back there. */
	@Test
	public void askAQuestionOnTheBoard() throws Exception {
		// supportAskQuestion "1" makes the ask-questions item visible.
		Configuration.saveConfigs(Collections.singletonMap("supportAskQuestion", "1"));
		ProgramDetailActivity detail = detail(1);
		assertTrue(menu(detail).findItem(R.id.action_ask_questions).isVisible());
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_ask_questions));
		Intent opened = shadowOf(detail).getNextStartedActivity();
		assertEquals(QuestionBoardActivity.class.getName(), opened.getComponent().getClassName());

		ActivityController<QuestionBoardActivity> controller = Robolectric.buildActivity(QuestionBoardActivity.class, opened).setup();
		QuestionBoardActivity board = controller.get();
		final ListView list = (ListView) board.findViewById(R.id.quesitonBoardListView);
		// The wait also ends after 5000 ms, so a missing question fails the assertion below with
		// the list's contents in its message instead of hanging.
		final long opening = System.currentTimeMillis();
		TestServer.waitFor("the first refresh", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return questions(list).contains("Will the slides be shared?") || System.currentTimeMillis() > opening + 5000;
			}
		});
		assertTrue(questions(list).toString(), questions(list).contains("Will the slides be shared?"));

		// Sending with an empty field only shows the please-input toast.
		board.findViewById(R.id.sendQuestionBtn).performClick();
		assertEquals(board.getString(R.string.txt_PleaseInputQuestion), ShadowToast.getTextOfLatestToast());

		// The nanoTime suffix makes the text unique, so the wait cannot match a question posted by
		// an earlier run on the same server.
		final String body = "Is there a recording? " + System.nanoTime();
		((EditText) board.findViewById(R.id.questionBody)).setText(body);
		board.findViewById(R.id.sendQuestionBtn).performClick();
		TestServer.waitFor("the question", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return questions(list).contains(body);
			}
		});
		// After submission the confirmation toast shows and the input field is cleared.
		assertEquals(board.getString(R.string.txt_QuestionSubmitted), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) board.findViewById(R.id.questionBody)).getText().toString());
		// Leaving the board stops its refresh timer.
		controller.pause();
	}

	/** Job 47: with scan-to-check-in on, only organizers and event helpers get the scanner for the session. */
	@Test
	public void organizerScansAttendeesIntoTheSession() {
		// scanToCheckinSession "1" adds the scan-to-check-in item, but user 101 with the functions
		// value loaded from the server still does not see it.
		Configuration.saveConfigs(Collections.singletonMap("scanToCheckinSession", "1"));
		assertFalse("not for an attendee", menu(detail(2)).findItem(R.id.action_scan_to_checkin).isVisible());

		Attendee ann = Configuration.findAttendeeByUserId(101);
		// User 101's attendee record is saved with functions 64; the detail screen opened after
		// this shows the item.
		ann.setFunctions(64);
		Configuration.saveAttendees(Collections.singletonList(ann));
		// With the camera already granted, the tap starts the scanner straight away instead of
		// asking first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ProgramDetailActivity activity = detail(2);
		assertTrue(menu(activity).findItem(R.id.action_scan_to_checkin).isVisible());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_to_checkin));
		Intent scanner = shadowOf(activity).getNextStartedActivity();
		assertEquals(QRCodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
		// scan_function 1 tells the scanner to check scanned attendees into the session given by
		// session_id.
		assertEquals(1, scanner.getIntExtra(P + "scan_function", 0));
		assertEquals(2, scanner.getIntExtra(P + "session_id", 0));
	}

	/**
	 * Reads the current title of a menu item through ProgramDetailTest.menu, so titles that change
	 * after a tap are seen.
	 */
	private static String title(ProgramDetailActivity activity, int id) {
		return menu(activity).findItem(id).getTitle().toString();
	}

	/**
	 * Reads user 101's local copy of the session, which is where every toggle in these tests
	 * lands.
	 */
	private static int interests(int sessionId) {
		return Configuration.loadSessionById(sessionId, 101).getInterests();
	}

	/**
	 * Polls until Configuration has no unsent notes of type 2, the type session notes are stored
	 * under.
	 */
	private static void waitNotesSynced() throws InterruptedException {
		TestServer.waitFor("the note sync", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return Configuration.loadUnsentNotes(2).isEmpty();
			}
		});
	}

	/**
	 * Compares the 0x10 bit of session 4 to the wanted state, so one helper waits for both a
	 * reservation and its cancellation.
	 */
	private static void waitForReserved(final boolean reserved) throws InterruptedException {
		TestServer.waitFor("the reservation reply", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((interests(4) & 0x10) != 0) == reserved;
			}
		});
	}

	/** Another user's seat, as their own app would take or free it. */
	private void reservation(String action, int userId) throws Exception {
		// Calls the reservation endpoint on the test server for session 4 as the given user,
		// bypassing the app under test.
		TestServer.call("/wssessionreservation.do?action=" + action + "&sessionid=4&userid=" + userId + "&v=7");
	}

	/**
	 * Builds each row through the adapter with no recycled view and collects the text of its first
	 * line, in list order.
	 */
	private static List<String> questions(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.twolinesTV1)).getText().toString());
		}
		return out;
	}
}
