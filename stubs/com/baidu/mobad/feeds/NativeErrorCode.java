/*
 * Plain stand-in for the Baidu Mobads SDK (an ad service, not rebuilt here).
 */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED, CONFIG_ERROR
}
