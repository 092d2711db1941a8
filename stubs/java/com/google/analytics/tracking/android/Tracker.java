// Stand-in for Google Analytics v3 for Android (not served): a tracker for one tracking id. Nothing
// is sent to a server: every hit is kept, in order, for a test to read with getHits. A hit holds the
// tracking id ("&tid"), the fields set with set (such as Fields.SCREEN_NAME) and the sent map's
// fields, which win over the set ones.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> setFields = new LinkedHashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		setFields.put("&tid", trackingId);
	}

	/** Remembers a field for every later hit; a null value forgets it. */
	public synchronized void set(String field, String value) {
		if (value == null) {
			setFields.remove(field);
		} else {
			setFields.put(field, value);
		}
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(setFields);
		if (params != null) {
			hit.putAll(params);
		}
		hits.add(Collections.unmodifiableMap(hit));
	}

	/** Every hit sent so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
	}

	/** Forgets the kept hits (the set fields stay). */
	public synchronized void clearHits() {
		hits.clear();
	}
}
