/*
 * Stand-in for the WeChat SDK's WXAPIFactory (not served). WeChat is not installed on this
 * host, so the handle it makes says so: nothing can be registered with, sent to or received
 * from WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    private WXAPIFactory() {
    }

    /**
     * The context is not touched, so this may be called before an activity is attached.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledWXAPI(appId);
    }

    /**
     * The handle on a device without WeChat.
     */
    private static final class NotInstalledWXAPI implements IWXAPI {
        private String mAppId;

        NotInstalledWXAPI(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            Log.d(TAG, "registerApp " + appId + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.d(TAG, "sendReq " + (req == null ? null : req.transaction) + " for " + mAppId
                    + ": WeChat is not installed");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only WeChat fills these intents, and it is not here to send any.
            Log.d(TAG, "handleIntent " + intent + ": nothing sent by WeChat");
            return false;
        }
    }
}
