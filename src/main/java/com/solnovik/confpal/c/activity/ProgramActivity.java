/*
 * Builds the Program tab's list and routes a tap on it to the session list. display flattens
 * tracks and session categories into one list of BaseModel rows, where the section marks a row as
 * a header, a track or a category, and the id, colour and icon string ride along. ProgramLVAdapter
 * draws those rows, and onClickItem turns the tapped row into extras for ProgramListActivity. The
 * list is built on the first resume and kept in datas for later resumes, taps and drawing, so a
 * position means the same row in the adapter and in datas.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Program tab root: "all tracks" (when configured), the tracks, then one header and its
 * categories for each session category type. A row opens the sessions of that track or category
 * day by day.
 */
public class ProgramActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ProgramActivity";

    /**
     * Section values that tell track rows from category rows; header rows carry
     * Constants.TYPE_SEPERATOR_BMSECTION instead.
     */
    public static final int BMSECTION_TRACK = 100;
    public static final int BMSECTION_CATEGORY = 101;

    /**
     * Category type value of the session categories, passed to Configuration.loadCategoryTypes
     * (exhibitor categories use 2).
     */
    private static final int SESSION_CATEGORY_TYPE = 1;

    private ListView programView = null;
    /**
     * Shared by display, onClickItem and the adapter, so a click position indexes the same row
     * that was drawn.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.initialize(savedInstanceState, R.layout.program, R.string.txt_Program)) {
            return;
        }

        // A configured tab label replaces the default title only when it is non-empty.
        String title = Configuration.findStringConfigByKey("programTabLabel");
        if (actionBar != null && StringUtil.isNotEmpty(title)) {
            actionBar.setTitle(title);
        }

        programView = (ListView) findViewById(R.id.programView);
        programView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }
        });
        // Logged once per creation, not on each resume.
        Configuration.logAction("program view", "0", "", getDeviceInfo());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume fills the list; later ones return at once because datas is no longer
        // empty.
        display();
    }

    private void display() {
        // Built once per activity instance, like the other tab roots.
        if (datas.size() != 0) {
            return;
        }

        List<TrackType> tracks = Configuration.loadTracks();
        String allTracks = getAllTracksLabel();
        // The tracks header appears when there is an all-tracks row or at least one track; with
        // neither, the list starts with the first category header.
        if (allTracks != null || tracks.size() > 0) {
            datas.add(BaseModel.getSeperator(getTracksLabel()));
        }
        // Track id 0 stands for all tracks.
        if (allTracks != null) {
            BaseModel all = new BaseModel();
            all.setBmSection(BMSECTION_TRACK);
            all.setBmText(allTracks);
            all.setBmId(0);
            // Unlike single tracks, the all-tracks row takes its colour from the allTracksColor
            // setting.
            all.setBmColor(Configuration.findIntConfigByKey("allTracksColor"));
            datas.add(all);
        }
        for (TrackType track : tracks) {
            BaseModel baseModel = new BaseModel();
            baseModel.setBmSection(BMSECTION_TRACK);
            baseModel.setBmText(track.getName());
            baseModel.setBmId(track.getId());
            // Tracks have no colour of their own.
            baseModel.setBmColor(-1);
            datas.add(baseModel);
        }

        // Each category type adds its header even when it has no categories, so a header can stand
        // alone.
        List<CategoryType> categoryTypes = Configuration.loadCategoryTypes(this, SESSION_CATEGORY_TYPE);
        for (CategoryType categoryType : categoryTypes) {
            datas.add(BaseModel.getSeperator(categoryType.getName()));
            List<Category> categories = Configuration.loadCategoriesByType(categoryType.getValue());
            for (Category category : categories) {
                BaseModel baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_CATEGORY);
                baseModel.setBmText(category.getDname());
                baseModel.setBmId(category.getId());
                baseModel.setBmColor(category.getColor());
                // The icon name is kept in the string slot for the adapter to resolve.
                baseModel.setBmString(category.getIcon());
                datas.add(baseModel);
            }
        }

        // A new adapter is set only right after the rows were built.
        programView.setAdapter(new ProgramLVAdapter(this, datas));
    }

    private void onClickItem(int position) {
        BaseModel baseModel = datas.get(position);
        Intent intent = new Intent();
        // The row text goes along as the name for the next screen.
        intent.putExtra("com.solnovik.confpal.c.activity.name", baseModel.getBmText());
        if (baseModel.getBmSection() == BMSECTION_TRACK) {
            // Poster-board tracks are listed without days.
            int displayType = Constants.PROGRAM_DISPLAY_TYPE_TRACK;
            // Only real track ids are looked up, so the all-tracks row with id 0 always opens with
            // the track display type.
            if (baseModel.getBmId() > 0 && Configuration.isPosterBoardTrack(baseModel.getBmId())) {
                displayType = Constants.PROGRAM_DISPLAY_TYPE_POSTERBOARD;
            }
            intent.putExtra("com.solnovik.confpal.c.activity.trackId", baseModel.getBmId());
            intent.putExtra("com.solnovik.confpal.c.activity.displayType", displayType);
            Configuration.logAction("program track click", "" + baseModel.getBmId(), baseModel.getBmText(), getDeviceInfo());
        } else if (baseModel.getBmSection() == BMSECTION_CATEGORY) {
            intent.putExtra("com.solnovik.confpal.c.activity.categoryId", baseModel.getBmId());
            intent.putExtra("com.solnovik.confpal.c.activity.displayType", Constants.PROGRAM_DISPLAY_TYPE_CATEGORY);
            Configuration.logAction("program category click", "" + baseModel.getBmId(), baseModel.getBmText(), getDeviceInfo());
        } else {
            // Header rows do nothing.
            return;
        }
        intent.setClass(this, ProgramListActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.program_menu, menu);
        // My Schedule is offered only to a logged-in user, whose id is above zero.
        menu.findItem(R.id.action_view_schedule).setVisible(user.getId() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_schedule) {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this, R.string.txt_MySchedule));
            intent.putExtra("com.solnovik.confpal.c.activity.paramForMy", Constants.YES_FOR_MY);
            intent.setClass(this, MyScheduleActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ProgramLVAdapter extends MyBaseAdapter {

        public ProgramLVAdapter(Context context, List<BaseModel> datas) {
            // Only the row count goes to the base class; the rows themselves are read by position
            // in fillDataToView.
            super(context, datas.size(), "program");
            // Header and item rows differ in visibility and background.
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            // Every row uses the same layout; fillDataToView decides whether it looks like a
            // header or an item.
            return inflater.inflate(R.layout.listview_item_withpic, null);
        }

        @Override
        protected void fillDataToView(View newView, int position) {
            BaseModel baseModel = datas.get(position);
            TextView nameTV = (TextView) newView.findViewById(R.id.homeNameTV);
            nameTV.setText(baseModel.getBmText());
            ImageView iconIV = (ImageView) newView.findViewById(R.id.listItemLeftIV);

            // Header rows stop here, so they never get an icon or a row colour.
            if (baseModel.getBmSection() == Constants.TYPE_SEPERATOR_BMSECTION) {
                // Header row: only the header text shows.
                TextView separatorTV = (TextView) newView.findViewById(R.id.separatorTV);
                separatorTV.setText(baseModel.getBmText());
                separatorTV.setVisibility(View.VISIBLE);
                LinearLayout itemLL = (LinearLayout) newView.findViewById(R.id.regularListItemWithPicLL);
                itemLL.setVisibility(View.GONE);
                newView.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                return;
            }

            // A resource named by the row's icon string wins; a track without one gets the program
            // drawable and a category without one hides the icon.
            int resId = getResIdByName(baseModel.getBmString());
            if (resId > 0) {
                iconIV.setImageResource(resId);
            } else if (baseModel.getBmSection() == BMSECTION_TRACK) {
                iconIV.setImageResource(R.drawable.agenda_schedule_program);
            } else {
                iconIV.setVisibility(View.GONE);
            }
            // -1 means no colour configured (all tracks); the row keeps the list background.
            if (baseModel.getBmColor() != -1) {
                newView.setBackgroundColor(StringUtil.convertToAndroidColor(baseModel.getBmColor()));
            }
        }
    }
}
