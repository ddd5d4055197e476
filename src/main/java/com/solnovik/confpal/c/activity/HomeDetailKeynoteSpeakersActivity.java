/*
 * Shows a list of attendees with photo, name, titles and organizations, either the keynote
 * speakers or the holders of one badge, and opens AttendeeDetailActivity when one is tapped.
 * onCreate loads the people once into a field that both the click listener and SpeakersLVAdapter
 * read by position, so the adapter is sized from that same list. Each tap also hands the chosen
 * Attendee to the detail screen as an intent extra.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

/**
 * People with photo, name, titles and organizations: the keynote speakers (TOC type 2, no
 * extras), or the people of the badge whose short name is the content extra (TOC type 7).
 * Tapping a person opens the attendee.
 */
public class HomeDetailKeynoteSpeakersActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "HomeDetailKeynoteSpeakersActivity";

    /**
     * Filled once in onCreate; the adapter rows and the click positions index this same list.
     */
    private List<Attendee> people = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When initialization fails, onCreate stops here and no list is loaded or shown.
        if (!super.initialize(savedInstanceState, R.layout.home_keynote_speakers, R.string.title_home_keynote_speakers)) {
            return;
        }
        // A title passed by the caller replaces the default one.
        if (actionBar != null && paramTitle != null) {
            actionBar.setTitle(paramTitle);
        }

        String badge = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content");
        // A missing or empty content extra means the keynote speakers; anything else is taken as a
        // badge short name.
        if (StringUtil.isEmpty(badge)) {
            people = Configuration.loadKeynoteSpeakers(user.getId());
        } else {
            people = Configuration.loadAttendeesForBadge(badge, user.getId());
        }

        ListView speakersView = (ListView) findViewById(R.id.homeKeynoteSpeakersView);
        // The adapter gets only the count; it reads the attendees from the people field.
        speakersView.setAdapter(new SpeakersLVAdapter(this, people.size()));
        speakersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.attendee", people.get(position));
                intent.setClass(HomeDetailKeynoteSpeakersActivity.this, AttendeeDetailActivity.class);
                startActivity(intent);
            }
        });
        // The logged label is the badge, or "keynote speakers" when no badge extra was given.
        Configuration.logAction("attendees", "0", badge == null ? "keynote speakers" : badge, getDeviceInfo());
    }

    public class SpeakersLVAdapter extends MyBaseAdapter {

        public SpeakersLVAdapter(Context context, int size) {
            super(context, size, "keynote speakers");
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            // Each row is inflated from its layout and then filled by fillDataToView.
            return inflater.inflate(R.layout.home_keynote_speakers_line, null);
        }

        @Override
        protected void fillDataToView(View rootView, int position) {
            Attendee attendee = people.get(position);
            ((TextView) rootView.findViewById(R.id.homeKeynoteSpeakersTV)).setText(getUserNameCredentials(attendee));
            ((TextView) rootView.findViewById(R.id.homeKeynoteSpeakersTV2)).setText(getUserTitlesOnly(attendee));
            ((TextView) rootView.findViewById(R.id.homeKeynoteSpeakersTV3)).setText(getUserOrgsOnly(attendee));

            CustomNetworkImageView photoIV = (CustomNetworkImageView) rootView.findViewById(R.id.homeKeynoteSpeakersIV);
            // The placeholder is set first so a row without a photo still shows an image.
            photoIV.setDefaultImageResId(R.drawable.unknown);
            if (StringUtil.isNotEmpty(attendee.getPhoto())) {
                // The photo URL combines the attendee's user id with the current conference id.
                DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + attendee.getUserId() + "&confid="
                                + conference.getId(), photoIV, R.drawable.unknown, attendee.getPhoto(),
                        Constants.SPEAKER_PHOTO_WIDTH, Constants.SPEAKER_PHOTO_HEIGHT);
            }
        }
    }
}
