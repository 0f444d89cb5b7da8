package me.pinv.pin.shaiba.modules.beg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import me.pinv.pin.shaiba.modules.beg.widget.BegPostLayout;

import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleBegTest {

    private static Activity open(String pid) {
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BegActivity.class)
                .putExtra(BegActivity.EXTRA_PRODUCT_ID, pid));
        // the pose set on resume waits (200 ms re-posts) until the view has its width
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return a;
    }

    /** Pick a pose and ask the poster: the server keeps the question in that pose. */
    @Test
    public void asksInChosenPose() {
        String pid = post(Host.newUser("作者子"), false);
        JsonObject me = Host.newUser("求转者");
        Host.login(Store.str(me, "phone"));
        Activity a = open(pid);
        BegPostLayout pose = (BegPostLayout) a.findViewById(R.id.layout_beg_post);
        View portrait = a.findViewById(R.id.image_beg_post).findViewById(R.id.image_portrait);
        assertTrue(a.findViewById(R.id.image_beg_post).getWidth() > 0);
        assertEquals(0, pose.getBegPostStyle());
        assertTrue(portrait.getLayoutParams().width > 0);

        a.findViewById(R.id.image_beg_post_3).performClick();
        assertEquals(2, pose.getBegPostStyle());
        a.findViewById(R.id.text_send).performClick();
        assertTrue(Host.idleUntil(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<JsonObject> begs = Host.backend().store.filter("begs", "productId", pid);
        assertEquals(1, begs.size());
        assertEquals(Store.str(me, "userId"), Store.str(begs.get(0), "userId"));
        assertEquals(2, begs.get(0).get("orzIndex").getAsInt());
    }

    /** The poster cannot ask about their own post: the screen stays, with a toast. */
    @Test
    public void ownPostIsRefused() {
        JsonObject owner = Host.newUser("作者丑");
        String pid = post(owner, false);
        Host.login(Store.str(owner, "phone"));
        Activity a = open(pid);
        a.findViewById(R.id.text_send).performClick();
        assertTrue(Host.idleUntil(() -> "询问失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!a.isFinishing());
        assertTrue(Host.backend().store.filter("begs", "productId", pid).isEmpty());
    }
}
