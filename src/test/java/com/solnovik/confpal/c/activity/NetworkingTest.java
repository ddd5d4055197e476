/*
 * Robolectric tests of connection requests between seeded attendees, with user 101 signed in by
 * default; a test switches BaseActivity.user to act as the other side. The server answers in the
 * background, so the helpers poll. dialogMessage waits for the result dialog, reads its message
 * and dismisses it. contactList opens one tab of ContactListActivity and waits until a name
 * appears or disappears, and tap clicks that name's row and returns the intent it started. Tab 0
 * lists contacts, tab 1 incoming requests and tab 2 outgoing ones. Starting screens, attendee
 * intents, menus and row names come from AttendeesTest's helpers.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.AttendeesTest.attendeeIntent;
import static com.solnovik.confpal.c.activity.AttendeesTest.menuOf;
import static com.solnovik.confpal.c.activity.AttendeesTest.rowNames;
import static com.solnovik.confpal.c.activity.AttendeesTest.start;
import static com.solnovik.confpal.c.activity.AttendeesTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.Attendee;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 54-58: connection requests (BizCard), accept/ignore, export, share on X, my contacts and requests. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

	/**
	 * A fresh app, the conference in the static BaseActivity.conference, and user 101 as the
	 * static BaseActivity.user before each test.
	 */
	@Before
	public void signInAsAnn() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(101);
	}

	/** Waits for the result dialog the base class shows and gives its message. */
	private static String dialogMessage() throws InterruptedException {
		// Polls until the latest dialog is showing. The message is read before the positive click,
		// which dismisses the dialog. The looper is then idled so dismissal handlers finish before
		// the test goes on.
		TestServer.waitFor("result dialog", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	/** The names on one tab of the contact list, once they show the one looked for (or no longer show it). */
	private static TableLayout contactList(int tabParam, final String name, final boolean shown) throws InterruptedException {
		// Starts a new list on each call. With shown false the wait lasts until the name is gone,
		// which lets a test see a request leave a tab.
		ContactListActivity list = start(ContactListActivity.class,
				new Intent().putExtra("com.solnovik.confpal.c.activity.tabParam", tabParam));
		final TableLayout table = (TableLayout) list.findViewById(R.id.contactListTL);
		TestServer.waitFor(name + " on tab " + tabParam, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return rowNames(table).contains(name) == shown;
			}
		});
		return table;
	}

	/** Taps the row of that name and gives the started intent. */
	private static Intent tap(TableLayout table, String name) {
		// The row index is the name's index in rowNames, so rowNames must list names in child
		// order.
		table.getChildAt(rowNames(table).indexOf(name)).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void businessCardSendsARequestWithTheMessage() throws Exception {
		AttendeeDetailActivity eve = start(AttendeeDetailActivity.class, attendeeIntent(103));
		// Attendee 103 is not yet connected, so connect is offered and leads to BizCardActivity,
		// which is then started with that intent.
		assertTrue(menuOf(eve).findItem(R.id.action_connect_as_contact).isVisible());
		eve.onOptionsItemSelected(new RoboMenuItem(R.id.action_connect_as_contact));
		Intent next = shadowOf(eve).getNextStartedActivity();
		assertEquals(BizCardActivity.class.getName(), next.getComponent().getClassName());

		BizCardActivity card = start(BizCardActivity.class, next);
		((EditText) card.findViewById(R.id.bizCardMsg)).setText("Can I see the new device?");
		// Sending must report success in a dialog and finish the card screen.
		card.findViewById(R.id.bizCardSend).performClick();
		assertEquals("Your request was sent to Eve Evans", dialogMessage());
		assertTrue(card.isFinishing());
		// Ann's outgoing requests hold it.
		contactList(2, "Eve Evans", true);
		// Reopened after the request, the page shows the sent message with a real time in its
		// title and no longer offers connect.
		AttendeeDetailActivity again = start(AttendeeDetailActivity.class, attendeeIntent(103));
		assertEquals(View.VISIBLE, again.findViewById(R.id.contactMessageLL).getVisibility());
		String sentAt = ((TextView) again.findViewById(R.id.contactMessageTitleTV)).getText().toString();
		assertFalse(sentAt, sentAt.contains("null time"));
		assertFalse(menuOf(again).findItem(R.id.action_connect_as_contact).isVisible());

		// Eve sees the request with its message, and can answer it.
		BaseActivity.user = Configuration.findUserById(103);
		// Signed in as 103, the request appears on the incoming tab and opens with its message and
		// the accept and ignore buttons.
		AttendeeDetailActivity ann = start(AttendeeDetailActivity.class, tap(contactList(1, "Ann Archer", true), "Ann Archer"));
		assertEquals("Can I see the new device?", ((TextView) ann.findViewById(R.id.contactMessageTV)).getText().toString());
		assertEquals(View.VISIBLE, ann.findViewById(R.id.contactActionLL).getVisibility());
	}

	@Test
	public void directConnectAfterAScanMakesAContactAtOnce() throws Exception {
		BaseActivity.user = Configuration.findUserById(104);
		AttendeeDetailActivity eve = start(AttendeeDetailActivity.class,
				attendeeIntent(103).putExtra("com.solnovik.confpal.c.activity.directContacted", true));
		eve.onOptionsItemSelected(new RoboMenuItem(R.id.action_connect_as_contact));
		assertEquals("You are now connected with Eve Evans", dialogMessage());
		contactList(0, "Eve Evans", true);
	}

	@Test
	public void acceptingAnIncomingRequestMakesAContact() throws Exception {
		// Home fetches requests and contacts after login: Dan's page offers his request, Bob's the export.
		HomeTest.home();
		TestServer.settle();
		assertEquals(View.VISIBLE, start(AttendeeDetailActivity.class, attendeeIntent(104)).findViewById(R.id.contactActionLL).getVisibility());
		assertTrue(menuOf(start(AttendeeDetailActivity.class, attendeeIntent(102))).findItem(R.id.action_export_contact).isVisible());
		// The incoming row opens the attendee page with the Attendee extra of user 104.
		Intent next = tap(contactList(1, "Dan Dole", true), "Dan Dole");
		assertEquals(104, ((Attendee) next.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());

		AttendeeDetailActivity dan = start(AttendeeDetailActivity.class, next);
		assertEquals("Nice to meet you at the keynote!", ((TextView) dan.findViewById(R.id.contactMessageTV)).getText().toString());
		String receivedAt = ((TextView) dan.findViewById(R.id.contactMessageTitleTV)).getText().toString();
		assertFalse(receivedAt, receivedAt.contains("null time"));
		assertFalse(menuOf(dan).findItem(R.id.action_connect_as_contact).isVisible());
		// Accepting moves 104 from the incoming tab to the contacts tab and stores the contact
		// locally.
		dan.findViewById(R.id.connRequestAcceptBtn).performClick();
		assertEquals("You are now connected with Dan Dole", dialogMessage());

		contactList(0, "Dan Dole", true);
		contactList(1, "Dan Dole", false);
		assertTrue(Configuration.attendeeIsAContact(104, 101));
	}

	@Test
	public void ignoringARequestDropsIt() throws Exception {
		// Bob sends Dan a card, and Dan ignores it.
		BaseActivity.user = Configuration.findUserById(102);
		// BizCardActivity accepts the same attendee intent as the detail page. Sending with an
		// empty message must still work.
		BizCardActivity card = start(BizCardActivity.class, attendeeIntent(104));
		card.findViewById(R.id.bizCardSend).performClick();
		assertEquals("Your request was sent to Dan Dole", dialogMessage());

		BaseActivity.user = Configuration.findUserById(104);
		// Signed in as 104, ignoring the request removes it from the incoming tab and creates no
		// contact.
		AttendeeDetailActivity bob = start(AttendeeDetailActivity.class, tap(contactList(1, "Bob Baker", true), "Bob Baker"));
		bob.findViewById(R.id.connRequestIgnoreBtn).performClick();
		assertEquals("Request ignored", dialogMessage());
		contactList(1, "Bob Baker", false);
		assertFalse(Configuration.attendeeIsAContact(102, 104));
	}

	@Test
	public void myContactsListAndSearchOpenAContact() throws Exception {
		Intent next = tap(contactList(0, "Bob Baker", true), "Bob Baker");
		assertEquals(AttendeeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(102, ((Attendee) next.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());

		// A User with no fields set counts as signed out here, so the list shows the no-login tip.
		BaseActivity.user = new com.solnovik.confpal.c.model.User();
		ContactListActivity anonymous = start(ContactListActivity.class, new Intent());
		assertEquals(str(R.string.contactNoLogin), ((TextView) anonymous.findViewById(R.id.contactListTipTV)).getText().toString());
	}

	// Real bitmaps, so only a downloaded photo decodes.
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void exportAContactWritesItToTheAddressBook() throws Exception {
		// Waits for the contacts tab to list 102, so the page counts 102 as a contact and offers
		// export.
		contactList(0, "Bob Baker", true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		AttendeeDetailActivity bob = start(AttendeeDetailActivity.class, attendeeIntent(102));
		assertTrue(menuOf(bob).findItem(R.id.action_export_contact).isVisible());
		bob.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_contact));
		// Confirms the export, idles the looper, then waits for the done dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.btn_done), dialogMessage());

		// Robolectric records the batch sent to the contacts authority. The first operation
		// inserts the raw contact, and the later ones refer back to its result. Resolving them
		// against a result URI ending in 7 shows the back reference: RAW_CONTACT_ID becomes 7.
		List<ContentProviderOperation> ops = shadowOf(bob.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
		ContentProviderResult[] raw = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7")) };
		ContentValues name = ops.get(1).resolveValueBackReferences(raw, 1);
		assertEquals(7L, (long) name.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
		assertEquals("Bob Baker", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME) + " "
				+ name.getAsString(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
		List<String> values = new ArrayList<String>();
		// Operations 2 to 4 (end index 5 is exclusive) carry the note, the company and the phone
		// in DATA1.
		for (ContentProviderOperation op : ops.subList(2, 5)) {
			values.add(op.resolveValueBackReferences(raw, 1).getAsString(ContactsContract.Data.DATA1));
		}
		assertEquals("[Added at ConfPal Summit 2026, Bolt Software, 555-0102]", values.toString());

		// Dan, who has no phone number, adds a photo; where every attendee counts as a contact, his
		// export takes the photo along.
		TestServer.call("/wsuserprofile.do?userid=104&data=" + URLEncoder.encode("{\"photo\":\"badge.png\"}", "UTF-8"));
		try {
			// allUsersAsContacts makes 104 exportable without a connection. settle lets the photo
			// download finish, so a photo row is the last operation of the batch.
			Configuration.saveConfigs(Collections.singletonMap("allUsersAsContacts", "1"));
			AttendeeDetailActivity dan = start(AttendeeDetailActivity.class, attendeeIntent(104));
			TestServer.settle();
			assertTrue(menuOf(dan).findItem(R.id.action_export_contact).isVisible());
			dan.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_contact));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(str(R.string.btn_done), dialogMessage());
			ops = shadowOf(dan.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
			assertEquals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
					ops.get(ops.size() - 1).resolveValueBackReferences(raw, 1).getAsString(ContactsContract.Data.MIMETYPE));
		} finally {
			TestServer.call("/wsuserprofile.do?userid=104&data=" + URLEncoder.encode("{\"photo\":\"\"}", "UTF-8"));
		}
	}

	@Test
	public void shareAPersonOnX() throws Exception {
		AttendeeDetailActivity bob = start(AttendeeDetailActivity.class, attendeeIntent(102));
		assertTrue(menuOf(bob).findItem(R.id.action_share_on_twitter).isVisible());
		bob.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_on_twitter));
		// The share intent is started in the background, so the test peeks without consuming until
		// an ACTION_SEND appears, then takes it.
		TestServer.waitFor("share intent", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return i != null && Intent.ACTION_SEND.equals(i.getAction());
			}
		});
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share targets the X app package, and its text starts with the person's name and the
		// conference name.
		assertEquals("com.twitter.android", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Meet Bob Baker at ConfPal Summit 2026"));
		// Dan has no X share function.
		assertFalse(menuOf(start(AttendeeDetailActivity.class, attendeeIntent(104))).findItem(R.id.action_share_on_twitter).isVisible());
	}
}
