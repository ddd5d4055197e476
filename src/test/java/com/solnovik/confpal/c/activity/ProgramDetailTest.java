/*
 * Robolectric tests drive the session detail screen and the presentation page it opens. They check
 * what each screen shows, which screen each click starts and with which extras, and what gets
 * stored locally. setUp resets the app, loads the conference into BaseActivity's static fields and
 * signs in user 101. Tests that need another user or setting change those statics or the saved
 * configs before building the screen with detail. Background work such as downloads, favourite
 * sync and share text is awaited with TestServer.waitFor on a condition. The static view-tree
 * helpers at the bottom are shared with ProgramTest.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * One session: its details, presentations, surveys, map and sharing; and one presentation's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest {

	/**
	 * Prefix of every intent extra key used here; extra names are built by appending a short name
	 * to it, for example P + "program" for the session passed to the detail screen.
	 */
	private static final String P = "com.solnovik.confpal.c.activity.";

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test starts from the same server and local data. The
		// conference must be set before any screen is built, because the screens under test read
		// BaseActivity.conference.
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		// Scheduling and surveys act for this user. The anonymous-survey test sets it back to null
		// after this runs.
		BaseActivity.user = Configuration.findUserById(101);
	}

	/** Job 36: title, time and place, speaker and presentation with its presenters; a speaker row opens the person. */
	@Test
	public void sessionShowsItsDetailsSpeakersAndPresentations() {
		// Session 2 is the fixture session for most tests here; its presentation has id 12, which
		// the scheduling test looks up again.
		ProgramDetailActivity activity = detail(2);
		assertEquals("Android Architecture in Practice", text(activity, R.id.programDetailTitleTV));
		assertTrue(text(activity, R.id.programDetailDateTV).contains("Room 204"));
		View table = activity.findViewById(R.id.programDetailTL);
		// startsWith is used because the speaker row carries more text after the name and role.
		assertTrue(texts(table, R.id.programDetailSpeakerTV).get(0).startsWith("Bob Baker (Speaker)"));
		// Each presentation row yields one list entry: the time range in brackets, a newline, then
		// the title. One entry means the session has exactly one presentation.
		assertEquals("[[10:30am-12:00pm]\nOffline First]", texts(table, R.id.programDetailSlideTV).toString());
		assertEquals("[Bob Baker]", texts(table, R.id.programDetailSlideContentTV).toString());

		// The test clicks the enclosing TableRow, which is what opens the person, not the TextView
		// inside it.
		row(table.findViewById(R.id.programDetailSpeakerTV)).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call would
		// see only activities started after this one.
		Intent person = shadowOf(activity).getNextStartedActivity();
		assertEquals(AttendeeDetailActivity.class.getName(), person.getComponent().getClassName());
	}

	/** Job 43: a presentation with an abstract opens its page (result 16000), which shows it and schedules it. */
	@Test
	public void presentationPageShowsTheAbstractAndSchedulesIt() throws Exception {
		ProgramDetailActivity detail = detail(2);
		// Clicking the first presentation row opens its page for a result, because this
		// presentation has an abstract.
		row(detail.findViewById(R.id.programDetailTL).findViewById(R.id.programDetailSlideTV)).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(detail).getNextStartedActivityForResult();
		// The request code lets the detail screen recognise the page's result when it comes back.
		assertEquals(16000, opened.requestCode);
		// All presenter names are passed as one string.
		assertEquals("Bob Baker", opened.intent.getStringExtra(P + "presenterStr"));

		// Builds the page from the exact intent the detail screen started, so the page sees the
		// same extras it would in the app.
		ProgramDetailPresentationWebActivity page = Robolectric.buildActivity(ProgramDetailPresentationWebActivity.class,
			opened.intent).setup().get();
		assertEquals("Offline First", text(page, R.id.PresentationTitleTV));
		// An id of -1 gathers the text of every TextView in the table, so the check uses contains
		// rather than relying on position.
		List<String> lines = texts(page.findViewById(R.id.PresentationDetailTL), -1);
		assertTrue(lines.toString(), lines.contains("Android Architecture in Practice") && lines.contains("Bob Baker"));
		assertTrue(menu(page).findItem(R.id.action_download).isVisible());

		page.onOptionsItemSelected(new RoboMenuItem(R.id.action_schedule));
		// Bit 2 of the presentation's interests marks it as scheduled, and & 2 isolates that bit.
		// For example, interests of 3 give 2 (scheduled), while interests of 1 give 0.
		assertEquals(2, Configuration.findPresentationById(12, 101).getInterests() & 2);
		// The schedule item's title flips to the remove action; menu idles the looper first so the
		// rebuilt menu is the one read.
		assertEquals(page.getString(R.string.action_remove_from_schedule), menu(page).findItem(R.id.action_schedule).getTitle());
		// Waits until no favourite change is left unsent, so the background sync does not overlap
		// the steps that follow.
		waitSynced();

		// Back on the session, it rebuilds itself and marks the presentation as scheduled.
		shadowOf(detail).receiveResult(opened.intent, shadowOf(page).getResultCode(), null);
		// The detail screen starts a fresh copy of itself instead of refreshing in place, so a new
		// activity is built from that intent to check the mark.
		Intent rebuilt = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), rebuilt.getComponent().getClassName());
		ProgramDetailActivity again = Robolectric.buildActivity(ProgramDetailActivity.class, rebuilt).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.programDetailTL).findViewById(R.id.programListScheduleIV).getVisibility());

		// A second schedule click clears bit 2 again, and the sync is awaited once more before the
		// test ends.
		page.onOptionsItemSelected(new RoboMenuItem(R.id.action_schedule));
		assertEquals(0, Configuration.findPresentationById(12, 101).getInterests() & 2);
		waitSynced();
	}

	/** Job 44: slides without an abstract download from the session, are kept and marked, and open in a PDF viewer. */
	@Test
	public void slidesDownloadFromTheSessionAndOpenInAPdfViewer() throws Exception {
		// Session 1's first presentation has its summary emptied and saved. With no abstract, its
		// row offers a slide download instead of opening the presentation page.
		Presentation slide = Configuration.loadPresentationsBySessionId(1).get(0);
		slide.setSummary("");
		Configuration.savePresentations(Collections.singletonList(slide));
		final ProgramDetailActivity detail = detail(1);
		ImageView icon = (ImageView) detail.findViewById(R.id.programDetailTL).findViewById(R.id.programDetailSlideIV);
		// getCreatedFromResId shows which drawable resource the icon was set from.
		assertEquals(R.drawable.download_presentation, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The download runs off the main thread. peekNextStartedActivity leaves the intent in
		// place, so getNextStartedActivity can still fetch it afterwards.
		row(icon).performClick();
		TestServer.waitFor("the pdf viewer", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The slides are kept as a non-empty file under DATA_ROOT_PATH, named after the
		// presentation id.
		assertTrue(new File(Configuration.DATA_ROOT_PATH, "slide_1.pdf").length() > 0);
		// The icon switches from the download image to the PDF image once the file exists.
		assertEquals(R.drawable.pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The download is recorded locally, so the saved presentation list now holds this
		// session's subject.
		assertEquals("The Next Conference App", Configuration.loadDownloadedPresentations(null, null).get(0).getSubject());
	}

	/** Job 42: the session survey row opens the survey page for this session (object type 1). */
	@Test
	public void sessionSurveyOpensTheSurveyForThisSession() {
		ProgramDetailActivity activity = detail(2);
		View table = activity.findViewById(R.id.programDetailTL);
		// The survey row is found by its label text, matched exactly.
		assertNotNull(find(table, activity.getString(R.string.txt_SessionSurvey)));
		row(table.findViewById(R.id.surveyTitle)).performClick();

		Intent survey = shadowOf(activity).getNextStartedActivity();
		assertEquals(SurveyPageActivity.class.getName(), survey.getComponent().getClassName());
		Scorecard scorecard = (Scorecard) survey.getSerializableExtra(P + "scorecard");
		// The scorecard targets survey 1 for object 2, the session's id, answered by the signed-in
		// user 101.
		assertEquals(1, scorecard.getSurveyId());
		assertEquals(1, scorecard.getObjectType());
		assertEquals(2, scorecard.getObjectId());
		assertEquals(101, scorecard.getUserId());
	}

	/** When surveys need a login, an anonymous user goes to the login with the survey to come back to. */
	@Test
	public void anonymousUserIsSentToLoginBeforeTheSurvey() {
		// With this config set and no user signed in, clicking the survey row must ask for a login
		// instead of opening the survey.
		Configuration.saveConfigs(Collections.singletonMap("surveyRequireLogin", "1"));
		BaseActivity.user = null;
		ProgramDetailActivity activity = detail(2);
		row(activity.findViewById(R.id.programDetailTL).findViewById(R.id.surveyTitle)).performClick();
		// Nothing has started yet; an alert dialog asks first.
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the button click before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The redirect extras carry the survey id and its object's id and type, so the survey can
		// be reopened after login.
		assertEquals("redirectSurvey", login.getStringExtra(P + "redirect"));
		assertEquals(1, login.getIntExtra(P + "survey_id", 0));
		assertEquals(2, login.getIntExtra(P + "survey_obj_id", 0));
		assertEquals(1, login.getIntExtra(P + "survey_obj_type", 0));
	}

	/** Job 45: the session's location has a floor-map address, so the map item navigates there. */
	@Test
	public void mapShowsTheSessionLocation() {
		ProgramDetailActivity activity = detail(2);
		// The map item's title reads as navigation because this session's location has a floor-map
		// address.
		assertEquals(activity.getString(R.string.action_navigation), menu(activity).findItem(R.id.action_map).getTitle());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));

		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map receives the location's street address, and the room name as its title.
		assertEquals("415 Summer St, Boston, MA", map.getStringExtra(P + "address"));
		assertEquals("Room 204", map.getStringExtra(P + "title"));
	}

	/** Job 46: sharing fetches the session's text from the server and hands it to the X app. */
	@Test
	public void shareSendsTheServersTextToX() throws Exception {
		final ProgramDetailActivity activity = detail(2);
		// The share text is fetched from the server in the background, so the test waits for the
		// started intent.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_on_twitter));
		TestServer.waitFor("the share intent", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Setting a package on the intent restricts it to that one app instead of offering a
		// chooser.
		assertEquals("com.twitter.android", share.getPackage());
		assertEquals("Join \"Android Architecture in Practice\" on 2026-12-17 at ConfPal Summit 2026 #summit2026",
			share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Done once loadUnsentFavoriteSessions is empty, meaning every local schedule change has been
	 * sent to the server.
	 */
	static void waitSynced() throws InterruptedException {
		TestServer.waitFor("the favourites sync", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return Configuration.loadUnsentFavoriteSessions().isEmpty();
			}
		});
	}

	/**
	 * Passes the session under P + "program" and runs Robolectric's setup, which takes the
	 * activity through create, start and resume until it is visible.
	 */
	static ProgramDetailActivity detail(int sessionId) {
		Intent intent = new Intent();
		intent.putExtra(P + "program", Configuration.findSessionById(sessionId));
		return Robolectric.buildActivity(ProgramDetailActivity.class, intent).setup().get();
	}

	/** The screen's own toolbar menu, as last rebuilt. */
	static Menu menu(android.app.Activity activity) {
		// Flushes pending main-thread work, such as a menu rebuild requested after a state change,
		// so the returned menu matches the current state.
		shadowOf(Looper.getMainLooper()).idle();
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	/**
	 * The view with this id must be a TextView, or the cast throws.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the TextViews with the id (-1: all) under root. */
	static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		if (root instanceof TextView && (id == -1 || root.getId() == id)) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/**
	 * Returns the first TextView, depth-first, whose whole text equals the given text; a partial
	 * match does not count. Returns null when nothing matches.
	 */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Climbs the parents until it reaches a TableRow, so v must sit somewhere inside one.
	 */
	static View row(View v) {
		while (!(v instanceof TableRow)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
