package me.pinv.pin.shaiba.modules.gallery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import me.pinv.pin.shaiba.modules.creation.CreationActivity;
import me.pinv.pin.shaiba.modules.creation.CreationFixtures;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C1: the gallery lists the phone's photos newest first (MediaStore filled as a phone's media
 * scanner does, with real JPEG files); a photo goes through android-crop's square crop and the
 * filter screen, and the result opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationGalleryTest {

    @Test
    public void pickedPhotoIsCroppedFilteredAndOpensTheEditor() throws Exception {
        CreationFixtures.newUser();
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        File older = scan(CreationFixtures.photo("IMG_1.jpg", Color.BLUE), 1000);
        File newest = scan(CreationFixtures.photo("IMG_2.jpg", Color.RED), 3000);
        scan(CreationFixtures.photo("IMG_3.jpg", Color.GREEN), 2000);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);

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

    /** The phone's MediaStore images: an SQLite table, as the media provider keeps it. */
    public static class PhoneMediaStore extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("create table images (_id integer primary key autoincrement, _data text, _display_name text,"
                    + " _size integer, date_added integer, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return mDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return mDb.delete("images", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return mDb.update("images", values, selection, selectionArgs);
        }
    }
}
