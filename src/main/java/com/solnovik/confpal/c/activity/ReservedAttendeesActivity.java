/*
 * Lists the reservations for a time slot passed in the intent. Each row shows the attendee, an
 * info button with the reserve and completion times, and a button that marks the reservation
 * complete. generateView sends a load request, optionally carrying an action query, and on success
 * refills datas and installs a fresh ProgramLVAdapter. Completing a reservation calls generateView
 * with an action query, so the list is redrawn from the server's reply. Tapping a row that has an
 * attendee opens AttendeeDetailActivity.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservedAttendeesActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "ReservedAttendees";
	
	private ListView reservedAttendeesLV = null;
	private ProgramLVAdapter adapter = null;
	private Slot slot = null;
	
	/**
	 * Shared by the adapter and the click handlers; it is cleared and refilled in place on each
	 * successful load.
	 */
	List<Reservation> datas = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.initialize(savedInstanceState, R.layout.reserved_attendees, -1);

		slot = (Slot) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.slot");

		// Without a slot nothing is loaded and the list stays empty.
		if (slot == null) {
			return;
		}
		
		if (actionBar != null) {
			actionBar.setTitle(getTimeStr(slot));
		}

		reservedAttendeesLV = (ListView) findViewById(R.id.reservedAttendeesLV);
		AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				onClickItem(position);
			}
		};
		reservedAttendeesLV.setOnItemClickListener(l);

		// The first load carries no action.
		generateView(null);
	}

	@Override
	public void onResume() {
		checkStatusResource();
		
		super.onResume();
	}


	/**
	 * A null actionQuery only loads the reservations. A non-null one is sent with the load, then
	 * the list is rebuilt from the response. Until a response arrives, the list keeps its rows.
	 */
	protected void generateView(String actionQuery) {
		DataLoader.sloadReservations(slot.getId(), actionQuery, new Response.Listener<List>() {
            @Override
            public void onResponse(List response) {
                // A null response keeps the previous list and adapter.
                if (response != null) {
                    datas.clear();
                    datas.addAll(response);

                    // A new adapter is built on every response because ProgramLVAdapter fixes its
                    // row count from orders.size() at construction.
                    adapter = new ProgramLVAdapter(ReservedAttendeesActivity.this,
                            datas);
                    reservedAttendeesLV.setAdapter(adapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_PREFIX_CONFPAL, "sloadReservations: " + error.getLocalizedMessage());
            }
        });
	}

	private void onClickItem(int position) {
		Reservation reservation = datas.get(position);
		// Taps on reservations without an attendee are ignored.
		if (reservation.getAttendee() == null) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.attendee", reservation.getAttendee());
		intent.setClass(ReservedAttendeesActivity.this, AttendeeDetailActivity.class);
		startActivity(intent);
	}

    public class ProgramLVAdapter extends MyBaseAdapter {
		public ProgramLVAdapter(Context context, List<Reservation> orders) {
			super(context, orders.size(), "reserved");
			
			setUseCachedView(false);
		}
		
		@Override
		protected View buildView(int position) {
			return inflater.inflate(R.layout.listview_reserved_item, null);
		}

		@Override
		protected void customView(View view, int position) {
		}
		
		@Override
		protected void fillDataToView(View view, int position) {
			final Reservation data = datas.get(position);

            // The name is bolded through HTML. Rows without an attendee keep whatever text the
            // layout supplies.
            if (data.getAttendee() != null) {
                TextView itemInfo = (TextView)view.findViewById(R.id.reservedItemInfoTV);
                itemInfo.setText("");
                itemInfo.append(Html.fromHtml("<b>" + getUserNameCredentials(data.getAttendee()) + "</b>"));

                boolean displayAttendeeAddr = Configuration.findBoolConfigByKey("displayAttendeeAddr");
				if (displayAttendeeAddr) {
					String address = StringUtil.getHalfFullAddress(data.getAttendee().getAddrCity(), data.getAttendee().getAddrState(), data.getAttendee().getAddrCountry());
                    // The line break is added only for a non-empty address, so no blank line
                    // appears when city, state and country yield nothing.
                    if (address != null && address.length() > 0) {
                        address = "<br>" + address;
                    }
					itemInfo.append(Html.fromHtml(address));
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.attendee", data.getAttendee());
						intent.setClass(ReservedAttendeesActivity.this, AttendeeDetailActivity.class);
						startActivity(intent);
					}
				});
			}

            Button infoBtn = view.findViewById(R.id.reservedItemInfoBtn);
            Button completeBtn = view.findViewById(R.id.reservedItemCompleteBtn);
            // Set visible on every bind, because completed rows hide it below.
            completeBtn.setVisibility(View.VISIBLE);
            TextView completedTV = view.findViewById(R.id.completedTV);

            infoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = I18nUtil.getStr(ReservedAttendeesActivity.this, R.string.txt_ReservedAt) + " " + data.getReserveTime();
					// The completion time is added only for completed reservations, on a second
					// line.
					if (data.getStatus() == Constants.RS_COMPLETED) {
						s = s + "\n" + I18nUtil.getStr(ReservedAttendeesActivity.this, R.string.txt_CompletedAt) + " " + data.getCompletionTime();
					}

					baseTips.setTitle(data.getAttendee() != null ? getUserFullName(data.getAttendee()) : "");
					baseTips.setMessage(s);
					baseTips.show();
				}
			});
			// Completed rows turn green, swap the button for the completed label and get no
			// complete action.
			if (data.getStatus() == Constants.RS_COMPLETED) {
                completeBtn.setVisibility(View.GONE);
                completedTV.setVisibility(View.VISIBLE);
				view.setBackgroundColor(Color.GREEN);
			} else {
                completeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With reservation id 12 and user id 7, this sends
						// "action=complete&resid=12&userid=7"; the reply then rebuilds the whole
						// list.
						String actionQuery = String.format("action=complete&resid=%d&userid=%d", data.getId(), user.getId());
						generateView(actionQuery);
					}
				});
			}
			
		}

	}
}
