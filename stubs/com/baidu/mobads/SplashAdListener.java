/*
 * Plain stand-in for the Baidu Mobads SDK (an ad service, not rebuilt here).
 */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
