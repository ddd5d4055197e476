/*
 * Fetches a JSON array from the server and turns each element into a new instance of the given
 * bean class, filled by JSONUtil.setMethodsValue. Three constructors queue an asynchronous Volley
 * POST and deliver the list to the caller's listener. The fourth parses an already loaded JSON
 * object synchronously and exposes the result only through getList. When the timestamp id is above
 * -1, the request carries the last stored timestamp for that id and a successful reply stores the
 * server's sync time, which makes the next fetch incremental.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericWS<T> extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "GenericWS";
	private List<T> list = null;
	/**
	 * Kept so that postProcess can record the bean class's simple name next to the stored sync
	 * time.
	 */
	private Class<T> classType;
	
	/**
	 * Reads the array at response.<root>. On success the listener receives the list, which may be
	 * empty. It receives null when the reply is not JSON, a key is missing or a bean cannot be
	 * built. Transport failures go only to errorListener.
	 */
	public GenericWS(String strUrl, String root, Class<T> clazz, int tsId, final Response.Listener<List> listener,
		Response.ErrorListener errorListener) {
		
		setTsId(tsId);
		classType = clazz;
		String url = strUrl;
		
		// An id of -1 or below sends no timestamp parameter and later skips storing a sync time.
		// Otherwise spaces become '+', so a stored "12 34" is sent as "&timestamp=12+34", and an
		// empty stored value sends "&timestamp=".
		if (tsId > -1) {
			String lastTimestamp = Configuration.findTimestampForDataWithId(tsId);
			
			if (StringUtil.isNotEmpty(lastTimestamp)) {
				url = strUrl + "&timestamp=" + lastTimestamp.replaceAll(" ", "+");
			} else {
				url = strUrl + "&timestamp=";
			}
		}
		
		final String finalUrl = url;
		
		StringRequest dataRequest = new StringRequest(Request.Method.POST,
			VolleyUtil.getUrl(finalUrl), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					setRetJson(response);
					JSONObject json = getJsonObj();

					String tag = clazz.getSimpleName();
					if (json != null) {						
						try {
							json = json.getJSONObject("response");

							JSONArray objsJson = json.getJSONArray(root);
							
							// Each reply replaces the list with a fresh one, and the listener
							// receives the same object that getList returns. After a failure
							// partway through, getList holds a partial list while the listener
							// gets null.
							list = new ArrayList<T>();
							
							for (int i = 0; i < objsJson.length(); ++i) {
								JSONObject objJson = objsJson.getJSONObject(i); 
								
								// newInstance needs an accessible no-argument constructor. If it
								// fails, the whole reply is reported as null rather than skipping
								// one element.
								T bean = clazz.newInstance();
								JSONUtil.setMethodsValue(bean, objJson);
								// Runs after the generic fill and before the bean joins the list,
								// so an override sees both the raw element and the filled bean.
								postProcessOneBean(objJson, bean);
								
								list.add(bean);
							}
							
							// The sync time is saved before the listener runs, so the next fetch
							// with this id is already incremental while the caller handles this
							// list.
							postProcess(json);
							
							listener.onResponse(list);
						} catch (Exception e) {
							Log.e(LOG_PREFIX_CONFPAL, "Error for " + GenericWS.LOG_PREFIX_CONFPAL + " " + tag + " json parsing: json:" + response 
								+ " url:" + finalUrl + " Error: " + e.getLocalizedMessage());
							listener.onResponse(null);						
						}
					} else {
						Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to " + GenericWS.LOG_PREFIX_CONFPAL + " obj: " + tag + ",json " + response);
						listener.onResponse(null);
					}
				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(LOG_PREFIX_CONFPAL, "Error from Response.ErrorListener: " + error.getLocalizedMessage());
				errorListener.onErrorResponse(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return VolleyUtil.getHeaders();
			}
		};
		
		dataRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
		VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(dataRequest);

	}

	/**
	 * Works like the first constructor, except that a non-null subRoot makes it read the array
	 * from response.<subRoot>.<root>. A null subRoot behaves exactly like the first constructor.
	 */
	public GenericWS(String strUrl, String root, final String subRoot, Class<T> clazz, int tsId, final Response.Listener<List> listener,
		Response.ErrorListener errorListener) {
		
		setTsId(tsId);
		classType = clazz;
		String url = strUrl;
		
		if (tsId > -1) {
			String lastTimestamp = Configuration.findTimestampForDataWithId(tsId);
			
			if (StringUtil.isNotEmpty(lastTimestamp)) {
				url = strUrl + "&timestamp=" + lastTimestamp.replaceAll(" ", "+");
			} else {
				url = strUrl + "&timestamp=";
			}
		}
		
		final String finalUrl = url;
		
		StringRequest dataRequest = new StringRequest(Request.Method.POST,
			VolleyUtil.getUrl(finalUrl), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					setRetJson(response);
					JSONObject json = getJsonObj();

					String tag = clazz.getSimpleName();
					if (json != null) {						
						try {
							json = json.getJSONObject("response");
							if (subRoot != null) {
								json = json.getJSONObject(subRoot);
							}

							JSONArray objsJson = json.getJSONArray(root);
							
							list = new ArrayList<T>();
							
							for (int i = 0; i < objsJson.length(); ++i) {
								JSONObject objJson = objsJson.getJSONObject(i); 
								
								T bean = clazz.newInstance();
								JSONUtil.setMethodsValue(bean, objJson);
								postProcessOneBean(objJson, bean);
								
								list.add(bean);
							}
							
							postProcess(json);

							listener.onResponse(list);
						} catch (Exception e) {
							Log.e(LOG_PREFIX_CONFPAL, "Error for " + GenericWS.LOG_PREFIX_CONFPAL + " " + tag + " json parsing: json:" + response 
								+ " url:" + finalUrl + " Error: " + e.getLocalizedMessage());
							listener.onResponse(null);						
						}
					} else {
						Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to " + GenericWS.LOG_PREFIX_CONFPAL + " obj: " + tag + ",json " + response);
						listener.onResponse(null);
					}
				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(LOG_PREFIX_CONFPAL, "Error from Response.ErrorListener: " + error.getLocalizedMessage());
				errorListener.onErrorResponse(error);
			}
		}){
			@Override
			public Map<String, String> getHeaders() {
				return VolleyUtil.getHeaders();
			}
		};
		
		dataRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
		VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(dataRequest);

	}
 
	/**
	 * Works like the first constructor, except that params are sent as the POST form body through
	 * getParams. The timestamp still travels in the URL. Its parse-error log omits the exception
	 * message and prints the URL without the timestamp.
	 */
	public GenericWS(String strUrl, final Map<String, String> params, String root, Class<T> clazz, int tsId, final Response.Listener<List> listener,
		Response.ErrorListener errorListener) {
		
		setTsId(tsId);
		classType = clazz;
		String url = strUrl;
		
		if (tsId > -1) {
			String lastTimestamp = Configuration.findTimestampForDataWithId(tsId);
			
			if (StringUtil.isNotEmpty(lastTimestamp)) {
				url = strUrl + "&timestamp=" + lastTimestamp.replaceAll(" ", "+");
			} else {
				url = strUrl + "&timestamp=";
			}
		}
		
		StringRequest dataRequest = new StringRequest(Request.Method.POST,
			VolleyUtil.getUrl(url), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					setRetJson(response);
					JSONObject json = getJsonObj();

					String tag = clazz.getSimpleName();
					if (json != null) {						
						try {
							json = json.getJSONObject("response");
							JSONArray objsJson = json.getJSONArray(root);
							
							list = new ArrayList<T>();
							
							for (int i = 0; i < objsJson.length(); ++i) {
								JSONObject objJson = objsJson.getJSONObject(i); 
								
								T bean = clazz.newInstance();
								JSONUtil.setMethodsValue(bean, objJson);
								postProcessOneBean(objJson, bean);
								
								list.add(bean);
							}
							
							postProcess(json);
							
							listener.onResponse(list);
						} catch (Exception e) {
							Log.e(LOG_PREFIX_CONFPAL, "Error for " + GenericWS.LOG_PREFIX_CONFPAL + " " + tag + " json parsing: json:" + response 
								+ " url:" + strUrl);
							listener.onResponse(null);						
						}
					} else {
						Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to " + GenericWS.LOG_PREFIX_CONFPAL + " obj: " + tag + ",json " + response);
						listener.onResponse(null);
					}
				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(LOG_PREFIX_CONFPAL, "Error from Response.ErrorListener: " + error.getLocalizedMessage());
				errorListener.onErrorResponse(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return VolleyUtil.getHeaders();
			}
			
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		dataRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
		VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(dataRequest);

	}
	
	/**
	 * Parses the array at json.<root> directly, with no "response" wrapper, no request and no
	 * sync-time storage. On failure getList returns null, or a partly filled list if an element
	 * failed after the list was created.
	 */
	public GenericWS(JSONObject json, String root, Class<T> clazz) {

		classType = clazz;
		String tag = clazz.getSimpleName();
		
		if (json != null) {
			try {
				JSONArray objsJson = json.getJSONArray(root);
				
				list = new ArrayList<T>();
				
				for (int i = 0; i < objsJson.length(); ++i) {
					JSONObject objJson = objsJson.getJSONObject(i); 
					
					T bean = clazz.newInstance();
					JSONUtil.setMethodsValue(bean, objJson);
					postProcessOneBean(objJson, bean);					
					list.add(bean);
				}
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + GenericWS.LOG_PREFIX_CONFPAL + " " + tag + " json parsing: json:" + json);
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to " + GenericWS.LOG_PREFIX_CONFPAL + " obj: " + tag + ",json " + json);
		}

	}

	/**
	 * A hook for subclasses that is empty here. Anything it throws fails the whole reply in the
	 * request constructors.
	 */
	protected void postProcessOneBean(JSONObject objJson, T bean) {
	}

	/**
	 * Acts only for ids above -1, and only when getSyncTime yields a non-empty value. It then
	 * saves through Configuration a Timestamp holding the id, the bean class's simple name and
	 * that sync time.
	 */
	private void postProcess(JSONObject json) {
		
		if (getTsId() > -1) {
			String syncTimeStamp = getSyncTime();
			
			// remember the server's sync time for this data type
			if (!StringUtil.isEmpty(syncTimeStamp) && list != null) {
				Timestamp currentTs = new Timestamp();
				currentTs.setId(getTsId());
				currentTs.setData(getClassType().getSimpleName());
				currentTs.setSyncTime(syncTimeStamp);
				Configuration.saveSyncTimestamp(currentTs);
			}
		}
		
	}

	private Class<T> getClassType() {
		return classType;
	}

	/**
	 * Null until a reply or JSON object has been parsed, and the request constructors return
	 * before that happens.
	 */
	public List<T> getList() {
		return list;
	}

	
}
