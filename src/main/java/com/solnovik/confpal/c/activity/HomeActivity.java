/*
 * Home screen of the conference app: it turns the current conference's data into one flat list of
 * rows (separators, TOC entries, misc items, info desks and fixed action rows) held in `datas`,
 * shows them through the inner adapter, and sends each tap to another screen according to the
 * row's section code and, for TOC rows, its type. On start it either keeps the current conference
 * and lets a pull-to-refresh gesture force a full reload, or picks a conference, clears the old
 * data, downloads the new data and restarts itself with FLAG_ACTIVITY_CLEAR_TOP. The share rows
 * fetch a message over Volley and are answered through callback methods that are looked up by
 * reflection and cached in static fields. PDF entries are downloaded once into the data root and
 * then reopened from that file.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.ui.PullToRefreshBase;
import com.solnovik.confpal.c.ui.PullToRefreshListView;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uses fields inherited from BaseActivity (user, conference, mSP, actionBar, thisIntent,
 * loadingDialog and the ad fields), so onCreate calls initialize before any of them are read.
 */
public class HomeActivity extends BaseActivity {
    public final static String LOG_PREFIX_CONFPAL = "HomeActivity";

    /**
     * Section codes tagged on each row through setBmSection; display, onClickItem and
     * fillDataToView compare bmSection against these values, and -1 marks a separator row that
     * only shows a heading and is otherwise ignored.
     */
    public final static int BMSECTION_SEPARATOR = -1;
    /**
     * Every TOC row, including the synthetic "My QR code" row, carries this section; the TOC's own
     * type then chooses the action and the icon.
     */
    public final static int BMSECTION_TOC = 1;
    public final static int BMSECTION_MISC_ITEM = 2;
    public final static int BMSECTION_ANNOUNCEMENTS = 3;
    public final static int BMSECTION_OTHER_CONFERENCES = 4;
    public final static int BMSECTION_FIND_PEOPLE_NEARBY = 5;
    public final static int BMSECTION_SWITCH_ORGANIZATION = 6;
    /**
     * Codes above 100 sit on the same getBmSection scale as the small codes, so each value must
     * stay distinct from every other constant here or two kinds of row would be handled as one.
     */
    public final static int BMSECTION_INFODESK = 101;
    public final static int BMSECTION_GENERAL_SURVEY = 102;
    public final static int BMSECTION_SHARE_ON_TWITTER = 120;
    public final static int BMSECTION_SHARE_ON_FACEBOOK = 121;
    public final static int BMSECTION_ABOUT = 110;
    public final static int BMSECTION_QRCODE = 112;

    /**
     * Sent as the "type" extra whenever the web content refers to a bundled asset file, for
     * example the banner, the logo or the app icon.
     */
    public final static int EXT_WITH_LOCAL_PIC = 100;
    /**
     * TOC type given to the synthetic "My QR code" row built in display; onClickItem and
     * fillDataToView match it like a real TOC type.
     */
    public final static int EXT_QRCODE = -987;

    /**
     * The inner ListView of the pull-to-refresh wrapper; the click listener and the adapter are
     * attached to this view, not to the wrapper.
     */
    private ListView homeTocListView = null;
    private PullToRefreshListView homeTocListViewPull = null;
    private HomeTocLVAdapter adapter = null;
    /**
     * Rows in display order. display fills it, the adapter reads it at bind time, and onClickItem
     * uses the clicked position as a direct index, so every row must be added here before the
     * adapter is built.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();

    /**
     * Held in a field, not a local, so that onDestroy can dismiss it if the activity goes away
     * while a forced reload is still running.
     */
    private ProgressDialog confLoadingDialog;

    /**
     * Starts as the greeting shown in the action bar; the check-in/RSVP path later reuses it to
     * hold the confirmation dialog title.
     */
    private String title = "";

    // Keep this ID so we do not have to search for it again:
    private int generalSurveyId = 0;

