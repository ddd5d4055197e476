/*
 * Parses a server reply of the form {"ack": {...}} into message, debug, code and an optional
 * numeric id. Unlike most sibling parsers, its constructor throws when the "ack" object or any of
 * its three string fields is missing, so callers must catch. A reply that is not JSON is only
 * logged and leaves every field at its default.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class AckWS  extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "AckWS";
	private String message = null;
	private String debug = null;
	private String code = null;
	private int id = 0;
	
	/**
	 * A missing "message", "debug" or "code" propagates out of the constructor after the outer
	 * catch logs the raw reply.
	 */
	public AckWS(String strRet) throws Exception {
		super(strRet);
		
		JSONObject json = JSONUtil.getJSONObject(strRet);
		
		if (json != null) {
		
			JSONObject ackJson = null;	
			
			try {
				ackJson = json.getJSONObject("ack");
			
				try {
					setMessage(ackJson.getString("message"));				
				} catch (Exception ea) {
					throw ea;
				}
				
				try {
					setDebug(ackJson.getString("debug"));				
				} catch (Exception ea) {
					throw ea;
				}
				try {
					setCode(ackJson.getString("code"));				
				} catch (Exception ea) {
					throw ea;
				}
				// "id" is optional: it stays 0 when the key is absent or not an integer, because
				// that failure is swallowed.
				setId(0);
				try {
					setId(ackJson.getInt("id"));				
				} catch (Exception ea) {
				}
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for AckWS json parsing: " + strRet);					
				throw e;
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to AckWS obj: " + strRet);				
		}
		
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDebug() {
		return debug;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
}
