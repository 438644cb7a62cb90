/*
 * Opens detail screens for program items and loads article detail JSON for them. startDetail saves
 * the item to a per-user history database, then createDetailIntent picks the target activity by
 * mType; for videos it uses a local .mp4 when one exists. filterPrograms refills the shared static
 * programs list and appends any saved file path after an "@", which resolveUrl later splits off
 * again. readArticleT12 and readArticleT34 start a ReadArticle thread that reads a cached JSON
 * file, or else requests, decrypts and caches it, and then reports through ArticleCallBack on that
 * thread.
 */
package com.evbedor.category.manager;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evbedor.category.BaseActivity;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.MainActivity;
import com.evbedor.category.activity.ArticleDetailsT1T2Activity;
import com.evbedor.category.activity.ArticleDetailsT3T4Activity;
import com.evbedor.category.constant.Address;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ArticleDetailsT12;
import com.evbedor.category.entity.ArticleDetailsT34;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.Utils;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.video.VideoPlayerActivity;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ArticleManager {
    /**
     * Every filterPrograms call clears and refills this one list, so a list returned earlier
     * changes on the next call.
     */
    public static ArrayList<ProgramDetail> programs = new ArrayList<>();


    public static void startDetail(Context context, ProgramDetail program) {
        // saveTime is stamped before saving, so the history entry records when the item was
        // opened.
        program.saveTime = System.currentTimeMillis();
        try {
            if (context instanceof BaseActivity) {
                // History is stored in a database named "HISTORY_" plus the activity's userId, so
                // only BaseActivity contexts record history. A failed save is only logged and does
                // not stop navigation.
                DbUtils dbUtils = DbUtils.create(context, "HISTORY_" + ((BaseActivity) context).userId);
                dbUtils.saveOrUpdate(program);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = createDetailIntent(context, program);
        if (intent != null) {
            // An activity started from a Service needs FLAG_ACTIVITY_NEW_TASK, and isAlarm marks
            // that the launch came from a service.
            if (context instanceof Service) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isAlarm", true);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns null for a null item or for an mType other than 1 to 5, and startDetail then opens
     * nothing.
     */
    public static Intent createDetailIntent(Context context, ProgramDetail item) {
        Intent intent = null;
        if (item != null) {
            intent = new Intent();
            intent.putExtra("channel", item);
            try {
                // The caller's ting extra is passed on. When the context is not an Activity, the
                // cast throws and the extra is skipped.
                String ting = ((Activity) context).getIntent().getStringExtra("ting");
                intent.putExtra("ting", ting);
            } catch (Exception e) {
                e.printStackTrace();
            }


            switch (item.mType) {
                case 1:
                case 2: {
                    intent.setClass(context, ArticleDetailsT1T2Activity.class);
                    break;
                }
                case 3:
                case 4: {
                    intent.setClass(context, ArticleDetailsT3T4Activity.class);
                    break;
                }
                case 5: {
                    intent.setClass(context, VideoPlayerActivity.class).setAction(Intent.ACTION_VIEW);
                    // The local copy is looked up as the download save path plus "/<mId>.mp4".
                    File file = new File(DownLoadManager.getInstance().getSavePath() + File.separator + item.mId + ".mp4");
                    Uri data;
                    if (file.exists() && file.isFile()) {
                        data = Uri.parse(file.getPath());
                    } else {
                        // A relative download path gets Address.mpdBaseUrl in front. This changes
                        // item.mDownload itself, so the item keeps the full address.
                        if (!item.mDownload.startsWith("http://")) {
                            item.mDownload = Address.mpdBaseUrl + item.mDownload;
                        }
                        data = Uri.parse(item.mDownload);
                    }

                    intent.setDataAndType(data, "video/mp4");
                    break;
                }
                default:
                    intent = null;
                    break;
            }
        }
        return intent;
    }

    public static boolean isAutoPlay() {
        return SPUtil.getBoolean("setting_autu_play", true);
    }

    public static ArrayList<ProgramDetail> filterPrograms(ArrayList<ProgramDetail> programDetails) {
        return filterPrograms(programDetails, 1);
    }

    /**
     * The one-argument overload passes 1, which keeps every item. For example, items of types 1, 2
     * and 5 with isAutoPlay 0 give a list holding only the type 2 item.
     */
    public static ArrayList<ProgramDetail> filterPrograms(ArrayList<ProgramDetail> programDetails, int isAutoPlay) {
        programs.clear();
        for (ProgramDetail item : programDetails) {
            String saveFilePath = DownloadDbAdapter.getInstance(KekeApplication.getInstance()).getSavedFilePath(item.mId);
            if (!TextUtils.isEmpty(saveFilePath)) {
                // Items are changed in place. For example, "a.mp3" becomes "a.mp3@/sd/a.mp3", and
                // filtering the same item again appends a second "@" part.
                item.mDownload += "@" + saveFilePath;
            }
            // with 0 only types 2, 3 and 4 are kept
            if (isAutoPlay == 0 && item.mType != 2 && item.mType != 3 && item.mType != 4) {
                continue;
            }
            programs.add(item);
        }
        return programs;
    }


    /**
     * Null or empty input gives "". Otherwise the part before the first "@" is the remote address,
     * and relative mp3, mp4 or swf paths get a host prefix; play 0 returns that address. Any other
     * play value returns the part after the "@" if there is one, else the remote address. For
     * example, "x.mp3@/sd/x.mp3" with play 1 gives "/sd/x.mp3".
     */
    public static String resolveUrl(String url, int play) {
        String finalUrl = null;
        if (TextUtils.isEmpty(url)) {
            finalUrl = "";
        } else {
            String[] p = url.split("@");
            //判断地址是否完整
            if (!containsIgnoreCase(p[0], "http:")) {
                if (containsIgnoreCase(p[0], "mp3")) {
                    p[0] = "http://audio.cdn.example/" + p[0];
                    // Only mp3 paths have spaces encoded, so "song 1.mp3" becomes the audio prefix
                    // plus "song%201.mp3".
                    p[0] = p[0].replaceAll(" ", "%20");
                } else if (containsIgnoreCase(p[0], "mp4")) {
                    p[0] = "http://video.cdn.example/" + p[0];
                } else if (containsIgnoreCase(p[0], "swf")) {
                    p[0] = "http://video.cdn.example/" + p[0];
                }
            }
            if (play == 0) {
                finalUrl = p[0];
            } else {
                if (p.length > 1) {
                    finalUrl = p[1];
                } else {
                    finalUrl = p[0];
                }
            }

        }
        return finalUrl;
    }

    /**
     * Returns false when either string is null or empty; otherwise it is a case-insensitive
     * substring test.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        return !TextUtils.isEmpty(str) && !TextUtils.isEmpty(searchStr) && str.toLowerCase().contains(searchStr.toLowerCase());
    }

    /**
     * Opens MainActivity on the given tab index and finishes the calling activity, so back does
     * not return to it.
     */
    public static void returnToMain(Activity context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Reads "mm:ss.xx", where the last field is hundredths, after turning ":" and "." into "@".
     * For example, "01:02.50" gives (1*60+2)*1000 + 50*10 = 62500. Only a NumberFormatException is
     * caught, and it gives 0.
     */
    public static int parseTimeToMillis(String time) {
        int totalMillis = 0;
        try {
            time = time.replace(":", ".").replace(".", "@");
            String[] times = time.split("@");
            int minute = Integer.parseInt(times[0]);
            int second = Integer.parseInt(times[1]);
            int millis = Integer.parseInt(times[2]);
            totalMillis = (minute * 60 + second) * 1000 + millis * 10;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return totalMillis;
    }

    public static void readArticleT12(Context context, String articleId, @NonNull ArticleCallBack<ArticleDetailsT12> callBack) {
        // Type 2 selects the T12 parser and readArticleT34 passes 3. The callback runs on the
        // worker thread, not the main thread.
        new ReadArticle(context, articleId, callBack, 2);
    }

    public static void readArticleT34(Context context, String articleId, @NonNull ArticleCallBack<ArticleDetailsT34> callBack) {
        new ReadArticle(context, articleId, callBack, 3);
    }

    private static class ReadArticle extends Thread {
        public Context context;
        public ArticleCallBack callback;
        public String articleId;
        public int type;

        /**
         * The thread starts itself, so creating the object is enough to begin loading.
         */
        public ReadArticle(Context context, String articleId, ArticleCallBack callback, int type) {
            this.context = context;
            this.articleId = articleId;
            this.callback = callback;
            this.type = type;
            start();
        }

        @Override
        public void run() {
            // With an empty cache path the file check finds nothing, and the article is fetched
            // remotely.
            String savePath = DownLoadManager.getInstance().getJsonCachePath();
            try {
                if (!TextUtils.isEmpty(savePath)) {
                    savePath += "/" + articleId + ".json";
                }
                File file = new File(savePath);
                if (file.exists()) {
                    loadFromFile(file);
                } else {
                    fetchRemote(savePath);
                }
            } catch (Exception e) {
                // Any failure to read or parse the cached file, including the empty-content
                // RuntimeException, falls back to a remote fetch.
                fetchRemote(savePath);
            }
        }

        private void fetchRemote(String savePath) {
            try {
                JsonObject requestBody = buildRequestBody();
                // The response's data field is AES-decrypted and then written to the cache before
                // parsing, so later reads of the same id use the file.
                String data = Aes.decrypt(JVolleyUtils.getInstance().requestSync("v9_news_getcontent", requestBody).data.getAsString(), JVolleyUtils.getInstance().decodeKey, "");
                Utils.writeToFile(savePath, data);
                // Any type other than 3 and 4 is parsed as T12, matching loadFromFile.
                if (type != 3 && type != 4) {
                    parseArticleT12(data);
                } else {
                    parseArticleT34(data);
                }
            } catch (Exception e) {
                // Failures in the request, decryption, file write, parsing or empty content all
                // end here as onFailed.
                callback.onFailed();
            }
        }

        private JsonObject buildRequestBody() {
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("id", articleId);
            return requestBody;
        }

        private void loadFromFile(File file) throws Exception {

            if (file.exists()) {
                String s = Utils.readStream(new FileInputStream(file));
                if (type != 3 && type != 4) {
                    parseArticleT12(s);
                } else {
                    parseArticleT34(s);
                }
            }

        }

        private void parseArticleT12(String json) {
            ArticleDetailsT12 details = JsonFactory.fromJson(json, ArticleDetailsT12.class);
            // Null details or an empty content list counts as failure. The thrown exception
            // reaches the caller's catch, which means a remote fetch when reading from the cache,
            // or onFailed when fetching.
            if (details == null || details.content == null || details.content.size() <= 0) {
                throw new RuntimeException();
            }
            callback.onSuccess(details);
        }

        private void parseArticleT34(String json) {
            ArticleDetailsT34 details = JsonFactory.fromJson(json, ArticleDetailsT34.class);
            // The same empty check as for T12, applied to the contents list of the T34 entity.
            if (details == null || details.contents == null || details.contents.size() <= 0) {
                throw new RuntimeException();
            }
            callback.onSuccess(details);
        }
    }

    /**
     * Both methods are called on the ReadArticle thread, so any UI update must be posted to the
     * main thread.
     */
    public interface ArticleCallBack<T> {
        void onFailed();

        void onSuccess(T entry);
    }


}
