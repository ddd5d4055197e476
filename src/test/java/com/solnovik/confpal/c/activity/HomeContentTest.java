/*
 * Exercises the screens that Home's rows open, each in a fresh app loaded from TestServer and
 * signed in as user 101. A test taps a Home row with HomeTest's tap helper and takes the intent
 * Home started with next(). It checks that the intent names the expected screen, builds that
 * screen from the same intent with open, and reads its list rows or WebView content. Rows are
 * re-rendered through the adapter after each tap, so the assertions see the adapter's current
 * state rather than a stale view.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.HomeTest.addToc;
import static com.solnovik.confpal.c.activity.HomeTest.extra;
import static com.solnovik.confpal.c.activity.HomeTest.home;
import static com.solnovik.confpal.c.activity.HomeTest.next;
import static com.solnovik.confpal.c.activity.HomeTest.str;
import static com.solnovik.confpal.c.activity.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The pages Home's rows open: web pages and About, sponsors, keynote speakers, announcements and info-desk Q&A
 * (jobs 17, 19-22).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

	/**
	 * Runs before every test so that rows saved by one test, such as announcements or TOC entries,
	 * never leak into the next.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(101);
	}

	/** Starts the screen a Home row opened, with the intent Home built. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Checks that Home aimed the intent at the expected class before building it; a wrong
		// target fails here rather than as a confusing cast or layout error later.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Starting the screen can itself queue intents; clearing them makes the next call to
		// next() return only what a later tap starts.
		shadowOf(activity.getApplication()).clearNextStartedActivities();
		return activity;
	}

	/**
	 * Passing null as the convert view makes the adapter build a fresh row each time, so a row
	 * read after a tap or resume shows the adapter's current data.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		// The position doubles as the item id, so the list's item click listener receives the same
		// value for both.
		list.performItemClick(row(list, position), position, position);
	}

	@Test
	public void aboutAndWebPagesShowTheirContentAndTheHomeLinkGoesBack() {
		HomeActivity home = home();
		tap(home, str(R.string.txt_AboutThisApp));
		// The About row opens the generic web screen, titled with the row's text.
		HomeDetailWebActivity about = open(HomeDetailWebActivity.class, next());

		assertEquals(str(R.string.txt_AboutThisApp), about.getSupportActionBar().getTitle().toString());
		ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.webView));
		String page = web.getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(ConfForApp.APP_CONF_NAME));
		// The page must show both the version name and the edition joined by a dot, so a change to
		// either getter shows up here.
		assertTrue(page, page.contains("Version " + about.getVersionName() + "." + about.getEdition()));
		// With this base URL, relative picture references in the page resolve to files bundled in
		// the app's assets.
		assertEquals("type 100 pages see the bundled pictures", "file:///android_asset/", web.getLastLoadDataWithBaseURL().baseUrl);

		// Feeding the special go-back URL to the page's WebViewClient must both start Home and
		// finish the About screen.
		web.getWebViewClient().shouldOverrideUrlLoading((WebView) about.findViewById(R.id.webView), Constants.URL_SPECIAL_GO_BACK);
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(about.isFinishing());

		tap(home, "Website");
		HomeDetailWebActivity site = open(HomeDetailWebActivity.class, next());
		assertEquals("Website", site.getSupportActionBar().getTitle().toString());
		// A website row loads its URL directly instead of building HTML, so it is read back with
		// getLastLoadedUrl rather than with the data-with-base-URL shadow.
		assertEquals("https://summit.example", shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());

		tap(home, "Wi-Fi");
		HomeDetailWebActivity misc = open(HomeDetailWebActivity.class, next());
		String wifi = shadowOf((WebView) misc.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		// The row's description is appended after the word info and a line break, and that joined
		// text is what the WebView receives.
		assertTrue(wifi, wifi.contains("info<br /><p>Network: Summit, password: confpal26</p>"));
	}

	@Test
	public void sponsorsShowTwoToARowAndATapOpensTheExhibitor() {
		HomeActivity home = home();
		tap(home, "Sponsors");
		Intent intent = next();
		// The tocType extra reaching the sponsors screen is 1 for this row.
		assertEquals(1, intent.getIntExtra("com.solnovik.confpal.c.activity.tocType", 0));
		HomeDetailSponsorsActivity sponsors = open(HomeDetailSponsorsActivity.class, intent);

		assertEquals("Sponsors", sponsors.getSupportActionBar().getTitle().toString());
		ListView list = (ListView) sponsors.findViewById(R.id.homeSponsorsView);
		// Two sponsors share one list row, so the adapter reports a single row: two sponsors need
		// one row, and three would need two.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("Acme Devices", text(row, R.id.homeSponsorsTv1));
		assertEquals("Bolt Software", text(row, R.id.homeSponsorsTv2));
		// Tapping the second image of the row opens the exhibitor behind the right-hand sponsor,
		// the one with id 2.
		row.findViewById(R.id.homeSponsorsImageView2).performClick();
		Intent detail = next();
		assertEquals(ExhibitorDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((Exhibitor) detail.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getId());
	}

	@Test
	public void keynoteSpeakersOrABadgesPeopleAreListedAndOpenTheirProfile() {
		// Stored before home() is built, because Home reads its TOC rows when it is created.
		addToc(20, "Our exhibitors", 7, 0, "exhibitor");
		HomeActivity home = home();
		tap(home, "Speakers");
		HomeDetailKeynoteSpeakersActivity speakers = open(HomeDetailKeynoteSpeakersActivity.class, next());

		ListView list = (ListView) speakers.findViewById(R.id.homeKeynoteSpeakersView);
		assertEquals(1, list.getAdapter().getCount());
		// The assertion message is the row text itself, so a failure shows what was listed
		// instead.
		assertTrue(text(row(list, 0), R.id.homeKeynoteSpeakersTV), text(row(list, 0), R.id.homeKeynoteSpeakersTV).contains("Bob"));
		tapRow(list, 0);
		Intent profile = next();
		assertEquals(AttendeeDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(102, ((Attendee) profile.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());

		tap(home, "Our exhibitors");
		// The same keynote screen serves the extra row, but it takes its title from that row and
		// lists a different single person.
		HomeDetailKeynoteSpeakersActivity badge = open(HomeDetailKeynoteSpeakersActivity.class, next());
		assertEquals("Our exhibitors", badge.getSupportActionBar().getTitle().toString());
		list = (ListView) badge.findViewById(R.id.homeKeynoteSpeakersView);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(row(list, 0), R.id.homeKeynoteSpeakersTV), text(row(list, 0), R.id.homeKeynoteSpeakersTV).contains("Eve"));
	}

	@Test
	public void announcementsListNewestFirstAndATapMarksItReadAndOpensWhatItLinks() {
		Announcement page = new Announcement();
		page.setId(9);
		page.setType(0);
		page.setSubject("Lunch");
		page.setBody("<p>Served at noon</p>");
		page.setUpdateTime("2026-12-15 10:00:00");
		// Adds a third announcement to the two the seed already holds; it has type 0, so it
		// carries its own HTML body.
		Configuration.saveAnnouncements(Arrays.asList(page));
		HomeActivity home = home();
		tap(home, str(R.string.txt_Announcements));
		Intent intent = next();
		assertEquals(AnnouncementActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<AnnouncementActivity> screen = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup();
		AnnouncementActivity list = screen.get();

		ListView view = (ListView) list.findViewById(R.id.announcementView);
		// Two seeded announcements plus the one saved above make three rows.
		assertEquals(3, view.getAdapter().getCount());
		assertTrue(text(row(view, 0), R.id.homeNameTV).startsWith("Visit Acme"));
		// A visible left icon marks the row as unread.
		assertEquals("unread", View.VISIBLE, row(view, 0).findViewById(R.id.listItemLeftIV).getVisibility());

		tapRow(view, 0);
		Intent exhibitor = next();
		assertEquals(ExhibitorDetailActivity.class.getName(), exhibitor.getComponent().getClassName());
		// back on the list, the row is no longer marked unread
		screen.pause().resume();
		assertEquals(View.GONE, row(view, 0).findViewById(R.id.listItemLeftIV).getVisibility());
		// Opening one announcement drops the unread count from three to two.
		assertEquals(2, Configuration.loadNewAnnouncements().size());

		tapRow(view, 1);
		Intent session = next();
		assertEquals(ProgramDetailActivity.class.getName(), session.getComponent().getClassName());
		// The second row links to a program session and passes the session with id 1.
		assertEquals(1, ((Session) session.getSerializableExtra("com.solnovik.confpal.c.activity.program")).getId());

		tapRow(view, 2);
		Intent web = next();
		assertEquals(HomeDetailWebActivity.class.getName(), web.getComponent().getClassName());
		// The type 0 announcement opens the web screen with its subject as the title and its body
		// inside the content.
		assertEquals("Lunch", extra(web, "title"));
		assertTrue(extra(web, "content").contains("<p>Served at noon</p>"));
		// Once all three rows have been opened, nothing is left unread.
		assertTrue(Configuration.loadNewAnnouncements().isEmpty());

		// one more arrives meanwhile: back on the list, it has a row of its own
		page.setId(10);
		Configuration.saveAnnouncements(Arrays.asList(page));
		screen.pause().resume();
		// Saving the same object under a new id counts as a separate announcement, so after resume
		// the list grows from three rows to four.
		assertEquals(4, view.getAdapter().getCount());
	}

	@Test
	public void withoutAnnouncementsHomeSaysSoInsteadOfOpeningTheList() {
		// Gives ids 1 and 2 status -1, and the test expects that to leave Home with no
		// announcement to list.
		Configuration.saveAnnouncements(Arrays.asList(deleted(1), deleted(2)));
		HomeActivity home = home();
		tap(home, str(R.string.txt_Announcements));

		// A null here proves the tap started no screen; the dialog below is the only response.
		assertNull(next());
		assertEquals(str(R.string.txt_NoAnnouncements), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Builds an announcement carrying only an id and status -1; every other field stays at the
	 * model's defaults.
	 */
	private static Announcement deleted(int id) {
		Announcement a = new Announcement();
		a.setId(id);
		a.setStatus(-1);
		return a;
	}

	@Test
	public void anInfoDeskListsItsQuestionsAndATapShowsTheAnswer() {
		HomeActivity home = home();
		tap(home, "Registration");
		Intent intent = next();
		// The row passes its info-desk id, here 1, in the infodeskId extra.
		assertEquals(1, intent.getIntExtra("com.solnovik.confpal.c.activity.infodeskId", 0));
		InfoQnaListActivity desk = open(InfoQnaListActivity.class, intent);

		assertEquals("Registration", desk.getSupportActionBar().getTitle().toString());
		ListView list = (ListView) desk.findViewById(R.id.infoQnaListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Where do I get my badge?", text(row(list, 0), R.id.homeNameTipTV));
		assertEquals("Can I change my name?", text(row(list, 1), R.id.homeNameTipTV));
		// Answers start collapsed; only the question text shows.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.homeNameWV).getVisibility());

		tapRow(list, 0);
		// The row is rendered afresh after the tap, so the visible answer shows that the adapter
		// keeps the expanded state itself, not only in the tapped view.
		WebView answer = (WebView) row(list, 0).findViewById(R.id.homeNameWV);
		assertEquals(View.VISIBLE, answer.getVisibility());
		String html = shadowOf(answer).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("At the registration desk in Hall A."));
		// Tapping the same row again toggles the answer back to hidden.
		tapRow(list, 0);
		assertEquals("a second tap hides it", View.GONE, row(list, 0).findViewById(R.id.homeNameWV).getVisibility());
	}
}
