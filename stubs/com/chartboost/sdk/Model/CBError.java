/*
 * Plain stand-in for the Chartboost ad SDK (an ad service, not rebuilt here).
 */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL, NO_AD_FOUND
    }

    public enum CBClickError {
        URI_INVALID, URI_UNRECOGNIZED
    }
}
