/*
 * Records which items have been read by storing their ids in T_READ_HISTORY: saveReadHistory adds
 * an id once and isRead tests for it. Unlike NewWordDbAdapter, neither query filters by user, and
 * getInstance does not refresh a user id.
 */
package com.evbedor.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ReadDbAdapter extends BaseDbAdapter {
	private static ReadDbAdapter instance = null;
	

	protected ReadDbAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Same double-checked singleton; the Context from the first call is the one kept.
	 */
	public static ReadDbAdapter getInstance(Context context) {
		if(instance == null) {
			synchronized (ReadDbAdapter.class) {
				if(instance == null) {
					instance = new ReadDbAdapter(context);
				}
			}
		}
		return instance;
	}

	public void saveReadHistory(String historyId) {
		Cursor cursor = null;
		ContentValues values = new ContentValues();
		values.put("col_history_id", historyId);
		try {
			cursor = database.query("T_READ_HISTORY", null, "col_history_id=?", new String[] { String.valueOf(historyId) }, null, null, null);
			// Inserting only when no row holds this id keeps one row per id, so saving id 42
			// repeatedly leaves a single row; an exception leaves nothing inserted.
			if (cursor == null || cursor.getCount() == 0) {
				insertRecord("T_READ_HISTORY", values);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public boolean isRead(String historyId){
		boolean isRead = false;
		Cursor cursor = null;
		try {
			cursor = database.query("T_READ_HISTORY", null, "col_history_id=?", new String[] { String.valueOf(historyId) }, null, null, null);
			// Any row with this id counts as read; a failed query leaves the result false.
			isRead = cursor != null ? cursor.getCount() > 0 : false;
		} catch (Exception e) {
			e.printStackTrace();
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isRead;
	}
}
