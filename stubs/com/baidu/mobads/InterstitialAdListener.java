/*
 * Plain stand-in for the Baidu Mobads SDK (an ad service, not rebuilt here).
 */
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
