package me.pinv.pin.shaiba.modules.detail;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.network.main.Comment;

/**
 * Rows of the article tests' own (users, posts, comments) in the backend replacement, so the
 * tests need no seeded post and no order among them.
 */
public final class ArticleFixtures {

    /** A new user with a phone of its own. */
    public static JsonObject user(String nick) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject u = new JsonObject();
            String id = s.nextId();
            u.addProperty("userId", id);
            u.addProperty("phone", "1390000" + id);
            u.addProperty("extraId", "1390000" + id);
            u.addProperty("nick", nick);
            u.addProperty("headImage", "http://api.example/files/seed-u" + id + ".png");
            u.addProperty("createTime", s.now());
            s.table("users").add(u);
            return u;
        }
    }

    /** A post of the owner with two images and a text (a copy of seed post 102), its purchase info kept or not. */
    public static String post(JsonObject owner, boolean withPurchase) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject p = s.find("products", "productId", "102").deepCopy();
            String pid = s.nextId();
            p.addProperty("productId", pid);
            p.addProperty("userId", Store.str(owner, "userId"));
            p.addProperty("createTime", s.now());
            p.addProperty("updateTime", s.now());
            if (!withPurchase) {
                for (String key : new String[]{"name", "price", "buyLink", "source", "itemId"}) {
                    p.remove(key);
                }
            }
            s.table("products").add(p);
            return pid;
        }
    }

    public static void comment(String pid, JsonObject author, String text) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject c = new JsonObject();
            c.addProperty("commentId", s.nextId());
            c.addProperty("productId", pid);
            c.addProperty("userId", Store.str(author, "userId"));
            c.addProperty("comment", text);
            c.addProperty("receiverPhone", "");
            c.addProperty("receiverNick", "");
            c.addProperty("state", 0);
            c.addProperty("createTime", s.now());
            c.addProperty("updateTime", s.now());
            s.table("comments").add(c);
        }
    }

    /** The comments the detail list shows, in order. */
    public static List<String> shownComments(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Comment) {
                out.add(((Comment) list.getItemAtPosition(i)).comment);
            }
        }
        return out;
    }

    public static Intent detail(String pid) {
        return new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra(ArticleDetailActivity.EXTRA_PRODUCT_ID, pid);
    }

    private ArticleFixtures() {
    }
}
