/*
 * Builds a scrollable table of the attendees in one group, picked by intent extras and filtered by
 * an optional search string, and lets the user join or leave a member group. onCreate reads the
 * group, member group id, name and description from the intent and works out objectId. onResume
 * then calls showList, which queries Configuration.loadAttendees with group, objectId and search
 * and inflates one clickable row per attendee. The options menu's search view writes the search
 * field and calls showList again. Join, leave and chat items follow the user's membership, and a
 * successful join or leave through DataLoader redraws both the menu and the list.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

/**
 * Lists the people of one attendee group: all attendees, speakers, my favourites, a member group
 * or a badge. The list can be searched, and a tap opens the attendee's detail. A member group can
 * also be joined, left and chatted with.
 */
public class AttendeeListActivity extends BaseActivity {
    /**
     * Tag for the Log.e call made when a join or leave request fails.
     */
    public static final String LOG_PREFIX_CONFPAL = "AttendeeListActivity";

    /**
     * Stays null if initialize returned false, and onResume checks that so showList never runs
     * without its views.
     */
    private TableLayout table = null;
    private TextView tipTV = null;
    /**
     * Which kind of people list this is; it sets the loadAttendees query, the tip text, the search
     * hint and whether the group menu items appear.
     */
    private int group = Constants.I_ATTENDEE_GROUP_ALL_ATTENDEES;
    /**
     * The member group id for group 6, the badge id (sent as the category extra) for group 7.
     */
    private int objectId = 0;
    /**
     * -1 when the intent carries no member group; used for membership, chat group lookup and the
     * join or leave request.
     */
    private int memberGroupId = -1;
    /**
     * Not shown on this screen; the name and description are forwarded to LoginActivity under the
     * same keys onCreate reads.
     */
    private String groupName = null;
    private String groupDesc = null;
    /**
     * Trimmed search text, where empty means no filter; showList also uses its length to choose
     * the tip.
     */
    private String search = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False means an anonymous user was sent to login and this screen is already finishing.
        if (!super.initialize(savedInstanceState, R.layout.attendee_list2, -1)) {
            return;
        }

