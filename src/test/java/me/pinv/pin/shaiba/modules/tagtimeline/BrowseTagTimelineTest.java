package me.pinv.pin.shaiba.modules.tagtimeline;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.gallery.GalleryActivity;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.shaiba.modules.square.BrowseData;
import me.pinv.pin.shaiba.modules.subscribe.TagSubscribeActivity;
import me.pinv.pin.shaiba.modules.tagtimeline.widget.TagMasterView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tag's page, its two lists and their caches, and the header's ways out. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTagTimelineTest {

    static int rows(Activity a) {
        return BrowseData.rows((ListView) a.findViewById(R.id.list));
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fineAndNewTabsHeaderAndWaysOut() {
        JsonObject me = BrowseData.user("13906000801", "灯友");
        JsonObject other = BrowseData.user("13906000802", "阿灯");
        Host.login("13906000801");
        BrowseData.post(other, "台灯一", true, "台灯B8", "书桌B8");
        BrowseData.post(other, "台灯二", false, "台灯B8");
        BrowseData.post(me, "台灯三", true, "台灯B8");

        Activity a = BrowseData.openTag("#台灯B8\n");
        assertTrue(Host.idleUntil(() -> rows(a) == 2));
        assertEquals("台灯B8", ((TextView) a.findViewById(R.id.btn_title)).getText().toString());
        assertTrue(Host.texts(a).contains("0个订阅"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_tag_tab).getVisibility());

        // "最新": the newest list, all three posts, kept in its own cache slot
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.layout_tab);
        tabs.getChildAt(1).performClick();
        assertTrue(Host.idleUntil(() -> rows(a) == 3));
        tabs.getChildAt(0).performClick();
        assertTrue(Host.idleUntil(() -> rows(a) == 2));

        ViewGroup related = (ViewGroup) a.findViewById(R.id.layout_related_tags);
        assertEquals("书桌B8", ((TextView) related.getChildAt(0).findViewById(R.id.text_item)).getText().toString());
        next();
        related.getChildAt(related.getChildCount() - 1).performClick();
        assertEquals(TagSubscribeActivity.class.getName(), next().getComponent().getClassName());

        TagMasterView masters = (TagMasterView) a.findViewById(R.id.view_tag_master);
        masters.getChildAt(0).performClick();
        Intent user = next();
        assertEquals(PersonalActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(Store.str(other, "userId"), user.getStringExtra("extra_user_id"));
        masters.getChildAt(masters.getChildCount() - 1).performClick();
        assertEquals("台灯B8", next().getStringExtra("extra_tag"));

        a.findViewById(R.id.layout_part_in).performClick();
        assertEquals(GalleryActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A tag without fine posts has one list: shown at once, and a pull brings the new posts. */
    @Test
    public void tagWithoutFinePostsRefreshesTheListItShows() {
        JsonObject me = BrowseData.user("13906000803", "灯友三");
        Host.login("13906000803");
        BrowseData.post(me, "夜灯一", false, "夜灯B8");

        Activity a = BrowseData.openTag("夜灯B8");
        assertTrue(Host.idleUntil(() -> rows(a) == 1));
        assertEquals(View.GONE, a.findViewById(R.id.layout_tag_tab).getVisibility());

        BrowseData.post(me, "夜灯二", false, "夜灯B8");
        BrowseData.pull((ListView) a.findViewById(R.id.list));
        BrowseData.later(2000);
        assertTrue(Host.idleUntil(() -> rows(a) == 2));
    }

    /** Left before its first list arrives, the screen takes the late reply without a crash. */
    @Test
    public void leftBeforeTheListArrives() {
        JsonObject me = BrowseData.user("13906000804", "灯友四");
        Host.login("13906000804");
        BrowseData.post(me, "壁灯一", true, "壁灯B8");
        ActivityController<TagTimelineActivity> screen;
        // The server answers only once the screen is gone.
        synchronized (Host.backend().store) {
            screen = Robolectric.buildActivity(TagTimelineActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TagTimelineActivity.class).putExtra("extra_tag", "壁灯B8")).setup();
            screen.pause().stop().destroy();
        }
        Host.idle(2000);
        assertTrue(screen.get().isDestroyed());
    }
}
