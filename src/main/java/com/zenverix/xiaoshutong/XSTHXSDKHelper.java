/*
 * Single shared helper around EMChatManager. onInit starts the chat manager and installs a contact
 * listener, and the other methods pass login and current-user queries straight through. Each
 * incoming friend invitation is saved through InviteMessgeDao. It also raises the unread count on
 * a pseudo-contact kept in LauncherApplication's in-memory contact map, which the contact list
 * screen reads.
 */
package com.zenverix.xiaoshutong;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.zenverix.xiaoshutong.db.InviteMessgeDao;
import com.zenverix.xiaoshutong.domain.InviteMessage;
import com.zenverix.xiaoshutong.domain.User;

import java.util.Map;

/**
 * 聊天服务的帮助类
 */
public class XSTHXSDKHelper {
	private static XSTHXSDKHelper instance = new XSTHXSDKHelper();

	public static XSTHXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(final Context context) {
		EMChatManager.getInstance().init(context);
		// 收到好友邀请：存入申请与通知，未读数加一
		EMChatManager.getInstance().setContactListener(new EMChatManager.ContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setReason(reason);
				new InviteMessgeDao(context).saveMessage(msg);
				// The count is changed only on the in-memory User object; nothing here writes it
				// back to storage.
				User newFriends = getNewFriendsUser();
				newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
			}
		});
	}

	// 本机是否已登录聊天服务
	public boolean isLogined() {
		return getHXId() != null;
	}

	public String getHXId() {
		return EMChatManager.getInstance().getCurrentUser();
	}

	public void login(String username, String password) {
		EMChatManager.getInstance().login(username, password);
	}

	// 联系人中"申请与通知"的用户，记着未读的邀请数；没有时加入
	public User getNewFriendsUser() {
		// Adding the entry on first use means later lookups return the same object, so counts
		// added by the invitation listener show up in ContactlistFragment.
		Map<String, User> contacts = LauncherApplication.getInstance().getContactList();
		User user = contacts.get(Constant.NEW_FRIENDS_USERNAME);
		if (user == null) {
			user = new User();
			user.setNick("申请与通知");
			contacts.put(Constant.NEW_FRIENDS_USERNAME, user);
		}
		return user;
	}
}
