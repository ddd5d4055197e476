/*
 * Runs the app's launch screen: it prepares the local database, asks for the post-notifications
 * permission, then either sends a generic app with no stored conference code to OrgCodeActivity or
 * loads data and moves on. Control enters at onCreate, which calls finishSplash directly when the
 * permission is already held, or returns and leaves onRequestPermissionsResult to call it later.
 * finishSplash starts Firebase, subscribes to topics and, when launched from a push notification,
 * fetches the related data and opens the matching screen. Otherwise onResume starts loadingData.
 * The shared CountUtil loading flag and the static fromNotification and inRequestPermission flags
 * stop onResume from starting a second load while a request or a notification route is pending,
 * and switchScreen polls the same flag before opening HomeActivity.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.CountUtil;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * display a splash screen
 */
public class SplashActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "SplashActivity";
    private ProgressBar progressBar;
    private static int NOT_LOADING = 0, LOADING_IN_PROGRESS = 1, LOADING_FINISHED = 2;
    /**
     * Despite the name this is milliseconds: 2000 is the 2 s delay before switchScreen first
     * checks the loading flag.
     */
    private static final int WAIT_SECONDS = 2000;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Every name here is subscribed to on each finishSplash run that gets past the org-code check.
     */
    private static final String[] TOPICS = {"announcement", "connrequest", "connAccept", "chatmsg"};
    /**
     * Static, so these outlive a single instance; onCreate resets the two permission flags and
     * finishSplash resets fromNotification on every launch.
     */
    private static boolean fromNotification, inRequestPermission, notificationPermitted;

    private Handler mUserLocationHandler = null;

    private ActivityResultLauncher<String> notificationPermissionLauncher;
    public boolean hasNotificationPermissionGranted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSP = getApplicationContext().getSharedPreferences(ConfForApp.APP_KEYNAME, MODE_PRIVATE);
        // When no local database exists yet, the saved kLatestconfId is removed before the copy,
        // so no stale conference id is left pointing at data that is not there.
        Boolean bDbExists = Configuration.isDatabaseExist(this);
        if(bDbExists == false) {
            mSP.edit().remove("kLatestconfId").apply();
        }
        try {
            // Any exception from the copy or the close is swallowed, so start-up continues even if
            // the database step throws.
            Configuration.copyDatabase(getApplicationContext(), bDbExists);
            Configuration.closeDb();
        } catch (Exception e) {
        }
        super.initialize(savedInstanceState, -1, -1);
        setContentView(R.layout.splash);

        inRequestPermission = false;
        notificationPermitted = false;
        // Without the permission a request is sent and onCreate returns. On Android 13 and later a
        // rationale dialog comes first when the system advises one, and that dialog sends the
        // request from its OK button.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
            inRequestPermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        showNotificationPermissionRationale();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Constants.MY_PERMISSIONS_REQUEST_PUSH_NOTIFICATION);
                    }
                } else {
                    // Before Android 13 no prompt is shown; the answer comes back at once.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Constants.MY_PERMISSIONS_REQUEST_PUSH_NOTIFICATION);
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Constants.MY_PERMISSIONS_REQUEST_PUSH_NOTIFICATION);
            }
            // finishSplash is skipped here and runs from onRequestPermissionsResult once the
            // answer arrives; inRequestPermission stays true until then, so onResume does not load
            // meanwhile.
            return;
        }

        // Reached only when the permission was already held, so finishSplash runs straight away
        // with notification routing enabled.
        notificationPermitted = true;
        finishSplash();
    }

    private void finishSplash() {
        progressBar = (ProgressBar)findViewById(R.id.splashProgressBar);
        progressBar.setProgress(0);

        getDeviceInfoMap();
        // Start-up continues when a conference with a nonzero id is loaded, or isGenericApp is
        // false, or an app key name is stored; only when all three fail does the org-code screen
        // open and this activity finish.
        if ((conference != null && conference.getId() != 0) ||
                !ConfForApp.isGenericApp || mSP.getString("kAppKeyName","").length() != 0){
        } else {
            // Generic APP and no conf code input before
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, OrgCodeActivity.class);
            intent.putExtra("com.solnovik.confpal.agendapop.modal", true);
            startActivity(intent);
            finish();
            return;
        }
        // Initialize the SDK before executing any other operations,
        FirebaseApp.initializeApp(this);

        // The result is not used. A resolvable Play services problem shows a dialog and start-up
        // goes on; an unresolvable one finishes the activity, but the rest of this method still
        // runs.
        checkPlayServices();

        // Subscribe device to topic channels
        for(String topic:TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }

        // Reset on every run so an earlier launch's value cannot keep onResume from loading.
        fromNotification = false;
        if (notificationPermitted){
            // Notification routing happens only when the permission is granted. Each branch
            // compares the payload's confId, and user ids where present, with the loaded
            // conference and user; on a mismatch it returns with fromNotification still false, so
            // onResume does the normal load.
            Bundle extras = getIntent().getExtras();
            if ( extras != null) {
                String notificationType = extras.getString("notificationType");
                if ((notificationType != null) && (notificationType.length() > 0)) {
                    if (notificationType.equalsIgnoreCase("announcement")) {
                        // Announcement notification
                        int confId = Integer.parseInt(extras.getString("confId"));
                        if (conference == null || confId!=conference.getId())
                            return;
                        // Set before the asynchronous fetch so that onResume, which runs after
                        // onCreate, does not start loadingData while the announcement request is
                        // pending.
                        fromNotification = true;
                        // Announcements are fetched first; AnnouncementActivity opens only if the
                        // local store then holds new ones, else the normal load runs.
                        DataLoader.sloadAnnouncements(confId, new Response.Listener<List>() {
                                    @Override
                                    public void onResponse(List i) {
                                        // The decision rests on the local store, not on the
                                        // response list passed to this callback.
                                        List<Announcement> newAnnouncements = Configuration.loadNewAnnouncements();
                                        boolean hasNewAnnouncement = false;
                                        if (newAnnouncements != null && newAnnouncements.size() > 0)
                                            hasNewAnnouncement = true;

                                        if (hasNewAnnouncement) {
                                            Intent intent = new Intent();
                                            intent.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_ANNOUNCEMENT);
                                            intent.setClass(SplashActivity.this, AnnouncementActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            loadingData();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e(LOG_PREFIX_CONFPAL, "sLoadAnnouncements: " + error.getLocalizedMessage());
                                        // A failed fetch falls back to the normal load, so the
                                        // splash still moves on.
                                        loadingData();
                                    }
                                });
                    } else if (notificationType.equalsIgnoreCase("connRequest")) {
                        // Connection request notification
                        int confId = Integer.parseInt(extras.getString("confId"));
                        int toUserId = Integer.parseInt(extras.getString("toUserId"));
                        int fromUserId = Integer.parseInt(extras.getString("fromUserId"));
                        // Returns unless the conference id matches and the current user is the
                        // request's recipient.
                        if (conference == null || confId!=conference.getId() || user==null || user.getId()!=toUserId ||
                                confId!=conference.getId() || toUserId!=user.getId())
                            return;
                        fromNotification = true;
                        // Pending requests are refreshed before the sender's detail screen opens
                        // with forRequest set to 1; with none pending the normal load runs.
                        DataLoader.sloadConnRequest(user.getId(), new Response.Listener<List>() {
                            @Override
                            public void onResponse(List response) {
                                // Any non-empty pending list opens the sender's details; the
                                // sender is looked up locally by fromUserId.
                                if (response != null && response.size() > 0) {
                                    // open the attendee detail screen
                                    Intent intent = new Intent();

                                    intent.setClass(SplashActivity.this, AttendeeDetailActivity.class);
                                    Attendee retAttendee = Configuration.findAttendeeByUserId(fromUserId);
                                    intent.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_REQUEST);
                                    intent.putExtra("com.solnovik.confpal.c.activity.forRequest", 1);
                                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", retAttendee);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // With no pending requests the notification is not acted on,
                                    // and the normal load runs instead.
                                    loadingData();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(LOG_PREFIX_CONFPAL, "sLoadConnRequest: " + error.getLocalizedMessage());
                                loadingData();
                            }
                        });
                    } else if (notificationType.equalsIgnoreCase("connAccept")) {
                        // connection accepted
                        int confId = Integer.parseInt(extras.getString("confId"));
                        int toUserId = Integer.parseInt(extras.getString("toUserId"));
                        int fromUserId = Integer.parseInt(extras.getString("fromUserId"));
                        if (conference == null || confId!=conference.getId() || user==null || user.getId()!=toUserId ||
                                confId!=conference.getId() || toUserId!=user.getId())
                            return;
                        // No network fetch on this route: the accepted-connection screen opens at
                        // once with the sender found locally.
                        fromNotification = true;
                        Intent intent = new Intent();

                        intent.setClass(this, AttendeeDetailActivity.class);
                        Attendee retAttendee = Configuration.findAttendeeByUserId(fromUserId);
                        intent.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_ACCEPT);
                        intent.putExtra("com.solnovik.confpal.c.activity.attendee", retAttendee);
                        startActivity(intent);
                        finish();
                    } else if (notificationType.equalsIgnoreCase("chat")) {
                        // chat message
                        int confId = Integer.parseInt(extras.getString("confId"));
                        String messageBody = extras.getString("messageBody");
                        Integer toUserId = Integer.parseInt(extras.getString("toUserId"));
                        Integer fromUserId = Integer.parseInt(extras.getString("fromUserId"));
                        final int chatGroupId = Integer.parseInt(extras.getString("chatGroupId"));
                        // The chat route needs only a matching conference and a user; the
                        // recipient id from the payload is not checked.
                        if (conference == null || confId!=conference.getId() || user==null)
                            return;
                        // Returns when userIsMemberOfGroup gives null for this user and
                        // chatGroupId, leaving the normal load to onResume.
                        if (Configuration.userIsMemberOfGroup(user.getId(), chatGroupId) == null)
                            return;
                        fromNotification = true;
                        DataLoader.sloadChatGroups(user.getId(), new Response.Listener<List>() {
                            @Override
                            public void onResponse(List response) {
                                // After the chat groups refresh, the group is read from the local
                                // store. With both a response and the group, ChatMsgActivity opens
                                // with the group's id, since-time, name and message board id;
                                // otherwise the chat list opens. Only a request error falls back
                                // to loadingData.
                                Group group = Configuration.loadChatGroup(chatGroupId);
                                if (response != null && group != null) {
                                    Intent intent = new Intent();

                                    intent.setClass(SplashActivity.this, ChatMsgActivity.class);
                                    intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
                                    intent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
                                    intent.putExtra("com.solnovik.confpal.c.activity.name", group.getName());
                                    intent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", group.getMsgboardId());
                                    intent.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_CHAT);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(SplashActivity.this, ChatListActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(LOG_PREFIX_CONFPAL, "sLoadChatGroups: " + error.getLocalizedMessage());
                                loadingData();
                            }
                        });
                    }
                }
            }
        }
    }

    private void loadingData() {
        int edition = 0;
        try {
            // If getEdition throws, edition stays 0 for the sload call.
            edition = getEdition();
        } catch(Exception e) {
            // just load the latest
        }
        // Single-flight guard: the shared CountUtil flag makes a second call return at once while
        // a load is pending, for example when onResume and a notification fallback both reach
        // here.
        if (CountUtil.getInstance().getLoadingInProgress()) {
            return;
        }

        CountUtil.getInstance().setLoadingInProgress(true);
        // load conference and other required data from the WebService
        DataLoader.sload(edition,
                new Response.Listener<Conference>() {
                    @Override
                    public void onResponse(Conference r) {
                        // Cleared before switchScreen so that its polling timer sees the load as
                        // finished.
                        CountUtil.getInstance().setLoadingInProgress(false);
                        try {
                            // A null result clears the conference; otherwise the local user is
                            // filled in if it is missing. Both cases continue to switchScreen, but
                            // any exception hides the progress bar and shows its message instead
                            // of moving on.
                            if (r == null) {
                                conference = null;
                                switchScreen();
                            } else {
                                loadLocalUserIfNull();
                                switchScreen();
                            }
                        } catch (Exception e) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            showSimpleDialog(e.getLocalizedMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the conference is cleared, the loading flag is
                        // reset, and OK in the no-network dialog opens HomeActivity with the same
                        // extras and flag as showAd.
                        conference = null;
                        Log.e(LOG_PREFIX_CONFPAL, "sload: " + error.getLocalizedMessage());
                        Log.i(LOG_PREFIX_CONFPAL, "sload finished: loadingInProgress=" + CountUtil.getInstance().getLoadingInProgress());

                        CountUtil.getInstance().setLoadingInProgress(false);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setTitle(null);
                        builder.setMessage(I18nUtil.getStr(SplashActivity.this, R.string.txt_TIPS_NO_NETWORK));
                        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("com.solnovik.confpal.c.activity.displayHomeAd", true);
                                intent.putExtra("com.solnovik.confpal.c.activity.isFromSpalsh", true);
                                intent.setClass(SplashActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.show();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification request code updates notificationPermitted, and it is false when
        // grantResults is empty, as happens when the request is interrupted. Every request code
        // clears inRequestPermission and runs finishSplash.
        if(requestCode == Constants.MY_PERMISSIONS_REQUEST_PUSH_NOTIFICATION) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                notificationPermitted = true;
            else
                notificationPermitted = false;
        }
        // Cleared before finishSplash so that the next onResume is allowed to start loadingData.
        inRequestPermission = false;
        finishSplash();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Polls every 1000 ms, starting after WAIT_SECONDS (2000 ms). Once the loading flag is clear,
     * it stops polling, arms timer2 for (60*1000)*2 = 120000 ms and calls showAd. java.util.Timer
     * tasks run on the timer's own thread, not the UI thread.
     */
    private void switchScreen() {
        final Timer timer2 = new Timer("Switch Screen Timer 2");
        final TimerTask task2 = new TimerTask() {
            // Two minutes after the switch, quits mUserLocationHandler's looper if one is set,
            // then cancels timer2 so its thread ends.
            public void run() {
                if(mUserLocationHandler != null) mUserLocationHandler.getLooper().quit();
                timer2.cancel();
            }
        };

        final Timer timer = new Timer("Switch Screen Timer");
        timer.schedule(new TimerTask() {
            public void run() {
                if (!CountUtil.getInstance().getLoadingInProgress()) {
                    timer.cancel();
                    timer2.schedule(task2, (60*1000)*2);
                    showAd();
                }
            }
        }, WAIT_SECONDS, 1000);
    }

    /**
     * Opens HomeActivity with the home-ad and from-splash extras, then finishes so that back does
     * not return to the splash.
     */
    private void showAd() {
        Intent intent = new Intent();
        intent.putExtra("com.solnovik.confpal.c.activity.displayHomeAd", true);
        intent.putExtra("com.solnovik.confpal.c.activity.isFromSpalsh", true);
        intent.setClass(SplashActivity.this, com.solnovik.confpal.c.activity.HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();

        Log.i(LOG_PREFIX_CONFPAL, "loadingStage: " + CountUtil.getInstance().getLoadingInProgress() +
                " fromNotification:" + fromNotification);

        // Starts the normal load only when no load is running, no notification route has taken
        // over, and no permission prompt is pending. On a launch with the permission already held,
        // this is where loading begins.
        if (!CountUtil.getInstance().getLoadingInProgress() && !fromNotification && !inRequestPermission) {
            loadingData ();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Overrides BaseActivity's shake hooks with no-ops, so nothing shake-related is registered on
     * the splash.
     */
    @Override
    protected void registerShakerListener() {
        return;
    }

    @Override
    protected void removeShakerListener() {
        return;
    }

    /**
     * Returns true only when Play services reports SUCCESS. A resolvable problem shows Google's
     * fix-up dialog with request code 9000; an unresolvable one logs and finishes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this);  // is not 0 if updates and/or enable/install is missing
        if (result != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(result)) {
                Dialog dialog = apiAvailability.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            } else {
                Log.i(LOG_PREFIX_CONFPAL, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Shown when the system advises explaining the permission. OK sends the same request as
     * onCreate, and its answer arrives in onRequestPermissionsResult.
     */
    private void showNotificationPermissionRationale() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(I18nUtil.getStr(this, R.string.txt_pushNotificationText));
        // Only OK closes it, as the splash waits for the request it sends.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(I18nUtil.getStr(this, R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Constants.MY_PERMISSIONS_REQUEST_PUSH_NOTIFICATION);
            }
        });
        alertDialog.show();
    }

    private void showSettingDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(I18nUtil.getStr(this, R.string.txt_pushNotification));
        alertDialog.setMessage(I18nUtil.getStr(this, R.string.txt_pushFromSettings));
        alertDialog.setPositiveButton(I18nUtil.getStr(this, R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(I18nUtil.getStr(this, R.string.btn_noThanks), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

}
