/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushManager): there is no
 * push server here. registerPush gives this install its token (see XGPushConfig.getToken); no
 * notification ever arrives, so no activity is ever opened from one.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

	/**
	 * Registers this install: the first call creates its token and keeps it, later calls keep
	 * the same token.
	 */
	public static void registerPush(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				XGPushConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
		synchronized (XGPushManager.class) {
			if (preferences.getString(XGPushConfig.KEY_TOKEN, "").length() == 0) {
				String token = UUID.randomUUID().toString().replace("-", "");
				preferences.edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
			}
		}
	}

	/**
	 * The notification click that opened this activity: always null, as no push ever arrives.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	/**
	 * The real SDK stops counting the activity as shown; there is nothing to count here.
	 */
	public static void onActivityStoped(Activity activity) {
	}
}
