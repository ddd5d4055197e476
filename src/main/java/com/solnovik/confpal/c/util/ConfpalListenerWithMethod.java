/*
 * Turns a JSON web-service reply into typed results and hands them by reflection to methods of a
 * caller object. onComplete stores the text in the WSBean parent and reads its "response" object.
 * It builds a list, bean, string or raw object as responseType selects, saves a sync timestamp,
 * then invokes onCompleteMethod with that result. Transport failures go to onErrorMethod instead.
 * Parse failures are only logged, and the callback still runs with whatever was built.
 */
package com.solnovik.confpal.c.util;

import android.util.Log;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.WSBean;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfpalListenerWithMethod<T> extends WSBean implements RequestListener {
	public static final String LOG_PREFIX_CONFPAL = "ConfpalListener";
	private Object invokingObject;
	private Method onCompleteMethod = null;
	private Method onErrorMethod = null;
	private Class<T> classType = null;
	private List<T> list = null;
	private String root = null;
	/**
	 * One of the Constants.JSON_RESPONSE_* values, choosing both how onComplete parses and what it
	 * passes to onCompleteMethod.
	 */
	private int responseType = -1;

	public ConfpalListenerWithMethod(Object invokingObject, int responseType, String root, Class<T> classType, int tsId, Method onCompleteMethod, Method onErrorMethod) {
		this.invokingObject = invokingObject;
		this.root = root;
		this.classType = classType;
		this.setTsId(tsId);
		this.onCompleteMethod = onCompleteMethod;
		this.onErrorMethod = onErrorMethod;
		this.responseType = responseType;
	}

	public ConfpalListenerWithMethod(String root, Class<T> classType, int tsId) {
		this.root = root;
		this.classType = classType;
		this.setTsId(tsId);
	}

	public Class<T> getClassType() {
		return classType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(String response) {
		setRetJson(response);
		JSONObject jsonObj = getJsonObj();
		T oneObj = null;
		JSONObject jRet = null;
		String strRet = null;
		String className = classType.getSimpleName();
		if (jsonObj != null) {
			try {
				// Every type reads the "response" member first; if it is missing, getJSONObject
				// throws and all parsing, including the timestamp step, is skipped.
				jRet = jsonObj.getJSONObject("response");
				switch (responseType) {
				case Constants.JSON_RESPONSE_RAW:
					// raw response object, passed on as is
					break;
				case Constants.JSON_RESPONSE_GENERAL_ARRAY:
					// Each element becomes a new T from its no-argument constructor, filled by
					// JSONUtil.setMethodsValue and passed to postProcessOneBean; e.g. three
					// objects under root give a list of three beans.
					JSONArray jArr = jRet.getJSONArray(root);
					this.list = new ArrayList<>();
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jOne = jArr.getJSONObject(i);
						oneObj = classType.newInstance();
						JSONUtil.setMethodsValue(oneObj, jOne);
						postProcessOneBean(jOne, oneObj);
						this.list.add(oneObj);
					}
					break;
				case Constants.JSON_RESPONSE_ONE_OBJECT:
					if (jRet != null) {
						oneObj = classType.newInstance();
						JSONUtil.setMethodsValue(oneObj, jRet.getJSONObject(root));
					}
					break;
				case Constants.JSON_RESPONSE_OBJECT:
					oneObj = classType.newInstance();
					JSONUtil.setMethodsValue(oneObj, jRet);
					break;
				// The bean is cast to LoginResult here; "changepwd" and "users" are optional, and
				// a missing or bad value is ignored.
				case Constants.JSON_RESPONSE_LOGIN_RESULT:
					if (jRet != null) {
						oneObj = classType.newInstance();
						JSONUtil.setMethodsValue(oneObj, jRet);
						try {
							int changepwd = jRet.getInt("changepwd");
							((LoginResult) oneObj).setForceChangePwd(changepwd);
						} catch (Exception e) {
						}
						try {
							JSONArray jUsers = jRet.getJSONArray("users");
							if (jUsers != null && jUsers.length() > 0) {
								List<User> users = new ArrayList<>();
								for (int i = 0; i < jUsers.length(); i++) {
									JSONObject jUser = jUsers.getJSONObject(i);
									User user = new User();
									JSONUtil.setMethodsValue(user, jUser);
									users.add(user);
								}
								((LoginResult) oneObj).setUsers(users);
							}
						} catch (Exception e) {
						}
						((LoginResult) oneObj).setUser(getOneUser(jRet));
					}
					break;
				case Constants.JSON_RESPONSE_CREATE_ACCOUNT_RESULT:
					if (jRet != null) {
						oneObj = classType.newInstance();
						JSONUtil.setMethodsValue(oneObj, jRet);
						((LoginResult) oneObj).setUser(getOneUserDirectly(jRet));
					}
					break;
				case Constants.JSON_RESPONSE_STRING:
					strRet = jRet.getString(root);
					break;
				default:
					Log.w(LOG_PREFIX_CONFPAL, "Invalid response type: " + responseType);
					break;
				}
				// Runs after every type that parsed without error, but it saves only when list was
				// built, which only the array type does.
				postProcessSyncTimestamp(jRet);
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for onComplete " + className + " json parsing: json:" + response);
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: " + className + ",json " + response);
		}
		try {
			// The callback runs even after a parse failure, so it may get null or a partly filled
			// list; its single parameter must accept what this response type passes.
			onCompleteMethod.setAccessible(true);
			switch (responseType) {
			case Constants.JSON_RESPONSE_GENERAL_ARRAY:
				onCompleteMethod.invoke(invokingObject, list);
				break;
			case Constants.JSON_RESPONSE_ONE_OBJECT:
			case Constants.JSON_RESPONSE_OBJECT:
			case Constants.JSON_RESPONSE_LOGIN_RESULT:
			case Constants.JSON_RESPONSE_CREATE_ACCOUNT_RESULT:
				onCompleteMethod.invoke(invokingObject, oneObj);
				break;
			case Constants.JSON_RESPONSE_STRING:
				onCompleteMethod.invoke(invokingObject, strRet);
				break;
			case Constants.JSON_RESPONSE_RAW:
				if (jRet != null) {
					onCompleteMethod.invoke(invokingObject, jRet);
				} else {
					Log.e(LOG_PREFIX_CONFPAL, "respObj null.");
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "onComplete exception " + e.getMessage());
		}
	}

	@Override
	public void onIOException(IOException e) {
		try {
			// The same method receives both IOException and ConfpalException, so its parameter
			// must accept both.
			onErrorMethod.setAccessible(true);
			onErrorMethod.invoke(invokingObject, e);
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "onIOExecptionMethod exception " + ex.getMessage());
		}
	}

	@Override
	public void onError(ConfpalException e) {
		try {
			onErrorMethod.setAccessible(true);
			onErrorMethod.invoke(invokingObject, e);
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "onErrorMethod exception " + ex.getMessage());
		}
	}

	public List<T> getList() {
		return list;
	}

	public void postProcessSyncTimestamp(JSONObject resultJson) {
		// A tsId of -1 or less disables saving; otherwise a non-empty sync time is stored under
		// that id with the bean class's simple name.
		if (getTsId() > -1) {
			String syncTime = getSyncTime();
			if (!StringUtil.isEmpty(syncTime)) {
				if (list != null) {
					Timestamp timestamp = new Timestamp();
					timestamp.setId(getTsId());
					timestamp.setData(getClassType().getSimpleName());
					timestamp.setSyncTime(syncTime);
					Configuration.saveSyncTimestamp(timestamp);
				}
			}
		}
	}

	/**
	 * Called for each array element after its fields are set; empty here, and subclasses may
	 * override it to read extra fields.
	 */
	protected void postProcessOneBean(JSONObject jOneObj, T oneObj) {

	}

}
