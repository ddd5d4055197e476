/*
 * Loads config.properties from the class path once, on the first lookup, and answers every later
 * string, boolean and int lookup from that one cached Properties object. A missing resource or a
 * load error leaves an empty or partial set in the cache, and loading is not tried again.
 */
package com.solnovik.confpal.c.util;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the build's settings from config.properties on the class path. A missing key reads as
 * null, false or 0.
 */
public class ConfigReader {

	public static final String LOG_PREFIX_CONFPAL = "ConfigReader";

	private static Properties properties = null;

	/**
	 * Synchronized so that two threads on a first lookup cannot both create and load the cache.
	 */
	private static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = ConfigReader.class.getClassLoader().getResourceAsStream("config.properties");
				if (in != null) {
					properties.load(in);
					in.close();
				}
			} catch (Exception e) {
				// The properties field is already set at this point, so the failed load is not
				// retried on later calls.
				Log.e(LOG_PREFIX_CONFPAL, "config.properties: " + e.getMessage());
			}
		}
		return properties;
	}

	public static String getConfigString(String key) {
		return getProperties().getProperty(key);
	}

	public static boolean getConfigBoolean(String key) {
		// Only "true", in any case, gives true. "1", "yes" or a missing key give false.
		return Boolean.parseBoolean(getConfigString(key));
	}

	public static int getConfigInt(String key) {
		// The text is trimmed before parsing, so " 42 " gives 42. A missing or non-numeric value
		// gives 0.
		return StringUtil.parseInt(getConfigString(key), 0);
	}
}
