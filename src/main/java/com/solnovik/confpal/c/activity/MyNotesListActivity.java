/*
 * Lists one kind of the user's notes under the name of what each note is about, and can send them
 * all by e-mail. onCreate maps the intent's type to a note-object type and wires the list.
 * onResume reloads the notes and rebuilds the names in the same order, so names.get(i) labels
 * notes.get(i) for the adapter, the click handler and the export. A tap opens NoteActivity for
 * that note's object, and the list is reloaded when the screen shows again.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logged-in user's notes of one kind, each under the name of what it is about. A tap
 * opens the note for editing; the whole list can be e-mailed.
 */
public class MyNotesListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "MyNotesListActivity";

    private ListView listView = null;
    private TextView tipTV = null;
    private NotesAdapter adapter = null;
    /**
     * notes and names are parallel lists and are replaced together in onResume.
     */
    private List<Note> notes = new ArrayList<Note>();
    private List<String> names = new ArrayList<String>();
    /**
     * The note-object type (1 people, 2 session, 3 exhibitor, 4 presentation).
     */
    private int noteType = Constants.NOTE_TYPE_OBJ_SESSION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set just below, from the passed title or the generic notes string.
        super.initialize(savedInstanceState, R.layout.mynotes_list, -1);

        // MyActivity numbers the kinds 1 session, 2 people, 3 exhibitor, 4 presentation, so its
        // 1 and 2 are swapped against the note-object types.
        int type = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.type", 1);
        // For example type 1 gives the session type and type 2 the people type; 3 and 4 pass
        // through unchanged, and a missing extra counts as 1.
        if (type == 1) {
            noteType = Constants.NOTE_TYPE_OBJ_SESSION;
        } else if (type == 2) {
            noteType = Constants.NOTE_TYPE_OBJ_PEOPLE;
        } else {
            noteType = type;
        }

        if (actionBar != null) {
            actionBar.setTitle(paramTitle != null ? paramTitle : I18nUtil.getStr(this, R.string.txt_MyNotes));
        }

        tipTV = (TextView) findViewById(R.id.tipTV);
        listView = (ListView) findViewById(R.id.myNotesListLV);
        adapter = new NotesAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The note is reopened by its object id and type with the user as author, and the
                // list's name for it as the title.
                Note note = notes.get(position);
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.objectId", note.getObjectId());
                intent.putExtra("com.solnovik.confpal.c.activity.type", noteType);
                intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
                intent.putExtra("com.solnovik.confpal.c.activity.title", names.get(position));
                intent.setClass(MyNotesListActivity.this, NoteActivity.class);
                // Edits made in NoteActivity show because onResume reads the notes again on
                // return.
                startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
            }
        });
    }

    /**
     * The list is read again on every resume, so a note edited in NoteActivity shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // names is rebuilt from the new notes before the adapter refresh, so both lists have the
        // same length and order.
        notes = Configuration.loadNotesForUser(user.getId(), noteType);
        names = new ArrayList<String>();
        for (Note note : notes) {
            names.add(getObjectName(note));
        }
        adapter.notifyDataSetChanged();

        if (notes.size() == 0) {
            // Each kind has its own configured intro key, with sessions as the default; the
            // built-in text is used when the config value is empty.
            String introKey = "mySessionNotesIntro";
            if (noteType == Constants.NOTE_TYPE_OBJ_PEOPLE) {
                introKey = "myPeopleNotesIntro";
            } else if (noteType == Constants.NOTE_TYPE_OBJ_EXHIBIT) {
                introKey = "myExhibitorNotesIntro";
            } else if (noteType == Constants.NOTE_TYPE_OBJ_PRESENTATION) {
                introKey = "myPresentationNotesIntro";
            }
            String intro = Configuration.findStringConfigByKey(introKey);
            tipTV.setText(StringUtil.isNotEmpty(intro) ? intro : I18nUtil.getStr(this, R.string.txt_noActivitiesYet));
            tipTV.setVisibility(View.VISIBLE);
        } else {
            tipTV.setVisibility(View.GONE);
        }
    }

    /**
     * The name of the person, session, exhibitor or presentation the note is about; "" when it is
     * no longer in the conference.
     */
    private String getObjectName(Note note) {
        String name = null;
        // Each kind is looked up in its own store; a type matching none of the four gives "".
        if (noteType == Constants.NOTE_TYPE_OBJ_PEOPLE) {
            // People notes are saved under the attendee's user id.
            User person = Configuration.findUserById(note.getObjectId());
            name = person != null ? getUserFullName(person) : null;
        } else if (noteType == Constants.NOTE_TYPE_OBJ_SESSION) {
            Session session = Configuration.loadSessionById(note.getObjectId(), user.getId());
            name = session != null ? session.getName() : null;
        } else if (noteType == Constants.NOTE_TYPE_OBJ_EXHIBIT) {
            Exhibitor exhibitor = Configuration.findExhibitorById(note.getObjectId());
            name = exhibitor != null ? exhibitor.getName() : null;
        } else if (noteType == Constants.NOTE_TYPE_OBJ_PRESENTATION) {
            Presentation presentation = Configuration.findPresentationById(note.getObjectId(), user.getId());
            name = presentation != null ? presentation.getSubject() : null;
        }
        return name != null ? name : "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notelist_menu, menu);
        return true;
    }

    /**
     * Export hands every note of the list, name first, to an e-mail app.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each note becomes its name, a newline, its body and a blank line; for example
        // "Keynote\nGreat talk\n\n".
        if (item.getItemId() == R.id.action_export_notes) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < notes.size(); i++) {
                text.append(names.get(i)).append("\n").append(notes.get(i).getBody()).append("\n\n");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            // This MIME type asks for apps that handle e-mail messages; the chooser lets the user
            // pick one.
            intent.setType("message/rfc822");
            // The subject is the notes string followed by the conference name.
            intent.putExtra(Intent.EXTRA_SUBJECT, I18nUtil.getStr(this, R.string.txt_MyNotesFrom) + " " + conference.getName());
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            startActivity(Intent.createChooser(intent, I18nUtil.getStr(this, R.string.txt_EmailNotes)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class NotesAdapter extends BaseAdapter {

        public int getCount() {
            return notes.size();
        }

        public Object getItem(int position) {
            return notes.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so a recycled convertView is never reused.
            convertView = LayoutInflater.from(MyNotesListActivity.this).inflate(R.layout.listview_notes_item, parent, false);
            ((TextView) convertView.findViewById(R.id.twolinesTV1)).setText(names.get(position));
            ((TextView) convertView.findViewById(R.id.twolinesTV2)).setText(notes.get(position).getBody());
            return convertView;
        }
    }
}
