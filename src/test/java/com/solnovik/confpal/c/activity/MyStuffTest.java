/*
 * Robolectric tests of the My tab and the screens its rows open, with user 101 signed in.
 * openFromMy renders the My list, clicks the row whose label matches and returns the intent that
 * click started. Each test then starts the target activity itself with that intent.
 * CalendarProvider is registered at the calendar authority, where it records inserted and updated
 * events. exportToCalendar drives the export menu and its confirm dialog and reads back what the
 * provider holds, so a second export can be checked for in-place updates. Favorites, notes, scans
 * and configs are saved through Configuration before the screens that show them are started.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.util.I18nUtil;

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

/** My stuff: schedule and calendar export, checked-in sessions, reservations, meetings, slides, scans and notes. */
@RunWith(RobolectricTestRunner.class)
public class MyStuffTest {

	/**
	 * Before each test: a fresh app, the conference put into the static BaseActivity.conference,
	 * and user 101 set as the static BaseActivity.user that the screens read.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(101);
	}

	/**
	 * Runs the activity through Robolectric's full setup lifecycle (create, start, resume,
	 * visible) and returns the instance.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Takes the oldest intent started on the application off Robolectric's queue, so each call
	 * consumes one; it is null when nothing is pending.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String str(int id) {
		return I18nUtil.getStr(RuntimeEnvironment.getApplication(), id);
	}

	/** Taps the My tab row with that text and returns the screen it starts. */
	private static Intent openFromMy(String row) {
		// Starts a new MyActivity on each call and renders each adapter row with getView to read
		// its homeNameTV label, because the ListView has no laid-out children to read. The row's
		// position is passed as both position and id. A label that matches no row throws an
		// AssertionError naming it.
		MyActivity my = start(MyActivity.class, new Intent());
		ListView lv = my.findViewById(R.id.myListView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.homeNameTV);
			if (row.equals(tv.getText().toString())) {
				lv.performItemClick(null, i, i);
				return next();
			}
		}
		throw new AssertionError("no My row " + row);
	}

	/**
	 * Collects every TextView's text depth-first, each followed by ';', so a row holding a title
	 * and a time view yields "title;time;". Views that are neither text nor groups add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + ";";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The device has the local "AgendaPop" calendar (id 7) and no events yet. */
	private static CalendarProvider deviceCalendar() {
		// Grants both calendar permissions and registers a new, empty CalendarProvider at
		// CalendarContract.AUTHORITY, so the app's calendar queries and writes go to it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR);
		return Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
	}

	/** Picks the export menu item, says yes, and returns the titles of the events in the calendar. */
	private static List<String> exportToCalendar(Activity a, CalendarProvider calendar) {
		// Picks export, confirms with the positive button, then idles the main looper so the
		// posted work and the result dialog run before the dialog is read.
		shadowOf(a).clickMenuItem(R.id.action_export_to_calendar);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.btn_done), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		List<String> titles = new ArrayList<String>();
		// Every recorded event must belong to calendar 7, the only id the provider's calendars
		// query returns. Titles come back in event-id order, and re-exported events are replaced
		// in place.
		for (ContentValues v : calendar.events) {
			assertEquals(7L, (long) v.getAsLong(CalendarContract.Events.CALENDAR_ID));
			titles.add(v.getAsString(CalendarContract.Events.TITLE));
		}
		return titles;
	}

	// job 71: My Schedule waits for the calendar permission, lists sessions and presentations, opens them and exports them
	@Test
	public void myScheduleOpensItemsAndExportsToCalendar() {
		// User 101 gets one favorite session and one favorite presentation, the two rows the
		// schedule must show once permission is granted.
		Configuration.saveFavoriteSession(101, 2, 2);
		Configuration.saveFavoritePresentation(101, 1, 11, 2);
		Intent toSchedule = openFromMy(str(R.string.txt_MySchedule));
		MyScheduleActivity schedule = start(MyScheduleActivity.class, toSchedule);
		ViewGroup table = schedule.findViewById(R.id.myScheduleTL);
		// Until the calendar permission is granted the table stays empty and only the request with
		// code 10003 is made.
		assertEquals(0, table.getChildCount());
		assertEquals(10003, shadowOf(schedule).getLastRequestedPermission().requestCode);

		CalendarProvider calendar = deviceCalendar();
		schedule.onRequestPermissionsResult(10003, new String[] {Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_CALENDAR}, new int[] {0, 0});
		assertEquals(2, table.getChildCount());
		// granted again, as when export asks for a permission still missing: the list is not doubled
		schedule.onRequestPermissionsResult(10003, new String[] {Manifest.permission.READ_CALENDAR}, new int[] {0});
		assertEquals(2, table.getChildCount());
		assertTrue(texts(table.getChildAt(0)).startsWith("The Next Conference App;"));
		assertTrue(texts(table.getChildAt(1)).startsWith("Android Architecture in Practice;"));
		// Drops the intent still queued on the application, so the checks below read only what the
		// row taps start.
		next();
		table.getChildAt(0).performClick();
		// Rows are started for a result. The presentation row opens the web activity with
		// Presentation 11 as its slide extra, and the session row opens ProgramDetailActivity.
		Intent toPresentation = shadowOf(schedule).getNextStartedActivityForResult().intent;
		assertEquals(ProgramDetailPresentationWebActivity.class.getName(), toPresentation.getComponent().getClassName());
		assertEquals(11, ((Presentation) toPresentation.getSerializableExtra("com.solnovik.confpal.c.activity.slide")).getSpId());
		table.getChildAt(1).performClick();
		assertEquals(ProgramDetailActivity.class.getName(),
				shadowOf(schedule).getNextStartedActivityForResult().intent.getComponent().getClassName());

		assertEquals(Arrays.asList("The Next Conference App", "Android Architecture in Practice"), exportToCalendar(schedule, calendar));
	}

	/** The device's calendar, small: calendar 7, its events, and their instances (ids of their own) within a time window. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * Each event's id is its index plus one, and insert returns that id.
		 */
		final List<ContentValues> events = new ArrayList<ContentValues>();
		/**
		 * Every update URI, in call order, including updates that found no event.
		 */
		final List<String> updates = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			List<String> path = uri.getPathSegments();
			for (int i = 0; path.get(0).equals("instances") && i < events.size(); i++) {
				ContentValues e = events.get(i);
				if (e.getAsLong(CalendarContract.Events.DTEND) > Long.parseLong(path.get(2))
						&& e.getAsLong(CalendarContract.Events.DTSTART) < Long.parseLong(path.get(3))) {
					// The columns in the order the app asks for them: _ID, TITLE, DTSTART, DTEND, EVENT_ID.
					c.addRow(new Object[] {900 + i, e.get(CalendarContract.Events.TITLE), e.get(CalendarContract.Events.DTSTART),
							e.get(CalendarContract.Events.DTEND), i + 1});
				}
			}
			// A single-value row, so the app's calendars query must project exactly one column for
			// MatrixCursor to accept it.
			if (path.get(0).equals("calendars")) {
				c.addRow(new Object[] {7L});
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only events URIs are stored. The returned id is the new list size, so the first
			// event gets id 1; other paths get the current size and store nothing.
			if (uri.getPathSegments().get(0).equals("events")) {
				events.add(values);
			}
			return ContentUris.withAppendedId(uri, events.size());
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			updates.add(uri.toString());
			// The id is the trailing segment of events/<id>. An unknown id returns 0 rows changed,
			// and a known one replaces the event at id - 1, keeping the list order.
			int id = (int) ContentUris.parseId(uri);
			if (id < 1 || id > events.size()) {
				return 0;
			}
			events.set(id - 1, values);
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	// job 71: exporting again updates each event in place, the last day's too, instead of adding it twice
	@Test
	public void scheduleReExportUpdatesEvents() {
		Configuration.saveFavoriteSession(101, 2, 2);
		Configuration.saveFavoriteSession(101, 5, 2);
		CalendarProvider calendar = deviceCalendar();
		MyScheduleActivity schedule = start(MyScheduleActivity.class, new Intent());
		exportToCalendar(schedule, calendar);
		// The second export must return the same two titles, not four, and must have updated
		// events 1 and 2, which it can only find through the instances query.
		assertEquals(Arrays.asList("Android Architecture in Practice", "Closing Remarks"), exportToCalendar(schedule, calendar));
		assertEquals(Arrays.asList("content://com.android.calendar/events/1", "content://com.android.calendar/events/2"),
				calendar.updates);
	}

	// job 72: with scan check-in on, the checked-in list is synced with the server before it opens
	@Test
	public void checkedInSessionsSyncedFirst() throws Exception {
		Map<String, String> cfg = new HashMap<String, String>();
		cfg.put("supportCheckIn", "1");
		cfg.put("scanToCheckinSession", "1");
		Configuration.saveConfigs(cfg);
		// The last argument, 4, comes back below as the interestflag extra the checked-in list is
		// opened with.
		Configuration.saveFavoriteSession(101, 1, 4);
		MyActivity my = start(MyActivity.class, new Intent());
		ListView lv = my.findViewById(R.id.myListView);
		// Clicks the matching row but keeps scanning; the started intent is read only after the
		// sync.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.homeNameTV);
			if (str(R.string.txt_MyCheckedInSessions).equals(tv.getText().toString())) {
				lv.performItemClick(null, i, i);
			}
		}
		// An array holder lets the anonymous poller hand back the intent, which is started only
		// once the background sync finishes.
		final Intent[] toList = new Intent[1];
		TestServer.waitFor("sync", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				toList[0] = next();
				return toList[0] != null;
			}
		});
		// No unsent favorite sessions remain, which shows the sync ran before the list opened.
		assertEquals(0, Configuration.loadUnsentFavoriteSessions().size());
		assertEquals(4, toList[0].getIntExtra("com.solnovik.confpal.c.activity.mysession.interestflag", 0));
		MySessionActivity checkedIn = start(MySessionActivity.class, toList[0]);
		// The lookbehind split keeps each ';' on its piece, so "a;b;" gives ["a;", "b;"] and the
		// first row's first text can be compared.
		assertEquals("Opening Keynote;", texts(checkedIn.findViewById(R.id.mySessionTL)).split("(?<=;)")[0]);
	}

	// job 73: reservations list the reserved sessions and open them; none shows the intro
	@Test
	public void sessionReservations() {
		// Flag 16 marks the session as reserved, the kind this list shows.
		Configuration.saveFavoriteSession(101, 4, 16);
		Intent toList = openFromMy(str(R.string.txt_MySessionReservations));
		MySessionActivity reserved = start(MySessionActivity.class, toList);
		ViewGroup table = reserved.findViewById(R.id.mySessionTL);
		assertEquals(1, table.getChildCount());
		assertTrue(texts(table).startsWith("Testing Workshop;"));
		table.getChildAt(0).performClick();
		assertEquals(ProgramDetailActivity.class.getName(), next().getComponent().getClassName());

		// With the reservation removed and an intro config set, the same intent must open an empty
		// list that shows the intro text in tipTV.
		Configuration.removeFavoriteSession(101, 4, 16);
		Map<String, String> cfg = new HashMap<String, String>();
		cfg.put("MySessionReservationIntro", "Reserve a seat from a session");
		Configuration.saveConfigs(cfg);
		MySessionActivity none = start(MySessionActivity.class, toList);
		assertEquals(View.VISIBLE, none.findViewById(R.id.tipTV).getVisibility());
		assertEquals("Reserve a seat from a session", ((TextView) none.findViewById(R.id.tipTV)).getText().toString());
	}

	// job 74: Dan's exhibitor meetings, exported to the calendar
	@Test
	public void myMeetingsExportToCalendar() throws Exception {
		// User 104 has one meeting. The list adapter stays null until the meetings are fetched, so
		// the test polls for it.
		BaseActivity.user = Configuration.findUserById(104);
		Intent toMeetings = openFromMy(str(R.string.txt_MyMeetings));
		final MyMeetingActivity meetings = start(MyMeetingActivity.class, toMeetings);
		final ListView lv = meetings.findViewById(R.id.myMeetingListLV);
		TestServer.waitFor("my meetings", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return lv.getAdapter() != null;
			}
		});
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("Acme Devices, Booth 101"));
		assertEquals(Arrays.asList("Meet Acme"), exportToCalendar(meetings, deviceCalendar()));
	}

	/**
	 * Walks every group and each of its children, joining Presentation subjects with ';', for
	 * example "Offline First;The Next Conference App;".
	 */
	private static String subjects(PresentationListActivity a) {
		ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.presentationList)).getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				sb.append(((Presentation) ad.getChild(g, c)).getSubject()).append(';');
			}
		}
		return sb.toString();
	}

	// job 75: all downloadable slides, searched and sorted; a tap downloads one into My downloaded slides
	@Test
	public void slidesListSearchSortAndDownload() throws Exception {
		Intent toAll = openFromMy(str(R.string.txt_AllDownloadableSlides));
		PresentationListActivity all = start(PresentationListActivity.class, toAll);
		assertEquals("Offline First;The Next Conference App;", subjects(all));
		Menu menu = ((Toolbar) all.findViewById(R.id.toolbar)).getMenu();
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("keynote", true);
		assertEquals("The Next Conference App;", subjects(all));
		shadowOf(all).clickMenuItem(R.id.action_sort_by_session_name);
		assertEquals("The Next Conference App;", subjects(all));

		((ExpandableListView) all.findViewById(R.id.presentationList)).performItemClick(null, 1, 0);
		final Intent[] pdf = new Intent[1];
		TestServer.waitFor("slides", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				pdf[0] = next();
				return pdf[0] != null;
			}
		});
		assertEquals("application/pdf", pdf[0].getType());
		// paramForMy 1 opens the downloaded slides, which must now include the one just fetched.
		PresentationListActivity mine = start(PresentationListActivity.class, new Intent()
				.putExtra("com.solnovik.confpal.c.activity.title", str(R.string.txt_MyDownloadedSlides))
				.putExtra("com.solnovik.confpal.c.activity.paramForMy", 1));
		assertEquals("The Next Conference App;", subjects(mine));
	}

	// job 75: with no downloaded slides, clearing a search that found nothing shows the intro and no rows
	@Test
	public void noDownloadedSlidesAfterAnEmptySearch() {
		Map<String, String> cfg = new HashMap<String, String>();
		cfg.put("mySlidesIntro", "Download slides from a session");
		Configuration.saveConfigs(cfg);
		PresentationListActivity mine = start(PresentationListActivity.class, new Intent()
				.putExtra("com.solnovik.confpal.c.activity.title", str(R.string.txt_MyDownloadedSlides))
				.putExtra("com.solnovik.confpal.c.activity.paramForMy", 1));
		SearchView search = (SearchView) ((Toolbar) mine.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("keynote", true);
		ExpandableListView lv = mine.findViewById(R.id.presentationList);
		// The search that finds nothing still leaves one row; clearing the query must bring back
		// the intro and leave zero rows.
		assertEquals(1, lv.getCount());
		search.setQuery("", false);
		assertEquals("Download slides from a session", ((TextView) mine.findViewById(R.id.tipTV)).getText().toString());
		assertEquals(0, lv.getCount());
	}

	// job 76: the scan history names what was scanned or checked in
	@Test
	public void scanHistory() {
		// Three scans of different kinds: a check-in payload, an attendee and plain QR text. Each
		// must show its label followed by the session name, the attendee's name or the raw text.
		Configuration.captureAction(101, "scan", 0, 101, 1, 2, "{\"function\":\"checkin\"}");
		Configuration.captureAction(101, "scan", 0, 101, 8, 102, "attendee");
		Configuration.captureAction(101, "scan", 0, 101, 9, 0, "hello qr");
		Intent toHistory = openFromMy(str(R.string.txt_MyScanResult));
		CapturedDataListActivity history = start(CapturedDataListActivity.class, toHistory);
		ExpandableListView lv = history.findViewById(R.id.capturedDataList);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		// Renders each child of the first group with no view to recycle and concatenates their
		// texts.
		for (int c = 0; c < ad.getChildrenCount(0); c++) {
			sb.append(texts(ad.getChildView(0, c, false, null, lv)));
		}
		String shown = sb.toString();
		assertTrue(shown, shown.contains(str(R.string.txt_selfScanCheckin) + ";Android Architecture in Practice;"));
		assertTrue(shown, shown.contains(str(R.string.txt_scannedAttendee) + ";Bob Baker;"));
		assertTrue(shown, shown.contains(str(R.string.txt_scannedQRCode) + ";hello qr;"));
	}

	// job 77: session and people notes are listed under the session's name, open for editing and are e-mailed
	@Test
	public void myNotesByKind() {
		Configuration.saveNote("Ask about sync", 101, 2, 2);
		Configuration.saveNote("Great booth", 101, 1, 3);
		Intent toNotes = openFromMy(str(R.string.txt_MySessionNotes));
		MyNotesListActivity notes = start(MyNotesListActivity.class, toNotes);
		ListView lv = notes.findViewById(R.id.myNotesListLV);
		// Only one of the two saved notes belongs in the session notes list, shown under the
		// session's name.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Android Architecture in Practice;Ask about sync;", texts(lv.getAdapter().getView(0, null, lv)));
		lv.performItemClick(null, 0, 0);
		// The note opens for a result with type 2 and object id 2, which identify what
		// NoteActivity edits.
		Intent edit = shadowOf(notes).getNextStartedActivityForResult().intent;
		assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(2, edit.getIntExtra("com.solnovik.confpal.c.activity.type", 0));
		assertEquals(2, edit.getIntExtra("com.solnovik.confpal.c.activity.objectId", 0));

		shadowOf(notes).clickMenuItem(R.id.action_export_notes);
		// The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT. The body gives
		// each note as title, text and a blank line.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Android Architecture in Practice\nAsk about sync\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));

		// A note on person 104 goes to the people notes list, reached through its own My row.
		Configuration.saveNote("Met at the keynote", 101, 104, 1);
		MyNotesListActivity people = start(MyNotesListActivity.class, openFromMy(str(R.string.txt_MyPeopleNotes)));
		ListView peopleLv = people.findViewById(R.id.myNotesListLV);
		assertEquals(1, peopleLv.getAdapter().getCount());
		assertTrue(texts(peopleLv.getAdapter().getView(0, null, peopleLv)).contains("Dan"));
	}

	// job 78: the first My row opens the settings, or the login that comes back to My
	@Test
	public void settingsOrLogin() {
		// With a user signed in, the settings row opens SettingsActivity. With no user, the first
		// row opens LoginActivity, which redirects back to "myInfo".
		assertEquals(SettingsActivity.class.getName(), openFromMy(str(R.string.txt_MySettings)).getComponent().getClassName());
		BaseActivity.user = null;
		MyActivity my = start(MyActivity.class, new Intent());
		((ListView) my.findViewById(R.id.myListView)).performItemClick(null, 0, 0);
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("myInfo", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
	}
}
