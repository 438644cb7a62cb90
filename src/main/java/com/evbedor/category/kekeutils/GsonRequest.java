/*
 * Volley request that always uses POST, sends the given map as form parameters, parses the
 * response body into the requested class with Gson, and passes the object to the listener. Volley
 * calls parseNetworkResponse to build the result and then deliverResponse to hand it on. Parse
 * failures go to the error listener given to the constructor.
 */
package com.evbedor.category.kekeutils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GsonRequest<T> 是封装好了的解析类,传入<T>的类型,就能调用GsonRequest把JSON解析成实体类
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

    /**
     * POST请求，需要复写该方法来获取传递给服务器的参数
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params != null ? params : super.getHeaders();

    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * 将请求返回的数据解析，解析成clazz。
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The charset comes from the response's Content-Type header, with Volley's default when
        // none is given. The cache entry is built from the response headers. An unsupported
        // charset and malformed JSON both become a ParseError.
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
