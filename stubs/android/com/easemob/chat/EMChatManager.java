/*
 * Stand-in for the Easemob chat SDK. There is no chat server here: the accounts'
 * sign-in state, the text messages between accounts and the contact invitations waiting
 * for an account are kept on the device, in the app's SharedPreferences "em_chat".
 * - sendMessage stores a message from the signed-in account; getConversation gives every
 *   message between the signed-in account and another one, oldest first. Messages sent
 *   to an account while another one was signed in on this device are there when it signs in.
 * - Invitations are {from, to, reason} under "invitations". Nothing in this app sends one
 *   (they come from other accounts' devices); an account's invitations are reported to the
 *   contact listener when it signs in, each once.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private SharedPreferences prefs;
	private ContactListener contactListener;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		prefs = context.getSharedPreferences("em_chat", Context.MODE_PRIVATE);
	}

	public void login(String username, String password) {
		prefs.edit().putString("user", username).commit();
		// 报告等待该账号的好友邀请
		JSONArray invitations = read("invitations");
		JSONArray waiting = new JSONArray();
		for (int i = 0; i < invitations.length(); i++) {
			JSONObject invitation = invitations.optJSONObject(i);
			if (username.equals(invitation.optString("to")) && contactListener != null) {
				contactListener.onContactInvited(invitation.optString("from"), invitation.optString("reason"));
			} else {
				waiting.put(invitation);
			}
		}
		prefs.edit().putString("invitations", waiting.toString()).commit();
	}

	public String getCurrentUser() {
		return prefs.getString("user", null);
	}

	public void setContactListener(ContactListener contactListener) {
		this.contactListener = contactListener;
	}

	// 当前账号发给username的文字消息
	public void sendMessage(String username, String text) {
		JSONArray messages = read("messages");
		JSONObject message = new JSONObject();
		try {
			message.put("from", getCurrentUser());
			message.put("to", username);
			message.put("text", text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		messages.put(message);
		prefs.edit().putString("messages", messages.toString()).commit();
	}

	// 当前账号与username之间的消息，按发送顺序
	public List<Message> getConversation(String username) {
		String me = getCurrentUser();
		List<Message> conversation = new ArrayList<Message>();
		JSONArray messages = read("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.optJSONObject(i);
			String from = m.optString("from");
			String to = m.optString("to");
			if ((from.equals(me) && to.equals(username)) || (from.equals(username) && to.equals(me))) {
				conversation.add(new Message(from, m.optString("text")));
			}
		}
		return conversation;
	}

	private JSONArray read(String key) {
		try {
			return new JSONArray(prefs.getString(key, "[]"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static class Message {
		/** the sender's username */
		public final String from;
		public final String text;

		Message(String from, String text) {
			this.from = from;
			this.text = text;
		}
	}

	public interface ContactListener {
		/** username invited the signed-in account, giving reason */
		void onContactInvited(String username, String reason);
	}
}
