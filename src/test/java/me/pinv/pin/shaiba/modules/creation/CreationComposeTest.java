package me.pinv.pin.shaiba.modules.creation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import me.pinv.pin.host.Host;
import me.pinv.pin.modules.preview.PreviewImagesActivity;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.gallery.GalleryActivity;
import me.pinv.pin.storage.FeedDraftStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Composing a post in CreationActivity: a paragraph and a second photo are added (auto-saved
 * to feed_draft), the paragraph is dragged to the top, a photo opens the preview, and cancelling
 * drops the draft; and the editor's guards.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationComposeTest {

    @Test
    public void composeReorderPreviewAndCancel() throws Exception {
        Host.newUser("晒客");
        File first = CreationFixtures.photo("first.jpg", Color.RED);
        File second = CreationFixtures.photo("second.jpg", Color.GREEN);
        Activity creation = launch(CellItemHelp.newCellItemsWithImage(first.getPath()));
        ListView list = (ListView) creation.findViewById(R.id.listview);

        creation.findViewById(R.id.image_addtext_tool).performClick();
        Host.idle(100);
        ((EditText) creation.findViewById(R.id.edittext)).setText("两张照片，一段话，顺序可以拖");
        creation.findViewById(R.id.image_cell_complete).performClick();
        Host.idle(100);

        // long-press the paragraph (second row) and drop it on the first row
        View paragraph = list.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        int y = paragraph.getTop() + paragraph.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 5, 0));
        Host.idle(100);
        assertEquals("两张照片，一段话，顺序可以拖", ((TextCellItem) list.getItemAtPosition(0)).text);

        creation.findViewById(R.id.image_addimage_tool).performClick();
        Intent gallery = shadowOf(creation).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("extra_intent_only_check", false));
        shadowOf(creation).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", second.getPath()));
        Host.idle(100);
        assertEquals(second.getPath(), ((ImageCellItem) list.getItemAtPosition(2)).url);
        assertEquals(3, FeedDraftStorage.getRecentlyDraft().cellItems.size());

        // a tap on a photo opens the preview of all photos in list order
        View photo = list.getChildAt(1);
        down = SystemClock.uptimeMillis();
        y = photo.getTop() + photo.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, y, 0));
        Intent preview = shadowOf(creation).getNextStartedActivity();
        assertEquals(PreviewImagesActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<String> images = preview.getStringArrayListExtra("extra_images");
        assertEquals(first.getPath(), images.get(0));
        assertEquals(second.getPath(), images.get(1));

        creation.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(creation.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(creation).getResultCode());
        assertNull(FeedDraftStorage.getRecentlyDraft());
    }

    @Test
    public void guardsRefuseNoPhotoShortTextAndTooManyPhotos() throws Exception {
        Activity textOnly = launch(CellItemHelp.newCellItemsWithText("只有文字没有图片的一段描述文字"));
        textOnly.findViewById(R.id.btn_next).performClick();
        assertEquals("至少添加一张图片", ShadowToast.getTextOfLatestToast());

        String photo = CreationFixtures.photo("guard.jpg", Color.GRAY).getPath();
        ArrayList<ICellItem> cells = CellItemHelp.newCellItemsWithImage(photo);
        cells.add(new TextCellItem("十五个字以内"));
        Activity shortText = launch(cells);
        shortText.findViewById(R.id.btn_next).performClick();
        assertEquals("发帖至少要十五个字呦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shortText).getNextStartedActivity());

        ArrayList<ICellItem> twenty = new ArrayList<ICellItem>();
        for (int i = 0; i < 20; i++) {
            twenty.add(new ImageCellItem(photo));
        }
        Activity full = launch(twenty);
        full.findViewById(R.id.image_addimage_tool).performClick();
        assertEquals("最多添加20张图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    private static Activity launch(ArrayList<ICellItem> cells) {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), CreationActivity.class)
                .putExtra("extra_cell_items", cells));
    }
}
