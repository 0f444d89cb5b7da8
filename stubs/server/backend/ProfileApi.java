package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Profiles, news, notifications: good-at tags, notify list endpoints of the
 * backend replacement.
 */
final class ProfileApi {

    static void register(Backend b) {
        Store s = b.store;
        // The caller's notifications of a category (1 comments, likes, accepted requests; 2 new
        // friends) changed after updateTime, the newest first.
        b.route("/ypw/notify/getNotifyList.json", req -> {
            JsonObject me = s.caller(req);
            String category = req.get("category", "1");
            long since = req.getLong("updateTime", 0);
            List<JsonObject> rows = s.filter("notifies", "toUserId", Shapes.id(me));
            rows.sort(Shapes.NEWEST_FIRST);
            JsonArray notifys = new JsonArray();
            for (JsonObject row : rows) {
                if (category.equals(Store.str(row, "category")) && row.get("updateTime").getAsLong() > since
                        && notifys.size() < req.getInt("size", 20)) {
                    notifys.add(Shapes.notify(s, row));
                }
            }
            JsonObject data = new JsonObject();
            data.add("notifys", notifys);
            return data;
        });
        // The tags a user posts under, most used first.
        b.route("/ypw/product/getMoreGoodAtTags.json", req -> {
            JsonObject user = s.userById(Shapes.need(req, "userId", "用户不存在"));
            if (user == null) {
                throw new Backend.Fail("1001", "用户不存在");
            }
            JsonArray tags = new JsonArray();
            for (String name : Shapes.sortByCount(tagUse(s.filter("products", "userId", Shapes.id(user)))).keySet()) {
                tags.add(Shapes.interestCell(s, name));
            }
            JsonObject data = new JsonObject();
            data.add("userTagsList", tags);
            return data;
        });
    }

    /** How often each tag occurs in the posts. */
    static Map<String, Integer> tagUse(List<JsonObject> posts) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject p : posts) {
            for (String name : Shapes.tagsOf(p)) {
                counts.merge(name, 1, Integer::sum);
            }
        }
        return counts;
    }

    private ProfileApi() {
    }
}
