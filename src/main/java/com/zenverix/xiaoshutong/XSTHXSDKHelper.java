package com.zenverix.xiaoshutong;

import android.content.Context;

import com.easemob.chat.EMChatManager;

/**
 * 聊天服务的帮助类
 */
public class XSTHXSDKHelper {
	private static XSTHXSDKHelper instance = new XSTHXSDKHelper();

	public static XSTHXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		EMChatManager.getInstance().init(context);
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
}
