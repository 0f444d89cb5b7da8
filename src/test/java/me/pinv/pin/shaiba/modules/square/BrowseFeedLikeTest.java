package me.pinv.pin.shaiba.modules.square;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.provider.table.TimelineTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A like from a feed row goes through the behaviour queue; the server counts it. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFeedLikeTest {

    /** like and like_count of every cached row of the post. */
    static String cachedLikes(String pid) {
        StringBuilder out = new StringBuilder();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TimelineTable.COLUMNS.CONTENT_URI,
                new String[]{"like", "like_count"}, "product_id=?", new String[]{pid}, "mime_type");
        while (c.moveToNext()) {
            out.append(c.getInt(0)).append('/').append(c.getInt(1)).append(' ');
        }
        c.close();
        return out.toString().trim();
    }

    @Test
    public void likeFromTheHomeFeedUpdatesEveryRowOfThePost() {
        JsonObject me = BrowseData.user("13906000401", "点赞者");
        JsonObject author = BrowseData.user("13906000402", "被赞者");
        JsonObject post = BrowseData.newPost(author, "帆布包", false, "包B4");
        String pid = Store.str(post, "productId");
        Activity main = BrowseHomeFeedTest.openHome("13906000401");
        Product cached = new Product();
        cached.productId = pid;
        TimelineDao.batchInsertData(Collections.singletonList(cached), 3, "包B4");

        ListView list = BrowseHomeFeedTest.list(main);
        View row = BrowseHomeFeedTest.row(list, 0);
        assertEquals("赞", ((TextView) row.findViewById(R.id.text_like_count)).getText().toString());
        row.findViewById(R.id.layout_like).performClick();
        assertTrue(Host.idleUntil(() -> cachedLikes(pid).equals("1/1 1/1")));
        synchronized (Host.backend().store) {
            assertEquals(1, Host.backend().store.filter("likes", "productId", pid).size());
            assertEquals(Store.str(me, "userId"), Store.str(Host.backend().store.find("likes", "productId", pid), "userId"));
        }

        assertTrue(Host.idleUntil(() -> ((TextView) BrowseHomeFeedTest.row(list, 0).findViewById(R.id.text_like_count)).getText().toString().equals("1")));
        View again = BrowseHomeFeedTest.row(list, 0);
        assertEquals(R.drawable.ic_timeline_like_p,
                shadowOf(((ImageView) again.findViewById(R.id.image_like_count)).getDrawable()).getCreatedFromResId());
        assertFalse(again.findViewById(R.id.layout_like).isEnabled());
    }

    /** Logged out, a like asks to sign up and sends nothing. */
    @Test
    public void likeLoggedOutAsksToSignUp() {
        JsonObject author = BrowseData.user("13906000403", "路人");
        JsonObject post = BrowseData.post(author, "雨伞", false, "伞B4");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();

        Activity a = BrowseData.openTag("伞B4");
        ListView list = (ListView) a.findViewById(R.id.list);
        assertTrue(Host.idleUntil(() -> BrowseData.rows(list) == 1));
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.layout_like).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide);
        assertEquals("登录五月", ((TextView) guide.findViewById(R.id.dialog_title)).getText().toString());
        Host.idle(500);
        synchronized (Host.backend().store) {
            assertEquals(0, Host.backend().store.filter("likes", "productId", Store.str(post, "productId")).size());
        }
    }
}
