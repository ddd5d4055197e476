/*
 * Drives the attendee screens under Robolectric against a freshly prepared test server, with user
 * 101 signed in. Each test starts an activity from a hand-built intent and reads its views through
 * the static helpers texts and rowNames. Robolectric only records the next started intent, so a
 * test replays that intent into a new activity itself. Menu actions such as leave, join, favourite
 * and note write through Configuration. The tests read the result back from Configuration or from
 * a newly started list. ChatTest imports the same static helpers.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 48-53: browse people groups, search, member groups, a person's detail, favourite and note. */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

	@Before
	public void signInAsAnn() throws Exception {
		// This runs before every test. BaseActivity.conference and BaseActivity.user are static,
		// so they would otherwise carry over from the previous test. They are assigned only after
		// TestServer.freshApp has run.
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		// User 101 stays the viewer unless a test replaces BaseActivity.user itself, as the
		// invitation-only test does.
		BaseActivity.user = Configuration.findUserById(101);
	}

	/** All texts of the TextViews under v, in order (a row's name first). */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A TextView counts only when it is VISIBLE, so a gone subtitle adds nothing. An EditText
		// is a TextView too, so its text is included.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			// The walk is depth-first over children in index order, so texts come out in layout
			// order. For example, a row holding a name view and then a title view yields [name,
			// title].
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The first shown text of each row of a table. */
	static List<String> rowNames(TableLayout table) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// get(0) throws IndexOutOfBoundsException for a row with no visible text, so every row
			// of the table must show at least one text.
			out.add(texts(table.getChildAt(i)).get(0));
		}
		return out;
	}

	static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the activity is on screen
		// when returned. The controller is dropped, so these activities are never paused by the
		// test.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent attendeeIntent(int userId) {
		// The attendee is loaded for the given user as seen by BaseActivity.user, so the viewer
		// must be set before this is called. The detail screen reads it back as a Serializable
		// extra.
		return new Intent().putExtra("com.solnovik.confpal.c.activity.attendee",
				Configuration.loadAttendeeByUserId(userId, BaseActivity.user.getId()));
	}

	static Menu menuOf(android.app.Activity activity) {
		// The app's menus hold AppCompat action views, which only an AppCompat menu inflates.
		Menu menu = new MenuBuilder(activity);
		// Only onCreateOptionsMenu is called, so visibility and titles read from this menu are
		// whatever that method sets. A fresh menu is built each call, which is why tests call this
		// again after a state change instead of reusing an older menu.
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static void waitForToast(String text) throws InterruptedException {
		// This polls through TestServer.waitFor, labelled with the text. It is used where the
		// toast is expected only after a wait, unlike the favourite toasts, which are read
		// straight away.
		TestServer.waitFor("toast " + text, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Calling text.equals means a null latest toast (none shown yet) just yields false
				// rather than throwing.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static String str(int id) {
		// Expected texts are resolved through I18nUtil with the application context, not through
		// Resources.getString directly.
		return I18nUtil.getStr(RuntimeEnvironment.getApplication(), id);
	}

	@Test
	public void memberGroupRowListsItsPeopleAndOpensOne() throws Exception {
		// The first half of this test goes from the group row to the member list. The second half
		// goes from a tapped row to that person's detail screen.
		AttendeeGroupActivity groups = start(AttendeeGroupActivity.class, new Intent());
		ListView rows = (ListView) groups.findViewById(R.id.attendeeGroupView);
		// This matches the first row whose views contain the text anywhere, then clicks it.
		shadowOf(rows).clickFirstItemContainingText("Summit Lounge");
		Intent next = shadowOf(groups).getNextStartedActivity();
		assertEquals(AttendeeListActivity.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the assertion instead of matching a real
		// group id.
		assertEquals(6, next.getIntExtra("com.solnovik.confpal.c.activity.group", -1));

		AttendeeListActivity list = start(AttendeeListActivity.class, next);
		assertEquals("Everyone at the summit", ((TextView) list.findViewById(R.id.tipTV)).getText().toString());
		TableLayout table = (TableLayout) list.findViewById(R.id.attendeeListTL);
		assertEquals("[Ann Archer, Bob Baker]", rowNames(table).toString());
		// Index 1 is the second person. This table has no header row, unlike the session table on
		// the detail screen.
		table.getChildAt(1).performClick();
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(AttendeeDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the full Attendee object, not just an id, so its user id is
		// checked on the deserialised extra.
		assertEquals(102, ((Attendee) next.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());
	}

	@Test
	public void allAttendeesAndBadgeRowsLeaveOutWhoOptedOut() throws Exception {
		AttendeeGroupActivity groups = start(AttendeeGroupActivity.class, new Intent());
		ListView rows = (ListView) groups.findViewById(R.id.attendeeGroupView);
		// The "all attendees" row is found by its localised string, since it has no fixed label.
		shadowOf(rows).clickFirstItemContainingText(str(R.string.txt_AllAttendees));
		AttendeeListActivity list = start(AttendeeListActivity.class, shadowOf(groups).getNextStartedActivity());
		// Cat Baker (directoryOptout 3) is not shown on the list.
		assertEquals("[Ann Archer, Bob Baker, Dan Dole, Eve Evans]",
				rowNames((TableLayout) list.findViewById(R.id.attendeeListTL)).toString());

		// The same groups activity is clicked again. getNextStartedActivity consumed the earlier
		// intent, so this call returns the badge row's intent.
		shadowOf(rows).clickFirstItemContainingText("Exhibitors");
		Intent badge = shadowOf(groups).getNextStartedActivity();
		assertEquals(7, badge.getIntExtra("com.solnovik.confpal.c.activity.group", -1));
		list = start(AttendeeListActivity.class, badge);
		// Group 7 narrows the same list screen to a single person.
		assertEquals("[Eve Evans]", rowNames((TableLayout) list.findViewById(R.id.attendeeListTL)).toString());
	}

	@Test
	public void searchFiltersByNameAndSaysWhenNobodyMatches() throws Exception {
		// Group 0 is passed explicitly. The search menu's SearchView comes from the AppCompat menu
		// built by menuOf.
		AttendeeListActivity list = start(AttendeeListActivity.class,
				new Intent().putExtra("com.solnovik.confpal.c.activity.group", 0));
		TableLayout table = (TableLayout) list.findViewById(R.id.attendeeListTL);
		SearchView search = (SearchView) menuOf(list).findItem(R.id.action_search).getActionView();

		// Passing true submits the query. The filter matches "baker" case-insensitively against
		// the shown name.
		search.setQuery("baker", true);
		assertEquals("[Bob Baker]", rowNames(table).toString());
		// The only match's name does not contain this query, so the search also covers some other
		// attendee field besides the name.
		search.setQuery("fabrikam", true);
		assertEquals("[Dan Dole]", rowNames(table).toString());
		search.setQuery("nobody", true);
		assertEquals(0, table.getChildCount());
		// When nothing matches, the table is emptied and the tip line switches to the "no such
		// attendee" text.
		assertEquals(str(R.string.txt_NonexistedAttendee), ((TextView) list.findViewById(R.id.tipTV)).getText().toString());
		// Clearing the query without submitting still restores all four rows, so the list reacts
		// to the text changing, not only to a submit.
		search.setQuery("", false);
		assertEquals(4, table.getChildCount());
	}

	@Test
	public void leaveAndJoinMemberGroupThenChatWithIt() throws Exception {
		// Member group 1 under group 6 starts with user 101 as a member. That is why leave is
		// shown and join is hidden.
		Intent intent = new Intent().putExtra("com.solnovik.confpal.c.activity.group", 6)
				.putExtra("com.solnovik.confpal.c.activity.member_group", 1)
				.putExtra("com.solnovik.confpal.c.activity.group_name", "Summit Lounge");
		AttendeeListActivity list = start(AttendeeListActivity.class, intent);
		TableLayout table = (TableLayout) list.findViewById(R.id.attendeeListTL);
		Menu menu = menuOf(list);
		assertTrue(menu.findItem(R.id.action_leave_group).isVisible());
		assertFalse(menu.findItem(R.id.action_join_group).isVisible());

		// The handler is called directly with a RoboMenuItem carrying only the id, so it must
		// dispatch on the item id alone.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_leave_group));
		waitForToast(str(R.string.txt_TIPS_LEFT_GROUP));
		// The table that was already fetched is rechecked after the wait, so leaving refreshes the
		// shown rows in place.
		assertEquals("[Bob Baker]", rowNames(table).toString());
		assertTrue(menuOf(list).findItem(R.id.action_join_group).isVisible());

		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_join_group));
		waitForToast(str(R.string.txt_TIPS_JOINED_GROUP));
		assertEquals("[Ann Archer, Bob Baker]", rowNames(table).toString());

		assertTrue(menuOf(list).findItem(R.id.action_chat_with_group).isVisible());
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat_with_group));
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
		// Both the chat group id and the message board id equal the member group id 1 here. The
		// default of 0 keeps a missing extra from passing.
		assertEquals(1, chat.getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", 0));
		assertEquals(1, chat.getIntExtra("com.solnovik.confpal.c.activity.msgboard_id", 0));
	}

	@Test
	public void invitationOnlyGroupRefusesJoiningAndAnonymousGoesToLogin() throws Exception {
		// Member group 2 is invitation-only. Joining shows an alert and leaves user 101 outside
		// the group.
		Intent intent = new Intent().putExtra("com.solnovik.confpal.c.activity.group", 6)
				.putExtra("com.solnovik.confpal.c.activity.member_group", 2)
				.putExtra("com.solnovik.confpal.c.activity.group_name", "Speakers Room");
		AttendeeListActivity list = start(AttendeeListActivity.class, intent);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_join_group));
		assertEquals(str(R.string.txt_GroupIsInvitationOnly),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A null result means no membership was written for user 101 in group 2.
		assertNull(Configuration.userIsMemberOfGroup(101, 2));

		// The static viewer is replaced by a new User, and the list is started again so it reads
		// that viewer.
		BaseActivity.user = new com.solnovik.confpal.c.model.User();
		list = start(AttendeeListActivity.class, intent);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_join_group));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog button clicks are delivered through a message on the main looper, so it is
		// idled before the started activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent login = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries a redirect name and the member group id, both checked here.
		assertEquals("redirectJoinGroup", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
		assertEquals(2, login.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1));
	}

	@Test
	public void personDetailShowsProfileAndTheirSessions() throws Exception {
		AttendeeDetailActivity detail = start(AttendeeDetailActivity.class, attendeeIntent(102));
		// The detail screen fills the name, title line and work phone from user 102's stored
		// profile.
		assertEquals("Bob Baker", ((TextView) detail.findViewById(R.id.attendeeDetailTV)).getText().toString());
		assertEquals("Principal Engineer, Bolt Software",
				((TextView) detail.findViewById(R.id.attendeeDetailTV2)).getText().toString());
		assertEquals("555-0102", ((TextView) detail.findViewById(R.id.attendeeDetailWorkPhoneTV)).getText().toString());
		TableLayout sessions = (TableLayout) detail.findViewById(R.id.attendeeDetailTL);
		// A header, then the three sessions Bob speaks in.
		assertEquals(4, sessions.getChildCount());
		// Row 0 is a header, so row 1 is the first session.
		sessions.getChildAt(1).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), next.getComponent().getClassName());
		Session session = (Session) next.getSerializableExtra("com.solnovik.confpal.c.activity.program");
		// The tapped row's first visible text must equal the name of the session passed on.
		assertEquals(texts(sessions.getChildAt(1)).get(0), session.getName());
	}

	@Test
	public void personDetailWithoutAStoredAttendeeBuildsAnEmptyMenu() {
		// This covers the case with no attendee extra at all.
		assertFalse(menuOf(start(AttendeeDetailActivity.class, new Intent())).findItem(R.id.action_favorite).isVisible());
		Attendee unknown = new Attendee();
		// User id 999 is not stored, so the detail screen holds an attendee it cannot find. The
		// favourite item stays hidden just as in the case above.
		unknown.setUserId(999);
		AttendeeDetailActivity detail = start(AttendeeDetailActivity.class,
				new Intent().putExtra("com.solnovik.confpal.c.activity.attendee", unknown));
		assertFalse(menuOf(detail).findItem(R.id.action_favorite).isVisible());
	}

	@Test
	public void favouriteAPersonShowsOnMyFavouritesAndCanBeRemoved() throws Exception {
		AttendeeDetailActivity detail = start(AttendeeDetailActivity.class, attendeeIntent(104));
		// Before the toggle, the item offers "add". After it, the same item offers "remove".
		assertEquals(str(R.string.action_add_to_favorite), menuOf(detail).findItem(R.id.action_favorite).getTitle().toString());
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		// This is read without waiting, so the favourite toast is shown synchronously inside the
		// handler.
		assertEquals(str(R.string.txt_AddedToMyFavorite), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.action_remove_from_favorite), menuOf(detail).findItem(R.id.action_favorite).getTitle().toString());

		AttendeeListActivity favourites = start(AttendeeListActivity.class,
				new Intent().putExtra("com.solnovik.confpal.c.activity.group", 2));
		TableLayout table = (TableLayout) favourites.findViewById(R.id.attendeeListTL);
		assertEquals("[Dan Dole]", rowNames(table).toString());
		assertEquals(View.VISIBLE, table.getChildAt(0).findViewById(R.id.attendeeListStarIV).getVisibility());

		// Back on Dan's page, the profile refresh keeps the star, and tapping it removes him.
		detail = start(AttendeeDetailActivity.class, attendeeIntent(104));
		// TestServer.settle lets pending background work finish before the menu is built, so the
		// title reflects state after the refresh.
		TestServer.settle();
		assertEquals(str(R.string.action_remove_from_favorite), menuOf(detail).findItem(R.id.action_favorite).getTitle().toString());
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		assertEquals(str(R.string.txt_RemovedFromMyFavorite), ShadowToast.getTextOfLatestToast());
		favourites = start(AttendeeListActivity.class, new Intent().putExtra("com.solnovik.confpal.c.activity.group", 2));
		// Removing the only favourite leaves the list with no rows at all.
		assertEquals(0, ((TableLayout) favourites.findViewById(R.id.attendeeListTL)).getChildCount());
	}

	@Test
	public void noteOnAPersonIsSavedAndShown() throws Exception {
		AttendeeDetailActivity detail = start(AttendeeDetailActivity.class, attendeeIntent(103));
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_note));
		// The note editor is started for a result, so its intent comes from
		// getNextStartedActivityForResult.
		Intent noteIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(NoteActivity.class.getName(), noteIntent.getComponent().getClassName());

		NoteActivity note = start(NoteActivity.class, noteIntent);
		((EditText) note.findViewById(R.id.noteBody)).setText("Ask about the booth demo");
		note.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		// The note is keyed by object id 103, type 1 and author 101, so it belongs to both the
		// person it is about and the user who wrote it.
		Note saved = Configuration.findNoteByObjectIdTypeAndUserId(103, 1, 101);
		assertNotNull(saved);
		assertEquals("Ask about the booth demo", saved.getBody());
		// Opened without a title, the editor still holds the note and saves what is typed.
		noteIntent.removeExtra("com.solnovik.confpal.c.activity.title");
		note = start(NoteActivity.class, noteIntent);
		EditText body = (EditText) note.findViewById(R.id.noteBody);
		// The editor loads the saved body for the same person and author.
		assertEquals("Ask about the booth demo", body.getText().toString());
		body.setText("Ask about the booth demo and prices");
		note.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		assertEquals("Ask about the booth demo and prices", Configuration.findNoteByObjectIdTypeAndUserId(103, 1, 101).getBody());

		// This builds a new menu on the first detail activity, which is still alive. The item
		// title therefore reflects whether a note exists when the menu is built.
		assertEquals(str(R.string.action_edit_note), menuOf(detail).findItem(R.id.action_note).getTitle().toString());
		AttendeeListActivity list = start(AttendeeListActivity.class, new Intent());
		// With no group extra, the list shows the same four rows as the all-attendees group. Index
		// 3 is the person the note was written on.
		View eveRow = ((TableLayout) list.findViewById(R.id.attendeeListTL)).getChildAt(3);
		assertEquals(View.VISIBLE, eveRow.findViewById(R.id.attendeeListNoteIV).getVisibility());
	}
}
