/*
 * Exercises the chat screens under Robolectric: starting a one-to-one chat from a person's detail
 * screen, the chat list's unread counts, and a group conversation with recall, report and member
 * removal. It also covers opening chat images full screen. Chat activities are built through open,
 * which keeps each controller so leaveChatScreens can pause them after the test. Messages are sent
 * by typing and clicking send, then rows polls the adapter until the text appears. Several tests
 * switch BaseActivity.user between steps to see the same board as another member. The static
 * helpers start, str, texts, waitForToast and attendeeIntent come from AttendeesTest.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.AttendeesTest.attendeeIntent;
import static com.solnovik.confpal.c.activity.AttendeesTest.start;
import static com.solnovik.confpal.c.activity.AttendeesTest.str;
import static com.solnovik.confpal.c.activity.AttendeesTest.texts;
import static com.solnovik.confpal.c.activity.AttendeesTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.ChatMessages;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 59-62: one-to-one chat, the chat list with unread counts, a conversation, chat images full screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Chat screens refresh on a timer while in front; they are paused (as when left) after each test. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void signInAsAnn() throws Exception {
		// This is the same reset and sign-in as AttendeesTest, so each test begins with user 101
		// as the viewer.
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
		BaseActivity.user = Configuration.findUserById(101);
	}

	@After
	public void leaveChatScreens() {
		// Controllers are paused in the order they were opened. Activities built with
		// AttendeesTest.start are not tracked and are never paused.
		for (ActivityController<?> c : opened) {
			c.pause();
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Unlike AttendeesTest.start, this keeps the controller in opened so leaveChatScreens can
		// pause it.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	private ChatMsgActivity openLounge() {
		// Chat group 1 is the board of member group 1, the lounge.
		return open(ChatMsgActivity.class, new Intent().putExtra("com.solnovik.confpal.c.activity.chat_group_id", 1));
	}

	/** The visible texts of each row of the conversation, once a row holds text. */
	private static List<List<String>> rows(final ChatMsgActivity chat, final String text) throws InterruptedException {
		final ListView list = (ListView) chat.findViewById(R.id.chatMsgListView);
		final List<List<String>> rows = new ArrayList<List<String>>();
		// This polls until the text appears inside the rows' nested texts. While polling, it
		// rebuilds row views only when the adapter's messages differ from the last build.
		TestServer.waitFor("chat row " + text, new BooleanSupplier() {
			// drawn starts as null, so the first poll always builds the rows.
			private Object drawn = null;

			@Override
			public boolean getAsBoolean() {
				// Rows are drawn again (which fetches photos) only when the messages changed.
				List<Object> now = new ArrayList<Object>();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					ChatMessages m = (ChatMessages) list.getAdapter().getItem(i);
					// The fingerprint includes the deleting user's id, so a recall or removal
					// changes it even when the body stays the same.
					now.add(m.getId() + m.getBody() + m.getDeletedByUserId());
				}
				if (!now.equals(drawn)) {
					drawn = now;
					rows.clear();
					for (int i = 0; i < list.getAdapter().getCount(); i++) {
						// getView with a null convertView inflates a fresh row, so texts reads
						// that row whatever the ListView has laid out itself.
						rows.add(texts(list.getAdapter().getView(i, null, list)));
					}
				}
				// Matching uses the nested list's toString, so the text may be part of a longer
				// row text.
				return rows.toString().contains(text);
			}
		});
		// Once waitFor returns, these are the rows from the last build, which contain the text.
		return rows;
	}

	private static void send(ChatMsgActivity chat, String text) throws InterruptedException {
		((EditText) chat.findViewById(R.id.chatMessageBody)).setText(text);
		// The click sends what is in the body field. The call below blocks until the text shows in
		// a row, so callers may rely on it being on the board.
		chat.findViewById(R.id.sendChatMessageBtn).performClick();
		rows(chat, text);
	}

	/** Long-presses the last row holding text and picks the context menu item whose title is given. */
	private static void longPressAndPick(ChatMsgActivity chat, String text, int itemTitle) throws InterruptedException {
		List<List<String>> rows = rows(chat, text);
		int position = -1;
		for (int i = 0; i < rows.size(); i++) {
			// The last matching index is kept, so a repeated text picks the newest row.
			position = rows.get(i).toString().contains(text) ? i : position;
		}
		ListView list = (ListView) chat.findViewById(R.id.chatMsgListView);
		shadowOf(list).populateItems();
		list.setSelection(position);
		// The list is populated, scrolled to the row, then populated again. This makes the row a
		// laid-out child, found at its position minus the first visible position.
		shadowOf(list).populateItems();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		row.performLongClick();
		// The long press shows the context menu as an AlertDialog whose list items are the titles.
		// The item is picked by index of its title, not by a fixed position.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(items.getAdapter().getItem(i)));
		}
		assertTrue(titles.toString(), titles.contains(str(itemTitle)));
		shadowOf(items).performItemClick(titles.indexOf(str(itemTitle)));
	}

	@Test
	public void startAOneToOneChatFromAPersonAndSend() throws Exception {
		AttendeeDetailActivity dan = start(AttendeeDetailActivity.class, attendeeIntent(104));
		dan.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat));
		// The chat screen is started through the application after a delay, so the wait watches
		// the application's queue rather than the detail activity's.
		TestServer.waitFor("chat screen", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatMsgActivity.class.getName(), next.getComponent().getClassName());
		// The one-to-one chat takes the other person's name, which is also shown as the action bar
		// title.
		assertEquals("Dan Dole", next.getStringExtra("com.solnovik.confpal.c.activity.name"));

		ChatMsgActivity chat = open(ChatMsgActivity.class, next);
		assertEquals("Dan Dole", chat.getSupportActionBar().getTitle().toString());
		send(chat, "Hi Dan, coffee later?");
		// Dan sees it on the left, from Ann.
		BaseActivity.user = Configuration.findUserById(104);
		ChatMsgActivity danChat = open(ChatMsgActivity.class, next);
		List<List<String>> rows = rows(danChat, "Hi Dan, coffee later?");
		// Only others' messages begin with the sender's name, so the last row starting with it
		// shows the message as received.
		assertTrue(rows.toString(), rows.get(rows.size() - 1).get(0).startsWith("Ann Archer"));
	}

	@Test
	public void chatListShowsUnreadCountsUntilTheConversationIsRead() throws Exception {
		// User 102 posts in the lounge, so user 101 has an unread message there.
		BaseActivity.user = Configuration.findUserById(102);
		send(openLounge(), "Lunch is served in hall B");
		BaseActivity.user = Configuration.findUserById(101);

		AttendeeGroupActivity groups = start(AttendeeGroupActivity.class, new Intent());
		ListView menu = (ListView) groups.findViewById(R.id.attendeeGroupView);
		final View chatRow = shadowOf(menu).findItemContainingText(str(R.string.txt_ActiveChatList));
		// The chat-list row's count badge turns visible only once counts arrive, so the test waits
		// for it.
		TestServer.waitFor("unread badge", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return chatRow.findViewById(R.id.txt_Counts).getVisibility() == View.VISIBLE;
			}
		});
		shadowOf(menu).clickFirstItemContainingText(str(R.string.txt_ActiveChatList));
		Intent next = shadowOf(groups).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());

		ChatListActivity chats = open(ChatListActivity.class, next);
		ListView list = (ListView) chats.findViewById(R.id.chatListView);
		View lounge = shadowOf(list).findItemContainingText("Summit Lounge");
		TextView unread = (TextView) lounge.findViewById(R.id.txt_NewMsgs);
		assertEquals(View.VISIBLE, unread.getVisibility());
		// The count text is trimmed before parseInt. A non-numeric text would throw and fail the
		// test.
		assertTrue(unread.getText().toString(), Integer.parseInt(unread.getText().toString().trim()) > 0);

		shadowOf(list).clickFirstItemContainingText("Summit Lounge");
		Intent open = shadowOf(chats).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("com.solnovik.confpal.c.activity.chat_group_id", 0));
		open(ChatMsgActivity.class, open);
		TestServer.waitFor("lounge read", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Opening the conversation clears the group's new-message count, which is polled
				// in Configuration until it reaches 0.
				return Configuration.loadChatGroup(1).getNewMsgs() == 0;
			}
		});

		// A new list started from the same intent hides the badge (GONE) once the count is 0.
		chats = open(ChatListActivity.class, next);
		lounge = shadowOf((ListView) chats.findViewById(R.id.chatListView)).findItemContainingText("Summit Lounge");
		assertEquals(View.GONE, lounge.findViewById(R.id.txt_NewMsgs).getVisibility());
	}

	@Test
	public void conversationShowsOthersLeftMineRightAndRecallsReports() throws Exception {
		ChatMsgActivity chat = openLounge();
		List<List<String>> rows = rows(chat, "Welcome to the lounge!");
		// Others' messages carry their name with the time, mine only the time.
		assertEquals("Welcome to the lounge!", rows.get(0).get(1));
		assertTrue(rows.get(0).get(0).startsWith("Bob Baker"));

		send(chat, "Where is room 2?");
		rows = rows(chat, "Where is room 2?");
		// The own message's first text does not start with the own name.
		assertTrue(rows.toString(), !rows.get(rows.size() - 1).get(0).startsWith("Ann Archer"));
		longPressAndPick(chat, "Where is room 2?", R.string.action_recall);
		waitForToast(str(R.string.txt_messageRecalled));
		// After a recall, the row shows the removed-message text in place of the body.
		rows(chat, str(R.string.txt_removedMessage));

		// Reporting someone else's message is offered in the same context menu and confirmed by a
		// toast.
		longPressAndPick(chat, "Welcome to the lounge!", R.string.action_report);
		waitForToast(str(R.string.txt_messageReported));
	}

	@Test
	public void groupManagerRemovesAMemberAndTheirMessages() throws Exception {
		// User 103 joins member group 1 first and then posts in its chat.
		BaseActivity.user = Configuration.findUserById(103);
		AttendeeListActivity group = start(AttendeeListActivity.class, new Intent()
				.putExtra("com.solnovik.confpal.c.activity.group", 6).putExtra("com.solnovik.confpal.c.activity.member_group", 1));
		group.onOptionsItemSelected(new RoboMenuItem(R.id.action_join_group));
		waitForToast(str(R.string.txt_TIPS_JOINED_GROUP));
		send(openLounge(), "Visit booth 12 for a free gadget");

		// User 102 finds the remove-message-and-user item in the context menu for the other
		// member's message.
		BaseActivity.user = Configuration.findUserById(102);
		ChatMsgActivity chat = openLounge();
		longPressAndPick(chat, "Visit booth 12 for a free gadget", R.string.action_remove_msg_and_user);
		waitForToast(str(R.string.txt_userRemoved));
		TestServer.waitFor("message removed", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				for (ChatMessages m : Configuration.loadChatMessages(1)) {
					// The message stays on the board but carries 102 as the user who deleted it.
					if ("Visit booth 12 for a free gadget".equals(m.getBody()) && m.getDeletedByUserId() == 102) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void chatImagesOpenFullScreenInBoardOrder() throws Exception {
		// Chat images are enabled through a config value before the chat is opened.
		Configuration.saveConfigs(Collections.singletonMap("supportImagesInChat", "1"));
		ChatMsgActivity chat = openLounge();
		rows(chat, "Welcome to the lounge!");
		final ListView list = (ListView) chat.findViewById(R.id.chatMsgListView);
		// Two images are sent one after another. Each waits until the adapter has grown by exactly
		// one message, so the two end up as the last two rows.
		for (int i = 0; i < 2; i++) {
			final int before = list.getAdapter().getCount();
			chat.findViewById(R.id.addChatImage).performClick();
			Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
			Uri picked = Uri.parse("content://media/external/images/media/" + (i + 1));
			// The picked Uri is served with the 1x1 PNG, so the activity can read the image bytes
			// from the content resolver.
			shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
			// This answers the gallery pick as the system would, with RESULT_OK and the Uri as
			// data.
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			TestServer.waitFor("image message", new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return list.getAdapter().getCount() == before + 1;
				}
			});
		}
		int first = list.getAdapter().getCount() - 2;
		ChatMessages firstImage = (ChatMessages) list.getAdapter().getItem(first);
		ChatMessages secondImage = (ChatMessages) list.getAdapter().getItem(first + 1);
		// An image message's body is an img tag wrapping the stored image name.
		assertTrue(firstImage.getBody(), firstImage.getBody().startsWith("<img src='"));

		shadowOf(list).performItemClick(first);
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), next.getComponent().getClassName());
		FullImageActivity full = start(FullImageActivity.class, next);
		ViewPager pager = (ViewPager) full.findViewById(R.id.fullImageViewPager);
		// The pager opens on the tapped image, which need not be page 0.
		int current = pager.getCurrentItem();
		// The tapped image, then the later one, and nothing after it.
		assertEquals(current + 2, pager.getAdapter().getCount());
		// Page arguments hold the bare image name. Rewrapping it in the tag must reproduce the
		// message body exactly.
		assertEquals(firstImage.getBody(), "<img src='" + imageName(pager, current) + "'>");
		assertEquals(secondImage.getBody(), "<img src='" + imageName(pager, current + 1) + "'>");
		// Each page keeps its picture once laid out.
		for (int i = 0; i < pager.getChildCount(); i++) {
			final ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.fullImageIV);
			// The wait needs a bitmap to arrive first. The relayout and the 100 ms idle then check
			// that the bitmap is not lost when the page is laid out again.
			TestServer.waitFor("picture " + i, () -> picture(image) != null);
			image.requestLayout();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertNotNull(picture(image));
		}
	}

	private static Bitmap picture(ImageView image) {
		// This yields null for an empty ImageView or a non-bitmap drawable.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	private static String imageName(ViewPager pager, int page) {
		// The cast expects the pager's adapter to be a FragmentPagerAdapter. The name is read from
		// the arguments of the fragment getItem returns for that page.
		return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getArguments()
				.getString("com.solnovik.confpal.c.activity.imagename");
	}

	/** A 1x1 PNG, as a gallery would hand over. */
	private static byte[] png() {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect on the bytes.
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
