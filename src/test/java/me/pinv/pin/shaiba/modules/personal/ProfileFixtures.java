package me.pinv.pin.shaiba.modules.personal;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import me.pinv.pin.host.Host;

/** Rows of the profile tests' own users, written into the backend replacement's store. */
public final class ProfileFixtures {

    /** The user with this phone, created on first use. */
    public static JsonObject user(String phone, String nick) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject user = s.userByPhone(phone);
            if (user == null) {
                user = new JsonObject();
                String id = s.nextId();
                user.addProperty("userId", id);
                user.addProperty("extraId", id);
                user.addProperty("phone", phone);
                user.addProperty("nick", nick);
                user.addProperty("headImage", Store.FILES_URL + "seed-u" + id + ".png");
                user.addProperty("sex", 1);
                user.addProperty("location", "浙江 杭州");
                s.table("users").add(user);
            }
            return user;
        }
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
