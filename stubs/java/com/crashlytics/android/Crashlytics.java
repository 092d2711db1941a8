// Stand-in for Crashlytics (not served): crash reporting start. No report is ever sent; it only
// records that it was started, for a test to ask with isStarted.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
	private static volatile boolean started;

	private Crashlytics() {
	}

	public static void start(Context context) {
		started = true;
	}

	/** True once start was called (since the last reset). */
	public static boolean isStarted() {
		return started;
	}

	/** Forgets that it was started. */
	public static void reset() {
		started = false;
	}
}
