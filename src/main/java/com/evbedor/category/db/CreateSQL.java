/*
 * Builds the CREATE TABLE statements for the app's SQLite tables as static string factories. None
 * of these methods runs SQL; each only returns the text. Every statement uses CREATE TABLE IF NOT
 * EXISTS, so running it on a database that already has the table changes nothing, and adding or
 * changing a column here has no effect on an existing table. Every table has an auto-increment
 * integer _id primary key, and most other columns are TEXT, with INTEGER flags that mostly default
 * to 0. Adapters such as ArticleCollectDbAdapter refer to columns by literal strings, so the names
 * here must match theirs exactly.
 */
package com.evbedor.category.db;

public class CreateSQL {
    // T_DOWNLOADAPPINFO TABLE
    static String createDownloadAppInfoSql() {
        // Each pair of fragments is a column name followed by its type, and the type ends with a
        // comma. The last column, downloadProgress, has no comma before the closing parenthesis,
        // giving "...appdownurl TEXT ,downloadProgress REAL )". A new last column needs a comma
        // added to the one before it. downloadProgress is REAL here, unlike the INTEGER progress
        // columns in the other app tables.
        return "CREATE TABLE IF NOT EXISTS "
                + "T_DOWNLOADAPPINFO"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id"
                + " TEXT ,"
                + "cid"
                + " INTEGER DEFAULT 0 ,"
                + "name"
                + " TEXT ,"
                + "description"
                + " TEXT ,"
                + "icon"
                + " TEXT ,"
                + "updateTime"
                + " TEXT ,"
                + "packageId"
                + " TEXT,"
                + "totalBytes"
                + " TEXT ,"
                + "downLoadCount"
                + " TEXT ,"
                + "versionCode"
                + " INTEGER DEFAULT 0 ,"
                + "version"
                + " TEXT ,"
                + "packageName"
                + " TEXT ,"
                + "downloadTime"
                + " TEXT ,"
                + "appStatus"
                + " INTEGER DEFAULT 0 ,"
                + "appflag"
                + " INTEGER DEFAULT 0 ,"
                + "savedfilepath"
                + " TEXT ,"
                + "mp3hits"
                + " TEXT ,"
                + "mp3len"
                + " TEXT ,"
                + "downUrl"
                + " TEXT ,"
                + "appdownurl"
                + " TEXT ,"

                + "downloadProgress"
                + " REAL "
                + ")";
    }


    static String createCategoryInfoSql() {
        // mp3_type defaults to 1, while the other integer column here defaults to 0, so rows
        // inserted without it get 1.
        String sql = "CREATE TABLE IF NOT EXISTS " + "T_CATEGORY_INFO" +
                " (" +
                "_id" +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "C_ID" +
                " INTEGER DEFAULT 0 ," +
                "TITLE" +
                " TEXT ," +
                "DOWN_COUNT" +
                " INTEGER DEFAULT 0 ," +
                "ICON" +
                " TEXT ," +
                "mp3_type" +
                " INTEGER DEFAULT 1 " +
                ")";
        return sql;
    }


    /**
     * 创建 关键字搜索纪录
     */
    static String createSearchHistorySql() {
        // Each row holds only an auto-increment _id and one TEXT key. There is no unique
        // constraint, so the same key can be stored more than once unless callers prevent it.
        String sql = "CREATE TABLE IF NOT EXISTS " + "T_SEARCH_HISTORY" +
                " (" +
                "_id" +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "C_KEY" +
                " TEXT " +
                ")";
        return sql;
    }


    /**
     * 创建 热门搜索关键字表
     */
    static String createSearchHotSql() {
        // Has the same shape as T_SEARCH_HISTORY and differs only in the table name, so the two
        // keep separate rows.
        String sql = "CREATE TABLE IF NOT EXISTS " + "T_SEARCH_HOT" +
                " (" +
                "_id" +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "C_KEY" +
                " TEXT " +
                ")";
        return sql;
    }

    /**
     * 文章收藏表
     */
    static String createArticleCollectSql() {

        // The columns match the names ArticleCollectDbAdapter reads and writes. col_user_id is
        // TEXT to hold the String userId. With no unique index on user and article, preventing
        // duplicates depends on saveArticle's lookup before it updates or inserts. Rows that leave
        // out col_article_catid or col_article_type get 0.
        return "CREATE TABLE IF NOT EXISTS " + "T_ARTICLE_COLLECT" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "col_user_id" + " TEXT ," +
                "col_article_id" + " TEXT ," +
                "col_article_title" + " TEXT ," +
                "col_article_catid" + "  INTEGER DEFAULT 0 ," +
                "col_article_icon" + " TEXT ," +
                "col_article_download" + " TEXT ," +
                "col_article_updatetime" + " TEXT ," +
                "col_article_catname" + " TEXT ," +
                "col_article_type" + " INTEGER DEFAULT 0 " +
                ")";
    }

