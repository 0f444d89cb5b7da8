package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Home, discover and tags: list.json (home feed, friends timeline, tag
 * timeline, a user's page, a wish list), banner, discover, tag search, subscribe, tag masters,
 * hot tags and the WeChat share page of the backend replacement.
 */
final class BrowseApi {

    static void register(Backend b) {
        Store s = b.store;
        // One path, five lists; the callers tell them apart by their fields.
        b.route("/ypw/product/list.json", req -> {
            JsonObject viewer = Shapes.viewer(s, req);
            String listType = Shapes.param(req, "listType");
            if ("2".equals(listType)) {
                return wishList(s, req, viewer);
            }
            if ("1".equals(listType) || Shapes.param(req, "friendId") != null) {
                return userPage(s, req, viewer);
            }
            if (Shapes.param(req, "tag") != null) {
                return tagTimeline(s, req, viewer);
            }
            JsonObject data = new JsonObject();
            if ("3".equals(listType)) {
                data.add("products", Shapes.products(s, Shapes.page(s.table("products"), req, 15), viewer));
                data.add("rtag", req.getLong("endTimestamp", 0) > 0 ? null : recommendTag(s, viewer));
            } else {
                JsonObject me = s.caller(req);
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject p : s.table("products")) {
                    String owner = Store.str(p, "userId");
                    if (owner.equals(Shapes.id(me)) || CoreApi.isFriend(s, Shapes.id(me), owner)) {
                        mine.add(p);
                    }
                }
                data.add("products", Shapes.products(s, Shapes.page(mine, req, 15), me));
            }
            return data;
        });
        b.route("/ypw/product/discover.json", req -> {
            JsonObject viewer = Shapes.viewer(s, req);
            JsonArray items = new JsonArray();
            for (JsonObject t : s.table("tags")) {
                if (items.size() < 8) {
                    JsonObject item = Shapes.tag(s, Store.str(t, "name"));
                    item.remove("displayCss");
                    item.addProperty("type", 0);
                    item.addProperty("index", items.size());
                    item.addProperty("backgroundUrl", Shapes.text(t, "interestUrl"));
                    item.addProperty("htmlUrl", "");
                    items.add(item);
                }
            }
            long end = req.getLong("endTimestamp", 0);
            List<JsonObject> cards = new ArrayList<>();
            for (String name : Shapes.tagCounts(s, s.table("products")).keySet()) {
                JsonObject card = Shapes.tagContent(s, name);
                if (card != null && (end <= 0 || card.get("updateTime").getAsLong() < end)) {
                    cards.add(card);
                }
            }
            cards.sort(Shapes.NEWEST_FIRST);
            JsonObject data = new JsonObject();
            data.add("discoveryItems", items);
            data.add("recommendTags", Store.array(cards.subList(0, Math.min(10, cards.size()))));
            data.addProperty("subscribeCount", viewer == null ? 0 : Shapes.subscriptions(s, Shapes.id(viewer)).size());
            return data;
        });
        // Tag names containing the text typed so far.
        b.route("/ypw/product/queryFuzzyTag.json", req -> {
            String text = req.get("tag", "").trim().toLowerCase();
            JsonArray tags = new JsonArray();
            for (String name : Shapes.tagCounts(s, s.table("products")).keySet()) {
                if (!text.isEmpty() && name.toLowerCase().contains(text) && tags.size() < 20) {
                    tags.add(name);
                }
            }
            JsonObject data = new JsonObject();
            data.add("tags", tags);
            data.addProperty("end", 1);
            return data;
        });
        // Posts with a tag containing the text, 15 from offset start.
        b.route("/ypw/product/queryFuzzyProductTag.json", req -> {
            String text = Shapes.need(req, "tag", "请输入标签").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : s.table("products")) {
                for (String name : Shapes.tagsOf(p)) {
                    if (name.toLowerCase().contains(text) && !found.contains(p)) {
                        found.add(p);
                    }
                }
            }
            found.sort(Shapes.NEWEST_FIRST);
            int start = Math.min(Math.max(0, req.getInt("start", 0)), found.size());
            JsonObject data = new JsonObject();
            data.addProperty("tagType", 0);
            data.add("products", Shapes.products(s, found.subList(start, Math.min(start + 15, found.size())), Shapes.viewer(s, req)));
            return data;
        });
        // The users with most posts under a tag: the top nine, and the caller's neighbours when
        // the caller ranks below them.
        b.route("/ypw/product/getIdolListByTag.json", req -> {
            JsonObject viewer = Shapes.viewer(s, req);
            List<JsonObject> ranking = idols(s, Shapes.need(req, "tag", "标签不存在"));
            if (ranking.isEmpty()) {
                throw new Backend.Fail("3000004", "该标签还没有达人");
            }
            JsonArray self = new JsonArray();
            for (int i = 9; i < ranking.size(); i++) {
                if (Store.str(ranking.get(i), "userId").equals(Shapes.id(viewer))) {
                    for (int j = Math.max(9, i - 1); j <= Math.min(ranking.size() - 1, i + 1); j++) {
                        self.add(ranking.get(j));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("fixedIdols", Store.array(ranking.subList(0, Math.min(9, ranking.size()))));
            data.add("selfIdols", self);
            return data;
        });
        b.route("/ypw/product/subscribeTag.json", req -> {
            JsonObject me = s.caller(req);
            String tag = Shapes.need(req, "tag", "标签不存在").replaceFirst("^#", "");
            Set<String> mine = Shapes.subscriptions(s, Shapes.id(me));
            boolean on = req.getInt("op", 1) == 1;
            if (on && !mine.contains(tag)) {
                Shapes.ensureTag(s, tag);
                s.table("subscriptions").add(Shapes.pair("userId", Shapes.id(me), "tag", tag));
            } else if (!on) {
                for (JsonObject row : s.filter("subscriptions", "userId", Shapes.id(me))) {
                    if (tag.equals(Store.str(row, "tag"))) {
                        s.table("subscriptions").remove(row);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("subscribe", on ? 1 : 0);
            data.addProperty("subscribeCount", s.filter("subscriptions", "tag", tag).size());
            return data;
        });
        b.route("/ypw/act/getTimelineBanner.json", req -> {
            JsonElement banner = s.config.get("banner");
            if (banner == null || !banner.isJsonObject()) {
                throw new Backend.Fail("5000001", "暂无活动");
            }
            JsonObject copy = banner.getAsJsonObject().deepCopy();
            if (!copy.has("width") || !copy.has("height")) {
                int[] size = Shapes.imageSize(s, Shapes.text(copy, "picUrl"));
                copy.addProperty("width", String.valueOf(size[0]));
                copy.addProperty("height", String.valueOf(size[1]));
            }
            copy.addProperty("display", true);
            copy.addProperty("requestId", s.nextId());
            JsonObject data = new JsonObject();
            data.add("banner", copy);
            return data;
        });
        b.route("/ypw/act/getHotTagList.json", req -> {
            JsonArray hot = new JsonArray();
            for (Map.Entry<String, Integer> e : Shapes.tagCounts(s, s.table("products")).entrySet()) {
                if (e.getValue() > 0 && hot.size() < req.getInt("size", 10)) {
                    hot.add(hotTag(s, e.getKey(), e.getValue()));
                }
            }
            JsonObject data = new JsonObject();
            data.add("hotList", hot);
            return data;
        });
        // The page a WeChat share opens in a browser: the post, or the sharer's invitation.
        b.route("/ypw/act/shareWX.json", req -> {
            JsonObject p = s.find("products", "productId", Shapes.param(req, "productId"));
            JsonObject sharer = s.userById(Shapes.param(req, "userId"));
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>晒单</title></head><body>");
            if (p != null) {
                JsonObject owner = s.userById(Store.str(p, "userId"));
                html.append("<h3>").append(esc(Shapes.text(owner, "nick"))).append("</h3>");
                for (JsonElement cell : p.getAsJsonArray("showContent")) {
                    JsonObject c = cell.getAsJsonObject();
                    html.append("1".equals(Store.str(c, "type"))
                            ? "<p><img src=\"" + esc(Shapes.text(c, "image")) + "\" width=\"100%\"></p>"
                            : "<p>" + esc(Shapes.text(c, "text")) + "</p>");
                }
                for (String tag : Shapes.tagsOf(p)) {
                    html.append("<span>#").append(esc(tag)).append(" </span>");
                }
                html.append("<p><a href=\"pinv://detail?productId=").append(esc(Store.str(p, "productId"))).append("\">在应用中打开</a></p>");
            } else if (Shapes.param(req, "productId") != null) {
                html.append("<p>该帖已被删除</p>");
            } else {
                html.append("<p>来看看大家买了什么</p>");
            }
            if (sharer != null) {
                html.append("<p><a href=\"pinv://invite?inviteCode=").append(esc(Shapes.text(sharer, "inviteCode")))
                        .append("\">加").append(esc(Shapes.text(sharer, "nick"))).append("为好友</a></p>");
            }
            html.append("</body></html>");
            return new Backend.Raw("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The tag card of the home feed: the first of the viewer's subscriptions, else of all tags, with three posts. */
    static JsonObject recommendTag(Store s, JsonObject viewer) {
        Set<String> names = new LinkedHashSet<>();
        if (viewer != null) {
            names.addAll(Shapes.subscriptions(s, Shapes.id(viewer)));
        }
        names.addAll(Shapes.tagCounts(s, s.table("products")).keySet());
        for (String name : names) {
            JsonObject card = Shapes.tagContent(s, name);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /** WishListResult {totalCount, products}: the posts a user keeps in the wish list. */
    private static JsonObject wishList(Store s, Req req, JsonObject viewer) {
        JsonObject user = s.userById(Shapes.need(req, "userId", "用户不存在"));
        if (user == null) {
            throw new Backend.Fail("1001", "用户不存在");
        }
        List<JsonObject> wished = new ArrayList<>();
        for (JsonObject w : s.filter("wishes", "userId", Shapes.id(user))) {
            JsonObject p = s.find("products", "productId", Store.str(w, "productId"));
            if (p != null) {
                wished.add(p);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", wished.size());
        data.add("products", Shapes.products(s, Shapes.page(wished, req, 50), viewer));
        return data;
    }

    /** PersonalInfo: a user, a page of the user's posts, counts, most used tags, level table. */
    private static JsonObject userPage(Store s, Req req, JsonObject viewer) {
        JsonObject user = s.userById(Shapes.need(req, "friendId", "用户不存在"));
        if (user == null) {
            throw new Backend.Fail("1001", "用户不存在");
        }
        List<JsonObject> posts = s.filter("products", "userId", Shapes.id(user));
        int fine = 0;
        for (JsonObject p : posts) {
            fine += p.has("experience") && p.get("experience").getAsBoolean() ? 1 : 0;
        }
        JsonArray tags = new JsonArray();
        for (Map.Entry<String, Integer> e : Shapes.sortByCount(ProfileApi.tagUse(posts)).entrySet()) {
            if (tags.size() < 5) {
                tags.add(e.getKey());
            }
        }
        JsonObject data = new JsonObject();
        data.add("products", Shapes.products(s, Shapes.page(posts, req, 20), viewer));
        data.addProperty("totalCount", posts.size());
        data.addProperty("selfExpCount", fine);
        data.add("user", Shapes.userInfo(s, user, viewer));
        data.add("userTagsList", tags);
        data.add("degrees", s.config.has("degrees") ? s.config.get("degrees") : new JsonObject());
        return data;
    }

    /**
     * TagTimelineResult: tagType 1 asks for the fine posts; a tag without any answers tagType 0
     * with all its posts (one list, no tab bar). Also the tag's header and top users.
     */
    private static JsonObject tagTimeline(Store s, Req req, JsonObject viewer) {
        String name = req.get("tag").trim().replaceFirst("^#", "");
        List<JsonObject> all = Shapes.productsWithTag(s, name);
        List<JsonObject> fine = new ArrayList<>();
        for (JsonObject p : all) {
            if (p.has("experience") && p.get("experience").getAsBoolean()) {
                fine.add(p);
            }
        }
        int tagType = fine.isEmpty() ? 0 : req.getInt("tagType", 0);
        JsonObject data = new JsonObject();
        data.addProperty("tagType", tagType);
        data.add("products", Shapes.products(s, Shapes.page(tagType == 1 ? fine : all, req, 15), viewer));
        List<JsonObject> idols = idols(s, name);
        data.add("idolList", Store.array(idols.subList(0, Math.min(5, idols.size()))));
        data.add("tag", tagInfo(s, name, all, viewer));
        return data;
    }

    /** TagTimelineResult.Tags: the header of a tag's page. */
    private static JsonObject tagInfo(Store s, String name, List<JsonObject> posts, JsonObject viewer) {
        JsonObject row = s.find("tags", "name", name);
        JsonObject tag = new JsonObject();
        tag.addProperty("name", name);
        tag.addProperty("description", Shapes.text(row, "description"));
        tag.addProperty("interestUrl", Shapes.text(row, "interestUrl"));
        tag.addProperty("picUrl", posts.isEmpty() ? "" : Shapes.text(posts.get(0), "originalPic"));
        tag.addProperty("thumbnailsUrl", posts.isEmpty() ? "" : Shapes.text(posts.get(0), "originalPic"));
        tag.addProperty("count", posts.size());
        tag.addProperty("createTime", row != null && row.has("createTime") ? row.get("createTime").getAsLong() : 0);
        tag.addProperty("subscribe", viewer != null && Shapes.subscriptions(s, Shapes.id(viewer)).contains(name) ? 1 : 0);
        tag.addProperty("subscribeCount", s.filter("subscriptions", "tag", name).size());
        tag.addProperty("showPhoto", true);
        JsonArray relevant = new JsonArray();
        for (Map.Entry<String, Integer> e : CreationApi.relatedTags(s, Shapes.parseTags(name)).entrySet()) {
            if (relevant.size() < 8) {
                JsonObject r = Shapes.interestCell(s, e.getKey());
                r.addProperty("count", e.getValue());
                r.addProperty("description", Shapes.text(s.find("tags", "name", e.getKey()), "description"));
                relevant.add(r);
            }
        }
        tag.add("relevantTags", relevant);
        return tag;
    }

    /** TagMaster rows {userId, nick, headImage, count, index} of a tag, best first. */
    private static List<JsonObject> idols(Store s, String tag) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject p : Shapes.productsWithTag(s, tag)) {
            counts.merge(Store.str(p, "userId"), 1, Integer::sum);
        }
        List<JsonObject> ranking = new ArrayList<>();
        for (Map.Entry<String, Integer> e : Shapes.sortByCount(counts).entrySet()) {
            JsonObject u = s.userById(e.getKey());
            if (u != null) {
                JsonObject idol = new JsonObject();
                idol.addProperty("userId", e.getKey());
                idol.addProperty("nick", Shapes.text(u, "nick"));
                idol.addProperty("headImage", Shapes.text(u, "headImage"));
                idol.addProperty("count", e.getValue());
                idol.addProperty("index", ranking.size() + 1);
                ranking.add(idol);
            }
        }
        return ranking;
    }

    private static JsonObject hotTag(Store s, String name, int count) {
        List<JsonObject> posts = Shapes.productsWithTag(s, name);
        JsonObject row = s.find("tags", "name", name);
        JsonObject hot = new JsonObject();
        hot.addProperty("name", name);
        hot.addProperty("description", Shapes.text(row, "description"));
        hot.addProperty("count", count);
        hot.addProperty("picUrl", Shapes.text(posts.get(0), "originalPic"));
        hot.addProperty("thumbnailsUrl", Shapes.text(posts.get(0), "originalPic"));
        int[] size = Shapes.imageSize(s, Shapes.text(posts.get(0), "originalPic"));
        for (String kind : new String[]{"pic", "thumbnails", "banner"}) {
            hot.addProperty(kind + "Width", String.valueOf(size[0]));
            hot.addProperty(kind + "Height", String.valueOf(size[1]));
        }
        hot.addProperty("showPhoto", true);
        hot.addProperty("createTime", posts.get(posts.size() - 1).get("createTime").getAsLong());
        hot.addProperty("updateTime", posts.get(0).get("updateTime").getAsLong());
        return hot;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private BrowseApi() {
    }
}
