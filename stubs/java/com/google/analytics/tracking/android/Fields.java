// Stand-in for Google Analytics v3 for Android (not served): names of hit fields.
package com.google.analytics.tracking.android;

public final class Fields {
	public static final String SCREEN_NAME = "&cd";

	private Fields() {
	}
}
