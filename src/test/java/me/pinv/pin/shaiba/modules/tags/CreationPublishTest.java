package me.pinv.pin.shaiba.modules.tags;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.service.CreationPublishService;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.creation.CreationFixtures;
import me.pinv.pin.shaiba.modules.friends.DraftItem;
import me.pinv.pin.shaiba.modules.purchase.PurchaseInputRecord;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.shaiba.modules.tags.widget.TagsCrowdLayout;

import static me.pinv.pin.shaiba.modules.creation.CreationFixtures.draft;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's post, with the tags and purchase it was started with, gets a hot tag, becomes
 * a tb_drafts row (3, doing) and is uploaded by the publish service as advancedShare.json; the
 * server keeps it with its photo and the row ends as 1 with the product id, or as 2 when the
 * upload fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationPublishTest {

    @Test
    public void postWithTagIsPublishedWithItsPhoto() throws Exception {
        JsonObject me = Host.newUser("晒客");
        File photo = CreationFixtures.photo("coffee.jpg", Color.ORANGE);
        Activity creation = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CreationActivity.class)
                .putExtra("extra_cell_items", CellItemHelp.newCellItemsWithImage(photo.getPath()))
                .putStringArrayListExtra("extra_tags", new ArrayList<String>(Arrays.asList("旅行")))
                .putExtra("extra_purchase", new PurchaseInputRecord(1, "手冲咖啡豆", "88", "街角咖啡馆")));
        creation.findViewById(R.id.image_addtext_tool).performClick();
        Host.idle(100);
        ((EditText) creation.findViewById(R.id.edittext)).setText("周末入手的咖啡豆，香气很足，推荐给大家");
        creation.findViewById(R.id.image_cell_complete).performClick();
        creation.findViewById(R.id.btn_next).performClick();

        Activity addTags = Host.launch(shadowOf(creation).getNextStartedActivity());
        Host.idleUntil(() -> CreationFixtures.textView(addTags, "咖啡") != null);
        CreationFixtures.textView(addTags, "咖啡").performClick();
        addTags.findViewById(R.id.btn_finish).performClick();
        Host.idleUntil(addTags::isFinishing);
        assertEquals(ShaibaActivity.class.getName(), shadowOf(addTags).getNextStartedActivity().getComponent().getClassName());
        int id = CreationFixtures.newestDraft(Store.str(me, "phone"));
        assertEquals("3", draft(id)[0]);

        Host.startServices(CreationPublishService.class);
        Host.idleUntil(() -> !"3".equals(draft(id)[0]));
        assertEquals("1", draft(id)[0]);
        Store store = Host.backend().store;
        JsonObject post = store.find("products", "productId", draft(id)[1]);
        assertEquals(Store.str(me, "userId"), Store.str(post, "userId"));
        JsonArray tags = post.getAsJsonArray("simpleTags");
        assertEquals("旅行", tags.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("咖啡", tags.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("手冲咖啡豆", Store.str(post, "name"));
        assertEquals("88", Store.str(post, "price"));
        assertEquals("街角咖啡馆", Store.str(post, "buyLink"));
        JsonArray content = post.getAsJsonArray("showContent");
        assertEquals("周末入手的咖啡豆，香气很足，推荐给大家", Store.str(content.get(1).getAsJsonObject(), "text"));
        String image = Store.str(content.get(0).getAsJsonObject(), "image");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), store.fileBytes(image.substring(Store.FILES_URL.length())));
    }

    @Test
    public void postWhosePhotoIsGoneEndsFailed() throws Exception {
        JsonObject me = Host.newUser("晒客");
        File photo = CreationFixtures.photo("gone.jpg", Color.BLUE);
        DraftItem item = new DraftItem();
        item.mixedContent = CellItemHelp.parse(CellItemHelp.newCellItemsWithImage(photo.getPath()));
        item.tags = "#咖啡";
        item.id = DraftDao.insertResourceDraft(item, 3);
        photo.delete();
        int posts = Host.backend().store.filter("products", "userId", Store.str(me, "userId")).size();

        CreationPublishService.publishResources(RuntimeEnvironment.getApplication(), item, null);
        Host.startServices(CreationPublishService.class);
        Host.idleUntil(() -> !"3".equals(draft(item.id)[0]));
        assertEquals("2", draft(item.id)[0]);
        assertEquals(posts, Host.backend().store.filter("products", "userId", Store.str(me, "userId")).size());
        assertNotNull(draft(item.id));
    }

    /**
     * Tag labels in rows of up to three, placed from the layout's own corner wherever it sits,
     * evenly spaced; a label wider than the layout takes a row of its own.
     */
    @Test
    public void tagLabelsAreLaidOutInRows() {
        TagsCrowdLayout tags = new TagsCrowdLayout(Robolectric.buildActivity(Activity.class).setup().get());
        String wide = new String(new char[250]).replace('\0', '标');
        tags.setDataStrings(Arrays.asList("咖啡", "茶", "书", wide, "灯"));
        tags.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        tags.layout(50, 70, 250, 670);
        View first = tags.getChildAt(0);
        View second = tags.getChildAt(1);
        View third = tags.getChildAt(2);
        assertTrue(first.getHeight() > 0);
        assertEquals(0, first.getLeft());
        assertEquals(0, first.getTop());
        assertEquals(second.getLeft() - first.getMeasuredWidth(), third.getLeft() - second.getLeft() - second.getMeasuredWidth());
        assertEquals(0, tags.getChildAt(3).getLeft());
        int margin = 10;
        assertEquals(first.getMeasuredHeight() + margin, tags.getChildAt(3).getTop());
        assertEquals(tags.getChildAt(3).getBottom() + margin, tags.getChildAt(4).getTop());
    }
}
