/*
 * Robolectric tests feed data-only Firebase messages to the app's messaging service and check the
 * notification each posts: its title, count and the intent its tap starts. setUp resets the app,
 * loads the conference, signs in user 101, grants the notification permission and starts the
 * service. push turns alternating key and value strings into the message data. Posting can follow
 * a reload from the server, so posted waits for the notification before reading it. Each test
 * looks up the id it expects, such as 101 for announcements and 100 for connection requests.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.RemoteMessage;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.firebase.MyFirebaseMessagingService;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: each data payload posts its notification, whose tap opens the matching screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Started once per test in setUp; every push goes through it.
	 */
	private MyFirebaseMessagingService service;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(101);
		// Granted so that posting is allowed on API levels that require this runtime permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// The shadow of this manager is where posted notifications are looked up by id.
		nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * keyValues must have an even length, keys at even indexes. For example, push("a", "1", "b",
	 * "2") sends {a=1, b=2}. A repeated key keeps its last value.
	 */
	private void push(String... keyValues) {
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		service.onMessageReceived(new RemoteMessage.Builder("confpal@fcm").setData(data).build());
	}

	/** The notification once it is posted (the app reloads from the server first). */
	private Notification posted(final int id) throws Exception {
		TestServer.waitFor("notification " + id, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(nm).getNotification(id) != null;
			}
		});
		// Read again after the condition holds, so the returned notification is the one that
		// satisfied it.
		return shadowOf(nm).getNotification(id);
	}

	private static Intent tapped(Notification n) {
		// The saved intent of the content PendingIntent is what a tap on the notification would
		// start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static String title(Notification n) {
		// String.valueOf turns a missing title into the text "null" instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	// job 80: announcements of the current conference are counted and open the announcements; others are dropped
	@Test
	public void announcementOpensAnnouncements() throws Exception {
		// confId 2 is not the loaded conference, so no notification is posted.
		push("notificationType", "announcement", "confId", "2", "messageTitle", "Elsewhere", "messageBody", "Not ours");
		assertNull(shadowOf(nm).getNotification(101));

		push("notificationType", "announcement", "confId", "1", "messageTitle", "Room change", "messageBody", "Keynote moved");
		Notification n = posted(101);
		assertEquals(I18nUtil.getStr(service, R.string.txt_NewAnnouncements), title(n));
		// With two unread announcements, the notification shows the generic new-announcements
		// title and carries the count.
		assertEquals(2, n.number);
		assertEquals(AnnouncementActivity.class.getName(), tapped(n).getComponent().getClassName());

		// After announcement 1 is marked read and the earlier notification cleared, the next one
		// shows the message's own title and body instead of the count title.
		Configuration.markAnnouncementRead(1);
		nm.cancelAll();
		push("notificationType", "announcement", "confId", "1", "messageTitle", "Room change", "messageBody", "Keynote moved");
		n = posted(101);
		assertEquals("Room change", title(n));
		assertEquals("Keynote moved", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	// job 80: a connection request to me opens the sender's profile; one to someone else shows nothing
	@Test
	public void connectionRequestOpensSender() throws Exception {
		// This request is addressed to user 102, not the signed-in user 101, so it posts nothing;
		// only the next push does.
		push("notificationType", "connRequest", "confId", "1", "fromUserId", "104", "toUserId", "102", "messageBody", "Hi");
		push("notificationType", "connRequest", "confId", "1", "fromUserId", "104", "toUserId", "101",
				"messageBody", "Nice to meet you at the keynote!");
		Notification n = posted(100);
		assertTrue(title(n), title(n).contains("Dan"));
		Intent open = tapped(n);
		assertEquals(AttendeeDetailActivity.class.getName(), open.getComponent().getClassName());
		// The notification id itself is passed as noticeId.
		assertEquals(100, open.getIntExtra("com.solnovik.confpal.c.activity.noticeId", 0));
		assertEquals(104, ((Attendee) open.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());

		// Cat's phone sends Ann a request: its notification replaces Dan's, and its tap opens Cat.
		TestServer.call("/wssendconnreq.do?confid=1&fmuserid=105&touserid=101&action=req&msg=Hello");
		push("notificationType", "connRequest", "confId", "1", "fromUserId", "105", "toUserId", "101", "messageBody", "Hello");
		TestServer.waitFor("Cat's request", () -> title(shadowOf(nm).getNotification(100)).contains("Cat"));
		open = tapped(shadowOf(nm).getNotification(100));
		assertEquals(105, ((Attendee) open.getSerializableExtra("com.solnovik.confpal.c.activity.attendee")).getUserId());
	}

	/**
	 * Waits until ref holds a value, then returns it. An error listener that also sets ref ends
	 * the wait too, so callers check which kind of value arrived.
	 */
	private static <T> T await(String what, final AtomicReference<T> ref) throws Exception {
		TestServer.waitFor(what, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ref.get() != null;
			}
		});
		return ref.get();
	}

	// job 80: a one-to-one chat message opens that conversation, named after the sender
	@Test
	public void chatMessageOpensConversation() throws Exception {
		// Receives either the success result or the VolleyError, so one wait covers both outcomes.
		final AtomicReference<Object> done = new AtomicReference<Object>();
		Response.ErrorListener fail = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				done.set(error);
			}
		};
		// Eve writes to Dan from her phone
		BaseActivity.user = Configuration.findUserById(103);
		final AtomicReference<Group> chat = new AtomicReference<Group>();
		// Creates the one-to-one chat between users 103 and 104 on the server; the group it
		// returns supplies the ids for sending.
		DataLoader.sCreateOneOnOneChat(103, 104, new Response.Listener<Group>() {
			@Override
			public void onResponse(Group g) {
				chat.set(g);
			}
		}, fail);
		Group g = await("chat", chat);
		DataLoader.sSendChatMessage(g.getId(), g.getMsgboardId(), "See you at booth 101", new Response.Listener<List>() {
			@Override
			public void onResponse(List sent) {
				done.set(sent);
			}
		}, fail);
		// The instanceof check tells a successful send (a List) from a VolleyError.
		assertTrue(await("sent", done) instanceof List);

		// Dan's app knows his chats, then the push arrives
		BaseActivity.user = Configuration.findUserById(104);
		// Cleared so the next wait is for the chat groups, not the earlier send result.
		done.set(null);
		// Loads user 104's chat groups, so the app knows the group when the push arrives.
		DataLoader.sloadChatGroups(104, new Response.Listener<List>() {
			@Override
			public void onResponse(List groups) {
				done.set(groups);
			}
		}, fail);
		await("groups", done);
		// The group id is sent as text, since every message data value is a string.
		push("notificationType", "chat", "confId", "1", "fromUserId", "103", "chatGroupId", "" + g.getId(),
				"messageBody", "See you at booth 101");
		Notification n = posted(103);
		assertTrue(title(n), title(n).contains("Eve"));
		Intent open = tapped(n);
		assertEquals(ChatMsgActivity.class.getName(), open.getComponent().getClassName());
		// The tap opens the conversation by its chat group id and message board id.
		assertEquals(g.getId(), open.getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", 0));
		assertEquals(g.getMsgboardId(), open.getIntExtra("com.solnovik.confpal.c.activity.msgboard_id", 0));
	}

	// job 80: a meeting booked with my team opens the team's meetings
	@Test
	public void meetingOpensTeamMeetings() throws Exception {
		push("notificationType", "meeting", "confId", "1", "fromUserId", "104", "messageTitle", "New meeting",
				"messageBody", "Dan booked 10:00");
		Intent open = tapped(posted(104));
		assertEquals(MyMeetingActivity.class.getName(), open.getComponent().getClassName());
		// The meeting screen opens in its exhibitor-staff mode.
		assertTrue(open.getBooleanExtra("com.solnovik.confpal.c.activity.exhibitorstaff", false));
	}
}
