/*
 * Matches a system DownloadManager completion broadcast to one URL and reports success or failure
 * to a DownloadListener. Each broadcast's download id is looked up twice: once for the source URI
 * and once for status and local file. The URI is compared with the stored URL both as given and
 * after UriEncoder.encode, ignoring case, and broadcasts for other downloads are dropped. A
 * successful row gives a decoded local path to onComplete; any other status shows a toast and
 * leads to onFailure.
 */
package com.evbedor.category.utils.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jh.app.util.BaseToast;
import com.evbedor.category.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownLoadManagerReceiver extends BroadcastReceiver {
    /**
     * Source URL that identifies which download this receiver reports on.
     */
    private String url;
    private DownloadListener listener;

    public DownLoadManagerReceiver(String url, DownloadListener listener) {
        super();
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Empty when the id has no matching row.
        String downloadUrl = getDownloadUrl(context, intent);
        String encoderUrl = null;
		try {
			// If encoding fails, encoderUrl stays null and only the raw comparison can match.
			encoderUrl = UriEncoder.encode(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        // Both forms are tried so the URL matches whether DownloadManager stores it encoded or
        // not.
        if (downloadUrl.equalsIgnoreCase(url)
        		|| (!TextUtils.isEmpty(encoderUrl)&&encoderUrl.equalsIgnoreCase(downloadUrl))) {
            if (listener != null) {
                // An empty path means the download did not succeed.
                String path = getLocalFilePath(context, intent);
                // An empty path covers a status other than successful and a file URI with no
                // usable path.
                if (TextUtils.isEmpty(path)) {
                    listener.onFailure(downloadUrl, new DownloadException(DownloadException.DEFAULT_CODE));
                } else {
                    listener.onComplete(downloadUrl, path);
                }
            }
        }

    }

    @SuppressLint("NewApi")
    private String getDownloadUrl(Context context, Intent intent) {
        // A broadcast without the id extra falls back to id 0.
        long downid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downid);
        Cursor c = manager.query(query);
        String downUrl = "";
        // No cursor or no row leaves the URL empty, which matches no stored URL that is not empty.
        if (c != null && c.moveToFirst()) {
            downUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
        }
        if (c != null) {
            c.close();
        }
        return downUrl;
    }

    /**
     * 返回下载完成的本地文件路径，下载未成功时提示失败
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String getLocalFilePath(Context context, Intent intent) {

        long downid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downid);
        Cursor c = manager.query(query);
        String path = "";
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // Only a successful download yields a path; other statuses show a toast here and then
            // get onFailure from onReceive.
            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                // 下载好的文件
                String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // Keeps the part after the scheme, then URLDecoder turns %xx escapes and '+' into
                // characters.
                String filePathStr = Uri.parse(filename).getSchemeSpecificPart();
                if (!TextUtils.isEmpty(filePathStr)) {
                    try {
                        filePathStr = URLDecoder.decode(filePathStr, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    filePathStr = "";
                }
                path = filePathStr;
            }else {
            	BaseToast.getInstance(context, R.string.down_fail).show();
			}

        }
        // The cursor is closed whether or not a row was found.
        if (c != null) {
            c.close();
        }
        return path;
    }

}
