package com.bralanix;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;

/** Small helpers for the play, parents, recently viewed and cast tests. */
final class Run {

	private static final TimeZone ZONE = TimeZone.getDefault();

	private Run() {
	}

	/**
	 * Fresh state for a test logged in as the user (TestServer.loggedInAs), and a time zone in which it
	 * is now midday (the seed's plays of 5 and 20 minutes ago count as today).
	 */
	static StubServer loggedInAs(String email) {
		long now = System.currentTimeMillis();
		TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - now % 86400000L), "midday"));
		return TestServer.loggedInAs(email);
	}

	/** Puts back the machine's time zone (call in @After). */
	static void restoreTimeZone() {
		TimeZone.setDefault(ZONE);
	}

	static VideoCastManager cast() {
		return VideoCastManager.getInstance();
	}
}
