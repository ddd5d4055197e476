/*
 * Reads top-level "ret", "data" and "desc" from an image reply, with no "response" wrapper. result
 * defaults to 0 and imageFile to null. The fields are read in that order, so a missing "data"
 * leaves description null while result is already set. Errors are logged, not thrown.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ImageWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "ImageWS";
	
	private int result;
	private String imageFile;
	private String description;
	
	
	public ImageWS(String strRet) {
		super(strRet);
		
		JSONObject json = JSONUtil.getJSONObject(strRet);
		
		imageFile = null;
		result = 0;
		
		if (json != null) {
		
			try {
				result = json.getInt("ret");
				imageFile = json.getString("data");
				description = json.getString("desc");
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for ImageWS json parsing: " + strRet);					
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ImageWS obj: " + strRet);				
		}
	}

	public int getResult() {
		return result;
	}

	public String getImageFile() {
		return imageFile;
	}

	public String getDesc() {
		return description;
	}
	
	
	
}
