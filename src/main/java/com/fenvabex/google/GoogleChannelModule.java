/*
 * Connects the native game layer to ads, billing and device ids on the Android side. The game
 * sends numbered messages into onReceiveCppMessage and onReceiveCppMessageAndReturn, and these
 * dispatch to the banner, interstitial, rewarded video, billing and id helpers.
 * onApplicationCreate starts the ad SDK, then onActivityCreate builds the ad objects, the promo
 * interstitial and the billing manager, so any message that touches them relies on that call
 * having run first. Interstitial requests pass a 45-second cooldown, then a one-in-four chance of
 * the cross-promotion ad before falling back to the mediated one. Shared flags let the banner, the
 * more-game button and the promo ad take turns on screen.
 */
package com.fenvabex.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.anythink.core.api.ATSDK;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.fenvabex.google.billing.BillingManager;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteInterstitialAd;
import com.fenvabex.libtoponad.ads.TopOnBannerAd;
import com.fenvabex.libtoponad.ads.TopOnIds;
import com.fenvabex.libtoponad.ads.TopOnInterstitialAd;
import com.fenvabex.libtoponad.ads.TopOnRewardVideoAd;
import com.fenvabex.libtoponad.ads.TopOnValidAdId;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.modules.MoreGameModule;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.AdsUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ToastUtils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJUtils;

public class GoogleChannelModule implements IModule {

    /**
     * Minimum gap in milliseconds between interstitial exposures, checked in showInterstitial;
     * 45000 ms is 45 seconds.
     */
    private static final long INTERSTITIAL_INTERVAL = 45000;
    private Activity mActivity;
    /**
     * Written by the background task in fetchAdvertisingId and read on the message thread, hence
     * volatile so the reader sees the value once it is written.
     */
    private volatile String mAdvertisingId;
    private BillingManager mBillingManager;
    private PromoteInterstitialAd promoteInterstitialAd;
    private MoreGameModule moreGameModule;
    private Random mRandom;
    /**
     * True while the promo interstitial is on screen; showBanner refuses to show while it is set,
     * and the listener clears it on close or click.
     */
    private boolean promoteIsShown;

    //广告
    private TopOnBannerAd topOnBannerAd;
    private TopOnInterstitialAd topOnInterstitialAd;
    private TopOnRewardVideoAd topOnRewardVideoAd;
    /**
     * Remembers whether the game last asked for the banner, so the promo close callback can
     * restore it; hideBanner, by contrast, tracks the current state.
     */
    private boolean needShowBanner;
    /**
     * Layout data from the latest show request, reused when showBanner is called again from the
     * promo close callback.
     */
    private String showBannerParams;
    private boolean hideBanner;
    /**
     * Divisor for the roll in isShowPromoInter; 4 gives a one-in-four chance.
     */
    private static final int CROSS_PROMOTION_FILTER = 4;

    private static final int _ACTION_RETSTR_GP_OWNED_ENTITLEMENT = 149;

    public GoogleChannelModule() {
        mRandom = new Random();
        LogUtils.D("Welcome To GoogleChannelModule");
    }

    @Override
    public void onApplicationCreate() {
        final Context context = ModuleProvider.get().getApplication().getApplicationContext();
        // Both the app id and the key must pass validation; if either fails, the SDK is not
        // initialised and only a warning is logged.
        if (!TopOnValidAdId.topOnValidAdId.isValidAdUnitId(TopOnIds.APP_ID) || !TopOnValidAdId.topOnValidAdId.isValidAdUnitId(TopOnIds.APP_KEY)) {
            LogUtils.W("Check Manifest App Id Or App Key.");
            return;
        }
        ATSDK.init(context, TopOnIds.APP_ID, TopOnIds.APP_KEY);
        ATSDK.integrationChecking(context);
        ATSDK.setNetworkLogDebug(false);

    }

