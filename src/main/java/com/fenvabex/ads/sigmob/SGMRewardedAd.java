/*
 * Wraps one Sigmob rewarded-video placement as an AdBase. onCreate points the SDK's shared
 * rewarded-video instance at this listener and starts a load. SDK callbacks then set or clear the
 * isLoaded flag and forward START, CLICK, REWARDED and CLOSE events through event(). show() plays
 * only when the flag and the SDK's isReady both agree, and otherwise triggers another load. Load
 * and play errors may schedule a delayed retry through reLoad.
 */
package com.fenvabex.ads.sigmob;

import android.app.Activity;

import com.fenvabex.fm.ads.common.AdBase;
import com.fenvabex.fm.ads.common.AdProperty;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ToastUtils;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

public class SGMRewardedAd extends AdBase implements WindRewardedVideoAdListener {

    private WindRewardedVideoAd rewardedVideoAd;

    private WindAdRequest rewardedRequest;

    public SGMRewardedAd(Activity mHostActivity) {
        super(mHostActivity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a placement id both SDK fields stay null, so load() does nothing and show()
        // returns false.
        if(getPosId() != null) {
            rewardedVideoAd = WindRewardedVideoAd.sharedInstance();
            rewardedRequest = new WindAdRequest(getPosId(), null, null);
            rewardedVideoAd.setWindRewardedVideoAdListener(this);
            load();
        }
    }

    @Override
    public AdProperty.AdPosition position() {
        return AdProperty.AdPosition.VIDEO;
    }

    @Override
    public AdProperty.AdPlatform platform() {
        return AdProperty.AdPlatform.GDT;
    }

    @Override
    public AdProperty.AdSource origin() {
        return AdProperty.AdSource.SDK;
    }

    @Override
    public void load() {
        if(rewardedVideoAd != null && rewardedRequest != null) {
            rewardedVideoAd.loadAd(rewardedRequest);
        }
    }

    /**
     * Set true by onVideoAdLoadSuccess and cleared on close and on load or play errors, so it
     * tracks a single loaded ad.
     */
    private boolean isLoaded;

    @Override
    public boolean isAdLoaded() {
        return isLoaded;
    }

    @Override
    public boolean isAdShown() {
        return false;
    }

    @Override
    public boolean show() {
        // The local flag and the SDK's own isReady check must both pass; an exception from the SDK
        // is printed and treated like a not-ready ad.
        if (isAdLoaded() && rewardedVideoAd != null && rewardedRequest != null) {
            try {
                if (rewardedVideoAd.isReady(getPosId())) {
                    rewardedVideoAd.show(getHostActivity(), rewardedRequest);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any path that did not show starts a fresh load, so a later call can succeed.
        load();
        return false;
    }

    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        LogUtils.D("onVideoAdLoadSuccess:" + placementId);
        isLoaded = true;
    }

    @Override
    public void onVideoAdLoadReceived(String placementId) {
        LogUtils.D("onVideoAdLoadReceived:");
    }

    @Override
    public void onVideoAdPlayStart(String placementId) {
        LogUtils.D("onVideoAdPlayStart:");
        event(this, AdEventListener.Event.START);
    }

    @Override
    public void onVideoAdClicked(String placementId) {
        LogUtils.D("onVideoAdClicked:");
        event(this, AdEventListener.Event.CLICK);
    }

    @Override
    public void onVideoAdClosed(WindRewardInfo info,String placementId) {
        // REWARDED is reported only when the SDK marks playback complete; either way the flag is
        // cleared and a new load starts before CLOSE is reported.
        if (info.isComplete()) {
            LogUtils.D("rewarded video is complete");
            event(this, AdEventListener.Event.REWARDED);
        } else {
            ToastUtils.show("激励视频广告关闭...");
        }
        isLoaded = false;
        load();
        event(this, AdEventListener.Event.CLOSE);
    }

    @Override
    public void onVideoAdLoadError(WindAdError error, String placementId) {
        LogUtils.E(error.getErrorCode());
        isLoaded = false;
        reLoad(error.getErrorCode());
    }

    @Override
    public void onVideoAdPlayError(WindAdError error, String placementId) {
        LogUtils.E(error.getErrorCode());
        isLoaded = false;
        reLoad(error.getErrorCode());
    }

    //对部分错误码延迟3秒后重新加载
    private void reLoad(int error){
        // For the four listed codes the delay becomes 1000 * 3 = 3000 ms and load() is posted on
        // the base class handler; other codes schedule nothing, so the ad stays unloaded until
        // show() or a close callback loads again.
        long delay = 1000;
        switch (error){
            case 610002:
            case 610003:
            case 610004:
            case 610006:
                delay *= 3;
                getHANDLER().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                }, delay);
                break;
            default:
                break;
        }
    }

}
