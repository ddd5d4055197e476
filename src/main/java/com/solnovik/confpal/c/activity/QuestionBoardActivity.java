/*
 * Lists the questions asked in a session, lets the user post a new one and reloads the list every
 * 15 seconds while the screen is in front. The list field is the adapter's only data source. It is
 * swapped for the server's reply after a send and for a fresh Configuration load after a refresh.
 * Before each swap, restoreQuestionData copies each question's selected-marker visibility from the
 * old list to the new one. A Timer task calls DataLoader.sLoadQuestions on its own thread and then
 * posts REFRESH_MSG, so the reload and adapter update run on refreshHandler's thread. onResume
 * starts the timer and onPause cancels it.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionBoardActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "QuestionBoardActivity";

    private ListView listView = null;
    private QuestionBoardLVAdapter adapter = null;
    private Session session;
    /**
     * Starts empty so onResume's size check works, and is replaced wholesale rather than edited
     * after a send or refresh.
     */
    private List<Question> list = new ArrayList<>();
    /**
     * Used as the message's what code, not as a delay.
     */
    private static final int REFRESH_MSG = 10000;

    /**
     * Static, so a later onCreate replaces the handler for every instance. It is created in
     * onCreate and therefore runs on the main thread's looper.
     */
    private static Handler refreshHandler;
    /**
     * Null whenever no refresh is scheduled.
     */
    private Timer refreshTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.question_board_list, -1);

        session = (Session) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.program");

        if (actionBar != null) {
            String s = Configuration.findStringConfigByKey("sessionQuestionsLabel");
            actionBar.setTitle(s);
        }

        // The program extra is required: session is dereferenced here with no null check.
        list = Configuration.loadQuestionsForSession(session.getId(), user.getId());

        AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // Toggles both the model's flag and the row's marker. getView reapplies the
                // model's flag, so the toggle survives row recycling and list replacement.
                Question question = list.get(position);
                ViewHolder vh = (ViewHolder) v.getTag();

                if (question.getSelectedVisibility() == View.VISIBLE) {
                    question.setSelectedVisibility(View.INVISIBLE);
                } else {
                    question.setSelectedVisibility(View.VISIBLE);
                }

                if (vh.selected.getVisibility() == View.VISIBLE) {
                    vh.selected.setVisibility(View.INVISIBLE);
                } else {
                    vh.selected.setVisibility(View.VISIBLE);
                }
            }
        };

        listView = (ListView) findViewById(R.id.quesitonBoardListView);
        listView.setOnItemClickListener(l);

        adapter = new QuestionBoardLVAdapter(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final EditText questionBodyET = (EditText) findViewById(R.id.questionBody);
        final Button sendButton = (Button) findViewById(R.id.sendQuestionBtn);

        questionBodyET.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down sends the question. Returning true consumes the key, so the
                // editor never receives that Enter.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter submits the question
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String questionBody = StringUtil.getTextStringTrim(questionBodyET);

                if (StringUtil.isNotEmpty(questionBody)) {
                    // Disabled while the request is in flight to block duplicate submissions; both
                    // callbacks turn it back on.
                    sendButton.setEnabled(false);

                    DataLoader.sSendQuestion(conference.getId(), user.getId(), session.getId(), questionBody,
                            new Response.Listener<List>() {
                                @Override
                                public void onResponse(List response) {
                                    // Must run before list is reassigned below, since
                                    // restoreQuestionData reads the old list to carry the selected
                                    // markers over.
                                    restoreQuestionData(response);

                                    questionBodyET.setText("");
                                    String str = I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_QuestionSubmitted);
                                    Toast.makeText(QuestionBoardActivity.this, str, Toast.LENGTH_SHORT).show();

                                    list = response;

                                    Configuration.logAction("ask question", "" + session.getId(), questionBody, getDeviceInfo());
                                    Configuration.activityLogAction("askquestion", session.getId());

                                    // The adapter reads the list field directly, so the
                                    // reassignment above takes effect on this notify.
                                    adapter.notifyDataSetChanged();
                                    sendButton.setEnabled(true);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    sendButton.setEnabled(true);
                                    String s = I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_SendQuestionFailed);
                                    Toast.makeText(QuestionBoardActivity.this, s, Toast.LENGTH_SHORT).show();
                                }
                            });

                } else {
                    String str = I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_PleaseInputQuestion);
                    Toast.makeText(QuestionBoardActivity.this, str, Toast.LENGTH_SHORT).show();
                }
            }
        });

        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_MSG:
                        List<Question> newList = Configuration.loadQuestionsForSession(session.getId(), user.getId());

                        // Only a change in count triggers an update. Going from 5 questions to 5
                        // different ones leaves the screen as it was.
                        if (newList.size() != list.size()) {
                            restoreQuestionData(newList);
                            list = newList;
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Reloads the session's questions every 15 seconds.
     */
    private void startReresh() {
        // Cancels any running timer first, so repeated onResume calls never leave two timers
        // scheduled.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer("refreshTimer_" + this.getClass().getSimpleName());
        TimerTask task = new TimerTask() {
            public void run() {
                try {
                    // The message is posted only if the load did not throw. The catch stops an
                    // exception from ending the Timer thread, which would halt all later
                    // refreshes.
                    DataLoader.sLoadQuestions(conference.getId(), session.getId());
                    refreshHandler.sendEmptyMessage(REFRESH_MSG);
                } catch (Exception e) {
                }
            }
        };
        // First run after 1 second, then every 15 seconds measured from the end of each run, since
        // schedule uses fixed delay.
        refreshTimer.schedule(task, 1000, 15000);
    }

    /**
     * Stops the periodic reload.
     */
    private void cancelReresh() {
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "refreshTimer cancel ex:" + e, e);
        }
    }

    @Override
    public void onResume() {
        checkStatusResource();

        // Reloads only when the list is empty. A first resume right after onCreate loaded
        // questions therefore skips this and relies on the timer.
        if (list.size() == 0) {
            list.addAll(Configuration.loadQuestionsForSession(session.getId(), user.getId()));
            adapter.notifyDataSetChanged();
        }

        startReresh();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        cancelReresh();
    }

    /**
     * Reads the outer list field on every call, so a replaced list is picked up at the next
     * notifyDataSetChanged.
     */
    private class QuestionBoardLVAdapter extends BaseAdapter {
        private Context context;

        private QuestionBoardLVAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; nothing depends on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; the holder stored as
            // its tag avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_twolines, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView
                        .findViewById(R.id.twolinesTV1);
                holder.info = (TextView) convertView
                        .findViewById(R.id.twolinesTV2);
                holder.selected = (TextView) convertView
                        .findViewById(R.id.twolinesTVSelected);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Question question = list.get(position);

            holder.title.setText(String.format("%s", question.getBody()));

            // Seconds are turned into milliseconds as a long. The 1000L keeps the product from
            // overflowing int: for example, 1,700,000,000 seconds becomes 1.7e12 ms.
            String dt = TimeUtil.getFormattedLocalDateTime(question.getCreateTimeSecs() * 1000L);
            String from = I18nUtil.getStr(QuestionBoardActivity.this, R.string.txt_From);

            holder.info.setText(String.format(from + " %s - %s", question.getAuthorName(), dt));

            // Reapplied on every bind so a recycled row never shows another question's marker.
            holder.selected.setVisibility(question.getSelectedVisibility());

            return convertView;
        }

    }

    static class ViewHolder {
        TextView title;
        TextView info;
        TextView selected;
    }

    /**
     * Matches old and new questions by id, for example old {1:VISIBLE, 2:INVISIBLE} and new {2, 3}
     * gives question 2 INVISIBLE while question 3 keeps its own value. With duplicate ids in the
     * old list, the last one wins. Only the new list's objects are changed.
     */
    private void restoreQuestionData(List<Question> newList) {
        Map<Object, Question> oldListMap = new HashMap<>(list.size());

        for (Question q : list) {
            oldListMap.put(q.getId(), q);
        }

        for (Question q : newList) {
            Question nq = oldListMap.get(q.getId());

            if (nq != null) {
                q.setSelectedVisibility(nq.getSelectedVisibility());
            }
        }
    }
}
