/*
 * Keeps a per-user collection of saved articles in the T_ARTICLE_COLLECT table, mapping
 * ProgramDetail fields to and from the col_article_* columns. Callers get the shared instance
 * through getInstance, which also reloads userId from preferences. Every query, save and single or
 * batch delete then filters on that userId, so the adapter acts for whichever user was stored at
 * the last getInstance call. saveArticle updates or inserts depending on whether an (article,
 * user) row already exists. The reads rebuild ProgramDetail objects from cursors, and the deletes
 * go through the inherited deleteRecord helper.
 */
package com.evbedor.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.DateTools;

import java.util.ArrayList;

public class ArticleCollectDbAdapter extends BaseDbAdapter {

    /**
     * One shared adapter. It is created once, and its userId is refreshed by each getInstance call
     * rather than fixed when it is created.
     */
    private static ArticleCollectDbAdapter instance = null;

    protected ArticleCollectDbAdapter(Context context) {
        super(context);
    }

    public static ArticleCollectDbAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (ArticleCollectDbAdapter.class) {
                if (instance == null) {
                    instance = new ArticleCollectDbAdapter(context);
                }
            }
        }

        // Runs on every call, not only on creation, so the returned adapter's userId follows the
        // currently stored user id. A reference kept across a user change keeps the old id until
        // getInstance is called again.
        instance.refreshUserId();
        return instance;
    }

    /**
     * 收藏文章
     */
    public void saveArticle(ProgramDetail programDetail) {

        // col_user_id is included so that an inserted row belongs to the current user. The same
        // map serves both the update and the insert branch.
        ContentValues values = new ContentValues();
        values.put("col_user_id", userId);
        values.put("col_article_id", programDetail.mId);
        values.put("col_article_title", programDetail.mTitle);
        values.put("col_article_catid", programDetail.catId);
        values.put("col_article_icon", programDetail.mThumb);
        values.put("col_article_type", programDetail.mType);
        values.put("col_article_download", programDetail.mDownload);
        // Every save stamps the current time. Saving an existing article again refreshes
        // col_article_updatetime but leaves its _id, and so its place in getAllArticles,
        // unchanged.
        values.put("col_article_updatetime", DateTools.formatTime(System.currentTimeMillis()));

        Cursor cursor = null;
        try {
            // The table has no unique key on article and user, so this lookup keeps at most one
            // row per pair: a match leads to an update, no match leads to an insert.
            String selection = "col_article_id=? and col_user_id=?";
            cursor = database.query("T_ARTICLE_COLLECT",
                    new String[]{"col_article_id"},
                    selection,
                    new String[]{String.valueOf(programDetail.mId), String.valueOf(userId)},
                    null,
                    null,
                    null);

            // The update matches the same article id and user id as the existence check, so only
            // this user's row is rewritten.
            if (cursor != null && cursor.getCount() > 0) {
                //update
                updateRecord("T_ARTICLE_COLLECT", values, selection,
                        new String[]{String.valueOf(programDetail.mId), String.valueOf(userId)});
            } else {
                //insert
                insertRecord("T_ARTICLE_COLLECT", values);
            }

        } catch (Exception e) {
            // A failure is only printed and saveArticle returns normally, so callers cannot tell a
            // failed save from a successful one.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<ProgramDetail> getAllArticles() {
        ArrayList<ProgramDetail> programDetaillist = null;

        Cursor mCursor = null;
        try {

            String wherestr = "col_user_id=?";
            // Sorting by _id descending returns the most recently inserted rows first. For
            // example, rows with _id 3, 7 and 5 come back in the order 7, 5, 3.
            mCursor = database.query("T_ARTICLE_COLLECT", null, wherestr, new String[]{String.valueOf(userId)},
                    null, null, " _id desc ");

            // When there are no rows the method returns null, not an empty list, so callers must
            // check for null. The finally block still closes the cursor on these early returns.
            if (mCursor == null) {
                return null;
            }
            if (!mCursor.moveToFirst()) {
                return null;
            }
            int count = mCursor.getCount();
            programDetaillist = new ArrayList<>();

            // The loop runs getCount times and moves with moveToNext after reading each row.
            // Columns are looked up by name, so their order in the table does not matter.
            for (int loop = 0; loop < count; ++loop) {

                ProgramDetail programDetail = new ProgramDetail();
                programDetail.mId = mCursor.getString(mCursor.getColumnIndex("col_article_id"));
                programDetail.mTitle = mCursor.getString(mCursor.getColumnIndex("col_article_title"));
                programDetail.catId = mCursor.getInt(mCursor.getColumnIndex("col_article_catid"));
                programDetail.mThumb = mCursor.getString(mCursor.getColumnIndex("col_article_icon"));
                programDetail.mType = mCursor.getInt(mCursor.getColumnIndex("col_article_type"));
                programDetail.mDownload = mCursor.getString(mCursor.getColumnIndex("col_article_download"));
                programDetail.mUpdatetime = mCursor.getString(mCursor.getColumnIndex("col_article_updatetime"));
                programDetaillist.add(programDetail);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            // The list is created before the loop, so an exception partway through returns the
            // rows read up to that point.
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return programDetaillist;
    }

    public ProgramDetail getArticle(String articleID) {
        ProgramDetail programDetail = null;
        Cursor cursor = null;

        try {
            String wherestr = "col_user_id=? and col_article_id=?";
            // Matching on both the user and the article id means another user's copy of the same
            // article is never returned.
            cursor = database.query("T_ARTICLE_COLLECT", null, wherestr,
                    new String[]{String.valueOf(userId), String.valueOf(articleID)},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                programDetail = new ProgramDetail();
                programDetail.mId = cursor.getString(cursor.getColumnIndex("col_article_id"));
                programDetail.mTitle = cursor.getString(cursor.getColumnIndex("col_article_title"));
                programDetail.catId = cursor.getInt(cursor.getColumnIndex("col_article_catid"));
                programDetail.mThumb = cursor.getString(cursor.getColumnIndex("col_article_icon"));
                programDetail.mType = cursor.getInt(cursor.getColumnIndex("col_article_type"));
                programDetail.mDownload = cursor.getString(cursor.getColumnIndex("col_article_download"));
                programDetail.mUpdatetime = cursor.getString(cursor.getColumnIndex("col_article_updatetime"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null when the article is not in this user's collection or when the query throws.
        return programDetail;
    }

    public void deleteAll() {
        // A null where clause deletes every row in the table, for all users, not only the current
        // userId.
        deleteRecord("T_ARTICLE_COLLECT", null, null);
    }

    /**
     * Removes the article from the current user's collection only.
     */
    public void deleteArticle(String articleId) {
        deleteRecord("T_ARTICLE_COLLECT", "col_article_id=? and col_user_id=?",
                new String[]{String.valueOf(articleId), String.valueOf(userId)});
    }

    /**
     * Builds one "col_article_id IN (?,?,...) and col_user_id=?" delete with one bound argument per
     * id and the user id last. For three ids the clause is
     * "col_article_id IN (?,?,? ) and col_user_id=?". A single id goes through deleteArticle and
     * an empty call does nothing.
     */
    public void deleteArticles(String... articleIds) {
        if (articleIds.length == 0) {
            return;
        }

        if (articleIds.length == 1) {
            deleteArticle(articleIds[0]);
            return;
        }

        StringBuilder whereClause = new StringBuilder("col_article_id");
        whereClause.append(" IN (");
        // One slot per id plus one for the user id at the end, which matches the order of the
        // placeholders in the clause.
        String[] whereArgs = new String[articleIds.length + 1];

        for (int loop = 0; loop < articleIds.length; ++loop) {
            whereClause.append("?");
            // String.valueOf on a null id binds the text "null", not SQL NULL.
            whereArgs[loop] = String.valueOf(articleIds[loop]);
            if (loop != articleIds.length - 1) {
                whereClause.append(',');
            }
        }

        whereClause.append(" ) and col_user_id=?");
        whereArgs[articleIds.length] = String.valueOf(userId);

        deleteRecord("T_ARTICLE_COLLECT", whereClause.toString(), whereArgs);
    }

    /**
     * Builds the same clause as deleteArticles, but from a list. For ["a","b"] it produces
     * "col_article_id IN (?,? ) and col_user_id=?" with the arguments a, b and then userId.
     */
    public void deleteArticleList(ArrayList<String> articleIds) {
        if (articleIds.size() == 0) {
            return;
        }

        if (articleIds.size() == 1) {
            deleteArticle(articleIds.get(0));
            return;
        }

        StringBuilder whereClause = new StringBuilder("col_article_id");
        whereClause.append(" IN (");
        String[] whereArgs = new String[articleIds.size() + 1];

        for (int loop = 0; loop < articleIds.size(); ++loop) {
            whereClause.append("?");
            whereArgs[loop] = String.valueOf(articleIds.get(loop));
            if (loop != articleIds.size() - 1) {
                whereClause.append(',');
            }
        }

        whereClause.append(" ) and col_user_id=?");
        whereArgs[articleIds.size()] = String.valueOf(userId);

        deleteRecord("T_ARTICLE_COLLECT", whereClause.toString(), whereArgs);
    }


}