    /**
     * 节目收藏表
     */
    static String createProgramCollectSql() {

        // A per-user table keyed by col_user_id, like the article table. col_program_index is an
        // INTEGER that defaults to 0, while col_program_num is TEXT.
        return "CREATE TABLE IF NOT EXISTS " + "T_PROGRAM_COLLECT" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "col_user_id" + " TEXT ," +
                "col_program_id" + " TEXT ," +
                "col_program_icon" + " TEXT ," +
                "col_program_cat_name" + " TEXT ," +
                "col_program_index" + " INTEGER DEFAULT 0 ," +
                "col_program_num" + " TEXT " +
                ")";
    }

    /**
     * 推荐导航表
     */
    static String createRecommendNavigationSql() {

        // Stores a category id and name as TEXT for each user. Every column except _id is TEXT
        // with no default, so any value left out is NULL.
        return "CREATE TABLE IF NOT EXISTS " + "T_RECOMMEND_NAVIGATION" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "col_user_id" + " TEXT ," +
                "col_recommend_catid" + " TEXT ," +
                "col_recommend_catname" + " TEXT ," +
                "col_recommend_" + " TEXT " +
                ")";
    }

    /*生词表*/
    static String createNewWordSql() {
        // col_word_time_millis is declared LONG. Under SQLite's type-affinity rules that name gets
        // NUMERIC affinity, which still stores whole millisecond counts as integers, and the
        // column defaults to 0. col_word_updatetime is a separate TEXT column.
        return "CREATE TABLE IF NOT EXISTS " + "T_NEW_WORD" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "col_user_id" + " TEXT ," +
                "col_word_id" + " TEXT ," +
                "col_word_content" + " TEXT ," +
                "col_word_spell" + " TEXT ," +
                "col_word_first" + " TEXT ," +
                "col_word_pronounciation" + " TEXT ," +
                "col_word_meaning" + " TEXT ," +
                "col_word_root" + " TEXT ," +
                "col_word_updatetime" + " TEXT ," +
                "col_word_time_millis" + " LONG DEFAULT 0 " +
                ")";
    }

    /*阅读历史表*/
    static String createReadHistorySql() {
        // Each row keeps only a user id and a history id. The column list is closed inside the
        // last fragment rather than by a separate one.
        return "CREATE TABLE IF NOT EXISTS " + "T_READ_HISTORY" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "col_user_id" + " TEXT ," +
                "col_history_id" + " TEXT )";
    }


    // T_JINPINAPPINFO TABLE
    static String createJinpinAppInfoSql() {
        // Chained StringBuffer.append calls build the same kind of statement as the concatenation
        // above, and the toString result is returned directly. CategoryId is TEXT here, and
        // downloadProgress, the last column, is an INTEGER defaulting to 0.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_JINPINAPPINFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("id")
                .append(" TEXT ,")
                .append("name")
                .append(" TEXT ,")
                .append("description")
                .append(" TEXT ,")
                .append("icon")
                .append(" TEXT ,")
                .append("packageId")
                .append(" TEXT,")
                .append("totalBytes")
                .append(" TEXT ,")
                .append("downLoadCount")
                .append(" TEXT ,")
                .append("versionCode")
                .append(" INTEGER DEFAULT 0 ,")
                .append("version")
                .append(" TEXT ,")
                .append("packageName")
                .append(" TEXT ,")
                .append("downloadTime")
                .append(" TEXT ,")
                .append("appStatus")
                .append(" INTEGER DEFAULT 0 ,")
                .append("CategoryId")
                .append(" TEXT ,")
                .append("downloadProgress")
                .append(" INTEGER DEFAULT 0 ")
                .append(")")
                .toString();
    }

    // T_APPWALLINFO TABLE
    static String createAppWallInfoSql() {

        // Has the same columns as T_JINPINAPPINFO plus goldCount, an INTEGER defaulting to 0, and
        // a TEXT adId. downloadProgress's type fragment ends with a comma here because goldCount
        // and adId follow it.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_APPWALLINFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("id")
                .append(" TEXT ,")
                .append("name")
                .append(" TEXT ,")
                .append("description")
                .append(" TEXT ,")
                .append("icon")
                .append(" TEXT ,")
                .append("packageId")
                .append(" TEXT,")
                .append("totalBytes")
                .append(" TEXT ,")
                .append("downLoadCount")
                .append(" TEXT ,")
                .append("versionCode")
                .append(" INTEGER DEFAULT 0 ,")
                .append("version")
                .append(" TEXT ,")
                .append("packageName")
                .append(" TEXT ,")
                .append("downloadTime")
                .append(" TEXT ,")
                .append("appStatus")
                .append(" INTEGER DEFAULT 0 ,")
                .append("CategoryId")
                .append(" TEXT ,")
                .append("downloadProgress")
                .append(" INTEGER DEFAULT 0 ,")
                .append("goldCount")
                .append(" INTEGER DEFAULT 0 ,")
                .append("adId")
                .append(" TEXT ")
                .append(")")
                .toString();
    }

