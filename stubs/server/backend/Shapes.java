package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * The JSON shapes the app's classes read (UserInfo, Product, Tag, Comment, Notify, TagContent),
 * computed from the tables for the viewer, and the small lookups the areas share.
 * Tables: users, products, tags, friends {userId, friendId}, requests {fromId, toId, state},
 * likes / wishes {userId, productId}, begs {userId, productId, orzIndex}, comments,
 * subscriptions {userId, tag}, contacts {userId, phone}, notifies, purchases.
 */
final class Shapes {
    /** Colours for tags that the seed does not name. */
    private static final String[] PALETTE = {"#4a90e2", "#e94e77", "#8b5a2b", "#2ecc71", "#f5a623", "#9b59b6", "#16a085", "#d35400"};

    static final Comparator<JsonObject> NEWEST_FIRST =
            (a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong());

    // ---------------------------------------------------------------- callers

    /**
     * The caller, or null: by the phone of the query string; the calls that send no phone
     * (friend list, search by nick, recommended friends) name the caller by the userId field.
     */
    static JsonObject viewer(Store s, Req req) {
        return req.phone() != null ? s.userByPhone(req.phone()) : s.userById(req.get("userId"));
    }

    /** The caller, who must be known. */
    static JsonObject me(Store s, Req req) {
        JsonObject user = viewer(s, req);
        if (user == null) {
            throw new Backend.Fail("1001", "用户不存在");
        }
        return user;
    }

    static String id(JsonObject user) {
        return user == null ? null : Store.str(user, "userId");
    }

    /** A form field, null when absent, empty or the text "null" (SbHttpClient sends null so). */
    static String param(Req req, String name) {
        String v = req.get(name);
        return v == null || v.trim().isEmpty() || "null".equals(v) ? null : v.trim();
    }

    static String need(Req req, String name, String msg) {
        String v = param(req, name);
        if (v == null) {
            throw new Backend.Fail("1000", msg);
        }
        return v;
    }

    /** A visible product by id, or the failure the detail screen knows for a deleted one. */
    static JsonObject productRow(Store s, String pid) {
        JsonObject p = pid == null ? null : s.find("products", "productId", pid);
        if (p == null) {
            throw new Backend.Fail("2000003", "该帖已被删除");
        }
        return p;
    }

    // ---------------------------------------------------------------- relations

    /** 4 friends, 5 a request from the viewer waits, 0 otherwise (UserInfo.relation). */
    static int relation(Store s, String viewerId, String otherId) {
        if (viewerId == null || otherId == null || viewerId.equals(otherId)) {
            return 0;
        }
        if (CoreApi.isFriend(s, viewerId, otherId)) {
            return 4;
        }
        return pendingRequest(s, viewerId, otherId) != null ? 5 : 0;
    }

    /** The open request from one user to another, or null. */
    static JsonObject pendingRequest(Store s, String fromId, String toId) {
        for (JsonObject r : s.filter("requests", "fromId", fromId)) {
            if (toId.equals(Store.str(r, "toId")) && r.get("state").getAsInt() == 0) {
                return r;
            }
        }
        return null;
    }

