package com.solnovik.confpal.c.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they are added; Utilities.encodeUrl turns them into a query
 * string.
 */
public class ConfpalParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}
}
