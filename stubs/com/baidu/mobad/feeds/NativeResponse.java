/*
 * Plain stand-in for the Baidu Mobads SDK (an ad service, not rebuilt here): one native ad.
 */
package com.baidu.mobad.feeds;

import android.util.Log;
import android.view.View;

public class NativeResponse {
    private final String adPlaceId;

    NativeResponse(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getIconUrl() {
        return "";
    }

    public String getTitle() {
        return "Baidu native ad";
    }

    public String getDesc() {
        return "Ad place " + adPlaceId;
    }

    public boolean isDownloadApp() {
        return true;
    }

    public void recordImpression(View view) {
        Log.d("BaiduNative(stand-in)", "impression " + adPlaceId);
    }

    public void handleClick(View view) {
        Log.d("BaiduNative(stand-in)", "click " + adPlaceId);
    }
}
