/*
 * Reports whether the reply carried a response.message: only then does result turn true and msg
 * take that text, otherwise result stays false and msg stays the empty string.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class SendBizCardWS extends WSBean {

  public final static String LOG_PREFIX_CONFPAL = "SendBizCardWS";

  private boolean result = false;

  private String msg = "";

  public boolean getResult() {
    return result;
  }

  public String getMsg() {
    return msg;
  }

  public SendBizCardWS(String json) {

    super(json);
    JSONObject jsonObj = JSONUtil.getJSONObject(json);

    if (jsonObj != null) {

      try {
        JSONObject objResponse = jsonObj.getJSONObject("response");

        // org.json's getString throws when message is absent, so that case reaches the catch and
        // leaves result false.
        String tmpVal = objResponse.getString("message");

        if (tmpVal != null) {
          msg = tmpVal;
          result = true;
        }
      } catch (Exception e) {
        Log.e(LOG_PREFIX_CONFPAL, "Error for SendBizCardWS json parsing: " + json);
      }
    } else {
      Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to SendBizCardWS obj: " + json);
    }
  }
}
