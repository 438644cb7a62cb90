/*
 * Static helpers that query SQLite's sqlite_master catalog to tell whether a named table exists
 * and whether its stored CREATE text contains a given string.
 */
package com.evbedor.category.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DBUtils {
	public static String tag = DBUtils.class.getSimpleName();
	
	/**
	 * 判断表是否包含某些字串
	 * */
	public static boolean isTableSqlContaining(SQLiteDatabase db, String tableName, String value) {		
		Cursor cursor = null;
		// Starts as true, so a missing table, an empty stored sql text or a failed query all
		// report a match; only a found, non-empty definition that lacks value gives false.
		boolean matchResult = true;
		try {
			cursor = db.query("sqlite_master", null, "type='table' and name=?", new String[] { tableName }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The sql column holds the table's CREATE statement, and contains is a plain
				// case-sensitive substring test.
				String tableSql = cursor.getString(cursor.getColumnIndex("sql"));
				if (!TextUtils.isEmpty(tableSql)) {
					matchResult = tableSql.contains(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return matchResult;
	}
	
	/**
	 * 判断表是否存在
	 * */
	public static boolean isTableExisting(SQLiteDatabase db, String tableName) {
		if (null == tableName) {
			return false;
		}
		int count = -1;
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The name is trimmed first, so " words " finds table words; count(*) always returns
			// one row, and any exception gives false.
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
				if (count > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}
}
