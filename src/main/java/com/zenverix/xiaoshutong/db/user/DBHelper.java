/*
 * Opens the app's SQLite file at schema version 1 and creates three tables when the file is first
 * made: stored accounts keyed by userid, contacts keyed by userid, and invitations with an
 * autoincrement id and an owner column. The account table is reached through this helper's own
 * query, insert, replace and selectOne methods. FriendsDao and InviteMessgeDao reach the other two
 * tables by the name constants here.
 */
package com.zenverix.xiaoshutong.db.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库：本机保存的账号(account)和联系人(contacts)
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "xiaoshutong.db";
	public static final String ACCOUNT_TABLE = "account";
	public static final String CONTACT_TABLE = "contacts";
	public static final String INVITE_TABLE = "new_friends_msgs";

	public DBHelper(Context context) {
		// No cursor factory; with version 1, onCreate runs only when the database file does not
		// exist yet.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + ACCOUNT_TABLE + " (userid TEXT PRIMARY KEY, name TEXT, pwd TEXT, status TEXT, avatar TEXT, realname TEXT)");
		db.execSQL("CREATE TABLE " + CONTACT_TABLE + " (userid TEXT PRIMARY KEY, username TEXT, nick TEXT, avatar TEXT)");
		db.execSQL("CREATE TABLE " + INVITE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, username TEXT, reason TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 本机所有账号
	public Cursor query() {
		// Returns an open cursor over every account; the caller must close it.
		return getReadableDatabase().query(ACCOUNT_TABLE, null, null, null, null, null, null);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, such as when the userid already exists.
	 */
	public long insert(ContentValues values) {
		return getWritableDatabase().insert(ACCOUNT_TABLE, null, values);
	}

	// 按userid插入或替换
	public long replace(ContentValues values) {
		// REPLACE deletes any row with the same userid before inserting, so columns left out of
		// values become null instead of keeping their old contents.
		return getWritableDatabase().replace(ACCOUNT_TABLE, null, values);
	}

	public ContentValues selectOne(String userid) {
		// Returns null when no account has this userid; otherwise the first row's columns are each
		// copied as a string under their column name.
		Cursor cursor = getReadableDatabase().query(ACCOUNT_TABLE, null, "userid = ?", new String[] { userid }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			ContentValues values = new ContentValues();
			for (String column : cursor.getColumnNames()) {
				values.put(column, cursor.getString(cursor.getColumnIndex(column)));
			}
			return values;
		} finally {
			cursor.close();
		}
	}
}
