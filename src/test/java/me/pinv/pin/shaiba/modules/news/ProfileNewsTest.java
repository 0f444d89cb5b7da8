package me.pinv.pin.shaiba.modules.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.provider.table.NewsTable;
import me.pinv.pin.shaiba.modules.cardexchange.CardExchangeActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;

import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.deliver;
import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.pushMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news screen over tb_news (comments, grouped likes), mark read, clear, all read on exit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileNewsTest {

    @Test
    public void newsListsCommentsAndGroupedLikes() throws Exception {
        JsonObject[] likers = new JsonObject[4];
        for (int i = 0; i < 4; i++) {
            likers[i] = Host.newUser("赞" + (i + 1));
        }
        JsonObject me = Host.newUser("新闻我");
        String myId = Store.str(me, "userId");
        String phone = Store.str(me, "phone");
        for (JsonObject liker : likers) {
            deliver(pushMessage("3", "赞了", liker, me, "p9101", myId));
        }
        deliver(pushMessage("2", "这个在哪买的", likers[0], me, "p9102", myId));

        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        Host.idle(1000);
        Activity activity = controller.get();
        List<String> texts = Host.texts(activity);
        assertTrue(texts.toString(), texts.contains("赞1"));
        assertTrue(texts.contains("评论了新闻我"));
        assertTrue(texts.contains("这个在哪买的"));
        assertTrue(texts.contains("赞了新闻我"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("赞\\d,赞\\d,赞\\d等4人")));

        // The header row is no list item; its own row opens the friend requests.
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertFalse(list.getAdapter().isEnabled(0));
        activity.findViewById(R.id.layout_newfriend).performClick();
        assertEquals(CardExchangeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The newest row (the comment) opens its post and is marked read.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p9102", open.getStringExtra("extra_product_id"));
        assertTrue(Host.idleUntil(() -> unread(phone) == 4));

        // Leaving marks all read.
        controller.pause().stop().destroy();
        assertTrue(Host.idleUntil(() -> unread(phone) == 0));
    }

    @Test
    public void clearDeletesOnlyMyRows() throws Exception {
        JsonObject me = Host.newUser("清空我");
        JsonObject other = Host.newUser("别人");
        deliver(pushMessage("2", "别人的消息", me, other, "p9121", ""));
        Host.login(Store.str(me, "phone"));
        deliver(pushMessage("2", "我的消息", other, me, "p9122", ""));

        Activity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
        assertTrue(Host.texts(activity).contains("我的消息"));
        activity.findViewById(R.id.clear).performClick();
        assertTrue(Host.idleUntil(() -> !Host.texts(activity).contains("我的消息")));
        assertEquals(0, count(Store.str(me, "phone")));
        assertEquals(1, count(Store.str(other, "phone")));
    }

    private static int unread(String phone) {
        return rows("opt_user=? and read=0", phone);
    }

    private static int count(String phone) {
        return rows("opt_user=?", phone);
    }

    private static int rows(String where, String phone) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewsTable.CONTENT_URI,
                new String[]{"_id"}, where, new String[]{phone}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
