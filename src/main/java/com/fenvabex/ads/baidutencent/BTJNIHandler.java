/*
 * Wires the game's ad requests to a set of ad objects: a banner, a native interstitial, a native
 * interstitial used for rewards and a rewarded video. createAds builds and registers them from the
 * channel settings in adManager, and the show and query methods later read those same settings to
 * pick which ad to try. Every public entry point first checks adIsDisable, so when ads are off no
 * ad object is touched, including ones createAds skipped creating. The rewarded ads report start,
 * reward and close back to native code through WJUtils, while interShowCount, counted from native
 * interstitial starts, decides when a promo interstitial takes a turn.
 */
package com.fenvabex.ads.baidutencent;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.fenvabex.ads.gdt.GDTGenBanAd;
import com.fenvabex.ads.gdt.GDTIds;
import com.fenvabex.ads.gdt.GDTNatInterAd;
import com.fenvabex.ads.sigmob.SGMIds;
import com.fenvabex.ads.sigmob.SGMRewardedAd;
import com.fenvabex.fm.ads.common.Ads;
import com.fenvabex.fm.ads.jni.AbstractJNIHandler;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.utils.BuildConfigUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ToastUtils;

import wj.utils.WJUtils;

public class BTJNIHandler extends AbstractJNIHandler {

    /**
     * Milliseconds per hour; isRewardedAdsAvailable multiplies it by a count of hours.
     */
    private static final long ONE_HOUR = 1000 * 60 * 60;

    private GDTGenBanAd mSDKBanner;
    private GDTNatInterAd mNativeInter;
    private SGMRewardedAd videoRewarded;
    private GDTNatInterAd videoNatInt;

    /**
     * Native interstitial starts since the last promo turn; showInter compares it with the promo
     * interval and resets it to 0 on the promo turn.
     */
    private int interShowCount;

    /**
     * Default channel and SDK settings returned to the base class; priority strings are
     * '|'-separated origin names that the show methods try in order.
     */
    @Override
    protected AdParamInfo buildDefaultParam() {
        final AdParamInfo adParamInfo = new AdParamInfo();
        final AdParamInfo.ChannelManageInfo channelManageInfo = new AdParamInfo.ChannelManageInfo();
        channelManageInfo.setBanIfClickRefresh(true);
        channelManageInfo.setBanIfDisCloseButt(false);
        channelManageInfo.setBanOriginPriority("SDK");
        channelManageInfo.setBanRefreshInterval(30);
        channelManageInfo.setInterNatiInterval(0);
        channelManageInfo.setInterCloseCountdown(3);
        channelManageInfo.setInterOriginPriority("NATIVE");
        channelManageInfo.setInterDelayCloseCountdown(0);
        channelManageInfo.setInterInterDisInterval(6);
        channelManageInfo.setGetFreeEffectCountdown(0);
        channelManageInfo.setGetFreeInterCloseCountdown(5);
        channelManageInfo.setGetFreeOriginPriority("SDK|NATIVE");
        final AdParamInfo.SDKManageInfo sdkManageInfo = new AdParamInfo.SDKManageInfo();
        sdkManageInfo.setIfAdOpen(true);
        adParamInfo.setSdkManageInfo(sdkManageInfo);
        adParamInfo.setChannelManageInfo(channelManageInfo);
        return adParamInfo;
    }

    @Override
    protected void createAds(final Activity activity, final ViewGroup root) {
        if (adIsDisable())
            return;
        // These ads are built only when ads are enabled, so every later method must keep its
        // adIsDisable guard before using them.
        mSDKBanner = new GDTGenBanAd(activity, root);
        //设置APPID
        mSDKBanner.setAppId(GDTIds.APPID);
        //设置广告ID
        mSDKBanner.setPosId(GDTIds.GEN_BANNER);
        //设置关闭按钮是否可见
        mSDKBanner.setCloseButtonVisibility(adManager.getChannelManageInfo().isBanIfDisCloseButt());
        //设置刷新时间
        mSDKBanner.setDataRefreshInterval(adManager.getChannelManageInfo().getBanRefreshInterval());

        final Ads.AdEventListener interListener = new Ads.AdEventListener() {
            @Override
            public void onEvent(Ads ads, Event event) {
                if (event == Event.START) {
                    // Only START counts, so a requested interstitial that never starts does not
                    // move the promo turn closer.
                    interShowCount++;
                }
            }
        };

        mNativeInter = new GDTNatInterAd(activity, root);
        //设置APPID
        mNativeInter.setAppId(GDTIds.APPID);
        //设置广告ID
        mNativeInter.setPosId(GDTIds.NAT_INTER);
        //设置倒计时关闭时间
        mNativeInter.setCloseButtonCountDownTime(adManager.getChannelManageInfo().getInterCloseCountdown());
        //设置倒计时延迟时间
        mNativeInter.setCloseButtonDelayShowTime(adManager.getChannelManageInfo().getInterDelayCloseCountdown());
        // Applies the native interstitial interval from the channel settings (0 by default).
        mNativeInter.showCD(adManager.getChannelManageInfo().getInterNatiInterval());
        mNativeInter.addAdEventListener(interListener);

        // Shared by videoNatInt and videoRewarded, so native code gets the same code per event
        // whichever ad played it: 54 on start, 53 on reward, 55 on close.
        final Ads.AdEventListener rewardedListener = new Ads.AdEventListener() {
            @Override
            public void onEvent(final Ads ads, final Event event) {
                LogUtils.D("video event:" + event + "---->" + ads.platform() + "--|--" + ads.position() + "--|--" + ads.origin());
                switch (event) {
                    case START:
                        WJUtils.call_cpp_back(0, "3", 54);
                        break;
                    case REWARDED:
                        WJUtils.call_cpp_back(0, "3", 53);
                        break;
                    case CLOSE:
                        WJUtils.call_cpp_back(0, "3", 55);
                        break;
                }
            }
        };

        videoNatInt = new GDTNatInterAd(activity, root);
        videoNatInt.setAppId(GDTIds.APPID);
        videoNatInt.setPosId(GDTIds.REWARDED_NATIVE_INTER);
        videoNatInt.setCloseButtonCountDownTime(adManager.getChannelManageInfo().getGetFreeInterCloseCountdown());
        videoNatInt.setCloseButtonDelayShowTime(adManager.getChannelManageInfo().getGetFreeDelayCloseCountdown());
        videoNatInt.addAdEventListener(rewardedListener);

        videoRewarded = new SGMRewardedAd(activity);
        videoRewarded.setPosId(SGMIds.SIGMOD_REWARDED_ID);
        videoRewarded.addAdEventListener(rewardedListener);

        // Registering with the base handler lets it manage the ads, including their teardown
        // through onDestroy.
        add(mSDKBanner);
        add(mNativeInter);
        add(videoNatInt);
        add(videoRewarded);
    }

