/*
 * Volley POST request that turns the server envelope into a typed ResponseInfo. It trims the body
 * to the outermost JSON braces, rejects non-OK codes, AES-decrypts Data when flagged, and converts
 * Data with Gson to the requested type. The constructor fixes a cache key from the URL and the
 * body minus its volatile fields. parseNetworkResponse then decides whether to return a cache
 * entry, and a header stamped on stored copies lets a later replay be recognized as coming from
 * the cache.
 */
package com.evbedor.category.kekeutils;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jh.common.app.util.Md5Util;
import com.evbedor.category.utils.Aes;
import com.evbedor.category.utils.LogUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class UltimateRequest<T> extends JsonRequest<ResponseInfo<T>> {

    /**
     * When this is JsonElement, the data is passed through unparsed; otherwise type drives Gson's
     * conversion.
     */
    final Class<? super T> rawClass;
    final Type type;
    private Gson gson;
    private String cacheKey;
    private String requestBody;
    private int cacheMode;
    private boolean fromCache;

    public UltimateRequest(String url, String requestBody,
                           Class<? super T> rawClass, Type type,
                           Response.Listener<ResponseInfo<T>> listener,
                           Response.ErrorListener errorListener, int cacheMode) {
        super(Method.POST, url, requestBody, listener, errorListener);
        // Reuses the shared Gson from JVolleyUtils when set, falling back to a default instance.
        gson = JVolleyUtils.getInstance().gson;
        if (null == gson) {
            gson = new Gson();
        }
        this.rawClass = rawClass;
        this.type = type;
        prepareRequest(url, requestBody, cacheMode);
    }

    /**
     * Builds the cache key as the MD5 of the URL plus the body with ApTime, ApVersion and Token
     * removed. The same call made at another time or with another token therefore maps to the same
     * entry. A body that is not a JSON object is hashed whole.
     */
    public void prepareRequest(String url, String requestBody, int cacheMode) {

        try {
            JSONObject object = new JSONObject(requestBody);
            object.remove(RequestEntity.apTimeName);
            object.remove(RequestEntity.apVersionName);
            object.remove(RequestEntity.tokenName);
            cacheKey = Md5Util.getMD5Str(url + object.toString());
        } catch (JSONException e) {
            cacheKey = Md5Util.getMD5Str(url + requestBody);
        }

        this.cacheMode = cacheMode;
        this.requestBody = requestBody;

    }

    @Override
    public byte[] getBody() {
        try {
            // Returns the body kept by prepareRequest, or null when there is none or the charset
            // is unsupported.
            return requestBody == null ? null : requestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    requestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    protected Response<ResponseInfo<T>> parseNetworkResponse(NetworkResponse response) {
        ResponseInfo<T> responseInfo;

        Cache.Entry cacheEntry = null;

        try {
            // The marker header is stamped only on responses kept for caching, so seeing it here
            // means this response is a cache replay.
            if (null != response.headers.get("ResultFormCache")) {
                fromCache = true;
            }
        } catch (Exception e) {
            fromCache = false;
        }

        String responseStr;

        try {
            responseStr = new String(response.data, HttpHeaderParser.parseCharset(
                    response.headers, PROTOCOL_CHARSET));

            try {
                // Drops anything around the outermost braces; for example, abc{"Code":0}xyz
                // becomes {"Code":0}. With no braces, substring throws, and the text is logged and
                // kept as is.
                responseStr = responseStr.substring(responseStr.indexOf("{"), responseStr.lastIndexOf("}") + 1);
            }catch (Exception e) {
                LogUtil.e("html", "html:" + responseStr);
            }

        } catch (Exception e) {
            return Response.error(new UltimateError(JVolleyUtils.CODE_RESPONSE_ERROR));
        }

        LogUtils.d("--->responseStr：" + responseStr);
        ResponseEntity responseEntity;
        try {
            responseEntity = gson.fromJson(responseStr, ResponseEntity.class);
        } catch (Exception e) {
            LogUtils.d("------>parse Exception:" + e);
            return Response.error(new UltimateError(JVolleyUtils.CODE_PARSE_ERROR));
        }

        // A null envelope, as Gson returns for empty input, counts as a parse error.
        if (null == responseEntity) {// 解析异常
            return Response.error(new UltimateError(JVolleyUtils.CODE_PARSE_ERROR));
        } else if (JVolleyUtils.CODE_OK != responseEntity.code) {// 错误码
            return Response.error(new UltimateError(responseEntity.code, responseEntity));
        } else if (null != responseEntity.data && !"null".equals(responseEntity.data.toString())) {// 成功,有数据
            T t = null;
            NetworkResponse networkResponse = null;
            if (0 == responseEntity.isDecode) {// 无加密
                try {
                    if (rawClass == JsonElement.class) {// 需要原始json
                        t = (T) responseEntity.data;
                    } else {
                        // Converts with the full generic type passed in, not the raw class.
                        t = gson.fromJson(responseEntity.data, type);
                    }
                } catch (Exception e) {
                    LogUtils.d("------>parse Exception:" + e);
                    return Response.error(new UltimateError(JVolleyUtils.CODE_PARSE_ERROR));
                }

                // results of the default cache mode and results already read from the cache are not cached again
                if (JVolleyUtils.CACHE_MODE_DEFAULT == cacheMode || fromCache) {

                } else {
                    // Only in this case is the original response kept for caching.
                    networkResponse = response;
                }
            } else if (1 == responseEntity.isDecode) {// AES加密
                String decryptStr;
                try {
                    // Data arrives as a JSON string and is decrypted with the key currently held
                    // in JVolleyUtils.
                    decryptStr = Aes.decrypt(responseEntity.data.getAsString(), JVolleyUtils.getInstance().decodeKey, "");
                } catch (Exception e) {
                    return Response.error(new UltimateError(JVolleyUtils.CODE_DECRYPT_ERROR));
                }
                if (TextUtils.isEmpty(decryptStr)) {
                    return Response.error(new UltimateError(JVolleyUtils.CODE_DECRYPT_ERROR));
                } else {
                    try {
                        JsonElement decryptJson = gson.fromJson(decryptStr, JsonElement.class);
                        if (rawClass == JsonElement.class) {
                            t = (T) decryptJson;
                        } else {
                            t = gson.fromJson(decryptJson, type);
                        }
                        if (JVolleyUtils.CACHE_MODE_DEFAULT == cacheMode || fromCache) {

                        } else {
                            try {
                                // The stored copy is rewritten as plain data with IsDecode 0, so a
                                // replay takes the unencrypted branch and skips decryption.
                                responseEntity.isDecode = 0;
                                responseEntity.data = decryptJson;
                                byte[] data = gson.toJson(responseEntity).getBytes("utf-8");
                                networkResponse = new NetworkResponse(response.statusCode, data, response.headers, false);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.d("------>parse Exception:" + e);
                        return Response.error(new UltimateError(JVolleyUtils.CODE_PARSE_ERROR));
                    }
                }
            }

            // Cleared after conversion so the caller reads the data only from result.
            responseEntity.data = null;
            responseInfo = new ResponseInfo<T>(t, responseEntity, fromCache);

            if (JVolleyUtils.CACHE_MODE_DEFAULT == cacheMode || fromCache) {

            } else {
                if (null != networkResponse && null != networkResponse.headers) {
                    // Stamps the marker checked at the top of this method, and turns caching on
                    // for this request if it was off.
                    networkResponse.headers.put("ResultFormCache", "1");
                    if (!shouldCache()) {
                        setShouldCache(true);
                    }
                }
            }

            if(null != networkResponse) {
                // Cache timing comes from the HTTP headers of the kept response; with a null
                // entry, Volley stores nothing.
                cacheEntry = HttpHeaderParser.parseCacheHeaders(networkResponse);
            }

            return Response.success(responseInfo, cacheEntry);
        } else {// 成功,无数据
            // Success without data: result is null and no cache entry is returned.
            responseInfo = new ResponseInfo<T>(responseEntity);
        }

        return Response.success(responseInfo, cacheEntry);
    }
}
