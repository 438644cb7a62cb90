/*
 * Application-wide wrapper around Volley for the app's JSON API. Each call builds a RequestEntity
 * with the method name, parameters, token, user id and a server-adjusted timestamp, serializes it
 * with Gson, and sends it as an UltimateRequest. The Listener and ErrorListener are stored on the
 * RequestCallBack and carry the entity, retry count and cache mode, so they can send the request
 * again. A cached response in cache-then-network mode triggers a network re-send. A 401 or 50004
 * error decrypts a new token and key from the response, stores them and retries. The token, decode
 * key and user id are loaded from preferences when the singleton is built and updated in place
 * afterwards. requestSyncWithRetry does a blocking variant through a RequestFuture.
 */
package com.evbedor.category.kekeutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evbedor.category.AppManager;
import com.evbedor.category.KekeApplication;
import com.evbedor.category.activity.LoginActivity;
import com.evbedor.category.constant.ServerUrl;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.LogUtil;
import com.evbedor.category.utils.NetworkUtils;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.ToastUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JVolleyUtils {
    /**
     * Built eagerly when the class is first used. The field initializer reads
     * KekeApplication.getInstance() and the constructor reads preferences, so this class must not
     * be touched before the application instance exists.
     */
    private static JVolleyUtils INSTANCE = new JVolleyUtils();

    private Context context = KekeApplication.getInstance();
    /**
     * The standard Volley queue takes every method except the two exam methods.
     */
    private final RequestQueue requestQueue;
    /**
     * Separate queue, with its own disk cache directory, used only for exam_getquestionidlist and
     * exam_getquestions.
     */
    private final RequestQueue examRequestQueue;

    private String baseUrl = ServerUrl.mainServerUrl;
    public final Gson gson = new Gson();//把json解析成实体的工具
    /**
     * Seconds by which the server clock is ahead of the device clock, taken from the last
     * non-cached response. For example, a server timestamp of 1005 while the device reads 1000
     * gives 5, and each later apTime is the device seconds plus 5.
     */
    public int serverTimeOffset = 0;
    public String userToken;
    public String decodeKey;
    public String userId;


    public static JVolleyUtils getInstance() {
        return INSTANCE;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static final String USER_TOKEN_KEY = "USER_TOKEN";
    public static final String DECODE_KEY_PREF = "DECODE_KEY";

    public static final String AES_KEY = "AES_KEY_16_CHARS";//AES加密的key

    public static final int CODE_OK = 200;//成功
    public static final int CODE_SERVER_ERROR = 500;//服务器异常

    public static final int CODE_NO_NETWORK = 303;//网络异常:无网络连接

    public static final int CODE_SERVER_BUSY = 40001;
    public static final int CODE_PARSE_ERROR = 600;
    public static final int CODE_DECRYPT_ERROR = 4003;
    public static final int CODE_RESPONSE_ERROR = 4004;
    public static final int CODE_TOKEN_EXPIRED_ALT = 50004;
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_FORBIDDEN = 403;

    public static final int CODE_NETWORK_ERROR = 4444;//自定义的 网络错误

    /**
     * These values are only compared for equality. DEFAULT and NO_CACHE_RETRY turn caching off and
     * fail at once when offline. CACHE_RETRY and CACHE turn caching on and still queue the request
     * when offline. Only CACHE sends the request to the network again after a cached response.
     */
    public static final int CACHE_MODE_DEFAULT = 3156;//默认模式 不缓存
    public static final int CACHE_MODE_NO_CACHE_RETRY = 3151414; //不缓存
    public static final int CACHE_MODE_CACHE_RETRY = 3151412; //使用缓存
    public static final int CACHE_MODE_CACHE = 315141214; //使用缓存 读到缓存后再请求网络

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {CACHE_MODE_DEFAULT, CACHE_MODE_NO_CACHE_RETRY, CACHE_MODE_CACHE_RETRY, CACHE_MODE_CACHE})
    public @interface Cache {
    }

    private JVolleyUtils() {
        requestQueue = Volley.newRequestQueue(context);
        examRequestQueue = newRequestQueue(context, null);

        // An empty stored value leaves the field null.
        String tokenCache = SPUtil.getString(USER_TOKEN_KEY, "");
        if (!TextUtils.isEmpty(tokenCache)) {
            userToken = tokenCache;
        }

        String decodeKeyCache = SPUtil.getString(DECODE_KEY_PREF, "");
        if (!TextUtils.isEmpty(decodeKeyCache)) {
            decodeKey = decodeKeyCache;
        }

        String uid = SPUtil.getString("set_user_id", "");
        if (!TextUtils.isEmpty(uid)) {
            userId = uid;
        }
    }


    /**
     * 缓存的网络请求响应Listener
     *
     * @param <T>
     */
    public class Listener<T> implements Response.Listener<ResponseInfo<T>> {
        /**
         * Filled by doRequest through setParams after construction. doRequest reuses this
         * requestEntity when the same callback is sent again, so retries and re-sends change one
         * entity in place.
         */
        private RequestEntity requestEntity;
        private int retryCount;
        private int cacheMode;

        @Override
        public void onResponse(ResponseInfo<T> response) {
            handleResponse(response);
        }

        public void setParams(RequestEntity requestEntity, int retryCount, int cacheMode) {
            this.requestEntity = requestEntity;
            this.retryCount = retryCount;
            this.cacheMode = cacheMode;
        }

        private RequestCallBack callback;

        public Listener(RequestCallBack callback) {
            this.callback = callback;
        }

        /**
         * onSuccess runs for every response, including one served from the cache. In CACHE mode a
         * cached response is followed by a re-send in NO_CACHE_RETRY mode, so the network result
         * arrives as a second onSuccess. onFinish(true) is called only on the final response. Only
         * network responses update serverTimeOffset.
         */
        public void handleResponse(ResponseInfo<T> result) {
            callback.onSuccess(result);
            if (result.fromCache && CACHE_MODE_CACHE == cacheMode) {
                send(requestEntity.method, requestEntity.params, callback, retryCount, CACHE_MODE_NO_CACHE_RETRY);
            } else {
                callback.onFinish(true);
                if (!result.fromCache) {
                    int serverTimestamp = result.responseEntity.serverTimestamp;
                    serverTimeOffset = serverTimestamp - (int) (System.currentTimeMillis() / 1000);
                }
            }
            LogUtil.d("result(" + result.fromCache + ")：" + result.result);
        }
    }

    public class ErrorListener implements Response.ErrorListener {

        private RequestEntity requestEntity;
        private int retryCount;
        private int cacheMode;

        public void setParams(RequestEntity requestEntity, int retryCount, int cacheMode) {
            this.requestEntity = requestEntity;
            this.retryCount = retryCount;
            this.cacheMode = cacheMode;
        }

        private RequestCallBack callback;

        ErrorListener(RequestCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogUtils.d("---->real error:" + volleyError);
            // Only an UltimateError carries an API code. Any other Volley error, such as a timeout
            // or connection failure, is wrapped with CODE_NETWORK_ERROR and passed to onError.
            if (volleyError instanceof UltimateError) {

                UltimateError ultimateError = (UltimateError) volleyError;
                // 401 and 50004 first try a token refresh and retry. If that fails they fall
                // through to the 403 branch, which shows a toast, clears the session and opens
                // LoginActivity with index 2. These three codes return before onError, so the
                // callback never hears about them. Every other code reaches onError.
                switch (ultimateError.code) {
                    case CODE_UNAUTHORIZED:
                    case CODE_TOKEN_EXPIRED_ALT:
                        if (retryWithNewToken(ultimateError.responseEntity))
                            return;
                    case CODE_FORBIDDEN:
                        if (ultimateError.code == CODE_FORBIDDEN) {
                            ToastUtils.showShort("帐号异常,请重新登录");
                        } else {
                            ToastUtils.showShort("token 失效，请重新登录");
                        }
                        Activity activity = AppManager.getInstance().currentActivity();
                        // The session is cleared and login is opened only when a current activity
                        // exists and is not finishing. Otherwise only the toast is shown.
                        if (activity != null && !activity.isFinishing()) {
                            UserSyncServerUtils.clearUserSession();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("index", 2);
                            activity.startActivity(intent);
                        }
                        return;
                }
                callback.onError(ultimateError);

            } else {
                callback.onError(new UltimateError(CODE_NETWORK_ERROR, volleyError));
            }
        }

        /**
         * Both decrypted values must be non-empty. They are saved to preferences and fields even
         * when no retries remain, in which case it returns false and the caller falls through to
         * login. For example, a count of 3 re-sends with 2, and that send calls setParams with 2,
         * so at most three refresh retries follow one another.
         */
        private boolean retryWithNewToken(ResponseEntity responseEntity) {
            String newToken = Aes.decrypt(responseEntity.token, AES_KEY, "");
            String newKey = Aes.decrypt(responseEntity.key, AES_KEY, "");
            if (!TextUtils.isEmpty(newToken) && !TextUtils.isEmpty(newKey)) {
                //更新token,decode_key
                SPUtil.putString(USER_TOKEN_KEY, newToken);
                userToken = newToken;
                SPUtil.putString(DECODE_KEY_PREF, newKey);
                decodeKey = newKey;
                if (retryCount > 0) {//重新发送
                    retryCount--;
                    // The retry keeps the original cache mode.
                    send(requestEntity.method, requestEntity.params, callback, retryCount, cacheMode);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Every overload ends in doRequest. Those without a retry count use 3, those without a cache
     * mode use CACHE_MODE_DEFAULT, and all of them send to the baseUrl field.
     */
    public <T> UltimateRequest send(@NonNull String method, @NonNull RequestCallBack<T> callBack) {
        return send(null, method, null, callBack);
    }

    /**
     * A non-null request is reused through prepareRequest instead of building a new one.
     */
    public <T> UltimateRequest send(@Nullable UltimateRequest<T> request, @NonNull String method, @NonNull RequestCallBack<T> callBack) {
        return send(request, method, null, callBack);
    }

    public <T> UltimateRequest send(@NonNull String method, @NonNull RequestCallBack<T> callBack, int retryCount) {
        return send(method, null, callBack, retryCount, CACHE_MODE_DEFAULT);
    }

    public <T> UltimateRequest send(@Nullable UltimateRequest<T> request, @NonNull String method, @NonNull RequestCallBack<T> callBack, int retryCount) {
        return doRequest(baseUrl, request, method, null, callBack, retryCount, CACHE_MODE_DEFAULT);
    }

    public <T> UltimateRequest send(@NonNull String method, @Nullable Object params, @NonNull RequestCallBack<T> callBack) {
        return send(null, method, params, callBack);
    }

    public <T> UltimateRequest send(@Nullable UltimateRequest<T> request, @NonNull String method, @Nullable Object params, @NonNull RequestCallBack<T> callBack) {
        return send(request, method, params, callBack, CACHE_MODE_DEFAULT);
    }

    public <T> UltimateRequest send(@NonNull String method, @Nullable Object params, @NonNull RequestCallBack<T> callBack, int retryCount) {
        return send(method, params, callBack, retryCount, CACHE_MODE_DEFAULT);
    }

    public <T> UltimateRequest send(@Nullable UltimateRequest<T> request, @NonNull String method, @Nullable Object params, @NonNull RequestCallBack<T> callBack, @Cache int cacheMode) {
        return doRequest(baseUrl, request, method, params, callBack, 3, cacheMode);
    }

    public <T> UltimateRequest send(@NonNull String method, @Nullable Object params, @NonNull RequestCallBack<T> callBack, int retryCount, @Cache int cacheMode) {
        return doRequest(baseUrl, null, method, params, callBack, retryCount, cacheMode);
    }

    /**
     * Sends to a base URL given by the caller instead of the field, with 3 retries, and returns
     * nothing.
     */
    public <T> void sendWithElement(String baseUrl, String method, JsonElement params, RequestCallBack<T> callBack) {
        sendWithElement(baseUrl, method, params, callBack, CACHE_MODE_DEFAULT);
    }

    public <T> void sendWithElement(String baseUrl, String method, JsonElement params, RequestCallBack<T> callBack, @Cache int cacheMode) {
        doRequest(baseUrl, null, method, params, callBack, 3, cacheMode);
    }

    /**
     * 实际的发送请求方法
     */
    public <T> UltimateRequest doRequest(String baseUrl, UltimateRequest<T> request, @NonNull String method, @Nullable Object params, @NonNull RequestCallBack<T> back, int retryCount, @Cache int cacheMode) {
        UltimateRequest ultimateRequest = request;
        try {

            // onStart fires before the network check. An offline call in a no-cache mode therefore
            // gets onStart and then onError(CODE_NO_NETWORK). Cache modes go on so the queue can
            // answer from its cache.
            back.onStart();
            if (!isNetworkAvailable(context)) {
                if (CACHE_MODE_NO_CACHE_RETRY == cacheMode || CACHE_MODE_DEFAULT == cacheMode) {
                    back.onError(new UltimateError(CODE_NO_NETWORK));
                    return ultimateRequest;
                }
            }

            // A callback sent before already has listeners, so its earlier entity is reused and
            // overwritten, and the retry and re-send paths rely on this.
            RequestEntity requestEntity;
            if (back.successListener == null) {
                requestEntity = new RequestEntity();
            } else {
                requestEntity = back.successListener.requestEntity;
            }

            requestEntity.method = method;
            // Stays -1 for JsonElement params or no params, which means no text substitution is
            // done after serializing.
            int paramsHashCode = -1;
            if (params != null) {
                if (params instanceof JsonElement) {
                    // A JsonElement is encrypted for some methods and put into the entity
                    // directly.
                    requestEntity.params = encryptParams(method, (JsonElement) params);
                } else {
                    // Any other object is first stored as its hashCode, so Gson writes a plain
                    // number. That number is then replaced in the JSON with the object's toString
                    // text. For example, "params":12345 becomes "params" followed by the object's
                    // text.
                    paramsHashCode = params.hashCode();
                    requestEntity.params = paramsHashCode;
                }

            }
            requestEntity.token = userToken;
            requestEntity.uid = userId;
            // Sends device seconds shifted by serverTimeOffset, so the timestamp follows the
            // server clock.
            requestEntity.apTime = serverTimeOffset + (int) (System.currentTimeMillis() / 1000);

            // 非JsonElement参数先以hashCode占位，序列化后再替换为参数本身的字符串
            String requestJson = gson.toJson(requestEntity);
            if (paramsHashCode != -1) {
                String json = toStringSafe(params);
                if (!TextUtils.isEmpty(json)) {
                    requestJson = requestJson.replace(Integer.toString(paramsHashCode), json);
                }
                // The entity kept for a retry or a re-send holds the params themselves again, not
                // the placeholder.
                requestEntity.params = params;
            }

            LogUtils.d("-----url：" + baseUrl);
            LogUtils.d("-----Request:" + method);
            // A new request gets new listeners, which are stored on the callback for later calls
            // to reuse. The retry policy is a 7500 ms timeout, one Volley retry and a backoff
            // multiplier of 1.
            if (ultimateRequest == null) {
                ultimateRequest = new UltimateRequest<T>(baseUrl, requestJson, back.getRawType(), back.getType(), back.successListener = new Listener<T>(back), back.errorListener = new ErrorListener(back), cacheMode);
                try {
                    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(7500, 1, 1f);
                    ultimateRequest.setRetryPolicy(retryPolicy);
                } catch (Exception e) {
                    return ultimateRequest;
                }
            } else {
                // The existing request is reconfigured, and setParams below relies on the callback
                // already holding listeners from an earlier call.
                ultimateRequest.prepareRequest(baseUrl, requestJson, cacheMode);
            }
            back.successListener.setParams(requestEntity, retryCount, cacheMode);
            back.errorListener.setParams(requestEntity, retryCount, cacheMode);

            // The cache mode only sets shouldCache here. The cache-then-network behaviour lives in
            // Listener.handleResponse.
            switch (cacheMode) {
                case CACHE_MODE_DEFAULT:
                case CACHE_MODE_NO_CACHE_RETRY:
                    ultimateRequest.setShouldCache(false);
                    break;
                case CACHE_MODE_CACHE_RETRY:
                case CACHE_MODE_CACHE:
                    ultimateRequest.setShouldCache(true);
                    break;
            }

            switch (method) {
                case "exam_getquestionidlist":
                case "exam_getquestions":
                    examRequestQueue.add(ultimateRequest);
                    break;
                default:
                    requestQueue.add(ultimateRequest);
            }

        } catch (Exception e) {
        }
        return ultimateRequest;
    }

    /**
     * A JsonPrimitive counts as already encrypted. This matters on a re-send, where the entity's
     * params already hold the primitive produced the first time, so nothing is encrypted twice.
     * For the listed methods the JSON text is AES-encrypted and sent as a JSON string, and all
     * other methods send the element as it is.
     */
    private JsonElement encryptParams(String method, JsonElement params) {
        JsonElement encryptParams;
        if (params.isJsonPrimitive()) {//已经加密
            encryptParams = params;
        } else {
            switch (method) {
                case "customer_register":
                case "customer_forgetpassword":
                case "customer_sendmsg":
                case "customer_reuserbind":
                case "friend_activateauthcode":
                case "customer_dotask":
                case "word_addrecitewordslog":
                case "v9_news_addstudysentence":
                case "exam_getquestions":
                case "exam_setexamlog":
                    String encrypt = Aes.encrypt(params.toString(), AES_KEY, "");
                    encryptParams = new JsonPrimitive(encrypt);
                    break;
                default:
                    encryptParams = params;

            }
        }
        return encryptParams;
    }


    /**
     * Blocks until the response arrives and must be called off the main thread, because future.get
     * waits for Volley's delivery.
     */
    public ResponseEntity requestSync(String method, JsonObject params) {
        return requestSyncWithRetry(method, params, 3);
    }

    /**
     * Unlike doRequest, this does not encrypt params or set apTime. It returns null when offline,
     * on 403, on 401 or 50004 without a usable new token or with retries used up, and when every
     * attempt throws. A retry value of 3 allows up to four attempts.
     */
    public ResponseEntity requestSyncWithRetry(String method, JsonObject params, int retry) {
        if (NetworkUtils.getNetworkType(context) == 0) {//无网络连接
            return null;
        }
        RequestEntity requestEntity = new RequestEntity();
        requestEntity.method = method;
        requestEntity.params = params;
        requestEntity.token = userToken;
        requestEntity.uid = userId;
        String request = gson.toJson(requestEntity);
        LogUtil.d("NetWork", "request:" + method);
        RequestFuture<ResponseEntity> future = RequestFuture.newFuture();
        ResponseRequest volleyRequest = new ResponseRequest(baseUrl, request, future, future);
        // 20000 ms timeout with two retries inside Volley, on top of the recursive retries below.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 2, 1f);
        volleyRequest.setRetryPolicy(retryPolicy);
        volleyRequest.setShouldCache(false);
        requestQueue.add(volleyRequest);

        ResponseEntity response;
        try {
            response = future.get();//等待获取结果
            // A refreshed token and key are saved before retrying, and they stay saved even when
            // retries are used up and null is returned.
            switch (response.code) {
                case CODE_UNAUTHORIZED:
                case CODE_TOKEN_EXPIRED_ALT:
                    String newToken = Aes.decrypt(response.token, AES_KEY, "");
                    String newKey = Aes.decrypt(response.key, AES_KEY, "");
                    if (!TextUtils.isEmpty(newToken) && !TextUtils.isEmpty(newKey)) {
                        //更新token,decode_key
                        SPUtil.putString(USER_TOKEN_KEY, newToken);
                        userToken = newToken;
                        SPUtil.putString(DECODE_KEY_PREF, newKey);
                        decodeKey = newKey;
                        if (retry > 0) {//重新发送
                            return requestSyncWithRetry(method, params, retry - 1);
                        }
                    }
                    response = null;
                    break;
                case CODE_FORBIDDEN:
                    response = null;
                    break;
                default:
                    LogUtil.d("NetWork", "response:" + response);
            }
        } catch (Exception e) {
            if (retry > 0) {
                response = requestSyncWithRetry(method, params, retry - 1);
            } else {
                response = null;
            }
        }
        return response;
    }

    /**
     * Returns true whenever an active network entry exists, without checking whether it is
     * connected. Any exception counts as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }


        return false;
    }

    /**
     * Returns null when toString throws, so doRequest then keeps the number in place of the params
     * text.
     */
    public String toStringSafe(Object object) {
        String text = null;
        try {
            text = object.toString();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return text;
    }


    /**
     * Creates a request queue with its own disk cache and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param stack   An {@link HttpStack} to use for the network, or null for default.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        // The cache lives in a "volleyCache" folder under the app's cache directory. start() is
        // called here, so the queue is ready to take requests when returned.
        File cacheDir = new File(context.getCacheDir(), "volleyCache");

        HttpStack httpStack = stack == null ? new HurlStack() : stack;

        BasicNetwork network = new BasicNetwork(httpStack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        queue.start();

        return queue;
    }
}
