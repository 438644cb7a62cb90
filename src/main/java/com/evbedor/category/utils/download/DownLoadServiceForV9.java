/*
 * Starts, resumes, checks and cancels downloads through the Android DownloadManager, remembering
 * each system download id in the private "downurl" preferences under a key built from the remote
 * URL and the local path. The public entry points pass through startDownload into resumeDownload,
 * which reads the stored id and asks the manager for that download's status. Depending on the
 * status it leaves the download alone, reports completion, or removes the record and calls
 * enqueueDownload to submit a fresh request. isDownloading and cancelDownload look up the same
 * key, so every call for one download must use identical URL and path strings.
 */
package com.evbedor.category.utils.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evbedor.category.R;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.SPUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Holds no state of its own; every method reopens the DownloadManager and preferences from the
 * given Context, so separate instances share the same stored ids.
 */
@SuppressLint("WorldWriteableFiles")
public class DownLoadServiceForV9 {

    /**
     * Name of the preferences file that maps buildKey(resourceUrl, localUrlString) to the
     * DownloadManager id last enqueued for that pair; enqueueDownload is the only place that
     * writes a new id into it.
     */
    private static final String prefsName = "downurl";
    /**
     * 下载接口
     *
     * @param context          Context
     * @param resourceUrl      远程资源地址
     * @param localUrlString   本地文件地址
     * @param downloadListener 下载监听
     */
    public void download(Context context, String resourceUrl,
                         String localUrlString, DownloadListener downloadListener) {
        // Passes a null title, which startDownload replaces with the update_package_download
        // string resource.
        startDownload(context, null, resourceUrl, localUrlString,
                downloadListener, true);
    }

    /**
     * 下载接口（包含Title）
     *
     * @param context          Context
     * @param resourceUrl      远程资源地址
     * @param localUrlString   本地文件地址
     * @param downloadListener 下载监听
     */
    public void downloadWithTitle(Context context, String title,
                                  String resourceUrl, String localUrlString,
                                  DownloadListener downloadListener) {
        startDownload(context, title, resourceUrl, localUrlString,
                downloadListener, true);
    }

    /**
     * 开始下载
     *
     * @param context          Context
     * @param title            下载Title
     * @param resourceUrl      远程资源地址
     * @param localUrlString   本地文件地址
     * @param downloadListener 下载监听
     */
    public void startDownload(Context context, String title,
                              String resourceUrl, String localUrlString,
                              DownloadListener downloadListener, boolean downloadRightNow) {
        String downTitle = title;
        // A null or empty title falls back to the app's update_package_download string, which
        // becomes the notification title.
        if (TextUtils.isEmpty(title)) {
            downTitle = context.getString(R.string.update_package_download);
        }

        // The encoding failure from building the request URI is reported to the listener as a
        // failure rather than thrown to the caller.
        try {
            resumeDownload(context, resourceUrl, localUrlString,
                    downloadListener, downTitle);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (downloadListener != null) {
                downloadListener.onFailure(resourceUrl, e);
            }
        }
    }

    /**
     * 是否正在下载
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isDownloading(Context context, String resourceUrl,
                                 String localUrlString) {
        // Returns false when no id is stored, when the cursor is null, or when the manager has no
        // row for that id; only STATUS_RUNNING or STATUS_PENDING count as downloading, so a paused
        // download reports false.
        boolean isDownloading = false;
        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        SharedPreferences sPref = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        if (sPref.contains(buildKey(resourceUrl, localUrlString))) {
            Query query = new Query();
            query.setFilterById(sPref.getLong(
                    buildKey(resourceUrl, localUrlString), 0));
            Cursor c = dm.query(query);
            if (c != null) {
                if (c.moveToNext()) {
                    String localUrl = c.getString(c
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String localFile = c.getString(c
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    int status = c.getInt(c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    LogUtil.e("localUrlString", "" + status);
                    if (status == DownloadManager.STATUS_RUNNING
                            || status == DownloadManager.STATUS_PENDING) {
                        isDownloading = true;
                    } else {
                        isDownloading = false;
                    }
                }
                c.close();
            }
        }
        return isDownloading;
    }

    /**
     * 取消下载
     */
    public void cancelDownload(Context context, String resourceUrl,
                               String localUrlString) {
        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        SharedPreferences sPref = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        if (sPref.contains(buildKey(resourceUrl, localUrlString))) {
            Query query = new Query();
            // An id of 0 means nothing usable is stored, so the manager is not queried.
            long downloadId = sPref.getLong(buildKey(resourceUrl, localUrlString), 0);
            if (downloadId != 0) {
                query.setFilterById(downloadId);
                Cursor c = dm.query(query);
                if (c != null) {
                    // The id is removed only while the manager still has a row for it; removal
                    // stops a running download and deletes any partial or complete file.
                    if (c.moveToFirst()) {
                        dm.remove(downloadId);
                    }
                    c.close();
                }
            }
        }
        // The stored key is dropped in every case, so a later resumeDownload for this pair
        // enqueues a new download.
        sPref.edit().remove(buildKey(resourceUrl, localUrlString)).commit();
    }

