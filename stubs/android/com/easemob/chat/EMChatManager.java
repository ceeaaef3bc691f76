/*
 * Stand-in for the Easemob chat SDK. There is no chat server here: the accounts'
 * sign-in state is kept on the device, in the app's SharedPreferences.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private SharedPreferences prefs;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		prefs = context.getSharedPreferences("em_chat", Context.MODE_PRIVATE);
	}

	public void login(String username, String password) {
		prefs.edit().putString("user", username).commit();
	}

	public String getCurrentUser() {
		return prefs.getString("user", null);
	}
}
