/*
 * Starts APK downloads through DownloadService and passes their events to UI listeners registered
 * per URL. downloadApk starts a transfer and records the ProgramDetail in downloadingDetails,
 * keyed by its download URL. Each transfer gets an ApkDownloadListener, which finds that detail
 * and the listenerTag registered for the same URL through putListener. It updates sizes and
 * progress, writes status to DownloadDbAdapter and sends updateBroadcastAction on completion. The
 * cancel, remove and clear methods prune the two shared maps, and the path methods choose storage
 * folders, caching results in mp3Path and picsPath.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class DownLoadManager {
    /**
     * Preference key read by getSavePath; when it is true, the secondary storage folder is tried
     * first.
     */
    public final static String savePathIsExternalKey = "savaPathIsExternal";
    /**
     * The random suffix makes the action differ in each process run, so only receivers that
     * register with this constant in the same process match the broadcast sent from onComplete.
     */
    public final static String updateBroadcastAction = "cn.update.action.broadcast" + new Random().nextDouble();
    private static DownLoadManager instance = null;
    private String jsonCachePath = "";
    private String mp3Path;
    private String picsPath;
    /**
     * Keyed by source URL with at most one listener per URL; a later putListener for the same URL
     * replaces the earlier one.
     */
    private HashMap<String, listenerTag> listenerTags = new HashMap<>();
    /**
     * Keyed by the raw mDownload string, before spaces are encoded, which is also the key
     * ApkDownloadListener captures.
     */
    private HashMap<String, ProgramDetail> downloadingDetails = new HashMap<>();
    private Context context;

    public String getJsonCachePath() {
        return jsonCachePath;
    }

    private DownLoadManager() {
        context = KekeApplication.getInstance();
        // Built once from the cache root plus two string resources; this only forms the path
        // string.
        jsonCachePath = CacheManager.getCacheRoot(context, false) + File.separator + context.getResources().getString(R.string.CachePath) + context.getResources().getString(R.string.jsonPath);
    }

    /**
     * Lazily created singleton, checked again under the class lock so that concurrent first calls
     * build a single instance.
     */
    public static DownLoadManager getInstance() {
        if (instance == null) {
            synchronized (DownLoadManager.class) {
                if (instance == null) {
                    instance = new DownLoadManager();
                }
            }
        }

        return instance;
    }

    /**
     * The optional index is handed back on every callback so a list UI can tell which row an event
     * belongs to; when it is omitted the index stays 0.
     */
    public void putListener(String srcUrl, MutiDownLoadListener listener, int... index) {
        synchronized (listenerTags) {
            if (listenerTags.containsKey(srcUrl)) {
                listenerTags.remove(srcUrl);
            }
            listenerTag lt = new listenerTag();
            lt.listener = listener;
            if (index != null && index.length > 0) {
                lt.index = index[0];
            }
            listenerTags.put(srcUrl, lt);
        }
    }

    public void removeListener(String srcUrl) {
        synchronized (listenerTags) {
            if (listenerTags.containsKey(srcUrl)) {
                listenerTags.remove(srcUrl);
            }
        }
    }

    /**
     * Nothing starts when the save path or the URL is empty. Whitespace is encoded as %20 only for
     * the request, while the map keeps the raw URL. Repeat calls restart the transfer but keep the
     * first detail stored for that URL.
     */
    public void downloadApk(ProgramDetail ad) {

        if (!TextUtils.isEmpty(ad.getSavedFilePath()) && !TextUtils.isEmpty(ad.mDownload)) {
            DownloadService.getInstance().download(ad.mDownload.replaceAll("\\s", "%20"), ad.getSavedFilePath(), null, "application/vnd.android.package-archive", new ApkDownloadListener(ad));
            synchronized (downloadingDetails) {
                if (!downloadingDetails.containsKey(ad.mDownload)) {
                    downloadingDetails.put(ad.mDownload, ad);
                }
            }
        }
    }

    /**
     * Relays the callbacks of one transfer. It keeps only the URL and id and reads the shared maps
     * on each event, so a listener registered after the download started still gets updates.
     */
    private class ApkDownloadListener implements DownloadListener {
        private String srcUrl;
        private String programId;
        /**
         * Last percentage passed to the UI, used to throttle onProgress calls.
         */
        private int lastReportedPercent = 0;
        private int maxPercent = 100;

        public ApkDownloadListener(ProgramDetail ad) {
            srcUrl = ad.mDownload;
            programId = ad.mId;
        }

        private listenerTag findListenerTag() {
            if (listenerTags != null && listenerTags.containsKey(srcUrl)) {
                return listenerTags.get(srcUrl);
            } else {
                return null;
            }
        }

        /**
         * Looks up by the URL the service passes in, whereas getCurrentDetail uses the URL
         * captured at construction.
         */
        public ProgramDetail getDetailByUrl(String url) {
            ProgramDetail detail;
            if (downloadingDetails != null && downloadingDetails.containsKey(url)) {
                LogUtils.i(url);
                LogUtil.e("TAG", "获取成功 = " + url);
                detail = downloadingDetails.get(url);
            } else {
                LogUtil.e("TAG", "获取失败,map = " + downloadingDetails);
                LogUtil.e("TAG", "获取失败,map.size = " + downloadingDetails.size());
                detail = null;
            }
            return detail;
        }

        public ProgramDetail getCurrentDetail() {
            try {
                if (downloadingDetails != null && downloadingDetails.containsKey(srcUrl)) {
                    return downloadingDetails.get(srcUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onSizeKnown(long size) {
            listenerTag tag = findListenerTag();
            if (tag != null && tag.listener != null) {
                tag.listener.onTotalBytes(size, tag.index);
            }
            ProgramDetail ad = getCurrentDetail();
            if (ad == null) {
                ad = DownloadDbAdapter.getInstance(context).getAppById(programId);
            }
            if (ad == null) {
                System.out.println("DownloadManage313行出现错误,请检查");
            } else if (Long.valueOf(ad.getTotalBytes()) != size) {
                ad.setTotalBytes(String.valueOf(size));
                DownloadDbAdapter.getInstance(context).updateTotalBytes(ad.mId, String.valueOf(size));
            }

        }

        @Override
        public void onProgress(float progress) {
            ProgramDetail ad = getCurrentDetail();
            listenerTag tag = findListenerTag();
            if (ad != null) {
                if (tag != null && tag.listener != null) {
                    // progress is a byte count measured against the stored total. With total
                    // "2000" and progress 30, (int)(100*30/2000) = 1, so the listener fires once
                    // per whole percent gained, or when exactly the total is reached. The detail's
                    // progress is updated on every call.
                    int finishedPercent = (int) (maxPercent * progress / Float.valueOf(ad.getTotalBytes()));
                    if (finishedPercent - lastReportedPercent >= 1 || progress == Float.valueOf(ad.getTotalBytes())) {
                        lastReportedPercent = finishedPercent;
                        tag.listener.onProgress(progress, tag.index);
                    }
                }
                ad.setDownloadProgress(progress);
            }
        }

        @Override
        public void onComplete(String url, String filePath) {

            // A found detail leaves downloadingDetails, its row is marked SUCCESS with the current
            // time and its category count is incremented. Without a detail, only the status and
            // time are written, using the captured program id.
            ProgramDetail detail = getDetailByUrl(url);
            LogUtils.e("mDownload success:" + detail + "------" + "srcUrl:" + url);
            if (detail != null) {
                detail.setAppStatus(ProgramDetail.SUCCESS);
                downloadingDetails.remove(url);
                DownloadDbAdapter.getInstance(context).updateAppStatusAndTime(detail.mId, ProgramDetail.SUCCESS, String.valueOf(System.currentTimeMillis()));
                DownloadDbAdapter.getInstance(context).incrementDownloadCount(detail.catId);
            } else {
                DownloadDbAdapter.getInstance(context).updateAppStatusAndTime(programId, ProgramDetail.SUCCESS, String.valueOf(System.currentTimeMillis()));
            }
            Intent intent = new Intent();
            intent.setAction(updateBroadcastAction);
            // The broadcast goes out on every completion, whether or not a detail was found.
            context.sendBroadcast(intent);

            listenerTag tag = findListenerTag();
            if (tag != null && tag.listener != null) {
                tag.listener.onSuccess(url, filePath, tag.index);
                // The tag is removed only after it was notified, so the UI receives onSuccess
                // before it is unregistered.
                if (listenerTags.containsKey(url)) {
                    listenerTags.remove(url);
                }
            }
        }

        @Override
        public void onFailure(String srcUrl, Exception e) {
            LogUtils.e("mDownload failed" + srcUrl + "===" + e.getMessage());
            // A failure only notifies the listener; the detail stays in downloadingDetails and no
            // database status is written.
            listenerTag tag = findListenerTag();
            if (tag != null && tag.listener != null) {
                tag.listener.onFailed(srcUrl, e, tag.index);
            }
        }

    }


    /**
     * An empty url does nothing. Exceptions are printed and swallowed, so callers get no failure
     * signal.
     */
    public void cancelDownload(String url) {

        try {
            if (!TextUtils.isEmpty(url)) {
                DownloadService.getInstance().cancel(url);
                if (downloadingDetails.containsKey(url)) {
                    downloadingDetails.remove(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops tracking the URL without cancelling its transfer.
     */
    public void removeDetail(String url) {
        try {
            if (!TextUtils.isEmpty(url) && downloadingDetails.containsKey(url)) {
                downloadingDetails.remove(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAll() {
        try {
            synchronized (downloadingDetails) {
                // iterate over a copy, cancelDownload removes entries from the map
                Iterator<String> it = new ArrayList<String>(downloadingDetails.keySet()).iterator();
                while (it.hasNext()) {
                    ProgramDetail detail = downloadingDetails.get(it.next());
                    cancelDownload(detail.mDownload);
                    LogUtil.e("DOWNLOAD",detail.mDownload);
                }

                // clear also empties listenerTags, so no UI listener gets callbacks after
                // cancelAll.
                clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clear() {
        if (downloadingDetails != null) {
            downloadingDetails.clear();
        }
        if (listenerTags != null) {
            listenerTags.clear();
        }

    }

    /**
     * True while any download is tracked; entries leave on completion, cancel, removeDetail or
     * clear, but not on failure.
     */
    public boolean hasDownloading() {
        return downloadingDetails != null && downloadingDetails.size() > 0;
    }


    /**
     * Returns null when primary external storage is not mounted. Otherwise the path is built once
     * and cached in picsPath, which getSavePath also fills and reads.
     */
    public String getExternalPicsPath() {
        String picsPath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (TextUtils.isEmpty(this.picsPath)) {
                this.picsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getResources().getString(R.string.CachePath) + context.getResources().getString(R.string.ApkPathPics);
            }

            picsPath = this.picsPath;
        }

        return picsPath;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String findMp3Path() {
        String mp3path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // check sdcard
            File[] externals = KekeApplication.getInstance().getExternalFilesDirs("");
            if (externals == null || externals.length == 0) {
                return null;
            }
            try {
                // entry 1 is the secondary (removable) storage
                if (externals.length > 1) {
                    if (TextUtils.isEmpty(mp3Path)) {
                        mp3Path = externals[1].getAbsolutePath() + File.separator + "mp3";
                    }

                    mp3path = mp3Path;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                DevMountInfo.DevInfo devInfo = DevMountInfo.getInstance().getExternalInfo();
                File f = new File(devInfo.getPath());
                if (f.canWrite()) {
                    mp3path = devInfo.getPath() + "/" + context.getResources().getString(R.string.CachePath) + context.getResources().getString(R.string.ApkPathPics);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mp3path;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getSavePath() {
        // Defaults to false, so until the preference is set the primary storage path is returned.
        boolean savePathIsExternal = SPUtil.getBoolean(savePathIsExternalKey, false);

        if (savePathIsExternal) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // check sdcard
                    File[] externals = KekeApplication.getInstance().getExternalFilesDirs("");
                    if (externals.length > 1) {
                        if (TextUtils.isEmpty(mp3Path)) {
                            mp3Path = externals[1].getAbsolutePath() + File.separator + "mp3";
                        }
                        return mp3Path;
                    }
                } else {
                    DevMountInfo.DevInfo devInfo = DevMountInfo.getInstance().getExternalInfo();
                    File f = new File(devInfo.getPath());
                    if (f.canWrite()) {
                        return devInfo.getPath() + "/" + context.getResources().getString(R.string.CachePath) + context.getResources().getString(R.string.ApkPathPics);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Fallback when the preference is off, no second folder exists, the mount is not writable
        // or an exception occurred; unlike getExternalPicsPath, it does not check the mount state.
        if (TextUtils.isEmpty(picsPath)) {
            picsPath = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getResources().getString(R.string.CachePath) + context.getResources().getString(R.string.ApkPathPics);

        }

        return picsPath;
    }

    /**
     * Pairs a listener with the row index given to putListener.
     */
    private class listenerTag {
        public MutiDownLoadListener listener;
        public int index;
    }

    /**
     * UI callbacks; each one receives the index that was stored with putListener.
     */
    public interface MutiDownLoadListener {
        void onTotalBytes(long total, int index);

        void onProgress(float progress, int index);

        void onFailed(String mDownload, Exception e, int index);

        void onSuccess(String mDownload, String filePath, int index);
    }


}
