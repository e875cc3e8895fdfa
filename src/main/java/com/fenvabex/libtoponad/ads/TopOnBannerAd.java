/*
 * Wraps a TopOn ATBannerView in a full-width FrameLayout placed inside a caller-supplied
 * RelativeLayout, and tracks whether an ad has loaded. onCreate must run first: it builds the
 * view, attaches the listener and adds the hidden container to the parent. loadBanner then
 * requests an ad. The listener sets banIsLoaded on success and schedules delayed reloads through
 * retryHandler on failure. showBanner positions the container and reveals it only once banIsLoaded
 * is true, while hideBanner, removeBanner and onDestory undo the display, the view or the pending
 * retries.
 */
package com.fenvabex.libtoponad.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.fenvabex.libtoponad.R;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class TopOnBannerAd {
    private Activity mActivity;
    private RelativeLayout mParentContainer;
    private Handler retryHandler;
    private ATBannerView atBannerView;
    private FrameLayout mBannerViewContainer;
    /**
     * Set only by the listener callbacks and by removeBanner; showBanner and banIsShown both
     * require it to be true.
     */
    private boolean banIsLoaded;
    public boolean isBanIsLoaded() {
        return banIsLoaded;
    }

    public TopOnBannerAd(Activity activity, RelativeLayout parent){
        mActivity = activity;
        mParentContainer = parent;
        // The Handler binds to the constructing thread's Looper and carries the delayed reload
        // runnables that onDestory cancels.
        retryHandler = new Handler();
    }

    public void onCreate(String unitId){
        // With an invalid id nothing is created, so later load, show and remove calls find null
        // fields and do nothing.
        if (TopOnValidAdId.topOnValidAdId.isValidAdUnitId(unitId)) {
            atBannerView = new ATBannerView(mActivity);
            atBannerView.setPlacementId(unitId);
            atBannerView.setBannerAdListener(topOnGenBanListener);
            initBannerContainer();
        } else {
            LogUtils.W("Check Manifest Banner Id.");
        }
    }


    public void onDestory() {
        // Passing null clears every pending retry runnable, so none can call loadBanner after the
        // view is destroyed.
        retryHandler.removeCallbacksAndMessages(null);
        if (atBannerView != null) {
            atBannerView.destroy();
        }
    }

    private void initBannerContainer(){
        // The container is built only when absent; after removeBanner nulls it, the next onCreate
        // builds a fresh one around the new view.
        if (mBannerViewContainer == null){
            mBannerViewContainer = new FrameLayout(mActivity);
            mBannerViewContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_background_color));
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            // The banner slot is the full screen width in pixels by 50 dp converted through
            // ConvertUtils.dip2px, centred in the container.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(metrics.widthPixels, ConvertUtils.dip2px(50.0F));
            params.gravity = Gravity.CENTER;
            mBannerViewContainer.addView(atBannerView, params);
            // It starts hidden, so nothing blank appears before showBanner confirms a loaded ad.
            mBannerViewContainer.setVisibility(View.GONE);
            if (mBannerViewContainer.getParent() == null){
                mParentContainer.addView(mBannerViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void loadBanner(){
        if (atBannerView != null) {
            atBannerView.loadAd();
        }
    }

    public void showBanner(String msg){
        if (msg != null && mBannerViewContainer != null && atBannerView != null) {
            LogUtils.D("TopOn Show Banner.");
            // Only index 2 of the comma-separated message is read below, so the message needs at
            // least three fields, such as "a,b,-1".
            String[] split =msg.split(",");
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Third field "-1" places the banner at the top, anything else at the bottom
            adParams.addRule(("-1".equals(split[2])) ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mBannerViewContainer.setLayoutParams(adParams);
            // If no ad has loaded yet, the container stays hidden and code 154 is sent instead of
            // 153.
            if (banIsLoaded) {
                WJUtils.sendMessageToCppOnlyUnity(153, "1");
                mBannerViewContainer.setVisibility(View.VISIBLE);
            } else {
                WJUtils.sendMessageToCppOnlyUnity(154, "1");
                mBannerViewContainer.setVisibility(View.GONE);
            }
        }
    }

    public void hideBanner(){
        LogUtils.D("TopOn Hide Banner.");
        // Code 154 is sent even when the container is null and there is nothing to hide.
        WJUtils.sendMessageToCppOnlyUnity(154, "1");
        if (mBannerViewContainer != null){
            mBannerViewContainer.setVisibility(View.GONE);
        }
    }

    public void removeBanner(){
        if (mBannerViewContainer != null){
            // Hiding sends 154 before the view is detached and destroyed. The fields are then
            // nulled, so loadBanner and showBanner do nothing until onCreate runs again.
            hideBanner();
            mParentContainer.removeView(mBannerViewContainer);
            if (atBannerView != null) {
                atBannerView.destroy();
            }
            atBannerView = null;
            banIsLoaded = false;
            mBannerViewContainer = null;
        }
    }

    public boolean banIsShown(){
        // This is true only when the container exists, is VISIBLE and an ad has loaded; a close
        // callback clears banIsLoaded and so makes it false.
        if (mBannerViewContainer != null && mBannerViewContainer.getVisibility() == View.VISIBLE && banIsLoaded){
            return true;
        }
        return false;
    }

    private int retryLoad = 1;
    // Retries with a linearly growing delay; after 10 attempts the counter is reset and retrying stops
    private void retryLoad(){
        if (retryLoad > 10){
            retryLoad = 1;
            return;
        }
        // The delay grows by 10 s per consecutive failure: the first retry comes after 10000 ms,
        // the second after 20000 ms and the tenth after 100000 ms. An eleventh failure resets the
        // counter and posts nothing.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TopOnBannerAd.this.loadBanner();
            }
        }, retryLoad * 10000);
        retryLoad += 1;
    }

    private ATBannerListener topOnGenBanListener = new ATBannerListener() {
        @Override
        public void onBannerLoaded() {
            LogUtils.D("TopOn Banner OnBannerLoaded.");
            banIsLoaded = true;
            // A success resets the backoff, so the next run of failures starts again at 10 s.
            retryLoad = 1;
        }

        @Override
        public void onBannerFailed(AdError adError) {
            LogUtils.E("TopOn Banner OnBannerFailed." + adError.printStackTrace());
            banIsLoaded = false;
            retryLoad();
        }

        @Override
        public void onBannerClicked(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Banner OnBannerClicked." + atAdInfo.toString());
            WJUtils.sendMessageToCppOnlyUnity(122, "1");
        }

        @Override
        public void onBannerShow(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Banner OnBannerShow.");
        }

        @Override
        public void onBannerClose(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Banner OnBannerClose." + atAdInfo.toString());
            // Closing clears the loaded flag and hides the container, so showBanner keeps it
            // hidden until another onBannerLoaded.
            banIsLoaded = false;
            hideBanner();
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            LogUtils.D("TopOn Banner OnBannerAutoRefreshed.");
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {

        }
    };
}
