/*
 * Stores and reads one user's vocabulary list in table T_NEW_WORD, one row per word and user,
 * filtering every read, save and single-word delete by the userId field inherited from
 * BaseDbAdapter. Callers fetch the single instance through getInstance, which calls refreshUserId
 * on each call, then use saveWord to insert or update and getAllWords, getWord, hasWord or
 * getWordCount to read. Lookups and saves catch and print errors, so failures surface as null,
 * zero or false results instead of exceptions.
 */
package com.evbedor.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evbedor.category.entity.NewWordEntity;

import java.util.ArrayList;
import java.util.List;

public class NewWordDbAdapter extends BaseDbAdapter {
	private static NewWordDbAdapter instance = null;
	

	protected NewWordDbAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Double-checked lazy creation keeps one adapter per process; only the first caller's Context
	 * reaches the base constructor, and later contexts are ignored.
	 */
	public static NewWordDbAdapter getInstance(Context context) {
		if(instance == null) {
			synchronized (NewWordDbAdapter.class) {
				if(instance == null) {
					instance = new NewWordDbAdapter(context);
				}
			}
		}
		// Runs on every call, not only when the instance is created, so whatever refreshUserId
		// updates is refreshed each time a caller fetches the adapter.
		instance.refreshUserId();
		return instance;
	}

	public void saveWord(NewWordEntity entity) {
		Cursor cursor = null;
		ContentValues values = new ContentValues();
		values.put("col_user_id", userId);
		values.put("col_word_id", entity.id);
		values.put("col_word_content", entity.word);
		values.put("col_word_spell", entity.spell);
		values.put("col_word_first", entity.firstChar);
		values.put("col_word_pronounciation", entity.pronounciation);
		values.put("col_word_meaning", entity.meaning);
		values.put("col_word_root", entity.root);
		values.put("col_word_updatetime", entity.updatetime);
		values.put("col_word_time_millis", entity.updatetime_millis);
		// 更新或者新增
		try {
			// The match key is word text plus user, not col_word_id, so saving "apple" twice for
			// user 5 updates the one row instead of adding a second; hasWord, getWord and
			// deleteWord look up the same pair.
			String whereClause = "col_word_content=? and col_user_id=?";
			// String.valueOf turns a null word into the text "null", which is then matched
			// literally.
			String[] whereArgs = new String[] { String.valueOf(entity.word), String.valueOf(userId) };
			cursor = database.query("T_NEW_WORD",
					new String[] { "col_word_content" }, whereClause,
					whereArgs, null, null, null);
			// An existing row is updated with the full set of values, overwriting every column
			// including col_word_id.
			if (cursor != null && cursor.getCount() > 0) {
				updateRecord("T_NEW_WORD", values, whereClause, whereArgs);
			} else {
				insertRecord("T_NEW_WORD", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public List<NewWordEntity> getAllWords(){
		Cursor cursor = null;
		// Stays null when the user has no words or the query fails, so callers must handle null
		// rather than an empty list.
		List<NewWordEntity> list = null;
		try {
			String whereClause = "col_user_id=?";
			cursor = database.query("T_NEW_WORD", null, whereClause, new String[] { String.valueOf(userId) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				list = new ArrayList<NewWordEntity>();
				int count = cursor.getCount();
				// Walks the rows by count after moveToFirst, advancing the cursor at the end of
				// each pass.
				for(int i=0; i<count; i++) {
					NewWordEntity entity = new NewWordEntity();
					entity.id = cursor.getString(cursor.getColumnIndex("col_word_id"));
					entity.word = cursor.getString(cursor.getColumnIndex("col_word_content"));
					entity.spell = cursor.getString(cursor.getColumnIndex("col_word_spell"));
					entity.firstChar = cursor.getString(cursor.getColumnIndex("col_word_first"));
					entity.pronounciation = cursor.getString(cursor.getColumnIndex("col_word_pronounciation"));
					entity.meaning = cursor.getString(cursor.getColumnIndex("col_word_meaning"));
					entity.root = cursor.getString(cursor.getColumnIndex("col_word_root"));
					entity.updatetime = cursor.getString(cursor.getColumnIndex("col_word_updatetime"));
					entity.updatetime_millis = cursor.getLong(cursor.getColumnIndex("col_word_time_millis"));
					list.add(entity);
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
		return list;
	}
	
	public int getWordCount() {
		int count = 0;
		Cursor cursor = null;
		try{
			String whereClause = "col_user_id=?";
			cursor = database.query("T_NEW_WORD", null, whereClause, new String[] { String.valueOf(userId) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The result is the number of rows this user has, and zero when there are none or
				// the query fails.
				count = cursor.getCount();
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	public boolean hasWord(String word) {
		Cursor cursor = null;
		try {
			String whereClause = "col_user_id=? and col_word_content=?";
			cursor = database.query("T_NEW_WORD", null, whereClause,
					new String[] { String.valueOf(userId), String.valueOf(word) },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// A successful moveToFirst already means at least one row, so any row for this
				// user and word counts as a match.
				if(cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	public void deleteWord(String word) {
		String where = "col_word_content=? and col_user_id=?";
		deleteRecord("T_NEW_WORD", where, new String[] { String.valueOf(word), String.valueOf(userId) });
	}
	
	public void deleteAllWords() {
		// Passes no where clause and no user filter, unlike deleteWord.
		deleteRecord("T_NEW_WORD", null, null);
	}
	
	/**
	 * 查询某一单词
	 * @param word 单词
	 * @return 单词信息
	 */
	public NewWordEntity getWord(String word) {
		NewWordEntity entity = null;
		Cursor c = null;
		try {
			// Like the other lookups this matches the word and the current user, so another
			// user's row for the same word is not returned.
			String where = String.format("%s=? and col_user_id=?","col_word_content");
			c = database.query("T_NEW_WORD", null, where, new String[] { String.valueOf(word), String.valueOf(userId) }, null, null, null);
			// Only the first matching row is read, and updatetime_millis is not filled here, so it
			// keeps the entity's initial value.
			if (c != null && c.moveToFirst()) {
				entity = new NewWordEntity();
				entity.id = c.getString(c.getColumnIndex("col_word_id"));
				entity.word = c.getString(c.getColumnIndex("col_word_content"));
				entity.spell = c.getString(c.getColumnIndex("col_word_spell"));
				entity.firstChar = c.getString(c.getColumnIndex("col_word_first"));
				entity.pronounciation = c.getString(c.getColumnIndex("col_word_pronounciation"));
				entity.meaning = c.getString(c.getColumnIndex("col_word_meaning"));
				entity.root = c.getString(c.getColumnIndex("col_word_root"));
				entity.updatetime = c.getString(c.getColumnIndex("col_word_updatetime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return entity;
	}
}
