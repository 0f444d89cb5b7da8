package me.pinv.pin.shaiba.modules.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.modules.imagedetail.ImageMedia;
import me.pinv.pin.modules.imagedetail.ImagesViewerActivity;
import me.pinv.pin.modules.imagedetail.widget.WineViewPager;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.browser.BrowserActivity;
import me.pinv.pin.shaiba.modules.likeuser.LikeUsersActivity;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;

import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.open;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleNavigationTest {

    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * From the header: the author's page, the users who liked (their list and a liker's
     * page), the full-screen viewer at the tapped image (kept on recreation), the buy link in the
     * browser.
     */
    @Test
    public void headerOpensPagesViewerAndBuyLink() {
        JsonObject owner = Host.newUser("作者壬");
        JsonObject liker = Host.newUser("赞过的人");
        String pid = post(owner, true);
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject like = new JsonObject();
            like.addProperty("userId", Store.str(liker, "userId"));
            like.addProperty("productId", pid);
            like.addProperty("createTime", s.now());
            s.table("likes").add(like);
        }
        Host.newUser("读者丙");
        Activity a = open(pid);

        a.findViewById(R.id.image_user_portrait).performClick();
        assertEquals(Store.str(owner, "userId"), next(a, PersonalActivity.class).getStringExtra("extra_user_id"));

        ((ViewGroup) a.findViewById(R.id.layout_like_users)).getChildAt(0).performClick();
        assertEquals(Store.str(liker, "userId"), next(a, PersonalActivity.class).getStringExtra("extra_user_id"));

        a.findViewById(R.id.image_likeuser_more).performClick();
        Intent likers = next(a, LikeUsersActivity.class);
        assertEquals(pid, ((Product) likers.getSerializableExtra("extra_product")).productId);
        Activity list = Host.launch(likers);
        assertTrue(Host.idleUntil(() -> Host.texts(list).contains("赞过的人")));

        ListView detailList = (ListView) a.findViewById(R.id.list);
        detailList.setSelection(1);
        Host.idle(100);
        ViewGroup body = (ViewGroup) detailList.getChildAt(0).findViewById(R.id.layout_content);
        body.getChildAt(1).performClick();
        Intent viewer = next(a, ImagesViewerActivity.class);
        ArrayList<ImageMedia> images = (ArrayList<ImageMedia>) viewer.getSerializableExtra("data");
        assertEquals(2, images.size());
        assertEquals("http://api.example/files/seed-p102b.png", images.get(1).getContentResourceUrl());
        assertEquals(1, viewer.getIntExtra("index", -1));
        Activity pager = Host.launch(viewer);
        WineViewPager view = (WineViewPager) pager.findViewById(R.id.pager);
        assertEquals(2, view.getAdapter().getCount());
        assertEquals(1, view.getCurrentItem());
        // Recreated (as on a rotation), the viewer still shows the pictures.
        ActivityController<ImagesViewerActivity> rotated = Robolectric.buildActivity(ImagesViewerActivity.class, viewer).setup();
        rotated.recreate();
        Host.idle(300);
        assertEquals(2, ((WineViewPager) rotated.get().findViewById(R.id.pager)).getAdapter().getCount());

        a.findViewById(R.id.layout_style_2).performClick();
        assertEquals("京东", next(a, BrowserActivity.class).getStringExtra("target_url"));
    }
}
