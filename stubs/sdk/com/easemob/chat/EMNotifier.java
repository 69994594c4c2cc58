/* Stand-in for the Easemob chat SDK (not served here): new-message notice, the default notification sound. */
package com.easemob.chat;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class EMNotifier {
	private static EMNotifier instance;
	private final Context context;

	private EMNotifier(Context context) {
		this.context = context;
	}

	public static synchronized EMNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new EMNotifier(context.getApplicationContext());
		}
		return instance;
	}

	public void notifyOnNewMsg() {
		Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (r != null) {
			r.play();
		}
	}
}