        // MyActivity's favourite-people row sends paramForMy 1 and no group.
        group = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.group",
                paramForMy == Constants.YES_FOR_MY ? Constants.I_ATTENDEE_GROUP_FAVORITES : Constants.I_ATTENDEE_GROUP_ALL_ATTENDEES);
        memberGroupId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
        groupName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_name");
        groupDesc = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_desc");
        // Member groups are keyed by the member group extra, and every other group by the category
        // extra, which defaults to 0 when absent.
        if (group == Constants.I_ATTENDEE_MEMBER_GROUPS) {
            objectId = memberGroupId;
        } else {
            objectId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.category", 0);
        }

        if (actionBar != null) {
            // A title passed in by the caller wins over the generic attendees label.
            actionBar.setTitle(paramTitle != null ? paramTitle : I18nUtil.getStr(this, R.string.txt_Attendees));
        }

        table = (TableLayout) findViewById(R.id.attendeeListTL);
        tipTV = (TextView) findViewById(R.id.tipTV);
    }

    /**
     * Rebuilds the rows from the local data. An empty favourites list shows the favourites intro,
     * and a member group shows its description above the people.
     */
    private void showList() {
        // showList runs on every resume, search and join or leave, so old rows must go first or
        // they would pile up.
        table.removeAllViews();
        List<Attendee> list = Configuration.loadAttendees(group, objectId, search);

        // The tip is hidden by default and the branches are tried in order, so at most one shows.
        // An empty favourites list with no search shows the intro, but the same list with the
        // search "ann" falls through to the not-found text. A member group with a description
        // shows that description even when a search finds nobody.
        tipTV.setVisibility(View.GONE);
        if (group == Constants.I_ATTENDEE_GROUP_FAVORITES && list.size() == 0 && search.length() == 0) {
            tipTV.setText(StringUtil.myTrim(Configuration.findStringConfigByKey("MyFavoritePeopleIntro")));
            tipTV.setVisibility(View.VISIBLE);
        } else if (group == Constants.I_ATTENDEE_MEMBER_GROUPS && StringUtil.isNotEmpty(groupDesc)) {
            tipTV.setText(groupDesc);
            tipTV.setVisibility(View.VISIBLE);
        } else if (list.size() == 0 && search.length() > 0) {
            tipTV.setText(I18nUtil.getStr(this, R.string.txt_NonexistedAttendee));
            tipTV.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {
            final Attendee attendee = list.get(i);
            // Inflated with table as parent but not attached, so the row gets the table's layout
            // params and is added explicitly at the end of the loop.
            View row = inflater.inflate(R.layout.attendee_list_line, table, false);

            ((TextView) row.findViewById(R.id.attendeeListTV)).setText(getUserNameCredentials(attendee));
            ((TextView) row.findViewById(R.id.attendeeListTitleTV)).setText(getUserTitles(attendee));
            // Any people interest above 0 counts as a favourite.
            row.findViewById(R.id.attendeeListStarIV).setVisibility(attendee.getInterests() > 0 ? View.VISIBLE : View.GONE);
            // People notes are saved under the attendee's user id.
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(attendee.getUserId(),
                    Constants.NOTE_TYPE_OBJ_PEOPLE, user.getId());
            ImageView noteIV = (ImageView) row.findViewById(R.id.attendeeListNoteIV);
            // The note icon appears only when a note exists and its body is not empty.
            noteIV.setVisibility(note != null && StringUtil.isNotEmpty(note.getBody()) ? View.VISIBLE : View.GONE);

            CustomNetworkImageView photoIV = (CustomNetworkImageView) row.findViewById(R.id.attendeeListIV);
            if (StringUtil.isNotEmpty(attendee.getPhoto())) {
                // The photo URL is built from the user id and the conference id, and the stored
                // photo value, the unknown placeholder and the fixed list size are passed with it.
                DataLoader.sGetNetworkImage(
                        Constants.URL_PREFIX_FILE_USERPHOTO + attendee.getUserId() + "&confid=" + conference.getId(),
                        photoIV, R.drawable.unknown, attendee.getPhoto(),
                        Constants.ATTENDEE_LIST_PHOTO_WIDTH, Constants.ATTENDEE_LIST_PHOTO_HEIGHT);
            } else {
                // With no photo value no request is made, and the row shows only the unknown
                // placeholder.
                photoIV.setDefaultImageResId(R.drawable.unknown);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The whole attendee object travels in the extra, which compiles only because
                    // Attendee is Serializable or Parcelable.
                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                    intent.setClass(AttendeeListActivity.this, AttendeeDetailActivity.class);
                    startActivity(intent);
                }
            });
            table.addView(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is built here, so favourites and notes changed on the detail screen show on return.
        if (table != null) {
            showList();
        }
    }

    private boolean isMember() {
        // Ids of 0 or below are anonymous users and are never members; otherwise a non-null local
        // lookup means membership.
        return user.getId() > 0 && Configuration.userIsMemberOfGroup(user.getId(), memberGroupId) != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.attendeelist_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The hint tells the user what the search covers: speakers, people in a group, or all
        // attendees.
        if (group == Constants.I_ATTENDEE_GROUP_SPEAKERS) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_speakers));
        } else if (group == Constants.I_ATTENDEE_MEMBER_GROUPS || group == Constants.I_ATTENDEE_BADGE_GROUPS) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_attendees_in_group));
        } else {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_attendees));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting trims the text, so a blank submit clears the filter and is not
                // logged.
                search = s.trim();
                if (search.length() > 0) {
                    // The group number is logged as text together with the query and device info.
                    Configuration.logAction(Constants.LOG_ATTENDEE_SEARCH, "" + group, search, getDeviceInfo());
                }
                showList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the field shows the whole group again.
                if (s.length() == 0 && search.length() > 0) {
                    search = "";
                    showList();
                }
                return true;
            }
        });

        // Join, leave and group chat belong to member groups only.
        if (group == Constants.I_ATTENDEE_MEMBER_GROUPS) {
            // Worked out each time the menu is built, so invalidateOptionsMenu after a join or
            // leave swaps these items.
            boolean member = isMember();
            menu.findItem(R.id.action_join_group).setVisible(!member);
            menu.findItem(R.id.action_leave_group).setVisible(member);
            // Chat needs both membership and a chat group known locally for this member group.
            menu.findItem(R.id.action_chat_with_group).setVisible(member && Configuration.loadChatGroup(memberGroupId) != null);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_join_group) {
            joinOrLeaveGroup(Constants.GROUP_ACTION_JOIN_GROUP);
            return true;
        } else if (id == R.id.action_leave_group) {
            joinOrLeaveGroup(Constants.GROUP_ACTION_LEAVE_GROUP);
            return true;
        } else if (id == R.id.action_chat_with_group) {
            // Looked up again at tap time; if the chat group is gone, the tap does nothing but is
            // still reported as handled.
            Group chatGroup = Configuration.loadChatGroup(memberGroupId);
            if (chatGroup != null) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.name", chatGroup.getName());
                intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", chatGroup.getMsgboardId());
                intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroup.getId());
                // The chat group's since value goes on as the chat screen's sync time.
                intent.putExtra("com.solnovik.confpal.c.activity.sync_time", chatGroup.getSince());
                intent.setClass(this, ChatMsgActivity.class);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An anonymous user is sent to login, which returns here through the redirectJoinGroup
     * redirect. An invitation-only group cannot be joined from the app.
     */
    private void joinOrLeaveGroup(final String action) {
        // Same anonymous test as isMember: a user id of 0 or below.
        if (user.getId() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToJoinGroup));
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    // The redirect name, group name, description and member group id go to the
                    // login screen so the join can pick up again after login.
                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJoinGroup");
                    intent.putExtra("com.solnovik.confpal.c.activity.group_name", groupName);
                    intent.putExtra("com.solnovik.confpal.c.activity.group_desc", groupDesc);
                    intent.putExtra("com.solnovik.confpal.c.activity.member_group", memberGroupId);
                    intent.setClass(AttendeeListActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            builder.show();
            // Nothing is sent for an anonymous user; the dialog's button is the only way on.
            return;
        }

        // Only joins are blocked by the invitation-only policy, and leaving still goes to the
        // server. A group missing from local data is not blocked here.
        Group memberGroup = Configuration.findGroupById(memberGroupId);
        if (Constants.GROUP_ACTION_JOIN_GROUP.equals(action) && memberGroup != null
                && memberGroup.getEnrollmentPolicy() == Constants.INVITATION_ONLY) {
            showSimpleDialog(I18nUtil.getStr(this, R.string.txt_GroupIsInvitationOnly));
            return;
        }

        // The request is asynchronous, so the toast, menu and list change only when a listener
        // runs later.
        DataLoader.sJoinOrLeaveGroup(memberGroupId, user.getId(), action, new Response.Listener<SimpleResult>() {
            @Override
            public void onResponse(SimpleResult result) {
                // A result code of 0 means success. Any other code, or a null result, shows the
                // server's message, or a generic unsuccessful text when there is none.
                if (result != null && result.getResult() == 0) {
                    Toast.makeText(AttendeeListActivity.this, I18nUtil.getStr(AttendeeListActivity.this,
                            Constants.GROUP_ACTION_JOIN_GROUP.equals(action) ? R.string.txt_TIPS_JOINED_GROUP
                                    : R.string.txt_TIPS_LEFT_GROUP), Toast.LENGTH_LONG).show();
                    // Rebuilds the menu so join and leave swap, then redraws the list from local
                    // data.
                    invalidateOptionsMenu();
                    showList();
                } else {
                    showSimpleDialog(result != null && result.getMessage() != null ? result.getMessage()
                            : I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is logged with the action and shown as a no-network dialog,
                // and the menu and list stay as they were.
                Log.e(LOG_PREFIX_CONFPAL, "group " + action + " failed: " + error);
                showSimpleDialog(I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_NO_NETWORK));
            }
        });
    }
}
