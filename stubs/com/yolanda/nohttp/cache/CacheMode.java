/*
 * Part of the small working replacement for the NoHttp library (see NoHttp.java).
 */
package com.yolanda.nohttp.cache;

public enum CacheMode {
    /** Ask the server and store its answer; fall back to the stored one when the server fails. */
    DEFAULT,
    /** Only the stored answer. */
    ONLY_READ_CACHE,
    /** The stored answer when there is one, else the server. */
    IF_NONE_CACHE_REQUEST
}
