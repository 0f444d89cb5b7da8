package me.pinv.pin.shaiba.modules.friends;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.addfriend.AddFriendActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;

import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.befriend;
import static me.pinv.pin.shaiba.modules.square.BrowseData.later;
import static me.pinv.pin.shaiba.modules.square.BrowseData.post;
import static me.pinv.pin.shaiba.modules.square.BrowseData.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTimelineTabTest {

    /** F9: the Friends tab shows friends' posts, loads more at the end, refreshes by a pull, opens a post and add-friend. */
    @Test
    public void friendsTabLoadsMoreRefreshesAndOpens() throws Exception {
        JsonObject friend = Host.newUser("动态好友");
        JsonObject stranger = Host.newUser("陌生人");
        JsonObject me = Host.newUser("看动态者");
        befriend(me, friend);
        for (int i = 1; i <= 17; i++) {
            post(friend, "好友的第" + i + "件", false);
        }
        post(stranger, "陌生人的东西", false);
        ConfigSet.setLong("last_check_update_time", System.currentTimeMillis());

        ShaibaActivity main = Robolectric.buildActivity(ShaibaActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShaibaActivity.class).putExtra(ShaibaActivity.EXTRA_TAB_INDEX, ShaibaActivity.TAB_INDEX_TIMELINE)).setup().get();
        FriendsFragment tab = (FriendsFragment) main.getFragmentManager().findFragmentByTag(FriendsFragment.class.getName());
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - 3 == 15));
        Host.screenshot(main, "friends-tab");
        assertTrue(Host.texts(main).contains("好友的第17件"));
        assertTrue(!Host.texts(main).contains("陌生人的东西"));
        assertEquals(false, ConfigSet.getBoolean("friend_titlebar_add", true));

        list.setSelection(list.getCount() - 1);
        Host.idle(200);
        later(2100);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() - 3 == 17));

        // a purchase posted now, bought (created) a day ago
        JsonObject fresh = post(friend, "刚发的新东西", false);
        fresh.addProperty("createTime", fresh.get("updateTime").getAsLong() - 86400000L);
        list.setSelection(0);
        Host.idle(200);
        pull(list);
        later(2100);
        assertTrue(Host.idleUntil(() -> String.valueOf(firstRowText(list)).contains("刚发的新东西")));
        // the new-posts badge asks from the newest post's update time on
        assertEquals(fresh.get("updateTime").getAsLong(), ConfigSet.getLong("latest_timeline_item_time", 0));

        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("extra_product_id") != null);
        tab.getView().findViewById(R.id.layout_add_friend).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** F9: with no friends and no posts of one's own the tab says so instead of an empty list. */
    @Test
    public void noFriendsShowsTheEmptyNote() {
        Host.newUser("没朋友");
        ConfigSet.setLong("last_check_update_time", System.currentTimeMillis());
        ShaibaActivity main = Robolectric.buildActivity(ShaibaActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShaibaActivity.class).putExtra(ShaibaActivity.EXTRA_TAB_INDEX, ShaibaActivity.TAB_INDEX_TIMELINE)).setup().get();
        // the note comes 500 ms after the empty list
        assertTrue(Host.idleUntil(() -> {
            later(100);
            return Host.texts(main).contains("好友还没有分享，点右上角添加好友吧");
        }));
        assertTrue(!main.findViewById(R.id.list).isShown());
    }

    private static String firstRowText(ListView list) {
        android.view.View row = list.getChildAt(2);
        return row == null ? null : String.valueOf(((android.widget.TextView) row.findViewById(R.id.text_content)).getText());
    }
}
