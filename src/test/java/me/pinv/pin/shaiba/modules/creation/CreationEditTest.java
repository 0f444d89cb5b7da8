package me.pinv.pin.shaiba.modules.creation;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.service.CreationPublishService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A published post opened in the editor (extra_article) gets another paragraph; the upload
 * carries its product id, the server's post and the cached timeline row change. When the post is
 * gone from the server meanwhile, the edit reports failure.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationEditTest {

    private static final String ADDED = "再补充一句：豆子烘焙度中等，适合手冲";

    @Test
    public void editedPostIsUploadedAndTimelineRowUpdated() {
        JsonObject me = Host.newUser("晒客");
        Product article = CreationFixtures.post(me, "新入手的手冲壶，出水很稳，很好用");
        TimelineDao.insertOneData(article, 1, null);

        editAndFinish(article);
        Host.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject post = Host.backend().store.find("products", "productId", article.productId);
        JsonArray content = post.getAsJsonArray("showContent");
        assertEquals(3, content.size());
        assertEquals(ADDED, Store.str(content.get(2).getAsJsonObject(), "text"));
        assertEquals("咖啡", post.getAsJsonArray("simpleTags").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(TimelineDao.queryProductById(article.productId).description.endsWith(ADDED));
    }

    @Test
    public void editOfPostGoneMeanwhileReportsFailure() {
        JsonObject me = Host.newUser("晒客");
        Product article = CreationFixtures.post(me, "这条晒单等会儿会在别处被删掉");
        Store store = Host.backend().store;
        synchronized (store) {
            store.table("products").remove(store.find("products", "productId", article.productId));
        }

        editAndFinish(article);
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, store.find("products", "productId", article.productId));
    }

    /** Adds a paragraph to the article in the editor, keeps its tags and finishes. */
    private static void editAndFinish(Product article) {
        Activity creation = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CreationActivity.class)
                .putExtra("extra_article", article));
        creation.findViewById(R.id.image_addtext_tool).performClick();
        Host.idle(100);
        ((EditText) creation.findViewById(R.id.edittext)).setText(ADDED);
        creation.findViewById(R.id.image_cell_complete).performClick();
        creation.findViewById(R.id.btn_next).performClick();

        Intent next = shadowOf(creation).getNextStartedActivity();
        assertEquals(article.productId, ((Product) next.getSerializableExtra("extra_article")).productId);
        Activity addTags = Host.launch(next);
        addTags.findViewById(R.id.btn_finish).performClick();
        Host.idleUntil(addTags::isFinishing);
        assertNotEquals(null, shadowOf(addTags).getNextStartedActivity());
        Host.startServices(CreationPublishService.class);
    }
}
