package me.pinv.pin.shaiba.modules.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.addfriend.SendFriendVerifyActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.mine.BeGoodAtTagActivity;
import me.pinv.pin.shaiba.modules.mine.MineFragment;
import me.pinv.pin.shaiba.modules.wishlist.WishListActivity;

import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.friends;
import static me.pinv.pin.shaiba.modules.personal.ProfileFixtures.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's page (PersonalActivity with extra_user_id): posts, tags, add or remove friend. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePersonalTest {

    private static Activity open(String userId) {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
                .putExtra(PersonalActivity.EXTRA_USER_ID, userId));
    }

    @Test
    public void strangerPageShowsPostsAndSendsRequest() {
        JsonObject other = Host.newUser("页主");
        product(other, "第一件好物", "相机");
        product(other, "第二件好物", "相机", "旅行");
        JsonObject third = product(other, "第三件好物", "咖啡");
        Host.newUser("访客");

        Activity page = open(Store.str(other, "userId"));
        List<String> texts = Host.texts(page);
        assertTrue(texts.toString(), texts.contains("页主"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("第二件好物", "第三件好物", "相机", "旅行", "咖啡")));
        assertEquals("3", ((TextView) page.findViewById(R.id.text_bill_count)).getText().toString());

        // Tags lead to the good-at tags page, the collect count to the wish list, a post to its detail.
        page.findViewById(R.id.view_issue_1).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Store.str(third, "productId"), detail.getStringExtra("extra_product_id"));
        page.findViewById(R.id.layout_collect_count).performClick();
        Intent wish = shadowOf(page).getNextStartedActivity();
        assertEquals(WishListActivity.class.getName(), wish.getComponent().getClassName());
        assertEquals(Store.str(other, "userId"), wish.getStringExtra("extra_user_id"));
        ViewGroup tags = (ViewGroup) page.findViewById(R.id.text_tag_crowds);
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        assertEquals(BeGoodAtTagActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Not a friend: the title-bar button asks for a request; once sent it waits for the answer.
        page.findViewById(R.id.layout_add_remove_friend).performClick();
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SendFriendVerifyActivity.class.getName(), request.getComponent().getClassName());
        ArrayList<String> ids = request.getStringArrayListExtra("extra_userid");
        assertEquals(Store.str(other, "userId"), ids.get(0));
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals("等待验证", ((TextView) page.findViewById(R.id.text_add_friend)).getText().toString());
    }

    @Test
    public void friendPageRemovesFriend() {
        JsonObject friend = Host.newUser("老友");
        JsonObject me = Host.newUser("我自己");
        friends(me, friend);

        Activity page = open(Store.str(friend, "userId"));
        assertTrue(Host.texts(page).contains("老友"));
        page.findViewById(R.id.layout_add_remove_friend).performClick();
        assertTrue(Host.idleUntil(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Host.backend().store.filter("friends", "userId", Store.str(me, "userId")).isEmpty());
        assertTrue(Host.backend().store.filter("friends", "userId", Store.str(friend, "userId")).isEmpty());

        // The button turns into an add button: a tap asks for a new request.
        page.findViewById(R.id.layout_add_remove_friend).performClick();
        assertEquals(SendFriendVerifyActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** My own id shows my profile; no id at all shows the page's error, not a crash. */
    @Test
    public void ownIdShowsMineAndMissingIdFails() {
        JsonObject me = Host.newUser("自己看自己");
        Activity mine = open(Store.str(me, "userId"));
        assertNotNull(mine.getFragmentManager().findFragmentByTag(MineFragment.class.getName()));
        assertTrue(Host.texts(mine).contains("自己看自己"));

        Activity none = open(null);
        assertFalse(none.isFinishing());
        assertTrue(Host.texts(none).toString(), Host.texts(none).contains("加载失败") || "加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
