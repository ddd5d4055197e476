/*
 * Lists presentation slides in an expandable list with a single group, taken either from
 * downloaded slides or from all downloadable ones. The intent's title selects the source by
 * matching one of two localized strings. showScreen opens a loading dialog and calls generateView,
 * which queries Configuration with the current sortBy and lastSearchString and appends one
 * GroupContainer to groupData before refreshing the adapter. Every rebuild from search or sort
 * clears groupData first, so the list never holds more than one group. Tapping a row starts a
 * slide download, and the list is refreshed again when the window regains focus.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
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
import android.widget.EditText;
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
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class PresentationListActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "PresentationList";


    /**
     * Passed unchanged to Configuration as the sort key for its presentation queries.
     */
    public static final String SORT_BY_SUBJECT = "p.subject";
    public static final String SORT_BY_SESSION_NAME = "s.name";

    private DExpandableListView mExpandableListView;
    private PresentationListAdapter mPresentationListAdapter;
    /**
     * Empty means no filter; it also decides whether the group header shows the title or "Search
     * Result", and whether the intro text may appear.
     */
    private String lastSearchString = "";
    /**
     * Backing list for the adapter; every adapter method indexes into it by group position.
     */
    private List<GroupContainer> groupData = new ArrayList<GroupContainer>();
    private String name = null;
    private String sortBy = SORT_BY_SUBJECT;//default sort by presentation subject
    private EditText etSearch;
    /**
     * Set after a row tap and cleared on the next focus gain, so the extra refresh happens only
     * once per download.
     */
    private boolean slideDownloaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.presentation_list, -1);

        // Serves both as the action-bar title and as the key that selects which presentations to
        // load.
        name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

        if (actionBar != null) {
            actionBar.setTitle(name);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mPresentationListAdapter = new PresentationListAdapter();

        mExpandableListView = (DExpandableListView) findViewById(R.id.presentationList);

        // The group listener consumes every tap, so the expanded group cannot be collapsed by the
        // user.
        mExpandableListView.setOnGroupClickListener(onGroupClickListener);
        mExpandableListView.setOnChildClickListener(onChildClickListener);
        mExpandableListView.setAdapter(mPresentationListAdapter);

        showScreen();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        // Focus returns after the download flow, and refreshing then lets each row's icon reflect
        // its new timestamp.
        if (focus && slideDownloaded) {
            mPresentationListAdapter.notifyDataSetChanged();
            slideDownloaded = false;
        }
    }

    /**
     * Rebuilds the header table, then loads data synchronously. The loading dialog is stored in
     * the inherited field so that generateView can dismiss it.
     */
    private void showScreen() {

        TableLayout myContainerTL = (TableLayout) findViewById(R.id.presentationListTL);
        myContainerTL.removeAllViews();

        TableRow rowMapIcon = new TableRow(this);
        rowMapIcon.setGravity(Gravity.CENTER);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(1, 10, 1, 15);

        LinearLayout rowMapIconLayout = new LinearLayout(this);
        rowMapIconLayout.setLayoutParams(layoutParams);
        rowMapIconLayout.setGravity(Gravity.CENTER);

        loadingDialog = this.getNewLoadingDialog();
        loadingDialog.show();

        rowMapIcon.addView(rowMapIconLayout);
        // The empty centered spacer row is added only when paramForMy differs from YES_FOR_MY.
        if (paramForMy != Constants.YES_FOR_MY) myContainerTL.addView(rowMapIcon);
        generateView();
    }

    private void generateView() {

        long startTime = System.currentTimeMillis();

        long midTime = System.currentTimeMillis();

        List<Presentation> presentations = null;
        if (name.equals(I18nUtil.getStr(this, R.string.txt_MyDownloadedSlides))) {
            presentations = Configuration.loadDownloadedPresentations(sortBy, lastSearchString);
        } else if (name.equals(I18nUtil.getStr(this, R.string.txt_AllDownloadableSlides))) {
            presentations = Configuration.loadAllDownloadablePresentations(sortBy, lastSearchString);
        }

        loadingDialog.dismiss();

        TextView tipTV = (TextView) findViewById(R.id.tipTV);

        // With no results, intro HTML is shown only if no search is active and mySlidesIntro is
        // configured; in that case no group is added. Otherwise the tip is hidden and an empty
        // group is still added. For example, a search for "abc" with no hits shows a "Search
        // Result" header with no children.
        if (presentations.size() == 0) {
            tipTV.setVisibility(View.VISIBLE);
            String myLoc = null;
            if (lastSearchString == null || lastSearchString.length() == 0) {
                myLoc = Configuration.findStringConfigByKey("mySlidesIntro");
            }
            if (myLoc != null) {
                tipTV.setText(Html.fromHtml(myLoc));
                // groupData was emptied by the caller, so the list must hear of it.
                mPresentationListAdapter.notifyDataSetChanged();
                return;
            } else {
                tipTV.setVisibility(View.GONE);
            }

        } else {
            tipTV.setVisibility(View.GONE);
        }

        long endTime = System.currentTimeMillis();

        GroupContainer gc = new GroupContainer();

        if (lastSearchString == null || lastSearchString.length() == 0) {
            gc.setGroupHeader(name);
        } else {
            gc.setGroupHeader(I18nUtil.getStr(this, R.string.txt_SearchResult));
        }
        // Replaces the container's default empty list with the query result.
        gc.objectList = presentations;
        gc.setTextColor(Color.BLACK);

        groupData.add(gc);

        mExpandableListView.resetIsFirst();
        mExpandableListView.resetGroupIndex();

        mPresentationListAdapter.notifyDataSetChanged();

        // Expansion is skipped for an empty result, leaving only the header visible.
        if (presentations != null && presentations.size() > 0) {
            expandListViewAllNodes();
        }

        loadingDialog.dismiss();
    }

    /**
     * Expands every group that has children; because group clicks are consumed, the groups stay
     * open.
     */
    private void expandListViewAllNodes() {
        int groupCount = groupData.size();
        for (int i = 0; i < groupCount; i++) {
            if (groupData.get(i).objectList != null && groupData.get(i).objectList.size() > 0) {
                mExpandableListView.expandGroup(i);
            }
        }
    }

    /**
     * Uses the view-holder pattern: a new row is inflated and tagged with its holder, and a
     * recycled row reuses the holder from its tag. A timestamp greater than 0 shows the PDF icon
     * and anything else shows the download icon; the survey icon is always hidden.
     */
    private View oneItemHolder(int xIndex, int yIndex, View oneItem, Presentation presentationItem, int backColor) {

        ViewHolder vh = null;
        if (oneItem == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            oneItem = inflater.inflate(R.layout.program_detail_slide_line, null);
            vh = new ViewHolder();
            vh.subjectTV = (TextView) oneItem.findViewById(R.id.programDetailSlideTV);
            vh.iconIV = (ImageView) oneItem.findViewById(R.id.programDetailSlideIV);
            vh.sessionNameTV = (TextView) oneItem.findViewById(R.id.programDetailSlideContentTV);
            vh.surveyIV = (ImageView) oneItem.findViewById(R.id.programDetailPresentationSurveyIV);
            oneItem.setTag(vh);
        } else {
            vh = (ViewHolder) oneItem.getTag();
        }
        vh.subjectTV.setText(presentationItem.getSubject());
        vh.sessionNameTV.setText(presentationItem.getSessionName());
        if (presentationItem.getTimestamp() > 0) {
            vh.iconIV.setImageResource(R.drawable.pdf);
        } else {
            vh.iconIV.setImageResource(R.drawable.download_presentation);
        }
        vh.surveyIV.setVisibility(View.GONE);
        return oneItem;
    }

    private void onOneRowClick(Presentation oneItem) {
        // The list is refreshed right away and flagged for one more refresh when focus comes back
        // after the download.
        this.slideDownload(oneItem, null);
        mPresentationListAdapter.notifyDataSetChanged();
        slideDownloaded = true;
    }

    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Group and child positions index straight into groupData, so they must match what the
            // adapter last reported.
            GroupContainer groupObj = groupData.get(groupPosition);

            Presentation presentationItem = groupObj.getObjectList().get(childPosition);

            onOneRowClick(presentationItem);
            return true;
        }
    };

    private static class ViewHolder {
        public TextView subjectTV;
        public TextView sessionNameTV;
        public ImageView iconIV;
        public ImageView surveyIV;
    }

    private static class GroupContainer {
        private String groupHeader;
        private List<Presentation> objectList = new ArrayList<Presentation>();
        private int textColor;

        public List<Presentation> getObjectList() {
            return objectList;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setGroupHeader(String groupHeader) {
            this.groupHeader = groupHeader;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    /**
     * Ids are simply the positions, and the SectionIndexer methods return no sections and position
     * 0.
     */
    private class PresentationListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupData.get(groupPosition).getObjectList().size();
        }

        @Override
        public View getChildView(int xIndex, int yIndex, boolean isLastChild, View view, ViewGroup viewGroup) {
            Presentation presentation = groupData.get(xIndex).getObjectList().get(yIndex);

            return oneItemHolder(xIndex, yIndex, view, presentation, groupData.get(xIndex).getTextColor());
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupData.get(groupPosition).getObjectList().get(childPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // A new header view is a LinearLayout holding one TextView tagged "index_al". Recycled
            // views are found by that tag, and only the text is updated.
            if (view == null) {
                LinearLayout l = new LinearLayout(PresentationListActivity.this);
                view = l;
                TextView t = new TextView(PresentationListActivity.this);
                t.setTag("index_al");
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                t.setLayoutParams(layoutParams);
                t.setTextColor(Color.BLACK);
                t.setBackgroundColor(PresentationListActivity.this.getResources().getColor(R.color.tsdarkgray));
                l.addView(t);
            }
            TextView t = (TextView) view.findViewWithTag("index_al");
            t.setText(groupData.get(groupPosition).groupHeader);

            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition).getObjectList();
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.presentationlist_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(I18nUtil.getStr(this, R.string.action_search_presentation_list));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty submit is ignored. After trimming, a query equal to the last one
                // (ignoring case) causes no reload. A whitespace-only submit trims to "", which
                // clears lastSearchString without rebuilding the list.
                if (s.length() == 0) return true;
                s = s.trim();
                if (!s.equals("") && s.equalsIgnoreCase(lastSearchString)) {
                    return true;
                }
                lastSearchString = s;
                // Logs the search, clears the old group and rebuilds with the new filter.
                if (lastSearchString != null && lastSearchString.length() > 0) {
                    Configuration.logAction("slide search", "0", lastSearchString, getDeviceInfo());
                    groupData.clear();
                    showScreen();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the search box drops the filter and reloads the full list.
                if (s.length() == 0) {
                    lastSearchString = "";
                    groupData.clear();
                    showScreen();
                }
                return true;
            }
        });
        MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {

                return true;
            }
        };
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both sort options keep the current search string, clear the group and rebuild; any other
        // item goes to the base class.
        if (itemId == R.id.action_sort_by_presentation_subject) {
            sortBy = SORT_BY_SUBJECT;
            groupData.clear();
            showScreen();

        } else if (itemId == R.id.action_sort_by_session_name) {
            sortBy = SORT_BY_SESSION_NAME;
            groupData.clear();
            showScreen();

        } else {

            return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
