/*
 * Result handed to RequestCallBack.onSuccess: the parsed data, the envelope it came in, and
 * whether it was replayed from Volley's cache.
 */
package com.evbedor.category.kekeutils;

public final class ResponseInfo<T> {
	
    public T result;
    public ResponseEntity responseEntity;
    public boolean fromCache;

    public ResponseInfo(T result) {
        this.result = result;
    }
    /**
     * Used when the call succeeded without data, so result stays null.
     */
    public ResponseInfo(ResponseEntity entity) {
        this.responseEntity = entity;
    }

    public ResponseInfo(T result, ResponseEntity responseEntity, boolean fromCache) {
        this.result = result;
        this.responseEntity = responseEntity;
        this.fromCache = fromCache;
    }

}
