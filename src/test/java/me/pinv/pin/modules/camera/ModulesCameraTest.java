package me.pinv.pin.modules.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import com.prilatia.wuyue.R;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import me.pinv.pin.host.Host;
import me.pinv.pin.modules.ModulesFixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On Robolectric's camera shadow, with the cameras a phone reports. The shutter's JPEG is
 * handed to the callback the app gave Camera.takePicture, as the camera would.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesCameraTest {

    @Before
    public void phone() {
        ModulesFixtures.phoneCameras();
    }

    private static CameraFragment fragment(Activity activity) {
        return (CameraFragment) activity.getFragmentManager().findFragmentByTag(CameraFragment.class.getName());
    }

    /** Preview on the back camera, switch to the front one, torch, shoot: a centred square file comes back. */
    @Test
    public void takesASquarePhoto() throws Exception {
        Activity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        Camera back = ((CameraEngine) ReflectionHelpers.getField(fragment(activity), "mCameraEngine")).mCamera;
        assertTrue(shadowOf(back).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_ext).getVisibility());

        activity.findViewById(R.id.image_ext).performClick();
        Camera front = ((CameraEngine) ReflectionHelpers.getField(fragment(activity), "mCameraEngine")).mCamera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(front).isPreviewing());

        activity.findViewById(R.id.text_flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, front.getParameters().getFlashMode());

        activity.findViewById(R.id.image_take_photo).performClick();
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(front, "mJpegCallback");
        jpeg.onPictureTaken(ModulesFixtures.jpeg(120, 160), front);
        assertTrue(Host.idleUntil(activity::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.ACTIVITY_RESULT_EXTRA_PATH);
        BufferedImage saved = ImageIO.read(new File(path));
        assertEquals(120, saved.getWidth());
        assertEquals(120, saved.getHeight());
    }

    /** The gallery button: a picked photo goes through the square crop and its file comes back. */
    @Test
    public void picksFromTheGalleryThroughTheCrop() throws Exception {
        Activity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.image_gallery).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picked = ModulesFixtures.photo("camera/picked.jpg", 90, 60);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(Uri.fromFile(picked), crop.getData());
        Uri output = crop.getParcelableExtra("output");

        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", output));
        assertTrue(activity.isFinishing());
        assertEquals(output.getPath(), shadow.getResultIntent().getStringExtra("path"));
    }
}
