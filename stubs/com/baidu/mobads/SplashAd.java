/*
 * Plain stand-in for the Baidu Mobads SDK (an ad service, not rebuilt here): a splash that is
 * presented in its container and dismissed after SHOW_MILLIS; it fails without an ad place id.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    public static final long SHOW_MILLIS = 3000;

    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener,
                    String adPlaceId, boolean canClick) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (adPlaceId == null || adPlaceId.length() == 0) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onAdFailed("no ad place id");
                }
            });
            return;
        }
        TextView splash = new TextView(context);
        splash.setText("Baidu splash " + adPlaceId);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.WHITE);
        container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            public void run() {
                listener.onAdPresent();
            }
        });
        handler.postDelayed(new Runnable() {
            public void run() {
                listener.onAdDismissed();
            }
        }, SHOW_MILLIS);
    }
}
