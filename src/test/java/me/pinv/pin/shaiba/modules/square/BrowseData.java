package me.pinv.pin.shaiba.modules.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Rows the browse tests put on the backend replacement: their own users and posts, so no test
 * depends on the seed or on another test's order.
 */
public final class BrowseData {
    private static final AtomicLong CLOCK = new AtomicLong(System.currentTimeMillis());

    /** A user the server knows by this phone. */
    public static JsonObject user(String phone, String nick) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject u = s.userByPhone(phone);
            if (u == null) {
                u = new JsonObject();
                u.addProperty("userId", s.nextId());
                u.addProperty("phone", phone);
                u.addProperty("extraId", phone);
                u.addProperty("nick", nick);
                u.addProperty("headImage", "http://api.example/files/seed-u" + phone + ".png");
                u.addProperty("createTime", s.now());
                s.table("users").add(u);
            }
            return u;
        }
    }

    /**
     * A post of the user with these tags, dated long ago so it stays below the first page of the
     * home feed that other tests read; each is newer than the one made before.
     */
    public static JsonObject post(JsonObject user, String text, boolean fine, String... tags) {
        JsonObject p = newPost(user, text, fine, tags);
        synchronized (Host.backend().store) {
            p.addProperty("updateTime", 1000000000000L + Long.parseLong(Store.str(p, "productId")));
        }
        return p;
    }

    /** A post of the user, newer than every post made before, with these tags. */
    public static JsonObject newPost(JsonObject user, String text, boolean fine, String... tags) {
        Store s = Host.backend().store;
        synchronized (s) {
            String id = s.nextId();
            String pic = "http://api.example/files/seed-p" + id + ".png";
            long time = CLOCK.updateAndGet(t -> Math.max(t, System.currentTimeMillis()) + 1000);
            JsonObject p = new JsonObject();
            p.addProperty("productId", id);
            p.addProperty("userId", Store.str(user, "userId"));
            p.addProperty("description", text);
            p.addProperty("title", text);
            p.addProperty("originalPic", pic);
            JsonArray pics = new JsonArray();
            pics.add(pic);
            p.add("realShotPics", pics);
            p.add("showContent", new JsonArray());
            JsonArray simple = new JsonArray();
            for (String tag : tags) {
                JsonObject t = new JsonObject();
                t.addProperty("name", tag);
                t.addProperty("color", "#4a90e2");
                simple.add(t);
            }
            p.add("simpleTags", simple);
            p.addProperty("createTime", time);
            p.addProperty("updateTime", time);
            p.addProperty("experience", fine);
            s.table("products").add(p);
            return p;
        }
    }

    /** The rows of a list under its header and footer views. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A tap on the list's load-more footer. */
    public static void tapFooter(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** A tag's timeline, opened by its intent. */
    public static Activity openTag(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagTimelineActivity.class);
        intent.putExtra("extra_tag", tag);
        return Host.launch(intent);
    }

    /** A finger pulling the list's top down far enough to refresh, and letting go. */
    public static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 250, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 450, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 450, 0));
    }

    /** Lets the main looper's clock run on, so work the screens post with a delay comes due. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private BrowseData() {
    }
}
