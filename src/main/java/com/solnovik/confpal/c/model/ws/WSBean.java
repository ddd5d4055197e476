/*
 * Base for the reply parsers: keeps the raw reply text, marks a null reply as a timeout and can
 * read a syncTime string from the response object. The constructor only stores the text and flags
 * timeouts, while the public setRetJson also parses it into jsonObj and reads syncTime. getOneUser
 * and getOneUserDirectly build a User from a nested user object, or give null when the nesting is
 * absent.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

/** for all remote access */
public class WSBean {

  public final static String LOG_PREFIX_CONFPAL = "WSBean";

  protected String syncTime = null;

  private boolean timeout = false;

  private String retJson = null;

  private JSONObject jsonObj = null;

  /**
   * Defaults to 0; a negative value set through setTsId stops setRetJson from reading syncTime.
   */
  private int tsId;

  public WSBean() {
  }

  public WSBean(String json) {
    setRetJson(json, false);
  }

  public void setRetJson(String json) {
    setRetJson(json, true);
  }

  private void setRetJson(String json, boolean doTsId) {

    retJson = json;

    // A null reply counts as a timeout; retJson is still overwritten with null before returning.
    if (json == null) {
      setTimeout(true);
      return;
    }

    if (!doTsId)
      return;

    jsonObj = JSONUtil.getJSONObject(retJson);
    if (jsonObj != null) {

      if (tsId > -1) {

        JSONObject objResponse = null;
        try {
          objResponse = jsonObj.getJSONObject("response");
        } catch (Exception e) {
          Log.e(LOG_PREFIX_CONFPAL, "Error for " + this.getClass().getSimpleName() + " json parsing, " + "ex:"
            + e.toString() + ", json:" + json);
          return;
        }

        try {
          syncTime = objResponse.getString("syncTime");
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Walks user, then response, then user again, e.g. {"user":{"response":{"user":{...}}}}; an
   * exception on any step returns null, while one thrown during filling still returns the new
   * User.
   */
  protected User getOneUser(JSONObject jsonObject) {

    User oneObj = null;
    JSONObject childJson;

    try {
      // for one WS.User field RS
      JSONObject objResponse = jsonObject.getJSONObject("user");

      if (objResponse == null)
        return oneObj;

      objResponse = objResponse.getJSONObject("response");

      if (objResponse == null)
        return oneObj;

      childJson = objResponse.getJSONObject("user");

      if (childJson == null)
        return oneObj;

      oneObj = new User();
    } catch (Exception e) {
      return oneObj;
    }

    try {
      JSONUtil.setMethodsValue(oneObj, childJson);
    } catch (Exception e) {
    }

    return oneObj;
  }

  /**
   * Like getOneUser but one level deep, building the User straight from jsonObject.user.
   */
  protected User getOneUserDirectly(JSONObject jsonObject) {

    User oneObj = null;
    JSONObject objResponse;

    try {
      // for one WS.User field RS
      objResponse = jsonObject.getJSONObject("user");

      if (objResponse == null)
        return oneObj;

      oneObj = new User();
    } catch (Exception e) {
      return oneObj;
    }

    try {
      JSONUtil.setMethodsValue(oneObj, objResponse);
    } catch (Exception e) {
    }

    return oneObj;
  }

  public JSONObject getJsonObj() {
    return jsonObj;
  }

  public String getRetJson() {
    return retJson;
  }

  public String getSyncTime() {
    return syncTime;
  }

  public int getTsId() {
    return tsId;
  }

  public boolean isTimeout() {
    return timeout;
  }

  public void setTimeout(boolean timeout) {
    this.timeout = timeout;
  }

  public void setTsId(int tsId) {
    this.tsId = tsId;
  }
}
