/* Stand-in for the JPush push SDK's JPushInterface: no push server; it only records the alias set. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** The broadcast the push service sends for a custom message, with its two extras. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** The last alias set (the push stand-in sends nothing). */
	public static String alias;

	/**
	 * The callback is never called here; JPush reports the outcome through gotResult.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
	}
}
