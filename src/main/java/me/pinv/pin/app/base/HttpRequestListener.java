/*
 * Callbacks shared by both request paths: onPreHttpRequest first, then success with data or
 * failure with code, message and extra.
 */
package me.pinv.pin.app.base;

import me.pinv.pin.network.base.GsonRequest;

public interface HttpRequestListener {
    /**
     * Used for transport errors and null results.
     */
    String ERROR_INNER = "-1";

    void onHttpRequestSuccess(Object object);

    void onHttpRequestFailed(String errorCode, String errorMessage, Object extra);

    void onPreHttpRequest(GsonRequest request);
}
