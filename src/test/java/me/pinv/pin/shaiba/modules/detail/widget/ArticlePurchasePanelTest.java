package me.pinv.pin.shaiba.modules.detail.widget;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.beg.BegActivity;
import me.pinv.pin.shaiba.modules.purchase.AddPurchaseInfoActivity;

import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.open;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlePurchasePanelTest {

    private static String panelText(Activity a) {
        return ((TextView) a.findViewById(R.id.text_style_1_purchase)).getText().toString();
    }

    /**
     * A post without purchase info asks its reader to ask the poster (and says so once
     * asked); its owner is offered to add the info, with the askers counted.
     */
    @Test
    public void panelAsksOrEdits() {
        JsonObject owner = Host.newUser("作者癸");
        JsonObject reader = Host.newUser("想买的人");
        String pid = post(owner, false);

        Host.login(Store.str(reader, "phone"));
        Activity a = open(pid);
        assertTrue(a.findViewById(R.id.layout_style_1).isShown());
        assertEquals("向楼主询问购买信息", panelText(a));
        a.findViewById(R.id.layout_style_1).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BegActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(pid, ask.intent.getStringExtra("extra_product_id"));
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("已向楼主询问购买信息", panelText(a));

        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject beg = new JsonObject();
            beg.addProperty("userId", Store.str(reader, "userId"));
            beg.addProperty("productId", pid);
            beg.addProperty("orzIndex", 2);
            beg.addProperty("createTime", s.now());
            s.table("begs").add(beg);
        }
        Host.login(Store.str(owner, "phone"));
        Activity mine = open(pid);
        assertEquals("想买的人等1人向你询问了购买信息", panelText(mine));
        mine.findViewById(R.id.layout_style_1).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(AddPurchaseInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("extra_do_edit_immediately", false));
        assertEquals(pid, edit.getStringExtra("extra_edit_article_id"));
        assertEquals(1, ((List<?>) edit.getSerializableExtra("extra_edit_article_query_users")).size());
    }
}
