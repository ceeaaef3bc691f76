/*
 * Plain holder for a contact's fields. FriendsDao stores only userId, username, nick and avatar,
 * so moblie, identity, header and unreadMsgCount last only in memory.
 */
package com.zenverix.xiaoshutong.domain;

/**
 * 联系人
 */
public class User {
	private String username; // 手机号
	private String userId;
	private String nick; // 真实姓名
	private String avatar;
	private String moblie;
	private String identity; // 身份，如"张小明的家长"
	private String header; // 拼音首字母，用于分组和侧边栏
	/**
	 * Zero until set.
	 */
	private int unreadMsgCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Writes the same field as setUsername; the two setters differ only in capitalisation.
	 */
	public void setUserName(String userName) {
		this.username = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
