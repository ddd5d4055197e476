/*
 * Exercises the exhibitor screens under Robolectric against the seeded test server. Each test
 * starts a fresh app, loads the conference and signs in user 101, then builds group, list, detail,
 * product, meeting and reserved-attendee activities from intent extras. It acts on menu items,
 * list rows and buttons, and checks the intents these start, the views they show and what
 * Configuration stores. Started intents are read from the application shadow through next, which
 * hands back the oldest one not yet read. Results that depend on the server arrive asynchronously,
 * so they are polled with TestServer.waitFor conditions rather than read at once.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.User;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Exhibitor jobs: browse, detail and its actions, products, meeting slots, staff scan and team meetings. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

	/**
	 * Each test gets a fresh app and loaded conference with user 101 signed in; tests that need a
	 * staff user or no user replace BaseActivity.user afterwards.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		signIn(101);
	}

	/**
	 * Sets the shared static user that every activity built afterwards reads.
	 */
	private static void signIn(int userId) {
		BaseActivity.user = Configuration.findUserById(userId);
	}

	/**
	 * setup runs the activity through its start-up lifecycle, so the returned activity already has
	 * its views and toolbar menu in place.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Loads the exhibitor with 101, the default signed-in user, as its second argument and passes
	 * it as a serializable extra.
	 */
	private static Intent withExhibitor(int id) {
		return new Intent().putExtra("com.solnovik.confpal.c.activity.exhibitor", Configuration.loadExhibitorById(id, 101));
	}

	/**
	 * Reads from the application's shadow, which records starts from any activity, so it also
	 * catches intents started by activities other than the one a test holds.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Flattens every child of every group into "name;" pieces, so an empty list gives "" and an
	 * exhibitor shown in two groups appears twice.
	 */
	private static String names(ExhibitorListActivity a) {
		ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.exhiborList)).getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				sb.append(((Exhibitor) ad.getChild(g, c)).getName()).append(';');
			}
		}
		return sb.toString();
	}

	/** Taps the row that holds the view, as a finger on it would. */
	private static void tap(View v) {
		// Climbs parent views until one has a click listener, so it assumes some ancestor of the
		// view handles clicks.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// job 63: the Exhibitors tab offers the category; its list is searched and sorted
	@Test
	public void browseCategorySearchAndSort() {
		ExhibitorGroupActivity group = start(ExhibitorGroupActivity.class, new Intent());
		ListView rows = group.findViewById(R.id.exhibitorGroupView);
		// Stays -1 if no row reads "Devices"; if several do, the last match wins.
		int devices = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if ("Devices".equals(((TextView) row.findViewById(R.id.homeNameTV)).getText().toString())) {
				devices = i;
			}
		}
		// Tapping the Devices row must open the list with group extra 3, which holds only its one
		// exhibitor.
		rows.performItemClick(null, devices, devices);
		Intent toList = next();
		assertEquals(ExhibitorListActivity.class.getName(), toList.getComponent().getClassName());
		assertEquals(3, toList.getIntExtra("com.solnovik.confpal.c.activity.group", -1));
		assertEquals("Acme Devices;", names(start(ExhibitorListActivity.class, toList)));

		// Group 0 lists both seeded exhibitors, in name order.
		ExhibitorListActivity all = start(ExhibitorListActivity.class, new Intent().putExtra("com.solnovik.confpal.c.activity.group", 0));
		assertEquals("Acme Devices;Bolt Software;", names(all));
		Menu menu = ((Toolbar) all.findViewById(R.id.toolbar)).getMenu();
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("bolt", true);
		// Submitting "bolt" filters the list to one exhibitor. Sorting by booth keeps that filter,
		// and clearing the query brings both back.
		assertEquals("Bolt Software;", names(all));
		shadowOf(all).clickMenuItem(R.id.action_sort_by_booth);
		assertEquals("Bolt Software;", names(all));
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("", false);
		assertEquals("Acme Devices;Bolt Software;", names(all));

		((ExpandableListView) all.findViewById(R.id.exhiborList)).performItemClick(null, 2, 0);
		Intent toDetail = next();
		assertEquals(ExhibitorDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("Bolt Software", ((Exhibitor) toDetail.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor")).getName());
	}

	// job 63 (featured): featured exhibitors come first in red, alone in their own list, and not while searching
	@Test
	public void featuredExhibitorsFirstUnlessSearching() {
		Map<String, String> cfg = new HashMap<String, String>();
		// Turns on featured exhibitors through the stored configs, which the list reads when it is
		// built.
		cfg.put("featuredExhibitors", "1");
		Configuration.saveConfigs(cfg);
		ExhibitorListActivity all = start(ExhibitorListActivity.class, new Intent().putExtra("com.solnovik.confpal.c.activity.group", 0));
		// With featuring on, each exhibitor appears twice: once in a featured group shown first,
		// in red, and once in the full list.
		assertEquals("Acme Devices;Bolt Software;Acme Devices;Bolt Software;", names(all));
		ExpandableListView lv = all.findViewById(R.id.exhiborList);
		View first = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
		assertEquals(android.graphics.Color.RED, ((TextView) first.findViewById(R.id.exhibitorListTV)).getCurrentTextColor());

		// Group 4 shows only the featured group, and a search still filters within it.
		ExhibitorListActivity featured = start(ExhibitorListActivity.class, new Intent().putExtra("com.solnovik.confpal.c.activity.group", 4));
		assertEquals(1, ((ExpandableListView) featured.findViewById(R.id.exhiborList)).getExpandableListAdapter().getGroupCount());
		Menu menu = ((Toolbar) featured.findViewById(R.id.toolbar)).getMenu();
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("acme", true);
		assertEquals("Acme Devices;", names(featured));
	}

	// job 63 (favourites): the favourites are listed; a search that finds none of them shows the intro instead of rows
	@Test
	public void emptyFavouritesShowIntro() {
		Map<String, String> cfg = new HashMap<String, String>();
		// The intro text that the favourites list shows when no row matches.
		cfg.put("MyFavoriteExhibitorsIntro", "Star an exhibitor");
		Configuration.saveConfigs(cfg);
		// Marks exhibitor 1 as a favourite of user 101 before the list is built, so group 2 shows
		// it.
		Configuration.saveFavoriteExhibitor(101, 1, 1);
		ExhibitorListActivity fav = start(ExhibitorListActivity.class, new Intent().putExtra("com.solnovik.confpal.c.activity.group", 2));
		assertEquals("Acme Devices;", names(fav));
		Menu menu = ((Toolbar) fav.findViewById(R.id.toolbar)).getMenu();
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("bolt", true);
		// A search that matches no favourite hides the rows and shows the intro in tipTV; a count
		// of 0 shows that no group header remains either.
		assertEquals(View.VISIBLE, fav.findViewById(R.id.tipTV).getVisibility());
		assertEquals("Star an exhibitor", text(fav, R.id.tipTV));
		assertEquals("", names(fav));
		assertEquals(0, ((ExpandableListView) fav.findViewById(R.id.exhiborList)).getCount());
	}

	// jobs 64 and 67: the detail shows the exhibitor, its staff and products; a product opens its page
	@Test
	public void detailShowsExhibitorStaffAndProducts() {
		// The alert_message extra is shown as a toast when the screen opens.
		ExhibitorDetailActivity detail = start(ExhibitorDetailActivity.class, withExhibitor(1)
				.putExtra("com.solnovik.confpal.c.activity.exhibitor.alert_message", "Checked in at Acme Devices"));
		assertEquals("Checked in at Acme Devices", ShadowToast.getTextOfLatestToast());
		assertEquals("Acme Devices", text(detail, R.id.exhibitorDetailNameTV));
		assertEquals("Gold", text(detail, R.id.exhibitorDetailSponsorLevelTV));
		assertTrue(text(detail, R.id.exhibitorDetailBoothTV).endsWith(" 101"));
		assertTrue(text(detail, R.id.exhibitorDetailAddressTV).contains("555-0200"));
		assertTrue(text(detail, R.id.exhibitorDetailStaffTV).startsWith("Eve"));
		// Tapping the staff line opens that staff member, user 103, as the attendee extra.
		tap(detail.findViewById(R.id.exhibitorDetailStaffTV));
		assertEquals(103, ((User) next().getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getId());

		// The product line sits inside a clickable row, so tap climbs to that row.
		tap(detail.findViewById(R.id.productLineWV));
		Intent toProduct = next();
		assertEquals(ProductDetailActivity.class.getName(), toProduct.getComponent().getClassName());
		ProductDetailActivity product = start(ProductDetailActivity.class, toProduct);
		assertEquals("Acme Test Phone", text(product, R.id.productDetailNameTV));
		assertEquals("Acme Test Phone", ((Product) toProduct.getSerializableExtra("com.solnovik.confpal.c.activity.product")).getName());

		// opened without an exhibitor, the screen stays bare and offers no action
		ExhibitorDetailActivity none = start(ExhibitorDetailActivity.class, new Intent());
		// Without an exhibitor the favourite item stays hidden.
		assertFalse(((Toolbar) none.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorite).isVisible());
	}

	// job 65: favourite the exhibitor, write a note, email and connect with the contact
	@Test
	public void favouriteNoteEmailConnect() {
		ExhibitorDetailActivity detail = start(ExhibitorDetailActivity.class, withExhibitor(1));
		// The first favourite click stores the favourite for user 101 and queues it as unsent; the
		// second click at the end removes it, so the action toggles.
		shadowOf(detail).clickMenuItem(R.id.action_favorite);
		assertEquals(1, Configuration.loadExhibitorsForUser(101, 2, 0, "name", "").size());
		assertEquals(1, Configuration.loadUnsentFavoriteExhibitors().size());

		shadowOf(detail).clickMenuItem(R.id.action_note);
		// The note screen is started for a result, so it is read from the activity's for-result
		// queue rather than through next.
		Intent note = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
		assertEquals(3, note.getIntExtra("com.solnovik.confpal.c.activity.type", 0));
		assertEquals(1, note.getIntExtra("com.solnovik.confpal.c.activity.objectId", 0));

		shadowOf(detail).clickMenuItem(R.id.action_email);
		// The email action starts a wrapper intent whose EXTRA_INTENT holds the ACTION_SEND
		// addressed to the exhibitor's contact.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("eve@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		shadowOf(detail).clickMenuItem(R.id.action_connect_as_contact);
		// Connect opens the business-card screen for that contact, user 103.
		Intent card = next();
		assertEquals(BizCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(103, ((User) card.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getId());

		shadowOf(detail).clickMenuItem(R.id.action_favorite);
		assertEquals(0, Configuration.loadExhibitorsForUser(101, 2, 0, "name", "").size());
	}

	// jobs 65, 66 and 68 for a signed-out visitor: favourite, note, survey (when it needs a login) and meetings
	// ask to log in first and come back
	@Test
	public void anonymousVisitorIsSentToLogin() {
		Map<String, String> cfg = new HashMap<String, String>();
		// With surveyRequireLogin set, the survey also needs a login and asks through a
		// confirmation dialog first.
		cfg.put("surveyRequireLogin", "1");
		Configuration.saveConfigs(cfg);
		// With no user, each protected action starts LoginActivity with a redirect extra naming
		// where to return, and the favourite is not stored.
		BaseActivity.user = null;
		ExhibitorDetailActivity detail = start(ExhibitorDetailActivity.class, withExhibitor(1));
		shadowOf(detail).clickMenuItem(R.id.action_favorite);
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("exhibitorDetail", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		shadowOf(detail).clickMenuItem(R.id.action_note);
		assertEquals("noteView", next().getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		assertEquals(0, Configuration.loadUnsentFavoriteExhibitors().size());
		shadowOf(detail).clickMenuItem(R.id.action_survey);
		// Confirming the dialog and idling the main looper lets the queued login start run before
		// it is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		login = next();
		assertEquals("redirectSurvey", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		assertEquals(2, login.getIntExtra("com.solnovik.confpal.c.activity.survey_id", 0));
		shadowOf(detail).clickMenuItem(R.id.action_meeting_request);
		assertEquals("redirectExhibitorMeeting", next().getStringExtra("com.solnovik.confpal.c.activity.redirect"));

		// Only created: with no user and no exhibitor extra, the meetings screen sends the visitor
		// to login with a just-finish redirect and finishes itself.
		MyMeetingActivity meetings = Robolectric.buildActivity(MyMeetingActivity.class, new Intent()).create().get();
		assertEquals("redirectJustFinishLogin", next().getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		assertTrue(meetings.isFinishing());
	}

	// job 66: the map shows the exhibitor's floor, the survey opens, sharing fetches the post text
	@Test
	public void mapSurveyAndShare() throws Exception {
		final ExhibitorDetailActivity detail = start(ExhibitorDetailActivity.class, withExhibitor(1));
		// The map opens with the exhibitor's coordinates written as "lat/long:lat,long" and its
		// name as the title.
		shadowOf(detail).clickMenuItem(R.id.action_map);
		Intent map = next();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("lat/long:42.3456,-71.0432", map.getStringExtra("com.solnovik.confpal.c.activity.address"));
		assertEquals("Acme Devices", map.getStringExtra("com.solnovik.confpal.c.activity.title"));

		// Signed in as 101, the survey opens directly with a scorecard for survey 2, object type 3
		// and object 1.
		shadowOf(detail).clickMenuItem(R.id.action_survey);
		Intent survey = next();
		assertEquals(SurveyPageActivity.class.getName(), survey.getComponent().getClassName());
		Scorecard sc = (Scorecard) survey.getSerializableExtra("com.solnovik.confpal.c.activity.scorecard");
		assertEquals(2, sc.getSurveyId());
		assertEquals(3, sc.getObjectType());
		assertEquals(1, sc.getObjectId());

		// Sharing fetches the post text from the server first, so the started intent is polled
		// until it shows up; the one-element array lets the anonymous class hand it back.
		shadowOf(detail).clickMenuItem(R.id.action_share_on_twitter);
		final Intent[] share = new Intent[1];
		TestServer.waitFor("share", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				share[0] = next();
				return share[0] != null;
			}
		});
		assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("Visit Acme Devices at booth 101"));
	}

	// job 67: a product's materials are downloaded and opened in a PDF viewer
	@Test
	public void productMaterialsOpenAsPdf() throws Exception {
		// Opens the first product of exhibitor 1 directly through its serializable extra.
		Product p = Configuration.loadProductsForExhibitor(1).get(0);
		ProductDetailActivity product = start(ProductDetailActivity.class,
				new Intent().putExtra("com.solnovik.confpal.c.activity.product", p));
		// Tapping the slide content downloads the materials, and the viewer intent only appears
		// after the download, so it is polled for.
		tap(product.findViewById(R.id.productDetailSlideContentTV));
		final Intent[] pdf = new Intent[1];
		TestServer.waitFor("pdf", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				pdf[0] = next();
				return pdf[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, pdf[0].getAction());
		assertEquals("application/pdf", pdf[0].getType());
	}

	/**
	 * Waits until the meeting list has an adapter holding exactly the expected number of rows,
	 * since slots load from the server after the activity starts.
	 */
	private static ListView meetings(final MyMeetingActivity a, final int rows) throws Exception {
		final ListView lv = a.findViewById(R.id.myMeetingListLV);
		TestServer.waitFor(rows + " slot rows", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == rows;
			}
		});
		return lv;
	}

	/**
	 * Builds a fresh row view from the adapter on every call, so it shows the adapter's current
	 * data and not a view built earlier.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	// job 68: book a free slot with Acme, see it in My meetings and cancel it there
	@Test
	public void bookAndCancelMeetingSlot() throws Exception {
		// With an exhibitor extra the screen lists that exhibitor's slots: three rows, with an
		// info line containing 4.
		MyMeetingActivity slots = start(MyMeetingActivity.class, withExhibitor(1));
		ListView lv = meetings(slots, 3);
		assertTrue(text(slots, R.id.myMeetingsInfo).contains("4"));
		// Booking the second slot hides its book button once the server answers, while the first
		// slot stays bookable.
		row(lv, 1).findViewById(R.id.myMeetingBookBtn).performClick();
		TestServer.waitFor("booked", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				ListAdapter a = lv.getAdapter();
				return a.getCount() == 3 && row(lv, 1).findViewById(R.id.myMeetingBookBtn).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.myMeetingBookBtn).getVisibility());

		// With no extra the screen lists the user's own meetings. The single booking shows the
		// exhibitor's name, and cancelling it empties the list so the intro text appears.
		MyMeetingActivity mine = start(MyMeetingActivity.class, new Intent());
		ListView myLv = meetings(mine, 1);
		assertTrue(((TextView) row(myLv, 0).findViewById(R.id.mymeetingItemInfoLeftTV)).getText().toString().contains("Acme Devices"));
		row(myLv, 0).findViewById(R.id.myMeetingCancelBtn).performClick();
		TestServer.waitFor("intro", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return mine.findViewById(R.id.tipTV).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Book meetings from an exhibitor's page.", text(mine, R.id.tipTV).trim());
	}

	// job 68: a booking that fails keeps the slots shown, and a row can still be drawn and tapped
	@Test
	public void failedBookingKeepsTheSlots() throws Exception {
		MyMeetingActivity slots = start(MyMeetingActivity.class, withExhibitor(1));
		ListView lv = meetings(slots, 3);
		// The server is stopped before the booking click so the request fails. settle lets that
		// request finish before the server starts again for the rest of the test.
		TestServer.serverDown();
		row(lv, 1).findViewById(R.id.myMeetingBookBtn).performClick();
		TestServer.settle();
		TestServer.start();
		// After the failed booking the book button is still visible, and the row still takes a
		// tap.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.myMeetingBookBtn).getVisibility());
		lv.performItemClick(null, 1, 1);
	}

	// job 68: an exhibitor without slots offers a meeting request by email
	@Test
	public void noSlotsOffersEmailRequest() throws Exception {
		// Exhibitor 2 has no slots, so the request button appears once loading finishes.
		final MyMeetingActivity slots = start(MyMeetingActivity.class, withExhibitor(2));
		TestServer.waitFor("request button", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return slots.findViewById(R.id.myMeetingRequestBtn).getVisibility() == View.VISIBLE;
			}
		});
		// The request builds an email to the exhibitor's contact whose text names the exhibitor.
		slots.findViewById(R.id.myMeetingRequestBtn).performClick();
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Bolt Software"));
	}

	// job 69: only staff see the booth scan, which asks for the camera and then opens the scanner
	@Test
	public void staffScanAttendeesAtTheBooth() {
		// As user 101 the scan item is hidden; user 103, staff of exhibitor 1, sees it.
		ExhibitorDetailActivity visitor = start(ExhibitorDetailActivity.class, withExhibitor(1));
		assertFalse(((Toolbar) visitor.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_scan_to_checkin).isVisible());

		signIn(103);
		ExhibitorDetailActivity staff = start(ExhibitorDetailActivity.class, withExhibitor(1));
		assertTrue(((Toolbar) staff.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_scan_to_checkin).isVisible());
		// The first click asks for the camera. The test grants it and replays the result with
		// request code 10004 and a granted result of 0, after which the scanner starts with
		// function 2, exhibitor 1 and the staff user 103.
		shadowOf(staff).clickMenuItem(R.id.action_scan_to_checkin);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
		assertEquals(Manifest.permission.CAMERA, shadowOf(staff).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		staff.onRequestPermissionsResult(10004, new String[] {Manifest.permission.CAMERA}, new int[] {0});
		Intent scan = next();
		assertEquals(QRCodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(2, scan.getIntExtra("com.solnovik.confpal.c.activity.scan_function", 0));
		assertEquals(1, scan.getIntExtra("com.solnovik.confpal.c.activity.exhibitor_id", 0));
		assertEquals(103, scan.getIntExtra("com.solnovik.confpal.c.activity.user_id", 0));
	}

	// job 70: staff see their team's booked slots, who reserved one, and mark it complete
	@Test
	public void staffTeamMeetingsAndReservedAttendees() throws Exception {
		signIn(103);
		// The exhibitorstaff extra switches the screen to the team's booked slots.
		MyMeetingActivity team = start(MyMeetingActivity.class,
				new Intent().putExtra("com.solnovik.confpal.c.activity.exhibitorstaff", true));
		ListView lv = meetings(team, 1);
		assertTrue(((TextView) row(lv, 0).findViewById(R.id.mymeetingItemInfoLeftTV)).getText().toString().contains("Dan"));
		// Tapping a team slot opens the list of attendees who reserved it.
		lv.performItemClick(null, 0, 0);
		Intent toReserved = next();
		assertEquals(ReservedAttendeesActivity.class.getName(), toReserved.getComponent().getClassName());

		ReservedAttendeesActivity reserved = start(ReservedAttendeesActivity.class, toReserved);
		final ListView rl = reserved.findViewById(R.id.reservedAttendeesLV);
		TestServer.waitFor("reservations", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return rl.getAdapter() != null && rl.getAdapter().getCount() == 1;
			}
		});
		assertTrue(((TextView) row(rl, 0).findViewById(R.id.reservedItemInfoTV)).getText().toString().contains("Dan"));
		// Keeps the current adapter so the poll can detect completion by the adapter being
		// replaced.
		final ListAdapter before = rl.getAdapter();
		row(rl, 0).findViewById(R.id.reservedItemCompleteBtn).performClick();
		// Before the reply comes, the row still opens its attendee.
		rl.performItemClick(null, 0, 0);
		assertEquals(AttendeeDetailActivity.class.getName(), next().getComponent().getClassName());
		TestServer.waitFor("completed", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return rl.getAdapter() != before;
			}
		});
		// After completion the row shows the completed label instead of the button, and it still
		// opens the attendee.
		assertEquals(View.GONE, row(rl, 0).findViewById(R.id.reservedItemCompleteBtn).getVisibility());
		assertEquals(View.VISIBLE, row(rl, 0).findViewById(R.id.completedTV).getVisibility());
		row(rl, 0).performClick();
		assertEquals(AttendeeDetailActivity.class.getName(), next().getComponent().getClassName());
	}
}
