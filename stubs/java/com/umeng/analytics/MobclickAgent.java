/*
 * Stand-in for Umeng analytics' MobclickAgent (the served versions lack onError(Context)).
 * There is no analytics service on this host: each call is only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    /**
     * Would turn on crash reporting for the app.
     */
    public static void onError(Context context) {
        Log.d(TAG, "onError " + name(context));
    }

    /**
     * Would start the page session of the context; paired with {@link #onPause(Context)}.
     */
    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    /**
     * Would count one event with the given id.
     */
    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    /**
     * Would count one event with the given id under the given label.
     */
    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " label:" + label);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
