package com.prilatia.wuyue.wxapi;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WXTokenResult implements Serializable {
    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String openid;
    public String scope;

    public WXTokenResult(String resultStr) throws JSONException {
        JSONObject object = new JSONObject(resultStr);
        accessToken = object.getString("access_token");
        expiresIn = object.getInt("expires_in");
        refreshToken = object.getString("refresh_token");
        openid = object.getString("openid");
        scope = object.getString("scope");
    }

    @Override
    public String toString() {
        return "AccessTokenResult{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                '}';
    }
}
