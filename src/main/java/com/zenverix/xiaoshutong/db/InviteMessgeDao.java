/*
 * Appends friend invitations to the invitation table, tagging each one with the id from
 * XSTHXSDKHelper.getInstance().getHXId() as its owner. Reading returns only rows whose owner
 * matches that id's current value. Repeated invitations are not merged; each save adds a new row.
 */
package com.zenverix.xiaoshutong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenverix.xiaoshutong.XSTHXSDKHelper;
import com.zenverix.xiaoshutong.db.user.DBHelper;
import com.zenverix.xiaoshutong.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请数据库操作，按收到邀请的账号(当前聊天账号)分开保存
 */
public class InviteMessgeDao {
	private DBHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		// Read at save time, so an invitation belongs to whichever account is active at that
		// moment.
		values.put("owner", XSTHXSDKHelper.getInstance().getHXId());
		values.put("username", message.getFrom());
		values.put("reason", message.getReason());
		dbHelper.getWritableDatabase().insert(DBHelper.INVITE_TABLE, null, values);
	}

	// 当前账号收到的邀请，新的在前
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.INVITE_TABLE, null, "owner = ?",
				new String[] { XSTHXSDKHelper.getInstance().getHXId() }, null, null, "id DESC");
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setFrom(cursor.getString(cursor.getColumnIndex("username")));
			msg.setReason(cursor.getString(cursor.getColumnIndex("reason")));
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}
}
