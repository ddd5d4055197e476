/*
 * Shows the questions and answers of one info desk in a ListView, where each answer can be opened
 * or closed under its question. onCreate loads the list once. A click toggles that position in
 * openAnswers and asks the adapter to redraw, and fillDataToView reads openAnswers to decide
 * whether a row's WebView shows its answer. Positions index both the list and the set, which holds
 * only while the loaded list stays the same.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.InfoQna;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The questions of one info desk in weight order. Tapping a question shows its answer (HTML)
 * below it; tapping again hides it.
 */
public class InfoQnaListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "InfoQnaListActivity";

    private List<InfoQna> qnas = null;
    /**
     * Kept so the click listener can ask for a redraw.
     */
    private MyBaseAdapter adapter = null;
    /**
     * Positions whose answer is shown.
     */
    private Set<Integer> openAnswers = new HashSet<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.initialize(savedInstanceState, R.layout.infoqna_list, R.string.txt_InfoQNA)) {
            return;
        }

        // A missing desk id gives 0.
        int infodeskId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.infodeskId", 0);
        String infodeskName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.infodeskName");
        // The desk name, when given, replaces the default title.
        if (actionBar != null && infodeskName != null) {
            actionBar.setTitle(infodeskName);
        }

        qnas = Configuration.loadInfoQnas(infodeskId);
        ListView listView = (ListView) findViewById(R.id.infoQnaListView);
        adapter = new InfoQnaLVAdapter(this, qnas.size());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // remove returns false when the position was absent, so one call both closes and
                // opens: tapping row 3 gives {3}, tapping it again gives {}.
                if (!openAnswers.remove(position)) {
                    openAnswers.add(position);
                }
                // Redrawing makes fillDataToView run again with the updated set.
                adapter.notifyDataSetChanged();
            }
        });
        // The visit is logged with the desk id and name.
        Configuration.logAction("home click", "" + infodeskId, infodeskName, getDeviceInfo());
    }

    public class InfoQnaLVAdapter extends MyBaseAdapter {

        public InfoQnaLVAdapter(Context context, int size) {
            super(context, size, "infoqna");
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            return inflater.inflate(R.layout.listview_wv_tv_item, null);
        }

        @Override
        protected void fillDataToView(View rootView, int position) {
            InfoQna qna = qnas.get(position);
            TextView questionTV = (TextView) rootView.findViewById(R.id.homeNameTipTV);
            questionTV.setText(qna.getQuestion());
            WebView answerWV = (WebView) rootView.findViewById(R.id.homeNameWV);
            // Answer HTML is loaded only for open rows; closed rows hide the WebView without
            // loading anything.
            if (openAnswers.contains(position)) {
                loadWebViewContent(answerWV, qna.getAnswer());
                answerWV.setVisibility(View.VISIBLE);
            } else {
                answerWV.setVisibility(View.GONE);
            }
        }
    }
}
