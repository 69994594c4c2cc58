/*
 * Keeps invitation notices in a local SQLite table. saveMessage inserts one row and returns its
 * generated id, getMessagesList rebuilds InviteMessage objects newest first, and deleteMessage
 * removes every notice from one sender. Every call goes through the same helper, which creates the
 * table on first use.
 */
package com.talrero.chat;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 邀请通知的本地数据库
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	private final SQLiteOpenHelper helper;

	public InviteMessgeDao(Context context) {
		// The application context keeps the helper from holding an Activity; with version 1 and an
		// empty onUpgrade, the schema only ever comes from onCreate.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "invite_msgs.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
						+ " groupid TEXT, reason TEXT, time INTEGER, status INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 保存一条通知，返回它的id */
	public int saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.getFrom());
		values.put("groupid", message.getGroupId());
		values.put("reason", message.getReason());
		values.put("time", message.getTime());
		// status must be set before saving, because its ordinal is the value stored.
		values.put("status", message.getStatus().ordinal());
		// insert returns the new row id, or -1 if the insert fails, and that value is also written
		// into the message.
		int id = (int) helper.getWritableDatabase().insert(TABLE_NAME, null, values);
		message.setId(id);
		return id;
	}

	/** 全部通知，新的在前 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor c = helper.getReadableDatabase().query(TABLE_NAME,
				new String[] { "id", "username", "groupid", "reason", "time", "status" }, null, null, null, null, "time desc");
		while (c.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(c.getInt(0));
			msg.setFrom(c.getString(1));
			msg.setGroupId(c.getString(2));
			msg.setReason(c.getString(3));
			msg.setTime(c.getLong(4));
			// Turns the stored ordinal back into the enum, so a stored 0 becomes BEINVITEED.
			msg.setStatus(InviteMessage.InviteMesageStatus.values()[c.getInt(5)]);
			msgs.add(msg);
		}
		c.close();
		return msgs;
	}

	/** 删除某人发来的通知 */
	public void deleteMessage(String from) {
		helper.getWritableDatabase().delete(TABLE_NAME, "username = ?", new String[] { from });
	}
}
