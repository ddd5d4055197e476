/*
 * Reads data and success from the top level of the reply, not from a response object; result stays
 * false and photoString null unless parsing gets that far.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ProfilePhotoWS extends WSBean {

  public final static String LOG_PREFIX_CONFPAL = "ProfilePhotoWS";

  private String photoString;
  private boolean result;

  public String getPhotoFile() {
    return photoString;
  }

  public boolean getResult() {
    return result;
  }

  public ProfilePhotoWS(String json) {

    super(json);
    JSONObject jsonObj = JSONUtil.getJSONObject(json);

    photoString = null;
    result = false;

    if (jsonObj != null) {

      try {
        // data is read first, so when success is missing the photo string is kept but result stays
        // false.
        photoString = jsonObj.getString("data");
        result = jsonObj.getBoolean("success");
      } catch (Exception e) {
        Log.e(LOG_PREFIX_CONFPAL, "Error for ProfilePhotoWS json parsing: " + json);
      }
    } else {
      Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ProfilePhotoWS obj: " + json);
    }
  }
}
