package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sign-up, login and account: register, validate, resendRegCode, setUserInfo,
 * recommended friends, contacts upload, interest tags, listExperience, suggest, report, exit
 * endpoints of the backend replacement.
 */
final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        Store s = b.store;
        // Signs a phone up (or in): the user row exists from here on, the code comes by "SMS".
        b.route("/ypw/user/register.json", req -> {
            String phone = req.phone() == null ? "" : req.phone().trim();
            if (!phone.matches("\\+?\\d{5,20}")) {
                throw new Backend.Fail("1003", "手机号码不正确");
            }
            JsonObject user = s.userByPhone(phone);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("userId", s.nextId());
                user.addProperty("phone", phone);
                user.addProperty("nick", "");
                user.addProperty("headImage", "");
                user.addProperty("sex", 0);
                user.addProperty("location", "");
                user.addProperty("degree", 0);
                user.addProperty("points", 0);
                user.addProperty("inviteCode", "s_b_" + Long.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36).toUpperCase());
                user.addProperty("createTime", s.now());
                s.table("users").add(user);
            }
            for (String key : new String[]{"userType", "device", "platform", "osVersion", "versionName", "versionCode", "yunId", "channelId"}) {
                if (req.get(key) != null) {
                    user.addProperty(key, req.get(key));
                }
            }
            issueCode(s, phone);
            JsonObject data = new JsonObject();
            data.addProperty("userId", Shapes.id(user));
            return data;
        });
        b.route("/ypw/user/resendRegCode.json", req -> {
            if (s.userByPhone(req.phone()) == null) {
                throw new Backend.Fail("1001", "用户不存在");
            }
            issueCode(s, req.phone());
            return new JsonObject();
        });
        // The code issued last for the phone logs the user in (used once).
        b.route("/ypw/user/validate.json", req -> {
            JsonObject user = s.caller(req);
            JsonObject code = s.find("codes", "phone", req.phone());
            if (code == null || !Store.str(code, "code").equals(Shapes.param(req, "code"))) {
                throw new Backend.Fail("1002", "验证码错误");
            }
            s.table("codes").remove(code);
            JsonObject data = new JsonObject();
            data.add("user", Shapes.userInfo(s, user, user));
            data.addProperty("subscribeTags", Shapes.subscriptions(s, Shapes.id(user)).isEmpty() ? 0 : 1);
            data.add("userList", Shapes.userInfos(s, recommend(s, user), user));
            return data;
        });
        // Profile: nick, sex, location, a WeChat head URL or an uploaded photo (part pic / file).
        b.route("/ypw/user/setUserInfo.json", req -> {
            JsonObject user = s.caller(req);
            for (String key : new String[]{"nick", "location", "userOpenId"}) {
                if (Shapes.param(req, key) != null) {
                    user.addProperty(key, Shapes.param(req, key));
                }
            }
            if (Shapes.param(req, "sex") != null) {
                user.addProperty("sex", req.getInt("sex", 0));
            }
            if (Shapes.param(req, "headUrl") != null) {
                user.addProperty("headImage", Shapes.param(req, "headUrl"));
            }
            for (byte[] photo : req.files.values()) {
                user.addProperty("headImage", s.saveFile(photo, Shapes.imageExt(photo)));
            }
            JsonObject data = new JsonObject();
            data.addProperty("headImage", Shapes.text(user, "headImage"));
            data.addProperty("nick", Shapes.text(user, "nick"));
            data.add("user", Shapes.userInfo(s, user, user));
            return data;
        });
        b.route("/ypw/user/getRecommendFriends.json", req -> {
            JsonObject me = Shapes.me(s, req);
            JsonObject data = new JsonObject();
            data.add("userList", Shapes.userInfos(s, recommend(s, me), me));
            return data;
        });
        // The phones of the caller's address book: they find acquaintances (contactFriends.json).
        b.route("/ypw/contact/upload.json", req -> {
            JsonObject me = s.caller(req);
            s.table("contacts").removeAll(s.filter("contacts", "userId", Shapes.id(me)));
            Set<String> phones = new HashSet<>();
            for (String phone : req.get("contacts", "").split(",")) {
                if (!phone.trim().isEmpty()) {
                    phones.add(phone.trim());
                }
            }
            int users = 0;
            for (String phone : phones) {
                s.table("contacts").add(Shapes.pair("userId", Shapes.id(me), "phone", phone));
                users += s.userByPhone(phone) != null ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", phones.size());
            data.addProperty("userCount", users);
            return data;
        });
        b.route("/ypw/product/getIntersetTags.json", req -> {
            int size = req.getInt("size", 30);
            JsonArray tags = new JsonArray();
            for (JsonObject t : s.table("tags")) {
                if (tags.size() < size) {
                    tags.add(Shapes.interestCell(s, Store.str(t, "name")));
                }
            }
            JsonObject data = new JsonObject();
            data.add("tags", tags);
            return data;
        });
        // The interests picked at sign-up ("a#b#c") become subscriptions.
        b.route("/ypw/product/saveIntersetTags.json", req -> {
            JsonObject me = s.caller(req);
            List<String> picked = Shapes.parseTags(req.get("tag"));
            if (picked.isEmpty()) {
                throw new Backend.Fail("1000", "请选择感兴趣的标签");
            }
            Set<String> mine = Shapes.subscriptions(s, Shapes.id(me));
            for (String tag : picked) {
                if (mine.add(tag)) {
                    Shapes.ensureTag(s, tag);
                    s.table("subscriptions").add(Shapes.pair("userId", Shapes.id(me), "tag", tag));
                }
            }
            JsonArray tags = new JsonArray();
            for (String tag : mine) {
                tags.add(Shapes.interestCell(s, tag));
            }
            JsonObject data = new JsonObject();
            data.add("tags", tags);
            return data;
        });
        // The tourist feed: the fine ("精品") posts. It names no tag card: the tourist list
        // (TimelineAdapter) shows every stored row as a post, and a card row has none.
        b.route("/ypw/product/listExperience.json", req -> {
            JsonObject viewer = Shapes.viewer(s, req);
            List<JsonObject> fine = new ArrayList<>();
            for (JsonObject p : s.table("products")) {
                if (p.has("experience") && p.get("experience").getAsBoolean()) {
                    fine.add(p);
                }
            }
            JsonObject data = new JsonObject();
            data.add("products", Shapes.products(s, Shapes.page(fine, req, 15), viewer));
            data.add("rtag", null);
            return data;
        });
        b.route("/ypw/user/report.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject report = new JsonObject();
            report.addProperty("reportId", s.nextId());
            report.addProperty("userId", Shapes.id(me));
            report.addProperty("content", Shapes.need(req, "content", "举报内容不能为空"));
            report.addProperty("toPhone", Shapes.param(req, "toPhone"));
            report.addProperty("productId", Shapes.param(req, "productId"));
            report.addProperty("commentId", Shapes.param(req, "commentId"));
            report.addProperty("createTime", s.now());
            s.table("reports").add(report);
            JsonObject data = new JsonObject();
            data.addProperty("reportId", Store.str(report, "reportId"));
            return data;
        });
        b.route("/ypw/user/suggest.json", req -> {
            JsonObject suggest = new JsonObject();
            suggest.addProperty("suggestId", s.nextId());
            suggest.addProperty("userId", Shapes.id(Shapes.viewer(s, req)));
            suggest.addProperty("content", Shapes.need(req, "content", "建议内容不能为空"));
            suggest.addProperty("createTime", s.now());
            s.table("suggests").add(suggest);
            JsonObject data = new JsonObject();
            data.addProperty("suggestId", Store.str(suggest, "suggestId"));
            return data;
        });
        // Logout: no more pushes to this device.
        b.route("/ypw/user/exit.json", req -> {
            JsonObject me = s.caller(req);
            me.remove("yunId");
            me.remove("channelId");
            return new JsonObject();
        });
    }

    /** A new 6-digit code for the phone, printed in place of the SMS. */
    private static void issueCode(Store s, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject row = s.find("codes", "phone", phone);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("phone", phone);
            s.table("codes").add(row);
        }
        row.addProperty("code", code);
        row.addProperty("createTime", s.now());
        System.out.println("[backend] SMS code for " + phone + ": " + code);
    }

    /**
     * Users the caller may know, best first: in the caller's contacts (3), per common friend (2),
     * with posts (1). Friends and the caller are left out.
     */
    static List<JsonObject> recommend(Store s, JsonObject me) {
        String myId = Shapes.id(me);
        Set<String> contacts = new HashSet<>();
        for (JsonObject c : s.filter("contacts", "userId", myId)) {
            contacts.add(Store.str(c, "phone"));
        }
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : s.table("users")) {
            if (!Shapes.id(u).equals(myId) && !CoreApi.isFriend(s, myId, Shapes.id(u))) {
                users.add(u);
            }
        }
        users.sort((a, c) -> score(s, myId, contacts, c) - score(s, myId, contacts, a));
        return users.subList(0, Math.min(20, users.size()));
    }

    private static int score(Store s, String myId, Set<String> contacts, JsonObject u) {
        int score = contacts.contains(Store.str(u, "phone")) ? 3 : 0;
        for (JsonObject f : Shapes.friendsOf(s, Shapes.id(u))) {
            score += CoreApi.isFriend(s, myId, Shapes.id(f)) ? 2 : 0;
        }
        return score + (s.find("products", "userId", Shapes.id(u)) != null ? 1 : 0);
    }

    private AccountApi() {
    }
}
