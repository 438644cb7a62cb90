/*
 * Starts APK downloads through DownloadService and tracks each one in memory by its download URL.
 * The ProgramDetail goes in one map, and an optional caller listener with an index goes in
 * another. Each download gets its own ApkDownloadListener, which looks both maps up again by URL
 * on every callback, so a caller can register before or after the download starts. That listener
 * copies the total size and completion into DownloadDbAdapter, broadcasts
 * DownLoadManager.updateBroadcastAction on completion and then drops the finished entries. The
 * singleton also builds and caches the cache directory and the audio save paths on primary or
 * secondary storage.
 */
package com.evbedor.category.utils.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.utils.DevMountInfo;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.download.DownloadListener;
import com.evbedor.category.utils.download.DownloadService;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 各个类型下载管理类，包括各类文件下载
 * <p>
 * 目前支持:<br/>
 * 1.{@link DownloadService}封装的各类型文件下载
 */
public class OfflineDownLoadManager {

    /**
     * Created lazily by getInstance and then shared by every caller, so both maps are app-wide
     * state.
     */
    private static OfflineDownLoadManager instance;
    private Context context;
    /**
     * Both paths are filled on first use and recomputed only while empty, so a later storage
     * change is not picked up.
     */
    private String externalStoragePath;
    private String secondaryStoragePath;

    /**
     * 下载地址与其监听器标记的映射，下载详情保存在downloadDetails中
     */
    private HashMap<String, listenerTag> listenerTags;

    /**
     * Tracked downloads keyed by download URL. startApkDownload adds entries; cancelDownload,
     * onComplete and clearAll remove them, but a failure leaves its entry in place.
     */
    private HashMap<String, ProgramDetail> downloadDetails;

    private String cachePath = "";

    private OfflineDownLoadManager() {
        listenerTags = new HashMap<String, listenerTag>();
        downloadDetails = new HashMap<String, ProgramDetail>();
        context = KekeApplication.getInstance();
        // The cache root, a separator, then two string resources joined with no separator between
        // them.
        cachePath = CacheManager.getCacheRoot(context, false) + File.separator + context.getResources().getString(R.string.CachePath) + context.getResources().getString(R.string.jsonPath);
    }

