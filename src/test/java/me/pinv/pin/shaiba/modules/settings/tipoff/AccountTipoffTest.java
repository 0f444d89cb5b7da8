package me.pinv.pin.shaiba.modules.settings.tipoff;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.login.AccountFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTipoffTest {

    /** A post reported with the extras the detail sends; the reason tapped goes to report.json with the post and its owner. */
    @Test
    public void reportPostWithReason() {
        JsonObject me = Host.newUser("举报人");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipOffActivity.class)
                .putExtra("extra_target_phone", "2")
                .putExtra("extra_product_id", "102")
                .putExtra("extra_comment_id", "");
        Activity tipoff = Host.launch(intent);
        tipoff.findViewById(R.id.reason_2).performClick();
        assertTrue(Host.idleUntil(tipoff::isFinishing));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Store store = Host.backend().store;
        synchronized (store) {
            List<JsonObject> mine = store.filter("reports", "userId", Store.str(me, "userId"));
            assertEquals(1, mine.size());
            JsonObject report = mine.get(0);
            assertEquals("广告骚扰", Store.str(report, "content"));
            assertEquals("102", Store.str(report, "productId"));
            assertEquals("2", Store.str(report, "toPhone"));
            assertNull(Store.str(report, "commentId"));
        }
    }
}
