/*
 * Shows the logged-in user's chat conversations and keeps the list current while the screen is
 * visible. onCreate checks the login state and the chat groups, then binds ChatListAdapter to the
 * list field. onResume reloads the conversations from Configuration and starts a Timer. Every 10
 * seconds the timer refreshes requests and groups on its own thread, then posts REFRESH_MSG to a
 * main-thread Handler that swaps in a new list. onPause cancels the timer, and tapping a row opens
 * ChatMsgActivity for that conversation.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ChatListActivity";

    public ChatListActivity() {
    }

    private ListView listView = null;
    private ChatListAdapter adapter = null;
    /**
     * Backing data for ChatListAdapter. Refreshes replace the reference rather than editing the
     * list, and every adapter method reads this field, so notifyDataSetChanged after a swap shows
     * the new rows.
     */
    private List<ChatConversation> list = new ArrayList<ChatConversation>();
    /**
     * The what value that marks the periodic refresh message for refreshHandler.
     */
    private static final int REFRESH_MSG = 10001;
    private Handler refreshHandler = null;
    private Timer refreshTimer;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.initialize(bundle, R.layout.chat_list, -1);

        // A positive id is treated as logged in; 0 or less gets the login prompt instead.
        if (user.getId() > 0) {
            List<Group> myMessagesBoards = Configuration.loadChatGroups();
            // With no chat groups, an intro text from config is shown, and OK closes this screen.
            if (myMessagesBoards == null || myMessagesBoards.size() == 0) {
                AlertDialog.Builder groupBuilder = new AlertDialog.Builder(ChatListActivity.this);

                groupBuilder.setTitle(null);
                groupBuilder.setMessage(Configuration.findStringConfigByKey("MyMessagesIntro"));
                groupBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ChatListActivity.this.finish();
                    }
                });
                groupBuilder.show();
            }
        } else {
            AlertDialog.Builder notLogged = new AlertDialog.Builder(ChatListActivity.this);

            notLogged.setTitle(null);
            notLogged.setMessage(I18nUtil.getStr(ChatListActivity.this, R.string.txt_LoginToChat));
            notLogged.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent it = new Intent();
                    // Tags the login request with "redirectChatList"; this screen is not finished
                    // and stays beneath LoginActivity.
                    it.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectChatList");
                    it.setClass(ChatListActivity.this, LoginActivity.class);
                    ChatListActivity.this.startActivity(it);
                }
            });
            notLogged.show();
        }

        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(ChatListActivity.this, R.string.txt_ActiveChatList));
            actionBar.setDisplayHomeAsUpEnabled(true);


        }

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                onClickItem(position);
            }
        };



        listView = (ListView) findViewById(R.id.chatListView);


        listView.setOnItemClickListener(listener);
        adapter = new ChatListAdapter(this);
        listView.setAdapter(adapter);


        // Created in onCreate on the main thread, so handleMessage runs there; that is where the
        // list swap and the adapter notify must happen, not on the timer thread.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_MSG: {

                        List<ChatConversation> newList = new ArrayList<ChatConversation>();
                        // Builds a fresh list from the stored conversations for this user and
                        // swaps it in whole.
                        List<ChatConversation> sysList = Configuration.loadChatConversations(user.getId());
                        newList.addAll(sysList);
                        list = newList;

                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }

        };


    }

    private void startReresh() {
        // Cancelling any earlier timer first keeps only one refresh timer alive if onResume runs
        // twice without onPause.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }


        refreshTimer = new Timer("refreshTimer_" + getClass().getSimpleName());
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread. The login check is repeated on each tick,
                // and the UI update is handed to refreshHandler.
                if (user.getId() > 0) {
                    refreshConnRequestsAndChatGroups();
                    refreshHandler.sendEmptyMessage(REFRESH_MSG);
                }

            }
        };
        // First run after 10000 ms, then again every 10000 ms.
        refreshTimer.schedule(refreshTask, 10000, 10000);
    }
    private void cancelReresh() {
        try {
            // Timer.cancel drops pending runs, but a run already in progress may still finish and
            // post one REFRESH_MSG.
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

        // When the list is still empty, the conversations are added into the existing list;
        // otherwise a new list replaces it. Both paths show the stored conversations for a
        // logged-in user, while a logged-out user keeps whatever list is present.
        if (list.size() == 0 && user.getId() > 0) {
            list.addAll(Configuration.loadChatConversations(user.getId()));
            adapter.notifyDataSetChanged();
        } else if (user.getId() > 0) {
            List<ChatConversation> newList = new ArrayList<ChatConversation>();
            List<ChatConversation> sysList = Configuration.loadChatConversations(user.getId());
            newList.addAll(sysList);
            list = newList;

            adapter.notifyDataSetChanged();

        }
        // The timer starts on every resume, including for a logged-out user, whose ticks then do
        // nothing.
        startReresh();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelReresh();
    }

    private void onClickItem(int position) {


        // position indexes list directly, matching getItemId, which returns the position.
        ChatConversation element = list.get(position);

        Intent intentChatMsg = new Intent();
        intentChatMsg.putExtra("com.solnovik.confpal.c.activity.name", element.getName());
        intentChatMsg.putExtra("com.solnovik.confpal.c.activity.msgboard_id", element.getMsgboardId());
        // The conversation's own id is passed as the chat group id, along with its message board
        // id and its since value as the sync time.
        intentChatMsg.putExtra("com.solnovik.confpal.c.activity.chat_group_id", element.getId());
        intentChatMsg.putExtra("com.solnovik.confpal.c.activity.sync_time", element.getSince());
        intentChatMsg.setClass(this, ChatMsgActivity.class);
        startActivity(intentChatMsg);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chatlist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_settings:
                Intent it = new Intent();
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.setClass(this, SettingsActivity.class);
                startActivity(it);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adapter for the chat conversation list.
     */
    private class ChatListAdapter extends BaseAdapter {
        private Context context;

        public ChatListAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return list.size();
        }

        /**
         * Get the data item associated with the specified position in the data
         * set.
         */
        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater infltr = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is never reused, so each row is
            // built from scratch.
            convertView = infltr.inflate(R.layout.listview_item_twoline_withpic, null);


            TextView top = (TextView) convertView.findViewById(R.id.homeNameTV);
            CustomNetworkImageView photoIV = (CustomNetworkImageView) convertView.findViewById(R.id.listItemLeftIV);
            TextView stampTV = (TextView) convertView.findViewById(R.id.chatTimeStampTV);
            TextView newMsgsTV = (TextView) convertView.findViewById(R.id.txt_NewMsgs);

            top.setText(list.get(position).getName());
            // Multiplying seconds by 1000L gives milliseconds in long arithmetic; in int
            // arithmetic, any value above 2,147,483 seconds would overflow.
            stampTV.setText(TimeUtil.getFormattedLocalDateTime(list.get(position).getLastMsgTimeSecs() * 1000L));//get last msg time in secs formatted to proper localtime
            // Badge rules: 0 hides it; 1 to 9 gets two leading spaces, e.g. "  7"; 10 to 99 gets
            // one, e.g. " 42"; 100 or more, or a negative count, sets nothing and leaves the badge
            // as inflated.
            if (list.get(position).getNewMsgs() == 0) {
                newMsgsTV.setVisibility(View.GONE);
            }

            if (list.get(position).getNewMsgs() > 0 && list.get(position).getNewMsgs() < 10) {
                newMsgsTV.setVisibility(View.VISIBLE);
                newMsgsTV.setText("  " + list.get(position).getNewMsgs());
            }
            if (list.get(position).getNewMsgs() >= 10 && list.get(position).getNewMsgs() < 100) {
                newMsgsTV.setVisibility(View.VISIBLE);
                newMsgsTV.setText(" " + list.get(position).getNewMsgs());
            }

            //Get user photo

            try {


                // One-to-one chats show the photo of getUserId(), fetched with the conference id,
                // when a photo name is set, and the unknown picture otherwise; other chats get the
                // chat icon. Any exception here is ignored, and the row is still returned.
                if (list.get(position).getType() == Constants.ONE2ONE_CHAT_GROUP) {
                    if (!StringUtil.isEmpty(list.get(position).getPhoto())) {
                        DataLoader.sGetNetworkImage(
                                Constants.URL_PREFIX_FILE_USERPHOTO + list.get(position).getUserId() + "&confid=" + conference.getId(),
                                photoIV, R.drawable.unknown, list.get(position).getPhoto(), Constants.ATTENDEE_PHOTO_WIDTH, Constants.ATTENDEE_PHOTO_HEIGHT);
                    } else {

                        photoIV.setDefaultImageResId(R.drawable.unknown);
                    }
                } else {

                    photoIV.setDefaultImageResId(R.drawable.chat);
                }
            } catch (Exception e) {
            }

            return convertView;
        }

    }
}
