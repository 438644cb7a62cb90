/*
 * Stores download records and category records in a local database, using the inherited database
 * handle and the insertRecord, updateRecord and deleteRecord helpers from BaseDbAdapter. Rows in
 * T_DOWNLOADAPPINFO are keyed by the id column and converted to and from ProgramDetail objects.
 * The numeric appStatus and appflag columns decide which rows each query returns. Rows in
 * T_CATEGORY_INFO are keyed by C_ID and converted to and from Category objects, and their
 * DOWN_COUNT column decides whether a category appears in the downloaded lists. One shared
 * instance comes from getInstance, and most methods catch their own exceptions, print them and
 * return an empty list, zero, null or no change.
 */
package com.evbedor.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evbedor.category.entity.Category;
import com.evbedor.category.entity.ProgramDetail;

import java.util.ArrayList;

public class DownloadDbAdapter extends BaseDbAdapter {

    /**
     * Holds the single adapter created by getInstance. It stays null until the first call, and
     * nothing in this class resets it afterwards.
     */
    private static DownloadDbAdapter instance = null;

    /**
     * Uses a check, lock, check sequence. The outer null test skips locking once the adapter
     * exists, and the inner test stops two threads that both saw null from each building one. Only
     * the context given on the call that creates the adapter reaches the constructor, and later
     * context arguments are ignored.
     */
    public static DownloadDbAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDbAdapter.class) {
                if (instance == null) {
                    instance = new DownloadDbAdapter(context);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is protected, so code in other packages that does not subclass this adapter
     * has to go through getInstance.
     */
    protected DownloadDbAdapter(Context context) {
        super(context);
    }


    /***
     * 清除下载完成app
     */
    public void deleteFinishedApps() {
        // Three separate deletes remove rows whose appStatus is 4, 6 or 5, and rows with any other
        // status are kept. Status 5 rows are removed here even though getUnfinishedApps and
        // countUnfinishedApps include them. These calls have no try block in this method.
        deleteRecord("T_DOWNLOADAPPINFO", "appStatus=4", null);
        deleteRecord("T_DOWNLOADAPPINFO", "appStatus=6", null);
        deleteRecord("T_DOWNLOADAPPINFO", "appStatus=5", null);
    }

    /**
     * 根据应用ID删除应用
     *
     * @param id 应用ID
     */
    public void deleteApp(String id) {
        try {
            // The id is bound as a selection argument, so its text is matched literally against
            // the id column. A failure is printed and swallowed, so the caller cannot tell whether
            // a row was removed. deleteById performs the same statement.
            database.delete("T_DOWNLOADAPPINFO", "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 插入或更新一条数据
    public void saveApp(ProgramDetail detail) {
        // The column names do not mirror the field names: mTitle is written to description and
        // description is written to name. The readers below use the same crossed mapping, so a
        // change here must be made there too.
        ContentValues values = new ContentValues();
        values.put("id", detail.mId);
        values.put("cid", detail.catId);
        values.put("description", detail.mTitle);
        values.put("icon", detail.mThumb);
        values.put("totalBytes", detail.getTotalBytes());
        values.put("savedfilepath", detail.getSavedFilePath());
        values.put("appStatus", detail.getAppStatus());
        values.put("downloadProgress", detail.getDownloadProgress());
        values.put("downloadTime", detail.getDownloadTime());
        values.put("appflag", detail.mType);
        values.put("updateTime", detail.mUpdatetime);
        values.put("mp3hits", detail.mHit);
        values.put("mp3len", detail.mMp3len);
        values.put("downUrl", detail.mDownload);
        values.put("name", detail.description);
        values.put("packageName", detail.packageName);
        values.put("versionCode", detail.versionCode);
        values.put("version", detail.versionName);
        Cursor cursor = null;
        try {
            // Only the id column is fetched, because the query just decides between update and
            // insert. If a row with mId exists it is overwritten in place, and otherwise a new row
            // is inserted, so saving the same mId twice does not add a second row. If the query
            // throws, nothing is written and the error is only printed.
            cursor = database.query("T_DOWNLOADAPPINFO",
                    new String[]{"id"}, "id=?", new String[]{detail.mId},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                database.update("T_DOWNLOADAPPINFO", values, "id=?",
                        new String[]{detail.mId});
            } else {
                insertRecord("T_DOWNLOADAPPINFO", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 根据应用ID更新应用状态
     *
     * @param id     应用ID
     * @param status 状态
     */
    public void updateAppStatus(String id, int status) {
        try {
            ContentValues values = new ContentValues();
            // Only appStatus changes, and progress, path and the other columns keep their stored
            // values. An id with no matching row updates nothing and raises no error.
            values.put("appStatus", status);
            database.update("T_DOWNLOADAPPINFO", values, "id=?",
                    new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据应用ID更新应用下载进度
     *
     * @param id       应用ID
     * @param progress 下载进度
     */
    public void updateDownloadProgress(String id, float progress) {
        try {
            ContentValues values = new ContentValues();
            // The float is stored as given, with no clamping to a range. The readers read it back
            // with getFloat.
            values.put("downloadProgress", progress);
            database.update("T_DOWNLOADAPPINFO", values, "id=?",
                    new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据应用ID更新应用安装时间和当前状态
     *
     * @param id       应用ID
     * @param status   应用状态
     * @param installT 应用安装时间
     */
    public void updateAppStatusAndTime(String id, int status, String installT) {
        try {
            ContentValues values = new ContentValues();
            // Both columns go into a single update, so status and time change together for the
            // matching row. installT is stored as text in downloadTime, the same column that
            // saveApp fills from getDownloadTime.
            values.put("appStatus", status);
            values.put("downloadTime", installT);
            database.update("T_DOWNLOADAPPINFO", values, "id=?",
                    new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据应用ID更新应用文件大小
     *
     * @param id        应用ID
     * @param fileBytes 文件大小
     */
    public void updateTotalBytes(String id, String fileBytes) {
        try {
            ContentValues values = new ContentValues();
            // The size is kept as a String, to match the readers, which read this column with
            // getString and pass it to setTotalBytes.
            values.put("totalBytes", fileBytes);
            database.update("T_DOWNLOADAPPINFO", values, "id=?",
                    new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取全部应用
     *
     * @return arrayList 存放全部应用列表
     */
    public ArrayList<ProgramDetail> getAllApps() {
        ArrayList<ProgramDetail> arrayList = new ArrayList<ProgramDetail>();
        Cursor cursor = null;
        try {
            // There is no selection, so rows of every status and appflag are returned. With no
            // orderBy, they come back in whatever order the database yields them.
            cursor = database.query("T_DOWNLOADAPPINFO", null, null, null,
                    null, null, null);
            if (cursor != null) {
                // moveToFirst returns false for an empty result, which leaves the list empty.
                // Otherwise the loop runs getCount times, and moveToNext at the end of each pass
                // moves the cursor to the next row.
                if (cursor.moveToFirst()) {
                    int n = cursor.getCount();
                    for (int i = 0; i < n; i++) {
                        ProgramDetail detail = new ProgramDetail();
                        // Each row is copied into a new ProgramDetail using the mapping saveApp
                        // writes, including the crossed description and name columns.
                        detail.mId = cursor.getString(cursor
                                .getColumnIndex("id"));
                        detail.catId = cursor.getInt(cursor
                                .getColumnIndex("cid"));
                        detail.setAppStatus(cursor.getInt(cursor.getColumnIndex("appStatus")));
                        detail.setTotalBytes(cursor.getString(cursor.getColumnIndex("totalBytes")));
                        detail.setDownloadProgress(cursor.getFloat(cursor.getColumnIndex("downloadProgress")));
                        detail.setDownloadTime(cursor.getString(cursor.getColumnIndex("downloadTime")));

                        detail.setSavedFilePath(cursor.getString(cursor.getColumnIndex("savedfilepath")));
                        detail.mTitle = cursor.getString(cursor.getColumnIndex("description"));
                        detail.mThumb = cursor.getString(cursor.getColumnIndex("icon"));
                        detail.mDownload = cursor.getString(cursor.getColumnIndex("downUrl"));
                        detail.mType = cursor.getInt(cursor.getColumnIndex("appflag"));
                        detail.mUpdatetime = cursor.getString(cursor.getColumnIndex("updateTime"));
                        detail.mHit = cursor.getString(cursor.getColumnIndex("mp3hits"));
                        detail.mMp3len = cursor.getString(cursor.getColumnIndex("mp3len"));

                        detail.description = cursor.getString(cursor.getColumnIndex("name"));
                        detail.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        detail.versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
                        detail.versionName = cursor.getString(cursor.getColumnIndex("version"));
                        arrayList.add(detail);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            // An exception part way through the loop keeps the details already added. The returned
            // list can then hold only the leading rows instead of being empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * 删除全部应用
     */
    public void clearAllApps() {
        // No where clause is passed to deleteRecord. Like deleteFinishedApps, this method has no
        // try block of its own.
        deleteRecord("T_DOWNLOADAPPINFO", null, null);
    }


    /**
     * 根据应用ID删除应用
     *
     * @param id 应用ID
     */
    public void deleteById(String id) {
        try {
            // Identical to deleteApp: the id is bound as an argument, and failures are printed and
            // swallowed.
            database.delete("T_DOWNLOADAPPINFO", "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取在下载队列中的应用
     *
     * @return ArrayList<ProgramDetail> 在下载队列中的应用列表
     */
    public ArrayList<ProgramDetail> getUnfinishedApps() {
        ArrayList<ProgramDetail> arrayList = new ArrayList<ProgramDetail>();
        Cursor cursor = null;
        try {
            // Keeps every row whose appStatus is neither 4 nor 6, which includes status 5 rows.
            // countUnfinishedApps uses the same condition, so when neither call fails its count
            // equals the size of this list.
            cursor = database.query(
                    "T_DOWNLOADAPPINFO",
                    null,
                    "appStatus!=4 and appStatus!=6", null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int n = cursor.getCount();
                    for (int i = 0; i < n; i++) {
                        ProgramDetail detail = new ProgramDetail();
                        detail.mId = cursor.getString(cursor
                                .getColumnIndex("id"));
                        detail.catId = cursor.getInt(cursor
                                .getColumnIndex("cid"));
                        detail.setAppStatus(cursor.getInt(cursor.getColumnIndex("appStatus")));
                        detail.setTotalBytes(cursor.getString(cursor.getColumnIndex("totalBytes")));
                        detail.setDownloadProgress(cursor.getFloat(cursor.getColumnIndex("downloadProgress")));
                        detail.setDownloadTime(cursor.getString(cursor.getColumnIndex("downloadTime")));
                        detail.setSavedFilePath(cursor.getString(cursor.getColumnIndex("savedfilepath")));
                        detail.mTitle = cursor.getString(cursor.getColumnIndex("description"));
                        detail.mThumb = cursor.getString(cursor.getColumnIndex("icon"));
                        detail.mDownload = cursor.getString(cursor.getColumnIndex("downUrl"));
                        detail.mType = cursor.getInt(cursor.getColumnIndex("appflag"));
                        detail.mUpdatetime = cursor.getString(cursor.getColumnIndex("updateTime"));
                        detail.mHit = cursor.getString(cursor.getColumnIndex("mp3hits"));
                        detail.mMp3len = cursor.getString(cursor.getColumnIndex("mp3len"));

                        detail.description = cursor.getString(cursor.getColumnIndex("name"));
                        detail.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        detail.versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
                        detail.versionName = cursor.getString(cursor.getColumnIndex("version"));
                        arrayList.add(detail);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * 获取待下载的app信息
     */
    public ArrayList<ProgramDetail> getPendingApps() {
        ArrayList<ProgramDetail> arrayList = new ArrayList<ProgramDetail>();
        Cursor cursor = null;
        try {
            // Selects rows with appflag 7 whose appStatus is not 5. These are rows that getAppById
            // and countCompletedApps exclude, and so does the -1 branch of queryAppsByCategory.
            cursor = database.query(
                    "T_DOWNLOADAPPINFO",
                    null,
                    "appStatus!=5 and appflag== 7", null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int n = cursor.getCount();
                    for (int i = 0; i < n; i++) {
                        // Unlike getAllApps, this mapping sets versionCode and packageName through
                        // setters and never reads cid or version. catId and versionName are
                        // therefore not set on these objects.
                        ProgramDetail detail = new ProgramDetail();
                        detail.mId = cursor.getString(cursor
                                .getColumnIndex("id"));
                        detail.description = cursor.getString(cursor.getColumnIndex("name"));
                        detail.mTitle = cursor.getString(cursor.getColumnIndex("description"));
                        detail.setAppStatus(cursor.getInt(cursor.getColumnIndex("appStatus")));
                        detail.setTotalBytes(cursor.getString(cursor.getColumnIndex("totalBytes")));
                        detail.setDownloadProgress(cursor.getFloat(cursor.getColumnIndex("downloadProgress")));
                        detail.setDownloadTime(cursor.getString(cursor.getColumnIndex("downloadTime")));
                        detail.setVersionCode(cursor.getInt(cursor.getColumnIndex("versionCode")));
                        detail.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
                        detail.mThumb = cursor.getString(cursor.getColumnIndex("icon"));
                        detail.mDownload = cursor.getString(cursor.getColumnIndex("downUrl"));
                        detail.setSavedFilePath(cursor.getString(cursor.getColumnIndex("savedfilepath")));
                        detail.mType = cursor.getInt(cursor.getColumnIndex("appflag"));
                        detail.mUpdatetime = cursor.getString(cursor.getColumnIndex("updateTime"));
                        detail.mHit = cursor.getString(cursor.getColumnIndex("mp3hits"));
                        detail.mMp3len = cursor.getString(cursor.getColumnIndex("mp3len"));
                        arrayList.add(detail);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * 获取已完成的App总数
     */
    public int countCompletedApps() {
        Cursor cursor = null;
        int count = 0;// 默认为0
        try {
            // Counts rows with appStatus 4 and an appflag other than 7 by fetching all their
            // columns and taking getCount. The result is 0 when nothing matches or the query
            // fails.
            cursor = database.query(
                    "T_DOWNLOADAPPINFO",
                    null,
                    "appStatus==4 and appflag!=7", null, null, null,
                    null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取某个类别下已经完成的应用总数
     *
     * @param categoryID 类别ID
     * @return count 应用总数
     */
    public int countAppsInCategory(int categoryID) {
        int count = 0;// 默认为0
        Cursor cursor = null;
        try {
            // categoryID is an int, so the concatenation only inserts digits and an optional minus
            // sign. For categoryID 12 the condition becomes appStatus==4 and cid==12 and
            // appflag!=7. Passing -1 here filters on cid==-1; it does not select every category as
            // queryAppsByCategory does.
            String queryString = "appStatus==4 and cid==" + categoryID + " and appflag!=7";
            cursor = database.query("T_DOWNLOADAPPINFO", null,
                    queryString, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 根据类别ID获取已完成应用信息
     */
    public ArrayList<ProgramDetail> getAppsByCategory(int categoryID) {
        // The leading space in " desc" is needed because queryAppsByCategory appends order
        // directly to updateTime, which gives "updateTime desc", a descending sort on that column.
        return queryAppsByCategory(categoryID, " desc");// desc 表示降序
    }

    /**
     * Returns status 4 rows, ordered by updateTime followed by order. order must be empty or start
     * with a space, e.g. " asc".
     */
    public ArrayList<ProgramDetail> queryAppsByCategory(int categoryID, String order) {
        ArrayList<ProgramDetail> arrayList = new ArrayList<ProgramDetail>();
        Cursor cursor = null;
        try {
            String queryString = "";
            // A value of -1 selects status 4 rows from every category except those with appflag 7.
            // Any other value selects status 4 rows for that cid with no appflag test, so appflag
            // 7 rows of that category are included. The list can then be longer than
            // countAppsInCategory for the same id.
            if (categoryID == -1) {
                queryString = "appStatus==4 and appflag!=7";
            } else {
                queryString = "appStatus==4 and cid==" + categoryID;
            }
            // An empty order leaves just updateTime as the orderBy, which SQLite sorts ascending.
            cursor = database.query("T_DOWNLOADAPPINFO", null, queryString,
                    null, null, null,
                    "updateTime" + order);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int n = cursor.getCount();
                    for (int i = 0; i < n; i++) {
                        // This mapping skips the name, packageName, versionCode and version
                        // columns. description, packageName, versionCode and versionName are
                        // therefore not set on these objects.
                        ProgramDetail detail = new ProgramDetail();
                        detail.mId = cursor.getString(cursor
                                .getColumnIndex("id"));
                        detail.catId = cursor.getInt(cursor
                                .getColumnIndex("cid"));
                        detail.setAppStatus(cursor.getInt(cursor.getColumnIndex("appStatus")));
                        detail.setTotalBytes(cursor.getString(cursor.getColumnIndex("totalBytes")));
                        detail.setDownloadProgress(cursor.getFloat(cursor.getColumnIndex("downloadProgress")));
                        detail.setDownloadTime(cursor.getString(cursor.getColumnIndex("downloadTime")));
                        detail.mTitle = cursor.getString(cursor.getColumnIndex("description"));
                        detail.mThumb = cursor.getString(cursor.getColumnIndex("icon"));
                        detail.mDownload = cursor.getString(cursor.getColumnIndex("downUrl"));
                        detail.setSavedFilePath(cursor.getString(cursor.getColumnIndex("savedfilepath")));
                        detail.mType = cursor.getInt(cursor.getColumnIndex("appflag"));
                        detail.mUpdatetime = cursor.getString(cursor.getColumnIndex("updateTime"));
                        detail.mHit = cursor.getString(cursor.getColumnIndex("mp3hits"));
                        detail.mMp3len = cursor.getString(cursor.getColumnIndex("mp3len"));
                        arrayList.add(detail);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * 根据应用ID查询相应的下载地址
     *
     * @param id 应用ID
     * @return url 下载地址
     */
    public String getDownloadUrl(String id) {
        Cursor cursor = null;
        String url = null;
        try {
            String queryString = "id=?";
            // Matches by id with no status or appflag filter and reads downUrl from the first row.
            // It returns null when no row matches or the query fails.
            cursor = database.query("T_DOWNLOADAPPINFO", null, queryString,
                    new String[]{id}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    url = cursor.getString(cursor.getColumnIndex("downUrl"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * 根据应用ID获取已完成应用的文件存储路径
     *
     * @return filePath 文件存储路径
     */
    public String getSavedFilePath(String id) {
        Cursor cursor = null;
        String filePath = null;
        try {
            String queryString = "id==? and appStatus==4";
            // A path is returned only for a row with appStatus 4. A matching id in any other
            // status gives null, the same as an unknown id.
            cursor = database.query("T_DOWNLOADAPPINFO", null, queryString,
                    new String[]{id}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    filePath = cursor.getString(cursor
                            .getColumnIndex("savedfilepath"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * 根据ID获得相应的应用实体
     */
    public ProgramDetail getAppById(String id) {
        Cursor cursor = null;
        ProgramDetail detail = null;
        try {
            String queryString = "id==? and appflag!=7";
            // Rows with appflag 7 are excluded, so an id that only getPendingApps returns yields
            // null here. A found row is filled with the full mapping used by getAllApps. null is
            // also returned when the id is absent or the query fails.
            cursor = database.query("T_DOWNLOADAPPINFO", null, queryString,
                    new String[]{id}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                detail = new ProgramDetail();
                detail.mId = cursor.getString(cursor
                        .getColumnIndex("id"));
                detail.catId = cursor.getInt(cursor
                        .getColumnIndex("cid"));
                detail.setAppStatus(cursor.getInt(cursor.getColumnIndex("appStatus")));
                detail.setTotalBytes(cursor.getString(cursor.getColumnIndex("totalBytes")));
                detail.setDownloadProgress(cursor.getFloat(cursor.getColumnIndex("downloadProgress")));
                detail.setDownloadTime(cursor.getString(cursor.getColumnIndex("downloadTime")));
                detail.setSavedFilePath(cursor.getString(cursor.getColumnIndex("savedfilepath")));
                detail.mTitle = cursor.getString(cursor.getColumnIndex("description"));
                detail.mThumb = cursor.getString(cursor.getColumnIndex("icon"));
                detail.mDownload = cursor.getString(cursor.getColumnIndex("downUrl"));
                detail.mType = cursor.getInt(cursor.getColumnIndex("appflag"));
                detail.mUpdatetime = cursor.getString(cursor.getColumnIndex("updateTime"));
                detail.mHit = cursor.getString(cursor.getColumnIndex("mp3hits"));
                detail.mMp3len = cursor.getString(cursor.getColumnIndex("mp3len"));
                detail.description = cursor.getString(cursor.getColumnIndex("name"));
                detail.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                detail.versionCode = cursor.getInt(cursor.getColumnIndex("versionCode"));
                detail.versionName = cursor.getString(cursor.getColumnIndex("version"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return detail;
    }

    public int countUnfinishedApps() {
        int count = 0;
        Cursor cursor = null;
        try {
            // Uses the same condition as getUnfinishedApps and returns the number of matching
            // rows. It returns 0 when the query fails.
            cursor = database.query(
                    "T_DOWNLOADAPPINFO",
                    null,
                    "appStatus!=4 and appStatus!=6", null, null, null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /*-----------------------------------
     * 类别数据库操作
     * --------------------------------*/
    // 更新已下载类别下载的总次数
    public void updateCategoryDownloadCount(int categoryID, int count) {
        Cursor cursor = null;
        try {
            // C_ID is compared with the id wrapped in single quotes, the same form every category
            // method here uses. The row is checked first, and its DOWN_COUNT is then replaced
            // outright by count rather than added to.
            cursor = database.query(
                    "T_CATEGORY_INFO",
                    new String[]{"C_ID"},
                    "C_ID='" + categoryID + "'", null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("DOWN_COUNT", count);
                updateRecord("T_CATEGORY_INFO", values, "C_ID='" + categoryID
                        + "'", null);
            } else {
                // This exception is caught by the catch in the same method. For an unknown
                // category nothing is written, the message is printed, and the caller returns
                // normally.
                throw new RuntimeException("该id在数据库中不存在,请检查 后重试!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 更新已下载类别主题的总数
     * 当某个APP被下载时,该APP所在的类别中应该记录其下载总数
     */
    public void incrementDownloadCount(int categoryID) {
        Cursor cursor = null;
        try {
            // DOWN_COUNT is read and then written back plus one, in two statements: a stored 3
            // becomes 4. Once a category's count rises above zero this way, it starts appearing in
            // getDownloadedCategories and possibly getFilteredCategories.
            cursor = database
                    .query("T_CATEGORY_INFO", new String[]{"C_ID",
                                    "DOWN_COUNT"}, "C_ID='" + categoryID + "'", null, null, null,
                            null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                // 取得在数据库记录中的总数,再加1
                int count = cursor.getInt((cursor
                        .getColumnIndex("DOWN_COUNT"))) + 1;
                values.put("DOWN_COUNT", count);
                updateRecord("T_CATEGORY_INFO", values, "C_ID='" + categoryID
                        + "'", null);
            } else {
                // As in updateCategoryDownloadCount, this is caught locally. An unknown category
                // is only reported by the printed trace and is not created.
                throw new RuntimeException("该id在数据库中不存在,请检查 后重试!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 每获取下类别，在数据库中记录
     * 在app详情页面下载资源时，记录资源分类数据
     */
    public void saveCategory(Category category) {

        ContentValues values = new ContentValues();
        values.put("C_ID", category.id);
        values.put("TITLE", category.title);
        // ICON is left out of the values when the icon is null or empty. On an update the stored
        // icon is then kept, and on an insert this call supplies no ICON value.
        if (!TextUtils.isEmpty(category.icon)) {
            values.put("ICON", category.icon);
        }
        // DOWN_COUNT is written as the Category carries it. Saving a category with downloadCount 0
        // over an existing row resets its count and removes it from getDownloadedCategories.
        values.put("DOWN_COUNT", category.downloadCount);
        values.put("mp3_type", category.type);
        Cursor cursor = null;
        try {
            // Existence is decided by the row count for the quoted C_ID. An existing row is
            // updated and a missing one inserted, so repeated saves of one id do not add rows.
            cursor = database.query("T_CATEGORY_INFO",
                    new String[]{"C_ID"}, "C_ID='" + category.id + "'", null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // 数据库中存在该类别,返回更新
                updateRecord("T_CATEGORY_INFO", values, "C_ID='" + category.id
                        + "'", null);
            } else {
                // 数据库中不存在该类别
                insertRecord("T_CATEGORY_INFO", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 获取所有分类
    public ArrayList<Category> getAllCategories() {
        ArrayList<Category> arrayList = new ArrayList<Category>();
        Category category = null;
        Cursor cursor = null;
        try {
            // Returns every category, whatever its DOWN_COUNT or mp3_type, with no ordering. It
            // uses the same cursor loop as the app readers, so an empty table gives an empty list.
            cursor = database.query("T_CATEGORY_INFO", null, null, null, null,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int n = cursor.getCount();
                    for (int i = 0; i < n; i++) {
                        category = new Category();
                        category.id = cursor.getInt(cursor.getColumnIndex("C_ID"));
                        category.icon = cursor.getString(cursor.getColumnIndex("ICON"));
                        category.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                        category.downloadCount = cursor.getInt(cursor
                                .getColumnIndex("DOWN_COUNT"));
                        category.type = cursor.getInt(cursor.getColumnIndex("mp3_type"));
                        arrayList.add(category);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * 获取已安装app的分类集合
     * 条件查询: 查询当前sql中分类id已安装app总数大0的集合
     */
    public ArrayList<Category> getDownloadedCategories() {
        ArrayList<Category> arrayList = new ArrayList<Category>();
        Category category = null;
        Cursor cursor = null;
        try {
            // Only rows with DOWN_COUNT above zero are returned. A category saved with count 0
            // appears here only after incrementDownloadCount or updateCategoryDownloadCount raises
            // its count, or after saveCategory saves it again with a positive count.
            cursor = database.query("T_CATEGORY_INFO", null, "DOWN_COUNT>0",
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int n = cursor.getCount();
                    for (int i = 0; i < n; i++) {
                        category = new Category();
                        category.id = cursor.getInt(cursor.getColumnIndex("C_ID"));
                        category.icon = cursor.getString(cursor.getColumnIndex("ICON"));
                        category.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                        category.downloadCount = cursor.getInt(cursor
                                .getColumnIndex("DOWN_COUNT"));
                        category.type = cursor.getInt(cursor.getColumnIndex("mp3_type"));
                        arrayList.add(category);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    // 获取下载数大于0且类型不为1、5的分类
    public ArrayList<Category> getFilteredCategories() {
        ArrayList<Category> arrayList = new ArrayList<Category>();
        Category category = null;
        Cursor cursor = null;
        try {
            // Adds to the getDownloadedCategories condition an exclusion of mp3_type 1 and 5. A
            // row with mp3_type 3 and DOWN_COUNT 2 is returned, while one with mp3_type 5 is not,
            // whatever its count.
            cursor = database.query("T_CATEGORY_INFO", null, "DOWN_COUNT>0 and mp3_type!=1 and mp3_type!=5",
                    null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int n = cursor.getCount();
                    for (int i = 0; i < n; i++) {
                        category = new Category();
                        category.id = cursor.getInt(cursor.getColumnIndex("C_ID"));
                        category.icon = cursor.getString(cursor.getColumnIndex("ICON"));
                        category.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                        category.downloadCount = cursor.getInt(cursor
                                .getColumnIndex("DOWN_COUNT"));
                        category.type = cursor.getInt(cursor.getColumnIndex("mp3_type"));
                        arrayList.add(category);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    // 清空数据库中已存分类
    public void clearCategories() {
        // No where clause is passed to deleteRecord. Rows in T_DOWNLOADAPPINFO are not touched, so
        // their cid values can name categories that are no longer stored.
        deleteRecord("T_CATEGORY_INFO", null, null);
    }

}
