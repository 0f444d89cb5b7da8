package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Article detail: detail, like, wish list, comment, delete, like users, beg,
 * purchase endpoints of the backend replacement.
 */
final class ArticleApi {
    /** The Taobao order list comes as "jsonpN(...)". */
    private static final Pattern JSONP = Pattern.compile("^\\s*jsonp\\d*\\((.*)\\)\\s*;?\\s*$", Pattern.DOTALL);

    static void register(Backend b) {
        Store s = b.store;
        b.route("/ypw/product/detail.json", req -> {
            JsonObject p = Shapes.productRow(s, Shapes.param(req, "pid"));
            JsonObject data = new JsonObject();
            data.add("product", Shapes.product(s, p, Shapes.viewer(s, req)));
            data.add("comments", Store.array(Shapes.comments(s, Store.str(p, "productId"))));
            return data;
        });
        // prilatia 1 likes, 2 takes the like back; the author hears of a new like.
        b.route("/ypw/product/prilatia.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject p = Shapes.productRow(s, Shapes.param(req, "pid"));
            String pid = Store.str(p, "productId");
            JsonObject like = Shapes.mark(s, "likes", Shapes.id(me), pid);
            if (req.getInt("prilatia", 1) == 1 && like == null) {
                like = Shapes.pair("userId", Shapes.id(me), "productId", pid);
                like.addProperty("createTime", s.now());
                s.table("likes").add(like);
                if (!Store.str(p, "userId").equals(Shapes.id(me))) {
                    Shapes.notifyUser(s, "1", "3", Store.str(p, "userId"), Shapes.id(me), pid, "",
                            Shapes.text(me, "nick") + "赞了你的晒单");
                }
            } else if (req.getInt("prilatia", 1) == 2 && like != null) {
                s.table("likes").remove(like);
            }
            JsonArray users = Shapes.likeUsers(s, pid);
            JsonObject data = new JsonObject();
            data.addProperty("pin", Shapes.mark(s, "likes", Shapes.id(me), pid) != null);
            data.addProperty("pinCount", users.size());
            data.add("userList", users);
            return data;
        });
        // add 1 keeps the post in the caller's wish list, 2 drops it.
        b.route("/ypw/product/addWishList.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject p = Shapes.productRow(s, Shapes.param(req, "pid"));
            String pid = Store.str(p, "productId");
            JsonObject wish = Shapes.mark(s, "wishes", Shapes.id(me), pid);
            if (req.getInt("add", 1) == 1 && wish == null) {
                wish = Shapes.pair("userId", Shapes.id(me), "productId", pid);
                wish.addProperty("createTime", s.now());
                s.table("wishes").add(wish);
            } else if (req.getInt("add", 1) == 2 && wish != null) {
                s.table("wishes").remove(wish);
            }
            JsonObject data = new JsonObject();
            data.addProperty("wishCount", String.valueOf(s.filter("wishes", "productId", pid).size()));
            return data;
        });
        // A comment, or a reply to the user whose phone is receiverPhone; the author and the one
        // replied to hear of it.
        b.route("/ypw/product/comment.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject p = Shapes.productRow(s, Shapes.param(req, "pid"));
            String text = Shapes.need(req, "comment", "评论不能为空");
            JsonObject receiver = s.userByPhone(Shapes.param(req, "receiverPhone"));
            JsonObject c = new JsonObject();
            c.addProperty("commentId", s.nextId());
            c.addProperty("productId", Store.str(p, "productId"));
            c.addProperty("userId", Shapes.id(me));
            c.addProperty("comment", text);
            c.addProperty("receiverPhone", receiver == null ? "" : Store.str(receiver, "phone"));
            c.addProperty("receiverNick", receiver == null ? "" : Shapes.text(receiver, "nick"));
            c.addProperty("state", 0);
            c.addProperty("createTime", s.now());
            c.addProperty("updateTime", s.now());
            s.table("comments").add(c);
            String owner = Store.str(p, "userId");
            if (!owner.equals(Shapes.id(me))) {
                Shapes.notifyUser(s, "1", "2", owner, Shapes.id(me), Store.str(p, "productId"), text,
                        Shapes.text(me, "nick") + "评论了你的晒单");
            }
            if (receiver != null && receiver != me && !Shapes.id(receiver).equals(owner)) {
                Shapes.notifyUser(s, "1", "2", Shapes.id(receiver), Shapes.id(me), Store.str(p, "productId"), text,
                        Shapes.text(me, "nick") + "回复了你");
            }
            JsonObject data = new JsonObject();
            data.addProperty("cid", Store.str(c, "commentId"));
            data.add("comment", Shapes.comment(s, c));
            return data;
        });
        // The commenter or the post's author may delete a comment.
        b.route("/ypw/product/deleteComment.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject p = Shapes.productRow(s, Shapes.param(req, "pid"));
            JsonObject c = s.find("comments", "commentId", Shapes.param(req, "cid"));
            if (c == null || !Store.str(c, "productId").equals(Store.str(p, "productId"))) {
                throw new Backend.Fail("2000004", "评论不存在");
            }
            if (!Store.str(c, "userId").equals(Shapes.id(me)) && !Store.str(p, "userId").equals(Shapes.id(me))) {
                throw new Backend.Fail("2000005", "不能删除别人的评论");
            }
            s.table("comments").remove(c);
            JsonObject data = new JsonObject();
            data.addProperty("commentCount", s.filter("comments", "productId", Store.str(p, "productId")).size());
            return data;
        });
        // The author deletes a post with its comments, likes, wishes and questions.
        b.route("/ypw/product/delete.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject p = Shapes.productRow(s, Shapes.param(req, "pid"));
            if (!Store.str(p, "userId").equals(Shapes.id(me))) {
                throw new Backend.Fail("2000006", "不能删除别人的晒单");
            }
            String pid = Store.str(p, "productId");
            s.table("products").remove(p);
            for (String table : new String[]{"comments", "likes", "wishes", "begs"}) {
                s.table(table).removeAll(s.filter(table, "productId", pid));
            }
            JsonObject data = new JsonObject();
            data.addProperty("pid", pid);
            return data;
        });
        b.route("/ypw/product/getPinUserListByPid.json", req -> {
            JsonObject p = Shapes.productRow(s, Shapes.param(req, "pid"));
            List<JsonObject> likes = s.filter("likes", "productId", Store.str(p, "productId"));
            likes.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
            JsonArray users = new JsonArray();
            for (JsonObject like : likes) {
                JsonObject u = s.userById(Store.str(like, "userId"));
                if (u != null) {
                    JsonObject user = Shapes.likeUser(u);
                    user.addProperty("sex", Shapes.num(u, "sex"));
                    user.addProperty("degree", Shapes.num(u, "degree"));
                    user.addProperty("opUpdateTime", like.get("createTime").getAsLong());
                    users.add(user);
                }
            }
            JsonObject data = new JsonObject();
            data.add("userList", users);
            return data;
        });
        // "求转": the caller asks the author where to buy, in pose orzIndex.
        b.route("/ypw/product/queryBuyinfo.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject p = Shapes.productRow(s, Shapes.param(req, "pid"));
            if (Store.str(p, "userId").equals(Shapes.id(me))) {
                throw new Backend.Fail("2000007", "不能向自己询问");
            }
            JsonObject beg = Shapes.mark(s, "begs", Shapes.id(me), Store.str(p, "productId"));
            if (beg == null) {
                beg = Shapes.pair("userId", Shapes.id(me), "productId", Store.str(p, "productId"));
                beg.addProperty("createTime", s.now());
                s.table("begs").add(beg);
            }
            beg.addProperty("orzIndex", req.getInt("orzIndex", 0));
            JsonObject data = new JsonObject();
            data.addProperty("queryCount", s.filter("begs", "productId", Store.str(p, "productId")).size());
            return data;
        });
        // A page of the caller's Taobao orders (raw JSON, maybe JSONP): each bought item becomes
        // a purchase, kept once per order and item.
        b.route("/ypw/purchase/upload.json", req -> {
            JsonObject me = s.caller(req);
            JsonArray orders = orders(Shapes.need(req, "purchases", "订单数据为空"));
            JsonArray page = new JsonArray();
            int saved = 0;
            for (JsonElement order : orders) {
                JsonObject o = order.getAsJsonObject();
                JsonElement items = o.has("boughtItem") ? o.get("boughtItem") : null;
                for (JsonElement item : items != null && items.isJsonArray() ? items.getAsJsonArray() : single(o)) {
                    JsonObject purchase = purchase(s, me, o, item.getAsJsonObject(), req.getInt("source", 1));
                    JsonObject known = null;
                    for (JsonObject row : s.filter("purchases", "userId", Shapes.id(me))) {
                        if (Store.str(row, "orderId").equals(Store.str(purchase, "orderId"))
                                && Store.str(row, "itemId").equals(Store.str(purchase, "itemId"))) {
                            known = row;
                        }
                    }
                    if (known == null) {
                        s.table("purchases").add(purchase);
                        known = purchase;
                        saved++;
                    }
                    page.add(known);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("saveCount", String.valueOf(saved));
            data.add("purchases", page);
            return data;
        });
        b.route("/ypw/purchase/list.json", req -> {
            JsonObject me = s.caller(req);
            List<JsonObject> mine = s.filter("purchases", "userId", Shapes.id(me));
            mine.sort((x, y) -> Long.compare(x.get("createTime").getAsLong(), y.get("createTime").getAsLong()));
            JsonObject data = new JsonObject();
            data.addProperty("saveCount", String.valueOf(mine.size()));
            data.add("purchases", Store.array(mine));
            return data;
        });
    }

    /** The orders of an upload: data.cell of the order list, or a plain array. */
    private static JsonArray orders(String raw) {
        Matcher m = JSONP.matcher(raw);
        try {
            JsonElement json = JsonParser.parseString(m.matches() ? m.group(1) : raw);
            if (json.isJsonArray()) {
                return json.getAsJsonArray();
            }
            JsonObject data = json.getAsJsonObject().has("data") ? json.getAsJsonObject().getAsJsonObject("data") : json.getAsJsonObject();
            if (data.has("cell") && data.get("cell").isJsonArray()) {
                return data.getAsJsonArray("cell");
            }
        } catch (RuntimeException e) {
            // not JSON: answered below
        }
        throw new Backend.Fail("6000001", "订单数据无法识别");
    }

    private static JsonArray single(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** A Purchase row from an order and one of its items. */
    private static JsonObject purchase(Store s, JsonObject me, JsonObject order, JsonObject item, int source) {
        String orderId = first(order, "orderId", "bizOrderId", "id");
        String title = first(item, "title", "name");
        String itemId = first(item, "itemId", "auctionId", "id");
        JsonObject p = new JsonObject();
        p.addProperty("purchaseId", s.nextId());
        p.addProperty("id", Store.str(p, "purchaseId"));
        p.addProperty("userId", Shapes.id(me));
        p.addProperty("extraId", Store.str(me, "phone"));
        p.addProperty("orderId", orderId != null ? orderId : "o" + Math.abs((title + item.get("pic")).hashCode()));
        p.addProperty("itemId", itemId != null ? itemId : "i" + Math.abs(String.valueOf(title).hashCode()));
        p.addProperty("title", title);
        p.addProperty("pic", first(item, "pic", "picUrl"));
        p.addProperty("price", first(item, "price"));
        p.addProperty("payPrice", first(order, "payPrice", "totalPrice") != null ? first(order, "payPrice", "totalPrice") : first(item, "price"));
        p.addProperty("quantity", first(item, "quantity"));
        p.addProperty("shopName", first(order, "shopName"));
        p.addProperty("sellerNick", first(order, "sellerNick"));
        p.addProperty("sellerId", first(order, "sellerId"));
        String billTime = first(order, "billTime", "createTime", "createDay");
        p.addProperty("billTime", billTime);
        p.addProperty("createTime", time(billTime, s.now()));
        p.addProperty("updateTime", s.now());
        p.addProperty("source", source);
        p.addProperty("state", 0);
        return p;
    }

    private static String first(JsonObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && o.get(key).isJsonPrimitive()) {
                return o.get(key).getAsString();
            }
        }
        return null;
    }

    /** Milliseconds of a bill time given as millis or "yyyy-MM-dd[ HH:mm[:ss]]". */
    private static long time(String text, long fallback) {
        if (text == null) {
            return fallback;
        }
        if (text.matches("\\d{13,}")) {
            return Long.parseLong(text);
        }
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format).parse(text).getTime();
            } catch (ParseException e) {
                // next format
            }
        }
        return fallback;
    }

    private ArticleApi() {
    }
}