    @Override
    public void showInter() {
        if (adIsDisable())
            return;
        final String interPriority = adManager.getChannelManageInfo().getInterOriginPriority();
        if (TextUtils.isEmpty(interPriority)) {
            LogUtils.W("interPriority is null. ");
            return;
        }
        final int promoInterval = adManager.getChannelManageInfo().getInterInterDisInterval();
        // With the default interval 6, after five native interstitial starts (count 5, 5 + 1 == 6)
        // this call gives the turn to the promo; a value of 0 or less turns promos off.
        if (promoInterval > 0 && promoInterval == (interShowCount + 1)) {
            LogUtils.D("show promo ad");
            // The count resets even if the promo fails to show, in which case the native ads below
            // still get their try.
            interShowCount = 0;
            if (LBPromo.getInstance().showInterstitial()) {
                return;
            }
        }
        // The pipe is escaped because split takes a regex; a priority of just "|" splits into zero
        // parts, since trailing empty strings are dropped.
        final String[] splits = interPriority.split("\\|");
        if (splits.length == 0) {
            return;
        }
        // Tries each origin in the listed order and stops at the first ad that reports it was
        // shown.
        for (String next : splits) {
            switch (next) {
                case "NATIVE":
                    if (mNativeInter.show()) {
                        return;
                    }
                    break;
                case "API":
                    break;
            }
        }
    }

    @Override
    public void showBanner() {
        if (adIsDisable())
            return;
        String banPriority = adManager.getChannelManageInfo().getBanOriginPriority();
        if (TextUtils.isEmpty(banPriority)) {
            LogUtils.W("banPriority is null. ");
            return;
        }
        String[] splits = banPriority.split("\\|");
        if (splits.length == 0) {
            return;
        }
        // Tries the banner origins in order; only "SDK" maps to an ad, and the loop returns once
        // the banner shows.
        for (String next : splits) {
            switch (next) {
                case "SDK":
                    if (mSDKBanner.show()) {
                        return;
                    }
                    break;
                case "API":
                    break;
            }
        }
    }

    @Override
    public void hideBanner() {
        if (adIsDisable())
            return;
        mSDKBanner.close();
    }

    @Override
    public void showRewarded() {
        if (adIsDisable())
            return;
        // The priority string only has to be non-empty and split into at least one part.
        String videoPriority = adManager.getChannelManageInfo().getGetFreeOriginPriority();
        if (TextUtils.isEmpty(videoPriority)) {
            LogUtils.W("videoPriority is null. ");
            return;
        }
        String[] splits = videoPriority.split("\\|");
        LogUtils.D("rewarded priority is " + videoPriority);
        if (splits.length == 0) {
            return;
        }
        // The Sigmob rewarded video is tried first and the native interstitial only if it does not
        // show; if neither shows, a toast tells the user whether to wait or to check the network.
        if (!videoRewarded.show() && !videoNatInt.show()) {
            if (DeviceUtils.isNetworkConnected())
                ToastUtils.show("正在获取...");
            else
                ToastUtils.show("网络错误，请连接网络后重试。");
        }
    }

    @Override
    public void removeAllAd() {
        onDestroy();
    }

    boolean isRewardedAdsAvailable() {
        // Rewards unlock once the configured number of hours has passed since the build time, e.g.
        // a countdown of 2 needs 7,200,000 ms; the long cast keeps the multiplication from
        // overflowing int, and the default 0 allows rewards as soon as the elapsed time is not
        // negative.
        return System.currentTimeMillis() - BuildConfigUtils.getBuildTime() >= ((long) adManager.getChannelManageInfo().getGetFreeEffectCountdown()) * ONE_HOUR;
    }

    @Override
    public String bannerIsShown() {
        return adIsDisable() ? "N" : (mSDKBanner.isAdShown() ? "Y" : "N");
    }

    @Override
    public String getBannerWH() {
        return adIsDisable() ? "{0,0}" :
                (mSDKBanner.isAdShown() ? mSDKBanner.getAdWH() : "{0," + ConvertUtils.dip2px(60.0F) + "}");
    }

    @Override
    public String rewardedIsLoaded() {
        // Returns "1" if either rewarded ad has loaded, which matches showRewarded trying both.
        return adIsDisable() ? "0" :
                (videoNatInt.isAdLoaded() || videoRewarded.isAdLoaded()) ? "1" : "0";
    }
}
