package com.talrero;

import stubserver.AppServer;

/** Starts the app-server stand-in once, on a free port, and points RequestPath at it. */
public final class StandIn {

	public static final AppServer SERVER;

	static {
		try {
			SERVER = AppServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("saoma.server", SERVER.url());
	}

	private StandIn() {
	}
}
