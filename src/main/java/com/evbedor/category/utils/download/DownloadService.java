/*
 * Downloads files over HTTP on three pool threads, with one Task per key kept in a shared map. The
 * download overloads funnel into start, which checks the arguments, makes the folder and queues a
 * Task. cancel, cancelDownload and a Task's own end remove map entries, and a cancelled Task stops
 * at its next read. Task.run retries transfer, which asks for the missing bytes with a Range
 * header and appends them. Every listener call is posted to the main thread, where NotifyListener
 * can mirror it in a notification.
 */
package com.evbedor.category.utils.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.exception.JHException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载引擎: one HttpURLConnection transfer per key, written straight into the save path.
 * A transfer resumes from the bytes already in that file (Range request), so cancel doubles as
 * pause; listeners are called on the main thread.
 */
public class DownloadService {
    /**
     * Created lazily under the class lock, so every caller shares one task map.
     */
    private static DownloadService instance;

    /**
     * Key to its queued or running Task; guarded by locking the map itself, since start and cancel
     * run on callers' threads and finished runs on pool threads.
     */
    private final HashMap<String, Task> tasks = new HashMap<String, Task>();
    /**
     * At most three transfers run at once; later tasks wait in the pool's queue, yet they are
     * already in tasks, so isDownloading reports them too.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadService getInstance() {
        if (instance == null) {
            instance = new DownloadService();
        }
        return instance;
    }

    /**
     * Resumes from a partly written file. key null means the url is the key; failures reach the
     * listener.
     */
    public void download(String url, String savePath, String key, String mimeType, DownloadListener listener) {
        // Always resumes and never retries: isResume true, retryTimes 0.
        download(url, savePath, key, listener, mimeType, true, 0);
    }

    /**
     * Unlike the listener-reporting overload, argument errors reach the caller here, and the url
     * is the key.
     */
    public void download(String url, String savePath, DownloadListener listener, boolean isResume) throws DownloadException {
        start(url, savePath, null, listener, null, isResume, 0);
    }

    /**
     * @param retryTimes how many times a broken transfer is tried again
     */
    public void download(String url, String savePath, String key, DownloadListener listener, boolean isResume, int retryTimes) throws JHException {
        start(url, savePath, key, listener, null, isResume, retryTimes);
    }

    public void download(String url, String savePath, String key, DownloadListener listener, String mimeType, boolean isResume, int retryTimes) {
        try {
            start(url, savePath, key, listener, mimeType, isResume, retryTimes);
        } catch (DownloadException e) {
            // Only argument and folder errors arrive here, on the caller's thread; transfer errors
            // are posted later by Task.run.
            if (listener != null) {
                listener.onFailure(url, e);
            }
        }
    }

