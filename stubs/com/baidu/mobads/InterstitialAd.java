/*
 * Plain stand-in for the Baidu Mobads SDK (an ad service, not rebuilt here): an interstitial
 * that becomes ready when loaded and is shown as a dialog; closing the dialog dismisses it.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd {
    private final String adPlaceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    /**
     * Always succeeds one main-looper turn later in this stub. The real SDK can report onAdFailed
     * instead, which this class never calls, and it never calls onAdClick either.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            public void run() {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        TextView content = new TextView(activity);
        content.setText("Baidu interstitial " + adPlaceId);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                listener.onAdDismissed();
            }
        });
        dialog.show();
        listener.onAdPresent();
    }
}
