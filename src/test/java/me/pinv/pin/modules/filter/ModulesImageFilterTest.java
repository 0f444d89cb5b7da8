package me.pinv.pin.modules.filter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import me.pinv.pin.host.Host;
import me.pinv.pin.modules.ModulesFixtures;
import me.pinv.pin.modules.take.ModulesTakeImageTest;
import me.pinv.pin.shaiba.modules.shaiba.widget.CheckableImageView;
import me.pinv.pin.shaiba.modules.watermarker.WatermarkActivity;
import me.pinv.pin.utils.FileUtils;
import me.pinv.pin.xhs_filter.LomofFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GL rendering is outside (this host has no OpenGL ES): the device reports GLES 2 as a
 * phone would, the filters are set on the GL view, and the saved picture's callback is given as
 * GPUImageView gives it once the frame is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModulesImageFilterTest {

    @Test
    public void choosesAFilterThenWatermarksTheSavedPicture() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        File photo = ModulesFixtures.photo("filter/photo.jpg", 64, 64);
        Activity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ImageFilterActivity.class)
                .putExtra(ImageFilterActivity.EXTRA_PATH, photo.getAbsolutePath())
                .putExtra(ImageFilterActivity.EXTRA_URI, Uri.fromFile(photo)));

        ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.image_filter_gallery);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gallery.getChildCount(); i++) {
            names.add(((TextView) gallery.getChildAt(i).findViewById(R.id.appgrid_text)).getText().toString());
        }
        assertEquals(Arrays.asList("清爽", "炙烤", "鲜甜", "香浓", "甘醇", "暗黑", "沁心", "Amaro", "Lomof"), names);
        assertTrue(checked(gallery, 0));

        gallery.getChildAt(8).performClick();
        assertTrue(checked(gallery, 8));
        assertTrue(!checked(gallery, 0));
        assertTrue(((GPUImageView) activity.findViewById(R.id.gpuimage)).getFilter() instanceof LomofFilter);

        ImageFilterFragment fragment = (ImageFilterFragment) activity.getFragmentManager()
                .findFragmentByTag(ImageFilterFragment.class.getName());
        // GPUImage writes the picture to Pictures/<folder>/<name> and hands back the media-store
        // uri the scanner gives that file.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                FileUtils.getExFileDir("image").getAbsolutePath() + "/1765950000000.jpg");
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(ModulesFixtures.jpeg(64, 64));
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, saved.getAbsolutePath());
        Uri scanned = Robolectric.setupContentProvider(ModulesTakeImageTest.MediaStandIn.class, MediaStore.AUTHORITY)
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        fragment.onPictureSaved(scanned);
        ShadowActivity shadow = shadowOf(activity);
        Intent watermark = shadow.getNextStartedActivity();
        assertEquals(WatermarkActivity.class.getName(), watermark.getComponent().getClassName());
        assertEquals(scanned, watermark.getParcelableExtra("uri"));

        // the watermark screen shows that picture: its saved square is orange above, blue below
        Activity marking = Host.launch(watermark);
        marking.findViewById(R.id.ok_btn).performClick();
        Intent marked = shadowOf(marking).getResultIntent();
        Bitmap shown = BitmapFactory.decodeFile(marked.getStringExtra("path"));
        int w = shown.getWidth();
        assertTrue(Color.red(shown.getPixel(w / 2, w / 4)) > 200 && Color.blue(shown.getPixel(w / 2, w / 4)) < 60);
        assertTrue(Color.blue(shown.getPixel(w / 2, w * 3 / 4)) > 200 && Color.red(shown.getPixel(w / 2, w * 3 / 4)) < 60);

        shadow.receiveResult(watermark, Activity.RESULT_OK, marked);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(saved.getAbsolutePath(), shadow.getResultIntent().getStringExtra("path"));
        assertTrue(saved.isFile());
        assertEquals(marked.getParcelableExtra("uri"), shadow.getResultIntent().getParcelableExtra("uri"));
    }

    private static boolean checked(ViewGroup gallery, int index) {
        return ((CheckableImageView) gallery.getChildAt(index).findViewById(R.id.appgrid_image)).isChecked();
    }
}