    /**
     * A key already being downloaded only gets the new listener.
     */
    private void start(String url, String savePath, String key, DownloadListener listener, String mimeType,
                       boolean isResume, int retryTimes) throws DownloadException {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            throw new DownloadException("下载地址或保存路径为空");
        }
        URL target;
        try {
            target = new URL(url);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
        File file = new File(savePath);
        if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new DownloadException("无法创建目录 " + file.getParent());
        }
        // With a null key, a second download of the same url counts as the running one, even with
        // another save path.
        if (key == null) {
            key = url;
        }
        synchronized (tasks) {
            Task running = tasks.get(key);
            // The running transfer keeps its path and options; only the listener is replaced, and
            // the old one gets no further calls because post reads the field at delivery time.
            if (running != null) {
                running.listener = listener;
                return;
            }
            Task task = new Task(key, url, target, file, listener, mimeType, isResume, retryTimes);
            tasks.put(key, task);
            // Stored and queued under one lock, so a concurrent start with the same key finds this
            // task.
            executor.execute(task);
        }
    }

    /** Stops every transfer of this url; the part already written stays for a later resume. */
    public void cancel(String url) {
        synchronized (tasks) {
            // Iterates a copy because removing from the map while iterating its values would throw
            // ConcurrentModificationException.
            for (Task task : new ArrayList<Task>(tasks.values())) {
                if (task.url.equals(url)) {
                    task.cancelled = true;
                    tasks.remove(task.key);
                }
            }
        }
    }

    /** Stops the transfer of this key; the part already written stays for a later resume. */
    public void cancelDownload(String key) {
        synchronized (tasks) {
            // Removing under the lock lets a new start with this key begin at once while the old
            // worker winds down.
            Task task = tasks.remove(key);
            if (task != null) {
                task.cancelled = true;
            }
        }
    }

    public boolean isDownloading(String key) {
        synchronized (tasks) {
            return tasks.containsKey(key);
        }
    }

    /** The url with each path segment percent-encoded (spaces, Chinese file names). */
    public static Uri toEncodedUri(String url) {
        Uri uri = Uri.parse(url);
        // path(null) clears the path and appendPath adds each decoded segment back encoded, e.g.
        // /files/a b.mp3 becomes /files/a%20b.mp3.
        Uri.Builder builder = uri.buildUpon().path(null);
        for (String segment : uri.getPathSegments()) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    private void finished(Task task) {
        synchronized (tasks) {
            // Removes only this very Task: after a cancel, a new Task may already hold the key and
            // must not be dropped when the old one ends.
            if (tasks.get(task.key) == task) {
                tasks.remove(task.key);
            }
        }
    }

    private class Task implements Runnable {
        final String key;
        final String url;
        final URL target;
        final File file;
        final String mimeType;
        final int retryTimes;
        /**
         * Starts as the caller's isResume and turns true after a failed try.
         */
        boolean resume;
        /**
         * Set from other threads while run works on a pool thread, hence volatile.
         */
        volatile DownloadListener listener;
        volatile boolean cancelled;

        Task(String key, String url, URL target, File file, DownloadListener listener, String mimeType,
             boolean resume, int retryTimes) {
            this.key = key;
            this.url = url;
            this.target = target;
            this.file = file;
            this.listener = listener;
            this.mimeType = mimeType;
            this.resume = resume;
            this.retryTimes = retryTimes;
        }

        @Override
        public void run() {
            // At most retryTimes + 1 tries, e.g. retryTimes 2 gives three; any normal return, a
            // cancelled one included, ends the loop.
            for (int tried = 0; ; tried++) {
                try {
                    transfer();
                    return;
                } catch (final IOException e) {
                    // Cancelled tasks fail silently; cancel has already removed them from tasks.
                    if (cancelled) {
                        return;
                    }
                    if (tried >= retryTimes) {
                        finished(this);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailure(url, e);
                                }
                            }
                        });
                        return;
                    }
                    // what was written so far is kept for the next try
                    resume = true;
                }
            }
        }

        private void transfer() throws IOException {
            // Resuming continues from the file's length, e.g. 3,000,000 bytes on disk asks for
            // bytes=3000000-; without resume the offset is 0.
            long done = resume && file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (mimeType != null) {
                conn.setRequestProperty("Accept", mimeType);
            }
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            RandomAccessFile out = null;
            InputStream in = null;
            try {
                int code = conn.getResponseCode();
                // 200 is a whole file and 206 the requested rest; anything else counts as a failed
                // try.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " " + url);
                }
                out = new RandomAccessFile(file, "rw");
                // A server that ignores Range answers 200, so the file is cleared instead of the
                // whole file being written after the old part.
                if (code == HttpURLConnection.HTTP_OK) {
                    // the server sends the whole file: start over
                    done = 0;
                    out.setLength(0);
                }
                long length = conn.getContentLength();
                // Content-Length counts only the sent bytes, so the size is offset plus length,
                // e.g. 3,000,000 + 7,000,000 = 10,000,000, giving a progress step of 100,000.
                final long total = length < 0 ? -1 : done + length;
                if (total >= 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSizeKnown(total);
                        }
                    });
                }
                out.seek(done);
                in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                // progress is told once per percent of the file (every 64 KB when the size is unknown)
                long step = total > 0 ? Math.max(total / 100, 1) : 64 * 1024;
                // Starting from done keeps a resumed transfer from reporting the stored part as
                // new bytes.
                long reported = done;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Skips completion; finally still closes the streams, and what was written
                    // stays for a resume.
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - reported >= step) {
                        reported = done;
                        postProgress(done);
                    }
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                conn.disconnect();
            }
            if (cancelled) {
                return;
            }
            // Removed before posting, so isDownloading is already false when onComplete runs.
            finished(this);
            // Reports the final count, which the last step may not have reached.
            postProgress(done);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(url, file.getAbsolutePath());
                }
            });
        }

        private void postProgress(final long done) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(done);
                }
            });
        }

        /** Runs on the main thread, unless the task was cancelled or has no listener by then. */
        private void post(final Runnable call) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread at delivery, so a cancel or new listener between
                    // posting and delivery takes effect.
                    if (!cancelled && listener != null) {
                        call.run();
                    }
                }
            });
        }
    }

    /**
     * Shows the transfer in the status bar and hands every call on to the wrapped listener.
     */
    public static class NotifyListener implements DownloadListener {
        /**
         * Shared by all instances, so each NotifyListener gets its own notification id and
         * parallel downloads show separately.
         */
        private static int nextId = 1000;

        private final Context context;
        private final DownloadListener listener;
        private final NotificationManager manager;
        private final int id = nextId++;
        /**
         * Stays -1 until onSizeKnown; without a size, onProgress shows an indeterminate bar.
         */
        private long total = -1;

        public NotifyListener(Context context, DownloadListener listener) {
            this.context = context;
            this.listener = listener;
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        private void show(String text, int progress, boolean ongoing) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                    .setContentTitle(text)
                    .setOngoing(ongoing)
                    .setAutoCancel(!ongoing);
            if (ongoing) {
                // Only an ongoing notification gets a bar; a negative progress makes it
                // indeterminate.
                builder.setProgress(100, progress, progress < 0);
            }
            manager.notify(id, builder.build());
        }

        @Override
        public void onSizeKnown(long size) {
            total = size;
            show("正在下载", 0, true);
            if (listener != null) {
                listener.onSizeKnown(size);
            }
        }

        @Override
        public void onProgress(float progress) {
            // progress is the byte count from postProgress, turned into a percent, e.g. 2,500,000
            // of 10,000,000 gives 25.
            show("正在下载", total > 0 ? (int) (progress * 100 / total) : -1, true);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onComplete(String url, String file) {
            // Not ongoing and auto-cancelled, so the user can swipe or tap it away.
            show("下载完成", 100, false);
            if (listener != null) {
                listener.onComplete(url, file);
            }
        }

        @Override
        public void onFailure(String url, Exception e) {
            show("下载失败", 0, false);
            if (listener != null) {
                listener.onFailure(url, e);
            }
        }
    }
}
