package me.pinv.pin.shaiba.modules.tagtimeline;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.square.BrowseData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscribing to a tag from its page and taking it back; the server keeps the count. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTagSubscribeTest {

    static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.view_follow_unfollow)).getDrawable()).getCreatedFromResId();
    }

    static int subscribers(String tag) {
        Store s = Host.backend().store;
        synchronized (s) {
            return s.filter("subscriptions", "tag", tag).size();
        }
    }

    @Test
    public void subscribeThenConfirmUnsubscribe() {
        JsonObject me = BrowseData.user("13906000901", "订阅者");
        Host.login("13906000901");
        BrowseData.post(me, "钢笔", false, "钢笔B9");

        Activity a = BrowseData.openTag("钢笔B9");
        assertTrue(Host.idleUntil(() -> icon(a) == R.drawable.ic_add));
        a.findViewById(R.id.text_attention).performClick();
        assertTrue(Host.idleUntil(() -> icon(a) == R.drawable.ic_remove));
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, subscribers("钢笔B9"));

        Activity again = BrowseData.openTag("钢笔B9");
        assertTrue(Host.idleUntil(() -> Host.texts(again).contains("1个订阅")));
        assertEquals(R.drawable.ic_remove, icon(again));

        again.findViewById(R.id.text_attention).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positiveButton).performClick();
        assertTrue(Host.idleUntil(() -> icon(again) == R.drawable.ic_add));
        assertEquals("取消订阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, subscribers("钢笔B9"));
    }
}
