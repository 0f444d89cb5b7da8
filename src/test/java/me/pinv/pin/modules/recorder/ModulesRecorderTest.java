package me.pinv.pin.modules.recorder;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.prilatia.wuyue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

import me.pinv.pin.host.Host;
import me.pinv.pin.modules.ModulesFixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On Robolectric's camera shadow with a phone's cameras and recording profiles. The recorder
 * writes to the fixed /mnt/sdcard the code names, which the host provides here; the surface's
 * callbacks (with a surface, which the shadow's holder lacks), the autofocus result and the
 * shutter's JPEG come as the device would give them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesRecorderTest {

    @Before
    public void phone() {
        ModulesFixtures.phoneCameras();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File("/mnt/sdcard").mkdirs();
    }

    private static Camera camera(FragmentActivity activity) {
        WineRecordingFragment fragment = (WineRecordingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WineRecordingFragment.class.getSimpleName());
        Object controller = ReflectionHelpers.getField(fragment.mRecorder, "mRecordController");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "mCameraManager"), "mCamera");
    }

    @Test
    public void focusesShootsPreviewsAndReturnsThePhoto() throws Exception {
        FragmentActivity activity = (FragmentActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), WineRecordingActivity.class));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wine_record_front_btn).getVisibility());

        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.camera_preview_view);
        ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        Surface surface = ReflectionHelpers.callConstructor(Surface.class);
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, args) -> "getSurface".equals(m.getName()) ? surface : m.invoke(fake, args));
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 470);
        }
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        activity.findViewById(R.id.wine_record_front_btn).performClick();
        Camera front = camera(activity);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.wine_record_flash_btn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, front.getParameters().getFlashMode());

        activity.findViewById(R.id.wine_record_controller_btn).performClick();
        assertTrue(shadowOf(front).hasRequestedAutoFocus());
        shadowOf(front).invokeAutoFocusCallback(true, front);
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(front, "mJpegCallback");
        jpeg.onPictureTaken(ModulesFixtures.jpeg(160, 120), front);
        Host.idle(500);

        ImageView shown = (ImageView) activity.findViewById(R.id.wine_preview_image_view);
        assertTrue(Host.idleUntil(() -> shown.getDrawable() != null));
        activity.findViewById(R.id.wine_record_finish_btn).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        assertEquals("/mnt/sdcard/output.jpg", path);
        assertNotNull(javax.imageio.ImageIO.read(new File(path)));
    }
}
