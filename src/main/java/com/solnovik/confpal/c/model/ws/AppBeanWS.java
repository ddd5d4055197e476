/*
 * Extracts the object at response.app from a reply into an AppBean, exposed through getBean. A
 * missing level or a reply that is not JSON is logged and leaves the bean null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.AppBean;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class AppBeanWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "AppBeanWS";
	private AppBean bean = null;
	
	public AppBeanWS(String strRet) {
		super(strRet);
		
		JSONObject json = JSONUtil.getJSONObject(strRet);
		
		if (json != null) {
		
			JSONObject appJson = null;	
			
			try {
				appJson = json.getJSONObject("response");			
				appJson = appJson.getJSONObject("app");
				// The bean is assigned before it is filled, so if JSONUtil.setMethodsValue throws,
				// getBean returns a partly filled bean.
				bean = new AppBean();
				JSONUtil.setMethodsValue(bean, appJson);
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for AppBeanWS json parsing: " + strRet);					
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to AppBeanWS obj: " + strRet);				
		}
	}

	public AppBean getBean() {
		return bean;
	}
	
	
}
