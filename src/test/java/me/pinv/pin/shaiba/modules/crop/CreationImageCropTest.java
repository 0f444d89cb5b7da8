package me.pinv.pin.shaiba.modules.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.io.File;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.creation.CreationFixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ImageCropActivity, from its intent, shows the photo under the square border; "use" hands
 * the clipped square back as a JPEG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationImageCropTest {

    @Test
    public void usedCropComesBackAsSquareJpeg() throws Exception {
        File photo = CreationFixtures.photo("wide.jpg", Color.MAGENTA);
        Activity crop = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra(ImageCropActivity.ACTIVITY_RESULT_EXTRA_FILE, photo.getPath()));
        crop.findViewById(R.id.btn_use).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String clipped = shadowOf(crop).getResultIntent().getStringExtra(ImageCropActivity.ACTIVITY_RESULT_EXTRA_FILE);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clipped, size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(size.outWidth, size.outHeight);
        assertTrue(size.outWidth > 0 && !clipped.equals(photo.getPath()));
    }
}
