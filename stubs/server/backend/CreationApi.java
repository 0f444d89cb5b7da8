package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Create and publish: advancedShare, default / suggested / related tags,
 * watermarks endpoints of the backend replacement.
 */
final class CreationApi {
    /** Purchase fields a post may carry (AddPurchaseInfo, the publish service, the old editor). */
    static final String[] PURCHASE = {"billId", "itemId", "name", "price", "buyLink", "source", "originalPic"};

    static void register(Backend b) {
        Store s = b.store;
        // Publishes a post, or with productId edits one of the caller's: text0..n and the images
        // of the zip (file) or http URLs in the order "order" gives, tags "#a #b", purchase fields.
        b.route("/ypw/product/advancedShare.json", req -> {
            JsonObject me = s.caller(req);
            String pid = Shapes.param(req, "productId");
            JsonObject p = pid != null ? Shapes.productRow(s, pid) : newProduct(s, me);
            if (!Store.str(p, "userId").equals(Shapes.id(me))) {
                throw new Backend.Fail("2000006", "不能修改别人的晒单");
            }
            if (Shapes.param(req, "order") != null) {
                setContent(p, cells(Shapes.param(req, "order"), req, Shapes.images(s, req)));
            }
            if (Shapes.param(req, "tags") != null) {
                setTags(s, p, Shapes.param(req, "tags"));
            }
            for (String key : PURCHASE) {
                if (Shapes.param(req, key) != null) {
                    p.addProperty(key, Shapes.param(req, key));
                }
            }
            return publish(s, me, p, pid == null);
        });
        // The most used tags (containing "tag" when given): hot tags and the colour palette.
        b.route("/ypw/product/getDefaultTags.json", req -> {
            String text = req.get("tag", "").trim();
            List<String> names = new ArrayList<>();
            for (String name : Shapes.tagCounts(s, s.table("products")).keySet()) {
                if (name.contains(text) && names.size() < req.getInt("size", 15)) {
                    names.add(name);
                }
            }
            return tags(s, names);
        });
        // Tags that contain what is typed, most used first.
        b.route("/ypw/product/getAssociativeTags.json", req -> {
            String text = req.get("tag", "").trim().replaceFirst("^#", "").toLowerCase();
            List<String> names = new ArrayList<>();
            for (String name : Shapes.tagCounts(s, s.table("products")).keySet()) {
                if (!text.isEmpty() && name.toLowerCase().contains(text) && names.size() < 10) {
                    names.add(name);
                }
            }
            return tags(s, names);
        });
        // Tags posted together with the given ones ("a" or "#a #b"), most often first.
        b.route("/ypw/product/getRelevantTags.json", req -> {
            List<String> names = new ArrayList<>(relatedTags(s, Shapes.parseTags(req.get("tag"))).keySet());
            return tags(s, names.subList(0, Math.min(15, names.size())));
        });
        // Watermark packages changed since timestamp (table watermarkers), in the layout of the
        // app's water_marker_local.txt.
        b.route("/ypw/product/getWatermakerList.json", req -> {
            long since = req.getLong("timestamp", 0);
            JsonArray marks = new JsonArray();
            for (JsonObject w : s.table("watermarkers")) {
                if (w.get("updateTime").getAsLong() > since) {
                    marks.add(w);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("resolution", "640x640");
            data.addProperty("timestamp", s.now());
            data.add("watermakers", marks);
            return data;
        });
    }

    /** A new post of the user, not yet in the table. */
    static JsonObject newProduct(Store s, JsonObject me) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", s.nextId());
        p.addProperty("userId", Shapes.id(me));
        p.addProperty("createTime", s.now());
        p.addProperty("state", 0);
        p.addProperty("experience", false);
        p.addProperty("name", "");
        p.addProperty("price", "");
        p.addProperty("buyLink", "");
        p.add("simpleTags", new JsonArray());
        return p;
    }

    /**
     * Stores a new post (which needs an image) or the edit, and answers ResouceUploadResult
     * {pid, product}.
     */
    static JsonObject publish(Store s, JsonObject me, JsonObject p, boolean isNew) {
        if (isNew && (!p.has("realShotPics") || p.getAsJsonArray("realShotPics").size() == 0)) {
            throw new Backend.Fail("3000003", "至少添加一张图片");
        }
        p.addProperty("updateTime", s.now());
        if (isNew) {
            s.table("products").add(p);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pid", Store.str(p, "productId"));
        data.add("product", Shapes.product(s, p, me));
        return data;
    }

    /** The cells of "order" [{type "0", key "textN"} | {type "1", key file name or URL}]. */
    private static JsonArray cells(String order, Req req, Map<String, String> images) {
        JsonArray cells = new JsonArray();
        JsonArray items;
        try {
            items = JsonParser.parseString(order).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Backend.Fail("3000001", "内容格式错误");
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String key = Store.str(item, "key");
            JsonObject cell = new JsonObject();
            if ("1".equals(Store.str(item, "type"))) {
                String url = key.startsWith("http") ? key : images.get(key.substring(key.lastIndexOf('/') + 1));
                if (url == null) {
                    throw new Backend.Fail("3000002", "图片没有上传: " + key);
                }
                cell.addProperty("type", "1");
                cell.addProperty("image", url);
                cell.addProperty("text", "");
            } else {
                String text = req.get(key, "").trim();
                if (text.isEmpty()) {
                    continue;
                }
                cell.addProperty("type", "0");
                cell.addProperty("image", "");
                cell.addProperty("text", text);
            }
            cells.add(cell);
        }
        if (cells.size() == 0) {
            throw new Backend.Fail("3000001", "内容不能为空");
        }
        return cells;
    }

    /** showContent and what derives from it: description, title, realShotPics, originalPic. */
    static void setContent(JsonObject p, JsonArray cells) {
        StringBuilder text = new StringBuilder();
        JsonArray pics = new JsonArray();
        for (JsonElement e : cells) {
            JsonObject cell = e.getAsJsonObject();
            if ("1".equals(Store.str(cell, "type"))) {
                pics.add(Store.str(cell, "image"));
            } else {
                text.append(text.length() > 0 ? "\n" : "").append(Store.str(cell, "text"));
            }
        }
        p.add("showContent", cells);
        p.addProperty("description", text.toString());
        p.addProperty("title", text.substring(0, Math.min(8, text.length())));
        p.add("realShotPics", pics);
        p.addProperty("originalPic", pics.size() > 0 ? pics.get(0).getAsString() : "");
    }

    static void setTags(Store s, JsonObject p, String text) {
        List<String> names = Shapes.parseTags(text);
        for (String name : names) {
            Shapes.ensureTag(s, name);
        }
        p.add("simpleTags", Shapes.simpleTags(s, names));
    }

    /** Tags occurring on posts together with any of the names, most often first, not the names. */
    static Map<String, Integer> relatedTags(Store s, List<String> names) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject p : s.table("products")) {
            List<String> tags = Shapes.tagsOf(p);
            if (!Collections.disjoint(tags, names)) {
                for (String tag : tags) {
                    if (!names.contains(tag)) {
                        counts.merge(tag, 1, Integer::sum);
                    }
                }
            }
        }
        return Shapes.sortByCount(counts);
    }

    /** Tags {tags: names, simpleTags: [Tag]}. */
    private static JsonObject tags(Store s, List<String> names) {
        JsonArray list = new JsonArray();
        for (String name : names) {
            list.add(name);
        }
        JsonObject data = new JsonObject();
        data.add("tags", list);
        data.add("simpleTags", Shapes.simpleTags(s, names));
        return data;
    }

    private CreationApi() {
    }
}
