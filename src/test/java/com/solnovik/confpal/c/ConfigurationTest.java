/*
 * Robolectric tests for the expectations the screens place on Configuration's local database. Each
 * test starts on a freshly copied and reopened database, with user 101 and conference 1 placed in
 * BaseActivity's static fields. The tests cover conference marks, read announcements, per-user
 * interest bits, notes, unread chat counts, config lookups with their fallbacks, and the queues of
 * logs waiting to be sent.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserActivityLog;
import com.solnovik.confpal.c.model.UserLog;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the local data layer that the screens rest on, against a database made from
 * R.raw.confpal.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any open database is closed before copyDatabase runs, and the copy is opened afterwards.
        // Every test therefore works on its own fresh copy.
        Configuration.closeDb();
        Configuration.copyDatabase(app, Configuration.isDatabaseExist(app));
        Configuration.openDatabase(app);
        User user = new User();
        user.setId(101);
        // The tests rely on these static fields as the current user and conference. The log test,
        // for example, expects conference 1 on a stored log.
        BaseActivity.user = user;
        BaseActivity.conference = conference(1, "2026-05-01");
    }

    @After
    public void tearDown() {
        // The statics are cleared so that one test's user or conference cannot leak into the next.
        Configuration.closeDb();
        BaseActivity.user = null;
        BaseActivity.conference = null;
    }

    /**
     * Builds a conference from its id and start date. The name is derived from the id.
     */
    private static Conference conference(int id, String fromDate) {
        Conference conf = new Conference();
        conf.setId(id);
        conf.setName("Conf " + id);
        conf.setFromDate(fromDate);
        conf.setStatus(1);
        return conf;
    }

    @Test
    public void newConferencesStayNewUntilMarkedOldAndOnlyOneIsCurrent() {
        Configuration.saveConferences(Arrays.asList(conference(1, "2026-05-01"), conference(2, "2026-09-01")));
        // Freshly saved conferences are all new and none is current. The latest is id 2, which has
        // both the later date and the higher id.
        assertEquals(2, Configuration.findNewConferences().size());
        assertEquals(2, Configuration.findNewActiveConferences().size());
        assertNull(Configuration.findCurrentConference());
        assertEquals(2, Configuration.findLatestConference().getId());

        // Making 1 and then 2 current must leave only 2 current, with 1 listed among the other
        // conferences.
        Configuration.makeConferenceCurrent(1);
        Configuration.makeConferenceCurrent(2);
        Configuration.markAllConferencesOld();
        // With false, cleaning must keep the current mark, and marking all old must empty the new
        // list.
        Configuration.cleanConferenceData(false);
        assertEquals(2, Configuration.findCurrentConference().getId());
        assertEquals(1, Configuration.loadOtherConferences().get(0).getId());
        assertTrue(Configuration.findNewConferences().isEmpty());

        // A reload keeps the marks of known conferences; only an unknown one is new.
        Configuration.saveConferences(Arrays.asList(conference(2, "2026-09-01"), conference(3, "2027-01-01")));
        // Conference 3 is the only one not saved before. Conference 2 keeps its current mark after
        // the reload.
        assertEquals(3, Configuration.findNewConferences().get(0).getId());
        assertEquals(1, Configuration.findNewConferences().size());
        assertEquals(2, Configuration.findCurrentConference().getId());

        // The fake conference built from a name has id 0.
        assertEquals(0, Configuration.getFakeConference("ConfPal").getId());
    }

    @Test
    public void readAnnouncementsLeaveTheNewListAndStayReadAfterAReload() {
        Announcement first = new Announcement();
        first.setId(1);
        Announcement second = new Announcement();
        second.setId(2);
        List<Announcement> fromServer = Arrays.asList(first, second);
        Configuration.saveAnnouncements(fromServer);
        assertEquals(2, Configuration.loadNewAnnouncements().size());

        Configuration.markAnnouncementRead(1);
        // Saving the same two announcements again must not reset the read mark on id 1. The full
        // list still holds both.
        Configuration.saveAnnouncements(fromServer);
        List<Announcement> fresh = Configuration.loadNewAnnouncements();
        assertEquals(1, fresh.size());
        assertEquals(2, fresh.get(0).getId());
        assertEquals(2, Configuration.loadAnnouncements().size());
    }

    @Test
    public void interestBitsAreAddedAndClearedOneAtATimePerUser() {
        Session session = new Session();
        session.setId(5);
        session.setName("Keynote");
        session.setDateStr("2026-05-01");
        Configuration.saveSessions(Arrays.asList(session));

        // Interests form a bit mask. Adding 1|2 = 3, then adding 16 gives 19, and removing 2
        // leaves 17 = 1|16.
        Configuration.saveFavoriteSession(101, 5, 1 | 2);
        Configuration.saveFavoriteSession(101, 5, 16);
        Configuration.removeFavoriteSession(101, 5, 2);
        assertEquals(1 | 16, Configuration.loadSessionById(5, 101).getInterests());
        // The bits belong to user 101 only, so user 102 reads 0 for the same session.
        assertEquals(0, Configuration.loadSessionById(5, 102).getInterests());
        // Filtering by bit 16 finds the session. Bit 2 was removed, so that filter finds nothing.
        assertEquals(1, Configuration.loadSessionsForUser(101, 16).size());
        assertTrue(Configuration.loadSessionsForUser(101, 2).isEmpty());
        // Three changes to the same user and session pair must queue one unsent row, not three.
        assertEquals("the change waits for sync", 1, Configuration.loadUnsentFavoriteSessions().size());

        Configuration.saveFavoritePeople(101, 102, 1);
        Configuration.removeFavoritePeople(101, 102, 1);
        // Removing the only bit keeps the row with 0 interests, so the removal is still queued for
        // sending.
        assertEquals(0, Configuration.loadUnsentFavoritePeople().get(0).getInterests());
    }

    @Test
    public void notesAreKeptPerObjectTypeAndUserEvenWhenEmptied() {
        Configuration.saveNote("Great talk", 101, 5, 2);
        // The same object id 5 with type 2 and type 3 must hold two separate notes.
        Configuration.saveNote("Nice booth", 101, 5, 3);
        assertEquals("Great talk", Configuration.findNoteByObjectIdTypeAndUserId(5, 2, 101).getBody());
        assertEquals("Nice booth", Configuration.findNoteByObjectIdTypeAndUserId(5, 3, 101).getBody());
        assertNull(Configuration.findNoteByObjectIdTypeAndUserId(5, 2, 102));

        // Saving "" keeps the note with an empty body instead of deleting it, and it still waits
        // to be sent.
        Configuration.saveNote("", 101, 5, 2);
        assertEquals("", Configuration.findNoteByObjectIdTypeAndUserId(5, 2, 101).getBody());
        assertEquals(1, Configuration.loadUnsentNotes(2).size());
    }

    /**
     * lastMsgTimeSecs equals the id, so a higher id stands for a later last message.
     */
    private static Group group(int id, int type, int newMsgs) {
        Group group = new Group();
        group.setId(id);
        group.setName("Group " + id);
        group.setType(type);
        group.setNewMsgs(newMsgs);
        group.setLastMsgTimeSecs(id);
        return group;
    }

    private static GroupMember member(int groupId, int userId) {
        GroupMember member = new GroupMember();
        member.setGroupId(groupId);
        member.setMemberUserId(userId);
        return member;
    }

    @Test
    public void unreadChatMessagesCountOnlyTheUsersGroups() {
        Configuration.saveGroups(Arrays.asList(group(1, 2, 2), group(2, 3, 3), group(3, 2, 5)));
        Configuration.saveGroupMembers(Arrays.asList(member(1, 101), member(2, 101), member(2, 102), member(3, 103)));

        // User 101 belongs to groups 1 and 2, so the count is 2 + 3 = 5. The 5 unread messages of
        // group 3, which only user 103 belongs to, are not counted.
        assertEquals(5, Configuration.getNewMsgCount());
        assertTrue(Configuration.userIsMemberOfGroup(101, 2) != null);
        assertNull(Configuration.userIsMemberOfGroup(101, 3));
        // Two of the three groups are expected here.
        assertEquals(2, Configuration.loadChatGroups().size());
        // Latest first: the one-to-one chat (group 2), which shows the other user.
        assertEquals(102, Configuration.loadChatConversations(101).get(0).getUserId());
    }

    @Test
    public void configLookupsFallBackToFalseNullAndMinusOne() {
        // "1" must read as true, while "0" and a missing key read as false.
        Map<String, String> configs = new HashMap<String, String>();
        configs.put("supportMessaging", "1");
        configs.put("hideMyTab", "0");
        configs.put("loginPrompt", "Welcome");
        configs.put("titleColor", "0x336699");
        Configuration.saveConfigs(configs);

        assertTrue(Configuration.findBoolConfigByKey("supportMessaging"));
        assertFalse(Configuration.findBoolConfigByKey("hideMyTab"));
        assertFalse(Configuration.findBoolConfigByKey("appRequireLogin"));
        assertEquals("Welcome", Configuration.findStringConfigByKey("loginPrompt"));
        assertNull(Configuration.findStringConfigByKey("ipServer"));
        // The hex text "0x336699" must parse to that number. A missing int key gives -1, and a
        // missing string key gives null.
        assertEquals(0x336699, Configuration.findIntConfigByKey("titleColor"));
        assertEquals(-1, Configuration.findIntConfigByKey("tabBarColor"));

        // Cleaning with false must drop the stored configs.
        Configuration.cleanConferenceData(false);
        assertNull(Configuration.findStringConfigByKey("loginPrompt"));
    }

    @Test
    public void logRecordsAreKeptUntilSent() {
        Configuration.logAction("login", "101", "os=x");
        // logAction is called with three arguments and with four.
        Configuration.logAction("session detail", "5", "Keynote", "os=x");
        Configuration.activityLogAction("sessioncheckin", 5);
        // Cleaning with true must keep logs that are not sent yet.
        Configuration.cleanConferenceData(true);

        List<UserLog> logs = Configuration.loadUnsentLogs();
        assertEquals(2, logs.size());
        // The first log carries user 101. The second carries conference 1, the one set in setUp.
        assertEquals(101, logs.get(0).getUserId());
        assertEquals(1, logs.get(1).getConferenceId());
        // Marking only the first log as sent leaves the other one queued.
        Configuration.markLogsSent(logs.subList(0, 1));
        assertEquals(1, Configuration.loadUnsentLogs().size());

        // Activity logs are kept in a separate queue, and marking all of them sent empties it.
        List<UserActivityLog> activities = Configuration.loadUnsentActivityLogs();
        assertEquals("sessioncheckin", activities.get(0).getActivityName());
        Configuration.markActivityLogsSent(activities);
        assertTrue(Configuration.loadUnsentActivityLogs().isEmpty());
    }
}