    public String getCachePath() {
        return cachePath;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static OfflineDownLoadManager getInstance() {
        if (instance == null) {
            synchronized (OfflineDownLoadManager.class) {
                if (instance == null) {
                    instance = new OfflineDownLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Preference key read by getSavePath; true makes it try secondary storage first.
     */
    public static final String SAVE_PATH_IS_EXTERNAL_KEY = "savaPathIsExternal";

    /**
     * 关联监听器和下载对象
     *
     * @param tag   关联下载文件监听器的标记
     * @param index 默认传值为0,下载 详情音频时若遇错误可分别设置index以便标记错误地址
     */
    public void putListener(String tag, MutiDownLoadListener listener, int... index) {
        // The tag must be the download URL, because ApkDownloadListener looks listeners up by that
        // URL. One listener is kept per tag, and a second call replaces the first.
        synchronized (listenerTags) {
            if (listenerTags.containsKey(tag)) {
                listenerTags.remove(tag);
            }
            listenerTag listenerTag = new listenerTag();
            listenerTag.listener = listener;
            // Only the first index value is used, and with none the index stays 0. So
            // putListener(url, l) reports index 0 and putListener(url, l, 2) reports 2 in every
            // callback.
            if (null != index && index.length > 0) {
                listenerTag.index = index[0];
            }
            listenerTags.put(tag, listenerTag);
        }
    }

    /**
     * Later callbacks for this URL still update the detail and the database but notify no caller.
     */
    public void removeListener(String tag) {
        synchronized (listenerTags) {
            if (listenerTags.containsKey(tag)) {
                listenerTags.remove(tag);
            }
        }
    }

    /**
     * 假定传入的详情里信息完整，执行下载操作
     */
    public void startApkDownload(ProgramDetail detail) {
        // Fails before anything starts when the save path is null or empty.
        if (TextUtils.isEmpty(detail.getSavedFilePath())) {
            throw new RuntimeException("路径为空,请自行设置");
        }
        // Starts the transfer with the APK MIME type and a listener bound to this detail's URL and
        // id. The detail is stored only after this call, so a callback that arrives first finds no
        // entry, and onSizeKnown then falls back to the database.
        DownloadService.getInstance().download(detail.mDownload, detail.getSavedFilePath(), null, "application/vnd.android.package-archive", new ApkDownloadListener(detail));
        synchronized (downloadDetails) {
            // A detail already stored under the same URL is kept, so restarting a download leaves
            // the original ProgramDetail object in the map.
            if (!downloadDetails.containsKey(detail.mDownload)) {
                downloadDetails.put(detail.mDownload, detail);
            }
        }
    }

    /**
     * Cancels in DownloadService and forgets the detail, but leaves any listener registered. Empty
     * input does nothing, and exceptions are ignored.
     */
    public void cancelDownload(String appDownlaodUrl) {
        try {
            if (!TextUtils.isEmpty(appDownlaodUrl)) {
                DownloadService.getInstance().cancel(appDownlaodUrl);
                if (downloadDetails.containsKey(appDownlaodUrl)) {
                    downloadDetails.remove(appDownlaodUrl);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The map is keyed by download URL, so the argument is matched against those URLs; exceptions
     * are printed, not thrown.
     */
    public void removeDetail(String appId) {
        try {
            if (!TextUtils.isEmpty(appId)) {
                if (downloadDetails.containsKey(appId)) {
                    downloadDetails.remove(appId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAll() {
        try {
            synchronized (downloadDetails) {
                // Iterates over a copy because cancelDownload removes entries from
                // downloadDetails. Removing from the live key set during iteration would throw
                // ConcurrentModificationException.
                Set<String> keySet = new HashSet<String>(downloadDetails.keySet());
                for (String key : keySet) {
                    ProgramDetail detail = downloadDetails.get(key);
                    cancelDownload(detail.mDownload);
                    LogUtil.e("DOWNLOAD", detail.mDownload);
                }
                // Runs after every tracked download is cancelled and also drops all listeners. An
                // exception part way through stops the loop and skips this call.
                clearAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forgets tracking; the downloads themselves keep running. Their later callbacks find
     * neither detail nor listener, so onSizeKnown and onComplete fall back to the database id.
     */
    public void clearAll() {
        if (null != downloadDetails) {
            downloadDetails.clear();
        }
        if (null != listenerTags) {
            listenerTags.clear();
        }
    }

    /**
     * 判断下载map文件是否为空
     */
    public boolean hasDownloads() {
        return null != downloadDetails && downloadDetails.size() > 0;
    }

    /**
     * Returns the live map, so changes made by the caller change what the manager tracks.
     */
    public Map<String, ProgramDetail> getDownloadDetails() {
        return downloadDetails;
    }

    /**
     * 关联apk下载对象和监听器
     */
    private class ApkDownloadListener implements DownloadListener {
        /**
         * Key for both maps, fixed at construction from the detail's mDownload; detailId reaches
         * the database record when the detail is gone from memory.
         */
        private String downloadUrl;
        private String detailId;
        private int lastProgress = 0;
        private int maxProgress = 100;

        public ApkDownloadListener(ProgramDetail detail) {
            this.downloadUrl = detail.mDownload;
            this.detailId = detail.mId;
        }

        /**
         * Looked up on every callback rather than cached, so putListener and removeListener take
         * effect during a running download.
         */
        private listenerTag findListenerTag() {
            if (null != listenerTags && listenerTags.containsKey(downloadUrl)) {
                return listenerTags.get(downloadUrl);
            }
            return null;
        }

        public ProgramDetail getDetail(String srcUrl) {
            ProgramDetail detail = null;
            if (null != downloadDetails && downloadDetails.containsKey(srcUrl)) {
                LogUtils.i(srcUrl);
                LogUtil.e("TAG", "获取成功 = " + srcUrl);
                detail = downloadDetails.get(srcUrl);
            } else {
                LogUtil.e("TAG", "获取失败,map = " + downloadDetails);
                LogUtil.e("TAG", "获取失败,map.size = " + downloadDetails.size());
            }

            return detail;
        }

        public ProgramDetail getCurrentDetail() {
            if (null != downloadDetails && downloadDetails.containsKey(downloadUrl)) {
                return downloadDetails.get(downloadUrl);
            }
            return null;
        }

        @Override
        public void onSizeKnown(long totalSize) {
            listenerTag tag = findListenerTag();
            if (null != tag && null != tag.listener) {
                tag.listener.onTotalBytes(totalSize, tag.index);
            }

            ProgramDetail detail = getCurrentDetail();
            if (null == detail) {
                // Falls back to the stored record by id when the detail is not in memory, for
                // example after clearAll.
                detail = DownloadDbAdapter.getInstance(context).getAppById(detailId);
            }
            if (null != detail) {
                // The stored size is a string parsed with Long.valueOf, which throws
                // NumberFormatException for null or non-numeric text. When it differs, say "0"
                // against 5000000, both the detail and the database row become "5000000".
                if (Long.valueOf(detail.getTotalBytes()) != totalSize) {
                    detail.setTotalBytes(String.valueOf(totalSize));
                    //更新download数据库
                    DownloadDbAdapter.getInstance(context).updateTotalBytes(detail.mId, String.valueOf(totalSize));
                }
            } else {
                System.out.println("DownloadManage313行出现错误,请检查");
            }
        }

        @Override
        public void onProgress(float progress) {
            ProgramDetail detail = getCurrentDetail();
            listenerTag tag = findListenerTag();
            if (null != detail && null != tag && null != tag.listener) {
                // Progress is divided by the total bytes, so it is treated as a byte count. With
                // 2000000 total and 30000 received, 100 * 30000 / 2000000 = 1.5, truncated to 1.
                int currentProgress = (int) ((maxProgress * progress) / (Float.valueOf(detail.getTotalBytes())));
                // Lets a caller update through only when the whole percent rises by at least one,
                // or when progress equals the total. From lastProgress 0, the value 1 passes and
                // sets lastProgress to 1, while 39999 bytes, still 1, would not. The caller gets
                // the raw progress, not the percent.
                if ((currentProgress - lastProgress >= 1)
                        || progress == Float.valueOf(detail.getTotalBytes())) {
                    lastProgress = currentProgress;
                    tag.listener.onProgress(progress, tag.index);
                }
            }
            if (null != detail) {
                // The detail records every progress value, whether or not the caller was notified.
                detail.setDownloadProgress(progress);
            }
        }

        @Override
        public void onComplete(String srcUrl, String saveFilePath) {

            // Found by the callback's source URL. Removing it here makes hasDownloads false once
            // the last tracked download finishes.
            ProgramDetail detail = getDetail(srcUrl);
            LogUtils.e("mDownload success:" + detail + "------srcUrl:" + srcUrl);
            if (null != detail) {
                detail.setAppStatus(ProgramDetail.SUCCESS);
                downloadDetails.remove(srcUrl);

                //更新download数据库
                DownloadDbAdapter.getInstance(context).updateAppStatusAndTime(detail.mId, ProgramDetail.SUCCESS, String.valueOf(System.currentTimeMillis()));
                DownloadDbAdapter.getInstance(context).incrementDownloadCount(detail.catId);

            } else {
                //更新download数据库
                DownloadDbAdapter.getInstance(context).updateAppStatusAndTime(detailId, ProgramDetail.SUCCESS, String.valueOf(System.currentTimeMillis()));
            }
            // Sent whether or not a detail was found, so receivers hear of every completion.
            Intent intent = new Intent();
            intent.setAction(DownLoadManager.updateBroadcastAction);
            context.sendBroadcast(intent);

            // The caller is told last, after the database update and the broadcast. The tag is
            // then dropped, so a new download of the same URL needs a fresh putListener.
            listenerTag tag = findListenerTag();
            if (null != tag && null != tag.listener) {
                tag.listener.onSuccess(srcUrl, saveFilePath, tag.index);
                if (listenerTags.containsKey(srcUrl)) {
                    listenerTags.remove(srcUrl);
                }
            }

        }

        @Override
        public void onFailure(String srcUrl, Exception e) {
            // Only logs and forwards: the detail and the listener stay registered, so a restart
            // through startApkDownload reuses both.
            LogUtils.e("mDownload failed" + srcUrl + "===" + e.getMessage());
            listenerTag tag = findListenerTag();
            if (null != tag && null != tag.listener) {
                tag.listener.onFailure(srcUrl, e, tag.index);
            }
        }

    }

    /**
     * Every callback carries the index given to putListener. onProgress receives the raw progress
     * value, and only when ApkDownloadListener's throttle lets it through.
     */
    public interface MutiDownLoadListener {
        public void onTotalBytes(long totalBytes, int index);

        public void onProgress(float progress, int index);

        public void onFailure(String srcUrl, Exception e, int index);

        public void onSuccess(String srcUrl, String savePath, int index);
    }

    private class listenerTag {
        public MutiDownLoadListener listener;
        public int index;
    }

    /**
     * 外部存储路径，但不一定是内置
     * 可以取keke文件夹
     */
    public String getExternalStoragePath() {
        // Returns null while primary storage is not mounted; otherwise it builds the .keke/mp3
        // path once and reuses it.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (TextUtils.isEmpty(externalStoragePath)) {
                externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".keke/mp3";
            }
            return externalStoragePath;
        }
        return null;
    }


    /**
     * 取外置路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getSecondaryStoragePath() {
        // From KitKat, getExternalFilesDirs returns one app directory per storage volume, with the
        // primary at index 0. Index 1 is taken as the secondary volume and mp3 is appended; with a
        // single volume the result is null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            File[] fileses = KekeApplication.getInstance().getExternalFilesDirs("");
            if (fileses == null || fileses.length == 0) {
                return null;
            }
            // An exception here, for example from a null entry for an unavailable volume, is
            // printed, and the method ends at the final return null.
            try {
                if (fileses.length > 1) {
                    if (TextUtils.isEmpty(secondaryStoragePath)) {
                        secondaryStoragePath = fileses[1].getAbsolutePath() + File.separator + "mp3";
                    }
                    return secondaryStoragePath;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before KitKat the path comes from DevMountInfo and is used only when that directory
            // is writable.
            DevMountInfo.DevInfo devInfo = DevMountInfo.getInstance().getExternalInfo();
            File file = new File(devInfo.getPath());
            if (file != null && file.canWrite()) {
                return devInfo.getPath() + "/.keke/mp3";
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取音频保存路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getSavePath() {
        // With the preference set, tries the same secondary location as getSecondaryStoragePath
        // and shares its cached field. With the preference off, a single volume, an unwritable
        // directory or any exception, it falls back to primary storage.
        if (SPUtil.get(SAVE_PATH_IS_EXTERNAL_KEY, false)) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    File[] fileses = KekeApplication.getInstance().getExternalFilesDirs("");
                    if (fileses.length > 1) {
                        if (TextUtils.isEmpty(secondaryStoragePath)) {
                            secondaryStoragePath = fileses[1].getAbsolutePath() + File.separator + "mp3";
                        }
                        return secondaryStoragePath;
                    }
                } else {
                    DevMountInfo.DevInfo devInfo = DevMountInfo.getInstance().getExternalInfo();
                    File file = new File(devInfo.getPath());
                    if (file != null && file.canWrite()) {
                        return devInfo.getPath() + "/.keke/mp3";
                    }
                }
            } catch (Exception e) {

            }
        }
        // Unlike getExternalStoragePath, this skips the mount check and never returns null. Both
        // methods share externalStoragePath, so whichever runs first sets it.
        if (TextUtils.isEmpty(externalStoragePath)) {
            externalStoragePath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".keke/mp3";
        }
        return externalStoragePath;
    }


}
