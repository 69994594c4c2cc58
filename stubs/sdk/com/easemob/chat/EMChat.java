/*
 * Stand-in for the Easemob chat SDK (not served here). The chat service lives in this process
 * (EMChatManager); its broadcasts go through the application context given to init, or else the
 * running application's.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context context;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		// Only keeps the application context; no connection to a chat server is made.
		context = ctx.getApplicationContext();
	}

	/** Nothing here waits for the app to be ready. */
	public void setAppInited() {
	}

	Context context() {
		if (context != null) {
			return context;
		}
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
