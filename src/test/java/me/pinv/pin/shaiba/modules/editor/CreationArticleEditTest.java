package me.pinv.pin.shaiba.modules.editor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.CellContent;
import me.pinv.pin.shaiba.modules.creation.CreationFixtures;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older editor screens, each from its intent: ArticleEditActivity → AddTags (PUBLISH_EDIT)
 * uploads the edit itself and reports success only when the server took it;
 * ArticleEditStep2Activity publishes the edit with the post's purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationArticleEditTest {

    @Test
    public void articleEditUploadsAndReportsTheOutcome() {
        JsonObject me = Host.newUser("晒客");
        Product mine = CreationFixtures.post(me, "旧编辑器里改一改这条晒单的描述");
        Activity tags = editAndFinish(mine, "旧编辑器加的一段：杯子也一起入手了");
        Host.idleUntil(tags::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ShaibaActivity.class.getName(), shadowOf(tags).getNextStartedActivity().getComponent().getClassName());
        JsonArray content = Host.backend().store.find("products", "productId", mine.productId).getAsJsonArray("showContent");
        assertEquals("旧编辑器加的一段：杯子也一起入手了", Store.str(content.get(2).getAsJsonObject(), "text"));

        Product others = CreationFixtures.post(Host.newUser("晒客"), "别人的晒单，我不能改的");
        Host.login(Store.str(me, "phone"));
        Activity refused = editAndFinish(others, "想改别人的晒单，服务器不答应");
        Host.idleUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals(2, Host.backend().store.find("products", "productId", others.productId).getAsJsonArray("showContent").size());
    }

    @Test
    public void step2PublishesTheEditWithItsPurchase() {
        JsonObject me = Host.newUser("晒客");
        Product post = CreationFixtures.post(me, "带购买信息的晒单，改一下标签");
        JsonObject row = Host.backend().store.find("products", "productId", post.productId);
        post.billId = "bill-7";
        post.itemId = "item-7";
        post.price = "59.00";
        post.name = "手冲壶";
        post.source = "1";
        ArrayList<ICellItem> cells = new ArrayList<ICellItem>();
        for (CellContent content : post.showContent) {
            cells.add(content.toCellItem());
        }
        Activity step2 = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ArticleEditStep2Activity.class)
                .putExtra("extra_article", post).putExtra("extra_cell_items", cells));
        assertEquals("手冲壶", ((android.widget.TextView) step2.findViewById(R.id.text_taobao_link)).getText().toString());
        step2.findViewById(R.id.btn_publish).performClick();
        Host.idleUntil(step2::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("手冲壶", Store.str(row, "name"));
        assertEquals("59.00", Store.str(row, "price"));
    }

    /** Adds a paragraph in ArticleEditActivity (a tap opens it), writes it and finishes on the tags screen, which it returns. */
    private static Activity editAndFinish(Product article, String text) {
        Activity editor = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ArticleEditActivity.class)
                .putExtra("extra_article", article));
        editor.findViewById(R.id.image_addtext_tool).performClick();
        Host.idle(100);
        ListView list = (ListView) editor.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Host.idle(100);
        ((EditText) editor.findViewById(R.id.edittext)).setText(text);
        editor.findViewById(R.id.image_cell_complete).performClick();
        editor.findViewById(R.id.btn_next).performClick();
        Activity tags = Host.launch(shadowOf(editor).getNextStartedActivity());
        tags.findViewById(R.id.btn_finish).performClick();
        return tags;
    }
}
