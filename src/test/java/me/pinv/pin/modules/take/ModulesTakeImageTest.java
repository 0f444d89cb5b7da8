package me.pinv.pin.modules.take;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.GridView;

import com.prilatia.wuyue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import me.pinv.pin.host.Host;
import me.pinv.pin.modules.ModulesFixtures;
import me.pinv.pin.modules.camera.CameraActivity;
import me.pinv.pin.modules.publish.PublishActivity;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's photos come from the media store; on this host a small "media" provider
 * stands in for it with three photos, two of them under DCIM.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTakeImageTest {

    /** The media store's images table, as the device keeps it. */
    public static class MediaStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File newest;
    private File older;

    @Before
    public void photos() throws Exception {
        MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, "media");
        older = add(media, ModulesFixtures.photo("DCIM/Camera/IMG_1.jpg", 40, 30), 100);
        add(media, ModulesFixtures.photo("Download/saved.jpg", 40, 30), 300);
        newest = add(media, ModulesFixtures.photo("DCIM/Camera/IMG_2.jpg", 40, 30), 200);
    }

    private static File add(MediaStandIn media, File file, long modified) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("_size", file.length());
        v.put("date_added", modified);
        v.put("date_modified", modified);
        media.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    private static Intent take(boolean fromPublish) {
        Purchase good = new Purchase();
        good.itemId = "I-take";
        return new Intent(RuntimeEnvironment.getApplication(), TakeImageActivity.class)
                .putExtra(TakeImageActivity.EXTRA_GOOD, good)
                .putExtra(TakeImageActivity.EXTRA_FROM_PUBLISH, fromPublish);
    }

    /** Camera-roll (DCIM) photos, newest first; a picked one is cropped square, watermarked, then composed with the item. */
    @Test
    public void picksACameraRollPhotoForPublishing() throws Exception {
        Activity activity = Host.launch(take(false));
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 2));
        assertEquals(newest.getAbsolutePath(), grid.getItemAtPosition(0));

        grid.performItemClick(null, 1, 0);
        ShadowActivity shadow = shadowOf(activity);
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(Uri.fromFile(older), crop.getData());
        Uri cropped = crop.getParcelableExtra("output");

        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", cropped));
        Intent watermark = shadow.getNextStartedActivity();
        assertEquals(WatermarkActivity.class.getName(), watermark.getComponent().getClassName());
        assertEquals(cropped.getPath(), watermark.getStringExtra("path"));

        File marked = ModulesFixtures.photo("marked.jpg", 30, 30);
        shadow.receiveResult(watermark, Activity.RESULT_OK, new Intent()
                .putExtra("path", marked.getAbsolutePath()).putExtra("uri", Uri.fromFile(marked)));
        Intent compose = shadow.getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(Arrays.asList(marked.getAbsolutePath()), compose.getStringArrayListExtra(PublishActivity.EXTRA_PATHS));
        assertEquals("I-take", ((Purchase) compose.getSerializableExtra(PublishActivity.EXTRA_GOOD)).itemId);
        assertTrue(activity.isFinishing());
    }

    /** Opened from the editor: the camera tile's shot goes through the watermark step and back as "path". */
    @Test
    public void cameraShotGoesBackToTheEditor() throws Exception {
        Activity activity = Host.launch(take(true));
        activity.findViewById(R.id.camera_layout).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        File shot = ModulesFixtures.photo("shot.jpg", 30, 30);
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", shot.getAbsolutePath()));
        Intent watermark = shadow.getNextStartedActivity();
        assertEquals(shot.getAbsolutePath(), watermark.getStringExtra("path"));

        File marked = ModulesFixtures.photo("marked2.jpg", 30, 30);
        shadow.receiveResult(watermark, Activity.RESULT_OK, new Intent()
                .putExtra("path", marked.getAbsolutePath()).putExtra("uri", Uri.fromFile(marked)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(marked.getAbsolutePath(), shadow.getResultIntent().getStringExtra("path"));
    }
}
