/*
 * Keeps one lazily created helper for the whole app, always a DemoHXSDKHelper; onInit starts the
 * EMChat SDK with the given context.
 */
package com.talrero.chat;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * 环信帮助类：全局唯一实例，应用启动时初始化环信
 */
public class HXSDKHelper {
	private static HXSDKHelper me;

	public static synchronized HXSDKHelper getInstance() {
		if (me == null) {
			me = new DemoHXSDKHelper();
		}
		return me;
	}

	public void onInit(Context context) {
		EMChat.getInstance().init(context);
	}
}
