/*
 * Stand-in for the WeChat SDK's SendAuth (not served): the sign-in request and its answer. The
 * answer carries the one-time code that the app trades for an access token on WeChat's web API.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /**
     * Sign-in request: scope names the access asked for, state is echoed back by WeChat.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * Sign-in answer.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String url;
        public String openId;

        @Override
        public String toString() {
            return "SendAuth.Resp{errCode=" + errCode + ", transaction=" + transaction + ", code=" + code
                    + ", url=" + url + ", openId=" + openId + "}";
        }
    }
}
