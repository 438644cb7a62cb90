package com.evbedor.category.utils;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Plain HTTP GET requests: synchronous (fetch), fire and forget (fetchAsync, sendGet), or on a
 * worker thread with a callback (get).
 */
public class HttpRequestUtil {
    /**
     * Applied to the connect and to each read on its own, so a slow body can take longer in all.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Callbacks of get(); they run on the request's worker thread. ret is the requestCode given
     * to get().
     */
    public interface HttpReqCallback {
        void onSuccess(int ret, String msg);

        void onTimeout(int ret, String msg);

        void onFailure(int ret, String msg);

        void onNoNetwork();
    }

    /**
     * The body of the answer to a GET of url, read as UTF-8. Any answer other than 200 OK throws.
     */
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts must be set before getResponseCode, which is what sends the request.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // An error answer's body is never read.
                throw new IOException("HTTP " + code + " for " + url);
            }
            return Utils.readStream(connection.getInputStream());
        } finally {
            // In finally so a thrown call also lets go of the connection.
            connection.disconnect();
        }
    }

    /** GETs url on a new thread; the answer is not read and failures are only logged. */
    public static void fetchAsync(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    fetch(url);
                } catch (IOException e) {
                    LogUtil.e("GET " + url + " failed: " + e);
                }
            }
        }.start();
    }

    /**
     * Same as fetchAsync.
     */
    public static void sendGet(String url) {
        fetchAsync(url);
    }

    /**
     * GETs url on a new thread and reports to callback: onNoNetwork without a connection (nothing
     * is sent), onSuccess with the body, onTimeout or onFailure with the error's message.
     */
    public static void get(final Context context, final String url, final HttpReqCallback callback, final int requestCode) {
        new Thread() {
            @Override
            public void run() {
                // 0 is NetworkUtils' value for no connection.
                if (NetworkUtils.getNetworkType(context) == 0) {
                    callback.onNoNetwork();
                    return;
                }
                String body;
                try {
                    body = fetch(url);
                } catch (SocketTimeoutException e) {
                    callback.onTimeout(requestCode, e.getMessage());
                    return;
                } catch (IOException e) {
                    callback.onFailure(requestCode, e.getMessage());
                    return;
                }
                callback.onSuccess(requestCode, body);
            }
        }.start();
    }
}
