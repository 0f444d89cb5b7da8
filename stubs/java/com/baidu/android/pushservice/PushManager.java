/*
 * Stand-in for the Baidu push SDK's PushManager (not served). There is no push server on this
 * host, so startWork binds nothing: it only logs. A bind result, like any push message, reaches
 * the app when someone sends the PushMessageReceiver broadcasts (e.g. a test).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public final class PushManager {
    private static final String TAG = "PushManager";

    private PushManager() {
    }

    /**
     * Would start the push service and bind this app with the given login type and key.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d(TAG, "startWork loginType:" + loginType + " apiKey:" + apiKey + ": no push service on this host");
    }
}
