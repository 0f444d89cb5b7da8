package me.pinv.pin.shaiba.modules.tourist;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.prilatia.wuyue.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.shaiba.modules.square.BrowseData;
import me.pinv.pin.shaiba.modules.timeline.TimelineAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTouristTest {

    /** Landing "skip" → listExperience.json → timeline table → the list, newest first; a post opens its detail; join → landing. */
    @Test
    public void touristSeesFinePostsAndCanJoin() {
        JsonObject author = BrowseData.user("13906000701", "精品作者");
        JsonObject older = BrowseData.newPost(author, "精品旧帖A7", true);
        JsonObject newest = BrowseData.newPost(author, "精品新帖A7", true);
        Activity landing = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class));
        landing.findViewById(R.id.text_skip_login).performClick();
        Activity tourist = Host.launch(shadowOf(landing).getNextStartedActivity());
        assertEquals(TouristActivity.class, tourist.getClass());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = (ListView) tourist.findViewById(R.id.listview);
        TimelineAdapter adapter = (TimelineAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(Host.idleUntil(() -> adapter.getCount() >= 2));
        assertEquals(Store.str(newest, "productId"), adapter.getItem(0).productId);
        assertEquals(Store.str(older, "productId"), adapter.getItem(1).productId);
        Cursor rows = tourist.getContentResolver().query(TimelineTable.COLUMNS.CONTENT_URI, new String[]{"product_id"},
                "mime_type=2 and tag_key=\"\"", null, null);
        assertEquals(adapter.getCount(), rows.getCount());
        rows.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Host.texts(tourist).contains("精品新帖A7"));

        int second = list.getHeaderViewsCount() + 1;
        list.performItemClick(null, second, second);
        Intent detail = shadowOf(tourist).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Store.str(older, "productId"), detail.getStringExtra("extra_product_id"));

        tourist.findViewById(R.id.layout_join_us).performClick();
        assertEquals(LandingActivity.class.getName(), shadowOf(tourist).getNextStartedActivity().getComponent().getClassName());
    }
}
