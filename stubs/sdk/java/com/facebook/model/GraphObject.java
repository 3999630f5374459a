// Stand-in for the Facebook SDK 3.x: a Graph API object, as named properties.
package com.facebook.model;

import java.util.Map;

public class GraphObject {

	private final Map<String, Object> properties;

	public GraphObject(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public String toString() {
		return properties.toString();
	}
}
