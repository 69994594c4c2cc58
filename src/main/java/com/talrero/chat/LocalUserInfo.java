/*
 * Reads string values from the "isLogin" preferences file; getInstance builds a new wrapper on
 * every call, and a missing key reads as an empty string.
 */
package com.talrero.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户的本地信息（登录时存入的 isLogin）
 */
public class LocalUserInfo {
	private final SharedPreferences sp;

	private LocalUserInfo(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("isLogin", Context.MODE_PRIVATE);
	}

	public static LocalUserInfo getInstance(Context context) {
		return new LocalUserInfo(context);
	}

	public String getUserInfo(String key) {
		return sp.getString(key, "");
	}
}
