package me.pinv.pin.shaiba.modules.square;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.provider.table.NewsTable;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.news.NewsActivity;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.storage.ConfigSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed from the launcher, its rows and tag card, the news badge and the banner. */
@RunWith(RobolectricTestRunner.class)
public class BrowseHomeFeedTest {

    /** The logged-in user's main screen from the launcher, its home feed refreshed on opening. */
    static Activity openHome(String phone) {
        Host.login(phone);
        ConfigSet.setLong("last_check_update_time", System.currentTimeMillis());
        Activity main = Host.launch(Host.launcherIntent());
        BrowseData.later(200);
        BrowseData.later(200);
        assertTrue(Host.idleUntil(() -> BrowseData.rows(list(main)) > 0));
        return main;
    }

    static ListView list(Activity main) {
        return (ListView) main.getFragmentManager().findFragmentByTag(SquareFragment.class.getName()).getView().findViewById(R.id.list);
    }

    /** The row view of the feed's i-th item, as the list binds it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static SquareTimelineAdapter feed(ListView list) {
        return (SquareTimelineAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** 25 posts or more on the server, three of them this test's newest under its own tag. */
    static JsonObject[] posts(JsonObject me, String tag) {
        JsonObject author = BrowseData.user("139060001" + tag.hashCode() % 90 + 10, "花匠");
        for (int i = 0; i < 15; i++) {
            BrowseData.post(author, "旧物" + i, false);
        }
        JsonObject[] three = new JsonObject[3];
        for (int i = 0; i < 3; i++) {
            three[i] = BrowseData.newPost(author, tag + i, false, tag);
        }
        JsonObject sub = new JsonObject();
        sub.addProperty("userId", Store.str(me, "userId"));
        sub.addProperty("tag", tag);
        synchronized (Host.backend().store) {
            Host.backend().store.table("subscriptions").add(sub);
        }
        return three;
    }

    @Test
    public void feedRowsTagCardAndLoadMore() {
        JsonObject me = BrowseData.user("13906000101", "看首页");
        JsonObject[] mine = posts(me, "绿植B1");
        Activity main = openHome("13906000101");
        ListView list = list(main);
        SquareTimelineAdapter feed = feed(list);

        assertEquals("绿植B12", ((TextView) row(list, 0).findViewById(R.id.text_content)).getText().toString());
        row(list, 0).performClick();
        assertEquals(Store.str(mine[2], "productId"), next().getStringExtra("extra_product_id"));
        row(list, 0).findViewById(R.id.image_portrait).performClick();
        Intent user = next();
        assertEquals(PersonalActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(Store.str(mine[2], "userId"), user.getStringExtra("extra_user_id"));

        int card = 0;
        while (feed.getItemViewType(card) != 1) {
            card++;
        }
        View tagCard = row(list, card);
        assertEquals("绿植B1", ((TextView) tagCard.findViewById(R.id.text_tag_name)).getText().toString());
        tagCard.findViewById(R.id.image_tag_product_1).performClick();
        Intent tag = next();
        assertEquals(TagTimelineActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("绿植B1", tag.getStringExtra("extra_tag"));
        tagCard.findViewById(R.id.image_tag_product_2).performClick();
        Intent post = next();
        assertEquals(ArticleDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(Store.str(mine[2], "productId"), post.getStringExtra("extra_product_id"));

        int firstPage = feed.getCount();
        BrowseData.tapFooter(list);
        BrowseData.later(200);
        assertTrue(Host.idleUntil(() -> feed.getCount() >= firstPage + 10));
        assertTrue(ConfigSet.getLong("last_square_update_time", 0) > 0);
    }

    @Test
    public void unreadNewsBadgeOpensNews() {
        BrowseData.user("13906000201", "有消息");
        for (int i = 0; i < 2; i++) {
            ContentValues news = new ContentValues();
            news.put("opt_user", "13906000201");
            news.put("read", 0);
            news.put("title", "赞了你的晒单");
            RuntimeEnvironment.getApplication().getContentResolver().insert(NewsTable.CONTENT_URI, news);
        }
        Activity main = openHome("13906000201");
        BrowseData.later(2000);
        assertTrue(Host.idleUntil(() -> Host.texts(main).contains("通知・2")));

        main.findViewById(R.id.titlebar).performClick();
        assertEquals(NewsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void campaignBannerOpensItsTag() {
        BrowseData.user("13906000301", "看活动");
        Activity main = openHome("13906000301");
        View banner = main.findViewById(R.id.image_activity);
        assertTrue(Host.idleUntil(() -> banner.getLayoutParams().height == banner.getResources().getDisplayMetrics().widthPixels * 240 / 640));

        ((View) banner.getParent()).performClick();
        Intent tag = next();
        assertEquals(TagTimelineActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("咖啡", tag.getStringExtra("extra_tag"));
    }
}
