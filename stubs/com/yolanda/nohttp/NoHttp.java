/*
 * Small working replacement for the NoHttp library (com.yolanda.nohttp), which no registry here
 * serves: only the members that this project calls, doing the work over HttpURLConnection.
 */
package com.yolanda.nohttp;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.nio.charset.StandardCharsets;

public class NoHttp {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }

    public static Request<String> createStringRequest(String url) {
        return new Request<String>(url) {
            @Override
            protected String parse(byte[] body) {
                // The body is always decoded as UTF-8, whatever charset the server names; NoHttp's
                // string request takes the charset from the response's Content-Type header.
                return new String(body, StandardCharsets.UTF_8);
            }
        };
    }

    public static Request<Bitmap> createImageRequest(String url) {
        return new Request<Bitmap>(url) {
            @Override
            protected Bitmap parse(byte[] body) {
                return BitmapFactory.decodeByteArray(body, 0, body.length);
            }
        };
    }

    public static DownloadRequest createDownloadRequest(String url, String fileDir, String fileName,
                                                       boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileDir, fileName, isRange, isDeleteOld);
    }

    public static <T> Response<T> startRequestSync(Request<T> request) {
        return request.execute();
    }
}
