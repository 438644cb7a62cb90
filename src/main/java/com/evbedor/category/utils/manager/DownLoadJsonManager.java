/*
 * Downloads article content as JSON in the background and stores it as one file per content id.
 * downloadJson wraps each request in a DownloadJsonThread and hands it to a shared
 * RunnableExecutor created with a count of 5. A worker requests "v9_news_getcontent"
 * synchronously, AES-decrypts the payload when the response says so, writes it to
 * <jsonCachePath>/<cid>.json and reports the caller's index to the listener. Failed attempts are
 * retried up to three times in total.
 */
package com.evbedor.category.utils.manager;

import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.jh.app.util.RunnableExecutor;
import com.evbedor.category.kekeutils.JVolleyUtils;
import com.evbedor.category.kekeutils.ResponseEntity;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.Utils;

import java.io.File;

public class DownLoadJsonManager {
    /**
     * Eagerly created singleton, so every caller shares the same executor.
     */
    private static DownLoadJsonManager instance = new DownLoadJsonManager(5);

    private RunnableExecutor executor;

    private DownLoadJsonManager(int num) {
        executor = RunnableExecutor.newInstance(num);
    }

    public static DownLoadJsonManager getInstance() {
        return instance;
    }

    public void downloadJson(String cid, int index, DownLoadListener listener) {
        executor.executeTask(new DownloadJsonThread(cid, index, listener));
    }

    public interface DownLoadListener {
        void onComplete(int index);
    }

    public class DownloadJsonThread extends Thread {
        public DownLoadListener listener;
        public String filePath, contentId;
        public int index;
        /**
         * Attempts left; each exception uses one.
         */
        private int mCount = 3;

        public DownloadJsonThread(String cid, int index, DownLoadListener listener) {
            this.contentId = cid;
            this.listener = listener;
            this.index = index;

            // The target path is fixed at construction, using the cache folder reported by
            // DownLoadManager at that moment.
            filePath = DownLoadManager.getInstance().getJsonCachePath() + File.separator + cid + ".json";
        }

        @Override
        public void run() {
            fetchContent();
        }

        public void fetchContent() {
            try {
                if (mCount > 0) {

                    JsonObject obj = new JsonObject();
                    obj.addProperty("id", contentId);
                    ResponseEntity result = JVolleyUtils.getInstance().requestSync("v9_news_getcontent", obj);
                    String data = "";
                    // When isDecode is 1, data is an encrypted string and is decrypted with the
                    // shared decodeKey; otherwise the JSON element's text is stored as-is.
                    if (result.isDecode == 1) {
                        data = result.data.getAsString();
                        data = Aes.decrypt(data, JVolleyUtils.getInstance().decodeKey, "");
                    } else {
                        data = result.data.toString();
                    }
                    File parentFile = new File(filePath).getParentFile();
                    parentFile.mkdirs();
                    Utils.writeToFile(filePath, data);

                    if (listener != null) {
                        listener.onComplete(index);
                    }
                }
            } catch (Exception e) {
                // retry after a short pause until the attempts run out
                mCount--;
                SystemClock.sleep(1000);
                fetchContent();
            }
        }

    }
}
