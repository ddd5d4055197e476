/*
 * Shows the logged-in user's contacts or connection requests as rows of a table, rebuilt from the
 * local store by showList. onCreate reads the tab from the intent and sets the title to match.
 * onResume draws the stored list at once, then asks the server for a fresh copy and draws again
 * when the reply arrives, so rows appear without waiting on the network. The search text is set
 * from the action-bar SearchView in onCreateOptionsMenu and read by showList on every redraw.
 * Tapping a row opens AttendeeDetailActivity for the other person.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logged-in user's contacts (tabParam absent, 0 or -1), incoming connection requests
 * (tabParam 1) or outgoing ones (tabParam 2). A tap opens the other person's detail, where an
 * incoming request can be accepted or ignored.
 */
public class ContactListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ContactListActivity";

    /**
     * Values of the tabParam intent extra; any other value, including the default 0, shows the
     * contacts.
     */
    private static final int TAB_INCOMING = 1;
    private static final int TAB_OUTGOING = 2;

    private TableLayout table = null;
    private TextView tipTV = null;
    private int tabParam = 0;
    /**
     * Current filter text; "" shows every row. It is trimmed on submit and reset when the query
     * box is emptied.
     */
    private String search = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set just below according to the tab rather than from a fixed string id.
        super.initialize(savedInstanceState, R.layout.contact_list, -1);

        // A missing extra gives 0, which is the contacts tab.
        tabParam = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.tabParam", 0);
        if (actionBar != null) {
            int titleId = R.string.txt_Contacts;
            if (tabParam == TAB_INCOMING) {
                titleId = R.string.txt_IncomingRequests;
            } else if (tabParam == TAB_OUTGOING) {
                titleId = R.string.txt_OutgoingRequests;
            }
            actionBar.setTitle(I18nUtil.getStr(this, titleId));
        }

        table = (TableLayout) findViewById(R.id.contactListTL);
        tipTV = (TextView) findViewById(R.id.contactListTipTV);
    }

    @Override
    public void onResume() {
        super.onResume();
        showList();

        // The server copy is fetched on every visit, then the list is drawn again from the store.
        if (user.getId() > 0) {
            // The reply itself is not used; showList reads the lists from Configuration again.
            Response.Listener<List> listener = new Response.Listener<List>() {
                @Override
                public void onResponse(List response) {
                    showList();
                }
            };
            // A failed load leaves the list already drawn from the store on screen.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
            // Both request tabs load the same connection-request data; showList then picks the
            // incoming or outgoing part.
            if (tabParam == TAB_INCOMING || tabParam == TAB_OUTGOING) {
                DataLoader.sloadConnRequest(user.getId(), listener, errorListener);
            } else {
                DataLoader.sloadContact(user.getId(), listener, errorListener);
            }
        }
    }

    /**
     * Each row is the other person of the contact or request. The search keeps the people whose
     * name or organization contains the text, ignoring case.
     */
    private void showList() {
        // Clearing first lets showList be called many times (resume, server reply, search) without
        // piling up rows.
        table.removeAllViews();
        tipTV.setVisibility(View.GONE);
        // Without a login there is nothing to load, so only the login tip shows.
        if (user.getId() <= 0) {
            tipTV.setText(I18nUtil.getStr(this, R.string.contactNoLogin));
            tipTV.setVisibility(View.VISIBLE);
            return;
        }

        // people and userIds are parallel: userIds.get(i) is the other person's id for row i, used
        // for the photo URL and the attendee lookup.
        List<User> people = new ArrayList<User>();
        List<Integer> userIds = new ArrayList<Integer>();
        String intro;
        if (tabParam == TAB_INCOMING || tabParam == TAB_OUTGOING) {
            List<ConnRequest> requests = tabParam == TAB_INCOMING
                    ? Configuration.loadConnectionRequestsForUser(user.getId())
                    : Configuration.loadOutgoingConnectionRequestsForUser(user.getId());
            // A null request list is treated as empty.
            if (requests != null) {
                for (ConnRequest request : requests) {
                    people.add(request);
                    // For incoming requests the other person is the sender, for outgoing ones the
                    // receiver.
                    userIds.add(tabParam == TAB_INCOMING ? request.getFromUserId() : request.getToUserId());
                }
            }
            // A configured intro text wins; the built-in string is used only when the config value
            // is empty.
            intro = Configuration.findStringConfigByKey(tabParam == TAB_INCOMING
                    ? "IncomingConnectionRequestsIntro" : "OutgoingConnectionRequestsIntro");
            if (StringUtil.isEmpty(intro)) {
                intro = I18nUtil.getStr(this, R.string.contactNoConnRequest);
            }
        } else {
            for (Contact contact : Configuration.loadContactsForUser(user.getId())) {
                people.add(contact);
                userIds.add(contact.getContactUserId());
            }
            intro = Configuration.findStringConfigByKey("MyContactsIntro");
            if (StringUtil.isEmpty(intro)) {
                intro = I18nUtil.getStr(this, R.string.contactNoContact);
            }
        }

        // The tip depends on the unfiltered list, so a search that matches nothing shows an empty
        // table with no tip.
        if (people.size() == 0) {
            tipTV.setText(intro);
            tipTV.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Matching is a case-insensitive substring test on name or organizations; for example
        // "ann" matches the name "Joanna" or the organization "Annex Ltd".
        String lowerSearch = search.toLowerCase();
        for (int i = 0; i < people.size(); i++) {
            User person = people.get(i);
            // Declared final so each row's click listener keeps its own id.
            final int otherUserId = userIds.get(i);
            String name = getUserNameCredentials(person);
            String orgs = getUserTitles(person);
            if (lowerSearch.length() > 0 && !name.toLowerCase().contains(lowerSearch)
                    && !orgs.toLowerCase().contains(lowerSearch)) {
                continue;
            }

            View row = inflater.inflate(R.layout.contact_list_line, table, false);
            ((TextView) row.findViewById(R.id.contactListTV)).setText(name);
            ((TextView) row.findViewById(R.id.contactListOrgTV)).setText(orgs);
            CustomNetworkImageView photoIV = (CustomNetworkImageView) row.findViewById(R.id.contactListIV);
            if (StringUtil.isNotEmpty(person.getPhoto())) {
                // The photo URL is built from the other person's user id and the current
                // conference id; rows without a photo get the placeholder.
                DataLoader.sGetNetworkImage(
                        Constants.URL_PREFIX_FILE_USERPHOTO + otherUserId + "&confid=" + conference.getId(),
                        photoIV, R.drawable.unknown, person.getPhoto(),
                        Constants.ATTENDEE_LIST_PHOTO_WIDTH, Constants.ATTENDEE_LIST_PHOTO_HEIGHT);
            } else {
                photoIV.setDefaultImageResId(R.drawable.unknown);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // People who left the conference have no attendee record and open nothing.
                    Attendee attendee = Configuration.loadAttendeeByUserId(otherUserId, user.getId());
                    if (attendee == null) {
                        showSimpleDialog(I18nUtil.getStr(ContactListActivity.this, R.string.txt_NonexistedAttendee));
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                    intent.setClass(ContactListActivity.this, AttendeeDetailActivity.class);
                    startActivity(intent);
                }
            });
            table.addView(row);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search hint follows the same tab choice as the title.
        getMenuInflater().inflate(R.menu.contactlist_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        int hintId = R.string.action_search_contacts;
        if (tabParam == TAB_INCOMING) {
            hintId = R.string.action_search_incoming_connections;
        } else if (tabParam == TAB_OUTGOING) {
            hintId = R.string.action_search_outgoing_connections;
        }
        searchView.setQueryHint(I18nUtil.getStr(this, hintId));
        // Only a submitted query filters the list; typing alone does not redraw.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search = s.trim();
                showList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Emptying the box drops an active filter and redraws; if no filter was active,
                // nothing is redrawn.
                if (s.length() == 0 && search.length() > 0) {
                    search = "";
                    showList();
                }
                return true;
            }
        });
        return true;
    }
}
