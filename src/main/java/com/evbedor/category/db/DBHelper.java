/*
 * Opens the app's SQLite database and creates all its tables from the CREATE statements CreateSQL
 * supplies. The constructor opens a writable handle at once and keeps it in a field for the table
 * adapters; on a fresh install that call runs onCreate, which hands the work to onUpgrade from
 * version 0.
 */
package com.evbedor.category.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: creates every table CreateSQL defines and keeps one writable handle open for
 * the table adapters.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "keke.db";
    private static final int DB_VERSION = 1;

    protected SQLiteDatabase database;

    public DBHelper(Context context) {
        // Built on the application context, so the helper holds no reference to the screen that
        // created it.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        // Opening here creates the file and runs onCreate on first use, rather than on a later
        // query.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Treats a new database as an upgrade from 0, so creating and upgrading share one list of
        // statements.
        onUpgrade(db, 0, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] tables = {CreateSQL.createDownloadAppInfoSql(), CreateSQL.createCategoryInfoSql(),
                CreateSQL.createSearchHistorySql(), CreateSQL.createSearchHotSql(),
                CreateSQL.createArticleCollectSql(), CreateSQL.createProgramCollectSql(),
                CreateSQL.createRecommendNavigationSql(), CreateSQL.createNewWordSql(),
                CreateSQL.createReadHistorySql(), CreateSQL.createJinpinAppInfoSql(),
                CreateSQL.createAppWallInfoSql(), CreateSQL.createUpgradeAppInfoSql(),
                CreateSQL.createCollectionInfoSql(), CreateSQL.createRoundImgInfoSql(),
                CreateSQL.createSpecialApkInfoSql(), CreateSQL.createChildSortAppInfoSql(),
                CreateSQL.createSortAppInfoSql(), CreateSQL.createChildGameAppInfoSql(),
                CreateSQL.createGameAppInfoSql(), CreateSQL.createWordSearchHistorySql()};
        // Runs every statement in list order.
        for (String sql : tables) {
            db.execSQL(sql);
        }
    }
}
