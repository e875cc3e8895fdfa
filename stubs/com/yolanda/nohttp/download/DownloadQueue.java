/*
 * Part of the small working replacement for the NoHttp library (see ../NoHttp.java): downloads
 * run on at most threadPoolSize worker threads; their callbacks arrive on the main looper.
 */
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> running = ConcurrentHashMap.newKeySet();

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        request.canceled = false;
        running.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    });
                } finally {
                    running.remove(request);
                }
            }
        });
    }

    public void cancelAll() {
        for (DownloadRequest request : running) {
            request.cancel(true);
        }
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) throws IOException {
        File target = request.file();
        File temp = request.tempFile();
        target.getParentFile().mkdirs();
        if (request.isDeleteOld) {
            target.delete();
        }
        if (target.exists()) {
            final String path = target.getAbsolutePath();
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onFinish(what, path);
                }
            });
            return;
        }
        long before = request.isRange ? temp.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            if (before > 0) {
                conn.setRequestProperty("Range", "bytes=" + before + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + request.url);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                before = 0; // the server sends the whole file
            }
            long length = conn.getContentLengthLong();
            final long allCount = length < 0 ? 0 : before + length;
            final long beforeLength = before;
            final Headers headers = new Headers(conn.getHeaderFields());
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onStart(what, beforeLength > 0, beforeLength, headers, allCount);
                }
            });
            long count = before;
            int lastPercent = -1;
            InputStream in = conn.getInputStream();
            try (OutputStream out = new FileOutputStream(temp, before > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.canceled) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                listener.onCancel(what);
                            }
                        });
                        return;
                    }
                    out.write(buffer, 0, n);
                    count += n;
                    final int percent = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long downCount = count;
                        mainHandler.post(new Runnable() {
                            public void run() {
                                listener.onProgress(what, percent, downCount);
                            }
                        });
                    }
                }
            } finally {
                in.close();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("can't rename " + temp);
            }
            final String path = target.getAbsolutePath();
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onFinish(what, path);
                }
            });
        } finally {
            conn.disconnect();
        }
    }
}
