/*
 * Plain stand-in for the Chartboost ad SDK (an ad service, not rebuilt here). It answers through
 * the app's delegate on the main looper as the service would: a cache fills when asked, a shown
 * interstitial stays until the back key closes it, a rewarded video displays, plays for
 * VIDEO_MILLIS, completes with REWARD and closes (the back key closes it early, unrewarded).
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public static final long VIDEO_MILLIS = 3000;
    public static final int REWARD = 10;
    private static final String TAG = "Chartboost(stand-in)";

    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    private static ChartboostDelegate delegate = new ChartboostDelegate() {};
    private static Handler handler;
    private static String showingInterstitial;
    private static String showingVideo;

    /**
     * The signature is ignored and nothing is checked, whereas the real SDK starts its session
     * with both id and signature.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "start " + appId);
        handler = new Handler(Looper.getMainLooper());
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * These lifecycle calls do nothing here, while the real SDK hooks into the activity's
     * lifecycle.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    /**
     * The cache fills on the next main-looper turn with no network request, whereas the real SDK
     * downloads the ad and can fail to load it.
     */
    public static void cacheInterstitial(final String location) {
        handler.post(new Runnable() {
            public void run() {
                if (delegate.shouldRequestInterstitial(location) && interstitials.add(location)) {
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (interstitials.contains(location) && delegate.shouldDisplayInterstitial(location)) {
            interstitials.remove(location);
            showingInterstitial = location;
            handler.post(new Runnable() {
                public void run() {
                    delegate.didDisplayInterstitial(location);
                }
            });
        }
    }

    public static void cacheRewardedVideo(final String location) {
        handler.post(new Runnable() {
            public void run() {
                if (rewardedVideos.add(location)) {
                    delegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (rewardedVideos.contains(location) && delegate.shouldDisplayRewardedVideo(location)) {
            rewardedVideos.remove(location);
            showingVideo = location;
            handler.post(new Runnable() {
                public void run() {
                    delegate.didDisplayRewardedVideo(location);
                }
            });
            handler.postDelayed(videoEnded, VIDEO_MILLIS);
        }
    }

    private static final Runnable videoEnded = new Runnable() {
        public void run() {
            // The reward is always REWARD, whereas the real SDK reports the amount set for the
            // location.
            delegate.didCompleteRewardedVideo(showingVideo, REWARD);
            closeVideo();
        }
    };

    private static void closeVideo() {
        String location = showingVideo;
        showingVideo = null;
        delegate.didDismissRewardedVideo(location);
        delegate.didCloseRewardedVideo(location);
    }

    /** Closes a showing ad, as the back key does; true when there was one. */
    public static boolean onBackPressed() {
        if (showingVideo != null) {
            handler.removeCallbacks(videoEnded);
            closeVideo();
            return true;
        }
        if (showingInterstitial != null) {
            String location = showingInterstitial;
            showingInterstitial = null;
            delegate.didDismissInterstitial(location);
            delegate.didCloseInterstitial(location);
            return true;
        }
        return false;
    }
}
