/*
 * Validates ad unit ID strings through one shared static instance.
 */
package com.fenvabex.libtoponad.ads;

import android.text.TextUtils;

public class TopOnValidAdId {
    public static TopOnValidAdId topOnValidAdId = new TopOnValidAdId();
    public boolean isValidAdUnitId(String id) {
        // Null, empty, or any ID containing "****" counts as invalid.
        return id != null && !TextUtils.isEmpty(id) && !id.contains("****");
    }
}
