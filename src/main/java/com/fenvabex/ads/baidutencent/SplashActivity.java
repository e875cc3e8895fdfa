/*
 * Shows a Tencent GDT splash ad before the app continues. createSplashAd builds the single splash
 * ad and registers it, and showSplash later either runs it or skips it. It runs only when the
 * splash priority is exactly "SDK" and skips straight on otherwise. A splash error also moves on,
 * so a failed ad does not leave the user on the splash screen.
 */
package com.fenvabex.ads.baidutencent;

import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;

import com.fenvabex.ads.gdt.GDTGenSplashAd;
import com.fenvabex.ads.gdt.GDTIds;
import com.fenvabex.fm.ads.BaseSplashAdActivity;
import com.fenvabex.fm.ads.common.AdBase;
import com.fenvabex.fm.ads.common.Ads;
import com.fenvabex.fm.ads.mg.AdParamInfo;

public class SplashActivity extends BaseSplashAdActivity {

    private GDTGenSplashAd gdtGenSplashAd;

    /**
     * Defaults handed to the base class, with the splash priority set to the SDK origin and ads
     * switched on.
     */
    @Override
    protected AdParamInfo buildDefaultParam() {
        final AdParamInfo adParamInfo = new AdParamInfo();
        final AdParamInfo.ChannelManageInfo channelManageInfo = new AdParamInfo.ChannelManageInfo();
        channelManageInfo.setSplashOriginPriority("SDK");
        final AdParamInfo.SDKManageInfo sdkManageInfo = new AdParamInfo.SDKManageInfo();
        sdkManageInfo.setIfAdOpen(true);
        adParamInfo.setSdkManageInfo(sdkManageInfo);
        adParamInfo.setChannelManageInfo(channelManageInfo);
        return adParamInfo;
    }

    @Override
    protected void configScreenOrientation() {

    }

    @Override
    protected void showSplash() {
        final String priority = adManager.getChannelManageInfo().getSplashOriginPriority();
        // The comparison is exact, so a list such as "SDK|API" or a null priority falls to next()
        // and skips the splash.
        if ("SDK".equals(priority)) {
            //设置竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Uses the gdtGenSplashAd built in createSplashAd, so that must run before this
            // method.
            gdtGenSplashAd.onCreate();
        } else {
            gdtGenSplashAd.next();
        }
    }

    @Override
    protected long getDelayTime() {
        return 600;
    }

    @Override
    protected void createSplashAd() {
        final Ads.AdEventListener splashListener = new Ads.AdEventListener() {
            @Override
            public void onEvent(Ads ads, Event event) {
                // ERROR calls next() to continue past the splash; other events leave the ad to
                // finish on its own.
                if (event == Event.ERROR) {
                    ((AdBase) ads).next();
                }
            }
        };
        final FrameLayout rootView = new FrameLayout(this);
        gdtGenSplashAd = new GDTGenSplashAd(this, rootView);
        gdtGenSplashAd.setAppId(GDTIds.APPID);
        gdtGenSplashAd.setPosId(GDTIds.GEN_SPLASH);
        gdtGenSplashAd.addAdEventListener(splashListener);
        add(gdtGenSplashAd);
    }

}
