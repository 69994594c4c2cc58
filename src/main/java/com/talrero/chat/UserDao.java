/*
 * Stores the contact list in a local SQLite table keyed by username. saveContactList upserts a
 * list of User objects, getContactList reads every row back into a map keyed by username, and
 * deleteContact and deleteAll remove one row or all rows. LocationApplication loads this map into
 * its cache and calls deleteAll on logout.
 */
package com.talrero.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 好友列表的本地数据库
 */
public class UserDao {
	public static final String TABLE_NAME = "users";
	/**
	 * This order fixes the cursor indexes 0 to 8 used in getContactList; changing it means
	 * changing those indexes as well.
	 */
	private static final String[] COLUMNS = { "username", "userid", "nick", "avatar", "sex", "mobilephone",
			"backimageid", "uploadbackimage", "beizhu" };

	private final SQLiteOpenHelper helper;

	public UserDao(Context context) {
		// The application context avoids holding an Activity; the table is created only in
		// onCreate, and onUpgrade does nothing at version 1.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (username TEXT PRIMARY KEY, userid TEXT, nick TEXT,"
						+ " avatar TEXT, sex TEXT, mobilephone TEXT, backimageid TEXT, uploadbackimage TEXT, beizhu TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 保存好友（已有的同名好友被替换） */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (User user : contactList) {
			ContentValues values = new ContentValues();
			values.put("username", user.getUserName());
			values.put("userid", user.getUserId());
			values.put("nick", user.getAlias());
			values.put("avatar", user.getHeadimg());
			values.put("sex", user.getSex());
			values.put("mobilephone", user.getMobilePhone());
			values.put("backimageid", user.getBackImageId());
			values.put("uploadbackimage", user.getUploadBackImage());
			values.put("beizhu", user.getBeizhu());
			// CONFLICT_REPLACE deletes the row that has the same username and inserts the new one,
			// so saving a contact again overwrites every column, including any set to null.
			db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** 读出全部好友，以用户名为key */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor c = helper.getReadableDatabase().query(TABLE_NAME, COLUMNS, null, null, null, null, null);
		while (c.moveToNext()) {
			User user = new User();
			user.setUserName(c.getString(0));
			user.setUserId(c.getString(1));
			user.setAlias(c.getString(2));
			user.setHeadimg(c.getString(3));
			user.setSex(c.getString(4));
			user.setMobilePhone(c.getString(5));
			user.setBackImageId(c.getString(6));
			user.setUploadBackImage(c.getString(7));
			user.setBeizhu(c.getString(8));
			// Usernames are unique through the primary key, so no map entry is overwritten while
			// reading.
			users.put(user.getUserName(), user);
		}
		c.close();
		return users;
	}

	public void deleteContact(String username) {
		helper.getWritableDatabase().delete(TABLE_NAME, "username = ?", new String[] { username });
	}

	/** 退出登录时清空 */
	public void deleteAll() {
		helper.getWritableDatabase().delete(TABLE_NAME, null, null);
	}
}
