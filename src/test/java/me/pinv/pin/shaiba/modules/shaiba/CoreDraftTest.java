package me.pinv.pin.shaiba.modules.shaiba;

import android.app.Activity;
import android.content.Intent;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.storage.FeedDraftStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreDraftTest extends CoreMain {

    /** A saved draft is offered at start: load opens the editor with it, discard deletes it. */
    @Test
    public void savedDraftIsLoadedOrDiscarded() {
        Host.newUser("存稿者");
        CoreMain.upgradeCheckedToday();
        ArrayList<ICellItem> cells = new ArrayList<ICellItem>(Arrays.asList(new TextCellItem("好用的水壶")));
        FeedDraftStorage.saveDraft(new FeedDraftStorage.FeedDraft("水壶", cells, Arrays.asList("咖啡")));

        Activity main = Host.launch(CoreMain.intent());
        assertTrue(Host.idleUntil(() -> CoreMain.dialog("草稿箱") != null));
        CoreMain.dialog("草稿箱").findViewById(R.id.positiveButton).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("水壶", editor.getStringExtra("extra_title"));
        assertEquals(Arrays.asList("咖啡"), editor.getStringArrayListExtra("extra_tags"));
        ArrayList<?> loaded = (ArrayList<?>) editor.getSerializableExtra("extra_cell_items");
        assertEquals("好用的水壶", ((TextCellItem) loaded.get(0)).text);

        Host.launch(CoreMain.intent());
        assertTrue(Host.idleUntil(() -> CoreMain.dialog("草稿箱") != null));
        CoreMain.dialog("草稿箱").findViewById(R.id.negativeButton).performClick();
        Host.idle(50);
        assertNull(FeedDraftStorage.getRecentlyDraft());
    }
}
