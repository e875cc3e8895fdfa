/*
 * Drives a TopOn ATInterstitial. onCreate builds it for a valid unit id and attaches the listener,
 * loadInterstitial requests an ad and showInter displays it. The listener keeps two flags,
 * interIsLoaded for a finished load and interIsPlay for video playback, and reports clicks, shows
 * and closes to the native side through WJUtils. Load failures trigger delayed reloads on
 * retryHandler. Each close records the exposure time and starts the next load.
 */
package com.fenvabex.libtoponad.ads;

import android.app.Activity;
import android.os.Handler;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class TopOnInterstitialAd {
    public boolean isInterIsPlay() {
        return interIsPlay;
    }

    /**
     * This is true from onInterstitialAdVideoStart until the ad closes or its video reports an
     * error.
     */
    private boolean interIsPlay;

    public boolean isInterIsLoaded() {
        return interIsLoaded;
    }

    private boolean interIsLoaded;

    private Activity mActivity;
    private Handler retryHandler;
    private ATInterstitial atInterstitial;

    public TopOnInterstitialAd(Activity activity){
        mActivity = activity;
        retryHandler = new Handler();
    }

    public void onCreate(String unitId){
        // With an invalid id atInterstitial stays null, so load and show calls do nothing and
        // showInter returns false.
        if (TopOnValidAdId.topOnValidAdId.isValidAdUnitId(unitId)) {
            atInterstitial = new ATInterstitial(mActivity, unitId);
            atInterstitial.setAdListener(interstitialListener);
        } else {
            LogUtils.W("Check Manifest Interstitial Id.");
        }
    }

    public void loadInterstitial(){
        if (atInterstitial != null){
            atInterstitial.load();
        }
    }

    public boolean showInter(){
        // Readiness comes from the SDK's isAdReady, not from interIsLoaded. When no ad is ready, a
        // load is started and false is returned so the caller can fall back at once.
        if (atInterstitial != null && atInterstitial.isAdReady()){
            atInterstitial.show(mActivity);
            return true;
        }else {
            loadInterstitial();
            return false;
        }
    }
    private int retryLoad = 1;
    // Retries with a linearly growing delay; after 10 attempts the counter is reset and retrying stops
    private void retryLoad(){
        if (retryLoad > 10){
            retryLoad = 1;
            return;
        }
        // The delay is the retry count times 10 s: 10000 ms, then 20000 ms, up to 100000 ms. An
        // eleventh consecutive failure resets the count and schedules nothing.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TopOnInterstitialAd.this.loadInterstitial();
            }
        }, retryLoad * 10000);
        retryLoad += 1;
    }

    private ATInterstitialListener interstitialListener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            LogUtils.D("TopOn Interstitial OnInterstitialAdLoaded.");
            interIsLoaded = true;
            // A successful load restarts the backoff at 10 s.
            retryLoad = 1;
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            LogUtils.E("TopOn Interstitial OnInterstitialAdLoadFail." + adError.printStackTrace());
            interIsLoaded = false;
            retryLoad();
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Interstitial OnInterstitialAdClicked."+atAdInfo.toString());
            WJUtils.sendMessageToCppOnlyUnity(122, "2");
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Interstitial OnInterstitialAdShow."+atAdInfo.toString());
            WJUtils.sendMessageToCppOnlyUnity(119, "2");
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Interstitial OnInterstitialAdClose."+atAdInfo.toString());
            WJUtils.sendMessageToCppOnlyUnity(120, "2");
            // The exposure is recorded under the "interstitial" key before the flags are cleared
            // and the next ad is loaded, so a fresh ad is being prepared for the following show.
            AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            interIsLoaded = false;
            interIsPlay = false;
            loadInterstitial();
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Interstitial OnInterstitialAdVideoStart."+atAdInfo.toString());
            interIsPlay = true;
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            // A video error clears the playing flag just as a close does.
            interIsPlay = false;
        }
    };
}