    @Override
    public void onActivityCreate() {
        // mActivity must be set before the init calls below, because every ad object and the
        // billing manager are built with it; moreGameModule must also be set before the promo
        // listener can fire.
        mActivity = ModuleProvider.get().getActivity();

        moreGameModule = ModuleProvider.get().getGameModule(MoreGameModule.class);
        ModuleProvider.get().getGameModule(MainModule.class).setUseCustomExitWindow(false);
        //初始化广告ID
        initAdUnitId();
        //初始化推广插屏
        initPromoInter();
        //初始化Google Bill
        initBillingManager();
        fetchAdvertisingId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityDestroy() {
        // The billing manager is only created in onActivityCreate, so it can still be null here.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onReceiveCppMessage(int messageId, String data) {
        // The hide requests clear needShowBanner so that a later promo close does not bring the
        // banner back; the show request stores its data before calling showBanner so that the data
        // can be passed on.
        if (messageId == 31 ||
                messageId == 135) {
            LogUtils.D("WJUtils Show Chart Boost.");
            int action = getTriggerCompatible(data);
            showInterstitial(action);
        } else if (messageId == 51) {
            showRewardedAd();
        } else if (messageId == 13) {
            needShowBanner = false;
            hideBanner();
        } else if (messageId == 12) {
            needShowBanner = true;
            showBannerParams = data;
            showBanner();
        } else if (messageId == 35) {
            needShowBanner = false;
            hideBanner();
        } else if (messageId == 2000) {
            LogUtils.D("AdUtils Show Chart Boost.");
            // Here data must be a decimal integer; Integer.parseInt throws NumberFormatException
            // otherwise.
            showInterstitial(Integer.parseInt(data));
        } else if (messageId == 143) {
            LogUtils.D("Replacement Interstitial." + data);
        } else if (messageId == 128) {
            if (mBillingManager != null) mBillingManager.checkSubscriptionStatus();
        } else if (messageId == 11) {
            if (mBillingManager != null) mBillingManager.initiatePurchaseFlow(data);
        }
    }

    /**
     * Maps the string trigger code to the action passed to showInterstitial in two steps: "1"
     * becomes 0 and stays 0, "2" becomes 1 then 2, and "3" becomes 2 then 5. Empty, null or any
     * other string yields -1.
     */
    private int getTriggerCompatible(String parameters) {
        int triggerId = -1;
        if (TextUtils.isEmpty(parameters)) {
            return triggerId;
        }
        // translate the string trigger code into a numeric trigger id
        switch (parameters) {
            case "1":
                triggerId = 0;
                break;
            case "2":
                triggerId = 1;
                break;
            case "3":
                triggerId = 2;
                break;
        }
        // In this second mapping the -1 default matches no case and is returned unchanged.
        switch (triggerId) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 5;
        }
        return triggerId;
    }

    @Override
    public String onReceiveCppMessageAndReturn(int messageId, String data) {
        // Unknown ids return null, while known ids with no value yet return an empty string;
        // readiness queries answer "1" or "0", and banner visibility queries answer "Y" or "N".
        if (messageId == 105) {
            return mAdvertisingId != null ? mAdvertisingId : "";
        } else if (messageId == 112) {
            return (OpenUDID_manager.getOpenUDID() != null) ? OpenUDID_manager.getOpenUDID() : "";
        } else if (messageId == 118) {
            return !isInterstitialReady() ? "0" : "1";
        } else if (messageId == 52) {
            return !isRewardedAdReady() ? "0" : "1";
        } else if (messageId == 102) {
            return getBannerSize();
        } else if (messageId == 36 ||
                messageId == 57) {
            return bannerIsShown() ? "Y" : "N";
        } else if (messageId == 136) {
            return "N";
        } else if (messageId == _ACTION_RETSTR_GP_OWNED_ENTITLEMENT) {
            return mBillingManager != null ? mBillingManager.getOwnedEntitlements() : "";
        }
        return null;
    }

