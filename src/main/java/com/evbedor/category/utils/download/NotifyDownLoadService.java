/*
 * Routes downloads either to DownLoadServiceForV9, which uses the system DownloadManager, or to
 * the in-app DownloadService, choosing by API level. It falls back to DownloadService when the
 * manager path throws IllegalArgumentException. Each instance records which path took a URL and
 * path pair in two key sets, and isDownloading and cancelDownload consult those sets, so they must
 * be called on the same instance that started the download. Keys use the same "url_path" form as
 * DownLoadServiceForV9 and are passed to DownloadService as download identifiers.
 */
package com.evbedor.category.utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.jh.exception.JHException;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

public class NotifyDownLoadService {

    /**
     * Keys started through DownLoadServiceForV9; only entries here are routed to it by
     * isDownloading and cancelDownload.
     */
    private HashSet<String> v9Downloads = new HashSet<String>();
    /**
     * Keys handed to DownloadService by downloadLegacy; cancelDownload drops a key from here when
     * it cancels through DownloadService.
     */
    private HashSet<String> legacyDownloads = new HashSet<String>();

    public void download(Context context, String url, String localPath, DownloadListener listener, String downloadName) {
        startDownload(context, url, localPath, listener, true,downloadName);
    }

    /**
     * Unlike cancelDownload, chooses the path by API level alone and leaves both key sets
     * unchanged.
     */
    public void deleteDownload(Context context, String remoteURL, String localPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            DownLoadServiceForV9 s9 = new DownLoadServiceForV9();
            s9.cancelDownload(context, remoteURL, localPath);
        } else {
            DownloadService.getInstance().cancelDownload(buildKey(remoteURL, localPath));
        }

    }

    public void startDownload(Context context, String remoteURL, String localPath, DownloadListener listener, boolean isResume, String downloadName) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                DownLoadServiceForV9 s9 = new DownLoadServiceForV9();
                s9.resumeDownload(context, remoteURL, localPath, listener, downloadName);
                // The key is recorded only after resumeDownload returns without throwing.
                v9Downloads.add(buildKey(remoteURL, localPath));
                // Each call registers a new receiver for the system download-complete broadcast,
                // bound to this URL and listener.
                registerCompletionReceiver(context, remoteURL, listener);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure(remoteURL, e);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // An IllegalArgumentException from the manager path, such as a URI the system
                // request rejects, sends the same download to DownloadService with the caller's
                // resume flag.
                downloadLegacy(context, remoteURL, localPath, listener, isResume);
            }
        } else {
            downloadLegacy(context, remoteURL, localPath, listener, isResume);
        }
    }

    private void registerCompletionReceiver(Context context, String remoteURL, DownloadListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        DownLoadManagerReceiver receiver = new DownLoadManagerReceiver(remoteURL, listener);
        context.registerReceiver(receiver, filter);
    }

    protected void downloadLegacy(Context context, String url, String savePath, DownloadListener listener, boolean isResume) {
        // DownloadService reports through a NotifyListener wrapping the caller's listener, and the
        // same wrapper receives a JHException thrown while starting.
        DownloadService.NotifyListener notifyListener = new DownloadService.NotifyListener(context, listener);
        try {
            legacyDownloads.add(buildKey(url, savePath));
            DownloadService.getInstance().download(url, savePath, buildKey(url, savePath), notifyListener, isResume, 3);
        } catch (JHException e) {
            notifyListener.onFailure(url, e);
        }
    }

    protected String buildKey(String resourceUrl, String localUrlString) {
        return resourceUrl + "_" + localUrlString;
    }

    public void downloadWithoutTitle(Context mContext, String url, String savePath, DownloadListener listener, boolean isResume) {
        startDownload(mContext, url, savePath, listener, isResume,null);
    }

    /**
     * A key not started through DownLoadServiceForV9, including one never started at all, is
     * answered by DownloadService.
     */
    public boolean isDownloading(Context mContext, String url, String savePath) {
        if (v9Downloads.contains(buildKey(url, savePath))) {
            DownLoadServiceForV9 s9 = new DownLoadServiceForV9();
            return s9.isDownloading(mContext, url, savePath);
        } else {
            return DownloadService.getInstance().isDownloading(buildKey(url, savePath));
        }
    }

    public void cancelDownload(Context mContext, String remoteURL, String localPath) {
        if (v9Downloads.contains(buildKey(remoteURL, localPath))) {
            DownLoadServiceForV9 s9 = new DownLoadServiceForV9();
            s9.cancelDownload(mContext, remoteURL, localPath);
            v9Downloads.remove(buildKey(remoteURL, localPath));
        } else {
            DownloadService.getInstance().cancelDownload(buildKey(remoteURL, localPath));
            legacyDownloads.remove(buildKey(remoteURL, localPath));
        }
    }

}
