/*
 * Holds one friend invitation, the sender and the reason text, as stored and read back by
 * InviteMessgeDao.
 */
package com.zenverix.xiaoshutong.domain;

/**
 * 好友邀请(申请与通知)
 */
public class InviteMessage {
	private String from; // 邀请人的用户名(手机号)
	private String reason;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
