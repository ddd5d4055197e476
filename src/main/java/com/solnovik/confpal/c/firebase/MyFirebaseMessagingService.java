/*
 * Receives Firebase Cloud Messaging device tokens and data messages and turns the messages into
 * system notifications. A new token is saved in the shared preferences held in BaseActivity.mSP
 * and then posted to the server by the static sendRegistrationToServer, which reads it back from
 * those preferences. Each data message is wrapped in NotificationData and dispatched on its
 * notificationType value. Announcement, connection and chat messages first refresh local data
 * through DataLoader and build the notification in the load callback, while meeting messages post
 * one at once. All five handled types act only when the message's confId equals the id of
 * BaseActivity.conference.
 */
package com.solnovik.confpal.c.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.activity.AnnouncementActivity;
import com.solnovik.confpal.c.activity.AttendeeDetailActivity;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.ChatMsgActivity;
import com.solnovik.confpal.c.activity.MyMeetingActivity;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.WSBean;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs as the app's FirebaseMessagingService, so the platform calls onNewToken and
 * onMessageReceived on it. It keeps no instance fields. Its state lives in static fields of
 * BaseActivity (mSP, conference, user) and in Configuration's lookups, which it shares with the
 * activities.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Tag for every Log.e call in this class, including calls from the static registration method
     * and its Volley callbacks.
     */
    private static final String LOG_PREFIX_CONFPAL = "MyFcmListenerService";
	
	/**
	 * Called when the messaging library issues or rotates the device token. The token is written
	 * under "kPushToken" before registration, because sendRegistrationToServer takes no token
	 * argument and reads it from preferences instead. A null token leaves the stored value as it
	 * is and sends nothing.
	 */
	@Override
	public void onNewToken(String token) {
		// store the new token and register it with the server
		if (token != null) {
			// The service can start before any activity has opened the shared preferences, so they
			// are opened here under the same name, ConfForApp.APP_CONF_NAME, that the rest of the
			// app uses.
			if (BaseActivity.mSP == null)
				BaseActivity.mSP = this.getApplicationContext().getSharedPreferences(ConfForApp.APP_CONF_NAME, MODE_PRIVATE);
			if (BaseActivity.mSP != null) {
				// apply() writes to disk in the background but updates the in-memory copy at once,
				// so the getString call inside sendRegistrationToServer on the next line already
				// sees the new token.
				BaseActivity.mSP.edit().putString("kPushToken", token).apply();
				// The application context is passed rather than the service. The string "update"
				// is sent to the server as the action form field.
				sendRegistrationToServer(this.getApplicationContext(), "update");
			}
		}
	}

    /**
     * Reads the message's data payload and an optional numeric "id" entry, then hands both to
     * sendNotification inside a NotificationData. A null message does nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // handle data message here.
        if (remoteMessage != null) {
            // Only the key/value data payload is read here. A message with no data entries yields
            // an empty map, and sendNotification returns at once for that.
            Map<String, String> data = remoteMessage.getData();

            // Stays 0 when the payload has no "id" entry.
            int notificationId = 0;
            // Looked up in a second getData() call on the same message, so it comes from the same
            // payload as data.
            Object nidObj = remoteMessage.getData().get("id");

            // The value must be a decimal integer string; for example "42" gives notificationId
            // 42.
            if (nidObj != null)
                notificationId = Integer.valueOf(nidObj.toString());

            // Depending on the type, posting happens here synchronously (meeting) or later, in a
            // Volley listener after a DataLoader refresh.
            sendNotification(new NotificationData(notificationId, data));
        }
    }

    private void handleNow(RemoteMessage remoteMessage) {
        String from_user = remoteMessage.getData().get("from_user");
        String message = remoteMessage.getData().get("message");
    }

    /**
     * Dispatches on the payload's notificationType, compared without regard to case, so "Chat" and
     * "chat" take the same branch. An empty payload, a missing or empty type, or an unknown type
     * posts nothing. Every branch parses confId with Integer.parseInt before checking the
     * conference, and most also parse user or group ids. Those keys must therefore hold decimal
     * integer strings. Each branch uses a fixed Constants id for notify, so a later notification
     * of the same kind replaces the earlier one instead of stacking.
     */
    private void sendNotification(NotificationData notData) {
    	// Returns before any lookup when the data map has no entries.
    	if (notData.getMessageData().size() <= 0)
    		return;
    	String type = notData.getMessageData().get("notificationType");
        if (type != null && type.length() > 0) {

            // Announcement: reloads the announcements of the current conference and then reports
            // how many are new, not just the one this message describes.
            if (type.equalsIgnoreCase("announcement")) {
                int confId = Integer.parseInt(notData.getMessageData().get("confId"));
                String msgTitle = notData.getMessageData().get("messageTitle");
                String msgBody = notData.getMessageData().get("messageBody");
                // Messages for another conference, or arriving when no conference is loaded, are
                // dropped. msgTitle and msgBody from the payload appear only when exactly one
                // announcement is new.
                if (BaseActivity.conference != null && confId == BaseActivity.conference.getId())
                    DataLoader.sloadAnnouncements(BaseActivity.conference.getId(), new Response.Listener<List>() {
                        // Runs on Volley's response delivery thread after the announcement load
                        // completes. The service is reached as MyFirebaseMessagingService.this,
                        // because plain this here is the anonymous listener.
                        @Override
                        public void onResponse(List response) {
                            // The count comes from Configuration.loadNewAnnouncements() once the
                            // load has completed. A null or empty result posts nothing.
                            List<Announcement> newAnns = Configuration.loadNewAnnouncements();
                            if (newAnns != null && newAnns.size() > 0) {
                                int annsSize = newAnns.size();
                                // Exactly one new announcement: the payload's own title and body
                                // are shown.
                                if (annsSize == 1) {
                                    Intent openIntent = new Intent();
                                    // NEW_TASK is needed to start an activity from a service
                                    // context. REORDER_TO_FRONT brings an existing
                                    // AnnouncementActivity forward instead of stacking a second
                                    // copy.
                                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    openIntent.setClass(MyFirebaseMessagingService.this, AnnouncementActivity.class);
                                    // Request code 0 is used only by the announcement branches.
                                    // With FLAG_UPDATE_CURRENT, a later announcement reuses this
                                    // PendingIntent and replaces its extras. FLAG_MUTABLE states
                                    // the mutability that Android 12 and later require.
                                    PendingIntent pendContentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                    Notification.Builder notiBuilder = new Notification.Builder(MyFirebaseMessagingService.this);
                                    // Auto-cancel removes the notification once the user taps it.
                                    notiBuilder.setAutoCancel(true);
                                    notiBuilder.setTicker(msgBody);
                                    notiBuilder.setContentTitle(msgTitle);
                                    notiBuilder.setContentText(msgBody);
                                    notiBuilder.setSmallIcon(R.drawable.notification_icon);
                                    notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                                    notiBuilder.setContentIntent(pendContentIntent);
                                    notiBuilder.setOngoing(false);

                                    // Fetched after the builder is set up, because channel
                                    // creation below needs it. Every later use checks it for null.
                                    final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                                    // From Android 8.0 a notification must name a channel.
                                    // Creating a channel that already exists under the same id
                                    // only updates its name, so calling this for every message
                                    // still leaves one "announcement" channel.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        notiBuilder.setChannelId("announcement");
                                        NotificationChannel notificationChannel = new NotificationChannel("announcement", "Channel human readable title",
                                                NotificationManager.IMPORTANCE_DEFAULT);
                                        if (notiMngr != null)
                                            notiMngr.createNotificationChannel(notificationChannel);
                                    }

                                    // Badge count for a single announcement.
                                    notiBuilder.setNumber(1);
                                    Notification noti = notiBuilder.getNotification();
                                    // The fixed id NOTICEID_ANNOUNCEMENT makes a newer
                                    // announcement notification replace an older one.
                                    if (notiMngr != null)
                                        notiMngr.notify(Constants.NOTICEID_ANNOUNCEMENT, noti);
                                }
                                else if (annsSize > 1) {
                                    // The count is put into the localized txt_NewAccouncementsNum
                                    // format. With 3 new announcements, 3 fills its format slot,
                                    // and the payload's title and body are not shown.
                                    String newAnnsStr = String.format(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_NewAccouncementsNum), annsSize);
                                    Intent openIntent = new Intent();
                                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    openIntent.setClass(MyFirebaseMessagingService.this, AnnouncementActivity.class);
                                    PendingIntent pendContentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                    Notification.Builder notiBuilder = new Notification.Builder(MyFirebaseMessagingService.this);
                                    notiBuilder.setAutoCancel(true);
                                    notiBuilder.setTicker(newAnnsStr);
                                    // The title is the localized txt_NewAnnouncements string
                                    // instead of the payload title.
                                    notiBuilder.setContentTitle(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_NewAnnouncements));
                                    notiBuilder.setContentText(newAnnsStr);
                                    notiBuilder.setSmallIcon(R.drawable.notification_icon);
                                    notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                                    notiBuilder.setContentIntent(pendContentIntent);
                                    notiBuilder.setOngoing(false);

                                    final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        notiBuilder.setChannelId("announcement");
                                        NotificationChannel notificationChannel = new NotificationChannel("announcement", "Channel human readable title",
                                                NotificationManager.IMPORTANCE_DEFAULT);
                                        if (notiMngr != null)
                                            notiMngr.createNotificationChannel(notificationChannel);
                                    }

                                    // The badge shows the number of new announcements, for example
                                    // 3.
                                    notiBuilder.setNumber(annsSize);
                                    Notification noti = notiBuilder.getNotification();
                                    if (notiMngr != null)
                                        notiMngr.notify(Constants.NOTICEID_ANNOUNCEMENT, noti);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            }
            else if (type.equalsIgnoreCase("connRequest")) {
                // Connection request: shown only to the user it is addressed to, after reloading
                // that user's connection requests.
                int confId = Integer.parseInt(notData.getMessageData().get("confId"));
                String msgBody = notData.getMessageData().get("messageBody");
                // Declared final because the anonymous listener below captures it.
                final int fromUserId = Integer.parseInt(notData.getMessageData().get("fromUserId"));
                final int toUserId = Integer.parseInt(notData.getMessageData().get("toUserId"));
                // Requires BaseActivity.user to be set, because its id is compared here and used
                // for the reload. A request addressed to another user on the same device posts
                // nothing.
                if (BaseActivity.conference != null && confId == BaseActivity.conference.getId()
                        && toUserId == BaseActivity.user.getId())
                    DataLoader.sloadConnRequest(BaseActivity.user.getId(), new Response.Listener<List>() {
                        @Override
                        public void onResponse(List response) {
                            // Posts only when the reload returns at least one request.
                            if (response != null && response.size() > 0) {
                                // The sender is looked up by id in Configuration's cached users.
                                // Their full name fills the txt_ConnectionRequestFrom format to
                                // make the title, while the payload's messageBody becomes the
                                // text.
                                User uObj = Configuration.findUserById(fromUserId);
                                String msgTitle = String.format(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_ConnectionRequestFrom), BaseActivity.getUserFullName(uObj));
                                Intent openIntent = new Intent();
                                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                // The sender's attendee record is put into the intent.
                                // Intent.putExtra accepts it only as a Serializable or Parcelable,
                                // so it travels by value to AttendeeDetailActivity.
                                Attendee attendee = Configuration.findAttendeeByUserId(fromUserId);
                                // The notice id goes with the attendee so the opened activity
                                // receives which constant posted this notification.
                                openIntent.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_REQUEST);
                                openIntent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                                openIntent.setClass(MyFirebaseMessagingService.this, AttendeeDetailActivity.class);
                                // Request code 1 is shared with the accept and chat branches.
                                // PendingIntents match on request code plus the intent's
                                // component, action and data, but not its extras. A later
                                // connection request or acceptance therefore reuses this
                                // PendingIntent, and FLAG_UPDATE_CURRENT overwrites its attendee
                                // and notice id extras.
                                PendingIntent pendContentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                Notification.Builder notiBuilder = new Notification.Builder(MyFirebaseMessagingService.this);
                                notiBuilder.setAutoCancel(true);
                                notiBuilder.setTicker(msgBody);
                                notiBuilder.setContentTitle(msgTitle);
                                notiBuilder.setContentText(msgBody);
                                notiBuilder.setSmallIcon(R.drawable.notification_icon);
                                notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                                notiBuilder.setContentIntent(pendContentIntent);
                                notiBuilder.setOngoing(false);

                                final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Separate channel id "connRequest", so users can control
                                    // request notifications apart from the other kinds.
                                    notiBuilder.setChannelId("connRequest");
                                    NotificationChannel notificationChannel = new NotificationChannel("connRequest", "Channel human readable title",
                                            NotificationManager.IMPORTANCE_DEFAULT);
                                    if (notiMngr != null)
                                        notiMngr.createNotificationChannel(notificationChannel);
                                }

                                notiBuilder.setNumber(1);
                                Notification noti = notiBuilder.getNotification();
                                if (notiMngr != null)
                                    notiMngr.notify(Constants.NOTICEID_REQUEST, noti);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            }
            else if (type.equalsIgnoreCase("connAccept")) {
                // Connection accepted: the same user and conference checks as the request branch.
                // It reloads the connection requests with sloadConnRequest before posting.
                int confId = Integer.parseInt(notData.getMessageData().get("confId"));
                final int fromUserId = Integer.parseInt(notData.getMessageData().get("fromUserId"));
                final int toUserId = Integer.parseInt(notData.getMessageData().get("toUserId"));
                if (BaseActivity.conference != null && confId == BaseActivity.conference.getId()
                        && toUserId == BaseActivity.user.getId())
                    DataLoader.sloadConnRequest(BaseActivity.user.getId(), new Response.Listener<List>() {
                        @Override
                        public void onResponse(List response) {
                            // Posts only when the reload returns at least one entry.
                            if (response != null && response.size() > 0) {
                                User uObj = Configuration.findUserById(fromUserId);
                                // The text is built locally from txt_ConnectionAcceptedBy and the
                                // sender's full name. This branch does not read the payload's
                                // messageBody.
                                String msgBody = String.format(I18nUtil.getStr(MyFirebaseMessagingService.this, R.string.txt_ConnectionAcceptedBy), BaseActivity.getUserFullName(uObj));
                                Intent openIntent = new Intent();
                                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                Attendee attendee = Configuration.findAttendeeByUserId(fromUserId);
                                // NOTICEID_ACCEPT passed as the notice id lets the opened activity
                                // tell an acceptance from a request, since both open
                                // AttendeeDetailActivity.
                                openIntent.putExtra("com.solnovik.confpal.c.activity.noticeId", Constants.NOTICEID_ACCEPT);
                                openIntent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                                openIntent.setClass(MyFirebaseMessagingService.this, AttendeeDetailActivity.class);
                                PendingIntent pendContentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                Notification.Builder notiBuilder = new Notification.Builder(MyFirebaseMessagingService.this);
                                notiBuilder.setAutoCancel(true);
                                notiBuilder.setTicker(msgBody);
                                // The title is empty, so only the formatted acceptance text shows.
                                notiBuilder.setContentTitle("");
                                notiBuilder.setContentText(msgBody);
                                notiBuilder.setSmallIcon(R.drawable.notification_icon);
                                notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                                notiBuilder.setContentIntent(pendContentIntent);
                                notiBuilder.setOngoing(false);

                                final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    notiBuilder.setChannelId("connAccept");
                                    NotificationChannel notificationChannel = new NotificationChannel("connAccept", "Channel human readable title",
                                            NotificationManager.IMPORTANCE_DEFAULT);
                                    if (notiMngr != null)
                                        notiMngr.createNotificationChannel(notificationChannel);
                                }

                                notiBuilder.setNumber(1);
                                Notification noti = notiBuilder.getNotification();
                                if (notiMngr != null)
                                    notiMngr.notify(Constants.NOTICEID_ACCEPT, noti);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            }
            else if (type.equalsIgnoreCase("chat")) {
                // Chat: posts only for a group the current user belongs to in the current
                // conference, after reloading that user's chat groups.
                int confId = Integer.parseInt(notData.getMessageData().get("confId"));
                String msgBody = notData.getMessageData().get("messageBody");
                final int fromUserId = Integer.parseInt(notData.getMessageData().get("fromUserId"));
                // Final because the listener below captures it to look up the group after the
                // reload.
                final int chatGroupId = Integer.parseInt(notData.getMessageData().get("chatGroupId"));
                if (BaseActivity.conference != null && confId == BaseActivity.conference.getId())
                    if (Configuration.userIsMemberOfGroup(BaseActivity.user.getId(), chatGroupId) != null)
                        DataLoader.sloadChatGroups(BaseActivity.user.getId(), new Response.Listener<List>() {
                            @Override
                            public void onResponse(List response) {
                                // The group is read again from Configuration after the reload, so
                                // getNewMsgs reflects the refreshed unread count. An unknown group
                                // posts nothing.
                                Group group = Configuration.loadChatGroup(chatGroupId);
                                if (group == null)
                                    return;
                                // Exactly one unread message shows the plain message. More than
                                // one adds a count prefix. A count of zero or less posts nothing.
                                if (group.getNewMsgs() == 1) {
                                    String notiTitle = "";
                                    String notiBody = "";
                                    // One-to-one chat: the title is the sender's name and the text
                                    // is the message itself. Group chats instead use the group
                                    // name as title and prefix the text with the sender's name.
                                    if (group.getType() == Constants.ONE2ONE_CHAT_GROUP) {
                                        User uObj = Configuration.findUserById(fromUserId);
                                        notiBody = msgBody;
                                        notiTitle = BaseActivity.getUserFullName(uObj);

                                        Intent openIntent = new Intent();
                                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        // The group id, sync time, name and message board id let
                                        // ChatMsgActivity open this conversation.
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.name", group.getName());
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", group.getMsgboardId());
                                        openIntent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
                                        // Request code 1 again. The component here is
                                        // ChatMsgActivity, so this PendingIntent does not match
                                        // the AttendeeDetailActivity ones, but successive chat
                                        // notifications reuse one PendingIntent and its extras are
                                        // replaced with the latest group's.
                                        PendingIntent pendContentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        Notification.Builder notiBuilder = new Notification.Builder(MyFirebaseMessagingService.this);
                                        notiBuilder.setAutoCancel(true);
                                        notiBuilder.setTicker(notiBody);
                                        notiBuilder.setContentTitle(notiTitle);
                                        notiBuilder.setContentText(notiBody);
                                        notiBuilder.setSmallIcon(R.drawable.notification_icon);
                                        notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                                        notiBuilder.setContentIntent(pendContentIntent);
                                        notiBuilder.setOngoing(false);

                                        final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            notiBuilder.setChannelId("chat");
                                            NotificationChannel notificationChannel = new NotificationChannel("chat", "Channel human readable title",
                                                    NotificationManager.IMPORTANCE_DEFAULT);
                                            if (notiMngr != null)
                                                notiMngr.createNotificationChannel(notificationChannel);
                                        }

                                        notiBuilder.setNumber(1);
                                        Notification noti = notiBuilder.getNotification();
                                        if (notiMngr != null)
                                            notiMngr.notify(Constants.NOTICEID_CHAT, noti);
                                    }
                                    else {
                                        User uObj = Configuration.findUserById(fromUserId);
                                        notiTitle = group.getName();
                                        // For a group chat the text becomes "Name: message", where
                                        // Name is the sender's full name from getUserFullName.
                                        notiBody = BaseActivity.getUserFullName(uObj) + ": " + msgBody;

                                        Intent openIntent = new Intent();
                                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        openIntent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.name", group.getName());
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.msgboard_id", group.getMsgboardId());
                                        openIntent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
                                        PendingIntent pendContentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        Notification.Builder notiBuilder = new Notification.Builder(MyFirebaseMessagingService.this);
                                        notiBuilder.setAutoCancel(true);
                                        notiBuilder.setTicker(notiBody);
                                        notiBuilder.setContentTitle(notiTitle);
                                        notiBuilder.setContentText(notiBody);
                                        notiBuilder.setSmallIcon(R.drawable.notification_icon);
                                        notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                                        notiBuilder.setContentIntent(pendContentIntent);
                                        notiBuilder.setOngoing(false);

                                        final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            notiBuilder.setChannelId("chat");
                                            NotificationChannel notificationChannel = new NotificationChannel("chat", "Channel human readable title",
                                                    NotificationManager.IMPORTANCE_DEFAULT);
                                            if (notiMngr != null)
                                                notiMngr.createNotificationChannel(notificationChannel);
                                        }

                                        notiBuilder.setNumber(1);
                                        Notification noti = notiBuilder.getNotification();
                                        if (notiMngr != null)
                                            notiMngr.notify(Constants.NOTICEID_CHAT, noti);
                                    }
                                }
                                else if (group.getNewMsgs() > 1) {
                                    String notiTitle = "";
                                    String notiBody = "";
                                    if (group.getType() == Constants.ONE2ONE_CHAT_GROUP) {
                                        User uObj = Configuration.findUserById(fromUserId);
                                        notiTitle = BaseActivity.getUserFullName(uObj);
                                        // The unread count goes in front. With 3 unread messages
                                        // and body "hi", the text reads "[3]Name: hi", where Name
                                        // is the sender's full name.
                                        notiBody = String.format("[%d]%s: %s", group.getNewMsgs(), notiTitle, msgBody);

                                        Intent openIntent = new Intent();
                                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        // Only the group id and sync time are put here. Because
                                        // FLAG_UPDATE_CURRENT replaces all extras, the reused
                                        // PendingIntent carries just these two.
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
                                        openIntent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
                                        PendingIntent pendContentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        Notification.Builder notiBuilder = new Notification.Builder(MyFirebaseMessagingService.this);
                                        notiBuilder.setAutoCancel(true);
                                        notiBuilder.setTicker(notiBody);
                                        notiBuilder.setContentTitle(notiTitle);
                                        notiBuilder.setContentText(notiBody);
                                        notiBuilder.setSmallIcon(R.drawable.notification_icon);
                                        notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                                        notiBuilder.setContentIntent(pendContentIntent);
                                        notiBuilder.setOngoing(false);

                                        final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            notiBuilder.setChannelId("chat");
                                            NotificationChannel notificationChannel = new NotificationChannel("chat", "Channel human readable title",
                                                    NotificationManager.IMPORTANCE_DEFAULT);
                                            if (notiMngr != null)
                                                notiMngr.createNotificationChannel(notificationChannel);
                                        }

                                        notiBuilder.setNumber(1);
                                        Notification noti = notiBuilder.getNotification();
                                        if (notiMngr != null)
                                            notiMngr.notify(Constants.NOTICEID_CHAT, noti);
                                    }
                                    else {
                                        User uObj = Configuration.findUserById(fromUserId);
                                        notiTitle = group.getName();
                                        // Same "[count]Name: message" layout as the one-to-one
                                        // case, but the title is the group name. For example, 5
                                        // unread gives "[5]Name: see you".
                                        notiBody = String.format("[%d]%s: %s", group.getNewMsgs(), BaseActivity.getUserFullName(uObj), msgBody);

                                        Intent openIntent = new Intent();
                                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                        openIntent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", chatGroupId);
                                        openIntent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
                                        openIntent.setClass(MyFirebaseMessagingService.this, ChatMsgActivity.class);
                                        PendingIntent pendContentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 1, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        Notification.Builder notiBuilder = new Notification.Builder(MyFirebaseMessagingService.this);
                                        notiBuilder.setAutoCancel(true);
                                        notiBuilder.setTicker(notiBody);
                                        notiBuilder.setContentTitle(notiTitle);
                                        notiBuilder.setContentText(notiBody);
                                        notiBuilder.setSmallIcon(R.drawable.notification_icon);
                                        notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                                        notiBuilder.setContentIntent(pendContentIntent);
                                        notiBuilder.setOngoing(false);

                                        final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            notiBuilder.setChannelId("chat");
                                            NotificationChannel notificationChannel = new NotificationChannel("chat", "Channel human readable title",
                                                    NotificationManager.IMPORTANCE_DEFAULT);
                                            if (notiMngr != null)
                                                notiMngr.createNotificationChannel(notificationChannel);
                                        }

                                        notiBuilder.setNumber(1);
                                        Notification noti = notiBuilder.getNotification();
                                        if (notiMngr != null)
                                            notiMngr.notify(Constants.NOTICEID_CHAT, noti);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
            }
            else if (type.equalsIgnoreCase("meeting")) {
                // Meeting: shown at once from the payload's title and body, with no data refresh,
                // whenever the conference matches.
                int confId = Integer.parseInt(notData.getMessageData().get("confId"));
                // fromUserId must still parse as an integer, even though the result is not stored.
                Integer.parseInt(notData.getMessageData().get("fromUserId"));
                String msgTitle = notData.getMessageData().get("messageTitle");
                String msgBody = notData.getMessageData().get("messageBody");
                if (BaseActivity.conference != null && confId == BaseActivity.conference.getId()) {
                    Intent openIntent = new Intent();
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // A boolean extra set to true for MyMeetingActivity.
                    openIntent.putExtra("com.solnovik.confpal.c.activity.exhibitorstaff", true);
                    // Plain this works here because this code runs directly in the service method,
                    // not inside an anonymous listener.
                    openIntent.setClass(this, MyMeetingActivity.class);
                    // Request code 2 keeps the meeting PendingIntent apart from the announcement
                    // (0) and connection or chat (1) ones.
                    PendingIntent pendContentIntent = PendingIntent.getActivity(this, 2, openIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification.Builder notiBuilder = new Notification.Builder(this);
                    notiBuilder.setAutoCancel(true);
                    notiBuilder.setTicker(msgBody);
                    notiBuilder.setContentTitle(msgTitle);
                    notiBuilder.setContentText(msgBody);
                    notiBuilder.setSmallIcon(R.drawable.notification_icon);
                    notiBuilder.setColor(getResources().getColor(R.color.headerBg));
                    notiBuilder.setContentIntent(pendContentIntent);
                    notiBuilder.setOngoing(false);

                    final NotificationManager notiMngr = (NotificationManager)MyFirebaseMessagingService.this.getSystemService(NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Meeting notifications get their own "meeting" channel.
                        notiBuilder.setChannelId("meeting");
                        NotificationChannel notificationChannel = new NotificationChannel("meeting", "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        if (notiMngr != null)
                            notiMngr.createNotificationChannel(notificationChannel);
                    }
                    notiBuilder.setNumber(1);
                    Notification noti = notiBuilder.getNotification();
                    if (notiMngr != null)
                        notiMngr.notify(Constants.NOTICEID_MEETING, noti);
                }
            }
        }
    }

    /**
     * Registers the stored push token with the server using a form POST through Volley. It is
     * static, so callers outside the service can use it with any Context. The token is read from
     * the "kPushToken" preference. If no token is stored, it returns before logging or sending.
     * The action string is sent verbatim, for example "update" from onNewToken. The server's reply
     * is only logged when it reports a non-zero result or cannot be parsed, and nothing is
     * returned to the caller.
     */
    public static void sendRegistrationToServer(final Context context, final String action) {
        // Opens the shared preferences if no activity has done so yet, so the token lookup below
        // has a store to read.
        if (BaseActivity.mSP == null)
            BaseActivity.mSP = context.getSharedPreferences(ConfForApp.APP_CONF_NAME, MODE_PRIVATE);

        // The default "" makes a missing key count as empty, which StringUtil.isEmpty then
        // rejects.
        final String token = BaseActivity.mSP.getString("kPushToken", "");

        if (StringUtil.isEmpty(token))
            return;

        // Records the registration attempt with the token and device info through
        // Configuration.logAction before the request is queued.
        Configuration.logAction("send device token", "0", token, BaseActivity.getDeviceInfo());

        // The endpoint is built by VolleyUtil.getUrl from Constants.URL_PREFIX_PUSH_TOKEN. Volley
        // sends the getParams map form-encoded in the POST body.
        StringRequest request = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(Constants.URL_PREFIX_PUSH_TOKEN),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Runs on Volley's delivery thread. A null response is ignored.
                        if (response != null) {
                            // WSBean wraps the raw reply. Its parsed JSON is read through
                            // getJsonObj, and a null result skips all checks.
                            WSBean wsBean = new WSBean(response);
                            wsBean.setRetJson(response);

                            JSONObject jsonObj = wsBean.getJsonObj();

                            if (jsonObj != null) {
                                try {
                                    // The reply must carry a top-level "response" object. If it is
                                    // missing, getJSONObject throws a JSONException, which the
                                    // catch below logs.
                                    JSONObject respObj = jsonObj.getJSONObject("response");
                                    SimpleResult sResult = new SimpleResult();
                                    // Copies the fields of the "response" object into a
                                    // SimpleResult through JSONUtil.setMethodsValue, so getResult
                                    // and getMessage hold the server's values.
                                    JSONUtil.setMethodsValue(sResult, respObj);

                                    // A result of 0 counts as success. Any other value is logged
                                    // with the server's message and is not retried.
                                    if (sResult.getResult() != 0)
                                        Log.e(LOG_PREFIX_CONFPAL, "sendRegistrationToServer error: " + sResult.getMessage());
                                }
                                catch (Exception e) {
                                    // Any exception while reading or copying the reply is logged
                                    // only. The stored token stays as it is.
                                    Log.e(LOG_PREFIX_CONFPAL, "sendRegistrationToServer parse respObj error " + e.getLocalizedMessage());
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures reach here after the retry policy gives up, and
                        // are only logged.
                        Log.e(LOG_PREFIX_CONFPAL, "sendRegistrationToServer error:" + error.getLocalizedMessage());
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // In a generic app the key name comes from the "kAppKeyName" preference, falling
                // back to ConfForApp.APP_KEYNAME. Otherwise the constant is used directly.
                String appKeyName = ConfForApp.isGenericApp ? BaseActivity.mSP.getString("kAppKeyName", ConfForApp.APP_KEYNAME) : ConfForApp.APP_KEYNAME;

                String key = "";
                try {
                    // The key name is URL-encoded as UTF-8 before being placed in the form map.
                    // The platform always supports UTF-8, so the catch below is not expected to
                    // run.
                    key = URLEncoder.encode(appKeyName, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    Log.e(LOG_PREFIX_CONFPAL, "APP Keyname encoding error: " + e.getMessage());
                    e.printStackTrace();
                }

                Map<String, String> params = new HashMap<String, String>();
                // Ids are turned into strings by concatenating with "", for example user id 17
                // becomes "17".
                params.put("userid", ""+BaseActivity.user.getId());
                params.put("confid", ""+BaseActivity.conference.getId());
                // The token captured when the request was built, not a fresh preference read.
                params.put("token", token);
                params.put("app", key);
                // Sends the package name as the app id next to the encoded key name.
                params.put("appid", ConfForApp.packageName);
                // The caller's action string, for example "update" when the token changes.
                params.put("action", action);
                return params;
            }

        };

        // One retry with the default backoff multiplier of 1 gives at most two attempts, and the
        // second timeout is the first plus that times the multiplier. With a 10000 ms timeout, the
        // retry waits 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the VolleyUtil singleton built from AgendaPop's application context, so the
        // request does not depend on the lifetime of the Context that was passed in.
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
    }

}
