/*
 * Turns the "response" object of an account-creation reply into a LoginResult. Its top-level
 * fields are filled by JSONUtil.setMethodsValue, and then the user is attached through
 * getOneUserDirectly. Failures are logged together with the exception and never thrown.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class CreateAccountResultWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "CreateAccountResultWS";
	private LoginResult bean = null;
	
	public CreateAccountResultWS(String strRet) {
		super(strRet);
		
		JSONObject json = JSONUtil.getJSONObject(strRet);
		
		if (json != null) {
		
			JSONObject responseJson = null;	
			
			try {
				responseJson = json.getJSONObject("response");
				if (responseJson != null) {
					bean = new LoginResult();
					JSONUtil.setMethodsValue(bean, responseJson);
					// The bean is already assigned here, so if reading the user throws, getBean
					// returns a result without its user rather than null.
					bean.setUser(getOneUserDirectly(responseJson));
				}
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for CreateAccountResultWS json parsing: " + strRet + ", ex:" + e);					
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to CreateAccountResultWS obj: " + strRet);				
		}
	}

	public LoginResult getBean() {
		return bean;
	}
	
}
