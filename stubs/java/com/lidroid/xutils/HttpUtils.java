/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils, not served by any registry): the members this app
 * calls, written from its callers. Requests go through java.net.HttpURLConnection on a background thread;
 * the callback runs on the main looper, as in the library.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing in this stub, unlike xUtils 2, whose send gives back an HttpHandler that can
     * cancel the request, so a request started here cannot be stopped.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onStart();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseStream stream = sendSync(method, url, params);
                    final String body = stream.readString();
                    // A status of 300 or more fails here with the response body as both the
                    // exception message and msg, whereas xUtils 2 reports such a status with the
                    // reason phrase of the status line as its message.
                    if (stream.getStatusCode() >= 300) {
                        post(callBack, new HttpException(stream.getStatusCode(), body), body);
                        return;
                    }
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) body, stream.getStatusCode());
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(info);
                            }
                        }
                    });
                } catch (HttpException e) {
                    post(callBack, e, e.getMessage());
                }
            }
        });
    }

    private static void post(final RequestCallBack<?> callBack, final HttpException e, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(e, msg);
                }
            }
        });
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            String target = url;
            if (method == HttpRequest.HttpMethod.GET && params != null && params.hasBody()) {
                target = url + (url.contains("?") ? "&" : "?") + params.encodeBody();
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write((params == null ? "" : params.encodeBody()).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            return new ResponseStream(code, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // exception code 0: no answer from the server (network error)
            throw new HttpException(0, e.toString());
        }
    }
}