    /**
     * Decides from the stored id's current status whether to wait, report completion or enqueue
     * again; the caller passes an already resolved title, and NotifyDownLoadService in the same
     * package calls this directly.
     */
    protected void resumeDownload(Context context, String resourceUrl,
                                  String localUrlString, DownloadListener downloadListener, String title)
            throws UnsupportedEncodingException {
        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        SharedPreferences sPref = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        // With no stored id for this URL and path pair, the else branch enqueues the request
        // straight away.
        if (sPref.contains(buildKey(resourceUrl, localUrlString))) {
            Query query = new Query();
            query.setFilterById(sPref.getLong(
                    buildKey(resourceUrl, localUrlString), 0));
            Cursor c = dm.query(query);
            // A null cursor or no row for the stored id also leads to a fresh enqueue, and
            // enqueueDownload overwrites the stale id under the same key.
            if (c != null && c.moveToFirst()) {
                int status = c
                        .getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    // PAUSED and PENDING have no break, so they fall through and also log the
                    // later labels before reaching RUNNING's break; an in-flight download is left
                    // alone and the listener hears nothing.
                    case DownloadManager.STATUS_PAUSED:
                        LogUtil.log("down", "STATUS_PAUSED");
                    case DownloadManager.STATUS_PENDING:
                        LogUtil.log("down", "STATUS_PENDING");
                    case DownloadManager.STATUS_RUNNING:
                        // 正在下载，不做任何事情
                        LogUtil.log("down", "STATUS_RUNNING");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // 完成
                        // 本地文件不存在或为空时，认为没下载好，要重新下载
                        File downloadedFile = new File(localUrlString);
                        // A finished row whose file is missing or zero bytes long, for example a
                        // file deleted after the download finished, counts as not downloaded: the
                        // old record is removed and the file is fetched again.
                        if (!downloadedFile.exists() || downloadedFile.length() <= 0) {
                            // 已经下载好的文件（大小为0，或者不存在）
                            dm.remove(sPref.getLong(
                                    buildKey(resourceUrl, localUrlString), 0));
                            // Only this pair's stored id is dropped; enqueueDownload then writes
                            // back its new id.
                            sPref.edit().remove(buildKey(resourceUrl, localUrlString)).commit();
                            enqueueDownload(context, resourceUrl, localUrlString,
                                    sPref, title);
                        } else {
                            // 已经下载好（文件大小大于0）
                            if (downloadListener != null) {
                                // Only this branch calls the listener with success; the size and
                                // progress callbacks are never invoked by this class.
                                downloadListener.onComplete(resourceUrl,
                                        localUrlString);
                            }
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // 下载失败，重新下载
                        LogUtil.log("down", "STATUS_FAILED");
                        // A failed download is removed from both the manager and the preferences
                        // before the retry, so the retry gets a new id.
                        dm.remove(sPref.getLong(
                                buildKey(resourceUrl, localUrlString), 0));
                        sPref.edit().remove(buildKey(resourceUrl, localUrlString)).commit();
                        enqueueDownload(context, resourceUrl, localUrlString,
                                sPref, title);
                        break;
                }

            } else {
                enqueueDownload(context, resourceUrl, localUrlString, sPref,
                        title);
            }
            // The cursor is closed after every switch branch, including those that enqueued a new
            // request.
            if (c != null) {
                c.close();
            }
        } else {
            // 如果下载记录不存在，开始下载
            enqueueDownload(context, resourceUrl, localUrlString, sPref, title);
        }
    }

    /**
     * Joins URL and path with an underscore, e.g. "r" and "p" give "r_p"; NotifyDownLoadService
     * builds its set keys the same way.
     */
    protected String buildKey(String resourceUrl, String localUrlString) {
        return resourceUrl + "_" + localUrlString;
    }

    /**
     * 开始下载
     *
     * @param context
     * @param resourceUrl
     * @param localUrlString
     * @param sPref
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enqueueDownload(Context context, String resourceUrl,
                                 String localUrlString, SharedPreferences sPref, String downTitle)
            throws UnsupportedEncodingException {
        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadService.toEncodedUri is the only call here that can raise the
        // UnsupportedEncodingException this method declares.
        Uri resource = DownloadService.toEncodedUri(resourceUrl);
        LogUtil.print("resource", resource.toString());
        Request request = new Request(resource);

        // The download may use mobile data or Wi-Fi, but not a roaming connection.
        request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);

        // 设置文件类型，可以在下载结束后自动打开该文件
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's file extension, e.g. a URL ending in .apk maps to the
        // Android package type; an unknown extension gives null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(resourceUrl));
        request.setMimeType(mimeString);

        // 在通知栏中显示，默认就是显示的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
        } else {
            request.setShowRunningNotification(true);
        }
        request.setVisibleInDownloadsUi(true);

        // 目标文件不存在时先创建其所在目录
        File f = new File(localUrlString);
        if (!f.exists()) {
            try {
                // getParentFile() returns null for a path with no directory part; the resulting
                // exception is caught and only printed.
                f.getParentFile().mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The manager writes straight to localUrlString, the same path resumeDownload later checks
        // for size before reporting completion.
        request.setDestinationUri(Uri.fromFile(f));
        request.setTitle(downTitle);

        // 将下载请求加入下载队列
        long downloadId = dm.enqueue(request);
        // commit() writes synchronously, so the id is stored before this method returns;
        // isDownloading and cancelDownload read it back under the same key.
        sPref.edit()
                .putLong(buildKey(resourceUrl, localUrlString), downloadId)
                .commit();
        // The same id is also stored through SPUtil, keyed by the URL alone.
        SPUtil.put(resourceUrl, downloadId);
    }
}
