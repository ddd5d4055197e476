/*
 * Robolectric tests for the program tab and for the list of one track's or one category's
 * sessions. They check the rows shown, the extras each click sends, and how the list reacts to a
 * returning result. setUp resets the app and loads the conference but signs in no user, so the one
 * test that checks schedule marks sets user 101 itself. The list helper builds ProgramListActivity
 * from a track id, category id, name and display type, using -1 for whichever id is unused. page
 * and firstText then read a day's fragment view and the first cell of its table. The view-tree
 * helpers come from ProgramDetailTest.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.ProgramDetailTest.find;
import static com.solnovik.confpal.c.activity.ProgramDetailTest.row;
import static com.solnovik.confpal.c.activity.ProgramDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The program tab and the sessions of a track or category, day by day.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	/**
	 * Same extra-key prefix as in ProgramDetailTest.
	 */
	private static final String P = "com.solnovik.confpal.c.activity.";

	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
	}

	/** Job 34: the tab lists the tracks and the session categories; a row opens its sessions. */
	@Test
	public void programTabListsTracksAndCategoriesAndOpensOne() {
		// The tab needs no extras, so an empty intent is enough.
		ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class, new Intent()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.programView);
		List<String> rows = new ArrayList<String>();
		// Each row is read through the adapter's getView with no recycled view, so every row
		// counts whether or not the ListView has laid it out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.homeNameTV)).getText().toString());
		}
		// Headers ("Tracks", "Session topic") share the list with the items, so a row's index in
		// this list is also its click position.
		assertEquals("[Tracks, Keynotes, Engineering, Session topic, Android, Testing]", rows.toString());

		shadowOf(list).performItemClick(rows.indexOf("Engineering"));
		Intent track = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgramListActivity.class.getName(), track.getComponent().getClassName());
		// A track row sends its track id with display type 1; a category row (below) sends its
		// category id with display type 2.
		assertEquals(2, track.getIntExtra(P + "trackId", -1));
		assertEquals(1, track.getIntExtra(P + "displayType", -1));
		assertEquals("Engineering", track.getStringExtra(P + "name"));

		shadowOf(list).performItemClick(rows.indexOf("Testing"));
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals(2, category.getIntExtra(P + "categoryId", -1));
		assertEquals(2, category.getIntExtra(P + "displayType", -1));

		shadowOf(list).performItemClick(rows.indexOf("Session topic"));
		// A header row starts no activity, so the next started intent is null.
		assertEquals("a header row opens nothing", null, shadowOf(activity).getNextStartedActivity());
	}

	/** Job 35: a track's sessions by day under their time slots; a row opens the session for result 18000. */
	@Test
	public void trackSessionsDayByDayOpenTheSession() {
		// Track 2, no category (-1), display type 1: one pager page per conference day.
		ProgramListActivity activity = list(2, -1, "Engineering", 1);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.ProgramListVP);
		assertEquals(2, pager.getAdapter().getCount());
		// The second day's page title carries its day of the month.
		assertTrue(pager.getAdapter().getPageTitle(1).toString().contains("18"));

		// page asks the adapter for the day's fragment and returns its view, which exists only
		// once the pager has created that page; list idles the looper for this.
		View day1 = page(pager, 0);
		assertEquals("[Android Architecture in Practice]", texts(day1, R.id.programListContentTV).toString());
		assertEquals("Room 204", texts(day1, R.id.programListAddrTV).get(0));
		// The first cell of a day table is the time-slot header, which begins with a space.
		assertTrue(firstText(day1).startsWith(" 10:30"));
		assertEquals("[Testing Workshop]", texts(page(pager, 1), R.id.programListContentTV).toString());

		row(find(day1, "Android Architecture in Practice")).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 18000 lets the list recognise the detail screen's result when it comes
		// back.
		assertEquals(18000, opened.requestCode);
		assertEquals(ProgramDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(2, ((Session) opened.intent.getSerializableExtra(P + "program")).getId());
		// The selected date is the day of the page the row was clicked on, here the first day.
		assertEquals("2026-12-17", TimeUtil.getDateStr((java.util.Date) opened.intent.getSerializableExtra(P + "selectedDate")));
	}

	/** Job 35, category: a day without sessions of the category says so. */
	@Test
	public void categorySessionsByDayAndAnEmptyDay() {
		// Category 2 with no track (-1) and display type 2. Its first day holds no session, so the
		// day's first cell is the no-sessions text, with the same leading space as a time header.
		ProgramListActivity activity = list(-1, 2, "Testing", 2);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.ProgramListVP);
		assertEquals(" " + activity.getString(R.string.txt_no_sessions_for_this_day), firstText(page(pager, 0)));
		assertEquals("[Testing Workshop]", texts(page(pager, 1), R.id.programListContentTV).toString());
	}

	/** Back from a session (result 18000) the list is rebuilt on that day, with the new schedule mark. */
	@Test
	public void returningFromASessionRebuildsItsDayWithCurrentMarks() {
		BaseActivity.user = Configuration.findUserById(101);
		ProgramListActivity activity = list(2, -1, "Engineering", 1);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.ProgramListVP);
		// Moves to the second day and idles the looper so that page is created before it is read.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The schedule mark is hidden before anything is scheduled.
		assertEquals(View.GONE, page(pager, 1).findViewById(R.id.programListScheduleIV).getVisibility());

		row(find(page(pager, 1), "Testing Workshop")).performClick();
		// peek leaves the intent queued; only its extras are needed to build the detail screen.
		Intent opened = shadowOf(activity).peekNextStartedActivityForResult().intent;
		ProgramDetailActivity detail = Robolectric.buildActivity(ProgramDetailActivity.class, opened).setup().get();
		// Moving the pager away shows that the result, not the current page, decides which day is
		// shown afterwards.
		pager.setCurrentItem(0);
		// Scheduled meanwhile (as the detail screen's menu does, without its sync).
		Configuration.saveFavoriteSession(101, 4, 2);
		detail.onBackPressed();
		// Hands the detail screen's result back to the list, as the system would on return.
		shadowOf(activity).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The list is back on the second day, the day of the opened session.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.programListScheduleIV).getVisibility());
	}

	/** A poster-board list (displayType 5) is one list of the track's sessions over all days. */
	@Test
	public void posterBoardListsTheTrackWithoutDays() {
		ProgramListActivity activity = list(2, -1, "Posters", 5);
		// Display type 5 builds no ViewPager; one list under oneItemViewPL holds the track's
		// sessions from every day.
		assertEquals(null, activity.findViewById(R.id.ProgramListVP));
		assertEquals("[Android Architecture in Practice, Testing Workshop]",
			texts(activity.findViewById(R.id.oneItemViewPL), R.id.programListContentTV).toString());
	}

	/** A day page built while no conference is loaded (as after the process was recreated) says so. */
	@Test
	public void aDayPageWithoutAConferenceSaysSo() {
		// Only create runs here; the conference is cleared before start, so start runs with no
		// conference loaded and shows the toast.
		ActivityController<ProgramListActivity> screen = Robolectric.buildActivity(ProgramListActivity.class,
				new Intent().putExtra(P + "displayType", 5)).create();
		BaseActivity.conference = null;
		screen.start();
		assertEquals(screen.get().getString(R.string.txt_NoConferenceData), ShadowToast.getTextOfLatestToast());
	}

	private ProgramListActivity list(int trackId, int categoryId, String name, int displayType) {
		Intent intent = new Intent();
		intent.putExtra(P + "trackId", trackId);
		intent.putExtra(P + "categoryId", categoryId);
		intent.putExtra(P + "name", name);
		intent.putExtra(P + "displayType", displayType);
		ProgramListActivity activity = Robolectric.buildActivity(ProgramListActivity.class, intent).setup().get();
		// Idles the looper so the pager's day pages exist before a test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * The returned view is null if the pager has not yet created the page at this position.
	 */
	private static View page(ViewPager pager, int position) {
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private static String firstText(View page) {
		// Reads the first child of the first row of the day table.
		ViewGroup table = (ViewGroup) page.findViewById(R.id.programListTL);
		return ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString();
	}
}
