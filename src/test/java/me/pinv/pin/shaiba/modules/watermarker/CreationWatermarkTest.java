package me.pinv.pin.shaiba.modules.watermarker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.creation.CreationFixtures;
import me.pinv.pin.shaiba.modules.shaiba.widget.CheckableImageView;
import me.pinv.pin.shaiba.modules.watermarker.widget.GalleryFlipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter screen lists its 13 filters with their icons, turns the photo by 90 degrees and
 * saves the square picture as a JPEG. Applying a filter draws through OpenGL ES, which this host
 * lacks. The two watermark element pickers return the text typed and the picture tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationWatermarkTest {

    @Test
    public void filtersAreListedAndTheTurnedPhotoIsSaved() throws Exception {
        CreationFixtures.reportGles2();
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, x < 60 ? 0xff0000 : 0x0000ff);
            }
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.jpg");
        ImageIO.write(img, "jpg", photo);

        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(), WatermarkActivity.class)
                .putExtra("path", photo.getPath()).putExtra("uri", Uri.fromFile(photo)));
        ViewGroup filters = ((GalleryFlipper) screen.findViewById(R.id.water_marker_gallery)).getRootView();
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < filters.getChildCount(); i++) {
            labels.add(((TextView) filters.getChildAt(i).findViewById(R.id.appgrid_text)).getText().toString());
            assertNotNull(((ImageView) filters.getChildAt(i).findViewById(R.id.appgrid_image)).getDrawable());
        }
        assertEquals(Arrays.asList("无", "Paris", "Barcelona", "Santorini", "Rome", "Tokyo", "New York", "Prague",
                "Rio", "Tel Aviv", "Bangkok", "Istanbul", "Beijing"), labels);
        assertTrue(((CheckableImageView) filters.getChildAt(0).findViewById(R.id.appgrid_image)).isChecked());

        screen.findViewById(R.id.image_rotate).performClick();
        Host.idle(100);
        screen.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        String path = result.getStringExtra("path");
        assertEquals(Uri.fromFile(new File(path)), result.getParcelableExtra("uri"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(saved.getWidth(), saved.getHeight());
        int w = saved.getWidth();
        // turned clockwise: the red left half is now on top
        assertTrue(Color.red(saved.getPixel(w / 2, w / 4)) > 200 && Color.blue(saved.getPixel(w / 2, w / 4)) < 60);
        assertTrue(Color.blue(saved.getPixel(w / 2, w * 3 / 4)) > 200 && Color.red(saved.getPixel(w / 2, w * 3 / 4)) < 60);
    }

    @Test
    public void elementPickersReturnTheTextAndThePicture() {
        Activity text = Host.launch(new Intent(RuntimeEnvironment.getApplication(), WatermarkerTextElementSelectActivity.class)
                .putExtra("extra_text", "晒单").putExtra("extra_text_length", 4));
        EditText input = (EditText) CreationFixtures.textView(text, "晒单");
        input.setText("好物分享啦");
        CreationFixtures.textView(text, "确定").performClick();
        assertEquals("好物分享", shadowOf(text).getResultIntent().getStringExtra("text"));

        ArrayList<String> pics = new ArrayList<String>(Arrays.asList("watermarker/a.png", "watermarker/b.png"));
        Activity pic = Host.launch(new Intent(RuntimeEnvironment.getApplication(), WatermarkerImageElementSelectActvity.class)
                .putStringArrayListExtra("extra_pics", pics).putExtra("extra_pic", "watermarker/a.png"));
        GridView grid = (GridView) ((ViewGroup) pic.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(pic).getResultCode());
        assertEquals("watermarker/b.png", shadowOf(pic).getResultIntent().getStringExtra("pic"));
    }
}
