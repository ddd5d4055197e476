/*
 * Shows one conference attendee's profile and the actions a viewer can take on that person.
 * onCreate reads the attendee and an optional notification id from the launching intent, swaps in
 * the locally stored attendee, fills the profile views through displayAttendeeInfo, lists the
 * attendee's speaker sessions, and asks the server for the user record to refresh the photo and
 * details. Pending connection requests in both directions are loaded once in onCreate; they decide
 * what displayAttendeeInfo shows and which menu items onCreateOptionsMenu reveals. Menu selections
 * go to the favorite, note, connect, export, Twitter-share and chat handlers, whose network work
 * runs through Volley and reports back through listeners or reflected callback methods.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeDetailActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "AttendeeDetailActivity";
    /**
     * Set in onCreate from the intent and then replaced by the stored copy, so it can be null
     * afterwards; every menu handler reads it.
     */
    private Attendee attendee = null;
    /**
     * Stays -1 unless the intent carried an attendee; it is kept separately because the attendee
     * field can become null when it is reloaded from storage.
     */
    private int attendeeUserId = -1;
    /**
     * A request the signed-in user has already sent to this attendee, or null; while it exists the
     * connect menu item stays hidden and a "request sent" line is shown.
     */
    private ConnRequest connRequestToUser = null;
    /**
     * A request this attendee sent to the signed-in user, or null; when present,
     * displayAttendeeInfo shows the accept and ignore buttons, and sendClick reads the sender id
     * from it.
     */
    private ConnRequest connRequestFromUser = null;
    /**
     * Reused for each chat error dialog; it is rebuilt on every error, so no earlier state carries
     * over.
     */
    private AlertDialog.Builder alertBox;
    /**
     * Computed once in onCreate from the intent's attendee and not recomputed, so the connect and
     * export menu items keep the state they had when the screen opened.
     */
    private boolean attendeeIsAContact;
    /**
     * Static, so the last permission outcome is shared by every instance of this screen; it is set
     * on grant or denial and when exportContactClick finds the permission already held.
     */
    private static boolean writingContactPermitted = false;

    /**
     * The order below matters: the contact flag is computed from the intent's attendee before that
     * field is replaced with the stored copy, and the connection requests are loaded before
     * displayAttendeeInfo, which reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 is passed on to the base class setup together with this screen's layout.
        super.initialize(savedInstanceState, R.layout.attendee_detail, -1);

        // A positive id means the screen was opened from a notification, which is then dismissed;
        // the default of -1 and any zero skip the cancel.
        int noticeId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noticeId", -1);
        attendee = (Attendee) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");
        attendeeIsAContact = false;
        if (attendee != null) {
            // The attendee counts as a contact when the stored contact list says so or the
            // "allUsersAsContacts" setting is on, and in both cases only when the contact opt-out
            // bit is clear; for example an optout value that includes the USER_PREF_CONTACT_OPTOUT
            // bit makes the AND non-zero and the result false.
            attendeeIsAContact = (Configuration.attendeeIsAContact(this.attendee.getUserId(), user.getId()) ||
                    Configuration.findBoolConfigByKey("allUsersAsContacts")) && (attendee.getDirectoryOptout() & Constants.USER_PREF_CONTACT_OPTOUT) == 0;
        }
        if (noticeId > 0) {
            NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(noticeId);
        }

        // The generic title is shown first and replaced by the attendee's name only when an
        // attendee was passed in.
        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Attendee));
        }


        if (attendee != null) {

            if (actionBar != null) {
                actionBar.setTitle(getUserNameCredentials(attendee));
            }
            attendeeUserId = attendee.getUserId();

            // Both directions are read from local storage by user id; either one may be null.
            connRequestFromUser = Configuration.loadConnectionRequestFromUser(attendeeUserId);
            connRequestToUser = Configuration.loadConnectionRequestToUser(attendeeUserId);
            // This replaces the attendee passed in the intent with the locally stored copy, null
            // when none is stored. Everything below, including the menu, works from this copy.
            this.attendee = Configuration.loadAttendeeByUserId(attendeeUserId, user.getId());
            displayAttendeeInfo(this.attendee);

            /* speaker sessions */
            TableLayout attendeeDetailTL = (TableLayout) findViewById(R.id.attendeeDetailTL);
            // Lists the sessions in which this attendee speaks, as seen by the signed-in user; an
            // empty list adds nothing to the table, not even the header.
            List<Session> relatedPrograms = Configuration.loadSpeakerSessions(user.getId(), attendeeUserId);
            if (relatedPrograms.size() > 0) {
                // The bold header row on a dark gray background goes in before the session rows;
                // the same layout params, with weight 1.0 and full width, are reused for every row
                // below.
                TableRow headerTR = new TableRow(this);
                TextView headTV = new TextView(this);
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                headTV.setPadding(0, 10, 0, 10);
                params.setMargins(0, 0, 0, 0);
                headTV.setLayoutParams(params);
                headTV.setTextColor(Color.BLACK);
                headTV.setText(I18nUtil.getStr(this, R.string.txt_Sessions));
                headTV.setTextSize(15);
                headTV.setTypeface(Typeface.DEFAULT_BOLD);
                headTV.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                headerTR.addView(headTV);
                attendeeDetailTL.addView(headerTR);

                for (int i = 0; i < relatedPrograms.size(); i++) {
                    final Session program = relatedPrograms.get(i);
                    TableRow tr = new TableRow(this);
                    // Each session row is inflated from its own layout; the first text view gets
                    // the session name and the second gets the date line, and both are tinted with
                    // the session's color.
                    View slideDateLine = LayoutInflater.from(this).inflate(R.layout.attendee_detail_slide_line, null);
                    ((LinearLayout) slideDateLine).setLayoutParams(params);
                    TextView tv = (TextView) slideDateLine.findViewById(R.id.attendeeDetailSlideTV);
                    tv.setText(program.getName());
                    tv.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
                    tv = (TextView) slideDateLine.findViewById(R.id.attendeeDetailSlideContentTV);
                        /* hide the attendee slide attachments */
                        ImageView atIV = (ImageView) slideDateLine.findViewById(R.id.attendeeDetailSlideIV);
                        // The attachment icon in the row layout is always hidden here.
                        atIV.setVisibility(View.GONE);

                    // When no date text comes back (null), the content view keeps whatever its
                    // layout sets.
                    String utcTime = getSessionDateInfo(program, 1);
                    if (utcTime != null) {
                        tv.setText(utcTime);
                    }
                    tv.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
                    // The session is captured as a final local, so each row opens its own session
                    // in ProgramDetailActivity.
                    tr.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                            intent.setClass(AttendeeDetailActivity.this, ProgramDetailActivity.class);
                            AttendeeDetailActivity.this.startActivity(intent);
                        }
                    });
                    tr.addView(slideDateLine);
                    attendeeDetailTL.addView(tr);
                }
            }

            // When the server returns the user record, the photo view is reset to the placeholder
            // and then filled from the network, after which the profile is redrawn from the stored
            // attendee.
            Response.Listener<User> listener = new Response.Listener<User>() {
                @Override
                public void onResponse(User response) {
                    /* successfully retrieved from server */
                    {
                        // The photo URL is the user-photo prefix followed by the user id and the
                        // conference id; for user 15 in conference 3 it ends with "15&confid=3".
                        String imgUrl = Constants.URL_PREFIX_FILE_USERPHOTO + response.getId() + "&confid=" + conference.getId();
                        CustomNetworkImageView imgView = (CustomNetworkImageView) findViewById(R.id.attendeeDetailIV);
                        imgView.setDefaultImageResId(R.drawable.unknown);
                        imgView.setImageResource(R.drawable.unknown);
                        // Without a photo name the placeholder stays and no image request is made.
                        if (!StringUtil.isEmpty(response.getPhoto())) {
                            DataLoader.sGetNetworkImage(imgUrl, imgView, R.drawable.unknown, response.getPhoto(), Constants.ATTENDEE_PHOTO_WIDTH, Constants.ATTENDEE_PHOTO_HEIGHT);
                        }
                    }
                    // Reloads the stored attendee so the view shows what local storage holds once
                    // the fetch is done; a null result leaves the current views untouched because
                    // displayAttendeeInfo returns early.
                    attendee = Configuration.loadAttendeeByUserId(attendeeUserId, user.getId());
                    displayAttendeeInfo(attendee);
                }
            };
            // A failed fetch is only logged; the profile stays as it was drawn from local data.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(LOG_PREFIX_CONFPAL, "sLoadOneUser: "+error.getLocalizedMessage());
                }
            };
            // Checked again because the stored copy loaded above may be null even when the intent
            // had an attendee.
            if (attendee != null) DataLoader.sloadOneUser(attendee, listener, errorListener);
        }

    }

    /**
     * Explains why contacts access is needed, and requests the permission only when the user taps
     * OK; the result comes back through onRequestPermissionsResult.
     */
    private void showWriteContactPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(I18nUtil.getStr(this, R.string.txt_writeContactText));
        builder.setPositiveButton(I18nUtil.getStr(this, R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(AttendeeDetailActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, Constants.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);
            }
        });
        builder.show();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass call above.
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS) {
            // Received permission result for write contacts permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Write contacts permission has been granted, continue the export.
                writingContactPermitted = true;
                // Calling exportContactClick again now passes its permission check and shows the
                // export confirmation, so the export continues without a second tap.
                exportContactClick();
            } else {
                // write contact permission was denied ...
                writingContactPermitted = false;
                Toast.makeText(AttendeeDetailActivity.this, I18nUtil.getStr(this, R.string.txt_writingContactNotGranted) + ".", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Displays the loaded attendee
     * information to the user
     */
    private void displayAttendeeInfo(Attendee attendee) {
        // Each optional field below is shown only when its value is non-null and non-blank after
        // trimming; its container is made visible in that case and otherwise keeps the visibility
        // set by the layout.
        if (attendee == null) return;

        //attendee and user information
        String name = getUserNameCredentials(attendee);
        ((TextView) findViewById(R.id.attendeeDetailTV)).setText(name);
        ((TextView) findViewById(R.id.attendeeDetailTV2)).setText(getUserTitles(attendee));
        // Phone, email, address and social details come from the stored user record, not the
        // attendee; without that record only the name, titles, request lines and bio are shown.
        User user = Configuration.findUserById(attendee.getUserId());
        if (connRequestFromUser != null) { //connection request is received
            String msg = StringUtil.myTrim(connRequestFromUser.getPersonalMsg());
            // Two message patterns are used: one for a request that carries a personal message,
            // which is then shown below the title, and one for a request without it. Both patterns
            // receive the sender's first and last name twice, plus the request date and time.
            if (msg != null && msg.length() > 0) {
                ((TextView) findViewById(R.id.contactMessageTitleTV)).setText(StringUtil.myTrim(MessageFormat.format(I18nUtil.getStr(this, R.string.txt_ContactRequestWithMessageTips), connRequestFromUser.getFirstName(), connRequestFromUser.getLastName(), TimeUtil.getReadableDate(connRequestFromUser.getRequestTime()), TimeUtil.getReadableTime(connRequestFromUser.getRequestTime()), connRequestFromUser.getFirstName(), connRequestFromUser.getLastName())));
                ((LinearLayout) findViewById(R.id.contactMessageLL)).setVisibility(View.VISIBLE);
                final TextView contactMsgTV = (TextView) findViewById(R.id.contactMessageTV);
                contactMsgTV.setText(msg);
                contactMsgTV.setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.contactMessageTitleTV)).setText(StringUtil.myTrim(MessageFormat.format(I18nUtil.getStr(this, R.string.txt_ContactRequestTips), connRequestFromUser.getFirstName(), connRequestFromUser.getLastName(), TimeUtil.getReadableDate(connRequestFromUser.getRequestTime()), TimeUtil.getReadableTime(connRequestFromUser.getRequestTime()), connRequestFromUser.getFirstName(), connRequestFromUser.getLastName())));
                ((LinearLayout) findViewById(R.id.contactMessageLL)).setVisibility(View.VISIBLE);
            }
            /* display accept/ignore option */
            ((LinearLayout) findViewById(R.id.contactActionLL)).setVisibility(View.VISIBLE);

            // Accept and ignore both go through sendClick, with true and false, which pick the
            // connect or ignore endpoint.
            Button connRequestBtn = (Button) findViewById(R.id.connRequestAcceptBtn);
            connRequestBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendClick(true);
                }
            });

            connRequestBtn = (Button) findViewById(R.id.connRequestIgnoreBtn);
            connRequestBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendClick(false);
                }
            });
        }

        // This runs after the incoming-request block, so if both requests exist the title is
        // overwritten with the "request sent" text.
        if (connRequestToUser != null) {
            ((TextView) findViewById(R.id.contactMessageTitleTV)).setText(StringUtil.myTrim(MessageFormat.format(I18nUtil.getStr(this, R.string.txt_ConnectionRequestSentAt), connRequestToUser.getFirstName(), connRequestToUser.getLastName(), TimeUtil.getReadableDate(connRequestToUser.getRequestTime()), TimeUtil.getReadableTime(connRequestToUser.getRequestTime()))));
            ((LinearLayout) findViewById(R.id.contactMessageLL)).setVisibility(View.VISIBLE);
        }

        if (user != null) {
            /* address */
            if (Configuration.findBoolConfigByKey("displayAttendeeAddr")) {
                // With the "displayAttendeeAddr" setting on, a short address made of city, state
                // and country appears under the name; the full street address further down is
                // shown regardless of this setting.
                String addr = StringUtil.getHalfFullAddress(user.getAddrCity(), user.getAddrState(), user.getAddrCountry());
                TextView attendeeAddrTV = (TextView) findViewById(R.id.attendeeDetailAddrTV);
                if (addr.length() > 0) {
                    attendeeAddrTV.setText(StringUtil.myTrim(addr));
                    attendeeAddrTV.setVisibility(View.VISIBLE);
                }
            }

			/* work phone */
            String workPhone = user.getPhone();
            if (workPhone != null && StringUtil.myTrim(workPhone).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailWorkPhoneTV)).setText(StringUtil.myTrim(workPhone));
                ((LinearLayout) findViewById(R.id.attendeeWorkPhoneLL)).setVisibility(View.VISIBLE);
            }

			/* mobile phone  */
            String mobilePhone = user.getCellphone();
            if (mobilePhone != null && StringUtil.myTrim(mobilePhone).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailMobilePhoneTV)).setText(StringUtil.myTrim(mobilePhone));
                ((LinearLayout) findViewById(R.id.attendeeMobilePhoneLL)).setVisibility(View.VISIBLE);
            }
			

			/* eMail */
            String email = user.getEmail1();
            if (email != null && StringUtil.myTrim(email).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailEmailTV)).setText(StringUtil.myTrim(email));
                ((LinearLayout) findViewById(R.id.attendeeEmailLL)).setVisibility(View.VISIBLE);
            }

            /* email2 */
            email = user.getEmail2();
            if (email != null && StringUtil.myTrim(email).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailEmail2TV)).setText(StringUtil.myTrim(email));
                ((LinearLayout) findViewById(R.id.attendeeEmail2LL)).setVisibility(View.VISIBLE);
            }

            /* fax */
            String fax = user.getFax();
            if (fax != null && StringUtil.myTrim(fax).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailFaxTV)).setText(StringUtil.myTrim(fax));
                ((LinearLayout) findViewById(R.id.attendeeFaxLL)).setVisibility(View.VISIBLE);
            }

            /* address */
            String addr = StringUtil.getFullAddress(user.getAddrStreet1(), user.getAddrStreet2(), user.getAddrCity(), user.getAddrState(), user.getAddrZip(), user.getAddrCountry());
            if (addr != null && StringUtil.myTrim(addr).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailAddressTV)).setText(StringUtil.myTrim(addr));
                ((LinearLayout) findViewById(R.id.attendeeAddressLL)).setVisibility(View.VISIBLE);
            }

            /* homepage */
            String url = user.getUrl();
            if (url != null && StringUtil.myTrim(url).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailURLTV)).setText(StringUtil.myTrim(url));
                ((LinearLayout) findViewById(R.id.attendeeURLLL)).setVisibility(View.VISIBLE);
            }

            /* linkedIn */
            String profile = user.getLinkedin();
            if (profile != null && StringUtil.myTrim(profile).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailLinkedInTV)).setText(StringUtil.myTrim(profile));
                ((LinearLayout) findViewById(R.id.attendeeLinkedInLL)).setVisibility(View.VISIBLE);
            }

            /* Twitter */
            final String twitter = user.getTwitter();
            // Only the Twitter row is clickable; the other contact rows just display text.
            if (twitter != null && StringUtil.myTrim(twitter).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailTwitterTV)).setText(StringUtil.myTrim(twitter));

                LinearLayout twLL = (LinearLayout) findViewById(R.id.attendeeTwitterLL);
                twLL.setVisibility(View.VISIBLE);
                twLL.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myWebLink = new Intent();

                        myWebLink.setAction(Intent.ACTION_VIEW);
                        myWebLink.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Three input forms are handled: a value starting with "http" is opened
                        // as-is, "@example" has the leading "@" removed and becomes "example"
                        // appended to the Twitter profile URL, and a bare user name is appended
                        // unchanged.
                        if (twitter.startsWith("http")) {
                            myWebLink.setData(Uri.parse(twitter));
                        } else if (twitter.startsWith("@")) {
                            myWebLink.setData(Uri.parse("https://twitter.com/" + twitter.substring(1)));
                        } else {
                            /* a user name is entered, open the profile page */
                            myWebLink.setData(Uri.parse("https://twitter.com/" + twitter));
                        }

                        // The intent is marked browsable so a browser or the Twitter app can
                        // handle it.
                        startActivity(myWebLink);

                    }
                });

            }

            /* FaceBook */
            String id = user.getFacebook();
            if (id != null && StringUtil.myTrim(id).length() > 0) {
                ((TextView) findViewById(R.id.attendeeDetailFacebookTV)).setText(StringUtil.myTrim(id));
                ((LinearLayout) findViewById(R.id.attendeeFacebookLL)).setVisibility(View.VISIBLE);
            }
        }
        /* bio */
        if (attendee.getBio() != null && StringUtil.myTrim(attendee.getBio()).length() > 0) {
            // Bio text that looks like HTML is rendered through Html.fromHtml; anything else is
            // shown trimmed as plain text.
            TextView attendeeOrgTV = (TextView) findViewById(R.id.attendeeDetailBioTV);
            if (StringUtil.isHtml(attendee.getBio())) {
                attendeeOrgTV.setText(Html.fromHtml(attendee.getBio()));
            } else {
                attendeeOrgTV.setText(StringUtil.myTrim(attendee.getBio()));
            }

            ((LinearLayout) findViewById(R.id.attendeeBioLL)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Answers the incoming connection request through the connect or ignore endpoint. Accepting
     * sends a URL-encoded "nice meeting you" text as the message; ignoring sends an empty message.
     * The server reply is handed to the reflected completed and failed methods.
     */
    private void sendClick(boolean isAccepted) {
        String body = "";
        String urlPrefix;
        if (isAccepted) {
            try {
                body = I18nUtil.getStr(this, R.string.txt_NiceMeetingYou);
                // URL-encoding with UTF-8 turns spaces into "+" and escapes reserved characters so
                // the text fits in the query string; if encoding throws, the exception is
                // swallowed and the body keeps its last value.
                body = URLEncoder.encode(body, "UTF-8");
                fromUserId = connRequestFromUser.getFromUserId();
            } catch (Exception e) {
            }
            urlPrefix = Constants.URL_PREFIX_SEND_CONN_REQUEST_CONNECT;
        } else {
            urlPrefix = Constants.URL_PREFIX_SEND_CONN_REQUEST_IGNORE;
        }
        // The conference id is joined into the format pattern itself, so it follows the prefix
        // directly. For conference 3, user 7 and sender 9 the URL reads prefix +
        // "3&fmuserid=7&touserid=9&msg=<body>&<device info>&v=7".
        final String apiUrl = String.format("%s" + conference.getId() + "&fmuserid=%d&touserid=%d&msg=%s&%s", urlPrefix, user.getId(), connRequestFromUser.getFromUserId(), body, getDeviceInfo()) + "&v=7";

        try {
            // The reply is parsed as a JSON object whose "message" field maps to SimpleResult; the
            // two reflected methods receive the outcome.
            final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod<>(this, Constants.JSON_RESPONSE_OBJECT,
                    "message", SimpleResult.class, Constants.TS_ID_NO_NEED, sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());
            // This is sent as a POST, but getParams returns an empty map, so every value travels
            // in the query string.
            StringRequest httpRequest = new StringRequest(Request.Method.POST,
                    VolleyUtil.getUrl(apiUrl),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            listener.onComplete(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(LOG_PREFIX_CONFPAL, " :" + error.getLocalizedMessage());
                            listener.onError(new ConfpalException(error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return VolleyUtil.getHeaders();
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };

            // In Volley's retry policy the second argument is the maximum number of retries, so
            // each request is tried at most twice, each time with the configured socket timeout.
            httpRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,
                    1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The application context is used for the shared queue so that the queue does not hold
            // on to this activity.
            VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(httpRequest);
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + e.getMessage());
        }
    }

    /**
     * Forwards the note screen's result to the shared note handling with the "Attendee" label,
     * this attendee's user id and the people note type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResultForNote(requestCode, resultCode, "Attendee", attendee.getUserId(), Constants.NOTE_TYPE_OBJ_PEOPLE);
    }

    /**
     * Adds the currently displayed attendee
     * to favorites or removes it from them
     */
    private void favoriteClick(Attendee attendee) {
        // A user id above zero means someone is signed in; otherwise the login screen opens with a
        // redirect back to this attendee.
        if (user.getId() > 0) {
            // The interest value works as a flag: 0 becomes 0|1 = 1 when added, and 1 becomes 1-1
            // = 0 when removed. The local store is updated first and then synced with the server.
            if (attendee.getInterests() > 0) {
                //remove from favorites
                attendee.setInterests(attendee.getInterests() - 1);
                Configuration.removeFavoritePeople(user.getId(), attendee.getId(), 1);

                Toast.makeText(this,
                        I18nUtil.getStr(this, R.string.txt_RemovedFromMyFavorite),
                        Toast.LENGTH_LONG).show();
            } else {
                //add to favorites
                attendee.setInterests(attendee.getInterests() | 1);
                Configuration.saveFavoritePeople(user.getId(), attendee.getId(), attendee.getInterests());

                Toast.makeText(this,
                        I18nUtil.getStr(this, R.string.txt_AddedToMyFavorite),
                        Toast.LENGTH_LONG).show();
            }
            // Runs after both add and remove, so the server sees the change either way.
            DataLoader.syncFavoritePeople(user.getId());

        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The login screen receives a redirect key and the attendee so it can return here
            // after sign-in; FLAG_ACTIVITY_CLEAR_TOP reuses an existing login screen in the back
            // stack.
            intent.putExtra("com.solnovik.confpal.c.activity.redirect",
                    "attendeeDetail");
            intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);

            intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Redirects to notes for managing
     * the current notes for the
     * currently selected attendee
     */
    private void noteClick(Attendee attendee) {
        // Both branches carry the same note extras (attendee user id, people type, author id,
        // title); the login branch also sets the "noteView" redirect so the note can be opened
        // after sign-in.
        if (user.getId() > 0) {
            Intent intent = new Intent();

            intent.putExtra("com.solnovik.confpal.c.activity.objectId",
                    attendee.getUserId());
            /* type = 1 indicates an attendee */
            intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.NOTE_TYPE_OBJ_PEOPLE);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId",
                    user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title",
                    getUserNameCredentials(attendee));

            intent.setClass(this, NoteActivity.class);

            // Started for a result so that onActivityResult can update note state when the note
            // screen closes.
            startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);

        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect",
                    "noteView");
            intent.putExtra("com.solnovik.confpal.c.activity.objectId",
                    attendee.getUserId());
            /* type = 1 indicates an attendee */
            intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.NOTE_TYPE_OBJ_PEOPLE);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId",
                    user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title",
                    getUserNameCredentials(attendee));

            intent.setClass(AttendeeDetailActivity.this,
                    LoginActivity.class);

            startActivity(intent);
        }
    }

    /**
     * Sends a direct connection request or
     * redirects to bizCard Activity for
     * making contact to the currently
     * displayed attendee
     */
    private void contactClick(Attendee attendee) {
        // When direct contact is enabled, a "let's connect" request is sent at once and no
        // business card screen is shown.
        if (getDirectContacted()) {
            sendDirectConnRequest("connect", attendee.getUserId(), I18nUtil.getStr(this, R.string.txt_LetsConnect));
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A signed-in user goes to BizCardActivity to write the request; otherwise login opens
        // with the "contactAction" redirect.
        if (user.getId() > 0) {
            intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
            intent.setClass(AttendeeDetailActivity.this, BizCardActivity.class);
        } else {
            intent.putExtra("com.solnovik.confpal.c.activity.redirect",
                    "contactAction");
            intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
            intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
        }

        startActivity(intent);
    }

    /**
     * Cached reflected handles for the Twitter message callbacks; they are looked up once and
     * reused by every instance.
     */
    private static java.lang.reflect.Method loadTwitterMsgCompletedMethod;
    private static java.lang.reflect.Method loadTwitterMsgFailedMethod;

    /**
     * Load twitter msg completedMethod reflection method
     */
    public static java.lang.reflect.Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgCompletedMethod != null) {
            return loadTwitterMsgCompletedMethod;
        }

        // The lookup is by name and parameter type, so renaming loadTwitterMsgCompleted or
        // changing its parameter makes this throw NoSuchMethodException, which twitterClick
        // catches and logs.
        loadTwitterMsgCompletedMethod = AttendeeDetailActivity.class.getDeclaredMethod("loadTwitterMsgCompleted", Object.class);

        return loadTwitterMsgCompletedMethod;
    }

    /**
     * Load twitter msg failed method reflection method
     */
    public static java.lang.reflect.Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgFailedMethod != null) {
            return loadTwitterMsgFailedMethod;
        }
        // Like the completed lookup, this depends on the exact name loadTwitterMsgFailed and its
        // ConfpalException parameter.
        loadTwitterMsgFailedMethod = AttendeeDetailActivity.class.getDeclaredMethod("loadTwitterMsgFailed", ConfpalException.class);
        return loadTwitterMsgFailedMethod;
    }

    /**
     * Loads the attendee twitter message
     * or sends empty msg otherwise
     */
    private void twitterClick(Attendee attendee) {
        int id = attendee.getUserId();

        // A user id of zero or below means there is no server record to ask about, so nothing is
        // shared.
        if (id <= 0) {
            return;
        }
        try {
            loadTwitterMsg(id, loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
        } catch (Exception e) {
            // Covers a failed reflective lookup; no share happens in that case.
            Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
        }

    }

    /**
     * Loads a twitter msg from the server
     * Param @id is the user id of the attendee
     */
    private void loadTwitterMsg(int id, java.lang.reflect.Method completedMethod, java.lang.reflect.Method failedMethod) {
        // Builds a GET URL from the post-info prefix and conference id, then "&v=7&" and the
        // encoded media and userid parameters.
        String apiUrl = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
        ConfpalParameters params = new ConfpalParameters();
        params.add("media", Constants.MEDIA_TWITTER);
        params.add("userid", id);
        apiUrl += "&v=7&" + Utilities.encodeUrl(params);

        // Unlike sendClick, the reply is read as a JSON string under "message", mapped to
        // SimpleMessage, and handed to the reflected methods.
        final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod<>(this,
                Constants.JSON_RESPONSE_STRING, "message",
                SimpleMessage.class, Constants.TS_ID_NO_NEED, completedMethod, failedMethod);
        StringRequest httpRequest = new StringRequest(Request.Method.GET,
                VolleyUtil.getUrl(apiUrl),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onComplete(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are wrapped in ConfpalException so the failed method receives a
                        // single type.
                        listener.onError(new ConfpalException(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }
        };

        // Same policy as in sendClick: one retry at most with the configured timeout.
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(httpRequest);

    }

    /**
     * Called by reflection with the fetched text; the value is cast to String, and null is
     * replaced by an empty text, so a share always starts.
     */
    public void loadTwitterMsgCompleted(Object msg) {
        String twitterMsg = (String) msg;

        if (twitterMsg != null) {
            this.sendToTwitter(twitterMsg);
        } else {
            this.sendToTwitter("");
        }

    }

    /**
     * On failure the share still goes ahead with an empty message rather than being dropped.
     */
    public void loadTwitterMsgFailed(ConfpalException e) {
        Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + e.getMessage());
        this.sendToTwitter("");
    }

    /**
     * Opens a one-on-one chat with this attendee. Guests are asked to sign in first, and signed-in
     * users get a chat group created or fetched from the server before ChatMsgActivity opens.
     */
    protected void chatClick(final Attendee attendee) {
        final int id = attendee.getUserId();

        // A user id of zero or below means a guest; the dialog's OK button opens login with the
        // "attendeeDetail" redirect and the attendee so sign-in can return here.
        if (user.getId() <= 0) {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
            confirmDialog.setTitle(null);
            confirmDialog.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToChat));
            confirmDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();

                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "attendeeDetail");
                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);

                    intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
                    startActivity(intent);

                }
            });
            confirmDialog.show();
            return;
        }
        Response.Listener<Group> listener = new Response.Listener<Group>() {
            @Override
            public void onResponse(Group response) {
                // A null group is treated like a network error and shows the same chat error
                // dialog.
                if (response == null) {
                    alertBox = new AlertDialog.Builder(AttendeeDetailActivity.this);
                    alertBox.setTitle(R.string.txt_ErrorStartingChat);
                    alertBox.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertBox.setMessage(R.string.txt_ChatErr);
                    alertBox.show();
                    return;
                }
                // The chat screen receives the group's name, id and since value as its sync time.
                Intent intent = new Intent();

                intent.putExtra("com.solnovik.confpal.c.activity.name", response.getName());
                intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", response.getId());
                intent.putExtra("com.solnovik.confpal.c.activity.sync_time", response.getSince());
                intent.setClass(AttendeeDetailActivity.this, ChatMsgActivity.class);
                startActivity(intent);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_PREFIX_CONFPAL, "create one on one chat: "+error.getLocalizedMessage());
                alertBox = new AlertDialog.Builder(AttendeeDetailActivity.this);
                alertBox.setTitle(R.string.txt_ErrorStartingChat);
                alertBox.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertBox.setMessage(R.string.txt_ChatErr);
                alertBox.show();
            }
        };
        // The signed-in user's id and the attendee's user id identify the two chat members.
        DataLoader.sCreateOneOnOneChat(user.getId(), id, listener, errorListener);
    }

    /**
     * Three stages: ask for the contacts-write permission if it is missing (with a rationale
     * dialog when Android suggests one), confirm the export by name, then fetch the photo if there
     * is one and pass the user id and image path to exportDirectly.
     */
    protected void exportContactClick() {
        // Check if write contacts permission has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // doesn't have permission to write contact.
            // Provide rationale if permission not granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CONTACTS)) {
                showWriteContactPermissionRationale();
            } else {
                // Write contact permission is not granted ...
                // directly request for it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, Constants.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);
            }
            // Returns without exporting; when the permission is granted,
            // onRequestPermissionsResult calls this method again.
            return;
        }
        writingContactPermitted = true;

        // Write contact permission granted ...
        // Get the loaded contact name ..

        AlertDialog.Builder dialog = new AlertDialog.Builder(AttendeeDetailActivity.this);
        dialog.setTitle(null);
        String tips = I18nUtil.getStr(this, R.string.txt_ExportingToContacts);
        // The localized pattern takes the attendee's full name as its single format argument.
        String msg = String.format(tips, getUserFullName(attendee));
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.btn_export, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With a photo, the image is downloaded first. A download success passes the file
                // path and an error passes null, so the export happens either way; without a photo
                // it is exported at once with no image.
                if (!StringUtil.isEmpty(attendee.getPhoto())) {
                    final String img_url = Constants.URL_PREFIX_FILE_USERPHOTO
                            + attendee.getUserId() + "&confid="
                            + conference.getId();

                    Response.Listener<String> listener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String filePath) {
                            exportDirectly(attendee.getUserId(), filePath);
                        }
                    };

                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            exportDirectly(attendee.getUserId(), null);
                        }
                    };

                    DataLoader.sGetImage(img_url, null, attendee.getPhoto(), Constants.ATTENDEE_PHOTO_WIDTH, Constants.ATTENDEE_PHOTO_HEIGHT, listener, errorListener);
                } else {
                    exportDirectly(attendee.getUserId(), null);
                }
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onResume() {
        // Records a view of this attendee (user id, name and device info) each time the screen
        // comes to the front; nothing is recorded when the attendee is null.
        if (attendee != null)
            Configuration.logAction("attendee detail",
                    attendee.getUserId() + "", getUserNameCredentials(attendee), getDeviceInfo());
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attendeedetail_menu, menu);
        // Without an attendee every item stays hidden.
        if (attendee == null) return true;

        // The menu items are made visible one by one below, each only when its condition holds.
        MenuItem favMenuItem = menu.findItem(R.id.action_favorite);

        /* favorite menu item update */
        if (attendee.getInterests() > 0) {
            // A non-zero interest value means a favorite, so the item offers removal and shows the
            // filled icon; zero offers adding.
            favMenuItem.setTitle(I18nUtil.getStr(this, R.string.action_remove_from_favorite));
            favMenuItem.setIcon(R.drawable.my_favorites);
        } else {
            favMenuItem.setTitle(I18nUtil.getStr(this, R.string.action_add_to_favorite));
        }
        favMenuItem.setVisible(true);

        /* Note menu item update */
        if (!Configuration.findBoolConfigByKey("hideMyTab")) {
            // Unless the "hideMyTab" setting is on, the note item reads "edit" when this user
            // already has a note with a non-empty body for this attendee, and "add" otherwise.
            MenuItem noteItem = menu.findItem(R.id.action_note);
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(attendee.getUserId(), Constants.NOTE_TYPE_OBJ_PEOPLE, user.getId());
            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                noteItem.setTitle(I18nUtil.getStr(this, R.string.action_edit_note));
                noteItem.setIcon(R.drawable.my_people_notes);
            } else {
                noteItem.setTitle(I18nUtil.getStr(this, R.string.action_add_note));
            }
            noteItem.setVisible(true);
        }
        /* contact menu item update */
        if (((attendee.getDirectoryOptout() & Constants.USER_PREF_CONTACT_OPTOUT) == 0 &&
                !Configuration.findBoolConfigByKey("disableConnection")) && !attendeeIsAContact && connRequestToUser == null && connRequestFromUser == null) {
            // Connecting is offered only when the attendee has not opted out, connections are
            // enabled, the two are not already contacts, and no request is pending in either
            // direction.
            MenuItem connItem = menu.findItem(R.id.action_connect_as_contact);
            connItem.setTitle(I18nUtil.getStr(this, R.string.action_connect_as_contact));
            connItem.setVisible(true);
        }

        /* export to device contact menu item update */
        if (attendeeIsAContact) {
            // Export to the device contacts is offered only to established contacts, as decided in
            // onCreate.
            MenuItem connItem = menu.findItem(R.id.action_export_contact);
            connItem.setVisible(true);
        }

        /* twitter share menu item update */
        if (((attendee.getFunctions()) & 8) > 0 && !Configuration.findBoolConfigByKey("disableSocialSharing")) {
            // Twitter sharing requires the value 8 bit in the attendee's functions and the social
            // sharing setting not being disabled.
            MenuItem shareItem = menu.findItem(R.id.action_share_on_twitter);
            shareItem.setVisible(true);
        }
        /* chat menu item update */
        if (((attendee.getDirectoryOptout() & Constants.USER_PREF_BLOCK_MESSAGING) == 0) &&
                Configuration.findBoolConfigByKey("supportMessaging") && attendee.getUserId() != user.getId()) {
            // Chat is offered when the attendee has not blocked messaging, messaging is enabled,
            // and the attendee is not the signed-in user.
            MenuItem item = menu.findItem(R.id.action_chat);
            item.setTitle(I18nUtil.getStr(this, R.string.action_chat));
            item.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // invalidateOptionsMenu makes Android rebuild the menu through onCreateOptionsMenu, so
        // titles and icons pick up the favorite or note change made by the handler.
        if (id == R.id.action_favorite) {
            //reset menu item
            invalidateOptionsMenu();
            favoriteClick(attendee);
            return true;
        } else if (id == R.id.action_note) {
            //reset menu item
            invalidateOptionsMenu();
            noteClick(attendee);
            return true;
        } else if (id == R.id.action_connect_as_contact) {
            // Here the menu is invalidated after the request is started, so the connect item can
            // be re-evaluated.
            contactClick(attendee);
            //reset menu item
            invalidateOptionsMenu();

            return true;
        } else if (id == R.id.action_export_contact) {
            exportContactClick();
        } else if (id == R.id.action_share_on_twitter) {
            twitterClick(attendee);
            return true;
        } else if (id == R.id.action_chat) {
            chatClick(attendee);
            return true;
        }

        // Item ids not handled above, such as the home button, fall through to the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

}
