/*
 * Part of the small working replacement for the NoHttp library (see NoHttp.java): requests run
 * on at most threadPoolSize worker threads; their callbacks arrive on the main looper.
 */
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int generation;

    RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        final int queued = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (queued != generation) {
                    return;
                }
                post(queued, new Runnable() {
                    public void run() {
                        listener.onStart(what);
                    }
                });
                final Response<T> response = request.execute();
                post(queued, new Runnable() {
                    public void run() {
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            // The tag argument is always null here because this stub's requests
                            // carry no tag; NoHttp passes the tag that was set on the request.
                            listener.onFailed(what, request.url(), null, response.exception,
                                    response.responseCode, response.networkMillis);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    private void post(final int queued, final Runnable callback) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (queued == generation) {
                    callback.run();
                }
            }
        });
    }

    /** Drops every request that has not answered yet. */
    public void cancelAll() {
        generation++;
    }
}
