/*
 * Shows the conference announcements as a list, reloads them from Configuration on every resume,
 * and shows an intro dialog when there are none. A tap marks the announcement read and uses its
 * type and object id to open the linked session, attendee or exhibitor. Any other type has its
 * body wrapped in an HTML page for HomeDetailWebActivity, and every tap is then logged. The
 * activity and its inner adapter share the datas list, so the list is refilled in place and never
 * replaced. When the intent carries a notice id, the screen also cancels the notification with
 * that id.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = AnnouncementActivity.class.getSimpleName();

    private ListView announcementListView = null;
    private ProgramLVAdapter adapter = null;

    /**
     * Holds only Announcement objects, because onResume fills it only from loadAnnouncements;
     * onClickItem and fillDataToView rely on this when they cast each element by position.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();
    //Parms for Html format
    public static final String HTML = "%s<div style='font-family:helvetica;font-size:24pt;word-wrap:break-word'>%s</div>%s";
    /**
     * Only WEBPAGE is referenced in this class, in click logging. The type branches in onClickItem
     * compare against the Constants.ANNOUNCE_TYPE_* values 1, 2 and 3.
     */
    public static final int WEBPAGE = 0; public static final int SPONSOR = 1; public static final int SPEAKER = 2; public static final int PDF = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.announcement, -1);

        announcementListView = (ListView) this.findViewById(R.id.announcementView);

        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Announcements));
        }

        AdapterView.OnItemClickListener homeLVItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                onClickItem(position);
            }
        };

        announcementListView.setOnItemClickListener(homeLVItemClickListener);
        // Only a positive id cancels anything; without the extra, the -1 default skips the cancel,
        // so opening the screen normally leaves notifications alone.
        int annId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noticeId", -1);
        if(annId > 0){
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null)
                mNotificationManager.cancel(annId);
        }
    }

    @Override
    public void onResume() {
        checkStatusResource();
        // The first resume creates the adapter over datas; later resumes refill that same list and
        // notify the adapter, so the adapter keeps reading the list it was given.
        if (datas.size() == 0) {
            List<Announcement> list = Configuration.loadAnnouncements();
            datas.addAll(list);
            adapter = new ProgramLVAdapter(this, datas);
            announcementListView.setAdapter(adapter);
        } else {
            datas.clear();
            datas.addAll(Configuration.loadAnnouncements());
            adapter.notifyDataSetChanged();
        }

        // This is checked after loading, so the intro dialog appears on every resume while there
        // are no announcements, not only the first time.
        if(datas.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            String intro = Configuration.findStringConfigByKey("announcementIntro");
            builder.setMessage(intro);
            builder.setPositiveButton(com.solnovik.confpal.c.R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();

        }

        super.onResume();
    }

    private void onClickItem(int position) {
        Announcement obj = (Announcement)datas.get(position);
        // The announcement is marked read before branching, so a tap still counts as read even
        // when its linked object is not found.
        Configuration.markAnnouncementRead(obj.getId());

        // Each linked-object branch looks the object up by getObjectId and opens its detail screen
        // only if it is found; a missing object makes the tap do nothing visible.
        if ( obj.getType() == Constants.ANNOUNCE_TYPE_PROGRAM ) {
            Session session = Configuration.findSessionById(obj.getObjectId());
            if(session != null){
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.program", session);
                intent.setClass(this, ProgramDetailActivity.class);
                startActivity(intent);
            }
        }else if( obj.getType() == Constants.ANNOUNCE_TYPE_PEOPLE ) {
            Attendee attendee = Configuration.findAttendeeById(obj.getObjectId());
            if(attendee != null) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                intent.setClass(this, AttendeeDetailActivity.class);
                startActivity(intent);
            }
        } else if( obj.getType() == Constants.ANNOUNCE_TYPE_EXHIBITOR) {
            Exhibitor exhibitor = Configuration.findExhibitorById(obj.getObjectId());
            if(exhibitor != null) {
                Intent intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
                intent.setClass(this, ExhibitorDetailActivity.class);
                startActivity(intent);
            }
        } else {
            // Every other type lands here and is shown as a web page, with the subject as the
            // title extra and a full HTML document as the content.
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.title", obj.getSubject());

            StringBuffer sb = new StringBuffer();
            sb.append("<HTML>");
            sb.append("<HEAD>");
            sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, shrink-to-fit=no\">");
            sb.append("</HEAD>");
            sb.append("<BODY>");
            // The three %s slots in HTML take the head-and-body opening, the body and the closing
            // tags. For example, the body "Room change" gives "<HTML><HEAD><meta
            // ...></HEAD><BODY><div style=...>Room change</div></BODY></HTML>". The body is
            // inserted unchanged, so its markup is rendered.
            String tmpContentStr = String.format(HTML, sb.toString(), obj.getBody(), "</BODY></HTML>");
            intent.putExtra("com.solnovik.confpal.c.activity.content", tmpContentStr);

            intent.setClass(this, HomeDetailWebActivity.class);
            startActivity(intent);
        }

        // Logging runs after whichever branch was taken, including lookups that found nothing.
        // Type WEBPAGE logs the subject; any other type logs "type-objectId", so type 2 with
        // object 57 logs "2-57".
        if ( obj.getType() == WEBPAGE) {
            Configuration.logAction("announcement click", ""+obj.getId(), obj.getSubject(), getDeviceInfo());
        } else {
            Configuration.logAction("announcement click", ""+obj.getId(), obj.getType()+"-"+obj.getObjectId(), getDeviceInfo());
        }

    }

    /**
     * List adapter for announcements.
     */
    public class ProgramLVAdapter extends MyBaseAdapter {

        public ProgramLVAdapter(Context context,
                                List<BaseModel> listData) {
            super(context, listData.size(), "announcements");
            setUseCachedView(false);
        }

        // The row count follows the activity's datas, which onResume reloads in place.
        @Override
        public int getCount() {
            return datas.size();
        }


        @Override
        protected View buildView(int position) {
            return inflater.inflate(R.layout.listview_announcement_item, null);
        }


        @Override
        protected void fillDataToView(final View rootView, int position) {
            // This cast holds because datas only ever receives loadAnnouncements results.
            Announcement obj = (Announcement) datas.get(position);

            //update Name
            TextView tvName = (TextView) rootView.findViewById(R.id.homeNameTV);
            // The text is cleared first because both parts are appended. Subject and body are
            // parsed as HTML, so tags inside them are rendered and the subject shows in bold.
            tvName.setText("");
            tvName.append(Html.fromHtml("<b>"+obj.getSubject()+"</b>"));
            tvName.append(Html.fromHtml("<br />"+obj.getBody()+"<br />"+ I18nUtil.getStr(AnnouncementActivity.this, R.string.txt_PostedAt)+" "+ obj.getUpdateTime()));

            //update status
            ImageView imgView = (ImageView) rootView.findViewById(R.id.listItemLeftIV);
            // A status of 0 shows the left icon; any other status hides it.
            if(obj.getStatus() == 0){
                imgView.setVisibility(View.VISIBLE);
            }else{
                imgView.setVisibility(View.GONE);
            }

            tvName.setAutoLinkMask(Linkify.ALL);

            // This runs every time a row is bound, so a row that scrolls back into view is logged
            // as another view.
            Configuration.logAction("announcement view", ""+obj.getId(), obj.getSubject(), BaseActivity.getDeviceInfo());
        }

        @Override
        protected void customView(View rootView, int index) {
        }

    }
}
