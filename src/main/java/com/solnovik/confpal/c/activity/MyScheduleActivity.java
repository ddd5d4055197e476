/*
 * Shows the signed-in user's schedule entries as a table of tappable rows and can export those
 * entries into the device calendar. onCreate checks both calendar permissions first, and
 * generateView builds the list only once they are granted, either right away or later from
 * onRequestPermissionsResult. Each schedule entry is either a whole session (spId 0) or a
 * presentation inside a session, and the two kinds get different indent, text and detail screen.
 * The export menu action loads the same schedule, turns the session date and time strings into
 * instants, and inserts new calendar events or updates ones it matches by start, end and title. A
 * detail screen returning RESULT_OK relaunches this activity with CLEAR_TOP.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Schedule;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;


import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * This activity displays the schedule items marked by attendee
 */
public class MyScheduleActivity extends BaseActivity {

    @SuppressWarnings("unused")
    public static final String LOG_PREFIX_CONFPAL   = "MyScheduleActivity";
    private static String calanderURL = "content://com.android.calendar/calendars";
    /**
     * Parsed in the export loop as the target for inserting new events; updates go through
     * CalendarContract.Events.CONTENT_URI with the event id appended instead.
     */
    private static String calanderEventURL = "content://com.android.calendar/events";

    ///////////////////////////////////////////////////////////////////////////
    // Activity method
    ///////////////////////////////////////////////////////////////////////////
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.my_schedule, -1);

        String title = I18nUtil.getStr(this, R.string.txt_MySchedule);

        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both permissions must be granted before the list is built; if either is missing, nothing
        // is shown until the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CALENDAR)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showRequestCalendarPermissionRationale();
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, Constants.MY_PERMISSIONS_REQUEST_CALENDAR);
            }
        }
        else {
            // Permission has already been granted
            generateView();
        }
    }

    /**
     * The dialog has only a positive button, and its OK asks for WRITE_CALENDAR alone under the
     * same request code. If the dialog is dismissed without OK, no request is made and the list
     * stays unbuilt.
     */
    private void showRequestCalendarPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
            I18nUtil.getStr(this, R.string.txt_calendarText) );
        builder.setPositiveButton( I18nUtil.getStr(this, R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions( MyScheduleActivity.this,
                        new String []{Manifest.permission.WRITE_CALENDAR},
                        Constants.MY_PERMISSIONS_REQUEST_CALENDAR);
            }
        });
        builder.show();
    }

    /**
     * This answers the requests made in onCreate, in the rationale dialog and in the export menu.
     * Only grantResults[0] is checked, and in the two-permission requests that slot is
     * WRITE_CALENDAR. A grant always rebuilds the list, even when it came from the export action,
     * and the export itself is not resumed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_CALENDAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, build the schedule view
                    generateView();
                }
                else {
                    // permission denied, tell the user
                    Toast.makeText(this,
                        I18nUtil.getStr(this, R.string.txt_calendarNotGranted) + ".",
                        Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
    /**
     * Builds one TableRow per schedule entry, in the order loadScheduleForUser returns them, and
     * attaches a click listener that opens the matching detail screen.
     */
    private void generateView() {
        long time;

        time = System.currentTimeMillis();

        TableLayout tl = (TableLayout)findViewById(R.id.myScheduleTL);
        // A later grant builds the list again, so the rows of an earlier build go first.
        tl.removeAllViews();

        time = System.currentTimeMillis();

        List<Schedule> schedules = Configuration.loadScheduleForUser(user.getId(), null);

        time = System.currentTimeMillis();

        for (int counter = 0; counter < schedules.size(); counter++) {
            Schedule thisSchedule = schedules.get(counter);

            TableRow thisRow = new TableRow(this);

            View thisView = getOneLineView();
            // Each row takes the schedule entry's colour string, converted by StringUtil into an
            // Android colour int.
            thisView.setBackgroundColor(StringUtil.convertToAndroidColor(thisSchedule.getColor()));
            TextView thisTitle = (TextView) thisView.findViewById(R.id.myScheduleTitleTV);
            TextView thisInfo = (TextView) thisView
                .findViewById(R.id.myScheduleInfoTV);
            RelativeLayout idOneItemView = (RelativeLayout) thisView.findViewById(R.id.oneItemViewMSchedule);

            // Both lookups run before the branch, so for a session entry the presentation is
            // looked up with spId 0. The session is needed in both branches for its date
            // information.
            final Session session = Configuration.findSessionById(thisSchedule.getId(), user.getId());
            final Presentation presentation = Configuration.findPresentationById(thisSchedule.getSpId(),
                user.getId());
            // A fresh LinearLayout.LayoutParams replaces whatever the inflated item had. The left
            // margin, in pixels, is 0 for a session and 40 for a presentation, so presentations
            // sit indented under their sessions.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (thisSchedule.getSpId() == 0) {
                thisTitle.setText(thisSchedule.getSessionName());
                thisInfo.setText(getSessionDateInfo(session, 2));
                p.setMargins(0,0,0,0);
                idOneItemView.setLayoutParams(p);

                thisRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("com.solnovik.confpal.c.activity.program", session);
                        intent.setClass(MyScheduleActivity.this, ProgramDetailActivity.class);
                        // The detail screen is started for a result under RQ_MY_SCHEDULE, so
                        // onActivityResult can relaunch this screen when it returns RESULT_OK.
                        startActivityForResult(intent, Constants.RQ_MY_SCHEDULE);
                    }
                });
            } else {
                thisTitle.setText(thisSchedule.getPresentationSubject());
                p.setMargins(40, 0, 0, 0);
                idOneItemView.setLayoutParams(p);

                thisInfo.setText(getPresentationDateInfo(session, presentation,
                    2));

                // This branch calls session.getId() and presentation.getId(), so both lookups must
                // have found an object here.
                String presenterStr = "";

                List<Attendee> presenters = Configuration.findPresenters(session.getId(),
                    presentation.getId());
                if (presenters.size() > 0) {
                    String s = "";

                    // Every name gets a leading ", ", and substring(2) drops the first one. For
                    // example, Ann Lee and Bo Kim give ", Ann Lee, Bo Kim", which becomes "Ann
                    // Lee, Bo Kim". With no presenters the string stays empty.
                    for (Attendee a : presenters) {
                        s += (", " + a.getFirstName() + " " + a.getLastName());
                    }

                    s = s.substring(2);
                    presenterStr += s;
                }

                // The anonymous listener can only capture a final local, so the joined presenter
                // string is copied into one.
                final String presenterStrFinal = presenterStr;
                thisRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // The presentation screen gets the presentation, its session and the
                        // ready-made presenter line under three separate extra keys.
                        intent.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
                        intent.putExtra("com.solnovik.confpal.c.activity.session", session);
                        intent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStrFinal);
                        intent.setClass(MyScheduleActivity.this, ProgramDetailPresentationWebActivity.class);
                        startActivityForResult(intent, Constants.RQ_MY_SCHEDULE);
                    }
                });
            }

            thisRow.addView(thisView);
            tl.addView(thisRow);
        }
    }

    /**
     * The line layout is inflated with no parent, so its layout params are set here. TableRow
     * params with MATCH_PARENT width and weight 1 make the line fill the row. The cast requires
     * my_schedule_line's root to be a LinearLayout.
     */
    protected View getOneLineView() {
        LayoutInflater li = LayoutInflater.from( this );

        View thisView = li.inflate(R.layout.my_schedule_line, null);
        TableRow.LayoutParams lp = new TableRow.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        LinearLayout idOneItemView = (LinearLayout)thisView;
        idOneItemView.setLayoutParams(lp);

        return thisView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.myschedule_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Export needs both calendar permissions. If either is missing, it requests them and
        // returns at once, so the user has to pick the menu item again after granting.
        if (id == R.id.action_export_to_calendar) {
            // check permission, if we don't have read/write calendar permission
            if (ContextCompat.checkSelfPermission(MyScheduleActivity.this,
                Manifest.permission.WRITE_CALENDAR ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MyScheduleActivity.this,
                Manifest.permission.READ_CALENDAR ) != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions( MyScheduleActivity.this,
                    new String []{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                    Constants.MY_PERMISSIONS_REQUEST_CALENDAR);
                return true;
            }

            // A yes/no confirmation comes before any calendar write, and "No" only dismisses the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(MyScheduleActivity.this);
            builder.setTitle(I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_ExportSchedule));
            builder.setMessage(I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_Continue) + "?");
            builder.setNegativeButton(I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            builder.setPositiveButton(I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // errMsg starts as the done text and is swapped for the failure text only
                        // if an exception is caught. It is shown in baseTips after the loop either
                        // way.
                        String errMsg = I18nUtil.getStr(MyScheduleActivity.this, R.string.btn_done);

                        try
                        {
                            // getCalendarId is compared against -1 for the case where no calendar
                            // is available. Calendar creation is tried once with the user's email
                            // and the conference time zone, then the id is looked up again. If it
                            // is still -1, a toast is shown and the method returns before the
                            // baseTips alert.
                            long calId = getCalendarId();
                            if( calId == -1 )
                            {
                                //no calendar account; react meaningfully
                                createAgendaPopCalendar( user.getEmail(), conference.getTzname() );
                                calId = getCalendarId();

                                if( calId == -1 )
                                {
                                    Toast.makeText(MyScheduleActivity.this,
                                    I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_NoCalendarSupport),
                                    Toast.LENGTH_LONG).show();
                                    return;
                                }

                            }


                            // The schedule is loaded fresh from Configuration rather than taken
                            // from the rows already on screen.
                            List<Schedule> schedules = Configuration.loadScheduleForUser(user.getId(), null);
                            // Keys are compared with strings of the form startMs_endMs_title built
                            // below, and each value is parsed as an integer event id.
                            Map<String, String> eventsDuringConference = getExistingEventsDuringConference();

                            for (int counter = 0; counter < schedules.size(); counter++) {
                                Schedule thisSchedule = schedules.get(counter);

                                final Session session = Configuration.findSessionById(thisSchedule.getId(), user.getId());
                                final Presentation presentation = Configuration.findPresentationById(thisSchedule.getSpId(),
                                    user.getId());

                                long startTime = 0; // The start time of the event
                                long endTime = 0; // The end time of the event

                                String title = null;
                                String description = null;

                                // A session entry uses the session's own start and end times on
                                // the session date.
                                if (thisSchedule.getSpId() == 0) {
                                    startTime = TimeUtil.getUTCDateFromESTString( session.getDateStr() + " " +
                                        TimeUtil.getCanonicalForTime(session.getStartTime()) ).getTime();

                                    endTime = TimeUtil.getUTCDateFromESTString( session.getDateStr() + " " +
                                        TimeUtil.getCanonicalForTime(session.getEndTime()) ).getTime();

                                    title = session.getName();
                                    description = session.getDescription();
                                } else {

                                    // A presentation with distinct from and to times uses them. If
                                    // the two are equal, the event falls back to the session's
                                    // start and end times.
                                    if( presentation.getPfromRtime() != presentation.getPtoRtime() ) {
                                        startTime = TimeUtil.getUTCDateFromESTString( session.getDateStr() + " " +
                                            TimeUtil.getCanonicalForTime(presentation.getPfromRtime()) ).getTime();

                                        endTime = TimeUtil.getUTCDateFromESTString( session.getDateStr() + " " +
                                            TimeUtil.getCanonicalForTime(presentation.getPtoRtime()) ).getTime();
                                    }else{
                                        startTime = TimeUtil.getUTCDateFromESTString( session.getDateStr() + " " +
                                            TimeUtil.getCanonicalForTime(session.getStartTime()) ).getTime();

                                        endTime = TimeUtil.getUTCDateFromESTString( session.getDateStr() + " " +
                                            TimeUtil.getCanonicalForTime(session.getEndTime()) ).getTime();
                                    }

                                    title = presentation.getSubject();
                                    description = presentation.getSummary();
                                }

                                // Calculate time difference between timezone of conference and America/New_York
                                TimeZone conf_tz = TimeZone.getTimeZone( conference.getTzname() );

                                TimeZone ny_tz = TimeZone.getTimeZone("America/New_York");

                                // The offset difference is taken separately at each instant, so a
                                // daylight-saving change between start and end is handled. If the
                                // parsed value read the string as New York wall time, subtracting
                                // the difference gives conference wall time. For example, with the
                                // conference at UTC+1 and New York at UTC-5, diff is 21,600,000
                                // ms. A 09:00 string read as 14:00 UTC then becomes 08:00 UTC,
                                // which is 09:00 at the conference.
                                int diff = conf_tz.getOffset( startTime ) - ny_tz.getOffset( startTime );
                                int endDiff = conf_tz.getOffset( endTime ) - ny_tz.getOffset( endTime );

                                // Use the diff at each instant to adjust 'start' and 'end' time
                                startTime = startTime - diff;
                                endTime = endTime - endDiff;

                                //ADD CALENDAR EVENT
                                ContentValues event = new ContentValues();

                                event.put(CalendarContract.Events.CALENDAR_ID, calId);
                                event.put(CalendarContract.Events.TITLE, title);
                                event.put(CalendarContract.Events.DESCRIPTION, description);
                                // The location is left out entirely when the donotShowLocations
                                // config flag is true.
                                if( !Configuration.findBoolConfigByKey("donotShowLocations") ){
                                    event.put(CalendarContract.Events.EVENT_LOCATION, session.getLocName());
                                }
                                event.put(CalendarContract.Events.EVENT_TIMEZONE, conference.getTzname());

                                event.put(CalendarContract.Events.DTSTART, startTime);
                                event.put(CalendarContract.Events.DTEND, endTime);

                                // A reminder row is added only for newly inserted events; updated
                                // events keep whatever reminders they already have.
                                event.put( CalendarContract.Events.HAS_ALARM, 1 ); // Set this flag to 1 to indicate that this event has an alarm

                                String indexToCheckForExistingEvent = "";
                                // The key uses the start and end times after the offset
                                // adjustment. An existing event matches only if its key was built
                                // from the same adjusted values and the same exact title.
                                indexToCheckForExistingEvent = startTime+"_"+endTime+"_"+title;
                                boolean isAlreadyExistingEvent = eventsDuringConference.containsKey(indexToCheckForExistingEvent);

                                //EVENT EXISTS IN DEVICE CALENDAR ALREADY, UPDATE IT
                                final Uri EVENTS_URI = Uri.parse(calanderEventURL);
                                if( isAlreadyExistingEvent )
                                {
                                    // A value that is not an integer throws here. The catch below
                                    // then ends the whole export, and entries written before this
                                    // one remain in the calendar.
                                    int eventIDToBeUpdated = Integer.parseInt( eventsDuringConference.get( indexToCheckForExistingEvent ) );
                                    Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventIDToBeUpdated);
                                    getContentResolver().update(updateUri, event, null, null);
                                }
                                else{ //EVENT DOESNT EXIST, ADD IT

                                    // insert returns null when the provider adds nothing; in that
                                    // case no reminder is attempted.
                                    Uri eventUri = getContentResolver().insert( EVENTS_URI, event);

                                    if (eventUri != null) {
                                        // The new event's id is the last path segment of the
                                        // returned URI, and the reminder row is linked to it.
                                        long eventID = Long.parseLong(eventUri.getLastPathSegment());

                                        ContentValues reminders = new ContentValues();
                                        reminders.clear();


                                        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);

                                        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                                        // The reminder is an alert 10 minutes before the event
                                        // starts.
                                        reminders.put(CalendarContract.Reminders.MINUTES, 10);

                                        Uri reminderRow = MyScheduleActivity.this.getContentResolver().insert(
                                            CalendarContract.Reminders.CONTENT_URI, reminders);
                                    }
                                }
                            }

                        }
                        catch( Exception exp )
                        {
                            // Any exception ends the loop early, and only this failure message is
                            // shown, with no indication of which entry failed.
                            errMsg = I18nUtil.getStr(MyScheduleActivity.this, R.string.txt_ExportCalendarFailed);
                        }


                        // Alert
                        baseTips.setTitle(null);
                        // The alert appears after success or a caught failure, but not after the
                        // no-calendar return above.
                        baseTips.setMessage(errMsg);
                        baseTips.show();
                    }
                });

            builder.show();

            return true;
        }

        // Other items, including the home-as-up button enabled in onCreate, go to BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Detail screens that return anything other than RESULT_OK leave this screen as it is.
        if( resultCode != Activity.RESULT_OK ){
            return;
        }

        if( requestCode == Constants.RQ_MY_SCHEDULE ){
            // The activity relaunches itself with CLEAR_TOP instead of updating the existing rows
            // in place.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, MyScheduleActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with no data to whatever started this screen.
        setResult(Activity.RESULT_OK, null );
        finish();
    }
}
