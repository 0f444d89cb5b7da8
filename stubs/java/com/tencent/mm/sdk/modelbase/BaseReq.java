/*
 * Stand-in for the WeChat SDK's BaseReq (not served): the common part of every request the app
 * hands to WeChat. transaction is the app's own tag, sent back unchanged in the answer.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
