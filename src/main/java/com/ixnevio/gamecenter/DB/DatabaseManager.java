/*
 * Wraps SQLite access to a table named list. A lazily created shared instance opens writer and
 * reader handles through DatabaseHelper. Its methods insert rows, delete rows by the file column,
 * clear or drop the table, and look up a stored hash by file path. The handles are static, so
 * close() shuts them for every caller, and getInstance keeps returning the same instance after
 * that.
 */
package com.ixnevio.gamecenter.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 文件信息的数据库操作
 */
public class DatabaseManager {

	private static final String TAG = "ixnevio";

	// 表名
	private static final String TABLE_NAME = "list";

	// 增
	private static final String SQL_INSERT = "insert into list values (NULL, ?, ?, ?)";

	// 删除集合
	private static final String SQL_DROP_TABLE = "drop table if exists list";

	// 查询语句
	private static final String SQL_QUERY = "select * from list";

	// 数据库实例
	private static SQLiteDatabase databaseWriter;
	private static SQLiteDatabase databaseReader;

	// Content
	private Context context;

	private static DatabaseManager db = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private DatabaseManager(Context context) {
		// 数据库操作助手类实例
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		databaseWriter = dbHelper.getWritableDatabase();
		databaseReader = dbHelper.getReadableDatabase();
		this.context = context;
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static DatabaseManager getInstance(Context context) {
		// Only the first call's context is used; contexts passed on later calls are ignored.
		if (db == null) {
			db = new DatabaseManager(context);
		}
		return db;
	}

	/**
	 * 关闭
	 */
	public void close() {

		databaseWriter.close();
		databaseReader.close();
	}

	/**
	 * 删除集合
	 */
	public void dropTable() {

		// If execSQL throws, the transaction is never marked successful, so endTransaction in
		// finally rolls the drop back and the error is swallowed.
		databaseWriter.beginTransaction();
		try {
			databaseWriter.execSQL(SQL_DROP_TABLE);
			databaseWriter.setTransactionSuccessful();
		} catch (Exception e) {
			return;
		} finally {
			databaseWriter.endTransaction();

		}
	}

	/**
	 * 增
	 * 
	 * @param values
	 * @return
	 */
	public boolean insert(ContentValues values) {
		// The row id from insert is not checked, so this returns true even when
		// SQLiteDatabase.insert reports -1.
		databaseWriter.insert(TABLE_NAME, null, values);
		return true;
	}

	/**
	 * 增2
	 * 
	 * @param values
	 * @return
	 */
	public boolean insert2(ContentValues values) {
		databaseWriter.insert(TABLE_NAME, null, values);
		return true;
	}

	/**
	 * 删
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean delete(String filePath) {
		String sql = "delete from "+TABLE_NAME+" where file = '" + filePath + "'";
		try {
			// The path is bound as an argument; zero matching rows still yields true.
			databaseWriter.delete(TABLE_NAME, "file = ?",new String[] { filePath });
		} catch (Exception e) {
			System.out.println(e);
			System.out.println(e);
		}
		return true;
	}

	/**
	 * 删除所有
	 * 
	 * @return
	 */
	public boolean deleteAll() {
		Log.d("xzns", "del db");
		// Removes every row but keeps the table, unlike dropTable.
		databaseWriter.execSQL("DELETE FROM "+TABLE_NAME);
		return true;
	}

	/**
	 * 查询HASH值
	 * 
	 * @param path
	 * @return
	 */
	public String SelectHash(String path) {

		// query() places the selection after WHERE, so the appended LIMIT 1 keeps only the first
		// match; a null path becomes the text "null" through String.valueOf.
		Cursor cursor = databaseReader.query(TABLE_NAME, null, "file=? LIMIT 1",
				new String[] { String.valueOf(path) }, null, null, null);
		String result = null;
		// With no matching row, the result stays null.
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("hash"));
		}
		cursor.close();
		return result;
	}

}
