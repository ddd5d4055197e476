/*
 * Shows exhibitors as a two-column grid of logo and name, built from a ListView whose rows each
 * hold two cells. onCreate works out the exhibitor group and category from the intent, loads the
 * list once into a field and sizes the adapter at half the count rounded up. fillCell maps each
 * cell to a list index and hides cells past the end. Tapping a cell's logo or name calls
 * onClickExhibitor, which opens ExhibitorDetailActivity with that exhibitor.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

/**
 * Logos and names of the sponsors (TOC type 1) or vendors (TOC type 5), two to a row. A TOC
 * description holding an exhibitor category id limits the list to that category. Tapping one
 * opens the exhibitor.
 */
public class HomeDetailSponsorsActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "HomeDetailSponsorsActivity";

    /**
     * Loaded once in onCreate; row p of the adapter reads indices 2p and 2p+1.
     */
    private List<Exhibitor> exhibitors = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.initialize(savedInstanceState, R.layout.home_sponsors, R.string.title_home_sponsors)) {
            return;
        }
        if (actionBar != null && paramTitle != null) {
            actionBar.setTitle(paramTitle);
        }

        // A missing tocType is treated as sponsors.
        int tocType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.tocType", Constants.TOC_TYPE_SPONSOR);
        // The content extra is parsed as a number, with 0 as the fallback.
        int categoryId = StringUtil.parseInt(thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content"), 0);
        // Exhibitor groups: 0 all, 1 sponsors, 3 one category.
        int group = (tocType == Constants.TOC_TYPE_VENDORS) ? 0 : 1;
        // A positive category overrides the sponsor or vendor choice; for example vendors with
        // content "12" give group 3 and category 12, while sponsors with content "-5" give group 1
        // and category 0.
        if (categoryId > 0) {
            group = 3;
        } else {
            // Non-positive ids are reset to 0, so only group 3 is ever passed a category.
            categoryId = 0;
        }
        exhibitors = Configuration.loadExhibitorsForUser(user.getId(), group, categoryId, "name", "");

        ListView sponsorsView = (ListView) findViewById(R.id.homeSponsorsView);
        // Rows are the count halved and rounded up: 5 exhibitors give 3 rows, the last holding one
        // cell; 0 exhibitors give no rows.
        sponsorsView.setAdapter(new SponsorsLVAdapter(this, (exhibitors.size() + 1) / 2));
        // The TOC type is logged as text together with the screen title.
        Configuration.logAction("exhibitors", "" + tocType, paramTitle, getDeviceInfo());
    }

    private void onClickExhibitor(Exhibitor exhibitor) {
        Intent intent = new Intent();
        intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
        intent.setClass(this, ExhibitorDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Row i shows exhibitors 2i and 2i+1; the right cell of an odd last row stays hidden.
     */
    public class SponsorsLVAdapter extends MyBaseAdapter {

        public SponsorsLVAdapter(Context context, int rows) {
            super(context, rows, "sponsors");
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            return inflater.inflate(R.layout.home_sponsors_images_line, null);
        }

        @Override
        protected void fillDataToView(View rootView, int position) {
            // Row 2, for example, fills exhibitors 4 and 5.
            fillCell((CustomNetworkImageView) rootView.findViewById(R.id.homeSponsorsImageView1),
                    (TextView) rootView.findViewById(R.id.homeSponsorsTv1), position * 2);
            fillCell((CustomNetworkImageView) rootView.findViewById(R.id.homeSponsorsImageView2),
                    (TextView) rootView.findViewById(R.id.homeSponsorsTv2), position * 2 + 1);
        }

        private void fillCell(CustomNetworkImageView logoIV, TextView nameTV, int index) {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the row's layout stays
            // the same as a full one.
            if (index >= exhibitors.size()) {
                logoIV.setVisibility(View.INVISIBLE);
                nameTV.setVisibility(View.INVISIBLE);
                return;
            }
            final Exhibitor exhibitor = exhibitors.get(index);
            nameTV.setText(exhibitor.getName());
            // The placeholder logo shows until a fetched logo replaces it, and stays when there is
            // none.
            logoIV.setDefaultImageResId(R.drawable.exhibitors_sponsors_supporters_partners);
            if (StringUtil.isNotEmpty(exhibitor.getLogo())) {
                // The logo name is UTF-8 encoded before it goes into the image URL with the
                // conference id.
                DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name="
                                + StringUtil.encodeUTF8ForPath(exhibitor.getLogo()),
                        logoIV, R.drawable.exhibitors_sponsors_supporters_partners, exhibitor.getLogo(),
                        Constants.EXHIBITOR_LOGO_WIDTH, Constants.EXHIBITOR_LOGO_HEIGHT);
            }
            // One listener serves both the logo and the name, so a tap on either opens the same
            // exhibitor.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickExhibitor(exhibitor);
                }
            };
            logoIV.setOnClickListener(listener);
            nameTV.setOnClickListener(listener);
        }
    }
}
