/*
 * Part of the small working replacement for the NoHttp library (see NoHttp.java).
 */
package com.yolanda.nohttp;

import com.yolanda.nohttp.cache.CacheMode;
import com.yolanda.nohttp.cache.DiskCacheStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class Request<T> {
    private final String url;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.DEFAULT;

    protected Request(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    public void setCacheKey(String key) {
        cacheKey = key;
    }

    public void setCacheMode(CacheMode mode) {
        cacheMode = mode;
    }

    protected abstract T parse(byte[] body);

    /** Runs the request on the calling thread, following its cache mode. */
    Response<T> execute() {
        String key = cacheKey != null ? cacheKey : url;
        byte[] cached = DiskCacheStore.INSTANCE.get(key);
        if (cacheMode == CacheMode.ONLY_READ_CACHE || (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST && cached != null)) {
            return cached != null ? new Response<T>(parse(cached), true, null, 0, 0)
                    : new Response<T>(null, false, new IOException("no cache for " + key), 0, 0);
        }
        long start = System.currentTimeMillis();
        int code = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            byte[] body = readAll(conn.getInputStream());
            DiskCacheStore.INSTANCE.put(key, body);
            return new Response<T>(parse(body), false, null, code, System.currentTimeMillis() - start);
        } catch (Exception e) {
            if (cacheMode == CacheMode.DEFAULT && cached != null) {
                return new Response<T>(parse(cached), true, null, code, System.currentTimeMillis() - start);
            }
            return new Response<T>(null, false, e, code, System.currentTimeMillis() - start);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
