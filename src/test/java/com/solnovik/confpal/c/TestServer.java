package com.solnovik.confpal.c;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

import stubs.ConferenceServer;

/**
 * Starts the conference server stand-in once per test JVM from stubs/seed.json, trusts its
 * certificate and points the app at it.
 */
public final class TestServer {

	private static ConferenceServer server = null;

	private TestServer() {
	}

	public static synchronized ConferenceServer start() throws Exception {
		if (server == null) {
			server = ConferenceServer.start(new File("stubs/seed.json"), 0);
			HttpsURLConnection.setDefaultSSLSocketFactory(ConferenceServer.clientContext().getSocketFactory());
		}
		Constants.SERVER_ROOT = server.rootUrl();
		return server;
	}
}
