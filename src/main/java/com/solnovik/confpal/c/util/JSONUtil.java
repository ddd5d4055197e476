package com.solnovik.confpal.c.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON to bean and back by the bean convention: the JSON key "firstName" is the property set by
 * setFirstName and read by getFirstName.
 */
public class JSONUtil {

	public static final String LOG_PREFIX_CONFPAL = "JSONUtil";

	/**
	 * The object the text holds, or null when it is not a JSON object.
	 */
	public static JSONObject getJSONObject(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Calls, for each key of json, the bean's public one-argument setter of that name (inherited
	 * ones too). Keys without a setter, nested objects and arrays, and values that do not fit the
	 * setter's type are skipped, so the other keys are still set.
	 */
	public static void setMethodsValue(Object bean, JSONObject json) throws Exception {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.length() == 0) {
				continue;
			}
			String setterName = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
			for (Method method : bean.getClass().getMethods()) {
				if (!method.getName().equals(setterName) || method.getParameterTypes().length != 1) {
					continue;
				}
				Object value = convert(json.get(key), method.getParameterTypes()[0]);
				if (value != null || (json.isNull(key) && method.getParameterTypes()[0] == String.class)) {
					try {
						method.invoke(bean, value);
					} catch (Exception e) {
						Log.w(LOG_PREFIX_CONFPAL, "set " + key + ": " + e.getMessage());
					}
					break;
				}
			}
		}
	}

	/**
	 * The JSON value in the setter's type, or null when it does not fit.
	 */
	private static Object convert(Object value, Class<?> type) {
		if (value == JSONObject.NULL || value instanceof JSONObject || value instanceof JSONArray) {
			return null;
		}
		String text = value.toString().trim();
		try {
			if (type == String.class) {
				return value.toString();
			} else if (type == int.class || type == Integer.class) {
				return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf((int) Double.parseDouble(text));
			} else if (type == long.class || type == Long.class) {
				return value instanceof Number ? ((Number) value).longValue() : Long.valueOf((long) Double.parseDouble(text));
			} else if (type == float.class || type == Float.class) {
				return Float.valueOf(text);
			} else if (type == double.class || type == Double.class) {
				return Double.valueOf(text);
			} else if (type == boolean.class || type == Boolean.class) {
				return Boolean.valueOf("true".equalsIgnoreCase(text) || "1".equals(text));
			} else if (type == Date.class) {
				return text.length() > 10 ? TimeUtil.getDate(text) : TimeUtil.getDateShort(text);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A JSON object of the map's entries; a null value goes in as JSON null.
	 */
	public static JSONObject getJSONObjectFromMapString(Map map) {
		JSONObject json = new JSONObject();
		if (map != null) {
			for (Object key : map.keySet()) {
				try {
					Object value = map.get(key);
					json.put(String.valueOf(key), value == null ? JSONObject.NULL : value);
				} catch (Exception e) {
				}
			}
		}
		return json;
	}

	/**
	 * {"rootName":[{...},...]} with one object of bean properties for each element of list,
	 * read from its public getters and leaving out the excluded properties.
	 */
	public static String getStringFromList(List list, String rootName, String[] excludedFields) {
		JSONObject root = new JSONObject();
		JSONArray array = new JSONArray();
		List<String> excluded = excludedFields == null ? Arrays.<String>asList() : Arrays.asList(excludedFields);
		try {
			if (list != null) {
				for (Object bean : list) {
					JSONObject json = new JSONObject();
					for (Method method : bean.getClass().getMethods()) {
						String name = method.getName();
						int start = name.startsWith("get") ? 3 : (name.startsWith("is") ? 2 : 0);
						if (start == 0 || name.length() == start || method.getParameterTypes().length != 0
								|| Modifier.isStatic(method.getModifiers()) || name.equals("getClass")) {
							continue;
						}
						// JavaBeans naming: getFirstName is "firstName", but getOId stays "OId".
						String property = name.substring(start);
						if (property.length() < 2 || !Character.isUpperCase(property.charAt(1))) {
							property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
						}
						if (excluded.contains(property)) {
							continue;
						}
						Object value = method.invoke(bean);
						json.put(property, value == null ? JSONObject.NULL : value);
					}
					array.put(json);
				}
			}
			root.put(rootName, array);
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "getStringFromList: " + e.getMessage());
		}
		return root.toString();
	}
}
