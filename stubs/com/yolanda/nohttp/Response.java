/*
 * Part of the small working replacement for the NoHttp library (see NoHttp.java).
 */
package com.yolanda.nohttp;

public class Response<T> {
    private final T result;
    private final boolean fromCache;
    final Exception exception;
    final int responseCode;
    final long networkMillis;

    Response(T result, boolean fromCache, Exception exception, int responseCode, long networkMillis) {
        this.result = result;
        this.fromCache = fromCache;
        this.exception = exception;
        this.responseCode = responseCode;
        this.networkMillis = networkMillis;
    }

    public T get() {
        return result;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
