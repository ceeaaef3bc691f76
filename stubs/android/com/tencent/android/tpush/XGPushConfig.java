/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushConfig): there is no
 * push server here. The token is a stable per-install string that XGPushManager.registerPush
 * keeps in the app's SharedPreferences; before registration it is empty.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	// SharedPreferences that hold the token of this install
	static final String PREFERENCES_NAME = "xg_push_stand_in";
	static final String KEY_TOKEN = "token";

	/**
	 * The real SDK switches its logcat output; this stand-in logs nothing either way.
	 */
	public static void enableDebug(Context context, boolean debugMode) {
	}

	/**
	 * The device token given by registerPush, or "" if this install has not registered yet.
	 */
	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(KEY_TOKEN, "");
	}
}
