/*
 * Drives the conference screens under Robolectric against the test server's seeded data. Each test
 * starts from a fresh app with the loaded conference set as current, then builds list, detail or
 * home activities and triggers clicks, touches or back presses. It then checks the intents
 * started, the dialogs shown and the state stored in Configuration. Dialogs are awaited and
 * pressed through the StartPathTest helpers by their text, which is formatted from string
 * resources, so wording changes in those resources affect these tests.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.StartPathTest.nextStarted;
import static com.solnovik.confpal.c.activity.StartPathTest.press;
import static com.solnovik.confpal.c.activity.StartPathTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Session;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Choosing, viewing and switching conferences, reloading them and quitting, from the seed's two conferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

	/**
	 * Runs before every test so a switched conference, a logged-out user or an edited session
	 * cannot carry over, because BaseActivity keeps these in static fields shared by every
	 * activity built here.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		// Static flag set to false here, because every activity instance reads the same value.
		BaseActivity.isActivated = false;
		// The conference returned by sload becomes the one every activity built afterwards treats
		// as current.
		BaseActivity.conference = TestServer.sload();
	}

	@Test
	public void theChooserListsTheConferencesOfItsTypeAndATapOpensOne() throws Exception {
		// With list type 4 the chooser is expected to show both seeded conferences, with the
		// second one at row 1.
		Intent all = new Intent().putExtra("com.solnovik.confpal.c.activity.list_type", 4);
		ConferenceListActivity list = Robolectric.buildActivity(ConferenceListActivity.class, all).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.conferenceListView);
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("ConfPal Autumn Forum 2026", rowName(listView, 1));
		// Tapping position 1 must start the detail screen carrying the conference with id 2 as a
		// serializable extra.
		listView.performItemClick(null, 1, 1);
		Intent detail = nextStarted(list);
		assertEquals(ConferenceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((Conference) detail.getSerializableExtra("com.solnovik.confpal.c.activity.conference")).getId());

		// Home's "other events" row passes no type: every conference but the current one.
		ConferenceListActivity others = Robolectric.buildActivity(ConferenceListActivity.class).setup().get();
		ListView othersView = (ListView) others.findViewById(R.id.conferenceListView);
		assertEquals(1, othersView.getAdapter().getCount());
		assertEquals("ConfPal Autumn Forum 2026", rowName(othersView, 0));
	}

	@Test
	public void theDetailShowsTheConferenceAndItsButtonSwitchesToItAndLogsOut() throws Exception {
		// A signed-in user is needed so the test can observe the logout that the switch performs.
		BaseActivity.user = Configuration.findUserById(101);
		// loadOtherConferences leaves out the current conference, so index 0 is the other seeded
		// one.
		Intent intent = new Intent().putExtra("com.solnovik.confpal.c.activity.conference", Configuration.loadOtherConferences().get(0));
		ConferenceDetailActivity detail = Robolectric.buildActivity(ConferenceDetailActivity.class, intent).setup().get();
		assertEquals("ConfPal Autumn Forum 2026", ((TextView) detail.findViewById(R.id.conferenceDetailNameTV)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.conferenceDetailDetailTV)).getText().toString().endsWith("Lakeside Hall, Toronto"));

		// The switch happens before the confirmation is dismissed: the current conference and the
		// user id are checked while the dialog is still open, and only pressing OK starts Home.
		detail.findViewById(R.id.conferenceDetailLoadBtn).performClick();
		AlertDialog switched = waitForDialog(String.format(detail.getString(R.string.txt_YourAppSwitched), "ConfPal Autumn Forum 2026"));
		assertEquals(2, Configuration.findCurrentConference().getId());
		assertEquals("the user is logged out", 0, BaseActivity.user.getId());
		press(switched, DialogInterface.BUTTON_POSITIVE);
		assertEquals(HomeActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void aNewlyPublishedConferenceIsOfferedAndDecliningKeepsTheCurrentOne() throws Exception {
		// The app has not seen conference 2 yet; the next load finds it published.
		Conference forum = Configuration.loadOtherConferences().get(0);
		// Saving the conference with status -1 and reloading leaves exactly one entry in
		// findNewConferences, and this is checked before Home is built so the prompt has something
		// to offer.
		forum.setStatus(-1);
		Configuration.saveConferences(Collections.singletonList(forum));
		TestServer.sload();
		assertEquals(1, Configuration.findNewConferences().size());

		BaseActivity.user = Configuration.findUserById(101);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog prompt = waitForDialog(String.format(home.getString(R.string.txt_Title_New_Event), "ConfPal Autumn Forum 2026"));
		// Declining must clear the new-conference list, keep conference 1 current and start no
		// activity.
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertTrue("not offered again", Configuration.findNewConferences().isEmpty());
		assertEquals(1, Configuration.findCurrentConference().getId());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void pullingHomeDownReloadsAllConferenceDataAndRestartsHome() throws Exception {
		// A local edit to session 1 that only a full reload from the server can undo.
		Session keynote = Configuration.findSessionById(1);
		keynote.setName("Changed here");
		Configuration.saveSessions(Collections.singletonList(keynote));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		// a reload that fails says so and takes its loading dialog away
		String root = Constants.SERVER_ROOT;
		// Pointing SERVER_ROOT at a missing path makes the reload fail. The loading dialog is
		// captured right after confirming, so its dismissal can be checked once the no-network
		// message shows.
		Constants.SERVER_ROOT = root + "/gone";
		pullDownAndConfirm(home);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitForDialog(home.getString(R.string.txt_TIPS_NO_NETWORK));
		assertFalse(loading.isShowing());

		// Restored before the second reload; SERVER_ROOT is static, so a broken root left in place
		// would also reach later tests.
		Constants.SERVER_ROOT = root;
		pullDownAndConfirm(home);
		// A successful reload restarts Home and replaces the local session name with the server's
		// copy.
		Intent restart = nextStarted(home);
		assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("the server's copy is back", "Opening Keynote", Configuration.findSessionById(1).getName());
	}

	/**
	 * Simulates a downward drag on the table-of-contents view: down at y 10, moves to 100 and then
	 * 900 over 150 ms, then up. This opens the reload prompt, which the helper then confirms.
	 */
	private static void pullDownAndConfirm(HomeActivity home) throws Exception {
		View pull = home.findViewById(R.id.homeTocView);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
		press(waitForDialog(home.getString(R.string.txt_ReloadDataFromServer)), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void backOnHomeAsksBeforeQuittingAndCancelStays() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Back must show a quit confirmation whose text names the app's conference.
		home.onBackPressed();
		AlertDialog ask = waitForDialog(String.format(home.getString(R.string.txt_SureToQuit), ConfForApp.APP_CONF_NAME));
		// OK ends the process (System.exit), which a test cannot take.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		// Cancelling closes the dialog without finishing the activity.
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());
	}

	/**
	 * Builds the row view for the position straight from the adapter, rather than reading the
	 * list's children, and reads the conference name from it.
	 */
	private static String rowName(ListView listView, int position) {
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.conferenceListNameTV)).getText().toString();
	}
}
