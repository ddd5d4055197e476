/*
 * Builds the "My" menu screen and sends each tapped row to its target activity. onResume calls
 * display, which fills the shared datas list once from config flags, login state (user id above
 * zero) and stored data, then hands it to HomeTocLVAdapter. The adapter's icons and onClickItem's
 * targets both key off each row's bmSection code. A list position indexes datas directly. The
 * checked-in sessions row can first POST unsent favorite sessions through Volley, and it opens its
 * list only when the server answers.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.ws.FavoriteSessionWS;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyActivity extends BaseActivity {
	
	/**
	 * Log tag that the sync error callback writes with.
	 */
	public static final String LOG_PREFIX_CONFPAL = "MyActivity";

	/**
	 * Section codes are grouped by hundreds: 1xx connections, 2xx favorites, 3xx activities, 4xx
	 * notes and 500 settings. A row's code picks both its icon in the adapter and its target in
	 * onClickItem, so a new code needs a case in both switches.
	 */
	public static final int BMSECTION_CONNECTIONS = 100;
	public static final int BMSECTION_CONNECTIONS_CONTACTS = 101;
	public static final int BMSECTION_CONNECTIONS_INCOMING_REQUESTS = 102;
	public static final int BMSECTION_CONNECTIONS_OUTGOING_REQUESTS = 103;
	public static final int BMSECTION_CONNECTIONS_MESSAGES = 104;
	
	public static final int BMSECTION_FAVORITIES = 200;
	public static final int BMSECTION_FAVORITIES_SESSIONS = 201;
	public static final int BMSECTION_FAVORITIES_PEOPLE = 202;
	public static final int BMSECTION_FAVORITIES_EXHIBITORS = 203;

	public static final int BMSECTION_ACTIVITIES = 300;
	public static final int BMSECTION_ACTIVITIES_SCHEDULE = 301;
	public static final int BMSECTION_ACTIVITIES_MEETINGS = 302;
	public static final int BMSECTION_ACTIVITIES_SLIDES = 303;
	public static final int BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS = 304;
	public static final int BMSECTION_ACTIVITIES_TEAMS_MEETINGS = 305;
	public static final int BMSECTION_ACTIVITIES_MY_DOWNLOADED_SLIDES = 306;
	public static final int BMSECTION_ACTIVITIES_ALL_DOWNLOADABLE_SLIDES = 307;
	public static final int BMSECTION_ACTIVITIES_SESSION_RESERVATION = 308;
	public static final int BMSECTION_ACTIVITIES_MY_SCAN_RESULT = 309;
	
	public static final int BMSECTION_NOTES = 400;
	public static final int BMSECTION_NOTES_ALL = 401;
	public static final int BMSECTION_NOTES_SESSION = 402;
	public static final int BMSECTION_NOTES_PEOPLE = 403;
	public static final int BMSECTION_NOTES_EXHIBITOR = 404;
	public static final int BMSECTION_NOTES_PRESENTATION = 405;

	public static final int BMSECTION_MY_SETTINGS = 500;

	/**
	 * Bound in onCreate and given an adapter in display, so display depends on onCreate having
	 * found the view.
	 */
	private ListView myListView = null;

	private HomeTocLVAdapter adapter = null;

	/**
	 * Shared backing list for the menu rows. display appends to it, and the adapter and
	 * onClickItem read it by position, so row order here is the on-screen order and the click
	 * mapping.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base class sets the layout and default title here; when it reports failure, the
		// title override and click wiring below are skipped.
		if(!super.initialize(savedInstanceState, R.layout.my, R.string.title_home)) {
			return;
		}
		// A configured label replaces the title; a null or empty value falls back to the localized
		// "My" string.
		final String myStuffTabLabel = Configuration.findStringConfigByKey("myStuffTabLabel");

		if(actionBar != null) {
			if(myStuffTabLabel == null || myStuffTabLabel.isEmpty()) {
				actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_My));
			} else {
				actionBar.setTitle(myStuffTabLabel);
			}
		}

		myListView = (ListView) findViewById(R.id.myListView);

		// Only the row position is forwarded; onClickItem resolves it against datas.
		AdapterView.OnItemClickListener li = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				onClickItem(position);
			}
		};
		myListView.setOnItemClickListener(li);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, but display returns at once after the first fill. The rows
		// therefore reflect the login state and config seen the first time this instance resumed.
		display();
	}

	/**
	 * Appends rows in a fixed order: the settings or login row, then the activities block, then
	 * scan results, then the notes block (only when logged in). Finally it attaches a new adapter.
	 */
	private void display() {
		if(datas.size() != 0) {
			// already displayed
			return;
		}

		// The first row is always present; logged-out users (id 0 or less) see it as Login, and
		// onClickItem sends them to LoginActivity.
		BaseModel settings = new BaseModel();
		settings.setBmSection(BMSECTION_MY_SETTINGS);
		if(user.getId() <= 0) {
			settings.setBmText(I18nUtil.getStr(this, R.string.txt_Login));
		} else {
			settings.setBmText(I18nUtil.getStr(this, R.string.txt_MySettings));
		}
		datas.add(settings);

		// activities section, including session reservations, only when any activity feature is enabled
		if(!Configuration.findBoolConfigByKey("disableMySchedule") || !ConfForApp.hideExhibitsTab || !Configuration.findBoolConfigByKey("hideExhibitTab") || showDownloadableSlides() || showMyDownloadedSlides()) {

			// The Activities header is added only when the schedule, meetings or slide rows below
			// will actually be added. This keeps a header from standing over an empty group.
			if((!Configuration.findBoolConfigByKey("disableMySchedule") && user.getId() > 0)
					|| (!ConfForApp.hideExhibitsTab && !Configuration.findBoolConfigByKey("hideExhibitTab") && user.getId() > 0 && !Configuration.findBoolConfigByKey("noExhibitorMeeting"))
					|| showDownloadableSlides() || showMyDownloadedSlides()) {
				datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Activities)));
			}

			if(!Configuration.findBoolConfigByKey("disableMySchedule") && user.getId() > 0) {
				BaseModel myschedule = new BaseModel();
				myschedule.setBmSection(BMSECTION_ACTIVITIES_SCHEDULE);
				myschedule.setBmText(I18nUtil.getStr(this, R.string.txt_MySchedule));
				datas.add(myschedule);

				// Nested under the schedule check, so the checked-in row needs both the schedule
				// enabled and check-in support.
				if(Configuration.findBoolConfigByKey("supportCheckIn") && user.getId() > 0) {
					BaseModel myCheckedInSessions = new BaseModel();
					myCheckedInSessions.setBmSection(BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS);
					myCheckedInSessions.setBmText(I18nUtil.getStr(this, R.string.txt_MyCheckedInSessions));
					datas.add(myCheckedInSessions);
				}
			}

			// The reservation row appears when the user's session lookup under the reservation
			// interest flag returns at least one session. This is checked even when the id is zero
			// or less.
			if(Configuration.loadSessionsForUser(user.getId(), Constants.sessionReservationInterestsFlag).size() > 0) {
				BaseModel mySessionReservations = new BaseModel();
				mySessionReservations.setBmSection(BMSECTION_ACTIVITIES_SESSION_RESERVATION);
				mySessionReservations.setBmText(I18nUtil.getStr(this, R.string.txt_MySessionReservations));
				datas.add(mySessionReservations);
			}

			// Meetings require exhibits visible under both the app setting and the config key, a
			// logged-in user, and exhibitor meetings not disabled. The team-meetings row further
			// requires the user to be an exhibitor.
			if(!ConfForApp.hideExhibitsTab && !Configuration.findBoolConfigByKey("hideExhibitTab") && user.getId() > 0 && !Configuration.findBoolConfigByKey("noExhibitorMeeting")) {

				BaseModel myMeetings = new BaseModel();
				myMeetings.setBmSection(BMSECTION_ACTIVITIES_MEETINGS);
				myMeetings.setBmText(I18nUtil.getStr(this, R.string.txt_MyMeetings));
				datas.add(myMeetings);

				if(user.getId() > 0 && Configuration.userIsAnExhibitor(user.getId())) {
					BaseModel myTeamMeetings = new BaseModel();
					myTeamMeetings.setBmSection(BMSECTION_ACTIVITIES_TEAMS_MEETINGS);
					myTeamMeetings.setBmText(I18nUtil.getStr(this, R.string.txt_MeetingWithMyTeam));
					datas.add(myTeamMeetings);
				}
			}

			if(showDownloadableSlides()) {
				BaseModel downloadableSlides = new BaseModel();
				downloadableSlides.setBmSection(BMSECTION_ACTIVITIES_ALL_DOWNLOADABLE_SLIDES);
				downloadableSlides.setBmText(I18nUtil.getStr(this, R.string.txt_AllDownloadableSlides));
				datas.add(downloadableSlides);
			}

			if(showMyDownloadedSlides()) {
				BaseModel myDownloadedSlides = new BaseModel();
				myDownloadedSlides.setBmSection(BMSECTION_ACTIVITIES_MY_DOWNLOADED_SLIDES);
				myDownloadedSlides.setBmText(I18nUtil.getStr(this, R.string.txt_MyDownloadedSlides));
				datas.add(myDownloadedSlides);
			}
		}

		// Scan results sit outside the activities block, so they show whenever stored captured
		// data exists, with no header tied to them; a null result is treated as none.
		List<CapturedData> capturedDatas = Configuration.loadCapturedData();
		if(capturedDatas != null && capturedDatas.size() > 0) {
			BaseModel myScanResults = new BaseModel();
			myScanResults.setBmSection(BMSECTION_ACTIVITIES_MY_SCAN_RESULT);
			myScanResults.setBmText(I18nUtil.getStr(this, R.string.txt_MyScanResult));
			datas.add(myScanResults);
		}

		// The notes header and rows appear only for logged-in users. The exhibitor-notes row also
		// depends on exhibits being visible.
		if(user.getId() > 0) {

			datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Notes)));

			BaseModel mySessionNotes = new BaseModel();
			mySessionNotes.setBmSection(BMSECTION_NOTES_SESSION);
			mySessionNotes.setBmText(I18nUtil.getStr(this, R.string.txt_MySessionNotes));
			datas.add(mySessionNotes);

			BaseModel myPeopleNotes = new BaseModel();
			myPeopleNotes.setBmSection(BMSECTION_NOTES_PEOPLE);
			myPeopleNotes.setBmText(I18nUtil.getStr(this, R.string.txt_MyPeopleNotes));
			datas.add(myPeopleNotes);

			if(!ConfForApp.hideExhibitsTab && !Configuration.findBoolConfigByKey("hideExhibitTab")) {
				BaseModel myExhibitorNotes = new BaseModel();
				myExhibitorNotes.setBmSection(BMSECTION_NOTES_EXHIBITOR);
				myExhibitorNotes.setBmText(I18nUtil.getStr(this, R.string.txt_MyExhibitorNotes));
				datas.add(myExhibitorNotes);
			}

			BaseModel myPresentationNotes = new BaseModel();
			myPresentationNotes.setBmSection(BMSECTION_NOTES_PRESENTATION);
			myPresentationNotes.setBmText(I18nUtil.getStr(this, R.string.txt_MyPresentationNotes));
			datas.add(myPresentationNotes);
		}

		// The adapter takes its row count from datas at construction, so every row must be
		// appended before this line.
		adapter = new HomeTocLVAdapter(this, datas);
		myListView.setAdapter(adapter);
	}

	/**
	 * Builds an intent carrying the row text as title and the My-screen marker, then picks a
	 * target class from the row's section. A row whose code matches no case leaves klass null and
	 * opens nothing.
	 */
	private void onClickItem(int position) {

		BaseModel bm = datas.get(position);

		Intent intent = new Intent();
		// Cases below that put the same title key again replace this value, because a later
		// putExtra on a key overwrites the earlier one.
		intent.putExtra("com.solnovik.confpal.c.activity.title", bm.getBmText());
		// marks the target activity as opened from the My screen
		intent.putExtra("com.solnovik.confpal.c.activity.paramForMy", Constants.YES_FOR_MY);
		Class klass = null;
		switch(bm.getBmSection()) {
		case BMSECTION_ACTIVITIES_MEETINGS:
			klass = MyMeetingActivity.class;
			break;
		case BMSECTION_ACTIVITIES_TEAMS_MEETINGS:
			klass = MyMeetingActivity.class;
			// Same activity as My Meetings; the exhibitorstaff flag set to true distinguishes the
			// team view.
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitorstaff", true);
			break;
		case BMSECTION_ACTIVITIES_ALL_DOWNLOADABLE_SLIDES:
			klass = PresentationListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this, R.string.txt_AllDownloadableSlides));
			break;
		case BMSECTION_ACTIVITIES_MY_DOWNLOADED_SLIDES:
			klass = PresentationListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this, R.string.txt_MyDownloadedSlides));
			break;
		case BMSECTION_ACTIVITIES_SCHEDULE:
			klass = MyScheduleActivity.class;
			break;
		case BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS:
			// With scanToCheckinSession on, the list opens only after the favorites sync succeeds.
			// The early return skips the startActivity at the end, and the network callback starts
			// the activity instead.
			if(Configuration.findBoolConfigByKey("scanToCheckinSession")) {
				syncFavoriteSessions(intent);
				return;
			} else {
				klass = MySessionActivity.class;
				// MySessionActivity is shared by check-ins and reservations. The title resource
				// and interest flag select which sessions it shows, mirroring the reservation
				// case.
				intent.putExtra("com.solnovik.confpal.c.activity.mysession.titleresourceid", R.string.txt_MyCheckedInSessions);
				intent.putExtra("com.solnovik.confpal.c.activity.mysession.interestflag", Constants.checkinForSessionInterestsFlag);
			}
			break;
		case BMSECTION_ACTIVITIES_SESSION_RESERVATION:
			klass = MySessionActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.mysession.titleresourceid", R.string.txt_MySessionReservations);
			intent.putExtra("com.solnovik.confpal.c.activity.mysession.interestflag", Constants.sessionReservationInterestsFlag);
			break;
		case BMSECTION_MY_SETTINGS:
			// Logged-out users get the login screen with redirect "myInfo"; logged-in users go to
			// settings.
			if(user.getId() <= 0) {
				klass = LoginActivity.class;
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "myInfo");
			} else {
				klass = SettingsActivity.class;
			}
			break;
		case BMSECTION_CONNECTIONS_CONTACTS:
			klass = ContactListActivity.class;
			break;
		case BMSECTION_CONNECTIONS_INCOMING_REQUESTS:
			klass = ContactListActivity.class;
			// Contacts open without a tab extra; incoming requests pass tabParam 1 and outgoing
			// requests pass 2.
			intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
			break;
		case BMSECTION_CONNECTIONS_OUTGOING_REQUESTS:
			klass = ContactListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 2);
			break;
		case BMSECTION_FAVORITIES_PEOPLE:
			klass = AttendeeListActivity.class;
			break;
		case BMSECTION_FAVORITIES_EXHIBITORS:
			klass = ExhibitorListActivity.class;
			break;
		case BMSECTION_ACTIVITIES_MY_SCAN_RESULT:
			klass = CapturedDataListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.title", I18nUtil.getStr(this, R.string.txt_MyScanResult));
			break;
		case BMSECTION_NOTES_SESSION:
			klass = MyNotesListActivity.class;
			// MyNotesListActivity is told the note kind by type: 1 session, 2 people, 3 exhibitor,
			// 4 presentation, matching the four notes rows.
			intent.putExtra("com.solnovik.confpal.c.activity.type", 1);
			break;
		case BMSECTION_NOTES_PEOPLE:
			klass = MyNotesListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.type", 2);
			break;
		case BMSECTION_NOTES_EXHIBITOR:
			klass = MyNotesListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.type", 3);
			break;
		case BMSECTION_NOTES_PRESENTATION:
			klass = MyNotesListActivity.class;
			intent.putExtra("com.solnovik.confpal.c.activity.type", 4);
			break;
		default:
			break;
		}

		// Reached for unhandled codes, including any code that matches no case; nothing is
		// started.
		if(klass == null) {
			return;
		}
		intent.setClass(MyActivity.this, klass);
		MyActivity.this.startActivity(intent);
	}

	/**
	 * When either slideDownloadNeedLogin or appRequireLogin is set, the user must be logged in.
	 * Download control 9 must also be off, and at least one downloadable presentation must exist.
	 * For example, with slideDownloadNeedLogin true and user id 0, the result is false whatever
	 * presentations are stored.
	 */
	private boolean showDownloadableSlides() {
		boolean ret = false;
		final boolean needLogin = Configuration.findBoolConfigByKey("slideDownloadNeedLogin");
		if(needLogin || Configuration.findBoolConfigByKey("appRequireLogin")) {
			if(user.getId() > 0) {
				if(!Configuration.hasDownloadControll(9)) {
					if(Configuration.loadAllDownloadablePresentations(null, null).size() > 0) {
						ret = true;
					}
				}
			}
		} else {
			if(!Configuration.hasDownloadControll(9)) {
				if(Configuration.loadAllDownloadablePresentations(null, null).size() > 0) {
					ret = true;
				}
			}

		}
		return ret;
	}

	/**
	 * Same login and non-empty presentation checks as showDownloadableSlides, but without the
	 * download-control test. Slides can therefore show here while the all-downloadable row stays
	 * hidden.
	 */
	private boolean showMyDownloadedSlides() {
		boolean ret = false;
		final boolean needLogin = Configuration.findBoolConfigByKey("slideDownloadNeedLogin");
		if(needLogin || Configuration.findBoolConfigByKey("appRequireLogin")) {
			if(user.getId() > 0) {
				if(Configuration.loadAllDownloadablePresentations(null, null).size() > 0) {
					ret = true;
				}
			}
		} else {
			if(Configuration.loadAllDownloadablePresentations(null, null).size() > 0) {
				ret = true;
			}
		}
		return ret;
	}

    /**
     * Inner adapter that reads the enclosing datas field directly instead of keeping its own copy;
     * only the list's size is passed to the base class.
     */
    public class HomeTocLVAdapter extends MyBaseAdapter {
        
        public HomeTocLVAdapter(Context context, List<BaseModel> list) {
            super(context, list.size(), "MyT");

            // Cached views are turned off in the base adapter. Separator rows hide the regular
            // layout and darken the background, so a reused view could otherwise carry that state
            // into a normal row.
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            // The row view is inflated with no parent, so every row, separators included, uses the
            // same layout and is adjusted in fillDataToView.
            return inflater.inflate(R.layout.listview_item_withpic_no_badge, null);
        }

        @Override
        protected void fillDataToView(View view, int position) {
            // Sets the row text, then chooses the left icon by section. For separators it instead
            // hides the regular item layout and shows the separator text on a dark background.
            BaseModel m = datas.get(position);
            TextView tv = (TextView) view.findViewById(R.id.homeNameTV);
            tv.setText(m.getBmText());
            ImageView iv = (ImageView) view.findViewById(R.id.listItemLeftIV);
            final int resId;

            // Icon names from config override the built-in drawables for some rows. A null name
            // keeps the default, and a present name is turned into a resource id by
            // getResIdByName.
            String exhibitorsIconName = Configuration.findStringConfigByKey("newExhibitorsTabIcon");
            String auditoriumIconName = Configuration.findStringConfigByKey("newProgramTabIcon");
            String attendeeIconName = Configuration.findStringConfigByKey("newAttendeesTabIcon");

            // TODO use an enum for section constants
            switch(m.getBmSection()) {
            case Constants.TYPE_SEPERATOR_BMSECTION:
                // separator row
                TextView tvs = (TextView) view.findViewById(R.id.separatorTV);
                LinearLayout llwpbn = (LinearLayout) view.findViewById(R.id.regularListItemWithPicLL);
                llwpbn.setVisibility(View.GONE);
                tvs.setText(m.getBmText());
                tvs.setVisibility(View.VISIBLE);
                view.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                break;

            case BMSECTION_ACTIVITIES_SCHEDULE:
                iv.setImageResource(R.drawable.my_schedule);
                break;

            case BMSECTION_ACTIVITIES_SESSION_RESERVATION:
                iv.setImageResource(R.drawable.agenda_schedule_program_over);
                break;

            case BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS:
                iv.setImageResource(R.drawable.my_checked_in_sessions);
                break;

            // Both meeting rows share one icon; only the intent extra in onClickItem tells them
            // apart.
            case BMSECTION_ACTIVITIES_MEETINGS:
            case BMSECTION_ACTIVITIES_TEAMS_MEETINGS:
                iv.setImageResource(R.drawable.my_meetings);
                break;

            case BMSECTION_ACTIVITIES_MY_DOWNLOADED_SLIDES:
                iv.setImageResource(R.drawable.my_downloadable_materials);
                break;

            case BMSECTION_ACTIVITIES_ALL_DOWNLOADABLE_SLIDES:
                iv.setImageResource(R.drawable.all_downloadable_materials);
                break;

            case BMSECTION_MY_SETTINGS:
                iv.setImageResource(R.drawable.settings);
                break;

            case BMSECTION_CONNECTIONS_CONTACTS:
                iv.setImageResource(R.drawable.my_contacts);
                break;
            case BMSECTION_CONNECTIONS_INCOMING_REQUESTS:
                iv.setImageResource(R.drawable.incoming_connection_requests);
                break;
            case BMSECTION_CONNECTIONS_OUTGOING_REQUESTS:
                iv.setImageResource(R.drawable.outgoing_connection_requests);
                break;
            case BMSECTION_FAVORITIES_SESSIONS:
                iv.setImageResource(R.drawable.session);
                break;
            case BMSECTION_FAVORITIES_PEOPLE:
                iv.setImageResource(R.drawable.my_favorites);
                break;
            case BMSECTION_FAVORITIES_EXHIBITORS:
                // Exhibitor favorites reuse the exhibitors tab icon when one is configured;
                // exhibitor notes below do the same with a different default.
                if(exhibitorsIconName != null) {
                    resId = getResIdByName(exhibitorsIconName);
                    iv.setImageResource(resId);
                } else {
                    iv.setImageResource(R.drawable.my_favorites);
                }
                break;
            case BMSECTION_ACTIVITIES_MY_SCAN_RESULT:
                iv.setImageResource(R.drawable.qr_scanner);
                break;
            case BMSECTION_NOTES_SESSION:
                // Session notes and presentation notes both take the program tab icon when
                // configured and share the same default drawable.
                if(auditoriumIconName != null) {
                    resId = getResIdByName(auditoriumIconName);
                    iv.setImageResource(resId);
                } else {
                    iv.setImageResource(R.drawable.my_session_notes);
                }
                break;
            case BMSECTION_NOTES_PEOPLE:
                if(attendeeIconName != null) {
                    resId = getResIdByName(attendeeIconName);
                    iv.setImageResource(resId);
                } else {
                    iv.setImageResource(R.drawable.my_people_notes);
                }
                break;
            case BMSECTION_NOTES_EXHIBITOR:
                if(exhibitorsIconName != null) {
                    resId = getResIdByName(exhibitorsIconName);
                    iv.setImageResource(resId);
                } else {
                    iv.setImageResource(R.drawable.my_sponsor_notes);
                }
                break;
            case BMSECTION_NOTES_PRESENTATION:
                if(auditoriumIconName != null) {
                    resId = getResIdByName(auditoriumIconName);
                    iv.setImageResource(resId);
                } else {
                    iv.setImageResource(R.drawable.my_session_notes);
                }
                break;
            default:
                break;
            }
        }

        /**
         * No per-row customization beyond fillDataToView.
         */
        @Override
        protected void customView(View view, int position) {
        }
    }

	/**
	 * Sends the locally unsent favorite sessions to the server. On success it stores the server's
	 * list and opens the checked-in sessions screen with the intent from onClickItem, which
	 * already holds the title and My marker. On failure it only logs, so the tap has no visible
	 * effect.
	 */
	public void syncFavoriteSessions(Intent intent) {
		// Serializes the unsent favorites as JSON under the "favorites" key, keeping the id and
		// sent fields.
		String content = JSONUtil.getStringFromList(DataLoader.loadUnsentFavoriteSessions(), "favorites",
				new String[] {"id", "sent"});

		try {
			// Encoded because the JSON is placed in the URL query string. UTF-8 must be supported
			// on every Java platform, so the catch path is not expected to run.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The user id, conference id and encoded data are appended to the sync prefix as query
		// text; no request body is set on the POST.
		final String url = Constants.URL_PREFIX_SYNC_FAVOSESSION + user.getId()
				+ "&confid=" + conference.getId() + "&data=" + content;
		final String fullurl = VolleyUtil.getUrl(url);

		StringRequest sendContactReq = new StringRequest(Request.Method.POST, fullurl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// Parses the response into favorite sessions and saves them before the list
				// activity opens. This ensures the opened screen reads the synced data.
				FavoriteSessionWS fsws = new FavoriteSessionWS(response);
				DataLoader.saveFavoriteSessions(fsws.getList());
				intent.putExtra("com.solnovik.confpal.c.activity.mysession.titleresourceid", R.string.txt_MyCheckedInSessions);
				intent.putExtra("com.solnovik.confpal.c.activity.mysession.interestflag", Constants.checkinForSessionInterestsFlag);
				intent.setClass(MyActivity.this, MySessionActivity.class);
				MyActivity.this.startActivity(intent);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(LOG_PREFIX_CONFPAL, "syncFavoriteSession: " + error.getLocalizedMessage());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {	
				return VolleyUtil.getHeaders();
			}
		};

		// Uses the app's socket timeout with Volley's default retry count and backoff multiplier.
		sendContactReq.setRetryPolicy(new DefaultRetryPolicy(
				Constants.MY_SOCKET_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Access the RequestQueue through your singleton class.
		VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(sendContactReq);

	}
}
