// Stand-in for Google Analytics v3's MapBuilder (an outside tracking service): builds an event hit.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> hit = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.hit.put("category", category);
		builder.hit.put("action", action);
		builder.hit.put("label", label);
		builder.hit.put("value", value == null ? null : String.valueOf(value));
		return builder;
	}

	public Map<String, String> build() {
		return hit;
	}
}
