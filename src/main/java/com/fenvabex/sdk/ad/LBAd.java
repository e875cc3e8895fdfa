/*
 * Runs an interstitial ad client as a lazily created singleton: after initSDK it takes ad data
 * from LBAdDataCenter, picks a campaign whose display frequency has elapsed (or will elapse
 * soonest), prefetches its image, and showInterstitial later shows that prefetched campaign in a
 * dialog. A Handler created on the initSDK thread runs delayed re-caching and a 30-second refresh
 * timer that onResume starts and onPause stops, so the host activity must forward those lifecycle
 * calls. Per-campaign last-show times and per-image show counts in shared preferences steer both
 * campaign choice and image rotation. Shows and clicks are reported with fire-and-forget requests,
 * and a click on an APK campaign goes through a bound download service whose pending callbacks are
 * queued until it connects.
 */
package com.fenvabex.sdk.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.cache.DiskCacheStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LBAd {

    public enum Platform {
        GooglePlay,
        Amazon
    }

    /**
     * Sent as the version parameter in every server URL built by buildServerUrlCommonParams.
     */
    private static final int AD_SDK_VERSION = 1;
    /**
     * 30 seconds, used twice: the minimum pause after which onResume refetches ad data, and the
     * period of onRefreshCacheTimer.
     */
    private static final long REFRESH_CACHE_TIME = 30000;
    /**
     * Delay before caching is retried after an image prefetch fails.
     */
    private static final long FAIL_RETRY_TIME = 10000;

    private static final String SERVER_URL_GETJSON = "https://ad.adserver.example/adinfo";
    private static final String SERVER_URL_CLICK = "https://ad.adserver.example/adclick";
    private static final String SERVER_URL_SHOW = "https://ad.adserver.example/adshow";

    /**
     * Makes initSDK run once per instance; release does not reset it, so a fresh state comes only
     * from releaseInstance followed by getInstance.
     */
    private boolean isInited = false;
    private Platform platform;
    private String appId;
    private LBAdData adData;
    /**
     * Wall-clock milliseconds at the last onPause; it stays 0 until the first pause.
     */
    private long pausedTime;
    private Activity activity;
    private Handler handler;
    /**
     * True while an image prefetch is in flight; it blocks further cacheNextInterstitial runs
     * until one of the cache callbacks clears it.
     */
    private boolean isCaching;
    private String channel;

    private static LBAd instance = null;

    public static LBAd getInstance() {
        if (null == instance) {
            instance = new LBAd();
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Releases resources first, then drops the reference so the next getInstance returns a new,
     * uninitialised object.
     */
    public static void releaseInstance() {
        if (null != instance) {
            instance.release();
            instance = null;
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so every delayed task later
     * runs on that thread. The update callback is registered before getCurrentData so no later
     * update is missed, and the first cacheNextInterstitial(true) only uses images already in
     * NoHttp's disk cache, so startup fetches no image.
     */
    public void initSDK(Activity activity, String appId, Platform platform, String channel) {
        if (!isInited) {
            isInited = true;
            handler = new Handler();
            this.activity = activity;
            this.appId = appId;
            this.platform = platform;
            this.channel = channel;
            Utils.LogDebug("lbad init.");
            NoHttp.init(activity.getApplication());
            LBAdApkInstaller.refreshPackageList(activity);
            LBAdDataCenter.getInstance().addUpdateCallback(onUpdateDataCallback);
            adData = LBAdDataCenter.getInstance().getCurrentData();
            cacheNextInterstitial(true);
            stopDownloadServiceForce();
        }
    }

    public void setDebugLog(boolean debug) {
        Utils.setLogDebugEnabled(debug);
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    /**
     * Stops the refresh timer, pending data requests, the data callback and the download service;
     * isInited and cachedInterstitial are left as they are.
     */
    private void release() {
        if (!isInited) {
            return;
        }
        Utils.LogDebug("lbad release.");
        handler.removeCallbacks(onRefreshCacheTimer);
        LBAdDataCenter.getInstance().cancelAllRequest();
        LBAdDataCenter.getInstance().removeUpdateCallback(onUpdateDataCallback);
        stopDownloadServiceForce();
    }

    /**
     * The wait time is recomputed from shared preferences on each call, so a campaign cached ahead
     * of time becomes showable here once its frequency window runs out, with no re-caching.
     */
    public boolean hasInterstitial() {
        return isInited && cachedInterstitial != null && getShowInterstitialWaitTime(cachedInterstitial) <= 0;
    }

    /**
     * Returning true means only that the bitmap request was started; the dialog opens later in
     * onInterstitialGetImageCallback. The image is picked again by the rotation rule, which gives
     * the cached one as long as the show counts have not changed since caching.
     */
    public boolean showInterstitial() {
        boolean success = false;
        if (isInited && hasInterstitial()) {
            final LBAdData.InterstitialCampaignInfo.ImageInfo imageInfo = getShowInterstitialImageInfo(cachedInterstitial);
            if (imageInfo != null && imageInfo.getImageByOrientation(activity) != null) {
                imageInfo.getImageByOrientation(activity).getBitmap(onInterstitialGetImageCallback, cachedInterstitial);
                success = true;
            } else {
                Utils.LogError("lbad show, can't get interstitial image object.");
            }
        } else {
            Utils.LogDebug("lbad no interstitial to show.");
        }
        return success;
    }

    /**
     * All methods are empty defaults, so a listener overrides only the events it needs.
     */
    public class AdEventListener {
        public void onInterstitialShown() {}
        public void onInterstitialClick() {}
        public void onInterstitialClose() {}
    }

    /**
     * Stops the timer and shuts the download service down unless it still has a download running.
     */
    public void onPause() {
        if (isInited) {
            pausedTime = System.currentTimeMillis();
            stopDownloadServiceIfNoTask();
            handler.removeCallbacks(onRefreshCacheTimer);
        }
    }

    public void onResume() {
        if (isInited) {
            // Example: never paused, so pausedTime is 0 and the elapsed time is huge, so data is
            // refetched; paused 45000 ms, 45000 >= 30000, so refetch; paused 10000 ms, so the
            // current data is only re-cached.
            if (adData == null || System.currentTimeMillis() - pausedTime >= REFRESH_CACHE_TIME) {
                updateDataFromServer();
            } else {
                cacheNextInterstitial();
            }
            // Removing before posting keeps repeated onResume calls from stacking several timers.
            handler.removeCallbacks(onRefreshCacheTimer);
            handler.postDelayed(onRefreshCacheTimer, REFRESH_CACHE_TIME);
        }
    }

    /**
     * firstrun defaults to 1, so only the first request sends firstrun=1; the 0 is written as soon
     * as the request is queued, whatever its outcome.
     */
    private void updateDataFromServer() {
        final StringBuilder url = buildServerUrlCommonParams(SERVER_URL_GETJSON);
        url.append("&firstrun=").append(Utils.readSharedPreferencesInt(activity, "firstrun", 1));
        LBAdDataCenter.getInstance().updateAdData(url.toString());
        Utils.writeSharedPreferencesInt(activity, "firstrun", 0);
    }

    /**
     * Needs initSDK to have set platform, appId and activity. Starts the query with '?' or '&'
     * depending on whether the URL already has one, e.g. ".../adinfo" becomes
     * ".../adinfo?platform=GooglePlay&devicetype=...". Only spaces in the device model are
     * encoded; every other value is appended as is.
     */
    private StringBuilder buildServerUrlCommonParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        if (sb.indexOf("?") != -1) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb.append("platform=").append(platform.toString());
        sb.append("&devicetype=").append(Utils.getDeviceModel().replaceAll(" ", "%20"));
        sb.append("&appid=").append(appId);
        sb.append("&udid=").append(Utils.getUDID(activity));
        sb.append("&lang=").append(Locale.getDefault().getLanguage());
        sb.append("&channel=").append(channel);
        sb.append("&orientation=").append((Utils.isLandscape(activity) ? "landscape" : "portrait"));
        Point screenSize = Utils.getScreenSize(activity);
        sb.append("&resolution=").append(screenSize.x).append('x').append(screenSize.y);
        sb.append("&os=").append(Utils.getOSVersion());
        sb.append("&version=").append(AD_SDK_VERSION);
        sb.append("&mnc=").append(Utils.getMNC(activity));
        return sb;
    }

    /**
     * The 50 ms post lets the current callback return before caching re-runs on the handler
     * thread.
     */
    private void delayCacheNextInterstitial() {
        delayCacheNextInterstitial(50);
    }

    private void delayCacheNextInterstitial(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cacheNextInterstitial();
            }
        }, delay);
    }

    private boolean cacheNextInterstitial() {
        return cacheNextInterstitial(false);
    }

    /**
     * Candidates are campaigns whose app is not installed and whose APK is not downloading; the
     * download check is made only while the service is bound. The first ready campaign in list
     * order sets the priority, then the most overdue campaign of that same priority wins. Example:
     * A (priority 2, wait -5000), B (priority 2, wait -20000), C (priority 1, wait -90000) gives
     * B, and C is ignored. With none ready, the soonest-ready campaign is prefetched early.
     * Returns true only when a prefetch was started.
     */
    private boolean cacheNextInterstitial(boolean localCacheOnly) {
        if (adData != null && !isCaching) {
            List<LBAdData.InterstitialCampaignInfo> capList = new ArrayList<>();
            for (LBAdData.InterstitialCampaignInfo capInfo : adData.getInterstitialCampaignList()) {
                if (!LBAdApkInstaller.isAppInstalled(capInfo.getPackageName()) && (!apkDownloadServiceConnected || apkServiceBinder == null || apkServiceBinder.getApkStatus(capInfo.getAppId(), capInfo.getAppUrl(),capInfo.getPackageName(), capInfo.getAppIdChannel()) != LBAdApkDownloadService.ApkStatus.Downloading)) {
                    // Stores the wait time on the campaign object so both selection passes below
                    // compare the same snapshot.
                    capInfo.setWaitTime(getShowInterstitialWaitTime(capInfo));
                    capList.add(capInfo);
                }
            }
            LBAdData.InterstitialCampaignInfo cacheCapInfo = null;
            for (LBAdData.InterstitialCampaignInfo capInfo : capList) {
                if (capInfo.getWaitTime() <= 0) {
                    cacheCapInfo = capInfo;
                    break;
                }
            }
            if (cacheCapInfo == null) {
                // upper bound: campaigns waiting longer than this are not picked
                long wt = 1471228928L;
                for (LBAdData.InterstitialCampaignInfo capInfo : capList) {
                    if (capInfo.getWaitTime() < wt) {
                        cacheCapInfo = capInfo;
                        wt = capInfo.getWaitTime();
                    }
                }
            } else {
                long wt = cacheCapInfo.getWaitTime();
                for (LBAdData.InterstitialCampaignInfo capInfo : capList) {
                    if (capInfo.getCampaignPriority() == cacheCapInfo.getCampaignPriority() && capInfo.getWaitTime() < wt) {
                        cacheCapInfo = capInfo;
                        wt = capInfo.getWaitTime();
                    }
                }
            }
            if (cacheCapInfo == null) {
                Utils.LogDebug("lbad no campaign or all apps have installed.");
                return false;
            }
            // Compared by reference, so the same campaign from a newly loaded data object counts
            // as a change and is cached again.
            if (cacheCapInfo == cachedInterstitial) {
                return false;
            }
            final LBAdData.InterstitialCampaignInfo.ImageInfo imgInfo = getShowInterstitialImageInfo(cacheCapInfo);
            if (imgInfo != null && imgInfo.getImageByOrientation(activity) != null) {
                LBAdData.InterstitialCampaignInfo.ImageInfo.Image img = imgInfo.getImageByOrientation(activity);
                if (localCacheOnly) {
                    // In local-only mode the prefetch goes on only if the image URL already has an
                    // entry in NoHttp's disk cache.
                    if (DiskCacheStore.INSTANCE.get(img.getImageUrl()) == null) {
                        Utils.LogDebug("lbad no local cache:" + cacheCapInfo.getCampaignId() + ", image:" + imgInfo.getImageId() + ", waittime:" + cacheCapInfo.getWaitTime());
                        return false;
                    }
                    Utils.LogDebug("lbad local cached:" + cacheCapInfo.getCampaignId() + ", image:" + imgInfo.getImageId() + ", waittime:" + cacheCapInfo.getWaitTime());
                } else {
                    Utils.LogDebug("lbad start cache:" + cacheCapInfo.getCampaignId() + ", image:" + imgInfo.getImageId() + ", waittime:" + cacheCapInfo.getWaitTime());
                }
                // Set before the request so that a callback delivered at once still leaves the
                // flag cleared.
                isCaching = true;
                img.getBitmap(onInterstitialCacheImageCallback, cacheCapInfo);
                return true;
            } else {
                Utils.LogError("lbad cache, can't get interstitial image object.");
            }
        }
        return false;
    }

    /**
     * waitTime = frequency - (now - lastShow). Example: frequency 600000 ms, last shown 200000 ms
     * ago, gives 400000, so not ready; never shown means lastShow 0, so the result is far below
     * zero and ready.
     */
    private long getShowInterstitialWaitTime(LBAdData.InterstitialCampaignInfo capInfo) {
        String strShowTime = "cmpstime" + capInfo.getCampaignId();
        long showTime = Utils.readSharedPreferencesLong(activity, strShowTime, 0);
        long elapseTime = System.currentTimeMillis() - showTime;
        long waitTime = capInfo.getCampaignFrequencyMillis() - elapseTime;
        return waitTime;
    }

    /**
     * Reloads each image's show count from shared preferences into the image objects, then picks
     * the image with the lowest (count + 1) / (total + 1) minus its target share. Example: X
     * target 0.7 with 6 shows, Y target 0.3 with 4 shows, total 10: X gives 7/11 - 0.7 ≈ -0.064
     * and Y gives 5/11 - 0.3 ≈ 0.155, so X is chosen. An empty image list returns null.
     */
    private LBAdData.InterstitialCampaignInfo.ImageInfo getShowInterstitialImageInfo(LBAdData.InterstitialCampaignInfo capInfo) {
        int allImageShowCount = 0;
        {
            for (LBAdData.InterstitialCampaignInfo.ImageInfo imgInfo : capInfo.getImageList()) {
                String strImgshowcount = "imgshowcount" + imgInfo.getImageId();
                int imgshowcount = Utils.readSharedPreferencesInt(activity, strImgshowcount, 0);
                imgInfo.setShowCount(imgshowcount);
                allImageShowCount += imgshowcount;
            }
        }
        // pick the image whose show share lags furthest behind its target percentage
        float minP = 999;
        LBAdData.InterstitialCampaignInfo.ImageInfo willShowImg = null;
        for (LBAdData.InterstitialCampaignInfo.ImageInfo imgInfo : capInfo.getImageList()) {
            float p = (float) (imgInfo.getShowCount() + 1) / (float) (allImageShowCount + 1);
            p -= imgInfo.getImageShowPercentageFloat();
            if (p < minP) {
                minP = p;
                willShowImg = imgInfo;
            }
        }
        return willShowImg;
    }

    /**
     * While unbound, the callback is queued and the service is started and bound; the queue is
     * flushed in onServiceConnected. Once bound, the callback runs at once with the current
     * binder.
     */
    private void startDownloadService(DownloadServiceStartedCallback callback, Object userObject) {
        if (!apkDownloadServiceConnected) {
            apkDownloadServiceStartedCallbackList.add(new DownloadServiceStartedCallbackInfo(callback, userObject));
            Intent intent = new Intent(activity, LBAdApkDownloadService.class);
            activity.startService(intent);
            activity.bindService(intent, apkDownloadServiceConnect, Context.BIND_AUTO_CREATE);
        } else {
            callback.onStarted(apkServiceBinder, userObject);
        }
    }

    /**
     * Shuts down only a bound service that has no download running.
     */
    private void stopDownloadServiceIfNoTask() {
        if (apkDownloadServiceConnected && !apkServiceBinder.haveDownloadingTask()) {
            stopDownloadServiceForce();
        }
    }

    /**
     * stopService runs even when nothing is bound, so a started but unbound service is stopped
     * too.
     */
    private void stopDownloadServiceForce() {
        if (apkDownloadServiceConnected) {
            apkServiceBinder.cancelAllDownload();
            activity.unbindService(apkDownloadServiceConnect);
            apkDownloadServiceConnected = false;
            apkServiceBinder = null;
        }
        activity.stopService(new Intent(activity, LBAdApkDownloadService.class));
    }

    /**
     * Each call starts its own thread; getResponseCode sends the request, the body is never read,
     * and a failure is only logged, with no retry.
     */
    private void httpRequestAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    Utils.LogDebug("lbad requestasync response code:" + urlConnection.getResponseCode());
                } catch (Exception e) {
                    Utils.LogError("lbad requestasync error:" + e.getMessage());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Campaign whose image was prefetched; set by the cache callback and cleared after a show or
     * when fetching the image for showing fails.
     */
    private LBAdData.InterstitialCampaignInfo cachedInterstitial;
    private AdEventListener adEventListener;
    /**
     * Server data always replaces the current data, while cached data is used only when nothing is
     * held yet; re-caching is posted rather than run inside the callback.
     */
    private LBAdDataCenter.UpdateDataCallback onUpdateDataCallback = new LBAdDataCenter.UpdateDataCallback() {
        @Override
        public void onCompleted(LBAdData data, boolean fromCache) {
            if (!fromCache || adData == null) {
                adData = data;
            }
            delayCacheNextInterstitial();
        }
    };
    private LBAdData.InterstitialCampaignInfo.ImageInfo.Image.Callback onInterstitialCacheImageCallback = new LBAdData.InterstitialCampaignInfo.ImageInfo.Image.Callback() {
        @Override
        public void onCompleted(LBAdData.InterstitialCampaignInfo.ImageInfo.Image image, Bitmap bitmap, boolean fromCache, Object userObject) {
            LBAdData.InterstitialCampaignInfo cmpInfo = (LBAdData.InterstitialCampaignInfo) userObject;
            // The image is looked up again only for the log line.
            LBAdData.InterstitialCampaignInfo.ImageInfo imgInfo = getShowInterstitialImageInfo(cmpInfo);
            Utils.LogDebug("lbad cache successful:" + cmpInfo.getCampaignId() + ", image:" + (imgInfo != null ? imgInfo.getImageId() : -1) + ", fromcache:" + fromCache);
            cachedInterstitial = cmpInfo;
            isCaching = false;
        }

        @Override
        public void onFailed(LBAdData.InterstitialCampaignInfo.ImageInfo.Image image, Object userObject) {
            LBAdData.InterstitialCampaignInfo cmpInfo = (LBAdData.InterstitialCampaignInfo) userObject;
            Utils.LogError("lbad cache failed:" + cmpInfo.getCampaignId());
            isCaching = false;
            // Clearing isCaching first lets the delayed retry start a new prefetch.
            delayCacheNextInterstitial(FAIL_RETRY_TIME);
        }
    };
    private LBAdData.InterstitialCampaignInfo.ImageInfo.Image.Callback onInterstitialGetImageCallback = new LBAdData.InterstitialCampaignInfo.ImageInfo.Image.Callback() {
        @Override
        public void onCompleted(LBAdData.InterstitialCampaignInfo.ImageInfo.Image image, Bitmap bitmap, boolean fromCache, Object userObject) {
            LBAdData.InterstitialCampaignInfo cmpInfo = (LBAdData.InterstitialCampaignInfo) userObject;
            LBAdInterstitialDialog.show(activity, bitmap, cmpInfo.getCampaignId(), onInterstitialCallback);
        }

        @Override
        public void onFailed(LBAdData.InterstitialCampaignInfo.ImageInfo.Image image, Object userObject) {
            LBAdData.InterstitialCampaignInfo cmpInfo = (LBAdData.InterstitialCampaignInfo) userObject;
            Utils.LogError("lbad show getimage failed:" + cmpInfo.getCampaignId());
            // Dropping the cached campaign makes hasInterstitial false until a new prefetch
            // succeeds.
            cachedInterstitial = null;
            delayCacheNextInterstitial();
        }
    };
    /**
     * Each event looks the campaign up by id in the current data, so an event for a campaign
     * absent from newly loaded data is ignored.
     */
    private LBAdInterstitialDialog.Callback onInterstitialCallback = new LBAdInterstitialDialog.Callback() {
        @Override
        public void onInterstitialShow(int campaignId) {
            LBAdData.InterstitialCampaignInfo cmpInfo = adData.findInterstitialCampaignById(campaignId);
            if (cmpInfo != null) {
                String strcmpstime = "cmpstime" + cmpInfo.getCampaignId();
                // Writing the show time restarts this campaign's frequency window. The image count
                // is raised for the image the rotation rule picks before the increment, which is
                // the shown image while the counts are unchanged.
                Utils.writeSharedPreferencesLong(activity, strcmpstime, System.currentTimeMillis());
                LBAdData.InterstitialCampaignInfo.ImageInfo showingImgInfo = getShowInterstitialImageInfo(cmpInfo);
                if (showingImgInfo != null) {
                    String strimgshowcount = "imgshowcount" + showingImgInfo.getImageId();
                    Utils.addSharedPreferencesInt(activity, strimgshowcount, 1);
                }
                Utils.LogDebug("lbad interstitial show:" + cmpInfo.getCampaignId() + ", image:" + (showingImgInfo != null ? showingImgInfo.getImageId() : -1));
                if (null != adEventListener) {
                    adEventListener.onInterstitialShown();
                }
                StringBuilder sb = buildServerUrlCommonParams(SERVER_URL_SHOW);
                sb.append("&campaignId=").append(cmpInfo.getCampaignId());
                httpRequestAsync(sb.toString());
                // Clearing the cache and re-caching makes the next campaign ready for the next
                // showInterstitial.
                cachedInterstitial = null;
                delayCacheNextInterstitial();
            }
        }

        @Override
        public void onInterstitialClick(int campaignId) {
            LBAdData.InterstitialCampaignInfo cmpInfo = adData.findInterstitialCampaignById(campaignId);
            if (cmpInfo != null) {
                Utils.LogDebug("lbad interstitial click:" + cmpInfo.getCampaignId());
                if (null != adEventListener) {
                    adEventListener.onInterstitialClick();
                }
                StringBuilder sb = buildServerUrlCommonParams(SERVER_URL_CLICK);
                sb.append("&campaignId=").append(cmpInfo.getCampaignId());
                httpRequestAsync(sb.toString());
                // Installed app: it is launched; APK URL: it goes through the download service;
                // any other URL: it is opened.
                if (!cmpInfo.isAppInstalled(activity)) {
                    if (cmpInfo.isUrlIsApk()) {
                        Utils.LogDebug("lbad download apk:" + cmpInfo.getAppUrl());
                        startDownloadService(onStartDownloadServiceCallback, cmpInfo);
                    } else {
                        Utils.LogDebug("lbad open url:" + cmpInfo.getAppUrl());
                        cmpInfo.openAppUrl(activity);
                    }
                } else {
                    Utils.LogDebug("lbad run app:" + cmpInfo.getPackageName());
                    cmpInfo.runApp(activity);
                }
            }
        }

        @Override
        public void onInterstitialClose(int campaignId) {
            LBAdData.InterstitialCampaignInfo cmpInfo = adData.findInterstitialCampaignById(campaignId);
            if (cmpInfo != null) {
                Utils.LogDebug("lbad interstitial close:" + cmpInfo.getCampaignId());
                if (null != adEventListener) {
                    adEventListener.onInterstitialClose();
                }
            }
        }
    };
    /**
     * Re-evaluates the choice only when something is cached, so a better campaign can replace it,
     * then re-posts itself every 30 seconds until onPause or release removes it.
     */
    private Runnable onRefreshCacheTimer = new Runnable() {
        @Override
        public void run() {
            if (cachedInterstitial != null) {
                boolean cacheChanged = cacheNextInterstitial();
                Utils.LogDebug("lbad check cached interstitial, changed=" + cacheChanged);
            }
            stopDownloadServiceIfNoTask();
            handler.postDelayed(onRefreshCacheTimer, REFRESH_CACHE_TIME);
        }
    };
    private interface DownloadServiceStartedCallback {
        void onStarted(LBAdApkDownloadService.DownloadBinder binder, Object userObject);
    }

    /**
     * True only between onServiceConnected and unbinding or disconnection; apkServiceBinder is
     * non-null exactly while it is true.
     */
    private boolean apkDownloadServiceConnected;

    private static class DownloadServiceStartedCallbackInfo {
        private DownloadServiceStartedCallback callback;
        private Object userObject;

        public DownloadServiceStartedCallbackInfo(DownloadServiceStartedCallback callback, Object userObject) {
            this.callback = callback;
            this.userObject = userObject;
        }
    }

    /**
     * Callbacks waiting for the service to connect; onServiceConnected runs them in order and then
     * clears the list.
     */
    private List<DownloadServiceStartedCallbackInfo> apkDownloadServiceStartedCallbackList = new ArrayList<>();
    protected LBAdApkDownloadService.DownloadBinder apkServiceBinder;

    /**
     * A completed APK is installed, one still downloading is left alone, and any other status
     * starts a new download.
     */
    private DownloadServiceStartedCallback onStartDownloadServiceCallback = new DownloadServiceStartedCallback() {
        @Override
        public void onStarted(LBAdApkDownloadService.DownloadBinder binder, Object userObject) {
            LBAdData.InterstitialCampaignInfo cmpInfo = (LBAdData.InterstitialCampaignInfo) userObject;

            LBAdApkDownloadService.ApkStatus apkStatus = binder.getApkStatus(cmpInfo.getAppId(), cmpInfo.getAppUrl(), cmpInfo.getPackageName(), cmpInfo.getAppIdChannel());
            if (apkStatus == LBAdApkDownloadService.ApkStatus.DownloadCompleted) {
                binder.installApk(cmpInfo.getAppId());
            } else if (apkStatus != LBAdApkDownloadService.ApkStatus.Downloading) {
                binder.startDownloadApk(cmpInfo.getAppId(), cmpInfo.getAppName());
            }
        }
    };

    /**
     * On connect, the binder is initialised with the activity before the queued callbacks run. On
     * disconnect, only the flag and binder are reset; queued callbacks stay for the next
     * connection.
     */
    private ServiceConnection apkDownloadServiceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Utils.LogDebug("lbad service connected.");
            apkDownloadServiceConnected = true;
            apkServiceBinder = (LBAdApkDownloadService.DownloadBinder) binder;
            apkServiceBinder.init(activity);
            for (DownloadServiceStartedCallbackInfo cb : apkDownloadServiceStartedCallbackList) {
                cb.callback.onStarted(apkServiceBinder, cb.userObject);
            }
            apkDownloadServiceStartedCallbackList.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.LogDebug("lbad service disconnect.");
            apkDownloadServiceConnected = false;
            apkServiceBinder = null;
        }
    };
}
