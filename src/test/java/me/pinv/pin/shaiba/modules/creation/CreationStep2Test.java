package me.pinv.pin.shaiba.modules.creation;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.util.ArrayList;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.service.CreationPublishService;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;

import static me.pinv.pin.shaiba.modules.creation.CreationFixtures.draft;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * CreationStep2Activity, from its intent: the tag row asks the tags screen, which hands the
 * tags back; publishing writes a draft row that the publish service uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationStep2Test {

    @Test
    public void tagsComeBackAndThePostIsPublished() throws Exception {
        JsonObject me = Host.newUser("晒客");
        ArrayList<ICellItem> cells = CellItemHelp.newCellItemsWithImage(CreationFixtures.photo("step2.jpg", Color.CYAN).getPath());
        cells.add(new TextCellItem("第二步页面发的晒单，带一个自己输入的标签"));
        Activity step2 = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CreationStep2Activity.class)
                .putExtra(CreationStep2Activity.EXTRA_CELL_ITEMS, cells));

        step2.findViewById(R.id.layout_tag_item).performClick();
        Intent ask = shadowOf(step2).getNextStartedActivity();
        Activity tags = Host.launch(ask);
        ((EditText) tags.findViewById(R.id.edittext)).setText("手冲");
        tags.findViewById(R.id.btn_add_tag).performClick();
        tags.findViewById(R.id.btn_finish).performClick();
        assertEquals("#手冲", shadowOf(tags).getResultIntent().getStringExtra("tags"));
        shadowOf(step2).receiveResult(ask, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        assertEquals("#手冲", ((TextView) step2.findViewById(R.id.text_tags)).getText().toString());

        step2.findViewById(R.id.btn_publish).performClick();
        Host.idleUntil(step2::isFinishing);
        int id = CreationFixtures.newestDraft(Store.str(me, "phone"));
        Host.startServices(CreationPublishService.class);
        Host.idleUntil(() -> "1".equals(draft(id)[0]));
        assertEquals("1", draft(id)[0]);
        JsonObject post = Host.backend().store.find("products", "productId", draft(id)[1]);
        assertEquals("手冲", post.getAsJsonArray("simpleTags").get(0).getAsJsonObject().get("name").getAsString());
    }
}
