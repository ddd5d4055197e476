package com.solnovik.confpal.c.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley request queue, and the URL and headers of every request to the conference
 * server.
 */
public class VolleyUtil {

	public static final String LOG_PREFIX_CONFPAL = "VolleyUtil";

	private static VolleyUtil mInstance = null;

	private RequestQueue mRequestQueue;

	private VolleyUtil(Context context) {
		// The application context keeps the queue from holding on to an activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized VolleyUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyUtil(context);
		}
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		mRequestQueue.add(req);
	}

	/**
	 * A path gets the current server root in front; a URL that already starts with http:// or
	 * https:// is kept, so calling this twice changes nothing. Blanks become %20.
	 */
	public static String getUrl(String pathOrUrl) {
		String url = pathOrUrl;
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			url = Constants.get_SERVER_ROOT() + url;
		}
		return url.replace(" ", "%20");
	}

	/**
	 * The headers each request sends: the agent, the device info and the token with the current
	 * conference, user and ticket ("0" when there is no conference or user).
	 */
	public static Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "Android");
		headers.put("User-App-Device", JSONUtil.getJSONObjectFromMapString(BaseActivity.getDeviceInfoMap()).toString());
		Map<String, String> token = new HashMap<String, String>();
		token.put("version", "1.0");
		token.put("confid", BaseActivity.conference != null ? "" + BaseActivity.conference.getId() : "0");
		token.put("userid", BaseActivity.user != null ? "" + BaseActivity.user.getId() : "0");
		token.put("state", "0");
		token.put("ticket", BaseActivity.ticket);
		headers.put("User-App-Token", JSONUtil.getJSONObjectFromMapString(token).toString());
		return headers;
	}
}
