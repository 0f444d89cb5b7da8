package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Older screens: Taobao item images, the old publish path (Urls.PUBLISH,
 * share.json) endpoints of the backend replacement.
 */
final class ModulesApi {

    static void register(Backend b) {
        Store s = b.store;
        // Every picture known of a bought item: the purchases' item pictures and the posts about it.
        b.route("/ypw/product/getImagesByItemId.json", req -> {
            String itemId = Shapes.need(req, "itemId", "商品不存在");
            Set<String> pics = new LinkedHashSet<>();
            for (JsonObject purchase : s.filter("purchases", "itemId", itemId)) {
                if (Store.str(purchase, "pic") != null) {
                    pics.add(Store.str(purchase, "pic"));
                }
            }
            for (JsonObject p : s.filter("products", "itemId", itemId)) {
                for (JsonElement pic : p.getAsJsonArray("realShotPics")) {
                    pics.add(pic.getAsString());
                }
            }
            JsonArray list = new JsonArray();
            for (String pic : pics) {
                list.add(pic);
            }
            JsonObject data = new JsonObject();
            data.add("itemImgList", list);
            return data;
        });
        // The old publish form (PublishHelper): description, the http pictures picUrls "a,b" and
        // the zip's images, tags, and the bought item (billId, itemId, name, price, originalPic,
        // source).
        b.route("/ypw/product/share.json", req -> {
            JsonObject me = s.caller(req);
            JsonObject p = CreationApi.newProduct(s, me);
            JsonArray cells = new JsonArray();
            Set<String> pics = new LinkedHashSet<>();
            for (String url : req.get("picUrls", "").split(",")) {
                if (url.trim().startsWith("http")) {
                    pics.add(url.trim());
                }
            }
            for (Map.Entry<String, String> image : Shapes.images(s, req).entrySet()) {
                pics.add(image.getValue());
            }
            for (String pic : pics) {
                JsonObject cell = new JsonObject();
                cell.addProperty("type", "1");
                cell.addProperty("image", pic);
                cell.addProperty("text", "");
                cells.add(cell);
            }
            JsonObject text = new JsonObject();
            text.addProperty("type", "0");
            text.addProperty("image", "");
            text.addProperty("text", Shapes.need(req, "description", "描述不能为空"));
            cells.add(text);
            CreationApi.setContent(p, cells);
            CreationApi.setTags(s, p, req.get("tags", ""));
            for (String key : CreationApi.PURCHASE) {
                if (Shapes.param(req, key) != null) {
                    p.addProperty(key, Shapes.param(req, key));
                }
            }
            return CreationApi.publish(s, me, p, true);
        });
    }

    private ModulesApi() {
    }
}
