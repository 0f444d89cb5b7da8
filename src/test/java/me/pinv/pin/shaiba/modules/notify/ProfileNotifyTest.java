package me.pinv.pin.shaiba.modules.notify;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;

import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's notifications (getNotifyList.json category 1) and the ways out of the screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileNotifyTest {

    private static long sTime = System.currentTimeMillis();

    private static void notify(String category, String type, JsonObject to, JsonObject from, String pid, String content, String tips) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject n = new JsonObject();
            n.addProperty("notifyId", s.nextId());
            n.addProperty("category", category);
            n.addProperty("type", type);
            n.addProperty("toUserId", Store.str(to, "userId"));
            n.addProperty("userId", Store.str(from, "userId"));
            n.addProperty("productId", pid);
            n.addProperty("content", content);
            n.addProperty("tips", tips);
            n.addProperty("createTime", sTime);
            n.addProperty("updateTime", sTime++);
            s.table("notifies").add(n);
        }
    }

    @Test
    public void notificationsOpenTheirPosts() {
        JsonObject friend = Host.newUser("通知友");
        JsonObject me = Host.newUser("通知我");
        String pid = Store.str(product(me, "被评论的晒单"), "productId");
        notify("1", "8", me, friend, null, "", "通知友接受了你的好友请求");
        notify("1", "3", me, friend, pid, "", "通知友赞了你的晒单");
        notify("1", "2", me, friend, pid, "在哪买的？", "通知友评论了你的晒单");
        notify("2", "4", me, friend, null, "加个好友", "通知友请求添加你为好友");
        // The new-friends screen's own fetch time does not hide these.
        ConfigSet.setLong("last_fetch_update_time", System.currentTimeMillis() + 60000);

        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class));
        List<String> texts = Host.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "通知友评论了你的晒单", "在哪买的？", "通知友赞了你的晒单", "通知友接受了你的好友请求")));
        assertFalse(texts.contains("通知友请求添加你为好友"));

        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertFalse(list.getAdapter().isEnabled(0));
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(pid, open.getStringExtra("extra_product_id"));
        list.performItemClick(null, 3, 3);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Back: opened from a push notification without the main screen, it brings the main screen up.
        boolean mainAlive = ShaibaActivity.isInstanceActive();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        if (!mainAlive) {
            assertEquals(ShaibaActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
