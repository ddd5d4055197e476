/*
 * Keeps the local conference store in step with the server over Volley. sload fetches the
 * conference list, picks the current conference, sends what is stored unsent and asks whether the
 * data changed. Only then does it start sloadCurrentConferenceData, which fires one load per data
 * set and lets a Batch gather their answers. Every request goes through sendRequest or sendBytes,
 * which add the shared headers and retry policy, and most lists are parsed by GenericWS and stored
 * through saveList by their timestamp id. Smaller methods serve chat, questions, reservations,
 * profiles and favorites, and images and files are cached under Configuration.DATA_ROOT_PATH.
 */
package com.solnovik.confpal.c;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.ExhibitorCategory;
import com.solnovik.confpal.c.model.ExhibitorStaff;
import com.solnovik.confpal.c.model.FavoriteExhibitor;
import com.solnovik.confpal.c.model.FavoritePeople;
import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.model.GroupPermission;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Msg;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.ScoreType;
import com.solnovik.confpal.c.model.ScoreValue;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SessionCategory;
import com.solnovik.confpal.c.model.SessionReservation;
import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.UserActivityLog;
import com.solnovik.confpal.c.model.UserLog;
import com.solnovik.confpal.c.model.ws.AckWS;
import com.solnovik.confpal.c.model.ws.ChatWS;
import com.solnovik.confpal.c.model.ws.ConferenceWS;
import com.solnovik.confpal.c.model.ws.DataStatusWS;
import com.solnovik.confpal.c.model.ws.ExceptionWS;
import com.solnovik.confpal.c.model.ws.GenericWS;
import com.solnovik.confpal.c.model.ws.ImageWS;
import com.solnovik.confpal.c.model.ws.ProfilePhotoWS;
import com.solnovik.confpal.c.model.ws.ScorecardWS;
import com.solnovik.confpal.c.model.ws.UserOneWS;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;
import com.solnovik.confpal.c.util.ZoomableNetworkImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the conference data from the server into Configuration, sends what Configuration keeps
 * unsent, and fetches images and files into the local data folder. Every reply is handled on the
 * main thread, where Volley delivers it.
 */
public class DataLoader {

	/**
	 * Tag for every log line this class writes.
	 */
	public static final String LOG_PREFIX_CONFPAL = "DataLoader";

