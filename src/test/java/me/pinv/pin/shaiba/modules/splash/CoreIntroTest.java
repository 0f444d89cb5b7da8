package me.pinv.pin.shaiba.modules.splash;

import android.app.Activity;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.login.LandingActivity;
import me.pinv.pin.storage.ConfigSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreIntroTest {

    /** A new user's first start shows the intro; "next" leads to the landing, and later starts go there directly. */
    @Test
    public void firstStartShowsTheIntroOnce() {
        Activity intro = Host.launchFollowing(Host.launcherIntent());
        assertTrue(intro instanceof SplashActivity);

        intro.findViewById(R.id.layout_next).performClick();
        assertTrue(ConfigSet.getBoolean("is_showed", false));
        assertTrue(intro.isFinishing());
        assertEquals(LandingActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        assertTrue(Host.launchFollowing(Host.launcherIntent()) instanceof LandingActivity);
    }
}