    // T_UPGRADE_APP_INFO TABLE
    static String createUpgradeAppInfoSql() {

        // Like T_JINPINAPPINFO, but without CategoryId and with savedfilepath, appdownurl and a
        // final appflag column that defaults to 0. The comma before appflag sits inside
        // downloadProgress's type fragment " INTEGER DEFAULT 0, ".
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_UPGRADE_APP_INFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("id")
                .append(" TEXT ,")
                .append("name")
                .append(" TEXT ,")
                .append("description")
                .append(" TEXT ,")
                .append("icon")
                .append(" TEXT ,")
                .append("packageId")
                .append(" TEXT,")
                .append("totalBytes")
                .append(" TEXT ,")
                .append("downLoadCount")
                .append(" TEXT ,")
                .append("versionCode")
                .append(" INTEGER DEFAULT 0 ,")
                .append("version")
                .append(" TEXT ,")
                .append("packageName")
                .append(" TEXT ,")
                .append("downloadTime")
                .append(" TEXT ,")
                .append("savedfilepath")
                .append(" TEXT ,")
                .append("appdownurl")
                .append(" TEXT ,")
                .append("appStatus")
                .append(" INTEGER DEFAULT 0 ,")
                .append("downloadProgress")
                .append(" INTEGER DEFAULT 0, ")
                .append("appflag")
                .append(" INTEGER DEFAULT 0 ")
                .append(")")
                .toString();
    }

    // T_COLLECTION_INFO TABLE
    static String createCollectionInfoSql() {

        // Besides _id, it has just two TEXT columns, a name and an id, both NULL when left out.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_COLLECTION_INFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("collectionname")
                .append(" TEXT ,")
                .append("collectionid")
                .append(" TEXT ")
                .append(")")
                .toString();
    }

    // T_ROUNDdIMGINFO TABLE
    static String createRoundImgInfoSql() {

        // linkType is the only INTEGER column and defaults to 0. The other columns are TEXT and
        // are NULL when left out.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_ROUNDdIMGINFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("id")
                .append(" TEXT ,")
                .append("ImgUrl")
                .append(" TEXT ,")
                .append("linkType")
                .append(" INTEGER DEFAULT 0 ,")
                .append("appInfoOrTopic")
                .append(" TEXT ,")
                .append("link")
                .append(" TEXT ")
                .append(")")
                .toString();
    }

    // T_SPECIALAPKINFO
    static String createSpecialApkInfoSql() {

        // topicImg is the last column, so its type fragment has no trailing comma.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_SPECIALAPKINFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("id")
                .append(" TEXT ,")
                .append("name")
                .append(" TEXT ,")
                .append("description")
                .append(" TEXT ,")
                .append("topicImg")
                .append(" TEXT ")
                .append(")")
                .toString();
    }

    // T_CHILDSORTAPPINFO TABLE创建
    static String createChildSortAppInfoSql() {

        // Each row pairs an id and a name with a TEXT CategoryId. The column set is the same as
        // T_CHILDGAMEAPPINFO; only the table name differs.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_CHILDSORTAPPINFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("CategoryId")
                .append(" TEXT ,")
                .append("id")
                .append(" TEXT ,")
                .append("name")
                .append(" TEXT ")
                .append(")")
                .toString();
    }

    // T_SORTAPPINFO TABLE
    static String createSortAppInfoSql() {

        // Has the same column set as T_GAMEAPPINFO (id, icon, name) and no CategoryId link.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_SORTAPPINFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("id")
                .append(" TEXT ,")
                .append("icon")
                .append(" TEXT ,")
                .append("name")
                .append(" TEXT ")
                .append(")")
                .toString();
    }

    // T_CHILDGAMEAPPINFO TABLE
    static String createChildGameAppInfoSql() {

        // Has the same columns as T_CHILDSORTAPPINFO, so its rows link to a CategoryId in the same
        // way.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_CHILDGAMEAPPINFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("CategoryId")
                .append(" TEXT ,")
                .append("id")
                .append(" TEXT ,")
                .append("name")
                .append(" TEXT ")
                .append(")")
                .toString();
    }

    // T_GAMEAPPINFO TABLE
    static String createGameAppInfoSql() {

        // Has the same columns as T_SORTAPPINFO, all TEXT besides _id.
        return new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("T_GAMEAPPINFO")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("id")
                .append(" TEXT ,")
                .append("icon")
                .append(" TEXT ,")
                .append("name")
                .append(" TEXT ")
                .append(")")
                .toString();
    }

    /**
     * 创建单词查询记录的表
     */
    public static String createWordSearchHistorySql() {
        // Unlike the other methods, this one is public, so it can be called from outside the
        // package. COL_WORD_UPDATE_TIME is INTEGER, while the article and new-word tables store
        // their update times as TEXT.
        String sql = "CREATE TABLE IF NOT EXISTS " + "TABLE_WORD_SEARCH_HISTORY" +
                " (" +
                "_id" +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "col_user_id" +
                " TEXT ," +
                "COL_WORD_TEXT" +
                " TEXT ," +
                "COL_WORD_UPDATE_TIME" +
                " INTEGER ," +
                "COL_WORD_DESC" +
                " TEXT " +
                ")";
        return sql;
    }

}
