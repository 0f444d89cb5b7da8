package me.pinv.pin.shaiba.modules.wishlist;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import me.pinv.pin.host.Host;

import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.clickText;
import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.product;
import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wish list (list.json listType 2): open a post, long-press removes it; someone else's empty list. */
@RunWith(RobolectricTestRunner.class)
public class ProfileWishListTest {

    private static Activity open(JsonObject user) {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), WishListActivity.class)
                .putExtra(WishListActivity.EXTRA_USER_ID, Store.str(user, "userId")));
    }

    @Test
    public void myWishesOpenAndLongPressRemoves() {
        JsonObject author = Host.newUser("好物作者");
        JsonObject lamp = product(author, "想要的台灯");
        JsonObject cup = product(author, "想要的杯子");
        JsonObject me = Host.newUser("收藏者");
        row("wishes", Store.str(me, "userId"), "productId", Store.str(lamp, "productId"));
        row("wishes", Store.str(me, "userId"), "productId", Store.str(cup, "productId"));

        Activity list = open(me);
        assertTrue(Host.texts(list).contains("想要的台灯"));
        assertTrue(Host.texts(list).contains("想要的杯子"));
        list.findViewById(R.id.view_issue_2).performClick();
        assertEquals(Store.str(lamp, "productId"), shadowOf(list).getNextStartedActivity().getStringExtra("extra_product_id"));

        list.findViewById(R.id.view_issue_1).performLongClick();
        Host.idle(300);
        clickText(list, "取消收藏");
        assertTrue(Host.idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(Host.texts(list).contains("想要的杯子"));
        assertTrue(Host.texts(list).contains("想要的台灯"));
        assertEquals(1, Host.backend().store.filter("wishes", "userId", Store.str(me, "userId")).size());
    }

    /** Recreated (as on a rotation), the screen keeps one list and back still leaves it. */
    @Test
    public void recreatedScreenKeepsOneList() {
        JsonObject other = Host.newUser("转屏的人");
        ActivityController<WishListActivity> screen = Robolectric.buildActivity(WishListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WishListActivity.class)
                        .putExtra(WishListActivity.EXTRA_USER_ID, Store.str(other, "userId"))).setup();
        screen.recreate();
        Host.idle(300);
        assertEquals(1, ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildCount());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void someoneElsesEmptyList() {
        JsonObject other = Host.newUser("没收藏的人");
        Host.newUser("看别人");
        Activity list = open(other);
        assertTrue(Host.texts(list).contains("TA还没有任何收藏"));
    }
}
