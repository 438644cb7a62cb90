/*
 * Plain Volley JSON request that parses the whole body into a ResponseEntity, using the charset
 * from the response headers or UTF-8 when none is given. Unlike UltimateRequest, it does not check
 * Code and does not decrypt or convert Data, so callers get the raw envelope.
 */
package com.evbedor.category.kekeutils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

public class ResponseRequest extends JsonRequest<ResponseEntity> {

    private final Gson gson = new Gson();

    public ResponseRequest(int method, String url, String requestBody, Response.Listener<ResponseEntity> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);

    }

    public ResponseRequest(String url, String requestBody, Response.Listener<ResponseEntity> listener,
                             Response.ErrorListener errorListener) {
        this(Method.POST, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<ResponseEntity> parseNetworkResponse(NetworkResponse response) {
        try {
            String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Any failure, including malformed JSON, becomes a ParseError. The cache entry comes
            // from the HTTP headers.
            return Response.success(gson.fromJson(responseStr, ResponseEntity.class), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

}
