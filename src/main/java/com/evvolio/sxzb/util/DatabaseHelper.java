/*
 * Opens notice.db at version 1 and creates NoticeTable, with an autoincrement _id and seven text
 * columns.
 */
package com.evvolio.sxzb.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local notice store; DBManager inserts into NoticeTable by column position.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "notice.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file is first created.
		db.execSQL("CREATE TABLE IF NOT EXISTS NoticeTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " uid TEXT, name TEXT, title TEXT, description TEXT, time TEXT, headimage TEXT, read TEXT)");
	}

	/**
	 * Nothing runs on a version bump, so an existing database keeps its old schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
