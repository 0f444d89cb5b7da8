package backend;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Start and main-screen endpoints of the backend replacement (config, upgrade, timeline count,
 * app info, push binding, share reports) and WeChat's web API for sign-in.
 */
final class CoreApi {

    static void register(Backend b) {
        Store s = b.store;
        b.route("/ypw/config/getInitConfigs.json", req -> s.config.get("initConfigs"));
        b.route("/ypw/config/getUpgradeInfo.json", req -> s.config.get("upgrade"));
        b.route("/ypw/notify/getTimelineNewCount.json", req -> {
            JsonObject me = s.caller(req);
            long since = req.getLong("updateTime", 0);
            int count = 0;
            for (JsonObject p : s.table("products")) {
                String owner = Store.str(p, "userId");
                if (!owner.equals(Store.str(me, "userId")) && isFriend(s, Store.str(me, "userId"), owner)
                        && p.get("updateTime").getAsLong() > since) {
                    count++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("newTimelineCount", count);
            return data;
        });
        b.route("/ypw/user/update.json", req -> {
            JsonObject me = s.caller(req);
            for (String key : new String[]{"device", "platform", "osVersion", "versionName", "versionCode", "yunId", "channelId"}) {
                if (req.get(key) != null) {
                    me.addProperty(key, req.get(key));
                }
            }
            return new JsonObject();
        });
        b.route("/ypw/user/bindPushId.json", req -> {
            JsonObject me = s.caller(req);
            me.addProperty("yunId", req.get("yunUserId"));
            me.addProperty("channelId", req.get("yunChannelId"));
            return new JsonObject();
        });
        b.route("/ypw/product/shareSuccess.json", req -> {
            JsonObject share = new JsonObject();
            share.addProperty("phone", req.phone());
            share.addProperty("type", req.get("type"));
            share.addProperty("pid", req.get("pid"));
            share.addProperty("userId", req.get("userId"));
            s.table("shares").add(share);
            return new JsonObject();
        });
        // WeChat's web API: an authorization code stands for the WeChat user it was issued to.
        b.route("/sns/oauth2/access_token", req -> {
            String code = req.get("code");
            JsonObject wx = code == null ? null : s.find("wxusers", "code", code);
            JsonObject out = new JsonObject();
            if (wx == null) {
                out.addProperty("errcode", 40029);
                out.addProperty("errmsg", "invalid code");
            } else {
                out.addProperty("access_token", "token-" + Store.str(wx, "openid"));
                out.addProperty("expires_in", 7200);
                out.addProperty("refresh_token", "refresh-" + Store.str(wx, "openid"));
                out.addProperty("openid", Store.str(wx, "openid"));
                out.addProperty("scope", "snsapi_userinfo");
            }
            return Backend.Raw.json(out);
        });
        b.route("/sns/userinfo", req -> {
            JsonObject wx = s.find("wxusers", "openid", req.get("openid"));
            if (wx == null || !("token-" + req.get("openid")).equals(req.get("access_token"))) {
                JsonObject err = new JsonObject();
                err.addProperty("errcode", 40003);
                err.addProperty("errmsg", "invalid openid");
                return Backend.Raw.json(err);
            }
            JsonObject out = wx.deepCopy();
            out.remove("code");
            return Backend.Raw.json(out);
        });
    }

    /** Whether two users are friends (table friends: rows {userId, friendId}, both ways). */
    static boolean isFriend(Store s, String a, String b) {
        List<JsonObject> rows = s.filter("friends", "userId", a);
        for (JsonObject row : rows) {
            if (b.equals(Store.str(row, "friendId"))) {
                return true;
            }
        }
        return false;
    }

    private CoreApi() {
    }
}
