/*
 * Records the words a user has recently looked up, with their definitions, in
 * TABLE_WORD_SEARCH_HISTORY, with each row keyed by word and user id. getInstance refreshes the
 * inherited userId on every call, so later save, read and delete calls use the user id current at
 * that time. saveWord cleans the definition with normalizeDesc and then inserts a new row or
 * updates the existing row, stamping the current time in seconds. getRecentWords returns the six
 * most recently updated rows for the user, and deleteWord removes one of them.
 */
package com.evbedor.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.database.Cursor;

import com.evbedor.category.entity.NewWordEntity;

import java.util.ArrayList;

public class WordSearchDbAdapter extends BaseDbAdapter {
	private static WordSearchDbAdapter instance = null;

	protected WordSearchDbAdapter(Context context) {
		super(context);
	}

	public static WordSearchDbAdapter getInstance(final Context context) {
		if (instance == null) {
			synchronized (WordSearchDbAdapter.class) {
				if (instance == null) {
					instance = new WordSearchDbAdapter(context);
				}
			}
		}
		// Runs on every call, not only on creation, so the user id tracks the latest getInstance
		// call.
		instance.refreshUserId();
		return instance;
	}

	/**
	 * Turns HTML line breaks into newlines: "a<br>b<br>" loses its trailing <br>, giving "a<br>b",
	 * then becomes "a\nb"; null or empty input gives "".
	 */
	private String normalizeDesc(String desc) {
		try {
			if (TextUtils.isEmpty(desc))
				return "";
			// The trailing <br> is removed first, so "x\n<br>" becomes "x\n" and then "x" at the
			// next check.
			if (desc.endsWith("<br>"))
				desc = desc.substring(0, desc.length() - 4);
			if (desc.endsWith("\n"))
				desc = desc.substring(0, desc.length() - 1);
			return desc.replaceAll("<br>", "\n");
		} catch (Exception e) {

		}

		// Reached only after an exception, returning desc as far as it was trimmed.
		return desc;
	}

	/**
	 * 保存最近查找的词条
	 * 
	 * @param word 词条
	 * @param desc 释义
	 */
	public void saveWord(String word, String desc) {
		if (TextUtils.isEmpty(word)) return;
		Cursor c = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("col_user_id", userId);
			cv.put(COLUMN_WORD_TEXT, word);
			cv.put(COLUMN_WORD_DESC, normalizeDesc(desc));
			// Seconds since the epoch, cast to int, are what getRecentWords sorts on.
			int currentTime = (int) (System.currentTimeMillis() / 1000);
			cv.put(COLUMN_WORD_UPDATE_TIME, currentTime);
			try {
				// Matches one word for one user: "COL_WORD_TEXT=? and col_user_id=?".
				String where = String.format("%s=? and %s=?", COLUMN_WORD_TEXT, "col_user_id");
				String[] whereArgs = new String[]{word, String.valueOf(userId)};
				c = database.query(TABLE_NAME, null, where, whereArgs, null, null, null);
				// Looking up an existing word updates its row, so its time and description are
				// refreshed instead of adding a duplicate.
				if (c == null || c.getCount() <= 0) {
					insertRecord(TABLE_NAME, cv);
				} else {
					updateRecord(TABLE_NAME, cv, where, whereArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 获得最近查询的词条
	 * 
	 * @return 最近查询的词条，没有记录时为null
	 */
	public ArrayList<NewWordEntity> getRecentWords() {
		// Stays null when the user has no rows or the query fails.
		ArrayList<NewWordEntity> words = null;
		Cursor cursor = null;
		try {
			String where = String.format("%s=?", "col_user_id");
			// LIMIT 6 rides in the orderBy string, so at most the six newest rows for this user
			// come back.
			cursor = database.query(TABLE_NAME, null, where, new String[]{String.valueOf(userId)}, null, null, COLUMN_WORD_UPDATE_TIME + " DESC LIMIT 6");
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				words = new ArrayList<NewWordEntity>();
				for (int i = 0; i < count; i++) {
					NewWordEntity entity = new NewWordEntity();
					entity.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD_TEXT));
					entity.meaning = cursor.getString(cursor.getColumnIndex(COLUMN_WORD_DESC));
					words.add(entity);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return words;
	}

	/**
	 * 删除一条最近查询的词条
	 */
	public void deleteWord(String word) {
		String where = String.format("%s=? and %s=?", COLUMN_WORD_TEXT, "col_user_id");
		// Deletes only the current user's row for this word.
		deleteRecord(TABLE_NAME, where, new String[]{word, String.valueOf(userId)});
	}

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "TABLE_WORD_SEARCH_HISTORY";
	/**
	 * 词条
	 */
	public static final String COLUMN_WORD_TEXT = "COL_WORD_TEXT";
	/**
	 * 描述
	 */
	public static final String COLUMN_WORD_DESC = "COL_WORD_DESC";
	/**
	 * 更新时间
	 */
	public static final String COLUMN_WORD_UPDATE_TIME = "COL_WORD_UPDATE_TIME";
}
