package com.valdavio.raop.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the properties of every service context, by the context's name.
 */
public class PropertyManager {

	private Map<String, Map<String, String>> properties;

	public void init() {
		properties = new ConcurrentHashMap<String, Map<String, String>>();
	}

	String get(String pName, String pKey) {
		Map<String, String> props = properties.get(pName);
		return props == null ? null : props.get(pKey);
	}

	void put(String pName, String pKey, String pValue) {
		Map<String, String> props = properties.get(pName);
		if (props == null) {
			props = new ConcurrentHashMap<String, String>();
			properties.put(pName, props);
		}
		// A null value unsets the key.
		if (pValue == null) {
			props.remove(pKey);
		} else {
			props.put(pKey, pValue);
		}
	}

	/** Drops every property of the named context. */
	public void remove(String pName) {
		if (pName != null) {
			properties.remove(pName);
		}
	}
}