	/**
	 * Loads the app's conferences, refreshes the current one's data when the server reports
	 * changes, and sends the stored logs, captures and scorecards. The listener gets the current
	 * conference, or null when the server has none or its data could not be loaded.
	 */
	public static void sload(int edition, final Response.Listener<Conference> listener,
		final Response.ErrorListener errorListener) {

		// The form body names the asking app, edition, platform, container and protocol version;
		// the app value comes from the device info map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("app", BaseActivity.getDeviceInfoMap().get("app"));
		params.put("edition", "" + edition);
		params.put("platform", "" + Constants.PLATFORM_ANDROID_CODE);
		params.put("containerid", "" + ConfForApp.containerAppId);
		params.put("v", ConfForApp.protocalVersion);

		// Posted to a fixed URL with the form built above; the reply is handled on the main
		// thread, as are all replies below.
		sendRequest(Request.Method.POST, Constants.URL_PREFIX_CONFERENCE, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The reply is read twice: ConferenceWS yields the fallback conference, used when
				// the local one is not listed, and the "conferences" array under the response root
				// yields the whole list. Either one missing gives the listener null and stops
				// here.
				Conference serverConf = new ConferenceWS(response).getConf();
				JSONObject json = JSONUtil.getJSONObject(response);
				List<Conference> confs = new GenericWS<Conference>(json == null ? null : json.optJSONObject(Constants.keyRootResp),
					"conferences", Conference.class).getList();
				if (serverConf == null || confs == null) {
					listener.onResponse(null);
					return;
				}

				// With no conference stored yet, none of them counts as new.
				boolean firstLoad = Configuration.findAllConferences().isEmpty();
				// Each start date is parsed into its short form before saving, so stored rows
				// carry both the raw and the parsed date.
				for (Conference conf : confs) {
					conf.setFromDateDate(TimeUtil.getDateShort(conf.getFromDate()));
				}
				// Saved before firstLoad is acted on, so markAllConferencesOld also covers the
				// rows just written.
				Configuration.saveConferences(confs);
				if (firstLoad) {
					Configuration.markAllConferencesOld();
				}

				// The locally chosen conference stays current while the server still lists it.
				Conference current = Configuration.findCurrentConference();
				// Ids are compared, so a conference whose other fields changed on the server still
				// counts as the same one, and target becomes the server's fresh copy.
				Conference target = null;
				for (Conference conf : confs) {
					if (current != null && conf.getId() == current.getId()) {
						target = conf;
					}
				}
				// switched is true both on the first run, when no conference is current, and when
				// the current one has vanished from the server's list.
				final boolean switched = (target == null);
				if (switched) {
					if (current != null) {
						// The stored conference is gone from the server: its data goes with it.
						Configuration.cleanConferenceData(false);
					}
					// The fallback comes from ConferenceWS rather than the list, so its date is
					// parsed here too before it is made current.
					target = serverConf;
					target.setFromDateDate(TimeUtil.getDateShort(target.getFromDate()));
					Configuration.makeConferenceCurrent(target.getId());
				}

				// Unsent logs, captures and scorecards go out before the status check, under the
				// conference that is current from now on.
				sendUnsentData(target.getId());

				final Conference conf = target;
				// Single-cell arrays let the anonymous listener set the flag and reach the
				// DataStatusWS object that is built in the same statement as the listener.
				final boolean[] answered = new boolean[] { false };
				final DataStatusWS[] dataStatus = new DataStatusWS[1];
				dataStatus[0] = new DataStatusWS(Constants.URL_PREFIX_DATASTATUS + conf.getId(), new Response.Listener<Integer>() {
					@Override
					public void onResponse(Integer changes) {
						// Only the first call counts.
						if (answered[0]) {
							return;
						}
						answered[0] = true;

						// Nothing changed and the conference is the same, so the stored data is
						// kept and no set is reloaded. With changes 3 and switched false the sets
						// are reloaded with their stored timestamps; with changes 0 and switched
						// true everything is still loaded, because the conference is new here.
						if (changes == 0 && !switched) {
							listener.onResponse(conf);
							return;
						}
						// switched becomes forceLoad 1, so a newly chosen conference gets full
						// sets, while the same conference keeps its stored timestamps.
						sloadCurrentConferenceData(conf, conf.getCid(), conf.getDataVersion(), switched ? 1 : 0,
							new Response.Listener<Conference>() {
								@Override
								public void onResponse(Conference loaded) {
									if (loaded != null) {
										// The status sync time moves only after a successful load,
										// so a failed or unreadable load leaves it where it was.
										dataStatus[0].updateSyncTimeStamp();
									}
									listener.onResponse(loaded);
								}
							}, errorListener);
					}
				}, errorListener);
			}
		}, errorListener);
	}

	/**
	 * Loads every data set of conf. forceLoad 1 sends empty timestamps, so full sets come back.
	 * When all sets have answered, conf is made current and passed on; a set that could not be
	 * read gives null, and a network error goes to the error listener.
	 */
	public static void sloadCurrentConferenceData(Conference conf, String cid, int dataVersion, int forceLoad,
		Response.Listener<Conference> listener, Response.ErrorListener errorListener) {

		// One Batch gathers all loads of this call; each onList call below raises its pending
		// count, so the listener fires only after the last load has answered.
		final Batch batch = new Batch(conf, listener, errorListener);
		final boolean force = (forceLoad == 1);
		int confId = conf.getId();

		// The 28 loadConfSet calls, the configs and the survey indicators make 30 loads. When this
		// runs inside a reply, as it does from sload, all 30 are registered before the first
		// answer can be delivered, so Batch.pending reaches 30 before it starts counting down.
		loadConfigs(confId, force, batch);
		loadConfSet(Constants.URL_PREFIX_TOC + confId, "tocs", TOC.class, Constants.TS_ID_TOC, force, batch);
		loadConfSet(Constants.URL_PREFIX_MISCITEMS + confId, "miscitems", MiscItem.class, Constants.TS_ID_MISCITEMS, force, batch);
		loadConfSet(Constants.URL_PREFIX_USER + confId, "users", User.class, Constants.TS_ID_USER, force, batch);
		loadConfSet(Constants.URL_PREFIX_ATTENDEES + confId, "attendees", Attendee.class, Constants.TS_ID_ATTENDEE, force, batch);
		loadConfSet(Constants.URL_PREFIX_EXHIBITORS + confId, "exhibitors", Exhibitor.class, Constants.TS_ID_EXIBITOR, force, batch);
		loadConfSet(Constants.URL_PREFIX_SESSION + confId, "sessions", Session.class, Constants.TS_ID_SESSION, force, batch);
		loadConfSet(Constants.URL_PREFIX_PRESENTATION + confId, "presentations", Presentation.class, Constants.TS_ID_PRESENTATION, force, batch);
		loadConfSet(Constants.URL_PREFIX_TALK + confId, "talks", Talk.class, Constants.TS_ID_TALK, force, batch);
		loadConfSet(Constants.URL_PREFIX_TRACK + confId, "tracks", TrackType.class, Constants.TS_ID_TRACK, force, batch);
		loadConfSet(Constants.URL_PREFIX_CATEGORIES + confId, "categories", Category.class, Constants.TS_ID_CATEGORIES, force, batch);
		loadConfSet(Constants.URL_PREFIX_CATEGORYTYPES + confId, "categorytypes", CategoryType.class, Constants.TS_ID_CATEGORYTYPES, force, batch);
		loadConfSet(Constants.URL_PREFIX_EXHICATEGORY + confId, "exhicategories", ExhibitorCategory.class, Constants.TS_ID_EXHICATEGORY, force, batch);
		loadConfSet(Constants.URL_PREFIX_SESSIONCATEGORY + confId, "sessioncategories", SessionCategory.class, Constants.TS_ID_SESSIONCATEGORY, force, batch);
		loadConfSet(Constants.URL_PREFIX_LOCATION + confId, "locations", Location.class, Constants.TS_ID_LOCATION, force, batch);
		loadConfSet(Constants.URL_PREFIX_FLOORMAPS + confId, "floormaps", FloorMap.class, Constants.TS_ID_FLOORMAPS, force, batch);
		loadConfSet(Constants.URL_PREFIX_ADVERTISEMENT + confId, "ads", Advertisement.class, Constants.TS_ID_ADVERTISEMENT, force, batch);
		loadConfSet(Constants.URL_PREFIX_INFODESKS + confId, "infodesks", InfoDesk.class, Constants.TS_ID_INFODESKS, force, batch);
		loadConfSet(Constants.URL_PREFIX_INFOQNAS + confId, "infoqnas", InfoQna.class, Constants.TS_ID_INFOQNAS, force, batch);
		loadConfSet(Constants.URL_PREFIX_ATTENDEE_BADGES + confId, "badges", Badges.class, Constants.TS_ID_ATTENDEE_BADGES, force, batch);
		loadConfSet(Constants.URL_PREFIX_LOAD_SURVEYS + confId, "surveys", Survey.class, Constants.TS_ID_SURVEY_MAPPING, force, batch);
		loadConfSet(Constants.URL_PREFIX_PRODUCTS + confId, "products", Product.class, Constants.TS_ID_PRODUCTS, force, batch);
		loadConfSet(Constants.URL_PREFIX_EXHIBITOR_STAFFS + confId, "staffs", ExhibitorStaff.class, Constants.TS_ID_EXHIBITOR_STAFFS, force, batch);
		loadConfSet(Constants.URL_PREFIX_GROUPS + confId, "groups", Group.class, Constants.TS_ID_GROUPS, force, batch);
		// The group member URL takes the conference id as a named parameter, while the other
		// prefixes get the bare id appended.
		loadConfSet(Constants.URL_PREFIX_GROUP_MEMBER + "confid=" + confId, "members", GroupMember.class, Constants.TS_ID_GROUP_MEMBER, force, batch);
		loadConfSet(Constants.URL_PREFIX_GROUP_PERMISSIONS + confId, "permissions", GroupPermission.class, Constants.TS_ID_GROUP_PERMISSIONS, force, batch);
		loadConfSet(Constants.URL_PREFIX_SCORE_TYPES + confId, "scoretypes", ScoreType.class, Constants.TS_ID_SCORE_TYPES, force, batch);
		loadConfSet(Constants.URL_PREFIX_LOAD_SESSION_RESERVATIONS + confId, "sessionreservations", SessionReservation.class,
			Constants.TS_ID_SESSION_RESERVATION, force, batch);
		loadConfSet(Constants.URL_PREFIX_ANNOUNCEMENTS + confId, "announcements", Announcement.class, Constants.TS_ID_ANNOUNCEMENTS, force, batch);

		// The indicators carry their choices as a nested array.
		if (force) {
			// Survey indicators skip loadConfSet because they need the per-bean hook, so their
			// timestamp is cleared here when forcing.
			clearTimestamp(Constants.TS_ID_SURVEYS);
		}
		// The object is built only for its effect: it issues the load and answers through the
		// Batch listeners, and the overridden hook runs once per indicator with that indicator's
		// JSON.
		new GenericWS<SurveyIndicator>(Constants.URL_PREFIX_SURVEYS + confId, "indicators", SurveyIndicator.class,
			Constants.TS_ID_SURVEYS, batch.onList(Constants.TS_ID_SURVEYS), batch.onError()) {
			@Override
			protected void postProcessOneBean(JSONObject objJson, SurveyIndicator bean) {
				// Choices are parsed from the indicator's own object, so each indicator is stored
				// together with its choices.
				bean.setChoices(new GenericWS<SurveyIndicatorChoice>(objJson, "choices", SurveyIndicatorChoice.class).getList());
			}
		};
	}

	/**
	 * Loads announcements outside the full reload; both listeners are optional, as in loadSet.
	 */
	public static void sloadAnnouncements(int confId, Response.Listener<List> listener, Response.ErrorListener errorListener) {
		loadSet(Constants.URL_PREFIX_ANNOUNCEMENTS + confId, "announcements", Announcement.class, Constants.TS_ID_ANNOUNCEMENTS,
			listener, errorListener);
	}

	/**
	 * Connection requests and contacts are scoped by user and by the current conference id from
	 * BaseActivity, which is 0 when none is set.
	 */
	public static void sloadConnRequest(int userId, Response.Listener<List> listener, Response.ErrorListener errorListener) {
		loadSet(Constants.URL_PREFIX_CONN_REQUESTS + userId + "&confid=" + getConfId(), "connrequests", ConnRequest.class,
			Constants.TS_ID_CONN_REQUESTS, listener, errorListener);
	}

	public static void sloadContact(int userId, Response.Listener<List> listener, Response.ErrorListener errorListener) {
		loadSet(Constants.URL_PREFIX_CONTACTS + userId + "&confid=" + getConfId(), "contacts", Contact.class,
			Constants.TS_ID_CONTACTS, listener, errorListener);
	}

	/**
	 * Loads the user's chat groups with their members. The unread counts must always be fresh, so
	 * no timestamp is sent.
	 */
	public static void sloadChatGroups(int userId, final Response.Listener<List> listener, Response.ErrorListener errorListener) {
		// The URL carries no timestamp, so the whole list comes back each time. Members are saved
		// only when the groups list was read, and the listener, if any, gets the groups or null.
		sendRequest(Request.Method.POST, Constants.URL_PREFIX_GET_CHAT_GROUPS + getConfId() + "&userid=" + userId, null,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject json = getResponseJson(response);
					List<Group> groups = new GenericWS<Group>(json, "groups", Group.class).getList();
					if (groups != null) {
						Configuration.saveGroups(groups);
						Configuration.saveGroupMembers(new GenericWS<GroupMember>(json, "members", GroupMember.class).getList());
					}
					if (listener != null) {
						listener.onResponse(groups);
					}
				}
			}, errorListener);
	}

	/**
	 * The listener always gets a user; a reply without one goes to the error listener.
	 */
	public static void sloadOneUser(Attendee attendee, final Response.Listener<User> listener,
		final Response.ErrorListener errorListener) {
		// The user id comes from the attendee and the conference id from BaseActivity.
		sendRequest(Request.Method.POST, Constants.URL_PREFIX_USER_ONE + attendee.getUserId() + "&confid=" + getConfId(), null,
			oneUserReply(listener, errorListener), errorListener);
	}

	public static void sCreateOneOnOneChat(int userId, int otherUserId, final Response.Listener<Group> listener,
		Response.ErrorListener errorListener) {
		sendRequest(Request.Method.POST, Constants.URL_PREFIX_CREATE_ONE_2_ONE_CHAT + getConfId() + "&userid=" + userId
			+ "&touserid=" + otherUserId, null, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// A reply without a group stores nothing and passes null to the listener
					// instead of an error.
					ChatWS chatWS = new ChatWS(response);
					Group group = chatWS.getGroup();
					if (group != null) {
						Configuration.saveGroups(Collections.singletonList(group));
						Configuration.saveGroupMembers(chatWS.getGroupMembers());
					}
					listener.onResponse(group);
				}
			}, errorListener);
	}

	public static void sloadShakers(int confId, int userId, double longitude, double latitude,
		Response.Listener<List> listener, Response.ErrorListener errorListener) {
		// Coordinates go into the query as Java prints doubles, for example 12.5 and -3.25.
		loadSet(Constants.URL_PREFIX_SHAKERS + confId + "&userid=" + userId + "&longitude=" + longitude + "&latitude=" + latitude,
			"shakers", Shaker.class, Constants.TS_ID_NO_NEED, listener, errorListener);
	}

	/**
	 * actionQuery, when given, is applied by the server before it lists the slot's reservations.
	 */
	public static void sloadReservations(int slotId, String actionQuery, final Response.Listener<List> listener,
		final Response.ErrorListener errorListener) {
		// This prefix gets its own "?", so the conference and slot ids start the query.
		String url = Constants.URL_PREFIX_LOAD_RESERVATIONS + "?confid=" + getConfId() + "&slotid=" + slotId;
		if (actionQuery != null) {
			// actionQuery is appended after "&" as is, so it must already be in key=value form and
			// URL-encoded.
			url = url + "&" + actionQuery;
		}
		new GenericWS<Reservation>(url, "reservations", Reservation.class, Constants.TS_ID_NO_NEED, listener, errorListener) {
			@Override
			protected void postProcessOneBean(JSONObject objJson, Reservation bean) {
				// An attendee embedded in the reply wins; without one, the locally stored attendee
				// with the reservation's user id is used, which is null when that attendee is not
				// stored.
				JSONObject attendeeJson = objJson.optJSONObject("attendee");
				if (attendeeJson == null) {
					bean.setAttendee(Configuration.findAttendeeByUserId(bean.getUserId()));
					return;
				}
				// The embedded fields are copied onto a new Attendee by reflection; if that
				// throws, the error is logged and the reservation keeps no attendee.
				try {
					Attendee attendee = new Attendee();
					JSONUtil.setMethodsValue(attendee, attendeeJson);
					bean.setAttendee(attendee);
				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, "reservation attendee: " + e.getLocalizedMessage());
				}
			}
		};
	}

	public static void sloadTopScoreValues(final int scoreTypeId, final Response.Listener<List> listener,
		Response.ErrorListener errorListener) {
		// The list is saved under scoreTypeId; a null list is passed on unsaved, and listener must
		// not be null.
		new GenericWS<ScoreValue>(Constants.URL_PREFIX_TOP_SCORES + scoreTypeId + "&confid=" + getConfId(), "scores",
			ScoreValue.class, Constants.TS_ID_NO_NEED, new Response.Listener<List>() {
				@Override
				public void onResponse(List list) {
					if (list != null) {
						Configuration.saveScoreValues(scoreTypeId, list);
					}
					listener.onResponse(list);
				}
			}, errorListener);
	}

	public static void sloadMyScores(int confId, int userId, Response.Listener<List> listener, Response.ErrorListener errorListener) {
		loadSet(Constants.URL_PREFIX_USER_SCORES + confId + "&userid=" + userId, "scores", ScoreValue.class,
			Constants.TS_ID_NO_NEED, listener, errorListener);
	}

	/**
	 * The listener gets the session's stored questions after the server's copy is saved, never
	 * null; a reply that cannot be read goes to the error listener.
	 */
	public static void sSendQuestion(int confId, final int userId, final int sessionId, String body,
		final Response.Listener<List> listener, final Response.ErrorListener errorListener) {
		// The question text goes in the form body rather than the URL, so it needs no encoding
		// here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("body", body);
		sendRequest(Request.Method.POST, Constants.URL_PREFIX_SEND_QUESTION + confId + "&userid=" + userId
			+ "&sessionid=" + sessionId, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The server's questions are saved first, then the listener gets the local
					// list for this session and user, so it sees what the store holds after the
					// merge.
					List<Question> questions = new GenericWS<Question>(getResponseJson(response), "questions", Question.class).getList();
					if (questions == null) {
						errorListener.onErrorResponse(new VolleyError("No questions in reply"));
						return;
					}
					Configuration.saveQuestions(questions);
					listener.onResponse(Configuration.loadQuestionsForSession(sessionId, userId));
				}
			}, errorListener);
	}

	/**
	 * Returns once the session's questions are stored (or failed, at most 30 s), as the question
	 * board's timer thread reads them right after; so it must not run on the main thread.
	 */
	public static void sLoadQuestions(int confId, int sessionId) {
		// Whichever listener runs, success or error, releases the latch, so the wait ends early in
		// both cases. Replies are delivered on the main thread, so waiting there would block the
		// very delivery that releases the latch, and every call would cost the full 30 s.
		final CountDownLatch done = new CountDownLatch(1);
		new GenericWS<Question>(Constants.URL_PREFIX_LOAD_QUESTIONS + confId + "&sessionid=" + sessionId, "questions",
			Question.class, Constants.TS_ID_NO_NEED, new Response.Listener<List>() {
				@Override
				public void onResponse(List list) {
					if (list != null) {
						Configuration.saveQuestions(list);
					}
					done.countDown();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(LOG_PREFIX_CONFPAL, "sLoadQuestions: " + error.getLocalizedMessage());
					done.countDown();
				}
			});
		try {
			// The result of await is ignored: after a timeout the method returns as if done, and
			// the caller reads whatever the store holds.
			done.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the calling thread can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * prefValue is the attendee's whole directoryOptout word. It is kept locally at once and sent
	 * without waiting for the reply.
	 */
	public static void sSendUserPreference(int confId, int attendeeId, int userId, int prefValue) {
		// Saving before sending keeps the local value even if the request fails; with a null error
		// listener a failure is only logged by sendRequest.
		Configuration.saveAttendeeSettings(attendeeId, prefValue);
		sendRequest(Request.Method.POST, Constants.URL_PREFIX_ATTENDEE + confId + "&attendeeid=" + attendeeId + "&userid=" + userId
			+ "&settings=" + prefValue + "&v=" + ConfForApp.protocalVersion, null, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(LOG_PREFIX_CONFPAL, "sSendUserPreference: " + response);
				}
			}, null);
	}

	/**
	 * Passes the local path of the presentation's slide file, downloading it first when missing,
	 * or null when there is no file.
	 */
	public static void sgetSlidePath(final Presentation p, int sessionId, final Response.Listener<String> listener,
		Response.ErrorListener errorListener) {
		// An attachment id of 0 or less means there is no slide file.
		if (p.getAttachmentlistId() <= 0) {
			listener.onResponse(null);
			return;
		}
		// The file name depends only on the attachment id, e.g. id 42 gives slide_42.pdf in the
		// data folder, so presentations sharing an attachment share one file.
		final String path = Configuration.DATA_ROOT_PATH + File.separator + "slide_" + p.getAttachmentlistId() + ".pdf";
		File file = new File(path);
		// An empty file counts as missing and is downloaded again.
		if (file.exists() && file.length() > 0) {
			listener.onResponse(path);
			return;
		}
		String url = Constants.URL_PREFIX_FILE_SLIDES + getConfId() + "&id=" + p.getAttachmentlistId() + "&sessionid=" + sessionId
			+ "&userid=" + getUserId();
		download(url, path, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					// Seconds since the epoch, cast to int, are set on both the in-memory
					// presentation and its stored row.
					int now = (int) (System.currentTimeMillis() / 1000);
					p.setTimestamp(now);
					Configuration.markPresentationDownloaded(p.getId(), now);
				}
				listener.onResponse(response);
			}
		});
	}

	/**
	 * filePath may be relative to the data folder; url may be a bare document name of the
	 * conference's data folder. The listener gets the saved path, or null on any failure.
	 */
	public static void sgetFileFromUrl(String filePath, String url, Response.Listener<String> listener) {
		String path = filePath;
		// A relative path such as docs/guide.pdf becomes DATA_ROOT_PATH/docs/guide.pdf; an
		// absolute path is used as is.
		if (!new File(path).isAbsolute()) {
			path = Configuration.DATA_ROOT_PATH + File.separator + filePath;
		}
		String fileUrl = url;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			fileUrl = Constants.getURL_PREFIX_DATA() + url + ".pdf";
		}
		download(fileUrl, path, listener);
	}

	/**
	 * The three favorite kinds are sent as separate requests, and none waits for another.
	 */
	public static void syncFavorites(int userId) {
		syncFavoriteSessions(userId);
		syncFavoriteExhibitor(userId);
		syncFavoritePeople(userId);
	}

	public static void syncFavoriteSessions(int userId) {
		syncList(Constants.URL_PREFIX_SYNC_FAVOSESSION + userId, Configuration.loadUnsentFavoriteSessions(), "favorites",
			FavoriteSession.class, Constants.TS_ID_SYNC_FAVOSESSION);
	}

	public static void syncFavoriteExhibitor(int userId) {
		syncList(Constants.URL_PREFIX_SYNC_FAVOEXHIBITOR + userId, Configuration.loadUnsentFavoriteExhibitors(), "favorites",
			FavoriteExhibitor.class, Constants.TS_ID_SYNC_FAVOEXHIBITOR);
	}

	public static void syncFavoritePeople(int userId) {
		syncList(Constants.URL_PREFIX_SYNC_FAVOPEOPLE + userId, Configuration.loadUnsentFavoritePeople(), "favorites",
			FavoritePeople.class, Constants.TS_ID_SYNC_FAVOPEOPLE);
	}

	/**
	 * Note types: 1 people, 2 session, 3 exhibitor, 4 presentation.
	 */
	public static void syncNotes(int userId) {
		// Each note type is its own request, sent without waiting for the previous one.
		for (int type = 1; type <= 4; type++) {
			syncNote(type, userId);
		}
	}

	public static void syncNotePeople(int userId) {
		syncNote(Constants.NOTE_TYPE_OBJ_PEOPLE, userId);
	}

	public static void syncNoteSession(int userId) {
		syncNote(Constants.NOTE_TYPE_OBJ_SESSION, userId);
	}

	public static void syncNoteExhibitor(int userId) {
		syncNote(Constants.NOTE_TYPE_OBJ_EXHIBIT, userId);
	}

	/** Scorecard sends in flight, and whether answers changed while they were. */
	private static int scorecardsInFlight = 0;
	/**
	 * scorecardsChanged stays true from the first call made during sends until the in-flight count
	 * returns to 0.
	 */
	private static boolean scorecardsChanged = false;

	/**
	 * Sends each unsent scorecard with its answers; a scorecard is marked sent once the server
	 * has stored it. Every answer the survey page saves calls this, so a call made while sends are
	 * in flight waits for them and sends again: replies arriving out of order can't leave an older
	 * copy on the server, or mark a newer one sent.
	 */
	public static void sendScorecards(final String deviceId) {
		// A call made while sends are in flight only records that answers changed; the resend
		// itself happens in scorecardSent once the count is back to 0.
		if (scorecardsInFlight > 0) {
			scorecardsChanged = true;
			return;
		}
		// Each unsent scorecard is posted separately, and the count rises once per request
		// actually queued.
		for (final Scorecard sc : Configuration.loadUnsentScorecards()) {
			Map<String, String> params = new HashMap<String, String>();
			// A scorecard whose own conference id is 0 or less is sent under the current
			// conference.
			params.put("confid", "" + (sc.getConfId() > 0 ? sc.getConfId() : getConfId()));
			params.put("surveyid", "" + sc.getSurveyId());
			params.put("userid", "" + sc.getUserId());
			params.put("objectid", "" + sc.getObjectId());
			params.put("objtype", "" + sc.getObjectType());
			params.put("deviceid", deviceId);
			try {
				// Answers are serialized without their id and scorecardId fields, then the comment
				// and objectScopeId are added to the same JSON object; a null comment is sent as
				// an empty string.
				List<ScorecardAnswer> answers = sc.getAnswers() == null ? Collections.<ScorecardAnswer>emptyList()
					: Arrays.asList(sc.getAnswers());
				JSONObject data = new JSONObject(JSONUtil.getStringFromList(answers, "answers", new String[] { "id", "scorecardId" }));
				data.put("comment", sc.getComment() == null ? "" : sc.getComment());
				data.put("objectScopeId", sc.getObjectScopeId());
				params.put("data", data.toString());
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "sendScorecards: " + e.getLocalizedMessage());
				// A scorecard whose data cannot be built is skipped and not counted, so it stays
				// unsent for the next call.
				continue;
			}
			scorecardsInFlight++;
			sendRequest(Request.Method.POST, Constants.URL_PREFIX_SEND_SCORECARD, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// A reply does not mark the card sent when answers changed meanwhile, since
					// the server may hold an older copy; the card stays unsent and goes out again.
					// Example: A and B are in flight (count 2), an answer is saved (changed true),
					// both replies arrive unmarked, the count reaches 0, and every unsent card is
					// sent again.
					if (!scorecardsChanged && new ScorecardWS(response).getScorecard() != null) {
						sc.setSent(1);
						Configuration.saveScorecard(sc);
					}
					scorecardSent(deviceId);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failure still releases its slot; without this the count could never reach
					// 0 and later calls would only set the flag.
					scorecardSent(deviceId);
				}
			});
		}
	}

	private static void scorecardSent(String deviceId) {
		// Runs once per queued scorecard, from its success or its error listener.
		scorecardsInFlight--;
		if (scorecardsInFlight == 0 && scorecardsChanged) {
			// Cleared before the resend, so only changes made after it can trigger another round.
			scorecardsChanged = false;
			sendScorecards(deviceId);
		}
	}

	/**
	 * Loads the group's messages since the given sync time into the local store and marks the
	 * group read. The listener gets the messages, or null when the reply could not be read.
	 */
	public static void sloadChatMessages(final int chatGroupId, String since, final Response.Listener<List> listener,
		Response.ErrorListener errorListener) {
		// since may be null, which sends an empty value; spaces in it become "+", which form
		// decoding on the server turns back into spaces.
		sendRequest(Request.Method.GET, Constants.URL_PREFIX_GET_CHAT_MSGS + "&confid=" + getConfId() + "&userid=" + getUserId()
			+ "&groupid=" + chatGroupId + "&since=" + (since == null ? "" : since.replaceAll(" ", "+")), null,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The listener gets the stored messages or null, and must not be null.
					listener.onResponse(saveChatMessages(chatGroupId, response));
				}
			}, errorListener);
	}

	public static void sSendChatMessage(final int chatGroupId, int msgboardId, String body, final Response.Listener<List> listener,
		Response.ErrorListener errorListener) {
		// The new message travels as form fields; the reply carries messages like the load reply,
		// so it is stored the same way and the group is marked read.
		Map<String, String> params = new HashMap<String, String>();
		params.put("confid", "" + getConfId());
		params.put("userid", "" + getUserId());
		params.put("groupid", "" + chatGroupId);
		params.put("msgboardid", "" + msgboardId);
		params.put("body", body);
		sendRequest(Request.Method.POST, Constants.URL_PREFIX_ADD_CHAT_MSG, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onResponse(saveChatMessages(chatGroupId, response));
			}
		}, errorListener);
	}

	public static void sRecallChatMessage(int chatGroupId, int msgId, Response.Listener<SimpleResult> listener,
		Response.ErrorListener errorListener) {
		// Recall and report build the same query and differ only in prefix; the listener gets a
		// SimpleResult or null.
		sendForResult(Constants.URL_PREFIX_RECALL_MSG + "confid=" + getConfId() + "&userid=" + getUserId() + "&groupid=" + chatGroupId
			+ "&msgid=" + msgId, listener, errorListener);
	}

	public static void sReportChatMessage(int chatGroupId, int msgId, Response.Listener<SimpleResult> listener,
		Response.ErrorListener errorListener) {
		sendForResult(Constants.URL_PREFIX_REPORT_MSG + "confid=" + getConfId() + "&userid=" + getUserId() + "&groupid=" + chatGroupId
			+ "&msgid=" + msgId, listener, errorListener);
	}

	/**
	 * The current user, a manager of the group, removes userId from it.
	 */
	public static void sRemoveChatUser(int chatGroupId, int userId, Response.Listener<SimpleResult> listener,
		Response.ErrorListener errorListener) {
		// userId is the member being removed, and the acting manager is the current user.
		sendForResult(Constants.URL_PREFIX_REMOVE_USER + "confid=" + getConfId() + "&groupid=" + chatGroupId + "&userid=" + userId
			+ "&managerid=" + getUserId(), listener, errorListener);
	}

	/**
	 * action is Constants.GROUP_ACTION_JOIN_GROUP or GROUP_ACTION_LEAVE_GROUP; once the server has
	 * applied it, the local membership follows.
	 */
	public static void sJoinOrLeaveGroup(final int groupId, final int userId, final String action,
		final Response.Listener<SimpleResult> listener, Response.ErrorListener errorListener) {
		sendForResult(Constants.URL_PREFIX_GROUP_MEMBER + "action=" + action + "&groupid=" + groupId + "&userid=" + userId
			+ "&confid=" + getConfId(), new Response.Listener<SimpleResult>() {
				@Override
				public void onResponse(SimpleResult result) {
					// A result of 0 is treated as success; any other value, or an unreadable
					// reply, leaves the local membership unchanged.
					if (result != null && result.getResult() == 0) {
						GroupMember member = new GroupMember();
						member.setGroupId(groupId);
						member.setMemberUserId(userId);
						member.setJoinTime(TimeUtil.getNowStr());
						// Status 1 marks a member who joined and -1 one who left; the same row is
						// saved either way, with the join time set to now.
						member.setStatus(Constants.GROUP_ACTION_JOIN_GROUP.equals(action) ? 1 : -1);
						Configuration.saveGroupMembers(Collections.singletonList(member));
					}
					listener.onResponse(result);
				}
			}, errorListener);
	}

	public static void sUploadChatImage(byte[] image, final Response.Listener<ImageWS> listener, Response.ErrorListener errorListener) {
		// The image type constant is appended after "&" as a ready query fragment, and the reply
		// is handed on wrapped in ImageWS.
		sendBytes(Constants.URL_PREFIX_IMAGE + getConfId() + "&action=upload&userid=" + getUserId() + "&"
			+ Constants.IMAGE_TYPE_CHATIMAGE, image, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					listener.onResponse(new ImageWS(response));
				}
			}, errorListener);
	}

	public static void sUploadUserPhoto(int userId, byte[] image, final Response.Listener<ProfilePhotoWS> listener,
		Response.ErrorListener errorListener) {
		// The photo bytes are the raw body, and the reply goes straight into ProfilePhotoWS.
		sendBytes(Constants.URL_PREFIX_USERPHOTO_SEND + userId + "&confid=" + getConfId(), image, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onResponse(new ProfilePhotoWS(response));
			}
		}, errorListener);
	}

	/**
	 * data is the profile JSON; the listener gets the server's copy of the user, never null.
	 */
	public static void sSaveUserProfile(int userId, String data, final Response.Listener<User> listener,
		final Response.ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();
		// The profile JSON travels as the form field "data"; oneUserReply stores the returned user
		// and hands it on.
		params.put("data", data);
		sendRequest(Request.Method.POST, Constants.URL_PREFIX_USERPROFILE + userId + "&confid=" + getConfId(), params,
			oneUserReply(listener, errorListener), errorListener);
	}

	/** A reply holding one user: the user is stored and handed on; a reply without one is an error. */
	private static Response.Listener<String> oneUserReply(final Response.Listener<User> listener,
		final Response.ErrorListener errorListener) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Configuration.updateOneUser runs before the listener, so the listener already
				// finds the new user in the store.
				User user = new UserOneWS(response).getBean();
				if (user == null) {
					errorListener.onErrorResponse(new VolleyError("No user in reply"));
					return;
				}
				Configuration.updateOneUser(user);
				listener.onResponse(user);
			}
		};
	}

	public static void sGetNetworkImage(String url, CustomNetworkImageView iv, int defaultResId, String fileName,
		int width, int height) {
		// Short form: the scale is left as is and there are no listeners, so a failed download
		// only falls back to defaultResId.
		sGetNetworkImage(url, iv, defaultResId, null, fileName, width, height, null, null);
	}

	/**
	 * Shows the image in iv from the local copy named fileName, fetching it first when missing. The
	 * listener gets the local path, or null when there is no image; iv then shows defaultResId. A
	 * failed download goes to errorListener instead, when one is given.
	 */
	public static void sGetNetworkImage(String url, CustomNetworkImageView iv, int defaultResId, ImageView.ScaleType scale,
		String fileName, int width, int height, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// 0 keeps the view's current default image.
		if (defaultResId != 0) {
			iv.setDefaultImageResId(defaultResId);
		}
		if (scale != null) {
			iv.setScaleType(scale);
		}
		loadImage(url, iv, defaultResId, fileName, width, height, listener, errorListener);
	}

	/**
	 * Same as sGetNetworkImage; iv may be null when only the local path is wanted.
	 */
	public static void sGetImage(String url, ImageView iv, String fileName, int width, int height,
		Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// With defaultResId 0, a missing or undecodable image leaves iv as it was.
		loadImage(url, iv, 0, fileName, width, height, listener, errorListener);
	}

	public static void sGetZoomableNetworkImage(String url, ZoomableNetworkImageView iv, int defaultResId, String fileName,
		int width, int height, final ProgressDialog dlg) {
		// errorListener is null, so this listener runs whatever happens, and the dialog is
		// dismissed after a shown image and after a failed download alike.
		loadImage(url, iv, defaultResId, fileName, width, height, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		}, null);
	}

	/**
	 * Replaces the last "p." of the name with "p5.", as Advertisement.getP5PortraitImage does.
	 */
	public static String getP5ImageNameForTOCAd(String name) {
		// Example: "banner_p.png" has "p." at index 7, giving "banner_" + "p5." + "png" =
		// "banner_p5.png". A null name, a name without "p.", or one starting with "p." (index 0)
		// is returned unchanged.
		int idx = -1;
		if (name != null) {
			idx = name.lastIndexOf("p.");
		}
		if (idx > 0) {
			return name.substring(0, idx) + "p5." + name.substring(idx + 2);
		}
		return name;
	}

	/**
	 * Thin pass-throughs to Configuration for scorecards, their answers, survey indicators and
	 * favorite sessions; they add nothing but the call.
	 */
	public static Scorecard findScorecard(Scorecard probe) {
		return Configuration.findScorecard(probe);
	}

	public static void saveScorecard(Scorecard sc) {
		Configuration.saveScorecard(sc);
	}

	public static void saveScorecardAnswer(ScorecardAnswer sa) {
		Configuration.saveScorecardAnswer(sa);
	}

	public static ScorecardAnswer findScorecardAnswer(Scorecard sc, int indicatorId) {
		return Configuration.findScorecardAnswer(sc, indicatorId);
	}

	public static List<SurveyIndicator> loadSurveyIndicators(int surveyId) {
		return Configuration.loadSurveyIndicators(surveyId);
	}

	public static List<FavoriteSession> loadUnsentFavoriteSessions() {
		return Configuration.loadUnsentFavoriteSessions();
	}

	public static void saveFavoriteSessions(List<FavoriteSession> list) {
		Configuration.saveFavoriteSessions(list);
	}

	/**
	 * Stores a list the server sent, by the timestamp id of its data set.
	 */
	@SuppressWarnings("unchecked")
	private static void saveList(int tsId, List list) {
		// Each case hands the list to the Configuration save method for one data set. An id with
		// no case is ignored, so a new data set also needs its case here, or its list is dropped.
		switch (tsId) {
		case Constants.TS_ID_TOC: Configuration.saveTocs(list); break;
		case Constants.TS_ID_MISCITEMS: Configuration.saveMiscItems(list); break;
		case Constants.TS_ID_USER: Configuration.saveUsers(list); break;
		case Constants.TS_ID_ATTENDEE: Configuration.saveAttendees(list); break;
		case Constants.TS_ID_EXIBITOR: Configuration.saveExhibitors(list); break;
		case Constants.TS_ID_SESSION: Configuration.saveSessions(list); break;
		case Constants.TS_ID_PRESENTATION: Configuration.savePresentations(list); break;
		case Constants.TS_ID_TALK: Configuration.saveTalks(list); break;
		case Constants.TS_ID_TRACK: Configuration.saveTracks(list); break;
		case Constants.TS_ID_CATEGORIES: Configuration.saveCategories(list); break;
		case Constants.TS_ID_CATEGORYTYPES: Configuration.saveCategoryTypes(list); break;
		case Constants.TS_ID_EXHICATEGORY: Configuration.saveExhibitorCategories(list); break;
		case Constants.TS_ID_SESSIONCATEGORY: Configuration.saveSessionCategories(list); break;
		case Constants.TS_ID_LOCATION: Configuration.saveLocations(list); break;
		case Constants.TS_ID_FLOORMAPS: Configuration.saveFloorMaps(list); break;
		case Constants.TS_ID_ADVERTISEMENT: Configuration.saveAdvertisements(list); break;
		case Constants.TS_ID_INFODESKS: Configuration.saveInfodesks(list); break;
		case Constants.TS_ID_INFOQNAS: Configuration.saveInfoQnas(list); break;
		case Constants.TS_ID_ATTENDEE_BADGES: Configuration.saveBadges(list); break;
		case Constants.TS_ID_SURVEYS: Configuration.saveSurveyIndicators(list); break;
		case Constants.TS_ID_SURVEY_MAPPING: Configuration.saveSurveys(list); break;
		case Constants.TS_ID_PRODUCTS: Configuration.saveProducts(list); break;
		case Constants.TS_ID_EXHIBITOR_STAFFS: Configuration.saveExhibitorStaffs(list); break;
		case Constants.TS_ID_GROUPS: Configuration.saveGroups(list); break;
		case Constants.TS_ID_GROUP_MEMBER: Configuration.saveGroupMembers(list); break;
		case Constants.TS_ID_GROUP_PERMISSIONS: Configuration.saveGroupPermissions(list); break;
		case Constants.TS_ID_SCORE_TYPES: Configuration.saveScoreTypes(list); break;
		case Constants.TS_ID_SESSION_RESERVATION: Configuration.saveSessionReservations(list); break;
		case Constants.TS_ID_ANNOUNCEMENTS: Configuration.saveAnnouncements(list); break;
		case Constants.TS_ID_CONTACTS: Configuration.saveContacts(list); break;
		case Constants.TS_ID_CONN_REQUESTS: Configuration.saveConnRequests(list); break;
		case Constants.TS_ID_SYNC_FAVOSESSION: Configuration.saveFavoriteSessions(list); break;
		case Constants.TS_ID_SYNC_FAVOEXHIBITOR: Configuration.saveFavoriteExhibitors(list); break;
		case Constants.TS_ID_SYNC_FAVOPEOPLE: Configuration.saveFavoritePeople(list); break;
		case Constants.TS_ID_SYNC_NOTE: Configuration.saveNotes(list); break;
		default: break;
		}
	}

	/**
	 * Loads one list, stores it by its timestamp id and passes it on. Both listeners may be null.
	 */
	private static <T> void loadSet(String url, String root, Class<T> clazz, final int tsId,
		final Response.Listener<List> listener, final Response.ErrorListener errorListener) {
		// The list is stored before the listener runs, so the listener can read it back from the
		// store; a null list is not stored but is still passed on.
		new GenericWS<T>(url, root, clazz, tsId, new Response.Listener<List>() {
			@Override
			public void onResponse(List list) {
				if (list != null) {
					saveList(tsId, list);
				}
				if (listener != null) {
					listener.onResponse(list);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		});
	}

	/**
	 * Forcing clears the set's stored timestamp first, so the request GenericWS builds carries an
	 * empty one; the Batch listener then stores the list under the same tsId.
	 */
	private static <T> void loadConfSet(String url, String root, Class<T> clazz, int tsId, boolean force, Batch batch) {
		if (force) {
			clearTimestamp(tsId);
		}
		// onList is evaluated before the request is issued, so the pending count already includes
		// this load.
		new GenericWS<T>(url, root, clazz, tsId, batch.onList(tsId), batch.onError());
	}

	/**
	 * The config rows are key/value pairs with no model class, so they are read here, and their
	 * sync time is kept as GenericWS keeps it.
	 */
	private static void loadConfigs(int confId, boolean force, final Batch batch) {
		if (force) {
			clearTimestamp(Constants.TS_ID_CONFIG);
		}
		// Read after the optional clear, so forcing gives an empty timestamp parameter.
		String lastTimestamp = Configuration.findTimestampForDataWithId(Constants.TS_ID_CONFIG);
		// Spaces in the stored timestamp become "+", which form decoding on the server turns back
		// into spaces.
		String url = Constants.URL_PREFIX_CONFIG + confId + "&timestamp="
			+ (StringUtil.isNotEmpty(lastTimestamp) ? lastTimestamp.replaceAll(" ", "+") : "");
		// -1 is this load's Batch id; the configs are stored here, and success is reported with an
		// empty list, which is not null and so does not mark the batch failed.
		final Response.Listener<List> done = batch.onList(-1);
		sendRequest(Request.Method.POST, url, null, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject json = getResponseJson(response);
				Map<String, String> configs = new HashMap<String, String>();
				try {
					// A reply without the response object or its "configs" array throws here too
					// and counts as a failed load. A JSON null value is kept as null, not as the
					// text "null".
					JSONArray rows = json.getJSONArray("configs");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						configs.put(row.getString("key"), row.isNull("value") ? null : row.getString("value"));
					}
				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, "Error for configs json parsing: " + response);
					done.onResponse(null);
					return;
				}
				// All rows are saved together after parsing has succeeded, so a half-read reply
				// stores nothing.
				Configuration.saveConfigs(configs);
				// The sync time is saved only when present, so a reply without one leaves the
				// previous or cleared timestamp in place.
				if (StringUtil.isNotEmpty(json.optString("syncTime"))) {
					saveTimestamp(Constants.TS_ID_CONFIG, "Config", json.optString("syncTime"));
				}
				done.onResponse(Collections.emptyList());
			}
		}, batch.onError());
	}

	/**
	 * Sends the user's unsent rows of one kind; the server's merged set comes back and is stored.
	 */
	private static <T> void syncList(String urlPrefix, List<T> unsent, String root, Class<T> clazz, int tsId) {
		// The id and sent fields are left out of the rows; the JSON goes into the query string, so
		// it is URL-encoded as UTF-8.
		String content = JSONUtil.getStringFromList(unsent, root, new String[] { "id", "sent" });
		try {
			content = URLEncoder.encode(content, "UTF-8");
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "sync " + root + ": " + e.getLocalizedMessage());
		}
		// loadSet gets no listeners: the server's answer is stored by tsId and nothing is reported
		// back to the caller.
		loadSet(urlPrefix + "&confid=" + getConfId() + "&data=" + content, root, clazz, tsId, null, null);
	}

	private static void syncNote(int type, int userId) {
		// Each note type is sent with its own unsent notes, under the shared note timestamp id.
		syncList(Constants.URL_PREFIX_SYNC_NOTE + type + "&userid=" + userId, Configuration.loadUnsentNotes(type), "notes",
			Note.class, Constants.TS_ID_SYNC_NOTE);
	}

	/**
	 * Sends the stored logs, activity logs and captures; each set is marked sent once acknowledged.
	 */
	private static void sendUnsentData(int confId) {
		// Scorecards use their own in-flight counting; the device id comes from the device info
		// map.
		sendScorecards(BaseActivity.getDeviceInfoMap().get("did"));

		// Each list is captured when read, so the ack marks exactly the rows that were sent, not
		// rows stored while the request was out. An empty list sends no request.
		final List<UserLog> logs = Configuration.loadUnsentLogs();
		if (!logs.isEmpty()) {
			// Logs drop the id and status fields; activities and captures also drop sent.
			sendUpload(Constants.URL_PREFIX_SEND_LOG + confId, JSONUtil.getStringFromList(logs, "logs", new String[] { "id", "status" }),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Configuration.markLogsSent(logs);
					}
				});
		}

		final List<UserActivityLog> activities = Configuration.loadUnsentActivityLogs();
		if (!activities.isEmpty()) {
			sendUpload(Constants.URL_PREFIX_SEND_ACTIVITY_LOG + confId,
				JSONUtil.getStringFromList(activities, "activities", new String[] { "id", "status", "sent" }),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Configuration.markActivityLogsSent(activities);
					}
				});
		}

		final List<CapturedData> captures = Configuration.loadUnsentCapturedData();
		if (!captures.isEmpty()) {
			// Captures also carry the current user id from BaseActivity, 0 when none is set.
			sendUpload(Constants.URL_PREFIX_SEND_CAPTURED_DATA + "confid=" + confId + "&userid=" + getUserId(),
				JSONUtil.getStringFromList(captures, "captures", new String[] { "id", "status", "sent" }),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Configuration.markCapturedDataSent(captures);
					}
				});
		}
	}

	/**
	 * Posts data as the form field "data"; sent is called only for an ack reply.
	 */
	private static void sendUpload(final String url, String data, final Response.Listener<String> sent) {
		// The error listener is null: a network failure is only logged, and the rows stay unsent
		// for the next sload.
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", data);
		sendRequest(Request.Method.POST, url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// AckWS is built only to check the reply: if its constructor throws there is
					// no ack, and sent is skipped.
					new AckWS(response);
				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, "No ack from " + url + ": " + response);
					return;
				}
				sent.onResponse(response);
			}
		}, null);
	}

	/**
	 * Stores the messages of a chat reply, marks the group read up to the reply's sync time, and
	 * returns the messages, or null.
	 */
	private static List<Msg> saveChatMessages(int chatGroupId, String response) {
		// The reply is read as a message list; when it has none, nothing is stored and null is
		// returned.
		JSONObject json = getResponseJson(response);
		List<Msg> messages = new GenericWS<Msg>(json, "messages", Msg.class).getList();
		if (messages != null) {
			Configuration.saveMsgs(messages);
			Group group = Configuration.loadChatGroup(chatGroupId);
			if (group != null) {
				// The unread count goes to 0 because the user has just fetched or sent messages in
				// this group.
				group.setNewMsgs(0);
				// since is updated only when the reply has a sync time, so an empty one keeps the
				// old value.
				if (StringUtil.isNotEmpty(json.optString("syncTime"))) {
					group.setSince(json.optString("syncTime"));
				}
				// A group that is not stored locally is not created; only its messages are saved.
				Configuration.saveGroups(Collections.singletonList(group));
			}
		}
		return messages;
	}

	/**
	 * Posts to url (parameters in its query) and passes the reply's result and message.
	 */
	private static void sendForResult(String url, final Response.Listener<SimpleResult> listener,
		Response.ErrorListener errorListener) {
		sendRequest(Request.Method.POST, url, null, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The result is filled by reflection from the response object's fields; a reply
				// without that object, or one that fails to map, gives the listener null instead
				// of an error.
				JSONObject json = getResponseJson(response);
				SimpleResult result = null;
				if (json != null) {
					try {
						result = new SimpleResult();
						JSONUtil.setMethodsValue(result, json);
					} catch (Exception e) {
						result = null;
					}
				}
				listener.onResponse(result);
			}
		}, errorListener);
	}

	/**
	 * Posts the bytes as the request body.
	 */
	private static void sendBytes(final String url, final byte[] bytes, final Response.Listener<String> listener,
		final Response.ErrorListener errorListener) {
		// Unlike sendRequest, the reply goes to the listener without checking for an exception
		// root.
		StringRequest request = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(url), listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + url + ": " + error.getLocalizedMessage());
				errorListener.onErrorResponse(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				// The same shared headers as sendRequest.
				return VolleyUtil.getHeaders();
			}

			@Override
			public String getBodyContentType() {
				// The body is the raw bytes, so no form parameters are sent.
				return "application/octet-stream";
			}

			@Override
			public byte[] getBody() {
				return bytes;
			}
		};
		// No retries, so Volley never posts an upload a second time after a timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 0, 1.0f));
		VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
	}

	/**
	 * Queues a request with the app's headers. params, when not null, is the form body. An
	 * "exception" reply goes to the error listener, which may be null.
	 */
	private static void sendRequest(int method, final String url, final Map<String, String> params,
		final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
		StringRequest request = new StringRequest(method, VolleyUtil.getUrl(url), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A reply whose root holds the exception key becomes an error: the error listener
				// gets a VolleyError with the ExceptionWS message, and listener is never called.
				// Listeners therefore see only regular replies.
				JSONObject json = JSONUtil.getJSONObject(response);
				if (json != null && json.has(Constants.keyRootException)) {
					String message = new ExceptionWS(response).getMessage();
					Log.e(LOG_PREFIX_CONFPAL, "Server exception for " + url + ": " + message);
					if (errorListener != null) {
						errorListener.onErrorResponse(new VolleyError(message));
					}
					return;
				}
				// listener must not be null; every caller in this class passes one.
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors are logged with the URL before they are passed on.
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + url + ": " + error.getLocalizedMessage());
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return VolleyUtil.getHeaders();
			}

			@Override
			protected Map<String, String> getParams() {
				// Volley sends no form body when this is null, so GET requests and query-only
				// posts pass null.
				return params;
			}
		};
		// One retry with backoff multiplier 1.0, so the second try uses the same timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
		// Queued on the app-wide Volley queue taken from the application context.
		VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
	}

	/**
	 * Downloads url into path; the listener gets path, or null on any failure.
	 */
	private static void download(String url, final String path, final Response.Listener<String> listener) {
		// AsyncRunner passes null on failure; otherwise the stream is only closed here, and the
		// listener gets path, the file AsyncRunner was told to write.
		AsyncRunner.getStream(url, path, new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream stream) {
				if (stream == null) {
					listener.onResponse(null);
					return;
				}
				try {
					stream.close();
				} catch (Exception e) {
				}
				listener.onResponse(path);
			}
		});
	}

	/**
	 * Images are kept as DATA_ROOT_PATH/DIR_IMAGE_IN_ROOT/fileName and fetched only when missing.
	 */
	private static void loadImage(final String url, final ImageView iv, final int defaultResId, String fileName,
		final int width, final int height, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
		// Without a file name the image is cached under the MD5 of its URL, so the same URL always
		// maps to the same file.
		String name = StringUtil.isNotEmpty(fileName) ? fileName : StringUtil.md5Str(url);
		String path = Configuration.DATA_ROOT_PATH + File.separator + Configuration.DIR_IMAGE_IN_ROOT + File.separator + name;
		Response.Listener<String> show = new Response.Listener<String>() {
			@Override
			public void onResponse(String localPath) {
				String shown = localPath;
				// A file that does not decode counts as no image.
				if (iv != null && localPath != null && Utilities.setImageBitmapFromSDCard(iv, localPath, width, height) == null) {
					shown = null;
				}
				if (iv != null && shown == null && defaultResId != 0) {
					iv.setImageResource(defaultResId);
				}
				// Only a failed download is an error; a file that exists but does not decode
				// reaches the listener as null. With no error listener, a failed download also
				// reaches the listener as null.
				if (localPath == null && errorListener != null) {
					errorListener.onErrorResponse(new VolleyError("Image download failed: " + url));
				} else if (listener != null) {
					listener.onResponse(shown);
				}
			}
		};
		File file = new File(path);
		// An empty file counts as missing, as in sgetSlidePath, and is fetched again.
		if (file.exists() && file.length() > 0) {
			show.onResponse(path);
		} else {
			download(url, path, show);
		}
	}

	private static void clearTimestamp(int tsId) {
		// Empty data and sync time make the next request for this set carry an empty timestamp, so
		// the server returns the full set.
		saveTimestamp(tsId, "", "");
	}

	private static void saveTimestamp(int tsId, String data, String syncTime) {
		// A row keyed by tsId is stored as that data set's sync timestamp.
		Timestamp timestamp = new Timestamp();
		timestamp.setId(tsId);
		timestamp.setData(data);
		timestamp.setSyncTime(syncTime);
		Configuration.saveSyncTimestamp(timestamp);
	}

	/**
	 * The "response" object of a reply, or null.
	 */
	private static JSONObject getResponseJson(String response) {
		JSONObject json = JSONUtil.getJSONObject(response);
		return json == null ? null : json.optJSONObject(Constants.keyRootResp);
	}

	private static int getConfId() {
		// 0 stands for no current conference or user, and the ids go into URLs as they are.
		return BaseActivity.conference != null ? BaseActivity.conference.getId() : 0;
	}

	private static int getUserId() {
		return BaseActivity.user != null ? BaseActivity.user.getId() : 0;
	}

	/**
	 * Counts the loads of one conference and answers once the last has finished.
	 */
	private static class Batch {
		private final Conference conf;
		private final Response.Listener<Conference> listener;
		private final Response.ErrorListener errorListener;
		/**
		 * pending is listeners handed out minus answers received; failed records that a set came
		 * back null; error keeps the last network error.
		 */
		private int pending = 0;
		private boolean failed = false;
		/**
		 * An error wins over failed: with one network error and one unreadable set among 30 loads,
		 * the error listener gets the error and listener is not called.
		 */
		private VolleyError error = null;

		Batch(Conference conf, Response.Listener<Conference> listener, Response.ErrorListener errorListener) {
			this.conf = conf;
			this.listener = listener;
			this.errorListener = errorListener;
		}

		/**
		 * One listener per load: a list is stored by tsId, null marks the load failed.
		 */
		Response.Listener<List> onList(final int tsId) {
			// Raised when the listener is made, before the load it belongs to can answer.
			pending++;
			return new Response.Listener<List>() {
				@Override
				public void onResponse(List list) {
					if (list != null) {
						saveList(tsId, list);
					} else {
						// A null list marks the batch failed but still counts as an answer.
						failed = true;
					}
					finishOne();
				}
			};
		}

		/**
		 * The error listener does not raise pending; each load takes its slot through onList only.
		 */
		Response.ErrorListener onError() {
			return new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					// A later error replaces an earlier one, so only one error is reported.
					error = e;
					finishOne();
				}
			};
		}

		private void finishOne() {
			pending--;
			// Nothing is reported until the last load has answered, whether it succeeded or not.
			if (pending > 0) {
				return;
			}
			if (error != null) {
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			} else if (failed) {
				// A failed batch passes null and does not set BaseActivity.conference.
				listener.onResponse(null);
			} else {
				// The loaded conference is the app's current one from now on (the splash and the
				// login hand it on without setting it).
				Configuration.makeConferenceCurrent(conf.getId());
				BaseActivity.conference = conf;
				listener.onResponse(conf);
			}
		}
	}
}
