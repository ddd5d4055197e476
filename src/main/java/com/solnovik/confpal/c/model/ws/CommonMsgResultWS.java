/*
 * Parses response.message and response.result from a reply. When parsing fails, result stays -99
 * and msg stays empty, so -99 marks a reply that could not be read.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class CommonMsgResultWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "CommonMsgResultWS";
	private int result = -99;
	private String msg = "";
	
	public CommonMsgResultWS(String strRet) {
		super(strRet);
		
		JSONObject json = JSONUtil.getJSONObject(strRet);
		
		if (json != null) {
		
			JSONObject resultJson = null;	
			
			try {
				resultJson = json.getJSONObject("response");
				
				// The message is read first, so a missing "message" key also skips the result,
				// which then stays -99.
				String str = resultJson.getString("message");
				
				if (str != null) {
					msg = str;
				}
				result = resultJson.getInt("result");
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for CommonMsgResultWS json parsing: " + strRet);					
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to CommonMsgResultWS obj: " + strRet);				
		}
	}

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
	
	
}
