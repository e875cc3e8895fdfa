/*
 * Plain stand-in for the Chartboost ad SDK (an ad service, not rebuilt here).
 */
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        NONE, INTEGRATION, ALL
    }
}
