/*
 * Relays JPush custom messages as an app broadcast. On the message-received action it copies the
 * message text and the extras string into a new intent, using MainActivity's action and keys, and
 * sends it. All other actions are ignored.
 */
package com.talrero.activity.jpush;

import com.talrero.activity.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.JPushInterface;

/**
 * 接收JPush的自定义消息，转给MainActivity的MessageReceiver
 */
public class MessageRelayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		}
	}
}
