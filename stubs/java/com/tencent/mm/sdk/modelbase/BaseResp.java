/*
 * Stand-in for the WeChat SDK's BaseResp (not served): the common part of every answer WeChat
 * sends back. errCode is one of ErrCode; transaction is the tag of the request answered.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    /**
     * Result codes of an answer; the app only tells success from the rest.
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }
}
