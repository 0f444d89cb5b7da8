package me.pinv.pin.scratch;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import me.pinv.pin.host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void shot() throws Exception {
        Host.backend();
        Host.login(System.getProperty("scr.login", "13800000001"));
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), System.getProperty("scr"));
        for (String pair : System.getProperty("scr.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Activity a = Host.launch(intent);
        Host.idle(2000);
        System.out.println("TEXTS " + Host.texts(a));
        Host.screenshot(a, System.getProperty("scr.name", "scratch"));
    }
}
