/*
 * Shows one survey as a scorecard table. onCreate builds the bar title from intent extras and
 * reads the Scorecard extra. When a user and a scorecard are present, loadScorecard POSTs the
 * conference, survey, user, object and device identifiers and fills the table with the returned
 * scorecard, which is first saved through DataLoader. If the reply parses to none or the request
 * fails, the scorecard that was passed in is shown instead. Leaving by back or by the submit menu
 * item logs the submission and calls DataLoader.sendScorecards with the device id.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.Toast;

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
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ws.ScorecardWS;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * a survey page as a scoreboard
 */
public class SurveyPageActivity extends BaseActivity  {

    /**
     * Set from the intent in onCreate and read again in onBackPressed to log the submission; if it
     * stays null, the logging is skipped.
     */
    private Scorecard scorecard = null;

    public static final int padding = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the keyboard on entry and resizes the window around it, so the survey's inputs are
        // not covered by the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.initialize(savedInstanceState, R.layout.survey_page, -1);

        Intent intent = getIntent();

        Boolean no_title_prefix = intent.getBooleanExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);

        String strTitle = intent.getStringExtra("com.solnovik.confpal.c.activity.title");
        // Example: the title "Keynote" becomes the localized Survey label plus " - Keynote" unless
        // no_title_prefix is true. An empty or missing title gives an empty bar title.
        if(StringUtil.isNotEmpty(strTitle))
            strTitle = no_title_prefix ? strTitle: (I18nUtil.getStr(this, R.string.txt_Survey) + " - " + strTitle);
        else
            strTitle = "";
        if(actionBar != null) actionBar.setTitle(strTitle);

        scorecard =  (Scorecard) intent.getSerializableExtra("com.solnovik.confpal.c.activity.scorecard");

        // Without a user or a scorecard nothing is requested and the table stays empty.
        if (user == null || scorecard == null)
            return;

        TableLayout tableLayout = (TableLayout)findViewById(R.id.surveyPageTL);
        String deviceId = getMyDeviceId();
        loadScorecard(tableLayout, scorecard, deviceId);
    }

    public void loadScorecard(final TableLayout table, final Scorecard scorecard,
                              final String did) {

        String url = String.format(Constants.URL_PREFIX_SEND_SCORECARD);

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,VolleyUtil.getUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that parses to a scorecard is saved locally and displayed;
                        // otherwise the scorecard passed in is displayed, as it also is on a
                        // network error.
                        Scorecard scorecardNew = (new ScorecardWS(response)).getScorecard();
                        if (scorecardNew != null) {
                            DataLoader.saveScorecard(scorecardNew);
                            initSurveyPage(table, scorecardNew);
                        }
                        else
                            initSurveyPage(table, scorecard);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("BaseActivity", " :"+error.getLocalizedMessage());
                        initSurveyPage(table, scorecard);
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // The capacity of 1 is only an initial size; the map grows to hold all six fields.
                // conference and user are read when Volley builds the request body.
                Map<String, String> params = new HashMap<String, String>(1);
                params.put("confid", ""+conference.getId());
                params.put("surveyid", "" + scorecard.getSurveyId());
                params.put("userid", "" + user.getId());
                params.put("objectid", "" + scorecard.getObjectId());
                params.put("objtype", "" + scorecard.getObjectType());
                params.put("deviceid", did);
                return params;
            }
        };
        // One retry with a backoff multiplier of 1.0, so the retry waits the same
        // MY_SOCKET_TIMEOUT_MS as the first attempt.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0F));
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(jsObjRequest);
    }


    @Override
    public void onBackPressed() {
        clearEditTextFocus();
        // Leaving the page by back submits it: the action is logged (when the page has a scorecard)
        // and all stored scorecards are sent.
        if (scorecard != null) {
            Configuration.logAction("survey submission", "" + scorecard.getSurveyId(), getDeviceInfo());
            Configuration.activityLogAction("surveysubmit", scorecard.getSurveyId());
        }
        DataLoader.sendScorecards(getMyDeviceId());
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.survey_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Submit goes through onBackPressed, so it logs, sends and closes the page the same
            // way as back; the toast is shown afterwards.
            case R.id.action_submit:
                clearEditTextFocus();
                onBackPressed();
                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_SurveySubmitted), Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
