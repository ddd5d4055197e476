/*
 * Builds a Scorecard from the reply's response object: six integer ids and a comment are read
 * directly, then each answers entry becomes a ScorecardAnswer filled through JSONUtil. Any missing
 * key or bad type throws into one catch, so getScorecard returns either a fully built scorecard or
 * null, never a partial one.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScorecardWS extends WSBean {

  public final static String LOG_PREFIX_CONFPAL = "ScorecardWS";

  private Scorecard scorecard;
  private boolean result = false;
  private List<ScorecardAnswer> list = null;


  public Scorecard getScorecard() {
    return scorecard;
  }

  public ScorecardWS(String json) {

    super(json);
    JSONObject jsonObj = JSONUtil.getJSONObject(json);

    if (jsonObj != null) {

      try {
        JSONObject objResponse = jsonObj.getJSONObject("response");
        Scorecard tmpVal = new Scorecard();
        tmpVal.setId(objResponse.getInt("id"));
        tmpVal.setSurveyId(objResponse.getInt("surveyId"));
        tmpVal.setObjectId(objResponse.getInt("objectId"));
        tmpVal.setUserId(objResponse.getInt("userId"));
        tmpVal.setObjectType(objResponse.getInt("objectType"));
        tmpVal.setObjectScopeId(objResponse.getInt("objectScopeId"));
        tmpVal.setComment(objResponse.getString("comment"));

        JSONArray childJson = objResponse.getJSONArray("answers");


        // list is kept as a field as well as copied into the array; an empty answers array yields
        // a zero-length array, not null.
        list = new ArrayList<ScorecardAnswer>();
        for (int i = 0; i < childJson.length(); i++) {

          JSONObject jsonObject = childJson.getJSONObject(i);

          ScorecardAnswer oneObj = new ScorecardAnswer();
          JSONUtil.setMethodsValue(oneObj, jsonObject);
          list.add(oneObj);
        }

        tmpVal.setAnswers(list.toArray(new ScorecardAnswer[0]));
        // scorecard is assigned only after every field and answer has parsed, which is what keeps
        // partial results out.
        scorecard = tmpVal;

      } catch (Exception e) {
        Log.e(LOG_PREFIX_CONFPAL, "Error for ScorecardWS json parsing: " + json);
        scorecard = null;
      }
    } else {
      Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ScorecardWS obj: " + json);
      scorecard = null;
    }
  }
}
