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

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.addfriend.AddFriendActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;

import static me.pinv.pin.shaiba.modules.friends.FriendsFixture.befriend;
import static me.pinv.pin.shaiba.modules.square.BrowseData.later;
import static me.pinv.pin.shaiba.modules.square.BrowseData.post;
import static me.pinv.pin.shaiba.modules.square.BrowseData.pull;
import static me.pinv.pin.shaiba.modules.square.BrowseData.rows;
import static me.pinv.pin.shaiba.modules.square.BrowseData.tapFooter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTimelineTabTest {

    /** The Friends tab shows friends' posts, loads more at the end, refreshes by a pull, opens a post and add-friend. */
    @Test
    public void friendsTabLoadsMoreRefreshesAndOpens() {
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
        assertTrue(Host.idleUntil(() -> rows(list) == 15));
        assertTrue(Host.texts(main).contains("好友的第17件"));
        assertTrue(!Host.texts(main).contains("陌生人的东西"));
        assertEquals(false, ConfigSet.getBoolean("friend_titlebar_add", true));

        tapFooter(list);
        later(2100);
        assertTrue(Host.idleUntil(() -> rows(list) == 17));

        // a purchase posted now, bought (created) a day ago
        JsonObject fresh = post(friend, "刚发的新东西", false);
        fresh.addProperty("createTime", fresh.get("updateTime").getAsLong() - 86400000L);
        pull(list);
        later(2100);
        assertTrue(Host.idleUntil(() -> "刚发的新东西".equals(((Product) list.getItemAtPosition(2)).description)));
        // the new-posts badge asks from the newest post's update time on
        assertEquals(fresh.get("updateTime").getAsLong(), ConfigSet.getLong("latest_timeline_item_time", 0));

        list.performItemClick(null, 2, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Store.str(fresh, "productId"), detail.getStringExtra("extra_product_id"));
        tab.getView().findViewById(R.id.layout_add_friend).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no friends and no posts of one's own the tab says so instead of an empty list. */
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
}
