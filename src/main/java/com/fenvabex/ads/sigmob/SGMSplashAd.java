/*
 * Shows a Sigmob splash ad that the SDK presents on its own. onCreate builds a request for the
 * fixed splash id in SGMIds and constructs a WindSplashAD with the host activity and this class as
 * listener; the object is not kept. When the splash fails to present or is closed, next() is
 * called. The AdBase load, show and loaded checks and the close-button controls do nothing here.
 */
package com.fenvabex.ads.sigmob;

import android.app.Activity;

import com.fenvabex.fm.ads.common.AdBase;
import com.fenvabex.fm.ads.common.AdCloseable;
import com.fenvabex.fm.ads.common.AdController;
import com.fenvabex.fm.ads.common.AdProperty;
import com.fenvabex.utils.LogUtils;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

public class SGMSplashAd extends AdBase implements AdCloseable, AdController.CloseButtonController, WindSplashADListener {

    private WindAdRequest splashRequest;

    public SGMSplashAd(Activity mHostActivity) {
        super(mHostActivity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        splashRequest = new WindAdRequest(SGMIds.SIGMOD_SPLASH_ID, null, null);
        // 初始化开屏广告
        new WindSplashAD(getHostActivity(), null, splashRequest, this, 5);
    }

    @Override
    public AdProperty.AdPosition position() {
        return AdProperty.AdPosition.SPLASH;
    }

    @Override
    public AdProperty.AdPlatform platform() {
        return AdProperty.AdPlatform.GDT;
    }

    @Override
    public AdProperty.AdSource origin() {
        return AdProperty.AdSource.SDK;
    }

    /**
     * Empty because the request is made once in onCreate; isAdLoaded and show report false, so
     * callers cannot show this ad through them.
     */
    @Override
    public void load() {

    }

    @Override
    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public boolean isAdShown() {
        return false;
    }

    @Override
    public boolean show() {
        return false;
    }

    @Override
    public void onSplashAdSuccessPresentScreen() {

    }

    /**
     * 开屏广告展示失败时跳转下一页
     */
    @Override
    public void onSplashAdFailToPresent(WindAdError error, String deferredPlacementTag) {
        // A failed splash still moves on to the next page, after logging the error code and the
        // deferred placement tag.
        LogUtils.E(error.getErrorCode() + " | " + deferredPlacementTag);
        next();
    }

    /**
     * 开屏广告被点击时触发
     */
    @Override
    public void onSplashAdClicked() {

    }

    /**
     * 开屏广告关闭后跳转下一页
     */
    @Override
    public void onSplashClosed() {
        next();
    }

    @Override
    public void close() {
        // Closing from outside reports an ERROR event, not CLOSE.
        event(this, AdEventListener.Event.ERROR);
    }


    @Override
    public void setCloseButtonVisibility(boolean isVisibility) {

    }

    @Override
    public void setCloseButtonDelayShowTime(int delayTime) {

    }

    @Override
    public void setCloseButtonCountDownTime(int showTime) {

    }

}
