/*
 * Builds the attendee browsing menu as a fixed sequence of rows: all attendees, speakers, one row
 * per badge, chat, favorites, three connection rows, then one row per group under its own
 * separator. Configuration flags and loaded data decide which of these rows appear. Each row is a
 * BaseModel tagged with a BMSECTION_* code. The click handler switches on that code to choose the
 * target screen and intent extras, and the adapter switches on it again to choose the icon and
 * optional count badge. The rows are built once, when datas is empty, and reused on later resumes.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AttendeeGroupActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = AttendeeGroupActivity.class.getSimpleName();

    /**
     * These section codes are stored in each row's bmSection. onClickItem and the adapter both
     * switch on them, so a new row type needs a case in both. They must also differ from
     * Constants.TYPE_SEPERATOR_BMSECTION, because the adapter uses that value as a case label in
     * the same switch.
     */
    public static final int BMSECTION_ALL_ATTENDEES = 100;
    public static final int BMSECTION_FAVORITIES_ATTENDEES = 101;
    public static final int BMSECTION_ATTENDEE_MEMBER_GROUPS = 102;
    public static final int BMSECTION_MY_CONTACTS = 103;
    public static final int BMSECTION_INCOMMING_CONNECTIONS = 104;
    public static final int BMSECTION_OUTGOING_CONNECTIONS = 105;
    public static final int BMSECTION_SPEAKERS = 106;
    public static final int BMSECTION_ATTENDEE_BADGE_GROUPS = 107;
    public static final int BMSECTION_ACTIVE_CHAT_LIST = 108;

    private ListView attendeeGroupView = null;
    private AttendeeGroupLVAdapter adapter = null;

    /**
     * Menu rows in display order, shared with the adapter, which reads them by position.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();

    private List<Group> groups = null;
    private List<Badges> badges = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base setup returns false, onCreate ends here, before the title and the click
        // listener are set.
        if (!super.initialize(savedInstanceState,
                R.layout.attendee_group, R.string.title_home))
            return;
        // Title precedence: the attendeeTabLabel config value replaces the resource string, and a
        // paramTitle given for the YES_FOR_MY variant replaces both.
        String attendeeTabLabel = I18nUtil.getStr(this, R.string.txt_Attendees);
        String atttitLabel = Configuration.findStringConfigByKey("attendeeTabLabel");
        if(atttitLabel != null)attendeeTabLabel = atttitLabel;
        if(paramForMy == Constants.YES_FOR_MY && paramTitle != null)attendeeTabLabel = paramTitle;
        if (actionBar != null)
            actionBar.setTitle(attendeeTabLabel);

        attendeeGroupView = (ListView) this.findViewById(R.id.attendeeGroupView);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                onClickItem(position);
            }
        };
        attendeeGroupView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onResume() {
        // An existing list is redrawn on every return to the screen, so per-row counts such as
        // incoming requests are recomputed; display() adds nothing once datas is filled.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
        display();
    }

    private void display() {
        // Rows are built only once per activity instance. Config, badge or group changes made
        // after the first build show only when the activity is created again.
        if (datas.size() == 0) {
            datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_BrowseBy)));

            BaseModel model = new BaseModel();
            model.setBmSection(BMSECTION_ALL_ATTENDEES);
            // A null or empty config label falls back to the resource text.
            String alabel = Configuration.findStringConfigByKey("allAttendeesLabel");
            if(alabel != null && alabel.length() > 0) {
                model.setBmText(alabel);
            }else{
                model.setBmText(I18nUtil.getStr(this, R.string.txt_AllAttendees));
            }
            datas.add(model);

            model = new BaseModel();
            model.setBmSection(BMSECTION_SPEAKERS);
            // The speakers row appears only when speakersLabel is configured. Its text still comes
            // from txt_Speakers, and the config label is used only if that resource string is
            // empty.
            alabel = Configuration.findStringConfigByKey("speakersLabel");
            if(alabel != null && alabel.length() > 0) {
                String speakersText = I18nUtil.getStr(this, R.string.txt_Speakers);
                if(speakersText != null && speakersText.length() > 0) {
                    model.setBmText(speakersText);
                }else{
                    model.setBmText(alabel);
                }
                datas.add(model);
            }

            badges = Configuration.loadBadges(this);
            if(badges != null && badges.size() > 0) {
                // One row per badge. The icon name goes in bmString and the icon file path in
                // other, for the adapter to pick an image. The badge's sname goes in
                // bmDescription, which onClickItem sends as the badge extra.
                for( int i=0; i < badges.size(); i++ ){
                    model = new BaseModel();
                    model.setBmSection(BMSECTION_ATTENDEE_BADGE_GROUPS);
                    model.setBmText( badges.get(i).getDname() );
                    model.setBmId( badges.get(i).getId() );
                    model.setBmString( badges.get(i).getIcon() );
                    model.setOther( badges.get(i).getIconFilePath() );
                    model.setBmDescription( badges.get(i).getSname() );
                    datas.add(model);
                }
            }

            if (Configuration.findBoolConfigByKey("supportMessaging")){
                model = new BaseModel();
                model.setBmSection(BMSECTION_ACTIVE_CHAT_LIST);
                model.setBmText(I18nUtil.getStr(this, R.string.txt_ActiveChatList));
                datas.add(model);
            }

            model = new BaseModel();
            model.setBmSection(BMSECTION_FAVORITIES_ATTENDEES);
            model.setBmText(I18nUtil.getStr(this, R.string.txt_MyFavorites));
            datas.add(model);

            // The three connection rows are added, or left out, together.
            if(!Configuration.findBoolConfigByKey("disableConnection")) {
                model = new BaseModel();
                model.setBmSection(BMSECTION_MY_CONTACTS);
                model.setBmText(I18nUtil.getStr(this, R.string.txt_MyContacts));
                datas.add(model);

                model = new BaseModel();
                model.setBmSection(BMSECTION_INCOMMING_CONNECTIONS);
                model.setBmText(I18nUtil.getStr(this, R.string.txt_IncomingRequests));
                datas.add(model);

                model = new BaseModel();
                model.setBmSection(BMSECTION_OUTGOING_CONNECTIONS);
                model.setBmText(I18nUtil.getStr(this, R.string.txt_OutgoingRequests));
                datas.add(model);
            }

            // The group separator and group rows are added only when at least one group loads, so
            // no empty heading appears.
            groups = Configuration.loadGroups(Constants.MY_GROUPS);
            if (groups != null && groups.size() > 0) {
                String glabel = Configuration.findStringConfigByKey("groupSectionLabel");
                datas.add(BaseModel.getSeperator(glabel));
                for (int i = 0; i < groups.size(); i++) {
                    model = new BaseModel();
                    model.setBmText(groups.get(i).getName());
                    model.setBmSection(BMSECTION_ATTENDEE_MEMBER_GROUPS); // 102
                    model.setBmId(groups.get(i).getId());
                    model.setBmDescription ( groups.get(i).getDescription() );
                    datas.add(model);
                }
            }

            // The adapter is created only after every row is in datas, because its constructor
            // receives the row count.
            adapter = new AttendeeGroupLVAdapter(this, datas);

            attendeeGroupView.setAdapter(adapter);
        }
    }

    private void onClickItem(int position) {
        BaseModel model = datas.get(position);

        // Every target receives the row text as title, NO_FOR_MY, and the row's bmId as category;
        // the cases below add to these extras or override them.
        Intent intent = new Intent();
        intent.putExtra("com.solnovik.confpal.c.activity.title", model.getBmText());
        intent.putExtra("com.solnovik.confpal.c.activity.paramForMy", Constants.NO_FOR_MY);
        intent.putExtra("com.solnovik.confpal.c.activity.category", model.getBmId());

        Class<?> calls = null;
        switch (model.getBmSection()) {
            case BMSECTION_ALL_ATTENDEES:
                calls = AttendeeListActivity.class;
                intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_GROUP_ALL_ATTENDEES);
                break;
            case BMSECTION_FAVORITIES_ATTENDEES:
                calls = AttendeeListActivity.class;
                intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_GROUP_FAVORITES);
                break;
            case BMSECTION_ATTENDEE_MEMBER_GROUPS: //attendee groups
                calls = AttendeeListActivity.class;
                intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_MEMBER_GROUPS);

                //pass group id, name and description
                intent.putExtra("com.solnovik.confpal.c.activity.member_group", model.getBmId());
                intent.putExtra("com.solnovik.confpal.c.activity.group_name", model.getBmText());
                intent.putExtra("com.solnovik.confpal.c.activity.group_desc", model.getBmDescription());
                intent.putExtra("com.solnovik.confpal.c.activity.title", model.getBmText());
                break;
            // Connection rows need a signed-in user. An id of 0 or less sends the user to
            // LoginActivity with redirect contactListAction and a tabParam (0 contacts, 1
            // incoming, 2 outgoing). A signed-in user tapping My Contacts opens
            // ContactListActivity with no tabParam. The incoming and outgoing cases put their
            // tabParam before the check, so it is sent on both paths.
            case BMSECTION_MY_CONTACTS:
                if (user.getId() <= 0) {
                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactListAction");
                    intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 0);
                    calls = LoginActivity.class;
                } else {
                    calls = ContactListActivity.class;
                }
                break;
            case BMSECTION_INCOMMING_CONNECTIONS:
                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
                if (user.getId() <= 0) {
                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactListAction");
                    calls = LoginActivity.class;
                } else {
                    calls = ContactListActivity.class;
                }
                break;
            case BMSECTION_OUTGOING_CONNECTIONS:
                intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 2);
                if (user.getId() <= 0) {
                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactListAction");
                    calls = LoginActivity.class;
                } else {
                    calls = ContactListActivity.class;
                }
                break;
            case BMSECTION_SPEAKERS:
                calls = AttendeeListActivity.class;
                intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_GROUP_SPEAKERS);
                break;
            case BMSECTION_ATTENDEE_BADGE_GROUPS:
                calls = AttendeeListActivity.class;
                intent.putExtra("com.solnovik.confpal.c.activity.badge", model.getBmDescription() );
                intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_BADGE_GROUPS);
                break;
            case BMSECTION_ACTIVE_CHAT_LIST:
                calls = ChatListActivity.class;
                break;
            // Any section not listed here, Constants.TYPE_SEPERATOR_BMSECTION included, returns
            // without navigating or logging. This keeps calls from being null after the switch.
            default:
                return;
        } // end switch()

        // Logged only once a target has been chosen, with the row text as the detail.
        Configuration.logAction("attendees", "0", model.getBmText(), getDeviceInfo());

        intent.setClass(this, calls);
        startActivity(intent);
    }

    public class AttendeeGroupLVAdapter extends MyBaseAdapter {

        public AttendeeGroupLVAdapter(Context context,
                                      List<BaseModel> listData) {
            // The count is read from datas at creation; display() has already added every row by
            // then, and this class changes datas only inside display().
            super(context, listData.size(), "MyT");
            setUseCachedView(false);
        }


        @Override
        protected View buildView(int position) {
            return inflater.inflate(R.layout.listview_item_withpic, null);
        }


        @Override
        protected void fillDataToView(final View rootView, int position) {
            BaseModel model = datas.get(position);

            TextView tvName = (TextView) rootView.findViewById(R.id.homeNameTV);
            tvName.setText(model.getBmText());

            ImageView imgView = (ImageView) rootView.findViewById(R.id.listItemLeftIV);
            TextView counts = (TextView) rootView.findViewById(R.id.txt_Counts);

            switch (model.getBmSection()) {
                case BMSECTION_ALL_ATTENDEES: // 100
                    imgView.setImageResource(R.drawable.all_attendees);
                    break;
                case BMSECTION_ATTENDEE_BADGE_GROUPS: //107
                    // For badge icons, a stored file path wins and is loaded at mini-icon size.
                    // Otherwise the icon name is resolved to a drawable id, and a negative id
                    // falls back to the all-attendees image.
                    if(model.getOther() != null && model.getOther().length() > 0){
                        Utilities.setImageBitmapFromSDCard(imgView, model.getOther(), Constants.MINI_ICON_WIDTH, Constants.MINI_ICON_HEIGHT);
                    }else{
                        int resid = AttendeeGroupActivity.this.getResIdByName(model.getBmString());
                        if(resid >= 0){
                            imgView.setImageResource(resid);
                        }else{
                            imgView.setImageResource(R.drawable.all_attendees);
                        }
                    }
                    break;
                case BMSECTION_FAVORITIES_ATTENDEES:
                    imgView.setImageResource(R.drawable.my_favorites);
                    break;
                case BMSECTION_ATTENDEE_MEMBER_GROUPS:
                    imgView.setImageResource(R.drawable.groups);
                    break;

                case BMSECTION_MY_CONTACTS:
                    imgView.setImageResource(R.drawable.my_contacts);
                    break;
                case BMSECTION_INCOMMING_CONNECTIONS:
                    imgView.setImageResource(R.drawable.incoming_connection_requests);
                    // The incoming-request count is computed only for a signed-in user; a null
                    // list counts as 0 and leaves the badge hidden.
                    if (user.getId() > 0) {
                        List<ConnRequest> requests = Configuration
                                .loadConnectionRequestsForUser(user.getId());
                        int reqCount = 0;
                        if (requests != null) reqCount = requests.size();
                        if (reqCount > 0) {
                            counts.setVisibility(View.VISIBLE);

                            // Pads the count on the left with spaces to three characters so the
                            // badges line up: 7 gives "  7", 42 gives " 42", 150 gives "150".
                            if (reqCount < 10) {
                                counts.setText("  " + reqCount);
                            }

                            if (reqCount >= 10 && reqCount < 100) {
                                counts.setText(" " + reqCount);
                            }

                            if (reqCount >= 100) {
                                counts.setText("" + reqCount);
                            }
                        }
                    }
                    break;
                case BMSECTION_OUTGOING_CONNECTIONS:
                    imgView.setImageResource(R.drawable.outgoing_connection_requests);
                    break;
                case BMSECTION_SPEAKERS:
                    imgView.setImageResource(R.drawable.speakers);
                    break;
                case BMSECTION_ACTIVE_CHAT_LIST:
                    imgView.setImageResource(R.drawable.chat_conversations);
                    tvName.setText(model.getBmText());

                    if (user.getId() > 0) {
                        // The unread number comes from Configuration.getNewMsgCount once chat
                        // groups finish loading, not from the response list. It is written later
                        // into the captured rootView, which is why that parameter is final.
                        DataLoader.sloadChatGroups(user.getId(), new Response.Listener<List>() {

                            @Override
                            public void onResponse(List response) {
                                int unreadCount = Configuration.getNewMsgCount();
                                TextView counts = (TextView) rootView.findViewById(R.id.txt_Counts);

                                if (unreadCount > 0) {
                                    counts.setVisibility(View.VISIBLE);

                                    if (unreadCount < 10) {
                                        counts.setText("  " + unreadCount);
                                    } else if (unreadCount >= 10 && unreadCount < 100) {
                                        counts.setText(" " + unreadCount);
                                    } else {
                                        counts.setText("" + unreadCount);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            // Load errors are ignored, so the chat badge is left as it was.
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                    }
                    break;
                // Separator rows hide the normal item layout and show only the separator text on a
                // dark background; the early return skips the icon handling that the other rows
                // get.
                case Constants.TYPE_SEPERATOR_BMSECTION: // seperator
                    TextView separatorTV = (TextView) rootView.findViewById(R.id.separatorTV);
                    separatorTV.setText(model.getBmText());

                    LinearLayout regularListItemWithPicLL = (LinearLayout)rootView.findViewById(R.id.regularListItemWithPicLL);
                    regularListItemWithPicLL.setVisibility(View.GONE);
                    separatorTV.setVisibility(View.VISIBLE);
                    rootView.setBackgroundColor(AttendeeGroupActivity.this.getResources().getColor(R.color.tsdarkgray));
                    return;
                default:
                    // Any other section shows no icon.
                    imgView.setVisibility(View.GONE);
                    break;
            } // end switch()
        }

        @Override
        protected void customView(View rootView, int index) {
        }

    }
}
