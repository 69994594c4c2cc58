/*
 * Opens a SQLite database file at schema version 1 and, the first time it is created, adds table
 * tb_push with one row per accId holding a userId and a number.
 */
package com.talrero.custom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "push.db";

	public PushDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes this statement harmless if the table is already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_push"
				+ "(accId INTEGER PRIMARY KEY, userId VARCHAR, number INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// The database lives in the app's private database directory.
	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
}
