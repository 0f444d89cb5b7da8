package me.pinv.pin.shaiba.modules.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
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

import java.time.Duration;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.myfriend.MyFriendActivity;
import me.pinv.pin.shaiba.modules.settings.SettingsActivity;
import me.pinv.pin.shaiba.modules.settings.profile.ProfileSettingActivity;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.wishlist.WishListActivity;
import me.pinv.pin.storage.ConfigSet;

import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.friends;
import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.product;
import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile tab (tab 4 of the main screen), good-at tags, MineHomePageActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMineTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsMyProfileLinksAndReloads() {
        JsonObject friend = Host.newUser("我的好友");
        JsonObject theirs = product(friend, "好友的晒单");
        JsonObject me = Host.newUser("我的主页");
        JsonObject mine = product(me, "我晒的台灯", "家居");
        product(me, "我晒的杯子", "家居");
        friends(me, friend);
        row("wishes", Store.str(me, "userId"), "productId", Store.str(theirs, "productId"));
        row("likes", Store.str(friend, "userId"), "productId", Store.str(mine, "productId"));
        ConfigSet.setLong("last_check_update_time", System.currentTimeMillis());

        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ShaibaActivity.class)
                .putExtra(ShaibaActivity.EXTRA_TAB_INDEX, ShaibaActivity.TAB_INDEX_MIME));
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("我的主页"));
        assertTrue(texts.contains("我晒的台灯") && texts.contains("我晒的杯子") && texts.contains("家居"));
        assertEquals("2", text(main, R.id.text_bill_count));
        assertEquals("1", text(main, R.id.text_collect_count));
        assertEquals("1", text(main, R.id.text_friend_count));
        assertTrue(texts.contains("共获赞1次，被收藏0次，0个精品"));

        main.findViewById(R.id.text_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_friend_count).performClick();
        assertEquals(MyFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_collect_count).performClick();
        Intent wish = shadowOf(main).getNextStartedActivity();
        assertEquals(WishListActivity.class.getName(), wish.getComponent().getClassName());
        assertEquals(Store.str(me, "userId"), wish.getStringExtra("extra_user_id"));
        main.findViewById(R.id.image_portraint).performClick();
        assertEquals(ProfileSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A profile change elsewhere (its local broadcast) reloads the page.
        me.addProperty("nick", "改过的名字");
        product(me, "刚晒的新物");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("action_profile_changed"));
        assertTrue(Host.idleUntil(() -> Host.texts(main).contains("改过的名字") && Host.texts(main).contains("刚晒的新物")));
    }

    /** The profile screen opened by its own intent; a failed load shows the error and its retry. */
    @Test
    public void mineHomePageByIntentAndRetry() {
        JsonObject me = Host.newUser("主页活动");
        product(me, "主页里的晒单");
        Activity page = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MineHomePageActivity.class));
        assertTrue(Host.texts(page).contains("主页活动"));
        assertTrue(Host.texts(page).contains("主页里的晒单"));

        ConfigSet.setString("userid", "no-such-user");
        Activity failed = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MineHomePageActivity.class));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        Host.login(Store.str(me, "phone"));
        // A tap on the error overlay (the whole NetworkErrorLayout) retries.
        ((View) failed.findViewById(R.id.btn_retry).getParent().getParent()).performClick();
        assertTrue(Host.idleUntil(() -> Host.texts(failed).contains("主页里的晒单")));
    }

    /** Pages of 20: the end of the list loads the older posts, then shows the list's end. */
    @Test
    public void loadMoreAtTheEnd() {
        JsonObject me = Host.newUser("晒了很多");
        for (int i = 1; i <= 21; i++) {
            product(me, "第" + i + "件");
        }
        Activity page = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MineHomePageActivity.class));
        ListView list = (ListView) page.findViewById(R.id.listview);
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        for (int i = 0; i < 3; i++) {
            list.setSelection(list.getAdapter().getCount() - 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out and scrolls
            Host.idle(500);
        }
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(Host.texts(page).toString(), Host.texts(page).contains("第1件"));
        assertTrue(Host.texts(page).contains("没有更多了"));
    }

    /** A user's good-at tags, the most used first, each with its colour; an unknown user fails. */
    @Test
    public void goodAtTagsByUse() {
        JsonObject user = Host.newUser("标签达人");
        product(user, "一", "摄影");
        product(user, "二", "摄影", "咖啡");
        product(user, "三", "摄影", "咖啡", "露营");
        Activity tags = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BeGoodAtTagActivity.class)
                .putExtra(BeGoodAtTagActivity.EXTRA_USER_ID, Store.str(user, "userId")));
        List<String> texts = Host.texts(tags);
        assertEquals(texts.toString(), texts.indexOf("摄影") + 1, texts.indexOf("咖啡"));
        assertEquals(texts.indexOf("咖啡") + 1, texts.indexOf("露营"));

        Activity unknown = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BeGoodAtTagActivity.class)
                .putExtra(BeGoodAtTagActivity.EXTRA_USER_ID, "no-such-user"));
        assertEquals("网络请求异常", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.texts(unknown).contains("摄影"));
    }
}
