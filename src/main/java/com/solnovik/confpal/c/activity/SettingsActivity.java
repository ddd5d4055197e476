/*
 * Builds a list of setting rows from the logged-in attendee and the conference configuration, then
 * reacts to taps on them. onCreate fills the parallel rowKinds and rowLabels lists through addRow,
 * SettingsAdapter draws one row per entry, and a tap passes that row's kind to onClickRow. A
 * preference row flips one bit of prefValue, sends the whole word to the server and redraws the
 * list. An action row opens the profile or password screen, or logs out and returns to
 * HomeActivity.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's settings: the attendee preferences (listed, can be contacted, can be
 * chatted with, and check-in / RSVP when the conference names them), then the profile, password
 * change and log out.
 */
public class SettingsActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "SettingsActivity";

    /**
     * The action rows use negative codes so that they never equal a preference bit; getView tells
     * the two kinds apart by sign, and onClickRow sends every non-ROW code to the toggle branch.
     */
    private static final int ROW_PROFILE = -1;
    private static final int ROW_CHANGE_PASSWORD = -2;
    private static final int ROW_LOGOUT = -3;

    private ListView listView = null;
    private SettingsAdapter adapter = null;
    private Attendee attendee = null;
    /**
     * A local copy of the attendee's flag word from getDirectoryOptout. onClickRow changes it and
     * isOn reads it; it stays 0 when no attendee was loaded.
     */
    private int prefValue = 0;
    /**
     * A preference row holds its AS_* bit; the other rows hold a ROW_* code.
     */
    private List<Integer> rowKinds = new ArrayList<Integer>();
    /**
     * Each row's label sits at the same index as its kind in rowKinds. addRow is the only place
     * either list grows, which keeps the two aligned.
     */
    private List<String> rowLabels = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.settings, -1);

        if (actionBar != null) {
            actionBar.setTitle(paramTitle != null ? paramTitle : I18nUtil.getStr(this, R.string.txt_Settings));
        }

        // An id below 1 is the anonymous user, who gets no preference rows and no action rows, so
        // the list stays empty.
        if (user.getId() > 0) {
            attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
        }
        // Preference rows exist only when an attendee was found, so the toggle branch of
        // onClickRow can use attendee without a null check.
        if (attendee != null) {
            prefValue = attendee.getDirectoryOptout();
            addRow(Constants.AS_SHOW_ME_ON_ATTENDEE_LIST, I18nUtil.getStr(this, R.string.txt_ShowMeOnAttendeeList));
            addRow(Constants.AS_CAN_CONTACT_ME, I18nUtil.getStr(this, R.string.txt_AllowContact));
            addRow(Constants.AS_CAN_CHAT_WITH_ME, I18nUtil.getStr(this, R.string.txt_AllowChat));
            String checkinLabel = Configuration.findStringConfigByKey("checkinSettingLabel");
            // The check-in and RSVP rows appear only when the configuration gives a non-empty
            // label, and that label is also the row's text.
            if (StringUtil.isNotEmpty(checkinLabel)) {
                addRow(Constants.AS_CHECKED_IN, checkinLabel);
            }
            String rsvpLabel = Configuration.findStringConfigByKey("rsvpSettingLabel");
            if (StringUtil.isNotEmpty(rsvpLabel)) {
                addRow(Constants.AS_RSVP, rsvpLabel);
            }
        }
        if (user.getId() > 0) {
            addRow(ROW_PROFILE, I18nUtil.getStr(this, R.string.txt_ViewEditProfile));
            addRow(ROW_CHANGE_PASSWORD, I18nUtil.getStr(this, R.string.txt_ChangePassword));
            addRow(ROW_LOGOUT, I18nUtil.getStr(this, R.string.txt_LogOut));
        }

        listView = (ListView) findViewById(R.id.settingsList);
        adapter = new SettingsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes rowKinds directly, because rows are added in display order
                // and never reordered.
                onClickRow(rowKinds.get(position));
            }
        });
    }

    private void addRow(int kind, String label) {
        rowKinds.add(kind);
        rowLabels.add(label);
    }

    /**
     * Bits 1, 2 and 4 are opt-outs, so their switch is on while the bit is clear; check-in (256)
     * and RSVP (512) are on while the bit is set.
     */
    private boolean isOn(int bit) {
        // Example: prefValue 257 has bits 1 and 256 set, so the bit-1 switch shows off, the bit-2
        // switch shows on and the check-in switch shows on.
        boolean set = (prefValue & bit) != 0;
        return bit == Constants.AS_CHECKED_IN || bit == Constants.AS_RSVP ? set : !set;
    }

    private void onClickRow(int kind) {
        Intent intent = new Intent();
        if (kind == ROW_PROFILE) {
            Configuration.logAction(Constants.LOG_SETTINGS_PROFILE_CLICK, "" + user.getId(), "", getDeviceInfo());
            intent.setClass(this, ProfileActivity.class);
            startActivity(intent);
        } else if (kind == ROW_CHANGE_PASSWORD) {
            Configuration.logAction(Constants.LOG_SETTINGS_CHANGE_PWD_CLICK, "" + user.getId(), "", getDeviceInfo());
            intent.setClass(this, ChangePasswordActivity.class);
            startActivity(intent);
        } else if (kind == ROW_LOGOUT) {
            // logoutClick logs the click itself.
            logoutClick();
            // With CLEAR_TOP, a HomeActivity already on the back stack is brought forward and the
            // screens above it are removed. finish closes this screen in either case.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The whole flag word is sent, so the other preferences are kept.
            prefValue = prefValue ^ kind;
            // Example: with prefValue 5 (bits 1 and 4 set), tapping the bit-4 row gives 5 ^ 4 = 1,
            // and the server receives 1.
            DataLoader.sSendUserPreference(conference.getId(), attendee.getAttendeeId(), user.getId(), prefValue);
            Configuration.logAction(Constants.LOG_SETTINGS_PREFERENCE_CHANGED, "" + kind, "" + prefValue, getDeviceInfo());
            // Redrawing reruns getView, which reads every switch state from the new prefValue.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            finish();
            return true;
        }
        // Any other item is handled by BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    private class SettingsAdapter extends BaseAdapter {

        public int getCount() {
            return rowKinds.size();
        }

        public Object getItem(int position) {
            return rowLabels.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.listview_item_with_choice, parent, false);
            ((TextView) convertView.findViewById(R.id.settingsTV)).setText(rowLabels.get(position));
            CompoundButton switchButton = (CompoundButton) convertView.findViewById(R.id.switchButton);
            int kind = rowKinds.get(position);
            // Action rows have negative kinds and hide the switch, which leaves the row as a plain
            // tappable label.
            if (kind > 0) {
                switchButton.setChecked(isOn(kind));
            } else {
                switchButton.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
