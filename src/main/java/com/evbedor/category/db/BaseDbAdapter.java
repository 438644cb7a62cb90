/*
 * Serves as the common base for the table adapters. It holds the current userId, which
 * refreshUserId reloads from preferences, and it wraps update, insert and delete on the inherited
 * database so that exceptions are printed and reported as a false return instead of being thrown.
 */
package com.evbedor.category.db;

import android.content.ContentValues;
import android.content.Context;

import com.evbedor.category.utils.SPUtil;

import java.util.ArrayList;

public class BaseDbAdapter extends DBHelper {

    /**
     * Subclasses read this to limit rows to one user. It stays null until refreshUserId runs.
     */
    protected String userId;

    protected BaseDbAdapter(Context context) {
        super(context);

    }


    public void release() {
    }

    /**
     * 刷新userID,有些方法必须先刷新userID
     */
    protected void refreshUserId() {
        userId = SPUtil.getString("set_user_id", "");
    }


    /**
     * 帮助类:更新操作
     */
    protected boolean updateRecord(String tableName, ContentValues basedata, String whereClause, String[] whereArgs) {
        // true only means no exception was thrown. The number of rows updated is not checked, so
        // an update that matches nothing still returns true.
        boolean rt = true;
        try {
            database.update(tableName, basedata, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            rt = false;
        }
        return rt;
    }


    /**
     * 帮助类:插入操作
     */
    protected boolean insertRecord(String tableName, ContentValues cValues) {
        boolean rt = true;
        try {
            ArrayList<ContentValues> valueslist = new ArrayList<>();
            valueslist.add(cValues);
            // Passes a one-element list to insertRecords, so the caller's ContentValues is cleared
            // after the insert.
            rt = insertRecords(tableName, valueslist);
        } catch (Exception e) {
            e.printStackTrace();
            rt = false;
        }
        return rt;
    }


    /**
     * 帮助类:插入多句记录
     */
    protected boolean insertRecords(String tableName, ArrayList<ContentValues> inlist) {
        boolean rt = true;
        try {
            // Rows are inserted one at a time with no transaction in this code, so an exception
            // stops the loop and leaves earlier rows in place. Each ContentValues is cleared after
            // its insert, so callers cannot reuse it.
            for (ContentValues values : inlist) {
                database.insert(tableName, null, values);
                values.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            rt = false;
        }
        return rt;
    }

    /**
     * 帮助类:删除操作
     */
    protected boolean deleteRecord(String tableName, String whereClause, String[] whereArgs) {
        boolean rt = true;
        try {
            database.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            rt = false;
        }
        return rt;
    }

}
