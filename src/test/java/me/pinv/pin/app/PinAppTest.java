package me.pinv.pin.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.provider.table.DraftTable;
import me.pinv.pin.provider.table.WatermarkerElementTable;
import me.pinv.pin.provider.table.WatermarkerTable;
import me.pinv.pin.shaiba.modules.friends.DraftItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PinAppTest {

    /**
     * The app comes up with its manifest and resources; its provider keeps and repairs drafts and
     * keeps watermarks and their elements.
     */
    @Test
    public void appComesUpAndProviderAnswers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PinApp);
        assertEquals("me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity",
                me.pinv.pin.host.Host.launcherIntent().getComponent().getClassName());

        DraftItem draft = new DraftItem();
        draft.title = "draft";
        int id = DraftDao.insertResourceDraft(draft, 3);
        DraftDao.repairErrorStateDraft();

        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DraftTable.CONTENT_URI, new String[]{"state"}, "_id=?", new String[]{String.valueOf(id)}, null);
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues watermark = new ContentValues();
        watermark.put(WatermarkerTable.Columns.S_ID, "w1");
        Uri row = resolver.insert(WatermarkerTable.CONTENT_URI, watermark);
        ContentValues element = new ContentValues();
        element.put(WatermarkerElementTable.Columns.WATERMARKER_ID, row.getLastPathSegment());
        resolver.insert(WatermarkerElementTable.CONTENT_URI, element);
        c = resolver.query(WatermarkerElementTable.CONTENT_URI, new String[]{"mime"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(WatermarkerElementTable.MIME_TEXT, c.getInt(0));
        c.close();
    }
}
