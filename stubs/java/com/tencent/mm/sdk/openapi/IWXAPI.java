/*
 * Stand-in for the WeChat SDK's IWXAPI (not served): the app's handle on the WeChat app.
 * Get one from WXAPIFactory#createWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * True when the WeChat app is on the device.
     */
    boolean isWXAppInstalled();

    /**
     * Registers the app id with WeChat; false when that cannot be done.
     */
    boolean registerApp(String appId);

    /**
     * Hands a request to WeChat; false when it was not sent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads a request or answer that WeChat sent in the intent and passes it to the handler;
     * false when the intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
