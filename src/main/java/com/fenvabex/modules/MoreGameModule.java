/*
 * Drives a promotional "more game" button and dialog from numbered messages sent by native code.
 * The constructor can disable the feature once from manifest metadata. When it is disabled, the
 * show, hide, query and lifecycle paths return early, while tracking messages 145 and 146 still
 * run. Message 19 records visibility and the last show parameters, which showMoreGameButton
 * reuses. A Java-side force-hide flag can suppress native show requests. onActivityCreate
 * initialises the shared ad instance and starts loading it, and every other call goes through that
 * same instance.
 */
package com.fenvabex.modules;

import android.content.Intent;
import android.util.Log;

import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteMoreGameAd;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.utils.MetaDataUtils;

import wj.utils.WJUtils;

@ModulePriority(999)
public class MoreGameModule implements IModule {

    /**
     * Set only in the constructor: true for the AUDIT or AIYOUXI channels, or when
     * enable_promote_ads is false.
     */
    private boolean mMoreGameDisabled;
    /**
     * Reflects the last native request (19 sets it, 20 clears it), not whether the button is
     * really on screen, because mForceHide can suppress a 19.
     */
    private boolean mLastTimeIsVisible;

    /**
     * Parameters from the last message 19. This stays null until one arrives, and
     * showMoreGameButton passes it on as it is.
     */
    private String mMoreGameShowParams;
    /**
     * While true, message 19 still records its state but does not display the button.
     */
    private boolean mForceHide;
    /**
     * Set when 146 reports a click and cleared after the dialog opens (25), so each opening logs
     * one click whether or not 146 came first.
     */
    private boolean MGClickEventSended;

    public MoreGameModule() {
        String channel     = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        boolean enableAd   = MetaDataUtils.getBooleanValue("enable_promote_ads");
        mMoreGameDisabled = "AUDIT".equals(channel)
                || "AIYOUXI".equals(channel)
                || !enableAd;
    }

    public boolean moreGameLastTimeIsVisible() {
        return mLastTimeIsVisible;
    }

    public void showMoreGameButton() {
        if(mMoreGameDisabled) return;

        mForceHide = false;
        PromoteMoreGameAd.getInstance().showMoreGameButton(mMoreGameShowParams);
    }

    public void hideMoreGameButton() {
        if(mMoreGameDisabled) return;

        mForceHide = true;
        PromoteMoreGameAd.getInstance().hideMoreGameButton();
    }

    @Override
    public void onReceiveCppMessage(int id, String param) {
        switch (id) {
            case 19:
                Log.d("WJUtilsAndroid", "MoreGame button shown.");
                if (mMoreGameDisabled) {
                    return;
                }
                mLastTimeIsVisible = true;
                mMoreGameShowParams = param;
                // Example: after hideMoreGameButton(), a 19 stores its param but shows nothing; a
                // later showMoreGameButton() then displays the button with that param.
                if (!mForceHide) {
                    PromoteMoreGameAd.getInstance().showMoreGameButton(param);
                }
                break;
            case 20:
                Log.d("WJUtilsAndroid", "MoreGame button hide.");
                if (mMoreGameDisabled) {
                    return;
                }
                mLastTimeIsVisible = false;
                PromoteMoreGameAd.getInstance().hideMoreGameButton();
                break;
            case 25:
                Log.d("WJUtilsAndroid", "MoreGame dialog show.");
                if (mMoreGameDisabled) {
                    return;
                }

                // 按钮点击事件尚未上报时补发点击事件
                if (!MGClickEventSended) {
                    PromoteTracker.trackMoreGameEntry().click().entry("moregame_butt_game_own").start();
                }
                PromoteMoreGameAd.getInstance().show();

                MGClickEventSended = false;
                break;
            case 145:
                PromoteTracker.trackMoreGameEntry().show().entry("moregame_butt_game_own").start();
                break;
            case 146:
                MGClickEventSended = true;
                PromoteTracker.trackMoreGameEntry().click().entry("moregame_butt_game_own").start();
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int id, String param) {
        switch (id) {
            case 79:
                // 79 and 1107 ask the same question in two formats, "1"/"0" and "Y"/"N"; a
                // disabled module always answers not loaded.
                return mMoreGameDisabled ? "0" : PromoteMoreGameAd.getInstance().isLoaded() ? "1" : "0";
            case 1107:
                return mMoreGameDisabled ? "N" : PromoteMoreGameAd.getInstance().isLoaded() ? "Y" : "N";
        }
        return null;
    }

    @Override
    public void onApplicationCreate() {
    }

    @Override
    public void onActivityCreate() {
        if(mMoreGameDisabled) {
            Log.d("WJUtilsAndroid", "MoreGame ad disabled.");
            return;
        }
        Log.d("WJUtilsAndroid", "MoreGame ad create.");

        PromoteMoreGameAd.initMoreGameAd(ModuleProvider.get().getActivity());
        PromoteMoreGameAd.getInstance().loadAd();
        // The listener forwards the ad's shown and closed events back as messages 68 and 69.
        PromoteMoreGameAd.getInstance().setPromoteAdListener(new IPromoteAdListener.PromoteAdDefaultListener() {
            @Override
            public void onShown() {
                WJUtils.sendMessageToCppOnlyUnity(68, 0, "");
            }
            @Override
            public void onClose() {
                WJUtils.sendMessageToCppOnlyUnity(69, 0, "");
            }
        });
    }

    @Override
    public void onActivityResume() {
        if(mMoreGameDisabled) return;
        PromoteMoreGameAd.getInstance().onResume();
    }

    @Override
    public void onActivityPause() {
        if(mMoreGameDisabled) return;
        // Pausing the activity maps to the ad's onStop.
        PromoteMoreGameAd.getInstance().onStop();
    }

    @Override
    public void onActivityDestroy() {
        if(mMoreGameDisabled) return;
        PromoteMoreGameAd.getInstance().onDestroy();
    }

    @Override
    public void onTerminate() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
