/*
 * Error passed to Volley error listeners. It carries a numeric code plus, depending on the
 * constructor, the underlying VolleyError or the server envelope, which RequestCallBack.onError
 * reads.
 */
package com.evbedor.category.kekeutils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class UltimateError extends VolleyError {

    /**
     * Holds either a JVolleyUtils constant or the server's own Code from the envelope.
     */
    public int code;

    public VolleyError volleyError;

    public ResponseEntity responseEntity;

    public UltimateError(int code) {
        this.code = code;
    }

    public UltimateError(int code, ResponseEntity responseEntity) {
        this.code = code;
        this.responseEntity = responseEntity;
    }

    public UltimateError(int code, VolleyError error) {
        this.code = code;
        this.volleyError = error;
    }

    public UltimateError(NetworkResponse response) {
        super(response);
    }

    public UltimateError(Throwable cause) {
        super(cause);
    }

    public UltimateError(int code, Throwable cause) {
        super(cause);

    }

}
