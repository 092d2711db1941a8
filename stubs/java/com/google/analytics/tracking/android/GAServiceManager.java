// Stand-in for Google Analytics v3 for Android (not served): the hit dispatcher. Hits are kept by
// their Tracker and never dispatched.
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return instance;
	}

	/** Nothing is dispatched here, so the period changes nothing. */
	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}
}
