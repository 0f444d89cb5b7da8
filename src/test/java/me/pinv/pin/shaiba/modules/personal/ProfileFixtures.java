package me.pinv.pin.shaiba.modules.personal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import me.pinv.pin.host.Host;

/** The profile tests' own rows in the backend replacement's store, push messages, taps by text. */
public final class ProfileFixtures {

    /** A post of the user, newer than the ones before, with its tags. */
    public static JsonObject product(JsonObject user, String description, String... tags) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject p = new JsonObject();
            String pid = s.nextId();
            String pic = Store.FILES_URL + "seed-p" + pid + ".png";
            p.addProperty("productId", pid);
            p.addProperty("userId", Store.str(user, "userId"));
            p.addProperty("description", description);
            p.addProperty("originalPic", pic);
            JsonArray pics = new JsonArray();
            pics.add(pic);
            p.add("realShotPics", pics);
            JsonArray simpleTags = new JsonArray();
            for (String tag : tags) {
                JsonObject t = new JsonObject();
                t.addProperty("name", tag);
                simpleTags.add(t);
            }
            p.add("simpleTags", simpleTags);
            p.addProperty("createTime", sTime);
            p.addProperty("updateTime", sTime++);
            s.table("products").add(p);
            return p;
        }
    }

    private static long sTime = System.currentTimeMillis();

    /** A row {userId, OTHER: otherId} of a table (friends both ways, wishes, likes). */
    public static void row(String table, String userId, String field, String other) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty(field, other);
            row.addProperty("createTime", sTime++);
            s.table(table).add(row);
        }
    }

    public static void friends(JsonObject a, JsonObject b) {
        row("friends", Store.str(a, "userId"), "friendId", Store.str(b, "userId"));
        row("friends", Store.str(b, "userId"), "friendId", Store.str(a, "userId"));
    }

    /** Clicks the first shown view with this text in the activity's window. */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' in " + Host.texts(activity));
        }
        view.performClick();
        Host.idle(100);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A push message as the push service hands it over: title, description ("description of
     * TYPE") and custom_content.notify from one user about a post of another.
     */
    public static String pushMessage(String type, String content, JsonObject from, JsonObject owner, String productId,
            String toUserId) throws Exception {
        JSONObject notify = new JSONObject()
                .put("type", type).put("content", content).put("notifyId", "n" + type + productId)
                .put("userId", Store.str(from, "userId")).put("nick", Store.str(from, "nick"))
                .put("phone", Store.str(from, "phone")).put("headImage", Store.str(from, "headImage"))
                .put("toUserId", toUserId).put("toNick", Store.str(owner, "nick")).put("toPhone", Store.str(owner, "phone"))
                .put("productUserId", Store.str(owner, "userId")).put("productId", productId)
                .put("productImage", Store.FILES_URL + "seed-" + productId + ".png")
                .put("goodsName", "好物").put("productDesc", "好物一件").put("createTime", System.currentTimeMillis());
        return new JSONObject().put("title", "晒").put("description", "description of " + type)
                .put("custom_content", new JSONObject().put("notify", notify)).toString();
    }

    /** Delivers a push message through the push stand-in's broadcast, as the push service would. */
    public static void deliver(String message) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        Host.idle(100);
    }

    private ProfileFixtures() {
    }
}
