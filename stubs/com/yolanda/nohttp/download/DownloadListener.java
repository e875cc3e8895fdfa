/*
 * Part of the small working replacement for the NoHttp library (see ../NoHttp.java).
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

public interface DownloadListener {
    void onStart(int what, boolean isResume, long beforeLength, Headers responseHeaders, long allCount);

    void onProgress(int what, int progress, long downCount);

    void onFinish(int what, String filePath);

    void onDownloadError(int what, Exception exception);

    void onCancel(int what);
}
