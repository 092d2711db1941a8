package com.bralanix;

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
}
