// Stand-in for Google Analytics v3 for Android (not served): builds the field map of one hit.
// An app view is {"&t": "appview"}; an event is {"&t": "event", "&ec": category, "&ea": action,
// "&el": label, "&ev": value}, a null argument leaving its field out.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	private MapBuilder() {
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().put("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action)
				.put("&el", label).put("&ev", value == null ? null : value.toString());
	}

	private MapBuilder put(String field, String value) {
		if (value != null) {
			fields.put(field, value);
		}
		return this;
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(fields);
	}
}
