/*
 * Shows one conference passed in the conference intent extra: its logo, its date range or start
 * date, its venue and city, and a button that switches the app to it. With no extra, onCreate
 * returns after setting up the layout and fills in nothing.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

public class ConferenceDetailActivity extends BaseActivity {


    public ConferenceDetailActivity() {
    }

    public static final String LOG_PREFIX_CONFPAL = "ConferenceDetailActivity";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.initialize(bundle, R.layout.conference_detail, -1);

        final Conference data = (Conference) this.getIntent().getSerializableExtra("com.solnovik.confpal.c.activity.conference");

        if (data == null) return;

        if (actionBar != null) {
            actionBar.setTitle(data.getName());
        }

        CustomNetworkImageView logoImageView = (CustomNetworkImageView) findViewById(R.id.conferenceDetailIV);
        // The logo file name is UTF-8 encoded into the name parameter and drawn FIT_XY, with
        // globe_logo as the fallback.
        DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES + data.getId() + "&name=" + StringUtil.encodeUTF8ForPath(data.getLogo()),
                logoImageView,
                R.drawable.globe_logo,
                ImageView.ScaleType.FIT_XY, data.getLogo(), Constants.CONFERENCE_LOGO_WIDTH, Constants.CONFERENCE_LOGO_HEIGHT,
                null, null);

        TextView nameTV = (TextView) findViewById(R.id.conferenceDetailNameTV);
        nameTV.setText(data.getName());

        TextView detailTV = (TextView) findViewById(R.id.conferenceDetailDetailTV);
        detailTV.setText("");

        // With a known length, the range ends numDays - 1 after the start through getDate, e.g. 3
        // days passes 2. Otherwise only the start date is shown, after the starting-from label.
        if (data.getNumDays() > 0) {
            detailTV.append(TimeUtil.getDateStr(data.getFromDateDate()));
            detailTV.append(" - ");
            detailTV.append(TimeUtil.getDateStr(TimeUtil.getDate(data.getFromDateDate(), data.getNumDays() - 1)));
            detailTV.append("\n");
        } else {

            detailTV.append(I18nUtil.getStr(ConferenceDetailActivity.this,R.string.txt_startingFromDate)+ ": " +TimeUtil.getDateStr(data.getFromDateDate()));
            detailTV.append("\n");

        }
        detailTV.append(data.getConventionCenter());
        // The city is appended, after a comma, only when it is non-empty.
        if (StringUtil.isNotEmpty(data.getCity())) {
            detailTV.append(", " + data.getCity());
        }

        TextView name2TV = (TextView) findViewById(R.id.conferenceDetailName2TV);
        name2TV.setText(data.getName());
        name2TV.setVisibility(View.GONE);


        Button loadBtn = (Button) findViewById(R.id.conferenceDetailLoadBtn);
        // With no current conference (null or id 0) the button reads Load; otherwise it keeps its
        // layout text.
        if (conference == null || conference.getId() == 0) {
            loadBtn.setText(I18nUtil.getStr(ConferenceDetailActivity.this,R.string.txt_Load));
        }
        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the switch with the conference id and cid before handing data to
                // switchConf.
                Configuration.logAction("switch conference", data.getId() + "", "" + data.getCid(), getDeviceInfo());

                switchConf(data);

            }
        });
        return;
    }
}
