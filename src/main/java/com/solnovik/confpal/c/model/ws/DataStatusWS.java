/*
 * Asks the server how many changes exist since the last stored data-status timestamp. The
 * constructor queues an asynchronous Volley POST and later reports the count to the caller's
 * listener. The reply's "changes", "since" and "syncTime" values are kept in static fields shared
 * by every instance, so the latest reply processed wins. updateSyncTimeStamp is only meaningful
 * after the listener has fired.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.util.Map;

import org.json.JSONObject;

public class DataStatusWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "DataStatusWS";
	private static int changes = 0;
	private static String timeStamp = "";
	private static String syncTimeStamp = "";
	
	public DataStatusWS(String strUrl, Response.Listener<Integer> listener,
		Response.ErrorListener errorListener) {
		
		setTsId(Constants.TS_ID_DATASTATUS);
		String lastTimestamp = Configuration.findTimestampForDataWithId(Constants.TS_ID_DATASTATUS);
		
		String url = "";
		if (StringUtil.isNotEmpty(lastTimestamp)) {
			// Spaces become '+', the form encoding of a space, so a stored "12 34" is sent as
			// "&timestamp=12+34". With no stored value the parameter is sent empty.
			url = strUrl + "&timestamp=" + lastTimestamp.replaceAll(" ", "+");
		} else {
			url = strUrl + "&timestamp=";
		}
		
		StringRequest dataStatusRequest = new StringRequest(Request.Method.POST,
			VolleyUtil.getUrl(url), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					setRetJson(response);
					JSONObject json = JSONUtil.getJSONObject(response);

					if (json != null) {						
						try {
							json = json.getJSONObject("response");
							// The values are stored in this order, so a reply missing "syncTime"
							// has already updated the change count and since-time before the
							// listener is told 0.
							setChanges(json.getInt("changes"));
							setTimeStamp(json.getString("since"));
							setSyncTimeStamp(json.getString("syncTime"));
						} catch (Exception e) {
							Log.e(LOG_PREFIX_CONFPAL, "(1) Error passing json:" + response);
							listener.onResponse(0);						
							return;
						}
					} else {
						Log.e(LOG_PREFIX_CONFPAL, "(2) Error passing obj: " + response);
						
						listener.onResponse(0);
						return;
					}
					// This line is reached only on a full parse. Any parse failure above reports 0
					// changes instead, while transport errors go to the error listener.
					listener.onResponse(getChanges());
				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return VolleyUtil.getHeaders();
			}
		};
		// One retry, using the same timeout on each attempt (backoff multiplier 1.0).
		dataStatusRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
		VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(dataStatusRequest);
	}
	
	/**
	 * Saves, under the data-status timestamp id, whatever sync time the last processed reply left
	 * in the static field. If no reply has arrived yet, it saves an empty string.
	 */
	public void updateSyncTimeStamp() {
		Timestamp currentTs = new Timestamp();
		currentTs.setId(Constants.TS_ID_DATASTATUS);
		currentTs.setData(DataStatusWS.LOG_PREFIX_CONFPAL);
		currentTs.setSyncTime(getSyncTimeStamp());
		Configuration.saveSyncTimestamp(currentTs);
	}
	
	private String getTimeStamp() {
		return timeStamp;
	}

	private void setTimeStamp(String timeStamp) {
		DataStatusWS.timeStamp = timeStamp;
	}

	public int getChanges() {
		return changes;
	}

	private void setChanges(int changes) {
		DataStatusWS.changes = changes;
	}

	public String getSyncTimeStamp() {
		return syncTimeStamp;
	}

	public void setSyncTimeStamp(String syncTimeStamp) {
		DataStatusWS.syncTimeStamp = syncTimeStamp;
	}

	
}