    /**
     * Runs the whole start-up path: base setup, list and back-key dialog, then either the
     * current-conference branch (which ends in its own return) or the conference selection and
     * download further down.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base setup reports failure nothing else is prepared, so the list, the back-key
        // dialog and the refresh listener stay unset for this instance.
        boolean ok = super.initialize(savedInstanceState, R.layout.home, R.string.title_home);
        if (!ok) {
            return;
        }

        // The greeting includes the first name only when a user is logged in (id above 0);
        // otherwise the title set by initialize stays.
        if (user != null && user.getId() > 0 && actionBar != null) {
            title = I18nUtil.getStr(this, R.string.title_home) + ", " + user.getFirstName();
            actionBar.setTitle(title);
        }
        // Makes onCreateOptionsMenu run again, so the menu shows login or settings for the user
        // state known now.
        invalidateOptionsMenu();

        homeTocListViewPull = (PullToRefreshListView) findViewById(R.id.homeTocView);
        // The wrapper owns the pull gesture; clicks and the adapter belong to the refreshable
        // ListView it contains.
        homeTocListView = homeTocListViewPull.getRefreshableView();
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }

        };
        homeTocListView.setOnItemClickListener(listener);

        // Fills `datas` on the first call only; later calls, for example from onResume, find the
        // list non-empty and change nothing.
        display();

        mSP.getBoolean("kAnnouncementsLoaded", false);
        Configuration.loadNewAnnouncements();

        // A launcher that sets this extra to true gets the home advertisement dialog right away;
        // without the extra the default false skips it.
        if (thisIntent != null && thisIntent.getBooleanExtra
                ("com.solnovik.confpal.c.activity.displayHomeAd", false)) {
            showAdBase(Constants.dialogIdForAd);
        }

        // Built once here and shown by onBackPressed; OK ends the whole process with
        // System.exit(0), while Cancel only closes the dialog.
        backKeyAlert = new AlertDialog.Builder(this);
        backKeyAlert.setTitle("");
        backKeyAlert.setMessage(String.format(I18nUtil.getStr(this, R.string.txt_SureToQuit),
                ConfForApp.APP_CONF_NAME));
        backKeyAlert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        backKeyAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });

        // A stored flag that keeps the connection-request and contact loads from repeating on
        // every start; it is written as true before the loads begin.
        boolean connRequestsLoaded = mSP.getBoolean("kConnRequestsLoaded", false);
        Log.i(LOG_PREFIX_CONFPAL, "kConnRequestsLoaded: " + connRequestsLoaded);

        // A current conference (non-null, id not 0) takes this branch, which always ends in a
        // return, so the conference selection and download below run only when there is no current
        // conference.
        if (conference != null && conference.getId() != 0) {
            if (user != null && user.getId() > 0) {
                // When new conferences are found the user is sent through the switch flow, and the
                // connection data is not loaded on this start.
                if (Configuration.findNewConferences().size() > 0) {
                    switchToANewConference(this);
                } else if (!connRequestsLoaded) {
                    // The flag is saved before the loads are queued, so if a load fails it is not
                    // retried on the next start.
                    mSP.edit().putBoolean("kConnRequestsLoaded", true).apply();
                    DataLoader.sloadConnRequest(user.getId(), null, null);
                    DataLoader.sloadContact(user.getId(), null, null);
                    // A null result here returns from onCreate before the pull-to-refresh listener
                    // is attached, so on this launch pulling the list does nothing.
                    if (Configuration.loadConnectionRequestsForUser(user.getId()) == null) {
                        return;
                    }
                }
            }

            // Reload all conference data (while still set as current conf).

            final AlertDialog.Builder reloadConfirm = new AlertDialog.Builder(this);
            // The builder is final so both button listeners and the refresh listener can reach it;
            // one builder serves every pull.
            reloadConfirm.setTitle(I18nUtil.getStr(this, R.string.txt_ReloadDataFromServer));
            reloadConfirm.setMessage(I18nUtil.getStr(this, R.string.txt_ReloadDataFromServer_TIPS));
            reloadConfirm.setPositiveButton(I18nUtil.getStr(this, R.string.btn_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Not cancelable, so the user cannot act on the list while the local data is
                    // being cleared and reloaded; failure paths dismiss it, and onDestroy
                    // dismisses it when this instance is destroyed.
                    confLoadingDialog = getNewLoadingDialog();
                    confLoadingDialog.setCancelable(false);
                    confLoadingDialog.show();

                    // Local conference data is cleared before the download starts, so if the
                    // download fails the list still shows what it built earlier, but the stored
                    // data is gone until a later load succeeds.
                    Configuration.cleanConferenceData(false);

                    // Force loading all tables:
                    int forceLoad = 1;
                    // Sends the stored data version together with forceLoad 1; the first-load path
                    // below sends 0 for both.
                    DataLoader.sloadCurrentConferenceData(conference, conference.getCid(),
                            conference.getDataVersion(),
                            forceLoad,
                            new Response.Listener<Conference>() {
                                @Override
                                public void onResponse(Conference response) {
                                    // A non-null conference means the reload succeeded; the home
                                    // screen is relaunched with CLEAR_TOP so a new instance builds
                                    // its rows from the fresh data.
                                    if (response != null) {
                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setClass(HomeActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                    } else {
                                        confLoadingDialog.dismiss();
                                        showSimpleDialog(I18nUtil.getStr(HomeActivity.this,
                                                R.string.txt_TIPS_NO_NETWORK));
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    confLoadingDialog.dismiss();
                                    showSimpleDialog(I18nUtil.getStr(HomeActivity.this,
                                            R.string.txt_TIPS_NO_NETWORK));
                                }
                            });
                }
            });
            reloadConfirm.setNegativeButton(I18nUtil.getStr(this, R.string.btn_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // A pull only asks for confirmation; resetHeader returns the header to its resting
            // state at once, whatever the user answers.
            homeTocListViewPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadConfirm.show();
                    homeTocListViewPull.resetHeader();
                }

            });

            return;
        }

        // Selection rules: with exactly one stored conference the latest one becomes current;
        // otherwise exactly one new active conference is taken; more than one opens a chooser over
        // the new ones; with none new but several stored a chooser over all of them opens. For
        // example, 3 stored and 0 new opens the all-conferences chooser and returns.
        List<Conference> confs = Configuration.findAllConferences();
        Conference conf = null;

        if (confs.size() == 1) {
            conf = Configuration.findLatestConference();
            if (conf != null) {
                Configuration.makeConferenceCurrent(conf.getId());
                Configuration.markAllConferencesOld();
            }
        } else {
            List<Conference> newConfs = Configuration.findNewActiveConferences();
            // Both null and empty lists fall through to the next checks; with 0 stored conferences
            // nothing matches and conf stays null.
            if (newConfs != null && newConfs.size() == 1) {
                conf = newConfs.get(0);
                Configuration.makeConferenceCurrent(conf.getId());
                Configuration.markAllConferencesOld();
            } else if (newConfs != null && newConfs.size() > 1) {
                // A null builder leaves the chooser unshown and falls through to the loading step
                // with conf still null.
                AlertDialog.Builder builder = getChooseAConferenceAlert(HomeActivity.this, newConfs, Constants.NEW_ACTIVE_CONFERENCE_LIST);
                if (builder != null) {
                    builder.show();
                    return;
                }
            } else if (confs.size() > 1) {
                AlertDialog.Builder builder = getChooseAConferenceAlert(HomeActivity.this,
                        confs, Constants.ALL_CONFERENCE_LIST);
                if (builder != null) {
                    builder.show();
                    return;
                }
            }
        }

        // Local and final so the download callbacks can dismiss it; each success and failure path
        // below dismisses it.
        final ProgressDialog loadingDialog = getNewLoadingDialog();
        loadingDialog.show();

        // Clean up the previous conference data:
        Configuration.cleanConferenceData(false);
        // Mark the new conference as the current one:
        if (conf != null) {
            Configuration.makeConferenceCurrent(conf.getId());
        }
        // The inherited conference field now holds the chosen conference, or null when none was
        // chosen.
        conference = conf;

        // re-set user id:
        logoutClick();
        // Calls getId and setId on user without a null check, so this path needs initialize to
        // have set user; the id is reset to the local placeholder after logout.
        user.setId(Constants.LOCAL_USER_ID);

        if (conf != null) {
            // First download for the chosen conference with data version 0 and forceLoad 0; with
            // conf null nothing is fetched and the loading dialog stays on screen.
            DataLoader.sloadCurrentConferenceData(conf, conf.getCid(), 0, 0,
                    new Response.Listener<Conference>() {
                        @Override
                        public void onResponse(Conference response) {
                            if (response != null) {
                                loadingDialog.dismiss();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(HomeActivity.this, HomeActivity.class);
                                startActivity(intent);
                                // Runs after the relaunch is requested, so the conferences are
                                // marked old only once the download has succeeded.
                                Configuration.markAllConferencesOld();
                            } else {
                                loadingDialog.dismiss();
                                showSimpleDialog(I18nUtil.getStr(HomeActivity.this,
                                        R.string.txt_TIPS_NO_NETWORK));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();
                            showSimpleDialog(I18nUtil.getStr(HomeActivity.this,
                                    R.string.txt_TIPS_NO_NETWORK));
                        }
                    });
        }
    }

    /**
     * Skips all list work without a current conference, because display reads the conference name
     * for its first row.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (conference == null || conference.getId() == 0) {
            return;
        }
        currentRadioId = R.id.radioHome;
        // display changes nothing once the rows exist; notifyDataSetChanged rebinds the visible
        // rows, and binding the announcements row reloads the new-announcement count, so the badge
        // is current after returning from another screen.
        display();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the rows in a fixed order: conference name and TOC entries, Social, Utilities, More
     * information, Other events, and About last.
     */
    private void display() {
        if (datas == null) {
            return;
        }

        // The rows are built once per instance; a change in settings or data shows only after the
        // activity is recreated, which is why several paths restart it with CLEAR_TOP.
        if (datas.size() == 0) {
            // Add data:
            List<TOC> tocs = Configuration.loadToc();
            // The first row, index 0, is always a separator carrying the conference name.
            datas.add(BaseModel.getSeperator(conference.getName()));
            if (tocs.size() > 0) {
                datas.addAll(tocs);
            }

            List misc = Configuration.loadMiscItems();


            // Counts misc items whose summary is exactly "social"; the count only decides whether
            // the Social heading is shown. For example, summaries ["social", "info"] give a count
            // of 1.
            int count = 0;
            for (int i = 0; i < misc.size(); i++) {
                MiscItem item = (MiscItem) misc.get(i);
                if (item.getSummary().contentEquals("social")) {
                    count++;
                }
            }
            // Social section, shown if connection or sharing is enabled or there is a social misc item:
            if (!Configuration.findBoolConfigByKey("disableConnection") ||
                    !Configuration.findBoolConfigByKey("disableSocialSharing") || count > 0) {
                // The heading appears when at least one social row will follow: connections
                // enabled, sharing enabled, or a social misc item.
                datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Social)));
            }

            // Each of these two rows depends on its own disable flag, the same flags that decided
            // the heading above.
            if (!Configuration.findBoolConfigByKey("disableConnection")) {
                BaseModel b = new BaseModel();
                b.setBmSection(BMSECTION_FIND_PEOPLE_NEARBY);
                b.setBmText(I18nUtil.getStr(this, R.string.txt_FindPeopleNearby));
                datas.add(b);
            }
            if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
                BaseModel b = new BaseModel();
                b.setBmSection(BMSECTION_SHARE_ON_TWITTER);
                b.setBmText(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
                datas.add(b);
            }

            // Social misc items are placed under the Social heading, after the built-in share row,
            // in the order the loader returns them.
            for (int i = 0; i < misc.size(); i++) {
                MiscItem item = (MiscItem) misc.get(i);
                if (item.getSummary().contentEquals("social")) {
                    datas.add(item);
                }
            }

            // Utilities section:
            datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Utilities)));

            // The "My QR code" row needs a logged-in user, QR support switched on and connections
            // enabled; the scanner row below needs no login here, because the scanner click
            // handler asks for it.
            if (user.getId() > 0 && Configuration.findBoolConfigByKey("supportQRCode") && !Configuration.findBoolConfigByKey("disableConnection")) {
                TOC toc = new TOC();
                toc.setTitle(I18nUtil.getStr(this, R.string.txt_MyQRCode));
                toc.setType(EXT_QRCODE);
                toc.setBmSection(BMSECTION_TOC);
                datas.add(toc);
            }
            if (Configuration.findBoolConfigByKey("supportQRCode") && !Configuration.findBoolConfigByKey("disableConnection")) {
                BaseModel b = new BaseModel();
                b.setBmSection(BMSECTION_QRCODE);
                b.setBmText(I18nUtil.getStr(this, R.string.txt_QRCodeScanner));
                datas.add(b);
            }
            // The announcements row is always present; its badge is filled in at bind time.
            BaseModel b = new BaseModel();
            b.setBmSection(BMSECTION_ANNOUNCEMENTS);
            b.setBmText(I18nUtil.getStr(this, R.string.txt_Announcements));
            datas.add(b);

            // Info desk rows are appended as loaded; onClickItem casts them to InfoDesk when their
            // section is BMSECTION_INFODESK.
            datas.addAll(Configuration.loadInfodesks());

            // general survey if there is:
            int generalSurveyType = Constants.OBJ_TYPE_CONFERENCE;
            // Stored in a field because the click handler and its login redirect need the same
            // survey id; a row is added only when the id is above 0.
            generalSurveyId = Configuration.getSurveyId(Configuration.findGeneralSurveyOfType(generalSurveyType));
            if (generalSurveyId > 0) {
                BaseModel m = new BaseModel();
                m.setBmSection(BMSECTION_GENERAL_SURVEY);
                m.setBmText(I18nUtil.getStr(this, R.string.txt_GeneralSurvey));
                datas.add(m);
            }

            // Non-social misc items go under one "More information" heading, added just before the
            // first such item. For example, summaries ["social", "a", "b"] give heading, a, b;
            // only social items give no heading.
            misc = Configuration.loadMiscItems();
            boolean displayMoreInformation = true;
            for (int i = 0; i < misc.size(); i++) {
                MiscItem item = (MiscItem) misc.get(i);
                if (!item.getSummary().contentEquals("social")) {
                    if (displayMoreInformation) {
                        datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_MoreInformation)));
                        displayMoreInformation = false;
                    }

                    datas.add(item);
                }
            }

            // Other events
            List<Conference> otherConfs = Configuration.loadOtherConferences();

            // When other conferences exist, an "Other events" heading and a switch-conference row
            // are added.
            if (otherConfs.size() > 0) {
                BaseModel m = BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_OtherEvents));
                datas.add(m);

                b = new BaseModel();
                b.setBmSection(BMSECTION_OTHER_CONFERENCES);
                b.setBmText(getSwitchConfLabel());
                datas.add(b);

            }
            // In the generic app the heading is added here only when the block above did not add
            // it, so at most one "Other events" heading appears; the switch-organization row
            // follows it.
            if (ConfForApp.isGenericApp == true) {
                if (otherConfs.size() == 0) {
                    BaseModel m = BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_OtherEvents));
                    datas.add(m);
                }

                b = new BaseModel();
                b.setBmSection(BMSECTION_SWITCH_ORGANIZATION);
                // An empty or missing orgLabel setting falls back to "Organizer" before being put
                // into the localized label.
                String orgLabel = Configuration.findStringConfigByKey("orgLabel");
                if (StringUtil.isEmpty(orgLabel)) {
                    orgLabel = "Organizer";
                }
                b.setBmText(String.format(I18nUtil.getStr(this, R.string.txt_SwitchOrg), orgLabel));
                datas.add(b);
            }

            // About this App:
            BaseModel m = BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_About));
            // The About heading and its single row always end the list.
            datas.add(m);

            b = new BaseModel();
            b.setBmSection(BMSECTION_ABOUT);
            b.setBmText(I18nUtil.getStr(this, R.string.txt_AboutThisApp));
            datas.add(b);

            // The adapter gets the row count at construction, so every row must already be in
            // `datas` at this point.
            adapter = new HomeTocLVAdapter(this, datas);
            homeTocListView.setAdapter(adapter);
        }
    }

    /**
     * Dispatches on the clicked row's section and, for TOC rows, on the TOC type; most branches
     * log the click and then start another activity with extras built from the row.
     */
    private void onClickItem(int index) {
        BaseModel bm = datas.get(index);

        if (bm.getBmSection() == BMSECTION_TOC) {
            TOC toc = (TOC) bm;
            // Each TOC click is logged with the TOC title; the other sections below log their row
            // text instead.
            Configuration.logAction("home click", "0", toc.getTitle(), getDeviceInfo());
            // Types 0 and 6 open the TOC description as web content, sent both as displayed
            // content and as original content.
            if (toc.getType() == 0 || toc.getType() == 6) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.content",
                        toc.getDescription());
                intent.putExtra("com.solnovik.confpal.c.activity.originalContent",
                        toc.getDescription());
                intent.putExtra("com.solnovik.confpal.c.activity.title",
                        toc.getTitle());
                intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_SPONSOR) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.putExtra("com.solnovik.confpal.c.activity.tocType", toc.getType());
                intent.putExtra("com.solnovik.confpal.c.activity.content", toc.getDescription());
                intent.setClass(this, HomeDetailSponsorsActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_SPEAKER) {
                Intent intent = new Intent();
                intent.setClass(this, HomeDetailKeynoteSpeakersActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_ADVERTISEMENT) {
                // The page is the bundled banner image followed by the ad.html asset; if loading
                // the asset fails, ad stays "" and only the banner is shown.
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.type", EXT_WITH_LOCAL_PIC);
                String ad = "";
                try {
                    ad = Utilities.loadAsset(getAssets(), "ad.html");
                } catch (Exception e) {
                }
                String content = String.format("<p style='font-family:arial; font-size:13pt;'>" +
                        "<img src='%s'>%s</p>", "file:///android_asset/banner.jpg", ad);

                intent.putExtra("com.solnovik.confpal.c.activity.content", content);
                intent.putExtra("com.solnovik.confpal.c.activity.originalContent", content);
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_RICHTEXT) {
                Intent intent = new Intent();
                String style = "font-family:helvetica;font-size:24pt;word-wrap:break-word";
                String content = String.format("<div style='%s'>%s</div>", style, toc.getDescription());
                intent.putExtra("com.solnovik.confpal.c.activity.content", content);
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_GROUP_CHAT) {
                // Public chat room

                if (user.getId() <= 0) {
                    // Without a login the chat room is not opened: the TOC description, or a
                    // default text when it is empty, asks the user to log in, and OK opens the
                    // login screen with the home-page redirect.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle(null);
                    if (StringUtil.isNotEmpty(toc.getDescription())) {
                        builder.setMessage(toc.getDescription());
                    } else {
                        builder.setMessage(I18nUtil.getStr(HomeActivity.this, R.string.txt_LoginFirst));
                    }
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectHomePage");
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                    return;
                }

                // The group is looked up by the TOC object id; when none matches, the tap does
                // nothing.
                Group group = Configuration.loadChatGroup(toc.getObjectId());
                Intent intent = new Intent();
                if (group != null) {
                    intent.putExtra("com.solnovik.confpal.c.activity.name", group.getName());
                    intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", group.getMsgboardId());
                    intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", group.getId());
                    intent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
                    intent.setClass(HomeActivity.this, ChatMsgActivity.class);
                    startActivity(intent);
                }
            } else if (toc.getType() == Constants.TOC_TYPE_CHAT_LIST) {
                // Chat group list
                if (user.getId() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle(null);
                    if (StringUtil.isNotEmpty(toc.getDescription())) {
                        builder.setMessage(toc.getDescription());
                    } else {
                        builder.setMessage(I18nUtil.getStr(HomeActivity.this, R.string.txt_LoginFirst));
                    }
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectHomePage");
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, ChatListActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_PDF) {
                // For PDF entries the description holds the URL or the file base name that readPdf
                // resolves.
                readPdf(toc.getDescription());
            } else if (toc.getType() == Constants.TOC_TYPE_VENDORS) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.putExtra("com.solnovik.confpal.c.activity.tocType", toc.getType());
                intent.putExtra("com.solnovik.confpal.c.activity.content", toc.getDescription());
                intent.setClass(this, HomeDetailSponsorsActivity.class);
                startActivity(intent);
            } else if (toc.getType() == 7) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.putExtra("com.solnovik.confpal.c.activity.content", toc.getDescription());
                intent.setClass(this, HomeDetailKeynoteSpeakersActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_TABS) {

                // The description is parsed as a tab index, and text that does not parse gives -1.
                // For example "3" gives 3; when getTabActivityByIndex returns null, a toast names
                // the index instead of opening anything.
                int tabIndex = StringUtil.parseInt(toc.getDescription(), -1);
                Class classz = getTabActivityByIndex(tabIndex);
                if (classz != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, classz);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "None existed tabIndex: " + tabIndex, Toast.LENGTH_LONG).show();
                }
            } else if (toc.getType() == Constants.TOC_TYPE_MAPS) {
                Intent intent = new Intent();
                intent.setClass(this, MapActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_SPONSORAD) {
                // When no stored ad matches the object id, a placeholder ad is built from the TOC,
                // with the exhibitor id from the object id and the image name derived from the
                // description; both paths set the type and the inherited ad fields before
                // showAdBase.
                Advertisement ad = Configuration.loadAdvertisementById(toc.getObjectId());
                if (ad == null) {
                    ad = new Advertisement();
                    ad.setExhibitorId(toc.getObjectId());
                    currentAdPopover = ad;

                    ad.setType(1);
                    exhibitorIdForAdInToc = toc.getObjectId();
                    exhibitorImageForAdInToc = DataLoader.getP5ImageNameForTOCAd(toc.getDescription());
                    ad.setClickable(1);
                    showAdBase(Constants.dialogIdForAdInToc);
                } else {
                    ad.setType(1);
                    currentAdPopover = ad;

                    exhibitorIdForAdInToc = ad.getExhibitorId();
                    exhibitorImageForAdInToc = ad.getP5PortraitImage();
                    showAdBase(Constants.dialogIdForAdInToc);
                }
            } else if (toc.getType() == Constants.TOC_TYPE_SESSIONS) {

                // A session track opens as a program list; tracks marked as poster boards use the
                // poster-board display type instead of the plain track type.
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.trackId", toc.getObjectId());
                intent.putExtra("com.solnovik.confpal.c.activity.name", toc.getTitle());
                int displayType = Constants.PROGRAM_DISPLAY_TYPE_TRACK;
                if (Configuration.isPosterBoardTrack(toc.getObjectId())) {
                    displayType = Constants.PROGRAM_DISPLAY_TYPE_POSTERBOARD;
                }
                intent.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
                intent.setClass(this, ProgramListActivity.class);
                startActivity(intent);
            } else if (toc.getType() == EXT_QRCODE) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The QR payload is built from the people type and the user id; the row is only
                // added for a logged-in user, so the id is above 0 here.
                String code = generateQRCodeString(Constants.TYPE_QRCODE_PEOPLE, user.getId());
                intent.putExtra("com.solnovik.confpal.c.activity.code", code);
                intent.putExtra("com.solnovik.confpal.c.activity.name", getUserFullName(user));
                intent.setClass(this, QrCodeActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_NAVIGATION) {
                // Builds a navigation URI from the conference coordinates, for example latitude
                // 48.1 and longitude 11.5 give "google.navigation:q=48.1,11.5", and sends it only
                // to the Google Maps app package.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" +
                        conference.getLatitude() + "," + conference.getLongitude());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } else if (toc.getType() == Constants.TOC_TYPE_AD_HOC_SURVEY) {

                // Login is demanded only when the adHocSurveyRequireLogin setting is on; the login
                // redirect carries the survey id, the conference as the survey object and the ad
                // hoc object type, so the survey can open after login.
                if (Configuration.findBoolConfigByKey("adHocSurveyRequireLogin") && user.getId() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle(null);
                    if (StringUtil.isNotEmpty(toc.getDescription())) {
                        builder.setMessage(toc.getDescription());
                    } else {
                        builder.setMessage(I18nUtil.getStr(HomeActivity.this, R.string.txt_LoginToFillSurvey));
                    }
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
                            intent.putExtra("com.solnovik.confpal.c.activity.survey_id", toc.getObjectId());
                            intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", conference.getId());
                            intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_AD_HOC_SURVEY);
                            // Do not prefix the title with the default prefix
                            intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
                            intent.putExtra("com.solnovik.confpal.c.activity.survey_title", toc.getTitle());

                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });

                    builder.show();
                    return;
                }

                // A template scorecard for this user, survey and conference; an existing stored
                // scorecard replaces it so earlier answers are shown, otherwise the new template
                // is sent.
                Scorecard scorecard = new Scorecard();
                scorecard.setSurveyId(toc.getObjectId());
                scorecard.setUserId(user.getId());
                scorecard.setObjectId(conference.getId());
                scorecard.setObjectType(Constants.OBJ_TYPE_AD_HOC_SURVEY);

                Scorecard myScorecard = DataLoader.findScorecard(scorecard);
                if (myScorecard == null) {
                    myScorecard = scorecard;
                }

                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.scorecard", myScorecard);
                intent.putExtra("com.solnovik.confpal.c.activity.title", toc.getTitle());
                intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
                intent.setClass(this, SurveyPageActivity.class);
                startActivity(intent);
            } else if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN
                    || toc.getType() == Constants.TOC_TYPE_CONFERENCE_RSVP) {

                // General check-in and RSVP

                if (user.getId() <= 0) {
                    // Check-in and RSVP need a login; the redirect tells the login screen which
                    // preference bit to set afterwards.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle(null);
                    if (StringUtil.isNotEmpty(toc.getDescription())) {
                        builder.setMessage(toc.getDescription());
                    } else {
                        builder.setMessage(I18nUtil.getStr(HomeActivity.this, R.string.txt_LoginFirst));
                    }
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "checkInOrRSVP");
                            if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
                                intent.putExtra("com.solnovik.confpal.c.activity.pref_value", Constants.AS_CHECKED_IN);
                            } else {
                                intent.putExtra("com.solnovik.confpal.c.activity.pref_value", Constants.AS_RSVP);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                    return;
                }

                // The attendee's directory opt-out value is treated as a set of bit flags, with
                // check-in and RSVP as separate bits.
                Attendee attendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                int prefValue = attendee.getDirectoryOptout();

                if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
                    // Adding the bit only when it is clear makes + act like a bitwise OR. For
                    // example, a value holding only AS_RSVP gains AS_CHECKED_IN and then holds
                    // both; if the bit is already set, the value stays the same.
                    if ((prefValue & Constants.AS_CHECKED_IN) == 0) {
                        prefValue = prefValue + Constants.AS_CHECKED_IN;
                        // The check-in is logged only the first time, when the bit was still
                        // clear.
                        Configuration.activityLogAction("confcheckin", conference.getId());
                    }
                } else {
                    if ((prefValue & Constants.AS_RSVP) == 0) {
                        prefValue += Constants.AS_RSVP; // Flag the conf as RSVP'ed
                    }
                }

                // The preference is sent even when no bit changed, so repeating a check-in resends
                // the same value.
                DataLoader.sSendUserPreference(conference.getId(), attendee.getAttendeeId(),
                        user.getId(), prefValue);

                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

                if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
                    // The confirmation title comes from the configured check-in or RSVP label.
                    title = Configuration.findStringConfigByKey("checkinSettingLabel");
                } else {
                    title = Configuration.findStringConfigByKey("rsvpSettingLabel");
                }

                builder.setTitle(title);
                builder.setMessage(I18nUtil.getStr(this, R.string.txt_PrefChangeConfirmed));
                // Closing the confirmation relaunches the home screen with CLEAR_TOP, so a new
                // instance rebuilds its rows.
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Reload the home page:
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(HomeActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                });
                builder.show();
            } else if (toc.getType() == Constants.TOC_TYPE_GAME) {
                // Kept in a variable so the login listener below can pass the same leaderboard id
                // to the redirect.
                int id = toc.getObjectId();

                if (Configuration.findBoolConfigByKey("attendeeRequireLogin") && user.getId() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle(null);
                    builder.setMessage(I18nUtil.getStr(HomeActivity.this, R.string.txt_LoginFirst));
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "leaderboard");
                            intent.putExtra("com.solnovik.confpal.c.activity.leaderboard", id);
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });

                    builder.show();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.leaderboard", id);
                intent.setClass(this, LeaderboardListActivity.class);
                startActivity(intent);
            }
        } else if (bm.getBmSection() == BMSECTION_MISC_ITEM) {
            // A misc item of type 3 holds a PDF reference in its body; any other type is shown as
            // web content made from its summary and body.
            MiscItem misc = (MiscItem) bm;
            Configuration.logAction("home click", "0", misc.getSubject(), getDeviceInfo());
            if (misc.getType() == 3) {
                readPdf(misc.getBody());
            } else {
                Intent intent = new Intent();

                String summary = misc.getSummary();
                // Point banners in the summary to the local picture
                if (summary != null &&
                        (summary.indexOf("banner.jpg") > 0 || summary.indexOf("banner.png") > 0)) {
                    intent.putExtra("com.solnovik.confpal.c.activity.type", EXT_WITH_LOCAL_PIC);
                    if (summary.indexOf("banner.jpg") > 0) {
                        summary = summary.replace("banner.jpg", "file:///android_asset/banner.jpg");
                    } else {
                        summary = summary.replace("banner.png", "file:///android_asset/banner.jpg");
                    }
                }

                String body = misc.getBody();
                // The logo name in the body is pointed at the bundled asset in the same way, and
                // the local-picture type is set.
                if (body != null && body.indexOf("confpal-logo.png") > 0) {
                    intent.putExtra("com.solnovik.confpal.c.activity.type", EXT_WITH_LOCAL_PIC);
                    body = body.replace("confpal-logo.png", "file:///android_asset/confpal-logo.png");
                }

                // The displayed content is the rewritten summary and body joined by a line break,
                // while originalContent keeps the body as loaded, without the asset rewrites.
                String content = String.format("<p style='font-family:arial; font-size:13pt;'>" +
                        "%s<br />%s</p>", summary, body);

                intent.putExtra("com.solnovik.confpal.c.activity.content", content);
                intent.putExtra("com.solnovik.confpal.c.activity.originalContent",
                        misc.getBody());
                intent.putExtra("com.solnovik.confpal.c.activity.title", misc.getSubject());

                intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
            }
        } else if (bm.getBmSection() == BMSECTION_ANNOUNCEMENTS) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            // With no announcements a notice is shown instead of opening an empty list.
            List announcements = Configuration.loadAnnouncements();
            if (announcements.size() <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle(null);
                builder.setMessage(I18nUtil.getStr(this, R.string.txt_NoAnnouncements));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }

            Intent intent = new Intent();
            intent.setClass(this, AnnouncementActivity.class);
            startActivity(intent);
        } else if (bm.getBmSection() == BMSECTION_FIND_PEOPLE_NEARBY) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            Intent intent = new Intent();
            intent.setClass(this, ShakerListActivity.class);
            startActivity(intent);
        } else if (bm.getBmSection() == BMSECTION_SHARE_ON_TWITTER) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            twitterClick();
        } else if (bm.getBmSection() == BMSECTION_SHARE_ON_FACEBOOK) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            facebookClick();
        } else if (bm.getBmSection() == BMSECTION_INFODESK) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            // The info desk's id and name tell the question-and-answer list which desk to show.
            InfoDesk infoDesk = (InfoDesk) bm;

            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.infodeskId", infoDesk.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.infodeskName", infoDesk.getName());
            intent.setClass(this, InfoQnaListActivity.class);
            startActivity(intent);
        } else if (bm.getBmSection() == BMSECTION_ABOUT) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            Intent intent = new Intent();
            // The About page shows the app icon, name, "Version <versionName>.<edition> (<svn
            // version>)" and the raw about text. For example, version name "2.1" and edition "3"
            // give "Version 2.1.3"; if reading the raw text fails, about stays "".
            intent.putExtra("com.solnovik.confpal.c.activity.type", EXT_WITH_LOCAL_PIC);
            String about = "";
            try {
                about = Utilities.loadRaw(this, R.raw.about);
            } catch (Exception e) {
            }

            String content = String.format("<p align='center' style='font-family:arial; font-size:13pt;'><br />" +
                            "<img src='%s' height='100px' weight='100px'/><br />" +
                            "<div align='center' style='font-size:18pt; font-weight:bold;'>%s</div><br />" +
                            "<div align='center' style='font-size:13pt;'>Version %s (%s)</div><br />%s</p>",
                    "file:///android_res/drawable/icon.png", ConfForApp.APP_CONF_NAME,
                    getVersionName() + "." + getEdition(), getAppSvnVersion(), about);

            intent.putExtra("com.solnovik.confpal.c.activity.content", content);
            intent.putExtra("com.solnovik.confpal.c.activity.originalContent", content);
            intent.putExtra("com.solnovik.confpal.c.activity.title", bm.getBmText());

            intent.putExtra("com.solnovik.confpal.c.activity.about", true);
            intent.setClass(this, HomeDetailWebActivity.class);
            startActivity(intent);
        } else if (bm.getBmSection() == BMSECTION_GENERAL_SURVEY) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());

            // Uses the generalSurveyId saved by display; login is demanded only when the
            // surveyRequireLogin setting is on.
            if (Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle(null);
                builder.setMessage(I18nUtil.getStr(HomeActivity.this, R.string.txt_LoginToFillSurvey));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent();
                        intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
                        intent.putExtra("com.solnovik.confpal.c.activity.survey_id", generalSurveyId);
                        intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", conference.getId());
                        intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_CONFERENCE);
                        // Do not prefix the title with the default prefix
                        intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
                        intent.putExtra("com.solnovik.confpal.c.activity.survey_title", bm.getBmText());

                        intent.setClass(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });

                builder.show();
                return;
            }

            // Same lookup as the ad hoc survey, but the survey object type is the conference
            // itself.
            Scorecard scorecard = new Scorecard();
            scorecard.setSurveyId(generalSurveyId);
            scorecard.setUserId(user.getId());
            scorecard.setObjectId(conference.getId());
            scorecard.setObjectType(Constants.OBJ_TYPE_CONFERENCE);

            Scorecard myScorecard = DataLoader.findScorecard(scorecard);
            if (myScorecard == null) {
                myScorecard = scorecard;
            }

            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.scorecard", myScorecard);
            intent.putExtra("com.solnovik.confpal.c.activity.title", bm.getBmText());
            intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
            intent.setClass(this, SurveyPageActivity.class);
            startActivity(intent);
        } else if (bm.getBmSection() == BMSECTION_OTHER_CONFERENCES) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            Intent intent = new Intent();
            intent.setClass(this, ConferenceListActivity.class);
            startActivity(intent);
        } else if (bm.getBmSection() == BMSECTION_SWITCH_ORGANIZATION) {
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            Intent intent = new Intent();
            intent.setClass(this, OrgCodeActivity.class);
            startActivity(intent);
        } else if (bm.getBmSection() == BMSECTION_QRCODE) {

            // The scanner needs a logged-in user first, then the camera permission; when the
            // permission is missing, the request result arrives in onRequestPermissionsResult,
            // which opens the scanner if it is granted.
            Configuration.logAction("home click", "0", bm.getBmText(), getDeviceInfo());
            // Login first for the QR scanner
            if (user.getId() <= 0) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                return;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
                intent.setClass(this, QRCodeCaptureActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * For the camera request, a grant opens the scanner with the user id exactly as the direct
     * path does, and a denial or an empty result shows a toast; for push notifications only a
     * grant gives feedback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // allow camera
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
                    intent.setClass(this, QRCodeCaptureActivity.class);
                    startActivity(intent);
                } else {
                    // disallow camera
                    String msg = I18nUtil.getStr(this, R.string.txt_pleaseGiveCameraPermission) + ".";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            // The break follows the block, so the camera case never falls into the
            // push-notification case.
            break;
            case Constants.MY_PERMISSIONS_REQUEST_PUSH_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // allow push notification
                    String msg = I18nUtil.getStr(this, R.string.txt_pushNotificationGranted) + ".";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lazily resolved and cached for the whole process; the lookup is by name and exact parameter
     * type, so renaming loadTwitterMsgCompleted or changing its parameter makes getDeclaredMethod
     * throw NoSuchMethodException.
     */
    private static java.lang.reflect.Method loadTwitterMsgCompletedMethod;

    public static java.lang.reflect.Method loadTwitterMsgCompletedMethod()
            throws NoSuchMethodException {
        if (loadTwitterMsgCompletedMethod != null) {
            return loadTwitterMsgCompletedMethod;
        }
        // The parameter type must match the declared Object parameter exactly; getDeclaredMethod
        // does not widen or narrow types.
        Class[] parameterTypes = new Class[]{Object.class};
        loadTwitterMsgCompletedMethod = HomeActivity.class.getDeclaredMethod("loadTwitterMsgCompleted", parameterTypes);
        return loadTwitterMsgCompletedMethod;
    }

    private static java.lang.reflect.Method loadTwitterMsgFailedMethod;

    public static java.lang.reflect.Method loadTwitterMsgFailedMethod()
            throws NoSuchMethodException {
        if (loadTwitterMsgFailedMethod != null) {
            return loadTwitterMsgFailedMethod;
        }
        // Must match loadTwitterMsgFailed(ConfpalException) exactly for the lookup to succeed.
        Class[] parameterTypes = new Class[]{ConfpalException.class};
        loadTwitterMsgFailedMethod = HomeActivity.class.getDeclaredMethod("loadTwitterMsgFailed", parameterTypes);
        return loadTwitterMsgFailedMethod;
    }

    /**
     * A failed method lookup or any other exception here is only logged, so the tap then has no
     * visible effect.
     */
    private void twitterClick() {

        try {
            loadTwitterMsg(loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());

        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadTwitterMsg(final java.lang.reflect.Method successMethod,
                                final java.lang.reflect.Method errorMethod) {
        // The URL is the post-info prefix followed by the conference id, then "&v=7&" and the
        // encoded media parameter for this service.
        String baseUrl = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
        ConfpalParameters parameters = new ConfpalParameters();
        parameters.add("media", Constants.MEDIA_TWITTER);
        String url = baseUrl + "&v=7&" + Utilities.encodeUrl(parameters);

        // The listener is given this activity and both Method objects; the Volley callbacks below
        // pass it either the raw response text or the wrapped error.
        final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod(this,
                Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class, Constants.TS_ID_NO_NEED, successMethod, errorMethod);

        StringRequest request = new StringRequest(Request.Method.GET,
                VolleyUtil.getUrl(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onComplete(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ConfpalException exception = new ConfpalException(error);
                listener.onError(exception);
            }
        }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }
        };
        // Uses the app's socket timeout together with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request queue is obtained from the application context, not from this activity.
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
    }

    /**
     * Reflective success callback; a null message is replaced by "" so the sharing step still runs
     * with empty text.
     */
    public void loadTwitterMsgCompleted(Object obj) {
        String msg = (String) obj;
        if (msg != null) {
            sendToTwitter(msg);
        } else {
            sendToTwitter("");
        }

    }

    /**
     * On failure sharing still goes ahead, with empty text after the error is logged.
     */
    public void loadTwitterMsgFailed(ConfpalException exception) {
        Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + exception.getMessage());
        sendToTwitter("");
    }

    private static java.lang.reflect.Method loadFacebookMsgCompletedMethod;

    /**
     * Same lazy reflective lookup as the Twitter version, bound by name to
     * loadFacebookMsgCompleted(Object).
     */
    public static java.lang.reflect.Method loadFacebookMsgCompletedMethod()
            throws NoSuchMethodException {
        if (loadFacebookMsgCompletedMethod != null) {
            return loadFacebookMsgCompletedMethod;
        }
        Class[] parameterTypes = new Class[]{Object.class};
        loadFacebookMsgCompletedMethod = HomeActivity.class.getDeclaredMethod("loadFacebookMsgCompleted", parameterTypes);
        return loadFacebookMsgCompletedMethod;
    }

    private static java.lang.reflect.Method loadFacebookMsgFailedMethod;

    /**
     * Bound by name to loadFacebookMsgFailed(ConfpalException); a mismatch throws
     * NoSuchMethodException, which facebookClick logs.
     */
    public static java.lang.reflect.Method loadFacebookMsgFailedMethod()
            throws NoSuchMethodException {
        if (loadFacebookMsgFailedMethod != null) {
            return loadFacebookMsgFailedMethod;
        }
        Class[] parameterTypes = new Class[]{ConfpalException.class};
        loadFacebookMsgFailedMethod = HomeActivity.class.getDeclaredMethod("loadFacebookMsgFailed", parameterTypes);
        return loadFacebookMsgFailedMethod;
    }

    /**
     * Exceptions are only logged; nothing is shown to the user.
     */
    private void facebookClick() {

        try {
            loadFacebookMsg(loadFacebookMsgCompletedMethod(), loadFacebookMsgFailedMethod());
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "laodFacebookMsg exception: " + e.getMessage());

        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadFacebookMsg(final java.lang.reflect.Method successMethod,
                                 final java.lang.reflect.Method errorMethod) {
        // Same request as the Twitter path apart from the media parameter, which asks for the
        // Facebook message.
        String baseUrl = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
        ConfpalParameters parameters = new ConfpalParameters();
        parameters.add("media", Constants.MEDIA_FACEBOOK);
        String url = baseUrl + "&v=7&" + Utilities.encodeUrl(parameters);

        final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod(this,
                Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class, Constants.TS_ID_NO_NEED, successMethod, errorMethod);

        StringRequest request = new StringRequest(Request.Method.GET,
                VolleyUtil.getUrl(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onComplete(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ConfpalException exception = new ConfpalException(error);
                listener.onError(exception);
            }
        }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
    }

    /**
     * A null message becomes "" before it is passed to sendToFacebook.
     */
    public void loadFacebookMsgCompleted(Object obj) {
        String msg = (String) obj;
        if (msg != null) {
            sendToFacebook(msg);
        } else {
            sendToFacebook("");
        }

    }

    /**
     * Shares with empty text after logging the error.
     */
    public void loadFacebookMsgFailed(ConfpalException exception) {
        Log.e(LOG_PREFIX_CONFPAL, "loadFacebookMsgFailed: " + exception.getMessage());
        sendToFacebook("");
    }

    /**
     * Binds the rows by reading HomeActivity.this.datas at each position; the list passed to the
     * constructor is used only for its size.
     */
    public class HomeTocLVAdapter extends MyBaseAdapter {

        /**
         * Private, so only the activity creates it; the row count is fixed here from datas.size().
         */
        private HomeTocLVAdapter(Context context, List<BaseModel> datas) {
            super(context, datas.size(), "homeT");
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            // Separators and items inflate the same layout; fillDataToView turns a row into a
            // separator by swapping which parts are visible.
            return inflater.inflate(R.layout.listview_item_withnetimage, null);
        }

        @Override
        protected void fillDataToView(View view, int position) {
            BaseModel bm = HomeActivity.this.datas.get(position);

            if (bm.getBmSection() == BMSECTION_TOC) {
                TOC toc = (TOC) bm;
                TextView tvTocName = (TextView) view.findViewById(R.id.homeNameTV);
                String name = toc.getTitle();
                tvTocName.setText(name);

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);

                // A TOC icon name wins over every other rule: a bundled drawable with that name is
                // used when one exists (id above 0), otherwise the icon is fetched from the image
                // URL built from the row id and the encoded icon name, with the star as fallback.
                String icon = toc.getIcon();
                if (StringUtil.isNotEmpty(icon)) {
                    // The icon set on the TOC has precedence:
                    int resId = HomeActivity.this.getResIdByName(icon);
                    if (resId > 0) {
                        iv.setDefaultImageResId(resId);
                    } else {
                        String url = Constants.URL_PREFIX_FILE_IMAGES + bm.getId() + "&name=" +
                                StringUtil.encodeUTF8ForPath(toc.getIcon());
                        DataLoader.sGetNetworkImage(url, iv, R.drawable.star, ImageView.ScaleType.FIT_XY,
                                toc.getIcon(), 128, 128, null, null);
                    }
                } else if (toc.getType() == 6) {//INFOTYPE_CONTEST
                    iv.setDefaultImageResId(R.drawable.contest);
                } else if (toc.getType() == 7) {//INFOTYPE_GROUP
                    if (toc.getIconFilePath() == null) {
                        iv.setDefaultImageResId(R.drawable.groups);
                    } else {
                        Utilities.setImageBitmapFromSDCard(iv, toc.getIconFilePath(), 32, 32);
                    }
                } else if (toc.getType() == Constants.TOC_TYPE_SPEAKER) {
                    iv.setDefaultImageResId(R.drawable.speakers);
                } else if (name.contains("Schedule")) {
                    iv.setDefaultImageResId(R.drawable.agenda_schedule_program);
                } else if (name.contains("Keynote")) {
                    iv.setDefaultImageResId(R.drawable.keynote_speaker);
                } else if (name.contains("Sponsor")) {
                    iv.setDefaultImageResId(R.drawable.sponsors);
                } else if (name.contains("Overview")) {
                    iv.setDefaultImageResId(R.drawable.wb_sunny);
                } else if (name.contains("Video")) {
                    iv.setDefaultImageResId(R.drawable.contest);
                } else if (name.contains("Winner")) {
                    iv.setDefaultImageResId(R.drawable.special_events);

                } else if (name.contains("News")) {
                    iv.setDefaultImageResId(R.drawable.magazine);
                } else if (toc.getType() == EXT_QRCODE) {
                    iv.setDefaultImageResId(R.drawable.qr_code_scanner);
                } else if (toc.getType() == Constants.TOC_TYPE_NAVIGATION) {
                    iv.setDefaultImageResId(R.drawable.maps);
                } else if (toc.getType() == Constants.TOC_TYPE_AD_HOC_SURVEY) {
                    iv.setDefaultImageResId(R.drawable.take_the_survey);
                } else if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN) {
                    iv.setDefaultImageResId(R.drawable.todo);
                } else if (toc.getType() == Constants.TOC_TYPE_CONFERENCE_RSVP) {
                    iv.setDefaultImageResId(R.drawable.todo);
                } else if (toc.getType() == Constants.TOC_TYPE_RICHTEXT) {// TOC note

                    iv.setDefaultImageResId(R.drawable.write_notes);
                } else if (toc.getType() == Constants.TOC_TYPE_GROUP_CHAT) {// Public chat room

                    iv.setDefaultImageResId(R.drawable.chat);
                } else if (toc.getType() == Constants.TOC_TYPE_CHAT_LIST) {// Chat groups

                    iv.setDefaultImageResId(R.drawable.chat_conversations);
                } else {
                    iv.setDefaultImageResId(R.drawable.star);
                }
            } else if (bm.getBmSection() == BMSECTION_MISC_ITEM) {
                MiscItem misc = (MiscItem) bm;
                String subject = misc.getSubject();

                String iconName = misc.getIcon();

                TextView tvTocName = (TextView) view.findViewById(R.id.homeNameTV);
                tvTocName.setText(subject);

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                // A misc icon name that matches a bundled drawable is used; otherwise the subject
                // keywords choose the icon, with the heart as default.
                int resId = HomeActivity.this.getResIdByName(iconName);
                if (resId > 0) {
                    iv.setDefaultImageResId(resId);
                } else {
                    if (subject.contains("Around")) {
                        iv.setDefaultImageResId(R.drawable.local_dining);
                    } else if (subject.contains("Website")) {
                        iv.setDefaultImageResId(R.drawable.organization_website);
                    } else if (subject.contains("Guide")) {
                        iv.setDefaultImageResId(R.drawable.magazine);
                    } else if (subject.contains("Help")) {
                        iv.setDefaultImageResId(R.drawable.app_help);
                    } else if (subject.contains("Photo")) {
                        iv.setDefaultImageResId(R.drawable.local_attractions);
                    } else if (subject.contains("YouTube")) {
                        iv.setDefaultImageResId(R.drawable.youtube);
                    } else if (subject.contains("About")) {
                        iv.setDefaultImageResId(R.drawable.about_the_app);
                    } else {
                        iv.setDefaultImageResId(R.drawable.heart);
                    }
                }
            } else if (bm.getBmSection() == BMSECTION_ANNOUNCEMENTS) {
                TextView tvSation = (TextView) view.findViewById(R.id.homeNameTV);
                tvSation.setText(bm.getBmText());
                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                // New announcements are reloaded on every bind, which is how onResume refreshes
                // the badge.
                List announcements = Configuration.loadNewAnnouncements();
                if (announcements != null && announcements.size() > 0) {
                    TextView newAnnountmentCount = (TextView) view.findViewById(R.id.txt_Counts);
                    newAnnountmentCount.setVisibility(View.VISIBLE);
                    // The leading spaces pad the count: 7 shows as "  7" and 12 as " 12"; at 100
                    // or more no text is set.
                    if (announcements.size() < 10) {
                        newAnnountmentCount.setText("  " + announcements.size());
                    }
                    if (announcements.size() >= 10 && announcements.size() < 100) {
                        newAnnountmentCount.setText(" " + announcements.size());
                    }
                }

                iv.setDefaultImageResId(R.drawable.announcements);
            } else if (bm.getBmSection() == BMSECTION_FIND_PEOPLE_NEARBY) {
                TextView tvSation = (TextView) view.findViewById(R.id.homeNameTV);
                tvSation.setText(bm.getBmText());
                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                iv.setDefaultImageResId(R.drawable.find_people_nearby);
            } else if (bm.getBmSection() == BMSECTION_INFODESK) {
                InfoDesk desk = (InfoDesk) bm;
                String subject = desk.getName();

                String iconName = desk.getIcon();
                TextView tvTocName = (TextView) view.findViewById(R.id.homeNameTV);
                tvTocName.setText(subject);

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                // An unknown or missing icon name gives no resource, and the help icon is shown.
                int resId = HomeActivity.this.getResIdByName(iconName);
                if (resId > 0) {
                    iv.setDefaultImageResId(resId);
                } else {
                    iv.setDefaultImageResId(R.drawable.app_help);
                }

            } else if (bm.getBmSection() == BMSECTION_ABOUT) {
                TextView tv = (TextView) view.findViewById(R.id.homeNameTV);
                tv.setText(bm.getBmText());

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                iv.setDefaultImageResId(R.drawable.about_the_app);
            } else if (bm.getBmSection() == BMSECTION_QRCODE) {
                TextView tv = (TextView) view.findViewById(R.id.homeNameTV);
                tv.setText(bm.getBmText());

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                iv.setDefaultImageResId(R.drawable.qr_scanner);
            } else if (bm.getBmSection() == BMSECTION_SHARE_ON_TWITTER) {
                TextView tv = (TextView) view.findViewById(R.id.homeNameTV);
                tv.setText(bm.getBmText());

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                iv.setDefaultImageResId(R.drawable.twitternew);
            } else if (bm.getBmSection() == BMSECTION_SHARE_ON_FACEBOOK) {
                TextView tv = (TextView) view.findViewById(R.id.homeNameTV);
                tv.setText(bm.getBmText());

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                iv.setDefaultImageResId(R.drawable.facebook);
            } else if (bm.getBmSection() == BMSECTION_OTHER_CONFERENCES) {
                TextView tv = (TextView) view.findViewById(R.id.homeNameTV);
                tv.setText(bm.getBmText());

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                iv.setDefaultImageResId(R.drawable.switch_conferences);
            } else if (bm.getBmSection() == BMSECTION_SWITCH_ORGANIZATION) {
                TextView tv = (TextView) view.findViewById(R.id.homeNameTV);
                tv.setText(bm.getBmText());

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                iv.setDefaultImageResId(R.drawable.switch_organizer);
            } else if (bm.getBmSection() == BMSECTION_GENERAL_SURVEY) {
                TextView tv = (TextView) view.findViewById(R.id.homeNameTV);
                tv.setText(bm.getBmText());

                CustomNetworkImageView iv = (CustomNetworkImageView) view.findViewById(R.id.listItemLeftIV);
                iv.setDefaultImageResId(R.drawable.take_the_survey);
            } else if (bm.getBmSection() == BMSECTION_SEPARATOR) {
                // A separator shows only the heading text on a dark gray background; the regular
                // row with its picture is hidden.
                TextView tv = (TextView) view.findViewById(R.id.separatorTV);
                tv.setVisibility(TextView.VISIBLE);
                LinearLayout ll = (android.widget.LinearLayout) view.findViewById(R.id.regularListItemWithPicLL);
                ll.setVisibility(LinearLayout.GONE);
                view.setBackgroundColor(HomeActivity.this.getResources().getColor(R.color.tsdarkgray));
                tv.setText(bm.getBmText());
            }
        }

        @Override
        protected void customView(View view, int position) {
        }
    }

    /**
     * Resolves the PDF to a file under the data root and opens it at once when it is already there
     * with a non-zero length; otherwise it downloads the file behind a loading dialog and opens it
     * when the download finishes.
     */
    private void readPdf(String url) {
        try {
            File f = null;
            if (StringUtil.isAUrl(url)) {
                String urlNoSpaces = url.trim();
                // The cache file name is the text after the first "name=" up to the next "&". For
                // example, "...?id=7&name=guide.pdf&x=1" gives "guide.pdf"; no "name=" gives "".
                int idx = urlNoSpaces.indexOf("name=");
                String fileName = idx < 0 ? "" : urlNoSpaces.substring(idx + 5).split("\\&")[0];
                // This fallback name depends only on the trimmed URL, so the same URL always maps
                // to the same cached file. It is used when the name is empty or missing, or would
                // resolve outside the data root.
                String bookName = StringUtil.md5Str(urlNoSpaces) + ".pdf";

                if (fileName.isEmpty()) {
                    fileName = bookName;
                }

                f = new File(Configuration.DATA_ROOT_PATH + File.separator + fileName);
                if (!isInsideDataRoot(f)) {
                    fileName = bookName;
                    f = new File(Configuration.DATA_ROOT_PATH + File.separator + fileName);
                }
                // A missing file or an empty one, for example left by an interrupted download, is
                // downloaded again; an existing non-empty file is reused without checking the
                // server.
                if (!f.exists() || f.length() <= 0) {
                    loadingDialog = getNewLoadingDialog();
                    loadingDialog.show();
                    // On success the callback receives a file path to open; null shows a dialog
                    // titled with the no-PDF-reader text.
                    DataLoader.sgetFileFromUrl(f.getAbsolutePath(), urlNoSpaces, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingDialog.dismiss();
                            if (response != null) {
                                File f = new File(response);
                                readPdfViewer(f);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                builder.setTitle(R.string.noPdfReader);
                                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
                } else {
                    readPdfViewer(f);
                }
            } else {
                // Text that is not a URL is taken as a base name, for example "guide" gives
                // "guide.pdf"; a name that resolves outside the data root, such as "../guide", is
                // replaced by the MD5 of the text plus ".pdf".
                String fileName = url + ".pdf";
                f = new File(Configuration.DATA_ROOT_PATH + File.separator + fileName);
                if (!isInsideDataRoot(f)) {
                    fileName = StringUtil.md5Str(url) + ".pdf";
                    f = new File(Configuration.DATA_ROOT_PATH + File.separator + fileName);
                }
                if (!f.exists() || f.length() <= 0) {
                    loadingDialog = getNewLoadingDialog();
                    loadingDialog.show();
                    DataLoader.sgetFileFromUrl(fileName, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingDialog.dismiss();
                            if (response != null) {
                                File f = new File(response);
                                readPdfViewer(f);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                builder.setTitle(R.string.noPdfReader);
                                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
                } else {
                    readPdfViewer(f);
                }
            }
        } catch (Exception e) {
            // Any exception on this path, including an IOException from resolving the canonical
            // path, ends in a please-try-again toast.
            String msg = I18nUtil.getStr(this, R.string.txt_PleaseTryAgainLater);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." parts and symbolic links, and adds a
     * trailing separator to the base. For example, with root "/x/data" the file "/x/data2/a.pdf"
     * does not start with "/x/data/" and is rejected, while "/x/data/a.pdf" is accepted.
     */
    private static boolean isInsideDataRoot(File f) throws IOException {
        String base = new File(Configuration.DATA_ROOT_PATH + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return f.getCanonicalPath().startsWith(base);
    }

    /**
     * Built in onCreate and reused for every back press.
     */
    protected AlertDialog.Builder backKeyAlert;

    /**
     * Back does not finish the activity directly; it only shows the quit confirmation.
     */
    @Override
    public void onBackPressed() {
        backKeyAlert.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the forced-reload dialog if this instance is destroyed while it is still
        // shown.
        if (confLoadingDialog != null) {
            confLoadingDialog.dismiss();
            confLoadingDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        MenuItem login = menu.findItem(R.id.action_login);
        MenuItem settings = menu.findItem(R.id.action_settings);
        // Exactly one of the two items is visible: login when no user is logged in (id 0 or
        // below), settings otherwise.
        if (user.getId() > 0) {
            login.setVisible(false);
            settings.setVisible(true);
        } else {
            login.setVisible(true);
            settings.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both items open their screen with CLEAR_TOP and report the click as handled; other items
        // go to the base class.
        if (id == R.id.action_login) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
