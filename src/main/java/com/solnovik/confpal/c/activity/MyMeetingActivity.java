/*
 * Shows the user's meeting slots, either for one exhibitor passed in the intent or across
 * exhibitors, and lets the user book, cancel, inspect and export them. onCreate reads the intent
 * flags, then display picks a load mode and loadSlots sends a Volley GET whose reply reaches
 * loadSlotsCompleted or loadBookedSlotsCompleted through reflected Method handles. Both callbacks
 * replace the shared datas list and call showScreen, which sets the header text and builds a fresh
 * HomeTocLVAdapter that reads datas by position. Book and cancel buttons call display again with
 * an action parameter, so each change reloads the list from the server reply. The options menu
 * writes datas into the device calendar.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;


import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MyMeetingActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "MyMeetingActivity";
	private static String calanderEventURL = "content://com.android.calendar/events";
	private static String calanderURL = "content://com.android.calendar/calendars";
	private ListView homeTocListView = null;
	private HomeTocLVAdapter adapter = null;
	/**
	 * Current slots shown; each load callback replaces the whole list, and the adapter, row clicks
	 * and calendar export all read it by position.
	 */
	List<Slot> datas = new ArrayList<Slot>();
	private Exhibitor exhibitor = null;
	/**
	 * True when Configuration lists the user as staff of the exhibitor passed in; stays false when
	 * no exhibitor is given.
	 */
	private boolean isExhibitorStaff = false;
	/**
	 * Id of the slot in datas reserved by the current user, or -1 when there is none or no
	 * exhibitor is shown; the row with this id gets no book button.
	 */
	private int myMeetingSlot = -1;
	/**
	 * Taken from the intent extra; without an exhibitor it switches loading to booked slots only
	 * and the rows to the staff layout.
	 */
	private boolean exhibitorStaff = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The rest relies on base fields such as thisIntent, user and conference, so stop here
		// when initialization fails.
		boolean result = super.initialize(savedInstanceState,
				R.layout.my_meetings, -1);
		if (!result) {
			return;
		}
		// check if this is an exhibitor staff
		exhibitorStaff = thisIntent.getBooleanExtra(
				"com.solnovik.confpal.c.activity.exhibitorstaff", false);

		String title = exhibitorStaff ? I18nUtil.getStr(this,
				R.string.txt_MeetingWithMyTeam) : I18nUtil.getStr(this,
				R.string.txt_MyExhibitorMeetings);
		// A caller-supplied title wins over the default only when paramForMy equals
		// Constants.NO_FOR_MY; an exhibitor below still overrides it.
		if (paramTitle != null && paramForMy == Constants.NO_FOR_MY) {
			title = paramTitle;
		}

		// hide the add meeting button
		Button addMeetingBtn = (Button) findViewById(R.id.myMeetingRequestBtn);
		// Stays hidden until showScreen decides; it only appears for an exhibitor with no slots.
		addMeetingBtn.setVisibility(View.INVISIBLE);

		exhibitor = (Exhibitor) thisIntent
				.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor");
		isExhibitorStaff = false;
		if (exhibitor != null) {
			// With an exhibitor the title becomes the slots title formatted with its name,
			// replacing both earlier choices.
			title = String.format(I18nUtil.getStr(this, R.string.txt_MeetingSlots), exhibitor.getName());
			isExhibitorStaff = Configuration.isExhibitorStaff(user.getId(), exhibitor.getId());
		}

		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		homeTocListView = (ListView) findViewById(R.id.myMeetingListLV);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				onClickItem(position);
			}

		};
		homeTocListView.setOnItemClickListener(itemClickListener);

		try {
			// Staff without an exhibitor, or staff of the given exhibitor, adds
			// action=staffexport; a plain attendee sends no extra parameter. display then chooses
			// which completion callback handles the reply.
			if (exhibitor == null && exhibitorStaff) {
				display("action=staffexport");
			} else {
				display(isExhibitorStaff ? "action=staffexport" : null);
			}
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "Exception in onCreate: " + e.getMessage() + e.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// onCompleted method for loading booked slots
	private static Method loadBookedSlotsCompletedMethod = null;
	/**
	 * Looked up once by name and cached in the static field; the string must match the method name
	 * and its Object parameter, or getDeclaredMethod throws NoSuchMethodException, which display
	 * passes on to its callers.
	 */
	public static Method loadBookedSlotsCompletedMethod() throws NoSuchMethodException {
    	if (loadBookedSlotsCompletedMethod != null) {
    		return loadBookedSlotsCompletedMethod;
    	}
    	loadBookedSlotsCompletedMethod = MyMeetingActivity.class.getDeclaredMethod("loadBookedSlotsCompleted", new Class[]{Object.class});
    	return loadBookedSlotsCompletedMethod;
    }

    /**
     * Keeps only slots with a nonzero reserved count, so the staff view without an exhibitor lists
     * booked meetings only; a null result gives an empty list. E.g. reserved counts 0, 2, 1 keep
     * the last two.
     */
    public void loadBookedSlotsCompleted(Object result) {
    	List<Slot> bookedSlots = new ArrayList<Slot>();
    	List<Slot> aList = (List<Slot>) result;
    	if (aList != null) {
    		for (int i = 0; i < aList.size(); i++) {
    			Slot slot = aList.get(i);
    			if (slot.getReserved() != 0) {
    				bookedSlots.add(slot);
    			}
    		}
    	}
    	datas = bookedSlots;
    	showScreen();
    }

    // onError method
	private static Method loadSlotsFailedMethod = null;
	/**
	 * Single error handle shared by both load modes, cached like the completion handles.
	 */
	public static Method loadSlotsFailedMethod() throws NoSuchMethodException {
    	if (loadSlotsFailedMethod != null) {
    		return loadSlotsFailedMethod;
    	}
    	loadSlotsFailedMethod = MyMeetingActivity.class.getDeclaredMethod("loadSlotsFailed", new Class[]{ConfpalException.class});
    	return loadSlotsFailedMethod;
    }

    // onCompleted method
	private static Method loadSlotsCompletedMethod = null;
	public static Method loadSlotsCompletedMethod() throws NoSuchMethodException {
    	if (loadSlotsCompletedMethod != null) {
    		return loadSlotsCompletedMethod;
    	}
    	loadSlotsCompletedMethod = MyMeetingActivity.class.getDeclaredMethod("loadSlotsCompleted", new Class[]{Object.class});
    	return loadSlotsCompletedMethod;
    }

    /**
     * Takes the reply as-is for the all-slots modes; null becomes an empty list so showScreen's
     * size checks work.
     */
    public void loadSlotsCompleted(Object result) {
    	List<Slot> emptySlots = new ArrayList<Slot>();
    	List<Slot> aList = (List<Slot>) result;
    	datas = aList != null ? aList : emptySlots;
    	showScreen();
    }

    private void showScreen() {
    	// Reset on each refresh so a cancelled reservation no longer suppresses its book button;
    	// if several slots report isReservedByMe, the last one in the list wins.
    	myMeetingSlot = -1;
    	if (exhibitor != null) {
    		for (Slot aSlot : datas) {
    			if (aSlot.isReservedByMe()) {
    				myMeetingSlot = aSlot.getId();
    			}
    		}
    	}
		TextView tipsTV = (TextView) findViewById(R.id.tipTV);
		View contentLV = findViewById(R.id.myMeetingLL);
		TextView infoTV = (TextView) findViewById(R.id.myMeetingsInfo);
		Button addMeetingBtn = (Button) findViewById(R.id.myMeetingRequestBtn);
		// Views go back to the list state on every call, because showScreen runs again after each
		// reserve or cancel reload.
		tipsTV.setVisibility(View.GONE);
		contentLV.setVisibility(View.VISIBLE);
		addMeetingBtn.setVisibility(View.GONE);
		// Default header text; it remains only for an exhibitor with no slots, the other branches
		// overwrite it or return.
		infoTV.setText(I18nUtil.getStr(this, R.string.txt_MeetingSlotNotAvailable));
		if (exhibitor == null) {
			// With nothing booked, the list is hidden and an intro from configuration is shown
			// instead; returning here leaves any earlier adapter in place but hidden.
			if (datas.size() == 0) {
				tipsTV.setVisibility(View.VISIBLE);
				contentLV.setVisibility(View.GONE);
				String tip = "";
				if (exhibitorStaff) {
					tip = Configuration.findStringConfigByKey("MeetingswithMyTeamIntro");
				} else {
					tip = Configuration.findStringConfigByKey("MyExhibitorMeetingsIntro");
				}
				if (tip != null) {
					// The configured tip is HTML and may hold images, hence the image getter; a
					// missing key leaves the text unchanged.
					tipsTV.setText(Html.fromHtml(tip, getImageGetter(), null));
				}
				return;
			}
			String infoStr = String.format(I18nUtil.getStr(this, R.string.txt_TotalMeetingReservations), datas.size());
			infoTV.setText(infoStr);
		} else {
			if (datas.size() == 0) {
				// Add an action for requesting a meeting by email
				addMeetingBtn.setVisibility(View.VISIBLE);
				addMeetingBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						emailIntent.setType("text/html");
						// The recipient is the exhibitor's contact user; when that user is unknown
						// or has no email, an empty address is passed.
						User contactUser = Configuration.findUserById(exhibitor.getContactUserId());
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contactUser !=null && StringUtil.isNotEmpty(contactUser.getEmail()) ? contactUser.getEmail() : ""});
				        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_MeetingRequest));
				        
						// MessageFormat fills {0} to {3} with the exhibitor name, conference name
						// and the user's first and last name, in that order.
						String emailBody = MessageFormat.format(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_NoMeetingSlotsEmail),
								exhibitor.getName(), conference.getName(), user.getFirstName(), user.getLastName());
						// Newlines become <br> first because Html.fromHtml treats raw newlines as
						// plain whitespace.
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody.replaceAll("\n", "<br>")));

				        startActivity(Intent.createChooser(emailIntent, I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_SendEmail)));
					}
				});
				return;
			} else {
				// Sums every slot's getResources into totalSlots and its getReserved into
				// availableSlots; the header shows both sums and their difference, e.g. resources
				// 3 and 2 with reserved 1 and 2 give 5, 3 and 2.
				int totalSlots = 0;
				int availableSlots = 0;
				for (Slot aSlot : datas) {
					totalSlots += aSlot.getResources();
					availableSlots += aSlot.getReserved();
				}
				String str = MessageFormat.format(I18nUtil.getStr(this, R.string.txt_SlotsNum), totalSlots, availableSlots,
						totalSlots - availableSlots);
				infoTV.setText(str);
			}
		}
		
		// A new adapter each time, because it fixes its row count from datas.size() at
		// construction while rows read the outer datas.
		adapter = new HomeTocLVAdapter(this, datas);
		homeTocListView.setAdapter(adapter);

    }

    public void loadSlotsFailed(ConfpalException cpe) {
		Log.e("MyMeetingActivity", "loadBookedSlotsFailed: "
				+ cpe.getMessage());
		// datas keeps the shown slots, which the adapter and the row clicks still read.
    }

	/**
	 * Builds the URL from the conference id, the optional action parameter, a fixed v=7 and the
	 * encoded exhid and userid; e.g. param action=reserve&slotid=12 yields prefix, conference id,
	 * &action=reserve&slotid=12&v=7& and then the encoded pair. display passes exhId 0 when no
	 * exhibitor is shown.
	 */
	private void loadSlots(int exhId, String param, Method completedMethod, Method failedMethod) {
		String url = Constants.URL_PREFIX_SLOTS + conference.getId();
		if (param != null) {
			url += "&" + param;
		}
		// Configured to read a JSON array named slots as Slot objects, with completedMethod and
		// failedMethod as its callbacks.
		final ConfpalListenerWithMethod<Slot> listener = new ConfpalListenerWithMethod<Slot>(
				this, Constants.JSON_RESPONSE_GENERAL_ARRAY, "slots", Slot.class, Constants.TS_ID_NO_NEED, completedMethod, failedMethod);

		int method = Request.Method.GET;
		ConfpalParameters params = new ConfpalParameters();
		params.add("exhid", exhId);
		params.add("userid", "" + user.getId());
		url = url + "&v=7&" + Utilities.encodeUrl(params);

		StringRequest stringRequest = new StringRequest(method,
				VolleyUtil.getUrl(url), new Response.Listener<String>() {
					@Override
					public void onResponse(String aResponse) {
						// Volley delivers both callbacks on the main thread, which the view
						// changes in showScreen rely on.
						listener.onComplete(aResponse);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ConfpalException aCPE = new ConfpalException(error);
						listener.onError(aCPE);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				return VolleyUtil.getHeaders();
			}
		};
		// One retry with backoff multiplier 1.0, so the retry keeps the same MY_SOCKET_TIMEOUT_MS
		// timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constants.MY_SOCKET_TIMEOUT_MS, 1,
				1.0F));
		// Queued through the application context rather than this activity's context.
		VolleyUtil.getInstance(AgendaPop.getAppContext())
				.addToRequestQueue(stringRequest);
	}

	/**
	 * Staff without an exhibitor loads with exhid 0 into loadBookedSlotsCompleted; every other
	 * case loads all slots, for the exhibitor or with exhid 0, into loadSlotsCompleted. Both share
	 * loadSlotsFailed.
	 */
	private void display(String param) throws Exception {
		if (exhibitor == null && exhibitorStaff) {
			loadSlots(0, param, loadBookedSlotsCompletedMethod(), loadSlotsFailedMethod());
		} else {
			loadSlots(exhibitor != null ? exhibitor.getId() : 0, param, loadSlotsCompletedMethod(), loadSlotsFailedMethod());
		}
	}

	/**
	 * Row adapter bound to the outer activity: rows read datas and the activity's flags directly,
	 * so it matches only the list it was built for.
	 */
	public class HomeTocLVAdapter extends MyBaseAdapter {

		/**
		 * Only the list's size is passed on; rows are filled from the outer datas, not from
		 * dataSource.
		 */
		public HomeTocLVAdapter(Context context, List<Slot> dataSource) {
			super(context, dataSource.size(), "MyMeetingsT");
			setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			View view = inflater.inflate(R.layout.listview_mymeetings_item,
					null);
			return view;
		}

		@Override
		protected void fillDataToView(final View view, int position) {
			// main content
			final Slot data = datas.get(position);
			String slot = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Slots);
			// Singular label for zero or one resource, plural from two up.
			if (data.getResources() < 2) {
				slot = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Slot);
			}
			String available = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Available);
			String exName = "";
			// Across exhibitors each row is prefixed with the exhibitor name, since the header
			// names none.
			if (exhibitor == null) {
				exName = data.getExhibitorName() + ", ";
			}
			String time = getTimeStr(data);
			TextView itemIILTV = (TextView) view.findViewById(R.id.mymeetingItemInfoLeftTV);
			itemIILTV.setText("");

			// Default text: bold time, optional exhibitor prefix and location, then resources and
			// resources minus reserved; e.g. 4 and 1 read as 4 Slots, 3 Available.
			String meetingInfo = String.format("<b>%s</b>\n%s%s\n%d %s, %d %s", time, exName, data.getLocation(), data.getResources(), slot, data.getResources() - data.getReserved(), available);
			String meetingStr = String.format("<b>%s</b>\n%s%s", time, exName, data.getLocation());
			if (exhibitor == null) {
				// Staff rows show who booked the slot instead of counts; a slot with no reserved
				// user and completed status shows only time and location.
				if (isExhibitorStaff || exhibitorStaff) {
					Attendee userBooked = Configuration.findAttendeeByUserId(data.getReservedUserId());
					meetingInfo = String.format("<b>%s</b>\n%s%s\nReserved by: %s %s (%s)", time, exName, data.getLocation(),
						userBooked.getFirstName(), userBooked.getLastName(), userBooked.getEmail());
				} else if (data.getReservedUserId() == 0 && data.getReservationStatus() == Constants.RS_COMPLETED) {
					meetingInfo = String.format("<b>%s</b>\n%s%s", time, exName, data.getLocation());
				} else if (data.getReservedUserId() == 0) {
					meetingInfo = String.format("<b>%s</b>\n%s%s\n%d %s, %d %s", time, exName, data.getLocation(), data.getResources(), slot, data.getResources() - data.getReserved(), available);
				}
			} else {
				meetingInfo = String.format("<b>%s</b>\n%s%s\n%d %s, %d %s", time, exName, data.getLocation(), data.getResources(), slot, data.getResources() - data.getReserved(), available);
			}
			// Newlines become <br> so Html.fromHtml keeps the line breaks.
			itemIILTV.append(Html.fromHtml(meetingInfo.replaceAll("\n", "<br>")));

			TextView itemMeetingCompletedTV = (TextView) view.findViewById(R.id.mymeetingItemNumRightTV);
			Button itemMeetingBook = (Button) view.findViewById(R.id.myMeetingBookBtn);
			Button itemMeetingCancel = (Button) view.findViewById(R.id.myMeetingCancelBtn);

			// Every row control starts hidden with a clear background, and the branches below
			// reveal only what applies.
			itemMeetingCompletedTV.setVisibility(View.GONE);
			itemMeetingBook.setVisibility(View.GONE);
			itemMeetingCancel.setVisibility(View.GONE);
			view.setBackgroundColor(Color.TRANSPARENT);

			// Staff rows are read-only: green when completed, yellow otherwise, with a > marker;
			// tapping goes through onClickItem. Returning skips book and cancel.
			if (isExhibitorStaff || exhibitorStaff) {
				itemMeetingCompletedTV.setVisibility(View.VISIBLE);
				itemMeetingCompletedTV.setText("");
				if (data.getReservationStatus() == Constants.RS_COMPLETED){
					view.setBackgroundColor(Color.GREEN);
				} else {
					view.setBackgroundColor(Color.YELLOW);
				}
				itemMeetingCompletedTV.append(Html.fromHtml(" >"));
				return;
			}
			// Other people's slots in an exhibitor view get a book button only while bookable and
			// not full; full or closed slots are grayed.
			if ((exhibitor != null || exhibitorStaff) && data.getId() != myMeetingSlot) {
				if (data.isBookable() && data.getReserved() < data.getResources()) {
					itemMeetingBook.setVisibility(View.VISIBLE);
					itemMeetingBook.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Reserving goes through display, so the server reply reloads the
								// list and showScreen redraws it with the new state.
								display(String.format("action=reserve&slotid=%d", data.getId()));
							} catch (Exception e) {
								Log.e("MyBaseAdapter",
										"display exception: " + e.getMessage());
							}
						}

					});
				} else {
					view.setBackgroundColor(MyMeetingActivity.this.getResources().getColor(R.color.tsdarkgrayMore));
				}
			} else {
				// The user's own slot, or any row when no exhibitor is shown, is driven by
				// getStatus: reserved offers cancel, completed shows a label, zero shows nothing
				// and any other value is only logged.
				if (data.getStatus() == Constants.RS_RESERVED) {
					// cancel
					itemMeetingCancel.setVisibility(View.VISIBLE);
					view.setBackgroundColor(Color.YELLOW);
					itemMeetingCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Cancel also reloads via display, with action=cancel for this
								// slot id.
								display(String.format("action=cancel&slotid=%d", data.getId()));
							} catch (Exception e) {
								Log.e("MyBaseAdapter",
										"display exception: " + e.getMessage());
							}
						}
					});
				} else if (data.getStatus() == Constants.RS_COMPLETED) {
					// completed
					itemMeetingCompletedTV.setVisibility(View.VISIBLE);
					itemMeetingCompletedTV.setText(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Completed));
					view.setBackgroundColor(Color.GREEN);
				} else if (data.getStatus() != 0) {
					Log.e("MyBaseAdapter",
							"Invalid reserved code: " + data.getReserved()
									+ " for slot: " + data.getId());
				}
			}
		}

		@Override
		protected void customView(View contentView, int position) {
		}
	};

	/**
	 * Only staff views open the reserved attendees screen, and only for slots with at least one
	 * reservation; other taps do nothing.
	 */
	private void onClickItem(int index) {
		Slot slot = datas.get(index);
		if ((isExhibitorStaff || (exhibitor == null && exhibitorStaff)) && slot.getReserved() > 0) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.slot", slot);
			intent.setClass(MyMeetingActivity.this, ReservedAttendeesActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mymeetings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_export_to_calendar:
				// Both calendar permissions must be granted; otherwise they are requested and no
				// export starts.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
						== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
						== PackageManager.PERMISSION_GRANTED) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(I18nUtil.getStr(this, R.string.txt_ExportMeetings));
					builder.setMessage(I18nUtil.getStr(this, R.string.txt_Continue) + "?");
					builder.setNegativeButton(I18nUtil.getStr(this, R.string.btn_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(I18nUtil.getStr(this, R.string.btn_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String tips = I18nUtil.getStr(MyMeetingActivity.this, R.string.btn_done);
							try {
								// getCalendarId gives -1 when no calendar is found; one is then
								// created for the user's email in the conference time zone and
								// looked up once more, and if still missing a toast is shown
								// instead of the done message.
								long calenderID = getCalendarId();
								// If there is not created calendar, then create one programmatically
								if (calenderID == -1) {
									createAgendaPopCalendar(user.getEmail(), conference.getTzname());
									// try to reload
									calenderID = getCalendarId();
									if (calenderID == -1) {
										Toast.makeText(MyMeetingActivity.this,
												I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_NoCalendarSupport), Toast.LENGTH_LONG).show();
										return;
									}
								}

								// get all the existing events at proper time
								Map<String, String> conferenceEvents = getExistingEventsDuringConference();

								for (int i = 0; i < datas.size(); i++) {
									Slot slot = datas.get(i);

									TimeZone tz = TimeZone.getTimeZone(conference.getTzname());
									TimeZone tzEST = TimeZone.getTimeZone("America/New_York");

									long toTime = 0;
									long fromTime = 0;
									//GET NYC dates

									String dateString = TimeUtil.getDateStr(TimeUtil.caculateDate(conference.getFromDateDate(), slot.getFromTime()));
									String fromTimeShort = TimeUtil.getCanonicalForRTime(slot.getFromTime());
									String toTimeShort = TimeUtil.getCanonicalForRTime(slot.getToTime());

									// Date and times are joined into one string and read by the
									// EST helper into UTC milliseconds.
									fromTime = TimeUtil.getUTCDateFromESTString(dateString + " " + fromTimeShort).getTime();
									toTime = TimeUtil.getUTCDateFromESTString(dateString + " " + toTimeShort).getTime();

									// Titles of my own reservations use the slot name; otherwise
									// the reserving user's name and email, or a fixed text when
									// that user is unknown.
									String title = "";
									if (slot.isReservedByMe()) {
										title = slot.getName();
									} else {
										User contactUser = Configuration.findUserById(slot.getReservedUserId());
										if (contactUser != null) {
											title = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_meetingWithAttendee) + " "
													+ contactUser.getFirstName() + " " + contactUser.getLastName() + " (" + contactUser.getEmail()
													+ ")";
										} else {
											title = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_meetingWithAttedeeNameUnknown);
										}
									}

									String description = String.format(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_MeetingDescription),
											conference.getName());

									// Shifts each instant by the gap between the conference zone
									// and New York at that moment, so a wall-clock time read as
									// New York time lands on the same wall-clock time in the
									// conference zone; e.g. -6h against -5h gives an offset of
									// -3,600,000 ms and moves the event one hour later.
									long offset = tz.getOffset(fromTime) - tzEST.getOffset(fromTime);
									fromTime -= offset;
									offset = tz.getOffset(toTime) - tzEST.getOffset(toTime);
									toTime -= offset;

									// update an existing event or insert a new one
									ContentResolver cr = getContentResolver();
									ContentValues values = new ContentValues();
									values.put(CalendarContract.Events.CALENDAR_ID, calenderID);
									values.put(CalendarContract.Events.TITLE, title);
									values.put(CalendarContract.Events.DESCRIPTION, description);
									// Location is left out when the donotShowLocations config flag
									// is set.
									boolean hideLoc = Configuration.findBoolConfigByKey("donotShowLocations");
									if (!hideLoc)
										values.put(CalendarContract.Events.EVENT_LOCATION, slot.getLocation());
									values.put(CalendarContract.Events.EVENT_TIMEZONE, conference.getTzname());
									values.put(CalendarContract.Events.DTSTART, fromTime);
									values.put(CalendarContract.Events.DTEND, toTime);
									values.put(CalendarContract.Events.HAS_ALARM, 1);
									values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);

									// Events already found in the calendar are matched on start,
									// end and title; a match is updated in place, so repeated
									// exports add no copies, while a changed title or time inserts
									// a new event.
									String eventKey = fromTime + "_" + toTime + "_" + title;

									if (conferenceEvents.containsKey(eventKey)) {
										Log.d(LOG_PREFIX_CONFPAL, "Existed for slotId:" + slot.getId() + ". eventId : " + conferenceEvents.get(eventKey));
										// The stored event id is a string and must parse as an
										// int, or the catch below reports failure.
										int eventId = Integer.parseInt(conferenceEvents.get(eventKey));
										Uri updateUri = null;
										updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
										MyMeetingActivity.this.getContentResolver().update(updateUri, values, null, null);
									} else {
										Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
										if (eventUri != null) {
											long eventID = Long.parseLong(eventUri.getLastPathSegment());
											Log.d(LOG_PREFIX_CONFPAL, "inserted for slotId:" + slot.getId() + ". eventId : " + eventID);

											// Only newly inserted events get a 10-minute alert
											// reminder; updates leave reminders untouched.
											ContentValues reminders = new ContentValues();
											reminders.clear();
											reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
											reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
											reminders.put(CalendarContract.Reminders.MINUTES, 10);
											MyMeetingActivity.this.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminders);
										}
									}
								}
							} catch (Exception e) {
								// Any exception ends the loop; events written before it stay, and
								// the dialog shows the failure text instead of done.
								tips = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_ExportMeetingFailed);
							}

							getExistingEventsDuringConference();
							// The outcome, done or failed, is shown in the base activity's
							// baseTips dialog without a title.
							baseTips.setTitle(null);
							baseTips.setMessage(tips);
							baseTips.show();
						}
					});
					builder.show();
				} else {
					// Asks for both permissions under MY_PERMISSIONS_REQUEST_CALENDAR; the export
					// itself runs only from a menu tap made while both are granted.
					ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_CALENDAR,
								Manifest.permission.READ_CALENDAR}, Constants.MY_PERMISSIONS_REQUEST_CALENDAR);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}
}
