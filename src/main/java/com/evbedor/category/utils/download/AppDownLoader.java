/*
 * Downloads files by two paths and opens the installer on a finished APK. downloadApk accepts only
 * the APK MIME type, names the target by the URL's MD5 inside FileCache and passes the transfer to
 * NotifyDownLoadService, installing the result if it is non-empty. downloadFile picks a download
 * folder on external storage when mounted, else in the app's files directory, shows a cancellable
 * horizontal progress dialog and runs the transfer through the DownloadService singleton. It
 * reports back through AppDownLoadListener, and a finished file over 5 KB goes to the installer
 * while anything else gives a failure toast.
 */
package com.evbedor.category.utils.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.app.util.Md5Util;
import com.jh.common.cache.FileCache;
import com.evbedor.category.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 应用下载功能
 *
 */
public class AppDownLoader {

    Context context;

    public AppDownLoader(Context context) {
        this.context = context;
    }

    public void downloadApk(String url, String mimetype) {
        // Any other type, including null or empty, is ignored without notice; the comparison
        // ignores case.
        if (TextUtils.isEmpty(mimetype) || !mimetype.equalsIgnoreCase("application/vnd.android.package-archive")) {
            return ;
        }

        // Naming by the URL's MD5 means the same URL always maps to the same file.
        String apkPath = FileCache.getInstance(context).createOtherFile(Md5Util.getMD5Str(url) + ".apk");
        new NotifyDownLoadService().download(context, url, apkPath, new DownloadListener() {

            // Size, progress and failure are ignored on this path; only completion acts.
            @Override
            public void onSizeKnown(long size) {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFailure(String url, Exception exception) {
            }

            @Override
            public void onComplete(String url, String mLocalFilePath) {
                String localUrl = mLocalFilePath.replace("file:///", "/");
                File file = new File(localUrl);
                // A missing or zero-length file is not installed and nothing is reported.
                if (file.exists() && file.length() > 0) {
                    //安装
                    AppInstallUtil.installApp(context, localUrl);
                }
            }
        }, context.getString(R.string.download_app));
    }

    public void downloadFile(String filename, final String url, final AppDownLoadListener listener) {
        // External storage is used only when its state is MEDIA_MOUNTED; otherwise the folder
        // lives under the app's private files directory.
        String downloadDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory().getPath() + File.separator + "jhDownLoad" :
                context.getFilesDir().getAbsolutePath()
                        + File.separator + "jhDownLoad";
        File sdDir = new File(downloadDir);
        if (!sdDir.exists())
            sdDir.mkdirs();

        File targetFile = new File(sdDir, filename);
        // The empty file is created ahead of time; a failure is only printed and the download
        // still starts.
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String mLocalFilePath = targetFile.getAbsolutePath();
        try {
        	// The listener receives the dialog before it is shown, so it can adjust it first.
        	final ProgressDialog dialog = createProgressDialog(url, listener);
            if (listener != null) {
                listener.onDialogReady(dialog);
            }
            dialog.show();
            DownloadService.getInstance().download(url, mLocalFilePath, new DownloadListener() {
                // Byte total from onSizeKnown, used to turn byte progress into a percentage.
                float totalSize = 0;

                @Override
                public void onSizeKnown(long size) {
                    totalSize = size;
                }

                @Override
                public void onProgress(float progress) {
                    // E.g. 1536 of 2048 bytes rounds to 75; the dialog closes once it reads 100.
                    dialog.setProgress(Math.round(progress / totalSize * 100));
                    if (dialog.getProgress() == 100) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String url, Exception exception) {
                    // The transfer is cancelled before the toast and the listener call.
                    DownloadService.getInstance().cancelDownload(url);
                    String text = AppSystem.getInstance().getContext().getString(R.string.down_fail);
                    BaseToast.getInstance(context, text).show();
                    if (dialog != null) {

                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onFailure(url, exception);
                    }
                }

                @Override
                public void onComplete(String url, String mLocalFilePath) {
                    // The listener hears of completion before the file check, so it is told even
                    // when the file later proves too small.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onComplete(url, mLocalFilePath);
                    }
                    String text = context.getString(R.string.down_fail);
                    if (!TextUtils.isEmpty(mLocalFilePath)) {
                        File file = new File(mLocalFilePath);
                        if (file != null && file.exists()) {
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(file);
                                // With the 5 * 1024 = 5120 limit, a 4096-byte file only shows the
                                // failure toast while a 6000-byte file is installed.
                                if (fis.available() > 5 * 1024) {
                                    // 读文件大于5K，就作为有效文件按照成功处理。
                                    AppInstallUtil.installApp(context, mLocalFilePath);
                                } else {
                                    BaseToast.getInstance(context, text).show();
                                }
                            } catch (FileNotFoundException e) {
                                BaseToast.getInstance(context, text).show();
                                e.printStackTrace();
                            } catch (IOException e) {
                                BaseToast.getInstance(context, text).show();
                                e.printStackTrace();
                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            BaseToast.getInstance(context, text).show();
                        }
                    } else {
                        BaseToast.getInstance(context, text).show();
                    }
                }
            }, false);
        } catch (DownloadException e) {
            // A failure to start is only printed; the listener is not told and the dialog already
            // shown stays up.
            e.printStackTrace();
        }
    }

    /**
     * 下载进度对话框，取消按钮会停止下载
     */
    private ProgressDialog createProgressDialog(final String downloadUrl, final AppDownLoadListener listener) {
    	// Back cannot close it; only its button cancels, and a maximum of 100 matches the
    	// percentages set in onProgress.
    	ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.download_holdon));
        progressDialog.setMax(100);

        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels by URL, closes the dialog, then tells the listener via onCancel.
                        DownloadService.getInstance().cancelDownload(downloadUrl);
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });

        return progressDialog;
    }

    /**
     * Callbacks for downloadFile: completion, failure, user cancel, and access to the dialog
     * before it is shown.
     */
    public static interface AppDownLoadListener {

        public void onComplete(String url, String mLocalFilePath);

        public void onFailure(String url, Exception exception);

        public void onCancel();

        public void onDialogReady(ProgressDialog dialog);
    }
}
