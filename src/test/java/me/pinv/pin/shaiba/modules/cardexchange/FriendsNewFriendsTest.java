package me.pinv.pin.shaiba.modules.cardexchange;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import me.pinv.pin.host.Host;

import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.friends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsNewFriendsTest {

    /** A pending request as the server keeps it: the request and the receiver's new-friend row. */
    private static JsonObject request(JsonObject from, JsonObject to, String introduce) {
        Store store = Host.backend().store;
        JsonObject request = new JsonObject();
        request.addProperty("fromId", Store.str(from, "userId"));
        request.addProperty("toId", Store.str(to, "userId"));
        request.addProperty("introduce", introduce);
        request.addProperty("state", 0);
        request.addProperty("createTime", store.now());
        store.table("requests").add(request);
        JsonObject row = new JsonObject();
        row.addProperty("notifyId", store.nextId());
        row.addProperty("category", "2");
        row.addProperty("type", "4");
        row.addProperty("toUserId", Store.str(to, "userId"));
        row.addProperty("userId", Store.str(from, "userId"));
        row.addProperty("content", introduce);
        row.addProperty("createTime", store.now());
        row.addProperty("updateTime", store.now());
        store.table("notifies").add(row);
        return request;
    }

    private static TextView operationOf(ListView list, String nick) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (nick.equals(((TextView) row.findViewById(R.id.text_nickname)).getText().toString())) {
                return (TextView) row.findViewById(R.id.text_operation);
            }
        }
        return null;
    }

    /** Accepting a request makes both friends on the server; a request no longer open fails and stays. */
    @Test
    public void acceptMakesFriendsAndAVanishedRequestFails() {
        JsonObject asker = Host.newUser("求友甲");
        JsonObject gone = Host.newUser("求友乙");
        JsonObject me = Host.newUser("收请求者");
        JsonObject open = request(asker, me, "我是求友甲");
        JsonObject withdrawn = request(gone, me, "我是求友乙");

        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CardExchangeActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getChildCount() == 2));
        assertTrue(Host.texts(screen).contains("我是求友甲"));

        Host.backend().store.table("requests").remove(withdrawn);
        operationOf(list, "求友乙").performClick();
        assertTrue(Host.idleUntil(() -> "添加好友失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("接受", operationOf(list, "求友乙").getText().toString());
        assertFalse(friends(me, gone));

        operationOf(list, "求友甲").performClick();
        assertTrue(Host.idleUntil(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast())));
        Host.idle(100);
        assertEquals("已添加", operationOf(list, "求友甲").getText().toString());
        assertFalse(operationOf(list, "求友甲").isEnabled());
        assertTrue(friends(me, asker) && friends(asker, me));
        assertEquals(1, open.get("state").getAsInt());
    }
}
