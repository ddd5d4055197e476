package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Conferences to choose from, by the list_type extra: 1 the new ones, 3 the new active ones, 4
 * all, anything else the ones other than the current. Tapping one opens its detail screen, whose
 * button switches to it.
 */
public class ConferenceListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ConferenceListActivity";

    private List<Conference> conferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.initialize(savedInstanceState, R.layout.conference_list, -1)) {
            return;
        }
        if (actionBar != null) {
            actionBar.setTitle(getSwitchConfLabel());
        }

        int listType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.list_type", Constants.OTHER_CONFERENCE_LIST);
        if (listType == Constants.NEW_CONFERENCE_LIST) {
            conferences = Configuration.findNewConferences();
        } else if (listType == Constants.NEW_ACTIVE_CONFERENCE_LIST) {
            conferences = Configuration.findNewActiveConferences();
        } else if (listType == Constants.ALL_CONFERENCE_LIST) {
            conferences = Configuration.findAllConferences();
        } else {
            conferences = Configuration.loadOtherConferences();
        }
        if (conferences == null) {
            conferences = new ArrayList<Conference>();
        }

        ListView listView = (ListView) findViewById(R.id.conferenceListView);
        listView.setAdapter(new ConferenceLVAdapter(this, conferences.size()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.conference", conferences.get(position));
                intent.setClass(ConferenceListActivity.this, ConferenceDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    public class ConferenceLVAdapter extends MyBaseAdapter {

        public ConferenceLVAdapter(Context context, int size) {
            super(context, size, "conferences");
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            return inflater.inflate(R.layout.listview_conferences_item, null);
        }

        @Override
        protected void fillDataToView(View rootView, int position) {
            Conference conf = conferences.get(position);
            CustomNetworkImageView logoIV = (CustomNetworkImageView) rootView.findViewById(R.id.conferenceListIV);
            logoIV.setDefaultImageResId(R.drawable.globe_logo);
            if (StringUtil.isNotEmpty(conf.getLogo())) {
                DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES + conf.getId() + "&name="
                                + StringUtil.encodeUTF8ForPath(conf.getLogo()), logoIV, R.drawable.globe_logo,
                        ImageView.ScaleType.FIT_XY, conf.getLogo(), Constants.CONFERENCE_LOGO_WIDTH,
                        Constants.CONFERENCE_LOGO_HEIGHT, null, null);
            }

            ((TextView) rootView.findViewById(R.id.conferenceListNameTV)).setText(conf.getName());

            // Dates as on the detail screen: first to last day, then the venue.
            String detail = TimeUtil.getDateStr(conf.getFromDateDate());
            if (conf.getFromDateDate() != null && conf.getNumDays() > 1) {
                detail += " - " + TimeUtil.getDateStr(TimeUtil.getDate(conf.getFromDateDate(), conf.getNumDays() - 1));
            }
            if (StringUtil.isNotEmpty(conf.getConventionCenter())) {
                detail += "\n" + conf.getConventionCenter();
            }
            if (StringUtil.isNotEmpty(conf.getCity())) {
                detail += ", " + conf.getCity();
            }
            ((TextView) rootView.findViewById(R.id.conferenceListDetailTV)).setText(detail);
        }
    }
}
