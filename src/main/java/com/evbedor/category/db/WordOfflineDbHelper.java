/*
 * Looks up word entries in a prebuilt read-only WORD.db under the app's databases directory, where
 * each first letter has its own table. onCreate and onUpgrade do nothing, so the helper never
 * creates the schema itself. queryWord validates the word, probes the file with databaseExists,
 * reads one row through getReadableDatabase, and then closes the cursor, the database and the
 * helper. A separate handle opened by openDatabase lives in the database field and is released by
 * close.
 */
package com.evbedor.category.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evbedor.category.entity.NewWordEntity;

import java.io.File;

public class WordOfflineDbHelper extends SQLiteOpenHelper {
	private Context context;
	private SQLiteDatabase database; 
	
	public WordOfflineDbHelper(Context context) {
		// Name WORD.db, no cursor factory, schema version 1.
		super(context, "WORD.db", null, 1);
		this.context = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	public boolean databaseExists() {
		SQLiteDatabase db = null;
		try {
			// Path is the parent of the files directory plus /databases/WORD.db, the same path
			// openDatabase builds.
			String databaseFilename = context.getFilesDir().getParent() + "/databases/WORD.db";
			File dbFile = new File(databaseFilename);
			if (dbFile.isFile() && dbFile.exists()) {
				db = SQLiteDatabase.openDatabase(databaseFilename, null,
						SQLiteDatabase.OPEN_READONLY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// True only when the file exists and opened read-only; the probe handle is closed straight
		// away.
		return db != null;
	}
	public NewWordEntity queryWord(String word) {
		NewWordEntity entity = null;
		if (TextUtils.isEmpty(word)) {
			return entity;
		}
		
		char firstLetter = word.charAt(0);
		// Any first char from 'A' to 'z' in char order passes; others return null without touching
		// the database.
		if(firstLetter > 'z' || firstLetter < 'A'){
			return entity;
		}
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if(!databaseExists()){
				return entity;
			}
			
			db = getReadableDatabase();
			// 每个首字母对应一张表
			cursor = db.query(firstLetter + "_table", null, "word=?", new String[]{word}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// Only the first matching row is turned into an entity.
				if (cursor.moveToNext()) {
					entity = new NewWordEntity();
					entity.word = cursor.getString(cursor.getColumnIndex("word"));
					entity.meaning = cursor.getString(cursor.getColumnIndex("meaning"));
					entity.spell = cursor.getString(cursor.getColumnIndex("spell"));
					// Reads column "pronunciation" into the field named pronounciation.
					entity.pronounciation = cursor.getString(cursor.getColumnIndex("pronunciation"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			
			if (db != null)
				db.close();
			
			// Also releases any handle from openDatabase, so each lookup reopens the database.
			close();
		}
		
		return entity;
	}
	
	/**
	 * Opens the same file read-only into the database field; throws SQLException if it cannot be
	 * opened.
	 */
	public void openDatabase() throws SQLException {
		String myPath = context.getFilesDir().getParent() + "/databases/WORD.db";
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}
	
	@Override
	public synchronized void close() {
		// Closes the openDatabase handle if one was made, then the helper's own.
		if (database != null)
			database.close();
		super.close();
	}
}
