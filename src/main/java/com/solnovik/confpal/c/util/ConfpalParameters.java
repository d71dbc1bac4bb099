package com.solnovik.confpal.c.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of an AsyncRunner request, in the order they were added.
 */
public class ConfpalParameters {
	private Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public void add(String key, int value) {
		values.put(key, Integer.toString(value));
	}

	public Map<String, String> getMap() {
		return values;
	}
}
