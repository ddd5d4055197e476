/*
 * Edits and saves one note for the object given by objectId and type in the intent. onCreate fills
 * the editor with the note found for that object, type and author id. The save menu item calls
 * sendClick, which stores the trimmed text under the current user's id, logs it, syncs notes and
 * finishes with RESULT_OK. The menu offers save when the user's id is positive and login
 * otherwise.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

/**
 * This activity is used to display the note selected by attendee
 */
public class NoteActivity extends BaseActivity {

    @SuppressWarnings("unused")
    public static final String LOG_PREFIX_CONFPAL   = "NoteActivity";

    /**
     * Assigned only in onCreate, after the null-user check, and read back by sendClick.
     */
    private EditText message;
    /**
     * Compared in sendClick against the NOTE_TYPE_OBJ constants, and defaults to 0 when the intent
     * lacks the extra.
     */
    int type =0;
    int objectId = 0;
    String noteTitle;
    /**
     * Used only to look up the existing note; saving uses user.getId() instead.
     */
    int authorId;


    ///////////////////////////////////////////////////////////////////////////
    // Activity method
    ///////////////////////////////////////////////////////////////////////////
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The soft keyboard opens with the screen, and the window resizes so the editor stays
        // above it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.initialize(savedInstanceState, R.layout.note, -1);

        objectId = thisIntent.getIntExtra( "com.solnovik.confpal.c.activity.objectId", 0);
        type = thisIntent.getIntExtra( "com.solnovik.confpal.c.activity.type", 0);
        authorId = thisIntent.getIntExtra( "com.solnovik.confpal.c.activity.noteAuthorId", 0);
        noteTitle = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Note));
        }

        // Without a user the editor is not filled; without a title the screen keeps the generic
        // Note title.
        if( user == null )
        {
           return;
        }

        // use the note title as action bar title
        if (actionBar != null && noteTitle != null) {
            actionBar.setTitle(noteTitle);
        }

        // The lookup is by author id. A null result leaves the editor empty, and saving then
        // creates the note under the current user.
        Note note = Configuration.findNoteByObjectIdTypeAndUserId( objectId, type, authorId);

        message = (EditText) findViewById(R.id.noteBody);
        message.setText( "" );
        if( note != null ) {
            message.setText( note.getBody() );
        }
    }

    private void sendClick() {
        // The trimmed text is saved even when it is empty. For example, a session note "good talk"
        // logs "sessionnote", while a blank one logs "sessionnote-".
        String message_str = StringUtil.getTextStringTrim( message );
        Configuration.saveNote( message_str, user.getId(), objectId, type);

        // The general log records the object id and type as strings along with device info,
        // whatever the type.
        Configuration.logAction( "note saved", ""+objectId, ""+type, getDeviceInfo() );


        // Types other than the four NOTE_TYPE_OBJ constants get only the general log entry above.
        if( type == Constants.NOTE_TYPE_OBJ_PEOPLE )
        {
            if( message_str.length() > 0 )
                Configuration.activityLogAction( "attendeenote", objectId );
            else
                Configuration.activityLogAction( "attendeenote-", objectId );
        }
        else if( type == Constants.NOTE_TYPE_OBJ_SESSION )
        {
            if( message_str.length() > 0 )
                Configuration.activityLogAction( "sessionnote", objectId );
            else
                Configuration.activityLogAction( "sessionnote-", objectId );
        }
        else if( type == Constants.NOTE_TYPE_OBJ_EXHIBIT )
        {
            if( message_str.length() > 0 )
                Configuration.activityLogAction( "exhibitornote", objectId );
            else
                Configuration.activityLogAction( "exhibitornote-", objectId );
        }
        else if( type == Constants.NOTE_TYPE_OBJ_PRESENTATION )
        {
            if( message_str.length() > 0 )
                Configuration.activityLogAction( "presentationnote", objectId );
            else
                Configuration.activityLogAction( "presentationnote-", objectId );
        }

        Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_NoteSaved), Toast.LENGTH_LONG)
            .show();

        // Notes are synced for the current user before the screen closes, and the caller receives
        // RESULT_OK.
        DataLoader.syncNotes( user.getId() );
        invalidateOptionsMenu();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.note_menu, menu);

        // This reads user.getId(), so it needs a non-null user.
        if( user.getId() > 0 ) {
            menu.findItem(R.id.action_save).setVisible(true);
        } else {
            menu.findItem(R.id.action_login).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Login is opened with CLEAR_TOP.
        if (id == R.id.action_login) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_save) {
            sendClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
