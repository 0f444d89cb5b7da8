package me.pinv.pin.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the backend replacement, then the app from its launcher (or from the intent of
 * -Dstart.screen=<activity class>, with -Dstart.extras=key=value,...), optionally logged in as
 * -Dstart.login=<phone>. Runs the services the app starts. Prints what the screen shows and
 * writes target/screenshots/start.png.
 * Run: mvn -q test -Dtest=Start [-Dstart.login=13800000001] [-Dstart.screen=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.backend();
        String phone = System.getProperty("start.login", "");
        if (!phone.isEmpty()) {
            Host.login(phone);
        }
        String screen = System.getProperty("start.screen", "");
        Intent intent = screen.isEmpty() ? Host.launcherIntent()
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), screen);
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // As the system would, run the services the app asked for at its start (SocketService
        // listens on port 1888 while the start runs).
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
            System.out.println("== service: " + service.getComponent().getClassName());
        }
        Activity activity = Host.launchFollowing(intent);
        // Let the screen load as on a device: the main looper runs while its clock goes on, so
        // delayed posts (a list's first refresh) run too.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("== screen: " + activity.getClass().getName());
        for (String text : Host.texts(activity)) {
            System.out.println("   " + text);
        }
        File png = Host.screenshot(activity, "start");
        System.out.println("== screenshot: " + png.getPath());
    }
}
