/*
 * Parses a service reply into FavoriteSession objects at construction time. The raw text is passed
 * to WSBean, converted to JSON by JSONUtil, and each element of response.favorites is filled by
 * JSONUtil.setMethodsValue. Any parsing failure is logged with the full reply text.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the user's favorite sessions from the response.favorites array. getList returns null when
 * the text is not JSON or the array is missing.
 */
public class FavoriteSessionWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "FavoriteSessionWS";

	private List<FavoriteSession> list = null;

	public FavoriteSessionWS(String strRet) {
		super(strRet);
		JSONObject json = JSONUtil.getJSONObject(strRet);
		if (json != null) {
			try {
				JSONArray favoritesJson = json.getJSONObject("response").getJSONArray("favorites");
				// An empty favorites array yields an empty list, not null.
				List<FavoriteSession> favorites = new ArrayList<FavoriteSession>();
				for (int i = 0; i < favoritesJson.length(); ++i) {
					FavoriteSession favorite = new FavoriteSession();
					JSONUtil.setMethodsValue(favorite, favoritesJson.getJSONObject(i));
					favorites.add(favorite);
				}
				// The list is assigned only after every element has parsed. If one element fails,
				// list stays null instead of holding a partial result.
				list = favorites;
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for FavoriteSessionWS json parsing: " + strRet);
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to FavoriteSessionWS obj: " + strRet);
		}
	}

	public List<FavoriteSession> getList() {
		return list;
	}
}
