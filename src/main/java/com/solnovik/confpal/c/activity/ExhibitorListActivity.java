/*
 * Shows a conference's exhibitors as an always-expanded two-level list, with an optional red
 * "featured" group above the main black group. showScreen sets the title, opens a loading dialog,
 * clears groupData and may add the featured group. It then calls generateView, which loads the
 * main list, appends it, refreshes the adapter, expands every group and closes the dialog. The
 * adapter and the click listener read groupData directly. Searching, sorting and the first load
 * all rebuild it through showScreen with the current lastSearchString, sortBy, lastGroup and
 * categoryId.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorListActivity extends BaseActivity {
    public final static String LOG_PREFIX_CONFPAL = "ExhibitorListActivity";

    private DExpandableListView mExpandableListView;
    private ExhibitorListAdapter mExhibitorListAdapter;

    /**
     * An empty string means no search filter; it is sent to the loader as is and also gates the
     * featured group.
     */
    private String lastSearchString = "";
    /**
     * The group currently shown; showScreen stores it and generateView and the search hint read it
     * back.
     */
    private int lastGroup = 0;
    private int categoryId = -1;
    /**
     * Text for the action bar title, while name is the main group's header; onCreate gives both
     * the same value.
     */
    private String curTitle = "";

    /**
     * One header row and its exhibitor rows; textColor is applied to every child title in the
     * group.
     */
    private static class GroupContainer {
        private List<Exhibitor> objectList = new ArrayList<Exhibitor>();

        private String groupHeader;

        private int textColor;

        public List<Exhibitor> getObjectList() {
            return objectList;
        }

        public void setGroupHeader(String groupHeader) {
            this.groupHeader = groupHeader;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    /**
     * The two sort keys passed to loadExhibitorsForUser, switched from the options menu.
     */
    static final String sortByName = "name";
    static final String sortByBooth = "booth_num";
    private String sortBy = sortByName;

    /**
     * Shared between the builders (showScreen, generateView) and the readers (adapter, child click
     * listener); when present the featured group is index 0 because it is added before the main
     * group.
     */
    private List<GroupContainer> groupData = new ArrayList<GroupContainer>();
    private String name = null;

    /**
     * Must run on the UI thread since it rebuilds views; it opens loadingDialog, which
     * generateView closes on both of its exits.
     */
    private void showScreen(final int group) {
        if (actionBar != null) {
            actionBar.setTitle(curTitle);
        }
        lastGroup = group;
        final TableLayout tableLayout = (TableLayout) findViewById(R.id.exhibitorListTL);

        // Clears the table so repeated calls (search, sort) do not stack extra rows.
        tableLayout.removeAllViews();

        TableRow tr = new TableRow(this);
        tr.setGravity(Gravity.CENTER);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(0, 0, 0, 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);


        // A new dialog is created on each call, so each showScreen pairs with exactly one dismiss
        // in generateView.
        loadingDialog = getNewLoadingDialog();
        loadingDialog.show();

        tr.addView(layout);

        // Cleared before the featured group is added so that group always lands at index 0.
        groupData.clear();
        // In the "my" mode the spacer row is not added and no featured group is built.
        if (paramForMy != Constants.YES_FOR_MY) {
            tableLayout.addView(tr);

            boolean showFeatured = false;
            // Featured exhibitors can only appear in the "all" and "featured" views, and only when
            // the featuredExhibitors flag is set.
            if (group == Constants.I_EXHIBITOR_GROUP_ALL || group == Constants.I_EXHIBITOR_FEATURED) {
                if (Configuration.findBoolConfigByKey("featuredExhibitors")) {
                    showFeatured = true;
                }
            }

            // A search hides the featured group, so results show only in the main group.
            if (showFeatured && lastSearchString.length() == 0) {
                final List<Exhibitor> featList = Configuration.loadFeaturedExhibitorsForUser(user.getId());
                // A null list adds no group, leaving the main group at index 0.
                if (featList != null) {
                    final GroupContainer tmp = new GroupContainer();
                    tmp.setGroupHeader("  " + I18nUtil.getStr(this, R.string.txt_FeaturedExhibitors));
                    tmp.objectList = featList;
                    tmp.setTextColor(Color.RED);
                    groupData.add(tmp);
                }
            }
        }

        generateView(group);
    }


    /**
     * Loads the main list with lastGroup, which showScreen has just set to group, plus the current
     * category, sort and search.
     */
    private void generateView(final int group) {
        long startTime = System.currentTimeMillis();

        final List<Exhibitor> myList = Configuration.loadExhibitorsForUser(user.getId(), lastGroup, categoryId, sortBy, lastSearchString);
        long loadListTime = System.currentTimeMillis();

        // In the favorites view an empty result shows the intro text instead of the list.
        if (lastGroup == Constants.I_EXHIBITOR_GROUP_FAVORITES) {
            final TextView tipTV = (TextView) findViewById(R.id.tipTV);

            if (myList.size() == 0) {
                tipTV.setVisibility(View.VISIBLE);
                final String myFavorites = Configuration.findStringConfigByKey("MyFavoriteExhibitorsIntro");
                if (myFavorites != null) {
                    tipTV.setText(Html.fromHtml(myFavorites, getImageGetter(), null));
                }
                // This early return must also dismiss the dialog opened in showScreen, and tell the
                // adapter that groupData was emptied.
                mExhibitorListAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
                return;
            } else {
                tipTV.setVisibility(View.GONE);
            }
        }

        startTime = System.currentTimeMillis();

        // The main group is skipped only in the featured view with the flag on and no search.
        // Example: group FEATURED, flag on, search "" gives only the featured group; searching
        // "acme" in the same view gives only the main group, since showScreen skipped the featured
        // one.
        if (group != Constants.I_EXHIBITOR_FEATURED || !Configuration.findBoolConfigByKey("featuredExhibitors")
                || (lastSearchString != null && lastSearchString.length() > 0)) {
            final GroupContainer tmp = new GroupContainer();
            tmp.setGroupHeader("  " + name);
            tmp.objectList = myList;
            tmp.setTextColor(Color.BLACK);
            groupData.add(tmp);
        }

        mExpandableListView.resetIsFirst();
        mExpandableListView.resetGroupIndex();

        mExhibitorListAdapter.notifyDataSetChanged();

        // Runs after notifyDataSetChanged so the list already knows the new group count.
        expandListViewAllNodes();

        loadingDialog.dismiss();
    }  // private void generateView


    /**
     * Every group is opened; since onGroupClickListener consumes clicks, they stay open.
     */
    private void expandListViewAllNodes() {
        int size = groupData.size();
        for (int i = 0; i < size; i++) {
            mExpandableListView.expandGroup(i);
        }
    }

    /**
     * Keeps no copy of the data, so each change to groupData must be followed by
     * notifyDataSetChanged.
     */
    private class ExhibitorListAdapter extends BaseExpandableListAdapter implements SectionIndexer {
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            LinearLayout ll = null;
            // The header view is built once and tagged; reused views are found again by that tag
            // below.
            if (convertView == null) {
                ll = new LinearLayout(ExhibitorListActivity.this);
                convertView = ll;
                final TextView tv = new TextView(ExhibitorListActivity.this);
                tv.setTag("index_al");
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                tv.setLayoutParams(params);
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                ll.addView(tv);
            }

            final TextView tv = (TextView) convertView.findViewWithTag("index_al");

            final GroupContainer tmp = groupData.get(groupPosition);
            // A group with no exhibitors (for example a search with no matches) shows a blank
            // header instead of its title.
            if (tmp.objectList.size() > 0) {
                tv.setText(groupData.get(groupPosition).groupHeader);
            } else {
                tv.setText("");
            }

            return convertView;
        }

        public Object getGroup(int groupPosition) {
            GroupContainer groupContainer = groupData.get(groupPosition);
            return groupContainer.getObjectList();
        }

        public int getGroupCount() {
            return groupData.size();
        }

        /**
         * Ids are just positions, even though hasStableIds reports true.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Passes the group's color so featured rows are red and main rows black.
            Exhibitor exh = groupData.get(groupPosition).getObjectList().get(childPosition);

            return getExhibitorView(groupPosition, childPosition, convertView, exh, groupData.get(groupPosition).getTextColor());

        } // public View getChildView

        public Object getChild(int groupPosition, int childPosition) {
            return groupData.get(groupPosition).getObjectList().get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return groupData.get(groupPosition).getObjectList().size();
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getPositionForSection(int arg0) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int arg0) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }  // private class ExhibitorListAdapter extends BaseExpandableListAdapter implements SectionIndexer {


    /**
     * Inflates a fresh row each call and fills it from exh; the result depends only on exh and
     * textColor.
     */
    private View getExhibitorView(final int groupPosition, final int childPosition, final View convertView,
                                  final Exhibitor exh, final int textColor) {

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = mInflater.inflate(R.layout.exhibitor_list_line, null);

        final TextView titleTV = (TextView) v.findViewById(R.id.exhibitorListTV);
        final ImageView starIV = (ImageView) v.findViewById(R.id.exhibitorListStarIV);
        final TextView boothNumTV = (TextView) v.findViewById(R.id.exhibitorListBoothTV);
        final CustomNetworkImageView imageIV = (CustomNetworkImageView) v.findViewById(R.id.exhibitorListIV);
        final ImageView noteIV = (ImageView) v.findViewById(R.id.exhibitorListNoteIV);

        titleTV.setText(exh.getName());
        titleTV.setTextColor(textColor);

        // The star shows when the favorite bit is set in the interests bitmask; other bits do not
        // affect it.
        if ((exh.getInterests() & Constants.favoriteExhibitorForFavoriteInterestsFlag) > 0) {
            starIV.setVisibility(View.VISIBLE);

        } else {
            starIV.setVisibility(View.GONE);
        }

        // The booth line needs both the location setting on and a non-empty booth number.
        if (!Configuration.findBoolConfigByKey("donotShowLocations")) { // if it is not set to not show booths
            if (StringUtil.isNotEmpty(exh.getBoothNum())) {
                final String boothLabel = Configuration.findStringConfigByKey("exhibitorBoothLabel");
                // Example: label config empty and booth "12" gives the localized booth word, a
                // space, then "12"; a configured label replaces that word.
                boothNumTV.setText((StringUtil.isEmpty(boothLabel) ? I18nUtil.getStr(this, R.string.txt_Booth) : boothLabel) + " " + exh.getBoothNum());

                boothNumTV.setVisibility(View.VISIBLE);
            } else {
                boothNumTV.setVisibility(View.GONE);
            }
        } else {
            boothNumTV.setVisibility(View.GONE);
        }

        // note type 3 is the exhibitor note
        final Note note = Configuration.findNoteByObjectIdTypeAndUserId(exh.getId(), Constants.NOTE_TYPE_OBJ_EXHIBIT, user.getId());
        // The note icon is only ever made visible here; with no note or an empty body it keeps its
        // layout default.
        if (note != null && StringUtil.isNotEmpty(note.getBody())) {
            noteIV.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the image's space, so rows with and without a logo keep
        // the same layout.
        imageIV.setVisibility(View.INVISIBLE);
        if (!StringUtil.isEmpty(exh.getLogo())) {
            // The image URL is the file-image prefix, the conference id, then "&name=" and the
            // encoded logo name.
            DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name=" + StringUtil.encodeUTF8ForPath(exh.getLogo()),
                    imageIV, 0, exh.getLogo(), 500, 500);
            imageIV.setVisibility(View.VISIBLE);
        }

        return v;
    }


    /**
     * Hands the selected exhibitor to the detail screen as an intent extra.
     */
    private void onOneRowClick(final Exhibitor exh) {
        Intent i = new Intent();
        i.putExtra("com.solnovik.confpal.c.activity.exhibitor", exh);
        i.setClass(this, ExhibitorDetailActivity.class);
        startActivity(i);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize must run first: the code below reads thisIntent, paramTitle and actionBar
        // after it.
        super.initialize(savedInstanceState, R.layout.exhibitor_list, -1);

        name = I18nUtil.getStr(this, R.string.txt_Exibitors);
        curTitle = I18nUtil.getStr(this, R.string.txt_Exibitors);
        // The group defaults to "all"; lastGroup is set here too so onCreateOptionsMenu picks the
        // right search hint.
        int group = lastGroup = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_GROUP_ALL);

        // Title precedence, lowest to highest: localized default, the "exhibitsCalled" config,
        // then paramTitle.
        final String exhCalled = Configuration.findStringConfigByKey("exhibitsCalled");
        if (exhCalled != null) {
            curTitle = exhCalled;
            name = exhCalled;
        }
        if (paramTitle != null) {
            curTitle = paramTitle;
            name = paramTitle;
        }

        // Category defaults to 0 when the intent carries none, replacing the field's -1.
        categoryId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.category", 0);

        if (actionBar != null) {
            actionBar.setTitle(name);
        }

        mExhibitorListAdapter = new ExhibitorListAdapter();
        mExpandableListView = findViewById(R.id.exhiborList);
        // Listeners and adapter must be in place before showScreen, because generateView notifies
        // this adapter and expands this list.
        mExpandableListView.setOnGroupClickListener(onGroupClickListener);
        mExpandableListView.setOnChildClickListener(onChildClickListener);
        mExpandableListView.setAdapter(mExhibitorListAdapter);

        showScreen(group);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.exhibitor_list_menu, menu);

        MenuItem itemSearch = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) itemSearch.getActionView();

        if (lastGroup == Constants.I_EXHIBITOR_GROUP_ALL) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_exhibitors));
        } else if (lastGroup == Constants.I_EXHIBITOR_GROUP_SPONSOR) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_sponsors));
        } else if (lastGroup == Constants.I_EXHIBITOR_FEATURED) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_featured_exhibitors));
        } else if (lastGroup == Constants.I_EXHIBITOR_GROUP_CATEGORY) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_exhibitors_in_category));
        } else if (lastGroup == Constants.I_EXHIBITOR_GROUP_FAVORITES) {
            searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_exhibitors_in_favorites));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty submit does nothing; clearing is handled in onQueryTextChange.
                if (s.length() == 0) {
                    return true;
                }
                final String ns = s.trim();
                // Re-submitting the same text, ignoring case, skips the reload.
                if (!ns.equals("") && ns.equalsIgnoreCase(lastSearchString)) {
                    return true;
                }
                lastSearchString = ns;

                // A query of only spaces trims to "", clears lastSearchString and does not reload.
                if (lastSearchString != null && lastSearchString.length() > 0) {
                    Configuration.logAction("exhibitor search", "0",
                            lastSearchString, BaseActivity.getDeviceInfo());

                    groupData.clear();
                    showScreen(lastGroup);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only a fully cleared box triggers a reload, which drops the filter; typing alone
                // does not search.
                if (s.length() == 0) {
                    lastSearchString = "";
                    showScreen(lastGroup);
                }
                return true;
            }
        });

        MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand the action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;  // Return true to collapse the action view
            }
        };

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int itemId = item.getItemId();
        // Both sort choices set the key and rebuild with the current group and search.
        if (itemId == R.id.action_sort_by_name) {
            sortBy = sortByName;
            groupData.clear();
            showScreen(lastGroup);
            return true;
        } else if (itemId == R.id.action_sort_by_booth) {
            sortBy = sortByBooth;
            groupData.clear();
            showScreen(lastGroup);
            return true;
        } else if (itemId == R.id.action_my_exhibitor_meetings) {

            Intent i = new Intent();
            i.setClass(this, MyMeetingActivity.class);
            startActivity(i);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Returning true consumes group clicks, so users cannot collapse the groups.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Positions map straight into groupData, which must still match what the adapter
            // showed.
            GroupContainer groupContainer = groupData.get(groupPosition);
            List<Exhibitor> exhList = groupContainer.getObjectList();
            final Exhibitor exh = exhList.get(childPosition);
            onOneRowClick(exh);
            return true;
        }
    };
}