    static List<JsonObject> friendsOf(Store s, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.filter("friends", "userId", userId)) {
            JsonObject f = s.userById(Store.str(row, "friendId"));
            if (f != null) {
                out.add(f);
            }
        }
        return out;
    }

    static void befriend(Store s, String a, String b) {
        if (!CoreApi.isFriend(s, a, b)) {
            s.table("friends").add(pair("userId", a, "friendId", b));
            s.table("friends").add(pair("userId", b, "friendId", a));
        }
    }

    static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    /** The row of a {userId, productId} table (likes, wishes, begs), or null. */
    static JsonObject mark(Store s, String table, String userId, String pid) {
        for (JsonObject row : s.filter(table, "productId", pid)) {
            if (Store.str(row, "userId").equals(userId)) {
                return row;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    /** UserInfo as the viewer sees it: relation and the counts computed. extraId is the phone. */
    static JsonObject userInfo(Store s, JsonObject u, JsonObject viewer) {
        String uid = id(u);
        JsonObject o = new JsonObject();
        o.addProperty("userId", uid);
        o.addProperty("extraId", text(u, "phone"));
        o.addProperty("headImage", text(u, "headImage"));
        o.addProperty("nick", text(u, "nick"));
        o.addProperty("sex", num(u, "sex"));
        o.addProperty("degree", num(u, "degree"));
        o.addProperty("points", num(u, "points"));
        o.addProperty("relation", relation(s, id(viewer), uid));
        o.addProperty("friendCount", s.filter("friends", "userId", uid).size());
        o.addProperty("location", text(u, "location"));
        o.addProperty("orzIndex", 0);
        o.addProperty("addWishCount", s.filter("wishes", "userId", uid).size());
        int wished = 0;
        int pined = 0;
        for (JsonObject p : s.filter("products", "userId", uid)) {
            wished += s.filter("wishes", "productId", Store.str(p, "productId")).size();
            pined += s.filter("likes", "productId", Store.str(p, "productId")).size();
        }
        o.addProperty("addWishedTotalCount", wished);
        o.addProperty("pinedTotalCount", pined);
        return o;
    }

    static JsonArray userInfos(Store s, List<JsonObject> users, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) {
            a.add(userInfo(s, u, viewer));
        }
        return a;
    }

    /** Product.LikeUser: all four keys present (its JSON constructor requires them). */
    static JsonObject likeUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", id(u));
        o.addProperty("extraId", text(u, "phone"));
        o.addProperty("nick", text(u, "nick"));
        o.addProperty("headImage", text(u, "headImage"));
        return o;
    }

    /** Users liking a product, the latest first. */
    static JsonArray likeUsers(Store s, String pid) {
        List<JsonObject> likes = s.filter("likes", "productId", pid);
        likes.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray a = new JsonArray();
        for (JsonObject like : likes) {
            JsonObject u = s.userById(Store.str(like, "userId"));
            if (u != null) {
                a.add(likeUser(u));
            }
        }
        return a;
    }

    /** The int id fields (Product.id, Comment.id, Notify.id) from a string id. */
    static int number(String id) {
        try {
            return Integer.parseInt(id);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String text(JsonObject row, String field) {
        String v = row == null ? null : Store.str(row, field);
        return v == null ? "" : v;
    }

    static int num(JsonObject row, String field) {
        try {
            return row.get(field).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- tags

    /** A tag {name, color, displayCss}; a name no row has yet gets a palette colour. */
    static JsonObject tag(Store s, String name) {
        JsonObject row = s.find("tags", "name", name);
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("color", row != null ? Store.str(row, "color") : PALETTE[Math.abs(name.hashCode()) % PALETTE.length]);
        o.addProperty("displayCss", num(row, "displayCss"));
        return o;
    }

    /** The row of a tag that a post or a subscription names, created on first use. */
    static JsonObject ensureTag(Store s, String name) {
        JsonObject row = s.find("tags", "name", name);
        if (row == null) {
            row = tag(s, name);
            row.addProperty("createTime", s.now());
            s.table("tags").add(row);
        }
        return row;
    }

    /** InterestCell {name, color, interestUrl}. */
    static JsonObject interestCell(Store s, String name) {
        JsonObject o = tag(s, name);
        o.remove("displayCss");
        o.addProperty("interestUrl", text(s.find("tags", "name", name), "interestUrl"));
        return o;
    }

    /** Tag names in "#a #b", "a#b" or "a,b". */
    static List<String> parseTags(String text) {
        Set<String> names = new LinkedHashSet<>();
        if (text != null) {
            for (String part : text.split("[#,，\\s]+")) {
                if (!part.trim().isEmpty()) {
                    names.add(part.trim());
                }
            }
        }
        return new ArrayList<>(names);
    }

    static List<String> tagsOf(JsonObject product) {
        List<String> names = new ArrayList<>();
        JsonElement tags = product.get("simpleTags");
        if (tags != null && tags.isJsonArray()) {
            for (JsonElement t : tags.getAsJsonArray()) {
                names.add(t.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    static JsonArray simpleTags(Store s, List<String> names) {
        JsonArray a = new JsonArray();
        for (String name : names) {
            a.add(tag(s, name));
        }
        return a;
    }

    /** Products carrying a tag, the newest first. */
    static List<JsonObject> productsWithTag(Store s, String tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.table("products")) {
            if (tagsOf(p).contains(tag)) {
                out.add(p);
            }
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    /** How many products carry each tag, most used first (ties in table order). */
    static Map<String, Integer> tagCounts(Store s, List<JsonObject> products) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject t : s.table("tags")) {
            counts.put(Store.str(t, "name"), 0);
        }
        for (JsonObject p : products) {
            for (String name : tagsOf(p)) {
                counts.merge(name, 1, Integer::sum);
            }
        }
        return sortByCount(counts);
    }

    static Map<String, Integer> sortByCount(Map<String, Integer> counts) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : entries) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    /**
     * TagContent {updateTime, tagName, color, productList[3..4 {productId, thumbnail,
     * description}]}, or null when fewer than three products carry the tag (the lists index 0..2).
     */
    static JsonObject tagContent(Store s, String name) {
        List<JsonObject> products = productsWithTag(s, name);
        if (products.size() < 3) {
            return null;
        }
        JsonArray briefs = new JsonArray();
        for (JsonObject p : products.subList(0, Math.min(4, products.size()))) {
            JsonObject brief = new JsonObject();
            brief.addProperty("productId", Store.str(p, "productId"));
            brief.addProperty("thumbnail", text(p, "originalPic"));
            brief.addProperty("description", text(p, "description"));
            briefs.add(brief);
        }
        JsonObject o = new JsonObject();
        o.addProperty("updateTime", products.get(0).get("updateTime").getAsLong());
        o.addProperty("tagName", name);
        o.addProperty("color", Store.str(tag(s, name), "color"));
        o.add("productList", briefs);
        return o;
    }

    static Set<String> subscriptions(Store s, String userId) {
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject row : s.filter("subscriptions", "userId", userId)) {
            tags.add(Store.str(row, "tag"));
        }
        return tags;
    }

    // ---------------------------------------------------------------- products

    /** A Product as the viewer sees it: author, tags, likes, wishes, comments, askers computed. */
    static JsonObject product(Store s, JsonObject row, JsonObject viewer) {
        JsonObject p = row.deepCopy();
        String pid = Store.str(row, "productId");
        String viewerId = id(viewer);
        JsonObject owner = s.userById(Store.str(row, "userId"));
        p.addProperty("id", number(pid));
        p.addProperty("nick", text(owner, "nick"));
        p.addProperty("headImage", text(owner, "headImage"));
        p.addProperty("extraId", text(owner, "phone"));
        p.addProperty("degree", num(owner, "degree"));
        p.add("simpleTags", simpleTags(s, tagsOf(row)));
        for (String list : new String[]{"realShotPics", "showContent"}) {
            if (!p.has(list) || !p.get(list).isJsonArray()) {
                p.add(list, new JsonArray());
            }
        }
        JsonArray pinUsers = likeUsers(s, pid);
        p.addProperty("pincount", pinUsers.size());
        p.add("pinUsers", pinUsers);
        p.addProperty("pin", viewerId != null && mark(s, "likes", viewerId, pid) != null);
        p.addProperty("wishcount", s.filter("wishes", "productId", pid).size());
        p.addProperty("addWishList", viewerId != null && mark(s, "wishes", viewerId, pid) != null);
        List<JsonObject> comments = comments(s, pid);
        p.addProperty("commentCount", comments.size());
        p.add("comments", Store.array(comments.subList(Math.max(0, comments.size() - 3), comments.size())));
        JsonArray askers = new JsonArray();
        for (JsonObject beg : s.filter("begs", "productId", pid)) {
            JsonObject u = s.userById(Store.str(beg, "userId"));
            if (u != null) {
                JsonObject info = userInfo(s, u, viewer);
                info.addProperty("orzIndex", num(beg, "orzIndex"));
                askers.add(info);
            }
        }
        p.add("queryUsers", askers);
        p.addProperty("queryBuyInfo", viewerId != null && mark(s, "begs", viewerId, pid) != null);
        p.addProperty("relation", relation(s, viewerId, id(owner)));
        JsonObject via = viaFriend(s, viewerId, id(owner));
        p.addProperty("whoseFriendNick", via == null ? null : text(via, "nick"));
        p.addProperty("whoseFriendPhone", via == null ? null : text(via, "phone"));
        return p;
    }

    static JsonArray products(Store s, List<JsonObject> rows, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(product(s, row, viewer));
        }
        return a;
    }

    /** A friend of the viewer who is a friend of the author, when the two are no friends. */
    private static JsonObject viaFriend(Store s, String viewerId, String ownerId) {
        if (viewerId == null || ownerId == null || viewerId.equals(ownerId) || CoreApi.isFriend(s, viewerId, ownerId)) {
            return null;
        }
        for (JsonObject f : friendsOf(s, viewerId)) {
            if (CoreApi.isFriend(s, id(f), ownerId)) {
                return f;
            }
        }
        return null;
    }

    /**
     * One page of rows ordered newest first: startTimestamp > 0 keeps the newer rows (pull down),
     * endTimestamp > 0 the older ones (load more), size caps the page.
     */
    static List<JsonObject> page(List<JsonObject> rows, Req req, int defaultSize) {
        long start = req.getLong("startTimestamp", 0);
        long end = req.getLong("endTimestamp", 0);
        int size = req.getInt("size", defaultSize);
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(NEWEST_FIRST);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : sorted) {
            long t = row.get("updateTime").getAsLong();
            if ((start <= 0 || t > start) && (end <= 0 || t < end) && out.size() < size) {
                out.add(row);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- comments, notifications

    /** Comments of a product as Comment, the oldest first (the detail appends new ones below). */
    static List<JsonObject> comments(Store s, String pid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.filter("comments", "productId", pid)) {
            out.add(comment(s, row));
        }
        out.sort((a, b) -> Long.compare(a.get("createTime").getAsLong(), b.get("createTime").getAsLong()));
        return out;
    }

    static JsonObject comment(Store s, JsonObject row) {
        JsonObject c = row.deepCopy();
        JsonObject u = s.userById(Store.str(row, "userId"));
        c.addProperty("id", number(Store.str(row, "commentId")));
        c.addProperty("nick", text(u, "nick"));
        c.addProperty("headImage", text(u, "headImage"));
        c.addProperty("extraId", text(u, "phone"));
        return c;
    }

    /**
     * Records a notification for a user. Category 1: type 2 comment, 3 like, 8 friend request
     * accepted. Category 2 (new friends): 4 a request to accept, 5 added, 6 waiting for the other.
     */
    static JsonObject notifyUser(Store s, String category, String type, String toUserId, String fromUserId,
                                 String productId, String content, String tips) {
        JsonObject n = new JsonObject();
        n.addProperty("notifyId", s.nextId());
        n.addProperty("category", category);
        n.addProperty("type", type);
        n.addProperty("toUserId", toUserId);
        n.addProperty("userId", fromUserId);
        n.addProperty("productId", productId);
        n.addProperty("content", content);
        n.addProperty("tips", tips);
        n.addProperty("createTime", s.now());
        n.addProperty("updateTime", s.now());
        s.table("notifies").add(n);
        return n;
    }

    /** NotifysResult.Notify: sender, receiver and product fields filled from their rows. */
    static JsonObject notify(Store s, JsonObject row) {
        JsonObject n = row.deepCopy();
        JsonObject from = s.userById(Store.str(row, "userId"));
        JsonObject to = s.userById(Store.str(row, "toUserId"));
        JsonObject p = Store.str(row, "productId") == null ? null : s.find("products", "productId", Store.str(row, "productId"));
        n.addProperty("id", number(Store.str(row, "notifyId")));
        n.addProperty("nick", text(from, "nick"));
        n.addProperty("phone", text(from, "phone"));
        n.addProperty("headImage", text(from, "headImage"));
        n.addProperty("toNick", text(to, "nick"));
        n.addProperty("toPhone", text(to, "phone"));
        n.addProperty("productImage", text(p, "originalPic"));
        n.addProperty("productDesc", text(p, "description"));
        n.addProperty("productName", text(p, "name"));
        JsonArray heads = new JsonArray();
        heads.add(text(from, "headImage"));
        n.add("headImageList", heads);
        return n;
    }

    // ---------------------------------------------------------------- uploads

    /**
     * The images of a request's file parts by file name: a zip part (fileType zip, or "PK" at
     * its start) gives each of its entries, any other part is one image named by its part.
     */
    static Map<String, String> images(Store s, Req req) throws IOException {
        Map<String, String> urls = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> part : req.files.entrySet()) {
            byte[] data = part.getValue();
            if (data.length > 1 && data[0] == 'P' && data[1] == 'K' || "zip".equals(req.get("fileType"))) {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        if (!e.isDirectory()) {
                            String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                            urls.put(name, s.saveFile(Req.readAll(zip), ext(name)));
                        }
                    }
                }
            } else if (data.length > 0) {
                urls.put(part.getKey(), s.saveFile(data, imageExt(data)));
            }
        }
        return urls;
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "jpg" : name.substring(dot + 1).toLowerCase();
    }

    /** Width and height of a stored image (640 x 640 for one that is not stored here). */
    static int[] imageSize(Store s, String url) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(s.file(url.substring(Store.FILES_URL.length())).body));
            return new int[]{img.getWidth(), img.getHeight()};
        } catch (Exception e) {
            return new int[]{640, 640};
        }
    }

    static String imageExt(byte[] data) {
        return data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' ? "png" : "jpg";
    }

    private Shapes() {
    }
}
