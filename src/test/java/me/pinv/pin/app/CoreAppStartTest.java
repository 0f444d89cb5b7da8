package me.pinv.pin.app;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.service.PinService;
import me.pinv.pin.service.SocketService;
import me.pinv.pin.storage.ConfigSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreAppStartTest {

    /** The app starts its services and image loader, and reports a new version once. */
    @Test
    public void startUpStartsServicesAndReportsANewVersionOnce() throws Exception {
        PinApp app = (PinApp) RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(PinService.class.getName(), SocketService.class.getName()), started);
        assertTrue(ImageLoader.getInstance().isInited());

        JsonObject me = Host.newUser("启动者");
        runBackgroundStep(app);
        assertEquals("1", Store.str(me, "versionCode"));
        assertEquals("android", Store.str(me, "platform"));
        assertEquals(1, ConfigSet.getInt("last_version_code", 0));

        me.remove("versionCode");
        runBackgroundStep(app);
        assertNull("the same version is not reported again", me.get("versionCode"));
    }

    /** PinApp's start-up thread, with the main looper running for its blocking requests. */
    private static void runBackgroundStep(PinApp app) {
        Thread thread = new Thread(app);
        thread.start();
        assertTrue(Host.idleUntil(() -> !thread.isAlive()));
    }
}
