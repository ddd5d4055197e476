/*
 * Builds a table of conference sessions for one day, filtered by track or by category, or a
 * poster-board list, from the fragment arguments. onCreateView reads the filter arguments and
 * passes the day offset and fallback date to generateView. generateView resolves the date and
 * loads time periods. It takes sessions grouped by time key from the CachedDatas cache or, on a
 * miss, from Configuration, and logs the view. It then adds a gray header row for each period,
 * with that period's session rows from displayOneSection below it. Tapping a session opens
 * ProgramDetailActivity with the same filter values and the session. The host must implement
 * OnFragmentInteractionListener.
 */
package com.solnovik.confpal.c.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solnovik.confpal.c.CachedDatas;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.ProgramDetailActivity;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProgramListFragment extends Fragment {
    private static final String ARG_PARAM1 = "dateDiff";
    private static final String ARG_PARAM2 = "searchString";
    private static final String ARG_PARAM3 = "intent";
    private static final String LOG_PREFIX_CONFPAL = "ProgramListFragment";

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public View sessionLineClickedView = null;
    /**
     * Holds the raw day offset from the last generateView call, including negative values.
     */
    int currentDate = 0;
    /**
     * trackId, categoryId, name and displayType are filled from the arguments in onCreateView and
     * copied into the detail intent when a row is tapped.
     */
    private int trackId = 0;
    private int categoryId = 0;
    /**
     * Compared with the PROGRAM_DISPLAY_TYPE_* constants in generateView to pick the track,
     * category or poster-board path.
     */
    private int displayType = -1;
    private String name = null;
    /**
     * Resolved by generateView; the row click handler reads this field, not the onCreateView local
     * of the same name.
     */
    private Date selectedDate = null;

    public ProgramListFragment() {
    }

    public static ProgramListFragment newInstance(String dateDiff, String searchString, Serializable intent) {
        ProgramListFragment fragment = new ProgramListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, dateDiff);
        args.putString(ARG_PARAM2, searchString);
        args.putSerializable(ARG_PARAM3, intent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Missing keys give -1 for the ids and display type and null for the name.
        trackId = getArguments().getInt("com.solnovik.confpal.c.activity.trackId", -1);
        categoryId = getArguments().getInt("com.solnovik.confpal.c.activity.categoryId", -1);
        name = getArguments().getString("com.solnovik.confpal.c.activity.name");
        displayType = getArguments().getInt("com.solnovik.confpal.c.activity.displayType", -1);

        // Despite the ARG_* keys in newInstance, the values are read only from these
        // "com.solnovik.confpal.c.activity.*" keys.
        int dateDiff = getArguments().getInt("com.solnovik.confpal.c.activity.dateDiff", -1); // day offset from the conference start
        Date selectedDate = (Date) getArguments().getSerializable("com.solnovik.confpal.c.activity.programDate"); // used when dateDiff is negative

        View rootView = inflater.inflate(R.layout.program_list_fragment, container, false);
        generateView(dateDiff, selectedDate, rootView);
        return rootView;
    }


    /**
     * Sets the date first, then clears and refills the table. It relies on BaseActivity.conference
     * and, on every loading path, on BaseActivity.user being non-null.
     */
    private void generateView(int dateDiff, Date selectedDate, View rootView) {
        long startTime = System.currentTimeMillis();

        TableLayout tableLayout;

        this.currentDate = dateDiff;

        // A non-negative offset counts days from the conference start date, e.g. 2 gives the third
        // day. A negative offset, or no conference, uses the explicit programDate argument instead.
        if(dateDiff>=0 && BaseActivity.conference != null) {
            this.selectedDate = TimeUtil.addDays(BaseActivity.conference.getFromDateDate(), dateDiff);
        }
        else{
            this.selectedDate = selectedDate;
        }

        tableLayout = rootView.findViewById(R.id.programListTL);

        // Clearing first keeps a rebuild from appending to rows left by an earlier call.
        tableLayout.removeAllViews();

        LinearLayout mainLl = new LinearLayout(getActivity());
        TableRow.LayoutParams tlp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        tlp.setMargins(1, 20, 1, 20);
        mainLl.setLayoutParams(tlp);
        mainLl.setGravity(Gravity.CENTER);

        // With no conference, the table stays empty and only a toast is shown; this.selectedDate
        // then holds the fallback argument date.
        if(BaseActivity.conference ==null){
            Toast.makeText(getActivity(), I18nUtil.getStr(getActivity(), R.string.txt_NoConferenceData), Toast.LENGTH_SHORT).show();
            return;
        }

        // The cache key is trackId, an underscore and the date string; trackId 3 gives "3_"
        // followed by the formatted date.
        String key = trackId+"_"+TimeUtil.getDateStr(this.selectedDate);

        // Maps a time key to the sessions in that period; null when nothing is cached for the key.
        Map<Integer, List<Session>> sessionListMap = CachedDatas.sessionListMapss.get(key);

        List<TimePeriod> timePeriodList = null;
        if(displayType==Constants.PROGRAM_DISPLAY_TYPE_TRACK){
            timePeriodList = Configuration.loadTimePeriodsForDate(this.selectedDate, trackId);
            if(sessionListMap == null) {
                sessionListMap = Configuration.loadSessionsByDate(this.selectedDate, trackId, null, BaseActivity.user.getId());
            }
            // Non-positive ids, such as the default -1, are logged as "0".
            if(trackId <= 0){
                Configuration.logAction("track list", "0", name + "-" + TimeUtil.getDateStr(this.selectedDate), BaseActivity.getDeviceInfo());

            }
            else{
                Configuration.logAction("track list", "" + trackId, name + "-" + TimeUtil.getDateStr(this.selectedDate), BaseActivity.getDeviceInfo());

            }
        }
        else if(displayType==Constants.PROGRAM_DISPLAY_TYPE_CATEGORY) {
            timePeriodList = Configuration.loadTimePeriodsForDateCategoryId(this.selectedDate, categoryId);
            if(sessionListMap == null) {
                sessionListMap = Configuration.loadSessionsByDateCategoryId(this.selectedDate, categoryId, null, BaseActivity.user.getId());
            }
            if(categoryId <= 0){
                Configuration.logAction("category list", "0", name + "-" + TimeUtil.getDateStr(this.selectedDate), BaseActivity.getDeviceInfo());

            }
            else{
                Configuration.logAction("category list", "" + categoryId, name + "-" + TimeUtil.getDateStr(this.selectedDate), BaseActivity.getDeviceInfo());
            }
        }

        long endTimeSessionLoad = System.currentTimeMillis();

        long endTimeSectionLoad = System.currentTimeMillis();

        boolean showDateInfo = false;

        // Null when neither the track nor the category branch ran, or when a loader returned null.
        if(timePeriodList!=null){
            // An empty list produces one gray row saying there are no sessions for the day.
            if (timePeriodList.size() == 0) {
                TableRow tr = new TableRow(getActivity());
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                params.setMargins(0, 0, 0, 1);
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(params);
                tv.setTextColor(Color.BLACK);
                tv.setText(" " + I18nUtil.getStr(getActivity(), R.string.txt_no_sessions_for_this_day));
                tv.setBackgroundColor(getActivity().getResources().getColor(R.color.tsdarkgray));
                tr.addView(tv);
                tableLayout.addView(tr);
            } else {
                for (int i = 0; i < timePeriodList.size(); i++) {
                    TimePeriod timePeriod = timePeriodList.get(i);
                    // The key from StringUtil.getTimeKey must match the keys the session map was
                    // built with; a period with no sessions yields null.
                    List<Session> sessionList = sessionListMap.get(StringUtil.getTimeKey(timePeriod.getStartTime(), timePeriod.getEndTime()));

                    TableRow tr = new TableRow(getActivity());

                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                    // A header with no sessions below it gets a 1-pixel bottom margin to separate
                    // it from the next header; headers followed by sessions get none.
                    if(sessionList==null){
                        params.setMargins(0, 0, 0, 1);
                    }
                    else{
                        params.setMargins(0, 0, 0, 0);
                    }

                    TextView tv = new TextView(getActivity());
                    tv.setLayoutParams(params);
                    tv.setTextColor(Color.BLACK);
                    // The header reads " start - end  day month", with times and date formatted by
                    // TimeUtil.
                    tv.setText(" " + TimeUtil.getStringForTime(timePeriod.getStartTime()) + " - " + TimeUtil.getStringForTime(timePeriod.getEndTime()) + "  " + TimeUtil.getReadableDateMonth(TimeUtil.getDateStr(this.selectedDate)));
                    tv.setBackgroundColor(getActivity().getResources().getColor(R.color.tsdarkgray));
                    tr.addView(tv);
                    tableLayout.addView(tr);
                    displayOneSection(tableLayout, sessionList, showDateInfo);
                }
            }
        }
        else{
            // The poster board path ignores the date and logs the track id with the plain name.
            if(this.displayType == Constants.PROGRAM_DISPLAY_TYPE_POSTERBOARD){
                List<Session> posterBoardSessionList = Configuration.loadPosterBoardSessions(trackId, BaseActivity.user.getId());
                Configuration.logAction("track list", "" + trackId, name, BaseActivity.getDeviceInfo());

                displayOneSection(tableLayout, posterBoardSessionList, showDateInfo);
            }

        }

    }

    /**
     * Adds one clickable row per session; a null list adds nothing. The background comes from the
     * session color, and the icons show the check-in bit, the schedule bit and a non-empty note.
     */
    private void displayOneSection(TableLayout tableLayout, List<Session> sessionList, boolean showDateInfo){
        if(sessionList!=null){
            for (int j = 0; j < sessionList.size(); j++) {
                final Session program = sessionList.get(j);
                TableRow tr = new TableRow(getActivity());

                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                // Inflated with no parent, so the layout params are set explicitly on the next
                // lines.
                View sessionLineView = LayoutInflater.from(getActivity()).inflate(R.layout.program_list_line, null);
                LinearLayout linearLayout = (LinearLayout) sessionLineView;
                linearLayout.setLayoutParams(params);

                linearLayout.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));

                TextView contentTV = (TextView) sessionLineView.findViewById(R.id.programListContentTV);
                contentTV.setText(program.getName());

                TextView addrTV = (TextView) sessionLineView.findViewById(R.id.programListAddrTV);

                String addrStr = null;

                // Both callers here pass false, so rows show a single line with the session
                // location.
                if(showDateInfo) {
                    addrTV.setLines(2);
                    addrStr = BaseActivity.getSessionDateInfo(program, 1);
                    addrTV.setText(addrStr);
                }
                else{
                    addrTV.setLines(1);
                    addrStr = BaseActivity.getSessionLocation(program);
                    addrTV.setText(addrStr);
                }

                // Interests is a bit mask; the icon appears when the check-in flag bit is set,
                // whatever the other bits are.
                if((program.getInterests() & Constants.checkinForSessionInterestsFlag) >0){
                    ImageView checkedInIV = (ImageView) sessionLineView.findViewById(R.id.programListCheckedInIV);
                    checkedInIV.setVisibility(View.VISIBLE);

                }
                if((program.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) >0){
                    ImageView scheduleIV = (ImageView) sessionLineView.findViewById(R.id.programListScheduleIV);
                    scheduleIV.setVisibility(View.VISIBLE);
                }

                // Looks up the current user's note for each session while the rows are built.
                Note note =  Configuration.findNoteByObjectIdTypeAndUserId(program.getId(), Constants.NOTE_TYPE_OBJ_SESSION, BaseActivity.user.getId());
                if(note!=null && StringUtil.isNotEmpty(note.getBody())){
                    ImageView noteIV = (ImageView) sessionLineView.findViewById(R.id.presentationNoteIV);
                    noteIV.setVisibility(View.VISIBLE);
                }

                // The listener is set on the table row, so a tap anywhere on the line opens the
                // session.
                tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("com.solnovik.confpal.c.activity.trackId", trackId);
                        intent.putExtra("com.solnovik.confpal.c.activity.categoryId", categoryId);
                        intent.putExtra("com.solnovik.confpal.c.activity.name", name);
                        intent.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
                        intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                        // Sends the date resolved by generateView, which for the poster board
                        // comes from the offset or the fallback argument.
                        intent.putExtra("com.solnovik.confpal.c.activity.selectedDate", selectedDate);
                        intent.setClass(getActivity(), ProgramDetailActivity.class);
                        // Started through the activity, so the result with
                        // RQ_PROGRAM_LIST_FRAGMENT goes to the activity, not to this fragment.
                        getActivity().startActivityForResult(intent, Constants.RQ_PROGRAM_LIST_FRAGMENT);
                    }
                });

                tr.addView(sessionLineView);
                tableLayout.addView(tr);
            }
        }
    }

    /**
     * Forwards the URI to the host only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host activity does not implement the callback interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Callback the host activity must implement to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
