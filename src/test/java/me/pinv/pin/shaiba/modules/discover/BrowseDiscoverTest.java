package me.pinv.pin.shaiba.modules.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.square.BrowseData;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;
import me.pinv.pin.storage.ConfigSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discover tab, its discovery grid (also after a refresh) and recommended tags. */
@RunWith(RobolectricTestRunner.class)
public class BrowseDiscoverTest {

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String cellText(ViewGroup grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.text_item)).getText().toString();
    }

    @Test
    public void gridAndRecommendedTagsOpenTagsAndPostsAndRefresh() {
        JsonObject me = BrowseData.user("13906000501", "发现者");
        JsonObject newest = null;
        for (int i = 0; i < 3; i++) {
            newest = BrowseData.newPost(me, "壶" + i, false, "茶具B5");
        }
        Host.login("13906000501");
        ConfigSet.setLong("last_check_update_time", System.currentTimeMillis());
        Activity main = Host.launch(Host.launcherIntent());
        main.findViewById(R.id.tab_discover).performClick();
        View page = main.getFragmentManager().findFragmentByTag(DiscoverFragment.class.getName()).getView();
        ListView list = (ListView) page.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> BrowseData.rows(list) > 0));

        ViewGroup grid = (ViewGroup) page.findViewById(R.id.layout_discover_tag);
        assertTrue(grid.isShown());
        assertEquals(8, grid.getChildCount());
        assertEquals("数码", cellText(grid, 0));
        grid.getChildAt(0).performClick();
        Intent cell = next();
        assertEquals(TagTimelineActivity.class.getName(), cell.getComponent().getClassName());
        assertEquals("数码", cell.getStringExtra("extra_tag"));

        View card = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("茶具B5", ((TextView) card.findViewById(R.id.text_tag_name)).getText().toString());
        card.findViewById(R.id.image_tag_product_1).performClick();
        assertEquals("茶具B5", next().getStringExtra("extra_tag"));
        card.findViewById(R.id.image_tag_product_2).performClick();
        Intent post = next();
        assertEquals(ArticleDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(Store.str(newest, "productId"), post.getStringExtra("extra_product_id"));

        // a new discovery item on the server: a pull shows it, and its cell opens it
        List<JsonObject> tags = Host.backend().store.table("tags");
        JsonObject item = new JsonObject();
        item.addProperty("name", "新品B5");
        item.addProperty("color", "#336699");
        synchronized (Host.backend().store) {
            tags.add(0, item);
        }
        try {
            BrowseData.pull(list);
            assertTrue(Host.idleUntil(() -> "新品B5".equals(cellText(grid, 0))));
            assertEquals(8, grid.getChildCount());
            grid.getChildAt(1).performClick();
            assertEquals("数码", next().getStringExtra("extra_tag"));
        } finally {
            synchronized (Host.backend().store) {
                tags.remove(item);
            }
        }
    }
}
