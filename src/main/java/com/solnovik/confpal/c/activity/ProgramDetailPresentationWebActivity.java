/*
 * Shows one presentation with its session context and offers schedule, note and slide actions from
 * the menu. onCreate reads the presentation, its session and a ready-made presenter line from the
 * intent, fills the title, detail rows and abstract, and sets RESULT_OK. onCreateOptionsMenu picks
 * the schedule and note titles and the download item's visibility from the current state, and
 * scheduleClick changes that state and calls invalidateOptionsMenu so the menu is rebuilt. Actions
 * that need an account send anonymous users through loginFirst to LoginActivity, and schedule
 * changes are pushed to the server by SynchFavoriteSessions off the main thread.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

/**
 * One presentation of a session: its title, time, session and presenters, and its abstract. The
 * menu adds it to or removes it from My Schedule, opens its note and downloads its slides. The
 * screen always returns RESULT_OK, so the caller rebuilds its marks.
 */
public class ProgramDetailPresentationWebActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ProgramDetailPresentationWebActivity";

    /**
     * Set in onCreate from the intent and read by the menu, schedule and login code; slide and
     * session stay null when the extras are missing.
     */
    private Presentation slide = null;
    private Session session = null;
    private String presenterStr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.initialize(savedInstanceState, R.layout.program_presentation_detail, R.string.txt_Presentation)) {
            return;
        }

        slide = (Presentation) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.slide");
        session = (Session) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.session");
        presenterStr = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.presenterStr");
        // Set before the null check, so the caller gets RESULT_OK even when the extras are missing
        // and the screen stays empty.
        setResult(RESULT_OK);
        if (slide == null || session == null) {
            return;
        }

        TextView titleTV = (TextView) findViewById(R.id.PresentationTitleTV);
        titleTV.setText(slide.getSubject());

        TableLayout detailTL = (TableLayout) findViewById(R.id.PresentationDetailTL);
        // Date, session name and presenters each take a row; addDetailLine skips any that are null
        // or empty, so an empty presenter line leaves no blank row.
        addDetailLine(detailTL, getPresentationDateInfo(session, slide, 1));
        addDetailLine(detailTL, session.getName());
        addDetailLine(detailTL, presenterStr);

        WebView abstractWV = (WebView) findViewById(R.id.presentationAbstractWV);
        // The abstract may be hidden from anonymous users.
        if (user.getId() > 0 || !Configuration.findBoolConfigByKey("presentationAbstractRequireLogin")) {
            loadWebViewContent(abstractWV, slide.getSummary());
        } else {
            loadWebViewContent(abstractWV, I18nUtil.getStr(this, R.string.txt_LoginToSeeContent));
        }
    }

    private void addDetailLine(TableLayout tableLayout, String text) {
        if (StringUtil.isEmpty(text)) {
            return;
        }
        // Each call appends one row holding a single TextView at the bottom of the table.
        TableRow row = new TableRow(this);
        TextView tv = new TextView(this);
        tv.setText(text);
        row.addView(tv);
        tableLayout.addView(row);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.presentation_menu, menu);
        // With missing extras the menu keeps the titles and visibility from its XML.
        if (slide == null || session == null) {
            return true;
        }

        MenuItem scheduleItem = menu.findItem(R.id.action_schedule);
        // The title offers the opposite of the current state: a presentation already in the
        // schedule offers removal.
        if ((slide.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) > 0) {
            scheduleItem.setTitle(I18nUtil.getStr(this, R.string.action_remove_from_schedule));
        } else {
            scheduleItem.setTitle(I18nUtil.getStr(this, R.string.action_add_to_schedule));
        }

        MenuItem noteItem = menu.findItem(R.id.action_note);
        // A note counts only when it exists and has a non-empty body; an empty note still offers
        // add.
        Note note = Configuration.findNoteByObjectIdTypeAndUserId(slide.getSpId(), Constants.NOTE_TYPE_OBJ_PRESENTATION, user.getId());
        if (note != null && StringUtil.isNotEmpty(note.getBody())) {
            noteItem.setTitle(I18nUtil.getStr(this, R.string.action_edit_note));
        } else {
            noteItem.setTitle(I18nUtil.getStr(this, R.string.action_add_note));
        }

        // Slides are offered only for a shown attachment the user may download.
        menu.findItem(R.id.action_download).setVisible(slide.getAttachmentlistId() > 0 && slide.getShow() != 0
                && Configuration.hasDownloadPermission(slide.getAttachmentlistId(), session.getInterests()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_schedule) {
            // Anonymous users get the login dialog instead; a user id above zero means logged in.
            if (user.getId() > 0) {
                scheduleClick();
            } else {
                loginFirst(R.string.txt_LoginToCreateSchedule, "programDetail");
            }
            return true;
        } else if (id == R.id.action_note) {
            if (user.getId() > 0) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.objectId", slide.getSpId());
                intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.NOTE_TYPE_OBJ_PRESENTATION);
                intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
                intent.putExtra("com.solnovik.confpal.c.activity.title", slide.getSubject());
                intent.setClass(this, NoteActivity.class);
                startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
            } else {
                loginFirst(R.string.txt_LoginToCreateNotes, "programDetail");
            }
            return true;
        } else if (id == R.id.action_download) {
            // Download needs login only when slideDownloadNeedLogin is set; otherwise anonymous
            // users download too.
            if (user.getId() <= 0 && Configuration.findBoolConfigByKey("slideDownloadNeedLogin")) {
                loginFirst(R.string.txt_LoginToDownloadSlides, "redirectDownLoadSlidesFromPresentation");
            } else {
                slideDownload(slide, null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bit 2 of the presentation's interests is "in My Schedule". The change is stored locally
     * and then synced with the server in the background.
     */
    private void scheduleClick() {
        // The branch checks the flag before changing it, so subtracting here only clears that flag
        // and adding below only sets it, leaving the other interest bits as they were.
        if ((slide.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) > 0) {
            slide.setInterests(slide.getInterests() - Constants.favoriteSessionForScheduleInterestsFlag);
            // Removal passes the flag itself, while saving passes the whole updated interests
            // value.
            Configuration.removeFavoritePresentation(user.getId(), session.getId(), slide.getSpId(), Constants.favoriteSessionForScheduleInterestsFlag);
            // Both branches log the same action name; the third value, -1 or +1, tells removal
            // from addition.
            Configuration.logAction("add presentation to schedule", slide.getSpId() + "", "-1", getDeviceInfo());
            Configuration.activityLogAction("presentationchedule-", slide.getSpId());
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_RemovedFromMySchedule), Toast.LENGTH_LONG).show();
        } else {
            slide.setInterests(slide.getInterests() + Constants.favoriteSessionForScheduleInterestsFlag);
            Configuration.saveFavoritePresentation(user.getId(), session.getId(), slide.getSpId(), slide.getInterests());
            Configuration.logAction("add presentation to schedule", slide.getSpId() + "", "+1", getDeviceInfo());
            Configuration.activityLogAction("presentationchedule", slide.getSpId());
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_AddedMySchedule), Toast.LENGTH_LONG).show();
        }
        // Rebuilds the menu so the schedule title flips to match the new state.
        invalidateOptionsMenu();

        // The user id is boxed into an Object array because execute takes Object varargs.
        Object[] obj = {user.getId()};
        new SynchFavoriteSessions().execute(obj);
    }

    /**
     * Asks an anonymous user to log in. After login the app comes back to this presentation, or
     * for schedule and note to its session.
     */
    private void loginFirst(int messageId, final String redirect) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(I18nUtil.getStr(this, messageId));
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                // If LoginActivity is already in the back stack, the activities above it are
                // cleared instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The redirect string tells the login screen where to go next; the session goes
                // under both the program and session keys, and the presentation and presenter line
                // go along, matching what onCreate reads.
                intent.putExtra("com.solnovik.confpal.c.activity.redirect", redirect);
                intent.putExtra("com.solnovik.confpal.c.activity.program", session);
                intent.putExtra("com.solnovik.confpal.c.activity.slide", slide);
                intent.putExtra("com.solnovik.confpal.c.activity.session", session);
                intent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
                intent.setClass(ProgramDetailPresentationWebActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RQ_NOTE_UPDATE) {
            // Note results are handled by the shared BaseActivity helper, given a label, the
            // presentation id and the note type.
            onActivityResultForNote(requestCode, resultCode, "Presentation", slide.getSpId(), Constants.NOTE_TYPE_OBJ_PRESENTATION);
        }
    }

    public class SynchFavoriteSessions extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            Integer userId = (Integer) params[0];
            DataLoader.syncFavoriteSessions(userId);
            return null;
        }
    }
}
