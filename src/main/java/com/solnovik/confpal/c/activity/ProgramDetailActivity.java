/*
 * Shows the detail screen for one conference session. onCreate reloads the session and its
 * speakers from Configuration, and generateView then appends rows to one table: the session title,
 * date and HTML description, the speakers, the presentations and the survey rows. Row and icon
 * listeners open presentation pages, slide downloads, surveys or attendee details. When a feature
 * needs a login and the user id is not positive, they open LoginActivity with a redirect extra
 * instead. The options menu drives schedule, check-in, note, map, question, share, reservation and
 * scan actions, and several of these toggle bit flags in program's interests, persist them through
 * Configuration and start a background sync. Share and reservation calls go out over Volley and
 * come back through Method handles looked up by name, and onBackPressed hands the possibly changed
 * session back to the caller.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SessionReservation;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProgramDetailActivity extends BaseActivity {
    /**
     * Tag used for every Log.e call in this activity, so log lines from the share and reservation
     * paths can be filtered together.
     */
    public static final String LOG_PREFIX_CONFPAL = "ProgramDetailActivity";

    /**
     * The session being shown. onCreate replaces it with a fresh copy from Configuration, and the
     * schedule, check-in and reservation actions change its interests bits in place. As a result,
     * onBackPressed, the relaunch in onActivityResult and the login redirects all carry the latest
     * flags.
     */
    private Session program = null;
    /**
     * Speakers of the session, loaded in onCreate before generateView runs. displaySpeakerSection
     * reads this list and draws no speaker block when it is null or empty.
     */
    private List<Attendee> attendees = null;

    /**
     * Read and cleared in onWindowFocusChanged. While it is true, the next gain of window focus
     * swaps slideIconIV to the pdf drawable, and clearing it makes that swap happen only once per
     * download.
     */
    private boolean slideDownloaded = false;
    /**
     * Icon of the presentation row most recently tapped for a download. The row listener stores it
     * before calling slideDownload so that onWindowFocusChanged can change its image later.
     */
    private ImageView slideIconIV = null;

    private View clickedView = null;

	/**
	 * Called when the activity starts. This is where most initialization
	 * should go
	 * 
	 * @param savedInstanceState
	 *            Bundle An Android Bundle containing the data previously saved
	 *            from the activity
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Runs the shared BaseActivity setup with the program_detail layout. Every later read of
        // actionBar, thisIntent and user, and every findViewById in generateView, comes after this
        // call.
        super.initialize(savedInstanceState, R.layout.program_detail, -1);

		if(actionBar != null){
			// A generic title is set first, and generateView overwrites it with the session name
			// once the session is loaded.
			actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Program));
		}
        // This extra is required: without it program is null and the getId call two lines below
        // throws.
        program =(Session) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.program");
        // Optional text from the launching screen. It is shown as a long Toast after the view is
        // built, and null means no Toast.
        String alertMsg = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.program.alert_message");
        // Only the id of the passed session is used. The object is swapped for the copy
        // Configuration loads by session id and current user id, so the screen reflects stored
        // data rather than whatever the caller serialised.
        program = Configuration.loadSessionById(program.getId(), user.getId());
        System.currentTimeMillis();
        // Speakers must be loaded before generateView, because displaySpeakerSection is called
        // from there and reads attendees.
        attendees = Configuration.loadSpeakersForProgram(program.getId(), user.getId());
        System.currentTimeMillis();
		generateView();

        if(alertMsg != null) {
            Toast.makeText(this, alertMsg, Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Builds the screen from program in a fixed order: title and date, the description, then the
	 * speakers and presentations, then the survey section. listSpeakersAfterPresentations decides
	 * whether speakers come before or after presentations. Each block appends TableRows to
	 * programDetailTL, so the call order is also the on-screen order. Nothing is drawn when
	 * program is null.
	 */
	private void generateView(){
        if (program != null) {
            TextView tv = (TextView) findViewById(R.id.programDetailTitleTV);
            if (actionBar != null) {
                actionBar.setTitle(program.getName());
            }
            tv.setText(program.getName());
            // The session's colour string is converted to an Android colour int and used as the
            // title background.
            tv.setBackgroundColor(StringUtil.convertToAndroidColor(program
                    .getColor()));

            // getSessionDateInfo is called with 1 and may return null. In that case the date view
            // keeps whatever text the layout gives it.
            String dateStr = getSessionDateInfo(program, 1);
            if (dateStr != null) {
                tv = (TextView) findViewById(R.id.programDetailDateTV);
                tv.setText(dateStr);
            }
            WebView wv = (WebView) findViewById(R.id.programDetailContentWV);
            String content = program.getDescription();
            // An empty description becomes a single line break so the web view still gets some
            // content. A null description is passed on to loadWebViewContent unchanged.
            if (content != null && content.length() == 0) {
                content = "<br>";
            }
            loadWebViewContent(wv, content);

            final TableLayout table = (TableLayout) findViewById(R.id.programDetailTL);
            // Taps on the bare table area call hiddeIME with the table as argument.
            table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddeIME(table);
                }
            });

            // Exactly one of the two displaySpeakerSection calls runs: this one when the flag is
            // false, the later one after the presentations when it is true.
            boolean showSpeakerAfterSlide = Configuration.findBoolConfigByKey("listSpeakersAfterPresentations");
            if (!showSpeakerAfterSlide) {
                displaySpeakerSection(table);
            }

            List<Presentation> slides = Configuration.loadPresentationsBySessionId(program.getId());
            // Configurable label for the presentations header. When it is null or empty, the
            // header row becomes a 10-pixel dark spacer instead of text.
            String slideTitle = Configuration.findStringConfigByKey("sessionPresentationsLabel");
            // The presentations header and all presentation rows are built only when the session
            // has at least one presentation.
            if (slides.size() > 0) {
                TableRow row = new TableRow(this);
                TextView tv1 = new TextView(this);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1f);
                lp.setMargins(0, 0, 0, 0);
                tv1.setLayoutParams(lp);
                tv1.setPadding(0, 10, 0, 10);
                tv1.setTextColor(Color.BLACK);
                tv1.setTypeface(Typeface.DEFAULT_BOLD);
                tv1.setTextSize(15);
                tv1.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                row.addView(tv1);
                // The header is added before the loop so it sits above the presentation rows. If
                // no presentation qualifies, it is hidden afterwards rather than removed.
                table.addView(row);

                if (slideTitle != null && slideTitle.length() > 0) {
                    tv1.setText(slideTitle);
                } else {
                    tv1.setHeight(10);
                }

                TableRow.LayoutParams lp2 = null;

                // Counts only presentations that actually get a row. This count decides whether
                // the header stays visible.
                int numValidSlides = 0;
                for (int i = 0; i < slides.size(); i++) {
                    final Presentation slide = slides.get(i);

                    String slideTitle2 = "";
                    // A presentation with distinct start and end times gets a two-line title: the
                    // bracketed from-to times, then the subject on the next line. When the two
                    // times are equal, the title is just the subject.
                    if (slide.getPfromRtime() != slide.getPtoRtime()) {
                        slideTitle2 = String.format("[%s-%s]\n%s", TimeUtil.getStringForTime(slide.getPfromRtime()),
                                TimeUtil.getStringForTime(slide.getPtoRtime()), slide.getSubject());
                    } else {
                        slideTitle2 = slide.getSubject();
                    }

                    // A presentation is skipped unless its title text is non-empty, or it has an
                    // attachment list id above zero together with a non-zero show value. Skipped
                    // presentations add no row and are not counted.
                    if (!(StringUtil.isNotEmpty(slideTitle2) || (slide.getAttachmentlistId() > 0 && slide.getShow() !=0))) {
                        continue;
                    }
                    numValidSlides++;
                    TableRow row2 = new TableRow(this);

                    LayoutInflater inflater = LayoutInflater.from(this);
                    View slideLine = inflater.inflate(R.layout.program_detail_slide_line, null);

                    // Each inflated line reuses the header's layout params, so it fills the row
                    // width with weight 1.
                    lp2 = lp;
                    ((LinearLayout) slideLine).setLayoutParams(lp2);

                    TextView tv2 = (TextView) slideLine.findViewById(R.id.programDetailSlideTV);
                    ImageView iv2 = (ImageView) slideLine.findViewById(R.id.programDetailSlideIV);
                    ImageView scheduleIV = (ImageView) slideLine.findViewById(R.id.programListScheduleIV);
                    RelativeLayout miniIcons = (RelativeLayout) slideLine.findViewById(R.id.miniIcons);
                    // The mini icon strip starts hidden. It becomes visible if either the schedule
                    // mark or the note mark below applies to this presentation.
                    miniIcons.setVisibility(View.GONE);
                    // Bit test on the presentation's own interests value. A non-zero result means
                    // the schedule flag is set, and the schedule icon is shown. Otherwise the icon
                    // is INVISIBLE and still keeps its space.
                    if ((slide.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) > 0) {
                        scheduleIV.setVisibility(View.VISIBLE);
                        miniIcons.setVisibility(View.VISIBLE);
                    } else {
                        scheduleIV.setVisibility(View.INVISIBLE);
                    }

                    ImageView noteIV = (ImageView) slideLine.findViewById(R.id.presentationNoteIV);
                    // Looks up the current user's note for this presentation by getSpId() and the
                    // presentation note type. The note icon is shown only when that note exists
                    // and its body is not empty.
                    Note note = Configuration.findNoteByObjectIdTypeAndUserId(
                            slide.getSpId(), Constants.NOTE_TYPE_OBJ_PRESENTATION, BaseActivity.user.getId());
                    if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                        noteIV.setVisibility(View.VISIBLE);
                        miniIcons.setVisibility(View.VISIBLE);
                    } else {
                        noteIV.setVisibility(View.INVISIBLE);
                    }

                    TextView contentTV = (TextView) slideLine.findViewById(R.id.programDetailSlideContentTV);
                    // The file icon appears only when the attachment list id is at least 1, show
                    // is non-zero, and Configuration grants download permission for the session's
                    // interests. A positive timestamp picks the pdf drawable; otherwise the
                    // download drawable is used. When these conditions fail, the icon is
                    // INVISIBLE.
                    if (slide.getAttachmentlistId() >= 1 && slide.getShow() != 0
                            && Configuration.hasDownloadPermission(slide.getAttachmentlistId(), program.getInterests()))
                    {
                        if (slide.getTimestamp() > 0) {
                            iv2.setImageResource(R.drawable.pdf);
                        } else {
                            iv2.setImageResource(R.drawable.download_presentation);
                        }
                    } else {
                        iv2.setVisibility(View.INVISIBLE);
                    }
                    tv2.setText(slideTitle2);
                    // Presenter names come from Configuration per session and presentation, not
                    // from the attendees field used for the speaker section.
                    List<Attendee> speakers = Configuration.findPresenters(program.getId(), slide.getId());
                    String presenterStr = "";
                    int numOfSpeakers = speakers.size();
                    if (numOfSpeakers > 0) {
                        String temp = "";
                        for (Attendee a : speakers) {
                            temp += ", " + a.getFirstName() + " " + a.getLastName();
                        }
                        // Each name is prefixed with a comma and space, and substring(2) drops the
                        // first separator. For example, two presenters build ", F1 L1, F2 L2",
                        // which becomes "F1 L1, F2 L2". With no presenters the loop is skipped and
                        // the text stays empty.
                        temp = temp.substring(2);
                        presenterStr += temp;
                    }
                    contentTV.setText(presenterStr);

                    // Copied into a final local so the click listener below can capture this
                    // pass's value.
                    final String presenterStrFinal = presenterStr;
                    row2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A presentation with a non-empty summary, or any presentation when
                            // speaker listing is disabled, opens
                            // ProgramDetailPresentationWebActivity for a result. When that
                            // activity returns, onActivityResult restarts this screen. In every
                            // other case the tap is treated as a download request.
                            if((slide.getSummary() != null && slide.getSummary().length()!=0) ||
                                Configuration.findBoolConfigByKey("disableSpeakerListing")){
                                Intent intent = new Intent();
                                intent.putExtra("com.solnovik.confpal.c.activity.slide",slide);
                                intent.putExtra("com.solnovik.confpal.c.activity.session", program);
                                intent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStrFinal);
                                clickedView = v;
                                intent.setClass(ProgramDetailActivity.this,
                                    ProgramDetailPresentationWebActivity.class);
                                startActivityForResult(intent, Constants.RQ_PROGRAM_DETAIL);
                            } else {
                                // Download path. If slideDownloadNeedLogin is set and the user id
                                // is not positive, a dialog offers login, and LoginActivity
                                // receives the redirectDownloadSlidesFromSession redirect together
                                // with this session.
                                if (Configuration.findBoolConfigByKey("slideDownloadNeedLogin") &&
                                        user.getId() <= 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDetailActivity.this);
                                    builder.setTitle(null);
                                    builder.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToDownloadSlides));
                                    builder.setPositiveButton(R.string.btn_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    Intent intent = new Intent();
                                                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownloadSlidesFromSession");
                                                    intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                                                    intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                    builder.show();
                                } else {
                                    // The download starts only for an attachment list id above
                                    // zero that Configuration permits for the session's interests.
                                    // The row's icon is stored in slideIconIV first, so
                                    // onWindowFocusChanged can update it once the download
                                    // finishes.
                                    if (slide.getAttachmentlistId() > 0 &&
                                            Configuration.hasDownloadPermission(slide.getAttachmentlistId(), program.getInterests())) {
                                        slideIconIV = (ImageView) v.findViewById(R.id.programDetailSlideIV);
                                        slideDownload(slide, slideIconIV);
                                    }
                                }
                            }
                        }});

                    ImageView surveyIV = (ImageView) slideLine.findViewById(R.id.programDetailPresentationSurveyIV);

                    // The survey for this presentation within this session is reduced to its id. A
                    // positive id shows a clickable survey icon; any other value leaves the icon
                    // INVISIBLE.
                    int surveyId = Configuration.getSurveyId(Configuration.findSurveyForPresentation(slide.getId(), program.getId()));

                    if(surveyId > 0 ){
                        surveyIV.setVisibility(View.VISIBLE);
                        surveyIV.setContentDescription(I18nUtil.getStr(this, R.string.txt_PresentationSurvey));
                        // Final copies let the listener capture the title and survey id of this
                        // loop pass rather than later ones.
                        final String slideTitle2Final = slideTitle2;
                        final int presentationSurveyId = surveyId;
                        surveyIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When surveyRequireLogin is set and the user id is not positive,
                                // a dialog sends the user to LoginActivity. The redirectSurvey
                                // extras carry the survey id, object id, object type and title
                                // needed to open this survey after login.
                                if (Configuration.findBoolConfigByKey("surveyRequireLogin") &&
                                        user.getId() <= 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDetailActivity.this);
                                    builder.setTitle(null);
                                    builder.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
                                    builder.setPositiveButton(R.string.btn_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    Intent intent1 = new Intent();
                                                    intent1.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
                                                    intent1.putExtra("com.solnovik.confpal.c.activity.survey_id", presentationSurveyId);
                                                    intent1.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", slide.getId());
                                                    intent1.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_PRESENTATION);
                                                    intent1.putExtra("com.solnovik.confpal.c.activity.survey_title", slideTitle2Final);
                                                    intent1.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
                                                    intent1.setClass(ProgramDetailActivity.this, LoginActivity.class);
                                                    startActivity(intent1);
                                                }
                                            });
                                    builder.show();
                                } else {
                                // A probe scorecard keyed by survey id, user id, presentation id
                                // and presentation type is passed to DataLoader.findScorecard. A
                                // stored match replaces the probe, so SurveyPageActivity gets the
                                // existing scorecard when there is one and a new one otherwise.
                                Scorecard scorecard1 = new Scorecard();
                                scorecard1.setSurveyId(presentationSurveyId);
                                scorecard1.setUserId(user.getId());
                                scorecard1.setObjectId(slide.getId());
                                scorecard1.setObjectType(Constants.OBJ_TYPE_PRESENTATION);
                                Scorecard tmpScorecard = DataLoader.findScorecard(scorecard1);

                                if(tmpScorecard != null){
                                    scorecard1 = tmpScorecard;
                                }

                                Intent intent = new Intent();
                                intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard1);
                                intent.putExtra("com.solnovik.confpal.c.activity.title", slideTitle2Final);
                                intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);
                                startActivity(intent);
                                }
                            }
                        });
                    } else {
                        surveyIV.setVisibility(View.INVISIBLE);
                    }

                    row2.addView(slideLine);
                    table.addView(row2);
                }

                if(numValidSlides == 0){
                    // The header row is already in the table, so it is hidden when every
                    // presentation was skipped.
                    row.setVisibility(View.GONE);
                }
            }

            // Second placement of the speaker block, used when listSpeakersAfterPresentations is
            // true.
            if (showSpeakerAfterSlide) {
                displaySpeakerSection(table);
            }

            // The session's default survey and its ad-hoc surveys share one section with one
            // header.
            Survey session_survey = Configuration.findSurveyForSession(program.getId());
            int session_surveyId = Configuration.getSurveyId(session_survey);
            List<Survey> ad_hoc_surveys = Configuration.findAdHocSurveyForSession(program.getId());
            int ad_hoc_survey_count = 0;
            if (ad_hoc_surveys != null) {
                ad_hoc_survey_count = ad_hoc_surveys.size();
            }
            // A default survey id of 0 counts as no default survey. For example, a default survey
            // plus two ad-hoc surveys gives 3 and the plural label. A single survey of either kind
            // gives 1 and the singular label. A count of 0 skips the whole section.
            int survey_count = (session_surveyId==0?0:1) + ad_hoc_survey_count;
            if (survey_count > 0) {
                // show a "Session Survey" or "Session Surveys" separator
                TableRow row = new TableRow(this);
                TextView tv1 = new TextView(this);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1f);
                lp.setMargins(0, 0, 0, 0);
                tv1.setLayoutParams(lp);
                tv1.setPadding(0, 10, 0, 10);
                tv1.setTextColor(Color.BLACK);
                if (survey_count == 1) {
                    tv1.setText(I18nUtil.getStr(this, R.string.txt_SessionSurvey));
                } else {
                    tv1.setText(I18nUtil.getStr(this, R.string.txt_SessionSurveys));
                }
                tv1.setTypeface(Typeface.DEFAULT_BOLD);
                tv1.setTextSize(15);
                tv1.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                row.addView(tv1);
                table.addView(row);

                // show default Session Survey (if any)
                TableRow row2 = new TableRow(this);

                LayoutInflater inflater = LayoutInflater.from(this);
                // This line is inflated even when there is no default survey, but it is added to
                // the table only when session_surveyId is not 0.
                View surveyLine = inflater.inflate(R.layout.program_detail_survey_line, null);

                ((LinearLayout) surveyLine).setLayoutParams(lp);

                TextView surveyTV = (TextView) surveyLine.findViewById(R.id.surveyTitle);

                if(session_surveyId!=0){
                    TableRow rowChild = new TableRow(this);
                    rowChild.setGravity(Gravity.CENTER);

                    surveyTV.setText(session_survey.getDescription());
                    surveyTV.setPadding(10, 10, 10, 10);

                    // Final copy so the row listener can capture the default survey id.
                    final int sessionSurveyId = session_surveyId;

                    // set listener to the row
                    row2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Default session survey. The object id is the session id with
                            // OBJ_TYPE_SESSION, and the login gate uses surveyRequireLogin like
                            // the presentation survey.
                            if (Configuration.findBoolConfigByKey("surveyRequireLogin") &&
                                    user.getId() <= 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDetailActivity.this);
                                builder.setTitle(null);
                                builder.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
                                builder.setPositiveButton(R.string.btn_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                Intent intent1 = new Intent();
                                                intent1.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
                                                intent1.putExtra("com.solnovik.confpal.c.activity.survey_id", sessionSurveyId);
                                                intent1.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", program.getId());
                                                intent1.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_SESSION);
                                                intent1.putExtra("com.solnovik.confpal.c.activity.survey_title", session_survey.getDescription());
                                                intent1.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);

                                                intent1.setClass(ProgramDetailActivity.this, LoginActivity.class);
                                                startActivity(intent1);
                                            }
                                        });
                                builder.show();
                            } else {
                                // Same scorecard lookup as for presentations, keyed to the
                                // session. The existing scorecard is reused when found, and
                                // no_title_prefix is passed as false.
                                Scorecard scorecard1 = new Scorecard();
                                scorecard1.setSurveyId(sessionSurveyId);
                                scorecard1.setUserId(user.getId());
                                scorecard1.setObjectId(program.getId());
                                scorecard1.setObjectType(Constants.OBJ_TYPE_SESSION);
                                Scorecard tmpScorecard = DataLoader.findScorecard(scorecard1);

                                if(tmpScorecard != null){
                                    scorecard1 = tmpScorecard;
                                }

                                Intent intent = new Intent();
                                intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard1);
                                intent.putExtra("com.solnovik.confpal.c.activity.title", session_survey.getDescription());
                                intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
                                intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);
                                startActivity(intent);
                            }
                        }
                    });

                    row2.addView(surveyLine);
                    table.addView(row2);
                }

                // show ad-hoc surveys
                TableRow row3;
                TableRow.LayoutParams lp2;
                // One row per ad-hoc survey, in list order. ad_hoc_survey_count stays 0 when
                // Configuration returned null, so the loop never reads a null list.
                for (int i = 0; i < ad_hoc_survey_count; i++) {
                    row3 = new TableRow(this);

                    inflater = LayoutInflater.from(this);
                    surveyLine = inflater.inflate(R.layout.program_detail_survey_line, null);

                    lp2 = lp;
                    ((LinearLayout) surveyLine).setLayoutParams(lp2);

                    surveyTV = (TextView) surveyLine.findViewById(R.id.surveyTitle);

                    TableRow rowChild = new TableRow(this);
                    rowChild.setGravity(Gravity.CENTER);

                    surveyTV.setText(ad_hoc_surveys.get(i).getDescription());
                    surveyTV.setPadding(10, 10, 10, 10);

                    // Captured per loop pass so each row opens its own survey.
                    final Survey adHocSurvey = ad_hoc_surveys.get(i);

                    // set listener to the row
                    row3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ad-hoc surveys use their own adHocSurveyRequireLogin key and take
                            // the session id as object id with OBJ_TYPE_AD_HOC_SURVEY. They also
                            // pass no_title_prefix as true, unlike the other surveys on this
                            // screen.
                            if (Configuration.findBoolConfigByKey("adHocSurveyRequireLogin") &&
                                    user.getId() <= 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDetailActivity.this);
                                builder.setTitle(null);
                                builder.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
                                builder.setPositiveButton(R.string.btn_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                Intent intent1 = new Intent();
                                                intent1.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
                                                intent1.putExtra("com.solnovik.confpal.c.activity.survey_id", adHocSurvey.getSurveyId());
                                                intent1.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", program.getId());
                                                intent1.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_AD_HOC_SURVEY);
                                                intent1.putExtra("com.solnovik.confpal.c.activity.survey_title", adHocSurvey.getDescription());
                                                intent1.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);

                                                intent1.setClass(ProgramDetailActivity.this, LoginActivity.class);
                                                startActivity(intent1);
                                            }
                                        });
                                builder.show();
                            } else {
                                // Scorecard lookup keyed by the ad-hoc survey's id, the user, the
                                // session id and the ad-hoc type. A stored scorecard is used when
                                // one exists.
                                Scorecard scorecard1 = new Scorecard();
                                scorecard1.setSurveyId(adHocSurvey.getSurveyId());
                                scorecard1.setUserId(user.getId());
                                scorecard1.setObjectId(program.getId());
                                scorecard1.setObjectType(Constants.OBJ_TYPE_AD_HOC_SURVEY);
                                Scorecard tmpScorecard = DataLoader.findScorecard(scorecard1);

                                if(tmpScorecard != null){
                                    scorecard1 = tmpScorecard;
                                }

                                Intent intent = new Intent();
                                intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard1);
                                intent.putExtra("com.solnovik.confpal.c.activity.title", adHocSurvey.getDescription());
                                intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
                                intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);
                                startActivity(intent);
                            }
                        }
                    });

                    row3.addView(surveyLine);
                    table.addView(row3);
                }
            }
        }
	}

    /**
     * Appends the speaker header and one row per attendee to table, unless disableSpeakerListing
     * is set or attendees is null or empty. Each row shows a photo, a name line, an info line and
     * an optional speaker-survey icon. Tapping a row opens AttendeeDetailActivity.
     */
    private void displaySpeakerSection(final TableLayout table) {

        if (!Configuration.findBoolConfigByKey("disableSpeakerListing")) {

            if (attendees != null && attendees.size() > 0) {
                TableRow row = new TableRow(this);

                TextView tv1 = new TextView(this);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        android.widget.TableRow.LayoutParams.MATCH_PARENT,
                        android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f);

                tv1.setPadding(0, 10, 0, 10);

                lp.setMargins(0, 0, 0, 0);
                tv1.setLayoutParams(lp);
                tv1.setTextColor(Color.BLACK);
                tv1.setTextSize(15);
                tv1.setTypeface(Typeface.DEFAULT_BOLD);
                tv1.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                // Both the singular and the plural label are read, and the attendee count picks
                // between them. Text is shown only when both labels are non-empty; otherwise the
                // header is a 10-pixel spacer. For example, three speakers with both labels set
                // show the plural label.
                String speakerStr = Configuration.findStringConfigByKey("sessionSpeakerLabel");
                String speakersStr = Configuration.findStringConfigByKey("sessionSpeakersLabel");

                String tmpLabels = speakerStr;
                if (attendees.size() > 1) {
                    tmpLabels = speakersStr;
                }
                row.addView(tv1);
                table.addView(row);

                if (speakersStr != null && speakerStr != null && speakersStr.length() > 0 && speakerStr.length() > 0) {
                    tv1.setText(tmpLabels);
                } else {
                    tv1.setHeight(10);
                }
                final int numOfSpeakers = attendees.size();

                for (int i = 0; i < numOfSpeakers; i++) {
                    final Attendee attendee = attendees.get(i);
                    TableRow row1 = new TableRow(this);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View speakerLine = inflater.inflate(R.layout.program_detail_speaker_line, null);
                    ((LinearLayout) speakerLine).setLayoutParams(lp);

                    CustomNetworkImageView iv = (CustomNetworkImageView) speakerLine.findViewById(R.id.programDetailSpeakerIV);
                    // The photo URL is the user-photo prefix, then the attendee's user id, then
                    // "&confid=" and the conference id. R.drawable.unknown is passed as the
                    // fallback image, along with the attendee's stored photo value.
                    DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + attendee.getUserId() + "&confid=" + conference.getId(), iv, R.drawable.unknown,
                            ImageView.ScaleType.FIT_CENTER, attendee.getPhoto(), 240, 300, null, null);

                    TextView nameTV = (TextView) speakerLine.findViewById(R.id.programDetailSpeakerTV);
                    TextView infoTV = (TextView) speakerLine.findViewById(R.id.programDetailSpeakerContentTV);

                    // The person text starts as first and last name. A Talk found for this user
                    // and session appends " (function)", and a non-empty title appends ", title",
                    // for example "F L (function), T".
                    String text1 = attendee.getFirstName() + " " + attendee.getLastName();
                    Talk talk = Configuration.findTalkWithFunction(attendee.getUserId(), program.getId());
                    if (talk != null) {
                        text1 += " (" + talk.getFunctionName() + ")";
                    }
                    // With companyFirst, the organisation (or an empty string) goes on the name
                    // line and the person text on the info line. Without it, the person text is
                    // the name line and the organisation, or an empty string, is the info line.
                    if (Configuration.findBoolConfigByKey("companyFirst")) {
                        if (StringUtil.isNotEmpty(attendee.getOrganization())) {
                            nameTV.setText(attendee.getOrganization());
                            if (StringUtil.isNotEmpty(attendee.getTitle())) {
                                text1 += ", " + attendee.getTitle();
                            }
                            infoTV.setText(text1);
                        } else {
                            nameTV.setText("");
                            if (StringUtil.isNotEmpty(attendee.getTitle())) {
                                text1 += ", " + attendee.getTitle();
                            }
                            infoTV.setText(text1);
                        }
                    } else {
                        if (StringUtil.isNotEmpty(attendee.getOrganization())) {
                            if (StringUtil.isNotEmpty(attendee.getTitle())) {
                                text1 += ", " + attendee.getTitle();
                            }
                            nameTV.setText(text1);
                            infoTV.setText(attendee.getOrganization());
                        } else {
                            if (StringUtil.isNotEmpty(attendee.getTitle())) {
                                text1 += ", " + attendee.getTitle();
                            }
                            nameTV.setText(text1);
                            infoTV.setText("");
                        }
                    }

                    ImageView surveyIV = (ImageView) speakerLine.findViewById(R.id.programDetailSpeakerSurveyIV);
                    // The speaker survey is looked up by session only, so every speaker row gets
                    // the same survey id. The icon also requires surveySpeakerInSession; otherwise
                    // it is INVISIBLE.
                    int speakerSurveyId = Configuration.getSurveyId(Configuration.findSurveyForSpeakerInSession(program.getId()));
                    if (speakerSurveyId > 0 &&
                            Configuration.findBoolConfigByKey("surveySpeakerInSession")) {
                        surveyIV.setVisibility(View.VISIBLE);
                        surveyIV.setContentDescription(I18nUtil.getStr(this, R.string.txt_SpeakerSurvey));
                        final int surveyId = speakerSurveyId;
                        surveyIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (Configuration.findBoolConfigByKey("surveyRequireLogin") &&
                                        user.getId() <= 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProgramDetailActivity.this);
                                    builder.setTitle(null);
                                    builder.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
                                    builder.setPositiveButton(R.string.btn_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    Intent intent2 = new Intent();
                                                    intent2.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
                                                    intent2.putExtra("com.solnovik.confpal.c.activity.survey_id", surveyId);
                                                    intent2.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", attendee.getId());
                                                    intent2.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_SPEAKER);
                                                    intent2.putExtra("com.solnovik.confpal.c.activity.survey_title", BaseActivity.getUserFullName(attendee));
                                                    intent2.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
                                                    intent2.setClass(ProgramDetailActivity.this, LoginActivity.class);
                                                    startActivity(intent2);
                                                }
                                            });
                                    builder.show();
                                } else {
                                    // Speaker surveys use attendee.getId() as the object id, not
                                    // getUserId(), with OBJ_TYPE_SPEAKER. A stored scorecard for
                                    // that combination is reused.
                                    Scorecard scorecard1 = new Scorecard();
                                    scorecard1.setSurveyId(surveyId);
                                    scorecard1.setUserId(user.getId());
                                    scorecard1.setObjectId(attendee.getId());
                                    scorecard1.setObjectType(Constants.OBJ_TYPE_SPEAKER);
                                    Scorecard tmpScorecard = DataLoader.findScorecard(scorecard1);

                                    if(tmpScorecard != null){
                                        scorecard1 = tmpScorecard;
                                    }

                                    Intent intent = new Intent();
                                    intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard1);
                                    intent.putExtra("com.solnovik.confpal.c.activity.title", BaseActivity.getUserFullName(attendee));
                                    intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        surveyIV.setVisibility(View.INVISIBLE);
                    }

                    // Tapping a speaker row opens AttendeeDetailActivity with this attendee, with
                    // no login check.
                    row1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                            intent.setClass(ProgramDetailActivity.this, AttendeeDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                    row1.addView(speakerLine);
                    table.addView(row1);
                }
            }
        }
    }

    private TableRow getTitleRow(String text) {
        TableRow row = new TableRow(this);
        TextView tv = new TextView(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(0, 0, 0, 0);
        tv.setLayoutParams(lp);
        tv.setPadding(0, 10, 0, 10);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(15);
        tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
        row.addView(tv);
        return row;
    }

    /**
     * A successful note edit goes to the shared note handler and returns without calling super.
     * Results from the schedule view or the presentation page, whatever their result code, start
     * this same activity with CLEAR_TOP and the current program. That relaunch builds a fresh
     * instance whose onCreate reloads everything; super.onActivityResult still runs afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK
                && requestCode == Constants.RQ_NOTE_UPDATE) {
            super.onActivityResultForNote(requestCode, resultCode,"Session",
                    program.getId(), Constants.NOTE_TYPE_OBJ_SESSION);
            return;
        } else if(requestCode == Constants.RQ_PROGRAM_DETAIL_VIEW_SCHEDULE ||
                requestCode == Constants.RQ_PROGRAM_DETAIL){
            Intent replaceDetailIntent = new Intent();
            replaceDetailIntent.putExtra("com.solnovik.confpal.c.activity.program", program);
            replaceDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            replaceDetailIntent.setClass(ProgramDetailActivity.this, ProgramDetailActivity.class);
            startActivity(replaceDetailIntent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A logged-in user opens NoteActivity for RQ_NOTE_UPDATE, so onActivityResult can apply the
     * edit. Any other user goes to LoginActivity with the noteView redirect and the same object,
     * type, author and title extras.
     */
    private void noteClick(){
        if(user.getId()>0){
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.objectId", program.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.NOTE_TYPE_OBJ_SESSION);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title", program.getName());
            intent.setClass(ProgramDetailActivity.this, NoteActivity.class);
            startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "noteView");
            intent.putExtra("com.solnovik.confpal.c.activity.objectId", program.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.NOTE_TYPE_OBJ_SESSION);
            intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.title", program.getName());
            intent.setClass(ProgramDetailActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Prefers a textual map address for the session's location. When the location id is 0, or the
     * address is missing, empty or the literal text "null" in any case, it falls back to passing a
     * Location object.
     */
    private void mapClick(){
        Intent intent = new Intent();
        if (program.getLocationId() != 0) {
            String address = Configuration.findMapAddressByLocationId(program.getLocationId());
            if (address != null && address.length() > 0 && !address.equalsIgnoreCase("null")) {
                intent.putExtra("com.solnovik.confpal.c.activity.address", address);
                intent.putExtra("com.solnovik.confpal.c.activity.title", program.getLocName());
                intent.setClass(ProgramDetailActivity.this, MapActivity.class);
                startActivity(intent);
                return;
            }
        }

        // Fallback path: the Location is attached only when Configuration finds one. MapActivity
        // is opened even without it.
        Location tempLoc = Configuration.findLocationById(program.getLocationId());
        if (tempLoc != null) {
            intent.putExtra("com.solnovik.confpal.c.activity.location", tempLoc);
        }
        intent.setClass(ProgramDetailActivity.this, MapActivity.class);
        startActivity(intent);
    }

    /**
     * Toggles the session's schedule bit for a logged-in user, persists the change, logs it with
     * "+1" or "-1", shows a Toast and starts a sync. Any other user is sent to LoginActivity with
     * the programDetail redirect.
     */
    private void scheduleClick(){
        if(user.getId()>0){
            if ((program.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) > 0) {
                // Subtraction clears the bit only because the test above found it set. For
                // example, with flag F and interests F plus C, the result is C. The else branch's
                // addition likewise relies on the bit being clear. Removal passes only the flag to
                // Configuration, while saving passes the full updated interests.
                program.setInterests(program.getInterests()-Constants.favoriteSessionForScheduleInterestsFlag);
                Configuration.removeFavoriteSession(user.getId(), program.getId(), Constants.favoriteSessionForScheduleInterestsFlag);
                Configuration.logAction("add to schedule", program.getId() + "", "-1", getDeviceInfo());
                Configuration.activityLogAction("sessionschedule-",program.getId());
                Toast.makeText(ProgramDetailActivity.this,
                        I18nUtil.getStr(this, R.string.txt_RemovedFromMySchedule),
                        Toast.LENGTH_LONG).show();
            }else{
                program.setInterests(program.getInterests()+Constants.favoriteSessionForScheduleInterestsFlag);
                Configuration.saveFavoriteSession(user.getId(), program.getId(), program.getInterests());
                Configuration.logAction("add to schedule", program.getId() + "", "+1", getDeviceInfo());
                Configuration.activityLogAction("sessionschedule",program.getId());
                Toast.makeText(ProgramDetailActivity.this,
                        I18nUtil.getStr(this, R.string.txt_AddedMySchedule),
                        Toast.LENGTH_LONG).show();
            }

            // The user id is boxed to Integer in the Object array, matching the cast in
            // SynchFavoriteSessions.doInBackground. The sync is started only after the local
            // change is saved.
            Object[] obj = {user.getId()};
            new SynchFavoriteSessions().execute(obj);
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
            intent.putExtra("com.solnovik.confpal.c.activity.program", program);
            intent.setClass(ProgramDetailActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    }
    private void checkinClick(){
        if (user.getId() > 0) {
            // With checkinUsingQRCode set and no check-in yet, check-in has to go through the QR
            // scanner. A missing camera permission is requested first and handled in
            // onRequestPermissionsResult, and the method returns in either case. An existing
            // check-in still falls through to the removal branch below.
            if (Configuration.findBoolConfigByKey("checkinUsingQRCode") &&
                    (program.getInterests() & Constants.checkinForSessionInterestsFlag) == 0) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            Constants.MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
                    intent.putExtra("com.solnovik.confpal.c.activity.session_id", program.getId());
                    intent.setClass(ProgramDetailActivity.this, QRCodeCaptureActivity.class);
                    startActivity(intent);
                }
                return;
            }
            // Toggle path, used when QR check-in is off or to undo an existing check-in. The
            // check-in bit is cleared or set, Configuration is updated, the action is logged with
            // "-1" or "+1", and a sync is started.
            if ((program.getInterests() & Constants.checkinForSessionInterestsFlag) > 0) {
                program.setInterests(program.getInterests()-Constants.checkinForSessionInterestsFlag);
                Configuration.removeFavoriteSession(user.getId(), program.getId(), Constants.checkinForSessionInterestsFlag);

                Configuration.logAction("session checkin", program.getId() + "", "-1", getDeviceInfo());
                Configuration.activityLogAction("sessioncheckin-", program.getId());
                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_CheckinRemoved), Toast.LENGTH_LONG).show();
            }else{
                program.setInterests(program.getInterests()+Constants.checkinForSessionInterestsFlag);
                Configuration.saveFavoriteSession(user.getId(), program.getId(),
                        program.getInterests());
                Configuration.logAction("session checkin", program.getId() + "", "+1", getDeviceInfo());
                Configuration.activityLogAction("sessioncheckin", program.getId());
                Toast.makeText(this,
                        I18nUtil.getStr(this, R.string.txt_CheckinRecorded),
                        Toast.LENGTH_LONG).show();
            }
            Object[] obj = {user.getId()};
            new SynchFavoriteSessions().execute(obj);
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
            intent.putExtra("com.solnovik.confpal.c.activity.program", program);
            intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Two camera request codes both lead to the QR scanner. MY_PERMISSIONS_REQUEST_CAMERA comes
     * from checkinClick and starts the scanner without scan_function.
     * MY_PERMISSIONS_REQUEST_CAMERA_TO_SCAN comes from the scan menu item and adds
     * CHECK_INTO_SESSION. A denial shows a Toast, and other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_CAMERA : {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
                    intent.putExtra("com.solnovik.confpal.c.activity.session_id", program.getId());
                    intent.setClass(ProgramDetailActivity.this, QRCodeCaptureActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_pleaseGiveCameraPermission) + ".", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case Constants.MY_PERMISSIONS_REQUEST_CAMERA_TO_SCAN: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
                    intent.putExtra("com.solnovik.confpal.c.activity.session_id", program.getId());
                    intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_INTO_SESSION);
                    intent.setClass(ProgramDetailActivity.this, QRCodeCaptureActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_pleaseGiveCameraPermission) + ".", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * When questionRequireLogin is set and the user id is not positive, the user goes to
     * LoginActivity with the questionBoard redirect. Otherwise QuestionBoardActivity opens with
     * the session.
     */
    private void questionClick(){
        if (user.getId() <= 0 &&
                Configuration.findBoolConfigByKey("questionRequireLogin")) {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "questionBoard");
            intent.putExtra("com.solnovik.confpal.c.activity.program", program);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.program", program);
            intent.setClass(ProgramDetailActivity.this, QuestionBoardActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Cached reflective handles to the share callbacks. The accessors below fill them on first
     * use, and they then persist for the process because they are static.
     */
    private static Method loadTwitterMsgCompletedMethod;
    private static Method loadTwitterMsgFailedMethod;

    /**
     * Looks up the public loadTwitterMsgCompleted(Object) declared in this class by name. Renaming
     * that method or changing its parameter type makes this throw NoSuchMethodException.
     * twitterClick catches and logs that exception, and then no share request is sent.
     */
    public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgCompletedMethod != null)
            return loadTwitterMsgCompletedMethod;

        loadTwitterMsgCompletedMethod = ProgramDetailActivity.class.getDeclaredMethod("loadTwitterMsgCompleted", Object.class);
        return loadTwitterMsgCompletedMethod;
    }

    /**
     * Same lazy lookup for loadTwitterMsgFailed(ConfpalException), with the same dependency on
     * that exact name and parameter type.
     */
    public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgFailedMethod != null)
            return loadTwitterMsgFailedMethod;

        loadTwitterMsgFailedMethod = ProgramDetailActivity.class.getDeclaredMethod("loadTwitterMsgFailed", ConfpalException.class);
        return loadTwitterMsgFailedMethod;
    }

    /**
     * Sessions with a non-positive id are not shared. Any exception from the reflective lookups is
     * logged and the request is skipped.
     */
    private void twitterClick(){
        int sessionId = program.getId();
        if (sessionId <= 0) {
            return;
        }

        try {
            loadTwitterMsg(sessionId,
                    loadTwitterMsgCompletedMethod(),
                    loadTwitterMsgFailedMethod()
            );
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
        }
    }

    /**
     * Builds a GET to the post-info service: the prefix plus the conference id, then "&v=7&" and
     * the encoded media and sessionid parameters. This activity, the expected "message" key,
     * SimpleMessage.class and both Method handles go to ConfpalListenerWithMethod. Both the raw
     * response string and the wrapped Volley error are passed to that listener.
     */
    private void loadTwitterMsg(int sessionId, Method completed, Method failed) {
        String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
        ConfpalParameters params = new ConfpalParameters();
        params.add("media", Constants.MEDIA_TWITTER);
        params.add("sessionid", sessionId);

        url += "&v=7&" + Utilities.encodeUrl(params);

        final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod(this, Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class, Constants.TS_ID_NO_NEED, completed, failed);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, VolleyUtil.getUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onComplete(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ConfpalException confpalException = new ConfpalException(error);
                        listener.onError(confpalException);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }
        };
        // The timeout is MY_SOCKET_TIMEOUT_MS with one retry and Volley's default backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request goes on the shared queue obtained from the application context, not from
        // this activity.
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Whatever arrives is cast to String. null becomes an empty string, so sendToTwitter always
     * receives non-null text.
     */
    public void loadTwitterMsgCompleted(Object data){
        String twitterMsg = (String) data;
        if(twitterMsg != null){
            sendToTwitter(twitterMsg);
        } else {
            sendToTwitter("");
        }
    }

    /**
     * A failed lookup is logged, and sharing still opens with empty text.
     */
    public void loadTwitterMsgFailed(ConfpalException confpalException){
        Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + confpalException.getMessage());
        sendToTwitter("");
    }

    /**
     * The action is chosen from the reservation bit: if the bit is set, it sends unreserve; if
     * clear, reserve. Nothing happens for a non-positive user id, because the menu handler shows a
     * login dialog before reaching here.
     */
    public void reserveClick(){
        if(user.getId() > 0){
            String action = (program.getInterests() & Constants.sessionReservationInterestsFlag) > 0 ? Constants.SESSION_RESERVATION_UNRESERVE : Constants.SESSION_RESERVATION_RESERVE;

            try {
                sessionReservation(action,
                        sendSessionReservationCompletedMethod(),
                        sendSessionReservationFailedMethod());
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "sessionReservation exception: " + e.getMessage());
            }
        }
    }

    private static Method sendSessionReservationCompletedMethod;
    private static Method sendSessionReservationFailedMethod;

    /**
     * Lazy, cached lookup of sendSessionReservationCompleted(Object). Renaming that method makes
     * this throw NoSuchMethodException, which reserveClick catches and logs.
     */
    public static Method sendSessionReservationCompletedMethod() throws NoSuchMethodException {
        if (sendSessionReservationCompletedMethod != null)
            return sendSessionReservationCompletedMethod;

        sendSessionReservationCompletedMethod = ProgramDetailActivity.class.getDeclaredMethod("sendSessionReservationCompleted", Object.class);
        return sendSessionReservationCompletedMethod;
    }

    /**
     * Same lazy lookup for sendSessionReservationFailed(ConfpalException).
     */
    public static Method sendSessionReservationFailedMethod() throws NoSuchMethodException {
        if (sendSessionReservationFailedMethod != null)
            return sendSessionReservationFailedMethod;

        sendSessionReservationFailedMethod = ProgramDetailActivity.class.getDeclaredMethod("sendSessionReservationFailed", ConfpalException.class);
        return sendSessionReservationFailedMethod;
    }

    /**
     * Sends a GET with the action appended to the reservation prefix, plus the sessionid and
     * userid encoded after "&v=7&". The listener is built with JSON_RESPONSE_RAW and
     * SessionReservation.class, and its completed callback receives data that
     * sendSessionReservationCompleted casts to JSONObject.
     */
    public void sessionReservation(String action, Method completed, Method failed){
        String url = Constants.URL_PREFIX_SEND_SESSION_RESERVATION + action;

        final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod(this, Constants.JSON_RESPONSE_RAW, null, SessionReservation.class, Constants.TS_ID_NO_NEED, completed, failed);

        ConfpalParameters params = new ConfpalParameters();
        params.add("sessionid", program.getId());
        params.add("userid", user.getId());
        url += "&v=7&" + Utilities.encodeUrl(params);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, VolleyUtil.getUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onComplete(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ConfpalException confpalException = new ConfpalException(error);
                        listener.onError(confpalException);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Each field is parsed in its own try block, so a missing key leaves only that value at its
     * default and the rest still parse. The defaults are result -1, message and action null, and
     * an empty reservation. Local state changes only when result is 0 and action is reserve or
     * unreserve, ignoring case. The server message is shown whatever the result.
     */
    public void sendSessionReservationCompleted(Object data){
        JSONObject jsonObject = (JSONObject) data;

        int result = -1;
        try {
            result = jsonObject.getInt("result");
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sendSessionReservationComplete: parsing result " + e.getMessage());
        }

        String message = null;
        try {
            message = jsonObject.getString("message");
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sendSessionReservationComplete: parsing message " + e.getMessage());
        }

        String action = null;
        try {
            action = jsonObject.getString("action");
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sendSessionReservationComplete: parsing action " + e.getMessage());
        }

        SessionReservation sessionReservation = new SessionReservation();
        try {
            JSONObject tempJsonObj = jsonObject.getJSONObject("sessionReservationCounter");
            if (tempJsonObj != null) {
                JSONUtil.setMethodsValue(sessionReservation, tempJsonObj);
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "sendSessionReservationComplete: parsing sessionReservationCounters " + e.getMessage());
        }

        if (result == 0) {
            if (action != null && action.equalsIgnoreCase("reserve")) { // reserve

                // This guard means a repeated reserve reply leaves interests unchanged instead of
                // adding the flag value twice. The unreserve branch below has the matching guard
                // before subtracting.
                if ((program.getInterests() & Constants.sessionReservationInterestsFlag) == 0){
                    program.setInterests(program.getInterests() + Constants.sessionReservationInterestsFlag);
                }
                Configuration.saveFavoriteSession(user.getId(), program.getId(), Constants.sessionReservationInterestsFlag);
                Configuration.logAction("session reservation", program.getId() + "", "+1", getDeviceInfo());
                Configuration.activityLogAction("sessionreservation", program.getId());
            } else if (action != null && action.equalsIgnoreCase("unreserve")) { // unreserve
                if ((program.getInterests() & Constants.sessionReservationInterestsFlag) > 0){
                    program.setInterests(program.getInterests() - Constants.sessionReservationInterestsFlag);
                }
                Configuration.removeFavoriteSession(user.getId(), program.getId(), Constants.sessionReservationInterestsFlag);
                Configuration.logAction("session reservation", program.getId() + "", "-1", getDeviceInfo());
                Configuration.activityLogAction("sessionreservation-", program.getId());
            }
        }

        // A Toast shows the server message for success and failure alike. A null message shows
        // nothing.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

        // The counter object is saved even when its parsing failed and it is still empty.
        Configuration.saveSessionReservation(sessionReservation);

        // Rebuilds the menu so the reserve item's title follows the new bit. The invalidate in
        // onOptionsItemSelected ran before this asynchronous reply arrived.
        invalidateOptionsMenu();
    }

    /**
     * Only logs. The menu, the interests bits and stored data are left unchanged, and no Toast is
     * shown.
     */
    public void sendSessionReservationFailed(ConfpalException confpalException){
        Log.e(LOG_PREFIX_CONFPAL, "sendSessionReservation Failed: " + confpalException.getMessage());
    }

    /**
     * Runs DataLoader.syncFavoriteSessions on the AsyncTask background thread for the user id in
     * params[0]. The caller must put an Integer there, or the cast throws. It returns null and has
     * no onPostExecute, so the screen is not refreshed when the sync ends.
     */
    public class SynchFavoriteSessions extends
            AsyncTask<Object, Integer, Integer> {

        @Override
        protected Integer doInBackground(Object... params) {
            Integer userId = (Integer)params[0];
            DataLoader.syncFavoriteSessions(userId);

            return null;
        }
    }

    /**
     * Returns RESULT_OK with the current program, including any interests bits changed here. It
     * also echoes the listing extras this screen was started with: trackId, categoryId, name,
     * displayType and selectedDate, with absent ints defaulting to -1. setResult must come before
     * super.onBackPressed, which finishes the activity.
     */
    @Override
    public void onBackPressed(){
        clearEditTextFocus();
        Intent intent = new Intent();
        intent.putExtra("com.solnovik.confpal.c.activity.program", program);

        int trackId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.trackId", -1);
        int categoryId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.categoryId", -1);
        String name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.name");
        int displayType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.displayType", -1);
        Date selectedDate = (Date)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.selectedDate");
        intent.putExtra("com.solnovik.confpal.c.activity.trackId", trackId);
        intent.putExtra("com.solnovik.confpal.c.activity.categoryId", categoryId);
        intent.putExtra("com.solnovik.confpal.c.activity.name", name);
        intent.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
        intent.putExtra("com.solnovik.confpal.c.activity.selectedDate", selectedDate);

        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onResume(){
        // Logs a "session detail" view with the session id and name each time the screen resumes,
        // including after returning from another screen.
        Configuration.logAction("session detail", program.getId() + "", program.getName(), getDeviceInfo());
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only when focus returns while a download is flagged. The remembered row icon, if
        // any, switches to the pdf drawable, and the flag is cleared so later focus changes leave
        // it alone.
        if(hasFocus && slideDownloaded){
            if(slideIconIV != null) {
                slideIconIV.setImageResource(R.drawable.pdf);
            }
            slideDownloaded = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.programdetail_menu, menu);

        // The tap-to-check-in item appears only when check-in is supported and scan check-in is
        // off. A set check-in bit switches its title and icon to the checked-in state.
        boolean supportCheckIn = Configuration.findBoolConfigByKey("supportCheckIn");
        boolean scanToCheckin = Configuration.findBoolConfigByKey("scanToCheckinSession");
        if (supportCheckIn && !scanToCheckin) {
            MenuItem checkInItem = menu.findItem(R.id.action_checkin);
            if((program.getInterests() & Constants.checkinForSessionInterestsFlag) > 0){
                checkInItem.setTitle(I18nUtil.getStr(this, R.string.action_checkedin));
                checkInItem.setIcon(R.drawable.my_checked_in_sessions);
            }else{
                checkInItem.setTitle(I18nUtil.getStr(this, R.string.action_checkin));
            }
            checkInItem.setVisible(true);
        }

        // The schedule and view-schedule items both need disableMySchedule and hideMyTab to be
        // off. A set schedule bit switches the add item to its remove title and icon.
        if (!Configuration.findBoolConfigByKey("disableMySchedule")&&
                !Configuration.findBoolConfigByKey("hideMyTab")) {
            MenuItem scheduleItem = menu.findItem(R.id.action_schedule);
            MenuItem viewScheduleItem = menu.findItem(R.id.action_view_schedule);
            if((program.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) > 0){
                scheduleItem.setTitle(I18nUtil.getStr(this, R.string.action_remove_from_schedule));
                scheduleItem.setIcon(R.drawable.my_schedule);
            }else{
                scheduleItem.setTitle(I18nUtil.getStr(this, R.string.action_add_to_schedule));
            }
            scheduleItem.setVisible(true);
            viewScheduleItem.setVisible(true);
        }

        // The note item shows the edit title and icon only when the current user's session note
        // has a non-empty body.
        if (!Configuration.findBoolConfigByKey("hideMyTab")) {
            MenuItem noteItem = menu.findItem(R.id.action_note);
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(
                    program.getId(), Constants.NOTE_TYPE_OBJ_SESSION, user.getId());
            if(note != null && StringUtil.isNotEmpty(note.getBody())){
                noteItem.setTitle(I18nUtil.getStr(this, R.string.action_edit_note));
                noteItem.setIcon(R.drawable.my_session_notes);
            }else{
                noteItem.setTitle(I18nUtil.getStr(this, R.string.action_add_note));
            }
            noteItem.setVisible(true);
        }

        // The map item needs locations enabled and a Location found for the session. A usable
        // address, meaning non-empty and not the text "null", gives the navigation title;
        // otherwise the plain map title is used.
        boolean showLocation = !Configuration.findBoolConfigByKey("donotShowLocations");
        if(showLocation && Configuration.findLocationById(program.getLocationId())!=null) {
            String address = Configuration.findMapAddressByLocationId(program.getLocationId());
            MenuItem mapItem = menu.findItem(R.id.action_map);
            if (address != null && address.length() > 0 && !address.equalsIgnoreCase("null")) {
                mapItem.setTitle(I18nUtil.getStr(this, R.string.action_navigation));
                mapItem.setIcon(R.drawable.maps);
            }else{
                mapItem.setTitle(I18nUtil.getStr(this, R.string.action_map));
                mapItem.setIcon(R.drawable.maps_location);
            }
            mapItem.setVisible(true);
        }

        if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
            MenuItem twitterItem = menu.findItem(R.id.action_share_on_twitter);
            twitterItem.setVisible(true);
        }

        // This is the only item this method hides; every other item is only ever made visible
        // here.
        if(!Configuration.findBoolConfigByKey("supportAskQuestion")){
            MenuItem questionItem = menu.findItem(R.id.action_ask_questions);
            questionItem.setVisible(false);
        }

        // The reserve item appears only when a reservation record exists for the session. Its
        // title follows the reservation bit.
        if (Configuration.loadSessionReservationBySessionId(program.getId()) != null) {
            MenuItem reserveItem = menu.findItem(R.id.action_reserve);
            if((program.getInterests() & Constants.sessionReservationInterestsFlag) > 0){
                reserveItem.setTitle(I18nUtil.getStr(this, R.string.action_session_cancel_reserve));
            }else{
                reserveItem.setTitle(I18nUtil.getStr(this, R.string.action_session_reserve));
            }
            reserveItem.setVisible(true);
        }

        // Scan check-in is offered only to event helpers and organisers, and only when
        // scanToCheckinSession is set.
        boolean hasScanToCheckin = Configuration.findBoolConfigByKey("scanToCheckinSession");
        if(hasScanToCheckin && (Configuration.userIsEventHelper(user.getId()) ||
                Configuration.userisOrganizer(user.getId())) ){

            MenuItem scanMenu = menu.findItem(R.id.action_scan_to_checkin);
            scanMenu.setVisible(true);
        }

        return true;
    }

    /**
     * Each handled branch returns true, and unknown ids go to super. Several branches call
     * invalidateOptionsMenu before acting. The menu is rebuilt only after this handler returns, so
     * the rebuild already sees the flag the action has just changed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Check-in has no login dialog here, because checkinClick itself redirects to
        // LoginActivity for a non-positive user id.
        if (id == R.id.action_checkin){
            invalidateOptionsMenu();
            checkinClick();
            return true;
        } else if(id == R.id.action_schedule){
            // A user without a positive id sees a dialog whose OK button opens LoginActivity with
            // the programDetail redirect and this session. The action runs only for a logged-in
            // user.
            if(user.getId()<=0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(null);
                builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateSchedule));
                builder.setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
                                intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                                intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                builder.show();
            }else{
                invalidateOptionsMenu();
                scheduleClick();
            }
            return true;
        } else if(id == R.id.action_note){
            // Same login gate as the schedule item, using the note-specific message.
            if(user.getId()<=0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(null);
                builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateNotes));
                builder.setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
                                intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                                intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                builder.show();
            }else{
                invalidateOptionsMenu();
                noteClick();
            }
            return true;
        } else if(id == R.id.action_map){
            mapClick();

            return true;
        } else if(id == R.id.action_ask_questions){
            questionClick();

            return true;
        } else if(id == R.id.action_share_on_twitter){
            twitterClick();
            return true;
        } else if(id == R.id.action_view_schedule){
            if(user.getId()<=0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(null);
                builder.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToCreateSchedule));
                builder.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
                            intent.putExtra("com.solnovik.confpal.c.activity.program", program);
                            intent.setClass(ProgramDetailActivity.this,LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                builder.show();
            }else{
                Intent intent = new Intent();
                // The title extra is passed as the string resource id, not the text. The request
                // code makes onActivityResult restart this screen when the schedule view returns.
                intent.putExtra("com.solnovik.confpal.c.activity.title", R.string.txt_MySchedule);
                intent.putExtra("com.solnovik.confpal.c.activity.paramForMy", Constants.YES_FOR_MY);
                intent.putExtra("com.solnovik.confpal.c.activity.program",program);
                intent.setClass(this, MyScheduleActivity.class);
                startActivityForResult(intent, Constants.RQ_PROGRAM_DETAIL_VIEW_SCHEDULE);
            }
            return true;
        } else if(id == R.id.action_reserve){
            // Same login gate, but with the schedule message text. Logged-in users go to
            // reserveClick, whose reply later refreshes the menu again.
            if (user.getId() <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(null);
                builder.setMessage(I18nUtil.getStr(this,
                        R.string.txt_LoginToCreateSchedule));
                builder.setPositiveButton(R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(
                                "com.solnovik.confpal.c.activity.redirect",
                                "programDetail");
                            intent.putExtra("com.solnovik.confpal.c.activity.program",
                                    program);
                            intent.setClass(ProgramDetailActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                builder.show();
            } else {
                invalidateOptionsMenu();
                reserveClick();
            }
            return true;
        } else if(id == R.id.action_scan_to_checkin){
            // Scanning needs the camera permission. If it is missing, it is requested with the
            // TO_SCAN code, and onRequestPermissionsResult starts the scanner with
            // CHECK_INTO_SESSION once it is granted.
            if(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        Constants.MY_PERMISSIONS_REQUEST_CAMERA_TO_SCAN);
            } else {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
                intent.putExtra("com.solnovik.confpal.c.activity.session_id", program.getId());
                intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_INTO_SESSION);
                intent.setClass(this, QRCodeCaptureActivity.class);
                startActivity(intent);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
