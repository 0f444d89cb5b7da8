package me.pinv.pin.shaiba.modules.gallery;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import me.pinv.pin.host.Host;
import me.pinv.pin.modules.take.ModulesTakeImageTest;
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.creation.CreationFixtures;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery lists the phone's photos newest first (the media store stand-in filled as a
 * phone's media scanner does, with real JPEG files); a photo goes through android-crop's square crop and the
 * filter screen, and the result opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationGalleryTest {

    @Test
    public void pickedPhotoIsCroppedFilteredAndOpensTheEditor() throws Exception {
        Host.newUser("晒客");
        Robolectric.setupContentProvider(ModulesTakeImageTest.MediaStandIn.class, MediaStore.AUTHORITY);
        File older = scan(CreationFixtures.photo("IMG_1.jpg", Color.BLUE), 1000);
        File newest = scan(CreationFixtures.photo("IMG_2.jpg", Color.RED), 3000);
        scan(CreationFixtures.photo("IMG_3.jpg", Color.GREEN), 2000);
        CreationFixtures.reportGles2();

        Activity gallery = Host.launch(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        ListView list = (ListView) gallery.findViewById(R.id.gridview);
        assertEquals(2, list.getAdapter().getCount());
        ImageView first = (ImageView) list.getChildAt(0).findViewById(R.id.imageview1);
        assertEquals(newest.getPath(), ((GalleryCell) first.getTag()).path);
        assertEquals(older.getPath(), ((GalleryCell) list.getChildAt(1).findViewById(R.id.imageview0).getTag()).path);

        first.performClick();
        Intent crop = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Activity cropper = Host.launch(crop);
        cropper.findViewById(R.id.btn_done).performClick();
        Host.idleUntil(cropper::isFinishing);
        shadowOf(gallery).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent filter = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(WatermarkActivity.class.getName(), filter.getComponent().getClassName());
        Activity watermark = Host.launch(filter);
        watermark.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(watermark).getResultCode());
        shadowOf(gallery).receiveResult(filter, Activity.RESULT_OK, shadowOf(watermark).getResultIntent());

        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(gallery.isFinishing());
        String path = ((ImageCellItem) ((ArrayList<ICellItem>) editor.getSerializableExtra("extra_cell_items")).get(0)).url;
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(size.outWidth, size.outHeight);
    }

    /** The media scanner's row for a photo file, modified at the given second. */
    private static File scan(File photo, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
        values.put(MediaStore.Images.Media.SIZE, photo.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, modified);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return photo;
    }
}
