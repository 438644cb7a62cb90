/*
 * Keeps a list of distinct search keywords in table T_SEARCH_HISTORY through one shared adapter
 * obtained from getInstance. addKeyword inserts a keyword only when no row with that C_KEY exists
 * yet, getKeywords reads all rows back in cursor order, and clearHistory empties the table. All
 * access goes through the database field and record helpers inherited from BaseDbAdapter.
 */
package com.evbedor.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 
 * 存储搜索历史的数据库操作类
 * 
 *
 */
public class SearchHistoryDbAdapter extends BaseDbAdapter{

	/**
	 * 对象实例
	 */
	private static SearchHistoryDbAdapter instance = null;
	
	protected SearchHistoryDbAdapter(Context context) {
		super(context);
	}

	/**
	 * Double-checked lock: the context passed by the first caller builds the adapter, and contexts
	 * passed later are ignored.
	 */
	public static SearchHistoryDbAdapter getInstance(final Context context) {
		if (instance == null) {
			synchronized (SearchHistoryDbAdapter.class) {
				if (instance == null) {
					instance = new SearchHistoryDbAdapter(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 添加搜索关键字
	 * @param keyword 关键字
	 */
	public void addKeyword(String keyword){
		Cursor cursor = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("C_KEY", keyword);
			try {
				// Exact C_KEY match decides whether to insert, so searching "cat" twice leaves one
				// row.
				cursor = database.query("T_SEARCH_HISTORY", new String[]{"C_KEY"}, "C_KEY=?", new String[]{keyword}, null, null, null);
				//如果搜索记录中不存在该关键字则新建
				if(cursor == null || cursor.getCount() <= 0){
					insertRecord("T_SEARCH_HISTORY", cv);
				}
			} catch (Exception e) {
				// Query or insert failures are printed and swallowed, so the caller cannot tell
				// whether the keyword was stored.
				e.printStackTrace();
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 得到搜索关键字列表
	 * @return 关键字列表，没有记录时为null
	 */
	public ArrayList<String> getKeywords(){
		// Stays null when the table is empty or the query fails, so callers must check for null
		// rather than an empty list.
		ArrayList<String> keywords = null;
		Cursor cursor = null;
		try{
			cursor = database.query("T_SEARCH_HISTORY", null, null, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				int count = cursor.getCount();
				keywords = new ArrayList<String>();
				for(int i=0; i<count; i++){
					keywords.add(cursor.getString(cursor.getColumnIndex("C_KEY")));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return keywords;
	}
	
	/**
	 * 清除搜索历史
	 */
	public void clearHistory(){
		// A null where clause removes every row.
		deleteRecord("T_SEARCH_HISTORY", null, null);
	}
	
}
