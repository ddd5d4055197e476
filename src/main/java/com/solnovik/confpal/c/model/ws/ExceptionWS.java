/*
 * Reads an error reply of the form {"exception": {"message", "code"}}. Each field is optional and
 * stays null when absent. A missing "exception" object, or a reply that is not JSON, is logged
 * with the raw text and never thrown.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ExceptionWS  extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "ExceptionWS";
	private String message = null;
	private String code = null;
	
	public ExceptionWS(String strRet) {
		super(strRet);
		
		JSONObject json = JSONUtil.getJSONObject(strRet);
		
		if (json != null) {
		
			JSONObject exJson = null;	
			
			try {
				exJson = json.getJSONObject("exception");
			
				// Each field has its own swallowed try, so a missing message does not prevent the
				// code from being read.
				try {
					setMessage(exJson.getString("message"));				
				} catch (Exception ea) {
				}
				
				try {
					setCode(exJson.getString("code"));				
				} catch (Exception ea) {
				}
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for ExceptionWS json parsing: " + strRet);					
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ExceptionWS obj: " + strRet);				
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	
}
