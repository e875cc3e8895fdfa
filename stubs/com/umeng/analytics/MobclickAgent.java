/*
 * Plain stand-in for Umeng's analytics SDK (an analytics service, not rebuilt here): it logs
 * the events that the app reports.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent(stand-in)";

    public static void setSessionContinueMillis(long millis) {
        Log.d(TAG, "session continue millis " + millis);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + ": " + label);
    }
}
