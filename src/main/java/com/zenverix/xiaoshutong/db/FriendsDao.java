/*
 * Stores the contact list in the contacts table and reads it back as a map keyed by userid. Saving
 * wipes the table and rewrites every user inside one transaction, so a failure part-way leaves the
 * old rows in place instead of a half-replaced list.
 */
package com.zenverix.xiaoshutong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenverix.xiaoshutong.db.user.DBHelper;
import com.zenverix.xiaoshutong.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人数据库操作
 */
public class FriendsDao {
	private DBHelper dbHelper;

	public FriendsDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	// 保存好友列表（替换原有的）
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Clears all old contacts first, so users absent from contactList are dropped.
			db.delete(DBHelper.CONTACT_TABLE, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put("userid", user.getUserId());
				values.put("username", user.getUsername());
				values.put("nick", user.getNick());
				values.put("avatar", user.getAvatar());
				// replace rather than insert: two users with the same userid, the primary key,
				// keep the later one instead of failing the batch.
				db.replace(DBHelper.CONTACT_TABLE, null, values);
			}
			// Without this mark, endTransaction rolls back the delete and all the writes.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 读取好友列表，key为userid
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		// Reads every row with all columns; no ordering is requested, and the HashMap result has
		// none anyway.
		Cursor cursor = dbHelper.getReadableDatabase().query(DBHelper.CONTACT_TABLE, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
			user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			// Keyed by userid, the table's primary key.
			users.put(user.getUserId(), user);
		}
		cursor.close();
		return users;
	}
}
