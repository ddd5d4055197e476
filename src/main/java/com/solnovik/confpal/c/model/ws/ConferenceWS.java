/*
 * Builds a Conference from the object at response.conference, filled by JSONUtil.setMethodsValue.
 * Errors are logged with the raw reply and never thrown, and getConf then returns null. The
 * exception is when the fill itself throws after the object was created; getConf then returns that
 * partly filled object.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ConferenceWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "ConferenceWS";
	private Conference conf = null;
	
	public ConferenceWS(String strRet) {
		super(strRet);
		
		JSONObject json = JSONUtil.getJSONObject(strRet);
		
		if (json != null) {
		
			JSONObject confJson = null;	
			
			try {
				confJson = json.getJSONObject("response");			
				confJson = confJson.getJSONObject("conference");
				conf = new Conference();
				JSONUtil.setMethodsValue(conf, confJson);
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for ConferenceWS json parsing: " + strRet);					
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ConferenceWS obj: " + strRet);				
		}
	}

	public Conference getConf() {
		return conf;
	}
	
}
