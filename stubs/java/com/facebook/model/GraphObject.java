// Stand-in for the Facebook Android SDK 3 (not served): a Graph API object read as a map of its fields.
package com.facebook.model;

import java.util.Map;

public interface GraphObject {
	Map<String, Object> asMap();
}
