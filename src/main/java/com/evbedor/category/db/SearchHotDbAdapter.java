/*
 * Keeps the distinct hot-search keywords in table T_SEARCH_HOT through one shared adapter from
 * getInstance. getHotKeywordCount counts the rows, addHotKeyword skips empty input and inserts
 * only keywords not already present, getHotKeywords reads all rows back, and clearHotKeywords
 * empties the table. Queries and writes use the database field and record helpers inherited from
 * BaseDbAdapter.
 */
package com.evbedor.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 
 * 存储热点搜索的数据库操作类
 * 
 *
 */
public class SearchHotDbAdapter extends BaseDbAdapter{

	/**
	 * 对象实例
	 */
	private static SearchHotDbAdapter instance = null;
	
	protected SearchHotDbAdapter(Context context) {
		super(context);
	}

	/**
	 * The first caller's context builds the single instance; later contexts are ignored.
	 */
	public static SearchHotDbAdapter getInstance(final Context context) {
		if (instance == null) {
			synchronized (SearchHotDbAdapter.class) {
				if (instance == null) {
					instance = new SearchHotDbAdapter(context);
				}
			}
		}
		return instance;
	}
	
	public int getHotKeywordCount() {
		Cursor cursor = null;
		try {
			try {
				cursor = database.query("T_SEARCH_HOT", null, null, null, null, null, null);
				// The finally block closes the cursor after the count is taken and before the
				// value reaches the caller.
				return cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when the query throws, so 0 means either an empty table or a failed read.
		return 0;
	}

	/**
	 * 添加热门搜索关键字
	 * @param keyword 关键字
	 */
	public void addHotKeyword(String keyword){
		// Null or "" keywords are dropped before any query runs.
		if (!TextUtils.isEmpty(keyword)) {
			Cursor cursor = null;
			try {
				ContentValues cv = new ContentValues();
				cv.put("C_KEY", keyword);
				try {
					// An existing row with the same C_KEY blocks the insert, keeping each hot
					// keyword once.
					cursor = database.query("T_SEARCH_HOT", new String[]{"C_KEY"}, "C_KEY=?", new String[]{keyword}, null, null, null);
					//如果热门搜索记录中不存在该关键字则新建
					if(cursor == null || cursor.getCount() <= 0){
						insertRecord("T_SEARCH_HOT", cv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 得到热门搜索关键字列表
	 * @return 关键字列表，没有记录时为null
	 */
	public ArrayList<String> getHotKeywords(){
		ArrayList<String> keywords = null;
		Cursor cursor = null;
		try{
			cursor = database.query("T_SEARCH_HOT", null, null, null, null, null, null);
			// moveToFirst fails on an empty result, leaving the list null instead of empty.
			if(cursor != null && cursor.moveToFirst()){
				int count = cursor.getCount();
				keywords = new ArrayList<String>();
				// Reads C_KEY from the current row, then advances; with 4 rows the loop adds 4
				// keywords.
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
	 * 清除热门搜索关键字
	 */
	public void clearHotKeywords(){
		// A null where clause deletes all hot keywords.
		deleteRecord("T_SEARCH_HOT", null, null);
	}
	
}
