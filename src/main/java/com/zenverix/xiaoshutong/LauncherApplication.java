/*
 * Application subclass that keeps a static reference to itself and starts the chat helper once at
 * process start. It also holds the contact map in memory: the map is loaded from FriendsDao on the
 * first request, and the same map is handed out until setContactList replaces it.
 */
package com.zenverix.xiaoshutong;

import android.app.Application;

import com.zenverix.xiaoshutong.db.FriendsDao;
import com.zenverix.xiaoshutong.domain.User;

import java.util.Map;

public class LauncherApplication extends Application {
	private static LauncherApplication instance;
	// 内存中的联系人，key为userid
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		XSTHXSDKHelper.getInstance().onInit(this);
	}

	public static LauncherApplication getInstance() {
		return instance;
	}

	// 上次登录聊天服务的用户名
	public String getUserName() {
		return XSTHXSDKHelper.getInstance().getHXId();
	}

	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new FriendsDao(this).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
