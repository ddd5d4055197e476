/*
 * Parses a login reply string into a LoginResult kept in bean, which stays null when the text is
 * not a JSON object or has no response object. The response fields, the changepwd flag, the users
 * array and a nested user are each read in their own try block, so one missing part leaves the
 * others filled.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResultWS extends WSBean {

  public final static String LOG_PREFIX_CONFPAL = "LoginResultWS";

  private LoginResult bean = null;

  public LoginResult getBean() {
    return bean;
  }

  public LoginResultWS(String json) {

    super(json);
    JSONObject jsonObj = JSONUtil.getJSONObject(json);

    User user = null;

    if (jsonObj != null) {

      try {
        JSONObject objResponse = jsonObj.getJSONObject("response");

        if (objResponse != null) {

          bean = new LoginResult();

          JSONUtil.setMethodsValue(bean, objResponse);

          // changepwd is read on its own so that a missing or non-integer value only skips
          // setForceChangePwd.
          try {
            int changepwd = objResponse.getInt("changepwd");
            bean.setForceChangePwd(changepwd);
          } catch (Exception e) {
          }

          try {

            JSONArray childJson = objResponse.getJSONArray("users");

            // An empty users array leaves the bean's user list unset rather than set to an empty
            // list.
            if (childJson != null && childJson.length() > 0) {

              List<User> listVal = new ArrayList<User>();
              for (int i = 0; i < childJson.length(); i++) {

                JSONObject jsonObject = childJson.getJSONObject(i);

                User oneObj = new User();
                JSONUtil.setMethodsValue(oneObj, jsonObject);
                listVal.add(oneObj);
              }
              bean.setUsers(listVal);
            }
          } catch (Exception e) {
          }

          // getOneUser looks under response.user.response.user, so the user is null unless that
          // nesting exists.
          user = getOneUser(objResponse);
          bean.setUser(user);
        }
      } catch (Exception e) {
        Log.e(LOG_PREFIX_CONFPAL, "Error for LoginResultWS json parsing: " + json + ", ex:"
          + e.toString());
      }
    } else {
      Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to LoginResultWS obj: " + json);
    }
  }
}
