package me.pinv.pin.shaiba.modules.shaiba;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.storage.NewsSpStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreBadgeTest extends CoreMain {

    /** No news shows no dots; a new-publish push shows the timeline dot; friend requests show the Mine dot. */
    @Test
    public void badgesFollowPushAndFriendRequests() {
        Host.newUser("角标者");
        CoreMain.upgradeCheckedToday();
        Activity main = Host.launch(CoreMain.intent());
        assertEquals(View.GONE, main.findViewById(R.id.image_timeline_has_news).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.image_mime_has_news).getVisibility());

        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ShaibaActivity.ACTION_NEW_PUBLISH));
        Host.idle(50);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_timeline_has_news).getVisibility());

        NewsSpStorage.updateCardExchangeSummary("", "阿森", "13800000002", "2");
        Activity again = Host.launch(CoreMain.intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.image_mime_has_news).getVisibility());
    }

    /** A friend's post newer than the timeline's latest shows the timeline dot. */
    @Test
    public void friendsNewPostShowsTheTimelineDot() {
        Store store = Host.backend().store;
        JsonObject friend = Host.newUser("角标友");
        JsonObject me = Host.newUser("角标我");
        List<JsonObject> friends = store.table("friends");
        List<JsonObject> products = store.table("products");
        JsonObject post = products.get(0).deepCopy();
        synchronized (store) {
            friends.add(pair(me, friend));
            friends.add(pair(friend, me));
            post.addProperty("productId", store.nextId());
            post.addProperty("userId", Store.str(friend, "userId"));
            post.addProperty("updateTime", store.now());
            products.add(post);
        }
        try {
            CoreMain.upgradeCheckedToday();
            Activity main = Host.launch(CoreMain.intent());
            View dot = main.findViewById(R.id.image_timeline_has_news);
            assertTrue(Host.idleUntil(() -> dot.getVisibility() == View.VISIBLE));
        } finally {
            synchronized (store) {
                products.remove(post);
            }
        }
    }

    private static JsonObject pair(JsonObject a, JsonObject b) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", Store.str(a, "userId"));
        row.addProperty("friendId", Store.str(b, "userId"));
        return row;
    }
}
