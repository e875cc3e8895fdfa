/*
 * Drives a TopOn ATRewardVideoAd. onCreate builds it for a valid unit id with the listener
 * attached, loadRewardVideo requests an ad and showRewardVideo plays it. The rewardVideoIsLoaded
 * flag is set by a successful load and cleared on play start, play failure, load failure and
 * close. Failed loads schedule delayed reloads on retryHandler, and each close starts a fresh
 * load. Play start, reward and close are reported to the native side through WJUtils.
 */
package com.fenvabex.libtoponad.ads;

import android.app.Activity;
import android.os.Handler;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class TopOnRewardVideoAd {
    public boolean isRewardVideoIsLoaded() {
        return rewardVideoIsLoaded;
    }

    private boolean rewardVideoIsLoaded;

    private Activity mActivity;
    private Handler retryHandler;
    private ATRewardVideoAd atRewardVideoAd;

    public TopOnRewardVideoAd(Activity activity){
        mActivity = activity;
        retryHandler = new Handler();
    }

    public void onCreate(String unitId){
        if (TopOnValidAdId.topOnValidAdId.isValidAdUnitId(unitId)) {
            atRewardVideoAd = new ATRewardVideoAd(mActivity, unitId);
            atRewardVideoAd.setAdListener(rewardVideoListener);
        } else {
            LogUtils.W("Check Manifest Reward Video Id.");
        }
    }

    public void loadRewardVideo(){
        if (atRewardVideoAd != null){
            atRewardVideoAd.load();
        }
    }

    public boolean showRewardVideo(){
        // Unlike the interstitial, readiness here is the local flag, which is cleared at play
        // start. A second call during playback therefore returns false and starts a load.
        if (atRewardVideoAd != null && rewardVideoIsLoaded){
            atRewardVideoAd.show(mActivity);
            return true;
        } else {
            loadRewardVideo();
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
        // The delay is the retry count times 10 s, so it grows from 10000 ms to 100000 ms over ten
        // consecutive failures. An eleventh failure resets the count and stops retrying.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TopOnRewardVideoAd.this.loadRewardVideo();
            }
        }, retryLoad * 10000);
        retryLoad += 1;
    }

    private ATRewardVideoListener rewardVideoListener = new ATRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            LogUtils.D("TopOn Reward Video OnRewardedVideoAdLoaded.");
            rewardVideoIsLoaded = true;
            // A successful load restarts the backoff at 10 s.
            retryLoad = 1;
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            LogUtils.D("TopOn Reward Video OnRewardedVideoAdFailed." + adError.printStackTrace());
            rewardVideoIsLoaded = false;
            retryLoad();
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Reward Video OnRewardedVideoAdPlayStart."+atAdInfo.toString());
            // Play start, reward and close send 54, 53 and 55 with "3" through sendMessageToCpp,
            // not through the Unity-only call used by the other two formats.
            WJUtils.sendMessageToCpp(54, "3");
            rewardVideoIsLoaded = false;
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            rewardVideoIsLoaded = false;
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Reward Video OnRewardedVideoAdClosed."+atAdInfo.toString());
            WJUtils.sendMessageToCpp(55, "3");
            rewardVideoIsLoaded = false;
            // Reloading after close lets the next showRewardVideo succeed once
            // onRewardedVideoAdLoaded sets the flag again.
            loadRewardVideo();
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Reward Video OnReward."+atAdInfo.toString());
            // The reward is reported on its own, apart from the close message sent in
            // onRewardedVideoAdClosed.
            WJUtils.sendMessageToCpp(53, "3");
        }
    };
}
