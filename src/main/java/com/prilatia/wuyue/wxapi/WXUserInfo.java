package com.prilatia.wuyue.wxapi;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WeChat user as the sns/userinfo API answers it. Passed between the login screens as the
 * "extra_wxuserinfo" extra.
 */
public class WXUserInfo implements Serializable {
    public String openid;
    public String nickname;
    /** 1 male, 2 female, 0 unknown */
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;

    public WXUserInfo() {
    }

    /**
     * Parses the userinfo JSON. openid is required (an error answer such as {"errcode":40003,...}
     * has none, and throws); the other fields default to "" or 0.
     */
    public WXUserInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        openid = object.getString("openid");
        nickname = object.optString("nickname");
        sex = object.optInt("sex");
        province = object.optString("province");
        city = object.optString("city");
        country = object.optString("country");
        headimgurl = object.optString("headimgurl");
    }

    @Override
    public String toString() {
        return "WXUserInfo{" +
                "openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                '}';
    }
}
