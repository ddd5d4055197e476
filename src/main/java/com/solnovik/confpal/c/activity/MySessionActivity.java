/*
 * Lists the signed-in user's sessions for one interest flag passed in the intent, and each row
 * opens that session's detail screen. onCreate reads the title resource id and the flag from
 * intent extras, with paramTitle overriding the title when set, and then calls generateView once.
 * When the query returns no sessions, a tip is shown instead of the table; its text comes from
 * configuration, but only for the check-in and reservation flags.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

/**
 * This activity displays the attendee's sessions for the given interest flag
 */
public class MySessionActivity extends BaseActivity {

    @SuppressWarnings("unused")
    public static final String LOG_PREFIX_CONFPAL   = "MySessionActivity";
    /**
     * Read from the intent and defaults to 0 when the extra is missing. It both filters
     * loadSessionsForUser and picks the config key for the empty-list tip.
     */
    public int interestFlag = 0;

    ///////////////////////////////////////////////////////////////////////////
    // Activity method
    ///////////////////////////////////////////////////////////////////////////
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.my_session, -1);

        int sessionDescResourceId = thisIntent.getIntExtra( "com.solnovik.confpal.c.activity.mysession.titleresourceid", 0);
        interestFlag = thisIntent.getIntExtra( "com.solnovik.confpal.c.activity.mysession.interestflag", 0);

        // With the extra missing, the resource id is 0. paramTitle, when non-null, replaces this
        // text.
        String title = I18nUtil.getStr(this, sessionDescResourceId);
        if( paramTitle != null )
        {
            title = paramTitle;
        }

        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        generateView();
    }

    private void generateView() {
        long time;

        time = System.currentTimeMillis();

        TableLayout tl = (TableLayout)findViewById(R.id.mySessionTL);

        List<Session> sessions = Configuration.loadSessionsForUser(user.getId(), interestFlag );

        TextView tipTV = (TextView) findViewById(R.id.tipTV);
        // With no sessions, the tip is made visible and the method returns before touching the
        // table.
        if( sessions.size() == 0 )
        {
            tipTV.setVisibility(View.VISIBLE);
            String configKey = null;
            // Only the check-in and reservation flags map to a config key. For any other flag, the
            // tip is still made visible but its text is not set here.
            if( interestFlag == Constants.checkinForSessionInterestsFlag ){
                configKey = "MyCheckedInSessionsIntro";
            }
            else if( interestFlag == Constants.sessionReservationInterestsFlag){
                configKey = "MySessionReservationIntro";
            }
            String message = null;
            if( configKey != null ) {
                message = Configuration.findStringConfigByKey(configKey);
            }
            if( message != null ) {
                // The config text is rendered as HTML, with getImageGetter supplying any images it
                // references.
                tipTV.setText(Html.fromHtml(message, getImageGetter(), null));
            }
            return;
        }
        else
        {
            tipTV.setVisibility(View.GONE);
        }

        for (int counter = 0; counter < sessions.size(); counter++) {
            // The session is made final so the row's click listener can capture it.
            final Session thisSession = sessions.get(counter);
            TableRow thisRow = new TableRow(this);
            View thisView = getOneLineView();

            thisView.setBackgroundColor(StringUtil.convertToAndroidColor(thisSession.getColor()));

            TextView thisTitle = (TextView) thisView.findViewById(R.id.mySessionTitleTV);
            thisTitle.setText(thisSession.getName());

            TextView thisInfo = (TextView) thisView
                .findViewById(R.id.mySessionInfoTV);
            thisInfo.setText(getSessionDateInfo(thisSession, 2));

            thisRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.program", thisSession);
                    intent.setClass(MySessionActivity.this, ProgramDetailActivity.class);
                    // The detail screen is started without asking for a result, so returning from
                    // it does not reload this list.
                    startActivity(intent);
                }
            });
            thisRow.addView(thisView);
            tl.addView(thisRow);
        }
    }

    /**
     * The line layout is inflated without a parent, and TableRow params with MATCH_PARENT width
     * and weight 1 make it fill the row. The cast requires my_session_line's root to be a
     * LinearLayout.
     */
    protected View getOneLineView() {
        LayoutInflater li = LayoutInflater.from( this );

        View thisView = li.inflate(R.layout.my_session_line, null);
        TableRow.LayoutParams lp = new TableRow.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        LinearLayout idOneItemView = (LinearLayout)thisView;
        idOneItemView.setLayoutParams(lp);

        return thisView;
    }

}
