package com.bralanix;

import android.content.Context;

import com.bralanix.utilities.Cache;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the server stand-in once and points the app's server settings at it. */
public final class TestServer {

	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer get() {
		if (server == null) {
			server = StubServer.start(Integer.getInteger("qit.port", 0));
			System.setProperty("qit.baseUrl", server.baseUrl());
			System.setProperty("qit.vimeoHost", server.vimeoHost());
			System.setProperty("qit.youtubeEndpoint", server.youtubeEndpoint());
		}
		return server;
	}

	/** Fresh server state, and the preferences and cache a log in leaves for this user. */
	public static StubServer loggedInAs(String email) {
		StubServer stub = get();
		stub.reset();
		Cache.token = stub.issueToken(email);
		Cache.currentUserEmail = email;
		RuntimeEnvironment.getApplication().getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
				.edit().putString("loggedin", "true").putString("token", Cache.token).putString("userEmail", email)
				.commit();
		return stub;
	}
}
