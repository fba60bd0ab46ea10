/*
 * Opens the SQLite file ixnevio.db at schema version 1 and, when it is first created, makes the
 * list table, where each row holds a file name, its hash and an integer v under an
 * autoincrementing id.
 */
package com.ixnevio.gamecenter.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 文件信息数据库: 表 list (id, file, hash, v)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ixnevio.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists list (id integer primary key autoincrement, file text, hash text, v integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
