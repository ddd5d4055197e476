/*
 * Parses response.user into a User, giving null when the JSON is unreadable, the path is missing
 * or no id was filled in.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class UserOneWS extends WSBean {

  public final static String LOG_PREFIX_CONFPAL = "UserOneWS";

  private User bean = null;

  public User getBean() {
    return bean;
  }

  public UserOneWS(String json) {
    super(json);
    JSONObject jsonObj = JSONUtil.getJSONObject(json);

    if (jsonObj != null) {
      try {
        // Both levels must exist; a missing one throws, the catch sets bean to null and the reply
        // is logged.
        JSONObject jsonObject = jsonObj.getJSONObject("response").getJSONObject("user");

        // -999 marks a user whose id was not filled from the json
        bean = new User();
        // The sentinel is set before filling so that an id still equal to it afterward shows the
        // reply held no usable id, and the bean is dropped.
        bean.setId(Constants.ERROR_ID);
        JSONUtil.setMethodsValue(bean, jsonObject);
        if (bean.getId() == Constants.ERROR_ID)
          bean = null;
      } catch (Exception e) {
        bean = null;
        Log.e(LOG_PREFIX_CONFPAL, "Error for UserOneWS json parsing: " + json);
      }
    } else {
      Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to UserOneWS obj: " + json);
    }
  }
}