    /**
     * 获取Google广告id
     */
    public void fetchAdvertisingId() {
        // A fresh single-thread executor runs the lookup off the calling thread; calling shutdown
        // right after lets the queued task finish and the thread then end.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdvertisingId = DeviceUtils.getDeviceIdByGooglePlay(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This sits in finally so the fallback also runs when the lookup throws: if no
                    // id was obtained and an OpenUDID exists, that is used instead. Until the task
                    // finishes, query 105 returns "".
                    if (TextUtils.isEmpty(mAdvertisingId) && OpenUDID_manager.getOpenUDID() != null) {
                        mAdvertisingId = OpenUDID_manager.getOpenUDID();
                    }
                }
            }
        });
        service.shutdown();
    }

    /**
     * 初始化Google Bill
     */
    private void initBillingManager() {
        // The guard keeps a single billing manager if onActivityCreate runs again.
        if (null == mBillingManager) {
            mBillingManager = new BillingManager(mActivity);
        }
    }

    /**
     * 初始化广告单元
     */
    private void initAdUnitId() {
        String appId = TopOnIds.APP_ID;
        String appKey = TopOnIds.APP_KEY;
        String banId = TopOnIds.GEN_BANNER;
        String interId = TopOnIds.GEN_INTER;
        String videoId = TopOnIds.REWARD_VIDEO;

        LogUtils.D("TopOn App ID : " + appId);
        LogUtils.D("TopOn AppKey ID : " + appKey);
        LogUtils.D("TopOn Banner ID : " + banId);
        LogUtils.D("TopOn Interstitial ID : " + interId);
        LogUtils.D("TopOn Rewarded Video ID : " + videoId);

        //初始化横幅
        topOnBannerAd = new TopOnBannerAd(mActivity, AdsUtils.getSDKViewFrame());
        topOnBannerAd.onCreate(banId);
        topOnBannerAd.loadBanner();
        //初始化插屏
        topOnInterstitialAd = new TopOnInterstitialAd(mActivity);
        topOnInterstitialAd.onCreate(interId);
        topOnInterstitialAd.loadInterstitial();
        //初始化激励视频
        topOnRewardVideoAd = new TopOnRewardVideoAd(mActivity);
        topOnRewardVideoAd.onCreate(videoId);
        topOnRewardVideoAd.loadRewardVideo();
    }

    private void startTestSuite() {
        //Google 测试版聚合套件
        //需要写入测试设备 ID
        MediationTestSuite.addTestDevice("FDC9654357FEA39CDD4E52796D7A9D50");
        MediationTestSuite.launch(mActivity);
    }

    /**
     * 初始化推广插屏
     */
    private void initPromoInter() {
        promoteInterstitialAd = new PromoteInterstitialAd(mActivity);
        promoteInterstitialAd.loadAd();
        promoteInterstitialAd.setClickClose(true);
        // The listener keeps promoteIsShown, the banner and the more-game button in step with the
        // promo ad, and reports shown, closed and clicked to the game with ids 119, 120 and 122.
        promoteInterstitialAd.setPromoteAdListener(new IPromoteAdListener() {
            @Override
            public void onShown() {
                promoteIsShown = true;
                hideBanner();
                moreGameModule.hideMoreGameButton();
                WJUtils.sendMessageToCppOnlyUnity(119, "2");
            }

            @Override
            public void onClose() {
                promoteIsShown = false;
                if (needShowBanner) {
                    showBanner();
                }
                if (moreGameModule.moreGameLastTimeIsVisible())
                    moreGameModule.showMoreGameButton();
                WJUtils.sendMessageToCppOnlyUnity(120, "2");
                // Closing the promo stamps the interstitial exposure time, which starts the
                // cooldown checked in showInterstitial.
                AdsEventRecord.get().recordAdLastExposureTime("interstitial");
            }

            @Override
            public void onClick() {
                // A click clears the flag but, unlike onClose, does not restore the banner or the
                // more-game button.
                promoteIsShown = false;
                WJUtils.sendMessageToCppOnlyUnity(122, "2");
            }
        });
    }

    /**
     * 插屏广告是否准备好
     *
     * @return boolean
     */
    private boolean isInterstitialReady() {
        return null != topOnInterstitialAd && topOnInterstitialAd.isInterIsLoaded();
    }

    /**
     * 展示插屏广告
     */
    private void showInterstitial(final int action) {
        // Example: if the last exposure was 30000 ms ago, the request is blocked; at 45000 ms or
        // more it passes. A zero or negative interval, such as one from a stored time ahead of the
        // clock, is not blocked.
        final long intervalTime = System.currentTimeMillis() - AdsEventRecord.get().getAdLastExposureTime("interstitial");
        if (intervalTime > 0 && intervalTime < INTERSTITIAL_INTERVAL) {
            LogUtils.W("Inter Is Not Cd Finish");
            return;
        }
        //先展示推广广告
        if (showPromoteInterstitial(action)){
            return;
        }
        //展示聚合插屏广告
        showMonetizeInterstitial(action);
    }

    /**
     * 展示聚合插屏广告
     *
     * @param action
     */
    private void showMonetizeInterstitial(int action) {
        //展示聚合插屏
        if (topOnInterstitialAd.isInterIsPlay()) {
            LogUtils.W("Inter Is Shown,Not Show Continue");
            return;
        }
        // This line is reached only when no interstitial is playing, so a second show request
        // during playback is ignored.
        LogUtils.D("Inter Is Show");
        topOnInterstitialAd.showInter();
    }

    /**
     * 是否展示推广插屏
     * @return boolean
     */
    private boolean showPromoteInterstitial(int trigger) {
        // If the roll wins but the promo is not loaded, a reload starts and false is returned.
        // This request then falls through to the mediated ad, and a later roll may find the promo
        // ready.
        if (isShowPromoInter()) {
            //判断推广插屏是否准备完成
            if (promoteInterstitialAd.isLoaded()) {
                LogUtils.D("Show Promo Ad");
                promoteInterstitialAd.show();
                return true;
            } else {
                //推广广告未加载成功，重新加载
                promoteInterstitialAd.loadAd();
            }
        }
        LogUtils.W("Not Show Promo Inter Time");
        return false;
    }

    private boolean isShowPromoInter() {
        // nextInt(400) gives 0 to 399, and exactly 100 of those values are multiples of 4, so the
        // chance is 1 in 4.
        return (mRandom.nextInt(CROSS_PROMOTION_FILTER * 100) % CROSS_PROMOTION_FILTER) == 0;
    }

    /**
     * 激励广告是否准备好
     *
     * @return boolean
     */
    private boolean isRewardedAdReady() {
        return null != topOnRewardVideoAd && topOnRewardVideoAd.isRewardVideoIsLoaded();
    }

    /**
     * 展示激励广告
     */
    private void showRewardedAd() {
        // When no video is loaded, the user sees a toast and this method sends no message to the
        // game.
        if (topOnRewardVideoAd.isRewardVideoIsLoaded()) {
            topOnRewardVideoAd.showRewardVideo();
        } else {
            ToastUtils.show("暂无广告，请稍后再试.");
        }
    }

    //------------------------横幅广告---------------------------

    /**
     * 展示横幅广告
     */
    protected void showBanner() {
        // The flag is cleared first, so a request blocked by the promo still leaves the banner
        // marked as not hidden; the banner itself appears only once it is loaded.
        hideBanner = false;

        //判断推广广告是否展示
        if (promoteIsShown) {
            LogUtils.W("Promote Is Shown,Not Show Banner");
            return;
        }

        if (topOnBannerAd.isBanIsLoaded()) {
            topOnBannerAd.showBanner(showBannerParams);
            // The more-game button is hidden whenever the banner goes up; hideBanner restores it
            // if it was last visible.
            moreGameModule.hideMoreGameButton();
        }
    }

    /**
     * 隐藏横幅广告
     */
    protected void hideBanner() {
        hideBanner = true;
        topOnBannerAd.hideBanner();
        if (moreGameModule.moreGameLastTimeIsVisible()) {
            moreGameModule.showMoreGameButton();
        }
    }

    /**
     * 横幅广告是否展示
     *
     * @return boolean
     */
    protected boolean bannerIsShown() {
        // A set hideBanner flag alone gives a "not shown" answer; otherwise the ad object's own
        // state decides.
        return !hideBanner && null != topOnBannerAd && topOnBannerAd.banIsShown();
    }

    /**
     * 获取横幅广告尺寸
     *
     * @return String
     */
    protected String getBannerSize() {
        // Returns a width of 0 and a height of 50dp in pixels, so if dip2px returns 150 the string
        // is "{0,150}".
        return "{0," + ConvertUtils.dip2px(50) + "}";
    }
}
